/*
 * Creates an account for the mobile number passed in the "MOBILE" extra. Submit checks the names,
 * the password length, the password confirmation and the terms checkbox in that order. The first
 * failure is shown as a toast; if nothing fails, RegisterTask runs. That task sends the names,
 * mobile, password and a push token, then saves the returned profile id, mobile and session. When
 * the result code is 1, it moves to OptionalInfoActivity in a cleared task. Back always returns to
 * LoginActivity.
 */
package com.evberex.yuk.modules.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.RegisterResponse;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private String mobile;
    /**
     * Taken from the "POLICY_LINK" extra and opened in WebViewActivity when the terms text is
     * tapped.
     */
    private String policyLink;
    /**
     * Set on the worker thread in requestRegister from the push token and sent with the
     * registration.
     */
    private String gcmId;

    // views
    private IranSansEditText edtFName;
    private IranSansEditText edtLName;
    private IranSansEditText edtPassword;
    private IranSansEditText edtPasswordConfirm;
    private AppCompatCheckBox chbTerms;

    private void setupView() {
        edtFName = findViewById(R.id.register_edt_fname);
        edtLName = findViewById(R.id.register_edt_lname);
        edtPassword = findViewById(R.id.register_edt_password);
        edtPasswordConfirm = findViewById(R.id.register_edt_password_confirm);
        chbTerms = findViewById(R.id.register_chb_terms);
        findViewById(R.id.register_txt_back).setOnClickListener(this);
        findViewById(R.id.register_txt_terms).setOnClickListener(this);
        findViewById(R.id.register_btn_submit).setOnClickListener(this);
    }

    /** request register task */
    private class RegisterTask extends AsyncTask {
        private CircularProgressDialog progressDialog;
        private String fName;
        private String lName;
        private String password;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(RegisterActivity.this);
            progressDialog.show();

            // prepare for request
            fName = edtFName.getText().toString();
            lName = edtLName.getText().toString();
            password = edtPassword.getText().toString();

            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, RegisterActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    // Retry runs a new task, which re-reads the fields, because an AsyncTask
                    // instance can run only once.
                    new RegisterTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {

                    // When the activity is finishing, neither dialog is touched.
                    if (!RegisterActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        RegisterTask.this.progressDialog.dismiss();

                        // show error dialog
                        errorDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    // do nothing
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRegister(params);
        }

        protected RegisterResponse requestRegister(Object[] params) {
            gcmId = Utils.getPushToken();
            // Runs on the worker thread; the result reaches onPostExecute on the main thread
            // unchanged.
            return webServices.register(fName, lName, mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRegister((RegisterResponse) result);
        }

        protected void handleRegister(RegisterResponse response) {
            super.onPostExecute(response);

            // save profile id and mobile
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            profileManager.saveId(response.getProfile_id());
            profileManager.saveMobile(mobile);

            // save session
            CredentialManager.saveSession(getApplicationContext(), response.getSession());

            // dismiss progress dialog
            progressDialog.dismiss();

            // Only result code 1 leaves this screen. With any other code the progress dialog is
            // already gone and the user stays on the form.
            if (response.getResult_code() == 1) {

                startActivity(new Intent(getBaseContext(), OptionalInfoActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a new LoginActivity and finishes this one, rather than returning to whatever
        // screen is below it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_txt_back:
                onBackPressed();
                break;

            case R.id.register_txt_terms:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", policyLink));
                break;

            case R.id.register_btn_submit:

                // check input data
                int errorMessageId = 0;

                // Only the first failing check is reported. A password needs at least 4
                // characters: "abc" has length 3 and fails the <= 3 test, while "abcd" passes. The
                // confirmation must then match the password exactly.
                if (edtFName.length() <= 0 || edtLName.length() <= 0) {
                    errorMessageId = R.string.enter_your_name_and_last_name;
                } else if (edtPassword.length() <= 3) {
                    errorMessageId = R.string.password_minimum_length_is_4;
                } else if (!edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString())) {
                    errorMessageId = R.string.password_repeat_is_wrong;
                } else if (!chbTerms.isChecked()) {
                    errorMessageId = R.string.you_have_not_accepted_the_rules;
                }

                // Zero means no check failed; Android resource ids are never 0, so this value
                // cannot collide with a real message id.
                if (errorMessageId != 0) {
                    // show error message
                    Toast.makeText(this, errorMessageId, Toast.LENGTH_SHORT).show();
                } else {
                    new RegisterTask().execute();
                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // get data from intent
        mobile = getIntent().getStringExtra("MOBILE");
        policyLink = getIntent().getStringExtra("POLICY_LINK");

        // initialize ui components
        setupView();
    }
}
