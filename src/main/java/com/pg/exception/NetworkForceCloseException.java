/*
 * Custom exception type that can be thrown with or without a detail message.
 */
package com.pg.exception;

public class NetworkForceCloseException extends CustomException {

	private static final long serialVersionUID = 1L;

	public NetworkForceCloseException() {
		super();
	}

	public NetworkForceCloseException(String detailMessage) {
		super(detailMessage);
	}

}
