/*
 * Loads four font files from the app's assets once, when the class is first touched, and shares
 * each Typeface as a constant. App.getInstance() must already return the application by then, or
 * class initialization fails.
 */
package com.evberex.yuk.utils;

import android.graphics.Typeface;

import com.evberex.yuk.App;

public class Typefaces {
    public static final Typeface IRAN_SANS_PERSIAN_NUMBER2 = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/iran_sans_fa_num_5.ttf");
    public static final Typeface IRAN_SANS = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/iranyekanwebregular.ttf");
    public static final Typeface IRAN_SANS_PERSIAN_NUMBER =  Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/IRANYekanFanum.ttf");
    public static final Typeface MATERIAL_ICON = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/material_icons_2.0.46.ttf");
}
