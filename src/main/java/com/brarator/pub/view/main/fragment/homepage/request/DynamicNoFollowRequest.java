/*
 * Requests suggested authors and channels from the index operations endpoint as soon as it is
 * constructed, and turns the reply into a DynamicNoFollow. The constructor builds the body through
 * getRequestJson, which wraps getPostHeader and getPostBody, may show a progress dialog, and then
 * executes with this object as the callback. parseNetworkResponse converts the reply. onResponse
 * and onError pass the outcome to the caller's HttpCallBackInterface and close the dialog. mDir
 * and mTargetid are never assigned in this class, so the body always sends direct 0 and a null
 * targetid.
 */
package com.brarator.pub.view.main.fragment.homepage.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollow;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollowItem;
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
 * 获取首页推荐的作者和频道
 *
 */
public class DynamicNoFollowRequest extends RequestBase {

    // 接口
    private String url = getUrlHost() + "/index/v1/index_operations";
    // 参数
    private String mTargetid;
    /**
     * The caller's callback may be null; in that case results are dropped, but the dialog is still
     * closed.
     */
    private HttpCallBackInterface mPgCallBackInterface = null;
    private int mDir = 0;
    private int mNum = 0;

    public DynamicNoFollowRequest(Activity activity,
                                  boolean isShow, HttpCallBackInterface callBack) {
        super(activity);

        // The body is serialised here, once, so any field it reads has to be assigned before this
        // line.
        mOkHttpRequestBuilder = OkHttpUtils.postJson().url(url).content(getRequestJson());
        mRequestCall = mOkHttpRequestBuilder.build();

        mPgCallBackInterface = callBack;

        // The dialog is opened before execute so it is visible while the call runs; onError and
        // onResponse each cancel it.
        if (isShow){
            showProgressDialog("联网中", false);
        }

        // This runs last so that the callback field and the dialog are in place before any reply
        // is handled.
        mRequestCall.execute(this);
    }

    /**
     * The header and body are nested under "header" and "body". A JSONException is only printed,
     * so the request still goes out with whatever was put before the failure.
     */
    private String getRequestJson(){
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
            // Count is fixed at 10 here, and type 3 matches the body DynamicRequest sends.
            jsonObject.put("count", 10);
            jsonObject.put("direct",mDir);
            // mTargetid is null here, and org.json's put removes the key for a null value, so no
            // targetid key is sent.
            jsonObject.put("targetid",mTargetid);
            jsonObject.put("type",3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public Object parseNetworkResponse(Response response)throws Exception {

        // The body is read once as a string and passed through CommonUtils.requestReplaceNull
        // before it is parsed.
        String result = response.body().string();
        result= CommonUtils.requestReplaceNull(result);

        DynamicNoFollow re = null;

        try {
            JSONObject jsonObject = new JSONObject(result);

            // If the reply has no "status" key, nothing is thrown and null is returned, so
            // onResponse reports onFaild(null).
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                // Only the exact status "1-001" is treated as success; any other status throws and
                // ends up as a ParseException.
                if (!TextUtils.isEmpty(status) && "1-001".equals(status)) {
                    JSONObject jsonObjectTemp;
                    re = new DynamicNoFollow();

                    // A successful status without "result" is also treated as a parse failure.
                    if (jsonObject.has("result")) {

                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        // getJSONArray throws when "authors" is absent or is not an array, so the
                        // key is required. An empty array keeps the default empty list.
                        JSONArray authorArray = resultObject.getJSONArray("authors");
                        if (authorArray != null && authorArray.length() > 0) {
                            List<DynamicNoFollowItem> list = new ArrayList<>(authorArray.length());
                            for (int i = 0; i < authorArray.length(); i++) {
                                // Each author must carry authorimage, authorname and authorid. One
                                // missing key makes getString throw, and the whole reply fails.
                                jsonObjectTemp = authorArray.getJSONObject(i);

                                DynamicNoFollowItem item= new DynamicNoFollowItem();

                                item.setImg(jsonObjectTemp.getString("authorimage"));
                                item.setName(jsonObjectTemp.getString("authorname"));
                                item.setId(jsonObjectTemp.getString("authorid"));

                                list.add(item);
                            }

                            re.setListAuthor(list);
                        }

                        // The channel array follows the same rules, with channelimage, channelname
                        // and channelid required on every element.
                        JSONArray channelArray = resultObject.getJSONArray("channels");
                        if (channelArray != null && channelArray.length() > 0) {
                            List<DynamicNoFollowItem> list = new ArrayList<>(authorArray.length());
                            for (int i = 0; i < channelArray.length(); i++) {
                                jsonObjectTemp = channelArray.getJSONObject(i);

                                DynamicNoFollowItem item= new DynamicNoFollowItem();

                                item.setImg(jsonObjectTemp.getString("channelimage"));
                                item.setName(jsonObjectTemp.getString("channelname"));
                                item.setId(jsonObjectTemp.getString("channelid"));

                                list.add(item);
                            }

                            re.setListChannel(list);
                        }
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            }
        } catch (Exception e1) {
            // Every failure in the block, including JSON errors and the bare Exceptions above, is
            // rethrown as a ParseException that wraps the cause.
            throw new ParseException(e1);
        }
        return re;
    }

    @Override
    public void onError(Call call, Exception e) {
        // The exception is forwarded only when a callback exists, but the dialog is closed in
        // either case.
        if (mPgCallBackInterface != null) {
            mPgCallBackInterface.onException(e);
        }
        cancelProgressDialog();
    }

    @Override
    public void onResponse(Object response) {
        // A null result, such as a reply with no status key, goes to onFaild instead of onSuccess.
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
