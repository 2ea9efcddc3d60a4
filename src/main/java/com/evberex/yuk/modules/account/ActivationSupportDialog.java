/*
 * Shows activation help options over the activation screen: close, ask the server to deliver the
 * code by phone call, or open the dialer with the support number. The call request runs in
 * GetCodeViaCallTask, which uses the owning Activity for its progress and error dialogs and closes
 * this dialog when the reply arrives.
 */
package com.evberex.yuk.modules.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;

class ActivationSupportDialog extends Dialog implements View.OnClickListener {

    /**
     * Held as an Activity, not only as the dialog's Context, because the task needs isFinishing
     * and an Activity to host its own dialogs.
     */
    private Activity activity;
    private String mobile;
    private String supportNumber;

    ActivationSupportDialog(Activity context, String mobile, String supportNumber) {
        super(context, R.style.TransparentDialogTheme);

        this.activity = context;
        this.mobile = mobile;
        this.supportNumber = supportNumber;
    }

    private void setupView() {
        findViewById(R.id.activation_support_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.activation_support_btn_code_via_call).setOnClickListener(this);
        findViewById(R.id.activation_support_btn_call_support).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activation_support_ll_dismiss:
                dismiss();
                break;

            case R.id.activation_support_btn_code_via_call:
                new GetCodeViaCallTask().execute();
                break;

            case R.id.activation_support_btn_call_support:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer and places no call, so it needs no call
                // permission.
                intent.setData(Uri.parse("tel:" + supportNumber));
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activation_support);
        setCancelable(true);

        setupView();
    }

    /**
     * Sends the mobile to the code-by-call endpoint; a retry from the connection error dialog
     * starts a new instance, because an AsyncTask runs only once.
     */
    private class GetCodeViaCallTask extends AsyncTask<Object, Void, SimpleResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, activity, GetCodeViaCallTask.this) {
                @Override
                public void onRetrySelected() {
                    new GetCodeViaCallTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception ex, int httpResponseCode, String httpErrorMessage,
                                    int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    // The check uses the owning activity, since this dialog has no finishing state
                    // of its own.
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }

        protected SimpleResponse requestCodeViaCall(Object... params) {
            return webServices.getActivationCodeViaCall(mobile);
        }

        protected void handleCodeViaCallResult(SimpleResponse result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Only result code 1 gets the confirmation toast, but the dialog is dismissed for any
            // reply that reaches this method.
            if (result.getResult_code() == 1) {
                Toast.makeText(activity, R.string.code_will_be_sent_via_call, Toast.LENGTH_LONG).show();
            }
            dismiss();
        }

        @Override
        protected SimpleResponse doInBackground(Object... params) {
            return requestCodeViaCall(params);
        }

        @Override
        protected void onPostExecute(SimpleResponse result) {
            handleCodeViaCallResult(result);
        }
    }
}
