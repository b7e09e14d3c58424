/*
 * Lets a user reset a password with a phone number, an SMS code and a new password. init binds the
 * views and their listeners. The code button calls sendAuthCode, which checks the phone, starts
 * the CounterButton countdown and then sends AuthCodeRequest, stopping the countdown if sending
 * fails. The complete button runs findPassword, which checks the fields in order and sends
 * FindPasswordRequest, closing the screen only on success. Page views are reported to Umeng
 * analytics between onResume and onPause.
 */
package com.brarator.pub.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.user.request.AuthCodeRequest;
import com.brarator.pub.view.user.request.FindPasswordRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.StringUtil;
import com.pg.tools.T;
import com.pg.view.CounterButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码
 */
public class FindPasswordActivity extends CiticActivity {

    private ImageView mImageButtonBack;

    private EditText mEditTextPhone;

    private CounterButton mButtonAuthCode;

    private EditText mEditTextAuthCode;

    private EditText mEditTextPassword;

    private ImageView mImageViewShowPassword;

    private Button mButtonComplete;

    private TextView mTextViewProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        init();
    }

    private void init() {
        mImageButtonBack = (ImageView) findViewById(R.id.activity_findpassword_back);
        mEditTextPhone = (EditText) findViewById(R.id.activity_findpassword_phone);
        mButtonAuthCode = (CounterButton) findViewById(R.id.activity_findpassword_get_authcode);
        mEditTextAuthCode = (EditText) findViewById(R.id.activity_findpassword_authcode);
        mEditTextPassword = (EditText) findViewById(R.id.activity_findpassword_password);
        mImageViewShowPassword = (ImageView) findViewById(R.id.activity_findpassword_showpassword);
        mButtonComplete = (Button) findViewById(R.id.activity_findpassword_complete);
        mTextViewProtocol = (TextView) findViewById(R.id.activity_findpassword_protocol);

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonAuthCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAuthCode();
            }
        });

        // The tick listener controls the button's text and enabled state. The button is disabled
        // and shows the seconds left from the first tick, and it is re-enabled with its original
        // label only when the countdown finishes, so no second code can be requested during the
        // count.
        mButtonAuthCode.setOnTickListener(new CounterButton.OnTickListener() {

            @Override
            public void onTimerStart(int curentTime) {
                mButtonAuthCode.setText("重新发送(" + curentTime + ")");
                mButtonAuthCode.setEnabled(false);
            }

            @Override
            public void onTicking(int curentTime) {
                mButtonAuthCode.setText("重新发送(" + curentTime + ")");

            }

            @Override
            public void onTimerFinish() {
                mButtonAuthCode.setText("获取验证码");
                mButtonAuthCode.setEnabled(true);
            }
        });

        mImageViewShowPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact class-text-plus-password type counts as hidden; any other value,
                // including the visible variation set here, switches back to hidden.
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == mEditTextPassword.getInputType()) {// 不可见密码转为可见密码
                    mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is moved to the end of the text after the input type changes; an
                // empty field is skipped.
                String pwd = mEditTextPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd))
                    mEditTextPassword.setSelection(pwd.length());
            }
        });

        mButtonComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findPassword();
            }
        });

        mTextViewProtocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens ProtocolActivity on top of this screen, which stays in the back stack.
                Intent intent = new Intent();
                intent.setClass(FindPasswordActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The phone checks come first: empty input, then StringUtil.matchesPhoneNo. If either fails, a
     * toast is shown and no timer starts and no request is sent.
     */
    private void sendAuthCode() {
        final String phoneStr = mEditTextPhone.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            T.showShort(this, "请输入手机号码");
        } else if (!StringUtil.matchesPhoneNo(phoneStr)) {
            T.showShort(this, "请输入正确的手机号");
        } else {
            // The countdown starts before the request is sent, so the button is already disabled
            // while the request is pending. Both failure callbacks stop the countdown, while on
            // success it runs to the end.
            mButtonAuthCode.startTimerTask();
            new AuthCodeRequest(this, phoneStr, new HttpCallBackInterface() {

                @Override
                public void onException(Exception e) {
                    mButtonAuthCode.stopTimerTask(); // 停止倒计时
                    T.showShort(FindPasswordActivity.this, "验证码发送失败，请稍后重试");
                }

                @Override
                public void onSuccess(Object object) {
                    T.showShort(FindPasswordActivity.this, "验证码已发送，请注意查收短信");
                }

                @Override
                public void onFaild(Object object) {
                    mButtonAuthCode.stopTimerTask(); // 停止倒计时
                    T.showShort(FindPasswordActivity.this, "验证码发送失败，请稍后重试");
                }
            });
        }
    }

    /**
     * Checks stop at the first failure, in this order: empty phone, phone format, empty code,
     * empty password; the password has no length or format rule here. Only onSuccess finishes the
     * activity, so after any failure the typed values stay for another try.
     */
    private void findPassword() {
        final String phoneStr = mEditTextPhone.getText().toString();
        String authcodeStr = mEditTextAuthCode.getText().toString();
        String passwordStr = mEditTextPassword.getText().toString();

        if (TextUtils.isEmpty(phoneStr)) {
            T.showShort(FindPasswordActivity.this, "请输入手机号");
        } else if (!StringUtil.matchesPhoneNo(phoneStr)) {
            T.showShort(this, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(authcodeStr)) {
            T.showShort(FindPasswordActivity.this, "请输入验证码");
        } else if (TextUtils.isEmpty(passwordStr)) {
            T.showShort(FindPasswordActivity.this, "请输入密码");
        } else {
            new FindPasswordRequest(this, phoneStr, passwordStr, authcodeStr, new HttpCallBackInterface() {

                @Override
                public void onException(Exception e) {
                    T.showShort(FindPasswordActivity.this, "找回失败，请稍后重试");
                }

                @Override
                public void onSuccess(Object object) {
                    T.showShort(FindPasswordActivity.this, "找回成功");
                    finish();
                }

                // onFaild reports that the user does not exist and does not read the returned
                // object, while onException shows a generic retry message.
                @Override
                public void onFaild(Object object) {
                    T.showShort(FindPasswordActivity.this, "用户不存在");

                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name "findpsw" opened here is closed with the same name in onPause, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart("findpsw");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("findpsw");
        MobclickAgent.onPause(this);
    }

}
