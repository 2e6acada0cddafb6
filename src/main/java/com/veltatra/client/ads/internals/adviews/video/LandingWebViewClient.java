/*
 * Routes link loads in the landing page through landingPage.handleUrl; when that returns false the
 * web view loads the URL itself.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 落地页内的跳转：非网页地址交给其他应用，网页地址在本页打开
 */
class LandingWebViewClient extends WebViewClient {

    final LandingPageView landingPage;

    LandingWebViewClient(LandingPageView landingPage) {
        this.landingPage = landingPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!landingPage.handleUrl(url, true)) {
            view.loadUrl(url);
        }
        // Returning true tells WebView this client handled the load either way.
        return true;
    }
}
