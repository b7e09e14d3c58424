/*
 * Shows the draft view layout and reports it to Umeng analytics as the "viewdraft" page on resume
 * and pause; it holds no state and reads no extras.
 */
package com.brarator.pub.view.main.fragment.me;

import android.os.Bundle;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.umeng.analytics.MobclickAgent;

public class ViewDraftActivity extends CiticActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_draft);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The start and end calls use the same page name so each visit is recorded as one page
        // session.
        MobclickAgent.onPageStart("viewdraft");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("viewdraft");
        MobclickAgent.onPause(this);
    }
}
