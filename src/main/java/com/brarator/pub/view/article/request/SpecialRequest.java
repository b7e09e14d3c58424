/*
 * Loads a topic by id as a Special holding its image, name, description and a list of
 * ArticleThumbnail entries. The constructor builds a JSON POST with the topic id and a fixed type,
 * optionally shows a dialog, and executes the call with itself as handler. parseNetworkResponse
 * can return a filled Special or null. onResponse sends a non-null result to onSuccess and a null
 * one to onFaild. onError forwards exceptions to onException.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Special;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class SpecialRequest extends RequestBase {

    private String url = getUrlHost() + "/find/v1/find_info";

    private HttpCallBackInterface mPgCallBackInterface = null;

    private String indexID;
    private String mTargetid;//专题的 id
    private int mDir = 0;
    private int mNum = 0;

    /**
     * mTargetid must be set before getRequestJson, which calls getPostBody. The isPg flag only
     * controls whether the dialog is shown before execution.
     */
    public SpecialRequest(Activity activity, String targetid, String id, boolean isPg, HttpCallBackInterface callBack) {
        super(activity);
        mDir = 2;
        mTargetid = targetid;
        indexID = id;

        mOkHttpRequestBuilder = OkHttpUtils.postJson()
                .url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = callBack;
        if (isPg)
            showProgressDialog("联网中", false);
        mRequestCall.execute(this);


    }

    /**
     * Builds the {"header", "body"} envelope. A JSONException is printed and the partly built
     * object is still sent.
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
            jsonObject.put("targetid", mTargetid);
            // The type is always sent as 2, and only targetid varies between calls.
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String body = response.body().string();
        body = CommonUtils.requestReplaceNull(body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            // re stays null when the reply has no status key. That null reaches onResponse and is
            // routed to onFaild rather than onSuccess.
            Special re=null;
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                // A present status other than "1-001" throws, and the catch below wraps it in
                // ParseException.
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {

                    re = new Special();
                    JSONObject jsonObjectresult= jsonObject.getJSONObject("result");
                    re.setChannelimage(jsonObjectresult.getString("topicImg"));
                    re.setChannelname(jsonObjectresult.getString("topicName"));
                    re.setChanneldes(jsonObjectresult.getString("topicdes"));

                    // articles is required, and getJSONArray throws when it is absent. An empty
                    // array yields a Special with an empty thumbnail list.
                    JSONArray jsonArray = jsonObjectresult.getJSONArray("articles");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            // A missing key or a non-integer count in any single article fails the
                            // whole parse, not just that entry.
                            JSONObject object = jsonArray.getJSONObject(i);
                            ArticleThumbnail mArticleThumbnail = new ArticleThumbnail();
                            mArticleThumbnail.setChannelname(object.getString("channelname"));
                            mArticleThumbnail.setAuthorname(object.getString("authorname"));
                            mArticleThumbnail.setArticleid(object.getString("articleid"));
                            mArticleThumbnail.setArticleImage(object.getString("articleimage"));
                            mArticleThumbnail.setArticletitle(object.getString("articletitle"));
                            mArticleThumbnail.setArticledes(object.getString("articledes"));
                            mArticleThumbnail.setArticlepraisecount(object.getInt("articlepraisecount"));
                            // The server's articleskimcount is stored as the thumbnail's reader
                            // count.
                            mArticleThumbnail.setArticlereadercount(object.getInt("articleskimcount"));
                            mArticleThumbnail.setArticlestorecount(object.getInt("articlestorecount"));
                            mArticleThumbnail.setArticlecommentcount(object.getInt("articlecommentcount"));
                            re.getListArticleThumbnails().add(mArticleThumbnail);
                        }
                    }
                } else {
                    throw new Exception();
                }
            }
            return re;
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
            // For example, a reply without status gives null here, so onFaild is called with null.
            // A "1-001" reply gives a Special and goes to onSuccess.
            if (null != response)
                mPgCallBackInterface.onSuccess(response);
            else
                mPgCallBackInterface.onFaild(response);
        }
        // The dialog is cancelled in every branch, after the callback has run.
        cancelProgressDialog();
    }

}
