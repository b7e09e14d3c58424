/*
 * Custom exception whose message is always the fixed text NetworkNotAvailableException.
 */
package com.pg.exception;

public class NetworkNotException extends CustomException {

    private static final long serialVersionUID = 1L;

    public NetworkNotException() {
        super("NetworkNotAvailableException");
    }
}
