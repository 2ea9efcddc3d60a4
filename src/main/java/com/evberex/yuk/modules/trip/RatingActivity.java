/*
 * Lets the passenger rate the driver of one order and send that rating to the server. onCreate
 * reads the driver and order ids from the launching intent and wires the views. It then runs
 * GetRatingInfoTask to fill in the driver's name and photo. The submit button checks the star
 * count and, for a low rating with no text, asks for a reason through LowRatingDialog.
 * PostRatingTask then sends driverId, orderId, the stars and the description field it shares with
 * onClick, and after its response the app restarts from SplashActivity in a fresh task.
 */
package com.evberex.yuk.modules.trip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.RatingInfoResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansEditText;
import com.evberex.yuk.widgets.IranSansTextView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

    private IranSansTextView txtDriverName;
    private CircularImageView imgDriver;
    private MaterialRatingBar ratingBar;
    private IranSansEditText edtDescription;

    /**
     * Read from the DRIVER_ID and ORDER_ID intent extras in onCreate and set to 0 when an extra is
     * absent; both tasks send them to the server.
     */
    private int driverId;
    private int orderId;

    /**
     * Set in onClick from the text box or from a chosen low-rating reason, then read by
     * PostRatingTask on its background thread, which replaces an empty value with a fixed default
     * text.
     */
    private String description;

    private void setupView() {
        txtDriverName = findViewById(R.id.rating_txt_driver_name);
        imgDriver = findViewById(R.id.rating_img_driver);
        ratingBar = findViewById(R.id.rating_bar);
        edtDescription = findViewById(R.id.rating_edt_description);
        // Only the submit button gets a listener; the other views are read at submit time or
        // filled by GetRatingInfoTask.
        findViewById(R.id.rating_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id. rating_btn_submit:
                // Captured before validation so that the low-rating path can overwrite it with the
                // chosen reason's title.
                description = edtDescription.getText().toString();
                // A rating below 1 means no star was chosen, so a message dialog is shown and
                // nothing is sent.
                if (ratingBar.getRating() < 1) {
                    CustomDialog dialog = new CustomDialog(this, null, getString(R.string.at_least_fill_one_star));
                    dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(@NonNull CustomDialog customDialog) {
                            customDialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else if (ratingBar.getRating() < 4 && edtDescription.length() == 0) {
                    // Reached for ratings below 4 with an empty text box, for example 2 stars and
                    // no text: the tapped reason's title becomes the description and posting
                    // starts from the dialog callback. A rating of 4 or more, or any typed text,
                    // goes to the else branch instead.
                    new LowRatingDialog(this) {
                        @Override
                        public void onReasonClicked(String title) {
                            description = title;
                            new PostRatingTask().execute();
                        }
                    }.show();
                }
                else {
                    new PostRatingTask().execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);

        setupView();
        // setupView must run first because this task's onPostExecute writes into txtDriverName and
        // imgDriver.
        new GetRatingInfoTask().execute();
    }

    /**
     * Shows a progress dialog, fetches the driver's name and image for driverId and orderId on a
     * background thread, and binds them.
     */
    private class GetRatingInfoTask extends AsyncTask<Void, Void, RatingInfoResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(RatingActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // The ConnectionManager is built around the same WebServices instance and this task,
            // and its callbacks handle failure. Unless the activity is finishing, it hides the
            // progress dialog and shows the error dialog; otherwise it closes the screen or
            // retries. A retry builds a new task because an AsyncTask can be executed only once.
            new ConnectionManager(webServices, RatingActivity.this, this) {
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
                    new GetRatingInfoTask().execute();
                }
            };
        }

        @Override
        protected RatingInfoResponse doInBackground(Void... voids) {
            return webServices.getRatingInfo(driverId, orderId);
        }

        @Override
        protected void onPostExecute(RatingInfoResponse ratingInfoResponse) {
            super.onPostExecute(ratingInfoResponse);
            txtDriverName.setText(ratingInfoResponse.getDriver_name());
            // The application context is used for Glide; the photo is resized to 256x256, shows a
            // placeholder until loaded and skips the fade-in animation.
            Glide.with(getApplicationContext()).load(ratingInfoResponse.getImage()).apply(new RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .override(256, 256)
                    .dontAnimate()
            ).into(imgDriver);
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a progress dialog, posts the rating and description, then restarts the app at
     * SplashActivity.
     */
    private class PostRatingTask extends AsyncTask<Void, Void, SimpleResponse> {

        private CircularProgressDialog progressDialog;

        private WebServices webServices;

        private float rating;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(RatingActivity.this);
            progressDialog.show();
            // The star value is read here on the UI thread so that doInBackground never touches
            // the rating bar.
            rating = ratingBar.getRating();
            webServices = new WebServices();
            new ConnectionManager(webServices, RatingActivity.this, this) {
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
                    new PostRatingTask().execute();
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Void... voids) {
            // This writes the shared description field, so a retry after an error sends the same
            // default text.
            if (description.length() == 0)
                description = "\u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u0636\u06cc";
            return webServices.postRating(driverId, orderId, rating, description);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            progressDialog.dismiss();
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
            // this rating screen.
            startActivity(new Intent(getApplicationContext(), SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
