/*
 * Screen measurements in pixels taken from the default display's metrics, plus dp-to-pixel
 * conversion and scaling of design values to the screen's short side. Each helper queries the
 * WindowManager again on every call. getMinSide and getShortSide return the same value, and
 * getMaxSide returns the other side.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veltatra.client.ads.internals.config.DesignConstants;

public class ScreenUtils {

    /**
     * 获取屏幕短边
     *
     * @return 短边长度
     */
    public static int getMinSide(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Example: both 1080x2340 and 2340x1080 give 1080.
        return outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
    }

    /**
     * 获取屏幕长边
     */
    public static int getMaxSide(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // -1 is returned when the reflective lookup fails, so callers should treat a negative
        // value as unknown.
        int statusBarHeight = -1;
        try {
            // Reads the status_bar_height id from the platform's internal R.dimen class by
            // reflection, then resolves it to pixels through the context's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resID = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 把 dp 值转化为 px 值
     */
    public static int dpToPx(Context context, float valueInDp) {
        Resources r = context.getResources();
        float px = valueInDp * r.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 is
        // 26.25px and gives 26, while at density 2.75 it is 27.5px and gives 28.
        return (int) (px + 0.5f);
    }

    /**
     * 根据设计图下的数值，按屏幕短边生成对应比例的数值
     */
    public static int scaleToScreen(Context context, int pxFrom720PSpec) {
        // The float cast avoids integer division; the ratio is applied to the smaller of width and
        // height and then truncated. For example, if the design short side were 720, a value of 72
        // on a 1080x1920 screen gives 0.1 times 1080, which is 108.
        float ratio = (float) pxFrom720PSpec / DesignConstants.DESIGN_SHORT_SIDE;
        int w = ScreenUtils.getScreenWidth(context);
        int h = ScreenUtils.getScreenHeight(context);
        return (int) (ratio * (h > w ? w : h));
    }

    public  static  int getShortSide(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        
        // Same result as getMinSide.
        return outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels;
    }
}
