/*
 * Tests the 动态 tab for account 10011, which follows nothing: the no-follow panel lists recommended
 * authors and channels, and ticking slots enables the next button. The test also checks that a
 * refresh clears the ticks and that leaving for 热门 and coming back keeps the panel and its click
 * handlers. The follows are stored in the stub server's state, and after the next button the feed
 * shows the followed author and channel.
 */
package com.brarator.pub.view.main;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.other.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 动态 for a reader who follows nothing: pick recommended authors and channels, follow them, read their feed.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFollowTest extends ServerTestBase {

    @Test
    public void pickingRecommendationsFollowsThemAndFillsTheFeed() {
        // Logged in as 10011 before launch, so the home page loads as that account rather than as
        // a tourist.
        logIn("10011", 2);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        View panel = activity.findViewById(R.id.fragment_dynamic_no_follow);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        String shown = visibleText(panel);
        assertTrue(shown.contains("林夕") && shown.contains("南山") && shown.contains("科技"));
        View next = activity.findViewById(R.id.fragment_dynamic_no_follow_button);
        // The next button stays disabled until at least one slot is ticked.
        assertFalse(next.isEnabled());

        // a refresh refills the slots: the ticks and the next button start over
        activity.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item1).performClick();
        activity.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item1).performClick();
        assertTrue(next.isEnabled());
        ((PullToRefreshLayout) activity.findViewById(R.id.fragment_dynamic_pulltorefreshlistview)).onRefreshStart();
        // The refresh refills the slots and clears the ticks, and the test waits until the button
        // is disabled again.
        waitUntil(() -> !next.isEnabled());

        // 热门 and back: the page keeps its panel, and its slots still answer the ticks below
        activity.findViewById(R.id.fragment_home_page_topbar_hottest_layout).performClick();
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        settle();
        // Coming back to the tab shows the same panel text, with no reload and no change.
        assertEquals(shown, visibleText(activity.findViewById(R.id.fragment_dynamic_no_follow)));

        activity.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item1).performClick();
        assertTrue(next.isEnabled());
        // A second tap on a ticked slot unticks it. With no picks left, the button is disabled
        // again.
        activity.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item1).performClick();
        assertFalse("un-picking the only pick disables it again", next.isEnabled());
        activity.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item1).performClick();
        activity.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item1).performClick();
        next.performClick();

        ListView dynamic = HomeFeedsTest.list(activity, R.id.fragment_dynamic_pulltorefreshlistview);
        // After following, the panel is hidden and the feed holds one row each for the chosen
        // author and channel.
        waitUntil(() -> HomeFeedsTest.rows(dynamic).getCount() == 2);
        assertEquals(View.GONE, panel.getVisibility());
        State s = server.state();
        // The server records follows from 10011 to 10001 with 1 and to 201 with 2; 10001 has the
        // form of the author ids and 201 the form of the channel ids used in the other tests.
        assertNotNull(s.find(s.follows, "10011", "10001", 1));
        assertNotNull(s.find(s.follows, "10011", "201", 2));
        String feed = HomeFeedsTest.row(dynamic, 0) + HomeFeedsTest.row(dynamic, 1);
        assertTrue(feed.contains("林夕") && feed.contains("科技"));
    }
}
