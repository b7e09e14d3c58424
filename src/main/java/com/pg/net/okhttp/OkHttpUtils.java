/*
 * Holds the one OkHttpClient shared by every request, with a 15-second connect timeout and
 * 30-second read and write timeouts. It also holds a Handler on the main Looper, which RequestCall
 * uses to post results and errors. postJson and postFile return a fresh builder on each call, so
 * no builder state is shared between requests.
 */
package com.pg.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.pg.net.okhttp.builder.PostFileBuilder;
import com.pg.net.okhttp.builder.PostJsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口: 共用一个 OkHttpClient, 回调经主线程 Handler 投递
 */
public class OkHttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClient getClient() {
        return sClient;
    }

    public static Handler getHandler() {
        return sHandler;
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }
}
