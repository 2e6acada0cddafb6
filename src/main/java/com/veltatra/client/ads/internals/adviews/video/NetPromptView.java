/*
 * Builds a small prompt made of a text line and a full-width confirm button, centred in a
 * RelativeLayout parent. The text view comes from CloseVideoPromptView.initPrompt with a 12dp
 * size, and the button is added after it. Callers fill both labels through setContent and attach
 * the button's action through setConfirmViewClickListener.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.utils.ScreenUtils;

/**
 * 网络提示：提示语与确定按钮
 */
public class NetPromptView extends LinearLayout {

    private final TextView textView;
    private final Button confirmButton;

    public NetPromptView(Context context) {
        super(context);
        // initPrompt is given this layout and a 12dp value in pixels, and returns the TextView
        // that setContent writes to.
        textView = CloseVideoPromptView.initPrompt(this, ScreenUtils.dpToPx(context, 12F));

        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.BLACK);
        // An opaque background color with black text.
        confirmButton.setBackgroundColor(0xFFF5A623);
        addView(confirmButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String text, String buttonText) {
        textView.setText(text);
        confirmButton.setText(buttonText);
    }

    /**
     * 居中显示的大小
     */
    public void setSize(int width, int height) {
        // These params take effect only when the parent is a RelativeLayout; the centring rule
        // belongs to that parent type.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void setConfirmViewClickListener(OnClickListener listener) {
        // Only the button is clickable through this listener, not the whole prompt.
        confirmButton.setOnClickListener(listener);
    }
}
