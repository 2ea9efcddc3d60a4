/*
 * Robolectric tests for TripService as the backend trip it was started for moves through its
 * polled statuses. Before each test, a trip is started for a signed-in passenger and both location
 * permissions are granted. A local receiver is set to count SET_TRAVEL broadcasts, and the service
 * is created and started with the trip's driver and order ids; after each test it is destroyed.
 * Tests change fields of the shared Trip object, then wait while the service polls. They check the
 * notification with id 1000, the activity each notification opens, and the activities the service
 * starts.
 */
package com.evberex.yuk.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evberex.yuk.R;
import com.evberex.yuk.modules.finance.ReceiptActivity;
import com.evberex.yuk.modules.main.MainActivity;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.modules.trip.TripActivity;
import com.evberex.yuk.modules.web_view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


import standin.backend.Backend;
import standin.backend.Trip;

import static com.evberex.yuk.TestSupport.backend;
import static com.evberex.yuk.TestSupport.context;
import static com.evberex.yuk.TestSupport.signIn;
import static com.evberex.yuk.TestSupport.waitPolling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripServiceTest {

    private Application app;
    private NotificationManager notifications;
    private Trip trip;
    private ServiceController<TripService> service;
    /**
     * Count of SET_TRAVEL broadcasts; tests wait for an exact value so one poll's effect can be
     * told from the next.
     */
    private int broadcasts;

    @Before
    public void startService() {
        app = (Application) context();
        // Granted before the service is built below, so it starts with both location permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend backend = backend();
        trip = backend.startTrip(signIn("09142222222"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("com.evberex.evberex.SET_TRAVEL"));
        Intent intent = new Intent(app, TripService.class)
                .putExtra("DRIVER_ID", trip.driverId).putExtra("ORDER_ID", trip.orderId);
        // The service must be created before startCommand; the arguments are no flags and start id
        // 1.
        service = Robolectric.buildService(TripService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** The next activity the service starts, letting its polls run. */
    private Intent nextStartedPolling() {
        // One-element array because the lambda may only write to an effectively final local; it
        // holds the last activity read, non-null once the condition held.
        final Intent[] next = new Intent[1];
        waitPolling(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private Notification status() {
        return shadowOf(notifications).getNotification(1000);
    }

    /** The activity a notification opens, checked to be the given one for this trip. */
    private Intent opens(Notification notification, Class<?> activity) {
        // Reads the Intent saved in the notification's PendingIntent and fails the test unless it
        // targets the given activity class.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertThisTrip(Intent intent) {
        // getIntExtra defaults to 0, so a missing extra fails unless the trip's own id is 0.
        assertEquals(trip.driverId, intent.getIntExtra("DRIVER_ID", 0));
        assertEquals(trip.orderId, intent.getIntExtra("ORDER_ID", 0));
    }

    @Test
    public void statusNotificationsAndTheOngoingOneOpenThisTrip() {
        assertThisTrip(opens(shadowOf(service.get()).getLastForegroundNotification(), TripActivity.class));

        // 2, driver arrived: notified once, broadcast on every poll.
        waitPolling(() -> broadcasts == 1);
        assertEquals(app.getString(R.string.driver_arrived), status().extras.getString(Notification.EXTRA_TITLE));
        assertThisTrip(opens(status(), TripActivity.class));
        notifications.cancel(1000);
        // Set back to 1 so the next poll reports the driver arrived again; with 1000 cancelled,
        // the assertNull shows no second notification while the broadcast count still rises.
        trip.status = 1;
        waitPolling(() -> broadcasts == 2);
        assertNull(status());

        // 9, a message: its page opens from the notification.
        trip.noteTitle = "پیام";
        trip.noteBody = "متن پیام";
        trip.noteLink = "http://127.0.0.1/web/note";
        waitPolling(() -> status() != null);
        assertEquals("پیام", status().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://127.0.0.1/web/note", opens(status(), WebViewActivity.class).getStringExtra("URL"));

        // 3, trip started.
        trip.status = 2;
        waitPolling(() -> broadcasts == 3);
        assertEquals(app.getString(R.string.trip_started), status().extras.getString(Notification.EXTRA_TITLE));
        assertThisTrip(opens(status(), TripActivity.class));

        // 4, trip ended: the receipt for this trip, and the service stops.
        Intent receipt = nextStartedPolling();
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertThisTrip(receipt);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aTripCancelledByTheDriverOrGoneLeavesTheTrip() {
        // Flagged on the shared trip; the next poll must send the passenger to MainActivity, post
        // a trip-cancelled notification that also opens MainActivity, and stop the service.
        trip.cancelledByDriver = true;
        Intent main = nextStartedPolling();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(app.getString(R.string.trip_canceled), status().extras.getString(Notification.EXTRA_TITLE));
        opens(status(), MainActivity.class);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The trip is gone now: the next poll answers 7 and the app starts over.
        assertEquals(SplashActivity.class.getName(), nextStartedPolling().getComponent().getClassName());
    }
}
