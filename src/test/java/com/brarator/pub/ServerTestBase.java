package com.brarator.pub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.user.model.User;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.OkHttpUtils;
import com.pg.view.BottomAutoLoadListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.State;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the replacement server at the app's own url_host and file_host settings around each test, and waits for
 * answers the way the app gets them: on the main looper. The activities a test leaves open are closed after it,
 * so that their timers (the discovery banner, the code countdown) stop with the test.
 */
public abstract class ServerTestBase {

    protected StubServer server;

    /** The activities still open, each with whether it is resumed. */
    private final Map<Activity, Boolean> open = new LinkedHashMap<Activity, Boolean>();

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            open.put(activity, false);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            open.put(activity, true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            open.put(activity, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }
    };

    @Before
    public void trackActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @Before
    public void startServer() {
        // another build on this machine may hold the ports for a while: wait for them
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.url_host),
                        RuntimeEnvironment.getApplication().getString(R.string.file_host));
                return;
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        // paused, an activity stops its timers; detached, its views schedule no more frames
        for (Map.Entry<Activity, Boolean> entry : new ArrayList<Map.Entry<Activity, Boolean>>(open.entrySet())) {
            Activity activity = entry.getKey();
            // Only resumed activities are paused; the others are already paused.
            if (entry.getValue()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        // answers still in flight would reach the next test's main looper: let them land in this one
        answered();
        if (server != null) {
            server.stop();
        }
        // Whatever answers arrived before the stop now run on this test's looper.
        settle();
    }

    /** Makes the app's user a seed account, as a login leaves it: its id and type, saved. */
    public static void logIn(String uid, int type) {
        CiticApplication.user.setUserID(uid);
        CiticApplication.user.setType(type);
        CiticApplication.user.save();
    }

    /** Waits, without running the main looper, until the calls out have answered (at most 10 s): the answers wait on it. */
    public static void answered() {
        long end = System.currentTimeMillis() + 10000;
        // Only calls the OkHttp dispatcher is running are counted. After 10 s this returns without
        // failing.
        while (OkHttpUtils.getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    /** The app's user, in memory and saved, is the server's account u, with a session there: how a login ends. */
    public void assertLoggedIn(State.User u) {
        assertEquals(u.id, CiticApplication.user.getUserID());
        assertEquals(u.nikename, CiticApplication.user.getName());
        // the header is the account's image, not its nickname
        assertTrue(CiticApplication.user.getHeader().endsWith(u.image));
        assertEquals(2, CiticApplication.user.getType());
        // The first saved User row is expected to be the logged-in account.
        assertEquals(u.id, DataSupport.findAll(User.class).get(0).getUserID());
        assertTrue(server.state().sessions.contains(u.id));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // This runs every task already posted to the paused main looper.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test.
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets answers in flight arrive: the main looper runs for a short while. */
    public static void settle() {
        // This runs 25 rounds of 20 ms, which is about half a second. An interrupt ends it early
        // without failing.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The list scrolls to its end and stops there: it asks its listener for more. */
    public static void scrollToEnd(BottomAutoLoadListView list) {
        int total = list.getAdapter().getCount();
        // Reporting every item as visible puts the last one in view.
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The text of every shown TextView (buttons included) of the activity's window, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so they are included, and empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
