/*
 * Shows a trip in progress: a map with origin, destination and driver markers, the driver and car
 * details, and actions to edit destinations, toggle a round trip, pay, share, call support or
 * cancel. Control runs from onCreate through setupView to the asynchronous map callback
 * onMapReady, which starts GetTripTask; its result, in onTripLoaded, fills tripData, saves the
 * trip as JSON in shared preferences, places the markers and starts TripService. Several click
 * handlers and the broadcast receiver read tripData, so they depend on that first load having
 * finished. Driver positions arrive as local broadcasts to SetTravelReceiver, registered only
 * between onResume and onPause, and move and rotate driverMarker through Handler-driven
 * animations. Each destination or round-trip change sent to the server ends in recreate(), so the
 * screen is rebuilt from a fresh fetch rather than patched in place.
 */
package com.evberex.yuk.modules.trip;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.adapter.DrawerLayoutAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.DrawerLayoutItem;
import com.evberex.yuk.model.DriverLocation;
import com.evberex.yuk.model.SetTravelResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.model.TripInfoResponse;
import com.evberex.yuk.modules.finance.IncreaseCreditDialog;
import com.evberex.yuk.modules.finance.PaymentActivity;
import com.evberex.yuk.modules.free_trip.FreeTripActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.modules.settings.SettingsActivity;
import com.evberex.yuk.modules.trip_history.TripHistoryActivity;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.service.TripService;
import com.evberex.yuk.utils.Constants;
import com.evberex.yuk.utils.GuideHelper;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.Utils;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for view clicks, for the map-ready callback and for drawer item
 * clicks, so two onClick overloads exist: one keyed by view id, one by DrawerLayoutItem id.
 */
public class TripActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, DrawerLayoutAdapter.OnItemClickListener {

    private DrawerLayout drawerLayout;
    /**
     * All three markers stay null until created. The destination markers are created in
     * onTripLoaded only when the matching coordinate is above zero. The driver marker is created
     * only after its pin image has downloaded. Code that reads their positions depends on this.
     */
    private Marker driverMarker, destinationMarker, secondDestinationMarker;
    private GoogleMap googleMap;
    /**
     * Padding in pixels for the camera bounds fit in zoomOutToMarkers: 35% of the screen width, so
     * a 1080 px wide screen gives (int) 378.0 = 378 px on each side.
     */
    private int mapPadding;
    /**
     * Null until GetTripTask finishes. SetTravelReceiver checks for null, but the share, payment,
     * call, origin-button and drawer payment handlers read it directly. The payment result also
     * writes into it in onActivityResult.
     */
    private TripInfoResponse tripData;
    private ProfileManager profileManager;
    private NumberFormat numberFormat;
    private RequestOptions avatarRequestOptions;
    private IranSansTextView txtMessage, txtDriverName, txtCarName, txtCarNumber, txtOriginAddress, txtDestinationAddress, txtSecondDestinationAddress, txtName, txtCredit;
    private MaterialIconTextView txtOriginButton, txtAddSecondDestination;
    private LinearLayout llDestinationAddress, llSecondDestinationAddress;
    private CircularImageView imgDriver, imgAvatar;
    private AppCompatImageView imgCar;
    private SetTravelReceiver setTravelReceiver;
    private IntentFilter intentFilter;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Add and edit
     * of the same destination lead to the same EditDestinationTask type.
     */
    private final int INTENT_PAY = 20, INTENT_SETTINGS = 21, INTENT_ADD_DESTINATION = 22, INTENT_EDIT_DESTINATION = 23, INTENT_ADD_SECOND_DESTINATION = 24, INTENT_EDIT_SECOND_DESTINATION = 25;
    /**
     * Read once from the launching intent, defaulting to 0 when an extra is missing. They are sent
     * with every trip request and forwarded to TripService and PaymentActivity.
     */
    private int driverId, orderId;
    /**
     * Holds -100 until onTripLoaded replaces it with the trip's getType(); it is passed to
     * PaymentActivity as "SERVICE", so opening payment before the load sends -100.
     */
    int serviceType = -100;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        // Worked example: widthPixels 720 gives 720 * 0.35 = 252.0, cast to 252 px of padding.
        mapPadding = (int) (getResources().getDisplayMetrics().widthPixels * 0.35);
        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();
        // Shared by the drawer avatar and the driver photo: images are scaled to 256 x 256, the
        // user placeholder shows while loading, and no crossfade is applied.
        avatarRequestOptions = new RequestOptions().override(256, 256).placeholder(R.drawable.user_placeholder).dontAnimate();

