package com.veltatra.client.ads.internals.download;

/**
 * What a call-to-action does with the ad's app: open it, install the downloaded apk, or download it.
 */
public enum AppState {
    Open,
    Install,
    Download
}
