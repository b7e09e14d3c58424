/*
 * Posts the user's feedback text as JSON and reports the result to a caller's callback. The
 * constructor does all the work: it stores the text, serializes a {"header", "body"} object, shows
 * a progress dialog, builds the call and executes it with itself as the handler.
 * parseNetworkResponse decides success from the "status" field, and onError or onResponse then
 * forwards to the callback and dismisses the dialog.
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

public class FeedBackRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/user_opinion";
    private HttpCallBackInterface mPgCallBackInterface = null;
    /**
     * The feedback text, sent as the "content" field.
     */
    private String mContent;

    public FeedBackRequest(Activity activity, String content,
                           HttpCallBackInterface pgCallBackInterface) {
        super(activity);
        mContent = content;

        // The body is serialized here, after mContent is set, because getPostBody reads it.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        // Assigned before execute so the callback is in place when onError or onResponse runs.
        mPgCallBackInterface = pgCallBackInterface;
        showProgressDialog("联网中", false);
        mRequestCall.execute(this);
    }

    private String getRequestJson() {
        JSONObject jo = new JSONObject();
        // A JSONException is printed and swallowed, so a failed put yields JSON without that key
        // instead of an error.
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
            jsonObject.put("content",mContent);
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
            // A reply with no "status" key falls through and returns null, the same as "1-001";
            // any other status throws and is rewrapped as ParseException.
            if (jo.has("status")) {
                String status = jo.getString("status");
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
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
