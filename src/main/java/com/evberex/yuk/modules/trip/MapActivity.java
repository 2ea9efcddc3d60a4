/*
 * Lets the user pick a location by panning a map under a fixed center pin, then returns the camera
 * target to the caller. The TRIP_EDIT_MODE extra sets the title and pin icon and decides whether a
 * name is needed. The two favorite modes require a non-empty name and also return it, plus the
 * place id when editing. The map arrives asynchronously in onMapReady, which stores it and moves
 * the camera to the CAMERA_POSITION extra. A search screen can move the camera through
 * onActivityResult.
 */
package com.evberex.yuk.modules.trip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.evberex.yuk.R;
import com.evberex.yuk.modules.search.SearchActivity;
import com.evberex.yuk.utils.Constants;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;

public class MapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Request code for SearchActivity, checked in onActivityResult.
     */
    private final int INTENT_SEARCH = 20;
    private GoogleMap googleMap;
    private LatLng initialCameraPosition;
    /**
     * Read from TRIP_EDIT_MODE in onCreate and defaults to 0, which matches no case in setupView,
     * so the title and pin keep their layout defaults.
     */
    private int mode;
    private IranSansEditText edt_name;
    LinearLayout nameLayout;
    private String name;
    /**
     * Set only in edit-favorite mode, where it is -1 if the extra is missing; it stays 0 in every
     * other mode.
     */
    private int place_id;

    private void animateCameraToLatLng(LatLng latLng) {
        // Every camera move, initial or from search, animates to zoom level 15.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    private void setupView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        IranSansTextView titleView = findViewById(R.id.map_txt_title);
        edt_name = findViewById(R.id.edt_name);
        nameLayout = findViewById(R.id.name_layout);
        final AppCompatImageView pinImage = findViewById(R.id.map_img_pin);
        // Requires mode to be read already, which is why onCreate assigns it before calling
        // setupView.
        switch (mode) {
            case Constants.TRIP_ADD_DESTINATION: {
                titleView.setText(R.string.add_destination);
                pinImage.setImageResource(R.mipmap.ic_pin_destination);
                break;
            }
            case Constants.TRIP_EDIT_DESTINATION: {
                titleView.setText(R.string.edit_destination);
                pinImage.setImageResource(R.mipmap.ic_pin_destination);
                break;
            }
            case Constants.TRIP_ADD_SECOND_DESTINATION: {
                titleView.setText(R.string.add_second_destination);
                pinImage.setImageResource(R.mipmap.ic_pin_second_destination);
                break;
            }
            case Constants.TRIP_EDIT_SECOND_DESTINATION: {
                titleView.setText(R.string.edit_second_destination);
                pinImage.setImageResource(R.mipmap.ic_pin_second_destination);
                break;
            }
            case Constants.ADD_FAV_DESTINATION: {
                titleView.setText(R.string.add_fav);
                pinImage.setImageResource(R.mipmap.ic_pin_fav);
                findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
                break;
            }
            case Constants.EDIT_FAV_DESTINATION: {
                titleView.setText(R.string.edit_fav);
                pinImage.setImageResource(R.mipmap.ic_pin_fav);
                findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
                break;
            }
        }

        // Runs once, after layout and before the first draw, when the pin's measured height is
        // known; removing the listener stops it from changing the margin again on later frames.
        pinImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                pinImage.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pinImage.getLayoutParams();
                // Sets the bottom margin to half the pin's height, so a 96 px pin gets a 48 px
                // margin.
                layoutParams.bottomMargin = (pinImage.getMeasuredHeight() / 2);
                pinImage.setLayoutParams(layoutParams);
                return true;
            }
        });

        findViewById(R.id.map_txt_back).setOnClickListener(this);
        findViewById(R.id.map_txt_search).setOnClickListener(this);
        findViewById(R.id.map_btn_submit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search result is used; the returned position becomes the new camera
        // target, and googleMap is already set because the search can only be started after the
        // map is ready.
        if (requestCode == INTENT_SEARCH && resultCode == RESULT_OK) {
            LatLng latLng = data.getParcelableExtra("SEARCH_RESULT");
            animateCameraToLatLng(latLng);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Submit and search read the camera target, so until the map is ready only Back works.
        if (googleMap == null && v.getId() != R.id.map_txt_back)
            return;
        switch (v.getId()) {
            case R.id.map_btn_submit: {
                // The favorite modes reject an empty name with a toast and stay open; the other
                // modes return only the camera target.
                if (mode == Constants.ADD_FAV_DESTINATION) {
                    if (edt_name.getText().toString().length() > 0) {
                        intent = new Intent().putExtra("CAMERA_POSITION",
                                googleMap.getCameraPosition().target)
                                .putExtra("FAV_NAME", edt_name.getText().toString());
                    } else {
                        Toast.makeText(getBaseContext(), "نام را وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (mode == Constants.EDIT_FAV_DESTINATION) {
                        if (edt_name.getText().toString().length() > 0) {
                            intent = new Intent().putExtra("CAMERA_POSITION",
                                    googleMap.getCameraPosition().target)
                                    .putExtra("FAV_NAME", edt_name.getText().toString())
                                    .putExtra("FAV_ID", place_id);
                        } else {
                            Toast.makeText(getBaseContext(), "نام را وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        intent = new Intent().putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target);
                    }
                }

                // The returned position is wherever the map center sits at submit time, not
                // necessarily the initial one.
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.map_txt_back: {
                onBackPressed();
            }
            break;
            case R.id.map_txt_search: {
                startActivityForResult(new Intent(this, SearchActivity.class)
                        .putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target), INTENT_SEARCH);
            }
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // The same CAMERA_POSITION extra is used as the starting point in every mode, and
        // onMapReady later animates to it.
        mode = getIntent().getIntExtra("TRIP_EDIT_MODE", 0);
        initialCameraPosition = getIntent().getParcelableExtra("CAMERA_POSITION");
        setupView();

        // In edit-favorite mode the existing name and id are kept so that submit returns them, and
        // the name field is prefilled.
        if (mode == Constants.EDIT_FAV_DESTINATION) {
            name = getIntent().getStringExtra("FAV_NAME");
            place_id = getIntent().getIntExtra("FAV_ID", -1);
            Log.e("fav_id", "" + place_id);
            edt_name.setVisibility(View.VISIBLE);
            initialCameraPosition = getIntent().getParcelableExtra("CAMERA_POSITION");
            edt_name.setText(name);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // googleMap is set only here. The submit and search actions read the camera target from
        // it, and do nothing before.
        this.googleMap = googleMap;
        // Applies the raw style resource and disables the toolbar, tilt, compass, rotation,
        // my-location button and zoom controls, so panning and pinch zoom remain the main ways to
        // move the camera.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        animateCameraToLatLng(initialCameraPosition);
    }
}
