/*
 * Runs the app's start screen. It fetches start-up data from the server, stores the base URLs that
 * data carries and checks the app version. It then signs the user in and opens the screen that
 * matches the account's state. Control passes through chained AsyncTasks: GetPrimitiveDataTask
 * leads to nextStep, which either runs LoginTask with credentials from the "Evberex" store or goes
 * on to the location permission request, then checkGPS, and finally AutoLoginTask, whose result
 * code picks the next activity. Each task records itself in a field during onPreExecute so
 * onDestroy can cancel it, and each offers retry or exit through a ConnectionManager when it
 * fails. A geo link that opened the activity is parsed into public static coordinates alongside
 * this flow.
 */
package com.evberex.yuk.modules.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.lib.RotateLoading;
import com.evberex.yuk.model.LoginResponse;
import com.evberex.yuk.model.PrimitiveData;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.modules.account.OptionalInfoActivity;
import com.evberex.yuk.modules.finance.ReceiptActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.modules.trip.RatingActivity;
import com.evberex.yuk.modules.trip.TripActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.SharedPreferencesHelper;
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CustomDialog;

public class SplashActivity extends BaseActivity {

    /**
     * Pieces of the geo link after "geo:" is removed and "?q=" is turned into a comma; indexes 0
     * and 1 feed the origin, 2 and 3 the destination.
     */
    private String[] params;

    /* GPS ******************************************************************************************/

    private CustomDialog gpsDialog;

    /* Attributes ***********************************************************************************/

    private PrimitiveData primitiveData;
    /**
     * Push token read during LoginTask's background work and sent with that login request.
     */
    private String gcmId;
    /**
     * Handle on the "Evberex" store. nextStep sets it before LoginTask starts, and LoginTask
     * clears it when its result arrives, so the field is never read before it is set.
     */
    private SharedPreferencesHelper previousVersionPreferences;

    /* Auto Login ***********************************************************************************/

    private ProfileManager profileManager;

    /* UI Elements **********************************************************************************/

    private RotateLoading progressBar;

    /* Async Tasks **********************************************************************************/

    private LoginTask loginTask;
    /**
     * Each task field is assigned in that task's onPreExecute. After a retry it therefore points
     * at the newest instance, which is the one onDestroy cancels.
     */
    private AutoLoginTask autoLoginTask;
    private GetPrimitiveDataTask primitiveDataTask;
    /**
     * Default store, created in onCreate only when Play services are available; it receives
     * BASE_URL and WEB_VIEW_BASE_URL from the start-up data.
     */
    private SharedPreferencesHelper preferencesHelper;
    /**
     * Created only on that same path; checkGPS and onActivityResult read it to see whether the GPS
     * or network provider is on.
     */
    private LocationManager locationManager;
    /**
     * Public static so other code can read them after this activity is gone. They hold 0.0 unless
     * a geo link supplies a value that parses. In each pair the first number goes into the _x
     * field and the second into the _y field.
     */
    public static Double intent_origin_x = 0.0, intent_origin_y = 0.0, intent_destination_x = 0.0, intent_destination_y = 0.0;

