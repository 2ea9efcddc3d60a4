/*
 * Shows a rules dialog with an OK button and a link that opens WebViewActivity. onCreate creates a
 * ProfileManager, calls saveKhatti(0) as soon as the dialog is created, and then wires both
 * buttons to onClick.
 */
package com.evberex.yuk.modules.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.IranSansTextView;

@SuppressLint("ValidFragment")
public class hattiRulesDialogFragment extends Dialog implements  View.OnClickListener{

    private Activity activity;
    private IranSansTextView txtMessage;
    ProfileManager profileManager;

    hattiRulesDialogFragment(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khatti_rules_dialog_fragment);
         profileManager = new ProfileManager(activity);
        // This runs on creation rather than on a button press, so the value is stored even if the
        // user leaves with Back without tapping anything.
        profileManager.saveKhatti(0);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
               dismiss();
                break;
            case R.id.link:
                // The target page is passed to WebViewActivity under the "URL" extra key, and the
                // dialog is dismissed right after the activity is started.
                activity.startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("URL", "rules.example/line_policy"));
                dismiss();
                break;
        }
    }
}
