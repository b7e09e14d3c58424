/*
 * Sends a like, or withdraws it, for a single comment. The constructor posts a header and a body
 * with type 1, a direction of 1 for praise or 0 for withdrawing it, and the comment id. It then
 * starts the call with itself as the callback, and shows no progress dialog. parseNetworkResponse
 * only checks the status and returns null, so onSuccess never receives data. onError passes the
 * exception to onException.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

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
 * 点赞评论
 */
public class CommentPraiseRequest extends RequestBase {
	private String url = getUrlHost()
			+ "/essay/v1/essay_doings";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private String mTargetid;// 评论id
	private boolean isPraise;

	public CommentPraiseRequest(Activity ac, String targetid, boolean praise,
			HttpCallBackInterface callBackInterface) {
		super(ac);
		mTargetid = targetid;
		isPraise = praise;
		// The body is built here and reads mTargetid and isPraise, so both must be assigned before
		// this line.
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBackInterface;
		// The request starts here, so constructing the object is enough to send it. The callback
		// is assigned just before this so that the reply can reach it.
		mRequestCall.execute(this);
	}

	/**
	 * 构建POST Json参数
	 */
	private String getRequestJson() {
		JSONObject json = new JSONObject();
		try {
			// A JSONException while adding the header or body is only printed, so the string that
			// is sent may lack that part.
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
			if (isPraise) {
				json.put("direction", 1);
			} else {
				json.put("direction", 0);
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
			// getString throws if status is absent, and any value other than "1-001" throws
			// explicitly. Both cases end up as a ParseException wrapping the cause.
			String status = jsonObject.getString("status");
			if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
			} else {
				throw new Exception();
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
		// cancelProgressDialog runs after the callback in both outcomes, even though this class
		// opens no dialog itself.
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
