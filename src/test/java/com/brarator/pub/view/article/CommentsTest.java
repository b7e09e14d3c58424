/*
 * Tests the comment list page CommentActivity and the single-comment page CommentSCommentActivity,
 * both reached from article 50002 through ArticleCommentTest's helpers. Rows are found by the name
 * they show: positionOf builds each row through the adapter and compares its name view, so a row
 * is found even when it is off screen. Posted comments are then looked up in server state by
 * content to check their article id and parent id. A comment on the article has parent "0", and a
 * reply has the id of the comment it answers.
 */
package com.brarator.pub.view.article;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.brarator.pub.view.user.LoginActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 4 of "Comments and replies": an article's comments, replies to one, and one comment's page. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends ServerTestBase {

    /** The adapter position of the row whose name is the given one (-1 if none). */
    private static int positionOf(ListView list, int nameId, String name) {
        // Goes through every adapter position, header positions included. The null check skips
        // rows that have no view with that id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) rowAt(list, i).findViewById(nameId);
            if (t != null && name.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    /** The row at a position as the list's adapter binds it (the list may show only part of it). */
    private static View rowAt(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate and bind a new view each time,
        // bound to the data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static View row(ListView list, int nameId, String name) {
        int position = positionOf(list, nameId, name);
        return position < 0 ? null : rowAt(list, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fails right away, naming the missing content, instead of returning null and failing later
     * with a NullPointerException.
     */
    private static State.Comment stored(State state, String content) {
        for (State.Comment c : state.comments.values()) {
            if (content.equals(c.content)) return c;
        }
        throw new AssertionError("not stored: " + content);
    }

    private static ListView listOf(CommentActivity activity) {
        return ((PullToRefreshLayout) activity.findViewById(R.id.activity_comment_listview)).getListView();
    }

    /** Opens CommentActivity from the article's comment block, as a reader does. */
    private CommentActivity openFromArticle() {
        ArticleCommentTest.logIn();
        ArticleActivity article = ArticleCommentTest.openArticle("50002");
        // Tapping the article's comment block must start CommentActivity. The test builds the page
        // from that same intent and waits until a known commenter's row has loaded.
        article.findViewById(R.id.activity_article_comment_layout).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        final ListView list = listOf(activity);
        waitUntil(() -> row(list, R.id.adapter_comment_name, "小红") != null);
        return activity;
    }

    @Test
    public void listsTheArticlesCommentsAndPostsOne() throws Exception {
        CommentActivity activity = openFromArticle();
        ListView list = listOf(activity);
        View red = row(list, R.id.adapter_comment_name, "小红");
        assertEquals("旧电脑装个 Linux 真的还能用很多年。", text(red, R.id.adapter_comment_content));
        // The expected time is built from the seed timestamp through CommonUtils, so it matches
        // whatever format getRuleTime produces.
        assertEquals(CommonUtils.getRuleTime(CommonUtils.stringToLong("2024-05-02 09:10:00", "yyyy-MM-dd HH:mm:ss")),
                text(red, R.id.adapter_comment_time));
        // This row has a reply count of 2 with both replies shown inline, and its third reply slot
        // and praise image are hidden. The other commenter's row shows 0 replies.
        assertEquals("2", text(red, R.id.adapter_comment_comment_num));
        assertEquals("林夕  回复:", text(red, R.id.adapter_comment_commentscomment_title1));
        assertEquals("是的，换个固态硬盘效果更明显。", text(red, R.id.adapter_comment_commentscomment_content1));
        assertEquals("同感。", text(red, R.id.adapter_comment_commentscomment_content2));
        assertEquals(View.GONE, red.findViewById(R.id.adapter_comment_commentscomment_title3).getVisibility());
        assertEquals(View.GONE, red.findViewById(R.id.adapter_comment_praise_img).getVisibility());
        assertEquals("0", text(row(list, R.id.adapter_comment_name, "小明"), R.id.adapter_comment_comment_num));

        // The bottom bar opens the input dialog. The new comment is stored for article 50002 with
        // parentid "0" and shows in the first row after the list's headers.
        activity.findViewById(R.id.acitivity_comment_bottom).performClick();
        ArticleCommentTest.send(ShadowDialog.getLatestDialog(), "第三条评论");
        waitUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        State.Comment c = stored(server.state(), "第三条评论");
        assertEquals("50002", c.articleid);
        assertEquals("0", c.parentid);
        // getHeaderViewsCount gives the adapter position of the first real row, which is where the
        // newest comment is expected.
        assertEquals("第三条评论", text(rowAt(list, list.getHeaderViewsCount()), R.id.adapter_comment_content));
    }

    @Test
    public void tappingACommentersNameRepliesToThatComment() {
        CommentActivity activity = openFromArticle();
        // Tapping the commenter's name, not the whole row, opens the dialog with a reply hint
        // naming that commenter. The reply is stored for reader 10011 with parentid 70001, that
        // comment's id.
        row(listOf(activity), R.id.adapter_comment_name, "小红").findViewById(R.id.adapter_comment_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("回复 小红",
                ((EditText) dialog.findViewById(R.id.custom_bottom_input_dialog_edittext)).getHint().toString());
        ArticleCommentTest.send(dialog, "我也换了固态");
        waitUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        State.Comment c = stored(server.state(), "我也换了固态");
        assertEquals("50002", c.articleid);
        assertEquals("70001", c.parentid);
        assertEquals("10011", c.uid);
    }

    @Test
    public void oneCommentWithItsRepliesTakesAReply() {
        CommentActivity comments = openFromArticle();
        ListView list = listOf(comments);
        int position = positionOf(list, R.id.adapter_comment_name, "小红");
        // The tap passes the bound row, its position and its item id, as a real tap would. The
        // intent it starts carries the article id and comment id 70001.
        list.performItemClick(rowAt(list, position), position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(comments).getNextStartedActivity();
        assertEquals("50002", intent.getStringExtra("articleid"));
        assertEquals("70001", intent.getStringExtra("id"));

        // The single-comment page loads asynchronously, so the test waits for the comment text
        // before it checks the name, the two known repliers, and the praise image hidden on reply
        // rows.
        final CommentSCommentActivity activity =
                Robolectric.buildActivity(CommentSCommentActivity.class, intent).setup().get();
        final TextView content = (TextView) activity.findViewById(R.id.layout_comment_scomment_content);
        waitUntil(() -> content.getText().length() > 0);
        assertEquals("旧电脑装个 Linux 真的还能用很多年。", content.getText().toString());
        assertEquals("小红", ((TextView) activity.findViewById(R.id.layout_comment_scomment_name)).getText().toString());
        final ListView replies =
                ((PullToRefreshLayout) activity.findViewById(R.id.activity_comment_scomment_listview)).getListView();
        View lin = row(replies, R.id.adapter_commentscomment_name, "林夕");
        assertEquals("是的，换个固态硬盘效果更明显。", text(lin, R.id.adapter_commentscomment_content));
        assertEquals(View.GONE, lin.findViewById(R.id.adapter_commentscomment_praise_img).getVisibility());
        assertNotNull(row(replies, R.id.adapter_commentscomment_name, "苏晚"));

        // A reply sent from this page must show up in its list under the logged-in reader's name
        // and be stored with parent 70001.
        activity.findViewById(R.id.activity_comment_scomment_bottom).performClick();
        ArticleCommentTest.send(ShadowDialog.getLatestDialog(), "谢谢分享");
        waitUntil(() -> row(replies, R.id.adapter_commentscomment_name, "小明") != null);
        assertEquals("70001", stored(server.state(), "谢谢分享").parentid);
        assertEquals("谢谢分享", text(row(replies, R.id.adapter_commentscomment_name, "小明"),
                R.id.adapter_commentscomment_content));
    }

    @Test
    public void aVisitorIsSentToLoginFromTheCommentPages() {
        // With no logIn, both the bottom bar and a commenter's photo send the visitor to
        // LoginActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "50002");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        final ListView list = listOf(comments);
        waitUntil(() -> row(list, R.id.adapter_comment_name, "小红") != null);
        comments.findViewById(R.id.acitivity_comment_bottom).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        row(list, R.id.adapter_comment_name, "小红").findViewById(R.id.adapter_comment_photo).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentPageThatCannotLoadShowsItsErrorView() {
        // Article 59999 and comment 79999 are not in server state, so each page is expected to
        // show its PullToRefreshLayout error view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "59999");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        final View error = ((PullToRefreshLayout) comments.findViewById(R.id.activity_comment_listview)).getLinearLayoutError();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        intent = new Intent(RuntimeEnvironment.getApplication(), CommentSCommentActivity.class)
                .putExtra("articleid", "50002").putExtra("id", "79999");
        CommentSCommentActivity one = Robolectric.buildActivity(CommentSCommentActivity.class, intent).setup().get();
        final View error2 = ((PullToRefreshLayout) one.findViewById(R.id.activity_comment_scomment_listview)).getLinearLayoutError();
        waitUntil(() -> error2.getVisibility() == View.VISIBLE);
    }
}
