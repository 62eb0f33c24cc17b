package com.common.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes from the context's display metrics.
 */
public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, e.g. 20 dp at density 3 gives 60.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
