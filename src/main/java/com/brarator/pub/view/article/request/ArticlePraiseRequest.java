/*
 * Sends a like or unlike for one article as soon as it is constructed. The constructor stores the
 * target and direction, builds a JSON envelope of the base header plus the body from getPostBody,
 * and executes the call with itself as handler. The reply is only checked for a success status and
 * carries no data, so the caller's onSuccess receives null, while errors go to onException. Either
 * way the progress dialog is cancelled afterwards.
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
 * 文章赞
 */
public class ArticlePraiseRequest extends RequestBase {
    /**
     * The type field of the body, 1 here, marks this call on the essay_doings path as a like
     * action.
     */
    private String url = getUrlHost() + "/essay/v1/essay_doings";
    private HttpCallBackInterface mPgCallBackInterface = null;
    private String mTargetid;
    private boolean isPraise;

    /**
     * 点赞或取消点赞
     */
    public ArticlePraiseRequest(Activity activity, String targetid, boolean praise, HttpCallBackInterface callBack) {
        super(activity);
        mTargetid = targetid;
        isPraise = praise;
        // The body is built here, so mTargetid and isPraise must already be set above; the request
        // is sent at once at the end of the constructor.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = callBack;
        mRequestCall.execute(this);
    }

    /**
     * 组装请求JSON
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

    /**
     * 设置body属性
     */
    @Override protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            // direction is 1 to add the like and 0 to remove it. For example, praise=false sends
            // {"type":1,"direction":0,"targetid":...}.
            if (isPraise) {
                jsonObject.put("direction", 1);
            } else {
                jsonObject.put("direction", 0);
            }
            jsonObject.put("targetid", mTargetid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 数据解析
     */
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String body = response.body().string();
        body = CommonUtils.requestReplaceNull(body);
        try {
            String status = new JSONObject(body).getString("status");
            // Only the exact status "1-001" passes. A missing status key makes getString throw,
            // and that case and any other value are wrapped in ParseException.
            if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // A successful reply has no payload, so onResponse forwards null.
        return null;
    }

    /**
     * 网络请求错误时回调
     *
     * @param call 请求
     * @param e    异常
     */
    @Override
    public void onError(Call call, Exception e) {
        // The callback may be null, and the dialog is still cancelled in that case.
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        cancelProgressDialog();
    }

    /**
     * 网络请求成功时回调
     *
     * @param response 解析的对象
     */
    @Override
    public void onResponse(Object response) {
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onSuccess(response);
        }
        cancelProgressDialog();
    }
}
