/*
 * Loads the articles the user has published and turns them into a MyArticle holding one
 * ArticleThumbnail per entry. The constructor shows a loading dialog, posts the header plus a body
 * with "count" set to 1000, and executes the call with itself as handler. parseNetworkResponse
 * maps each JSON entry field by field; onResponse sends a non-null result to onSuccess and null to
 * onFaild, and both callbacks dismiss the dialog.
 */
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

public class MyArticleRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/user_publish_essay";
    private HttpCallBackInterface mPgCallBackInterface = null;


    public MyArticleRequest(Activity activity, HttpCallBackInterface
            pgCallBackInterface) {
        super(activity);
        showProgressDialog("加载中", false);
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
            jsonObject.put("count", 1000);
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
            // There is no has("status") guard: a missing status throws and becomes a
            // ParseException, so this parse either returns a MyArticle or throws, never returning
            // null.
            String status = jo.getString("status");
            if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                MyArticle re1 = new MyArticle();
                JSONArray array = jo.getJSONArray("result");
                // For an empty "result" array the loop is skipped and setCount is never called, so
                // the returned MyArticle has an empty thumbnail list and whatever count it starts
                // with. A missing "result" key makes getJSONArray throw instead.
                if (array != null && array.length() > 0) {
                    re1.setCount(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo1 = array.getJSONObject(i);
                        ArticleThumbnail thumbnail = new ArticleThumbnail();
                        thumbnail.setChannelname(jo1.getString("channelname"));
                        // Only the publish time is optional: if converting it with the "yyyy-MM-dd
                        // HH:mm:ss" pattern throws (for example, a value written with slashes),
                        // the exception is printed, the time stays unset and the entry is still
                        // added.
                        try {
                            thumbnail.setArticleTime(CommonUtils.stringToLong(jo1.getString("articlepublishtime"), "yyyy-MM-dd HH:mm:ss"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every other field is required; one missing key or non-integer count in
                        // any entry throws and discards the whole list, not just that entry.
                        thumbnail.setArticleid(jo1.getString("articleid"));
                        thumbnail.setArticletitle(jo1.getString("articletitle"));
                        thumbnail.setArticledes(jo1.getString("articledes"));
                        thumbnail.setArticlepraisecount(jo1.getInt("articlepraisecount"));
                        // The server's "articleskimcount" is stored as the reader count.
                        thumbnail.setArticlereadercount(jo1.getInt("articleskimcount"));
                        // The row shows the favourite and comment counts too.
                        thumbnail.setArticlestorecount(jo1.getInt("articlestorecount"));
                        thumbnail.setArticlecommentcount(jo1.getInt("articlecommentcount"));
                        re1.getArticleThumbnailList().add(thumbnail);
                    }
                }
                return re1;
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
        if (mPgCallBackInterface != null) {
            if (response != null) {
                mPgCallBackInterface.onSuccess(response);
            } else {
                mPgCallBackInterface.onFaild(response);
            }
        }
        cancelProgressDialog();
    }
}
