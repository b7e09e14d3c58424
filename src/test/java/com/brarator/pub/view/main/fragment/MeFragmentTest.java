/*
 * Tests the 我 tab of MainActivity: the profile and counters loaded from the server, which screen
 * each row opens for each user type, and a profile answer that arrives after the activity is
 * destroyed. logIn sets the current user id and type before MainActivity is built, and openMeTab
 * builds the activity and taps the tab. openMeTab is public and static so other tests can reuse
 * it.
 */
package com.brarator.pub.view.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.main.fragment.me.ApplyActivity;
import com.brarator.pub.view.main.fragment.me.MyArticleActivity;
import com.brarator.pub.view.main.fragment.me.MyFansActivity;
import com.brarator.pub.view.main.fragment.me.MyFollowActivity;
import com.brarator.pub.view.main.fragment.me.SetActivity;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 我 tab of MainActivity: profile and counters from /user/v1/user_info, and where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends ServerTestBase {

    /** MainActivity with the 我 tab tapped. */
    public static Activity openMeTab() {
        // setup takes the activity through create and resume; the tab tap then starts the profile
        // request.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        return main;
    }

    private static String text(Activity a, int id) {
        // Assumes the view is a TextView; any other view type fails the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void writerSeesProfileAndCountersFromServer() {
        logIn("10001", 2);
        // A local draft is saved next to the one on the server, so the draft counter must add
        // both: 1 + 1 = 2.
        MyDraft local = new MyDraft();
        local.setDraftID("");
        local.save();

        final Activity main = openMeTab();
        // The name appears only once the profile answer has been applied, so the counters are read
        // after this.
        waitUntil(() -> "林夕".equals(text(main, R.id.fragment_me_name)));

        // seed: 林夕 wrote 5 articles (skims 347+436+2733+340+919, praises 86+56+31+31+84), follows 1, has 2 fans,
        // no favourites, 4 comments from others, 1 draft on the server
        assertEquals("4775", text(main, R.id.fragment_me_num_reader));
        assertEquals("288", text(main, R.id.fragment_me_num_praise));
        assertEquals("1", text(main, R.id.fragment_me_num_follow));
        assertEquals("2", text(main, R.id.fragment_me_num_fans));
        assertEquals("0", text(main, R.id.fragment_me_num_store));
        assertEquals("5", text(main, R.id.fragment_me_num_article));
        assertEquals("4", text(main, R.id.fragment_me_num_comment));
        assertEquals("2", text(main, R.id.fragment_me_num_draft)); // 1 on the server + 1 local
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_me_header_writer).getVisibility());
        // The user logged in with type 2, but the profile answer replaces the type stored on
        // CiticApplication.user with 4.
        assertEquals(4, CiticApplication.user.getType()); // gold_writer

        main.findViewById(R.id.fragment_me_my_aticle).performClick();
        assertEquals(MyArticleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.fragment_me_setting).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreenOrLoginByUserType() {
        // a visitor: 未登录, follows open, fans and 我的文章 ask for login
        logIn("", 1);
        Activity main = openMeTab();
        // No name changes for this user, so settle lets pending work run instead of waiting for a
        // value.
        settle();
        assertEquals("未登录", text(main, R.id.fragment_me_name));
        // For this user the writer header is INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_me_header_writer).getVisibility());
        assertEquals(MyFollowActivity.class.getName(), started(main, R.id.fragment_me_follow_layout));
        assertEquals(LoginActivity.class.getName(), started(main, R.id.fragment_me_fans_layout));
        assertEquals(LoginActivity.class.getName(), started(main, R.id.fragment_me_my_aticle));

        // a registered reader: fans open, 我的文章 and 申请 lead to ApplyActivity
        logIn("10011", 2);
        main = openMeTab();
        // The lambda needs an effectively final copy of main.
        final Activity reader = main;
        waitUntil(() -> "小明".equals(text(reader, R.id.fragment_me_name)));
        assertEquals(MyFansActivity.class.getName(), started(main, R.id.fragment_me_fans_layout));
        assertEquals(ApplyActivity.class.getName(), started(main, R.id.fragment_me_my_aticle));
        assertEquals(ApplyActivity.class.getName(), started(main, R.id.fragment_me_apply));
    }

    @Test
    public void theProfileAnswerAfterLeavingTheAppIsOnlyKept() {
        logIn("10001", 2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        // The activity is destroyed right after the tab tap, so the profile answer arrives after
        // the fragment is gone.
        c.pause().stop().destroy();
        waitUntil(() -> "林夕".equals(CiticApplication.user.getName()));
        settle();
    }

    /**
     * Clicks the view and returns the class name of the activity it started; this throws if the
     * click started nothing.
     */
    private static String started(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
