/*
 * Runs the booking screen as a state machine over stage. While the origin is being picked, each
 * camera rest takes the map centre, and GetAreaInfoTask loads its address and services. Submit,
 * the address rows or SearchActivity results then lead to the ready stage, where CalculateTask
 * prices the services. A request passes requestEvberex's checks and then RequestEvberexTask. While
 * no driver is given, orderId holds the order and repeatRunnable asks again until a driver
 * appears, and TripActivity then opens in a fresh task. One Handler carries both the driver
 * refresh, posted only between onResume and onPause, and the request repeats. Each network task
 * retries by starting a new task with the same inputs.
 */
package com.evberex.yuk.modules.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.adapter.DrawerLayoutAdapter;
import com.evberex.yuk.adapter.ServiceInfoAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.AreaInfo;
import com.evberex.yuk.model.CalculateResponse;
import com.evberex.yuk.model.CalculateResponseItem;
import com.evberex.yuk.model.CancelEvberexRequestResponse;
import com.evberex.yuk.model.DrawerLayoutItem;
import com.evberex.yuk.model.RequestEvberexResponse;
import com.evberex.yuk.model.Reservation;
import com.evberex.yuk.model.ReservationListItem;
import com.evberex.yuk.model.ReservationListTimeItem;
import com.evberex.yuk.model.ReserveResponse;
import com.evberex.yuk.model.Service;
import com.evberex.yuk.model.ServiceInfo;
import com.evberex.yuk.model.ServiceInfoResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.model.UpdateDriversInfo;
import com.evberex.yuk.model.UpdatesViewResponse;
import com.evberex.yuk.model.Vehicle;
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
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the map with a centre pin to pick the origin, the destination and a second
 * destination (or the search screen for each), the services and cost for the origin, the ride
 * request and the reservation, and the drawer.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, DrawerLayoutAdapter.OnItemClickListener {

    /**
     * Set by MessagesActivity after it clears the message count. onResume then rebuilds the drawer
     * items and the reservation view and clears it.
     */
    public static boolean setReservationViewNeed = false;

    /**
     * Picking stages: the centre pin picks the origin (0), the destination (1) or the second
     * destination (2); at 3 the points are set and the cost is shown.
     */
    private static final int STAGE_ORIGIN = 0, STAGE_DESTINATION = 1, STAGE_SECOND_DESTINATION = 2, STAGE_READY = 3;
    /**
     * Request codes for onActivityResult; the search state is kept in searchState.
     */
    private final int INTENT_SETTINGS = 21, INTENT_SEARCH = 30;
    /**
     * Drivers near the origin are asked for again every 10 s while the screen is in front; a
     * request still searching is repeated every 5 s. An origin further than 1 km from the user
     * asks for confirmation.
     */
    private static final int DRIVERS_INTERVAL = 10000, REPEAT_INTERVAL = 5000;
    private static final float FAR_ORIGIN_KM = 1;

    private DrawerLayout drawerLayout;
    private GoogleMap googleMap;
    private ProfileManager profileManager;
    private NumberFormat numberFormat;
    private RequestOptions avatarRequestOptions;
    private DrawerLayoutAdapter drawerAdapter;
    private ServiceInfoAdapter serviceInfoAdapter;
    private IranSansTextView txtName, txtCredit, txtOriginAddress, txtDestinationAddress, txtSecondDestinationAddress, txtServiceName, txtCost, txtSearchingMessage, txtReservation, txtRoundTrip;
    private LinearLayout llDestination, llSecondDestination, llService, llCost, llServiceInfo, llSearching, llReservation;
    private CircularImageView imgAvatar;
    private AppCompatImageView imgPin, imgService, imgServiceInfo;
    private RecyclerView rcvServiceInfo;
    private View btnSubmit, btnRequest, btnReserve, txtAddSecondDestination, llBottom;
    /**
     * Markers now on the map for nearby drivers. showDrivers is the only place that adds them, and
     * it removes them all first, so markers never pile up across refreshes.
     */
    private final List<Marker> driverMarkers = new ArrayList<>();
    /**
     * Created on the main thread with the activity, so both runnables run on the UI thread and may
     * touch views and fields directly.
     */
    private final Handler handler = new Handler();

    /**
     * searchState remembers which point an open search is for, because onActivityResult reads only
     * a LatLng back.
     */
    private int stage = STAGE_ORIGIN, searchState;
    /**
     * origin is set by a camera rest, a search result or a geo link. destination and
     * secondDestination stay null until picked, and while null they are sent as 0,0 through
     * latitude() and longitude().
     */
    private LatLng origin, destination, secondDestination;
    private boolean roundTrip;
    /**
     * Services offered at the current origin. GetAreaInfoTask replaces the list and puts an empty
     * list in place of null, so it is never null.
     */
    private List<Service> services = new ArrayList<>();
    private Service selectedService;
    /**
     * Type of selectedService, or -1 when there is none. Only setSelectedService changes the two,
     * so they stay in step.
     */
    private int serviceType = -1;
    /**
     * The last cost answer. The cost row's list reads its items, and going back to the origin
     * stage clears it.
     */
    private CalculateResponse calculateResponse;
    /**
     * The cost line shown in the cost row. While it is null, showStage hides the row, until
     * CalculateTask picks a line.
     */
    private CalculateResponseItem selectedItem;
    /**
     * The order of a request still searching for a driver (0 when none), and the count and wait
     * sent with its next repeat.
     */
    private int orderId, count, wait;
    /**
     * The pending reservation shown in the reservation row, or null when there is none.
     */
    private Reservation reservation;

    /**
     * Re-posts itself on every run, even when it skips the fetch, so the 10 s refresh lasts until
     * onPause removes it.
     */
    private final Runnable driversRunnable = new Runnable() {
        @Override
        public void run() {
            // No fetch without an origin or a service, and none while a request is searching
            // (orderId set).
            if (origin != null && selectedService != null && orderId == 0)
                new GetUpdatedDriversTask().execute();
            handler.postDelayed(this, DRIVERS_INTERVAL);
        }
    };

    /**
     * Runs once per post. onRequestAnswered posts it again after each answer, so repeats are
     * spaced by the answer's time plus 5 s.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // orderId is 0 once hideSearching has closed the search, so a late post does nothing.
            if (orderId != 0)
                new RequestEvberexRepeatTask().execute();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // profileManager and numberFormat must exist before setupView, which fills the drawer
        // header from the profile.
        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();
        // Avatars load at 256 × 256 px with a placeholder and no fade, both here and after
        // settings return.
        avatarRequestOptions = new RequestOptions().override(256, 256).placeholder(R.drawable.user_placeholder).dontAnimate();

        // setupView must run before showReservation, since it finds llReservation and
        // txtReservation.
        setupView();

        // SplashActivity sends the reservation as Gson JSON, the text "null" when there is none;
        // both that and a missing extra give null here.
        reservation = new Gson().fromJson(getIntent().getStringExtra("RESERVATION"), Reservation.class);
        showReservation();

        // The updates message is asked for once per creation, with null coordinates when there is
        // no fix yet.
        Location location = getUserLocation();
        new GetUpdatesViewTask(location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude()).execute();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending post of this handler: the driver refresh and any queued request
        // repeat.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Needs googleMap to be set. The rotation is the vehicle's heading in degrees.
     */
    private Marker createMarker(double latitude, double longitude, float rotation, int resourceId) {
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .rotation(rotation)
                .icon(BitmapDescriptorFactory.fromResource(resourceId)));
    }

    /**
     * Both camera methods use zoom 15: moveCamera jumps and animateCamera glides. Either ends in
     * onCameraIdle, which at the origin stage turns the new centre into the origin.
     */
    private void moveCameraToLatLng(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    private void animateCameraToLatLng(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Only the blue location dot depends on this grant. The map's own my-location button is turned
     * off in onMapReady, and the toolbar button uses getUserLocation instead.
     */
    private void enableMyLocation() {
        new Permissive.Request(Manifest.permission.ACCESS_FINE_LOCATION)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        googleMap.setMyLocationEnabled(true);
                    }
                }).whenPermissionsRefused(new PermissionsRefusedListener() {
            @Override
            public void onPermissionsRefused(String[] permissions) {
                Toast.makeText(MainActivity.this, getString(R.string.gps_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }).execute(this);
    }

    /**
     * The last known fix of an enabled GPS or network provider, or null when both are off, there
     * is no fix yet, or location is not permitted.
     */
    private Location getUserLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first. The network provider is used only when GPS is off or has no fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null)
                    return location;
            }
        } catch (SecurityException e) {
            // Reached when location permission is not granted; the method then falls through to
            // null.
            e.printStackTrace();
        }
        return null;
    }

    private void setupView() {
        // Runs first, right after setContentView, so the status-bar margins are set before the
        // other views are looked up.
        configWindow();

        drawerLayout = findViewById(R.id.main_drawer_layout);
        txtOriginAddress = findViewById(R.id.main_txt_origin_address);
        txtDestinationAddress = findViewById(R.id.main_txt_destination_address);
        txtSecondDestinationAddress = findViewById(R.id.main_txt_second_destination_address);
        txtRoundTrip = findViewById(R.id.main_txt_round_trip);
        txtAddSecondDestination = findViewById(R.id.main_txt_add_second_destination);
        txtServiceName = findViewById(R.id.main_txt_service_name);
        txtCost = findViewById(R.id.main_txt_cost);
        txtSearchingMessage = findViewById(R.id.main_txt_searching_message);
        txtReservation = findViewById(R.id.main_txt_reservation);
        llDestination = findViewById(R.id.main_ll_destination);
        llSecondDestination = findViewById(R.id.main_ll_second_destination);
        llService = findViewById(R.id.main_ll_service);
        llCost = findViewById(R.id.main_ll_cost);
        llServiceInfo = findViewById(R.id.main_ll_service_info);
        llSearching = findViewById(R.id.main_ll_searching);
        llReservation = findViewById(R.id.main_ll_reservation);
        llBottom = findViewById(R.id.main_ll_bottom);
        imgPin = findViewById(R.id.main_img_pin);
        imgService = findViewById(R.id.main_img_service);
        imgServiceInfo = findViewById(R.id.main_img_service_info);
        rcvServiceInfo = findViewById(R.id.main_rcv_service_info);
        btnSubmit = findViewById(R.id.main_btn_submit);
        btnRequest = findViewById(R.id.main_btn_request);
        btnReserve = findViewById(R.id.main_btn_reserve);

        imgAvatar = findViewById(R.id.drawer_main_img_avatar);
        txtName = findViewById(R.id.drawer_main_txt_name);
        txtCredit = findViewById(R.id.drawer_main_txt_credit);
        IranSansTextView txtVersion = findViewById(R.id.drawer_main_txt_version);
        RecyclerView rcvItems = findViewById(R.id.drawer_main_rcv_items);

        // The drawer header is filled once here. onActivityResult refreshes the name and avatar
        // after settings, and onResume refreshes the credit.
        Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
        txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
        txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));
        // The version text is a fixed literal and is not read from the package.
        txtVersion.setText(getString(R.string.version_with_value, "1.0.1"));

        // The item ids are the cases of onClick(DrawerLayoutItem). The messages item carries the
        // stored message count.
        drawerAdapter = new DrawerLayoutAdapter(this, createDrawerLayoutItems());
        drawerAdapter.setOnItemClickListener(this);
        rcvItems.setHasFixedSize(true);
        rcvItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvItems.setAdapter(drawerAdapter);

        // The adapter is attached only once it has a list (see GetServiceInfoTask).
        serviceInfoAdapter = new ServiceInfoAdapter();
        rcvServiceInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Every id here must be in the layout, because findViewById would return null and
        // setOnClickListener would then throw. All these clicks go to onClick(View).
        int[] clickable = {R.id.main_txt_menu, R.id.main_txt_my_location, R.id.main_txt_origin_address, R.id.main_txt_destination_address,
                R.id.main_txt_second_destination_address, R.id.main_txt_add_second_destination, R.id.main_txt_remove_second_destination,
                R.id.main_txt_round_trip, R.id.main_btn_submit, R.id.main_btn_request, R.id.main_btn_reserve, R.id.main_ll_service,
                R.id.main_txt_service_info, R.id.main_ll_service_info, R.id.main_ll_cost, R.id.main_btn_cancel_request,
                R.id.main_ll_reservation, R.id.drawer_main_img_avatar, R.id.drawer_main_txt_name, R.id.drawer_main_txt_terms,
                R.id.drawer_main_txt_increase_credit};
        for (int id : clickable)
            findViewById(id).setOnClickListener(this);

        // The first stage is the origin with no service, so the pin shows the origin icon and the
        // service row is invisible.
        showStage();

        // Last: the map may be ready at once, and onMapReady uses the views above.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map)).getMapAsync(this);
    }

    private List<DrawerLayoutItem> createDrawerLayoutItems() {
        List<DrawerLayoutItem> items = new ArrayList<>();

        items.add(new DrawerLayoutItem(R.id.drawer_btn_credit_management, R.string.mi_coin, getString(R.string.payment_management)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_trip_history, R.string.mi_history, getString(R.string.trip_history)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_messages, R.string.mi_email_outline, getString(R.string.main_messages), profileManager.getMessageCount()));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_free_trip, R.string.mi_gift, getString(R.string.free_trip)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_nasr_news, R.string.mi_newspaper, getString(R.string.nasr_news)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_settings, R.string.main_mi_settings, getString(R.string.main_settings)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_support, R.string.mi_help_circle_outline, getString(R.string.help_and_support)));

        return items;
    }

    /**
     * As in TripActivity: the status bar is translucent, so the toolbar and drawer header move
     * down by its height.
     */
    private void configWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout llToolbar = findViewById(R.id.main_ll_toolbar);
            LinearLayout llHeader = findViewById(R.id.drawer_main_ll_header);
            // The cast needs the toolbar's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llToolbar.getLayoutParams();
            params.topMargin = getStatusBarHeight();
            llToolbar.setLayoutParams(params);
            // The status bar height is added to the header's existing top padding rather than
            // replacing it.
            llHeader.setPadding(llHeader.getPaddingLeft(), llHeader.getPaddingTop() + getStatusBarHeight(), llHeader.getPaddingRight(), llHeader.getPaddingBottom());
        }

        // Clearing the light-status-bar flag from Marshmallow on keeps the status bar icons light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name, and gives 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows the pin, rows and buttons of the current stage.
     */
    private void showStage() {
        // Example at the ready stage: the pin and submit are hidden and request and round trip
        // show. Reserve shows only if the service's getReservation() is not 0, and the cost row
        // shows only once selectedItem is set.
        imgPin.setVisibility(stage == STAGE_READY ? View.GONE : View.VISIBLE);
        if (stage == STAGE_ORIGIN)
            imgPin.setImageResource(R.mipmap.ic_pin_origin);
        else if (stage == STAGE_DESTINATION)
            imgPin.setImageResource(R.mipmap.ic_pin_destination);
        else if (stage == STAGE_SECOND_DESTINATION)
            imgPin.setImageResource(R.mipmap.ic_pin_second_destination);

        llDestination.setVisibility(stage == STAGE_ORIGIN ? View.GONE : View.VISIBLE);
        // A chosen point keeps the address text that CalculateTask wrote. Only an unset point
        // falls back to the prompt.
        if (destination == null)
            txtDestinationAddress.setText(R.string.choose_destination);
        // The second-destination row stays visible once that point is chosen, even after the stage
        // moves on.
        llSecondDestination.setVisibility(stage == STAGE_SECOND_DESTINATION || secondDestination != null ? View.VISIBLE : View.GONE);
        if (secondDestination == null)
            txtSecondDestinationAddress.setText(R.string.choose_second_destination);
        // Adding a second destination is offered only at the ready stage and only while none is
        // set.
        txtAddSecondDestination.setVisibility(stage == STAGE_READY && secondDestination == null ? View.VISIBLE : View.GONE);
        txtRoundTrip.setVisibility(stage == STAGE_READY ? View.VISIBLE : View.GONE);
        txtRoundTrip.setTextColor(ContextCompat.getColor(this, roundTrip ? R.color.lightGreen600 : R.color.lightTextColor));

        btnSubmit.setVisibility(stage == STAGE_READY ? View.GONE : View.VISIBLE);
        // Request shows from the destination stage on, so a ride can be asked for before a
        // destination is picked; requestEvberex then asks for confirmation.
        btnRequest.setVisibility(stage == STAGE_DESTINATION || stage == STAGE_READY ? View.VISIBLE : View.GONE);
        btnReserve.setVisibility((stage == STAGE_DESTINATION || stage == STAGE_READY) && selectedService != null && selectedService.getReservation() != 0 ? View.VISIBLE : View.GONE);
        llCost.setVisibility(stage == STAGE_READY && selectedItem != null ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not jump when
        // services arrive.
        llService.setVisibility(selectedService == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Both branches end in showStage, since the reserve button and the service row depend on
     * selectedService.
     */
    private void showService() {
        if (selectedService == null) {
            showDrivers(null);
            showStage();
            return;
        }
        txtServiceName.setText(selectedService.getName());
        // The placeholder is the local picture for serviceType, shown while the service's own
        // picture loads.
        Glide.with(this).load(selectedService.getPic()).apply(new RequestOptions().placeholder(Utils.getServicePicture(serviceType)).dontAnimate()).into(imgService);
        showDrivers(selectedService.getDrivers());
        showStage();
    }

    /**
     * The only writer of selectedService and serviceType, which keeps them matched; a null service
     * gives -1.
     */
    private void setSelectedService(Service service) {
        selectedService = service;
        serviceType = service == null ? -1 : service.getType();
    }

    /**
     * Clears first, so a null list or a map that is not ready yet leaves no stale markers. Icons
     * follow serviceType, so the markers match the chosen service.
     */
    private void showDrivers(List<Vehicle> vehicles) {
        for (Marker marker : driverMarkers)
            marker.remove();
        driverMarkers.clear();
        if (vehicles == null || googleMap == null)
            return;
        for (Vehicle vehicle : vehicles)
            driverMarkers.add(createMarker(vehicle.getX(), vehicle.getY(), vehicle.getDegree(), Utils.getServicePicture(serviceType)));
    }

    private void showCost() {
        // Without a selected item the old text stays, but showStage hides the row anyway.
        if (selectedItem != null)
            txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(selectedItem.getCost())));
        showStage();
    }

    /**
     * A null reservation hides the row. Otherwise the row shows the date and time joined by one
     * space.
     */
    private void showReservation() {
        if (reservation == null) {
            llReservation.setVisibility(View.GONE);
        } else {
            txtReservation.setText(reservation.getDate() + " " + reservation.getTime());
            llReservation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bottom panel is hidden while the search message shows, and hideSearching restores it.
     */
    private void showSearching(String message) {
        txtSearchingMessage.setText(message);
        llSearching.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);
    }

    private void hideSearching() {
        // Clearing orderId turns back on the driver refresh, camera-set origins and going back to
        // the origin stage, since all of them wait for it to be 0.
        handler.removeCallbacks(repeatRunnable);
        orderId = 0;
        llSearching.setVisibility(View.GONE);
        llBottom.setVisibility(View.VISIBLE);
    }

    /**
     * No cost is asked for without a destination and a service, so the origin stage never prices.
     */
    private void calculate() {
        if (destination != null && selectedService != null)
            new CalculateTask().execute();
    }

    /**
     * Unset points become 0, so every request carries all of its coordinates.
     */
    private static double latitude(LatLng latLng) {
        return latLng == null ? 0 : latLng.latitude;
    }

    private static double longitude(LatLng latLng) {
        return latLng == null ? 0 : latLng.longitude;
    }

    private int getPayMode() {
        // The line service (type 7) is paid by credit only.
        return serviceType == 7 ? 1 : profileManager.getDefaultPay();
    }

    /**
     * The checks before a request, each continuing with the next when passed or confirmed: no
     * destination (step 0), no GPS fix (1), an origin far from the user (2), credit short of the
     * cost when paying by credit (3).
     */
    private void requestEvberex(int step) {
        // Step numbers let a confirmed dialog resume just past its own check. OK here calls step
        // 1, which skips this check but still runs the later ones.
        if (step <= 0 && destination == null) {
            new RequestEvberexWithoutDestinationDialog(this) {
                @Override
                void onOkClicked() {
                    requestEvberex(1);
                }
            }.show();
            return;
        }
        // Read afresh on every step, so a fix gained while a dialog was open is used.
        final Location location = getUserLocation();
        if (step <= 1 && location == null) {
            new RequestEvberexWithoutGPSDialog(this) {
                @Override
                void onOkClicked() {
                    requestEvberex(2);
                }
            }.show();
            return;
        }
        // With no fix (after step 1 was confirmed), the distance check is skipped.
        if (step <= 2 && location != null) {
            float[] results = new float[1];
            // distanceBetween gives metres. For example, 1500 m becomes 1.5 km, which is over the
            // limit, so the dialog shows 1.5. Dismissing it moves the camera to the user, but at
            // these stages that camera rest does not change the origin.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), origin.latitude, origin.longitude, results);
            if (results[0] / 1000 > FAR_ORIGIN_KM) {
                new RequestEvberexWithFarDistanceDialog(this, results[0] / 1000) {
                    @Override
                    void onOkClicked() {
                        requestEvberex(3);
                    }

                    @Override
                    void onDismissClicked() {
                        animateCameraToLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }.show();
                return;
            }
        }
        int payMode = getPayMode();
        // Cost counts as 0 with no destination or no cost line, so the credit check then stops
        // only a negative credit.
        int cost = selectedItem == null || destination == null ? 0 : selectedItem.getCost();
        // Example: credit 5000 and a cost of 12000 paid by credit gives a dialog asking for 7000
        // more.
        if (payMode == 1 && profileManager.getCredit() < cost) {
            IncreaseCreditDialogSimple dialog = new IncreaseCreditDialogSimple(this, getString(R.string.main_credit_is_not_enough), cost - profileManager.getCredit());
            dialog.setPositiveButton(new IncreaseCreditDialogSimple.DialogClickListenerSimple() {
                @Override
                public void onClick(IncreaseCreditDialogSimple dialog) {
                    // Its positive button sends the request with pay mode 2 instead of the credit
                    // mode 1.
                    new RequestEvberexTask(location, 2).execute();
                }
            });
            dialog.show();
            return;
        }
        new RequestEvberexTask(location, payMode).execute();
    }

    /**
     * NEW_TASK with CLEAR_TASK ends this activity and its stack, so the trip screen is left alone
     * in a new task.
     */
    private void startTrip(int driverId, int orderId) {
        startActivity(new Intent(getApplicationContext(), TripActivity.class)
                .putExtra("DRIVER_ID", driverId)
                .putExtra("ORDER_ID", orderId)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * ReservationDialog, then ReservationConfirmDialog; "no" goes back to the list with the chosen
     * time selected.
     */
    private void showReservationDialog(int timeId) {
        // timeId is -1 when the dialog is opened from the reserve button.
        new ReservationDialog(this, selectedService, timeId) {
            @Override
            public void onClicked(final ReservationListItem day, final ReservationListTimeItem time) {
                // A dialog closed without both a day and a time does nothing.
                if (day == null || time == null)
                    return;
                new ReservationConfirmDialog(MainActivity.this, MainActivity.this.getString(R.string.main_reservation_confirm, day.getName(), time.getName())) {
                    @Override
                    public void onClicked(int res) {
                        // 1 is the confirming answer. The day's name is sent as the date.
                        if (res == 1)
                            new ReserveTask(time.getId(), day.getName()).execute();
                        else
                            showReservationDialog(time.getId());
                    }
                }.show();
            }
        }.show();
    }

    /**
     * searchState is set before launching, because the result carries only a point. The map must
     * be ready, since its camera target is read.
     */
    private void openSearch(int state) {
        searchState = state;
        startActivityForResult(new Intent(this, SearchActivity.class)
                .putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target)
                .putExtra("SEARCH_STATE", state), INTENT_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshed whatever the result code, since settings may have changed the name or the
        // avatar.
        if (requestCode == INTENT_SETTINGS) {
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
            Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
            return;
        }

        // "Pick from map" returns no result: the user then picks with the centre pin.
        if (requestCode == INTENT_SEARCH && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("SEARCH_RESULT");
            if (searchState == STAGE_ORIGIN) {
                // At the origin stage the camera's rest sets the origin (onCameraIdle).
                if (stage != STAGE_ORIGIN) {
                    // At later stages camera rests are ignored, so the new origin is set directly.
                    // Its area info is then fetched again, which also reprices.
                    origin = latLng;
                    new GetAreaInfoTask(origin).execute();
                }
            } else {
                // Any destination result jumps straight to the ready stage and reprices.
                if (searchState == STAGE_DESTINATION)
                    destination = latLng;
                else
                    secondDestination = latLng;
                stage = STAGE_READY;
                showStage();
                calculate();
            }
            // At the origin stage, this move's camera rest is what sets the origin.
            moveCameraToLatLng(latLng);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press.
        if (drawerLayout.isDrawerOpen(Utils.getStartGravity(this))) {
            drawerLayout.closeDrawer(Utils.getStartGravity(this));
            return;
        }
        // Back from a later stage starts the points over at the origin.
        if (stage != STAGE_ORIGIN && orderId == 0) {
            // The points and the cost are dropped, but the origin and the service are kept. The
            // camera returns to the origin so that its rest sets the origin again.
            stage = STAGE_ORIGIN;
            destination = null;
            secondDestination = null;
            roundTrip = false;
            selectedItem = null;
            calculateResponse = null;
            showStage();
            moveCameraToLatLng(origin);
            return;
        }

        // At the origin stage, or while a request is searching, back leaves the screen.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_main_img_avatar:
            case R.id.drawer_main_txt_name:
                // Returns through onActivityResult, which refreshes the header.
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_main_txt_increase_credit:
                new IncreaseCreditDialog(this).show();
                break;
            case R.id.drawer_main_txt_terms:
                // The user id is appended as a path segment to the terms page URL.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getPrivacyUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.main_txt_menu:
                drawerLayout.openDrawer(Utils.getStartGravity(this));
                break;
            case R.id.main_txt_my_location:
                // Without a fix the button does nothing.
                Location location = getUserLocation();
                if (location != null)
                    animateCameraToLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                break;
            case R.id.main_txt_origin_address:
                openSearch(STAGE_ORIGIN);
                break;
            case R.id.main_txt_destination_address:
                openSearch(STAGE_DESTINATION);
                break;
            case R.id.main_txt_second_destination_address:
                openSearch(STAGE_SECOND_DESTINATION);
                break;
            case R.id.main_txt_add_second_destination:
                // Only shows the pin for the second point; submit or a search result sets it.
                stage = STAGE_SECOND_DESTINATION;
                showStage();
                break;
            case R.id.main_txt_remove_second_destination:
                // Removing it while it is being picked returns to the ready stage. Either way the
                // cost is redone without it.
                secondDestination = null;
                if (stage == STAGE_SECOND_DESTINATION)
                    stage = STAGE_READY;
                showStage();
                calculate();
                break;
            case R.id.main_txt_round_trip:
                // Toggling reprices, and the trip type is sent with every later cost, request and
                // reservation.
                roundTrip = !roundTrip;
                showStage();
                calculate();
                break;
            case R.id.main_btn_submit:
                // The pin's point is the camera target.
                LatLng target = googleMap.getCameraPosition().target;
                // At the origin stage submit only moves on, and only once a service is known; the
                // origin itself comes from camera rests.
                if (stage == STAGE_ORIGIN) {
                    if (selectedService == null)
                        return;
                    stage = STAGE_DESTINATION;
                    showStage();
                } else {
                    // At the destination or second-destination stage, the pin's point is stored
                    // and the cost is recalculated.
                    if (stage == STAGE_DESTINATION)
                        destination = target;
                    else
                        secondDestination = target;
                    stage = STAGE_READY;
                    showStage();
                    calculate();
                }
                break;
            case R.id.main_btn_request:
                // Starts the checks from the first one.
                requestEvberex(0);
                break;
            case R.id.main_btn_reserve:
                showReservationDialog(-1);
                break;
            case R.id.main_ll_service:
                // The list opens just above the service row.
                int[] position = new int[2];
                llService.getLocationOnScreen(position);
                // Example: a screen 1920 px tall with the row's top at 1500 px gives 420, the
                // height from the row's top to the bottom of the screen.
                new ServicesDialog(this, services, serviceType, 0, getResources().getDisplayMetrics().heightPixels - position[1]) {
                    @Override
                    public void onServiceSelected(Service item) {
                        setSelectedService(item);
                        if (serviceType == 7 && profileManager.getKhatti() == 1)
                            new hattiRulesDialogFragment(MainActivity.this).show();
                        showService();
                        // Drivers for the new service are fetched now rather than at the next 10 s
                        // refresh. The old cost line is dropped so it does not show while the new
                        // cost loads.
                        new GetUpdatedDriversTask().execute();
                        selectedItem = null;
                        calculate();
                    }
                }.show();
                break;
            case R.id.main_txt_service_info:
                // Fetches the info for the current serviceType at the origin, and then shows the
                // panel.
                new GetServiceInfoTask().execute();
                break;
            case R.id.main_ll_service_info:
                // A tap on the panel hides it.
                llServiceInfo.setVisibility(View.GONE);
                break;
            case R.id.main_ll_cost:
                // Ignored until a cost answer with items has arrived.
                if (calculateResponse == null || calculateResponse.getItems() == null)
                    return;
                new CollectionInfoDialog(this, calculateResponse.getItems(), new CollectionInfoDialog.DialogOnItemClickListener() {
                    @Override
                    public void onDialogItemClick(CalculateResponseItem collection) {
                        // Choosing a line switches to the service of its type; with no match the
                        // service stays as it was. A line with a message also opens
                        // ServiceInfoDialog.
                        selectedItem = collection;
                        for (Service service : services)
                            if (service.getType() == collection.getType())
                                setSelectedService(service);
                        showService();
                        showCost();
                        if (collection.getMessage() != null && collection.getMessage().length() > 0)
                            new ServiceInfoDialog(MainActivity.this, collection).show();
                    }
                }).show();
                break;
            case R.id.main_btn_cancel_request:
                CustomDialog cancel = new CustomDialog(this, getString(R.string.main_cancel_request), getString(R.string.are_you_sure));
                cancel.setCancelable(true);
                cancel.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        // Repeats stop before the cancel is sent. orderId is kept until the
                        // answer, so a driver found meanwhile can still open the trip.
                        handler.removeCallbacks(repeatRunnable);
                        new CancelEvberexRequestTask(orderId).execute();
                    }
                });
                cancel.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                cancel.show();
                break;
            case R.id.main_ll_reservation:
                new ReservationInfoDialog(this, reservation) {
                    @Override
                    public void onClicked(int action_id) {
                        // Any action of the dialog cancels the shown reservation by its id.
                        new CancelReservationTask(MainActivity.this.reservation.getId()).execute();
                    }
                }.show();
                break;
        }
    }

    @Override
    public void onClick(DrawerLayoutItem item) {
        switch (item.getId()) {
            case R.id.drawer_btn_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_btn_free_trip:
                startActivity(new Intent(this, FreeTripActivity.class));
                break;
            case R.id.drawer_btn_credit_management:
                // serviceType is passed as is, which is -1 when no service is chosen.
                startActivity(new Intent(this, CreditManagementActivity.class).putExtra("SERVICE", serviceType));
                break;
            case R.id.drawer_btn_trip_history:
                startActivity(new Intent(this, TripHistoryActivity.class));
                break;
            case R.id.drawer_btn_messages:
                startActivity(new Intent(this, MessagesActivity.class));
                break;
            case R.id.drawer_btn_nasr_news:
                // Like help and terms, the news page gets the user id appended to its URL.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getNasrNewsUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_support:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getHelpUrl(this) + "/" + profileManager.getId()));
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Everything below needs the map, so googleMap is stored before any camera move.
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // The idle listener is set before the first camera move, so that move's rest sets the
        // origin.
        googleMap.setOnCameraIdleListener(this);
        enableMyLocation();

        // A geo: link opened with the app (parsed by SplashActivity) gives the origin and maybe
        // the destination. It is used once.
        if (SplashActivity.intent_origin_x != 0 || SplashActivity.intent_origin_y != 0) {
            LatLng geoOrigin = new LatLng(SplashActivity.intent_origin_x, SplashActivity.intent_origin_y);
            // With both points, the stage goes straight to ready, and GetAreaInfoTask, finding a
            // destination set, also prices the trip. With only an origin, the camera move's rest
            // sets it as usual.
            if (SplashActivity.intent_destination_x != 0 || SplashActivity.intent_destination_y != 0) {
                origin = geoOrigin;
                destination = new LatLng(SplashActivity.intent_destination_x, SplashActivity.intent_destination_y);
                stage = STAGE_READY;
                showStage();
                new GetAreaInfoTask(origin).execute();
            }
            // Cleared so that a later onMapReady does not apply the link again.
            SplashActivity.intent_origin_x = 0.0;
            SplashActivity.intent_origin_y = 0.0;
            SplashActivity.intent_destination_x = 0.0;
            SplashActivity.intent_destination_y = 0.0;
            moveCameraToLatLng(geoOrigin);
            return;
        }

        // Without a fix, onCameraIdle is called at once, so an origin is taken from the default
        // camera position.
        Location location = getUserLocation();
        if (location != null)
            moveCameraToLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        else
            onCameraIdle();
    }

    /**
     * While the origin is being picked, the point under the pin is the origin, and its address,
     * services and drivers are fetched.
     */
    @Override
    public void onCameraIdle() {
        // Camera rests are ignored after the origin stage and while a request searches, so those
        // points stay fixed.
        if (stage != STAGE_ORIGIN || orderId != 0)
            return;
        origin = googleMap.getCameraPosition().target;
        // Each rest starts a fetch, and GetAreaInfoTask drops answers for any origin but the
        // latest.
        new GetAreaInfoTask(origin).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The credit is refreshed on every return, since other screens may change it.
        if (txtCredit != null)
            txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));

        if (setReservationViewNeed) {
            setReservationViewNeed = false;
            drawerAdapter.setList(createDrawerLayoutItems());
            drawerAdapter.notifyDataSetChanged();
            showReservation();
        }

        // The first refresh comes 10 s after resuming. onPause removes it, so each resume starts a
        // single chain.
        handler.postDelayed(driversRunnable, DRIVERS_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(driversRunnable);
    }

    /**
     * The address, services and nearby drivers of a point.
     */
    private class GetAreaInfoTask extends AsyncTask<Object, Object, AreaInfo> {

        private WebServices webServices;
        private LatLng latLng;

        private GetAreaInfoTask(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        protected AreaInfo doInBackground(Object... objects) {
            // Runs off the UI thread with the point captured at creation, so a later origin change
            // cannot alter this request.
            return webServices.getAreaInfo(latLng.latitude, latLng.longitude);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds its own WebServices in onPreExecute, on the UI thread, before
            // doInBackground uses it. The ConnectionManager is given the service, the activity,
            // the task and these callbacks.
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    // No error dialog is shown once the activity is finishing.
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry asks again for the same point; exit does nothing.
                    new GetAreaInfoTask(latLng).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(AreaInfo areaInfo) {
            // A later move of the origin has made this answer stale.
            if (!latLng.equals(origin))
                return;
            txtOriginAddress.setText(areaInfo.getAdd());
            services = areaInfo.getAvailable() == null ? new ArrayList<Service>() : areaInfo.getAvailable();
            // The chosen service is kept while the origin offers it; otherwise the first is taken.
            Service service = services.isEmpty() ? null : services.get(0);
            for (Service s : services)
                if (s.getType() == serviceType)
                    service = s;
            setSelectedService(service);
            showService();
            // Reprices for the new origin; calculate does nothing until a destination is set.
            calculate();
        }
    }

    /**
     * The drivers of the chosen service near the origin.
     */
    private class GetUpdatedDriversTask extends AsyncTask<Object, Object, UpdateDriversInfo> {

        private WebServices webServices;

        @Override
        protected UpdateDriversInfo doInBackground(Object... objects) {
            // Reads origin and serviceType as they are when it runs, not as they were when it was
            // started.
            return webServices.getUpdatedDrivers(origin.latitude, origin.longitude, serviceType);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetUpdatedDriversTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(UpdateDriversInfo updateDriversInfo) {
            showDrivers(updateDriversInfo.getVehicles());
        }
    }

    /**
     * The chosen service's description for the origin, shown in the service-info panel.
     */
    private class GetServiceInfoTask extends AsyncTask<Object, Object, ServiceInfoResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected ServiceInfoResponse doInBackground(Object... objects) {
            // Uses the current serviceType and origin at the time it runs.
            return webServices.getServiceInfo(serviceType, origin.latitude, origin.longitude);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    // The progress dialog is closed before the error dialog is shown.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetServiceInfoTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(ServiceInfoResponse response) {
            progressDialog.dismiss();
            Glide.with(MainActivity.this).load(response.getImage()).apply(new RequestOptions().dontAnimate()).into(imgServiceInfo);
            // The adapter reads its list as soon as it is attached, so the list goes first.
            serviceInfoAdapter.setList(response.getInfo() == null ? new ArrayList<ServiceInfo>() : response.getInfo());
            // The adapter is attached on the first answer and refreshed on later ones.
            if (rcvServiceInfo.getAdapter() == null)
                rcvServiceInfo.setAdapter(serviceInfoAdapter);
            else
                serviceInfoAdapter.notifyDataSetChanged();
            llServiceInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cost of the trip for every service of the origin, and the destinations' addresses.
     */
    private class CalculateTask extends AsyncTask<Object, Object, CalculateResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected CalculateResponse doInBackground(Object... objects) {
            // The whole services list is sent along with the chosen type, and unset points go as
            // 0.
            return webServices.calculate(latitude(origin), longitude(origin), latitude(destination), longitude(destination),
                    latitude(secondDestination), longitude(secondDestination), roundTrip, serviceType, services);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new CalculateTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(CalculateResponse response) {
            progressDialog.dismiss();
            calculateResponse = response;
            // Only set points take an address from the answer, so an unset point keeps its prompt.
            if (destination != null)
                txtDestinationAddress.setText(response.getAdd());
            if (secondDestination != null)
                txtSecondDestinationAddress.setText(response.getAdd2());
            // The item of the chosen service; the first when there is none.
            selectedItem = null;
            if (response.getItems() != null && !response.getItems().isEmpty()) {
                // Example: lines of types 1, 3 and 7 with serviceType 7 select the type-7 line.
                // With no match the first line stays.
                selectedItem = response.getItems().get(0);
                for (CalculateResponseItem item : response.getItems())
                    if (item.getType() == serviceType)
                        selectedItem = item;
            }
            // showCost also redraws the stage, which shows the cost row now that selectedItem may
            // be set.
            showCost();
        }
    }

    /**
     * Asks for a driver. A driver who takes the order at once opens the trip; otherwise the
     * request is repeated while it searches.
     */
    private class RequestEvberexTask extends AsyncTask<Object, Object, RequestEvberexResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private Location location;
        private int payMode;

        /**
         * location is null when the user went on without a fix. payMode comes from requestEvberex.
         */
        private RequestEvberexTask(Location location, int payMode) {
            this.location = location;
            this.payMode = payMode;
        }

        @Override
        protected RequestEvberexResponse doInBackground(Object... objects) {
            // x0/y0 is the user's own position, 0 when unknown.
            return webServices.requestEvberex(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(),
                    latitude(origin), longitude(origin), latitude(destination), longitude(destination),
                    latitude(secondDestination), longitude(secondDestination), roundTrip, serviceType, payMode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry resends with the same position and pay mode.
                    new RequestEvberexTask(location, payMode).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(RequestEvberexResponse response) {
            progressDialog.dismiss();
            // The first answer counts as attempt 1.
            onRequestAnswered(response, 1);
        }
    }

    /**
     * orderId, count and wait carry over between attempts, and a nonzero driver id ends the
     * search.
     */
    private void onRequestAnswered(RequestEvberexResponse response, int count) {
        if (response.getDriver_id() != 0) {
            handler.removeCallbacks(repeatRunnable);
            // A driver answer without an order id falls back to the order kept from earlier
            // answers.
            startTrip(response.getDriver_id(), response.getOrder_id() != 0 ? response.getOrder_id() : orderId);
            return;
        }
        // An answer with order 0 keeps the known order. Once orderId is set, the driver refresh
        // and camera-set origins stop until the search ends.
        if (response.getOrder_id() != 0)
            orderId = response.getOrder_id();
        // Example: a first answer with order 55 and wait 30 gives orderId 55 and count 1. The
        // repeat then sends count 2 with wait 30 and stores count 2.
        this.count = count;
        wait = response.getWait();
        showSearching(response.getMassage());
        // The next attempt comes 5 s after this answer.
        handler.postDelayed(repeatRunnable, REPEAT_INTERVAL);
    }

    /**
     * Asks again for the order still searching, with the next count and the last wait.
     */
    private class RequestEvberexRepeatTask extends AsyncTask<Object, Object, RequestEvberexResponse> {

        private WebServices webServices;

        @Override
        protected RequestEvberexResponse doInBackground(Object... objects) {
            // Sends count + 1, the number of this attempt, with the wait from the last answer.
            return webServices.requestEvberexRepeat(latitude(origin), longitude(origin), orderId, serviceType, count + 1, wait);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry asks again with the same count, since count changes only when an
                    // answer arrives.
                    new RequestEvberexRepeatTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(RequestEvberexResponse response) {
            // A cancel made while this was under way has already closed the search.
            if (orderId != 0)
                onRequestAnswered(response, count + 1);
        }
    }

    /**
     * Cancels the order still searching. A driver who took it meanwhile opens the trip.
     */
    private class CancelEvberexRequestTask extends AsyncTask<Object, Object, CancelEvberexRequestResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        /**
         * Inside this task, this field hides the activity's orderId, so the order being cancelled
         * stays the one given at creation.
         */
        private int orderId;

        private CancelEvberexRequestTask(int orderId) {
            this.orderId = orderId;
        }

        @Override
        protected CancelEvberexRequestResponse doInBackground(Object... objects) {
            return webServices.cancelEvberexRequest(orderId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new CancelEvberexRequestTask(orderId).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(CancelEvberexRequestResponse response) {
            progressDialog.dismiss();
            if (response.getDriver_id() != 0) {
                // The trip opens with the order that was being cancelled.
                startTrip(response.getDriver_id(), orderId);
                return;
            }
            // Only a cancel answered without a driver closes the search and clears orderId.
            hideSearching();
        }
    }

    /**
     * Reserves the ride for the chosen time.
     */
    private class ReserveTask extends AsyncTask<Object, Object, ReserveResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private int timeId;
        private String date;

        private ReserveTask(int timeId, String date) {
            this.timeId = timeId;
            this.date = date;
        }

        @Override
        protected ReserveResponse doInBackground(Object... objects) {
            // The position is read when the task runs, and is 0 when there is no fix.
            Location location = getUserLocation();
            return webServices.reserveEvberex(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(),
                    latitude(origin), longitude(origin), latitude(destination), longitude(destination),
                    latitude(secondDestination), longitude(secondDestination), roundTrip, serviceType, getPayMode(), timeId, date);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry resends the same time id and date.
                    new ReserveTask(timeId, date).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(ReserveResponse response) {
            progressDialog.dismiss();
            // A new reservation replaces any shown one.
            reservation = response.getReservation();
            showReservation();
        }
    }

    /**
     * Cancels the shown reservation and hides it.
     */
    private class CancelReservationTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private int reservationId;

        private CancelReservationTask(int reservationId) {
            this.reservationId = reservationId;
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return webServices.cancelReservation(reservationId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new CancelReservationTask(reservationId).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            progressDialog.dismiss();
            // The reservation is cleared whatever the answer holds.
            reservation = null;
            showReservation();
        }
    }

    /**
     * The updates message for the user's area, shown when there is one.
     */
    private class GetUpdatesViewTask extends AsyncTask<Object, Object, UpdatesViewResponse> {

        private WebServices webServices;
        /**
         * Boxed so that a missing fix can be passed as null.
         */
        private Double x, y;

        private GetUpdatesViewTask(Double x, Double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        protected UpdatesViewResponse doInBackground(Object... objects) {
            return webServices.getUpdatesView(x, y);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetUpdatesViewTask(x, y).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected void onPostExecute(UpdatesViewResponse response) {
            // Nothing is shown for an empty message, or once the activity is finishing.
            if (response.getHtml() == null || response.getHtml().length() == 0 || isFinishing())
                return;
            new UpdatesDialog(MainActivity.this, response.getHtml(), response.getMessage_id()) {
                @Override
                public void onView(Boolean hasView, int id) {
                    // The message is marked visited whenever the dialog reports a view, whatever
                    // hasView holds.
                    new MessageVisitedTask(id).execute();
                }
            }.show();
        }
    }

    /**
     * Records that the updates message was read.
     */
    private class MessageVisitedTask extends AsyncTask<Object, Object, SimpleResponse> {

        private WebServices webServices;
        private int messageId;

        private MessageVisitedTask(int messageId) {
            this.messageId = messageId;
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return webServices.messageVisited(messageId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry resends the same message id.
                    new MessageVisitedTask(messageId).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }
    }
}
