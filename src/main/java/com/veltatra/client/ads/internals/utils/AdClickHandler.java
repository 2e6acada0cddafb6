package com.veltatra.client.ads.internals.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.CustomerWebView;
import com.veltatra.client.ads.internals.adviews.video.LineProgressView;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.listener.EventHandler;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.sdkbridge.AdDownloadLauncher;

import java.lang.ref.WeakReference;

/**
 * Opens what an ad click leads to: a SURFING ad's page in a CustomerWebView over the attached
 * Activity, any other ad's app download. Also holds the client IP sent with ad requests.
 */
public class AdClickHandler implements EventHandler {

    /**
     * Created lazily under the class lock; one per process.
     */
    private static AdClickHandler sInstance;

    /**
     * volatile, so a value set on one thread is seen by getIp on another.
     */
    private volatile String ip;
    /**
     * Weak, so a finished Activity can still be collected while the handler lives on.
     */
    private WeakReference<Activity> activityRef;
    // progress bar of the page opened last
    private LineProgressView progressView;

    private AdClickHandler() {
    }

    public static synchronized AdClickHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AdClickHandler();
        }
        return sInstance;
    }

    /**
     * The context is not kept; the Activity to open pages over is bound by attach.
     */
    public static AdClickHandler getInstance(Context context) {
        return getInstance();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Landing pages open over this Activity while it lives; only a weak reference is kept.
     */
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Asks, through the Activity, for the storage permission that a download click needs.
     */
    public void prepare(Activity activity) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        env.requestStoragePermission(env.getTargetSdkVersion(), activity);
    }

    public static String normalizeText(String text) {
        // Maps null to an empty string and trims the ends, e.g. " a b " gives "a b".
        return text == null ? "" : text.trim();
    }

    /**
     * Fills the touch macros of clickUrl from touch (min = down, max = up), then opens the page
     * for SURFING, or else downloads the app.
     */
    public static void handleClick(Context context, MobileAdProto530.MaterialMeta.InteractionType type,
                                   String clickUrl, String appPackage, MobileAdProto530.Ad ad, AdConfig touch) {
        if (touch != null) {
            // With touch set, clickUrl must not be null. Every occurrence is replaced literally:
            // downX 12 turns ${DOWN_X} into 12. Without touch the macros stay as they are.
            clickUrl = clickUrl.replace("${DOWN_X}", String.valueOf(touch.downX))
                    .replace("${DOWN_Y}", String.valueOf(touch.downY))
                    .replace("${UP_X}", String.valueOf(touch.upX))
                    .replace("${UP_Y}", String.valueOf(touch.upY));
        }
        if (type == MobileAdProto530.MaterialMeta.InteractionType.SURFING) {
            // Goes through the singleton, since the attached Activity is held there.
            getInstance().openPage(context, clickUrl);
        } else {
            // ad needs at least one meta group; the brand name of the first is passed on.
            AdDownloadLauncher.getInstance().checkPermissionAndDownload(context, appPackage,
                    ad.getMetaGroup(0).getBrandName(), clickUrl, ad, null);
        }
    }

    /**
     * Without a live attached Activity the URL goes to the system's viewer.
     */
    private void openPage(Context context, String url) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // A finishing Activity counts as gone, so no page is added to a window that is closing.
        if (activity == null || activity.isFinishing()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required because context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can view the URL, the click is only logged.
                Logger.exception("AdClickHandler", e);
            }
            return;
        }
        FrameLayout page = new FrameLayout(activity);
        CustomerWebView webView = new CustomerWebView(activity, this);
        page.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Every CustomerWebView reports to this handler, so progress from any open page moves this
        // bar.
        progressView = new LineProgressView(activity);
        progressView.setProgressColor(Color.BLUE);
        page.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(activity, 3), Gravity.TOP));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    public void onScrollChanged(int l, int t) {
    }

    @Override
    public void onPageLoaded() {
        // Needs openPage to have run; before that progressView is null.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int progress) {
        progressView.setCurrent(progress);
        // Shown again on every update, so a new load after onPageLoaded brings the bar back.
        progressView.setVisibility(View.VISIBLE);
    }
}
