// Stand-in for Google Play services' Task: Play services can't be had here. This one is always
// complete with a result, which it hands to listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    /** A task that has already succeeded with the given result (which may be null). */
    public Task(TResult result) {
        this.result = result;
    }

    /**
     * Posts the result to the listener on the main thread; nothing is delivered if the activity
     * has been destroyed by then.
     */
    public Task<TResult> addOnSuccessListener(final Activity activity,
                                              final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }
}
