package com.veltatra.client.ads.internals.sdkbridge;

/**
 * Events of a rewarded video ad, sent to the host by VideoListenerProxy.
 */
public interface AdListener {

    void onVideoStart();

    void setCloseEnabled(boolean enabled);

    void onPlayProgress(int progress);

    void onErrorMessage(String error);

    void onTouched();

    void onAdResult(boolean result);
}
