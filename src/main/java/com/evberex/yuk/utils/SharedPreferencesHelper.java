/*
 * Wraps one SharedPreferences instance: the app's default file or a named private file, chosen by
 * the constructor. Every write opens a fresh editor, applies a single change and commits
 * synchronously, returning whether the write reached storage. Reads return the given default when
 * the key is absent.
 */
package com.evberex.yuk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean clear() {
        // Clears only the file this helper was built on and leaves other preference files as they
        // are.
        return sharedPreferences.edit().clear().commit();
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * The Long default is unboxed, so passing null throws a NullPointerException.
     */
    public Long getLong(String key, Long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit blocks the calling thread until the value is written; it does not queue the
        // write.
        return editor.commit();
    }

    public boolean putInt(String key, int value) {
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * The value is unboxed, so a null value throws before anything is written.
     */
    public boolean putLong(String key, Long value) {
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return sharedPreferences.edit().putString(key, value).commit();
    }
}
