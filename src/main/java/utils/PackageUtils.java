/*
 * Reads the app's package name, version, label and channel from the PackageManager, and switches
 * the app's language. setAppLanguage saves the choice through LanguageManager first, then pushes
 * the locale into the resources of both the given context and the application context.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.locale.LanguageManager;

/**
 * Facts about the installed app, and switching its language.
 */
public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The distribution channel: the manifest meta-data "CHANNEL", "" when there is none. */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; with no meta-data or no
            // CHANNEL string the result is "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Saves the language ("zh", "en") and applies it to the app's resources; restart also
     * recreates the activity so that its views show the new texts.
     */
    public static void setAppLanguage(Context context, String language, boolean restart) {
        new LanguageManager(context).setLanguage(context, language);
        Locale locale = new Locale(language);
        // An activity and the application hold separate Resources, so both are updated; otherwise
        // texts loaded through one of them would stay in the old language.
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            Resources resources = c.getResources();
            // Copied before setLocale so the object returned by getConfiguration is not changed in
            // place.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // Without restart, views already inflated keep their old texts until they are loaded
        // again.
        if (restart && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    /**
     * The lookup of the app's own package is rethrown unchecked, which keeps getVersionName and
     * getVersionCode free of checked exceptions.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
