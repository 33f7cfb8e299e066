package com.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another screen.
 */
public class MyIntent {
    /** Starts the activity cls from activity, with no extras. */
    public static void Goto(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
