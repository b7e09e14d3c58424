/*
 * Static information screen whose only behaviour is a back button that finishes it; onResume and
 * onPause bracket its visible time with Umeng page start and end calls under the name "apply".
 */
package com.brarator.pub.view.main.fragment.me;

import android.os.Bundle;
import android.view.View;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 申请成为作者: a page that tells how to become a writer (text in R.string.apply_content).
 */
public class ApplyActivity extends CiticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        findViewById(R.id.activity_apply_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, which is what pairs the two calls
        // into one visit.
        MobclickAgent.onPageStart("apply");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("apply");
        // Runs after super.onPause, so the session end is reported as the activity leaves the
        // foreground.
        MobclickAgent.onPause(this);
    }
}
