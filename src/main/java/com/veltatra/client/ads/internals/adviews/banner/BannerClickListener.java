/*
 * Reports a click on the container's single image as a click on the first ad, at index 0, through
 * the banner listener.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

class BannerClickListener implements View.OnClickListener {

    final BannerContainer container;

    final BannerAdListener listener;

    final List<MobileAdProto530.Ad> ads;

    BannerClickListener(BannerContainer container, BannerAdListener listener, List<MobileAdProto530.Ad> ads) {
        this.container = container;
        this.listener = listener;
        this.ads = ads;
    }

    @Override
    public void onClick(View v) {
        // The ads list must hold at least one ad, since the first element is read without a check.
        listener.onAdClicked(0, ads.get(0), container.singleImage);
    }
}
