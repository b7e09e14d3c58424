/*
 * Static screen for the user agreement, with a back button that finishes the activity; onResume
 * and onPause report the visit to Umeng under the page name "protocol", a start and an end call
 * that must carry the same name.
 */
package com.brarator.pub.view.user;

import android.os.Bundle;
import android.view.View;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议: the user agreement (text in R.string.protocol_content).
 */
public class ProtocolActivity extends CiticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        findViewById(R.id.activity_protocol_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume, so the page start is recorded only once the activity is in
        // the foreground.
        MobclickAgent.onPageStart("protocol");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same string as onPageStart above; a renamed page has to change both calls
        // together.
        MobclickAgent.onPageEnd("protocol");
        MobclickAgent.onPause(this);
    }
}
