/*
 * Checks the lists behind the 我 tab: followed people and channels, fans, favourites and the user's
 * own articles, each loaded from the test server once its activity is set up. The helpers find an
 * on-screen row by its visible text, tap it and return the activity it started, or answer the
 * unfollow confirm dialog. Follow state is checked on the server's own records, read under the
 * state's lock. The failure test stops the server first, then expects each button to flip at once
 * and flip back when the request fails.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.MeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我 tab's lists: follows, fans, favourites and my articles, each from its server path. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        // Reads a TextView's text by id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown row of the list that holds the text. */
    private static View row(Activity a, int listId, String text) {
        settle(); // the list lays out its new rows
        // Only rows currently attached as children are searched, so a row scrolled out of view is
        // not found. The error message prints the list's visible text to show what was there.
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + visibleText(list));
    }

    /** Taps the row of the list that holds the text; returns the screen it opened, or null. */
    private static Intent open(Activity a, int listId, String text) {
        AbsListView list = (AbsListView) a.findViewById(listId);
        View row = row(a, listId, text);
        // getPositionForView maps the attached child back to its adapter position, which can
        // differ from the child index once the list has headers or has scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Returns null when the tap starts no activity; the fans test relies on this for a
        // reader's row.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first line of the dialog's visible text is its message. Checking it makes sure the
        // unfollow confirmation is the dialog being answered.
        assertEquals("确定取消关注吗?", visibleText(dialog.getWindow().getDecorView()).split("\n")[0]);
        dialog.findViewById(R.id.dialog_textview_layout_btn_right).performClick();
    }

    private static int background(View v) {
        // The resource id the background was inflated from tells which icon is showing.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private boolean follows(String uid, String target, int type) {
        synchronized (server.state()) {
            // In these tests, type 1 marks following a person and type 2 following a channel.
            return server.state().has(server.state().follows, uid, target, type);
        }
    }

    @Test
    public void myFollowsShowsPeopleAndChannelsAndUnfollowsAndFollowsAgain() {
        logIn("10012", 2);
        final Activity a = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        // The tab labels show the counts, 2 people and 1 channel, once loading is done.
        waitUntil(() -> "关注的人(2)".equals(text(a, R.id.activity_myfollow_people)));
        assertEquals("关注的频道(1)", text(a, R.id.activity_myfollow_channel));

        Intent author = open(a, R.id.fragment_myfollow_people_listview, "苏晚");
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10002", author.getStringExtra("id"));
        Intent channel = open(a, R.id.fragment_myfollow_channel_gridview, "科技");
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("201", channel.getStringExtra("id"));

        View person = row(a, R.id.fragment_myfollow_people_listview, "苏晚").findViewById(R.id.adapter_myfollowpeople_follow);
        // Unfollowing asks for confirmation and following again does not, so only the first click
        // is followed by confirm().
        person.performClick();
        confirm();
        waitUntil(() -> !follows("10012", "10002", 1));
        person.performClick();
        waitUntil(() -> follows("10012", "10002", 1));

        TextView tech = (TextView) row(a, R.id.fragment_myfollow_channel_gridview, "科技").findViewById(R.id.adapter_myfollow_channel_follow);
        tech.performClick();
        confirm();
        // The label flips to 未关注 as soon as the dialog is confirmed, before the server answers;
        // the server record changes afterwards.
        assertEquals("未关注", tech.getText().toString());
        waitUntil(() -> !follows("10012", "201", 2));
        tech.performClick();
        assertEquals("已关注", tech.getText().toString());
        waitUntil(() -> follows("10012", "201", 2));
    }

    @Test
    public void myFansOpensWritersAndFollowsBack() {
        logIn("10001", 4);
        final Activity a = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        waitUntil(() -> "2".equals(text(a, R.id.activity_myfans_title_num)));

        // 苏晚 is a writer: her row opens her page and can be followed; 小红 is a reader
        Intent author = open(a, R.id.activity_myfans_listview, "苏晚");
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10002", author.getStringExtra("id"));
        // A reader's row starts no activity, and its follow button is INVISIBLE rather than GONE.
        assertNull(open(a, R.id.activity_myfans_listview, "小红"));
        assertEquals(View.INVISIBLE, row(a, R.id.activity_myfans_listview, "小红").findViewById(R.id.adapter_myfans_follow).getVisibility());

        View follow = row(a, R.id.activity_myfans_listview, "苏晚").findViewById(R.id.adapter_myfans_follow);
        // 10001 already follows 10002 at the start, so the first click is an unfollow and needs
        // confirming.
        assertTrue(follows("10001", "10002", 1));
        follow.performClick();
        confirm();
        waitUntil(() -> !follows("10001", "10002", 1));
        follow.performClick();
        waitUntil(() -> follows("10001", "10002", 1));
    }

    @Test
    public void aFollowOrUnfollowThatFailsGoesBack() {
        logIn("10001", 4);
        final Activity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        waitUntil(() -> "2".equals(text(fans, R.id.activity_myfans_title_num)));
        // Both screens and their buttons are captured under their own logins before the server
        // stops, so every click afterwards fails.
        final View fan = row(fans, R.id.activity_myfans_listview, "苏晚").findViewById(R.id.adapter_myfans_follow);
        logIn("10012", 2);
        final Activity a = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        waitUntil(() -> "关注的人(2)".equals(text(a, R.id.activity_myfollow_people)));
        final View person = row(a, R.id.fragment_myfollow_people_listview, "苏晚").findViewById(R.id.adapter_myfollowpeople_follow);
        final TextView tech = (TextView) row(a, R.id.fragment_myfollow_channel_gridview, "科技").findViewById(R.id.adapter_myfollow_channel_follow);
        server.stop();

        person.performClick();
        confirm();
        // The icon switches to the unfollow drawable at once, then back to follow once the request
        // fails.
        assertEquals(R.drawable.icon_myfans_unfollow, background(person));
        waitUntil(() -> background(person) == R.drawable.icon_myfans_follow);

        tech.performClick();
        confirm();
        assertEquals("未关注", tech.getText().toString());
        waitUntil(() -> "已关注".equals(tech.getText().toString()));

        // the fans list sends no more once the request fails: the icon goes back and stays
        fan.performClick();
        confirm();
        assertEquals(R.drawable.icon_myfans_unfollow, background(fan));
        waitUntil(() -> background(fan) == R.drawable.icon_myfans_follow);
    }

    @Test
    public void myFavouritesOpenTheArticle() {
        logIn("10012", 2);
        final Activity a = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
        waitUntil(() -> "2".equals(text(a, R.id.activity_mystore_title_num)));
        // visibleText covers every shown row, so this checks that the other favourite is listed
        // too.
        assertTrue(visibleText(a.findViewById(R.id.activity_mystore_listview)).contains("周末去菜市场"));

        Intent article = open(a, R.id.activity_mystore_listview, "一台旧电脑的第二次生命");
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50002", article.getStringExtra("id"));
    }

    @Test
    public void myArticlesShowTheirCountsAndOpen() {
        logIn("10001", 4);
        final Activity a = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        waitUntil(() -> "5".equals(text(a, R.id.activity_myarticle_title_num)));

        State.Article old = server.state().articles.get("50002"); // the newest: the first row
        ((AbsListView) a.findViewById(R.id.activity_myarticle_listview)).setSelection(0); // scrolled to the top
        // Selecting position 0 just before this scrolls the list to the top, so the newest
        // article's row is attached and row() can find it.
        View row = row(a, R.id.activity_myarticle_listview, old.title);
        // Each count is compared as text with the server's record for the article; the comment
        // count comes from the state's commentCount.
        assertEquals(old.skimcount + "", ((TextView) row.findViewById(R.id.adapter_myarticle_article_reader_count)).getText().toString());
        assertEquals(old.praisecount + "", ((TextView) row.findViewById(R.id.adapter_myarticle_article_praise_count)).getText().toString());
        assertEquals(old.storecount + "", ((TextView) row.findViewById(R.id.adapter_myarticle_article_store_count)).getText().toString());
        assertEquals(server.state().commentCount("50002") + "",
                ((TextView) row.findViewById(R.id.adapter_myarticle_article_comment_count)).getText().toString());

        Intent article = open(a, R.id.activity_myarticle_listview, old.title);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("50002", article.getStringExtra("id"));
    }

    @Test
    public void aListWithTheServerAwayShowsTheErrorViewAndATapRetries() {
        logIn("10001", 4);
        // The server is stopped before the activity is built, so the very first load fails.
        server.stop();
        final Activity a = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.activity_myfans_error).getVisibility() == View.VISIBLE);
        assertFalse(visibleText(a).contains("苏晚"));

        startServer();
        // After the restart, tapping the error view reloads the list; once the count reads 2, the
        // error view must be GONE.
        a.findViewById(R.id.activity_myfans_error).performClick();
        waitUntil(() -> "2".equals(text(a, R.id.activity_myfans_title_num)));
        assertEquals(View.GONE, a.findViewById(R.id.activity_myfans_error).getVisibility());
    }
}
