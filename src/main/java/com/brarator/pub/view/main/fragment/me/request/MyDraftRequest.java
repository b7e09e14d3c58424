/*
 * Loads the user's uploaded drafts as a list of MyDraft objects. The constructor shows a
 * non-cancellable dialog, posts a header/body JSON request asking for 100 items, and registers
 * itself as the callback. parseNetworkResponse builds the list, and the two callback methods
 * forward the outcome to the listener and close the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDraftRequest extends RequestBase {

	private String url = getUrlHost() + "/user/v1/user_draft_essay ";
	private HttpCallBackInterface mPgCallBackInterface = null;

	/**
	 * The listener is stored before execute so that callbacks raised by the call can find it.
	 */
	public MyDraftRequest(Activity activity, HttpCallBackInterface callBack) {
		super(activity);
		showProgressDialog("加载中", false);
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBack;
		mRequestCall.execute(this);
	}

	private String getRequestJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("header", getPostHeader());
			jsonObject.put("body", getPostBody());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("count", 100);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public Object parseNetworkResponse(Response response) throws Exception {
		String body = response.body().string();
		body = CommonUtils.requestReplaceNull(body);
		try {
			JSONObject jsonObject = new JSONObject(body);
			// A reply without "status" returns null instead of throwing, so onResponse routes it
			// to onFaild.
			if (jsonObject.has("status")) {
				String status = jsonObject.getString("status");
				if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
					List<MyDraft> re = new ArrayList<MyDraft>();
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							MyDraft myDraft = new MyDraft();
							// A time that is missing or fails to parse with the pattern
							// "yyyy-MM-dd HH:mm:ss" is only logged; the draft is still added
							// without a time.
							try {
								myDraft.setTime(CommonUtils
										.stringToLong(
												jo.getString("articlepublishtime"),
												"yyyy-MM-dd HH:mm:ss"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							myDraft.setDraftID(jo.getString("articleid"));
							myDraft.setTitle(jo.getString("articletitle"));
							myDraft.setContent(jo.getString("articledes"));
							// The URL is optional. A value starting with "http" is kept as it is,
							// and any other non-empty value gets the host prepended, so
							// "/d/1.html" becomes getUrlHost() + "/d/1.html".
							if (jo.has("url")) {
								String temp = jo.getString("url");
								if (!TextUtils.isEmpty(temp)) {
									if (temp.startsWith("http")) {
										myDraft.setUrl(temp);
									} else {
										myDraft.setUrl(getUrlHost() + temp);
									}
								}
							}
							// Every draft parsed here is marked as uploaded, since it came from
							// the server.
							myDraft.setIsUpload(true);
							re.add(myDraft);
						}
					}
					return re;
				} else {
					throw new Exception();
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	@Override
	public void onError(Call call, Exception e) {
		if (mPgCallBackInterface != null) {
			mPgCallBackInterface.onException(e);
		}
		cancelProgressDialog();
	}

	@Override
	public void onResponse(Object response) {
		if (mPgCallBackInterface != null) {
			if (response != null) {
				mPgCallBackInterface.onSuccess(response);
			} else {
				mPgCallBackInterface.onFaild(response);
			}
		}
		cancelProgressDialog();
	}
}
