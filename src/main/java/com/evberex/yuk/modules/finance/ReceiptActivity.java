/*
 * Shows the fare receipt for a finished trip and lets the passenger confirm it. onCreate replaces
 * the stored trip info and reads the driver and order ids from the intent extras. It then binds
 * the views and starts GetReceiptTask, which fetches the receipt through WebServices and fills the
 * text views. The submit button runs ConfirmReceiptTask, which sends the confirmation for the same
 * ids, opens RatingActivity with them and closes this screen. Each task shows a progress dialog
 * and registers a ConnectionManager, whose onError hides the dialog and shows one offering retry
 * or exit.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.ReceiptResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.modules.trip.RatingActivity;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and shared by both tasks, so the fetched receipt and the confirmation
     * refer to the same trip.
     */
    private int driverId;
    private int orderId;
    private NumberFormat numberFormat;

    private IranSansTextView txtCost;
    private IranSansTextView txtPayType;
    private IranSansTextView txtDistance;
    private IranSansTextView txtStopTime;
    private IranSansTextView txtOff;
    private IranSansTextView txtCredit;

    private void setupView() {
        txtCost = findViewById(R.id.receipt_txt_cost);
        txtPayType = findViewById(R.id.receipt_txt_pay_type);
        txtDistance = findViewById(R.id.receipt_txt_distance);
        txtStopTime = findViewById(R.id.receipt_txt_stop_time);
        txtOff = findViewById(R.id.receipt_txt_off);
        txtCredit = findViewById(R.id.receipt_txt_credit);

        findViewById(R.id.receipt_txt_back).setOnClickListener(this);
        findViewById(R.id.receipt_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receipt_txt_back:
                onBackPressed();
                break;
            case R.id.receipt_btn_submit:
                new ConfirmReceiptTask().execute();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        // Overwrites TRIP_INFO in the private SAVE_TRIP preferences as soon as the receipt screen
        // opens, before any request is made.
        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_TRIP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TRIP_INFO", "");
        editor.apply();

        // Both ids fall back to 0 when the extra is absent.
        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        numberFormat = NumberFormat.getInstance();

        setupView();
        new GetReceiptTask().execute();
    }

    /**
     * Raw AsyncTask: results travel as Object and are cast back to ReceiptResponse in
     * onPostExecute.
     */
    private class GetReceiptTask extends AsyncTask {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ReceiptActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            // The ConnectionManager is given this task and reports failures through onError; the
            // dialogs are touched only while the activity is not finishing.
            new ConnectionManager(webServices, ReceiptActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    // Choosing exit after a failed fetch closes the receipt screen.
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // An AsyncTask instance can execute only once, so a retry builds a new task,
                    // which shows a new progress dialog.
                    new GetReceiptTask().execute();
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread, so the network call happens here; the view updates wait
            // for onPostExecute on the UI thread.
            return requestReceipt(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showReceipt((ReceiptResponse) o);
        }

        protected ReceiptResponse requestReceipt(Object... params) {
            return webServices.getReceipt(driverId, orderId);
        }

        protected void showReceipt(ReceiptResponse receiptResponse) {
            super.onPostExecute(receiptResponse);

            // Money values are grouped by the default locale, while distance and stop time are
            // shown as plain numbers inside their unit strings.
            txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getPassenger_cost())));
            txtDistance.setText(getString(R.string.kilometer_with_value, String.valueOf(receiptResponse.getDistance())));
            txtStopTime.setText(getString(R.string.minute_with_value, String.valueOf(receiptResponse.getStop_time())));
            txtOff.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getOff())));
            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getCredit())));

            // Pay method 1 is shown as wallet on a green background and 2 as cash on red; any
            // other code leaves the label as the layout defines it.
            switch (receiptResponse.getPay_method()) {
                case 1:
                    txtPayType.setText(R.string.pay_with_wallet);
                    txtPayType.setBackgroundResource(R.drawable.bg_rect_solid_green_round);
                    break;
                case 2:
                    txtPayType.setText(R.string.pay_cash);
                    txtPayType.setBackgroundResource(R.drawable.bg_rect_solid_red_round);
                    break;
            }

            // The progress dialog is dismissed only after every field has been filled.
            progressDialog.dismiss();
        }
    }

    private class ConfirmReceiptTask extends AsyncTask {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ReceiptActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            // Same error handling as the fetch task, but a retry repeats the confirmation request.
            new ConnectionManager(webServices, ReceiptActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    new ConfirmReceiptTask().execute();
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestConfirmation(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onConfirmed((SimpleResponse) o);
        }

        protected SimpleResponse requestConfirmation(Object... params) {
            // Confirms the same driver and order ids that the receipt was fetched for.
            return webServices.confirmReceipt(driverId, orderId);
        }

        /**
         * Dismisses the dialog before leaving, then starts the rating screen with the same ids and
         * finishes this screen, so going back from rating does not return to the receipt.
         */
        protected void onConfirmed(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);

            progressDialog.dismiss();
            startActivity(new Intent(getBaseContext(), RatingActivity.class)
                    .putExtra("DRIVER_ID", driverId)
                    .putExtra("ORDER_ID", orderId));
            finish();
        }
    }
}
