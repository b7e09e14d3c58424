/*
 * Wraps another throwable as its cause; ThridLoginRequest throws it for rejected replies.
 */
package com.pg.exception;

public class ParseException extends CustomException {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable pThrowable) {
		super(pThrowable);
	}
}
