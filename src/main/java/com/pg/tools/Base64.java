/*
 * Thin wrapper over android.util.Base64 that encodes without line breaks.
 */
package com.pg.tools;

/**
 * Base64 编码（标准字母表，不换行）
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
