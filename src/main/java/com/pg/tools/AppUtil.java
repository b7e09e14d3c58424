/*
 * Reads the versionName of the app's own package from PackageManager, returning an empty string
 * when the name is unset or the lookup fails.
 */
package com.pg.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtil {

    /** 当前版本名（manifest 的 versionName），取不到时返回空串 **/
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
