/*
 * Keeps a trip in sync with the server while the trip runs. onCreate starts fused location updates
 * every 2 seconds, and onLocationChanged stores the latest position in myLocation. onStartCommand
 * stores the driver and order ids, moves the service to the foreground and starts a single
 * SetTravelTask. Each task sends the position and ids through WebServices; its onPostExecute acts
 * on the result code by broadcasting, notifying, opening a screen or stopping, then schedules the
 * next task no sooner than 3 seconds after the previous one began. serviceIsAlive, cleared in
 * onDestroy and stopService, is what ends that polling chain.
 */
package com.evberex.yuk.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.evberex.yuk.R;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.SetTravelResponse;
import com.evberex.yuk.model.TripMessage;
import com.evberex.yuk.modules.finance.ReceiptActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.modules.trip.TripActivity;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.Constants;

public class TripService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Channel used by both notification builders; on API 26+ it is registered in onCreate, and
     * only when both location permissions are granted.
     */
    String channelId = "com.evberex.evberex";
    String channelName = "Channel One";
    NotificationChannel notificationChannel = null;

    /**
     * Id shared by every showNotification call, so each trip event replaces the one before it and
     * the cancel calls in onPostExecute remove it; the ongoing foreground notification uses the
     * separate id 400 and those cancels leave it alone.
     */
    private final int NOTIFICATION_ID = 1000;

    /**
     * Guards onStartCommand so that repeated starts or redelivered intents begin only one polling
     * chain per service instance.
     */
    private boolean taskFirstTimeExecuted;
    /**
     * Checked in onPostExecute and in the delayed Runnable; once false, the next result releases
     * location updates instead of polling again.
     */
    private boolean serviceIsAlive;

    /**
     * Result code of the last non-null response, starting at 0; codes 2 and 3 notify only when
     * they differ from it, e.g. responses 2, 2, 3 give one arrived and one started notification.
     */
    private int lastStatus;
    /**
     * Start time of the latest request, set in onPreExecute and used by onPostExecute to pace the
     * next one.
     */
    private long lastRequestTime;

    private int driverId, orderId;
    /**
     * Starts as (0, 0), so requests sent before the first fix report that point; written on the
     * main thread by onLocationChanged and read by doInBackground on a pool thread.
     */
    private LatLng myLocation;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    /**
     * Stops location updates and drops the client and request; exceptions are printed and
     * swallowed so teardown does not propagate them to onDestroy or onPostExecute.
     */
    private void destroyService() {
        try {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
            }

            locationRequest = null;
            // destroy all resources
            googleApiClient = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a one-line inbox-style notification with the app's beep sound. The current time used
     * as request code with FLAG_CANCEL_CURRENT gives each tap target its own PendingIntent, and a
     * null intent leaves the notification with no tap action.
     */
    private void showNotification(String title, String body, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(body);
        builder.setStyle(inboxStyle);

        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notification_beep))
                .setWhen(System.currentTimeMillis());

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only if both permissions still hold when the client connects;
        // otherwise polling goes on with the last stored position.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
            LocationServices
                    .FusedLocationApi
                    .requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceIsAlive = true;
        myLocation = new LatLng(0.0, 0.0);

        // Without both permissions nothing is set up: no client, no location request and no
        // channel, and googleApiClient stays null, which onStartCommand checks.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            locationRequest = new LocationRequest();
            // A 2-second fix interval is shorter than the 3-second polling gap, so each request
            // usually carries a fresh position.
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(2000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // IMPORTANCE_HIGH lets trip events appear as heads-up alerts.
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared before teardown so a task still in flight sees the service as dead and does not
        // start another request.
        serviceIsAlive = false;
        destroyService();
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ids default to 0 when the extra is missing; START_REDELIVER_INTENT below makes the
        // system resend this intent if the process is killed, so the ids survive a restart.
        driverId = intent.getIntExtra(Constants.DRIVER_ID, 0);
        orderId = intent.getIntExtra(Constants.ORDER_ID, 0);

        // The ongoing notification is built here, where the ids are known, so its tap opens this
        // trip. googleApiClient is set in onCreate only when both location permissions are granted.
        if (googleApiClient != null) {
            Intent notificationIntent = new Intent(this, TripActivity.class)
                    .putExtra(Constants.DRIVER_ID, driverId)
                    .putExtra(Constants.ORDER_ID, orderId)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getBaseContext(), channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.you_are_in_trip))
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).build();

            // Foreground id 400 keeps the service running; tapping the notification reopens
            // TripActivity for this trip in a fresh task.
            startForeground(400, notification);
        }

        if (!taskFirstTimeExecuted) {
            new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            taskFirstTimeExecuted = true;
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean stopService(Intent name) {
        serviceIsAlive = false;
        return super.stopService(name);
    }

    /**
     * One server round trip; each instance starts the next from onPostExecute, so only one request
     * is in flight at a time.
     */
    private class SetTravelTask extends AsyncTask<Location, Integer, SetTravelResponse> {

        private WebServices webServices;

        @Override
        protected SetTravelResponse doInBackground(Location... locations) {
            return webServices.setTravel(myLocation.latitude, myLocation.longitude, driverId, orderId);
        }

        @Override
        protected void onPostExecute(final SetTravelResponse setTravelResponse) {
            super.onPostExecute(setTravelResponse);

            // Once the service is dead the result is dropped and location updates are released,
            // which ends the chain.
            if (serviceIsAlive) {
                // A null response changes nothing, not even lastStatus, but polling still
                // continues below.
                if (setTravelResponse != null) {
                    final int resultCode = setTravelResponse.getResult_code();

                    // Any negative code stops the trip and restarts the app from the splash screen
                    // in a cleared task.
                    if (resultCode < 0) {
                        NotificationManagerCompat.from(getApplicationContext()).cancel(NOTIFICATION_ID);
                        stopSelf();
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else
                        switch (resultCode) {
                            // Code 1 only forwards the response to local receivers of
                            // SET_TRAVEL_ACTION.
                            case 1: {
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                                        new Intent(Constants.SET_TRAVEL_ACTION)
                                                .putExtra(Constants.TRAVEL_DATA, setTravelResponse));
                                break;
                            }
                            case 2: {
                                // Notifies only on the transition into this status, while the
                                // broadcast below goes out on every poll.
                                if (resultCode != lastStatus) {
                                    Intent intent = new Intent(getApplicationContext(), TripActivity.class)
                                            .putExtra(Constants.DRIVER_ID, driverId)
                                            .putExtra(Constants.ORDER_ID, orderId)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    showNotification(
                                            getString(R.string.driver_arrived),
                                            setTravelResponse.getResult_msg(), intent);
                                }

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                                        new Intent(Constants.SET_TRAVEL_ACTION)
                                                .putExtra(Constants.TRAVEL_DATA, setTravelResponse));
                                break;
                            }
                            case 3: {
                                if (resultCode != lastStatus) {
                                    Intent intent = new Intent(getApplicationContext(), TripActivity.class)
                                            .putExtra(Constants.DRIVER_ID, driverId)
                                            .putExtra(Constants.ORDER_ID, orderId)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    showNotification(
                                            getString(R.string.trip_started),
                                            setTravelResponse.getResult_msg(), intent);
                                }

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                                        new Intent(Constants.SET_TRAVEL_ACTION)
                                                .putExtra(Constants.TRAVEL_DATA, setTravelResponse));
                                break;
                            }
                            // Code 4 ends the trip: opens the receipt for this driver and order
                            // and stops the service.
                            case 4: {
                                NotificationManagerCompat.from(getApplicationContext()).cancel(NOTIFICATION_ID);
                                Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class)
                                        .putExtra(Constants.DRIVER_ID, driverId)
                                        .putExtra(Constants.ORDER_ID, orderId)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                stopSelf();
                                break;
                            }
                            // Code 6 posts the cancellation notification and opens the main screen
                            // using the same intent.
                            case 6: {
                                NotificationManagerCompat.from(getApplicationContext()).cancel(NOTIFICATION_ID);
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                showNotification(
                                        getString(R.string.trip_canceled),
                                        setTravelResponse.getResult_msg(), intent);
                                startActivity(intent);
                                stopSelf();
                                break;
                            }
                            // Code 7 stops and returns to the splash screen without cancelling the
                            // event notification.
                            case 7: {
                                stopSelf();
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                break;
                            }
                            // Code 9 shows a server message whose tap opens its link in
                            // WebViewActivity; it also sets lastStatus to 9, so a following 2 or 3
                            // notifies again. Codes 0, 5, 8 and above 9 match no case.
                            case 9: {
                                TripMessage message = setTravelResponse.getMessage();
                                showNotification(message.getTitle(), message.getBody(),
                                        new Intent(getApplicationContext(), WebViewActivity.class)
                                                .putExtra(Constants.URL, message.getLink()));
                                break;
                            }
                        }

                    // Recorded after the switch so that the comparisons above see the previous
                    // code.
                    lastStatus = resultCode;
                }

                final long currentTime = System.currentTimeMillis();
                // Time since this request began in onPreExecute; e.g. 800 ms gives a delay of 2200
                // ms, so requests start at most every 3 seconds, while a 3500 ms request is
                // followed at once.
                final long durationBetweenLastRequest = currentTime - lastRequestTime;

                if (durationBetweenLastRequest >= 3000)
                    new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked because the service may have died during the wait.
                            if (serviceIsAlive)
                                new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 3000 - durationBetweenLastRequest);
                // Overwritten by the next task's onPreExecute, which is the time the pacing really
                // measures from.
                lastRequestTime = currentTime;
            } else destroyService();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground and marks when this request began.
            lastRequestTime = System.currentTimeMillis();
            webServices = new WebServices();
        }
    }
}
