package com.veltatra.client.ads.internals.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Edits the view's own LayoutParams, so their type and rules are kept.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params, so plain ViewGroup.LayoutParams are used
        // and the parent converts them when the view is added.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Needed even when the params were edited in place, so that a new layout is requested.
        view.setLayoutParams(params);
    }
}
