/*
 * Lets the user change their password. The submit handler checks the three fields, copies the
 * current and new password into activity fields and starts ChangePasswordTask. That task reads
 * those fields off the UI thread, sends them through WebServices, stores the returned session and
 * closes the screen. Network failures go to a ConnectionManager whose retry starts a new task with
 * the same stored passwords.
 */
package com.evberex.yuk.modules.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.ChangePasswordResponse;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private IranSansEditText edtCurrent, edtNew, edtNewRepeat;

    /**
     * Filled only by a submit that passed the length checks. The background task reads them, so a
     * retry resends the values from that submit.
     */
    private String currentPassword, newPassword;

    private void setupView() {
        edtCurrent = findViewById(R.id.change_password_edt_current);
        edtNew = findViewById(R.id.change_password_edt_new);
        edtNewRepeat = findViewById(R.id.change_password_edt_new_repeat);

        findViewById(R.id.change_password_txt_back).setOnClickListener(this);
        findViewById(R.id.change_password_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_password_txt_back:
                onBackPressed();
                break;
            case R.id.change_password_btn_submit:
                // Checks run in order and only the first failure is shown: an empty current
                // password, then a new password under four characters (length 3 fails, 4 passes),
                // then a repeat that doesn't match exactly. errorId stays 0 when the task was
                // started.
                int errorId = 0;
                if (edtCurrent.length() > 0) {
                    if (edtNew.length() > 3) {
                        currentPassword = edtCurrent.getText().toString();
                        newPassword = edtNew.getText().toString();

                        if (edtNewRepeat.getText().toString().equals(newPassword)) {
                            new ChangePasswordTask().execute();
                        } else {
                            errorId = R.string.password_repeat_is_wrong;
                        }
                    } else {
                        errorId = R.string.password_minimum_length_is_4;
                    }
                } else {
                    errorId = R.string.enter_current_password;
                }

                if (errorId != 0) {
                    Toast.makeText(this, getString(errorId), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        setupView();
    }

    /**
     * A raw AsyncTask, so the result arrives as Object and is cast to ChangePasswordResponse in
     * onPostExecute.
     */
    private class ChangePasswordTask extends AsyncTask {

        private WebServices webServices;

        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(ChangePasswordActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            // The ConnectionManager is given the service and this task. Its error callback hides
            // the progress and shows the supplied dialog unless the activity is finishing. Retry
            // runs a fresh task because an AsyncTask instance can be executed only once.
            new ConnectionManager(webServices, ChangePasswordActivity.this, this) {
                @Override
                public void onError(Exception e,
                                    int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new ChangePasswordTask().execute();
                }

                // Exit does nothing here, so the activity stays open on the form.
                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPasswordChange(objects);
        }

        protected ChangePasswordResponse requestPasswordChange(Object[] objects) {
            return webServices.changePassword(currentPassword, newPassword);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPasswordChanged((ChangePasswordResponse) result);
        }

        protected void onPasswordChanged(ChangePasswordResponse result) {
            super.onPostExecute(result);

            // The session carried by the response replaces the stored one before the screen
            // finishes.
            CredentialManager.saveSession(
                    ChangePasswordActivity.this.getApplicationContext(), result.getSession());

            progressDialog.dismiss();
            Toast.makeText(ChangePasswordActivity.this,
                    getString(R.string.password_changed),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
