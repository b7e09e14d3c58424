/*
 * Wraps the social SDK for screens that share or log in through a third party. share fills an
 * empty title and content with fallbacks and shows a toast on success; the three login entry
 * points differ only in platform, and each hands a new User built from the platform profile to the
 * caller's LoginInterface. No login data is stored here, so the caller decides what to do with
 * that user.
 */
package com.brarator.pub.common;

import android.text.TextUtils;

import com.brarator.pub.R;
import com.brarator.pub.view.user.model.User;
import com.pg.tools.T;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

/**
 * 带分享和第三方登录 (QQ / 微博 / 微信) 的 Activity 基类
 */
public class UMSocialActivity extends CiticActivity {

    /**
     * 第三方登录拿到的资料: userID (平台 openid), header, name, sex
     */
    public interface LoginInterface {
        void user(User user);
    }

    /**
     * 分享一个链接; 标题为空时用应用名, 内容为空时用标题
     */
    public void share(String image, String title, String content, String url) {
        // With both title and content empty, the content also ends up as the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        if (TextUtils.isEmpty(content)) {
            content = title;
        }
        UMShareAPI.get(this).share(this, image, title, content, url, new UMShareAPI.ShareListener() {
            @Override
            public void onResult() {
                T.showShort(UMSocialActivity.this, "分享成功");
            }
        });
    }

    public void LoginQQ(LoginInterface loginInterface) {
        login(UMShareAPI.Platform.QQ, loginInterface);
    }

    public void LoginWeibo(LoginInterface loginInterface) {
        login(UMShareAPI.Platform.SINA, loginInterface);
    }

    public void LoginWeChat(LoginInterface loginInterface) {
        login(UMShareAPI.Platform.WEIXIN, loginInterface);
    }

    private void login(UMShareAPI.Platform platform, final LoginInterface loginInterface) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMShareAPI.AuthListener() {
            @Override
            public void onComplete(UMShareAPI.Platform platform, Map<String, String> info) {
                User user = new User();
                user.setUserID(info.get("uid"));
                user.setName(info.get("name"));
                user.setHeader(info.get("iconurl"));
                // Only the exact strings 男 and 女 map to 1 and 2; anything else, including a
                // missing gender, gives 0.
                String gender = info.get("gender");
                if ("男".equals(gender)) {
                    user.setSex(1);
                } else if ("女".equals(gender)) {
                    user.setSex(2);
                } else {
                    user.setSex(0);
                }
                // The callback gets a fresh User; CiticApplication.user is left untouched.
                loginInterface.user(user);
            }
        });
    }
}
