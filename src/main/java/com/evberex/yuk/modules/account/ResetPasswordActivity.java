/*
 * Lets the user set a new password for the mobile number passed in the "MOBILE" extra, then signs
 * them in and returns to the splash screen. A valid submit runs ResetPasswordTask, which sends the
 * mobile, the new password and a push token, then saves the returned id, the mobile and the
 * session. It then asks for READ_PHONE_STATE and, whatever the answer, runs SendDeviceInfoTask.
 * When that task finishes, the activity stack is cleared and SplashActivity starts. The activity
 * fields mobile and gcmId are shared with the tasks, and gcmId is written from the background
 * thread.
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
import com.evberex.yuk.model.ResetPasswordResponse;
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

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

  private IranSansEditText edtPassword, edtPasswordConfirm;
  /**
   * mobile is read once in onCreate and reused by every reset request and by the saved profile;
   * gcmId holds the last push token fetched by ResetPasswordTask.
   */
  private String mobile, gcmId;

  private void setupView() {
    edtPassword = findViewById(R.id.reset_password_edt_password);
    edtPasswordConfirm = findViewById(R.id.reset_password_edt_password_confirm);
    findViewById(R.id.reset_password_txt_back).setOnClickListener(this);
    findViewById(R.id.reset_password_btn_submit).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.reset_password_btn_submit:
        // Holds the message for whichever check failed; the valid path breaks out before the
        // toast, so only rejected input reaches it.
        int stringResource;
        // length() counts characters, so at least 4 are needed: "abc" (3) gets the minimum-length
        // message, while "abcd" moves on to the match check.
        if (edtPassword.length() > 3) {
          if (edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString())) {
            // This break skips the shared toast below; without it a valid submit would also show
            // an error message.
            new ResetPasswordTask().execute();
            break;
          } else stringResource = R.string.password_repeat_is_wrong;
        } else stringResource = R.string.password_minimum_length_is_4;

        Toast.makeText(this, getString(stringResource), Toast.LENGTH_SHORT).show();
        break;

      case R.id.reset_password_txt_back:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);
    mobile = getIntent().getStringExtra("MOBILE");
    setupView();
  }

  private class ResetPasswordTask extends AsyncTask<Object, Void, ResetPasswordResponse> {
    private WebServices webServices;
    private CircularProgressDialog progressDialog;
    private String password;

    @Override
    protected ResetPasswordResponse doInBackground(Object... objects) {
      // Fetched here, off the UI thread, just before the request so the server gets the current
      // token.
      gcmId = Utils.getPushToken();
      return webServices.resetPassword(mobile, password, gcmId);
    }

    @Override
    protected void onPostExecute(ResetPasswordResponse response) {
      super.onPostExecute(response);

      // The server's id and session are stored together with the mobile before any further
      // request, so SendDeviceInfoTask runs after the login data has been saved.
      ProfileManager profileManager = new ProfileManager(getBaseContext());
      profileManager.saveId(response.getId());
      profileManager.saveMobile(mobile);
      CredentialManager.saveSession(getApplicationContext(), response.getSession());

      // Dismissed before the permission prompt so the spinner does not sit over the system dialog.
      progressDialog.dismiss();

      // Both the granted and refused listeners start the same task, so the flow continues to the
      // splash screen whether or not the permission is given.
      Permissive.Request request = new Permissive.Request(Manifest.permission.READ_PHONE_STATE)
          .whenPermissionsGranted(new PermissionsGrantedListener() {
            @Override
            public void onPermissionsGranted(String[] permissions) {
              new SendDeviceInfoTask().execute();
            }
          })
          .whenPermissionsRefused(new PermissionsRefusedListener() {
            @Override
            public void onPermissionsRefused(String[] permissions) {
              new SendDeviceInfoTask().execute();
            }
          });

      request.execute(ResetPasswordActivity.this);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new CircularProgressDialog(ResetPasswordActivity.this);
      progressDialog.show();
      // The password is read here on the UI thread because doInBackground runs on a worker thread
      // and must not touch views.
      password = edtPassword.getText().toString();
      webServices = new WebServices();
      // The anonymous ConnectionManager gets this task and its WebServices. Retry builds a new
      // task because an AsyncTask instance can run only once. Exit does nothing, which leaves the
      // user on this screen.
      new ConnectionManager(webServices, ResetPasswordActivity.this, this) {
        @Override
        public void onRetrySelected() {
          new ResetPasswordTask().execute();
        }

        @Override
        public void onExitSelected() {
        }

        @Override
        public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
          // The error dialog is shown only while the activity is still alive, so no dialog is
          // attached to a window that is closing.
          if (!isFinishing()) {
            progressDialog.dismiss();
            dialog.show();
          }
        }
      };
    }
  }

  private class SendDeviceInfoTask extends AsyncTask<Object, Void, SimpleResponse> {
    private WebServices webServices;
    private CircularProgressDialog progressDialog;

    @Override
    protected SimpleResponse doInBackground(Object... objects) {
      return webServices.sendDeviceInfo(new SysInfo(getApplicationContext()));
    }

    @Override
    protected void onPostExecute(SimpleResponse response) {
      super.onPostExecute(response);

      progressDialog.dismiss();
      // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so the splash
      // screen becomes the only one and back cannot return to the reset form.
      startActivity(new Intent(getBaseContext(), SplashActivity.class)
          .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
      finish();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new CircularProgressDialog(ResetPasswordActivity.this);
      progressDialog.show();
      webServices = new WebServices();
      new ConnectionManager(webServices, ResetPasswordActivity.this, this) {
        @Override
        public void onRetrySelected() {
          new SendDeviceInfoTask().execute();
        }

        @Override
        public void onExitSelected() {
          // Choosing exit after a failed device-info request takes the same route as success,
          // because the session has already been saved.
          startActivity(new Intent(getBaseContext(), SplashActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
          finish();
        }

        @Override
        public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
          if (!isFinishing()) {
            progressDialog.dismiss();
            dialog.show();
          }
        }
      };
    }
  }
}
