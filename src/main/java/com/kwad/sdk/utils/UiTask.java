/*
 * Runnable whose final run delegates to doTask, so subclasses supply only doTask.
 */
package com.kwad.sdk.utils;

public abstract class UiTask implements Runnable {

    @Override
    public final void run() {
        doTask();
    }

    public abstract void doTask();
}
