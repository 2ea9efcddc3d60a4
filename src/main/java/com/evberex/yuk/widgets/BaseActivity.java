/*
 * Wraps the base context in the language that LocaleHelper reports as current before the activity
 * attaches it, so every subclass loads resources in that locale.
 */
package com.evberex.yuk.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.evberex.yuk.utils.LocaleHelper;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        LocaleHelper localeHelper = LocaleHelper.getInstance(base);
        super.attachBaseContext(localeHelper.setLocale(localeHelper.getCurrentLanguage()));
    }
}
