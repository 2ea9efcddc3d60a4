/*
 * Shows one past trip, received as a serialized TripHistory in the TRIP_HISTORY extra, with its
 * details in text views and its stops as pins on a still map. onCreate binds all views and text at
 * once, while the map is requested asynchronously. onMapReady stores and configures the GoogleMap
 * and registers onMapLoaded, which places the markers and fits the camera around them. A second
 * destination counts only when both its coordinates are positive, and that same test decides both
 * the extra layout row and the third marker.
 */
package com.evberex.yuk.modules.trip_history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.model.TripHistory;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Set in onCreate and read later by setData and onMapLoaded.
     */
    private TripHistory tripHistory;

    /**
     * Null until onMapReady; createMarker and zoomOutToMarkers are reached only through
     * onMapLoaded, which onMapReady registers, so the field is set by then.
     */
    private GoogleMap googleMap;

    /**
     * Twenty percent of the screen width in pixels, kept clear around the markers; for example a
     * 1080-pixel-wide screen gives 216.
     */
    private int mapPadding;

    private LinearLayout llSecondDestination;

    private NumberFormat numberFormat;

    private CircularImageView imgDriver;
    private IranSansTextView txtDriverName;
    private IranSansTextView txtTripCode;
    private IranSansTextView txtOriginAddress;
    private IranSansTextView txtOriginSubtitle;
    private IranSansTextView txtDestinationAddress;
    private IranSansTextView txtDestinationSubtitle;
    private IranSansTextView txtSecondDestinationAddress;
    private IranSansTextView txtSecondDestinationSubtitle;
    private IranSansTextView txtServiceType;
    private IranSansTextView txtStopTime;
    private IranSansTextView txtTotalCost;
    private IranSansTextView txtOff;
    private IranSansTextView txtCost;
    private IranSansTextView txtPayMethod;

    private MaterialRatingBar ratingBar;

    /**
     * x and y from TripHistory are passed as latitude and longitude; rotation is in degrees, and
     * every current caller passes 0.
     */
    private Marker createMarker(double latitude, double longitude, float rotation, int markerResId) {
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .rotation(rotation)
                .icon(BitmapDescriptorFactory.fromResource(markerResId))
        );
    }

    private void setData() {
        Glide.with(this).load(tripHistory.getDriver_image()).apply(new RequestOptions()
                .placeholder(R.drawable.user_placeholder)
                .override(256, 256)
                .dontAnimate()
        ).into(imgDriver);
        txtDriverName.setText(tripHistory.getDriver_name());
        txtTripCode.setText(getString(R.string.trip_code_with_value, tripHistory.getTravel_code()));
        txtOriginAddress.setText(tripHistory.getAdd_start());
        txtOriginSubtitle.setText(tripHistory.getStart_time());
        txtDestinationAddress.setText(tripHistory.getAdd_stop1());
        // With a second destination, the end time moves under that second stop and the first
        // destination's subtitle is hidden; otherwise the end time sits under the first
        // destination.
        if (tripHistory.getX3() > 0 && tripHistory.getY3() > 0) {
            txtDestinationSubtitle.setVisibility(View.GONE);
            txtSecondDestinationAddress.setText(tripHistory.getAdd_stop2());
            txtSecondDestinationSubtitle.setText(tripHistory.getEnd_time());
            llSecondDestination.setVisibility(View.VISIBLE);
        }
        else
            txtDestinationSubtitle.setText(tripHistory.getEnd_time());
        txtServiceType.setText(tripHistory.getType());
        txtStopTime.setText(getString(R.string.minute_with_value, String.valueOf(tripHistory.getStop_time())));
        // The three amounts use the default-locale NumberFormat, which groups digits; for example
        // 1500000 becomes 1,500,000 in an English locale before going into the rial string.
        txtTotalCost.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getCost())));
        txtOff.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getOffer())));
        txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getPassenger_cost())));
        txtPayMethod.setText(tripHistory.getPay_method());
        ratingBar.setRating(tripHistory.getRate());
    }

    private void setupView() {
        // The cast expects the layout's map fragment to be a SupportMapFragment; getMapAsync later
        // calls onMapReady on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_history_map);
        mapFragment.getMapAsync(this);
        imgDriver = findViewById(R.id.trip_history_img_driver);
        txtDriverName = findViewById(R.id.trip_history_txt_driver_name);
        txtTripCode = findViewById(R.id.trip_history_txt_code);
        txtOriginAddress = findViewById(R.id.trip_history_txt_origin_address);
        txtOriginSubtitle = findViewById(R.id.trip_history_txt_origin_subtitle);
        txtDestinationAddress = findViewById(R.id.trip_history_txt_destination_address);
        txtDestinationSubtitle = findViewById(R.id.trip_history_txt_destination_subtitle);
        txtSecondDestinationAddress = findViewById(R.id.trip_history_txt_second_destination_address);
        txtSecondDestinationSubtitle = findViewById(R.id.trip_history_txt_second_destination_subtitle);
        txtServiceType = findViewById(R.id.trip_history_txt_service_type);
        txtStopTime = findViewById(R.id.trip_history_txt_stop_time);
        txtTotalCost = findViewById(R.id.trip_history_txt_total_cost);
        txtOff = findViewById(R.id.trip_history_txt_off);
        txtCost = findViewById(R.id.trip_history_txt_cost);
        txtPayMethod = findViewById(R.id.trip_history_txt_pay_method);
        ratingBar = findViewById(R.id.trip_history_ratingbar);
        llSecondDestination = findViewById(R.id.trip_history_ll_second_destination);
        findViewById(R.id.trip_detail_txt_back).setOnClickListener(this);
    }

    /**
     * Builds a bounds box that holds every given marker and moves the camera without animation.
     * newLatLngBounds with padding needs the map to be laid out, which is why this runs from
     * onMapLoaded.
     */
    private void zoomOutToMarkers(Marker... markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers)
            builder.include(marker.getPosition());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_detail_txt_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);

        tripHistory = (TripHistory) getIntent().getSerializableExtra("TRIP_HISTORY");

        // Computed once here and used only in zoomOutToMarkers.
        mapPadding = (int) (getResources().getDisplayMetrics().widthPixels * 0.2);

        // Uses the device's default locale for digit grouping.
        numberFormat = NumberFormat.getInstance();

        setupView();
        setData();
    }

    @Override
    public void onMapLoaded() {
        // Origin and first destination are always placed; the third pin is added only under the
        // same positive-coordinate test that setData uses.
        Marker mrkOrigin = createMarker(tripHistory.getX1(), tripHistory.getY1(), 0, R.mipmap.ic_pin_origin);
        Marker mrkDestination = createMarker(tripHistory.getX2(), tripHistory.getY2(), 0, R.mipmap.ic_pin_destination);
        Marker mrkSecondDestination = null;
        if (tripHistory.getX3() > 0 && tripHistory.getY3() > 0)
            mrkSecondDestination = createMarker(tripHistory.getX3(), tripHistory.getY3(), 0, R.mipmap.ic_pin_second_destination);
        if (mrkSecondDestination != null)
            zoomOutToMarkers(mrkOrigin, mrkDestination, mrkSecondDestination);
        else
            zoomOutToMarkers(mrkOrigin, mrkDestination);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Loads the custom style from a raw JSON resource before the map settings are switched
        // off.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Scroll and zoom gestures are off along with tilt and rotate, so the view stays where
        // zoomOutToMarkers puts it.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(this);
        // onMapLoaded fires once the map has finished rendering, which is when marker placement
        // and bounds fitting can work.
        googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map's default marker behavior, such as showing
        // an info window or moving the camera, does not happen.
        return true;
    }
}
