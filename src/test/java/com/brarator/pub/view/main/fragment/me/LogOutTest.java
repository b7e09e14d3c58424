/*
 * Drives log-out end to end against the test server from ServerTestBase. Setup logs a user in,
 * records the session on the server and saves one Dynamic and one SystemInfo row locally. Each
 * test then opens settings, taps the log-out button and answers the confirm dialog. A confirmed
 * log-out must end the server session, turn the app user into a tourist that is also saved
 * locally, empty both local tables and refresh the 我 tab. A cancel, or a server that cannot be
 * reached, must leave all of that unchanged.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.main.fragment.homepage.model.Dynamic;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;
import com.brarator.pub.view.user.model.User;
import com.pg.db.crud.DataSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest extends ServerTestBase {

    /** Seed reader 13800000001 (小明, id 10011) is logged in, with a cached feed row and a message. */
    @Before
    public void loggedIn() {
        // The name is set before logging in because the first test waits for the 我 tab to show it.
        CiticApplication.user.setName("小明");
        logIn("10011", 2);
        // The server state is read and written from other threads, so the session is added under
        // the state object's monitor.
        synchronized (server.state()) {
            server.state().sessions.add("10011");
        }
        // One cached row in each table lets the logout test see both tables emptied, and lets the
        // failure test check that the count stays at 1.
        Dynamic d = new Dynamic();
        d.setName("北辰");
        d.save();
        SystemInfo m = new SystemInfo();
        m.setTitle("欢迎");
        m.save();
    }

    /** Taps 退出登录 in settings and answers the confirm dialog with the given button. */
    private static SetActivity tapLogout(Intent intent, int answer) {
        // setup() takes the activity through create, start and resume, so the logout button exists
        // before it is looked up.
        SetActivity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        Button button = (Button) set.findViewById(R.id.activity_set_logout);
        assertEquals("退出登录", button.getText().toString());
        button.performClick();
        // The message assertion makes sure the dialog being answered is the logout confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗?", ((TextView) dialog.findViewById(R.id.dialog_textview_layout_tv_content)).getText().toString());
        // answer is a button id inside that dialog: the right button confirms and the left one
        // cancels.
        dialog.findViewById(answer).performClick();
        return set;
    }

    @Test
    public void logoutFromTheMeTabMakesTheUserAVisitor() {
        // The controller is kept, not just the activity, so main can be paused and resumed at the
        // end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        final TextView name = (TextView) main.get().findViewById(R.id.fragment_me_name);
        waitUntil(() -> "小明".equals(name.getText().toString()));
        main.get().findViewById(R.id.fragment_me_setting).performClick();

        // Settings is built from the intent that MainActivity actually started, so the test
        // follows the real navigation.
        final SetActivity set = tapLogout(shadowOf(main.get()).getNextStartedActivity(),
                R.id.dialog_textview_layout_btn_right);
        final Button button = (Button) set.findViewById(R.id.activity_set_logout);
        // The label changing to 登录 marks the end of the asynchronous logout.
        waitUntil(() -> "登录".equals(button.getText().toString()));

        assertFalse(server.state().sessions.contains("10011"));
        // The new user id must be one the server issued as a tourist id, and it must match the
        // first saved User, with type 1 both in memory and in storage.
        assertTrue(server.state().touristIds.contains(CiticApplication.user.getUserID()));
        assertEquals(1, CiticApplication.user.getType());
        User saved = DataSupport.findAll(User.class).get(0);
        assertEquals(CiticApplication.user.getUserID(), saved.getUserID());
        assertEquals(1, saved.getType());
        assertEquals(0, DataSupport.count(Dynamic.class));
        assertEquals(0, DataSupport.count(SystemInfo.class));

        set.finish();
        // Once settings is finished, the pause and resume make the 我 fragment refresh, so the name
        // shows 未登录.
        main.pause().resume();
        assertEquals("未登录", name.getText().toString());
    }

    @Test
    public void cancelOrServerFailureKeepsTheUser() {
        tapLogout(new Intent(), R.id.dialog_textview_layout_btn_left);
        // settle lets queued work run, so the unchanged id shows that the cancel sent nothing.
        settle();
        assertEquals("10011", CiticApplication.user.getUserID());

        // With the server stopped, a confirmed logout fails. The toast appears, the button keeps
        // its label, the id and type stay, and the feed row remains.
        server.stop();
        final SetActivity set = tapLogout(new Intent(), R.id.dialog_textview_layout_btn_right);
        waitUntil(() -> "退出失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("退出登录", ((Button) set.findViewById(R.id.activity_set_logout)).getText().toString());
        assertEquals("10011", CiticApplication.user.getUserID());
        assertEquals(2, CiticApplication.user.getType());
        assertEquals(1, DataSupport.count(Dynamic.class));
    }
}
