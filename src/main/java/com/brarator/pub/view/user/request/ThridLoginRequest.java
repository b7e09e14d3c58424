/*
 * Sends a third-party login as a JSON POST from inside its constructor and turns a successful
 * reply into the application-wide user. The constructor stores its arguments, builds the body
 * through getRequestJson and getPostBody, shows a progress dialog and runs the call with this
 * object as the handler. parseNetworkResponse resets, fills and saves CiticApplication.user.
 * onError and onResponse pass the outcome to the caller's callback and close the dialog.
 */
package com.brarator.pub.view.user.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.user.model.User;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThridLoginRequest extends RequestBase {

    /**
     * Field initializers run after super(pActivity) and before the constructor body, so getUrlHost
     * is called once per request here.
     */
    private String url = getUrlHost() + "/user/v1/user_login";

    private int type;
    private String openid;
    private String photo;
    private String nickname;
    private int sex;
    private HttpCallBackInterface mPgCallBackInterface = null;

    public ThridLoginRequest(Activity pActivity, int type, String openid, String photo, String nickname, int sex, HttpCallBackInterface pCallBackInterface) {
        super(pActivity);
        this.type = type;
        this.openid = openid;
        this.photo = photo;
        this.nickname = nickname;
        this.sex = sex;
        // The body is serialized at this point, so every field it reads must be assigned above;
        // moving this line earlier would send 0 and null values.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = pCallBackInterface;
        showProgressDialog("联网中", true);
        mRequestCall.execute(this);
    }

    //拼接请求参数
    private String getRequestJson() {
        JSONObject json = new JSONObject();
        try {
            // A JSONException is only printed, and the partly filled object is still sent.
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
            json.put("type", type);
            json.put("acount", openid);
            // The same fixed value is sent as pwd for every login made through this class.
            json.put("pwd", "000000");
            json.put("image", photo);
            json.put("nikename", nickname);
            json.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String s = response.body().string();
        s = CommonUtils.requestReplaceNull(s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A reply without a status key throws nothing and falls through to return null.
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                // Only the status 1-001 updates the user; any other value throws, and the catch
                // below rewraps it as ParseException.
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                    // A missing uid, nikename, image, sex or userdes key throws after reset has
                    // run, so save is not reached.
                    CiticApplication.user.reset();
                    CiticApplication.user.setUserID(jsonObject.getString("uid"));
                    CiticApplication.user.setName(jsonObject.getString("nikename"));
                    CiticApplication.user.setHeader(jsonObject.getString("image"));
                    CiticApplication.user.setSex(jsonObject.getInt("sex"));
                    CiticApplication.user.setSign(jsonObject.getString("userdes"));
                    // isauthor maps to types 1 to 6 in the listed order, so gold_writer gives 4,
                    // and any unknown string gives 2; a missing key is caught here, and the user
                    // is still saved.
                    try {
                        //游客 visitor  注册读者 registered_readers  草根写手 grassroots_writers  黄金写手 gold_writer  签约作家 sign_writers 神笔写手 super_writers
                        String temp = jsonObject.getString("isauthor");
                        if (temp.equals("visitor")) {
                            CiticApplication.user.setType(1);
                        } else if (temp.equals("registered_readers")) {
                            CiticApplication.user.setType(2);
                        } else if (temp.equals("grassroots_writers")) {
                            CiticApplication.user.setType(3);
                        } else if (temp.equals("gold_writer")) {
                            CiticApplication.user.setType(4);
                        } else if (temp.equals("sign_writers")) {
                            CiticApplication.user.setType(5);
                        } else if (temp.equals("super_writers")) {
                            CiticApplication.user.setType(6);
                        } else {
                            CiticApplication.user.setType(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CiticApplication.user.save();
                    // Returns the shared user instance itself.
                    return CiticApplication.user;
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
        // The callback is optional; the dialog is closed in either case.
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
