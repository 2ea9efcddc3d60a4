/*
 * Shows a cancellable dialog with five reason buttons and a dismiss area, used to collect a reason
 * for a low rating. A subclass implements onReasonClicked, which receives the clicked button's
 * label, and the dialog then closes. Listeners are attached in onCreate after the content view is
 * set.
 */
package com.evberex.yuk.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansButton;

abstract class LowRatingDialog extends Dialog implements View.OnClickListener {
    LowRatingDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.low_rating_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_1).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_2).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_3).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_4).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.low_rating_btn_1:
            case R.id.low_rating_btn_2:
            case R.id.low_rating_btn_3:
            case R.id.low_rating_btn_4:
            case R.id.low_rating_btn_5:
                // The reason is the button's displayed text, so each low_rating_btn view must be
                // an IranSansButton or this cast throws.
                String reason = ((IranSansButton) v).getText().toString();
                onReasonClicked(reason);
            // Reason cases have no break, so execution continues here and dismisses the dialog
            // after onReasonClicked.
            case R.id.low_rating_ll_dismiss:
                dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_low_rating);
        setCancelable(true);

        setupView();
    }

    public abstract void onReasonClicked(String reason);
}
