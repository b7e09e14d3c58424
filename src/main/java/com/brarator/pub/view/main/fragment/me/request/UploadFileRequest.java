/*
 * Uploads one local file to the file host and returns the address the server reports for it. The
 * constructor checks that the path exists. If it does, the file is posted with image_type,
 * Content-Disposition and uid headers and this object as callback; if not, an error goes to
 * onError with no network call. parseNetworkResponse pulls the first "burl" out of the "data"
 * array, and onResponse and onError pass the result on to the caller and close the progress
 * dialog.
 */
package com.brarator.pub.view.main.fragment.me.request;

import android.app.Activity;

import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.RequestBase;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.net.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRequest extends RequestBase {

    /**
     * Uploads go to getFileHost(), not getUrlHost().
     */
    private String url = getFileHost() + "/img/app/transferImg";
    private HttpCallBackInterface mPgCallBackInterface = null;

    public UploadFileRequest(Activity activity, String path, int type, HttpCallBackInterface mPgCallBackInterface) {
        super(activity);
        // new File throws NullPointerException for a null path, before any dialog is shown.
        File file = new File(path);
        showProgressDialog("上传中", false);
        // The callback is stored before the existence check, so the missing-file path reports to
        // the caller too; it does so from the main looper, after this constructor has returned.
        this.mPgCallBackInterface = mPgCallBackInterface;
        if (file.exists()) {
            // type is sent as its decimal text, e.g. 2 becomes "2"; the uid header reads
            // CiticApplication.user, which must already be set.
            mOkHttpRequestBuilder = OkHttpUtils.postFile().addHeader("image_type", type + "").addHeader("Content-Disposition",
                    "name=\"" + file.getName() + "\";filename=\"" + file.getName() + "\"").addHeader("uid", CiticApplication.user.getUserID())
                    .url(url).file(file);
            mRequestCall = mOkHttpRequestBuilder.build();
            mRequestCall.execute(this);
        } else {
            OkHttpUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // No Call exists on this path, so null is passed; onError here does not read
                    // it.
                    onError(null, new Exception());
                }
            });
        }
    }

    private String getRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("header", getPostHeader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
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
        String json = response.body().string();
        json = CommonUtils.requestReplaceNull(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any non-zero responseCode counts as success and zero throws; a missing key throws
            // too.
            boolean flag = jsonObject.getInt("responseCode") != 0;
            if (flag) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Only the first entry's burl is used; an empty data array throws and ends as a
                // ParseException.
                return jsonArray.getJSONObject(0).getString("burl");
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
    public void onResponse(Object o) {
        if (mPgCallBackInterface != null) {
            if (o != null) {
                mPgCallBackInterface.onSuccess(o);
            } else {
                mPgCallBackInterface.onFaild(o);
            }
        }
        cancelProgressDialog();
    }
}
