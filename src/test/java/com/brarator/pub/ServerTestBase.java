package com.brarator.pub;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pg.net.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the replacement server at the app's own url_host and file_host settings around each test, and waits for
 * answers the way the app gets them: on the main looper.
 */
public abstract class ServerTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws InterruptedException {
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
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        // answers still in flight would reach the next test's main looper: let them land in this one
        long end = System.currentTimeMillis() + 5000;
        while (OkHttpUtils.getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (server != null) {
            server.stop();
        }
        settle();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }

    /** Lets answers in flight arrive: the main looper runs for a short while. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
