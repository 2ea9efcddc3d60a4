/*
 * Shows the entry screen, which has a language selector and a control that moves on to
 * mobile-number input. A CountDownTimer waits 600 ms and then points a guide at the language view.
 * Choosing a language saves it, applies it as the locale and recreates the activity so the layout
 * reloads in that language.
 */
package com.evberex.yuk.modules.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.modules.settings.SelectLanguageDialog;
import com.evberex.yuk.utils.GuideHelper;
import com.evberex.yuk.utils.LocaleHelper;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.MaterialIconTextView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private void setupView() {
        final MaterialIconTextView txtLanguage = findViewById(R.id.login_txt_select_language);

        // Because the interval equals the total time, onTick does nothing useful and the work
        // happens once, in onFinish, 600 ms after setupView runs.
        new CountDownTimer(600, 600) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                GuideHelper.getInstance(LoginActivity.this)
                        .justOnce()
                        .primaryText("\u0627\u0646\u062a\u062e\u0627\u0628 \u0632\u0628\u0627\u0646 | Select Language")
                        .focalColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .show(txtLanguage);
            }
        }.start();

        // set on click listeners
        txtLanguage.setOnClickListener(this);
        findViewById(R.id.login_ll_insert_number).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_txt_select_language:

                // show dialog for select language
                new SelectLanguageDialog(this) {
                    @Override
                    public void onLanguageSelected(String language) {
                        // saveLanguage stores the choice and setLocale applies it. recreate then
                        // rebuilds this activity so its views load their text under the new
                        // locale.
                        LocaleHelper localeHelper = LocaleHelper.getInstance(LoginActivity.this.getApplicationContext());

                        // save selected language
                        localeHelper.saveLanguage(language);

                        // set application locale
                        localeHelper.setLocale(language);

                        // recreate activity using new language
                        LoginActivity.this.recreate();
                    }
                }.show();
                break;

            case R.id.login_ll_insert_number:
                startActivity(new Intent(this, InsertMobileActivity.class));
                // The transition call has to follow startActivity directly to apply to this
                // switch. finish removes the login screen from the back stack.
                overridePendingTransition(R.anim.login_in, R.anim.enter_phone_out);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));

        // initialize UI components
        setupView();
    }
}
