/*
 * Shows the message from a CalculateResponseItem in a dialog whose single OK button closes it.
 * onCreate inflates the layout, and setupView then binds the text and the button.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.model.CalculateResponseItem;
import com.evberex.yuk.widgets.IranSansTextView;

class ServiceInfoDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private IranSansTextView txtMessage;
    private CalculateResponseItem collectionItem;

    ServiceInfoDialog(Activity activity, CalculateResponseItem collectionItem) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.collectionItem = collectionItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_info);
        setupView();
    }

    private void setupView() {
        txtMessage = findViewById(R.id.service_info_txt_message);
        findViewById(R.id.ok).setOnClickListener(this);
        // collectionItem is dereferenced here, so it must be non-null when the dialog is created.
        txtMessage.setText(collectionItem.getMessage());
    }

    @Override
    public void onClick(View v) {
        // Only the ok id is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;
        }
    }
}
