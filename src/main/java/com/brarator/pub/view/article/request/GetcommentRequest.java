/*
 * Fetches the comments on an article together with their replies. The constructor shows a progress
 * dialog, posts a header and a body asking for 10 comments for mTargetid, and starts the call with
 * itself as the callback. For status "1-001", parseNetworkResponse builds a list of Comment
 * objects from the result array. Each comment carries its nested CommentSComment replies, taken
 * from its callback array. Any other status, or a missing required key, throws a ParseException.
 * onResponse hands the list to onSuccess, onError hands the exception to onException, and both
 * close the dialog.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;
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

/**
 * 获取评论
 */
public class GetcommentRequest extends RequestBase {
	private String url = getUrlHost()
			+ "/user/v1/get_user_essay_comment";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private String mTargetid;
	private boolean isFollow;

	public GetcommentRequest(Activity ac, String targetid,
			HttpCallBackInterface callBackInterface) {
		super(ac);
		mTargetid = targetid;
		// The dialog is shown before the body is built and the call sent, so it stays up until
		// onResponse or onError cancels it.
		showProgressDialog("", false);
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getRequestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBackInterface;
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
			String status = jsonObject.getString("status");
			List<Comment> comments=null;
			// On success, an empty result array gives an empty list, not null.
			if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
				comments=new ArrayList<Comment>();
				
				JSONArray result=jsonObject.getJSONArray("result");

				if(result!=null&&result.length()>0){
					for(int i=0;i<result.length();i++){
						JSONObject commentJson=result.getJSONObject(i);
						Comment comment=new Comment();
						
						comment.setAuthorimage(commentJson.getString("authorimage"));
						comment.setAuthorname(commentJson.getString("authorname"));
						comment.setAuthorid(commentJson.getString("authorid"));
						// The comment id is read from the key commonid.
						comment.setCommentId(commentJson.getString("commonid"));
						// A time that does not match the yyyy-MM-dd HH:mm:ss pattern is only
						// printed here. The comment's time is left unset, but the rest of the
						// comment is kept.
						try {
							comment.setTime(CommonUtils
									.stringToLong(commentJson.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						comment.setComment(commentJson.getString("authorcomment"));
						// The praise count comes from articlepraisecount and the reply count from
						// articlecallbackcount.
						comment.setPraiseCount(commentJson.getInt("articlepraisecount"));
						comment.setCommentCount(commentJson.getInt("articlecallbackcount"));
						
						// Replies are optional: when the callback key is absent or its array is
						// empty, no replies are added to this comment.
						if (commentJson.has("callback")) {
							JSONArray tempArray=commentJson.getJSONArray("callback");
							if(tempArray!=null&&tempArray.length()>0){
								for(int j=0;j<tempArray.length();j++){
									JSONObject joTemp=tempArray.getJSONObject(j);
									
									CommentSComment csc=new CommentSComment();
									csc.setAuthorid(joTemp.getString("authorid"));
									csc.setAuthorname(joTemp.getString("authorname"));
									// This reply time is not wrapped in its own try, so one
									// malformed reply time makes the whole response fail with a
									// ParseException.
									csc.setTime(CommonUtils
											.stringToLong(joTemp.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
									csc.setComment(joTemp.getString("authorcomment"));
									
									comment.getCommentReplyList().add(csc);
								}
							}
						}
						comments.add(comment);
					}
				}
			} else {
				throw new Exception();
			}
			return comments;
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
