package com.veltatra.client.ads.internals.adviews.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.bumptech.glide.Glide;

import java.util.List;

class BannerAdBinder implements BannerAdListener {

    final BannerContainer container;

    final List<MobileAdProto530.Ad> ads;

    final List<EventTracker> trackers;

    BannerAdBinder(BannerContainer container, List<MobileAdProto530.Ad> ads) {
        this.container = container;
        this.ads = ads;
        // The trackers that setData built for these ads; the container replaces its list on
        // each reply, while pages of these ads may still be loaded.
        this.trackers = container.trackers;
    }

    @Override
    public void loadAdImage(MobileAdProto530.Ad ad, ImageView imageView) {
        MobileAdProto530.MaterialMeta mi = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
        if (mi != null && mi.getCreativeType().getNumber() == MobileAdProto530.MaterialMeta.CreativeType.IMAGE.getNumber()
                && mi.getImageSrcCount() > 0 && !TextUtils.isEmpty(mi.getImageSrc(0))) {
            // One tracker per ad, in the order of the ads; null for an ad without tracking entries.
            EventTracker tracker = trackers.get(ads.indexOf(ad));
            try {
                // Only an exception thrown while the load is being set up reaches the catch; a
                // later failure to fetch the image leaves the banner visible.
                Glide.with(container.mContext).load(mi.getImageSrc(0)).asBitmap().into(imageView);
                container.closeButton.setVisibility(View.VISIBLE);
                container.adLabel.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                if (tracker != null) {
                    tracker.trackDisplay();
                }
            } catch (Exception e) {
                container.closeButton.setVisibility(View.GONE);
                container.adLabel.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onAdClicked(int index, MobileAdProto530.Ad ad, View view) {
        MobileAdProto530.MaterialMeta mi = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
        if (mi != null) {
            if (mi.getCreativeType().getNumber() == MobileAdProto530.MaterialMeta.CreativeType.IMAGE.getNumber()) {
                List<MobileAdProto530.Tracking> trackingList = ad.getAdTrackingList();
                if (trackingList != null && !trackingList.isEmpty()) {
                    if (container.trackers != null && !container.trackers.isEmpty()) {
                        // The index selects a tracker by its position in the trackers list, so it
                        // must line up with the order in which setData added them.
                        EventTracker adTracker = container.trackers.get(index);
                        if (adTracker != null) {
                            adTracker.trackClick(container.tracking);
                        }
                    }
                }
                // The click is handled even when there are no trackers; only image creatives get
                // this far.
                AdClickHandler.handleClick(container.mContext, mi.getInteractionType(), mi.getClickUrl(), mi.getAppPackage(), ad, container.tracking);
                if (container.adListener != null) {
                    container.adListener.onClick();
                }
            }
        }
    }
}
