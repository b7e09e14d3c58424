/*
 * Checks a string against a whole-string phone-number pattern; null gives false instead of an
 * exception.
 */
package com.pg.tools;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 大陆手机号：1开头的11位数字 **/
    private static final Pattern PHONE_NO = Pattern.compile("^1\\d{10}$");

    /** 是否为手机号 **/
    public static boolean matchesPhoneNo(String phoneNo) {
        return phoneNo != null && PHONE_NO.matcher(phoneNo).matches();
    }
}
