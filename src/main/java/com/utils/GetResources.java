package com.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Reads app resources.
 */
public class GetResources {
    /** The colour value of a colour resource id. */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
