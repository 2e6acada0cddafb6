/*
 * Orange download button over the video; one DownloadClickHandler is both its touch and click
 * listener so coordinates are stored before the click, and disabling it dims it to 40% opacity.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 视频上的下载按钮
 */
class DownloadTipView extends TextView {

    DownloadTipView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setBackgroundColor(0xFFF5A623);
    }

    void setDownloadListener(DownloadClickHandler listener) {
        setOnTouchListener(listener);
        setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
