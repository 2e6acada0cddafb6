/*
 * Wraps View.generateViewId, which returns an id suitable for View.setId.
 */
package com.veltatra.client.ads.internals.utils;

import android.view.View;

public class ViewIdUtils {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
