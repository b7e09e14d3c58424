/*
 * Measures and clears the app's internal cache directory by walking it recursively, and formats
 * byte counts as megabytes.
 */
package com.pg.tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 文件、缓存工具
 */
public class FileUtil {

    /** 清除应用内部缓存目录（/data/data/包名/cache）下的所有内容 **/
    public static void cleanInternalCache(Context context) {
        // Only the contents are removed and the cache directory itself stays; listFiles returns
        // null on an I/O error, and then nothing is deleted.
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** 应用内部缓存大小，单位字节 **/
    public static long getInternalCacheSize(Context context) {
        return getSize(context.getCacheDir());
    }

    /** 字节数格式化为兆，如 0.00M **/
    public static String formatSize(long size) {
        // Example: 1572864 bytes gives "1.50M"; Locale.US keeps a dot as the decimal separator in
        // every locale.
        return String.format(Locale.US, "%.2fM", size / 1024.0 / 1024.0);
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // Only files add to the total; a directory's own length is not counted.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static void deleteFile(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; a failed
        // delete is ignored, and that entry stays.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
