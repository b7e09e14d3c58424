package com.pg.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pg.common.PgApplication;

/**
 * Static helpers over the single shared preferences file; every call reopens it through the
 * application context.
 */
public class PreferencesUtil {

    /** SharePreferences文件名 **/
    private static final String sharePreferencesName = "APP_FLAG";

    /**
     * 函数名称 : getSharePreferences
     * 功能描述 : 获取SharePreferences
     */
    private static SharedPreferences getSharePreferences() {
        // Private mode, so only this app can read the file; the application context
        // outlives any activity that calls these helpers.
        return PgApplication.getApplication().getSharedPreferences(
                sharePreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * 函数名称 : setStringPreferences
     * 功能描述 : 保存String值
     */
    public static void setStringPreferences(String key, String values) {

        // commit() writes synchronously and blocks the calling thread until the file is saved, so
        // heavy use on the main thread can stall the UI.
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.putString(key, values);
        editor.commit();
    }

    /**
     * 函数名称 : removeByKey
     * 功能描述 :删除键值对
     */
    public static void removeByKey(String key){
        // Removing a missing key is a no-op; afterwards getters return their default value.
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 函数名称 : getStringPreferences
     * 功能描述 : 读取String键值
     *
     * @return String
     */
    public static String getStringPreferences(String key, String defaultValues) {
        // Throws ClassCastException if the key was stored under another type, for example by
        // setIntPreferences.
        return getSharePreferences().getString(key, defaultValues);
    }

    /**
     * 函数名称 : getStringPreferences
     * 功能描述 : 读取String键值，默认值为null
     *
     * @return String
     */
    public static String getStringPreferences(String key) {
        // Returns null when the key is absent, so callers must check before use.
        return getSharePreferences().getString(key, null);
    }

    /**
     * 函数名称 : setBooleanPreferences
     * 功能描述 : 保存boolean值
     */
    public static void setBooleanPreferences(String key, boolean values) {

        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.putBoolean(key, values);
        editor.commit();
    }

    /**
     * 函数名称 : getBooleanPreferences
     * 功能描述 : 读取Boolean值
     *
     * @return boolean
     */
    public static boolean getBooleanPreferences(String key, boolean defaultValues) {
        return getSharePreferences().getBoolean(key, defaultValues);
    }

    /**
     * 函数名称 : getBooleanPreferences
     * 功能描述 : 读取Boolean值，默认值为false
     *
     * @return boolean
     */
    public static boolean getBooleanPreferences(String key) {
        // An absent key reads as false, the same as an explicit false.
        return getBooleanPreferences(key, false);
    }

    /**
     * 函数名称 : setIntPreferences
     * 功能描述 : 保存int值
     */
    public static void setIntPreferences(String key, int values) {

        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.putInt(key, values);
        editor.commit();
    }

    /**
     * 函数名称 : getIntPreferences
     * 功能描述 : 读取int值
     *
     * @return int
     */
    public static int getIntPreferences(String key, int defaultValues) {
        // A key stored as long or float is not converted and throws ClassCastException instead.
        return getSharePreferences().getInt(key, defaultValues);
    }

    /**
     * 函数名称 : setFloatPreferences
     * 功能描述 : 保存float值
     */
    public static void setFloatPreferences(String key, float values) {

        SharedPreferences.Editor editor = getSharePreferences().edit();

        editor.putFloat(key, values);
        editor.commit();
    }

    /**
     * 函数名称 : getFloatPreferences
     * 功能描述 : 读取float值
     *
     * @return float
     */
    public static float getFloatPreferences(String key, float defaultValues) {
        return getSharePreferences().getFloat(key, defaultValues);
    }

    /**
     * 函数名称 : setLongPreferences
     * 功能描述 : 保存long值
     */
    public static void setLongPreferences(String key, long values) {
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.putLong(key, values);
        editor.commit();
    }

    /**
     * 函数名称 : getLongPreferences
     * 功能描述 : 读取long值
     *
     * @return Long
     */
    public static Long getLongPreferences(String key, long defaultValues) {
        // The primitive long is boxed, so the result is never null even though the return type is
        // Long.
        return getSharePreferences().getLong(key, defaultValues);
    }

}
