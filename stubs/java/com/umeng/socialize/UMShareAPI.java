package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (sign-in and sharing through QQ, Weibo and WeChat), which
 * can't be had here. No account is asked for and nothing is sent: sign-in answers at once with a
 * fixed profile made from the platform, and a share reports success at once.
 */
public class UMShareAPI {

    public enum Platform {
        QQ, SINA, WEIXIN
    }

    /** Profile keys: "uid", "name", "iconurl", "gender" ("男" / "女") */
    public interface AuthListener {
        void onComplete(Platform platform, Map<String, String> info);
    }

    public interface ShareListener {
        void onResult();
    }

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, Platform platform, AuthListener listener) {
        String key = platform.name().toLowerCase();
        Map<String, String> info = new HashMap<>();
        info.put("uid", key + "_openid");
        info.put("name", key + "_user");
        info.put("iconurl", "http://127.0.0.1/" + key + "/avatar.png");
        // This is always "男" here, whereas the real SDK reports the signed-in account's gender.
        info.put("gender", "男");
        listener.onComplete(platform, info);
    }

    public void share(Activity activity, String image, String title, String content, String url,
                      ShareListener listener) {
        listener.onResult();
    }
}
