/*
 * Tests AuthorActivity, the author profile page, against the server from ServerTestBase. Its list
 * sits in a PullToRefreshLayout: position 0 of the ListView adapter is the profile header, and the
 * adapter wrapped inside HeaderViewListAdapter holds only the author's article rows. Tests open
 * the page either from an article's author photo or directly with an "id" extra. They wait for the
 * asynchronous loads with waitUntil, then check the views, the resource behind the follow icon,
 * and the follow rows in server state.
 */
package com.brarator.pub.view.article;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.other.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AuthorActivity opened the way its callers open it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest extends ServerTestBase {

    private static PullToRefreshLayout pull(Activity a) {
        return (PullToRefreshLayout) a.findViewById(R.id.activity_author_pulltorefreshlistview);
    }

    /**
     * Builds the header from the adapter at position 0 with no convertView, so each call is bound
     * to the data loaded at that moment.
     */
    private static View header(Activity a) {
        ListView list = pull(a).getListView();
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Unwraps the HeaderViewListAdapter so counts and positions leave out the header.
     */
    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) pull(a).getListView().getAdapter()).getWrappedAdapter();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Tells images apart by the drawable resource id recorded by the Robolectric shadow.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static Activity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
    }

    @Test
    public void authorRowOfAnArticleOpensTheProfileAndItsArticles() {
        // Follows the real path: open article 50002, complete its page load, tap the author photo,
        // and build AuthorActivity from the exact intent the article started.
        Intent toArticle = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", "50002");
        Activity article = Robolectric.buildActivity(ArticleActivity.class, toArticle).setup().get();
        WebView web = (WebView) article.findViewById(R.id.activity_article_webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertTrue(visibleText(article).contains("林夕"));
        article.findViewById(R.id.activity_article_topview_bottom_photo).performClick();
        Intent toAuthor = shadowOf(article).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), toAuthor.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(AuthorActivity.class, toAuthor).setup().get();
        waitUntil(() -> "林夕".equals(text(header(a), R.id.layout_author_title_name)));
        View h = header(a);
        assertEquals(View.VISIBLE, h.findViewById(R.id.layout_author_title_writer).getVisibility());
        assertEquals(R.drawable.icon_sex_m, icon((ImageView) h.findViewById(R.id.layout_author_title_sex)));
        // The follow and fan counts come from server state's own counting, while the article count
        // for author 10001 is fixed at 5.
        assertEquals(String.valueOf(server.state().followCount("10001")), text(h, R.id.layout_author_title_follow_count));
        assertEquals(String.valueOf(server.state().fansCount("10001")), text(h, R.id.layout_author_title_fans));
        assertEquals("5", text(h, R.id.layout_author_title_article));
        assertEquals("写城市与人", text(h, R.id.layout_author_title_describer));
        assertEquals(5, rows(a).getCount());
        ListView list = pull(a).getListView();
        assertTrue(visibleText(rows(a).getView(0, null, list)).contains("一台旧电脑的第二次生命"));

        // Position 1 of the full list is the first article row, because position 0 is the header.
        // It must open article 50002.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("50002", next.getStringExtra("id"));
    }

    @Test
    public void followButtonStartsFromTheLoadedStateAndEveryTapReachesTheServer() {
        // 小红 follows 林夕 in the seed
        CiticApplication.user.setUserID("10012");
        // The viewer is picked by setting the user ID directly. The follow icon appears only after
        // the author loads, so the test waits for it to become visible.
        Activity a = open("10001");
        ImageView follow = (ImageView) a.findViewById(R.id.activity_author_follow);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_author_follow, icon(follow));

        // the first tap asks to unfollow
        follow.performClick();
        // Pressing the dialog's right button switches the icon to unfollowed at once, before the
        // server removes the type-1 follow row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_layout_btn_right).performClick();
        assertEquals(R.drawable.icon_author_unfollow, icon(follow));
        waitUntil(() -> !server.state().has(server.state().follows, "10012", "10001", 1));

        // The next tap follows without any dialog, flips the icon back at once, and the follow is
        // then stored again.
        follow.performClick();
        assertEquals(R.drawable.icon_author_follow, icon(follow));
        waitUntil(() -> server.state().has(server.state().follows, "10012", "10001", 1));
    }

    @Test
    public void aRefusedFollowPutsTheIconBack() {
        // 林夕 on his own page: the server refuses to follow oneself
        CiticApplication.user.setUserID("10001");
        // Author 10001 views their own page, which starts unfollowed. The tap flips the icon to
        // followed right away, and the server's refusal flips it back. The last tap must flip to
        // followed again, which shows that the page's follow flag was reset along with the icon.
        Activity a = open("10001");
        ImageView follow = (ImageView) a.findViewById(R.id.activity_author_follow);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_author_unfollow, icon(follow));

        follow.performClick();
        assertEquals(R.drawable.icon_author_follow, icon(follow));
        waitUntil(() -> icon(follow) == R.drawable.icon_author_unfollow);
        // and the next tap follows again rather than asking to unfollow
        follow.performClick();
        assertEquals(R.drawable.icon_author_follow, icon(follow));
    }

    @Test
    public void unknownAuthorShowsTheErrorViewAndItsTapRetries() {
        // Author 19999 is not in server state, so the error view appears. The user is then added
        // inside a block synchronized on the state, the same lock the other tests use when they
        // edit server data. A tap on the error view reloads the page, hiding the error view and
        // showing the default one.
        Activity a = open("19999");
        waitUntil(() -> pull(a).getLinearLayoutError().getVisibility() == View.VISIBLE);

        synchronized (server.state()) {
            stubs.server.State.User u = new stubs.server.State.User();
            u.id = "19999";
            u.nikename = "新人";
            server.state().users.put(u.id, u);
        }
        pull(a).getLinearLayoutError().performClick();
        waitUntil(() -> "新人".equals(text(header(a), R.id.layout_author_title_name)));
        assertEquals(View.GONE, pull(a).getLinearLayoutError().getVisibility());
        assertEquals(View.VISIBLE, pull(a).getLinearLayoutDefault().getVisibility());
    }
}
