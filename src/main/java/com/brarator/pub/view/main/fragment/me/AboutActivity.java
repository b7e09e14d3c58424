/*
 * Screen that shows the app's version, read at runtime through AppUtil.getVerName and placed into
 * the R.string.about_version format string, with a back button that finishes the activity.
 * onResume and onPause report the page to Umeng as "about", a start and an end call paired by name
 * so the time spent on the page is counted.
 */
package com.brarator.pub.view.main.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.pg.tools.AppUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends CiticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.activity_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView version = (TextView) findViewById(R.id.activity_about_version);
        // getString fills the format's placeholder with the version name, so the shown text
        // follows the installed build without any change to the layout.
        version.setText(getString(R.string.about_version, AppUtil.getVerName(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("about");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The name must match the one given to onPageStart, or the page visit is not closed under
        // the same name.
        MobclickAgent.onPageEnd("about");
        MobclickAgent.onPause(this);
    }
}
