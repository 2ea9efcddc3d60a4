/*
 * Lets the user pick a map point by typing a place search, tapping a recent or favorite place, or
 * managing favorites, then returns the chosen coordinates to the caller. onCreate reads the camera
 * position and a mode number, wires three RecyclerViews, and loads history and favorites. Typing
 * shows a results list and starts a search one second after the last keystroke; clearing the text
 * brings back the history, favorites and map-picker rows. Each network call runs in its own
 * AsyncTask subclass. Every task builds a ConnectionManager whose retry starts a new copy of the
 * task, and every favorite change that returns result code 1 reloads both lists.
 */
package com.evberex.yuk.modules.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evberex.yuk.R;
import com.evberex.yuk.adapter.FavPlacesAdapter;
import com.evberex.yuk.adapter.PlacesAdapter;
import com.evberex.yuk.adapter.RecentPlacesAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.FavTasksResponse;
import com.evberex.yuk.model.FavoritePlace;
import com.evberex.yuk.model.Place;
import com.evberex.yuk.model.PlaceResponse;
import com.evberex.yuk.model.RecentPlace;
import com.evberex.yuk.model.RecentPlacesResponse;
import com.evberex.yuk.model.SearchPlaceResponse;
import com.evberex.yuk.modules.trip.MapActivity;
import com.evberex.yuk.utils.Constants;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * One activity serves as the click listener for the buttons and for all three adapters, so each
 * adapter callback below ends in one of two ways: it hands a LatLng back through setResult and
 * finishes, or it starts a task or a MapActivity screen.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, FavPlacesAdapter.OnItemClickListener, PlacesAdapter.OnItemClickListener, RecentPlacesAdapter.OnItemClickListener {

    private IranSansEditText edtSearch;
    private MaterialProgressBar progressBar;
    private RecyclerView rcvRecentPlaces, rcvPlaces, rcvFavPlaces;
    private RecentPlacesAdapter recentPlacesAdapter;
    private PlacesAdapter placesAdapter;
    private FavPlacesAdapter favPlacesAdapter;
    private IranSansTextView title;
    private MaterialIconTextView point;

    /**
     * Starting map position passed in under "CAMERA_POSITION"; it biases place searches and is
     * where the add-favorite map screen opens.
     */
    private LatLng cameraPosition;
    /**
     * Debounce timer for typed searches; it is replaced on every text change and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cleared in onDestroy; the list-loading tasks check it before touching adapters, because
     * their results can arrive after the screen is gone.
     */
    private boolean activityIsRunning;

    /**
     * Mode from the "SEARCH_STATE" extra: 0 origin, 1 destination, 2 second destination, -1 when
     * the extra is absent.
     */
    private int state;

    /**
     * Switches the screen between two layouts: empty text shows history, favorites and the map and
     * add-favorite rows, while any text shows only the search results list.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Clearing the text empties the results at once, so stale matches do not reappear when
            // the user starts typing again.
            if (s.length() == 0) {
                placesAdapter.setList(new ArrayList<Place>());
                placesAdapter.notifyDataSetChanged();
                rcvRecentPlaces.setVisibility(View.VISIBLE);
                rcvPlaces.setVisibility(View.GONE);
                findViewById(R.id.search_ll_pick_from_map).setVisibility(View.VISIBLE);
                findViewById(R.id.add_fav).setVisibility(View.VISIBLE);
                findViewById(R.id.search_rcv_favs).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.search_ll_pick_from_map).setVisibility(View.GONE);
                findViewById(R.id.add_fav).setVisibility(View.GONE);
                findViewById(R.id.search_rcv_favs).setVisibility(View.GONE);
                rcvRecentPlaces.setVisibility(View.GONE);
                rcvPlaces.setVisibility(View.VISIBLE);

                // Cancelling the pending timer restarts the one-second wait on each keystroke. For
                // example, "a" typed at 0 ms and "ab" at 400 ms cancel the first timer, and a
                // single search for "ab" runs at about 1400 ms.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // Search one second after the user stops typing
                countDownTimer = new CountDownTimer(1 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The text is read again when the timer fires, because a clear after the
                        // last keystroke does not cancel this timer. The field may be empty by
                        // then.
                        if (edtSearch.length() > 0) {
                            new SearchPlaceTask(edtSearch.getText().toString()).execute();
                        } else {
                            placesAdapter.setList(new ArrayList<Place>());
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * The keyboard search key skips the debounce and searches the current text at once; returning
     * true consumes the action, and any other action falls through to default handling.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                new SearchPlaceTask(edtSearch.getText().toString()).execute();
                return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Set before any task starts, so results that arrive in this session are applied to the
        // lists.
        activityIsRunning = true;

        cameraPosition = getIntent().getParcelableExtra("CAMERA_POSITION");
        // The -1 default matches no case in setupView's switch, so the title and point color stay
        // as the layout defines them.
        state = getIntent().getIntExtra("SEARCH_STATE", -1);

        setupView();

        // Fills the recent and favorite lists when the screen opens; the text field starts empty,
        // so those lists are the ones visible.
        new GetRecentPlacesTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone for the list tasks and stops a pending debounce, so no search
        // starts after destruction.
        activityIsRunning = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Must run after setContentView, since every view is looked up from the inflated layout, and
     * after state is read, since the title switch depends on it.
     */
    private void setupView() {

        edtSearch = findViewById(R.id.search_edt);
        progressBar = findViewById(R.id.search_pgb);
        rcvRecentPlaces = findViewById(R.id.search_rcv_recent_places);
        rcvPlaces = findViewById(R.id.search_rcv_places);
        rcvFavPlaces = findViewById(R.id.search_rcv_favs);
        title = findViewById(R.id.title);
        point = findViewById(R.id.point);

        // Each adapter reports clicks back to this activity through the matching interface method
        // below.
        recentPlacesAdapter = new RecentPlacesAdapter();
        recentPlacesAdapter.setOnItemClickListener(this);
        rcvRecentPlaces.setHasFixedSize(true);
        rcvRecentPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvRecentPlaces.setAdapter(recentPlacesAdapter);

        placesAdapter = new PlacesAdapter();
        placesAdapter.setOnItemClickListener(this);
        rcvPlaces.setHasFixedSize(true);
        rcvPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvPlaces.setAdapter(placesAdapter);

        favPlacesAdapter = new FavPlacesAdapter();
        favPlacesAdapter.setOnItemClickListener(this);
        rcvFavPlaces.setHasFixedSize(true);
        rcvFavPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvFavPlaces.setAdapter(favPlacesAdapter);

        edtSearch.addTextChangedListener(textWatcher);
        edtSearch.setOnEditorActionListener(onEditorActionListener);

        findViewById(R.id.search_txt_back).setOnClickListener(this);
        findViewById(R.id.search_ll_pick_from_map).setOnClickListener(this);
        findViewById(R.id.add_fav).setOnClickListener(this);

        // The mode sets the heading text and the color of the point marker. Mode 0 uses black, 1
        // the accent color and 2 deep orange.
        switch (state) {
            case 0:
                title.setText(getResources().getString(R.string.choose_origin));
                point.setTextColor(getResources().getColor(R.color.black));
                break;

            case 1:
                title.setText(getResources().getString(R.string.choose_destination));
                point.setTextColor(getResources().getColor(R.color.colorAccent));
                break;

            case 2:
                title.setText(getResources().getString(R.string.choose_second_destination));
                point.setTextColor(getResources().getColor(R.color.deepOrange700));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent comes back when the map screen closes without returning data, so in that
        // case no favorite request is sent.
        if (data != null) {

            // Both request codes come from MapActivity launches in this class. Each result carries
            // the picked position and the name under the same extras that were sent.
            if (requestCode == Constants.ADD_FAV_DESTINATION) {
                LatLng result = data.getParcelableExtra("CAMERA_POSITION");
                String name = data.getStringExtra("FAV_NAME");
                new InsertFavTask(name, result.latitude, result.longitude).execute();
            }

            if (requestCode == Constants.EDIT_FAV_DESTINATION) {
                LatLng result = data.getParcelableExtra("CAMERA_POSITION");
                String name = data.getStringExtra("FAV_NAME");
                // The favorite id sent in onEditFavPlaceClicked comes back so the server edits the
                // right entry; -1 is used if the extra is missing.
                int id = data.getIntExtra("FAV_ID", -1);
                new EditFavTask(id, name, result.latitude, result.longitude).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Picking from the map and the back arrow share one path, so this screen itself sets no
        // SEARCH_RESULT for either.
        switch (v.getId()) {
            case R.id.search_ll_pick_from_map:
            case R.id.search_txt_back:
                onBackPressed();
                break;

            case R.id.add_fav:
                // The request code is also sent as "TRIP_EDIT_MODE" so the map screen knows it is
                // adding a favorite; onActivityResult later matches the same code.
                startActivityForResult(new Intent(SearchActivity.this, MapActivity.class)
                        .putExtra("TRIP_EDIT_MODE", Constants.ADD_FAV_DESTINATION)
                        .putExtra("CAMERA_POSITION", cameraPosition), Constants.ADD_FAV_DESTINATION);
                break;
        }
    }

    @Override
    public void onPlaceClicked(Place place) {
        // Search results carry only an id, so coordinates are fetched with GetPlaceTask before the
        // result is returned; recent and favorite items already hold X and Y and return at once.
        new GetPlaceTask(place.getPlace_id()).execute();
    }

    @Override
    public void onFavPlaceClicked(FavoritePlace place) {
        // X is used as latitude and Y as longitude, the same mapping the recent-place and
        // search-result paths use.
        setResult(Activity.RESULT_OK, new Intent().putExtra("SEARCH_RESULT", new LatLng(place.getX(), place.getY())));
        finish();
    }

    @Override
    public void onRecentPlaceClicked(RecentPlace place) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("SEARCH_RESULT", new LatLng(place.getX(), place.getY())));
        finish();
    }

    @Override
    public void onDeleteFavPlaceClicked(final FavoritePlace place) {
        // Confirmation dialog with fixed title and message text; the delete request is sent only
        // from the positive button.
        CustomDialog dialog = new CustomDialog(this, "حذف آدرس منتخب", "آیا آدرس منتخب را حذف می کنید؟");
        dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                // The dialog is dismissed before the task starts; a successful delete reloads the
                // lists through DeleteFavTask.
                new DeleteFavTask(place.getPlace_id()).execute();
            }
        });

        dialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onEditFavPlaceClicked(FavoritePlace place) {
        // The map screen opens at the favorite's own position rather than at cameraPosition, and
        // gets its id and name so they can be edited and sent back.
        LatLng latLng = new LatLng(place.getX(), place.getY());
        startActivityForResult(new Intent(SearchActivity.this, MapActivity.class)
                .putExtra("TRIP_EDIT_MODE", Constants.EDIT_FAV_DESTINATION)
                .putExtra("CAMERA_POSITION", latLng)
                .putExtra("FAV_ID", place.getPlace_id())
                .putExtra("FAV_NAME", place.getName()), Constants.EDIT_FAV_DESTINATION);
    }

    /**
     * Resolves a search result id to coordinates under a modal progress dialog, then returns them
     * to the caller and closes this screen.
     */
    private class GetPlaceTask extends AsyncTask<Object, Integer, PlaceResponse> {

        private String placeId;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        private GetPlaceTask(String placeId) {
            this.placeId = placeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SearchActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // The manager is given this task and the web services. On error it hides the progress
            // dialog and shows the dialog it supplies, unless the activity is finishing. Retry
            // starts a new task with the same id, since an AsyncTask instance can execute only
            // once.
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetPlaceTask(placeId).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected PlaceResponse doInBackground(Object... params) {
            // Runs on a worker thread; firstCall holds the actual request so the UI-thread steps
            // stay in onPreExecute and receiveResult.
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(PlaceResponse response) {
            receiveResult(response);
        }

        protected PlaceResponse firstCall(Object... params) {
            return webServices.getPlace(placeId);
        }

        protected void receiveResult(PlaceResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // Ends the search flow with the same "SEARCH_RESULT" extra that recent and favorite
            // clicks use, so the caller handles all three the same way.
            setResult(Activity.RESULT_OK, new Intent().putExtra("SEARCH_RESULT", new LatLng(response.getX(), response.getY())));
            finish();
        }
    }

    /**
     * Sends one text query and replaces the results list with the matches. It is started by the
     * debounce timer, by the keyboard search key, or by a retry.
     */
    private class SearchPlaceTask extends AsyncTask<Object, Integer, SearchPlaceResponse> {

        private String input;

        private WebServices webServices;

        private SearchPlaceTask(String input) {
            this.input = input;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            // Errors hide the inline progress bar instead of a dialog, so the user can keep
            // typing; retry repeats the same query text.
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new SearchPlaceTask(input).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected SearchPlaceResponse doInBackground(Object... params) {
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(SearchPlaceResponse response) {
            receiveResult(response);
        }

        protected SearchPlaceResponse firstCall(Object... params) {
            // The search is biased toward the position passed in at launch, not toward the map
            // position at the time of the search.
            return webServices.searchPlace(input, cameraPosition.latitude, cameraPosition.longitude);
        }

        protected void receiveResult(SearchPlaceResponse response) {
            super.onPostExecute(response);

            // Results that arrive after onDestroy are dropped, so nothing touches the adapter of a
            // destroyed screen.
            if (activityIsRunning) {

                // A missing list is replaced by an empty one, so the adapter always gets a list
                // and a search with no matches simply clears the results.
                if (response.getAddreses() == null)
                    response.setAddreses(new ArrayList<Place>());

                placesAdapter.setList(response.getAddreses());
                placesAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the history and favorite lists in one request. It runs on creation and again after
     * each successful insert, edit or delete of a favorite.
     */
    private class GetRecentPlacesTask extends AsyncTask<Object, Integer, RecentPlacesResponse> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetRecentPlacesTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected RecentPlacesResponse doInBackground(Object... params) {
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(RecentPlacesResponse response) {
            receiveResult(response);
        }

        protected RecentPlacesResponse firstCall(Object... params) {
            return webServices.getRecentPlaces();
        }

        protected void receiveResult(RecentPlacesResponse response) {
            super.onPostExecute(response);

            if (activityIsRunning) {

                // Both lists are replaced with empty ones when absent, so the size check and
                // adapter calls below always have a list to work on.
                if (response.getHistory() == null)
                    response.setHistory(new ArrayList<RecentPlace>());

                if (response.getFavorite_addresses() == null)
                    response.setFavorite_addresses(new ArrayList<FavoritePlace>());

                recentPlacesAdapter.setList(response.getHistory());
                recentPlacesAdapter.notifyDataSetChanged();

                // The favorites view is hidden when there are none. Because the text watcher shows
                // this view whenever the text is cleared, it can reappear empty later.
                if (response.getFavorite_addresses().size() > 0) {
                    rcvFavPlaces.setVisibility(View.VISIBLE);
                    favPlacesAdapter.setList(response.getFavorite_addresses());
                    favPlacesAdapter.notifyDataSetChanged();
                } else {
                    rcvFavPlaces.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a new favorite with the name and coordinates picked on the map screen; x and y hold
     * latitude and longitude.
     */
    private class InsertFavTask extends AsyncTask<Object, Integer, FavTasksResponse> {

        private WebServices webServices;
        private String name;
        private double x, y;

        public InsertFavTask(String name, double x, double y) {
            this.name = name;
            this.x = x;
            this.y = y;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry resends the same name and coordinates, so a failed insert can be
                    // repeated without reopening the map.
                    new InsertFavTask(name, x, y).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected FavTasksResponse doInBackground(Object... params) {
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(FavTasksResponse response) {
            receiveResult(response);
        }

        protected FavTasksResponse firstCall(Object... params) {
            return webServices.insertFav(name, x, y);
        }

        protected void receiveResult(FavTasksResponse response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // Only result code 1 triggers a reload of both lists; any other code just hides the
            // progress bar and leaves the lists as they were.
            if (response.getResult_code() == 1)
                new GetRecentPlacesTask().execute();
        }
    }

    /**
     * Updates the favorite with the given id to a new name and position, then reloads the lists on
     * success, the same way InsertFavTask does.
     */
    private class EditFavTask extends AsyncTask<Object, Integer, FavTasksResponse> {

        private WebServices webServices;
        private int place_id;
        private String name;
        private double x, y;

        public EditFavTask(int place_id, String name, double x, double y) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.place_id = place_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new EditFavTask(place_id, name, x, y).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected FavTasksResponse doInBackground(Object... params) {
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(FavTasksResponse response) {
            receiveResult(response);
        }

        protected FavTasksResponse firstCall(Object... params) {
            // The id is the one that came back from the map screen's "FAV_ID" extra in
            // onActivityResult.
            return webServices.editFav(place_id, name, x, y);
        }

        protected void receiveResult(FavTasksResponse response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            if (response.getResult_code() == 1)
                new GetRecentPlacesTask().execute();
        }
    }

    /**
     * Removes a favorite by id after the user confirms in onDeleteFavPlaceClicked; the list change
     * shows only after the reload that follows.
     */
    private class DeleteFavTask extends AsyncTask<Object, Integer, FavTasksResponse> {

        private WebServices webServices;
        private int place_id;

        public DeleteFavTask(int place_id) {
            this.place_id = place_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {

                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new DeleteFavTask(place_id).execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected FavTasksResponse doInBackground(Object... params) {
            return firstCall(params);
        }

        @Override
        protected void onPostExecute(FavTasksResponse response) {
            receiveResult(response);
        }

        protected FavTasksResponse firstCall(Object... params) {
            return webServices.deleteFav(place_id);
        }

        protected void receiveResult(FavTasksResponse response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // On success, GetRecentPlacesTask fetches both lists again, and that reload hides the
            // favorites view if the last favorite was deleted.
            if (response.getResult_code() == 1)
                new GetRecentPlacesTask().execute();
        }
    }
}
