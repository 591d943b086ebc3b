/*
 * Clickable text span for agreement links. A click opens PrivacyStatementWebViewAct with a URL
 * chosen by the span's title. When drawn, the span applies a chosen colour and an optional
 * underline.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.login.PrivacyStatementWebViewAct;

/**
 * 超链接点击事件
 */
public class AgreementLinkSpan extends ClickableSpan implements View.OnClickListener {

    Context context;
    String title;
    /**
     * 0 means updateDrawState uses the default link colour.
     */
    int textColorRes = 0;
    boolean underlined = false;

    public AgreementLinkSpan(Context context, String title, int textColorRes, boolean underlined) {
        this.context = context;
        this.title = title;
        this.textColorRes = textColorRes;
        this.underlined = underlined;
    }

    public AgreementLinkSpan(Context context, String title, int textColorRes) {
        this(context, title, textColorRes, false);
    }

    @Override
    public void onClick(View widget) {
        // Only the two exact bracketed titles map to URLs; any other title opens the page with an
        // empty URL.
        String url = "";
        if (TextUtils.equals("《服务协议》", title)) {
            url = ApiUrls.AUTH_AGREEMENT_URL;
        } else if (TextUtils.equals("《隐私政策》", title)) {
            url = ApiUrls.PRIVACY_URL;
        }

        BundleParamsBean paramsBean = new BundleParamsBean();
        paramsBean.addParam("web_url", url);
        // The page title drops the book-title brackets, so 《隐私政策》 becomes 隐私政策.
        paramsBean.addParam("web_title", title.replace("《", "").replace("》", ""));

        ActivityStarter.start(context, PrivacyStatementWebViewAct.class, paramsBean);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (textColorRes == 0) {
            ds.setColor(context.getResources().getColor(R.color.color_01ccd4));
        } else {
            ds.setColor(context.getResources().getColor(textColorRes));
        }
        ds.setUnderlineText(underlined);
        // Removes any shadow the paint carries, so the link text is drawn flat.
        ds.clearShadowLayer();
    }

}
