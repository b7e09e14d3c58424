/*
 * Collects free-text feedback. The complete button reads the edit text and shows a toast and stops
 * when it is empty; otherwise it builds a FeedBackRequest with the text and a callback. The
 * mFeedBackRequest field is the only shared state: it is non-null while a request is outstanding,
 * and every callback path clears it so a later tap can build a new one. onResume and onPause
 * bracket the screen for Umeng page analytics under the name feedback.
 */
package com.brarator.pub.view.main.fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.main.fragment.me.request.FeedBackRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends CiticActivity {
    private ImageView mButtonBack;
    private EditText mEditText;
    private Button mButtonComplete;
    private FeedBackRequest mFeedBackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    private void init() {
        mButtonBack = (ImageView) findViewById(R.id.activity_feedback_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditText = (EditText) findViewById(R.id.activity_feedback_edittext);
        mButtonComplete = (Button) findViewById(R.id.activity_feedback_complete);
        mButtonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = mEditText.getText().toString();
                // TextUtils.isEmpty treats both null and the empty string as empty, so text made
                // only of spaces still passes this check.
                if (TextUtils.isEmpty(temp)) {
                    T.showShort(FeedBackActivity.this, "内容不能为空!");
                } else {
                    // Taps while a request is pending are ignored, so repeated presses do not
                    // create duplicate requests. Each of the three callbacks sets the field back
                    // to null to allow the next attempt.
                    if (mFeedBackRequest == null) {
                        mFeedBackRequest = new FeedBackRequest(FeedBackActivity.this, temp, new HttpCallBackInterface() {
                            @Override
                            public void onException(Exception e) {
                                T.showShort(FeedBackActivity.this, "反馈失败,请重试");
                                mFeedBackRequest = null;
                            }

                            @Override
                            public void onSuccess(Object o) {
                                T.showShort(FeedBackActivity.this, "反馈成功!");
                                mFeedBackRequest = null;
                            }

                            @Override
                            public void onFaild(Object o) {
                                T.showShort(FeedBackActivity.this, "反馈失败,请重试");
                                mFeedBackRequest = null;
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start is paired with the page end in onPause under the same name, so each
        // visible stretch of the screen counts as one page view.
        MobclickAgent.onPageStart("feedback");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("feedback");
        MobclickAgent.onPause(this);
    }
}
