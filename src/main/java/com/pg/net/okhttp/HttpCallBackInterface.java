/*
 * Result listener with separate callbacks for success, an exception, and a failed result.
 */
package com.pg.net.okhttp;

public interface HttpCallBackInterface {
    void onSuccess(Object pResult);

    void onException(Exception pException);

    void onFaild(Object pResult);
}
