/*
 * Holds one native ad's display fields (title, description, image and icon URLs, size, brand,
 * package, deep link) and what a click needs, built once through the nested Builder. As a
 * ViewAdapter it reacts to view events. onShown forwards to the EventTracker's display tracking.
 * onClick first records the click with the tracker, then hands the interaction type, click URL,
 * package name, ad proto and touch config to AdClickHandler. The private constructor copies each
 * Builder field once, so Builder changes after build() do not reach an instance already built.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.content.Context;
import android.view.View;

import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.listener.ViewAdapter;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Holds one ad's fields and handles its events: onClick handles a click and onShown a show.
 */
class NativeAdData implements ViewAdapter {
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private int width;
    private int height;

    private String brandName;
    private long appSize;
    private String packageName;
    private String deepLink;

    /**
     * May be null: both callbacks then skip tracking, but onClick still passes the click to
     * AdClickHandler.
     */
    private EventTracker tracker;
    private MobileAdProto530.Ad adProto;
    /**
     * Passed with clickUrl, packageName and adProto to AdClickHandler when a click arrives.
     */
    private MobileAdProto530.MaterialMeta.InteractionType interactionType;
    private boolean downloadApp;
    private String clickUrl;
    /**
     * Handed to AdClickHandler on click; NativeAdLoader sets it to the application context.
     */
    private Context context;

    @Override
    public void onClick(View view, AdConfig config) {
        Logger.log("handleClick nav click me");
        if(tracker != null) {
            tracker.trackClick(config);
        }
        AdClickHandler.handleClick(context,
                interactionType, clickUrl, packageName, adProto, config);
    }

    @Override
    public void onShown(View view) {
        // No repeat guard here; NativeAdTracker.reportShown forwards only the first show.
        if (tracker != null) {
            tracker.trackDisplay();
        }
    }

    /**
     * Only Builder.build() calls this constructor; fields the Builder never set arrive as null, 0
     * or false.
     */
    private NativeAdData(Builder builder){
        this.title = builder.title;
        this.description = builder.description;
        this.iconUrl = builder.iconUrl;
        this.imageUrl = builder.imageUrl;
        this.width = builder.width;
        this.height = builder.height;
        this.brandName = builder.brandName;
        this.appSize = builder.appSize;
        this.packageName = builder.packageName;
        this.deepLink = builder.deepLink;
        this.interactionType = builder.interactionType;
        this.clickUrl = builder.clickUrl;
        this.context = builder.context;
        this.tracker = builder.tracker;
        this.adProto = builder.adProto;
        this.downloadApp = builder.downloadApp;
    }

    /**
     * Each setter stores one value and returns this, so calls chain; NativeAdLoader sets every
     * field it has before calling build().
     */
    public static class Builder {
        private String title;
        private String description;
        private String iconUrl;
        private String imageUrl;
        private int width;
        private int height;

        private String brandName;
        private long appSize;
        private String packageName;
        private String deepLink;
        private boolean downloadApp;
        private MobileAdProto530.MaterialMeta.InteractionType interactionType;
        private String clickUrl;
        private MobileAdProto530.Ad adProto;
        private Context context;
        private EventTracker tracker;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBrandName(String brandName) {
            this.brandName = brandName;
            return this;
        }

        public Builder setAppSize(long appSize) {
            this.appSize = appSize;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setInteractionType(
                MobileAdProto530.MaterialMeta.InteractionType interactionType) {
            this.interactionType = interactionType;
            return this;
        }

        public Builder setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTracker(EventTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setDownloadApp(boolean downloadApp) {
            this.downloadApp = downloadApp;
            return this;
        }

        public Builder setAdProto(MobileAdProto530.Ad adProto) {
            this.adProto = adProto;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new instance sharing the same
         * referenced objects.
         */
        public NativeAdData build(){
            return new NativeAdData(this);
        }
    }

}
