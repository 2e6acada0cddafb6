/*
 * Builds the close prompt shown over a paused video: a vertical dark panel with a centred white
 * message on top and a row of two equal-width buttons below, close in grey and continue in orange.
 * Texts and click handlers are set from outside after construction; the static initPrompt lays out
 * the panel and returns its message view so the constructor can keep it.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.utils.ScreenUtils;

/**
 * 关闭提示：提示语、关闭按钮与继续按钮
 */
public class CloseVideoPromptView extends LinearLayout {

    private final TextView textView;
    private final Button closeButton;
    private final Button continueButton;

    public CloseVideoPromptView(Context context) {
        super(context);
        // 12 dp in pixels is the panel padding on every side and, halved, the margin on each side
        // of each button.
        int padding = ScreenUtils.dpToPx(context, 12F);
        textView = initPrompt(this, padding);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        closeButton = new Button(context);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xFF757575);
        // Width 0 with weight 1 splits the row equally; continue gets a copy of these params so
        // both keep the same margins.
        LayoutParams buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
        buttonParams.setMargins(padding / 2, 0, padding / 2, 0);
        buttons.addView(closeButton, buttonParams);
        continueButton = new Button(context);
        continueButton.setTextColor(Color.BLACK);
        continueButton.setBackgroundColor(0xFFF5A623);
        buttons.addView(continueButton, new LayoutParams(buttonParams));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 提示框：深色背景与内边距，上方为居中的白色提示语，返回提示语控件
     */
    static TextView initPrompt(LinearLayout prompt, int padding) {
        prompt.setOrientation(VERTICAL);
        prompt.setBackgroundColor(0xE6333333);
        prompt.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(prompt.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 lets the message take the vertical space the button row leaves.
        prompt.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    public void setContinueButtonText(String text) {
        continueButton.setText(text);
    }

    public void setCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setContinueButtonClickListener(OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }
}
