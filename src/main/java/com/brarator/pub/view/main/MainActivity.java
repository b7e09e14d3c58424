/*
 * Hosts three tab fragments (home, discovery, me) in one frame and switches which is visible from
 * a bottom bar, then runs an app update check at start-up. onCreate builds the views and fragments
 * through init, then either stops on a stored forced-update dialog or resets the stored update
 * state and starts a request through putUpdateRequest. That request's callbacks may store a forced
 * update, so later launches stop at the same dialog until the running version catches up. On
 * success they also call the home fragment's selected(). mIndex is shared by the tab clicks and
 * onResume, so the chosen tab is applied again each time the activity resumes.
 */
package com.brarator.pub.view.main;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.DiscoveryFragment;
import com.brarator.pub.view.main.fragment.HomePageFragment;
import com.brarator.pub.view.main.fragment.MeFragment;
import com.brarator.pub.view.other.request.UpdateRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.AppUtil;
import com.pg.tools.PreferencesUtil;
import com.pg.view.CustomProgressdialog;
import com.pg.view.CustomTextViewDialog;
import com.pg.view.CustomTextViewSinglButtonDialog;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends CiticActivity {
    // 主页
    private HomePageFragment mHomePageFragment = null;
    // 发现
    private DiscoveryFragment mDiscoveryFragment = null;
    // 我
    private MeFragment mMeFragment = null;
    // 管理者
    private FragmentManager mFragmentManager = null;
    // bottom bar 布局
    private LinearLayout[] mBottomLayout = new LinearLayout[3];
    /**
     * Filled by init in the same order as mBottomLayout: index 0 home, 1 discovery, 2 me.
     */
    private ImageView[] mBottomIconImageViews = new ImageView[3];
    /**
     * One row per tab in bar order; column 1 is set on the selected tab's icon and column 0 on
     * every other tab, as setBottomIconState shows.
     */
    private int[][] mBottomIcomID = {
            {R.drawable.activity_main_bottom_bar_home_a, R.drawable.activity_main_bottom_bar_home_b},
            {R.drawable.activity_main_bottom_bar_discovery_a, R.drawable.activity_main_bottom_bar_discovery_b},
            {R.drawable.activity_main_bottom_bar_me_a, R.drawable.activity_main_bottom_bar_me_b}
    };
    /**
     * Last tab passed to setBottomIconState, including out-of-range values. It is not saved in the
     * Bundle, so a recreated activity starts again at 0.
     */
    private int mIndex = 0;
    /**
     * Non-null while a request object exists; putUpdateRequest creates a new one only after a
     * callback path has set this back to null.
     */
    private UpdateRequest mUpdateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // init must run before the update logic, because onSuccess later calls
        // mHomePageFragment.selected() and needs the fragment assigned.
        init();
        // True only when there is no user ID. It is passed to the request and to every callback,
        // and it decides whether failures build a retry dialog or just clear mUpdateRequest.
        boolean isShow = false;
        if (TextUtils.isEmpty(CiticApplication.user.getUserID())) {
            isShow = true;
        }
        String storedVersion = PreferencesUtil.getStringPreferences("updateversion");
        if (PreferencesUtil.getBooleanPreferences("updateforce") && !TextUtils.isEmpty(storedVersion)) {
            // A stored forced version blocks startup only while it is newer than the running
            // version name, compared part by part as numbers.
            if (compareVersion(storedVersion, AppUtil.getVerName(this)) > 0) {
                // Example: stored "2.1.0" against running "2.0.9" gives 1 at the second part, so
                // this dialog is built and the request is never started.
                final CustomTextViewSinglButtonDialog dialog = new CustomTextViewSinglButtonDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Returning true consumes every key, including back. Together with the
                        // outside-touch setting, the button is the only way to act on this dialog.
                        return true;
                    }
                });
                dialog.setMessage("有新版本,请更新?");
                dialog.setButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Written by the forced branch of onSuccess, together with
                            // updateversion and updateforce.
                            String url = PreferencesUtil.getStringPreferences("url");
                            // Only URLs starting with "http" are opened; any other value leaves
                            // the dialog as it is.
                            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                MainActivity.this.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog is cancelled only when opening the URL throws, for
                            // example when no activity handles the view intent.
                            dialog.cancel();
                        }
                    }
                });
                // Returning here skips the reset below, so the forced flag and version stay stored
                // and the same check runs on the next launch.
                return;
            }
        }
        // Reached when no forced update is stored or the running version is not older. Storing the
        // running version and clearing the flag drops any earlier forced state before a new check.
        PreferencesUtil.setStringPreferences("updateversion", AppUtil.getVerName(this));
        PreferencesUtil.setBooleanPreferences("updateforce", false);
        putUpdateRequest(isShow);
    }

    private void putUpdateRequest(final boolean isShow) {
        // While a retry dialog is open the field stays set, so repeated calls do nothing until its
        // button clears it.
        if (mUpdateRequest == null) {
            mUpdateRequest = new UpdateRequest(this, isShow, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    if (isShow) {
                        final CustomTextViewSinglButtonDialog dialog = new CustomTextViewSinglButtonDialog(MainActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                return true;
                            }
                        });
                        dialog.setMessage("网络链接失败,请重试");
                        dialog.setButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The field must be cleared before the call, otherwise the guard
                                // in putUpdateRequest would skip the retry.
                                mUpdateRequest = null;
                                putUpdateRequest(isShow);
                                dialog.cancel();
                            }
                        });
                    } else {
                        // Without isShow a failure is silent; clearing the field only lets a later
                        // call start a fresh request.
                        mUpdateRequest = null;
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    if (object != null && object instanceof UpdateRequest.UpdateModel) {
                        final UpdateRequest.UpdateModel um = (UpdateRequest.UpdateModel) object;
                        // Same numeric comparison as in onCreate, in the opposite direction: an
                        // update is offered when the local version is older than the server's.
                        if (!TextUtils.isEmpty(um.version) && compareVersion(AppUtil.getVerName(MainActivity.this), um.version) < 0) {
                            // Zero means optional. Any other value is handled as forced and stored
                            // for later launches.
                            if (um.forced == 0) {
                                final CustomTextViewDialog dialog = new CustomTextViewDialog(MainActivity.this);
                                dialog.setMessage("有新版本,是否更新?");
                                dialog.setLeftButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.setRightButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Unlike the forced branch, updateurl is parsed here
                                        // without the emptiness or "http" check.
                                        Uri uri = Uri.parse(um.updateurl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        MainActivity.this.startActivity(intent);
                                        dialog.cancel();
                                    }
                                });
                            } else {
                                // These three values feed the check in onCreate, so each later
                                // launch stops at the forced dialog while um.version is newer than
                                // the running version.
                                PreferencesUtil.setStringPreferences("updateversion", um.version);
                                PreferencesUtil.setStringPreferences("url", um.updateurl);
                                PreferencesUtil.setBooleanPreferences("updateforce", true);
                                final CustomTextViewSinglButtonDialog dialog = new CustomTextViewSinglButtonDialog(MainActivity.this);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                        return true;
                                    }
                                });
                                dialog.setMessage("有新版本,请更新?");
                                dialog.setButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // No dialog is cancelled in this handler, so the forced
                                        // dialog's button can be pressed again.
                                        new CustomProgressdialog(MainActivity.this, "更新中...", false, true);
                                        try {
                                            if (!TextUtils.isEmpty(um.updateurl) && um.updateurl.startsWith("http")) {
                                                Uri uri = Uri.parse(um.updateurl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                MainActivity.this.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            mUpdateRequest = null;
                        } else {
                            // Reached when the server version is empty or not newer; with isShow
                            // and still no user ID, a retry dialog is built even though the
                            // request succeeded.
                            if (isShow) {
                                if (TextUtils.isEmpty(CiticApplication.user.getUserID())) {
                                    final CustomTextViewDialog dialog = new CustomTextViewDialog(MainActivity.this);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                            return true;
                                        }
                                    });
                                    dialog.setMessage("网络链接失败,请重试");
                                    dialog.setLeftButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                                    dialog.setRightButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mUpdateRequest = null;
                                            putUpdateRequest(isShow);
                                            dialog.cancel();
                                        }
                                    });
                                }
                            }
                            // Cleared on every success path, so a later putUpdateRequest call can
                            // start a new request.
                            mUpdateRequest = null;
                        }
                    } else {
                        mUpdateRequest = null;
                    }
                    // Runs for every onSuccess call, whatever the update outcome, but never from
                    // onException or onFaild, so the home tab's selected() depends on a successful
                    // response.
                    mHomePageFragment.selected();
                }

                @Override
                public void onFaild(Object object) {
                    // Same handling as onException, but with a two-button dialog whose left button
                    // has an empty handler.
                    if (isShow) {
                        final CustomTextViewDialog dialog = new CustomTextViewDialog(MainActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                return true;
                            }
                        });
                        dialog.setMessage("网络链接失败,请重试");
                        dialog.setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        dialog.setRightButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mUpdateRequest = null;
                                putUpdateRequest(isShow);
                                dialog.cancel();
                            }
                        });
                    } else {
                        mUpdateRequest = null;
                    }
                }
            });
        }
    }

    // 初始化
    private void init() {
        // The fragments must exist before setBottomIconState(0) at the end, which shows and hides
        // all three of them.
        initFragment();
        mBottomLayout[0] = (LinearLayout) findViewById(R.id.activity_main_bottombar_layout_homepage);
        mBottomIconImageViews[0] = (ImageView) findViewById(R.id.activity_main_bottombar_layout_homepage_icon);
        mBottomLayout[1] = (LinearLayout) findViewById(R.id.activity_main_bottombar_layout_discovery);
        mBottomIconImageViews[1] = (ImageView) findViewById(R.id.activity_main_bottombar_layout_discovery_icon);
        mBottomLayout[2] = (LinearLayout) findViewById(R.id.activity_main_bottombar_layout_me);
        mBottomIconImageViews[2] = (ImageView) findViewById(R.id.activity_main_bottombar_layout_me_icon);
        mBottomLayout[0].setOnClickListener(new View.OnClickListener() {
            // 首页
            @Override
            public void onClick(View v) {
                setBottomIconState(0);
            }
        });
        mBottomLayout[1].setOnClickListener(new View.OnClickListener() {
            // 发现
            @Override
            public void onClick(View v) {
                setBottomIconState(1);
                // Home's click only switches the tab, while discovery and me also get selected()
                // after being shown.
                mDiscoveryFragment.selected();
            }
        });
        mBottomLayout[2].setOnClickListener(new View.OnClickListener() {
            // 我
            @Override
            public void onClick(View v) {
                setBottomIconState(2);
                mMeFragment.selected();
            }
        });
        setBottomIconState(0);
    }

    // 初始化fragment
    private void initFragment() {
        mFragmentManager = getFragmentManager();
        // Fixed tags find the fragments the manager restored when the activity is recreated;
        // only a missing one is made and added.
        mHomePageFragment = (HomePageFragment) mFragmentManager.findFragmentByTag("homepage");
        if (mHomePageFragment == null) {
            mHomePageFragment = new HomePageFragment();
            // Each fragment is added in its own transaction. All three stay attached and are later
            // only shown or hidden, never replaced.
            mFragmentManager.beginTransaction().add(R.id.activity_main_framelayout, mHomePageFragment, "homepage").commit();
        }
        mDiscoveryFragment = (DiscoveryFragment) mFragmentManager.findFragmentByTag("discovery");
        if (mDiscoveryFragment == null) {
            mDiscoveryFragment = new DiscoveryFragment();
            mFragmentManager.beginTransaction().add(R.id.activity_main_framelayout, mDiscoveryFragment,
                    "discovery").commit();
        }
        mMeFragment = (MeFragment) mFragmentManager.findFragmentByTag("me");
        if (mMeFragment == null) {
            mMeFragment = new MeFragment();
            mFragmentManager.beginTransaction().add(R.id.activity_main_framelayout, mMeFragment, "me").commit();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
     * part counts as 0 and anything but digits within a part is ignored.
     */
    private static int compareVersion(String a, String b) {
        // The dot must be escaped because split takes a regex; an unescaped "." would match every
        // character.
        String[] x = a.split("\\."), y = b.split("\\.");
        // The loop runs to the longer array's length, so the shorter version is padded with zeros.
        // For example, "1.0" against "1" compares 1 with 1 and then 0 with 0, and returns 0.
        for (int i = 0; i < x.length || i < y.length; i++) {
            // The "0" prefix makes a part with no digits parse as 0; for example "beta" becomes
            // "0". A digit run too long for a long makes parseLong throw NumberFormatException,
            // which is not caught here.
            long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                // Returns at the first differing part: "1.10" against "1.9" gives 10 against 9 at
                // index 1, so 1.
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * onStart and onStop only call super and add no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 修改底部菜单状态
     */
    private void setBottomIconState(int select) {
        // mIndex takes any value, but an out-of-range one changes no icon and falls through to the
        // empty default case, so the fragments are unchanged.
        mIndex = select;
        if (select >= 0 && select < mBottomIconImageViews.length) {
            for (int i = 0; i < mBottomIconImageViews.length; i++) {
                if (i == select) {
                    mBottomIconImageViews[i].setImageResource(mBottomIcomID[i][1]);
                } else {
                    mBottomIconImageViews[i].setImageResource(mBottomIcomID[i][0]);
                }
            }
        }
        switch (select) {
            // 首页
            case 0:
                // Each show or hide is its own transaction. commitAllowingStateLoss avoids the
                // IllegalStateException that commit throws after state is saved, at the cost that
                // such a change can be lost when state is restored.
                mFragmentManager.beginTransaction().show(mHomePageFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().hide(mDiscoveryFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().hide(mMeFragment).commitAllowingStateLoss();
                break;
            // 发现
            case 1:
                mFragmentManager.beginTransaction().hide(mHomePageFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().show(mDiscoveryFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().hide(mMeFragment).commitAllowingStateLoss();
                break;
            // 我
            case 2:
                mFragmentManager.beginTransaction().hide(mHomePageFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().hide(mDiscoveryFragment).commitAllowingStateLoss();
                mFragmentManager.beginTransaction().show(mMeFragment).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the last chosen tab again on every resume; after recreation mIndex is 0, so the
        // home tab is shown.
        setBottomIconState(mIndex);
        // Umeng session tracking needs onResume and onPause called in pairs, which these two
        // lifecycle methods do.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
