/*
 * Sends a JSON POST to the find_info endpoint as soon as it is constructed, and turns the reply
 * into a Discovery of banners and recommended channels. The constructor builds the body with
 * getRequestJson, which nests getPostHeader and getPostBody under "header" and "body", then
 * executes the call with this object as handler. parseNetworkResponse replaces the stored banner
 * rows, and the channel rows when any channel arrives, with the parsed lists and returns the
 * Discovery. onResponse and onError then pass the outcome to the caller's callback and close the
 * progress dialog.
 */
package com.brarator.pub.view.main.fragment.discovery.request;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.discovery.model.BannerModel;
import com.brarator.pub.view.main.fragment.discovery.model.Discovery;
import com.brarator.pub.view.main.fragment.discovery.model.DiscoveryModel;
import com.pg.db.crud.DataSupport;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryRequest extends RequestBase {
	/**
	 * The field initializer runs after the super constructor returns and before the constructor
	 * body, so the url is ready when the body builds the request.
	 */
	private String url = getUrlHost() + "/find/v1/find_info";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private int mDir = 0;
	private int mNum = 0;
	private String mTargetid;

	/**
	 * @param activity
	 */
	public DiscoveryRequest(Activity activity, String targetid,
			HttpCallBackInterface callBack) {
		super(activity);
		// mTargetid must be set before getRequestJson runs, because getPostBody reads it. Keep
		// this order.
		mDir = 2;
		this.mTargetid = targetid;
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		// The callback is assigned before execute, so the handlers that execute leads to can find
		// it.
		mPgCallBackInterface = callBack;
		mRequestCall.execute(this);
	}

	private String getRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A JSONException is only printed, and the string is still returned, possibly without
			// the header or body key.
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
			// These are fixed values, and only targetid changes from one request to the next.
			jsonObject.put("count", 10);
			jsonObject.put("type", 1);
			jsonObject.put("targetid", mTargetid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public Object parseNetworkResponse(Response response) throws Exception {
		String json = response.body().string();
		json = CommonUtils.requestReplaceNull(json);

		try {
			JSONObject obj = new JSONObject(json);

			// A reply with no "status" key returns null, which onResponse passes to onFaild. A
			// status other than "1-001" throws, and that ends as a ParseException.
			if (obj.has("status")) {
				String status = obj.getString("status");
				if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
					throw new Exception();
				} else {
					Discovery discovery = new Discovery();
					// getJSONArray throws when the key is absent or is not an array, so a missing
					// "banda" fails the whole parse.
					JSONArray array = obj.getJSONArray("banda");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							BannerModel model = new BannerModel();
							model.setTitle(temp.getString("title"));
							model.setImgUrl(temp.getString("image"));
							model.setDescript(temp.getString("descript"));
							model.setType(temp.getInt("type"));
							// For type 3 the "url" value goes to the url. For every other type the
							// banner id holds "targetid".
							if (3 == model.getType()) {
								model.setUrl(temp.getString("url"));
							} else {
								model.setBannerId(temp.getString("targetid"));
							}
							discovery.getmListBanner().add(model);
						}
					}
					// The banner table is cleared and refilled on every successful parse, so an
					// empty "banda" leaves it empty.
					DataSupport.deleteAll(BannerModel.class);
					DataSupport.saveAll(discovery.getmListBanner());

					array = obj.getJSONArray("recommendChannel");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							DiscoveryModel model = new DiscoveryModel();
							String channelid = temp.getString("channelid");
							// A channel with an empty id is skipped and never stored.
							if (TextUtils.isEmpty(channelid)) {
								continue;
							}
							model.setChannelId(channelid);
							model.setChannelimage(temp
									.getString("channelimage"));
							model.setChannelname(temp.getString("channelname"));
							try {
								String channelcolor = temp
										.getString("channelcolor");
								// The first character is dropped and alpha 0x73 is prefixed, so
								// "#FF0000" becomes "#73FF0000". If parsing fails, only the color
								// stays at 0 and the channel is still kept.
								if (!TextUtils.isEmpty(channelcolor)) {
									model.setChannelcolor(Color
											.parseColor("#73"
													+ channelcolor.substring(1)));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONArray articles = temp.getJSONArray("articles");
							// The first article fills the Top fields and the second fills the
							// Bottom fields. Further articles are ignored, and absent ones leave
							// nulls and zeros. "articleskimcount" feeds the read count.
							if (articles.length() > 0) {
								JSONObject articleTop = articles.getJSONObject(0);
								model.setAuthornameTop(articleTop
										.getString("authorname"));
								model.setArticleidTop(articleTop
										.getString("articleid"));
								model.setArticleImageTop(articleTop
										.getString("articleimage"));
								model.setArticletitleTop(articleTop
										.getString("articletitle"));
								model.setArticlepraisecountTop(articleTop
										.getInt("articlepraisecount"));
								model.setArticlereadcountTop(articleTop
										.getInt("articleskimcount"));
								model.setArticlestorecountTop(articleTop
										.getInt("articlestorecount"));
								model.setArticlecommentcountTop(articleTop
										.getInt("articlecommentcount"));
							}
							if (articles.length() > 1) {
								JSONObject articleBottom = articles.getJSONObject(1);
								model.setAuthornameBottom(articleBottom
										.getString("authorname"));
								model.setArticleidBottom(articleBottom
										.getString("articleid"));
								model.setArticleImageBottom(articleBottom
										.getString("articleimage"));
								model.setArticletitleBottom(articleBottom
										.getString("articletitle"));
								model.setArticlepraisecountBottom(articleBottom
										.getInt("articlepraisecount"));
								model.setArticlereadcountBottom(articleBottom
										.getInt("articleskimcount"));
								model.setArticlestorecountBottom(articleBottom
										.getInt("articlestorecount"));
								model.setArticlecommentcountBottom(articleBottom
										.getInt("articlecommentcount"));
							}
							discovery.getmListDiscoveryModel().add(model);
						}
						// The channel rows are replaced only inside this branch, so an empty
						// "recommendChannel" keeps the earlier stored rows.
						DataSupport.deleteAll(DiscoveryModel.class);
						DataSupport.saveAll(discovery.getmListDiscoveryModel());

					}
					return discovery;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			// Every failure, including a bad status, reaches the caller wrapped in ParseException.
			throw new ParseException(e);
		}
	}

	@Override
	public void onError(Call call, Exception e) {
		if (mPgCallBackInterface != null) {
			mPgCallBackInterface.onException(e);
		}
		// The progress dialog is closed after the callback runs, whether or not a callback is set.
		cancelProgressDialog();
	}

	@Override
	public void onResponse(Object results) {
		if (mPgCallBackInterface != null) {
			// A null result, from a reply without status, is reported through onFaild with null as
			// its argument.
			if (results != null) {
				mPgCallBackInterface.onSuccess(results);
			} else {
				mPgCallBackInterface.onFaild(results);
			}
		}

		cancelProgressDialog();
	}
}