    /**
     * Goes straight to checkGPS only when fine and coarse location are both already granted. If
     * either is missing, both are requested together, and the flow resumes in
     * onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    private void getLocationPermission() {
        Log.d("permission", "getLocationPermission: getting location permissions");
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                    COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionsGranted = true;
                checkGPS();

            } else {
                ActivityCompat.requestPermissions(this,
                        permissions,
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * With a stored session, the flow goes on to the location permission step. Otherwise
     * credentials under "Evberex" are tried, and both mobile and password must be non-null. If
     * either is missing, LoginActivity opens and the splash finishes.
     */
    private void nextStep() {
        if (CredentialManager.hasLoggedIn(this.getApplicationContext())) {
            getLocationPermission();
            return;
        }

        // Credentials stored by the previous app version
        previousVersionPreferences = new SharedPreferencesHelper(this, "Evberex");
        String mobile = previousVersionPreferences.getString("mobile", null);
        String password = previousVersionPreferences.getString("password", null);

        if (mobile != null && password != null) {
            // LoginTask re-enters nextStep when it finishes, after clearing this store, so a later
            // pass does not find these credentials again.
            new LoginTask(mobile, password).execute();

        } else {
            // With no usable credentials the splash hands over to LoginActivity and removes itself
            // from the back stack with finish().
            startActivity(new Intent(this.getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /* Methods **************************************************************************************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_TRIP", Context.MODE_PRIVATE);

        // Any saved trip text longer than two characters is blanked. "{}" (length 2) and "" stay
        // as they are, while any longer value is replaced by "".
        if (sharedPreferences.getString("TRIP_INFO", "").length() > 2){

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("TRIP_INFO", "");

            editor.apply();

        }

        setupView();

        // The location manager, profile manager and default store are created, and the start-up
        // request sent, only when Play services are present. The later steps read these fields, so
        // the whole sign-in chain depends on this branch.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            profileManager = new ProfileManager(this);
            preferencesHelper = new SharedPreferencesHelper(this);
            new GetPrimitiveDataTask().execute();

        } else {
            // Without Play services the flow stops here, and the dialog's only button exits the
            // activity.
            progressBar.stop();
            showPlayServicesDialog();
        }

        // The geo link is parsed whether or not Play services are present, and parse errors are
        // only logged, so a bad link never blocks start-up.
        String dataString = this.getIntent().getDataString();
        if (Intent.ACTION_VIEW.equals(this.getIntent().getAction()) && dataString != null){
            try {
                Log.e("data", dataString);
                // Example: "geo:35.7,51.4?q=35.8,51.5" becomes "35.7,51.4,35.8,51.5". That splits
                // into four numbers and fills both the origin and the destination.
                String coordinates = dataString.replace("geo:", "");
                coordinates = coordinates.replace("?q=", ",");
                Log.e("coordinates", coordinates);
                params = coordinates.split(",");
                Log.e("params", ""+params.length);
                // Each point is stored only once both its parts parse, so a link that fails here
                // (e.g. "geo:35.7,51.4?z=11") leaves no point half set.
                if (params.length >= 2){
                    double x = Double.parseDouble(params[0]);
                    intent_origin_y = Double.parseDouble(params[1]);
                    intent_origin_x = x;
                }
                if (params.length >= 4){
                    double x = Double.parseDouble(params[2]);
                    intent_destination_y = Double.parseDouble(params[3]);
                    intent_destination_x = x;
                }

            }catch (Exception e){
                Log.e("intent",e.toString());
            }
        }
    }

    /**
     * Must run before any task starts, since every onPreExecute and the no-Play-services branch
     * use progressBar.
     */
    private void setupView() {
        progressBar = findViewById(R.id.splash_pgb);
    }

    /* Google Play Services ***************************************************************************/

    private void showPlayServicesDialog() {
        CustomDialog dialog;
        dialog = new CustomDialog(
                SplashActivity.this,
                "Google Play Services",
                getString(R.string.google_play_services_hint)
        );
        dialog.setCancelable(false);
        dialog.setIcon(R.string.mi_google_play);
        dialog.setPositiveButton(getString(R.string.exit), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Only built when version_status is not 3, and it reads primitiveData, so it must follow
     * handlePrimitiveData. The update button opens version_link and closes the splash. Status 1
     * adds a return button that continues with nextStep, status 2 adds an exit button, and any
     * other value leaves update as the only choice.
     */
    private void showUpdateDialog() {
        CustomDialog dialog = new CustomDialog(
                this,
                getString(R.string.update),
                getString(R.string.new_version_is_ready)
        );
        dialog.setCancelable(false);
        dialog.setIcon(R.string.mi_alert_octagram);
        dialog.setPositiveButton(getString(R.string.update), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(primitiveData.getVersion_link()));
                startActivity(intent);
                finish();
            }
        });

        String negativeText;
        CustomDialog.DialogClickListener negativeListener;
        if (primitiveData.getVersion_status() == 1) {
            negativeText = getString(R.string.return_);
            negativeListener = new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    nextStep();
                }
            };
            dialog.setNegativeButton(negativeText, negativeListener);

        } else if (primitiveData.getVersion_status() == 2) {
            negativeText = getString(R.string.exit);
            negativeListener = new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            };
            dialog.setNegativeButton(negativeText, negativeListener);
        }
        dialog.show();
    }

    /* Permissions **********************************************************************************/

    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Matched in onRequestPermissionsResult to recognise the location permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private final int INTENT_GPS = 1;
    /**
     * Set true once both location permissions are granted, and reset at the start of each
     * permission result.
     */
    private Boolean mLocationPermissionsGranted = false;

