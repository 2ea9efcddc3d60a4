/*
 * Verifies a mobile number with a code that the user types or that arrives by SMS, and routes the
 * user onward by the server's reply. Text reaching four characters starts an ActivationTask on its
 * own, while the submit button accepts any non-empty code. An SMSReceiver registered only while
 * the screen is resumed writes incoming message text into the code field, which fires the same
 * auto-submit. Resending is limited to once per 30 seconds through a "LAST_SMS_TIME" timestamp in
 * shared preferences, written in onCreate and after each resend.
 */
package com.evberex.yuk.modules.account;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.ActivationResponse;
import com.evberex.yuk.model.ResendCodeResponse;
import com.evberex.yuk.receiver.SMSReceiver;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.SharedPreferencesHelper;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;

/**
 * Implements SMSListener so the receiver can hand incoming message text straight back to this
 * screen.
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener, SMSReceiver.SMSListener {

    /**
     * Comes from the "MOBILE" extra; it is shown in the prompt and sent with both the activation
     * and resend requests.
     */
    private String mobile;
    private String supportNumber;

    private SharedPreferencesHelper preferencesHelper;

    private IranSansEditText edtCode;

    /**
     * Built in onCreate with the "SMS_NUMBER" extra; after each successful resend its number is
     * replaced by the sms_no in the reply.
     */
    private SMSReceiver smsReceiver;
    private IntentFilter intentFilter;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Fires on any edit that leaves exactly four characters, so deleting back down to four
            // also sends a request, and every such edit starts a separate task.
            if (editable.length() == 4) {
                new ActivationTask().execute();
            }
        }
    };

    private void setupView() {
        IranSansTextView txtMobile = findViewById(R.id.activation_txt_mobile);
        edtCode = findViewById(R.id.activation_edt_code);

        txtMobile.setText(getString(R.string.enter_verification_sent_to_you, mobile));

        // Depends on smsReceiver already existing, so onCreate must build it before calling
        // setupView.
        smsReceiver.setSmsListener(this);
        edtCode.addTextChangedListener(textWatcher);

        findViewById(R.id.activation_txt_back).setOnClickListener(this);
        findViewById(R.id.activation_txt_resend).setOnClickListener(this);
        findViewById(R.id.activation_txt_support).setOnClickListener(this);
        findViewById(R.id.activation_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activation_btn_submit:
                // Unlike the watcher, this path does not require four characters; a one-character
                // code is sent as typed.
                if (edtCode.length() > 0) {
                    new ActivationTask().execute();
                } else {
                    Toast.makeText(this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.activation_txt_back:
                onBackPressed();
                break;

            case R.id.activation_txt_resend:
                // Milliseconds since the last code was sent. With 12,500 ms elapsed, remainingTime
                // is 17,500 and remainingSeconds is 17, because integer division truncates.
                long elapsedTime = System.currentTimeMillis() - preferencesHelper.getLong("LAST_SMS_TIME", 0L);
                long remainingTime = 30000 - elapsedTime;
                long remainingSeconds = remainingTime / 1000;

                // The test is strict, so at exactly 30,000 ms elapsed the wait dialog still
                // appears, with remainingSeconds 0.
                if (elapsedTime > 30000) {
                    new ResendCodeTask().execute();
                } else {
                    final CustomDialog warningDialog = new CustomDialog(
                            this, null, getString(R.string.wait_and_try_again, remainingSeconds));

                    warningDialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    warningDialog.show();
                }
                break;

            case R.id.activation_txt_support:
                // The dialog needs the mobile for the code-by-call request and the support number
                // for the dialer.
                ActivationSupportDialog supportDialog = new ActivationSupportDialog(this, mobile, supportNumber);
                supportDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        mobile = getIntent().getStringExtra("MOBILE");
        String smsNumber = getIntent().getStringExtra("SMS_NUMBER");
        supportNumber = getIntent().getStringExtra("SUPPORT_NUMBER");

        preferencesHelper = new SharedPreferencesHelper(this);
        // Treats arrival on this screen as the moment a code was sent, so Resend is blocked for
        // its first 30 seconds.
        preferencesHelper.putLong("LAST_SMS_TIME", System.currentTimeMillis());

        smsReceiver = new SMSReceiver(smsNumber);
        // Listens for the platform's incoming-SMS broadcast action; it is registered in onResume
        // and removed in onPause.
        intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

        setupView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if registration in onResume failed; the catch keeps onPause
            // from crashing in that case.
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.e("sms", "listener registered");
            // Registering only while resumed means messages that arrive while the screen is paused
            // never reach the code field.
            registerReceiver(smsReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sms ex", e.toString());
        }
    }

    @Override
    public void onSMSReceived(String number, String text) {
        Log.e("sms", text);
        // Setting the text runs textWatcher, so a message body of exactly four characters submits
        // with no user action.
        edtCode.setText(text);
    }

    /**
     * Reads the code on the UI thread in onPreExecute, sends mobile and code in the background,
     * and in onPostExecute saves the temporary session and picks the next screen by result code.
     */
    private class ActivationTask extends AsyncTask<Object, Void, ActivationResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        private String code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ActivationActivity.this);
            progressDialog.show();

            // Captured before doInBackground because the view may only be read on the main thread.
            code = edtCode.getText().toString();

            webServices = new WebServices();
            new ConnectionManager(webServices, ActivationActivity.this, ActivationTask.this) {
                @Override
                public void onRetrySelected() {
                    // A fresh task is started because an AsyncTask instance can only be executed
                    // once.
                    new ActivationTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception ex, int httpResponseCode, String httpErrorMessage,
                                    int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    // Skips the dialogs once the activity is finishing, since a dialog cannot be
                    // shown on a window that is going away.
                    if (!ActivationActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }

        protected ActivationResponse requestActivation(Object... params) {
            return webServices.activation(mobile, code);
        }

        protected void handleActivationResult(ActivationResponse result) {
            super.onPostExecute(result);
            // The temporary session is stored before the result code is checked, so it is saved
            // whatever the code is.
            CredentialManager.saveTempSession(getApplicationContext(), result.getTemp_session());
            progressDialog.dismiss();

            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
            // activation. For example, code 1 opens registration and code 2 opens password reset,
            // while any other code leaves the user here with the progress dialog gone.
            if (result.getResult_code() == 1) {
                startActivity(new Intent(getBaseContext(), RegisterActivity.class)
                        .putExtra("MOBILE", mobile)
                        .putExtra("POLICY_LINK", result.getPolicy_link())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (result.getResult_code() == 2) {
                startActivity(new Intent(getBaseContext(), ResetPasswordActivity.class)
                        .putExtra("MOBILE", mobile)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        protected ActivationResponse doInBackground(Object... params) {
            return requestActivation(params);
        }

        @Override
        protected void onPostExecute(ActivationResponse result) {
            handleActivationResult(result);
        }
    }

    /**
     * Asks the server to send a new code for the mobile, shows the server message in a dialog,
     * then updates the sender number and the resend timestamp.
     */
    private class ResendCodeTask extends AsyncTask<Object, Void, ResendCodeResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ActivationActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, ActivationActivity.this, ResendCodeTask.this) {
                @Override
                public void onRetrySelected() {
                    new ResendCodeTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception ex, int httpResponseCode, String httpErrorMessage,
                                    int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!ActivationActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }

        protected ResendCodeResponse requestResendCode(Object... params) {
            return webServices.resendCode(mobile);
        }

        protected void handleResendCodeResult(ResendCodeResponse result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            CustomDialog dialog = new CustomDialog(ActivationActivity.this,
                    getString(R.string.verification_code_sent_again), result.getResult_msg());
            dialog.setIcon(R.string.mi_email_outline);
            dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // The new sender number keeps SMS matching current, and the fresh timestamp restarts
            // the 30 second window used by the Resend branch of onClick.
            smsReceiver.setSmsNumber(result.getSms_no());
            preferencesHelper.putLong("LAST_SMS_TIME", System.currentTimeMillis());
        }

        @Override
        protected ResendCodeResponse doInBackground(Object... params) {
            return requestResendCode(params);
        }

        @Override
        protected void onPostExecute(ResendCodeResponse result) {
            handleResendCodeResult(result);
        }
    }
}
