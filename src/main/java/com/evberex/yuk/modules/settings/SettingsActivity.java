/*
 * Settings screen that shows the signed-in user's profile summary and account toggles, and sends
 * toggle changes and logout to the server. onCreate creates the ProfileManager and avatar options
 * before setupView reads the locally stored auto-request flag, then starts GetSettingsTask to fill
 * the server-backed switches. A row click opens another screen, flips the local auto-request flag,
 * or starts an UpdateSettingTask that sends the opposite of a switch's state and flips it once the
 * request returns. Each task shows a progress dialog in onPreExecute and hides it when done or on
 * error.
 */
package com.evberex.yuk.modules.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SettingsResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.modules.trip.FavActivity;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.LocaleHelper;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for EditProfileActivity; onActivityResult
     * matches on it to refresh the header.
     */
    private final int INTENT_EDIT_PROFILE = 20;

    /**
     * Shared Glide options for both avatar loads: scaled to 256x256, a placeholder while loading,
     * and no fade animation.
     */
    private RequestOptions avatarRequestOptions;

    private ProfileManager profileManager;

    private CircularImageView imgAvatar;
    private IranSansTextView txtName;
    private IranSansTextView txtMobile;
    private SwitchCompat swSMSNotify;
    private SwitchCompat swEmailFactor;
    private SwitchCompat swSubscribe;
    private SwitchCompat swAccessibility;
    private SwitchCompat swAutoReq;
    private SwitchCompat swSecureCall;

    /**
     * Must run after setContentView and after profileManager is set, since it reads the stored
     * auto-request flag.
     */
    private void setupView() {
        imgAvatar = findViewById(R.id.settings_img_avatar);
        txtName = findViewById(R.id.settings_txt_name);
        txtMobile = findViewById(R.id.settings_txt_mobile);
        swSMSNotify = findViewById(R.id.settings_sw_sms_notify);
        swEmailFactor = findViewById(R.id.settings_sw_email_factor);
        swSubscribe = findViewById(R.id.settings_sw_subscribe);
        swAccessibility = findViewById(R.id.settings_sw_accessibility);
        swAutoReq = findViewById(R.id.settings_sw_auto_req);
        swSecureCall = findViewById(R.id.settings_sw_secure_call);

        TextView txtVersion = findViewById(R.id.txt_version);
        // The version label uses a fixed string rather than reading the package version.
        txtVersion.setText(getString(R.string.version_with_value, "1.0.1"));

        // Auto-request is read from profile storage as 1 or 0 and is not touched by
        // GetSettingsTask, so its switch is set here.
        if (profileManager.getAutoReq() == 1)
            swAutoReq.setChecked(true);
        else
            swAutoReq.setChecked(false);

        // Registered after the initial setChecked so that loading the stored value does not write
        // it back; any later change, by tap or by code, saves 1 or 0.
        swAutoReq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                profileManager.saveAutoReq(isChecked ? 1 : 0);
            }
        });

        findViewById(R.id.settings_txt_back).setOnClickListener(this);
        findViewById(R.id.settings_ll_edit_profile).setOnClickListener(this);
        findViewById(R.id.settings_ll_change_password).setOnClickListener(this);
        findViewById(R.id.settings_ll_language).setOnClickListener(this);
        findViewById(R.id.settings_ll_fav).setOnClickListener(this);
        findViewById(R.id.settings_ll_sms_notify).setOnClickListener(this);
        findViewById(R.id.settings_ll_auto_req).setOnClickListener(this);
        findViewById(R.id.settings_ll_secure_call).setOnClickListener(this);
        findViewById(R.id.settings_ll_email_factor).setOnClickListener(this);
        findViewById(R.id.settings_ll_subscribe).setOnClickListener(this);
        findViewById(R.id.settings_ll_accessibility).setOnClickListener(this);
        findViewById(R.id.settings_ll_privacy).setOnClickListener(this);
        findViewById(R.id.settings_ll_logout).setOnClickListener(this);
    }

    /**
     * Asks for confirmation; only the positive button starts LogoutTask, and both buttons dismiss
     * the dialog first.
     */
    private void showLogoutDialog() {
        CustomDialog logoutDialog = new CustomDialog(this,
                getString(R.string.logout), getString(R.string.are_you_sure));
        logoutDialog.setIcon(R.string.mi_logout_variant);
        logoutDialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                new LogoutTask().execute();
            }
        });
        logoutDialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The header is reloaded from profileManager, not from the result intent, and only when
        // the edit-profile request returns RESULT_OK.
        if (requestCode == INTENT_EDIT_PROFILE && resultCode == RESULT_OK) {
            Glide.with(getBaseContext())
                    .load(profileManager.getAvatar())
                    .apply(avatarRequestOptions)
                    .into(imgAvatar);
            txtName.setText(profileManager.getFirstName() + " " +
                    profileManager.getLastName());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Set only by the five server-backed switch rows, which break out of the switch to reach
        // execute below; every other case returns early.
        UpdateSettingTask updateSettingTask;
        switch (v.getId()) {
            case R.id.settings_txt_back:
                onBackPressed();
                return;
            case R.id.settings_ll_edit_profile:
                startActivityForResult(new Intent(SettingsActivity.this, EditProfileActivity.class), INTENT_EDIT_PROFILE);
                return;
            case R.id.settings_ll_change_password:
                intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                return;
            case R.id.settings_ll_language:
                new SelectLanguageDialog(SettingsActivity.this) {
                    @Override
                    public void onLanguageSelected(String languageCode) {
                        // getApplicationContext resolves to SettingsActivity's method, since
                        // Dialog has none; getContext below is the dialog's context.
                        LocaleHelper localeHelper = LocaleHelper.getInstance(getApplicationContext());
                        localeHelper.saveLanguage(languageCode);
                        localeHelper.setLocale(languageCode);
                        // Relaunching the splash with NEW_TASK and CLEAR_TASK discards the
                        // existing back stack, so every screen is rebuilt in the saved language.
                        getContext().startActivity(new Intent(getContext(), SplashActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }.show();
                return;
            case R.id.settings_ll_fav:
                intent = new Intent(this, FavActivity.class);
                startActivity(intent);
                return;
            case R.id.settings_ll_sms_notify:
                updateSettingTask = new UpdateSettingTask(swSMSNotify);
                break;
            case R.id.settings_ll_auto_req:
                // Flips the local flag without a server call; setChecked also fires the listener
                // from setupView, which saves the same value again.
                if (swAutoReq.isChecked()) {
                    profileManager.saveAutoReq(0);
                    swAutoReq.setChecked(false);
                } else {
                    profileManager.saveAutoReq(1);
                    swAutoReq.setChecked(true);
                }
                return;
            case R.id.settings_ll_secure_call:
                updateSettingTask = new UpdateSettingTask(swSecureCall);
                break;
            case R.id.settings_ll_email_factor:
                updateSettingTask = new UpdateSettingTask(swEmailFactor);
                break;
            case R.id.settings_ll_subscribe:
                updateSettingTask = new UpdateSettingTask(swSubscribe);
                break;
            case R.id.settings_ll_accessibility:
                updateSettingTask = new UpdateSettingTask(swAccessibility);
                break;
            case R.id.settings_ll_privacy:
                // The privacy page URL is the base from Utils plus "/" and the user id, so an id
                // of 42 gives the base followed by /42.
                intent = new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getPrivacyUrl(this) +
                                "/" + profileManager.getId());
                startActivity(intent);
                return;
            case R.id.settings_ll_logout:
                showLogoutDialog();
                return;
            default:
                return;
        }

        // Runs for the switch rows only; the task itself reads the switch state and flips it after
        // the request returns.
        updateSettingTask.execute();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // ProfileManager and the avatar options are created before setupView and the tasks, which
        // all read them.
        profileManager = new ProfileManager(this);
        avatarRequestOptions = new RequestOptions().override(256, 256)
                .placeholder(R.drawable.user_placeholder).dontAnimate();

        setupView();

        // The server-backed switches are set only when this request finishes.
        GetSettingsTask getSettingsTask = new GetSettingsTask();
        getSettingsTask.execute();
    }

    /**
     * Loads the account settings from the server and applies them, along with the locally stored
     * profile, to the header and switches.
     */
    private class GetSettingsTask extends AsyncTask<Object, Void, SettingsResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            webServices = new WebServices();

            // The ConnectionManager gets this task and anonymous callbacks. Exit closes the
            // activity. Retry starts a fresh GetSettingsTask, since an AsyncTask instance can
            // execute only once. onError hides this task's progress dialog and shows the supplied
            // error dialog unless the activity is finishing.
            new ConnectionManager(webServices, SettingsActivity.this, this) {
                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    GetSettingsTask getSettingsTask = new GetSettingsTask();
                    getSettingsTask.execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        GetSettingsTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SettingsResponse doInBackground(Object[] params) {
            return requestSettings(params);
        }

        /**
         * Runs on the background thread, so it may make the blocking network call but must not
         * touch views.
         */
        protected SettingsResponse requestSettings(Object[] params) {
            return webServices.getSettings();
        }

        @Override
        protected void onPostExecute(SettingsResponse response) {
            onSettingsLoaded(response);
        }

        /**
         * Runs on the main thread after the request. Name, mobile and avatar come from
         * profileManager, while each switch is on only when its server field equals 1, so 0 or any
         * other value leaves it off.
         */
        protected void onSettingsLoaded(SettingsResponse response) {
            super.onPostExecute(response);

            Glide.with(getBaseContext())
                    .load(profileManager.getAvatar())
                    .apply(avatarRequestOptions)
                    .into(imgAvatar);
            txtName.setText(profileManager.getFirstName() + " " +
                    profileManager.getLastName());
            txtMobile.setText(profileManager.getMobile());

            swSMSNotify.setChecked(response.getArrived_sms() == 1);
            swEmailFactor.setChecked(response.getInvoice_mail() == 1);
            swSecureCall.setChecked(response.getSecure_call() == 1);
            swSubscribe.setChecked(response.getNews_mail() == 1);
            swAccessibility.setChecked(response.getAccessibility() == 1);

            // Dismissed only after every view has been filled from the response.
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one setting change for the given switch. The switch's view tag names the setting, and
     * the value sent is the opposite of its current checked state.
     */
    private class UpdateSettingTask extends AsyncTask<Object, Void, SimpleResponse> {

        private String tag;
        private int newValue;

        private SwitchCompat switchCompat;

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        private UpdateSettingTask(SwitchCompat switchCompat) {
            this.switchCompat = switchCompat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            // String.valueOf turns a missing tag into the text "null" rather than throwing.
            tag = String.valueOf(switchCompat.getTag());
            // Inverted because a tap on the row does not flip the switch: a checked switch sends
            // 0, and after the request toggle() unchecks it.
            newValue = switchCompat.isChecked() ? 0 : 1;
            webServices = new WebServices();

            new ConnectionManager(webServices, SettingsActivity.this, this) {
                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // Reuses the same switch, so the retried task recomputes tag and value from
                    // the switch, which has not been flipped yet.
                    UpdateSettingTask updateSettingTask = new UpdateSettingTask(switchCompat);
                    updateSettingTask.execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        UpdateSettingTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object[] params) {
            return requestSettingUpdate(params);
        }

        protected SimpleResponse requestSettingUpdate(Object[] params) {
            return webServices.updateSetting(tag, newValue);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            onSettingUpdated(response);
        }

        /**
         * Toggling here, after the request returns, leaves the switch showing the value that was
         * sent, for example unchecked after sending 0.
         */
        protected void onSettingUpdated(SimpleResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            switchCompat.toggle();
        }
    }

    /**
     * Signs the user out on the server, then clears local credentials and profile data and returns
     * to the login screen.
     */
    private class LogoutTask extends AsyncTask<Object, Void, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            webServices = new WebServices();

            // Same retry and error wiring as the other tasks; retry needs a new LogoutTask because
            // an AsyncTask instance can run only once.
            new ConnectionManager(webServices, SettingsActivity.this, this) {
                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    LogoutTask logoutTask = new LogoutTask();
                    logoutTask.execute();
                }

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        LogoutTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object[] params) {
            return requestLogout(params);
        }

        protected SimpleResponse requestLogout(Object[] params) {
            return webServices.logout();
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            onLogoutResult(response);
        }

        /**
         * Credentials and profile data are cleared before LoginActivity starts. NEW_TASK with
         * CLEAR_TASK removes the existing back stack so Back cannot return to earlier screens, and
         * finish ends this activity too.
         */
        protected void onLogoutResult(SimpleResponse response) {
            super.onPostExecute(response);
            CredentialManager.deleteCredential(getBaseContext());
            profileManager.deleteProfileData();
            progressDialog.dismiss();
            startActivity(new Intent(getBaseContext(), LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
