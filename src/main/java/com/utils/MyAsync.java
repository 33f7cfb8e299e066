package com.utils;

import android.os.AsyncTask;

/**
 * Starts the screens' background tasks.
 */
public class MyAsync {
    /**
     * Runs the task on the shared thread pool, so a screen's tasks run side by side (a search can
     * run while a load is still going) instead of one after another.
     */
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
