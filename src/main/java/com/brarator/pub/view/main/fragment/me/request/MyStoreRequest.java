/*
 * Loads the user's saved articles into one MyStore object holding a count and a list of
 * thumbnails. The constructor shows a dialog, posts a header/body JSON request with count 1000,
 * and runs the call with this object as the callback. parseNetworkResponse fills the MyStore, and
 * the callback methods hand it or the error to the listener and close the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.main.fragment.me.model.MyStore;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreRequest extends RequestBase {

	private String url = getUrlHost() + "/user/v1/user_collect ";
	private HttpCallBackInterface mPgCallBackInterface = null;

	/**
	 * The listener is assigned before execute so it is present for the call's callbacks.
	 */
	public MyStoreRequest(Activity activity, HttpCallBackInterface callBack) {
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
			// There is no has("status") check here, so a reply without status throws and arrives
			// as a ParseException rather than as a null result.
			String status = jsonObject.getString("status");
			if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
				MyStore re = new MyStore();
				// The count is read from the top level as "messagecount", not from the result
				// entries, and it is not checked against the list length.
				re.setCount(jsonObject.getInt("messagecount"));
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						// Only channel name, author name, id, title and description are filled in;
						// thumbnail fields not set here keep their defaults.
						ArticleThumbnail temp=new ArticleThumbnail();
						temp.setChannelname(jo.getString("channelname"));
						temp.setAuthorname(jo.getString("authorname"));
						temp.setArticleid(jo.getString("articleid"));
						temp.setArticletitle(jo.getString("articletitle"));
						temp.setArticledes(jo.getString("articledes"));
						re.getArticleThumbnailList().add(temp);
					}
				}
				return re;
			} else {
				throw new Exception();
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