    /**
     * Either the GPS or the network provider is enough to go on to AutoLoginTask. If both are off,
     * a dialog offers the settings screen or continuing without location. Continuing also runs
     * AutoLoginTask, so auto-login happens either way.
     */
    public void checkGPS() {
        if ((locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) || (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER))) {
            new AutoLoginTask().execute();

        } else {
            gpsDialog = new CustomDialog(this, getString(R.string.gps_is_off), getString(R.string.need_to_turn_of_gps));
            gpsDialog.setCancelable(false);
            gpsDialog.setIcon(R.string.mi_map_marker_off);
            gpsDialog.setPositiveButton(getString(R.string.gps_settings), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    // The dialog is left open here. onActivityResult dismisses it only if a
                    // provider was switched on; otherwise the user can choose again.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),INTENT_GPS);
                }
            });
            gpsDialog.setNegativeButton(getString(R.string.continue_), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    new AutoLoginTask().execute();
                }
            });
            gpsDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings with both providers still off does nothing, so gpsDialog stays
        // on screen.
        if (requestCode == INTENT_GPS){
            if ((locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) || (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER))) {
                gpsDialog.dismiss();
                new AutoLoginTask().execute();
            }
        }
    }

    /* Overrides ************************************************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // AsyncTask calls onCancelled instead of onPostExecute on a cancelled task, so none of the
        // result handlers run against a destroyed activity.
        if (primitiveDataTask != null) {
            primitiveDataTask.cancel(true);
        }

        if (loginTask != null) {
            loginTask.cancel(true);
        }

        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("permission", "onRequestPermissionsResult: called.");
        // The flag is cleared first so that it only ends true when every entry in this callback is
        // a grant.
        mLocationPermissionsGranted = false;

        switch(requestCode){
            case LOCATION_PERMISSION_REQUEST_CODE:{
                // An empty result array, as when the request is interrupted, leaves the flow
                // waiting: neither checkGPS nor AutoLoginTask runs.
                if(grantResults.length > 0){
                    for(int i = 0; i < grantResults.length; i++){
                        // A single denial skips the GPS check and goes straight to AutoLoginTask,
                        // so sign-in continues without location access.
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            mLocationPermissionsGranted = false;
                            new AutoLoginTask().execute();
                            Log.d("permission", "onRequestPermissionsResult: permission failed");
                            return;
                        }
                    }
                    Log.d("permission", "onRequestPermissionsResult: permission granted");
                    mLocationPermissionsGranted = true;

                    checkGPS();
                }
            }
        }
    }

    /* Async Tasks **********************************************************************************/

    private class GetPrimitiveDataTask extends AsyncTask<Object, Object, PrimitiveData> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Recording the task here rather than at construction means a retry started from
            // onRetrySelected replaces the field before its own request runs.
            primitiveDataTask = this;
            // The bar may still be spinning from an earlier task or stopped after an error, so it
            // is started only when idle.
            if (!progressBar.isStart()) {
                progressBar.start();
            }
            webServices = new WebServices();
            // An AsyncTask can execute only once, so retry builds a fresh task instead of
            // re-running this one. Exit closes the activity.
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    // The error dialog is shown only while the activity is not finishing.
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();

                }

                @Override
                public void onRetrySelected() {
                    new GetPrimitiveDataTask().execute();

                }
            };
        }

        @Override
        protected PrimitiveData doInBackground(Object... params) {
            return requestPrimitiveData(params);
        }

        private PrimitiveData requestPrimitiveData(Object... params) {
            return webServices.getPrimitiveData();
        }

        @Override
        protected void onPostExecute(PrimitiveData primitiveData) {
            handlePrimitiveData(primitiveData);
        }

        /**
         * Keeps the response on the activity for showUpdateDialog, then continues to nextStep only
         * when version_status is 3. Every other status goes through the update dialog.
         */
        private void handlePrimitiveData(PrimitiveData primitiveData) {
            super.onPostExecute(primitiveData);
            progressBar.stop();

            SplashActivity.this.primitiveData = primitiveData;



            // These keys are written before the version check, so they are stored even when the
            // update dialog ends the app.
            preferencesHelper.putString("BASE_URL", primitiveData.getLink());
            preferencesHelper.putString("WEB_VIEW_BASE_URL", primitiveData.getLink_webview());
            if (primitiveData.getVersion_status() == 3){
                nextStep();
            }else{
                showUpdateDialog();
            }
        }
    }

    /**
     * Signs in with the mobile and password from the "Evberex" store, and keeps both so a retry
     * can rebuild the task with the same values.
     */
    private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {

        private WebServices webServices;
        private String mobile, password;

        private LoginTask(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loginTask = this;
            if (!progressBar.isStart()) {
                progressBar.start();
            }
            webServices = new WebServices();
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();

                }

                @Override
                public void onRetrySelected() {
                    new LoginTask(mobile, password).execute();

                }
            };
        }

        @Override
        protected LoginResponse doInBackground(Object... params) {
            return requestLogin(params);
        }

        private LoginResponse requestLogin(Object... params) {
            // The push token is fetched on the background thread and stored in gcmId before it is
            // sent with the login.
            gcmId = Utils.getPushToken();
            return webServices.login(mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            handleLoginResponse(loginResponse);
        }

        /**
         * Saves the id, mobile and session, clears the old store, then re-enters nextStep to
         * continue the chain toward location and auto-login.
         */
        private void handleLoginResponse(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            ProfileManager profileManager = new ProfileManager(SplashActivity.this.getBaseContext());

            profileManager.saveId(loginResponse.getId());
            profileManager.saveMobile(mobile);

            CredentialManager.saveSession(SplashActivity.this.getApplicationContext(), loginResponse.getSession());

            previousVersionPreferences.clear();
            progressBar.stop();

            nextStep();
        }
    }

    /**
     * Signs in using the mobile saved in profileManager and the current Firebase token. It then
     * stores the returned profile and session and opens the screen that matches result_code.
     */
    private class AutoLoginTask extends AsyncTask<Object, Object, LoginResponse> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            autoLoginTask = this;

            if (!progressBar.isStart())
                progressBar.start();
            webServices = new WebServices();
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    new AutoLoginTask().execute();
                }
            };
        }

        @Override
        protected LoginResponse doInBackground(Object... params) {
            return autoLogin(params);
        }

        private LoginResponse autoLogin(Object... params) {
            // If reading the token throws, the request still goes out with the empty token set
            // here.
            String token = "";
            try {
                token = FirebaseInstanceId.getInstance().getToken();
            }catch (Exception e){
                Log.e("firebaseAutoLogin", e.toString());
            }

            Log.d("token_refresh", "Refreshed token: " + token);


            // profileManager is the instance created in onCreate; it exists because this task is
            // only reached after Play services were found.
            return webServices.autoLogin(profileManager.getMobile(),token);
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            handleLoginResponse(loginResponse);
        }

        private void handleLoginResponse(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);

            Log.e("id", "" + loginResponse.getId());
            // Profile fields and the session are saved before the switch, so they are stored even
            // for result codes that open no screen.
            profileManager.saveId(loginResponse.getId());
            profileManager.saveFirstName(loginResponse.getFirst_name());
            profileManager.saveLastName(loginResponse.getLast_name());
            profileManager.saveEmail(loginResponse.getEmail());
            profileManager.saveAvatar(loginResponse.getImage());
            profileManager.saveCredit(loginResponse.getCredit());
            profileManager.saveMessageCount(loginResponse.getMessage_count());


            Log.e("pay_method_auto", "" + loginResponse.getDefault_pay());
            profileManager.saveDefaultPay(loginResponse.getDefault_pay());

            CredentialManager.saveSession(SplashActivity.this.getApplicationContext(), loginResponse.getSession());

            Log.e("result_code", "" + loginResponse.getResult_code());

            // Serialized once before the switch because both case 1 and the case 7 dialog pass the
            // same JSON as the RESERVATION extra.
            String reservation = new Gson().toJson(loginResponse.getReservation());

            // 1 opens MainActivity, 2 to 4 open TripActivity, 5 ReceiptActivity, 6 RatingActivity,
            // 7 a dialog that then opens MainActivity, and 9 OptionalInfoActivity. 8 and any other
            // code only stop the spinner and leave the splash showing.
            switch (loginResponse.getResult_code()) {
                case 1:
                    // NEW_TASK together with CLEAR_TASK empties the task, which removes the splash
                    // without a finish() call.
                    startActivity(
                            new Intent(SplashActivity.this.getBaseContext(), MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .putExtra("RESERVATION",reservation)
                    );

                    progressBar.stop();
                    break;

                case 2:
                case 3:
                case 4:

                    // The trip, receipt and rating screens all receive the driver and order ids
                    // from the response.
                    startActivity(
                            new Intent(SplashActivity.this.getBaseContext(), TripActivity.class)
                                    .putExtra("DRIVER_ID", loginResponse.getDriver_id())
                                    .putExtra("ORDER_ID", loginResponse.getOrder_id())
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );
                    progressBar.stop();
                    break;
                case 5:
                    startActivity(
                            new Intent(SplashActivity.this.getBaseContext(), ReceiptActivity.class)
                                    .putExtra("DRIVER_ID", loginResponse.getDriver_id())
                                    .putExtra("ORDER_ID", loginResponse.getOrder_id())
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );
                    progressBar.stop();
                    break;
                case 6:

                    startActivity(
                            new Intent(SplashActivity.this.getBaseContext(), RatingActivity.class)
                                    .putExtra("DRIVER_ID", loginResponse.getDriver_id())
                                    .putExtra("ORDER_ID", loginResponse.getOrder_id())
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );
                    progressBar.stop();
                    break;
                case 7:
                    // The dialog body is the server's result_msg, and MainActivity opens only
                    // after OK is pressed.
                    CustomDialog dialog = new CustomDialog(SplashActivity.this, getString(R.string.trip_canceled_by_driver), loginResponse.getResult_msg());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog customDialog) {
                            customDialog.dismiss();
                            startActivity(
                                    new Intent(SplashActivity.this.getBaseContext(), MainActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .putExtra("RESERVATION",reservation)
                            );
                        }
                    });
                    dialog.show();
                    progressBar.stop();
                    break;
                case 9:
                    startActivity(
                            new Intent(SplashActivity.this.getBaseContext(), OptionalInfoActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    );
                    progressBar.stop();
                    break;
                default:
                    progressBar.stop();
                    break;
            }
        }
    }

}
