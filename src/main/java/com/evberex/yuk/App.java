/*
 * Application subclass that applies the language chosen by LocaleHelper to the base context before
 * any component starts. It also publishes itself as a static instance for code that has no Context
 * of its own.
 */
package com.evberex.yuk;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.evberex.yuk.utils.LocaleHelper;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has run, so callers must not use it before the application is
     * created.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleHelper localeHelper = LocaleHelper.getInstance(base);
        super.attachBaseContext(localeHelper.setLocale(localeHelper.getCurrentLanguage()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.instance = this;
        // Installs a VM policy built with no detections or penalties enabled, which replaces
        // whatever VM policy was in place before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

}
