/*
 * Runs the in-trip payment screen with the extras the trip screen gives it: cost, pay method,
 * offer, driver, order, service and the in-trip flag, plus a stored credit balance saved before
 * launch. Choosing credit changes the trip's pay method on the backend, and a discount code sets
 * the trip's offer. Back then hands both to the caller in a RESULT_OK intent. When stored credit
 * is below the cost, the credit choice opens the top-up dialog filled with the shortfall instead.
 * Service 7 disables both payment choices.
 */
package com.evberex.yuk.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Account;
import standin.backend.Backend;
import standin.backend.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private Backend backend;
    private Trip trip;

    /** PaymentActivity as TripActivity starts it during a cash trip, with this stored credit. */
    private PaymentActivity open(int cost, int credit, int service) {
        // The screen starts on cash (PAY_METHOD 2) with no offer. The credit is saved to
        // ProfileManager before the activity is built, so it is already in place when the screen
        // compares it with COST.
        backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110002");
        trip = backend.startTrip(account);
        new ProfileManager(TestSupport.context()).saveCredit(credit);
        Intent intent = new Intent(TestSupport.context(), PaymentActivity.class)
                .putExtra("COST", cost)
                .putExtra("PAY_METHOD", 2)
                .putExtra("OFFER", 0)
                .putExtra("DRIVER_ID", trip.driverId)
                .putExtra("ORDER_ID", trip.orderId)
                .putExtra("SERVICE", service)
                .putExtra("IS_IN_TRIP", true);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    @Test
    public void payFromCreditAndApplyADiscountDuringTheTrip() {
        PaymentActivity activity = open(50000, 80000, 1);
        activity.findViewById(R.id.creditLayout).performClick();
        TextView creditSelect = activity.findViewById(R.id.credit_select);
        // 80,000 of credit covers the 50,000 cost, so the click switches the method outright. The
        // wait is on the check-circle icon because the switch completes asynchronously.
        TestSupport.waitFor(() -> creditSelect.getText().toString().equals(activity.getString(R.string.mi_check_circle)));
        assertEquals(1, trip.payMethod);

        activity.findViewById(R.id.pay_ll_discount).performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.discount_edt_code)).setText("OFF20");
        discount.findViewById(R.id.discount_btn_submit).performClick();
        TestSupport.waitFor(() -> !discount.isShowing());
        // The code OFF20 sets the trip's offer to 20. The status line shows the discount string
        // for 20, with a percent sign that comes from outside the resource.
        assertEquals(20, trip.offer);
        TextView status = activity.findViewById(R.id.pay_txt_discount_status);
        assertEquals(activity.getString(R.string.amount_of_applied_discount_for_this_trip, 20) + "%", status.getText().toString());

        // Back is how the screen returns its choices: the result intent carries PAY_METHOD 1 and
        // OFFER 20, in place of the 2 and 0 it was started with.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("PAY_METHOD", 0));
        assertEquals(20, result.getIntExtra("OFFER", 0));
    }

    @Test
    public void shortCreditOpensTheTopUpForTheShortfallAndLineServiceIsCreditOnly() {
        // With 20,000 of credit against a 50,000 cost, the shortfall is 50,000 − 20,000 = 30,000.
        // The top-up dialog's amount field already holds it, grouped with a comma.
        PaymentActivity activity = open(50000, 20000, 1);
        activity.findViewById(R.id.creditLayout).performClick();
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertEquals("30,000", ((EditText) topUp.findViewById(R.id.increase_credit_edt_amount)).getText().toString());
        // No pay_method_change reaches the backend, so the trip's method is left as it was.
        assertFalse(backend.actions().contains("pay_method_change"));

        // open is called again with service 7 and enough credit. It reassigns backend and trip, so
        // only the new screen is checked from here on.
        PaymentActivity line = open(50000, 80000, 7);
        assertFalse(line.findViewById(R.id.creditLayout).isEnabled());
        assertFalse(line.findViewById(R.id.cashLayout).isEnabled());
        // The disabled cash choice is greyed out, which is checked through the colour of its
        // selection icon, grey700.
        int grey = line.getResources().getColor(R.color.grey700);
        assertEquals(grey, ((TextView) line.findViewById(R.id.cash_select)).getCurrentTextColor());
    }
}
