/*
 * Stand-in for Crashlytics, which no registry here serves: once started, it writes an uncaught
 * exception to the Android log and hands it on to the handler that was there before. There is no
 * crash report server here.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;

    public void start() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
