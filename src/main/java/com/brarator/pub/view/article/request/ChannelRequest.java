/*
 * Loads one page of a channel. The constructor builds a JSON POST with a header and a body,
 * optionally shows a progress dialog, and starts the call at once with itself as the callback. The
 * body asks for ten items in channel mTargetid, starting from the article id indexID, in a
 * direction set by the dir flag. parseNetworkResponse turns a "1-001" reply into a Channel that
 * holds the channel's details and its article thumbnails. onResponse hands a non-null result to
 * onSuccess and a null one to onFaild, and both it and onError close the dialog.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Channel;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRequest extends RequestBase {
	/**
	 * Field initializers run after super(ac) and before the constructor body, so getUrlHost can be
	 * used here to build the URL.
	 */
	private String url = getUrlHost()
			+ "/find/v1/find_info";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private int mDir= 0;
	private int mNum= 0;// 数量
	private String mTargetid;
	private String indexID;

	public ChannelRequest(Activity ac, String targetid,String id,boolean dir,boolean isShow,
			HttpCallBackInterface callBackInterface) {
		super(ac);
		// dir true sends direct 0 and false sends direct 1. mDir, indexID and mTargetid must all
		// be set before getRequestJson reads them below.
		if(dir){
			mDir=0;
		}else{
			mDir=1;
		}
		indexID=id;
		mTargetid = targetid;
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBackInterface;
		if (isShow) {
			showProgressDialog("联网中", false);
		}
		// The call starts inside the constructor, so creating the object is what sends the
		// request. The callback is stored just before this so that results can reach it.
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
			json.put("count", 10);
			json.put("direct", mDir);
			// The constructor's targetid argument goes out as channelid, and its id argument goes
			// out as targetid.
			json.put("channelid", mTargetid);
			json.put("targetid", indexID);
			json.put("type", 3);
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
			Channel channel = null;
			// If the reply has no status key, the method returns a null channel without throwing,
			// and onResponse then reports it through onFaild. Any status other than "1-001" throws
			// and is wrapped in ParseException.
			if (jsonObject != null && jsonObject.has("status")) {

				String status = jsonObject.getString("status");
				if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
					channel = new Channel();
					JSONObject jsonObjectresult = jsonObject
							.getJSONObject("channel");

					channel.setChannelimage(jsonObjectresult
							.getString("channelimage"));
					channel.setChannelname(jsonObjectresult.getString("channelname"));
					try {
						// Color.parseColor throws on a value it cannot parse. The exception is
						// caught here, so a bad color leaves the channel color unset instead of
						// failing the whole parse.
						channel.setChannelcolor(Color.parseColor(jsonObjectresult.getString("channelcolor")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					channel.setChanneldes(jsonObjectresult.getString("channeldes"));
					
					// Any nonzero channelisattention counts as followed; only 0 means not
					// followed.
					if (jsonObjectresult.getInt("channelisattention") == 0) {
						channel.setChanneisattention(false);
					} else {
						channel.setChanneisattention(true);
					}

					// getJSONArray throws when articles is missing, which fails the whole parse.
					// An empty array gives a channel with no thumbnails.
					JSONArray articles=jsonObjectresult.getJSONArray("articles");

					if(articles!=null&&articles.length()>0){
						for(int i=0;i<articles.length();i++){
							JSONObject articleJson=articles.getJSONObject(i);
							ArticleThumbnail thumbnail=new ArticleThumbnail();
							
							thumbnail.setChannelname(articleJson.getString("channelname"));
							thumbnail.setAuthorname(articleJson.getString("authorname"));
							thumbnail.setArticleid(articleJson.getString("articleid"));
							thumbnail.setArticleImage(articleJson.getString("articleimage"));
							thumbnail.setArticletitle(articleJson.getString("articletitle"));
							thumbnail.setArticledes(articleJson.getString("articledes"));
							thumbnail.setArticlepraisecount(articleJson.getInt("articlepraisecount"));
							// The server's articleskimcount is stored as the reader count.
							thumbnail.setArticlereadercount(articleJson.getInt("articleskimcount"));
							thumbnail.setArticlestorecount(articleJson.getInt("articlestorecount"));
							thumbnail.setArticlecommentcount(articleJson.getInt("articlecommentcount"));
							
							channel.getArticleThumbnails().add(thumbnail);
						}
					}
				} else {
					throw new Exception();
				}
			}
			return channel;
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
