/*
 * Logs in with a phone number and password and, on status 1-001, fills and saves the
 * application-wide user from the reply. The constructor stores the credentials, builds the header
 * and body JSON, shows a progress dialog and executes the call with itself as the callback. Unlike
 * the register and reset requests, a successful parse returns the user object itself. onResponse
 * passes every parsed result to onSuccess.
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

public class LoginRequest extends RequestBase {

    private String url = getUrlHost()+"/user/v1/user_login" ;

    private HttpCallBackInterface mPgCallBackInterface = null;

    private String mPhoneNum;

    private String psd;

    public LoginRequest(Activity activity,String phonenum,String psd,HttpCallBackInterface pgCallBackInterface) {
        super(activity);
        // Credentials are stored before the builder calls getRequestJson, because getPostBody
        // reads them.
        this.mPhoneNum=phonenum;
        this.psd=psd;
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
            // The body carries a fixed type of 2 along with the account and password.
            jsonObject.put("type",2);
            jsonObject.put("acount",mPhoneNum);
            jsonObject.put("pwd",psd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // The body text is read once and passed through CommonUtils.requestReplaceNull before it
        // is parsed.
        String responseStr = response.body().string();
        responseStr = CommonUtils.requestReplaceNull(responseStr);
        try {
            User user = null;
            JSONObject jsonObject = new JSONObject(responseStr);
            boolean hasKey = jsonObject.has("status");
            if (hasKey) {
                String status = jsonObject.getString("status");
                // Any status other than 1-001, empty or not, throws, and the outer catch turns it
                // into a ParseException instead of a result value.
                if (TextUtils.isEmpty(status)) {
                    throw new Exception();
                } else if ("1-001".equals(status)) {
                    // reset clears stale fields first. If uid, nikename, image, sex or userdes is
                    // missing, the getter throws and the user is left reset but unsaved.
                    CiticApplication.user.reset();
                    CiticApplication.user.setUserID(jsonObject.getString("uid"));
                    CiticApplication.user.setName(jsonObject.getString("nikename"));
                    CiticApplication.user.setHeader(jsonObject.getString("image"));
                    CiticApplication.user.setSex(jsonObject.getInt("sex"));
                    CiticApplication.user.setSign(jsonObject.getString("userdes"));

                    // Same mapping as the other requests: visitor 1, registered_readers 2,
                    // grassroots_writers 3, gold_writer 4, sign_writers 5, super_writers 6, and
                    // anything else 2. A missing isauthor is swallowed so save still happens.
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
                    CiticApplication.user.save();
                    // The returned object is the shared user instance itself, so the caller sees
                    // any later change made to it.
                    user=CiticApplication.user;
                } else {
                    throw new Exception();
                }
            } else {
                // Without a status key the result is null, and onSuccess then receives null, so
                // callers must check for it.
                return  null;
            }

            return user;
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
        // No status is mapped here; success and the missing-status case both arrive through
        // onSuccess and differ only by a null value.
        if (mPgCallBackInterface != null)
            mPgCallBackInterface.onSuccess(response);
        cancelProgressDialog();
    }
}
