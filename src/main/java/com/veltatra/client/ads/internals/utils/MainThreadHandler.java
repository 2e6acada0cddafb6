package com.veltatra.client.ads.internals.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper shared by every caller, so removeCallbacks finds what was posted.
 */
public class MainThreadHandler {

    /**
     * Created when the class loads; getMainLooper works from any thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return HANDLER;
    }
}
