/*
 * Builds a POST whose body is the given text with the JSON media type.
 */
package com.pg.net.okhttp.builder;

import com.pg.net.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST 一段 JSON 文本
 */
public class PostJsonBuilder extends OkHttpRequestBuilder {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private String content;

    public PostJsonBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostJsonBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // OkHttp encodes the string in the charset named by the media type, here utf-8.
        return new RequestCall(url, tag, headers, RequestBody.create(MEDIA_TYPE_JSON, content));
    }
}
