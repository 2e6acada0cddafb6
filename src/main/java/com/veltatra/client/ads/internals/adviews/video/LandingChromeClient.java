package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebChromeClient;

class LandingChromeClient extends WebChromeClient {

    final LandingPageView landingPage;

    LandingChromeClient(LandingPageView landingPage) {
        this.landingPage = landingPage;
    }
}
