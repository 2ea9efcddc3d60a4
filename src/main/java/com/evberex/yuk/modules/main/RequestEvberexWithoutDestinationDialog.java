/*
 * Abstract prompt dialog with an OK button and a dismiss area; OK calls the subclass's onOkClicked
 * and closes, while the dismiss area just closes.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;

abstract class RequestEvberexWithoutDestinationDialog extends Dialog implements View.OnClickListener{

    RequestEvberexWithoutDestinationDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView(){

        findViewById(R.id.req_evberex_without_destination_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.req_evberex_without_destination_btn_ok).setOnClickListener(this);
    }

    abstract void onOkClicked();

    @Override
    public void onClick(View view) {
        // Only the dismiss area and OK reach dismiss; the dismiss case has no callback, so
        // subclasses hear only of OK.
        switch (view.getId()){
            case R.id.req_evberex_without_destination_btn_ok:
                onOkClicked();
                break;
            case R.id.req_evberex_without_destination_ll_dismiss:
                break;
            default:
                return;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_req_evberex_without_destination);
        // Back or an outside touch also close it without calling onOkClicked.
        setCancelable(true);
        setupView();
    }
}
