/*
 * Lists the user's favorite places fetched from the server and lets the user add, edit or delete
 * them. Add and edit open MapActivity for a result, and onActivityResult turns the returned
 * position and name into an insert or edit request; the delete confirmation starts a delete
 * request. Each request runs as an AsyncTask that shows the shared progress bar and builds its
 * WebServices in onPreExecute. On result code 1 it starts a fresh GetRecentPlacesTask, so the
 * adapter is refilled from the server. Errors are routed through ConnectionManager, whose retry
 * callback rebuilds the same task with the same arguments.
 */
package com.evberex.yuk.modules.trip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.evberex.yuk.R;
import com.evberex.yuk.adapter.FavPlacesAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.FavTasksResponse;
import com.evberex.yuk.model.FavoritePlace;
import com.evberex.yuk.model.RecentPlacesResponse;
import com.evberex.yuk.utils.Constants;
import com.evberex.yuk.widgets.CustomDialog;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FavActivity extends AppCompatActivity implements FavPlacesAdapter.OnItemClickListener {

    private RecyclerView rcvFavPlaces;
    private MaterialProgressBar progressBar;
    private FavPlacesAdapter favPlacesAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored. Otherwise the request code decides whether the
        // extras that MapActivity's submit put in become an insert or an edit.
        if (data != null) {
            if (requestCode == Constants.ADD_FAV_DESTINATION) {
                LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
                String name = data.getStringExtra("FAV_NAME");
                new InsertFavTask(name, latLng.latitude, latLng.longitude).execute();
            }
            if (requestCode == Constants.EDIT_FAV_DESTINATION) {
                LatLng latLng = data.getParcelableExtra("CAMERA_POSITION");
                String name = data.getStringExtra("FAV_NAME");
                // Falls back to -1 when MapActivity returned no FAV_ID extra.
                int placeId = data.getIntExtra("FAV_ID", -1);
                new EditFavTask(placeId, name, latLng.latitude, latLng.longitude).execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);

        rcvFavPlaces = findViewById(R.id.search_rcv_favs);
        progressBar = findViewById(R.id.search_pgb);

        favPlacesAdapter = new FavPlacesAdapter();
        favPlacesAdapter.setOnItemClickListener(this);
        rcvFavPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvFavPlaces.setAdapter(favPlacesAdapter);

        findViewById(R.id.add_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode opens the map at a fixed starting camera position, and the same
                // constant is both the mode extra and the request code that onActivityResult
                // checks.
                startActivityForResult(new Intent(FavActivity.this, MapActivity.class)
                        .putExtra("TRIP_EDIT_MODE", Constants.ADD_FAV_DESTINATION)
                        .putExtra("CAMERA_POSITION", new LatLng(38.072029, 46.295108)), Constants.ADD_FAV_DESTINATION);
            }
        });

        // The first load runs at startup; every later reload comes from a successful insert, edit
        // or delete.
        new GetRecentPlacesTask().execute();

        findViewById(R.id.search_txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onDeleteFavPlaceClicked(FavoritePlace place) {
        // Asks for confirmation first, and only the positive button sends the delete request for
        // this place's id.
        final CustomDialog customDialog = new CustomDialog(FavActivity.this, "حذف آدرس منتخب", "آیا آدرس منتخب را حذف می کنید؟");
        customDialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                new DeleteFavTask(place.getPlace_id()).execute();
            }
        });

        customDialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });

        customDialog.show();
    }

    @Override
    public void onEditFavPlaceClicked(FavoritePlace place) {
        // getX is used as latitude and getY as longitude, matching how InsertFavTask and
        // EditFavTask send the picked latitude as x and longitude as y.
        LatLng latLng = new LatLng(place.getX(), place.getY());
        startActivityForResult(new Intent(this, MapActivity.class)
                .putExtra("TRIP_EDIT_MODE", Constants.EDIT_FAV_DESTINATION)
                .putExtra("CAMERA_POSITION", latLng)
                .putExtra("FAV_ID", place.getPlace_id())
                .putExtra("FAV_NAME", place.getName()), Constants.EDIT_FAV_DESTINATION);
    }

    @Override
    public void onFavPlaceClicked(FavoritePlace place) {

    }

    /**
     * Loads the favorite list. It uses the raw AsyncTask type, so doInBackground and onPostExecute
     * delegate to typed helpers and cast the result.
     */
    private class GetRecentPlacesTask extends AsyncTask {

        private WebServices webServices;

        /**
         * Runs on the background thread. webServices must already be created in onPreExecute.
         */
        protected RecentPlacesResponse fetchRecentPlaces(Object... objects) {
            return webServices.getRecentPlaces();
        }

        protected void handleRecentPlaces(RecentPlacesResponse result) {
            super.onPostExecute(result);
            // A missing list is replaced with an empty one, so the adapter always receives a list
            // and an empty response simply clears the view.
            if (result.getFavorite_addresses() == null)
                result.setFavorite_addresses(new ArrayList());

            favPlacesAdapter.setList(result.getFavorite_addresses());
            favPlacesAdapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRecentPlaces(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRecentPlaces((RecentPlacesResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // The WebServices instance is built here, before doInBackground runs, and is handed to
            // ConnectionManager together with this task, so network failures are reported through
            // the callbacks below.
            webServices = new WebServices();
            new ConnectionManager(webServices, FavActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    // When the activity is finishing, the error dialog is not shown and the
                    // progress bar is left as it is.
                    if (!FavActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    // Retry starts a new task, because an AsyncTask instance can be executed only
                    // once.
                    new GetRecentPlacesTask().execute();
                }
            };
        }
    }

    /**
     * Sends a new favorite with its name and coordinates; the arguments are kept in fields so a
     * retry can resend them unchanged.
     */
    private class InsertFavTask extends AsyncTask {

        private WebServices webServices;
        private String name;
        private double x;
        private double y;

        public InsertFavTask(String name, double x, double y) {
            this.name = name;
            this.x = x;
            this.y = y;
        }

        protected FavTasksResponse insertFavRequest(Object... objects) {
            return webServices.insertFav(name, x, y);
        }

        protected void handleInsertResult(FavTasksResponse result) {
            // The progress bar is hidden whatever the result; only result code 1 triggers a reload
            // of the list.
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result.getResult_code() == 1) {
                new GetRecentPlacesTask().execute();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return insertFavRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleInsertResult((FavTasksResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            webServices = new WebServices();
            new ConnectionManager(webServices, FavActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!FavActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    new InsertFavTask(InsertFavTask.this.name, InsertFavTask.this.x, InsertFavTask.this.y).execute();
                }
            };
        }
    }

    /**
     * Updates an existing favorite, identified by place_id, with a new name and position.
     */
    private class EditFavTask extends AsyncTask {

        private WebServices webServices;
        private int place_id;
        private String name;
        private double x;
        private double y;

        public EditFavTask(int place_id, String name, double x, double y) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.place_id = place_id;
        }

        protected FavTasksResponse editFavRequest(Object... objects) {
            return webServices.editFav(place_id, name, x, y);
        }

        protected void handleEditResult(FavTasksResponse result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Any result code other than 1 leaves the list as it was, without a message.
            if (result.getResult_code() == 1) {
                new GetRecentPlacesTask().execute();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return editFavRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleEditResult((FavTasksResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            webServices = new WebServices();
            new ConnectionManager(webServices, FavActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!FavActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    new EditFavTask(EditFavTask.this.place_id, EditFavTask.this.name, EditFavTask.this.x,
                            EditFavTask.this.y).execute();
                }
            };
        }
    }

    /**
     * Removes the favorite with the given place_id on the server.
     */
    private class DeleteFavTask extends AsyncTask {

        private WebServices webServices;
        private int place_id;

        public DeleteFavTask(int place_id) {
            this.place_id = place_id;
        }

        protected FavTasksResponse deleteFavRequest(Object... objects) {
            return webServices.deleteFav(place_id);
        }

        protected void handleDeleteResult(FavTasksResponse result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // On success the deleted row disappears only through the reload, because the adapter's
            // list is not changed locally.
            if (result.getResult_code() == 1) {
                new GetRecentPlacesTask().execute();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteFavRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleDeleteResult((FavTasksResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            webServices = new WebServices();
            new ConnectionManager(webServices, FavActivity.this, this) {
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!FavActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    // Retries with the same place id captured when the delete was confirmed.
                    new DeleteFavTask(DeleteFavTask.this.place_id).execute();
                }
            };
        }
    }
}
