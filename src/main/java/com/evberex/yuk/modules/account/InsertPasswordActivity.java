/*
 * Drives the password step of sign-in for the mobile number received in the "MOBILE" extra. The
 * user can either submit a password or ask for password recovery. Submitting runs LoginTask, which
 * stores the returned profile id, mobile and session, asks for the phone-state permission and then
 * runs SendDeviceInfoTask. SendDeviceInfoTask ends by restarting SplashActivity in a cleared task.
 * Recovery is confirmed through a dialog, asks for the receive-SMS permission and runs
 * ForgetPasswordTask, which opens ActivationActivity with the numbers from the server. Each task
 * shows its own progress dialog and attaches a ConnectionManager whose retry callback starts a
 * fresh copy of the same task.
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
import com.evberex.yuk.model.ForgetPasswordResponse;
import com.evberex.yuk.model.LoginResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.SysInfo;
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;

public class InsertPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "MOBILE" extra and read by both the recovery request and the
     * login request.
     */
    private String mobile;
    /**
     * Written by LoginTask on its worker thread just before the login call and sent along with the
     * credentials; nothing else in this class reads it.
     */
    private String gcmId;

    // views
    private IranSansEditText edtPassword;

    /**
     * Must run after setContentView, because every lookup here targets the
     * activity_insert_password layout. Because all four views use this activity as their listener,
     * clicks are routed through onClick.
     */
    private void setupView() {
        edtPassword = findViewById(R.id.insert_password_edt_password);
        findViewById(R.id.insert_password_txt_back).setOnClickListener(this);
        findViewById(R.id.insert_password_txt_forget).setOnClickListener(this);
        findViewById(R.id.insert_password_txt_return).setOnClickListener(this);
        findViewById(R.id.insert_password_btn_submit).setOnClickListener(this);
    }

    /** request forget password by mobile number */
    private class ForgetPasswordTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed either in handleForgetPassword on success or in
         * the connection manager's onError while the activity is still alive.
         */
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            // A fresh WebServices is created for each task run. It is handed to the
            // ConnectionManager below and later used in requestForgetPassword; AsyncTask runs
            // onPreExecute before doInBackground, so it is always set by then.
            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, InsertPasswordActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    // Retry starts a new task instead of re-executing this one, because an
                    // AsyncTask instance can run only once. The new run shows its own progress
                    // dialog and reads the current mobile again.
                    new ForgetPasswordTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {

                    // When the activity is already finishing, neither dialog is touched, so no
                    // window is shown for a closing activity.
                    if (!InsertPasswordActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        ForgetPasswordTask.this.progressDialog.dismiss();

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
            // Runs on the worker thread; the returned object reaches onPostExecute on the main
            // thread unchanged.
            return requestForgetPassword(params);
        }

        protected ForgetPasswordResponse requestForgetPassword(Object[] params) {
            return webServices.forgetPassword(mobile);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast matches the type requestForgetPassword returns.
            handleForgetPassword((ForgetPasswordResponse) result);
        }

        protected void handleForgetPassword(ForgetPasswordResponse response) {
            super.onPostExecute(response);

            // dismiss progress dialog
            progressDialog.dismiss();

            // ActivationActivity receives the mobile together with the SMS and support numbers
            // from the server response. This activity is not finished, so it stays in the back
            // stack.
            startActivity(new Intent(getBaseContext(), ActivationActivity.class)
                    .putExtra("MOBILE", mobile)
                    .putExtra("SMS_NUMBER", response.getSms_no())
                    .putExtra("SUPPORT_NUMBER", response.getSupport()));
        }
    }

    /**
     * Recovery must be confirmed first: only the positive button leads to the request, and the
     * negative one just closes the dialog.
     */
    private void showForgetDialog() {
        CustomDialog customDialog = new CustomDialog(
                InsertPasswordActivity.this,
                getString(R.string.password_recovery),
                getString(R.string.are_you_sure));

        customDialog.setPositiveButton(getString(R.string.yes),
                new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();

                        // request for receive sms permission
                        new Permissive.Request(Manifest.permission.RECEIVE_SMS)
                                .whenPermissionsGranted(new PermissionsGrantedListener() {
                                    @Override
                                    public void onPermissionsGranted(String[] permissions) {
                                        // granted
                                        new ForgetPasswordTask().execute();
                                    }
                                })
                                .whenPermissionsRefused(new PermissionsRefusedListener() {
                                    @Override
                                    public void onPermissionsRefused(String[] permissions) {
                                        // not granted
                                        new ForgetPasswordTask().execute();
                                    }
                                }).execute(InsertPasswordActivity.this);
                    }
                });

        customDialog.setNegativeButton(getString(R.string.no),
                new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
        customDialog.show();
    }

    /** request login using mobile number and password */
    private class LoginTask extends AsyncTask {
        private CircularProgressDialog progressDialog;
        /**
         * Copied from the field on the main thread in onPreExecute, so doInBackground never reads
         * the view.
         */
        private String password;

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            // get entered text
            password = edtPassword.getText().toString();

            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, InsertPasswordActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    new LoginTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {

                    if (!InsertPasswordActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        LoginTask.this.progressDialog.dismiss();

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
            return requestLogin(params);
        }

        protected LoginResponse requestLogin(Object[] params) {
            // The push token is fetched here on the worker thread and sent with the mobile and the
            // password.
            gcmId = Utils.getPushToken();
            return webServices.login(mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLogin((LoginResponse) result);
        }

        protected void handleLogin(LoginResponse response) {
            super.onPostExecute(response);

            // save profile id and mobile
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            // The profile id, mobile and session are saved before the progress dialog closes and
            // before any permission prompt, so they are already stored when SendDeviceInfoTask
            // runs.
            profileManager.saveId(response.getId());
            profileManager.saveMobile(mobile);

            // save session
            CredentialManager.saveSession(getApplicationContext(), response.getSession());

            // dismiss progress dialog
            progressDialog.dismiss();

            // request for read phone state permission
            new Permissive.Request(Manifest.permission.READ_PHONE_STATE)
                    .whenPermissionsGranted(new PermissionsGrantedListener() {
                        @Override
                        public void onPermissionsGranted(String[] permissions) {
                            // phone state granted
                            new SendDeviceInfoTask().execute();
                        }
                    })
                    .whenPermissionsRefused(new PermissionsRefusedListener() {
                        @Override
                        public void onPermissionsRefused(String[] permissions) {
                            // not granted
                            new SendDeviceInfoTask().execute();
                        }
                    }).execute(InsertPasswordActivity.this);
        }
    }

    /** send device info to server */
    private class SendDeviceInfoTask extends AsyncTask {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // initialize progress dialog
            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            webServices = new WebServices();

            // initialize connection manager
            new ConnectionManager(webServices, InsertPasswordActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    new SendDeviceInfoTask().execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!InsertPasswordActivity.this.isFinishing()) {
                        // dismiss progress dialog
                        SendDeviceInfoTask.this.progressDialog.dismiss();

                        // show error dialog
                        errorDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    // Unlike the other tasks' exit callbacks, this one still goes on to
                    // SplashActivity in a cleared task. As a result, a failed device-info upload
                    // does not keep the user on the password screen after the session has been
                    // saved.
                    startActivity(new Intent(getBaseContext(), SplashActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSendDeviceInfo(params);
        }

        protected SimpleResponse requestSendDeviceInfo(Object[] params) {
            // get device info model
            SysInfo sysInfo = new SysInfo(getApplicationContext());
            return webServices.sendDeviceInfo(sysInfo);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSendDeviceInfo((SimpleResponse) result);
        }

        protected void handleSendDeviceInfo(SimpleResponse response) {
            super.onPostExecute(response);

            // dismiss progress dialog
            progressDialog.dismiss();

            // start splash activity and clear everything from task stack
            startActivity(new Intent(getBaseContext(), SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // The new-task and clear-task flags remove every earlier activity from the task, so
            // back from SplashActivity cannot return to this screen.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.insert_password_txt_back:
            case R.id.insert_password_txt_return:
                onBackPressed();
                break;

            case R.id.insert_password_btn_submit:
                // Only emptiness is checked here; any non-empty password is sent to the server.
                if (edtPassword.length() > 0) {
                    new LoginTask().execute();
                } else {
                    Toast.makeText(this, R.string.enter_password, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.insert_password_txt_forget:
                showForgetDialog();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupView so that its findViewById calls resolve.
        setContentView(R.layout.activity_insert_password);

        // get data from intent
        mobile = getIntent().getStringExtra("MOBILE");

        // initialize ui components
        setupView();
    }
}
