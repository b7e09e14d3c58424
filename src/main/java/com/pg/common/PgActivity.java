/*
 * Base activity that hides the title bar and enters itself in the application's activity map on
 * create, removing itself again on destroy.
 */
package com.pg.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class PgActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, so subclasses set their layout after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PgApplication.getApplication().addActivityToMap(this);
    }

    @Override
    protected void onDestroy() {
        PgApplication.getApplication().removeActivity(this);
        super.onDestroy();
    }
}
