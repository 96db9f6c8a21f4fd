/*
 * Runs work on the main thread. runOnUiThread runs the task inline when already there and posts it
 * otherwise, while runOnUiThreadDelay always posts, so even a zero delay runs later.
 */
package com.kwad.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    public static void runOnUiThread(UiTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
