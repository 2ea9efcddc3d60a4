/*
 * Base dialog for picking one of two payment methods. A tap on either button reports its position
 * (1 or 2) and its label to the subclass's onSelected, then closes the dialog.
 */
package com.evberex.yuk.modules.finance;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.widgets.IranSansButton;

abstract class PayMethodDialog extends Dialog implements View.OnClickListener {

    protected PayMethodDialog(Context context) {
        super(context);
    }

    private void setupView() {
        findViewById(R.id.pay_method_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.pay_method_btn_1).setOnClickListener(this);
        findViewById(R.id.pay_method_btn_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_method_btn_1:
                // The view is cast to IranSansButton, so both button ids must be that widget in
                // the layout; its visible text is passed as the method name.
                onSelected(1, ((IranSansButton) v).getText().toString());
                break;

            case R.id.pay_method_btn_2:
                onSelected(2, ((IranSansButton) v).getText().toString());
                break;

            case R.id.pay_method_ll_dismiss:
                break;

            // Unhandled views return without dismissing, while the dismiss area only closes the
            // dialog.
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_method);
        // Back presses and outside taps also close the dialog, and onSelected is not called then.
        setCancelable(true);
        setupView();
    }

    public abstract void onSelected(int index, String method);
}
