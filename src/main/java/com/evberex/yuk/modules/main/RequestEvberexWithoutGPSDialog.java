/*
 * Abstract prompt dialog whose OK button runs the subclass's onOkClicked and then closes it; its
 * dismiss area closes it with no callback.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;

abstract class RequestEvberexWithoutGPSDialog extends Dialog implements View.OnClickListener{


    RequestEvberexWithoutGPSDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);

    }

    /**
     * Called from onCreate after setContentView, since the two views exist only in the inflated
     * layout.
     */
    private void setupView(){
        findViewById(R.id.req_evberex_without_gps_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.req_evberex_without_gps_btn_ok).setOnClickListener(this);
    }

    abstract void onOkClicked();

    @Override
    public void onClick(View view) {
        // Any other view returns before dismiss, leaving the dialog open.
        switch (view.getId()){
            case R.id.req_evberex_without_gps_btn_ok:
                onOkClicked();
                break;
            case R.id.req_evberex_without_gps_ll_dismiss:
                break;
            default:
                return;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_req_evberex_without_gps);
        // Cancelling by Back or an outside touch bypasses onClick, so onOkClicked is not called.
        setCancelable(true);
        setupView();
    }
}
