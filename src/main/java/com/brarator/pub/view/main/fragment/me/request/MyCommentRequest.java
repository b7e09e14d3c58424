/*
 * Fetches the signed-in user's comment activity and turns it into a list of MyComment objects, one
 * per article. The constructor opens a non-cancellable progress dialog, builds a JSON POST of
 * header plus body, and runs the call with this object as its callback. parseNetworkResponse turns
 * the reply into the list. onError and onResponse pass the outcome to the supplied listener and
 * close the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;
import com.brarator.pub.view.main.fragment.me.model.MyComment;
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

public class MyCommentRequest extends RequestBase {

	/**
	 * Field initializers run after super(activity) returns, so getUrlHost() is called on an
	 * already initialised base.
	 */
	private String url = getUrlHost() + "/find/v1/find_info";
	/**
	 * Assigned before execute is called, so any callback from the call can already see it; it may
	 * be null, and then results are dropped and only the dialog is closed.
	 */
	private HttpCallBackInterface mPgCallBackInterface = null;

	public MyCommentRequest(Activity activity, HttpCallBackInterface callBack) {
		super(activity);
		showProgressDialog("联网中", false);
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBack;
		mRequestCall.execute(this);
	}

	/**
	 * Wraps the inherited header and this class's body as {"header":…,"body":…}; if a put fails,
	 * the trace is printed and the partly filled object is still sent.
	 */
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
			jsonObject.put("count", 10);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public Object parseNetworkResponse(Response response) throws Exception {
		String body = response.body().string();
		// The body goes through CommonUtils.requestReplaceNull before it is parsed.
		body = CommonUtils.requestReplaceNull(body);
		try {
			JSONObject jsonObject = new JSONObject(body);
			String status = jsonObject.getString("status");
			// Only the status "1-001" counts as success; any other value throws and ends up as
			// ParseException.
			if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
				List<MyComment> re = new ArrayList<MyComment>();
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				// An empty "result" array gives an empty list, not null.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MyComment myComment = new MyComment();
						JSONObject jo = jsonArray.getJSONObject(i);
						// Each result entry holds both the article fields and that article's
						// comment data, so a new thumbnail is built from the same JSON object.
						ArticleThumbnail articleThumbnail = new ArticleThumbnail();
						articleThumbnail
								.setChannelId(jo.getString("channelid"));
						articleThumbnail.setChannelname(jo
								.getString("channelname"));
						articleThumbnail.setArticleid(jo.getString("articleid"));
						articleThumbnail.setArticleImage(jo
								.getString("articleimage"));
						articleThumbnail.setArticletitle(jo
								.getString("articletitle"));
						articleThumbnail.setArticledes(jo
								.getString("articledes"));
						articleThumbnail.setAuthorname(jo.getString("authorname"));
						myComment.setArticleThumbnail(articleThumbnail);
						myComment.setCommentNum(jo.getInt("commentcount"));
						myComment.setCommentScommentNum(jo
								.getInt("callbackcount"));

						// "comments" must be present in every entry, even if it is empty, because
						// getJSONArray throws when the key is missing.
						JSONArray jsonArray2 = jo.getJSONArray("comments");
						if (jsonArray2 != null && jsonArray2.length() > 0) {
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject temp = jsonArray2.getJSONObject(j);
								Comment comment = new Comment();
								comment.setAuthorimage(temp
										.getString("authorimage"));

								comment.setAuthorname(temp
										.getString("authorname"));
								comment.setAuthorid(temp.getString("authorid"));
								comment.setComment(temp
										.getString("authorcomment"));
								myComment.getListComment().add(comment);
							}
						}
						// Replies are stored as CommentSComment in a separate list from the plain
						// comments, although both are read from the same four keys.
						JSONArray jsonArrayC = jo.getJSONArray("callbacks");
						if (jsonArrayC != null && jsonArrayC.length() > 0) {
							for (int j = 0; j < jsonArrayC.length(); j++) {
								JSONObject temp = jsonArrayC.getJSONObject(j);
								CommentSComment comment = new CommentSComment();
								comment.setAuthorimage(temp
										.getString("authorimage"));
								comment.setAuthorname(temp
										.getString("authorname"));
								comment.setAuthorid(temp.getString("authorid"));
								comment.setComment(temp
										.getString("authorcomment"));
								myComment.getListCommentSComment().add(comment);
							}
						}
						re.add(myComment);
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
