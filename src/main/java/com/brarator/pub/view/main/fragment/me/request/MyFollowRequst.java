/*
 * Loads everything the user follows, both authors and channels, into one MyFollow object. The
 * constructor shows a dialog, posts a header/body JSON request with count 1000, and registers
 * itself as the callback. parseNetworkResponse reads a "result" object that holds two totals and
 * two arrays and fills the matching lists. The callback methods forward the result or error to the
 * listener and close the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.me.model.MyFollow;
import com.brarator.pub.view.main.fragment.me.model.MyfollowChannel;
import com.brarator.pub.view.main.fragment.me.model.MyfollowPeople;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowRequst extends RequestBase {

	private String url = getUrlHost() + "/attention/v1/get_user_attention";
	private HttpCallBackInterface mPgCallBackInterface = null;

	/**
	 * The listener is stored before execute so callbacks triggered by the call can reach it.
	 */
	public MyFollowRequst(Activity activity, HttpCallBackInterface callBack) {
		super(activity);
		showProgressDialog("联网中", false);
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
			jsonObject.put("count", 1000);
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
			// A missing "status" yields null, which is reported through onFaild; a status other
			// than "1-001" throws and is wrapped as ParseException.
			if (jsonObject.has("status")) {
				String status = jsonObject.getString("status");
				if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
					MyFollow re = new MyFollow();
					// Unlike the other list replies here, "result" is an object. The variable is
					// reassigned to it, so every later lookup reads from inside "result".
					jsonObject = jsonObject.getJSONObject("result");
					// The totals come from the server and are stored as given, so they can differ
					// from the lengths of the arrays that follow.
					re.setAuthorcount(jsonObject.getInt("authorcount"));
					re.setChannelcount(jsonObject.getInt("channelcount"));
					// "author" and "channel" must both exist; a missing key throws and fails the
					// whole reply, while an empty array leaves its list empty.
					JSONArray jsonArray = jsonObject.getJSONArray("author");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							MyfollowPeople myfollowPeople = new MyfollowPeople();
							myfollowPeople.setPhoto(jo.getString("authorimage"));
							myfollowPeople.setName(jo.getString("authorname"));
							myfollowPeople.setId(jo.getString("authorid"));
							// An unparsable follow time is logged and left unset, and the author
							// is still added.
							try {
								myfollowPeople.setTime(CommonUtils
										.stringToLong(
												jo.getString("authorattentiontime"),
												"yyyy-MM-dd HH:mm:ss"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							myfollowPeople.setArticleNum(jo
									.getInt("authorarticlecount"));
							myfollowPeople.setFansNum(jo
									.getInt("authorfanscount"));
							re.getMyfollowPeoples().add(myfollowPeople);
						}
					}
					// The same local is reused for the channel array, which is read from the
					// "result" object as well.
					jsonArray = jsonObject.getJSONArray("channel");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							MyfollowChannel channel = new MyfollowChannel();
							channel.setPhoto(jo.getString("channelimage"));
							channel.setName(jo.getString("channelname"));
							channel.setId(jo.getString("channelid"));
							// Channel times use the same "yyyy-MM-dd HH:mm:ss" pattern, and a
							// failure only skips the time.
							try {
								channel.setTime(CommonUtils
										.stringToLong(
												jo.getString("channelattentiontime"),
												"yyyy-MM-dd HH:mm:ss"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							re.getMyfollowChannelList().add(channel);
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
