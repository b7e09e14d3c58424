/*
 * Builds a POST whose body is a file sent as application/octet-stream, plus the headers given
 * through addHeader.
 */
package com.pg.net.okhttp.builder;

import com.pg.net.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST 一个文件的原始字节, 附加的信息放在请求头里
 */
public class PostFileBuilder extends OkHttpRequestBuilder {

    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;

    public PostFileBuilder addHeader(String key, String val) {
        headers.put(key, val);
        return this;
    }

    public PostFileBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        // A RequestBody made from a File reads the file only when the request is written, not
        // here, so the file must still exist when the call is sent.
        return new RequestCall(url, tag, headers, RequestBody.create(MEDIA_TYPE_STREAM, file));
    }
}
