/*
 * Tests ChannelActivity, a channel page whose PullToRefreshLayout list has the channel header at
 * adapter position 0 and the channel's articles after it. The tests cover opening a row,
 * pull-to-refresh, loading more at the bottom, and following the channel with checks on the server
 * side. They also cover replies that arrive while another action is in flight, back handling with
 * the tpye extra, and an unknown channel's error view. Server data is changed inside blocks
 * synchronized on server.state(), and every wait polls with waitUntil.
 */
package com.brarator.pub.view.article;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.view.BottomAutoLoadListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

import static com.brarator.pub.view.main.fragment.DiscoveryFragmentTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelActivity opened with the "id" its callers send, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends ServerTestBase {

    /**
     * The tpye extra is added only when it is given, so passing null opens the page the way
     * ordinary callers do.
     */
    private Activity open(String id, String tpye) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("id", id);
        if (tpye != null) {
            intent.putExtra("tpye", tpye);
        }
        return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
    }

    private static PullToRefreshLayout pull(Activity a) {
        return (PullToRefreshLayout) a.findViewById(R.id.activity_channel_pulltorefreshlistview);
    }

    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) pull(a).getListView().getAdapter()).getWrappedAdapter();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.activity_channel_title)).getText().toString();
    }

    /**
     * The follow button sits in the header, so it is looked up in a header view built fresh from
     * adapter position 0. Each call reflects the current state.
     */
    private static ImageView followButton(Activity a) {
        ListView list = pull(a).getListView();
        return (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.layout_channel_follow);
    }

    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void channelShowsItsHeaderAndArticlesAndARowOpensTheArticle() {
        Activity a = open("201", null);
        // The title is filled in when the channel loads, so waiting on it marks the end of the
        // first load.
        waitUntil(() -> "科技".equals(title(a)));
        ListView list = pull(a).getListView();
        assertTrue(visibleText(list.getAdapter().getView(0, null, list)).contains("新技术，新产品，新想法"));
        assertEquals(5, rows(a).getCount());
        assertTrue(visibleText(rows(a).getView(0, null, list)).contains("一台旧电脑的第二次生命"));

        // Position 1 is the first article, since the header is at position 0.
        list.performItemClick(null, 1, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50002", article.getStringExtra("id"));
    }

    @Test
    public void pullReloadsAndTheBottomBringsTheArticlesAfterTheLastOne() {
        synchronized (server.state()) {
            // Adds eight older articles to channel 201, dated 2000-01-09 down to 2000-01-02 (i=0
            // gives 9-0=9, i=7 gives 9-7=2). With the seed articles, the first page holds 10 rows,
            // and one bottom load brings the remaining 3 for 13 in all, with the oldest one,
            // number 7, last at index 12.
            for (int i = 0; i < 8; i++) {
                State.Article old = new State.Article();
                old.id = "5990" + i;
                old.channelid = "201";
                old.title = "旧文" + i;
                old.time = "2000-01-0" + (9 - i) + " 00:00:00";
                server.state().articles.put(old.id, old);
            }
        }
        Activity a = open("201", null);
        waitUntil(() -> rows(a).getCount() == 10);

        // the list scrolls to its end and stops there
        BottomAutoLoadListView list = pull(a).getListView();
        scrollToEnd(list);
        waitUntil(() -> rows(a).getCount() == 13);
        assertTrue(visibleText(rows(a).getView(12, null, list)).contains("旧文7"));

        // Renaming the channel on the server shows whether a pull really reloaded. The title keeps
        // the old name when the pull only scrolls the list and changes when it refreshes.
        synchronized (server.state()) {
            server.state().channels.get("201").name = "科技前沿";
        }
        // with a later row at the top edge, a pull scrolls the list and does not refresh
        list.setSelection(3);
        settle();
        pullDown(pull(a));
        settle();
        assertEquals("科技", title(a));
        list.setSelection(0);
        settle();
        pullDown(pull(a));
        waitUntil(() -> "科技前沿".equals(title(a)));
        // After the refresh the list is back to a single page of 10 rows.
        assertEquals(10, rows(a).getCount());

        // a new article, then a refresh answers before a bottom load still out: that page is not added
        synchronized (server.state()) {
            // The new article, dated 2030, is expected at the top after the refresh. The final
            // count of 10 shows that the bottom load's page was not appended after the refreshed
            // first page.
            State.Article fresh = new State.Article();
            fresh.id = "59910";
            fresh.channelid = "201";
            fresh.title = "新文";
            fresh.time = "2030-01-01 00:00:00";
            server.state().articles.put(fresh.id, fresh);
        }
        // onRefreshStart is called directly, which starts a refresh without any pull gesture.
        pull(a).onRefreshStart();
        answered();
        scrollToEnd(list);
        answered();
        waitUntil(() -> visibleText(rows(a).getView(0, null, list)).contains("新文"));
        settle();
        assertEquals(10, rows(a).getCount());
    }

    @Test
    public void followAndUnfollowWithTheConfirmDialogAreKeptByTheServer() {
        // Channel 202 starts unfollowed for 10011. The first tap follows with no dialog, and the
        // server then holds a type-2 follow from 10011 to 202, whereas the author follows in the
        // other tests use type 1.
        CiticApplication.user.setUserID("10011");
        Activity a = open("202", null);
        waitUntil(() -> "文化".equals(title(a)));
        assertEquals(R.drawable.icon_unfollow, icon(followButton(a)));

        followButton(a).performClick();
        waitUntil(() -> server.state().has(server.state().follows, "10011", "202", 2));

        // a new visit shows what the server keeps
        Activity again = open("202", null);
        waitUntil(() -> "文化".equals(title(again)));
        assertEquals(R.drawable.icon_follow, icon(followButton(again)));

        followButton(again).performClick();
        // Unfollowing asks for confirmation. Its right button carries the confirm label, and
        // pressing it changes the icon at once, before the server drops the row.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_layout_btn_right);
        assertEquals("确定", ((TextView) confirm).getText().toString());
        confirm.performClick();
        assertEquals(R.drawable.icon_unfollow, icon(followButton(again)));
        waitUntil(() -> !server.state().has(server.state().follows, "10011", "202", 2));

        // a failed follow puts the icon back
        server.stop();
        followButton(again).performClick();
        assertEquals(R.drawable.icon_follow, icon(followButton(again)));
        waitUntil(() -> icon(followButton(again)) == R.drawable.icon_unfollow);
    }

    @Test
    public void aRefreshAnsweredWhileAFollowIsOutKeepsTheFollow() {
        CiticApplication.user.setUserID("10011");
        Activity a = open("202", null);
        waitUntil(() -> "文化".equals(title(a)));
        // the refresh answers "not followed", then the follow is tapped before that answer lands
        pull(a).onRefreshStart();
        answered();
        followButton(a).performClick();
        answered();
        settle();
        assertEquals(R.drawable.icon_follow, icon(followButton(a)));
        assertTrue(server.state().has(server.state().follows, "10011", "202", 2));
    }

    @Test
    public void backClosesAndGoesToMainActivityOnlyWhenTpyeIsSet() {
        Activity plain = open("201", null);
        plain.findViewById(R.id.activity_channel_back).performClick();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        Activity fromPush = open("201", "1");
        // onKeyDown with KEYCODE_BACK must act like the back button. With tpye set, it finishes
        // the page and starts MainActivity.
        fromPush.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fromPush.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownChannelShowsTheErrorView() {
        // Channel 999 is unknown, so the error view shows, an error toast appears, and the default
        // view is not visible.
        Activity a = open("999", null);
        waitUntil(() -> pull(a).getLinearLayoutError().getVisibility() == View.VISIBLE);
        assertEquals("出错了!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(pull(a).getLinearLayoutDefault().getVisibility() == View.VISIBLE);
    }
}
