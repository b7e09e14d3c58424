/*
 * Sends the user's edited profile (sex, avatar image, nickname and signature) as a JSON POST and
 * reports the outcome to a callback. The fields are copied in the constructor before the body is
 * serialized, because getPostBody reads them; then the dialog is shown and the call is built and
 * executed with this object as handler. Success is judged only by the "status" field, and no local
 * user data is changed here.
 */
package com.brarator.pub.view.main.fragment.me.request;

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

public class MeChangeRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/update_user_info";
    private HttpCallBackInterface mPgCallBackInterface = null;
    private int sex;
    private String photo;
    private String name;
    private String des;

    public MeChangeRequest(Activity activity, int sex, String photo, String name, String des,
                           HttpCallBackInterface pgCallBackInterface) {
        super(activity);
        this.sex = sex;
        this.photo = photo;
        this.name = name;
        this.des = des;

        showProgressDialog("联网中", false);
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = pgCallBackInterface;
        mRequestCall.execute(this);
    }

    private String getRequestJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("header", getPostHeader());
            jo.put("body", getPostBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are "sex", "image", "nikename" and "autograph"; with org.json, putting a null
            // String removes the key, so a null photo, name or des is left out of the body instead
            // of being sent as null.
            jsonObject.put("sex", sex);
            jsonObject.put("image", photo);
            jsonObject.put("nikename", name);
            jsonObject.put("autograph", des);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String re = response.body().string();
        re = CommonUtils.requestReplaceNull(re);
        try {
            JSONObject jo = new JSONObject(re);
            // Unlike the requests that check has("status") first, a reply without "status" makes
            // getString throw, which is rewrapped as ParseException; only "1-001" returns
            // normally, with null.
            String status = jo.getString("status");
            if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                return null;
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
        if(mPgCallBackInterface != null) {
            mPgCallBackInterface.onSuccess(response);
        }
        cancelProgressDialog();
    }
}
