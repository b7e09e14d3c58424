/*
 * Tests SystemInfoActivity against the server's message list and the local SystemInfo table read
 * through DataSupport. openWithMessages builds the screen and returns only once the list adapter
 * holds the expected number of rows, so every check runs after the fetch has landed. tap clicks a
 * row and returns the intent it started, and unread counts the adapter items whose isRead is
 * false. The tests cover newest-first order, read marks from taps and from the mark-all dialog,
 * read state that survives reopening alongside newer messages, and the empty view when the server
 * is stopped.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;
import com.brarator.pub.view.other.BrowserActivity;
import com.pg.db.crud.DataSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SystemInfoActivity: the server's messages (/user/v1/get_system_info), read state kept locally. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest extends ServerTestBase {

    private static Activity openWithMessages(final int count) {
        final Activity a = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        // Waits on the adapter count, because a successful load shows no toast to wait for.
        // settle() then lets work queued after the data arrived finish before the rows are
        // inspected.
        waitUntil(() -> list(a).getAdapter().getCount() == count);
        settle();
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.activity_systeminfo_listview);
    }

    private static SystemInfo item(Activity a, int position) {
        return (SystemInfo) list(a).getAdapter().getItem(position);
    }

    /** Taps the row; returns the screen it opened, or null. */
    private static Intent tap(Activity a, int position) {
        ListView l = list(a);
        // getChildAt counts the rows currently laid out, so position is used as the child index,
        // the adapter position and the id alike.
        l.performItemClick(l.getChildAt(position), position, position);
        settle();
        // getNextStartedActivity removes the next queued intent and returns it, so a tap that
        // opens nothing returns null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int unread(Activity a) {
        int n = 0;
        // Reads read state from the adapter's items, not from the screen text.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) if (!item(a, i).isRead()) n++;
        return n;
    }

    @Test
    public void messagesShowNewestFirstATapReadsAndOpensAndAllCanBeMarkedRead() {
        Activity a = openWithMessages(5);
        // In newest-first order, position 0 holds 五月活动 and position 4, the last of five, holds
        // 欢迎使用.
        assertEquals("五月活动", item(a, 0).getTitle());
        assertEquals("欢迎使用", item(a, 4).getTitle());
        assertEquals(5, unread(a));
        assertTrue(visibleText(list(a).getChildAt(0)).contains("未读"));

        // 五月活动 has a page: it opens in the browser; 版本更新说明 has none
        Intent browser = tap(a, 0);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The URL is url_host plus /page/message/ plus the message id, 5 here, under the extra key
        // url.
        assertEquals(a.getString(R.string.url_host) + "/page/message/5", browser.getStringExtra("url"));
        assertTrue(visibleText(list(a).getChildAt(0)).contains("已读"));
        // Row 1 has no page, so the tap starts nothing but still marks the row read. Two taps take
        // unread from 5 to 3.
        assertNull(tap(a, 1));
        assertEquals(3, unread(a));
        // Tapping changes stored rows without adding any: five fetched, five stored.
        assertEquals(5, DataSupport.findAll(SystemInfo.class).size()); // every fetched message is kept

        assertEquals(View.VISIBLE, a.findViewById(R.id.acitivity_systeminfo_ignore).getVisibility());
        a.findViewById(R.id.acitivity_systeminfo_ignore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).startsWith("确定要全部标记已读吗?"));
        // Confirming must clear read state both in the adapter and in every stored row, checked on
        // the next lines.
        dialog.findViewById(R.id.dialog_textview_layout_btn_right).performClick();
        settle();
        assertEquals(0, unread(a));
        assertFalse(visibleText(list(a)).contains("未读"));
        List<SystemInfo> kept = DataSupport.findAll(SystemInfo.class);
        assertEquals(5, kept.size());
        for (SystemInfo m : kept) assertTrue(m.getTitle(), m.isRead());
    }

    @Test
    public void reopeningKeepsEveryMessageWithItsReadStateAndAddsOnlyNewerOnes() {
        Activity a = openWithMessages(5);
        tap(a, 2);
        // Each reopen builds a new activity. Row 2 is still read, so read state comes from the
        // local table and is not reset by the fresh fetch: 5 − 1 = 4 unread.
        a = openWithMessages(5);
        assertEquals(4, unread(a));
        assertTrue(item(a, 2).isRead());

        State.Message news = new State.Message();
        news.id = "6";
        news.title = "六月活动";
        news.time = State.now();
        // Adds message 6 while holding the state object's lock. It is stamped with State.now(), so
        // it sorts above the five older messages.
        synchronized (server.state()) {
            server.state().messages.put(news.id, news);
        }
        a = openWithMessages(6);
        assertEquals("六月活动", item(a, 0).getTitle());
        // The new message heads the list unread, and the old read mark survives: 6 rows, 5 unread.
        assertEquals(5, unread(a));
        assertFalse(item(a, 0).isRead());
    }

    @Test
    public void withNoMessagesAndTheServerAwayTheEmptyViewShows() {
        // Stopping the server before the build makes the fetch fail. With no messages to show, the
        // default view must appear and the mark-all button stay hidden.
        server.stop();
        final Activity a = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_systeminfo_default).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.acitivity_systeminfo_ignore).getVisibility());
    }
}
