package com.veltatra.client.ads.internals.listener;

/**
 * Status callbacks of an ad view: shown, hidden, failed, and clicked.
 */
public interface AdSplashListener {

    void onShow();

    void onHide();

    void onErrorMessage(String message);

    void onClick();
}
