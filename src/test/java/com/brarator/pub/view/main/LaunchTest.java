/*
 * Tests what MainActivity does at launch: it gets a tourist id from the stub server, compares the
 * installed version name with the server's, and shows the optional update dialog, the forced
 * update dialog or the network retry dialog. The find and dialogSays helpers search the latest
 * dialog's view tree by text, so these tests click and check dialogs through their words. Stored
 * preferences (updateforce, updateversion) carry a forced update over to the next launch. The
 * installed version name is set through Robolectric's package manager shadow.
 */
package com.brarator.pub.view.main;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.pg.tools.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch: the version check, the update dialogs and the retry dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTestBase {

    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals text, or null if
     * there is none. contentEquals compares a String with the CharSequence held by the view.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the most recent dialog, which must still be showing. The message may be any
     * part of its visible text, so "新版本" matches both the optional and the forced wording.
     */
    static boolean dialogSays(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(message);
    }

    @Test
    public void newUserGetsATouristIdAndNoDialog() {
        launch();
        // The user id is empty until the server hands out a tourist id, which the stub records in
        // touristIds. Type 1 marks that tourist account.
        waitUntil(() -> !TextUtils.isEmpty(CiticApplication.user.getUserID()));
        assertTrue(server.state().touristIds.contains(CiticApplication.user.getUserID()));
        assertEquals(1, CiticApplication.user.getType());
        // settle() lets the version check finish, so the missing dialog is not just a dialog that
        // has not appeared yet.
        settle();
        assertFalse(dialogSays("新版本"));
    }

    @Test
    public void newerOptionalVersionOffersTheUpdate() {
        server.state().version = "1.0.1";
        MainActivity activity = launch();
        waitUntil(() -> dialogSays("有新版本,是否更新?"));
        // Confirming the optional update opens the download page through ACTION_VIEW and does not
        // set the forced flag.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/page/download"));
        assertFalse(PreferencesUtil.getBooleanPreferences("updateforce"));
    }

    @Test
    public void forcedVersionIsKeptAndBlocksTheNextLaunch() {
        server.state().version = "1.0.1";
        server.state().forced = 1;
        launch();
        waitUntil(() -> dialogSays("有新版本,请更新?"));
        assertTrue(PreferencesUtil.getBooleanPreferences("updateforce"));
        // The size of touristIds counts the server checks made so far. An unchanged size after the
        // next launch means that launch made no call.
        int checks = server.state().touristIds.size();

        launch();
        // The forced dialog appears straight from the stored preference, with no waiting, before
        // any answer from the server.
        assertTrue(dialogSays("有新版本,请更新?"));
        settle();
        assertEquals("the blocked launch asks the server nothing", checks, server.state().touristIds.size());
    }

    @Test
    public void versionsCompareByTheNumbersOfTheirParts() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // 1.10.0 runs: a forced 1.9.0 kept from before no longer blocks it, and the server's 1.9.5 is older
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionName = "1.10.0";
        PreferencesUtil.setStringPreferences("updateversion", "1.9.0");
        PreferencesUtil.setBooleanPreferences("updateforce", true);
        server.state().version = "1.9.5";
        launch();
        waitUntil(() -> !TextUtils.isEmpty(CiticApplication.user.getUserID()));
        settle();
        assertFalse(dialogSays("新版本"));
        assertFalse(PreferencesUtil.getBooleanPreferences("updateforce"));

        // 1.9.0 runs: the server's 1.10.0 is newer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionName = "1.9.0";
        server.state().version = "1.10.0";
        launch();
        waitUntil(() -> dialogSays("有新版本,是否更新?"));
    }

    @Test
    public void noAnswerShowsTheRetryDialogWhoseOkChecksAgain() {
        // With no server answer, the user gets no id, and the retry dialog's 确定 button sends the
        // check again after the server restarts.
        server.stop();
        launch();
        waitUntil(() -> dialogSays("网络链接失败,请重试"));
        assertTrue(TextUtils.isEmpty(CiticApplication.user.getUserID()));

        startServer();
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNotNull(ok);
        ok.performClick();
        waitUntil(() -> !TextUtils.isEmpty(CiticApplication.user.getUserID()));
        assertTrue(server.state().touristIds.contains(CiticApplication.user.getUserID()));
    }
}
