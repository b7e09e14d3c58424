/*
 * Logs the current user out on the server and, on success, resets local state to a tourist account
 * with a server-issued ID. The constructor shows the dialog, builds JSON with "header" and a body
 * carrying the current user ID as "touristid", and executes the call with itself as handler. All
 * local changes happen inside parseNetworkResponse; onError and onResponse only forward to the
 * callback and dismiss the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.homepage.model.Dynamic;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;
import com.pg.db.crud.DataSupport;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/user_login_out";
    private HttpCallBackInterface mPgCallBackInterface = null;

    public LogOutRequest(Activity activity, HttpCallBackInterface pgCallBackInterface) {
        super(activity);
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
            // Reads CiticApplication.user while the request is being built, so the ID sent is the
            // one held before logout.
            jsonObject.put("touristid", CiticApplication.user.getUserID());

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
            if (jo.has("status")) {
                String status = jo.getString("status");
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                    // Order matters: the local logout and the Dynamic and SystemInfo table wipes
                    // run first, then the user record is rewritten with the "result" string as its
                    // new ID and type 1, and saved. If "result" is missing, getString throws after
                    // the wipes have already run; the exception becomes a ParseException and
                    // nothing is rolled back.
                    CommonUtils.logOut();
                    DataSupport.deleteAll(Dynamic.class);
                    DataSupport.deleteAll(SystemInfo.class);
                    CiticApplication.user.setUserID(jo.getString("result"));
                    CiticApplication.user.setType(1);
                    CiticApplication.user.save();
                    return null;
                } else {
                    throw new Exception();
                }
            }

        } catch (Exception e) {
            throw new ParseException(e);
        }
        return null;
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
