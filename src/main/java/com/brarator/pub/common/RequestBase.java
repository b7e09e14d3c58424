/*
 * Supplies what each concrete request needs before it is sent: hosts read from application string
 * resources, a JSON header built from the static current user, and a progress dialog that is only
 * created or dismissed while the hosting activity can still show windows.
 */
package com.brarator.pub.common;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.brarator.pub.R;
import com.pg.common.PgApplication;
import com.pg.net.okhttp.builder.OkHttpRequestBuilder;
import com.pg.net.okhttp.callback.Callback;
import com.pg.net.okhttp.request.RequestCall;
import com.pg.view.CustomProgressdialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有接口请求的基类: 子类拼好 mOkHttpRequestBuilder / mRequestCall 后 execute(this),
 * 自己就是回调 (parseNetworkResponse 在工作线程, onError / onResponse 在主线程)
 */
public abstract class RequestBase extends Callback<Object> {

    protected Activity mActivity;

    protected OkHttpRequestBuilder mOkHttpRequestBuilder;

    protected RequestCall mRequestCall;

    private CustomProgressdialog mProgressDialog;

    public RequestBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * 接口服务器地址 (不带末尾的 /). 子类在字段初始化时调用, 所以不依赖任何实例状态
     */
    protected String getUrlHost() {
        return PgApplication.getApplication().getString(R.string.url_host);
    }

    /**
     * 文件上传服务器地址, 同上
     */
    protected String getFileHost() {
        return PgApplication.getApplication().getString(R.string.file_host);
    }

    /**
     * 请求头: 有用户 id 时带上 "uid"
     */
    protected JSONObject getPostHeader() {
        JSONObject header = new JSONObject();
        // CiticApplication.user must already be set, which the application's onCreate does; an
        // empty id gives an empty header object rather than an empty uid entry.
        String uid = CiticApplication.user.getUserID();
        if (!TextUtils.isEmpty(uid)) {
            try {
                header.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return header;
    }

    protected abstract JSONObject getPostBody();

    /**
     * 显示进度框, 只在 activity 还活着时显示
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        // Closing any earlier dialog first keeps at most one dialog per request object.
        cancelProgressDialog();
        if (isActivityAlive()) {
            mProgressDialog = new CustomProgressdialog(mActivity, message, cancelable, true);
        }
    }

    /**
     * 关闭进度框; activity 已销毁时窗口已不在, 不再 dismiss
     */
    public void cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing() && !isActivityDestroyed()) {
                mProgressDialog.dismiss();
            }
            // The reference is cleared even when the dismiss is skipped, so the next show starts
            // fresh.
            mProgressDialog = null;
        }
    }

    private boolean isActivityAlive() {
        return mActivity != null && !mActivity.isFinishing() && !isActivityDestroyed();
    }

    private boolean isActivityDestroyed() {
        // isDestroyed only exists from API 17; below that, only isFinishing guards the dialog.
        return Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed();
    }
}
