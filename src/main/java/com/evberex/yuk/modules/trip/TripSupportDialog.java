/*
 * A transparent, cancelable dialog that either closes itself or opens the phone dialer prefilled
 * with the driver's mobile number or the support number, both handed to its constructor.
 */
package com.evberex.yuk.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;

class TripSupportDialog extends Dialog implements View.OnClickListener {

    private String driverMobile;
    private String supportNumber;

    /**
     * Both numbers are stored as given and used only when a call button is tapped.
     */
    TripSupportDialog(Activity activity, String driverMobile, String supportNumber) {
        super(activity, R.style.TransparentDialogTheme);
        this.driverMobile = driverMobile;
        this.supportNumber = supportNumber;
    }

    private void setupView() {
        findViewById(R.id.trip_support_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.trip_support_btn_call_driver).setOnClickListener(this);
        findViewById(R.id.trip_support_btn_call_support).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_support_ll_dismiss:
                dismiss();
                break;
            case R.id.trip_support_btn_call_driver:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL)
                        .setData(Uri.parse("tel:" + driverMobile)));
                break;
            case R.id.trip_support_btn_call_support:
                getContext().startActivity(new Intent(Intent.ACTION_DIAL)
                        .setData(Uri.parse("tel:" + supportNumber)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trip_support);
        // Back and taps outside also close the dialog, besides the dismiss area; setupView runs
        // after setContentView because findViewById needs the inflated layout.
        setCancelable(true);
        setupView();
    }
}
