/*
 * Builds an OkHttp POST from the url, tag, headers and body a builder gathered, sends it on the
 * shared client, and routes each outcome to a Callback. Request-building errors, transport
 * failures, non-2xx responses and parse exceptions reach onError through sendError. A parsed
 * result reaches onResponse, posted to the same main-thread Handler.
 */
package com.pg.net.okhttp.request;

import com.pg.exception.NetworkNotException;
import com.pg.exception.NetworkTimeoutException;
import com.pg.net.okhttp.OkHttpUtils;
import com.pg.net.okhttp.callback.Callback;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一次待发送的请求: execute() 异步发送, 在工作线程解析, 结果回到主线程
 */
public class RequestCall {

    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final RequestBody body;

    public RequestCall(String url, Object tag, Map<String, String> headers, RequestBody body) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
    }

    /**
     * The raw Callback type lets the parsed result pass around as Object, hence the unchecked
     * warning on onResponse.
     */
    public void execute(final Callback callback) {
        final Call call;
        try {
            Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // newCall only creates the call; nothing is sent until enqueue below.
            call = OkHttpUtils.getClient().newCall(builder.build());
        } catch (Exception e) {
            // 地址或请求头不合法
            sendError(callback, null, e);
            // In this path onError receives a null Call, since none was created.
            return;
        }
        // enqueue returns at once, and OkHttp calls the methods below on its own worker threads,
        // not on the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The mapping lets callers tell timeouts and missing connectivity apart from other
                // I/O errors.
                sendError(callback, call, mapException(e));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers codes 200 to 299. A 404, for example, gives an
                    // IOException "request failed, response code: 404", and parseNetworkResponse
                    // is never called.
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    // Parsing runs on the worker thread and must read the body fully, because the
                    // finally below closes the response before onResponse runs on the main thread.
                    final Object result = callback.parseNetworkResponse(response);
                    OkHttpUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from parsing, including a failed body read, becomes an onError
                    // call.
                    sendError(callback, call, e);
                } finally {
                    // Closes the response on every path, including the early return for a non-2xx
                    // code.
                    response.close();
                }
            }
        });
    }

    /**
     * SocketTimeoutException becomes NetworkTimeoutException, and ConnectException or
     * UnknownHostException becomes NetworkNotException, with the original attached as the cause.
     * Any other IOException is returned unchanged. Example: a failed DNS lookup gives
     * NetworkNotException.
     */
    private static Exception mapException(IOException e) {
        Exception mapped;
        if (e instanceof SocketTimeoutException) {
            mapped = new NetworkTimeoutException();
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            mapped = new NetworkNotException();
        } else {
            return e;
        }
        mapped.initCause(e);
        return mapped;
    }

    /**
     * Errors are always posted, so even a request-building error reaches onError on the main
     * thread after execute() has returned, never inside it.
     */
    private static void sendError(final Callback callback, final Call call, final Exception e) {
        OkHttpUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
