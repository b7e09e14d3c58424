/*
 * Drives SetActivity and the screens it opens, checking each through its views, stored
 * preferences, the cache directory and the server state reached through the inherited server
 * field. The start helper turns an intent taken from shadowOf(...).getNextStartedActivity() into a
 * running activity, so a test can follow a tap from settings onto the feedback or about screen.
 * switchIcon reports which drawable resource the push switch shows, so the push test can compare a
 * freshly built instance with the one it clicked. The feedback tests rely on the server answering
 * asynchronously and read its stored feedback after waiting.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.MeFragmentTest;
import com.pg.tools.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SetActivity (the 我 tab's settings icon): push switch, cache, feedback, about; and the apply page. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends ServerTestBase {

    /** Starts the activity the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the target class by the name in the intent's component. A null intent, which is
        // what getNextStartedActivity gives when nothing was started, or an intent without a
        // component fails here before any activity is built. The cast is unchecked.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through creation and resume. The same intent is passed in, so
        // the started screen sees any extras the caller put on it.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static int switchIcon(Activity set) {
        // getCreatedFromResId gives the resource id the ImageView's drawable was inflated from, so
        // the test compares R.drawable ids rather than images.
        return shadowOf(((ImageView) set.findViewById(R.id.activity_set_switchbutton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushSwitchIsKeptAndTurnsPushOffAndOn() {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(R.drawable.icon_switch_on, switchIcon(set));

        set.findViewById(R.id.activity_set_switchbutton).performClick();
        assertTrue(PreferencesUtil.getBooleanPreferences("pushClose"));
        assertFalse(CiticApplication.mPushAgent.isEnabled());
        // A second, freshly built SetActivity must show the off icon, so the choice is read back
        // from the stored pushClose preference when the screen is created, not only kept in the
        // clicked instance.
        assertEquals(R.drawable.icon_switch_off, switchIcon(Robolectric.buildActivity(SetActivity.class).setup().get()));

        // Clicking the same switch on the first instance again must undo both the preference and
        // the push agent's state, so one view toggles both ways.
        set.findViewById(R.id.activity_set_switchbutton).performClick();
        assertFalse(PreferencesUtil.getBooleanPreferences("pushClose"));
        assertTrue(CiticApplication.mPushAgent.isEnabled());
        assertEquals(R.drawable.icon_switch_on, switchIcon(set));
    }

    @Test
    public void clearingTheCacheShowsItsSizeAsksAndEmptiesIt() throws Exception {
        File cache = CiticApplication.getApplication().getCacheDir();
        // Sizes a new file to 1024 * 1024 = 1,048,576 bytes in the cache directory.
        // try-with-resources closes it before the activity measures the directory.
        try (RandomAccessFile f = new RandomAccessFile(new File(cache, "pages.bin"), "rw")) {
            f.setLength(1024 * 1024);
        }
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView size = (TextView) set.findViewById(R.id.activity_set_delete);
        // 1,048,576 bytes divided by 1024 twice is 1.00, shown with two decimals and an M suffix.
        // The label is read straight after setup, so the size is computed while the screen is
        // built.
        assertEquals("1.00M", size.getText().toString());

        set.findViewById(R.id.activity_set_delete_layout).performClick();
        // getLatestDialog returns the most recently shown dialog, so the confirmation must be
        // shown synchronously by the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).startsWith("确定清楚缓存?"));
        // The right-hand button confirms. After it, both the label and the directory listing must
        // read empty, so the file is deleted, not just left uncounted.
        dialog.findViewById(R.id.dialog_textview_layout_btn_right).performClick();
        assertEquals("0.00M", size.getText().toString());
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void feedbackIsCheckedAndStoredByTheServer() throws Exception {
        // Logs in as 10011 before opening settings, so the stored feedback can be matched to that
        // uid.
        logIn("10011", 2);
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.activity_set_feedback_layout).performClick();
        Activity feedback = start(shadowOf(set).getNextStartedActivity());

        feedback.findViewById(R.id.activity_feedback_complete).performClick();
        // Empty text is refused on the device: the toast is there at once, without waiting, and
        // nothing reaches the server's feedback list.
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.activity_feedback_edittext)).setText("希望能调大字号");
        feedback.findViewById(R.id.activity_feedback_complete).performClick();
        // The send is asynchronous, so the test waits for the success toast before reading the
        // server's list.
        waitUntil(() -> "反馈成功!".equals(ShadowToast.getTextOfLatestToast()));
        State.Feedback kept = server.state().feedback.get(0);
        assertEquals("希望能调大字号", kept.content);
        assertEquals("10011", kept.uid);
    }

    @Test
    public void feedbackWithTheServerAwayFails() {
        // Builds FeedBackActivity directly, without settings or login. The server is stopped only
        // after setup, so the screen starts normally and only the send fails.
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        server.stop();
        ((EditText) feedback.findViewById(R.id.activity_feedback_edittext)).setText("你好");
        feedback.findViewById(R.id.activity_feedback_complete).performClick();
        waitUntil(() -> "反馈失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutAndApplyShowTheirPagesAndBackCloses() throws Exception {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.activity_set_about_layout).performClick();
        Activity about = start(shadowOf(set).getNextStartedActivity());
        String page = visibleText(about);
        // Passing page as the assertion message prints the rendered text when the check fails.
        assertTrue(page, page.contains("关于\n布拉阅读\n版本 1.0.0"));
        about.findViewById(R.id.activity_about_back).performClick();
        assertTrue(about.isFinishing());

        // ApplyActivity is built directly rather than reached through a tap on settings.
        Activity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
        page = visibleText(apply);
        assertTrue(page, page.contains("申请成为作者\n欢迎加入布拉阅读的作者队伍。"));
        apply.findViewById(R.id.activity_apply_back).performClick();
        assertTrue(apply.isFinishing());

        // The settings page is still open under the two closed screens, and its own back button
        // must finish it too.
        set.findViewById(R.id.activity_set_back).performClick();
        assertTrue(set.isFinishing());
    }
}
