/*
 * Robolectric tests that drive SplashActivity through its start-up decisions against the backend
 * object from TestSupport.backend(). Each test launches one or more fresh SplashActivity instances
 * with setup(). It then reads where the activity went, either through the next started intent from
 * nextStarted() or through the CustomDialog that waitForDialog finds by its title. Between
 * launches, tests change backend, account and trip fields to steer the next route. setUp turns
 * location on before every test, so only tests that call gps(false) see the GPS-off dialog.
 */
package com.evberex.yuk.modules.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.modules.account.OptionalInfoActivity;
import com.evberex.yuk.modules.finance.ReceiptActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.modules.trip.RatingActivity;
import com.evberex.yuk.modules.trip.TripActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.SharedPreferencesHelper;
import com.evberex.yuk.widgets.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Account;
import standin.backend.Backend;
import standin.backend.Trip;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Fine and coarse location are granted or denied together, and the two-entry result arrays
     * passed to onRequestPermissionsResult follow this order.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set in setUp before each test; it is used for shadows, SharedPreferences and string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GPS starts on, so a test that wants the GPS-off dialog must switch it off itself before
        // launching.
        gps(true);
    }

    // Start-up data, the update dialog of an optional update, then routing without a session.
    @Test
    public void startShowsOptionalUpdateThenGoesToLogin() {
        Backend backend = TestSupport.backend();
        // Only lastVersion is raised here, which gives an update that can be skipped; the forced
        // case in versionGateFollowsTheStatus also raises minVersion to 1002.
        backend.lastVersion = 1002;

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // By the time the update dialog shows, the start-up response has already been stored, so
        // both base URLs can be checked straight after.
        Dialog dialog = waitForDialog(splash, R.string.update);
        assertEquals(backend.baseUrl(), new SharedPreferencesHelper(app).getString("BASE_URL", null));
        assertEquals(backend.webUrl(), new SharedPreferencesHelper(app).getString("WEB_VIEW_BASE_URL", null));

        // On the optional dialog, the negative button skips the update and routing continues; with
        // no stored session it lands on login.
        dialog.findViewById(R.id.dialog_btn_negative).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The start-up request must be the first one the backend records, before any sign-in
        // action.
        assertEquals("hello", backend.actions().get(0));
    }

    // The version gate: 3 goes straight on, 2 offers update or exit, and update opens the store link.
    @Test
    public void versionGateFollowsTheStatus() {
        Backend backend = TestSupport.backend();
        // With the backend's own versions the gate passes: login starts directly and no dialog is
        // ever created.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Raising minVersion together with lastVersion turns the dialog into a forced update whose
        // negative button reads "exit" instead of skipping.
        backend.minVersion = 1002;
        backend.lastVersion = 1002;
        Activity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = waitForDialog(forced, R.string.update);
        assertEquals(forced.getString(R.string.exit),
                ((TextView) dialog.findViewById(R.id.dialog_btn_negative)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_negative).performClick();
        // Exit finishes the splash and starts nothing, so the app closes rather than routing on.
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second launch with the same forced versions checks the positive button, which opens
        // the update link under webUrl and also finishes the splash.
        Activity update = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog second = waitForDialog(update, R.string.update);
        second.findViewById(R.id.dialog_btn_positive).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(backend.webUrl() + "/update"), store.getData());
        assertTrue(update.isFinishing());
    }

    // Credentials left by the previous version sign in, then the session is used.
    @Test
    public void previousVersionCredentialsSignIn() {
        Backend backend = TestSupport.backend();
        Account account = backend.addAccount("09121110002", "4321");
        // With no session on the backend account, reaching MainActivity proves that the stored
        // mobile and password were used for a fresh login.
        account.session = null;
        // commit() writes synchronously, so the old-style credentials are in place before the
        // activity's onCreate reads them.
        app.getSharedPreferences("Evberex", Context.MODE_PRIVATE).edit()
                .putString("mobile", "09121110002").putString("password", "4321").commit();
        // Granting location up front keeps a permission prompt from holding up the route.
        shadowOf(app).grantPermissions(LOCATION);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(backend.actions().contains("login"));
        assertEquals(backend.account("09121110002").session, CredentialManager.getSession(app));
        // After a successful sign-in, the old credential keys are removed so they are not used
        // again.
        assertFalse(app.getSharedPreferences("Evberex", Context.MODE_PRIVATE).contains("mobile"));
    }

    // Refused location still signs in; with GPS off, "continue" signs in and the settings
    // button signs in once a provider is on.
    @Test
    public void locationRefusedOrGpsOffStillSignsIn() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("09121110003");
        // With location denied, the activity must ask for it before routing.
        shadowOf(app).denyPermissions(LOCATION);
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until requestPermissions has been called, so that a result can be delivered.
        waitFor(() -> shadowOf(refused).getLastRequestedPermission() != null);
        // Robolectric records the permission request as a started activity; it is drained here so
        // that nextStarted() returns the route.
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        // The result is delivered by hand with request code 1234 and two denials, in the order of
        // LOCATION.
        refused.onRequestPermissionsResult(1234, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // TestSupport.signIn left a session, so sign-in goes through auto_login instead of login.
        assertTrue(backend.actions().contains("auto_login"));

        shadowOf(app).grantPermissions(LOCATION);
        // Permissions are now granted, so the GPS-off dialog is the only thing that stops routing.
        gps(false);
        Activity off = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForDialog(off, R.string.gps_is_off).findViewById(R.id.dialog_btn_negative).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        SplashActivity settings = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog gpsDialog = waitForDialog(settings, R.string.gps_is_off);
        // The positive button opens the system location settings and waits for their result.
        gpsDialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent asked = nextStarted();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.getAction());
        gps(true);
        // Returning with RESULT_CANCELED still re-checks the providers, and with GPS now on it
        // signs in and closes the dialog.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(gpsDialog.isShowing());
    }

    // auto_login's result code routes by the account's state on the backend.
    @Test
    public void autoLoginRoutesByResultCode() {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110004");
        shadowOf(app).grantPermissions(LOCATION);

        // A false optionalGiven sends the user to OptionalInfoActivity first; it is then set back
        // to true so that later routes depend only on the trip.
        account.optionalGiven = false;
        assertEquals(OptionalInfoActivity.class.getName(), splashRoute().getComponent().getClassName());
        account.optionalGiven = true;

        // An active trip routes to TripActivity with both ids, and FLAG_ACTIVITY_CLEAR_TASK leaves
        // no splash behind it.
        Trip trip = backend.startTrip(account);
        Intent toTrip = splashRoute();
        assertEquals(TripActivity.class.getName(), toTrip.getComponent().getClassName());
        assertEquals(trip.driverId, toTrip.getIntExtra("DRIVER_ID", -1));
        assertEquals(trip.orderId, toTrip.getIntExtra("ORDER_ID", -1));
        assertTrue((toTrip.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Each trip status picks a screen: 4 goes to ReceiptActivity with the order id, and 5 goes
        // to RatingActivity.
        trip.status = 4;
        Intent toReceipt = splashRoute();
        assertEquals(ReceiptActivity.class.getName(), toReceipt.getComponent().getClassName());
        assertEquals(trip.orderId, toReceipt.getIntExtra("ORDER_ID", -1));

        trip.status = 5;
        assertEquals(RatingActivity.class.getName(), splashRoute().getComponent().getClassName());

        // Status 1 with cancelledByDriver shows the driver-cancelled dialog, and confirming it
        // opens MainActivity carrying a RESERVATION extra.
        trip.status = 1;
        trip.cancelledByDriver = true;
        Activity cancelled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForDialog(cancelled, R.string.trip_canceled_by_driver).findViewById(R.id.dialog_btn_positive).performClick();
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.hasExtra("RESERVATION"));
    }

    /**
     * Launches a new splash and returns its next started intent; it only suits routes that show no
     * dialog first.
     */
    private Intent splashRoute() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted();
    }

    private void gps(boolean on) {
        // The location switch is a system setting, so it reaches every LocationManager instance.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /** Waits for a CustomDialog with this title to show. */
    static Dialog waitForDialog(Context context, int title) {
        // The title is resolved once, outside the polled condition.
        String text = context.getString(title);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be of another kind or not yet showing, so the wait goes on
            // until it is a showing CustomDialog.
            if (!(d instanceof CustomDialog) || !d.isShowing()) {
                return false;
            }
            TextView t = d.findViewById(R.id.dialog_txt_title);
            // contentEquals compares the title's CharSequence without caring about its type.
            return t != null && text.contentEquals(t.getText());
        });
        // Returns the latest dialog, which is the one the wait just matched.
        return ShadowDialog.getLatestDialog();
    }
}
