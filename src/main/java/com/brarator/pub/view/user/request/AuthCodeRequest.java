/*
 * Requests an SMS verification code for a phone number. Constructing the object builds a JSON POST
 * of header and body, shows a progress dialog and executes the call with itself as the callback.
 * onError and onResponse forward to the caller's HttpCallBackInterface and close the dialog.
 * parseNetworkResponse accepts only status 1-001 and returns no data.
 */
package com.brarator.pub.view.user.request;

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

public class AuthCodeRequest extends RequestBase {

    /**
     * The field initialiser runs after super(activity) returns, so the URL is set before the
     * constructor body hands it to the builder.
     */
    private String url = getUrlHost()+"/user/v1/get_verifycode " ;

    private HttpCallBackInterface mPgCallBackInterface = null;

    private String mPhoneNum;

    public AuthCodeRequest(Activity activity,String phonenum, HttpCallBackInterface pgCallBackInterface) {
        super(activity);
        // The number must be stored before getRequestJson runs, because getPostBody reads it while
        // the JSON is built.
        this.mPhoneNum=phonenum;
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = pgCallBackInterface;
        showProgressDialog("联网中", false);
        mRequestCall.execute(this);
    }

    private String getRequestJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // keys were added.
            jsonObject.put("header", getPostHeader());
            jsonObject.put("body",getPostBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acount",mPhoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // OkHttp lets the body string be read once, so the text is kept and passed through
        // CommonUtils.requestReplaceNull before parsing.
        String responseStr = response.body().string();
        responseStr = CommonUtils.requestReplaceNull(responseStr);
        try {
            String result = null;
            JSONObject jsonObject = new JSONObject(responseStr);
            boolean hasKey = jsonObject.has("status");
            if (hasKey) {
                String status = jsonObject.getString("status");
                // An empty or unknown status throws, and the catch below rewraps it as
                // ParseException; only 1-001 falls through to return null.
                if (TextUtils.isEmpty(status)) {
                    throw new Exception();
                } else if ("1-001".equals(status)) {
                    // 验证码只经短信送达，由服务器在注册/找回密码时核对
                }else {
                    throw new Exception();
                }
            } else {
                // A body without a status key also yields null, the same value as success.
                return  null;
            }

            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        if (mPgCallBackInterface != null)
            mPgCallBackInterface.onException(e);
        cancelProgressDialog();
    }

    @Override
    public void onResponse(Object response) {
        // Every parsed response goes to onSuccess, and its value is null in both branches that do
        // not throw.
        if (mPgCallBackInterface != null)
            mPgCallBackInterface.onSuccess(response);
        cancelProgressDialog();
    }
}
