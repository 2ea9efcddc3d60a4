/*
 * Robolectric tests for rating a finished trip with RatingActivity. open() creates a signed-in
 * account with a trip at status 5, launches RatingActivity with the trip's driver and order ids as
 * extras, and waits until the driver's name has loaded. rate() sets the stars and submits; the
 * tests then read the trip fields the backend stored and the dialogs that were shown.
 */
package com.evberex.yuk.modules.trip;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import standin.backend.Account;
import standin.backend.Backend;
import standin.backend.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    /**
     * Kept from open() so that the tests can inspect the requests and the stored rating.
     */
    private Backend backend;
    private Trip trip;

    /** RatingActivity as ReceiptActivity starts it, once the driver's name has come. */
    private RatingActivity open() {
        backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110001");
        trip = backend.startTrip(account);
        // Status 5 is the trip state that the splash screen routes to RatingActivity.
        trip.status = 5;
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class,
                new Intent(TestSupport.context(), RatingActivity.class)
                        .putExtra("DRIVER_ID", trip.driverId)
                        .putExtra("ORDER_ID", trip.orderId)).setup().get();
        TextView name = activity.findViewById(R.id.rating_txt_driver_name);
        // Waiting for the driver's name ensures that the screen's loading request has finished
        // before any rating is submitted.
        TestSupport.waitFor(() -> name.length() > 0);
        return activity;
    }

    /**
     * Sets the rating bar directly and submits; a star count of 0 is passed through unchanged.
     */
    private static void rate(RatingActivity activity, int stars) {
        ((MaterialRatingBar) activity.findViewById(R.id.rating_bar)).setRating(stars);
        activity.findViewById(R.id.rating_btn_submit).performClick();
    }

    @Test
    public void lowRatingSendsTheChosenReasonThenSplash() {
        RatingActivity activity = open();
        rate(activity, 2);
        // Two stars opens the low-rating dialog, and picking its third reason submits at once.
        Button reason = ShadowDialog.getLatestDialog().findViewById(R.id.low_rating_btn_3);
        reason.performClick();

        Intent next = TestSupport.nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The label of the chosen reason button is stored as the review text.
        assertEquals(reason.getText().toString(), trip.review);
        assertEquals(2f, trip.rate, 0f);
        assertTrue(activity.isFinishing());
        // The progress dialog closes before the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noStarIsRefusedAndAHighRatingNeedsNoReason() {
        RatingActivity activity = open();
        // Zero stars is refused with a message dialog and no save_rate request.
        rate(activity, 0);
        Dialog refusal = ShadowDialog.getLatestDialog();
        TextView message = refusal.findViewById(R.id.dialog_txt_message);
        assertEquals(activity.getString(R.string.at_least_fill_one_star), message.getText().toString());
        assertFalse(backend.actions().contains("save_rate"));

        // The refusal is dismissed first so that the next submit starts from a clean screen.
        refusal.dismiss();
        rate(activity, 5);
        // Drains the started activity so that the submit finishes before the stored review is
        // read.
        TestSupport.nextStarted();
        // Five stars needs no reason, and a fixed review text is saved instead.
        assertEquals("\u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u0636\u06cc", trip.review);
    }
}
