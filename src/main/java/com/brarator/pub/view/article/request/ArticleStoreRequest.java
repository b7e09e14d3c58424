/*
 * Adds the article to the user's collection or removes it, starting the request on creation. It
 * uses the same header/body envelope as the other article requests, with type 0. On a "1-001"
 * reply it also adjusts the store count held on the shared CiticApplication.user object before the
 * caller is notified. The reply yields no data, so onSuccess receives null.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CiticApplication;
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
 * 文章收藏,取消收藏
 */
public class ArticleStoreRequest extends RequestBase {
    private String url = getUrlHost() + "//essay/v1/essay_doings";
    private HttpCallBackInterface mPgCallBackInterface = null;
    private String mTargetid;
    private boolean isStore;

    /**
     * 收藏或取消收藏
     */
    public ArticleStoreRequest(Activity activity, String targetid, boolean store, HttpCallBackInterface callBack) {
        super(activity);
        mTargetid = targetid;
        isStore = store;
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
            // type 0 marks a collection action. direction is 1 to collect and 0 to remove.
            jsonObject.put("type", 0);
            if (isStore) {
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
            // A missing status key throws from getString and is reported the same way as a status
            // other than success.
            String status = new JSONObject(body).getString("status");
            if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {

                // The shared count rises by one on collect. It falls by one on removal, but only
                // from 1 or more, so a count of 0 stays 0. This runs during parsing, so if the
                // update throws, the error is wrapped in ParseException just like a bad status.
                if (isStore) {
                    CiticApplication.user.setStoreNum(CiticApplication.user.getStoreNum() + 1);
                } else if (CiticApplication.user.getStoreNum() >= 1) {
                    CiticApplication.user.setStoreNum(CiticApplication.user.getStoreNum() - 1);
                }

            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // Null is returned on success, and onResponse forwards it unchanged.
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
        // Both callbacks close the progress dialog whether or not a callback object was given.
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
