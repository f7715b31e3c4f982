/*
 * Stand-in for Fabric, which no registry here serves: it starts the crash reporting kits it is
 * given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    /**
     * Returns void; the real one returns Fabric.
     */
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start();
        }
    }
}
