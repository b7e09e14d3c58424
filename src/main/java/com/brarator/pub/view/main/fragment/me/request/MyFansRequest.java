/*
 * Loads the user's followers as a list of MyFans. The constructor shows a dialog, posts a JSON
 * request with count 100 and type 1, and sets itself as the call's callback. parseNetworkResponse
 * maps each result entry to a MyFans, including whether the user follows that person back. The two
 * callback methods hand the outcome to the listener and close the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.me.model.MyFans;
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

public class MyFansRequest extends RequestBase {

	private String url = getUrlHost() + "/fans/v1/get_fans";
	private HttpCallBackInterface mPgCallBackInterface = null;

	/**
	 * The listener is set before execute, so it is in place for any callback the call makes.
	 */
	public MyFansRequest(Activity activity, HttpCallBackInterface callBack) {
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
			jsonObject.put("type", 1);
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
			// If "status" is missing the method returns null, which becomes an onFaild call; a
			// present but different status throws ParseException instead.
			if (jsonObject.has("status")) {
				String status = jsonObject.getString("status");
				if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
					List<MyFans> re = new ArrayList<MyFans>();
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							MyFans myfans = new MyFans();
							myfans.setPhoto(jo.getString("authorimage"));
							myfans.setName(jo.getString("authorname"));
							myfans.setId(jo.getString("authorid"));
							// A follow time that cannot be parsed is logged and left unset, and
							// the fan is still listed.
							try {
								myfans.setTime(CommonUtils
										.stringToLong(
												jo.getString("authorattentiontime"),
												"yyyy-MM-dd HH:mm:ss"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							myfans.setArticleNum(jo.getInt("authorarticlecount"));
							myfans.setFansNum(jo.getInt("authorfanscount"));
							// Both follow flags are set from one field: 0 means not followed, and
							// any other integer, for example 1 or 2, means followed.
							if(jo.getInt("authorisattention")==0){
								myfans.setIsFollow(false);
								myfans.setFollowNet(false);
							}else{
								myfans.setIsFollow(true);
								myfans.setFollowNet(true);
							}
							// A missing "level" throws and fails the whole parse, not only this
							// entry.
							myfans.setLevel(jo.getInt("level"));
							re.add(myfans);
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
