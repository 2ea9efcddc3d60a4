/*
 * Opens the receipt screen for a trip the backend marks as ended (status 4, paid by credit). It
 * checks that the screen loads and shows the trip's passenger cost and the wallet pay type.
 * Confirming then starts RatingActivity with the same driver and order IDs, moves the backend's
 * trip to status 5, and finishes the receipt.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.trip.RatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

import standin.backend.Account;
import standin.backend.Backend;
import standin.backend.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    @Test
    public void receiptShowsAndConfirmingOpensRating() {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110003");
        Trip trip = backend.startTrip(account);
        // Status and pay method are set on the backend's trip before the screen starts, because
        // the screen identifies the trip only by the two IDs in its intent.
        trip.status = 4;
        trip.payMethod = 1;
        // ReceiptActivity as TripService starts it when the trip ends.
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class,
                new Intent(TestSupport.context(), ReceiptActivity.class)
                        .putExtra("DRIVER_ID", trip.driverId)
                        .putExtra("ORDER_ID", trip.orderId)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get();
        TextView cost = activity.findViewById(R.id.receipt_txt_cost);
        // The cost view stays empty until the backend replies, so a non-empty text is the sign
        // that loading has finished.
        TestSupport.waitFor(() -> cost.length() > 0);
        // The expected amount is the trip's passengerCost, formatted with the default NumberFormat
        // inside the rial_with_value string.
        assertEquals(activity.getString(R.string.rial_with_value, NumberFormat.getInstance().format(trip.passengerCost())),
                cost.getText().toString());
        assertEquals(activity.getString(R.string.pay_with_wallet),
                ((TextView) activity.findViewById(R.id.receipt_txt_pay_type)).getText().toString());

        activity.findViewById(R.id.receipt_btn_submit).performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.driverId, next.getIntExtra("DRIVER_ID", 0));
        assertEquals(trip.orderId, next.getIntExtra("ORDER_ID", 0));
        // Confirming also moves the backend's trip from 4 to 5, and this screen is finishing
        // rather than left in the back stack.
        assertEquals(5, trip.status);
        assertTrue(activity.isFinishing());
    }
}
