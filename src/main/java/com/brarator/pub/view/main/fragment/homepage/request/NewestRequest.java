/*
 * Requests the newest-article list from the same index_operations endpoint as the hottest list,
 * marked by type 2 in the body, and sends it as soon as the object is built. The constructor fixes
 * direction, count and target id before building the JSON, can show a progress dialog, and starts
 * the call with this object as the callback. parseNetworkResponse maps result entries to Newest
 * objects and converts the publish time. For any direct other than 1 it caches the first ten. The
 * two callbacks forward the result and close the dialog.
 */
package com.brarator.pub.view.main.fragment.homepage.request;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.homepage.model.Newest;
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

public class NewestRequest extends RequestBase {

    private String url = getUrlHost() + "/index/v1/index_operations";
    private HttpCallBackInterface mPgCallBackInterface = null;

    private int mDir = 0;
    private int mNum = 0;
    private String mTargetid;

    public NewestRequest(Activity context,int direct,int num,String targetId,  boolean isProgress, HttpCallBackInterface PgCallBackInterface) {
        super(context);
        mDir = direct;
        // Counts up to 10 become 10, so num 3 requests 10 and num 15 requests 15.
        if(num > 10){
            mNum = num;
        }else{
            mNum = 10;
        }
        mTargetid = targetId;
        // getPostBody reads the three fields set above, so the JSON must be built after them and
        // not before.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();
        // The callback is stored before the call starts, so the callbacks find it.
        mPgCallBackInterface = PgCallBackInterface;
        if (isProgress) {
            showProgressDialog("联网中", false);
        }
        mRequestCall.execute(this);
    }

    private String getRequestJson(){
        JSONObject jsonObject = new JSONObject();

        // A JSONException is only printed, and whatever was built is still sent.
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
            jsonObject.put("type",2);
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
            // No status key returns null; a status other than 1-001 throws and ends up wrapped in
            // ParseException.
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                //1-001 表示请求成功，其余状态按解析失败处理
                if(TextUtils.isEmpty(status) || !TextUtils.equals("1-001", status)){
                    throw new Exception();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // A missing result key throws, while an empty array returns null instead of an
                // empty list.
                if(jsonArray != null && jsonArray.length() > 0){
                    List<Newest> list = new ArrayList<Newest>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        Newest newest = new Newest();
                        String stringTemp = "";
                        newest.setChannelId(jsonObject2.getString("channelid"));
                        newest.setChannelname(jsonObject2.getString("channelname"));

                        // Unlike in HottestRequest, channelcolor is read outside the try, so a
                        // missing key fails the whole parse; only a bad color value is caught, and
                        // it leaves the color unset.
                        stringTemp = jsonObject2.getString("channelcolor");
                        try {
                            if(!TextUtils.isEmpty(stringTemp)) {
                                newest.setChannelcolor(Color.parseColor(stringTemp));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        stringTemp = jsonObject2.getString("articlepublishtime");
                        // An empty publish time leaves the field unset; any other value goes
                        // through CommonUtils.getLongData.
                        if(!TextUtils.isEmpty(stringTemp)) {
                            newest.setArticlepublishtime(CommonUtils.getLongData(stringTemp));
                        }

                        newest.setArticleid(jsonObject2.getString("articleid"));
                        newest.setArticleImg(jsonObject2.getString("articleimage"));
                        newest.setArticletitle(jsonObject2.getString("articletitle"));
                        newest.setArticledes(jsonObject2.getString("articledes"));
                        list.add(newest);
                    }
                    //缓存前10调数据，用于读
                    if(1 != mDir) {
                        DataSupport.deleteAll(Newest.class);
                        List<Newest> mListTemp = new ArrayList<Newest>();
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
        if (mPgCallBackInterface != null) {
            // Non-null results go to onSuccess and null to onFaild, and the dialog is cancelled
            // after either.
            if (response != null) {
                mPgCallBackInterface.onSuccess(response);
            } else {
                mPgCallBackInterface.onFaild(response);
            }
        }
        cancelProgressDialog();
    }
}
