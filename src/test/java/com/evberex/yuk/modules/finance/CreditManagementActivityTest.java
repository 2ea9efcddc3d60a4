/*
 * Drives the credit management screen of a signed-in account through three actions in turn: making
 * credit the default payment, redeeming a discount code, and opening the transactions list. Each
 * change is checked in three places: the backend's account record, the local ProfileManager store,
 * and the text the screen shows. Steps that reach the backend are awaited with TestSupport.waitFor
 * rather than asserted at once, because the screen updates only after the reply arrives.
 */
package com.evberex.yuk.modules.finance;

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

import java.text.NumberFormat;

import standin.backend.Account;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CreditManagementActivityTest {

    @Test
    public void defaultPayMethodDiscountCodeAndTransactions() {
        Account account = TestSupport.signIn("09121110004");
        ProfileManager profile = new ProfileManager(TestSupport.context());
        // As the drawer and IncreaseCreditDialogSimple start it: no extras.
        CreditManagementActivity activity = Robolectric.buildActivity(CreditManagementActivity.class).setup().get();

        activity.findViewById(R.id.creditLayout).performClick();
        // The test waits on the locally stored default pay first, so the backend and icon checks
        // that follow run after the change has gone through; 1 is the value the test expects after
        // choosing credit.
        TestSupport.waitFor(() -> profile.getDefaultPay() == 1);
        assertEquals(1, account.defaultPay);
        assertEquals(activity.getString(R.string.mi_check_circle),
                ((TextView) activity.findViewById(R.id.credit_select)).getText().toString());

        activity.findViewById(R.id.credit_ll_discount).performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.discount_edt_code)).setText("GIFT50");
        discount.findViewById(R.id.discount_btn_submit).performClick();
        // The discount dialog closing marks the code as accepted. The account then holds 50000,
        // and the credit line must show that amount, formatted by the default locale's
        // NumberFormat, inside the rial_with_value string.
        TestSupport.waitFor(() -> !discount.isShowing());
        assertEquals(50000, account.credit);
        assertEquals(account.credit, profile.getCredit());
        assertEquals(activity.getString(R.string.rial_with_value, NumberFormat.getInstance().format(account.credit)),
                ((TextView) activity.findViewById(R.id.credit_txt_credit)).getText().toString());

        activity.findViewById(R.id.credit_ll_transactions).performClick();
        // Only the component of the started intent is checked here, not any extras.
        Intent next = TestSupport.nextStarted();
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
