/*
 * Builds temp directory paths from the package name and the external files directory once, when
 * the class loads, using the App instance.
 */
package com.evberex.yuk.utils;

import com.evberex.yuk.App;

public class IOHelper {
    private static final String DATA_DIRECTORY = "data/data/" + App.getInstance().getApplicationContext().getPackageName() + "/";
    private static final String APP_DIRECTORY =
            App.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    public static final String TEMP_DIRECTORY = DATA_DIRECTORY + "temp/";
    public static final String TEMP_EXTERNAL_DIRECTORY = APP_DIRECTORY + "temp/";
}
