/*
 * Shows the cost, stored credit and discount of an order, and lets the user switch its payment
 * between credit (1) and cash (2). onCreate reads the order details from the launching intent and
 * the credit from ProfileManager, and setupView renders them. onClick either opens a dialog
 * (top-up, discount code or credit-only notice) or starts ChangePayMethodTask. That task sends the
 * change for driverId and orderId, then updates payMethod and the two check icons. Pressing back
 * returns the current payMethod and offer to the caller as RESULT_OK, and onResume rereads the
 * credit so the shown balance follows the stored one.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.text.NumberFormat;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Check icons for the two options. Outside service type 7, one shows the filled green circle
     * according to payMethod.
     */
    MaterialIconTextView cashSelect;
    MaterialIconTextView creditSelect;
    private ProfileManager profileManager;
    private NumberFormat numberFormat;
    private IranSansTextView txtDiscount;
    private IranSansTextView txtCredit;
    /**
     * Order cost from COST; 0 shows a fixed placeholder text instead of a formatted amount.
     */
    private int cost;
    private int credit;
    /**
     * 1 means credit. Any other value, including the default 0, is drawn as cash.
     */
    private int payMethod;
    /**
     * Discount percentage; 0 means none is applied.
     */
    private int offer;
    private int orderId;
    private int driverId;
    /**
     * From SERVICE, and -1 when the extra is missing; the value 7 locks both payment rows.
     */
    private int selectedServiceType;
    private boolean isInTrip;

    private void setupView() {
        IranSansTextView txt_cost = findViewById(R.id.pay_txt_cost);
        txtCredit = findViewById(R.id.pay_txt_credit);
        txtDiscount = findViewById(R.id.pay_txt_discount_status);
        creditSelect = findViewById(R.id.credit_select);
        cashSelect = findViewById(R.id.cash_select);
        txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(credit)));
        // A zero cost is shown with the fixed escaped text rather than a formatted zero.
        txt_cost.setText((cost == 0 ? "\u061f \u0631\u064a\u0627\u0644" : getString(R.string.rial_with_value, numberFormat.format(cost))));
        if (offer == 0)
            txtDiscount.setText(R.string.there_is_no_any_discount);
        else
            txtDiscount.setText(getString(R.string.amount_of_applied_discount_for_this_trip, offer) + "%");
        // Same icon logic as handlePayMethodResponse; both must change together if the method
        // codes change.
        if (payMethod == 1) {
            creditSelect.setText(R.string.mi_check_circle);
            creditSelect.setTextColor(getResources().getColor(R.color.green500));
            cashSelect.setText(R.string.mi_checkbox_blank_circle_outline);
            cashSelect.setTextColor(getResources().getColor(R.color.grey700));
        } else {
            cashSelect.setText(R.string.mi_check_circle);
            cashSelect.setTextColor(getResources().getColor(R.color.green500));
            creditSelect.setText(R.string.mi_checkbox_blank_circle_outline);
            creditSelect.setTextColor(getResources().getColor(R.color.grey700));
        }
        findViewById(R.id.pay_ll_discount).setOnClickListener(this);
        findViewById(R.id.pay_txt_back).setOnClickListener(this);
        findViewById(R.id.pay_ll_increase_credit).setOnClickListener(this);
        findViewById(R.id.creditLayout).setOnClickListener(this);
        findViewById(R.id.cashLayout).setOnClickListener(this);
        findViewById(R.id.credit_ll_transactions).setOnClickListener(this);
        Log.e("selectedServiceType", "" + selectedServiceType);
        // Service type 7 only allows credit payment, so both choices are locked
        if (selectedServiceType == 7) {
            findViewById(R.id.creditLayout).setEnabled(false);
            findViewById(R.id.cashLayout).setEnabled(false);
            RelativeLayout creditLayout = findViewById(R.id.creditLayout);
            RelativeLayout cashLayout = findViewById(R.id.cashLayout);
            // Both rows are dimmed to 30% opacity, and both icons turn grey below, so neither
            // option looks selected.
            creditLayout.setAlpha(0.3f);
            cashLayout.setAlpha(0.3f);
            // setEnabled does not propagate to children, so each direct child is disabled
            // separately.
            for (int i = 0; i < creditLayout.getChildCount(); i++) {
                View view = creditLayout.getChildAt(i);
                view.setEnabled(false);
            }
            for (int i = 0; i < cashLayout.getChildCount(); i++) {
                View view = cashLayout.getChildAt(i);
                view.setEnabled(false);
            }
            creditSelect.setTextColor(getResources().getColor(R.color.grey700));
            cashSelect.setTextColor(getResources().getColor(R.color.grey700));

        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets the method and offer as they stand now, including a discount applied
        // through DiscountCodeDialog.
        setResult(RESULT_OK, new Intent()
                .putExtra("PAY_METHOD", payMethod)
                .putExtra("OFFER", offer));
        finish();
    }

    @Override
    public void onClick(View v) {
        ChangePayMethodTask changePayMethodTask;
        IncreaseCreditDialog increaseCreditDialog;
        switch (v.getId()) {
            case R.id.creditLayout:
                // Tapping the already selected option does nothing.
                if (payMethod == 1)
                    break;
                // Too little credit opens a top-up dialog prefilled with the shortfall instead of
                // switching; for example, cost 150000 and credit 100000 give 50000. payMethod
                // stays unchanged until credit is sufficient and the row is tapped again.
                if (credit < cost) {
                    increaseCreditDialog = new IncreaseCreditDialog(this, cost - credit);
                    increaseCreditDialog.show();
                } else {
                    changePayMethodTask = new ChangePayMethodTask(1);
                    changePayMethodTask.execute();
                }
                break;
            case R.id.cashLayout:
                // With a starting payMethod of 0 this test fails, so tapping cash still sends
                // method 2 to the server.
                if (payMethod == 2)
                    break;
                // For service type 7, cash is refused with a fixed message dialog and no request
                // is sent.
                if (selectedServiceType == 7) {
                    CustomDialog creditOnlyDialog = new CustomDialog(this, null, "در نمونه خطی پرداخت فقط بصورت اعتباری می باشد.");
                    creditOnlyDialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog customDialog) {
                            customDialog.dismiss();
                        }
                    });
                    creditOnlyDialog.show();
                } else {
                    changePayMethodTask = new ChangePayMethodTask(2);
                    changePayMethodTask.execute();
                }
                break;
            case R.id.pay_ll_discount:
                // onCodeSubmit applies only one value. A positive offer wins, and discount_credit
                // is used only when the offer is 0. That credit replaces the shown and stored
                // balance rather than being added to it.
                new DiscountCodeDialog(this) {
                    @Override
                    public void onCodeSubmit(int discount_offer, int discount_credit) {
                        Toast.makeText(PaymentActivity.this.getBaseContext(), R.string.discount_code_applied, Toast.LENGTH_SHORT).show();
                        if (discount_offer > 0) {
                            PaymentActivity.this.offer = discount_offer;
                            PaymentActivity.this.txtDiscount.setText(PaymentActivity.this.getString(R.string.amount_of_applied_discount_for_this_trip, discount_offer) + "%");
                        } else if (discount_credit > 0) {
                            PaymentActivity.this.credit = discount_credit;
                            PaymentActivity.this.txtCredit.setText(PaymentActivity.this.getString(R.string.rial_with_value, PaymentActivity.this.numberFormat.format(discount_credit)));
                            PaymentActivity.this.profileManager.saveCredit(discount_credit);
                        }
                    }
                }.show();
                break;
            case R.id.pay_ll_increase_credit:
                // Opened without a preset amount, so the user types any value.
                increaseCreditDialog = new IncreaseCreditDialog(this);
                increaseCreditDialog.show();
                break;
            case R.id.pay_txt_back:
                onBackPressed();
                break;
            case R.id.credit_ll_transactions:
                Intent in = new Intent(PaymentActivity.this, TransactionsActivity.class);
                startActivity(in);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_payment);
        profileManager = new ProfileManager(this);
        // Default-locale NumberFormat, used for every amount shown on this screen.
        numberFormat = NumberFormat.getInstance();
        cost = getIntent().getIntExtra("COST", 0);
        payMethod = getIntent().getIntExtra("PAY_METHOD", 0);
        offer = getIntent().getIntExtra("OFFER", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        // The default of -1 keeps a missing extra from matching the locked type 7.
        selectedServiceType = getIntent().getIntExtra("SERVICE", -1);

        isInTrip = getIntent().getBooleanExtra("IS_IN_TRIP", false);
        // Credit must be loaded before setupView, which formats it into txtCredit.
        credit = profileManager.getCredit();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored balance each time the activity returns to the foreground, so values
        // saved by other screens appear here.
        credit = profileManager.getCredit();

        if (txtCredit != null) {
            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(credit)));
        }
    }

    /**
     * Sends the new method to the server and adopts it locally once finished. A retry creates a
     * new task because each AsyncTask executes only once.
     */
    private class ChangePayMethodTask extends AsyncTask<Object, Void, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;
        private int newPayMethod;

        private ChangePayMethodTask(int newPayMethod) {
            this.newPayMethod = newPayMethod;
        }

        @Override
        protected SimpleResponse doInBackground(Object... commands) {
            return requestPayMethodChange(commands);
        }

        protected SimpleResponse requestPayMethodChange(Object[] commands) {
            // The order is identified by driverId and orderId from the intent; the varargs are
            // ignored.
            return webServices.changePayMethod(driverId, orderId, newPayMethod);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            handlePayMethodResponse(response);
        }

        /**
         * After onCreate, payMethod changes only here, once the request has returned, so the icons
         * switch only after the server call completes.
         */
        protected void handlePayMethodResponse(SimpleResponse response) {
            super.onPostExecute(response);
            payMethod = newPayMethod;
            if (payMethod == 1) {
                creditSelect.setText(R.string.mi_check_circle);
                creditSelect.setTextColor(getResources().getColor(R.color.green500));
                cashSelect.setText(R.string.mi_checkbox_blank_circle_outline);
                cashSelect.setTextColor(getResources().getColor(R.color.grey700));
            } else {
                cashSelect.setText(R.string.mi_check_circle);
                cashSelect.setTextColor(getResources().getColor(R.color.green500));
                creditSelect.setText(R.string.mi_checkbox_blank_circle_outline);
                creditSelect.setTextColor(getResources().getColor(R.color.grey700));
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(PaymentActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // onError hides the progress and shows the given error dialog unless the activity is
            // finishing. onRetrySelected resends the same method, and onExitSelected does nothing.
            new ConnectionManager(webServices, PaymentActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!PaymentActivity.this.isFinishing()) {
                        ChangePayMethodTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    new ChangePayMethodTask(ChangePayMethodTask.this.newPayMethod).execute();
                }
            };
        }
    }
}
