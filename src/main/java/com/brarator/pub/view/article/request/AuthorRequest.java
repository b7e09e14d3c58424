/*
 * Fetches an author's profile and article list when constructed, optionally behind a progress
 * dialog. The target id is posted in the shared header/body envelope. parseNetworkResponse reads
 * the author fields straight from the result object and turns each entry of its articles array
 * into an ArticleThumbnail with counts. The resulting Author, or null, reaches onResponse, which
 * routes it to onSuccess or onFaild and then closes the dialog.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Author;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者详情请求
 */
public class AuthorRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/get_author_info";
    private HttpCallBackInterface mPgCallBackInterface = null;

    private int mDir = 0;

    private int mNum = 0;

    private String mTargetid;

    /**
     * 获取作者详情
     */
    public AuthorRequest(Activity mActivity, String targetid, boolean isShow, HttpCallBackInterface callBack) {
        super(mActivity);
        mDir = 2;
        // isShow only controls whether the dialog appears. cancelProgressDialog is still called in
        // both callbacks.
        if (isShow)
            showProgressDialog("联网中", false);
        mTargetid = targetid;
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = callBack;
        mRequestCall.execute(this);
    }

    /**
     * 组装请求JSON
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

    /**
     * 设置body属性
     */
    @Override protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("targetid", mTargetid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 数据解析
     */
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // The whole body is read as text and passed through CommonUtils.requestReplaceNull before
        // it is parsed as JSON.
        String body = response.body().string();
        body = CommonUtils.requestReplaceNull(body);
        // author stays null unless a status key is present. A reply without status is therefore
        // not an error: it returns null, which onResponse reports through onFaild when a callback
        // is set.
        Author author = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                // Only the exact value "1-001" continues. Any other value, including an empty
                // string, throws and is wrapped as ParseException below.
                if (TextUtils.isEmpty(status) || !"1-001".equals(status)) {
                    throw new Exception();
                }
                author = new Author();
                JSONObject jsonObjectresult = jsonObject.getJSONObject("result");

                // Unlike the article detail, the author fields sit directly on result rather than
                // in a nested author object.
                JSONObject jsonObjectAuthor = jsonObjectresult;
                author.setAuthorPhoto(jsonObjectAuthor.getString("authorimage"));
                author.setAuthorName(jsonObjectAuthor.getString("authorname"));
                // authorsex is stored as the raw integer without mapping.
                author.setAuthorSex(jsonObjectAuthor.getInt("authorsex"));
                author.setAuthorID(jsonObjectAuthor.getString("authorid"));
                author.setArticleNum(jsonObjectAuthor.getInt("authorarticlecount"));
                author.setDescriber(jsonObjectAuthor.getString("authorcomment"));
                author.setFansNum(jsonObjectAuthor.getInt("authorfanscount"));
                author.setFollowNum(jsonObjectAuthor.getInt("authorattentioncount"));

                // 0 means not followed; any other integer, such as 1, means followed.
                if (jsonObjectAuthor.getInt("authorisattention") == 0) {
                    author.setFollow(false);
                } else {
                    author.setFollow(true);
                }

                // articles is required, and a missing key throws so the whole reply fails. An
                // empty array leaves the list empty.
                JSONArray jsonArray = jsonObjectresult.getJSONArray("articles");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        ArticleThumbnail thumbnail = new ArticleThumbnail();
                        thumbnail.setChannelname(object.getString("channelname"));

                        thumbnail.setAuthorname(object.getString("authorname"));
                        thumbnail.setArticleid(object.getString("articleid"));
                        thumbnail.setArticleImage(object.getString("articleimage"));
                        thumbnail.setArticletitle(object.getString("articletitle"));
                        thumbnail.setArticledes(object.getString("articledes"));

                        thumbnail.setArticlepraisecount(object.getInt("articlepraisecount"));
                        // The reader count is filled from the key articleskimcount.
                        thumbnail.setArticlereadercount(object.getInt("articleskimcount"));
                        thumbnail.setArticlestorecount(object.getInt("articlestorecount"));
                        thumbnail.setArticlecommentcount(object.getInt("articlecommentcount"));

                        author.getArticleThumbnails().add(thumbnail);
                    }
                }

            }

        } catch (Exception e) {
            throw new ParseException(e);
        }
        // Returns the filled Author on success, and null only when the reply had no status key.
        return author;
    }

    /**
     * 网络请求错误时回调
     *
     * @param call 请求
     * @param e    异常
     */
    @Override
    public void onError(Call call, Exception e) {
        // Errors are passed unchanged to onException before the dialog closes.
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        cancelProgressDialog();
    }

    /**
     * 网络请求成功时回调
     *
     * @param response 解析的对象
     */
    @Override
    public void onResponse(Object response) {
        // onFaild receives the null response itself. The dialog is cancelled after either branch
        // and also when no callback was given.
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
