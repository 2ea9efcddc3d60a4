/*
 * Abstract warning dialog that shows a distance inside the far_origin_warning text. It reports the
 * user's choice through onOkClicked or onDismissClicked, which subclasses implement, and closes
 * itself after either.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansTextView;

abstract class RequestEvberexWithFarDistanceDialog extends Dialog implements View.OnClickListener{
    private int distance;

    RequestEvberexWithFarDistanceDialog(Activity activity, float distance) {
        super(activity, R.style.TransparentDialogTheme);
        // The float is truncated toward zero for display, so 3.8 shows as 3.
        this.distance = (int) distance;
    }

    private void setupView(){
        IranSansTextView txtMessage = findViewById(R.id.req_evberex_with_far_distance_txt_message);
        txtMessage.setText(getContext().getString(R.string.far_origin_warning, distance));

        findViewById(R.id.req_evberex_with_far_distance_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.req_evberex_with_far_distance_btn_ok).setOnClickListener(this);
    }

    abstract void onOkClicked();
    abstract void onDismissClicked();

    /**
     * The callback runs before dismiss; clicks from any other view return early and leave the
     * dialog open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.req_evberex_with_far_distance_btn_ok:
                onOkClicked();
                break;
            case R.id.req_evberex_with_far_distance_ll_dismiss:
                onDismissClicked();
                break;
            default:
                return;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_req_evberex_with_far_distance);
        // Back or an outside touch close the dialog without going through onClick, so neither
        // callback runs.
        setCancelable(true);
        setupView();
    }
}
