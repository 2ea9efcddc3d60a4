/*
 * Lets the user enter or confirm a credit top-up amount, asks the server for a payment link, and
 * opens that link in a Custom Tab. onCreate inflates the layout and setupView wires the views.
 * onClick validates the amount. It then either hands the amount to IncreaseCreditConfirmDialog,
 * for one million or more, or starts IncreaseCreditTask directly. The task shows a progress dialog
 * and calls WebServices.increaseCredit off the main thread. It then closes the progress, opens the
 * returned link through openBrowser and dismisses this dialog.
 */
package com.evberex.yuk.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.IncreaseCreditResponse;
import com.evberex.yuk.utils.custom_tabs.CustomTabActivityHelper;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.NumberTextWatcherForThousand;

public class IncreaseCreditDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private IranSansEditText edtAmount;
    /**
     * Written into txt_title only when price is above zero; the two shorter constructors leave it
     * empty.
     */
    private String title = "";
    /**
     * Preset amount. With 0 the field starts empty and the default heading stays visible.
     * PaymentActivity passes the shortfall cost - credit here.
     */
    private int price = 0;
    private IranSansTextView txt_title;

    public IncreaseCreditDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
    }

    public IncreaseCreditDialog(Activity activity, int price) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
    }

    public IncreaseCreditDialog(Activity activity, String title, int price) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
        this.title = title;
    }

    /**
     * Builds a Custom Tab in the app's primary colours. The fallback given to
     * CustomTabActivityHelper starts a plain ACTION_VIEW intent for the same Uri.
     */
    private void openBrowser(String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setInstantAppsEnabled(false);
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, Uri.parse(link), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                Intent internetBrowser = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(internetBrowser);
            }
        });
    }

    private void setupView() {
        edtAmount = findViewById(R.id.increase_credit_edt_amount);
        txt_title = findViewById(R.id.txt_title);
        findViewById(R.id.increase_credit_btn_submit).setOnClickListener(this);
        findViewById(R.id.increase_credit_ll_dismiss).setOnClickListener(this);
        // The thousands watcher is attached before the preset value is written, so the setText
        // below also passes the price through it.
        edtAmount.addTextChangedListener(new NumberTextWatcherForThousand(edtAmount));
        if (price > 0) {
            txt_title.setText(title);
            edtAmount.setText(price + "");
            // INVISIBLE rather than GONE keeps the heading's space, so the layout does not shift
            // when txt_title carries the text instead.
            findViewById(R.id.main_title).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.increase_credit_btn_submit:
                if (edtAmount.length() == 0) {
                    Toast.makeText(getContext(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The length test runs on the same trimmed string that is parsed next,
                    // allowing at most seven characters. For example, 9999999 passes and 10000000
                    // is rejected, which keeps the parsed value well inside int range.
                    if (NumberTextWatcherForThousand.trimCommaOfString(edtAmount.getText().toString()).length() > 7) {
                        Toast.makeText(getContext(), R.string.enter_amount_extra, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int amount = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(edtAmount.getText().
                            toString()));

                    // Large amounts get an extra confirmation step. An amount of 1250000 opens
                    // IncreaseCreditConfirmDialog, which is given this dialog, while 500000 goes
                    // straight to the server.
                    if (amount >= 1000000) {
                        IncreaseCreditConfirmDialog creditConfirmDialog = new IncreaseCreditConfirmDialog(activity, this, amount);
                        creditConfirmDialog.show();
                    } else {
                        new IncreaseCreditTask(amount).execute();
                    }
                }
                break;

            case R.id.increase_credit_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupView, since every findViewById there reads from it.
        setContentView(R.layout.dialog_increase_credit);
        setupView();
    }


    /**
     * One-shot request for a payment link. An AsyncTask can execute only once, so a retry builds a
     * new task with the same amount.
     */
    private class IncreaseCreditTask extends AsyncTask<Object, Void, IncreaseCreditResponse> {

        private WebServices webServices;
        private int amount;
        private CircularProgressDialog progressDialog;

        public IncreaseCreditTask(int amount) {
            this.amount = amount;
        }

        @Override
        protected IncreaseCreditResponse doInBackground(Object... commands) {
            return requestIncreaseCredit(commands);
        }

        /**
         * The varargs are ignored; only the amount given to the constructor is sent.
         */
        protected IncreaseCreditResponse requestIncreaseCredit(Object[] commands) {
            return webServices.increaseCredit(amount);
        }

        @Override
        protected void onPostExecute(IncreaseCreditResponse response) {
            handleIncreaseCreditResponse(response);
        }

        /**
         * Runs on the main thread after the request. The progress dialog is closed first, then the
         * returned link is opened and this dialog is dismissed.
         */
        protected void handleIncreaseCreditResponse(IncreaseCreditResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            openBrowser(response.getLink());
            dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();
            webServices = new WebServices();
            // The anonymous ConnectionManager receives the web service, the activity and this
            // task. Its onError closes the progress and shows the supplied error dialog unless the
            // activity is finishing. onExitSelected does nothing.
            new ConnectionManager(webServices, activity, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!IncreaseCreditDialog.this.activity.isFinishing()) {
                        IncreaseCreditTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    new IncreaseCreditTask(IncreaseCreditTask.this.amount).execute();
                }
            };
        }
    }
}
