/*
 * Shows short Toasts from a text or a string resource id; Toast needs a thread with a Looper,
 * normally the main thread.
 */
package com.pg.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class T {

    /** 短时间显示文字 **/
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 短时间显示字符串资源 **/
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
