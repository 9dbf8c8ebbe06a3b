/*
 * Switches the app's locale to a language code and returns the Context that should be used for
 * resources. setLocale first saves the code to the default preferences. On API 24 and later it
 * builds a LocaleList and returns a new configuration Context. On older versions it updates the
 * existing Resources in place and returns the same Context.
 */
package com.altevan.fitness.homeworkout.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static Context setLocale(Context context, String language) {
        saveLanguage(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applyLocaleApi24(context, language);
        } else {
            return applyLocaleLegacy(context, language);
        }
    }

    private static void saveLanguage(Context context, String lang) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Language.Helper.Selected.Language", lang);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context applyLocaleApi24(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = context.getResources().getConfiguration();
        LocaleList localeList = new LocaleList(locale);
        // Also replaces the process-wide default locale list, not only this Context's
        // configuration.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        return context.createConfigurationContext(config);
    }

    private static Context applyLocaleLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        // Sets the JVM default locale before the Resources configuration is updated in place.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
