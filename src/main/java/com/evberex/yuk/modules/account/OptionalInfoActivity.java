/*
 * Collects an optional inviter code and email after registration, then either sends them to the
 * server or reports that the step was skipped. Submit validates the email and runs
 * PostOptionalDataTask. Skip first asks for confirmation in a dialog and then runs SkipTask. Both
 * tasks show a progress dialog and attach a ConnectionManager whose retry runs a fresh copy of the
 * task. On success, both restart SplashActivity in a cleared task.
 */
package com.evberex.yuk.modules.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

public class OptionalInfoActivity extends BaseActivity implements View.OnClickListener {

    // views
    private IranSansEditText edtInviterCode;
    private IranSansEditText edtEmail;

    /**
     * The lookups must follow setContentView in onCreate; the back, skip and submit views all
     * share this activity's onClick.
     */
    private void setupView() {
        edtInviterCode = findViewById(R.id.optional_edt_inviter_code);
        edtEmail = findViewById(R.id.optional_edt_email);
        findViewById(R.id.optional_txt_back).setOnClickListener(this);
        findViewById(R.id.optional_btn_skip).setOnClickListener(this);
        findViewById(R.id.optional_btn_submit).setOnClickListener(this);
    }

    /** send inviter code and email to server */
    private class PostOptionalDataTask extends AsyncTask {
        private CircularProgressDialog progressDialog;
        /**
         * Both values are read on the main thread in onPreExecute, before the worker starts. An
         * empty inviter code is read as an empty string and passed on, since only the email is
         * validated.
         */
        private String inviterCode;
        private String email;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(OptionalInfoActivity.this);
            // Shown before the request starts. It is dismissed in handlePostOptionalData on
            // success, or in onError while the activity is still alive.
            progressDialog.show();

            // get entered data
            inviterCode = edtInviterCode.getText().toString();
            email = edtEmail.getText().toString();

            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, OptionalInfoActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    // Retry builds a new task because an AsyncTask instance can run only once; the
                    // new task re-reads both fields, so edits made meanwhile are sent.
                    new PostOptionalDataTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {

                    // When the activity is already finishing, the dialogs are left alone, so no
                    // window is shown for a closing activity.
                    if (!OptionalInfoActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        PostOptionalDataTask.this.progressDialog.dismiss();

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
            return requestPostOptionalData(params);
        }

        protected SimpleResponse requestPostOptionalData(Object[] params) {
            // Runs on the worker thread with the values captured in onPreExecute.
            return webServices.postOptionalData(email, inviterCode);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePostOptionalData((SimpleResponse) result);
        }

        protected void handlePostOptionalData(SimpleResponse response) {
            super.onPostExecute(response);

            // dismiss progress dialog
            progressDialog.dismiss();

            // start splash activity and clean stacks
            startActivity(new Intent(getBaseContext(), SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // The clear-task flag removes every earlier activity, so back from SplashActivity
            // cannot return to this form.
            finish();
        }
    }

    /** skip entering optional information */
    private class SkipTask extends AsyncTask {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(OptionalInfoActivity.this);
            progressDialog.show();

            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, OptionalInfoActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    // As in PostOptionalDataTask, retry starts a fresh task with its own progress
                    // dialog.
                    new SkipTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {

                    if (!OptionalInfoActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        SkipTask.this.progressDialog.dismiss();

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
            return requestSkipOptionalData(params);
        }

        protected SimpleResponse requestSkipOptionalData(Object[] params) {
            // Sends no user input; the result goes unchanged to onPostExecute on the main thread.
            return webServices.skipOptionalData();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSkipOptionalData((SimpleResponse) result);
        }

        /**
         * Success is handled the same way as for posted data: the progress dialog closes, then
         * SplashActivity starts in a cleared task.
         */
        protected void handleSkipOptionalData(SimpleResponse response) {
            super.onPostExecute(response);

            // dismiss progress dialog
            progressDialog.dismiss();

            // start splash activity and close current activity
            startActivity(new Intent(getBaseContext(), SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.optional_txt_back:
                onBackPressed();
                break;

            case R.id.optional_btn_skip:
                // Only a positive button is attached; confirming it dismisses the dialog before
                // SkipTask starts.
                final CustomDialog customDialog = new CustomDialog(
                        OptionalInfoActivity.this,
                        getString(R.string.you_have_not_entered_your_email),
                        getString(R.string.trip_invoice_will_be_sent_to_your_email));

                customDialog.setIcon(R.string.mi_information_outline);

                customDialog.setPositiveButton(getString(R.string.skip),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                new SkipTask().execute();
                            }
                        });
                customDialog.show();

                break;

            case R.id.optional_btn_submit:

                // An empty email passes, because the field is optional. Otherwise, the whole text
                // must match Patterns.EMAIL_ADDRESS. For example, an empty field or a well-formed
                // address starts the task, while text with no @ sign, such as "name", shows the
                // error toast.
                if (edtEmail.length() == 0 ||
                        (edtEmail.length() > 0 &&
                                Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches())) {
                    new PostOptionalDataTask().execute();
                } else {
                    Toast.makeText(OptionalInfoActivity.this, R.string.entered_email_is_wrong,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional_info);

        // initialize ui components
        setupView();
    }
}
