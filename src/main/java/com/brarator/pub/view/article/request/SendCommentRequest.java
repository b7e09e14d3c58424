/*
 * Posts a new top-level comment and reports only whether the server accepted it. The constructor
 * fills the body from its arguments and executes the call at once. It shows a dialog only when
 * asked. parseNetworkResponse checks the status alone and returns null on success, so the caller's
 * onSuccess always receives null.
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

public class SendCommentRequest extends RequestBase {

    private String url = getUrlHost() + "/essay/v1/essay_discuss_doing";

    private HttpCallBackInterface mPgCallBackInterface = null;


    private String mTargetid;
    /**
     * The "0" default is overwritten in the constructor before getPostBody ever reads it.
     */
    private String content = "0";   //  评论内容

    /**
     * targetid and content are stored before getRequestJson, since getPostBody reads them.
     * isShowPg only decides whether the dialog appears before execution.
     */
    public SendCommentRequest(Activity activity, String targetid, String comment_content, boolean isShowPg, HttpCallBackInterface callBack) {
        super(activity);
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
            jsonObject.put("targetid", mTargetid);
            jsonObject.put("direction", 1);
            jsonObject.put("content", content);
            // parentid is fixed to "0" here, whereas SendCommentSCommentRequest puts the parent
            // comment id in this field on the same endpoint.
            jsonObject.put("parentid", "0");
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
            // A reply with no status key is accepted as success. A present status must equal
            // "1-001", otherwise the thrown exception is wrapped in ParseException.
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // Nothing is read from an accepted reply, so onResponse passes null to onSuccess.
        return null;
    }

    @Override
    public void onError(Call call, Exception e) {
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        // cancelProgressDialog runs whether or not isShowPg showed a dialog.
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
