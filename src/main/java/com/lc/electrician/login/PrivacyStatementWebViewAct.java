/*
 * Shows a web page whose URL and title come from the "web_url" and "web_title" intent parameters,
 * with a progress bar and a back button that walks the page history first. Network images are held
 * back until the first page finishes, and "tel" and other non-web links are handed to other apps
 * instead of loaded. The navigatingBack flag is shared by onBackPressed, the progress callback and
 * shouldOverrideUrlLoading, so back steps load without a progress bar. onDestroy detaches and
 * destroys the WebView and then sets the field to null.
 */
package com.lc.electrician.login;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.DeviceUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;

/**
 * 加载网页的Activity
 */
public class PrivacyStatementWebViewAct extends AppBaseAct {
    private String pageTitle;
    private String pageUrl;
    private boolean navigatingBack = false;
    private ProgressBar progressBar;
    private WebView webView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getIntent().getExtras());
        // Both values are read before initViews, which uses the title for the title bar and loads
        // the URL only when it is not empty.
        pageUrl = paramsBean.getStrParam("web_url");
        pageTitle = paramsBean.getStrParam("web_title");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initViews();
    }

    protected void initViews() {
        webView = findViewById(R.id.web_view_detail);
        //网页加载进度
        progressBar = findViewById(R.id.pb_web_progressbar);
        initWebView();
        setTitleWithLeftIcon(pageTitle, R.drawable.icon_back);
        // With no URL the page is left blank and nothing is loaded.
        if (!TextUtils.isEmpty(pageUrl)){
            webView.loadUrl(pageUrl);
        }
    }

    public void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Images stay blocked so the text can lay out first; onPageFinished lifts the block.
        webView.getSettings().setBlockNetworkImage(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows only below 100 and never while going back, so a back step or a
                // finished load does not bring it back.
                if (progressBar != null && !navigatingBack && newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            // Returning true marks each console message as handled; it is passed to the overload
            // above, which does nothing with it.
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                return true;
            }

            @TargetApi(21)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every page request for resources such as camera or microphone is refused.
                request.deny();
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // On any certificate error the load is cancelled, so the page does not open.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The field is null after onDestroy, so a late callback skips the settings
                // changes.
                if (webView != null) {
                    webView.getSettings().setBlockNetworkImage(false);

                    // Turns automatic image loading on as well, in case it was off, so the
                    // unblocked images are fetched.
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
                super.onPageFinished(view, url);
                // The bar is hidden once the page is done, since the progress callback stops
                // updating below 100.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links taken over by handleUrl never load in the WebView.
                if (handleUrl(url)) {
                    return true;
                }
                // Following a link inside the page ends back mode, so the progress bar shows again
                // for the new load.
                navigatingBack = false;
                return false;
            }

        });
    }

    public boolean handleUrl(String urlString) {
        if ((urlString.indexOf("tel") == 0)) {//拨打电话
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(urlString));
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (!TextUtils.isEmpty(urlString) &&
                !urlString.startsWith("http")
                && !urlString.startsWith("https")
                && !urlString.startsWith("ftp")) {//使用系统中可打开此链接的APP来响应它
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlString));
                // The new-task flag lets the view intent start outside this activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public void onClick(View view) {
        final int id = view.getId();
        // The left button steps back through page history before closing, while the right button
        // always closes.
        if (id == R.id.btn_left) {
            PrivacyStatementWebViewAct.this.onBackPressed();
        } else if (id == R.id.btn_right) {
            this.finish();
        } else {
            super.onClick(view);
        }
    }

    /*双击返回顶部事件*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDoubleClick() {
        // Acts only when the page is scrolled down, moving it back to the top over 400 ms.
        if (webView.getScrollY() > 0) {
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator animator = ObjectAnimator.ofInt(webView,
                        "scrollY", webView.getScrollY(), 0);
                animator.setDuration(400).start();
            } else {
                webView.scrollTo(0, 0);
            }
        }
        super.onDoubleClick();
    }

    public void onBackPressed() {
        // Going back in history sets navigatingBack so the progress bar stays hidden for that
        // load; with no history the activity finishes.
        if (webView.canGoBack()) {
            navigatingBack = true;
            webView.goBack();
        } else {
            finish();
        }
    }

    protected void onResume() {
        // The WebView is told to resume and pause along with the activity.
        webView.onResume();
        super.onResume();
    }

    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    protected void onDestroy() {
        try {
            LinearLayout parentLayout = findViewById(R.id.ll_webview_root);
            // The WebView is removed from its parent before destroy, and the field is cleared so
            // the page callbacks skip their work.
            if (webView != null && parentLayout != null) {
                webView.stopLoading();
                webView.loadUrl("");
                webView.reload();
                parentLayout.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_privacy_statement_web;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
