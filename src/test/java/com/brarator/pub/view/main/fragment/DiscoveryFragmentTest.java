/*
 * Tests the discovery tab of MainActivity end to end under Robolectric, against the stub server
 * that ServerTestBase runs. openDiscovery builds the activity and stores it and its
 * pull-to-refresh list in the shared fields main and pull. The helpers rows, header and row all
 * read from that list, so each test must call openDiscovery, or reassign both fields, before using
 * them. Tests change the server's state while holding its lock, then tap, scroll or pull, and use
 * waitUntil to wait until the adapter shows the result. Each tap is checked against the intent
 * that the shadow of main recorded for it.
 */
package com.brarator.pub.view.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.article.SpecialActivity;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.BrowserActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.view.pullrefreshview.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.server.State;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 发现 tab as MainActivity shows it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest extends ServerTestBase {

    /**
     * Reassigned on every build of MainActivity, including the restarts in the cache test; the
     * helpers always read the current pair.
     */
    private Activity main;
    private PullToRefreshLayout pull;

    /** Opens MainActivity and taps 发现, as a user does. */
    private void openDiscovery(boolean waitForRows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is found before the tab is tapped because the fragment's view already exists
        // after setup; the cache test depends on this when it reads rows without any tap.
        pull = (PullToRefreshLayout) main.findViewById(R.id.fragment_discovery_pulltorefreshlistview);
        main.findViewById(R.id.activity_main_bottombar_layout_discovery).performClick();
        if (waitForRows) {
            // Five is the channel-row count that the seeded server state yields; a sixth channel
            // added to the state makes it six. Waiting for this count lets the row assertions run
            // on loaded data.
            waitUntil(() -> rows().getCount() == 5);
        }
    }

    private ListAdapter rows() {
        // The banner header makes the list wrap its adapter in a HeaderViewListAdapter. Unwrapping
        // it leaves only the channel rows, so counts exclude the header and position 0 is the
        // first channel.
        return ((HeaderViewListAdapter) pull.getListView().getAdapter()).getWrappedAdapter();
    }

    private View header() {
        // Position 0 of the wrapping adapter is the header that holds the banner pager and its
        // dots.
        return pull.getListView().getAdapter().getView(0, null, pull.getListView());
    }

    private View row(int position) {
        return rows().getView(position, null, pull.getListView());
    }

    /** A finger pulls the list down past the header and lets go. */
    public static void pullDown(View view) {
        // Every event shares the down time t, which makes the events one gesture; only the event
        // time moves forward.
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move is 10 ms and 40 px after the previous one, so the tenth ends at y = 40 +
            // 400 = 440 at t + 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        // The finger lifts at the last move's position 20 ms later, after a total drag of 400 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    @Test
    public void tabShowsBannersAndChannelsWithTheirArticlesAndOpensThem() {
        openDiscovery(true);
        // the banners: one page and one dot each, turning by themselves
        ViewPager pager = (ViewPager) header().findViewById(R.id.layout_discovery_banner_viewpager);
        LinearLayout dots = (LinearLayout) header().findViewById(R.id.layout_discovery_banner_point);
        // The pager has one page per banner in the state. The seed holds four banners; the refresh
        // test removes one and sees three pages.
        assertEquals(server.state().banners.size(), pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue("the first page's dot", dots.getChildAt(0).isEnabled());
        // The pager turns to page 1 on its own while waitUntil lets time pass, and the enabled dot
        // moves with it.
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // the first channel, 科技, with its two newest articles
        View row = row(0);
        // visibleText ends each visible text with a newline, so a row reads as the channel name
        // followed by title and author lines.
        String text = visibleText(row);
        assertTrue(text, text.startsWith("科技\n"));
        assertTrue(text, text.contains("一台旧电脑的第二次生命\n林夕\n"));
        assertTrue(text, text.contains("AI 写作离我们有多远\n北辰\n"));

        // The channel area opens ChannelActivity with the channel's id, and the article area below
        // opens ArticleActivity with that article's id.
        row.findViewById(R.id.adapter_discovery_channel_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is matched with its
        // own intent.
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("201", channel.getStringExtra("id"));
        row.findViewById(R.id.adapter_discovery_article_layout_bottom).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50005", article.getStringExtra("id"));

        // the end of the list asks for the channels after the last one shown
        State.Channel more = new State.Channel();
        more.id = "206";
        more.name = "旅行";
        // The server thread reads the same state object, so changes are made while holding its
        // lock.
        synchronized (server.state()) {
            server.state().channels.put(more.id, more);
        }
        // Reaching the end of the list requests the channels after the last one shown; the new
        // channel is appended at position 5.
        scrollToEnd(pull.getListView());
        waitUntil(() -> rows().getCount() == 6);
        assertTrue(visibleText(row(5)).startsWith("旅行\n"));
    }

    @Test
    public void bannerOpensWhatItsTypeSays() {
        openDiscovery(true);
        ViewPager pager = (ViewPager) header().findViewById(R.id.layout_discovery_banner_viewpager);
        // One row per banner position: the activity expected, the extra's key, and its value. The
        // banner types here lead to a special, a web page, a channel and another special.
        String[][] expected = {
                {SpecialActivity.class.getName(), "id", "301"},
                {BrowserActivity.class.getName(), "url", main.getString(R.string.url_host) + "/page/article/50005"},
                {ChannelActivity.class.getName(), "id", "202"},
                {SpecialActivity.class.getName(), "id", "302"}};
        Intent browser = null;
        for (int i = 0; i < expected.length; i++) {
            ((ImageView) pager.getAdapter().instantiateItem(pager, i)).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i][0], intent.getComponent().getClassName());
            assertEquals(expected[i][2], intent.getStringExtra(expected[i][1]));
            if (i == 1) {
                // The web-page intent is kept so that the browser screen can be built from it
                // below.
                browser = intent;
            }
        }
        // the web page opens in the browser screen
        Activity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        // Moves the main looper's clock ahead by 600 ms so that delayed work posted by the browser
        // screen runs before the WebView is checked.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        PullToRefreshWebView web = (PullToRefreshWebView) page.findViewById(R.id.activity_browser_webview);
        // getRefreshableView returns the inner WebView, and its shadow records the last URL
        // loaded.
        assertEquals(expected[1][2], shadowOf(web.getRefreshableView()).getLastLoadedUrl());
    }

    @Test
    public void pullRefreshesFromTheServerAndTheNextStartShowsTheRowsOfThatLoad() {
        openDiscovery(true);
        synchronized (server.state()) {
            // Renaming channel 201 and dropping a banner lets one refresh be checked in both the
            // rows and the header, where four pages become three.
            server.state().channels.get("201").name = "科技前沿";
            server.state().banners.remove(0);
        }
        pullDown(pull);
        // The wait is on the new name, not on the count, because the refresh keeps five rows.
        waitUntil(() -> visibleText(row(0)).startsWith("科技前沿\n"));
        assertEquals(3, ((ViewPager) header().findViewById(R.id.layout_discovery_banner_viewpager)).getAdapter().getCount());

        // a new start shows the cached rows before the tab is tapped, that is before any request
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pull = (PullToRefreshLayout) main.findViewById(R.id.fragment_discovery_pulltorefreshlistview);
        assertEquals(5, rows().getCount());
        assertTrue(visibleText(row(0)).startsWith("科技前沿\n"));
        assertEquals(3, ((ViewPager) header().findViewById(R.id.layout_discovery_banner_viewpager)).getAdapter().getCount());
        // With cached rows the default view stays hidden.
        assertEquals(View.GONE, pull.getLinearLayoutDefault().getVisibility());
        // On a fresh start the first banner's dot is enabled.
        assertTrue(((LinearLayout) header().findViewById(R.id.layout_discovery_banner_point)).getChildAt(0).isEnabled());

        // rows cached without banners: the next start shows the rows, not the empty view
        synchronized (server.state()) {
            server.state().banners.clear();
        }
        main.findViewById(R.id.activity_main_bottombar_layout_discovery).performClick();
        // A load that returns no banners hides the banner layout; waiting for this means the load,
        // and the cache it writes, has finished.
        waitUntil(() -> header().findViewById(R.id.layout_discovery_banner_layout).getVisibility() == View.GONE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pull = (PullToRefreshLayout) main.findViewById(R.id.fragment_discovery_pulltorefreshlistview);
        assertEquals(5, rows().getCount());
        // Rows cached without banners still count as content, so the default view stays hidden.
        assertEquals(View.GONE, pull.getLinearLayoutDefault().getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndItsTapRetries() {
        // The server stops before the tab opens, so the first request fails.
        server.stop();
        // Rows never reach five here, so openDiscovery is told not to wait for them.
        openDiscovery(false);
        waitUntil(() -> pull.getLinearLayoutError().getVisibility() == View.VISIBLE);
        assertEquals("出错了!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());

        startServer();
        // Tapping the error view retries the load against the restarted server.
        pull.getLinearLayoutError().performClick();
        waitUntil(() -> rows().getCount() == 5);
        assertEquals(View.GONE, pull.getLinearLayoutError().getVisibility());
    }
}
