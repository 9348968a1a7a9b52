/*
 * Reports whether the running device's API level is at least the given one.
 */
package app.locale;

import android.os.Build;

public abstract class SdkVersion {
    public static boolean isApiLevelAtLeast(int apiVersion) {
        return Build.VERSION.SDK_INT >= apiVersion;
    }
}
