/*
 * Walks the password-recovery screen from the login screen's link through code request and reset,
 * checking toasts, whether the activity finishes, the server's stored password and the app's
 * login. fill writes all three fields at once, and getCode requests a code for a phone and reads
 * back the one the server keeps for it, which the test then types as a user would. The tests cover
 * a successful reset, an unknown phone, the local input checks and a wrong code.
 */
package com.brarator.pub.view.user;

import android.content.Intent;
import android.widget.EditText;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends ServerTestBase {

    /**
     * Sets every field on each call, so an empty string clears whatever an earlier case left
     * there.
     */
    private static void fill(FindPasswordActivity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.activity_findpassword_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_findpassword_authcode)).setText(code);
        ((EditText) a.findViewById(R.id.activity_findpassword_password)).setText(password);
    }

    /** Taps 获取验证码 and waits for the server's code; returns it as the SMS would bring it. */
    private String getCode(FindPasswordActivity a, String phone) {
        fill(a, phone, "", "");
        a.findViewById(R.id.activity_findpassword_get_authcode).performClick();
        waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        return server.state().verifyCodes.get(phone);
    }

    /**
     * Opens recovery the way a user does, by tapping the link on LoginActivity and building
     * FindPasswordActivity from the intent that tap queued.
     */
    private static FindPasswordActivity fromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_findpassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void newPasswordIsSetAndTheUserLoggedIn() {
        final FindPasswordActivity a = fromLogin();
        String code = getCode(a, "13800000002");
        fill(a, "13800000002", code, "654321");
        a.findViewById(R.id.activity_findpassword_complete).performClick();
        // Success finishes the activity, so the test waits on isFinishing, then checks the toast,
        // the new password and the login.
        waitUntil(a::isFinishing);

        State.User u = server.state().userByPhone("13800000002");
        assertEquals("找回成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", u.pwd);
        assertLoggedIn(u);
    }

    @Test
    public void unknownPhoneGivesUserMissing() {
        FindPasswordActivity a = fromLogin();
        String code = getCode(a, "13900000001");
        fill(a, "13900000001", code, "654321");
        a.findViewById(R.id.activity_findpassword_complete).performClick();
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A user type below 2 means no login took hold; each successful login in these tests
        // leaves type 2.
        assertTrue(CiticApplication.user.getType() < 2);
    }

    @Test
    public void inputChecksGiveTheirToasts() {
        FindPasswordActivity a = fromLogin();
        // Each row fills the fields, then taps get-code when column 3 is "code" and complete
        // otherwise. For example, the ten digits 1380000000 with get-code give 请输入正确的手机号. The two
        // buttons word the empty-phone toast differently.
        String[][] cases = {
                // phone, code, password, tap get code?, toast
                {"", "", "", "code", "请输入手机号码"},
                {"1380000000", "", "", "code", "请输入正确的手机号"},
                {"", "", "", "", "请输入手机号"},
                {"1380000000a", "", "", "", "请输入正确的手机号"},
                {"13800000002", "", "x", "", "请输入验证码"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2]);
            a.findViewById(c[3].isEmpty() ? R.id.activity_findpassword_complete
                    : R.id.activity_findpassword_get_authcode).performClick();
            // These checks fail before any request, so the toast is read at once without waiting.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // The empty-password toast on complete is reached only once phone and code pass, so a real
        // code is fetched first.
        String code = getCode(a, "13800000002");
        fill(a, "13800000002", code, "");
        a.findViewById(R.id.activity_findpassword_complete).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // a wrong code goes to the server, which refuses it
        fill(a, "13800000002", code + "1", "654321");
        a.findViewById(R.id.activity_findpassword_complete).performClick();
        waitUntil(() -> "找回失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("123456", server.state().userByPhone("13800000002").pwd);
    }
}
