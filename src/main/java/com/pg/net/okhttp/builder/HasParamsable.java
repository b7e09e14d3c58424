/*
 * Both methods return the builder, so parameter calls can be chained.
 */
package com.pg.net.okhttp.builder;

import java.util.Map;

/**
 * 包含参数的request的builder的接口
 */
public interface HasParamsable
{
	public OkHttpRequestBuilder params(Map<String, String> params);

	public OkHttpRequestBuilder addParams(String key, String val);

}
