/*
 * Loads one article's detail page when constructed. It shows a progress dialog, posts the target
 * id inside the header/body envelope, and hands itself to the call as handler.
 * parseNetworkResponse turns a "1-001" reply into an Article. The Article is filled from the
 * result object's author, article, comment and praise sections and the optional versionright, ad
 * and recommend sections. Any other status, or a missing required key, is rethrown as
 * ParseException. onResponse passes a non-null Article to onSuccess and a null one to onFaild.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.Article;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章请求,详情
 */
public class ArticleRequest extends RequestBase {
    private String url = getUrlHost() + "/essay/v1/get_essay_info";
    private HttpCallBackInterface mPgCallBackInterface = null;

    private int mDir = 0;

    private int mNum = 0;

    private String mTargetid;

    /**
     * 获取文章详情
     */
    public ArticleRequest(Activity activity, String targetid, HttpCallBackInterface callBack) {
        super(activity);
        mTargetid = targetid;
        // The dialog opens before the call starts. It is cancelled in onError and in the
        // onResponse branches that do not report success.
        showProgressDialog("联网中", false);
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
        String body = response.body().string();
        body = CommonUtils.requestReplaceNull(body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            String status = jsonObject.getString("status");
            // The whole parse sits in one try block, so a failure on any key read below, not only
            // the status, rejects the entire response.
            if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                Article respone = new Article();

                JSONObject jsonObjectresult = jsonObject.getJSONObject("result");

                // Author details come from result.author. getString and getInt throw when a key is
                // absent, so each of these keys is required.
                JSONObject jsonObjectAuthor = jsonObjectresult.getJSONObject("author");
                respone.setPhoto(jsonObjectAuthor.getString("authorimage"));
                respone.setName(jsonObjectAuthor.getString("authorname"));
                respone.setId(jsonObjectAuthor.getString("authorid"));

                // Flags arrive as integers: 0 maps to false and any other value, such as 1 or 2,
                // maps to true. The same rule applies to the collection and praise flags below.
                if (jsonObjectAuthor.getInt("authorisattention") == 0) {
                    respone.setFollow(false);
                } else {
                    respone.setFollow(true);
                }

                JSONObject jo = jsonObjectresult.getJSONObject("article");
                if (jo.getInt("iscollection") == 0) {
                    respone.setStore(false);
                } else {
                    respone.setStore(true);
                }

                if (jo.getInt("ispraise") == 0) {
                    respone.setPraise(false);
                } else {
                    respone.setPraise(true);
                }
                respone.setChannelname(jo.getString("channelname"));

                respone.setArticleid(jo.getString("articleid"));

                // The article's image, title and description are also used as the share content.
                respone.setShareImg(jo.getString("articleimage"));
                respone.setShareName(jo.getString("articletitle"));
                respone.setShareContent(jo.getString("articledes"));
                // An empty shareurl leaves the share URL unset. A value starting with "http",
                // which also matches "https", is kept as it is. Any other value is taken as a path
                // on the API host, so "/s/5" becomes getUrlHost() + "/s/5".
                String temp = jo.getString("shareurl");
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.startsWith("http")) {
                        respone.setShareUrl(temp);
                    } else {
                        respone.setShareUrl(getUrlHost() + temp);
                    }
                }

                respone.setArticleContent(jo.getString("articlecontent"));

                respone.setArticlepraisecount(jo.getInt("articlepraisecount"));
                respone.setArticlestorecount(jo.getInt("articlestorecount"));
                respone.setArticlecommentcount(jo.getInt("articlecommentcount"));

                // versionright is optional; without it the right title and content stay unset. jo
                // is reused here, so the article object is no longer referenced after this point.
                if (jsonObjectresult.has("versionright")) {

                    jo = jsonObjectresult.getJSONObject("versionright");
                    respone.setRightTitle(jo.getString("title"));
                    respone.setRightContent(jo.getString("content"));
                }

