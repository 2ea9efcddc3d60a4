/*
 * Takes the user's mobile number, checks it with the server and routes by the result code. Code 1
 * opens InsertPasswordActivity with the number. Any other code first requests the RECEIVE_SMS
 * permission through Permissive; codes 2 and 3 then open ActivationActivity with the number, SMS
 * sender and support number, and code 3 also toasts the server message. Granting and refusing lead
 * to the same navigation, so the permission only decides whether the activation screen's SMS
 * receiver can pick up the code.
 */
package com.evberex.yuk.modules.account;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.CheckMobileResponse;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

public class InsertMobileActivity extends BaseActivity implements View.OnClickListener {

    private IranSansEditText edtMobile;

    private void setupView() {
        edtMobile = findViewById(R.id.insert_mobile_edt_mobile);
        findViewById(R.id.insert_mobile_txt_back).setOnClickListener(this);
        findViewById(R.id.insert_mobile_btn_submit).setOnClickListener(this);
    }

    /**
     * Back always goes explicitly to LoginActivity with a custom transition and closes this
     * screen, rather than returning to whatever is below it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.enter_phone_in, R.anim.login_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.insert_mobile_btn_submit:
                // Only the length is checked: any input of ten or more characters is sent, and
                // anything shorter gets the error toast.
                if (edtMobile.length() >= 10)
                    new CheckMobileTask().execute();
                else
                    Toast.makeText(this, R.string.entered_mobile_is_wrong, Toast.LENGTH_SHORT).show();
                break;

            case R.id.insert_mobile_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_mobile);

        setupView();
    }

    private class CheckMobileTask extends AsyncTask<Object, Void, CheckMobileResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        /**
         * Captured in onPreExecute and reused for the request and for every extra passed to the
         * next screen, so later edits to the field do not change them.
         */
        private String mobile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(InsertMobileActivity.this);
            progressDialog.show();

            // Read on the UI thread before doInBackground, because the view may not be touched
            // from the worker thread.
            mobile = edtMobile.getText().toString();

            webServices = new WebServices();
            new ConnectionManager(webServices, InsertMobileActivity.this, CheckMobileTask.this) {
                @Override
                public void onRetrySelected() {
                    // A new task is created for the retry because each AsyncTask instance can
                    // execute only once.
                    new CheckMobileTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception ex, int httpResponseCode, String httpErrorMessage,
                                    int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!InsertMobileActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }

        protected CheckMobileResponse requestCheckMobile(Object... params) {
            return webServices.checkMobile(mobile);
        }

        protected void handleCheckMobileResult(final CheckMobileResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();

            // Code 1 starts the password screen without finish or task flags, so Back returns
            // here.
            if (response.getResult_code() == 1) {
                startActivity(new Intent(getBaseContext(), InsertPasswordActivity.class)
                        .putExtra("MOBILE", mobile));
            } else {
                // The permission is requested only when the result code is not 1, because only
                // codes 2 and 3 lead to activation by SMS.
                Permissive.Request request = new Permissive.Request(
                        Manifest.permission.RECEIVE_SMS);
                request.whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        // Codes other than 2 and 3 start nothing, so the user stays on this screen
                        // with the progress dialog dismissed.
                        if (response.getResult_code() == 2) {
                            startActivity(new Intent(getBaseContext(), ActivationActivity.class)
                                    .putExtra("MOBILE", mobile)
                                    .putExtra("SMS_NUMBER", response.getSms_no())
                                    .putExtra("SUPPORT_NUMBER", response.getSupport()));
                        } else if (response.getResult_code() == 3) {
                            Toast.makeText(InsertMobileActivity.this, response.getResult_msg(), Toast.LENGTH_LONG).show();

                            startActivity(new Intent(getBaseContext(), ActivationActivity.class)
                                    .putExtra("MOBILE", mobile)
                                    .putExtra("SMS_NUMBER", response.getSms_no())
                                    .putExtra("SUPPORT_NUMBER", response.getSupport()));
                        }
                    }

                }).whenPermissionsRefused(new PermissionsRefusedListener() {
                    @Override
                    public void onPermissionsRefused(String[] permissions) {
                        // user clicked deny or deny and don't ask again
                        // 'permissions' array parameter contains all permissions that were denied
                        if (response.getResult_code() == 2) {
                            // Same navigation as the granted branch; without the permission the
                            // activation screen still opens, but the code has to be typed.
                            startActivity(new Intent(getBaseContext(), ActivationActivity.class)
                                    .putExtra("MOBILE", mobile)
                                    .putExtra("SMS_NUMBER", response.getSms_no())
                                    .putExtra("SUPPORT_NUMBER", response.getSupport()));
                        } else if (response.getResult_code() == 3) {
                            Toast.makeText(InsertMobileActivity.this, response.getResult_msg(), Toast.LENGTH_LONG).show();

                            startActivity(new Intent(getBaseContext(), ActivationActivity.class)
                                    .putExtra("MOBILE", mobile)
                                    .putExtra("SMS_NUMBER", response.getSms_no())
                                    .putExtra("SUPPORT_NUMBER", response.getSupport()));

                        }
                    }
                }).execute(InsertMobileActivity.this);
            }
        }

        @Override
        protected CheckMobileResponse doInBackground(Object... params) {
            return requestCheckMobile(params);
        }

        @Override
        protected void onPostExecute(CheckMobileResponse response) {
            handleCheckMobileResult(response);
        }
    }
}
