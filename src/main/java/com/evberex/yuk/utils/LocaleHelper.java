/*
 * Stores the chosen language in default preferences under lang, falling back to fa, and applies a
 * language code to a context's configuration.
 */
package com.evberex.yuk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
    private final String languageKey;
    private SharedPreferencesHelper preferencesHelper;
    private Context context;

    public static final String EN = "en";
    public static final String FA = "fa";
    public static final String AZ = "az";
    public static final String AZ_IR = "az-ir";

    private LocaleHelper(Context context) {
        languageKey = "lang";
        this.context = context;
        preferencesHelper = new SharedPreferencesHelper(context);
    }

    public static LocaleHelper getInstance(Context context) {
        return new LocaleHelper(context);
    }

    public String getCurrentLanguage() {
        return preferencesHelper.getString(languageKey, FA);
    }

    public void saveLanguage(String language) {
        preferencesHelper.putString(languageKey, language);
    }

    public Context setLocale(String language) {
        Locale locale;

        // Codes longer than two characters are split on '-' into language and country, e.g. az-ir
        // gives language az and country ir.
        if (language.length() > 2) {
            String[] split = language.split("-");
            locale = new Locale(split[0], split[1]);
        } else
            locale = new Locale(language);
        // Changes the JVM-wide default locale as well, not only this context.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        // Layout direction follows the locale, so fa gives a right-to-left layout.
        config.setLayoutDirection(locale);

        // On API 24 and above the caller must use the returned context; older versions update the
        // given context's resources in place and return it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return context.createConfigurationContext(config);

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        return context;
    }
}
