/*
 * Follows an author, a channel, or both, by chaining requests. A non-empty people starts
 * FollowPeopleRequest first; only after it succeeds, and only if channel is non-empty, does
 * FollowChannelRequest run. When people is empty, only the channel request runs. On every path the
 * caller's callback receives one outcome, and the branch that delivers it cancels the dialog
 * through the first request started. Every handler calls mPgCallBackInterface without a null
 * check, so callers must pass a callback.
 */
package com.brarator.pub.view.main.fragment.homepage.request;

import android.app.Activity;
import android.text.TextUtils;

import com.brarator.pub.view.article.request.FollowChannelRequest;
import com.brarator.pub.view.article.request.FollowPeopleRequest;
import com.pg.net.okhttp.HttpCallBackInterface;

/**
 * 关注
 */
public class FollowPeopleChannel {

    /**
     * The requests are kept as fields so the anonymous handlers can reach them to cancel the
     * progress dialog.
     */
    private FollowPeopleRequest requestPeople;
    private FollowChannelRequest requestChannel;

    private HttpCallBackInterface mPgCallBackInterface = null;

    public FollowPeopleChannel(Activity activity, final String people,
                               final String channel, HttpCallBackInterface callBack) {
        mPgCallBackInterface = callBack;

        if (!TextUtils.isEmpty(people)) {
            requestPeople = new FollowPeopleRequest(activity, people,
                    true, true, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    // A people-request exception ends the chain, so the channel follow is never
                    // attempted.
                    mPgCallBackInterface.onException(e);
                    requestPeople.cancelProgressDialog();
                }

                @Override
                public void onSuccess(Object object) {

                    // With no channel given, the people result is reported directly as the final
                    // success.
                    if (!TextUtils.isEmpty(channel)) {
                        requestChannel = new FollowChannelRequest(activity, channel,
                                true, false, new HttpCallBackInterface() {
                            @Override
                            public void onException(Exception e) {
                                mPgCallBackInterface.onException(e);
                                // The channel request's handlers cancel the dialog through
                                // requestPeople, as every branch of the people-first path does.
                                requestPeople.cancelProgressDialog();
                            }

                            @Override
                            public void onSuccess(Object object) {
                                // The caller receives the channel request's result object, not the
                                // people request's.
                                mPgCallBackInterface.onSuccess(object);
                                requestPeople.cancelProgressDialog();
                            }

                            @Override
                            public void onFaild(Object object) {
                                mPgCallBackInterface.onFaild(object);
                                requestPeople.cancelProgressDialog();
                            }
                        });
                    } else {
                        mPgCallBackInterface.onSuccess(object);
                        requestPeople.cancelProgressDialog();
                    }
                }

                @Override
                public void onFaild(Object object) {
                    // A people-request failure also ends the chain without trying the channel.
                    mPgCallBackInterface.onFaild(object);
                    requestPeople.cancelProgressDialog();
                }
            });
        } else {
            // 关注
            requestChannel = new FollowChannelRequest(activity, channel,
                    true, true, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    mPgCallBackInterface.onException(e);
                    requestChannel.cancelProgressDialog();
                }

                @Override
                public void onSuccess(Object object) {
                    // On the channel-only path, every outcome cancels the dialog through
                    // requestChannel.
                    mPgCallBackInterface.onSuccess(object);
                    requestChannel.cancelProgressDialog();
                }

                @Override
                public void onFaild(Object object) {
                    mPgCallBackInterface.onFaild(object);
                    requestChannel.cancelProgressDialog();
                }
            });
        }
    }
}
