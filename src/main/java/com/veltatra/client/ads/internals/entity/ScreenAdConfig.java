/*
 * Ad configuration that turns ads on and records the screen width and height, read once through
 * ScreenUtils from the application context when it is constructed.
 */
package com.veltatra.client.ads.internals.entity;

import android.content.Context;

import com.veltatra.client.ads.internals.utils.ScreenUtils;

public class ScreenAdConfig extends AdConfig {
    public int screenWidth;
    public int screenHeight;

    public ScreenAdConfig(Context context){
        super();
        enabled = true;
        screenWidth = ScreenUtils.getScreenWidth(context.getApplicationContext());
        screenHeight = ScreenUtils.getScreenHeight(context.getApplicationContext());
    }

}
