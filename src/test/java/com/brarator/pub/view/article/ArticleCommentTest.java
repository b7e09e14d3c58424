/*
 * Tests posting a top-level comment from ArticleActivity's comment bar. Its static helpers are
 * shared with CommentsTest: logIn logs in reader 10011 with a display name, openArticle opens an
 * article and completes its page load, and send types into the bottom input dialog and taps send.
 * The tests check what the dialog and toast do, the comment stored on the server, and the comment
 * count and list on the page.
 */
package com.brarator.pub.view.article;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.common.CiticApplication;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 of "Comments and replies": a comment posted from the article page's comment bar. */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest extends ServerTestBase {

    /** Logs in the seed reader 小明 (10011) the way LoginRequest leaves the user. */
    static void logIn() {
        // The name is set before logging in so the new comment row can show it. The first test
        // expects that row to start with this name.
        CiticApplication.user.setName("小明");
        logIn("10011", 2);
    }

    /** Opens the article as the lists do and lets its page finish loading. */
    static ArticleActivity openArticle(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", id);
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.activity_article_webview);
        // Polls until the activity has loaded the article HTML into the WebView.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // the body is loaded: the WebView tells its client the page finished
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        return activity;
    }

    /** Types the text into the bottom input dialog and taps send. */
    static void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.custom_bottom_input_dialog_edittext)).setText(text);
        // send does not wait for the reply, so callers poll for the result toast afterwards.
        dialog.findViewById(R.id.custom_bottom_input_dialog_button_send).performClick();
    }

    @Test
    public void postsACommentThatTheServerStoresAndThePageShowsFirst() {
        logIn();
        ArticleActivity activity = openArticle("50002");
        TextView num = (TextView) activity.findViewById(R.id.activity_article_comment_num);
        assertEquals("(4)", num.getText().toString());

        activity.findViewById(R.id.activity_article_bottomview_comment_input_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Whitespace-only text is refused at once with the empty-input toast, without waiting for
        // the server, and the same dialog is used for the next send.
        send(dialog, "  ");
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());

        send(dialog, "修好了再用五年");
        waitUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored comment is found by its content. parentid "0" marks a comment on the article
        // itself, while replies in CommentsTest carry their parent comment's id.
        State.Comment stored = null;
        for (State.Comment c : server.state().comments.values()) {
            if ("修好了再用五年".equals(c.content)) stored = c;
        }
        assertEquals("50002", stored.articleid);
        assertEquals("0", stored.parentid);
        assertEquals("10011", stored.uid);
        // After a successful post the count goes from (4) to (5), the new comment is the first
        // child of the list, and the dialog is closed.
        assertEquals("(5)", num.getText().toString());
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.activity_article_comment_list_layout);
        String first = visibleText(list.getChildAt(0));
        assertTrue(first, first.startsWith("小明\n") && first.contains("修好了再用五年"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aVisitorIsSentToLoginAndAFailedPostSaysSo() {
        // With no one logged in, the comment bar opens LoginActivity instead of the input dialog.
        ArticleActivity activity = openArticle("50002");
        activity.findViewById(R.id.activity_article_bottomview_comment_input_layout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        logIn();
        activity.findViewById(R.id.activity_article_bottomview_comment_input_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Removing the article from server state makes the post fail. The page then keeps the
        // count at (4), leaves the dialog showing and keeps the comment area visible.
        server.state().articles.remove("50002");
        send(dialog, "还在吗");
        waitUntil(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("(4)", ((TextView) activity.findViewById(R.id.activity_article_comment_num)).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_article_comment_layout_in).getVisibility());
    }
}
