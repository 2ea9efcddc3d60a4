/*
 * Stores the login session and a temporary session as strings in the credential_data preferences
 * file; a user counts as logged in whenever a session string is present.
 */
package com.evberex.yuk.utils;

import android.content.Context;

public class CredentialManager {
    private final static String PREFERENCES_FILE="credential_data";

    /**
     * Kept apart from SESSION, so saving a temporary session does not make hasLoggedIn return
     * true.
     */
    private static final String TEMP_SESSION = "temp_session";
    private static final String SESSION = "session";

    public static boolean hasLoggedIn(Context context) {
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(SESSION, null) != null;
    }

    public static String getSession(Context context) {
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(SESSION, null);
    }

    public static String getTempSession(Context context) {
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(TEMP_SESSION, null);
    }

    public static void saveTempSession(Context context, String tempSession) {
        new SharedPreferencesHelper(context, PREFERENCES_FILE).putString(TEMP_SESSION, tempSession);
    }

    public static void saveSession(Context context, String session) {
        new SharedPreferencesHelper(context, PREFERENCES_FILE).putString(SESSION, session);
    }

    /**
     * Clears the whole file, dropping both the session and the temporary session.
     */
    public static void deleteCredential(Context context) {
        new SharedPreferencesHelper(context,PREFERENCES_FILE).clear();
    }
}
