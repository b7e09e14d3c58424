/*
 * Uploads a draft essay, with its title, content and image references, and yields the address the
 * server reports for it. The constructor builds the header/body JSON envelope and shows a progress
 * dialog. It then posts the envelope with this object as the callback. onResponse or onError
 * passes the result on to the caller and closes the dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDraftRequest extends RequestBase {

  private String url = getUrlHost() + "/essay/v1/add_essay_info ";
  private HttpCallBackInterface mPgCallBackInterface = null;
  private String content;
  private String title;
  private List<String> mList;

  public UploadDraftRequest(Activity activity, String title, String content, List<String> list,
                            HttpCallBackInterface mPgCallBackInterface) {
    super(activity);
    this.title = title;
    this.content = content;
    this.mList = list;
    // A null list becomes empty, so the join in getPostBody runs zero times and sends "image" as
    // an empty string.
    if (mList == null) {
      mList = new ArrayList<String>();
    }
    showProgressDialog("上传中", false);
    mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
    mRequestCall = mOkHttpRequestBuilder.build();
    this.mPgCallBackInterface = mPgCallBackInterface;
    mRequestCall.execute(this);
  }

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
      // Joins entries with commas and no spaces: ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg", and a
      // single entry gives just that entry.
      String list = "";
      for (int i = 0; i < mList.size(); i++) {
        if (i != 0) {
          list = list + "," + mList.get(i);
        } else {
          list = mList.get(i);
        }
      }
      jsonObject.put("image",list);
      jsonObject.put("title",title);
      jsonObject.put("content",content);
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
      // Stays null when the reply has no status key; that null is returned and onResponse passes
      // it to onFaild.
      String url = null;
      if (jsonObject.has("status")) {
        String status = jsonObject.getString("status");
        if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
          // A relative address gets the host prefixed, e.g. "/e/7" becomes getUrlHost() + "/e/7";
          // an empty string is returned as is, which is non-null and so reaches onSuccess.
          url = jsonObject.getString("url");
          if (!TextUtils.isEmpty(url) && !url.startsWith("http"))
            url = getUrlHost() + url;
        } else {
          // Any status other than "1-001" is rethrown as a ParseException.
          throw new Exception();
        }
      }
      return url;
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
