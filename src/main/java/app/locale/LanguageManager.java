/*
 * Chooses the app's UI language and produces Contexts whose resources use it. loadLanguage starts
 * from a saved preference or the system language and lets a "language" entry in the settings file
 * override it. It then forces English for one package name and records a numeric code in a static
 * field. updateContextLocale builds a Configuration for the chosen language, using the API level
 * to pick a locale list, setLocale, or in-place mutation. setLanguage stores a choice before
 * applying it.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import config.AppConfig;
import utils.FileUtils;
import utils.PackageUtils;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageManager {

    /**
     * Shared across instances and set only by loadLanguage. It is 0 for Chinese and 1 for any
     * other system or preference language, or it takes the raw number from the settings file.
     */
    private static int languageCode;

    public final String labelSettingsPath = AppConfig.rootPath + "/example/local/labelSettings";
    private final SharedPreferences preferences;

    public LanguageManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getLanguageCode() {
        return languageCode;
    }

    // 兼容不同版本的 API 获取当前语言
    public static Locale getCurrentLocale(Resources resources) {
        // Both branches give the primary locale; on API 24+ that is the first entry of the locale
        // list.
        Configuration config = resources.getConfiguration();

        if (SdkVersion.isApiLevelAtLeast(Build.VERSION_CODES.N)) {
            // 在 API 24+ 使用 LocaleList
            return config.getLocales().get(0);
        } else {
            // 在 API 24 以下使用 locale 字段
            return config.locale;
        }
    }

    // 保存语言设置
    private void saveLanguage(String language) {
        // commit writes synchronously, so the preference is stored before setLanguage goes on to
        // rebuild the context.
        preferences.edit().putString("language_key", language).commit();
    }

    // 刷新 LocaleList 保持原有语言
    private void applyLocales(Configuration config, Locale targetLocale) {
        // A LinkedHashSet keeps insertion order and drops duplicates. For target ru with system
        // list [en, ru], the result is [ru, en].
        Set<Locale> localeSet = new LinkedHashSet<>();
        localeSet.add(targetLocale);

        // 添加系统语言列表中的其他语言
        LocaleList currentLocales = LocaleList.getDefault();
        for (int i = 0; i < currentLocales.size(); i++) {
            localeSet.add(currentLocales.get(i));
        }

        // 应用新的 LocaleList
        config.setLocales(LocaleListHelper.toLocaleList(localeSet.toArray(new Locale[0])));
    }

    // 更新资源配置中的语言
    private Context updateContextLocale(Context context, String language) {
        Locale targetLocale = new Locale(language);
        // Changes the process-wide default Locale as well, not just this context's resources.
        Locale.setDefault(targetLocale);

        Resources resources = context.getResources();
        // Works on a copy so that the two newer branches leave the shared Resources configuration
        // untouched.
        Configuration config = new Configuration(resources.getConfiguration());

        if (SdkVersion.isApiLevelAtLeast(Build.VERSION_CODES.N)) {
            applyLocales(config, targetLocale);
        } else if (SdkVersion.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            config.setLocale(targetLocale);
        } else {
            // createConfigurationContext exists only from API 17, so older devices update the
            // shared Resources in place and get the same context back.
            config.locale = targetLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            return context;
        }

        return context.createConfigurationContext(config);
    }

    public String loadLanguage(Context context) {
        // 尝试从 SharedPreferences 获取用户设置的语言
        String lang = preferences.getString("language_key", getCurrentLocale(context.getResources()).getLanguage());
        if (lang != null) {
            if (!"zh".equals(lang)) {
                languageCode = 1;
            } else {
                languageCode = 0;
            }
            try {
                String labelPrintSetting = FileUtils.readSettings(context);
                if (labelPrintSetting != null) {
                    JSONObject jsonObject = new JSONObject(labelPrintSetting);
                    if (jsonObject.has("language")) {
                        // The number is taken as stored. For example, 3 yields lang "en" while
                        // languageCode stays 3.
                        languageCode = jsonObject.getInt("language");
                        System.out.println(languageCode + "113223121323121");
                        if (languageCode == 0) {
                            lang = "zh";
                        }else if (languageCode == 2) {
                            lang = "ru";
                        }else {
                            lang = "en";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Checked last, so this package name always gets English and code 1, whatever the
        // preference or settings say.
        if (Objects.equals(PackageUtils.getPackageName(context), "com.example.labelprinter")){
            languageCode = 1;
            lang = "en";
        }
        return lang;
    }

    // 包装 Context 提供新的语言上下文
    public Context wrapContext(Context baseContext) {
        // Resolves the language through loadLanguage, which also refreshes the static
        // languageCode, before building the localized context.
        String language = loadLanguage(baseContext);
        return updateContextLocale(baseContext, language);
    }

    // 手动设置并保存语言
    public Context setLanguage(Context context, String language) {
        saveLanguage(language);
        return updateContextLocale(context, language);
    }
}
