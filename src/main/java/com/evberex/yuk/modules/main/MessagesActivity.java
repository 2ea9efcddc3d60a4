/*
 * Loads the user's messages from the server and shows them in a vertical list, or an empty-state
 * layout when there are none. onCreate measures the screen width in pixels, creates the adapter
 * with it, wires the back button, then starts GetMessagesTask. The task shows a progress dialog
 * and sets up failure callbacks on the main thread, and calls getMessages on a worker thread. When
 * the response returns, it resets the stored message count and raises
 * MainActivity.setReservationViewNeed before filling the list. screenWidth is shared between
 * adapter creation and the later append.
 */
package com.evberex.yuk.modules.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.evberex.yuk.R;
import com.evberex.yuk.adapter.MessagesAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.MessagesResponse;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;

public class MessagesActivity extends AppCompatActivity {


    private MessagesAdapter messagesAdapter;
    /**
     * Display width in pixels, set in onCreate before the task starts; handleMessages passes it
     * again to append.
     */
    int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         screenWidth = displayMetrics.widthPixels;

        RecyclerView rcvMessages = findViewById(R.id.messages_rcv);

        // Created before any data arrives; handleMessages adds the fetched messages later through
        // append.
        messagesAdapter = new MessagesAdapter(getBaseContext(), screenWidth);

        rcvMessages.setHasFixedSize(true);
        rcvMessages.setLayoutManager(new LinearLayoutManager(MessagesActivity.this, LinearLayoutManager.VERTICAL, false));
        rcvMessages.setAdapter(messagesAdapter);

        findViewById(R.id.messages_txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new GetMessagesTask().execute();
    }


    private class GetMessagesTask extends AsyncTask<Object, Void, MessagesResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;
        private ProfileManager profileManager;

        @Override
        protected MessagesResponse doInBackground(Object... params) {
            return fetchMessages(params);
        }

        @Override
        protected void onPostExecute(MessagesResponse response) {
            handleMessages(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MessagesActivity.this);
            progressDialog.show();

            // Created here on the main thread and used by handleMessages to reset the stored
            // count.
            profileManager = new ProfileManager(getBaseContext());

            webServices = new WebServices();

            new ConnectionManager(webServices, MessagesActivity.this, this) {


                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    GetMessagesTask.this.progressDialog.dismiss();
                    errorDialog.show();
                }

                @Override
                public void onExitSelected() {
                    MessagesActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // Retries with a new task instance, which repeats the progress dialog and
                    // callback setup.
                    new GetMessagesTask().execute();
                }
            };
        }


        protected MessagesResponse fetchMessages(Object[] param) {
            return webServices.getMessages();
        }


        protected void handleMessages(MessagesResponse response) {
            super.onPostExecute(response);
            // Runs for every handled response, even one with no messages: the stored count becomes
            // 0 and MainActivity is flagged before the list is checked.
            profileManager.saveMessageCount(0);
            MainActivity.setReservationViewNeed = true;
            Log.e("messages", new Gson().toJson(response));

            Log.e("pref_messages_count", profileManager.getMessageCount() + "");
            // For example, 5 messages hide the empty-state layout and go to the adapter; 0
            // messages show it and leave the adapter unchanged.
            if (response.getMessages().size() > 0) {
                findViewById(R.id.no_message_layout).setVisibility(View.GONE);
                messagesAdapter.append(response.getMessages(), getBaseContext(), screenWidth);
                profileManager.saveMessageCount(0);
                MainActivity.setReservationViewNeed = true;
            } else {
                findViewById(R.id.no_message_layout).setVisibility(View.VISIBLE);
            }
            // Reached on both branches, so the progress dialog closes whether or not messages came
            // back.
            progressDialog.dismiss();
        }
    }
}
