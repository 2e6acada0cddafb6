/*
 * Turns a color string into an int through Color.parseColor, which throws IllegalArgumentException
 * on input it cannot parse.
 */
package com.veltatra.client.ads.internals.constants;

import android.graphics.Color;

public class ColorPalette {

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
