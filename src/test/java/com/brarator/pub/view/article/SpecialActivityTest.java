/*
 * Tests the special-topic screen: it opens SpecialActivity with an "id" extra and then reads the
 * list inside its PullToRefreshLayout. The open, pull and rows helpers chain together, so each
 * test builds the activity once and then keeps looking views up from it. The data comes from the
 * stub server set up by ServerTestBase. Known id 301 fills a header and the article rows, and a
 * row click starts ArticleActivity. Unknown id 399 ends in the layout's error view and an error
 * toast.
 */
package com.brarator.pub.view.article;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.other.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SpecialActivity opened with the "id" a type-2 banner sends, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest extends ServerTestBase {

    /**
     * setup() drives the activity through create, start and resume, so the load has started by the
     * time the activity is returned.
     */
    private static Activity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
    }

    private static PullToRefreshLayout pull(Activity a) {
        return (PullToRefreshLayout) a.findViewById(R.id.activity_special_pulltorefreshlistview);
    }

    /**
     * Unwraps the HeaderViewListAdapter so that counts and positions cover only the data rows; the
     * header rows are left out.
     */
    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) pull(a).getListView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void specialShowsItsNameDescriptionAndArticlesAndARowOpensTheArticle() {
        Activity a = open("301");
        ListView list = pull(a).getListView();
        // Position 0 of the outer adapter, which still includes the header, is the header view; it
        // is read at once, before the rows arrive.
        View header = list.getAdapter().getView(0, null, list);
        waitUntil(() -> rows(a).getCount() == 4);
        assertEquals("城市漫步", ((TextView) header.findViewById(R.id.layout_special_name)).getText().toString());
        assertEquals("在熟悉的城市里重新出发", ((TextView) header.findViewById(R.id.layout_special_des)).getText().toString());
        assertTrue(visibleText(rows(a).getView(1, null, list)).contains("老电影里的上海"));

        // List positions count the header at 0, but rows() does not. With one header, position 2
        // is wrapped row 1, the same row whose title was checked just above.
        list.performItemClick(null, 2, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50008", article.getStringExtra("id"));
    }

    @Test
    public void unknownSpecialShowsTheErrorView() {
        Activity a = open("399");
        // The test waits on the error view rather than on the toast, because the view shows only
        // once the failed reply has been handled.
        waitUntil(() -> pull(a).getLinearLayoutError().getVisibility() == View.VISIBLE);
        assertEquals("出错了!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pull(a).getLinearLayoutDefault().getVisibility());
    }
}
