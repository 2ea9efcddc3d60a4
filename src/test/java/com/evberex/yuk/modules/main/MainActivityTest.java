/*
 * Drives the main map screen end to end against the test backend. It covers picking the origin
 * under the map's centre, taking destinations from the search screen or the map, and choosing
 * services and their costs. It also covers a ride request through to the trip screen,
 * reservations, the updates message, the drawer, and the checks made before a request. The helpers
 * start the screen as the splash screen would, set the phone's GPS fix through the location
 * shadow, reach the map through its fragment, and read its markers by reflection. setUp signs in
 * and clears the statics that carry a geo link or the reservation flag, and tearDown runs
 * TestSupport.settle after each test.
 */
package com.evberex.yuk.modules.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.finance.CreditManagementActivity;
import com.evberex.yuk.modules.finance.IncreaseCreditDialog;
import com.evberex.yuk.modules.finance.IncreaseCreditDialogSimple;
import com.evberex.yuk.modules.free_trip.FreeTripActivity;
import com.evberex.yuk.modules.search.SearchActivity;
import com.evberex.yuk.modules.settings.SettingsActivity;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.modules.trip.TripActivity;
import com.evberex.yuk.modules.trip_history.TripHistoryActivity;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.ProfileManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.context;
import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.row;
import static com.evberex.yuk.TestSupport.text;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Places of the stand-in's served area: Clock Square, the Grand Bazaar, El Goli Park; and Tehran, outside it. */
    private static final LatLng CLOCK = new LatLng(38.0766, 46.2953), BAZAAR = new LatLng(38.0811, 46.2925),
            EL_GOLI = new LatLng(38.0265, 46.372), TEHRAN = new LatLng(35.6892, 51.389);

    private Backend backend;
    private Account account;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        account = TestSupport.signIn("09141230001");
        // Statics outlive a test: another test's geo link or messages visit must not leak in.
        SplashActivity.intent_origin_x = SplashActivity.intent_origin_y = 0.0;
        SplashActivity.intent_destination_x = SplashActivity.intent_destination_y = 0.0;
        MainActivity.setReservationViewNeed = false;
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /** MainActivity as SplashActivity starts it after signing in with no reservation. */
    private static ActivityController<MainActivity> start() {
        // The RESERVATION extra is the literal string "null", not a missing extra. The flags start
        // the screen as the root of a new task.
        return Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("RESERVATION", "null")).setup();
    }

    /** The user's phone has a GPS fix here (null: GPS off). */
    private static void userAt(LatLng point) {
        // Both permissions are granted on every call, so "GPS off" is modelled by disabling the
        // provider, not by denying access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is always off, so any fix the screen sees comes from GPS. With a
        // null point the GPS provider is off as well and no location is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, point != null);
        if (point != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    private static GoogleMap map(MainActivity screen) {
        // getMapAsync hands the map to its callback, and the one-element array lets the lambda
        // store it. Reading it right after the call relies on the callback having already run;
        // otherwise this returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The markers on the map, which the stand-in keeps; on the main screen they are the cars. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws ReflectiveOperationException {
        // The map's markers are read reflectively from a private field named markers, so this
        // helper depends on that field's name.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }

    /** The user's origin is Clock Square, with its services loaded. */
    private static MainActivity atClockSquare() {
        userAt(CLOCK);
        MainActivity screen = start().get();
        // The service name is filled only after the backend answers for the origin, so a non-empty
        // name means the origin's services have loaded.
        waitFor(() -> text(screen, R.id.main_txt_service_name).length() > 0);
        return screen;
    }

    /** Confirms the origin and picks the destination through the search screen; waits for the cost. */
    private static void destination(MainActivity screen, LatLng point) {
        // Submitting first confirms the origin. Only then does tapping the destination address
        // open the search screen, with SEARCH_STATE 1.
        screen.findViewById(R.id.main_btn_submit).performClick();
        screen.findViewById(R.id.main_txt_destination_address).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("SEARCH_STATE", -1));
        // receiveResult delivers the search reply as a RESULT_OK finish carrying the LatLng under
        // SEARCH_RESULT. The cost panel becoming visible marks that calculate_cost has answered.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("SEARCH_RESULT", point));
        waitFor(() -> screen.findViewById(R.id.main_ll_cost).getVisibility() == View.VISIBLE);
    }


    // A geo: link opened with the app gives the main screen its origin and destination,
    // once.
    @Test
    public void geoLinkPresetsOriginAndDestination() {
        userAt(CLOCK);
        // The geo URI puts EL_GOLI in the path and BAZAAR in q. The splash screen passes them on
        // and starts MainActivity, whose intent is taken from the started intents.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + EL_GOLI.latitude + "," + EL_GOLI.longitude + "?q=" + BAZAAR.latitude + "," + BAZAAR.longitude))).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The main screen is built from the exact intent the splash screen started. It must send
        // both points to calculate_cost with no pin or search step in between.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> screen.findViewById(R.id.main_ll_cost).getVisibility() == View.VISIBLE);
        JsonObject cost = backend.lastRequest("calculate_cost");
        assertEquals(EL_GOLI.latitude, cost.get("x1").getAsDouble(), 0);
        assertEquals(EL_GOLI.longitude, cost.get("y1").getAsDouble(), 0);
        assertEquals(BAZAAR.latitude, cost.get("x2").getAsDouble(), 0);
        assertEquals(BAZAAR.longitude, cost.get("y2").getAsDouble(), 0);
        assertEquals("نزدیک پارک ائل گلی", text(screen, R.id.main_txt_origin_address));
        assertEquals("نزدیک بازار بزرگ", text(screen, R.id.main_txt_destination_address));
        // The sampled statics are back at 0.0 after the main screen has used them, which is what
        // keeps a later screen from reusing the link.
        assertEquals(0.0, SplashActivity.intent_origin_x, 0);
        assertEquals(0.0, SplashActivity.intent_destination_y, 0);

        // A link with another parameter, which this form can't read, sets no half point.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + EL_GOLI.latitude + "," + EL_GOLI.longitude + "?z=11"))).setup();
        // With only z in the query there is no destination, and the origin static also stays at
        // 0.0.
        assertEquals(0.0, SplashActivity.intent_origin_x, 0);
    }

    // The origin under the pin gets its address, services and drivers; the destination
    // comes from the search screen, the second destination from the map; round trip is a toggle.
    // An origin no service covers clears the cars; Back starts the points over at the same origin.
    @Test
    public void choosesOriginDestinationsAndRoundTrip() throws ReflectiveOperationException {
        // atClockSquare leaves the camera on CLOCK with cars loaded, so the markers list starts
        // out non-empty.
        MainActivity screen = atClockSquare();
        GoogleMap map = map(screen);
        assertFalse(markers(map).isEmpty());
        // Moving the camera is how the origin changes, since the point under the pin is the camera
        // target. Outside the served area the address shows the out-of-range text and the car
        // markers are removed.
        map.moveCamera(CameraUpdateFactory.newLatLng(TEHRAN));
        waitFor(() -> text(screen, R.id.main_txt_origin_address).equals("خارج از محدوده خدمات"));
        assertTrue(markers(map).isEmpty());
        map.moveCamera(CameraUpdateFactory.newLatLng(EL_GOLI));
        // The screen sends the camera target's latitude as x, so the wait compares x with
        // EL_GOLI's latitude exactly.
        waitFor(() -> backend.lastRequest("available_services").get("x").getAsDouble() == EL_GOLI.latitude);
        assertFalse(text(screen, R.id.main_txt_origin_address).isEmpty());

        destination(screen, BAZAAR);
        // After the destination is chosen, the camera moves to it.
        assertEquals(BAZAAR.latitude, map.getCameraPosition().target.latitude, 0);

        // The second destination comes from the map. After the add tap, the camera target at
        // submit time is sent to calculate_cost as x3.
        screen.findViewById(R.id.main_txt_add_second_destination).performClick();
        map.moveCamera(CameraUpdateFactory.newLatLng(CLOCK));
        screen.findViewById(R.id.main_btn_submit).performClick();
        waitFor(() -> backend.lastRequest("calculate_cost").get("x3").getAsDouble() == CLOCK.latitude);
        // One tap on round trip sends roundtrip true in the next cost request, while x1 and x2
        // keep the first two points.
        screen.findViewById(R.id.main_txt_round_trip).performClick();
        waitFor(() -> backend.lastRequest("calculate_cost").get("roundtrip").getAsBoolean());

        JsonObject cost = backend.lastRequest("calculate_cost");
        assertEquals(EL_GOLI.latitude, cost.get("x1").getAsDouble(), 0);
        assertEquals(BAZAAR.latitude, cost.get("x2").getAsDouble(), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_ll_second_destination).getVisibility());
        assertFalse(text(screen, R.id.main_txt_second_destination_address).equals(screen.getString(R.string.choose_second_destination)));

        screen.onBackPressed();
        TestSupport.settle();
        // assertEquals on LatLng compares both coordinates exactly, so the camera must be back on
        // EL_GOLI itself after Back, not merely near it.
        assertEquals(EL_GOLI, map.getCameraPosition().target);
        assertEquals("نزدیک پارک ائل گلی", text(screen, R.id.main_txt_origin_address));
    }

    // The service list changes the service; its info is shown; the line service shows its
    // rules once.
    @Test
    public void choosesAServiceAndShowsItsInfo() {
        MainActivity screen = atClockSquare();
        // Right after loading, the service shown is the screen's default one, "اقتصادی".
        assertEquals("اقتصادی", text(screen, R.id.main_txt_service_name));

        screen.findViewById(R.id.main_ll_service).performClick();
        Dialog services = ShadowDialog.getLatestDialog();
        // Row 3 of the service list is the service that the rules dialog and the type 7 in
        // last_location both treat as the line service.
        row((RecyclerView) services.findViewById(R.id.services_rcv), 3).findViewById(R.id.item_service_root).performClick();
        assertEquals("خطی", text(screen, R.id.main_txt_service_name));
        assertFalse(services.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof hattiRulesDialogFragment);
        // The stored counter is still 0 while the rules dialog is showing.
        assertEquals(0, new ProfileManager(screen).getKhatti());
        waitFor(() -> backend.lastRequest("last_location") != null);
        // Changing the service sends last_location again, now with the new type 7.
        assertEquals(7, backend.lastRequest("last_location").get("type").getAsInt());

        screen.findViewById(R.id.main_txt_service_info).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_service_info).getVisibility() == View.VISIBLE);
        // The info panel sends service_info for that same type and lists three items.
        assertEquals(7, backend.lastRequest("service_info").get("type").getAsInt());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.main_rcv_service_info)).getAdapter().getItemCount());
    }

    // The cost of the chosen service; the cost items list picks another, with its message.
    @Test
    public void showsTheCostAndItsItems() {
        MainActivity screen = atClockSquare();
        destination(screen, EL_GOLI);
        // The first service's cost text is kept so that a change can be shown after another
        // service is picked from the cost items.
        String economy = text(screen, R.id.main_txt_cost);

        screen.findViewById(R.id.main_ll_cost).performClick();
        Dialog items = ShadowDialog.getLatestDialog();
        // Row 1 of the cost items dialog is the service named "ممتاز". Picking it changes the
        // service and cost and opens a ServiceInfoDialog whose message names it.
        row((RecyclerView) items.findViewById(R.id.service_info_rcv), 1).findViewById(R.id.layout).performClick();

        assertEquals("ممتاز", text(screen, R.id.main_txt_service_name));
        assertFalse(economy.equals(text(screen, R.id.main_txt_cost)));
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof ServiceInfoDialog);
        assertTrue(text(message, R.id.service_info_txt_message).contains("ممتاز"));
    }

    // A request searches, its repeat finds a driver, and the trip opens.
    @Test
    public void requestFindsADriverAndOpensTheTrip() {
        MainActivity screen = atClockSquare();
        destination(screen, EL_GOLI);

        screen.findViewById(R.id.main_btn_request).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_searching).getVisibility() == View.VISIBLE);
        assertEquals("در حال جستجوی راننده", text(screen, R.id.main_txt_searching_message));
        // Idling the main looper for five seconds runs the delayed repeat. The last
        // request_evberex then carries count 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent trip = nextStarted();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        // The trip screen receives the driver and order IDs of the backend's trip, and that trip
        // keeps EL_GOLI's latitude as x2.
        assertEquals(account.trip.driverId, trip.getIntExtra("DRIVER_ID", 0));
        assertEquals(account.trip.orderId, trip.getIntExtra("ORDER_ID", 0));
        assertEquals(EL_GOLI.latitude, account.trip.x2, 0);
        assertEquals(2, backend.lastRequest("request_evberex").get("count").getAsInt());
    }

    // A request cancelled while searching returns to the map.
    @Test
    public void cancelledRequestReturnsToTheMap() {
        MainActivity screen = atClockSquare();
        destination(screen, EL_GOLI);
        screen.findViewById(R.id.main_btn_request).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_searching).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.main_btn_cancel_request).performClick();
        // Cancelling asks for confirmation. The positive button completes it, after which the
        // account has no trip and the bottom panel is visible again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_searching).getVisibility() == View.GONE);

        assertNull(account.trip);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_ll_bottom).getVisibility());
        // Five more seconds of looper time would fire any pending repeat. Exactly one
        // request_evberex in the action log shows the cancelled request was not repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, backend.actions().stream().filter("request_evberex"::equals).count());
    }

    // A ride reserved for a chosen time is shown, then cancelled.
    @Test
    public void reservesARideAndCancelsIt() {
        MainActivity screen = atClockSquare();
        destination(screen, EL_GOLI);

        screen.findViewById(R.id.main_btn_reserve).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // Submit is tapped only after the day picker appears, that is, once the picker's times
        // have loaded.
        waitFor(() -> times.findViewById(R.id.picker_days).getVisibility() == View.VISIBLE);
        times.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ReservationConfirmDialog);
        confirm.findViewById(R.id.confirm_yes).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_reservation).getVisibility() == View.VISIBLE);
        assertEquals(1, account.reservations.size());
        // The reservation panel appears once confirm_reservation is answered, and that request
        // carried reservation_id 108.
        assertEquals(108, backend.lastRequest("confirm_reservation").get("reservation_id").getAsInt());

        screen.findViewById(R.id.main_ll_reservation).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Cancelling from the info dialog asks again, and confirm_yes on the same dialog completes
        // it. The backend then holds no reservations and the panel hides.
        info.findViewById(R.id.cancel).performClick();
        info.findViewById(R.id.confirm_yes).performClick();
        waitFor(() -> screen.findViewById(R.id.main_ll_reservation).getVisibility() == View.GONE);
        assertTrue(account.reservations.isEmpty());
    }

    // The updates message shows on the main screen and is marked read.
    @Test
    public void updatesMessageIsMarkedRead() {
        // The message is put on the account before the screen starts, so the screen finds it on
        // its first load. updatesHtml turning null is the backend's record that it was read.
        account.updatesHtml = "<p>خبر تازه</p>";
        account.updatesId = 12;
        userAt(CLOCK);
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatesDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> account.updatesHtml == null);
        // The read request carries the message id 12 set above.
        assertEquals(12, backend.lastRequest("message_read").get("message_id").getAsInt());
    }

    // The messages list opens from the drawer, and the drawer's count is cleared on return.
    @Test
    public void messagesOpenFromTheDrawerAndClearTheCount() {
        // A stored count of 3 is saved before start and shows on drawer row 2, the messages entry.
        new ProfileManager(context()).saveMessageCount(3);
        ActivityController<MainActivity> controller = start();
        RecyclerView items = controller.get().findViewById(R.id.drawer_main_rcv_items);
        TextView count = row(items, 2).findViewById(R.id.item_drawer_txt_message_count);
        assertEquals("3", count.getText().toString());

        row(items, 2).findViewById(R.id.item_drawer_root).performClick();
        Intent messages = nextStarted();
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
        // The main screen is paused and stopped while the messages screen runs, then restarted and
        // resumed. This way the count check covers what the screen does when it comes back to the
        // front.
        controller.pause().stop();
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class, messages).setup().get();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.messages_rcv)).getAdapter().getItemCount() == 1);
        controller.restart().resume();

        assertEquals(View.GONE, row(items, 2).findViewById(R.id.item_drawer_txt_message_count).getVisibility());
    }

    // Each drawer entry opens its screen.
    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity screen = atClockSquare();
        RecyclerView items = screen.findViewById(R.id.drawer_main_rcv_items);
        // The expected screens follow the drawer's row order. Rows 4 and 6 both open
        // WebViewActivity and differ only in their URL.
        String[] opened = {CreditManagementActivity.class.getName(), TripHistoryActivity.class.getName(),
                MessagesActivity.class.getName(), FreeTripActivity.class.getName(), WebViewActivity.class.getName(),
                SettingsActivity.class.getName(), WebViewActivity.class.getName()};
        for (int i = 0; i < opened.length; i++) {
            row(items, i).findViewById(R.id.item_drawer_root).performClick();
            Intent intent = nextStarted();
            assertEquals(opened[i], intent.getComponent().getClassName());
            // The credit screen gets SERVICE 1 from here. Each web page gets the backend's web URL
            // plus a path and the account id.
            if (i == 0)
                assertEquals(1, intent.getIntExtra("SERVICE", -1));
            if (i == 4)
                assertEquals(backend.webUrl() + "/nasrnews/" + account.id, intent.getStringExtra("URL"));
            if (i == 6)
                assertEquals(backend.webUrl() + "/help/" + account.id, intent.getStringExtra("URL"));
        }
        // Terms and increase-credit sit outside the row list. Terms opens the /policy/ page, while
        // increase-credit opens an IncreaseCreditDialog in place instead of a screen.
        screen.findViewById(R.id.drawer_main_txt_terms).performClick();
        assertEquals(backend.webUrl() + "/policy/" + account.id, nextStarted().getStringExtra("URL"));
        screen.findViewById(R.id.drawer_main_txt_increase_credit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IncreaseCreditDialog);
    }

    // The checks before a request: no destination, then no GPS fix, then an origin far from the
    // user, each asked in turn and passed by its OK.
    @Test
    public void requestChecksAskInTurn() {
        // With GPS off there is no fix, so the camera is moved to CLOCK by hand before the
        // services load.
        userAt(null);
        MainActivity screen = start().get();
        map(screen).moveCamera(CameraUpdateFactory.newLatLng(CLOCK));
        waitFor(() -> text(screen, R.id.main_txt_service_name).length() > 0);
        // Only the origin is confirmed and no destination is chosen, which triggers the first
        // check.
        screen.findViewById(R.id.main_btn_submit).performClick();

        screen.findViewById(R.id.main_btn_request).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestEvberexWithoutDestinationDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.req_evberex_without_destination_btn_ok).performClick();
        // Accepting the first warning leads straight to the GPS check, and accepting that one
        // sends the request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestEvberexWithoutGPSDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.req_evberex_without_gps_btn_ok).performClick();
        waitFor(() -> backend.lastRequest("request_evberex") != null);
        JsonObject request = backend.lastRequest("request_evberex");
        // Without a fix x0 is sent as 0, and without a destination x2 is 0.
        assertEquals(0, request.get("x0").getAsDouble(), 0);
        assertEquals(0, request.get("x2").getAsDouble(), 0);

        // Second case: the GPS fix is at EL_GOLI while the origin is CLOCK.
        userAt(EL_GOLI);
        MainActivity far = start().get();
        waitFor(() -> text(far, R.id.main_txt_service_name).length() > 0);
        map(far).moveCamera(CameraUpdateFactory.newLatLng(CLOCK));
        waitFor(() -> backend.lastRequest("available_services").get("x").getAsDouble() == CLOCK.latitude);
        destination(far, BAZAAR);
        far.findViewById(R.id.main_btn_request).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof RequestEvberexWithFarDistanceDialog);
        float[] metres = new float[1];
        // The message shows whole kilometres: distanceBetween gives metres, which are divided by
        // 1000 and truncated by the int cast, so 8,700 m would give 8.
        Location.distanceBetween(EL_GOLI.latitude, EL_GOLI.longitude, CLOCK.latitude, CLOCK.longitude, metres);
        assertEquals(far.getString(R.string.far_origin_warning, (int) (metres[0] / 1000)), text(warning, R.id.req_evberex_with_far_distance_txt_message));
        // Dismissing the warning moves the camera back to the GPS fix, EL_GOLI, instead of sending
        // the request.
        warning.findViewById(R.id.req_evberex_with_far_distance_ll_dismiss).performClick();
        assertEquals(EL_GOLI, map(far).getCameraPosition().target);
    }

    // Paying by credit: a shortfall offers more credit or cash, and cash requests with pay mode 2;
    // enough credit requests with pay mode 1 at once.
    @Test
    public void creditShortfallOffersCash() {
        // Both values are stored before the screen starts: default pay 1, and 1000 of credit,
        // below the cost to EL_GOLI, so the request stops at the shortfall dialog.
        new ProfileManager(context()).saveDefaultPay(1);
        new ProfileManager(context()).saveCredit(1000);
        MainActivity screen = atClockSquare();
        destination(screen, EL_GOLI);

        screen.findViewById(R.id.main_btn_request).performClick();
        Dialog shortfall = ShadowDialog.getLatestDialog();
        assertTrue(shortfall instanceof IncreaseCreditDialogSimple);
        assertEquals(screen.getString(R.string.main_credit_is_not_enough), text(shortfall, R.id.txt_title));
        // Choosing cash in that dialog sends the request with payment_method 2.
        shortfall.findViewById(R.id.pay_cash).performClick();
        waitFor(() -> backend.lastRequest("request_evberex") != null);
        assertEquals(2, backend.lastRequest("request_evberex").get("payment_method").getAsInt());

        // A second account is signed in, and the pay and credit values are saved again after that
        // sign-in.
        TestSupport.signIn("09141230002");
        new ProfileManager(context()).saveDefaultPay(1);
        new ProfileManager(context()).saveCredit(100000000);
        MainActivity rich = atClockSquare();
        destination(rich, EL_GOLI);
        rich.findViewById(R.id.main_btn_request).performClick();
        waitFor(() -> backend.lastRequest("request_evberex") != null);
        // With credit far above the cost, no dialog appears and the request goes out with
        // payment_method 1.
        assertEquals(1, backend.lastRequest("request_evberex").get("payment_method").getAsInt());
    }

    // The line service's rules show once.
    @Test
    public void lineServiceRules() {
        MainActivity screen = atClockSquare();
        screen.findViewById(R.id.main_ll_service).performClick();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.services_rcv), 3).findViewById(R.id.item_service_root).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof hattiRulesDialogFragment);
        // After OK on the rules, choosing the line service again shows no rules dialog.
        rules.findViewById(R.id.ok).performClick();

        screen.findViewById(R.id.main_ll_service).performClick();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.services_rcv), 3).findViewById(R.id.item_service_root).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof hattiRulesDialogFragment);
    }
}
