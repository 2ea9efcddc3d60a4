/*
 * Shows a cancelable gender picker dialog with a transparent theme and reports the choice through
 * an abstract callback that a subclass implements. onCreate inflates the layout before setupView
 * wires the dismiss row and both buttons to onClick. onClick maps each button to a localized label
 * and a numeric id before closing the dialog.
 */
package com.evberex.yuk.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;

abstract class GenderDialog extends Dialog implements View.OnClickListener {

    GenderDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.gender_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.gender_btn_male).setOnClickListener(this);
        findViewById(R.id.gender_btn_female).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dismiss row closes the dialog without calling onGenderSelected.
            case R.id.gender_ll_dismiss:
                break;
            case R.id.gender_btn_male:
                onGenderSelected(getContext().getString(R.string.man), 1);
                break;
            case R.id.gender_btn_female:
                onGenderSelected(getContext().getString(R.string.woman), 2);
                break;
            default:
                // Clicks from any other view leave the dialog open; only the three wired ids reach
                // dismiss below.
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gender);
        setCancelable(true);
        setupView();
    }

    /**
     * genderId is 1 for man and 2 for woman; gender is the localized label.
     */
    public abstract void onGenderSelected(String gender, int genderId);
}
