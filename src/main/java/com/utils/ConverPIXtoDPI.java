package com.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Turns sizes in dp into pixels for the screen's density.
 */
public class ConverPIXtoDPI {
    /** dp to whole pixels. */
    public static int DPtoPX(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * dp to whole pixels for a table column. The column's type (its ColumnType, "" for dividers)
     * does not change the width.
     */
    public static int getDPToPXType(Context context, int dp, String type) {
        return DPtoPX(context, dp);
    }
}
