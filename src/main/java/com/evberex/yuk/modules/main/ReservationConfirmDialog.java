/*
 * Abstract yes/no confirmation dialog that shows a caller-supplied message and reports the answer
 * to onClicked as 1 for yes or 0 for no, then closes. The message is kept from the constructor and
 * put into the view in onCreate, once the layout exists. Setting a dismiss listener also makes a
 * cancel report 0.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansTextView;

abstract class ReservationConfirmDialog extends Dialog implements View.OnClickListener {

    private String message;
    private IranSansTextView txtMessage;
    private Activity activity;

    ReservationConfirmDialog(Activity activity, String message) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.message=message;
    }


    private void setupView() {

        txtMessage = findViewById(R.id.service_info_txt_message);

        findViewById(R.id.confirm_yes).setOnClickListener(this);
        findViewById(R.id.confirm_no).setOnClickListener(this);

        txtMessage.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Maps confirm_yes to 1 and confirm_no to 0; other views return without reporting or
        // closing.
        int res;
        switch (view.getId()) {
            case R.id.confirm_yes:
                res=1;break;
            case R.id.confirm_no:
                res=0;break;
            default: return;
        }
        onClicked(res);
        dismiss();
    }

    public abstract void onClicked(int res);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reservation_confirm_dialog);
        setupView();

    }


    /**
     * Button presses dismiss without cancelling, so they report once through onClick and never
     * reach the cancel listener set here.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // With a dismiss listener, closing the dialog by Back or an outside touch answers no.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClicked(0);
            }
        });
    }

}
