package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng social SDK's WXCallbackActivity (receives WeChat's sign-in/share
 * callbacks), which can't be had here. An empty Activity for wxapi.WXEntryActivity to extend.
 */
public class WXCallbackActivity extends Activity {
}
