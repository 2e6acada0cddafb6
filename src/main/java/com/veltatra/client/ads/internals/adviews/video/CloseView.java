/*
 * Bar over the video with the seconds left and a close icon, both 33 dp tall, on a translucent
 * black background. The whole bar takes the click through setOnCloseClickListener, the close icon
 * can be hidden, and disabling the bar dims it.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.ScreenUtils;

/**
 * 视频关闭栏：剩余秒数与关闭按钮，整栏可点击
 */
class CloseView extends LinearLayout {

    private final TextView lengthView;
    private final ImageView closeButton;

    CloseView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int padding = ScreenUtils.dpToPx(context, 8F);
        int size = ScreenUtils.dpToPx(context, 33F);

        lengthView = new TextView(context);
        lengthView.setTextColor(Color.WHITE);
        lengthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lengthView.setPadding(padding, 0, padding, 0);
        lengthView.setGravity(Gravity.CENTER);
        addView(lengthView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        closeButton = new ImageView(context);
        // The icon bitmap comes from the shared SdkEnvironment instance, the same one
        // DownloadInfoPageView uses.
        closeButton.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        addView(closeButton, new LayoutParams(size, size));
    }

    void setShowCloseButton(boolean show) {
        closeButton.setVisibility(show ? VISIBLE : GONE);
    }

    void setOnCloseClickListener(CloseClickHandler listener) {
        setOnClickListener(listener);
    }

    /**
     * 负数显示为0
     */
    void setVideoLength(int secondsLeft) {
        // Clamps at zero, so a countdown that overshoots, say to -2, shows 0.
        lengthView.setText(String.valueOf(Math.max(0, secondsLeft)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled bars are drawn at 40% opacity, and at full opacity again once
        // ContinueWatchingHandler re-enables them.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
