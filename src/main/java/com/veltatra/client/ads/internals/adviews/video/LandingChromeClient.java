/*
 * Plain WebChromeClient for the landing page; the constructor ignores the page it receives.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebChromeClient;

/**
 * 落地页的默认WebChromeClient，不需要落地页本身
 */
class LandingChromeClient extends WebChromeClient {

    LandingChromeClient(LandingPageView landingPage) {
    }
}
