/*
 * Base state for the POST builders, whose build() hands url, tag and headers to a RequestCall; the
 * LinkedHashMap keeps the headers in the order they were added.
 */
package com.pg.net.okhttp.builder;

import com.pg.net.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求 builder 的基类
 */
public abstract class OkHttpRequestBuilder {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers = new LinkedHashMap<String, String>();

    public abstract RequestCall build();
}
