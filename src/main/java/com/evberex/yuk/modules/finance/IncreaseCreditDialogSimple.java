/*
 * Offers three choices for an amount: top up credit through IncreaseCreditDialog, pay cash through
 * a listener supplied by the caller, or change the default method in CreditManagementActivity.
 * setupView wires four views to onClick. onClick acts on the tapped view and then dismisses this
 * dialog, while views it does not handle leave the dialog open. The class also holds an
 * openBrowser method and an IncreaseCreditTask. Together these show progress, fetch a payment link
 * for an amount and open it in a Custom Tab.
 */
package com.evberex.yuk.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.IncreaseCreditResponse;
import com.evberex.yuk.utils.custom_tabs.CustomTabActivityHelper;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

public class IncreaseCreditDialogSimple extends Dialog implements View.OnClickListener {

    private Activity activity;
    private String title = "";
    /**
     * Passed unchanged to IncreaseCreditDialog. With the one-argument constructor it stays 0, so
     * that dialog opens with an empty amount field and its default heading.
     */
    private int price = 0;
    private IranSansTextView txt_title;
    /**
     * Set through setPositiveButton and called when the cash view is tapped. It must be set before
     * then, because onClick calls it directly.
     */
    private DialogClickListenerSimple positiveButtonClickListener;

    public IncreaseCreditDialogSimple(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
    }

    public IncreaseCreditDialogSimple(Activity activity, String title, int price) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
        this.title = title;
    }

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
        txt_title = findViewById(R.id.txt_title);
        findViewById(R.id.increase_credit_btn_submit).setOnClickListener(this);
        findViewById(R.id.increase_credit_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.pay_cash).setOnClickListener(this);
        findViewById(R.id.chenge_default_pay_method).setOnClickListener(this);
        // The title is only written when a price was given, so the one-argument constructor keeps
        // whatever txt_title holds from the layout.
        if (price > 0) {
            txt_title.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.increase_credit_btn_submit:
                // The new dialog is prefilled with price and this fixed title. It is shown before
                // this dialog is dismissed at the end of onClick.
                IncreaseCreditDialog increaseCreditDialog = new IncreaseCreditDialog(activity, "مبلغ زیر باید به اعتبار افزوده شود : ", price);
                increaseCreditDialog.show();

                break;
            case R.id.pay_cash:
                positiveButtonClickListener.onClick(this);
                break;

            case R.id.chenge_default_pay_method:

                activity.startActivity(new Intent(activity, CreditManagementActivity.class));
                break;
            // The dismiss view has no action of its own; leaving the switch reaches dismiss() like
            // the other handled cases.
            case R.id.increase_credit_ll_dismiss:
                break;
            // Any other view returns early and skips dismiss().
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_increase_credit_simple);
        setupView();
    }

    public void setPositiveButton(DialogClickListenerSimple positiveButtonClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    /**
     * Callback for the cash choice. It receives this dialog, so the caller can act on it.
     */
    public interface DialogClickListenerSimple {
        void onClick(IncreaseCreditDialogSimple dialog);
    }

    /**
     * Sends one increaseCredit request for amount. A retry creates a new instance because an
     * AsyncTask can execute only once.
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
         * The varargs are ignored; the amount from the constructor is what gets sent.
         */
        protected IncreaseCreditResponse requestIncreaseCredit(Object[] commands) {
            return webServices.increaseCredit(amount);
        }

        @Override
        protected void onPostExecute(IncreaseCreditResponse response) {
            handleIncreaseCreditResponse(response);
        }

        /**
         * Main-thread completion: hides the progress, opens the returned link, then dismisses this
         * dialog.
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
            // onError hides the progress and shows the provided error dialog unless the activity
            // is finishing. onRetrySelected restarts with the same amount, and onExitSelected does
            // nothing.
            new ConnectionManager(webServices, activity, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!IncreaseCreditDialogSimple.this.activity.isFinishing()) {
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