                // comment must be present, though it may be empty. Each entry becomes a Comment
                // whose reply list is filled from that entry's callback array.
                JSONArray jsonArray = jsonObjectresult.getJSONArray("comment");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        Comment comment = new Comment();
                        comment.setAuthorimage(object.getString("authorimage"));
                        comment.setAuthorname(object.getString("authorname"));
                        comment.setAuthorid(object.getString("authorid"));
                        comment.setComment(object.getString("authorcomment"));
                        comment.setCommentId(object.getString("commonid"));
                        // Times are converted from text in the pattern yyyy-MM-dd HH:mm:ss by
                        // CommonUtils.stringToLong, and replies use the same pattern.
                        comment.setTime(CommonUtils.stringToLong(object.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
                        // The per-comment counts are read from the keys articlepraisecount and
                        // articlecallbackcount.
                        comment.setPraiseCount(object.getInt("articlepraisecount"));
                        comment.setCommentCount(object.getInt("articlecallbackcount"));

                        // callback is required on every comment. Replies are appended in server
                        // order to the list the Comment already holds.
                        JSONArray tempArray = object.getJSONArray("callback");
                        if (null != tempArray && tempArray.length() > 0) {

                            for (int j = 0; j < tempArray.length(); j++) {
                                JSONObject joTemp = tempArray.getJSONObject(j);

                                CommentSComment csc = new CommentSComment();
                                csc.setAuthorid(joTemp.getString("authorid"));
                                csc.setAuthorname(joTemp.getString("authorname"));
                                csc.setTime(CommonUtils.stringToLong(joTemp.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
                                csc.setComment(joTemp.getString("authorcomment"));

                                comment.getCommentReplyList().add(csc);
                            }
                        }

                        respone.getCommentList().add(comment);
                    }
                }

                // praise is also required. The praise list holds one string per entry, normally
                // the author's image.
                jsonArray = jsonObjectresult.getJSONArray("praise");
                if (null != jsonArray && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String temp2 = object.getString("authorimage");

                        // When the image is empty or the literal text "null", the author id is
                        // stored instead if present. Without authorid, the empty or "null" value
                        // is kept.
                        if (TextUtils.isEmpty(temp2) || temp2.equals("null")) {
                            if (object.has("authorid"))
                                temp2 = object.getString("authorid");
                        }
                        respone.getPraiseList().add(temp2);
                    }
                }
                // Only the first ad entry is used. Its image and title fill the ad fields, and its
                // store array supplies up to three image and url pairs.
                if (jsonObjectresult.has("ad")) {
                    jsonArray = jsonObjectresult.getJSONArray("ad");
                    if (null != jsonArray && jsonArray.length() > 0) {

                        JSONObject jo1 = jsonArray.getJSONObject(0);
                        respone.setAdImg(jo1.getString("image"));
                        respone.setAdTitle(jo1.getString("title"));
                        JSONArray tempArray = jo1.getJSONArray("store");
                        if (null != tempArray && tempArray.length() > 0) {

                            for (int j = 0; j < tempArray.length(); j++) {
                                JSONObject joTemp = tempArray.getJSONObject(j);
                                // Indexes 0, 1 and 2 go to slots 1, 2 and 3. A fourth or later
                                // store entry is read but not stored.
                                if (j == 0) {
                                    respone.setStoreimg1(joTemp.getString("image"));
                                    respone.setStoreUrl1(joTemp.getString("url"));
                                } else if (1 == j) {
                                    respone.setStoreimg2(joTemp.getString("image"));
                                    respone.setStoreUrl2(joTemp.getString("url"));
                                } else if (2 == j) {
                                    respone.setStoreimg3(joTemp.getString("image"));
                                    respone.setStoreUrl3(joTemp.getString("url"));
                                }
                            }
                        }
                    }
                }
                // recommend is optional. Each entry becomes an ArticleThumbnail holding channel,
                // author and article text but no counts.
                if (jsonObjectresult.has("recommend")) {
                    jsonArray = jsonObjectresult.getJSONArray("recommend");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            ArticleThumbnail thumbnail = new ArticleThumbnail();
                            thumbnail.setChannelname(object.getString("channelname"));

                            thumbnail.setAuthorname(object.getString("authorname"));
                            thumbnail.setChannelId(object.getString("channelid"));
                            thumbnail.setArticleImage(object.getString("articleimage"));
                            thumbnail.setArticletitle(object.getString("articletitle"));
                            thumbnail.setArticledes(object.getString("articledes"));
                            thumbnail.setArticleid(object.getString("articleid"));

                            respone.getRecommendList().add(thumbnail);
                        }
                    }
                }
                return respone;
            } else {
                // Any status other than "1-001" fails here and is wrapped like every other parse
                // error.
                throw new Exception();
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * 网络请求错误时回调
     *
     * @param call 请求
     * @param e    异常
     */
    @Override
    public void onError(Call call, Exception e) {
        // The error reaches the callback first, and the dialog closes afterwards even when no
        // callback was given.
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
        // A null response goes to onFaild and the dialog is cancelled. A non-null one goes to
        // onSuccess and the dialog is not cancelled here. With no callback, the dialog is only
        // cancelled.
        if (mPgCallBackInterface != null) {
            if (response != null) {
                mPgCallBackInterface.onSuccess(response);
            } else {
                mPgCallBackInterface.onFaild(response);
                cancelProgressDialog();
            }
        } else {
            cancelProgressDialog();
        }
    }
}
