/*
 * Follows or unfollows one or more people and adjusts the local follow count to match. The
 * constructor posts type 1, direction 1 to follow or 2 to unfollow, and mTargetid as targetid. It
 * shows a progress dialog when isShow is set and starts the call with itself as the callback.
 * parseNetworkResponse accepts only status "1-001" and then shifts the follow count of
 * CiticApplication.user by the number of ids. It returns null whenever it does not throw.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注人
 */
public class FollowPeopleRequest extends RequestBase {
	private String url = getUrlHost()
			+ "/attention/v1/attention_doings";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private int mDir = 0;
	private int mNum = 0;// 数量
	private String mTargetid;
	private boolean isFollow;

	public FollowPeopleRequest(Activity ac, String targetid, boolean follow,
			boolean isShow, HttpCallBackInterface callBackInterface) {
		super(ac);
		mDir = 2;
		mTargetid = targetid;
		isFollow = follow;
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBackInterface;
		// The dialog goes up before execute and is cancelled by whichever of onResponse or onError
		// runs.
		if (isShow) {
			showProgressDialog("联网中", false);
		}
		mRequestCall.execute(this);
	}

	/**
	 * 构建POST Json参数
	 */
	private String getRequestJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("header", getPostHeader());
			json.put("body", getPostBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			if (isFollow) {
				json.put("direction", 1);
			} else {
				json.put("direction", 2);
			}
			json.put("targetid", mTargetid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public Object parseNetworkResponse(Response response) throws Exception {
		String string = response.body().string();
		string = CommonUtils.requestReplaceNull(string);
		try {
			JSONObject jsonObject = new JSONObject(string);
			// If the reply has no status key, the count does not change and the result is null
			// with no exception. Any status other than "1-001" is wrapped in ParseException.
			if (jsonObject != null && jsonObject.has("status")) {

				String status = jsonObject.getString("status");
				if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {

					int num = 0;
					// Ids are comma-separated: "u1,u2" gives num 2. Trailing empty parts are
					// dropped, so "u1," gives 1. An empty mTargetid skips the split and gives 0.
					if (!TextUtils.isEmpty(mTargetid)) {
						String str[] = mTargetid.split(",");
						num = str.length;
					}
					if (isFollow) {
						CiticApplication.user.setFollowNum(CiticApplication.user
								.getFollowNum() + num);
					} else {
						// An unfollow that would take the count below zero leaves it unchanged.
						// For example, with a count of 1 and num 2, nothing is subtracted.
						if (CiticApplication.user.getFollowNum() >= num)
							CiticApplication.user.setFollowNum(CiticApplication.user
									.getFollowNum() - num);
					}
				} else {
					throw new Exception();
				}
			}
			return null;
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
			mPgCallBackInterface.onSuccess(response);
		}
		cancelProgressDialog();
	}
}
