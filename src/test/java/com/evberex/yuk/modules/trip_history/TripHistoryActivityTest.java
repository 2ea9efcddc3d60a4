/*
 * Robolectric tests for the trip history list and the detail screen it opens. The first test gives
 * a signed-in account twelve identical trips and checks the total count, a first page of ten
 * followed by the rest after layout, and a tap that is dropped while the list is stale. It then
 * checks the detail screen's driver name, discount text, hidden second destination and map centre.
 * The second test checks the empty state shown for an account with no trips.
 */
package com.evberex.yuk.modules.trip_history;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.yuk.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

import standin.backend.Account;
import standin.backend.Trip;

import static com.evberex.yuk.TestSupport.layOut;
import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.signIn;
import static com.evberex.yuk.TestSupport.text;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {

    @Test
    public void pagesThroughTheHistoryAndShowsATripOnTheMap() {
        Account account = signIn("09145555555");
        // Order ids run from 101 to 112 and driver ids from 701 to 712; every trip has the same
        // route and price.
        for (int i = 1; i <= 12; i++) {
            Trip trip = new Trip();
            trip.orderId = 100 + i;
            trip.driverId = 700 + i;
            trip.x1 = 38.0766;
            trip.y1 = 46.2953;
            trip.x2 = 38.1339;
            trip.y2 = 46.2350;
            trip.cost = 50000;
            trip.rate = 4;
            trip.offer = 20;
            account.history.add(trip);
        }

        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        // The count shows the total of 12 even though the list first holds only the 10 rows of the
        // first page.
        waitFor(() -> "12".equals(text(history, R.id.trip_history_txt_trip_count)));
        RecyclerView list = history.findViewById(R.id.trip_history_rcv);
        assertEquals(10, list.getAdapter().getItemCount());
        // Laying out the list makes it load the next page, which brings the adapter to 12 rows.
        layOut(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // A tap after the list changed (as a new page tells it), before it is laid out again, is
        // dropped.
        list.getAdapter().notifyDataSetChanged();
        // After notifyDataSetChanged and before the next layout, the row positions are not valid,
        // so the tap starts nothing.
        list.getChildAt(0).findViewById(R.id.item_trip_history_ll_root).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());

        layOut(list);
        // Once the list is laid out again, the holder for position 0 accepts the tap and opens
        // TripDetailActivity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_trip_history_ll_root).performClick();
        Intent detail = nextStarted();
        assertEquals(TripDetailActivity.class.getName(), detail.getComponent().getClassName());

        TripDetailActivity screen = Robolectric.buildActivity(TripDetailActivity.class, detail).setup().get();
        // Trip 101 has driver 701, which shows that the first row is the first trip in history.
        assertEquals("راننده 701", text(screen, R.id.trip_history_txt_driver_name));
        // The discount is shown in rials: the cost less what the passenger paid.
        Trip first = account.history.get(0);
        // The default NumberFormat adds grouping separators, so the expected text is formatted the
        // same way as the screen's.
        assertEquals(screen.getString(R.string.rial_with_value, NumberFormat.getInstance().format(first.cost - first.passengerCost())),
                text(screen, R.id.trip_history_txt_off));
        // x3 and y3 were never set, so the second-destination row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.trip_history_ll_second_destination).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.trip_history_map)).getMapAsync(m -> map[0] = m);
        // Once loaded, the map is fitted to the trip's origin and destination pins.
        waitFor(() -> map[0].getCameraPosition().target.latitude != 0);
        LatLng centre = map[0].getCameraPosition().target;
        // The centre is the midpoint of origin and destination: (38.0766 + 38.1339) / 2 = 38.10525
        // and (46.2953 + 46.2350) / 2 = 46.26515.
        assertEquals((38.0766 + 38.1339) / 2, centre.latitude, 1e-6);
        assertEquals((46.2953 + 46.2350) / 2, centre.longitude, 1e-6);
    }

    @Test
    public void noTripsShowTheEmptyState() {
        signIn("09145555556");
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        // A count of 0 confirms that the empty response has arrived before the layout visibility
        // is checked.
        waitFor(() -> "0".equals(text(history, R.id.trip_history_txt_trip_count)));
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_message_layout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.main_layout).getVisibility());
    }
}
