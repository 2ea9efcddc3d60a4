/*
 * Shows a cancellable dialog with five reason buttons and a dismiss area. A subclass supplies
 * onCancelClick, which receives the clicked button's text, and the dialog then closes. onCreate
 * sets the content view before wiring the listeners, because findViewById can only find views once
 * the layout is inflated.
 */
package com.evberex.yuk.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansButton;

abstract class CancelTripDialog extends Dialog implements View.OnClickListener {
    CancelTripDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.cancel_trip_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_1).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_2).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_3).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_4).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_trip_btn_1:
            case R.id.cancel_trip_btn_2:
            case R.id.cancel_trip_btn_3:
            case R.id.cancel_trip_btn_4:
            case R.id.cancel_trip_btn_5: {
                // The reason passed on is the button's visible label, read by casting the view to
                // IranSansButton, so each reason button in the layout must be that type.
                String reason = ((IranSansButton) v).getText().toString();
                onCancelClick(reason);
            }
            // No break comes before this case, so a reason click falls through to here and closes
            // the dialog after onCancelClick returns.
            case R.id.cancel_trip_ll_dismiss: {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_cancel_trip);
        setCancelable(true);

        setupView();
    }

    public abstract void onCancelClick(String reason);
}
