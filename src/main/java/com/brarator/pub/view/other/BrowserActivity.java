/*
 * Shows a web page inside the app, taking its address from the "url" intent extra, with controls
 * for leaving, back, forward, share and reload. init wires these controls to one WebView taken
 * from a pull-to-refresh wrapper. It also installs clients that keep the default, progress and
 * error panels in step with page loading. Every link the page follows is loaded back into the same
 * WebView, and the first load waits 500 ms. onResume and onPause report the page named "browser"
 * to the analytics agent.
 */
package com.brarator.pub.view.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.UMSocialActivity;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.pg.view.pullrefreshview.PullToRefreshWebView;
import com.umeng.analytics.MobclickAgent;

public class BrowserActivity extends UMSocialActivity implements PullToRefreshListener {

  private String url;

  private TextView mTextViewTitle;

  private View mButtonBack;
  private View mImageViewForward;
  private View mImageViewShare;
  private View mImageViewRefresh;
  private View mImageViewBack;

  private View mViewError;
  private View mViewProgress;
  private View mViewDefault;

  private PullToRefreshWebView mPullToRefreshWebView;
  private WebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, or Android throws an
    // AndroidRuntimeException.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_browser);
    Intent intent = getIntent();
    if (intent != null) {
      // url stays null when the intent lacks the extra.
      url = intent.getStringExtra("url");
    }
    init();
  }

  /**
   * 初始化界面
   */
  private void init() {
    mButtonBack = findViewById(R.id.activity_browser_back);
    mButtonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This button closes the activity; the one wired below steps back in page history.
        finish();
      }
    });
    mTextViewTitle = (TextView) findViewById(R.id.activity_browser_title);
    mImageViewBack = findViewById(R.id.activity_browser_webview_back);
    mImageViewBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Does nothing when there is no earlier page.
        if (mWebView.canGoBack()) mWebView.goBack();
      }
    });
    mViewProgress = findViewById(R.id.activity_browser_progress);
    mImageViewForward = findViewById(R.id.activity_browser_webview_forward);
    mImageViewForward.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mWebView.canGoForward()) mWebView.goForward();
      }
    });
    mImageViewShare = findViewById(R.id.activity_browser_webview_share);
    mImageViewShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the current page address is passed; the other share arguments are null.
        share(null, null, null, mWebView.getUrl());
      }
    });
    mImageViewRefresh = findViewById(R.id.activity_browser_webview_refresh);
    mImageViewRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWebView.reload();
      }
    });
    mViewError = findViewById(R.id.activity_browser_error);
    mViewError.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWebView.reload();
      }
    });
    mViewDefault = findViewById(R.id.activity_browser_default);
    mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.activity_browser_webview);
    // The pull gesture is switched off, which leaves reloading to the refresh button and the error
    // view.
    mPullToRefreshWebView.setPullToRefreshEnabled(false);
    mWebView = mPullToRefreshWebView.getRefreshableView();
    mPullToRefreshWebView.setWebViewCacheEnabled(false);
    mPullToRefreshWebView.setPullToRefreshListener(this);
    mPullToRefreshWebView.getRefreshableView().setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
      }
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title bar follows the title each page reports.
        mTextViewTitle.setText(title);
      }
    });
    mPullToRefreshWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the app handled the link, so it opens here through
        // loadUrl rather than in another app.
        loadUrl(url);
        return true;
      }
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shown at every page start, including reloads and links followed inside the page.
        if(mViewProgress.getVisibility() != View.VISIBLE) {
          mViewProgress.setVisibility(View.VISIBLE);
        }
      }
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Ends any refresh state, then hides the default, error and progress panels.
        mPullToRefreshWebView.onRefreshComplete();
        if(mViewDefault.getVisibility() == View.VISIBLE) {
          mViewDefault.setVisibility(View.GONE);
        }
        if(mViewError.getVisibility() == View.VISIBLE) {
          mViewError.setVisibility(View.GONE);
        }
        mViewProgress.setVisibility(View.GONE);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Ends any refresh state and hides the default and progress panels.
        mPullToRefreshWebView.onRefreshComplete();
        if(mViewDefault.getVisibility() == View.VISIBLE) {
          mViewDefault.setVisibility(View.GONE);
        }
        // A failed load shows the error view; a tap on it reloads.
        mViewError.setVisibility(View.VISIBLE);
        mViewProgress.setVisibility(View.GONE);
      }
    });
    // The Handler is created on the main thread, so the delayed first load runs there 500 ms after
    // init.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadUrl(url);
      }
    }, 500);
  }

  /**
   * Both the first load and each intercepted link go through here.
   */
  private void loadUrl(String url) {
    mPullToRefreshWebView.getRefreshableView().loadUrl(url);
  }

  @Override
  public void onPull() {

  }

  @Override
  public void onRefresh() {
    // Reloads the current page when the wrapper reports a refresh.
    if (mPullToRefreshWebView != null) {
      mPullToRefreshWebView.getRefreshableView().reload();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Page start and end are paired with onResume and onPause, so the "browser" page time covers
    // only the time it is shown.
    MobclickAgent.onPageStart("browser");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("browser");
    MobclickAgent.onPause(this);
  }
}
