/*
 * Wraps a locale array in a LocaleList, which requires API level 24 or later.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
    public static LocaleList toLocaleList(Locale[] localeArray) {
        return new LocaleList(localeArray);
    }
}
