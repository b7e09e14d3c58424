/*
 * Fetches the home feed from the index operations endpoint using the caller's direction, count and
 * target id, and returns one of two result types. If "ishavedata" is 1, the result is a List of
 * Dynamic. Any other value returns a DynamicNoFollow of suggested authors and channels. When a
 * list arrives and the direction is not 1, the stored Dynamic rows are replaced with the first ten
 * entries. The construction, execution and callback flow matches DynamicNoFollowRequest, so
 * onSuccess may receive either type and callers must check which one they got.
 */
package com.brarator.pub.view.main.fragment.homepage.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.homepage.model.Dynamic;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollow;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollowItem;
import com.pg.db.crud.DataSupport;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页的动态
 *
 */
public class DynamicRequest extends RequestBase {

    private String url = getUrlHost() + "/index/v1/index_operations";
    private HttpCallBackInterface mPgCallBackInterface = null;
    private int mDir = 0;
    /**
     * The count sent to the server, never below 10.
     */
    private int mNum = 0;
    private String mTargetid;

    public DynamicRequest(Activity activity, int dir, int num, String targetid,
                          boolean isShow, HttpCallBackInterface callBack) {
        super(activity);

        mDir = dir;

        // The count is floored at 10: num 5 sends 10, num 10 sends 10, and num 20 sends 20.
        if (num > 10) {
            mNum = num;
        } else {
            mNum = 10;
        }

        // A null targetid is left out of the body, because org.json's put removes the key for a
        // null value.
        mTargetid = targetid;

        // The body is built here from mDir, mNum and mTargetid, so this must stay after those
        // fields are assigned.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();

        mPgCallBackInterface = callBack;

        if (isShow) {
            showProgressDialog("联网中", false);
        }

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
            jsonObject.put("count", mNum);
            jsonObject.put("direct", mDir);
            jsonObject.put("targetid", mTargetid);
            jsonObject.put("type", 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {

        String result = response.body().string();
        result = CommonUtils.requestReplaceNull(result);

        // This stays null when ishavedata is 1 but "result" is empty, and that leads to
        // onFaild(null).
        List<Dynamic> re = null;

        DynamicNoFollow reNoFollw = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {

                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                    JSONObject jsonObjectTemp;

                    // getInt throws when "ishavedata" is missing, so a successful reply must
                    // include it.
                    int ishavedata = jsonObject.getInt("ishavedata");

                    // Any value other than 1, for example 0 or 2, means the result is parsed as an
                    // object with authors and channels instead of a feed list.
                    if (ishavedata != 1) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        reNoFollw = new DynamicNoFollow();
                        JSONArray authorArray = resultObject.getJSONArray("authors");
                        if (authorArray != null && authorArray.length() > 0) {
                            List<DynamicNoFollowItem> list = new ArrayList<>(authorArray.length());
                            for (int i = 0; i < authorArray.length(); i++) {
                                jsonObjectTemp = authorArray.getJSONObject(i);

                                DynamicNoFollowItem item = new DynamicNoFollowItem();
                                item.setImg(jsonObjectTemp.getString("authorimage"));
                                item.setName(jsonObjectTemp.getString("authorname"));
                                item.setId(jsonObjectTemp.getString("authorid"));

                                list.add(item);

                            }

                            reNoFollw.setListAuthor(list);
                        }

                        JSONArray channelArray = resultObject.getJSONArray("channels");
                        if (channelArray != null && channelArray.length() > 0) {
                            // The channel array must carry channelimage, channelname and channelid
                            // on every element, the same way authors need their three keys.
                            List<DynamicNoFollowItem> list = new ArrayList<>(authorArray.length());
                            for (int i = 0; i < channelArray.length(); i++) {
                                jsonObjectTemp = channelArray.getJSONObject(i);

                                DynamicNoFollowItem item = new DynamicNoFollowItem();

                                item.setImg(jsonObjectTemp.getString("channelimage"));
                                item.setName(jsonObjectTemp.getString("channelname"));
                                item.setId(jsonObjectTemp.getString("channelid"));

                                list.add(item);

                            }

                            reNoFollw.setListChannel(list);
                        }

                        // Returning here skips both the feed parsing and the cache update below.
                        return reNoFollw;
                    } else {
                        // With ishavedata 1, "result" must be an array. Each element needs
                        // attentiontype, image, name, id and article, or the whole reply fails.
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        if (resultArray != null && resultArray.length() > 0) {
                            re = new ArrayList<>(resultArray.length());
                            JSONArray jsonArrayTemp;
                            for (int i = 0; i < resultArray.length(); i++) {
                                jsonObjectTemp = resultArray.getJSONObject(i);

                                Dynamic dynamic = new Dynamic();
                                dynamic.setType(jsonObjectTemp.getInt("attentiontype"));
                                dynamic.setPhoto(jsonObjectTemp.getString("image"));
                                dynamic.setName(jsonObjectTemp.getString("name"));

                                dynamic.setDynamicID(jsonObjectTemp.getString("id"));

                                // Only the first two articles are used: with three, index 2 is
                                // ignored; with one, the bottom fields stay null.
                                jsonArrayTemp = jsonObjectTemp.getJSONArray("article");
                                if (jsonArrayTemp.length() > 0) {
                                    // jsonObjectTemp now points at the article, which is safe
                                    // because the element's own fields have already been read.
                                    jsonObjectTemp = jsonArrayTemp.getJSONObject(0);
                                    dynamic.setArticleIdTop(jsonObjectTemp.getString("articleid"));
                                    dynamic.setArticletitleTop(jsonObjectTemp.getString("articletitle"));
                                    dynamic.setArticledesTop(jsonObjectTemp.getString("articledes"));
                                }
                                if (jsonArrayTemp.length() > 1) {
                                    jsonObjectTemp = jsonArrayTemp.getJSONObject(1);
                                    dynamic.setArticleIdBottom(jsonObjectTemp.getString("articleid"));
                                    dynamic.setArticletitleBottom(jsonObjectTemp.getString("articletitle"));
                                    dynamic.setArticledesBottom(jsonObjectTemp.getString("articledes"));
                                }

                                re.add(dynamic);
                            }

                            // 缓存前10
                            if (1 != mDir) {
                                // Every stored Dynamic row is deleted before saving, so the store
                                // holds only this reply's first entries. With 25 entries, indexes
                                // 0 to 9 are saved; with 4 entries, all 4 are saved. An empty
                                // result array never reaches this block, so the old rows remain.
                                DataSupport.deleteAll(Dynamic.class);
                                List<Dynamic> mListTemp = new ArrayList<>();
                                for (int i = 0; i < 10 && i < re.size(); i++) {
                                    mListTemp.add(re.get(i));
                                }
                                DataSupport.saveAll(mListTemp);
                            }
                        }
                    }
                } else {
                    // Any status other than "1-001" throws, while a reply with no status at all
                    // returns null.
                    throw new Exception();
                }
            }
        } catch (Exception e1) {
            // Every failure is rethrown as a ParseException that wraps the original exception.
            throw new ParseException(e1);
        }
        return re;
    }

    @Override
    public void onError(Call call, Exception e) {
        // The dialog is closed even when no callback was supplied.
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        cancelProgressDialog();
    }

    @Override
    public void onResponse(Object response) {
        // Because a non-null response may be a List or a DynamicNoFollow, onSuccess receives
        // whichever type was parsed.
        if (mPgCallBackInterface != null) {
            if (null != response) {
                mPgCallBackInterface.onSuccess(response);
            } else {
                mPgCallBackInterface.onFaild(response);
            }
        }
        cancelProgressDialog();
    }
}
