/*
 * Fetches system messages newer than a given id, asking for up to 1000, and turns the JSON reply
 * into SystemInfo objects. The constructor wraps a header from getPostHeader and a body from
 * getPostBody into one JSON envelope, posts it, and hands this object to the call as its callback.
 * The overrides then split the outcome: parseNetworkResponse accepts only status "1-001", and
 * onResponse and onError pass the result on to the caller's callback and close the progress dialog
 * opened at the start.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds and sends the request as soon as it is constructed. Callers get the parsed ArrayList of
 * SystemInfo (the messages newer than targetid, all unread) through the callback.
 */
public class SystemInfoRequest extends RequestBase {

  /**
   * Field initializers run after super(activity) returns and before the constructor body, so the
   * address is ready when the request is built.
   */
  private String url = getUrlHost() + "/user/v1/get_system_info";
  private HttpCallBackInterface mPgCallBackInterface = null;
  private String mTargetid;

  public SystemInfoRequest(Activity activity, String targetid, HttpCallBackInterface mPgCallBackInterface) {
    super(activity);
    // The target id must be stored before getRequestJson runs, because getPostBody reads it into
    // the body.
    this.mTargetid = targetid;
    showProgressDialog("加载中", false);
    mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
    mRequestCall = mOkHttpRequestBuilder.build();
    // Set before execute so the hooks below can reach the caller.
    this.mPgCallBackInterface = mPgCallBackInterface;
    mRequestCall.execute(this);
  }

  /**
   * On a JSONException the stack trace is printed and the partly filled envelope is still sent.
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

  @Override
  protected JSONObject getPostBody() {

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("count",1000);
      jsonObject.put("targetid",mTargetid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  @Override
  public Object parseNetworkResponse(Response response) throws Exception {
    String json = response.body().string();
    json = CommonUtils.requestReplaceNull(json);
    try {
      JSONObject jsonObject = new JSONObject(json);
      // getString throws when status is missing; that, like any status other than "1-001", ends in
      // the ParseException below.
      String status = jsonObject.getString("status");
      if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
        ArrayList<SystemInfo> re = new ArrayList<SystemInfo>();
        // 获取系统消息
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        // A success with an empty result array still returns the list, just empty.
        if(jsonArray!=null&&jsonArray.length()>0){
          for(int i=0;i<jsonArray.length();i++){
            JSONObject jo=jsonArray.getJSONObject(i);
            SystemInfo temp = new SystemInfo();
            // Each field is read with getString, which throws when the key is missing, so one
            // incomplete entry fails the whole parse; only the time has its own catch.
            temp.setSystemID(jo.getString("id"));
            temp.setTitle(jo.getString("title"));
            temp.setContent(jo.getString("content"));
            // A time that fails to parse is skipped. The message is still added, with no time set.
            try {
              temp.setTime(CommonUtils.getLongData(jo.getString("time")));
            } catch (Exception e) {
              e.printStackTrace();
            }
            temp.setUrl(jo.getString("url"));
            // Every parsed message starts out unread.
            temp.setRead(false);
            re.add(temp);
          }
        }
        return re;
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

  /**
   * A non-null result goes to onSuccess and null goes to onFaild; the dialog is cancelled in both
   * cases.
   */
  @Override
  public void onResponse(Object o) {
    if (mPgCallBackInterface != null) {
      if (o != null) {
        mPgCallBackInterface.onSuccess(o);
      } else {
        mPgCallBackInterface.onFaild(o);
      }
    }
    cancelProgressDialog();
  }
}
