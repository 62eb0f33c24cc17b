package com.common.base.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * "#RRGGBB" or "#AARRGGBB", as android.graphics.Color.parseColor reads it.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Six upper-case hex digits of the red, green and blue parts, without '#'; alpha is dropped,
     * e.g. 0xFF00FF7F gives "00FF7F".
     */
    public static String toHex(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }
}
