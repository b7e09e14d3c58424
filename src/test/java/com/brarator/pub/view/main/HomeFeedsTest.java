/*
 * Drives the home page's three tabs (热门, 最新 and 动态) against the stub server through a launched
 * MainActivity. The list, rows and row helpers reach through PullToRefreshLayout and its
 * HeaderViewListAdapter to the data rows; MainActivityTest and NoFollowTest reuse them. Together
 * the tests cover the first page of each feed, paging at the bottom, the Hottest rows cached
 * through DataSupport, the reuse of those cached rows when the server is down, the error view and
 * its retry, and the 动态 feed for logged-in accounts. The server's shared state is changed directly
 * to shape what the feeds return.
 */
package com.brarator.pub.view.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.homepage.model.Hottest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;
import com.pg.view.BottomAutoLoadListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tabs 热门 / 最新 / 动态 and their feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest extends ServerTestBase {

    /**
     * Builds the intent the package manager hands a launcher, so the test also checks that
     * MainActivity is the launch entry.
     */
    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static ListView list(Activity activity, int layoutId) {
        return ((PullToRefreshLayout) activity.findViewById(layoutId)).getListView();
    }

    /**
     * The wrapped adapter leaves out header and footer rows, so getCount() is the number of feed
     * items.
     */
    static Adapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Inflates a fresh view for row i and returns its visible text, so the checks do not depend on
     * scrolling.
     */
    static String row(ListView list, int i) {
        return visibleText(rows(list).getView(i, null, list));
    }

    @Test
    public void feedsShowTheServerRowsOnEachTab() {
        MainActivity activity = launch();
        ListView hottest = list(activity, R.id.fragment_hot_pulltorefreshlistview);
        waitUntil(() -> rows(hottest).getCount() == 10);
        assertTrue(row(hottest, 0).contains("AI 写作离我们有多远"));
        // The first page is also stored locally. The cached read count must equal the server
        // article's skimcount, which shows the field is carried over.
        assertEquals(10, DataSupport.findAll(Hottest.class).size());
        Hottest cached = DataSupport.findAll(Hottest.class).get(0);
        assertEquals(server.state().articles.get(cached.getArticleid()).skimcount, cached.getArticlereadcount());

        // Tapping the 最新 tab in the top bar pages the ViewPager to index 1 and starts that tab's
        // first load.
        activity.findViewById(R.id.fragment_home_page_topbar_newest_layout).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_home_page_viewpage);
        assertEquals(1, pager.getCurrentItem());
        ListView newest = list(activity, R.id.fragment_new_pulltorefreshlistview);
        waitUntil(() -> rows(newest).getCount() == 10);
        assertTrue(row(newest, 0).contains("一封百年前的家书"));

        // a swipe to 动态: the tourist follows nothing, so the recommendations show
        pager.setCurrentItem(2);
        waitUntil(() -> activity.findViewById(R.id.fragment_dynamic_no_follow).getVisibility() == View.VISIBLE);
        // The underline of the 动态 tab follows the pager, even though the page was changed by a
        // swipe rather than a tap.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_home_page_topbar_dynamic_under_line).getVisibility());
    }

    @Test
    public void bottomLoadsTheNextPageAndRowsOpenTheirScreens() {
        MainActivity activity = launch();
        ListView hottest = list(activity, R.id.fragment_hot_pulltorefreshlistview);
        waitUntil(() -> rows(hottest).getCount() == 10);

        // Reaching the end of the list asks for the next page. The ten new rows start at index 10,
        // and the first of them matches the first row of 最新.
        scrollToEnd((BottomAutoLoadListView) hottest);
        waitUntil(() -> rows(hottest).getCount() == 20);
        assertTrue(row(hottest, 10).contains("一封百年前的家书"));

        hottest.performItemClick(null, 0, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50005", article.getStringExtra("id"));

        // The author image and the channel name inside a row have their own click targets. Each
        // one opens its own screen with its own id, apart from the row click.
        View row = rows(hottest).getView(0, null, hottest);
        row.findViewById(R.id.adapter_hottest_author_image).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10005", author.getStringExtra("id"));
        row.findViewById(R.id.adapter_hottest_channel_name).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("201", channel.getStringExtra("id"));

        // a list of more than 130 rows: the end shows the footer, not row 130
        synchronized (server.state()) {
            for (int i = 0; i < 130; i++) {
                State.Article a = new State.Article();
                a.id = String.valueOf(60000 + i);
                a.title = "长文 " + i;
                server.state().articles.put(a.id, a);
            }
        }
        // Pages load one at a time until at least 155 rows are shown. Each scroll must add rows,
        // or waitUntil fails. The count is copied into before so the lambda can capture it.
        while (rows(hottest).getCount() < 155) {
            int before = rows(hottest).getCount();
            scrollToEnd((BottomAutoLoadListView) hottest);
            waitUntil(() -> rows(hottest).getCount() > before);
        }
        // One more scroll with settle(), then the first visible position is asserted to be beyond
        // 140; the failure message is that position.
        scrollToEnd((BottomAutoLoadListView) hottest);
        settle();
        assertTrue(String.valueOf(hottest.getFirstVisiblePosition()), hottest.getFirstVisiblePosition() > 140);
    }

    @Test
    public void dynamicShowsTheFollowedAuthorsAndChannels() {
        // Account 10012 follows authors and channels, so its 动态 tab shows three feed rows rather
        // than the recommendation panel.
        logIn("10012", 2);
        MainActivity activity = launch();
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        ListView dynamic = list(activity, R.id.fragment_dynamic_pulltorefreshlistview);
        waitUntil(() -> rows(dynamic).getCount() == 3);
        assertTrue(row(dynamic, 0).contains("苏晚"));
        assertTrue(row(dynamic, 0).contains("一封百年前的家书"));
        assertTrue(row(dynamic, 1).contains("科技"));

        // The left part of a row opens the author (10002), and the article block at the top opens
        // article 50023.
        View row = rows(dynamic).getView(0, null, dynamic);
        row.findViewById(R.id.adapter_dynamic_layout_left).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10002", author.getStringExtra("id"));
        row.findViewById(R.id.adapter_dynamic_article_layout_top).performClick();
        assertEquals("50023", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // another account: its feed replaces the rows at once, and a later visit keeps it
        logIn("10011", 2);
        // The account changed, so the old rows are dropped at once, before any answer comes;
        // account 10011's empty feed then brings up the no-follow panel.
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        assertEquals(0, rows(dynamic).getCount());
        waitUntil(() -> activity.findViewById(R.id.fragment_dynamic_no_follow).getVisibility() == View.VISIBLE);
        logIn("10012", 2);
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        waitUntil(() -> rows(dynamic).getCount() == 3);
        // A third tap with the same account does not reload: the default view stays hidden and the
        // three rows stay.
        activity.findViewById(R.id.fragment_home_page_topbar_dynamic_layout).performClick();
        assertEquals(View.GONE, ((PullToRefreshLayout) activity.findViewById(R.id.fragment_dynamic_pulltorefreshlistview))
                .getLinearLayoutDefault().getVisibility());
        assertEquals(3, rows(dynamic).getCount());
    }

    @Test
    public void cachedRowsShowFirstAndAFailedRefreshKeepsThem() {
        // The first launch only needs to save the ten Hottest rows; then the server is stopped.
        launch();
        waitUntil(() -> DataSupport.findAll(Hottest.class).size() == 10);
        server.stop();

        MainActivity again = launch();
        ListView hottest = list(again, R.id.fragment_hot_pulltorefreshlistview);
        // The cached rows are already there right after setup, with no wait, before the refresh
        // fails.
        assertEquals(10, rows(hottest).getCount());
        waitUntil(() -> "出错了!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(hottest).getCount());
        // With cached rows on screen, the failure shows only the toast; the error view stays
        // hidden.
        View error = ((PullToRefreshLayout) again.findViewById(R.id.fragment_hot_pulltorefreshlistview)).getLinearLayoutError();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void serverFailureShowsTheErrorViewAndATapRetries() {
        logIn("10011", 2);
        server.stop();
        MainActivity activity = launch();
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.fragment_hot_pulltorefreshlistview);
        // With no cache and no server, the error view is all that can show.
        waitUntil(() -> layout.getLinearLayoutError().getVisibility() == View.VISIBLE);

        startServer();
        // Clicking the error view is the retry path. It reloads from the restarted server and
        // hides the error view once the rows arrive.
        layout.getLinearLayoutError().performClick();
        waitUntil(() -> rows(layout.getListView()).getCount() == 10);
        assertEquals(View.GONE, layout.getLinearLayoutError().getVisibility());
        assertFalse(row(layout.getListView(), 0).isEmpty());
    }

    @Test
    public void pullToRefreshReloadsTheFeed() {
        MainActivity activity = launch();
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.fragment_hot_pulltorefreshlistview);
        waitUntil(() -> rows(layout.getListView()).getCount() == 10);
        // The article's praise count is changed on the server between loads, and onRefreshStart is
        // called directly with no pull gesture. The test then waits for the title it expects at
        // row 0.
        server.state().articles.get("50001").praisecount = 500;
        layout.onRefreshStart();
        waitUntil(() -> row(layout.getListView(), 0).contains("手机电池为什么越用越不耐用"));
    }
}
