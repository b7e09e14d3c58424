/*
 * Registers a phone account with a password and SMS code and, on status 1-001, loads the new
 * account's details into the application-wide user and saves it. The constructor stores the
 * inputs, builds a header and body JSON POST, shows a progress dialog and sends immediately with
 * itself as the callback. parseNetworkResponse returns null for success, the message 帐号已存在 for
 * status 1-005, and throws ParseException for other codes. onResponse turns null into onSuccess
 * and a non-null message into onFaild.
 */
package com.brarator.pub.view.user.request;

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

public class RegisterRequest extends RequestBase {

    private String url = getUrlHost()+"/user/v1/user_register " ;

    private HttpCallBackInterface mPgCallBackInterface = null;

    private String mPhoneNum;

    private String pwd;

    private String authCode;

    public RegisterRequest(Activity activity,String phonenum,String pwd,String authCode,HttpCallBackInterface pgCallBackInterface) {
        super(activity);
        // All inputs are stored before getRequestJson, because getPostBody reads them while the
        // request is built.
        this.mPhoneNum=phonenum;
        this.pwd=pwd;
        this.authCode=authCode;
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = pgCallBackInterface;
        showProgressDialog("联网中", false);
        mRequestCall.execute(this);
    }

    private String getRequestJson(){
        JSONObject jsonObject = new JSONObject();
        try {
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
            // The fixed type 2 matches the login body; the uid is whatever the application user
            // holds before this reply replaces it.
            jsonObject.put("type",2);
            jsonObject.put("acount",mPhoneNum);
            jsonObject.put("pwd",pwd);
            jsonObject.put("verifycode",authCode);
            jsonObject.put("uid",CiticApplication.user.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // The body text is read once and passed through CommonUtils.requestReplaceNull before it
        // is parsed as JSON.
        String responseStr = response.body().string();
        responseStr = CommonUtils.requestReplaceNull(responseStr);
        try {
            String result = null;
            JSONObject jsonObject = new JSONObject(responseStr);
            boolean hasKey = jsonObject.has("status");
            if (hasKey) {
                String status = jsonObject.getString("status");
                // Empty throws, 1-005 yields the message string, 1-001 updates the user and yields
                // null, and any other code throws; thrown exceptions become ParseException in the
                // outer catch.
                if (TextUtils.isEmpty(status)) {
                    throw new Exception();
                }else if("1-005".equals(status)){
                //用户已存在
                    result = "帐号已存在";
                }else if ("1-001".equals(status)) {
                    // The user is cleared before filling. A missing uid, nikename, image or sex
                    // throws out of the parse and leaves the user reset but unsaved.
                    CiticApplication.user.reset();
                    CiticApplication.user.setUserID(jsonObject.getString("uid"));
                    CiticApplication.user.setName(jsonObject.getString("nikename"));
                    CiticApplication.user.setHeader(jsonObject.getString("image"));
                    CiticApplication.user.setSex(jsonObject.getInt("sex"));
                    // visitor 1, registered_readers 2, grassroots_writers 3, gold_writer 4,
                    // sign_writers 5, super_writers 6, and anything else 2. A missing isauthor is
                    // caught here, so save below still runs.
                    try {
                        String str =jsonObject.getString("isauthor");
                        if (str.equals("visitor")) {
                            CiticApplication.user.setType(1);
                        } else if (str.equals("registered_readers")) {
                            CiticApplication.user.setType(2);
                        } else if (str.equals("grassroots_writers")) {
                            CiticApplication.user.setType(3);
                        } else if (str.equals("gold_writer")) {
                            CiticApplication.user.setType(4);
                        } else if (str.equals("sign_writers")) {
                            CiticApplication.user.setType(5);
                        } else if (str.equals("super_writers")) {
                            CiticApplication.user.setType(6);
                        }else{
                            CiticApplication.user.setType(2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The new account is persisted, and result stays null so the caller is told
                    // registration succeeded.
                    CiticApplication.user.save();
                }else {
                    throw new Exception();
                }
            } else {
                // A reply without a status key is also null and reaches onSuccess like a real
                // success.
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
        if (mPgCallBackInterface != null){
            // Null signals success. For example, 1-001 parses to null and calls onSuccess, while
            // 1-005 parses to 帐号已存在 and calls onFaild with that text.
            if (response == null)
                mPgCallBackInterface.onSuccess(response);
            else
                mPgCallBackInterface.onFaild(response);
        }
        cancelProgressDialog();
    }
}
