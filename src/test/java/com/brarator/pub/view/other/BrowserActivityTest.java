/*
 * Tests BrowserActivity's WebView wiring by calling the WebViewClient and WebChromeClient the
 * activity set on the shadow, in the order a real load would. open starts the activity with the
 * url extra, runs pending main-looper work, and keeps the WebView from inside the pull-to-refresh
 * wrapper. Each test then plays part of the page lifecycle by hand and checks the header,
 * progress, default and error views, or the shadow's navigation counters.
 */
package com.brarator.pub.view.other;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.pg.view.pullrefreshview.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser, opened with "url" at an article's share page. Robolectric's WebView loads nothing itself, so the
 * tests fetch the page from the server and report its title and its end to the clients the activity set.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends ServerTestBase {

    /**
     * Points at article 50002 on the configured host. As an instance field it is built from the
     * application's url_host string for each test.
     */
    private final String url = RuntimeEnvironment.getApplication().getString(R.string.url_host) + "/page/article/50002";

    private BrowserActivity activity;
    private WebView web;

    private void open() {
        activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url)).setup().get();
        // Runs main-looper tasks due within the next 500 ms of simulated time, so work the
        // activity posted during setup has run before the WebView is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getRefreshableView unwraps the PullToRefreshWebView to the WebView whose shadow records
        // loads and holds the clients.
        web = ((PullToRefreshWebView) activity.findViewById(R.id.activity_browser_webview)).getRefreshableView();
    }

    private static String fetchTitle(String page) throws Exception {
        try (InputStream in = new URL(page).openStream()) {
            // The \\A delimiter matches only the start of input, so next() returns the whole body
            // as one token. An empty body makes next() throw NoSuchElementException.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // Adds 7, the length of "<title>", to skip the opening tag. A page with no </title>
            // gives an end index of -1, and substring throws.
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    @Test
    public void loadsThePageAndShowsItsTitle() throws Exception {
        open();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The favicon argument is null. Loading must show the progress bar as soon as the page
        // starts.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_browser_progress).getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, fetchTitle(url));
        // Finishing comes after the title callback, as on a real load. From here the header holds
        // the server's title and both progress and default views are gone.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals("一台旧电脑的第二次生命", ((TextView) activity.findViewById(R.id.activity_browser_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_browser_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_browser_default).getVisibility());
    }

    @Test
    public void linksBackForwardReloadShareAndClose() {
        open();
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory(url); // the shadow keeps no history of its own
        String other = RuntimeEnvironment.getApplication().getString(R.string.url_host) + "/page/article/50005";
        // Returning true means the client handled the link itself. The next assertion shows it did
        // so by loading the link in the same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals("a link loads in this WebView", other, shadow.getLastLoadedUrl());
        // Leaves two history entries, with the second page current, before the navigation buttons
        // are tapped.
        shadow.pushEntryToHistory(other);

        activity.findViewById(R.id.activity_browser_webview_back).performClick();
        // No real navigation happens, so each button is checked by the shadow's invocation
        // counter: exactly 1 after one tap.
        assertEquals(1, shadow.getGoBackInvocations());
        activity.findViewById(R.id.activity_browser_webview_forward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        activity.findViewById(R.id.activity_browser_webview_refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        activity.findViewById(R.id.activity_browser_webview_share).performClick();
        // Share is checked only through its toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_browser_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndATapReloads() {
        open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = activity.findViewById(R.id.activity_browser_error);
        // Uses the older four-argument onReceivedError. The error view must replace the progress
        // bar.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_browser_progress).getVisibility());

        error.performClick();
        // One tap on the error view reloads exactly once. The view is hidden again only by the
        // onPageFinished call the test makes next.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, error.getVisibility());
    }
}
