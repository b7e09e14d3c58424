/*
 * Custom exception that takes no arguments and carries the fixed message NetworkTimeoutException.
 */
package com.pg.exception;

public class NetworkTimeoutException extends CustomException {

    private static final long serialVersionUID = 1L;

    public NetworkTimeoutException() {
        super("NetworkTimeoutException");
    }
}
