/*
 * Robolectric tests that follow a trip on TripActivity, from loading through edits, calls, sharing
 * and driver tracking. openTrip creates a signed-in account and a started trip, then reopen
 * launches the screen with the trip's driver and order ids and waits until it has loaded.
 * Destination edits go out through picker intents in modes 10 to 13, and results come back by hand
 * via receiveResult. The tests check the backend's trip fields and the update requests it
 * recorded. Driver positions reach the screen as local broadcasts, and the private driverMarker
 * field is read by reflection.
 */
package com.evberex.yuk.modules.trip;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.model.SetTravelResponse;
import com.evberex.yuk.modules.finance.ReceiptActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.service.TripService;
import com.evberex.yuk.utils.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.backend.Account;
import standin.backend.Backend;
import standin.backend.Trip;

import static com.evberex.yuk.TestSupport.backend;
import static com.evberex.yuk.TestSupport.context;
import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.signIn;
import static com.evberex.yuk.TestSupport.waitFor;
import static com.evberex.yuk.TestSupport.waitPolling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    /**
     * These fields are set by openTrip, or step by step in tests that change the trip before
     * launching.
     */
    private Backend backend;
    private Account account;
    private Trip trip;
    /**
     * Kept so that every helper can use controller.get(), which returns whatever activity instance
     * is current.
     */
    private ActivityController<TripActivity> controller;

    /** A signed-in account in a ride its driver has just accepted, and TripActivity showing it. */
    private void openTrip() {
        backend = backend();
        account = signIn("09141111111");
        trip = backend.startTrip(account);
        reopen();
    }

    private void reopen() {
        // Location was granted on the way to a trip (the splash screen asks for it).
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(context(), TripActivity.class)
                .putExtra("DRIVER_ID", trip.driverId).putExtra("ORDER_ID", trip.orderId);
        // Relaunching builds a new controller, so later helpers act on the new instance.
        controller = Robolectric.buildActivity(TripActivity.class, intent).setup();
        waitLoaded();
    }

    /** Waits for the (possibly recreated) screen to show its loaded trip. */
    private void waitLoaded() {
        // The bottom panel becomes visible only once the trip has loaded, which is why it serves
        // as the load signal after each launch or change.
        waitFor(() -> controller.get().findViewById(R.id.trip_ll_bottom).getVisibility() == View.VISIBLE);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    /** Answers "yes" in the confirmation the click opened. */
    private static void yes() {
        // Presses the positive button of the latest dialog, which is assumed to be the
        // confirmation just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Runs MapActivity as the user would: drag the map to the point, then submit. */
    private static Intent pickOnMap(Intent request, LatLng point) {
        // The picker runs on the intent TripActivity sent, and its camera position at submit time
        // becomes the result.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        googleMap[0].moveCamera(CameraUpdateFactory.newLatLng(point));
        map.findViewById(R.id.map_btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    @Test
    public void followsTheTripThroughItsStepsToTheReceipt() {
        openTrip();
        Application app = (Application) context();
        // The driver name is a fixed prefix followed by the driver id.
        assertEquals("راننده " + trip.driverId, text(R.id.trip_txt_driver_name));
        assertTrue(text(R.id.trip_txt_destination_address).length() > 0);

        // The activity starts TripService; Robolectric only records that, so the test builds and
        // starts the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TripService.class.getName(), started.getComponent().getClassName());
        ServiceController<TripService> service = Robolectric.buildService(TripService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The message and notification 1000 change together as the trip moves from driver arrived
        // to trip started.
        waitPolling(() -> "راننده رسید".equals(text(R.id.trip_txt_message)));
        assertEquals(app.getString(R.string.driver_arrived),
                shadowOf(notifications).getNotification(1000).extras.getString("android.title"));
        waitPolling(() -> "سفر شروع شد".equals(text(R.id.trip_txt_message)));
        assertEquals(app.getString(R.string.trip_started),
                shadowOf(notifications).getNotification(1000).extras.getString("android.title"));

        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, since reading
        // it again would return nothing.
        waitPolling(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent receipt = next[0];
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(trip.orderId, receipt.getIntExtra("ORDER_ID", 0));
        // The trip ends at status 4, and the service stops itself once the receipt opens.
        assertEquals(4, trip.status);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void cancelsTheTripWithTheChosenReason() {
        openTrip();
        click(R.id.trip_ll_cancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView reason = dialog.findViewById(R.id.cancel_trip_btn_3);
        // Choosing the third cancel reason cancels at once and sends its label as the reason.
        reason.performClick();

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(reason.getText().toString(), trip.cancelReason);
        assertNull(account.trip);
        assertEquals(TripService.class.getName(),
                shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
        // The saved trip is overwritten with an empty string rather than removed, so the key still
        // exists.
        assertEquals("", context().getSharedPreferences("SAVE_TRIP", 0).getString("TRIP_INFO", null));
    }

    @Test
    public void addsThenRemovesTheSecondDestinationPickedOnTheMap() {
        openTrip();
        click(R.id.trip_txt_add_second_destination);
        yes();
        Intent request = nextStarted();
        // Adding a second destination opens the picker in mode 12.
        assertEquals(12, request.getIntExtra("TRIP_EDIT_MODE", 0));

        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, pickOnMap(request, new LatLng(38.05, 46.31)));
        waitFor(() -> trip.x3 == 38.05 && trip.y3 == 46.31);
        // The screen reloads after the change, so the test waits for it to load again before
        // checking the second-destination row.
        waitLoaded();
        waitFor(() -> controller.get().findViewById(R.id.trip_ll_second_destination).getVisibility() == View.VISIBLE);

        click(R.id.trip_txt_remove_second_destination);
        yes();
        waitFor(() -> trip.x3 == 0 && trip.y3 == 0);
        // Removal zeroes x3 and y3 and is sent as update_distination with state 2.
        assertEquals(2, backend.lastRequest("update_distination").get("state").getAsInt());
    }

    @Test
    public void eachDestinationPickerSendsItsOwnDestination() {
        backend = backend();
        account = signIn("09141111111");
        trip = backend.startTrip(account);
        // The second destination is set before the launch so that the screen shows it and its edit
        // button.
        trip.x3 = 38.0560;
        trip.y3 = 46.3200;
        reopen();

        // Edit the destination: the picker opens at its pin, and the answer moves the first one.
        click(R.id.trip_txt_edit_destination);
        yes();
        Intent request = nextStarted();
        // Editing the first destination uses mode 11 and opens the picker at the current x2 and
        // y2.
        assertEquals(11, request.getIntExtra("TRIP_EDIT_MODE", 0));
        assertEquals(new LatLng(trip.x2, trip.y2), request.getParcelableExtra("CAMERA_POSITION"));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("CAMERA_POSITION", new LatLng(38.07, 46.28)));
        waitFor(() -> trip.x2 == 38.07 && trip.y2 == 46.28);
        waitLoaded();

        // Edit the second destination.
        click(R.id.trip_txt_edit_second_destination);
        yes();
        request = nextStarted();
        // Mode 13 changes only the second destination, and the check that follows shows the first
        // one kept its value.
        assertEquals(13, request.getIntExtra("TRIP_EDIT_MODE", 0));
        assertEquals(new LatLng(38.0560, 46.3200), request.getParcelableExtra("CAMERA_POSITION"));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("CAMERA_POSITION", new LatLng(38.06, 46.33)));
        waitFor(() -> trip.x3 == 38.06 && trip.y3 == 46.33);
        assertEquals(38.07, trip.x2, 0);

        // With no destination, the origin button adds one.
        trip.x2 = 0;
        trip.y2 = 0;
        reopen();
        click(R.id.trip_txt_origin_button);
        yes();
        request = nextStarted();
        assertEquals(10, request.getIntExtra("TRIP_EDIT_MODE", 0));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("CAMERA_POSITION", new LatLng(38.08, 46.29)));
        waitFor(() -> trip.x2 == 38.08 && trip.y2 == 46.29);
        JsonObject sent = backend.lastRequest("update_distination");
        // Adding a destination is sent with state 1 together with the trip's order id.
        assertEquals(1, sent.get("state").getAsInt());
        assertEquals(trip.orderId, sent.get("order_id").getAsInt());
    }

    @Test
    public void togglesTheRoundTrip() {
        openTrip();
        // With a destination set, the origin button toggles the round trip, sends state 1 and
        // turns the button text green once the screen reloads.
        click(R.id.trip_txt_origin_button);
        yes();
        waitFor(() -> trip.roundTrip);
        assertEquals(1, backend.lastRequest("update_roundtrip").get("state").getAsInt());
        waitLoaded();
        waitFor(() -> ((TextView) controller.get().findViewById(R.id.trip_txt_origin_button)).getCurrentTextColor()
                == ContextCompat.getColor(context(), R.color.lightGreen600));
    }

    @Test
    public void callsTheDriverOrSupportAndSharesTheTrip() {
        openTrip();
        click(R.id.trip_ll_call);
        ShadowDialog.getLatestDialog().findViewById(R.id.trip_support_btn_call_driver).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The driver's number is a fixed prefix followed by the driver id.
        assertEquals("tel:0914000" + trip.driverId, dial.getDataString());
        ShadowDialog.getLatestDialog().findViewById(R.id.trip_support_btn_call_support).performClick();
        assertEquals("tel:02100000000", nextStarted().getDataString());

        click(R.id.trip_ll_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the share_trip_text resource, a newline, and then a web link ending
        // in the order id.
        assertTrue(text, text.startsWith(context().getString(R.string.share_trip_text) + "\n"));
        assertTrue(text, text.endsWith("/web/trip/" + trip.orderId));
    }

    /** Sends a driver location as TripService broadcasts it. */
    private static void driverAt(double x, double y) {
        // Gson's lenient parsing accepts the unquoted names and single quotes; the JSON carries
        // result code 1 and the driver's position.
        SetTravelResponse travel = new Gson().fromJson("{result_code:1,result_msg:'',driver_location:{x:" + x + ",y:" + y + ",degree:90}}",
                SetTravelResponse.class);
        LocalBroadcastManager.getInstance(context()).sendBroadcast(
                new Intent(Constants.SET_TRAVEL_ACTION).putExtra(Constants.TRAVEL_DATA, travel));
    }

    /** The driver's marker, once its pin has been downloaded. */
    private Marker driverMarker() {
        try {
            Field field = TripActivity.class.getDeclaredField("driverMarker");
            field.setAccessible(true);
            return (Marker) field.get(controller.get());
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than being skipped.
            throw new AssertionError(e);
        }
    }

    // The driver's pin moves when the driver has moved more than 30 m, and not for less.
    @Test
    public void theDriverPinFollowsMovesOfMoreThanThirtyMetres() {
        openTrip();
        driverAt(38.07, 46.29);
        waitFor(() -> driverMarker() != null);
        Marker pin = driverMarker();

        // 0.00005° of latitude is about 5.6 m at 111 km per degree, which is below the 30 m
        // threshold.
        driverAt(38.07005, 46.29); // about 6 m north
        // Idling the main looper for 5 s lets any delayed or animated marker update run before the
        // position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The exact equality shows the pin did not move at all.
        assertEquals(new LatLng(38.07, 46.29), pin.getPosition());

        // 0.001° is about 111 m, which is over the threshold, so the pin moves to the new
        // latitude.
        driverAt(38.071, 46.29); // about 110 m north
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(38.071, pin.getPosition().latitude, 1e-5);
    }
}