        // setupView only requests the map; onMapReady, and with it the trip fetch, runs after
        // onCreate has returned.
        setupView();


        // The trip fetch starts in onMapReady, as its markers need the map. Markers, texts and
        // TripService all wait for its result in onTripLoaded.

        setTravelReceiver = new SetTravelReceiver();
        // Only local broadcasts with exactly this action string reach SetTravelReceiver; the
        // filter is used when the receiver is registered in onResume.
        intentFilter = new IntentFilter("com.evberex.evberex.SET_TRAVEL");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds a marker with a resource icon. It needs googleMap, which is set only in onMapReady, so
     * it must not run before the map is ready.
     */
    private Marker createMarker(double latitude, double longitude, float rotation, int resourceId) {
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .rotation(rotation)
                .icon(BitmapDescriptorFactory.fromResource(resourceId)));
    }

    /**
     * Jumps without animation to the point at zoom level 15; used for the first view of the origin
     * and of the driver.
     */
    private void moveCameraToLatLng(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Same target and zoom 15 as moveCameraToLatLng, but animated; used by the driver-location
     * button.
     */
    private void animateCameraToLatLng(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Animated variant with a caller-chosen zoom level.
     */
    private void animateCameraToLatLng(LatLng latLng, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Fits the camera to the smallest bounds holding every given marker, with mapPadding on each
     * side. Callers pass two or three markers; with none the bounds builder has no point to build
     * from.
     */
    private void zoomOutToMarkers(Marker... markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers)
            builder.include(marker.getPosition());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding));
    }

    /**
     * Asks for fine location through the Permissive library. On grant the map's my-location dot is
     * turned on; on refusal a short toast is shown and the map works without it. It is called from
     * onMapReady, so googleMap is set when the grant callback runs.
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
                Toast.makeText(TripActivity.this, getString(R.string.gps_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }).execute(this);
    }

    private void setupView() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_map)).getMapAsync(this);

        // Runs before the view lookups because it changes the toolbar margin and drawer header
        // padding of views already inflated by setContentView.
        configWindow();

        drawerLayout = findViewById(R.id.trip_drawer_layout);
        txtMessage = findViewById(R.id.trip_txt_message);
        txtDriverName = findViewById(R.id.trip_txt_driver_name);
        txtCarName = findViewById(R.id.trip_txt_car_name);
        txtCarNumber = findViewById(R.id.trip_txt_car_number);
        txtOriginAddress = findViewById(R.id.trip_txt_origin_address);
        txtDestinationAddress = findViewById(R.id.trip_txt_destination_address);
        txtSecondDestinationAddress = findViewById(R.id.trip_txt_second_destination_address);
        txtOriginButton = findViewById(R.id.trip_txt_origin_button);
        txtAddSecondDestination = findViewById(R.id.trip_txt_add_second_destination);

        llDestinationAddress = findViewById(R.id.trip_ll_destination);
        llSecondDestinationAddress = findViewById(R.id.trip_ll_second_destination);

        imgDriver = findViewById(R.id.trip_img_driver);
        imgCar = findViewById(R.id.trip_img_car);
        imgAvatar = findViewById(R.id.drawer_trip_img_avatar);
        txtName = findViewById(R.id.drawer_trip_txt_name);
        txtCredit = findViewById(R.id.drawer_trip_txt_credit);
        IranSansTextView txtVersion = findViewById(R.id.drawer_trip_txt_version);

        RecyclerView rcvItems = findViewById(R.id.drawer_trip_rcv_items);

        // The drawer header is filled from ProfileManager at creation; onActivityResult refreshes
        // name and avatar after settings, and onResume refreshes the credit text.
        Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
        txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
        // NumberFormat.getInstance() groups digits by the default locale, so a credit of 1500000
        // shows as "1,500,000" in an English locale.
        txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));
        txtVersion.setText(getString(R.string.version_with_value, "1.0.1"));

        // Drawer taps go to onClick(DrawerLayoutItem) through this adapter's listener.
        DrawerLayoutAdapter adapter = new DrawerLayoutAdapter(this, createDrawerLayoutItems());
        adapter.setOnItemClickListener(this);

        rcvItems.setHasFixedSize(true);
        rcvItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvItems.setAdapter(adapter);

        // Each of these views reports to onClick(View), which dispatches on the view id.
        txtOriginButton.setOnClickListener(this);
        txtAddSecondDestination.setOnClickListener(this);

        findViewById(R.id.drawer_trip_txt_terms).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_increase_credit).setOnClickListener(this);
        findViewById(R.id.trip_txt_edit_destination).setOnClickListener(this);
        findViewById(R.id.trip_txt_edit_second_destination).setOnClickListener(this);
        findViewById(R.id.trip_txt_remove_second_destination).setOnClickListener(this);
        findViewById(R.id.trip_ll_share).setOnClickListener(this);
        findViewById(R.id.trip_ll_payment_management).setOnClickListener(this);
        findViewById(R.id.trip_ll_call).setOnClickListener(this);
        findViewById(R.id.trip_ll_cancel).setOnClickListener(this);
        findViewById(R.id.trip_txt_menu).setOnClickListener(this);
        findViewById(R.id.trip_txt_driver_location).setOnClickListener(this);
        findViewById(R.id.drawer_trip_img_avatar).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_name).setOnClickListener(this);

        GuideHelper.getInstance(this).justOnce().primaryText(getString(R.string.pay_and_pay_options)).secondaryText(getString(R.string.pay_options_guide)).show(findViewById(R.id.trip_ll_payment_management));
    }

    /**
     * Builds the drawer menu in display order; each item carries the id that
     * onClick(DrawerLayoutItem) switches on, an icon-font string resource and a label.
     */
    private List<DrawerLayoutItem> createDrawerLayoutItems() {
        List<DrawerLayoutItem> items = new ArrayList<>();

        items.add(new DrawerLayoutItem(R.id.drawer_btn_credit_management, R.string.mi_coin, getString(R.string.payment_management)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_trip_history, R.string.mi_history, getString(R.string.trip_history)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_free_trip, R.string.mi_gift, getString(R.string.free_trip)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_nasr_news, R.string.mi_newspaper, getString(R.string.nasr_news)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_support, R.string.mi_help_circle_outline, getString(R.string.help_and_support)));

        return items;
    }

    /**
     * From KitKat on, the status bar is made translucent so content draws beneath it; the
     * toolbar's top margin and the drawer header's top padding then grow by the status bar height
     * to stay below it. From Marshmallow on, the light-status-bar flag is cleared so the bar keeps
     * light icons.
     */
    private void configWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout llToolbar = findViewById(R.id.trip_ll_toolbar);
            LinearLayout llHeader = findViewById(R.id.drawer_trip_ll_header);
            // The cast holds only while the toolbar's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llToolbar.getLayoutParams();
            params.topMargin = getStatusBarHeight();
            llToolbar.setLayoutParams(params);
            llHeader.setPadding(llHeader.getPaddingLeft(), llHeader.getPaddingTop() + getStatusBarHeight(), llHeader.getPaddingRight(), llHeader.getPaddingBottom());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Looks up the system's status_bar_height dimension by name and returns its pixel size, or 0
     * when the lookup finds no resource id.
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
     * Payment results update tripData in memory only, with each getIntExtra falling back to the
     * current value when the extra is absent. Destination results read the chosen point from
     * "CAMERA_POSITION" and send it to the server; type 1 is the first destination and type 2 the
     * second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_PAY && resultCode == RESULT_OK) {
            tripData.getTrip_info().setPayment_method(data.getIntExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method()));
            tripData.getTrip_info().setOffer(data.getIntExtra("OFFER", tripData.getTrip_info().getOffer()));
            return;
        }

        // Runs for any result code, so name and avatar are reloaded even when settings were left
        // without saving.
        if (requestCode == INTENT_SETTINGS) {
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
            Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
            return;
        }

        // Adding and editing the first destination both send type 1; only the starting camera
        // point given to MapActivity differs.
        if (requestCode == INTENT_ADD_DESTINATION && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(latLng, 1).execute();
            return;
        }

        if (requestCode == INTENT_EDIT_DESTINATION && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(latLng, 1).execute();
            return;
        }

        if (requestCode == INTENT_ADD_SECOND_DESTINATION && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(latLng, 2).execute();
            return;
        }

        if (requestCode == INTENT_EDIT_SECOND_DESTINATION && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(latLng, 2).execute();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and stops there; only with the drawer closed does it
        // leave the activity.
        if (drawerLayout.isDrawerOpen(Utils.getStartGravity(this))) {
            drawerLayout.closeDrawer(Utils.getStartGravity(this));
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_trip_img_avatar:
            case R.id.drawer_trip_txt_name:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_trip_txt_increase_credit:
                new IncreaseCreditDialog(this).show();
                break;
            case R.id.drawer_trip_txt_terms:
                // The terms page URL is the base from Utils plus "/" and the profile id, e.g. base
                // "…/privacy" and id 42 give "…/privacy/42".
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getPrivacyUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.trip_txt_edit_destination:
                // After the user confirms, MapActivity opens in destination-edit mode, starting at
                // the current destination marker; its result arrives as INTENT_EDIT_DESTINATION.
                CustomDialog destination = new CustomDialog(this, getString(R.string.edit_destination), getString(R.string.do_you_want_to_edit_destination));
                destination.setCancelable(true);
                destination.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(getBaseContext(), MapActivity.class).putExtra("TRIP_EDIT_MODE", Constants.TRIP_EDIT_DESTINATION).putExtra("CAMERA_POSITION", destinationMarker.getPosition()), INTENT_EDIT_DESTINATION);
                    }
                });
                destination.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                destination.show();
                break;
            case R.id.trip_txt_edit_second_destination:
                CustomDialog secondDestination = new CustomDialog(TripActivity.this, getString(R.string.edit_second_destination), getString(R.string.do_you_want_to_edit_second_destination));
                secondDestination.setCancelable(true);
                secondDestination.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        // Reads secondDestinationMarker's position as the starting point, so this
                        // path needs the second destination to have been drawn by onTripLoaded.
                        startActivityForResult(new Intent(getBaseContext(), MapActivity.class).putExtra("TRIP_EDIT_MODE", Constants.TRIP_EDIT_SECOND_DESTINATION).putExtra("CAMERA_POSITION", secondDestinationMarker.getPosition()), INTENT_EDIT_SECOND_DESTINATION);
                    }
                });
                secondDestination.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                secondDestination.show();
                break;
            case R.id.trip_txt_remove_second_destination:
                CustomDialog removeDestination = new CustomDialog(TripActivity.this, getString(R.string.delete_second_destination), getString(R.string.do_you_want_to_delete_second_destination));
                removeDestination.setCancelable(true);
                removeDestination.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        // Removal is sent as an edit of type 2 to the point (0, 0); onTripLoaded
                        // shows a second destination only when getX3() is above zero, so a zero
                        // latitude is how this screen treats a missing second destination.
                        new EditDestinationTask(new LatLng(0, 0), 2).execute();
                    }
                });
                removeDestination.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                removeDestination.show();
                break;
            case R.id.trip_ll_share:
                // Opens the system share chooser with a plain-text message followed, on a new
                // line, by the trip link from the loaded trip.
                ShareCompat.IntentBuilder.from(this)
                        .setChooserTitle(R.string.share_your_trip)
                        .setType("text/plain")
                        .setSubject(null)
                        .setText(getString(R.string.share_trip_text) + "\n" + tripData.getTrip_info().getLink())
                        .startChooser();
                break;
            case R.id.trip_ll_payment_management:
                // Hands the cost, current payment method, offer, ids, service type and an in-trip
                // flag to PaymentActivity; the chosen method and offer come back through
                // INTENT_PAY.
                startActivityForResult(new Intent(this, PaymentActivity.class).putExtra("COST", tripData.getTrip_info().getCost()).putExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method()).putExtra("OFFER", tripData.getTrip_info().getOffer()).putExtra("DRIVER_ID", driverId).putExtra("ORDER_ID", orderId).putExtra("SERVICE", serviceType).putExtra("IS_IN_TRIP", true), INTENT_PAY);
                break;
            case R.id.trip_ll_call:
                // The support dialog gets the driver's mobile number and the support value from
                // the loaded driver info.
                new TripSupportDialog(this, tripData.getDriver_info().getMobile(), tripData.getDriver_info().getSupport()).show();
                break;
            case R.id.trip_ll_cancel:
                // The dialog is subclassed in place so that the confirmed reason starts
                // CancelTripTask; closing it without confirming sends nothing.
                new CancelTripDialog(this) {
                    @Override
                    public void onCancelClick(String reason) {
                        new CancelTripTask(reason).execute();
                    }
                }.show();
                break;
            case R.id.trip_txt_menu:
                drawerLayout.openDrawer(Utils.getStartGravity(this));
                break;
            case R.id.trip_txt_origin_button:
                // The same button has two roles. With getX2() equal to 0 there is no destination
                // yet and it offers to add one; otherwise it offers to toggle the round trip,
                // matching the swap icon onTripLoaded sets when getX2() is above zero.
                if (tripData.getTrip_info().getX2() == 0) {
                    CustomDialog addDestination = new CustomDialog(this, getString(R.string.add_destination), getString(R.string.do_you_want_to_add_destination));
                    addDestination.setCancelable(true);
                    addDestination.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            // The map picker starts at the current center of this map, since no
                            // destination marker exists yet.
                            startActivityForResult(new Intent(getBaseContext(), MapActivity.class).putExtra("TRIP_EDIT_MODE", Constants.TRIP_ADD_DESTINATION).putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target), INTENT_ADD_DESTINATION);
                        }
                    });
                    addDestination.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    addDestination.show();
                } else {
                    CustomDialog toggleRoundTrip = new CustomDialog(this, getString(R.string.change_round_trip), getString(R.string.do_you_want_to_change_round_trip));
                    toggleRoundTrip.setCancelable(true);
                    toggleRoundTrip.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            new ToggleRoundTripTask().execute();
                        }
                    });
                    toggleRoundTrip.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    toggleRoundTrip.show();
                }
                break;
            case R.id.trip_txt_add_second_destination:
                CustomDialog addSecondDestination = new CustomDialog(this, getString(R.string.add_second_destination), getString(R.string.do_you_want_to_add_second_destination));
                addSecondDestination.setCancelable(true);
                addSecondDestination.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(getBaseContext(), MapActivity.class).putExtra("TRIP_EDIT_MODE", Constants.TRIP_ADD_SECOND_DESTINATION).putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target), INTENT_ADD_SECOND_DESTINATION);
                    }
                });
                addSecondDestination.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                addSecondDestination.show();
                break;
            // The driver marker exists only after the first location broadcast and the pin
            // download, so a tap before that does nothing.
            case R.id.trip_txt_driver_location:
                if (driverMarker != null)
                    animateCameraToLatLng(driverMarker.getPosition());
                break;
        }
    }

    /**
     * Drawer clicks switch on the item id given in createDrawerLayoutItems.
     */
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
                // Same extras as the payment button in onClick(View), with the result handled
                // under INTENT_PAY.
                startActivityForResult(new Intent(this, PaymentActivity.class).putExtra("COST", tripData.getTrip_info().getCost()).putExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method()).putExtra("OFFER", tripData.getTrip_info().getOffer()).putExtra("DRIVER_ID", driverId).putExtra("ORDER_ID", orderId).putExtra("SERVICE", serviceType).putExtra("IS_IN_TRIP", true), INTENT_PAY);
                break;
            case R.id.drawer_btn_trip_history:
                startActivity(new Intent(this, TripHistoryActivity.class));
                break;
            case R.id.drawer_btn_nasr_news:
                // Built like the terms URL: base from Utils, then "/" and the profile id.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getNasrNewsUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_jazb:
            case R.id.drawer_btn_support:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", Utils.getHelpUrl(this) + "/" + profileManager.getId()));
                break;
        }
    }


    /**
     * googleMap is stored before anything else because onTripLoaded and every camera helper use
     * it. The style comes from a raw JSON resource, and tilt, rotation, compass, toolbar, zoom and
     * my-location buttons are turned off so the camera is driven by this code. The trip fetch
     * starts last, once markers can be drawn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        enableMyLocation();
        new GetTripTask().execute();
    }

    /**
     * Loads the trip for driverId and orderId. A progress dialog shows from onPreExecute until
     * onTripLoaded dismisses it or a connection error replaces it with the error dialog.
     */
    private class GetTripTask extends AsyncTask<Object, Object, TripInfoResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected TripInfoResponse doInBackground(Object... objects) {
            return loadTrip(objects);
        }

        @Override
        protected void onPostExecute(TripInfoResponse tripInfoResponse) {
            onTripLoaded(tripInfoResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog and the
            // WebServices instance exist before the request starts.
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            // Binds the WebServices instance and this task to a ConnectionManager whose overrides
            // decide what happens on failure: dismiss progress and show the error dialog unless
            // the activity is finishing, retry with a fresh task, or close the screen on exit.
            new ConnectionManager(webServices, TripActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }

                }

                @Override
                public void onRetrySelected() {
                    // An AsyncTask instance can run only once, so retry builds a new task.
                    new GetTripTask().execute();
                }

                @Override
                public void onExitSelected() {
                    finish();
                }
            };
        }

        /**
         * Runs on the background thread; the blocking request uses the activity's driverId and
         * orderId fields.
         */
        @SuppressWarnings("unchecked")
        protected TripInfoResponse loadTrip(Object... objects) {
            return webServices.getTrip(driverId, orderId);
        }

        /**
         * Runs on the main thread with the server result. It stores tripData first, since other
         * handlers read it, then saves the trip info, fills the views, draws the markers, fits the
         * camera and finally starts TripService.
         */
        @SuppressWarnings("unchecked")
        protected void onTripLoaded(TripInfoResponse tripInfoResponse) {
            super.onPostExecute(tripInfoResponse);

            tripData = tripInfoResponse;

            // Only the trip_info part is serialized with Gson and stored under "TRIP_INFO" in the
            // "SAVE_TRIP" preferences; apply() writes it to disk asynchronously. CancelTripTask
            // clears the same key.
            String json = new Gson().toJson(tripInfoResponse.getTrip_info());
            SharedPreferences sp = getSharedPreferences("SAVE_TRIP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TRIP_INFO", json);
            Log.e("saved_trip", json);
            editor.apply();
            Log.e("saved", "trip_saved");
            serviceType = tripInfoResponse.getTrip_info().getType();
            Glide.with(TripActivity.this).load(tripInfoResponse.getDriver_info().getDriver_image()).apply(avatarRequestOptions).into(imgDriver);
            Glide.with(TripActivity.this).load(tripInfoResponse.getDriver_info().getCar_image()).apply(new RequestOptions().placeholder(R.drawable.car_placeholder).override(400, 200).dontAnimate()).into(imgCar);
            txtDriverName.setText(tripInfoResponse.getDriver_info().getName());
            txtCarName.setText(tripInfoResponse.getDriver_info().getCar_name());
            txtCarNumber.setText(tripInfoResponse.getDriver_info().getCar_no());
            txtOriginAddress.setText(tripInfoResponse.getTrip_info().getStart_add());
            // The origin marker is always drawn, unrotated, from getX1() as latitude and getY1()
            // as longitude.
            Marker originMarker = createMarker(tripInfoResponse.getTrip_info().getX1(), tripInfoResponse.getTrip_info().getY1(), 0, R.mipmap.ic_pin_origin);

            // A getX2() above zero counts as having a destination: the origin button becomes the
            // round-trip swap icon, green when getRound_trip() is 1 and the plain text color
            // otherwise, and the destination row and marker appear.
            if (tripInfoResponse.getTrip_info().getX2() > 0) {
                txtOriginButton.setText(R.string.mi_swap_vertical);
                txtOriginButton.setTextColor(ContextCompat.getColor(getBaseContext(), tripInfoResponse.getTrip_info().getRound_trip() == 1 ? R.color.lightGreen600 : R.color.lightTextColor));
                txtDestinationAddress.setText(tripInfoResponse.getTrip_info().getDistance_add());
                llDestinationAddress.setVisibility(View.VISIBLE);
                destinationMarker = createMarker(tripInfoResponse.getTrip_info().getX2(), tripInfoResponse.getTrip_info().getY2(), 0, R.mipmap.ic_pin_destination);
            }

            // A getX3() above zero counts as a second destination: the add button is hidden and
            // the second row and marker appear.
            if (tripInfoResponse.getTrip_info().getX3() > 0) {
                txtAddSecondDestination.setVisibility(View.GONE);
                txtSecondDestinationAddress.setText(tripInfoResponse.getTrip_info().getDistance2_add());
                llSecondDestinationAddress.setVisibility(View.VISIBLE);
                secondDestinationMarker = createMarker(tripInfoResponse.getTrip_info().getX3(), tripInfoResponse.getTrip_info().getY3(), 0, R.mipmap.ic_pin_second_destination);
            }

            findViewById(R.id.trip_ll_bottom).setVisibility(View.VISIBLE);

            // Progress is dismissed only after every view and marker is set.
            progressDialog.dismiss();

            // Camera choice: with no destination it jumps to the origin at zoom 15; with one
            // destination it fits origin and destination; with both it fits all three markers.
            if (destinationMarker == null)
                moveCameraToLatLng(originMarker.getPosition());
            else if (secondDestinationMarker == null)
                zoomOutToMarkers(originMarker, destinationMarker);
            else
                zoomOutToMarkers(originMarker, destinationMarker, secondDestinationMarker);

            // TripService is started only after a successful load, with the same ids;
            // onCancelTripDone stops it.
            startService(new Intent(getApplicationContext(), TripService.class)
                    .putExtra("DRIVER_ID", driverId)
                    .putExtra("ORDER_ID", orderId));

        }
    }

    /**
     * Unregistering here stops location updates while the screen is not in the foreground; the
     * catch covers unregistering a receiver that is not registered.
     */
    @Override
    protected void onPause() {

        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(setTravelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the credit text, which may have changed in payment or credit screens, then
     * registers SetTravelReceiver for the set-travel action.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (txtCredit != null)
            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(profileManager.getCredit())));

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(setTravelReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancellation with the user's reason. Whatever the response holds, onCancelTripDone
     * stops TripService and returns to MainActivity.
     */
    private class CancelTripTask extends AsyncTask<Object, Object, SimpleResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private String reason;

        private CancelTripTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return cancelTrip(objects);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            onCancelTripDone(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new CancelTripTask(reason).execute();
                }

                // On exit nothing happens here, so the screen stays open.
                @Override
                public void onExitSelected() {

                }
            };
            // The saved trip is cleared on the main thread when the task starts, before the server
            // answers. The length check skips the write for short values: a stored "{}" has length
            // 2 and stays as it is.
            SharedPreferences prefs = getSharedPreferences("SAVE_TRIP", Context.MODE_PRIVATE);
            if (prefs.getString("TRIP_INFO", "").length() > 2) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("TRIP_INFO","");
                editor.apply();
            }

        }

        @SuppressWarnings("unchecked")
        protected SimpleResponse cancelTrip(Object... objects) {
            return webServices.cancelTrip(reason);
        }

        /**
         * The progress dismissal is wrapped in a try so that a failure there cannot stop the
         * service stop, the navigation and finish() that follow.
         */
        @SuppressWarnings("unchecked")
        protected void onCancelTripDone(SimpleResponse response) {
            super.onPostExecute(response);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("progress", e.toString());
            }
            stopService(new Intent(getApplicationContext(), TripService.class));
            // NEW_TASK with CLEAR_TASK clears the current task and makes MainActivity its root, so
            // Back cannot return to this trip screen.
            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }


    }

    /**
     * Flips the round-trip flag on the server and reloads the screen.
     */
    private class ToggleRoundTripTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return toggleRoundTrip(objects);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            onToggleRoundTripDone(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new ToggleRoundTripTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @SuppressWarnings("unchecked")
        protected SimpleResponse toggleRoundTrip(Object... objects) {
            // 1 minus the current flag turns 0 into 1 and 1 into 0, so round trip 1 sends 0.
            return webServices.toggleRoundTrip(driverId, orderId, 1 - tripData.getTrip_info().getRound_trip());
        }

        @SuppressWarnings("unchecked")
        protected void onToggleRoundTripDone(SimpleResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // recreate() rebuilds the activity, which runs onMapReady and GetTripTask again, so
            // the new round-trip state comes from the server rather than from local state.
            recreate();
        }


    }

    /**
     * Sends a destination point to the server: type 1 for the first destination, type 2 for the
     * second; removal of the second sends (0, 0).
     */
    private class EditDestinationTask extends AsyncTask<Object, Object, SimpleResponse> {

        private WebServices webServices;
        private LatLng latLng;
        private int type;
        private CircularProgressDialog progressDialog;

        private EditDestinationTask(LatLng latLng, int type) {
            this.latLng = latLng;
            this.type = type;
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return editDestination(objects);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            onEditDestinationDone(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry keeps the same point and type, so the user does not have to pick the
                    // location again.
                    new EditDestinationTask(latLng, type).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @SuppressWarnings("unchecked")
        protected SimpleResponse editDestination(Object... objects) {
            // Latitude and longitude are sent as separate values, with the type choosing which
            // destination the server changes.
            return webServices.editDestination(driverId, orderId, type, latLng.latitude, latLng.longitude);
        }

        @SuppressWarnings("unchecked")
        protected void onEditDestinationDone(SimpleResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // As in ToggleRoundTripTask, recreate() refetches the trip so the new destination,
            // address text and markers come from the server.
            recreate();
        }


    }

    /**
     * Receives driver updates through LocalBroadcastManager, so onReceive runs on the main thread
     * and may touch views and the map directly.
     */
    private class SetTravelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are dropped until the trip is loaded, because the driver's pin image URL
            // comes from tripData.
            if (intent == null || tripData == null)
                return;

            SetTravelResponse travelResponse = (SetTravelResponse) intent.getSerializableExtra("TRAVEL_DATA");

            if (travelResponse == null)
                return;

            // Result codes 1, 2 and 3 are handled the same way: the message text is shown and the
            // driver is drawn. Every other code is ignored.
            switch (travelResponse.getResult_code()) {
                case 1:
                case 2:
                case 3:
                    txtMessage.setText(travelResponse.getResult_msg());
                    final DriverLocation driverLocation = travelResponse.getDriver_location();
                    // On the first location, the camera jumps to the driver and the pin image is
                    // downloaded, off the main thread, to create the marker. Until it is there,
                    // each update starts this again; the first download to finish adds the marker.
                    if (driverMarker == null) {
                        moveCameraToLatLng(new LatLng(driverLocation.getX(), driverLocation.getY()));
                        Ion.with(getBaseContext())
                                .load(tripData.getDriver_info().getPin())
                                .asBitmap()
                                .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            if (e != null) {
                                e.printStackTrace();
                                return;
                            }
                            // An earlier download from a previous update may have added the marker
                            // already; this check keeps it to a single driver marker.
                            if (driverMarker != null)
                                return;

                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int height = displayMetrics.heightPixels;

                            // The pin is scaled from the screen height: height / 13 tall and 0.44
                            // of that wide. A 1920 px tall screen gives 1920 / 13 = 147 px tall
                            // and (int) (1920 * 0.44 / 13) = (int) 64.98 = 64 px wide.
                            Bitmap smallMarker = Bitmap.createScaledBitmap( bitmap,(int)(height*0.44/13), height/13, false);
                            driverMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(driverLocation.getX(), driverLocation.getY()))
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                    .rotation(driverLocation.getDegree()));

                            Log.e("driverMarker","added");
                        }
                        });

                    } else {
                        // Each later update pans the camera to the new driver position over 3000
                        // ms, keeping the zoom level.
                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(driverLocation.getX(), driverLocation.getY()));
                        googleMap.animateCamera(center, 3000, null);

                        // calculateDistance returns kilometres, so the marker moves only when the
                        // driver has gone more than 0.03 km, about 30 m; smaller jitter leaves it
                        // in place.
                        if (calculateDistance(driverLocation.getX(), driverLocation.getY(), driverMarker.getPosition().latitude, driverMarker.getPosition().longitude) > 0.03) {
                            animateMarker(driverMarker, new LatLng(driverLocation.getX(), driverLocation.getY()), driverLocation.getDegree());
                            // Small turns are animated and large ones snap: from 90 to 120 degrees
                            // the gap is 30, so rotateMarker runs over one second; from 10 to 350
                            // the gap is 340, so the rotation is set at once.
                            if (Math.abs(driverMarker.getRotation() - driverLocation.getDegree()) < 60 ) {
                                rotateMarker(driverMarker, driverLocation.getDegree());
                            } else
                                driverMarker.setRotation(driverLocation.getDegree());
                        }

                    }
                    break;


                default:
                    break;
            }

        }
    }

    /**
     * Slides the marker in a straight line from its current position to the given one over 4000 ms.
     * Frames are posted about every 16 ms, so roughly 250 steps.
     */
    public void animateMarker(final Marker marker, final LatLng to,
                              final int rotation) {
        // The Handler is bound to the calling thread's looper; callers here are on the main
        // thread, so every frame updates the marker there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng from = marker.getPosition();

        final Interpolator interpolator = new LinearInterpolator();

        // Skips the animation when the move is under 0.0001 km, about 10 cm.
        if (calculateDistance(from.latitude, from.longitude, to.latitude, to.longitude) > 0.0001f) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // With the linear interpolator, t is the elapsed fraction of 4000 ms: after
                    // 1000 ms t is 0.25, so the marker sits a quarter of the way from the start to
                    // the target.
                    float t = interpolator.getInterpolation((float) elapsed / 4000);

                    // Latitude and longitude are blended separately, so the path is a straight
                    // line in degree space.
                    double lng = t * to.longitude + (1 - t) * from.longitude;
                    double lat = t * to.latitude + (1 - t) * from.latitude;

                    marker.setPosition(new LatLng(lat, lng));

                    // Once t reaches 1 no further frame is posted, which ends the animation.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
    }

    /**
     * Turns the marker from its current rotation toward toRotation over 1000 ms, posting a frame
     * about every 16 ms as animateMarker does.
     */
    public void rotateMarker(final Marker marker, final float toRotation) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction of one second; after 500 ms t is 0.5, so the angle is
                // halfway between the start and target rotations.
                float t = interpolator.getInterpolation((float) elapsed / 1000);
                float rot = (t * toRotation + (1 - t) * startRotation);
                float bearing = -rot > 180 ? rot / 2 : rot;

                marker.setRotation(bearing);

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Great-circle distance in kilometres by the haversine formula on a 6371 km sphere, computed
     * partly in float. Worked example: two points 0.001 degrees of latitude apart give a central
     * angle of about 1.745e-5 radians, times 6371 is about 0.111 km, so the 0.03 km threshold in
     * SetTravelReceiver is about 0.00027 degrees of latitude.
     */
    public float calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float earthRadius = 6371;//radius of earth in Km
        float dLat = (float) Math.toRadians(lat2 - lat1);
        float dLon = (float) Math.toRadians(lon2 - lon1);
        float a = (float) (Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2));
        // c is the central angle in radians between the two points; multiplying it by the radius
        // turns it into a distance along the surface.
        float c = (float) (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        return earthRadius * c;
    }
}
