/*
 * Shows a cancelable dialog with gallery, camera and an optional remove button plus a dismiss
 * area. onCreate inflates the layout and wires the buttons, and each choice is reported through
 * the abstract onSelected before the dialog closes.
 */
package com.evberex.yuk.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansButton;

abstract class AvatarDialog extends Dialog implements View.OnClickListener {

    /**
     * Set once by the constructor. When true, setupView reveals the remove button and its divider
     * and listens for its clicks.
     */
    private boolean enableRemoveButton;

    AvatarDialog(Activity context, boolean enableRemoveButton) {
        super(context, R.style.TransparentDialogTheme);
        this.enableRemoveButton = enableRemoveButton;
    }

    private void setupView() {
        IranSansButton btnRemove = findViewById(R.id.avatar_btn_remove);
        if (enableRemoveButton) {
            btnRemove.setVisibility(View.VISIBLE);
            findViewById(R.id.avatar_fl_divider).setVisibility(View.VISIBLE);

            btnRemove.setOnClickListener(this);
        }
        findViewById(R.id.avatar_btn_gallery).setOnClickListener(this);
        findViewById(R.id.avatar_btn_camera).setOnClickListener(this);
        findViewById(R.id.avatar_ll_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Gallery, camera and remove fall through after onSelected into the dismiss case, so the
        // dialog closes after any of the choices; other view ids are ignored.
        switch (view.getId()) {
            case R.id.avatar_btn_gallery:
            case R.id.avatar_btn_camera:
            case R.id.avatar_btn_remove:
                onSelected(view.getId());
            case R.id.avatar_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_avatar);
        setCancelable(true);
        setupView();
    }

    public abstract void onSelected(int selectedId);
}
