/*
 * Lazily creates one process-wide instance that owns a UrlRewriter caching videos in the "video"
 * folder of the app cache directory. Only the application context is kept, so no activity is held
 * by the singleton.
 */
package com.veltatra.client.ads.internals.media;

import android.content.Context;

import java.io.File;

/**
 * 视频缓存入口
 */
public class AdManager {

    private static AdManager instance;

    private final UrlRewriter urlRewriter;

    private AdManager(Context context) {
        urlRewriter = new UrlRewriter(new File(context.getCacheDir(), "video"));
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public UrlRewriter getUrlRewriter() {
        return urlRewriter;
    }
}
