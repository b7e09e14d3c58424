/*
 * Tests RegisterActivity: registration reached from the login screen, the code countdown, the
 * local input checks, server refusals for a wrong code or a known phone, a failed code request,
 * and the show-password, protocol and back controls. getCode requests a code, waits for SENT and
 * reads the code the server issued for that phone, which the test then enters. Success is checked
 * on both sides: the server's user record, and the app's CiticApplication.user and stored User
 * row.
 */
package com.brarator.pub.view.user;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.user.model.User;
import com.pg.db.crud.DataSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestBase {

    /**
     * The toast that marks a successful code request; getCode waits for it.
     */
    private static final String SENT = "验证码已发送，请注意查收短信";

    private static RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
    }

    /**
     * Sets every field on each call, so an empty string clears what an earlier case left.
     */
    private static void fill(RegisterActivity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.activity_register_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_register_authcode)).setText(code);
        ((EditText) a.findViewById(R.id.activity_register_password)).setText(password);
    }

    /** Taps 获取验证码 and waits for the server's code; returns it as the SMS would bring it. */
    private String getCode(RegisterActivity a, String phone) {
        fill(a, phone, "", "");
        a.findViewById(R.id.activity_register_get_authcode).performClick();
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        return server.state().verifyCodes.get(phone);
    }

    @Test
    public void registerFromLoginMakesTheAccountAndLogsIn() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Starting from LoginActivity keeps that screen under register, so the end of the test can
        // check what it does on return.
        login.get().findViewById(R.id.activity_login_register).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        String code = getCode(register, "13900000009");
        TextView counter = (TextView) register.findViewById(R.id.activity_register_get_authcode);
        // Right after a successful request, the button shows the resend countdown and is disabled,
        // so another request can't be tapped while it runs.
        assertTrue(counter.getText().toString().startsWith("重新发送("));
        assertFalse(counter.isEnabled());

        fill(register, "13900000009", code, "abc123");
        register.findViewById(R.id.activity_register_complete).performClick();
        // Success finishes the screen; the checks that follow read the server and the app only
        // after that.
        waitUntil(register::isFinishing);

        State.User u = server.state().userByPhone("13900000009");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", u.pwd);
        assertEquals(u.id, CiticApplication.user.getUserID());
        assertEquals(u.nikename, CiticApplication.user.getName());
        assertEquals(2, CiticApplication.user.getType());
        // The first User row stored through DataSupport must carry the new account's id.
        assertEquals(u.id, DataSupport.findAll(User.class).get(0).getUserID());
        // back on the login screen, which closes for a logged-in user
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void inputChecksGiveTheirToasts() {
        RegisterActivity a = open();
        // The columns are phone, code, password, which button and expected toast. 1234 with
        // get-code gives 请输入正确的手机号. 23900000009 has eleven digits yet fails the phone check, so
        // the check is more than a length test.
        String[][] cases = {
                // phone, code, password, tap get code?, toast
                {"", "", "", "code", "请输入手机号码"},
                {"1234", "", "", "code", "请输入正确的手机号"},
                {"", "", "", "", "请输入手机号"},
                {"23900000009", "", "", "", "请输入正确的手机号"},
                {"13900000009", "", "x", "", "请输入验证码"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2]);
            a.findViewById(c[3].isEmpty() ? R.id.activity_register_complete : R.id.activity_register_get_authcode)
                    .performClick();
            // Local checks answer at once, so the toast is read without waiting.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // The empty-password toast on complete is reached only once phone and code pass, so a real
        // code is fetched first.
        String code = getCode(a, "13900000009");
        fill(a, "13900000009", code, "");
        a.findViewById(R.id.activity_register_complete).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // a wrong code goes to the server, which refuses it
        fill(a, "13900000009", code + "1", "abc123");
        a.findViewById(R.id.activity_register_complete).performClick();
        waitUntil(() -> "注册失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The refusal must leave no account for the phone on the server.
        assertNull(server.state().userByPhone("13900000009"));
    }

    @Test
    public void registeredPhoneGivesUserExists() {
        RegisterActivity a = open();
        // Counting users first lets the test show that the refused registration added none.
        int before = server.state().users.size();
        String code = getCode(a, "13800000001");
        fill(a, "13800000001", code, "abc123");
        a.findViewById(R.id.activity_register_complete).performClick();
        waitUntil(() -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(before, server.state().users.size());
        // The existing account keeps its password 123456, and the app stays a visitor.
        assertEquals("123456", server.state().userByPhone("13800000001").pwd);
        assertTrue(CiticApplication.user.getType() < 2);
    }

    @Test
    public void failedCodeRequestStopsTheCounter() {
        RegisterActivity a = open();
        // Stopping the server before the tap makes the code request fail. The button must then
        // read 获取验证码 again and be enabled, so the user can ask again.
        server.stop();
        fill(a, "13900000009", "", "");
        a.findViewById(R.id.activity_register_get_authcode).performClick();
        waitUntil(() -> "验证码发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        TextView counter = (TextView) a.findViewById(R.id.activity_register_get_authcode);
        assertEquals("获取验证码", counter.getText().toString());
        assertTrue(counter.isEnabled());
    }

    @Test
    public void showPasswordProtocolAndBack() {
        RegisterActivity a = open();
        EditText password = (EditText) a.findViewById(R.id.activity_register_password);
        a.findViewById(R.id.activity_register_showpassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        a.findViewById(R.id.activity_register_showpassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Only the class of the intent the protocol link started is checked.
        a.findViewById(R.id.activity_register_protocol).performClick();
        assertEquals(ProtocolActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back finishes the register screen.
        a.findViewById(R.id.activity_register_back).performClick();
        assertTrue(a.isFinishing());
    }
}
