/*
 * Checks the paged transaction list. open fills the signed-in account with a given number of
 * transactions before the screen starts. The first load shows ten of them, and scrolling to the
 * last loaded row requests page 2 and appends the rest. With no transactions, the list layout is
 * hidden and the empty-message layout is shown.
 */
package com.evberex.yuk.modules.finance;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Account;
import standin.backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    private Backend backend;

    private TransactionsActivity open(int transactions) {
        backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110007");
        // Entries alternate between credits of 20000 (even i) and debits of −15000 (odd i). Their
        // ids count up from 9000, so 15 entries run from 9000 to 9014.
        for (int i = 0; i < transactions; i++) {
            Account.Transaction t = new Account.Transaction();
            t.id = String.valueOf(9000 + i);
            t.comment = "سفر " + i;
            t.created_date = "1399/01/01";
            t.value = i % 2 == 0 ? 20000 : -15000;
            t.credit = 100000;
            account.transactions.add(t);
        }
        return Robolectric.buildActivity(TransactionsActivity.class).setup().get();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        TransactionsActivity activity = open(15);
        RecyclerView list = activity.findViewById(R.id.transaction_rcv);
        // Fifteen entries split into a first page of 10 and a second page of 5, so this wait sees
        // only page 1.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);

        // Row 9 is the last row of the first page. Reaching it sends travel_transaction with
        // page_no 2, after which the count grows to 10 + 5 = 15.
        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(2, backend.lastRequest("travel_transaction").get("page_no").getAsInt());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void noTransactionsShowsTheEmptyView() {
        TransactionsActivity activity = open(0);
        View empty = activity.findViewById(R.id.no_message_layout);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
    }
}
