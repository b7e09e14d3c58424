/*
 * Checked exception base class whose three constructors pass an optional message or cause straight
 * to Exception.
 */
package com.pg.exception;

/**
 * 框架内自定义异常的基类
 */
public class CustomException extends Exception {

    private static final long serialVersionUID = 1L;

    public CustomException() {
        super();
    }

    public CustomException(String detailMessage) {
        super(detailMessage);
    }

    public CustomException(Throwable throwable) {
        super(throwable);
    }
}
