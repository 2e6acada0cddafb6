package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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
        setOrientation(VERTICAL);
        setBackgroundColor(0xE6333333);
        int padding = ScreenUtils.dpToPx(context, 12F);
        setPadding(padding, padding, padding, padding);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));

        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.BLACK);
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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void setConfirmViewClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
