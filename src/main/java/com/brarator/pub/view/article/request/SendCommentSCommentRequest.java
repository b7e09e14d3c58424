/*
 * Posts a reply to an existing comment on the same endpoint that SendCommentRequest uses. The
 * constructor stores the article id, the comment id and the text, then builds and executes the
 * call, with a dialog shown optionally. Only the reply's status is checked, and success is
 * delivered to the callback as null.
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

public class SendCommentSCommentRequest extends RequestBase {

    private String url = getUrlHost() + "/essay/v1/essay_discuss_doing";

    private HttpCallBackInterface mPgCallBackInterface = null;

    private String articleID;
    private String mTargetid;//评论ID
    private String content;

    /**
     * All three fields must be set before getRequestJson, because getPostBody reads them while the
     * request is being built inside the constructor.
     */
    public SendCommentSCommentRequest(Activity activity, String articleid, String targetid, String comment_content, boolean isShowPg, HttpCallBackInterface callBack) {
        super(activity);

        articleID = articleid;
        mTargetid = targetid;
        content = comment_content;

        mOkHttpRequestBuilder = OkHttpUtils.postJson()
                .url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();

        mPgCallBackInterface = callBack;
        if (isShowPg)
            showProgressDialog("联网中", false);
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
            // Unlike SendCommentRequest, targetid here carries the article id, and parentid
            // carries the comment id passed to the constructor as targetid.
            jsonObject.put("targetid", articleID);
            jsonObject.put("direction", 1);
            jsonObject.put("content", content);
            jsonObject.put("parentid", mTargetid);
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
            // A missing status counts as success. A present status other than "1-001" throws, and
            // the exception is wrapped in ParseException.
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // An accepted reply yields null, so onSuccess always receives null from this request.
        return null;
    }

    @Override
    public void onError(Call call, Exception e) {
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        // The dialog is cancelled after the callback, even when isShowPg was false.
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
