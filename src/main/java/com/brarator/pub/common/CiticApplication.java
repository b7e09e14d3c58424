/*
 * Loads the locally stored user row at startup, or a fresh visitor when none exists, into a static
 * field the whole app reads, and obtains the push agent for later use.
 */
package com.brarator.pub.common;

import com.brarator.pub.view.user.model.User;
import com.pg.common.PgApplication;
import com.pg.db.crud.DataSupport;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * 应用入口: 持有当前用户和推送
 */
public class CiticApplication extends PgApplication {

    /** 当前用户, onCreate 之后不为 null (本地没有存过时是一个新的游客) */
    public static User user;

    public static PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // 本地只存一行用户
        List<User> users = DataSupport.findAll(User.class);
        user = users.isEmpty() ? new User() : users.get(0);
        mPushAgent = PushAgent.getInstance(this);
    }
}
