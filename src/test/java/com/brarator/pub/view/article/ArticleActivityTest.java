/*
 * Tests ArticleActivity against the server from ServerTestBase, with user 10011 logged in as type
 * 2 before every test. Each test opens the page through open, which waits for the article HTML to
 * reach the WebView and then calls the WebView client's onPageFinished itself. Only after that are
 * the article's views checked. Follow, praise and favourite taps are checked on screen and in
 * server.state(), and the server side is polled with waitUntil because the requests finish
 * asynchronously.
 */
package com.brarator.pub.view.article;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article page, opened with "id" as the feeds open it, read by 小明 (10011), who praised 50002 and follows nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest extends ServerTestBase {

    @Before
    public void login() {
        // Runs before every test, so each one starts logged in as 10011 with user type 2.
        logIn("10011", 2);
    }

    /** Opens the article and, once its HTML is in the WebView, reports the page as finished. */
    private ArticleActivity open(Intent intent) {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.activity_article_webview);
        // onPageFinished is sent only after loadDataWithBaseURL has been called, in the same order
        // a real WebView would report it.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        return activity;
    }

    private ArticleActivity open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", id));
    }

    /**
     * Reads a TextView's text as a String so assertEquals can compare it.
     */
    private static String text(ArticleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first from root and returns the first TextView whose text equals the label,
     * or null if none matches. contentEquals compares the CharSequence directly without calling
     * toString. It is used to find a dialog's confirm button by its label.
     */
    private static View button(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void pageShowsContentAuthorCommentsPraisesAndRelated() {
        ArticleActivity a = open("50002");
        WebView web = (WebView) a.findViewById(R.id.activity_article_webview);
        // The body check looks for a sentence from the content of article 50002, which shows the
        // server's HTML was loaded.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("这是《一台旧电脑的第二次生命》的正文"));
        assertEquals("林夕", text(a, R.id.activity_article_topview_bottom_name));
        assertEquals("(4)", text(a, R.id.activity_article_comment_num));
        String comments = visibleText(a.findViewById(R.id.activity_article_comment_list_layout));
        assertTrue(comments.contains("我家那台也是这样复活的。") && comments.contains("旧电脑装个 Linux 真的还能用很多年。"));
        // The expected praise count comes from server state instead of a fixed number, so it stays
        // in step with the seed data.
        assertEquals("(" + server.state().articles.get("50002").praisecount + ")", text(a, R.id.activity_article_praise_num));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.activity_article_praise_photo)).getAdapter().getItemCount());
        assertEquals("版权声明", text(a, R.id.activity_article_copyright_title));

        ListView related = (ListView) a.findViewById(R.id.activity_article_relate_article_listview);
        assertEquals(3, related.getAdapter().getCount());
        // A position with no view is enough for the list's item listener. The first related item
        // must open ArticleActivity for article 50005.
        related.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("50005", next.getStringExtra("id"));

        // Tapping the author photo must start AuthorActivity with the author's id, 10001.
        a.findViewById(R.id.activity_article_topview_bottom_photo).performClick();
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10001", author.getStringExtra("id"));
    }

    @Test
    public void followAndUnfollowTheAuthorWithTheConfirmDialog() {
        ArticleActivity a = open("50002");
        State s = server.state();
        // The first tap stores a type-1 follow from 10011 to 10001. The second tap comes only
        // after that follow exists, so it must bring up the unfollow confirmation instead of
        // following again.
        a.findViewById(R.id.activity_article_topview_bottom_follow).performClick();
        waitUntil(() -> s.find(s.follows, "10011", "10001", 1) != null);
        answered();
        settle();

        a.findViewById(R.id.activity_article_topview_bottom_follow).performClick();
        // The dialog has no id to look it up by, so its decor view is searched for the question
        // text and for the confirm button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(visibleText(dialog).contains("确定取消关注吗?"));
        button(dialog, "确定").performClick();
        waitUntil(() -> s.find(s.follows, "10011", "10001", 1) == null);
    }

    @Test
    public void praiseAndFavouriteToggleOnTheServer() {
        ArticleActivity a = open("50002");
        State s = server.state();
        // Reader 10011 has already praised 50002, so the first tap removes the praise. For
        // example, with praisecount 3 the label goes from (3) to (2), the stored count drops to 2,
        // and the second tap brings back (3).
        View praise = a.findViewById(R.id.activity_article_bottomview_praise_layout);
        int count = s.articles.get("50002").praisecount;
        praise.performClick();
        // This is checked right after the click, with no wait, so the on-screen count must change
        // before the server replies.
        assertEquals("(" + (count - 1) + ")", text(a, R.id.activity_article_praise_num));
        waitUntil(() -> s.find(s.praises, "10011", "50002", 0) == null);
        assertEquals(count - 1, s.articles.get("50002").praisecount);
        settle();
        praise.performClick();
        waitUntil(() -> s.find(s.praises, "10011", "50002", 0) != null);
        assertEquals("(" + count + ")", text(a, R.id.activity_article_praise_num));

        // The first tap on favourite must store a favourite for 10011 and the second must remove
        // it. Only server state is checked here.
        View store = a.findViewById(R.id.activity_article_bottomview_store_layout);
        store.performClick();
        waitUntil(() -> s.find(s.favourites, "10011", "50002", 0) != null);
        settle();
        store.performClick();
        waitUntil(() -> s.find(s.favourites, "10011", "50002", 0) == null);
    }

    @Test
    public void bookstoreLinksAndContentLinksOpenTheBrowser() {
        // Article 50007 has bookstore data. Its bookstore block shows, the third online store is
        // hidden, and the second one opens BrowserActivity with a url ending in /page/store/2.
        ArticleActivity a = open("50007");
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_article_relate_bookstore).getVisibility());
        assertEquals("《城市书店地图》", text(a, R.id.activity_article_relate_bookstore_des));
        assertEquals(View.GONE, a.findViewById(R.id.activity_article_relate_onlinestore_3).getVisibility());
        a.findViewById(R.id.activity_article_relate_onlinestore_2).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra("url").endsWith("/page/store/2"));

        WebView web = (WebView) a.findViewById(R.id.activity_article_webview);
        // An http link in the body is taken over (shouldOverrideUrlLoading returns true) and
        // opened in BrowserActivity with the same url. A mailto link starts no activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/a"));
        assertEquals("http://example.org/a", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.org");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareAndBack() {
        // Sharing shows a success toast. On an ordinary open, back only finishes the page. When
        // the page is opened with the extra tpye set to "1", back also starts MainActivity.
        ArticleActivity a = open("50002");
        a.findViewById(R.id.activity_article_bottomview_share_layout).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.activity_article_topview_back).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ArticleActivity fromPush = open(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("id", "50002").putExtra("tpye", "1"));
        fromPush.findViewById(R.id.activity_article_topview_back).performClick();
        assertTrue(fromPush.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndATapRetries() {
        server.stop();
        // The page is built directly instead of through open, because open would wait for HTML
        // that cannot come while the server is stopped.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", "50002")).setup().get();
        View error = a.findViewById(R.id.activity_article_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        // After the server restarts, a tap on the error view retries the load. Once the page
        // finishes, the error view is gone and the author name is filled in.
        startServer();
        error.performClick();
        WebView web = (WebView) a.findViewById(R.id.activity_article_webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // As in open, onPageFinished is sent by hand once the HTML has been loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(View.GONE, error.getVisibility());
        assertNotNull(server.state().articles.get("50002"));
        assertEquals("林夕", text(a, R.id.activity_article_topview_bottom_name));
    }
}
