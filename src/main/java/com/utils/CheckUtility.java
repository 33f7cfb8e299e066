package com.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Checks on the device the app runs on.
 */
public class CheckUtility {
    /**
     * True on a large screen (smallest width 600 dp or more, i.e. a tablet), where calendar cells
     * are drawn bigger. When the screen size is not known, the answer is defaultValue.
     */
    public static boolean isChangeSize(Context context, boolean defaultValue) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return defaultValue;
        }
        return smallestWidth >= 600;
    }
}
