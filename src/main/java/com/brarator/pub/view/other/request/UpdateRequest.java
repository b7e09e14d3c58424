/*
 * Requests version information from the server as soon as it is constructed. The constructor
 * builds a JSON POST whose content carries only a "header" object, optionally shows a progress
 * dialog, and executes the call with itself as the handler. The reply is parsed into an
 * UpdateModel. When the app user has no ID yet, the returned touristid is saved as that user's ID
 * with type 1. Success and failure are both passed to the caller's HttpCallBackInterface, and the
 * progress dialog is cancelled after either one.
 */
package com.brarator.pub.view.other.request;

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

public class UpdateRequest extends RequestBase {

    /**
     * Field initializers run after super(activity) returns and before the constructor body, so url
     * is already built when the builder below reads it.
     */
    private String url = getUrlHost() + "/version/v1/get_version ";

    private HttpCallBackInterface mPgCallBackInterface = null;

    private int mDir = 0;

    private int mNum = 0;

    private String mTargetid;

    private boolean isFollow;

    public UpdateRequest(Activity activity, final boolean isShow, HttpCallBackInterface callBack) {
        super(activity);
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        // The callback is stored before execute(this), so onResponse and onError can reach it;
        // when it is null they only cancel the dialog.
        mPgCallBackInterface = callBack;
        if (isShow) {
            showProgressDialog("联网中", false);
        }
        mRequestCall.execute(this);
    }
    
    /**
     * Only the "header" key is sent. On a JSONException the trace is printed and the JSON built so
     * far is still returned.
     */
    private String getRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("header", getPostHeader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends type 1, direction 1 when isFollow is set and 0 otherwise, and targetid from mTargetid;
     * org.json drops a key that is put with a null value, so a null mTargetid sends no targetid.
     */
    @Override
    protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            if (isFollow) {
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
     * Plain holder for the "result" object; forced is 0 only until parsing overwrites it with the
     * server value.
     */
    public class UpdateModel {

        public String touristid; // 游客缓存ID
        public String version;
        public int forced = 0;
        public String updateurl;
    }

    /**
     * Any status other than "1-001", including an empty one, and any missing or mistyped result
     * field end in a ParseException that wraps the cause, so no partial UpdateModel is returned.
     */
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String str = response.body().string();
        str = CommonUtils.requestReplaceNull(str);
        try {
            JSONObject jsonRoot = new JSONObject(str);
            String status = jsonRoot.getString("status");

            if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
                throw new Exception();
            } else {
                JSONObject jo = jsonRoot.getJSONObject("result");
                UpdateModel updateModel = new UpdateModel();
                updateModel.touristid = jo.getString("touristid");
                updateModel.version = jo.getString("version");

                updateModel.forced = jo.getInt("forced");
                updateModel.updateurl = jo.getString("updateurl");
                // The touristid is adopted only when the current user has no ID, so an ID that is
                // already saved is never replaced here; LoginActivity stays open for type 1 and
                // closes itself for any type above it.
                if (TextUtils.isEmpty(CiticApplication.user.getUserID())) {
                    CiticApplication.user.setUserID(updateModel.touristid);
                    CiticApplication.user.setType(1);
                    CiticApplication.user.save();
                }

                return updateModel;
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
    
    /**
     * In both outcomes the callback runs before the dialog is cancelled, and cancelProgressDialog
     * is reached even when isShow was false.
     */
    @Override
    public void onError(Call call, Exception e) {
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
