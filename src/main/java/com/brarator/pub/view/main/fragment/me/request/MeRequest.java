/*
 * Fetches the user's profile and statistics, writes them into the shared CiticApplication.user
 * record, saves it and hands it to the callback. The constructor serializes the request and
 * executes the call without showing a dialog. parseNetworkResponse does the mapping: name and
 * image overwrite stored values only when non-empty, counters always overwrite, and the "isauthor"
 * string becomes a numeric type. onResponse then routes a non-null result to onSuccess and null to
 * onFaild.
 */
package com.brarator.pub.view.main.fragment.me.request;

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

public class MeRequest extends RequestBase {
    private String url = getUrlHost() + "/user/v1/user_info";
    private HttpCallBackInterface mPgCallBackInterface = null;

    public MeRequest(Activity activity, HttpCallBackInterface pgCallBackInterface) {
        super(activity);

        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url)
                .content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        mPgCallBackInterface = pgCallBackInterface;
        mRequestCall.execute(this);
    }

    /**
     * Only "header" is put here, so the request text has no "body" key.
     */
    private String getRequestJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("header", getPostHeader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    protected JSONObject getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", 10);
            jsonObject.put("type", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String re = response.body().string();
        re = CommonUtils.requestReplaceNull(re);
        Object obj = null;
        try {
            JSONObject jo = new JSONObject(re);
            // A reply without "status" skips all parsing and leaves obj null, which onResponse
            // reports through onFaild; a status other than "1-001" throws instead.
            if (jo.has("status")) {
                String status = jo.getString("status");
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                    JSONObject result = jo.getJSONObject("result");

                    // An empty name or image keeps the value already stored on the user; getString
                    // still throws if the key is absent, which aborts the whole parse.
                    String authorname = result.getString("authorname");
                    if (!TextUtils.isEmpty(authorname)) {
                        CiticApplication.user.setName(authorname);
                    }
                    String authorimage = result.getString("authorimage");
                    if (!TextUtils.isEmpty(authorimage)) {
                        CiticApplication.user.setHeader(authorimage);
                    }
                    // Each counter is required: a missing or non-numeric key throws from getInt,
                    // any setters already called stay applied in memory, and save is skipped.
                    CiticApplication.user.setReaderNum(result.getInt("skimcount"));
                    CiticApplication.user.setPraiseNum(result.getInt("praisecount"));
                    CiticApplication.user.setFollowNum(result.getInt("attentioncount"));
                    CiticApplication.user.setFansNum(result.getInt("fanscount"));
                    CiticApplication.user.setStoreNum(result.getInt("storecount"));
                    CiticApplication.user.setArticleNum(result.getInt("pubulisharticlecount"));
                    CiticApplication.user.setCommentNum(result.getInt("receivecommentcount"));
                    CiticApplication.user.setDraftNum(result.getInt("draftscount"));
                    if (result.has("userDes")) {// 个性签名
                        CiticApplication.user.setSign(result.getString("userDes"));
                    }
                    // This inner try makes the type optional: a missing "isauthor" is printed, the
                    // type stays unchanged and the outer parse continues. Mapping example:
                    // "gold_writer" gives 4, "super_writers" gives 6, and any unlisted string such
                    // as "editor" falls back to 1, like "visitor".
                    try {
                        String type = result.getString("isauthor");
                        if (type.equals("visitor")) {//游客
                            CiticApplication.user.setType(1);
                        } else if (type.equals("registered_readers")) {//注册读者
                            CiticApplication.user.setType(2);
                        } else if (type.equals("grassroots_writers")) {// 草根作家
                            CiticApplication.user.setType(3);
                        } else if (type.equals("gold_writer")) {// 金牌写手
                            CiticApplication.user.setType(4);
                        } else if (type.equals("sign_writers")) {// 签约作家
                            CiticApplication.user.setType(5);
                        } else if (type.equals("super_writers")) {// 超级写手
                            CiticApplication.user.setType(6);
                        } else {
                            CiticApplication.user.setType(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved only after every field is applied; the returned object is the shared
                    // user itself.
                    CiticApplication.user.save();
                    obj = CiticApplication.user;
                } else {
                    throw new Exception();
                }
            }

        } catch (Exception e) {
            throw new ParseException(e);
        }
        return obj;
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
