/*
 * Covers the 我的评论 screen reached from the 我 tab. A logged-in reader sees the articles they
 * commented on, with their own comment and the replies to it, and tapping a row opens that
 * article's comment page. A visitor is sent to login instead, and with the server stopped the
 * screen shows its error view.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.article.CommentActivity;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 of "Comments and replies": 我的评论, opened from the 我 tab. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest extends ServerTestBase {

    private static String text(View row, int id) {
        // Reads the text of a TextView inside a list row, by id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps 我的评论 on the 我 tab and answers the screen it starts. */
    private static Intent tapMyComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each settle runs pending work, so the 我 tab and its 我的评论 entry are in place before the
        // next click.
        settle();
        main.findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        settle();
        main.findViewById(R.id.fragment_me_my_comment).performClick();
        // Returns whatever MainActivity started next: MyCommentActivity for a logged-in user,
        // LoginActivity for a visitor.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheArticlesICommentedOnWithMyCommentsAndTheReplies() {
        CiticApplication.user.setName("小红");
        logIn("10012", 2);
        Intent intent = tapMyComments();
        assertEquals(MyCommentActivity.class.getName(), intent.getComponent().getClassName());
        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_mycomment_listview);
        // The adapter count includes header and footer views, so the wait ends only once at least
        // one data row has arrived.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        // newest first: 50007, then 50002 (my comment there, and the replies by 苏晚 and 林夕)
        int position = list.getHeaderViewsCount() + 1;
        // Adapter positions count the header views first, so header count plus 1 is the second
        // data row, the one for article 50002.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("一台旧电脑的第二次生命", text(row, R.id.adapter_mycomment_article_title));
        assertEquals("林夕", text(row, R.id.adapter_mycomment_author));
        assertEquals("旧电脑装个 Linux 真的还能用很多年。", text(row, R.id.adapter_mycomment_comment_item1_content));
        // Two replies give 评论+2. Only two reply slots are filled, so the third reply layout is
        // GONE.
        assertEquals("评论+2", text(row, R.id.adapter_mycomment_comment_comment_num));
        assertEquals("同感。", text(row, R.id.adapter_mycomment_comment_comment_item1_content));
        assertEquals("是的，换个固态硬盘效果更明显。", text(row, R.id.adapter_mycomment_comment_comment_item2_content));
        assertEquals(View.GONE, row.findViewById(R.id.adapter_mycomment_comment_comment_item3_layout).getVisibility());

        // performItemClick goes through the list's item-click listener with the row, its position
        // and its id, just as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("50002", open.getStringExtra("id"));
    }

    @Test
    public void aVisitorIsSentToLoginAndAnUnreachableServerShowsTheErrorView() {
        // No logIn has run in this test, so the tap leads to LoginActivity rather than the comment
        // list.
        assertEquals(LoginActivity.class.getName(), tapMyComments().getComponent().getClassName());

        server.stop();
        // The activity is built from an explicit intent, because tapping the entry as a visitor
        // would open login instead.
        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class)).setup().get();
        final View error = activity.findViewById(R.id.activity_mycomment_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
    }
}
