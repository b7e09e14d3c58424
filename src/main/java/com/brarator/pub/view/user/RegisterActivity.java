/*
 * Registration screen: it collects a phone number, an SMS code and a password, requests a
 * verification code with a countdown on the code button, and then submits the registration. init
 * wires every view listener after setContentView, so the layout must be inflated first.
 * sendAuthCode and register each check input locally before building an AuthCodeRequest or
 * RegisterRequest. Those constructors start the network call at once and report back through an
 * anonymous HttpCallBackInterface. Analytics page tracking under the name "register" is opened in
 * onResume and closed in onPause.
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
import com.brarator.pub.view.user.request.RegisterRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.StringUtil;
import com.pg.tools.T;
import com.pg.view.CounterButton;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends CiticActivity {
    private ImageView mImageButtonBack;

    private EditText mEditTextPhone;

    /**
     * Counts down after a code request; the tick listener below rewrites its label each tick and
     * controls whether it is enabled.
     */
    private CounterButton mButtonAuthCode;

    private EditText mEditTextAuthCode;

    private EditText mEditTextPassword;

    private ImageView mImageViewShowPassword;

    private Button mButtonComplete;

    private TextView mTextViewProtocol;

    private AuthCodeRequest mAuthCodeRequest;

    private RegisterRequest mRegisterRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init looks every view up by id, so the layout has to be set before it runs or the
        // lookups return null.
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        mImageButtonBack = (ImageView) findViewById(R.id.activity_register_back);
        mEditTextPhone = (EditText) findViewById(R.id.activity_register_phone);
        mButtonAuthCode = (CounterButton) findViewById(R.id.activity_register_get_authcode);
        mEditTextAuthCode = (EditText) findViewById(R.id.activity_register_authcode);
        mEditTextPassword = (EditText) findViewById(R.id.activity_register_password);
        mImageViewShowPassword = (ImageView) findViewById(R.id.activity_register_showpassword);
        mButtonComplete = (Button) findViewById(R.id.activity_register_complete);
        mTextViewProtocol = (TextView) findViewById(R.id.activity_register_protocol);

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 点击发送
        mButtonAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAuthCode();
            }
        });
        //计时过程显示
        mButtonAuthCode.setOnTickListener(new CounterButton.OnTickListener() {
            @Override
            public void onTimerStart(int curentTime) {
                mButtonAuthCode.setText("重新发送(" + curentTime + ")");
                // Disabled while the countdown runs so a second code request can't be started;
                // onTimerFinish turns it back on and restores the label.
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
            public void onClick(View view) {
                // The toggle keys on an exact match with text-plus-password; any other input type,
                // including the visible-password variation set below, counts as visible and is
                // flipped back to hidden.
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        == mEditTextPassword.getInputType())
                //密码模式，点击后显示密码
                {
                    mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //设置密码不可见
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is put back after the last character once the input type has changed;
                // an empty field is left alone.
                String pwd = mEditTextPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    mEditTextPassword.setSelection(pwd.length());
                }

            }

        });
        // 点击注册
        mButtonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        mTextViewProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the protocol screen on top of this one without finishing it, so back
                // returns to the filled form.
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 验证码发送
     */
    private void sendAuthCode() {
        // An empty number or one rejected by StringUtil.matchesPhoneNo stops here with a message,
        // with no countdown and no request.
        String phoneNum = mEditTextPhone.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            T.showShort(this, "请输入手机号码");
        } else {
            if (!StringUtil.matchesPhoneNo(phoneNum)) {
                T.showShort(this, "请输入正确的手机号");
            } else {
                // 开始计时
                mButtonAuthCode.startTimerTask();
                // The countdown starts before the request is built, so the button is locked while
                // the call is in flight; the constructor sends the request immediately.
                new AuthCodeRequest(this, phoneNum, new HttpCallBackInterface() {

                    @Override
                    public void onException(Exception e) {
                        // Exception and failure both stop the countdown so a new code can be asked
                        // for; success leaves it running until it finishes.
                        mButtonAuthCode.stopTimerTask();
                        T.showShort(RegisterActivity.this, "验证码发送失败，请稍后重试");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        T.showShort(RegisterActivity.this, "验证码已发送，请注意查收短信");
                    }

                    @Override
                    public void onFaild(Object object) {
                        mButtonAuthCode.stopTimerTask();
                        T.showShort(RegisterActivity.this, "验证码发送失败，请稍后重试");
                    }

                });
            }
        }
    }

    /**
     * 注册
     */
    private void register() {
        // Checks run in order: phone present, phone format, code present, password present. The
        // first failure shows its message and nothing is sent, and the password has no length rule
        // here.
        String phoneNum = mEditTextPhone.getText().toString();
        String authCode = mEditTextAuthCode.getText().toString();
        String password = mEditTextPassword.getText().toString();
        // 输入合法性判断
        if (TextUtils.isEmpty(phoneNum)) {
            T.showShort(this, "请输入手机号");
        } else {// 电话号码不合规定
            if (!StringUtil.matchesPhoneNo(phoneNum)) {
                T.showShort(this, "请输入正确的手机号");
            } else {// 未输入验证码
                if (TextUtils.isEmpty(authCode)) {
                    T.showShort(this, "请输入验证码");
                } else {// 未输入密码
                    if (TextUtils.isEmpty(password)) {
                        T.showShort(this, "请输入密码");
                    } else {
                        // RegisterRequest calls onSuccess when its parsed result is null and
                        // onFaild for a non-null result, which it produces only for the
                        // account-exists status.
                        new RegisterRequest(this, phoneNum, password, authCode, new HttpCallBackInterface() {

                            @Override
                            public void onException(Exception e) {
                                T.showShort(RegisterActivity.this, "注册失败，请稍后重试");
                            }

                            @Override
                            public void onSuccess(Object object) {
                                T.showShort(RegisterActivity.this, "注册成功");
                                // Only a successful registration closes the screen; both error
                                // paths keep the form as typed for another try.
                                finish();
                            }

                            @Override
                            public void onFaild(Object object) {
                                T.showShort(RegisterActivity.this, "用户已存在");
                            }

                        });

                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 设置页面名称
         */
        MobclickAgent.onPageStart("register");
        // The page start here and the page end in onPause use the same name, so each visit is
        // opened and closed once.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("register");
        MobclickAgent.onPause(this);
    }
}
