/*
 * Single-method callback that hands one untyped result to its listener.
 */
package com.pg.common;

public interface PgCallBackInterface {
    void callBack(Object pObject);
}
