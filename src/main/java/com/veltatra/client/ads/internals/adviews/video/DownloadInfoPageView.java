/*
 * Full-size white page with a web view and a close icon pinned top right, for download details.
 * The caller sets the URL and close handler, shows it with a slide up from the bottom, hides it at
 * once, and forwards pause, resume and destroy to the web view. After onDestroy the web view is
 * null and setUrl, onPause and onResume do nothing.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;

/**
 * 下载信息页：网页与关闭按钮
 */
public class DownloadInfoPageView extends RelativeLayout {

    private WebView webView;
    private final ImageView closeView;

    public DownloadInfoPageView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        webView = new WebView(context.getApplicationContext());
        // A plain WebViewClient keeps link loads inside this web view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeView = new ImageView(context);
        closeView.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        // Raw pixels, 30 from the top and right edges, not converted from dp.
        closeParams.setMargins(0, 30, 30, 0);
        addView(closeView, closeParams);
    }

    public void setCloseViewSize(int size) {
        // Reuses the params from the constructor so the top-right rules and margins stay.
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.width = size;
        params.height = size;
        closeView.setLayoutParams(params);
    }

    public void setCloseViewClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 从底部滑入
     */
    public void show() {
        setVisibility(VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0F, TranslateAnimation.RELATIVE_TO_SELF, 0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1F, TranslateAnimation.RELATIVE_TO_SELF, 0F);
        animation.setDuration(300);
        startAnimation(animation);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
