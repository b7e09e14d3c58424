/*
 * Settings screen with a push on/off switch, cache size display and clearing, links to the
 * feedback and about screens, and a login or logout button. The switch state lives in the boolean
 * preference "pushClose", where true means push is off, and is mirrored to the shared
 * CiticApplication.mPushAgent. Login state is read from CiticApplication.user: a null user or a
 * type below 2 counts as logged out, and onResume relabels the button from it each time the screen
 * returns. Cache clearing and logout are confirmed through CustomTextViewDialog.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.me.request.LogOutRequest;
import com.brarator.pub.view.user.LoginActivity;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.FileUtil;
import com.pg.tools.PreferencesUtil;
import com.pg.tools.T;
import com.pg.view.CustomTextViewDialog;
import com.umeng.analytics.MobclickAgent;

/************************************************
* name:设置页面
* describe:提供推送开关,清理缓存,反馈,关于,登录/退出登录功能
************************************************/
public class SetActivity extends CiticActivity {

    //返回按钮
    private ImageView mButtonBack;
    //推送开关
    private ImageView mSwitchButton;
    //缓存view
    private View mViewCache;
    //缓存大小
    private TextView mTextViewCache;
    //反馈
    private View mViewFeedBack;
    //关于
    private View mViewAbout;
    //登出 按钮
    private Button mButtonLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
        init();
	}
	
	private void init(){
        //返回按钮
        mButtonBack = (ImageView)findViewById(R.id.activity_set_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetActivity.this.finish();
            }
        });
        //开关
        mSwitchButton = (ImageView)findViewById(R.id.activity_set_switchbutton);
        //是否开关
        boolean pushClose = PreferencesUtil.getBooleanPreferences("pushClose");
        // The initial icon comes from the stored flag, not from the push agent's current state.
        if(pushClose) {
            mSwitchButton.setImageResource(R.drawable.icon_switch_off);
        } else {
            mSwitchButton.setImageResource(R.drawable.icon_switch_on);
        }
        mSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reads the saved flag on each tap instead of keeping it in a field, so each tap
               // flips what is stored; e.g. saved true writes false, shows the on icon and enables
               // push.
               boolean isPushClose = PreferencesUtil.getBooleanPreferences("pushClose");
                if(isPushClose) {//打开
                    PreferencesUtil.setBooleanPreferences("pushClose",false);
                    mSwitchButton.setImageResource(R.drawable.icon_switch_on);
                    // enable and disable are only called when the agent's state differs from the
                    // target state.
                    if(!CiticApplication.mPushAgent.isEnabled()) {//如果没打开请求打开
                        CiticApplication.mPushAgent.enable();
                    }
                } else {//关闭
                    PreferencesUtil.setBooleanPreferences("pushClose",true);
                    mSwitchButton.setImageResource(R.drawable.icon_switch_off);
                    if(CiticApplication.mPushAgent.isEnabled()) {//如果已打开则关闭
                        CiticApplication.mPushAgent.disable();
                    }
                }
            }
        });
        //缓存
        mViewCache = findViewById(R.id.activity_set_delete_layout);
        // This listener uses mTextViewCache, which is assigned further down; that works because a
        // tap can only happen after init has finished.
        mViewCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomTextViewDialog dialog = new CustomTextViewDialog(SetActivity.this);
                dialog.setMessage("确定清楚缓存?");
                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtil.cleanInternalCache(SetActivity.this);
                        // The label is set straight to zero rather than measured again after
                        // cleaning.
                        mTextViewCache.setText("0.00M");
                        dialog.cancel();
                    }
                });
            }
        });
        //缓存大小
        mTextViewCache = (TextView) findViewById(R.id.activity_set_delete);
        // The initial label is the measured internal cache size, formatted by FileUtil.
        mTextViewCache.setText(FileUtil.formatSize(FileUtil.getInternalCacheSize(this)));
        //反馈
        mViewFeedBack = findViewById(R.id.activity_set_feedback_layout);
        mViewFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(SetActivity.this, FeedBackActivity.class);
                SetActivity.this.startActivity(mIntent);
            }
        });
        //关于
        mViewAbout = findViewById(R.id.activity_set_about_layout);
        mViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(SetActivity.this, AboutActivity.class);
                SetActivity.this.startActivity(mIntent);
            }
        });
        //登录/退出登录
        mButtonLogout = (Button) findViewById(R.id.activity_set_logout);
        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in means a null user or a type below 2, the same test onResume uses;
                // that case opens the login screen.
                if(CiticApplication.user == null || CiticApplication.user.getType() < 2) {//没有登录
                    Intent mIntent = new Intent();
                    mIntent.setClass(SetActivity.this, LoginActivity.class);
                    SetActivity.this.startActivity(mIntent);
                } else {//登录了
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(SetActivity.this);
                    dialog.setMessage("确定退出吗?");
                    dialog.setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.setRightButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the logout request is built; the outcome
                            // arrives only through the callback below.
                            dialog.cancel();
                            new LogOutRequest(SetActivity.this, new HttpCallBackInterface() {
                                @Override
                                public void onException(Exception e) {
                                    T.showShort(SetActivity.this,"退出失败");
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    // Success only relabels the button; CiticApplication.user is
                                    // not changed here, so the next onResume sets the label from
                                    // whatever user then holds.
                                    mButtonLogout.setText("登录");
                                }

                                @Override
                                public void onFaild(Object object) {
                                    T.showShort(SetActivity.this,"退出失败");
                                }
                            });
                        }
                    });
                }
            }
        });
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
        // Relabeling on every resume makes the button reflect the current state after returning
        // from LoginActivity.
        if(CiticApplication.user == null || CiticApplication.user.getType() < 2) {//没有登录
            mButtonLogout.setText("登录");
        } else {
            mButtonLogout.setText("退出登录");
        }
		// Page timing for "set" begins here and ends in onPause.
		MobclickAgent.onPageStart("set");
		MobclickAgent.onResume(this);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("set");
		MobclickAgent.onPause(this);
	}
}
