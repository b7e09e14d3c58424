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
	/**
	 * Loads up to 10 comments for a target, each with its replies.
	 */
	private String url = getUrlHost()
			+ "/user/v1/get_user_essay_comment";
	private HttpCallBackInterface mPgCallBackInterface = null;
	private String mTargetid;
	private boolean isFollow;

	public GetcommentRequest(Activity ac, String targetid,
			HttpCallBackInterface callBackInterface) {
		super(ac);
		mTargetid = targetid;
		// The progress dialog is shown without text, before the request is built, and is closed in
		// onResponse or onError.
		showProgressDialog("", false);
		mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
				.content(getHottestJson());
		mRequestCall = mOkHttpRequestBuilder.build();
		mPgCallBackInterface = callBackInterface;
		mRequestCall.execute(this);
	}

	/**
	 * 构建POST Json参数
	 */
	private String getHottestJson() {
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
			JSONObject jSONbject = new JSONObject(string);
			String status = jSONbject.getString("status");
			// A successful status with an empty or missing result array still returns an empty
			// list, never null.
			List<Comment> re=null;
			if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
				re=new ArrayList<Comment>();
				
				JSONArray mMain=jSONbject.getJSONArray("result");

				if(mMain!=null&&mMain.length()>0){
					for(int i=0;i<mMain.length();i++){
						JSONObject jUrl=mMain.getJSONObject(i);
						Comment reportInfo=new Comment();
						
						reportInfo.setAuthorimage(jUrl.getString("authorimage"));
						reportInfo.setAuthorname(jUrl.getString("authorname"));
						reportInfo.setAuthorid(jUrl.getString("authorid"));
						// The comment id is read from the commonid key.
						reportInfo.setCommentId(jUrl.getString("commonid"));
						// A bad comment time is only logged, and that comment keeps its default
						// time.
						try {
							reportInfo.setTime(CommonUtils
									.stringToLong(jUrl.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						reportInfo.setComment(jUrl.getString("authorcomment"));
						reportInfo.setPraiseCount(jUrl.getInt("articlepraisecount"));
						reportInfo.setCommentCount(jUrl.getInt("articlecallbackcount"));
						
						// The callback array is optional; a comment without it has no replies
						// added.
						if (jUrl.has("callback")) {
							JSONArray tempArray=jUrl.getJSONArray("callback");
							if(tempArray!=null&&tempArray.length()>0){
								for(int j=0;j<tempArray.length();j++){
									JSONObject joTemp=tempArray.getJSONObject(j);
									
									CommentSComment csc=new CommentSComment();
									csc.setAuthorid(joTemp.getString("authorid"));
									csc.setAuthorname(joTemp.getString("authorname"));
									// A bad reply time is not caught here, so it fails the whole
									// response as a ParseException.
									csc.setTime(CommonUtils
											.stringToLong(joTemp.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
									csc.setComment(joTemp.getString("authorcomment"));
									
									reportInfo.getCommentReplyList().add(csc);
								}
							}
						}
						re.add(reportInfo);
					}
				}
			} else {
				// Any status other than 1-001 throws, so the caller gets onException.
				throw new Exception();
			}
			return re;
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
