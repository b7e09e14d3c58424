package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.main.fragment.me.model.MyArticle;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the request as soon as it is constructed. Callers get the parsed MyArticle
 * through the callback, not a return value.
 */
public class SystemInfoRequest extends RequestBase {

  private String url = getUrlHost() + "/user/v1/user_publish_essay";
  private HttpCallBackInterface mPgCallBackInterface = null;
  private String mTargetid;

  public SystemInfoRequest(Activity activity, String targetid, HttpCallBackInterface mPgCallBackInterface) {
    super(activity);
    this.mTargetid = targetid;
    // The progress dialog is shown before the request starts. onError and onResponse both close
    // it.
    showProgressDialog("加载中", false);
    mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getHottestJson());
    mRequestCall = mOkHttpRequestBuilder.build();
    // The callback is assigned before execute(), so a fast reply always has a listener to report
    // to.
    this.mPgCallBackInterface = mPgCallBackInterface;
    mRequestCall.execute(this);
  }

  private String getHottestJson() {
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
      // Asks for up to 1000 entries in one call. There is no paging here.
      jsonObject.put("count",1000);
      jsonObject.put("targetid",mTargetid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  @Override
  public Object parseNetworkResponse(Response response) throws Exception {
    // The body stream can be read only once, so the text is kept and passed on from here.
    String json = response.body().string();
    json = CommonUtils.requestReplaceNull(json);
    try {
      JSONObject jsonObject = new JSONObject(json);
      String status = jsonObject.getString("status");
      // Only status "1-001" counts as success. Any other status throws and surfaces as a
      // ParseException.
      if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
        MyArticle re = new MyArticle();
        // 获取文章信息
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        // A success with an empty result array still returns a MyArticle, just with an empty list.
        if(jsonArray!=null&&jsonArray.length()>0){
          for(int i=0;i<jsonArray.length();i++){
            JSONObject jo=jsonArray.getJSONObject(i);
            ArticleThumbnail temp = new ArticleThumbnail();
            temp.setChannelname(jo.getString("channelname"));
            // A publish time that fails to parse is skipped. The article is still added, with no
            // time set.
            try {
              temp.setArticleTime(CommonUtils.getLongData(jo.getString("articlepublishtime")));
            } catch (Exception e) {
              e.printStackTrace();
            }
            temp.setArticleid(jo.getString("articleid"));
            temp.setArticletitle(jo.getString("articletitle"));
            temp.setArticledes(jo.getString("articledes"));
            temp.setArticlepraisecount(jo.getInt("articlepraisecount"));
            // The server field "articleskimcount" fills the reader count.
            temp.setArticlereadercount(jo.getInt("articleskimcount"));
            re.getArticleThumbnailList().add(temp);
          }
        }
        return re;
      } else {
        throw new Exception();
      }
    } catch (Exception e) {
      // Every failure inside parsing, including a missing field, is wrapped as a ParseException.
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
      // A null result goes to onFaild rather than onSuccess.
      if (o != null) {
        mPgCallBackInterface.onSuccess(o);
      } else {
        mPgCallBackInterface.onFaild(o);
      }
    }
    cancelProgressDialog();
  }
}
