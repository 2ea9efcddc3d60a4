/*
 * Fetches a referral message and code from the server when the screen opens, shows them, and lets
 * the user copy the code or share the message. onCreate inflates the layout, wires the three click
 * targets and gets the clipboard service, then starts GetFreeTripTask. The task shows a progress
 * dialog and sets up failure callbacks on the main thread. It then calls getFreeTrip on a worker
 * thread, and back on the main thread it stores the response in freeTripResponse and fills both
 * text views. The share button reads freeTripResponse, which stays null until a response has been
 * handled.
 */
package com.evberex.yuk.modules.free_trip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.Toast;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.FreeTripResponse;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.evberex.yuk.widgets.IranSansTextView;

public class FreeTripActivity extends BaseActivity implements View.OnClickListener {

    private IranSansTextView txtMessage, txtCode;
    /**
     * Last response handled by GetFreeTripTask; the screen shows its getResult_msg and
     * getReferral_code, while sharing sends its getMessage text.
     */
    private FreeTripResponse freeTripResponse;
    private ClipboardManager clipboardManager;


    /**
     * Looks up views in the layout set by setContentView, so onCreate must call this after
     * inflating it.
     */
    private void setupView() {
        txtMessage = findViewById(R.id.free_trip_txt_message);
        txtCode = findViewById(R.id.free_trip_txt_code);

        findViewById(R.id.free_trip_txt_back).setOnClickListener(this);
        findViewById(R.id.free_trip_btn_copy).setOnClickListener(this);
        findViewById(R.id.free_trip_btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.free_trip_txt_back:
                onBackPressed();
                break;

            case R.id.free_trip_btn_copy: {
                // Copies the text the code view currently shows rather than reading
                // freeTripResponse, so before the fetch completes it copies the view's initial
                // text.
                ClipData clipData = ClipData.newPlainText("Tripster referral code", txtCode.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(FreeTripActivity.this, R.string.copied,
                        Toast.LENGTH_SHORT).show();
            }
            break;


            case R.id.free_trip_btn_share:
                // Sends the server's message, not only the bare code, as plain text through the
                // system chooser.
                ShareCompat.IntentBuilder
                        .from(FreeTripActivity.this)
                        .setChooserTitle(getString(R.string.share))
                        .setType("text/plain")
                        .setSubject(null)
                        .setText(freeTripResponse.getMessage())
                        .startChooser();
                break;


        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trip);

        setupView();

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        new GetFreeTripTask().execute();


    }


    private class GetFreeTripTask extends AsyncTask<Object, Void, FreeTripResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected FreeTripResponse doInBackground(Object... params) {
            return fetchFreeTrip(params);
        }

        @Override
        protected void onPostExecute(FreeTripResponse response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(FreeTripActivity.this);
            progressDialog.show();


            webServices = new WebServices();

            // The instance is not stored here; its overrides decide what happens when this request
            // fails and which action follows the error dialog's Exit or Retry.
            new ConnectionManager(webServices, FreeTripActivity.this, this) {


                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    // Skipped while the activity is finishing, since a dialog can't be shown on a
                    // window that is going away.
                    if (!FreeTripActivity.this.isFinishing()) {
                        GetFreeTripTask.this.progressDialog.dismiss();
                        errorDialog.show();
                    }

                }

                @Override
                public void onExitSelected() {
                    FreeTripActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // Starts a fresh task because an AsyncTask instance can execute only once; the
                    // new task brings its own progress dialog.
                    new GetFreeTripTask().execute();
                }
            };
        }


        protected FreeTripResponse fetchFreeTrip(Object[] param) {
            return webServices.getFreeTrip();
        }


        protected void handleResponse(FreeTripResponse response) {
            super.onPostExecute(response);
            freeTripResponse = response;

            txtMessage.setText(response.getResult_msg());
            txtCode.setText(response.getReferral_code());

            // Dismissed only after both views are filled.
            progressDialog.dismiss();
        }
    }

}
