/*
 * Signs a user in either with a phone number and password through LoginRequest, or through QQ,
 * Weibo or WeChat. For the social options, the inherited UMSocialActivity login methods hand back
 * a User, which putThridLogin sends with ThridLoginRequest. Either path shows a toast and closes
 * the screen on success. Links open FindPasswordActivity and RegisterActivity on top of this
 * screen. onResume closes it whenever CiticApplication.user has a type above 1, so if that holds
 * when the user returns from those screens, this screen closes too.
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
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.UMSocialActivity;
import com.brarator.pub.view.user.model.User;
import com.brarator.pub.view.user.request.LoginRequest;
import com.brarator.pub.view.user.request.ThridLoginRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 */
public class LoginActivity extends UMSocialActivity {

    private ImageView mButtonClose;

    private EditText mEditTextPhone;

    private EditText mEditTextPassword;

    private ImageView mImageViewShowPassword;

    private Button mButtonLogin;

    private TextView mTextViewFindPassword;

    private TextView mTextViewRegister;

    private ImageView mImageViewWeichat;

    private ImageView mImageViewQQ;

    private ImageView mImageViewWeibo;

    private LoginRequest mLoginRequest;

    /**
     * Non-null while a social login request is in flight; putThridLogin starts no other request
     * until one of its callbacks sets it back to null.
     */
    private ThridLoginRequest mThridLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        mButtonClose = (ImageView) findViewById(R.id.activity_login_close);
        mEditTextPhone = (EditText) findViewById(R.id.activity_login_account);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_password);
        mImageViewShowPassword = (ImageView) findViewById(R.id.activity_login_showpassword);
        mButtonLogin = (Button) findViewById(R.id.activity_login_login);
        mTextViewFindPassword = (TextView) findViewById(R.id.activity_login_findpassword);
        mTextViewRegister = (TextView) findViewById(R.id.activity_login_register);
        mImageViewWeichat = (ImageView) findViewById(R.id.activity_login_weichat);
        mImageViewQQ = (ImageView) findViewById(R.id.activity_login_qq);
        mImageViewWeibo = (ImageView) findViewById(R.id.activity_login_weibo);

        mButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImageViewShowPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == mEditTextPassword.getInputType()) {// 不可见密码转为可见密码
                                                              // 密码可见
                    mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The icon shows what the next tap will do: "hide" while the text is visible,
                    // "show" while it is hidden. Any input type other than the exact hidden one
                    // takes the else branch and becomes hidden.
                    mImageViewShowPassword.setImageResource(R.drawable.icon_password_hide);
                } else {
                    // 密码不可见
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mImageViewShowPassword.setImageResource(R.drawable.icon_password_show);
                }
                // The cursor is moved to the end of the text after the type change; an empty field
                // is skipped.
                String pwd = mEditTextPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd))
                    mEditTextPassword.setSelection(pwd.length());
            }
        });

        mButtonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        mTextViewFindPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        mTextViewRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // Each provider passes its own type code to putThridLogin: QQ 4, Weibo 5, WeChat 3. The
        // ID, header, name and sex of the User returned by the provider login are sent on as they
        // are.
        mImageViewQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginQQ(new LoginInterface() {

                    @Override
                    public void user(User user) {
                        putThridLogin(user, 4);
                    }
                });
            }
        });

        mImageViewWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginWeibo(new LoginInterface() {

                    @Override
                    public void user(User user) {
                        putThridLogin(user, 5);
                    }
                });
            }
        });

        mImageViewWeichat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginWeChat(new LoginInterface() {

                    @Override
                    public void user(User user) {
                        putThridLogin(user, 3);
                    }
                });
            }
        });

    }

    /**
     * A call made while mThridLoginRequest is set is dropped, so repeated taps or provider
     * callbacks send no second request. Each callback clears the field, so another attempt can run
     * after success, failure or an exception; success also finishes the activity.
     */
    private void putThridLogin(User user, final int type) {
        if (mThridLoginRequest == null) {
            mThridLoginRequest = new ThridLoginRequest(this, type, user.getUserID(), user.getHeader(), user.getName(),
                    user.getSex(), new HttpCallBackInterface() {

                        @Override
                        public void onException(Exception e) {
                            T.showShort(LoginActivity.this, "登录失败");
                            mThridLoginRequest = null;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            T.showShort(LoginActivity.this, "登录成功");
                            mThridLoginRequest = null;
                            finish();
                        }

                        @Override
                        public void onFaild(Object object) {
                            mThridLoginRequest = null;
                            T.showShort(LoginActivity.this, "登录失败");
                        }
                    });
        }
    }

    /**
     * Only emptiness is checked here, in the order phone then password; unlike
     * FindPasswordActivity, the phone format is not tested. Each tap that passes sends a new
     * LoginRequest.
     */
    private void login() {
        String phoneStr = mEditTextPhone.getText().toString();
        String passwordStr = mEditTextPassword.getText().toString();

        if (TextUtils.isEmpty(phoneStr)) {
            T.showShort(LoginActivity.this, "请输入手机号");
        } else if (TextUtils.isEmpty(passwordStr)) {
            T.showShort(LoginActivity.this, "请输入密码");
        } else {
            new LoginRequest(this, phoneStr, passwordStr, new HttpCallBackInterface() {

                @Override
                public void onException(Exception e) {
                    T.showShort(LoginActivity.this, "登录失败");

                }

                @Override
                public void onSuccess(Object object) {
                    T.showShort(LoginActivity.this, "登录成功");
                    finish();

                }

                @Override
                public void onFaild(Object object) {
                    T.showShort(LoginActivity.this, "登录失败");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A user type above 1 finishes the activity on every resume, including the first.
        // UpdateRequest stores type 1 for a touristid. finish() does not end this method, so the
        // page-start tracking below still runs and stays paired with onPause.
        if (CiticApplication.user.getType() > 1)
            finish();

        MobclickAgent.onPageStart("login");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the "login" page opened in onResume, and MobclickAgent.onPause pairs with the
        // onResume call there.
        MobclickAgent.onPageEnd("login");
        MobclickAgent.onPause(this);
    }

}
