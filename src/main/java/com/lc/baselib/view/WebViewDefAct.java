/*
 * Shows a web page in the app. It reads the URL and title from paramsBean, sets up the WebView,
 * and drives a progress bar from load progress. Back steps through the page history before
 * leaving. The WebView is paused, resumed and destroyed along with the activity, and a double
 * click scrolls it to the top.
 */
package com.lc.baselib.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lc.baselib.R;
import com.lc.baselib.base.BaseFragAct;

/**
 * In-app web page. Params (BundleParamsBean): "web_url" is loaded, "web_title" is the title.
 * http(s) links stay in the page; other schemes (tel:, app links) go to the system.
 */
public class WebViewDefAct extends BaseFragAct {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.act_web_view_def;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without paramsBean both values are empty, and an empty URL skips loadUrl at the end.
        String pageUrl = paramsBean == null ? "" : paramsBean.getStrParam("web_url");
        String pageTitle = paramsBean == null ? "" : paramsBean.getStrParam("web_title");
        setTitleWithBack(pageTitle, true);

        webView = findViewById(R.id.web_view_def);
        progressBar = findViewById(R.id.pb_web_def);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and zooms it out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load http(s) links itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // When no app handles the scheme, the error is only printed and the page stays
                    // as it is.
                    e.printStackTrace();
                }
                // true keeps the WebView from trying to load the non-http URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // WebView.destroy is meant to be called after the view has left its hierarchy, so it
            // is removed first.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            // Nulled so the back and double-click handlers skip it afterwards.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDoubleClick() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }
}
