/*
 * Tests the amount dialog reached from credit management, where the typed amount decides the path.
 * 1,500,000 goes through a confirmation dialog before the payment request. 999,999 is requested at
 * once, and an eight-digit amount is refused with a toast. A successful request sends pay_credit
 * with the amount to the backend, then opens the payment page through a view intent. The
 * typeAmount helper signs in and builds the activity afresh on each call, and stores the backend
 * and activity in fields that the assertions read afterwards.
 */
package com.evberex.yuk.modules.finance;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class IncreaseCreditDialogTest {

    /**
     * Set by typeAmount, so each assertion reads the backend that was current when the dialog was
     * opened.
     */
    private Backend backend;
    private CreditManagementActivity activity;

    /** The amount dialog, opened from credit management, with this typed in. */
    private Dialog typeAmount(String typed) {
        // Each call signs in the same account and builds a new activity, so the second test's
        // second call replaces activity and backend.
        backend = TestSupport.backend();
        TestSupport.signIn("09121110005");
        activity = Robolectric.buildActivity(CreditManagementActivity.class).setup().get();
        activity.findViewById(R.id.credit_ll_increase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.increase_credit_edt_amount)).setText(typed);
        return dialog;
    }

    @Test
    public void largeAmountIsConfirmedThenThePaymentPageOpens() {
        Dialog amount = typeAmount("1500000");
        // The field regroups its digits: typing 1500000 leaves "1,500,000" in it, with grouping
        // commas, rather than the raw digits.
        assertEquals("1,500,000", ((EditText) amount.findViewById(R.id.increase_credit_edt_amount)).getText().toString());
        amount.findViewById(R.id.increase_credit_btn_submit).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.amount_rial_with_value, NumberFormat.getInstance().format(1500000)),
                ((TextView) confirm.findViewById(R.id.increase_credit_confirm_txt_amount)).getText().toString());
        confirm.findViewById(R.id.increase_credit_confirm_btn_submit).performClick();

        // The pay_credit request carries the plain integer 1500000. The page address is the
        // backend's start URL with "/hello" removed, followed by "/pay/", the account id, "/", and
        // the amount.
        Intent page = TestSupport.nextStarted();
        assertEquals(1500000, backend.lastRequest("pay_credit").get("amount").getAsInt());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String root = backend.startUrl().replace("/hello", "");
        assertEquals(root + "/pay/" + backend.account("09121110005").id + "/1500000", page.getDataString());
        // Both dialogs must be dismissed once the payment page has been opened.
        assertFalse(amount.isShowing());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void moreThanSevenDigitsIsRefusedAndLessThanAMillionNeedsNoConfirm() {
        // 12345678 has eight digits. Submitting it shows the enter_amount_extra toast, leaves the
        // amount dialog as the latest one, and sends nothing.
        Dialog amount = typeAmount("12345678");
        amount.findViewById(R.id.increase_credit_btn_submit).performClick();
        assertEquals(activity.getString(R.string.enter_amount_extra), ShadowToast.getTextOfLatestToast());
        // assertSame proves that no confirm dialog took the amount dialog's place as the latest
        // dialog.
        assertSame(amount, ShadowDialog.getLatestDialog());
        assertNull(backend.lastRequest("pay_credit"));

        amount = typeAmount("999999");
        amount.findViewById(R.id.increase_credit_btn_submit).performClick();
        TestSupport.nextStarted();
        assertEquals(999999, backend.lastRequest("pay_credit").get("amount").getAsInt());
        // Every dialog shown during the test is scanned, not only the latest, so a confirm dialog
        // that opened and closed again would still fail the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof IncreaseCreditConfirmDialog);
        }
    }
}
