/*
 * Callback contract through which banner pages load an ad's image and report a click on an ad at
 * its list index.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

public interface BannerAdListener {

    void loadAdImage(MobileAdProto530.Ad ad, ImageView imageView);

    void onAdClicked(int index, MobileAdProto530.Ad ad, View view);
}
