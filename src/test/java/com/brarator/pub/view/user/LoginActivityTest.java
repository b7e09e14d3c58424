/*
 * Covers LoginActivity: phone and password login reached from the me tab, the local input checks
 * and a refused password, the third-party buttons, and the show-password and close controls.
 * Results are read from toasts, isFinishing, CiticApplication.user and the server's users and
 * sessions, and assertLoggedIn matches the app's login to a server user. The third-party test
 * resets and saves the user before each round, so every press starts from a visitor.
 */
package com.brarator.pub.view.user;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    /**
     * Passes the given intent through, so a login opened by a tap carries whatever extras that tap
     * put on it.
     */
    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.activity_login_account)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_login_password)).setText(password);
    }

    @Test
    public void loginFromTheMeTabSavesTheServersProfileAndCloses() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the me tab and settles, so the fragment's views exist before the name label
        // is looked up.
        main.get().findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        settle();
        TextView name = (TextView) main.get().findViewById(R.id.fragment_me_name);
        assertEquals("未登录", name.getText().toString());
        main.get().findViewById(R.id.fragment_me_author_layout).performClick();
        // Tapping the author row as a visitor queues the login screen, which is built from that
        // very intent.
        final LoginActivity login = open(shadowOf(main.get()).getNextStartedActivity());

        type(login, "13800000001", "123456");
        login.findViewById(R.id.activity_login_login).performClick();
        // Success finishes the screen, so the test waits on isFinishing before reading the result.
        waitUntil(login::isFinishing);

        State.User u = server.state().userByPhone("13800000001");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertLoggedIn(u);
        // Pausing and resuming MainActivity must bring the label it already holds up to the
        // server's nikename.
        main.pause().resume();
        assertEquals(u.nikename, name.getText().toString());
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheVisitor() {
        LoginActivity login = open(new Intent());
        login.findViewById(R.id.activity_login_login).performClick();
        // With both fields empty, the phone check comes first.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, "13800000001", "");
        login.findViewById(R.id.activity_login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, "13800000001", "654321");
        login.findViewById(R.id.activity_login_login).performClick();
        // A wrong password reaches the server. The refusal leaves the screen open, the user a
        // visitor, and no server session.
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(CiticApplication.user.getType() < 2);
        assertTrue(server.state().sessions.isEmpty());
    }

    @Test
    public void thirdPartyLoginMakesThenFindsTheUserOfEachPlatform() {
        // Each pair is a button id and the platform number the server must record.
        // activity_login_qq appears twice, so its second press meets an account the first one
        // made.
        int[][] buttons = {{R.id.activity_login_qq, 4}, {R.id.activity_login_weibo, 5},
                {R.id.activity_login_weichat, 3}, {R.id.activity_login_qq, 4}};
        for (int[] b : buttons) {
            // Resetting and saving before each round makes every press start from a visitor, so a
            // finish means this round's login worked.
            CiticApplication.user.reset();
            CiticApplication.user.save();
            final LoginActivity login = open(new Intent());
            login.findViewById(b[0]).performClick();
            waitUntil(login::isFinishing);

            // Looks up the server's account by the user id the app now holds.
            State.User u = server.state().users.get(CiticApplication.user.getUserID());
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals(b[1], u.platform);
            assertEquals(u.nikename, CiticApplication.user.getName());
            assertEquals(2, CiticApplication.user.getType());
        }
        // the second QQ login found the account the first one made
        int made = 0;
        for (State.User u : server.state().users.values()) {
            if (u.platform != 0) made++;
        }
        // Four presses over three platforms give 3 only if the repeat press created no new
        // account.
        assertEquals(3, made);
    }

    @Test
    public void showPasswordTogglesAndCloseFinishes() {
        LoginActivity login = open(new Intent());
        EditText password = (EditText) login.findViewById(R.id.activity_login_password);
        login.findViewById(R.id.activity_login_showpassword).performClick();
        // The first tap shows the password; the second restores text class plus password
        // variation, so the control switches between exactly these two types.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.activity_login_showpassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertFalse(login.isFinishing());
        login.findViewById(R.id.activity_login_close).performClick();
        assertTrue(login.isFinishing());
    }
}
