/*
 * Fetches one comment's detail together with its praise avatars and replies. The constructor
 * builds a JSON POST and shows a progress dialog. It then executes the call with this object as
 * the handler. parseNetworkResponse turns a status "1-001" reply into a CommentDetail holding
 * nested CommentSComment replies, and wraps every other outcome in ParseException. onResponse and
 * onError forward to the caller's callback and then dismiss the dialog.
 */
package com.brarator.pub.view.article.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.article.model.CommentDetail;
import com.brarator.pub.view.article.model.CommentSComment;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetcommentScommentRequest extends RequestBase {

    /**
     * Field initializers run after super(activity) returns, so the host from getUrlHost() is read
     * once for each request object, before the constructor body uses url.
     */
    private String url = getUrlHost() + "/discuss/v1/get_discuss_info";

    /**
     * When this is null, results are dropped, but the progress dialog is still cancelled.
     */
    private HttpCallBackInterface mPgCallBackInterface = null;

    private String articleID;
    private String mTargetid;//评论ID


    /**
     * mTargetid must be assigned before getRequestJson runs, because getPostBody reads it. The
     * call is executed inside the constructor, so no setup can follow construction.
     */
    public GetcommentScommentRequest(Activity activity, String articleid, String targetid, HttpCallBackInterface callBack) {
        super(activity);

        articleID = articleid;
        mTargetid = targetid;

        // The dialog is shown unconditionally here, before the request is built. Both onError and
        // onResponse cancel it.
        showProgressDialog("", false);

        mOkHttpRequestBuilder = OkHttpUtils.postJson()
                .url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = callBack;
        // Passing this makes this object's parseNetworkResponse, onError and onResponse the
        // handlers for the call.
        mRequestCall.execute(this);


    }

    /**
     * Wraps everything as {"header": ..., "body": ...}. A JSONException is only printed, so a
     * partly filled envelope would still be sent.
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
            // A fixed count of 10 is sent alongside the comment id in targetid.
            jsonObject.put("count", 10);
            jsonObject.put("targetid", mTargetid);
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
            String status = jsonObject.getString("status");
            // Only the status "1-001" produces a result. Any other status, a missing key, or a
            // wrong value type throws, and the outer catch wraps every such failure in
            // ParseException.
            if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                CommentDetail re = new CommentDetail();
                // Only the first element of result is read, and any later elements are ignored. An
                // empty array throws here.
                jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
                re.setAuthorimage(jsonObject.getString("authorimage"));
                re.setAuthorname(jsonObject.getString("authorname"));
                re.setAuthorid(jsonObject.getString("authorid"));
                re.setArticleid(jsonObject.getString("articleid"));
                re.setArticlename(jsonObject.getString("articlename"));
                re.setCommentid(jsonObject.getString("commonid"));

                // A time that fails to parse is only logged and commenttime is left unset, so one
                // bad date does not reject the whole detail.
                try {
                    re.setCommenttime(CommonUtils.stringToLong(jsonObject.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                re.setCommentcontent(jsonObject.getString("authorcomment"));
                re.setCommentpraisecount(jsonObject.getInt("articlepraisecount"));
                re.setCommentcallbackcount(jsonObject.getInt("articlecallbackcount"));
                // praise and callback are both optional. Each praise entry adds one avatar string
                // to the praise list, in array order.
                if (jsonObject.has("praise")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("praise");
                    if (null != jsonArray && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); ++i) {
                            //点赞用户头像
                            re.getPraiseList().add(jsonArray.getJSONObject(i).getString("authorimage"));

                        }
                    }
                }

                if (jsonObject.has("callback")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("callback");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        // Each callback entry becomes one CommentSComment, appended in server
                        // order. A missing required key in any single entry fails the whole parse.
                        for (int i = 0; i < jsonArray.length(); ++i) {

                            JSONObject jo = jsonArray.getJSONObject(i);
                            CommentSComment csc = new CommentSComment();
                            csc.setAuthorimage(jo.getString("authorimage"));
                            csc.setAuthorname(jo.getString("authorname"));
                            csc.setAuthorid(jo.getString("authorid"));
                            csc.setCommentId(jo.getString("commentid"));

                            // As with the parent comment, a bad reply time is logged and skipped
                            // rather than failing the parse.
                            try {
                                csc.setTime(CommonUtils.stringToLong(jo.getString("authorcommenttime"), "yyyy-MM-dd HH:mm:ss"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            csc.setComment(jo.getString("authorcomment"));
                            csc.setPraiseCount(jo.getInt("commentpraisecount"));
                            re.getCommentReplyList().add(csc);
                        }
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
        // The callback is notified before the dialog is cancelled, in both the error and the
        // success path.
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
