/*
 * Draws a horizontal progress bar as one filled rectangle from the left edge over a transparent
 * background. Its width is the fraction currentValue / maxValue of the measured width. Colour,
 * maximum and current value start as white, 100 and 0. setCurrent and setProgressColor redraw at
 * once, while setMax waits for the next redraw.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*****************************************
 * 功能说明：线状进度条
 ******************************************/

public class LineProgressView extends View {

    private Paint paint;//画笔
    private int progressColor;//进度颜色
    private int maxValue;//最大值
    private int currentValue;//当前进度值

    public LineProgressView(Context context) {
        this(context, null);
    }

    public LineProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initBackground();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        //默认进度颜色
        progressColor = Color.WHITE;
        paint.setColor(progressColor);
        //默认总共进度值
        maxValue = 100;
        //默认当前进度值
        currentValue = 0;
    }

    /**
     * 初始化背景
     */
    private void initBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Float division keeps fractions: a current of 25 out of a max of 100 on a 400-pixel-wide
        // view fills 0 to 100 pixels. Nothing clamps the ratio, so a current above max gives a
        // width past the right edge.
        canvas.drawRect(0, 0, ((float)currentValue / (float)maxValue) * getMeasuredWidth(), getMeasuredHeight(), paint);

    }

    /**
     * 设置进度改变后的颜色
     *
     * @param progressColor 进度颜色，不设置默认为白色
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        paint.setColor(this.progressColor);
        invalidate();
    }

    /**
     * 设置进度的总长度值（分母的那个数字）
     *
     * @param maxValue 总共的值，不设置默认为100
     */
    public void setMax(int maxValue) {
        // No invalidate here: the new maximum shows only after the next setCurrent, colour change
        // or other redraw.
        this.maxValue = maxValue;
    }

    /**
     * 获取当前的值
     *
     * @return 当前进度的值
     */
    public int getCurrent() {
        return currentValue;
    }

    /**
     * 设置当前需要显示的值（分子的那个数字）
     *
     * @param currentValue 当前进度的值，默认从0开始
     */
    public void setCurrent(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

}
