/*
 * Wraps an inflated layout of a WebView, a progress bar and an error state panel into one view.
 * The constructor configures the WebView and installs two clients. The chrome client moves the
 * progress bar. The web view client hides the bar on finish, swaps in the error panel on load
 * errors, and reports back/forward availability. notifyStackChanged remembers the last reported
 * pair and only posts a change, after 100 ms, through DelayedTaskRunner to the registered
 * StackChangedListener.
 */
package com.lb.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.LayoutIds;
import com.lb.library.StringIds;
import com.lb.library.ViewIds;
import com.lb.library.task.DelayedTaskRunner;

/**
 * An complete web view, include loading progress bar and error state tip.
 * <p>
 * <b>Attention:</b>
 * If SDK >= 21, it changes the default mixed content mode to
 * {@link WebSettings#MIXED_CONTENT_COMPATIBILITY_MODE}.
 */
public class SimpleWebView extends FrameLayout {

    private WebView webView;
    private ProgressBar progressBar;
    private View stateLayout;
    private TextView stateTip;
    
    /**
     * Custom error text; while null, the default string resource is shown.
     */
    private String loadFailedMessage;
    
    /**
     * When false, a load error only hides the progress bar and leaves the WebView visible.
     */
    private boolean showErrorView = true;
    
    private StackChangedListener stackChangedListener;
    
    /**
     * Encoded as 0 for possible and 1 for not possible; the initial -1 matches neither, so the
     * first check with a listener always reports.
     */
    private int lastBackState = -1, lastForwardState = -1;
    
    @SuppressLint("SetJavaScriptEnabled")
    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view attaches the child views, which the findViewById calls below
        // depend on.
        inflate(context, LayoutIds.common_simple_web_view, this);

        progressBar = (ProgressBar) findViewById(ViewIds.common_web_progressbar);
        stateLayout = findViewById(ViewIds.common_web_state_layout);
        stateTip = (TextView) findViewById(ViewIds.common_web_state_tip);

        webView = (WebView) findViewById(ViewIds.common_web_view);
        // init web view settings
        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 9 * 1024 * 1024 = 9,437,184 bytes of application cache.
        settings.setAppCacheMaxSize(9 * 1024 * 1024);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // set listeners
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Visible only strictly between 0 and 100; for example, 45 shows the bar and 100
                // hides it.
                progressBar.setVisibility(newProgress == 0 || newProgress == 100 ? INVISIBLE : VISIBLE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on finish whatever progress was last reported.
                progressBar.setVisibility(INVISIBLE);
                notifyStackChanged();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new load clears a previous error state by showing the WebView again.
                showErrorState(false);
                notifyStackChanged();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(INVISIBLE);
                // With the error view enabled, the WebView is replaced by the panel and its text
                // is set from loadFailedMessage or the default resource.
                if (showErrorView) {
                    showErrorState(true);
                    if (loadFailedMessage != null) {
                        stateTip.setText(loadFailedMessage);
                    } else {
                        stateTip.setText(StringIds.common_web_load_failed);
                    }
                }
                notifyStackChanged();
            }
        });
    }
    
    /**
     * Called on page start, finish and error; it does nothing, and records nothing, while no
     * listener is set.
     */
    private void notifyStackChanged() {
        if (stackChangedListener == null) 
            return;
        
        final boolean canBack = webView.canGoBack();
        final boolean canForward = webView.canGoForward();
        
        // Example: after a first navigation canBack is true and canForward false, so the stored
        // pair becomes 0 and 1; later events with the same pair return here, and only a change
        // schedules the callback.
        if (lastBackState == (canBack ? 0 : 1) && lastForwardState == (canForward ? 0 : 1))
            return;
        
        lastBackState = canBack ? 0 : 1;
        lastForwardState = canForward ? 0 : 1;
        
        // The values are captured when scheduled, and the listener is checked again when the task
        // runs because it may have been cleared during the 100 ms delay.
        DelayedTaskRunner.runDelayed("SimpleWebView-Stack", new Runnable() {
            @Override
            public void run() {
                if (stackChangedListener != null)
                    stackChangedListener.onStackChanged(canBack, canForward);
            }
        }, 100);
    }

    /**
     * Exactly one of the error panel and the WebView is visible; the other is GONE.
     */
    private void showErrorState(boolean isShow) {
        if (isShow) {
            stateLayout.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
        } else {
            stateLayout.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
        }
    }
    
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    
    /**
     * Replacing this WebView's clients would remove the progress, error and stack handling
     * installed in the constructor.
     */
    public WebView getWebView() {
        return webView;
    }
    
    public void setLoadFailedMessage(String loadFailedMessage) {
        this.loadFailedMessage = loadFailedMessage;
    }
    
    /**
     * The last reported states are kept, so a new listener is only called on the next change from
     * those states.
     */
    public void setOnStackChangedListener(StackChangedListener stackChangedListener) {
        this.stackChangedListener = stackChangedListener;
    }
    
    public void setShowErrorView(boolean showErrorView) {
        this.showErrorView = showErrorView;
    }
}
