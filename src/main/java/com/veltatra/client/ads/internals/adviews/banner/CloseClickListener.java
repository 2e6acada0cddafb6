/*
 * Forwards a click on the banner's close button to BannerContainer.closeAd, which hides the banner
 * and reports the close.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final BannerContainer bannerView;

    CloseClickListener(BannerContainer bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        bannerView.closeAd();
    }
}
