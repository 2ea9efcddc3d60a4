/*
 * Shows guide prompts that highlight a view, using the MaterialTapTargetPrompt library.
 * getInstance returns a fresh helper on each call; the text, colour, listener and justOnce setters
 * return it for chaining, and show builds and displays the prompt. Each shown target is recorded
 * under its view's resource entry name in the guides preferences file, which alreadyShown reads
 * and resetGuides clears.
 */
package com.evberex.yuk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.yuk.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class GuideHelper {
    private String primaryText,
            secondaryText;
    private boolean justOnce;
    @ColorInt
    private int focalColor, backgroundColor;
    private MaterialTapTargetPrompt.PromptStateChangeListener listener;
    private Activity activity;
    private SharedPreferencesHelper preferencesHelper;

    private GuideHelper(Activity activity) {
        this.activity = activity;
        preferencesHelper = new SharedPreferencesHelper(activity.getApplicationContext(), "guides");
        // Defaults to the accent colour for the focal circle and a translucent black background.
        focalColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.colorAccent);
        // Color value #AF000000 is black with alpha 0xAF, that is 175 of 255.
        backgroundColor = Color.parseColor("#AF000000");
    }

    public static GuideHelper getInstance(Activity activity) {
        return new GuideHelper(activity);
    }

    /**
     * Keys on getResourceEntryName, so the view needs an id defined in resources, and the same id
     * used on different screens shares one flag.
     */
    public boolean alreadyShown(int id) {
        return preferencesHelper.getBoolean(activity.getResources().getResourceEntryName(id), false);
    }

    public GuideHelper backgroundColor(@ColorInt int color) {
        backgroundColor = color;
        return this;
    }

    public GuideHelper focalColor(@ColorInt int color) {
        focalColor = color;
        return this;
    }

    public GuideHelper justOnce() {
        justOnce = true;
        return this;
    }

    public GuideHelper listener(MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideHelper primaryText(String primaryText) {
        this.primaryText = primaryText;
        return this;
    }

    public void resetGuides() {
        preferencesHelper.clear();
    }

    public GuideHelper secondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
        return this;
    }

    public void show(View target) {
        // Without justOnce the prompt shows every time, but the flag is still written, so a later
        // justOnce call for the same id is skipped.
        if (!justOnce || !alreadyShown(target.getId())) {
            MaterialTapTargetPrompt.Builder builder
                    = new MaterialTapTargetPrompt.Builder(activity, R.style.MaterialTapTargetPromptTheme);
            builder.setTarget(target);
            builder.setCaptureTouchEventOnFocal(true);
            builder.setPrimaryText(primaryText);
            builder.setSecondaryText(secondaryText);
            builder.setPrimaryTextTypeface(Typefaces.IRAN_SANS);
            builder.setSecondaryTextTypeface(Typefaces.IRAN_SANS);
            builder.setFocalColour(focalColor);
            builder.setBackgroundColour(backgroundColor);
            if (listener != null)
                builder.setPromptStateChangeListener(listener);
            builder.show();
            // Marks the target as shown right after display, not when the user dismisses the
            // prompt.
            preferencesHelper.putBoolean(activity.getResources().getResourceEntryName(target.getId()), true);
        }
    }
}
