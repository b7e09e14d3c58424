/*
 * Builds and sends a JSON POST for a list of articles to the index_operations endpoint as soon as
 * it is constructed, then turns the reply into Hottest objects. The constructor stores direction,
 * count and target id, builds the header and body JSON from them, can show a progress dialog, and
 * starts the call with this object as the callback. parseNetworkResponse checks the status code
 * and maps each result entry. For any direct other than 1 it also replaces the locally stored
 * Hottest rows with the first ten items. onError and onResponse pass the outcome to the caller's
 * callback and close the dialog.
 */
package com.brarator.pub.view.main.fragment.homepage.request;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.homepage.model.Hottest;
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

public class HottestRequest extends RequestBase {

    /**
     * Field initializers run after super(context) returns and before the constructor body, so the
     * URL is fixed by the time the request builder uses it.
     */
    private String url = getUrlHost() + "/index/v1/index_operations";
    private HttpCallBackInterface mPgCallBackInterface = null;

    private int mDir = 0;
    private int mNum = 0;
    private String mTargetid;

    public HottestRequest(Activity context, int direct,int num,String targetId, boolean isProgress, HttpCallBackInterface PgCallBackInterface) {
        super(context);
        mDir = direct;

        // Counts of 10 or less are raised to 10, so num 5 sends count 10 and num 20 sends count
        // 20.
        if(num > 10){
            mNum = num;
        }else{
            mNum = 10;
        }
        mTargetid = targetId;
        // The body is built only after mDir, mNum and mTargetid are set, because getPostBody reads
        // them; building it earlier would send zeros and no target id.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        // The callback is stored before execute is called, so onError and onResponse can reach it.
        mPgCallBackInterface = PgCallBackInterface;
        if (isProgress) {
            showProgressDialog("联网中", false);
        }
        mRequestCall.execute(this);
    }

    private String getRequestJson(){
        JSONObject jsonObject = new JSONObject();

        // A JSONException is only printed, and the object built so far is still serialized and
        // sent.
        try {
            jsonObject.put("header", getPostHeader());
            jsonObject.put("body", getPostBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected JSONObject getPostBody()  {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count",mNum);
            jsonObject.put("direct",mDir);
            jsonObject.put("targetid",mTargetid);
            // type 1 is the one value that tells this body apart from NewestRequest, which posts
            // to the same URL with type 2.
            jsonObject.put("type",1);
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
            // A reply with no status key falls through and returns null; any status other than
            // 1-001 throws, and the catch below wraps it in ParseException.
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                //1-001 表示请求成功，其余状态按解析失败处理
                if(TextUtils.isEmpty(status) || !TextUtils.equals("1-001", status)){
                    throw new Exception();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // getJSONArray throws when result is missing, while an empty array returns null
                // rather than an empty list.
                if(jsonArray != null && jsonArray.length() > 0){
                    List<Hottest> list = new ArrayList<Hottest>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        Hottest hottest = new Hottest();
                        String stringTemp = "";
                        hottest.setChannelId(jsonObject2.getString("channelid"));
                        hottest.setChannelname(jsonObject2.getString("channelname"));

                        // A missing or unparseable channelcolor is caught here and leaves the
                        // color unset; every other field is required, so one missing key aborts
                        // the whole parse.
                        try {
                            stringTemp = jsonObject2.getString("channelcolor");
                            if(!TextUtils.isEmpty(stringTemp)) {
                                hottest.setChannelcolor(Color.parseColor(stringTemp));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        hottest.setAuthorId(jsonObject2.getString("authorid"));
                        hottest.setAuthorimage(jsonObject2.getString("authorimage"));
                        hottest.setAuthorname(jsonObject2.getString("authorname"));

                        hottest.setArticleid(jsonObject2.getString("articleid"));
                        hottest.setArticleImg(jsonObject2.getString("articleimage"));
                        hottest.setArticletitle(jsonObject2.getString("articletitle"));
                        hottest.setArticledes(jsonObject2.getString("articledes"));
                        hottest.setArticlepraisecount(jsonObject2.getInt("articlepraisecount"));
                        hottest.setArticlereadcount(jsonObject2.getInt("articleskimcount"));
                        hottest.setArticlestorecount(jsonObject2.getInt("articlestorecount"));
                        hottest.setArticlecommentcount(jsonObject2.getInt("articlecommentcount"));
                        list.add(hottest);
                    }

                    //缓存前10调数据，用于读
                    if(1 != mDir) {
                        DataSupport.deleteAll(Hottest.class);
                        List<Hottest> mListTemp = new ArrayList<Hottest>();
                        for (int i = 0; i < 10 && i < list.size(); i++) {
                            mListTemp.add(list.get(i));
                        }
                        DataSupport.saveAll(mListTemp);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return null;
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
        // A non-null result goes to onSuccess and a null one to onFaild; the dialog is cancelled
        // afterwards, even when no callback was supplied.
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
