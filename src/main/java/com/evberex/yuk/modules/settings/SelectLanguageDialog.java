/*
 * Shows a cancelable language picker and hands the chosen language code, "fa" or "en", to an
 * abstract callback that the caller implements. onCreate inflates the layout before setupView,
 * because findViewById finds the buttons only after setContentView. onClick routes each language
 * button through changeLanguage.
 */
package com.evberex.yuk.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;

public abstract class SelectLanguageDialog extends Dialog implements View.OnClickListener {

    public SelectLanguageDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.select_language_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.select_language_btn_persian).setOnClickListener(this);
        findViewById(R.id.select_language_btn_english).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_language_ll_dismiss:
                break;
            case R.id.select_language_btn_persian:
                changeLanguage("fa");
                break;
            case R.id.select_language_btn_english:
                changeLanguage("en");
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_language);
        setCancelable(true);
        setupView();
    }

    /**
     * Closes the dialog before the callback runs, so a callback that restarts the app starts from
     * a dismissed dialog. The dismiss row instead closes without any callback.
     */
    private void changeLanguage(String languageCode) {
        dismiss();
        onLanguageSelected(languageCode);
    }

    public abstract void onLanguageSelected(String languageCode);
}
