/*
 * Displays an HTML message in a WebView. When OK is pressed, it records the event through
 * ProfileManager and reports the message id to a subclass. The constructor only stores the HTML
 * and the id. onCreate creates the ProfileManager before setupView loads the HTML.
 */
package com.evberex.yuk.modules.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.evberex.yuk.R;
import com.evberex.yuk.utils.ProfileManager;

@SuppressLint("ValidFragment")
public abstract class UpdatesDialog extends Dialog implements  View.OnClickListener{

    private Activity activity;
    private boolean visited=false;
    private  WebView webView;
    private String html;
    private int message_id;
    private ProfileManager profileManager;

    UpdatesDialog(Activity activity, String html, int message_id) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.message_id=message_id;
        this.html=html;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updates_dialog_fragment);
         // profileManager exists only after onCreate; onClick relies on this ordering because the
         // OK button is only reachable once the layout is inflated.
         profileManager = new ProfileManager(activity);
        setupView();
    }

    private void setupView() {
         webView = findViewById(R.id.webView);
        findViewById(R.id.ok).setOnClickListener(this);

        // With a null base URL, relative links and resources in the HTML have no origin to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // saveFirstRun(0) is written before the subclass callback, so the stored value is
                // already updated when onView runs.
                profileManager.saveFirstRun(0);
                // hasView is passed as true on the only call made here, so subclasses receive
                // false only if other code calls onView.
                onView(true, message_id);
                dismiss();
                break;
        }
    }
    public abstract void onView(Boolean hasView, int id);
}
