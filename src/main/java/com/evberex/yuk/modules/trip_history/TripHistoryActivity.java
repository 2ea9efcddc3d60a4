/*
 * Lists the user's past trips page by page, with totals for trip count, distance and time.
 * onCreate starts at page 1 and runs GetHistoryTask, which fills the totals and first page under a
 * progress dialog. Scrolling near the end of the list runs GetListTask through
 * EndlessRecyclerViewScrollListener to load later pages, showing only the inline progress bar.
 * Both tasks read and advance the shared pageNumber. Tapping a row opens TripDetailActivity with
 * that trip as the TRIP_HISTORY extra.
 */
package com.evberex.yuk.modules.trip_history;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.adapter.TripHistoryAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.TripHistory;
import com.evberex.yuk.model.TripHistoryResponse;
import com.evberex.yuk.utils.EndlessRecyclerViewScrollListener;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TripHistoryActivity extends BaseActivity implements View.OnClickListener, TripHistoryAdapter.OnItemClickListener {

    private TripHistoryAdapter tripHistoryAdapter;

    private IranSansTextView txtCount;
    private IranSansTextView txtKilometer;
    private IranSansTextView txtDuration;

    private MaterialProgressBar progressBar;

    /**
     * The next page to request, starting at 1. It grows by one only when a response holds at least
     * one trip, so after an empty page the next load asks for the same page again.
     */
    private int pageNumber;

    private void setupView() {
        txtCount = findViewById(R.id.trip_history_txt_trip_count);
        txtKilometer = findViewById(R.id.trip_history_txt_km);
        txtDuration = findViewById(R.id.trip_history_txt_duration);
        RecyclerView rcv = findViewById(R.id.trip_history_rcv);
        progressBar = findViewById(R.id.trip_history_pgb);
        tripHistoryAdapter = new TripHistoryAdapter();
        tripHistoryAdapter.setOnItemClickListener(this);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcv.setAdapter(tripHistoryAdapter);
        // The cast holds because the line above sets a LinearLayoutManager.
        rcv.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) rcv.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page and count passed by the listener are ignored; the request uses
                // pageNumber.
                new GetListTask().execute();
            }
        });
        findViewById(R.id.trip_history_txt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_history_txt_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);

        pageNumber = 1;

        setupView();
        new GetHistoryTask().execute();
    }

    @Override
    public void onTripClicked(TripHistory tripHistory) {
        // The trip goes into the intent as a Serializable, matching getSerializableExtra in
        // TripDetailActivity.
        startActivity(new Intent(this, TripDetailActivity.class)
                .putExtra("TRIP_HISTORY", tripHistory)
        );
    }

    /**
     * Loads the first page together with the totals while a progress dialog is shown.
     */
    private class GetHistoryTask extends AsyncTask<Void, Void, TripHistoryResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripHistoryActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // On error this hides the progress dialog and shows the error dialog unless the
            // activity is finishing. A retry builds a new task because an AsyncTask cannot be run
            // twice.
            new ConnectionManager(webServices, TripHistoryActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode,
                                    String resultErrorMessage, @NonNull CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    new GetHistoryTask().execute();
                }
            };
        }

        @Override
        protected TripHistoryResponse doInBackground(Void... voids) {
            return webServices.getTripHistory(pageNumber);
        }

        @Override
        protected void onPostExecute(TripHistoryResponse tripHistoryResponse) {
            super.onPostExecute(tripHistoryResponse);
            // The totals are shown as plain numbers, with no unit or digit grouping.
            txtCount.setText(String.valueOf(tripHistoryResponse.getTravel_count()));
            txtKilometer.setText(String.valueOf(tripHistoryResponse.getDistance_sum()));
            txtDuration.setText(String.valueOf(tripHistoryResponse.getTime_sum()));
            if (tripHistoryResponse.getTravels() != null && tripHistoryResponse.getTravels().size() > 0) {
                tripHistoryAdapter.append(tripHistoryResponse.getTravels());
                // The page counter advances only after a non-empty page has been appended.
                ++pageNumber;
            } else {
                // This is always page 1: with no trips at all, the empty-state layout shows.
                findViewById(R.id.no_message_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout).setVisibility(View.GONE);
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Loads later pages with only the inline progress bar, so the list stays usable while it
     * loads.
     */
    private class GetListTask extends AsyncTask<Void, Void, TripHistoryResponse> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            new ConnectionManager(webServices, TripHistoryActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode,
                                    String resultErrorMessage, @NonNull CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    new GetListTask().execute();
                }
            };
        }

        @Override
        protected TripHistoryResponse doInBackground(Void... voids) {
            return webServices.getTripHistory(pageNumber);
        }

        @Override
        protected void onPostExecute(TripHistoryResponse tripHistoryResponse) {
            super.onPostExecute(tripHistoryResponse);

            // With pageNumber still 1, no page has added trips yet, so an empty reply shows the
            // empty-state layout. Any other reply shows the list again, for example after an
            // earlier empty state.
            if (pageNumber == 1 && (tripHistoryResponse.getTravels() == null || tripHistoryResponse.getTravels().size() == 0)) {
                findViewById(R.id.no_message_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_message_layout).setVisibility(View.GONE);
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            }

            // An empty later page adds nothing and leaves pageNumber unchanged, so the next scroll
            // asks for the same page.
            if (tripHistoryResponse.getTravels() != null && tripHistoryResponse.getTravels().size() > 0) {
                tripHistoryAdapter.append(tripHistoryResponse.getTravels());
                ++pageNumber;
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
