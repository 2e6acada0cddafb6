package com.google.android.exoplayer3.i;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the repackaged player library (which can't be had): utilities.
 */
public final class u {

    private u() {
    }

    /**
     * @return a user agent for the given application name
     */
    public static String a(Context context, String applicationName) {
        // ExoPlayer's version also names the app and library versions.
        return applicationName + " (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
