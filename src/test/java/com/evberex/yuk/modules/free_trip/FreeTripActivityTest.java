/*
 * Opens the referral screen for a signed-in account and waits for the code to arrive from the
 * backend. It then checks three uses of the code: it is shown beside a non-empty message, the copy
 * button puts it as the first clip item, and the share button starts a chooser whose wrapped
 * ACTION_SEND text contains it.
 */
package com.evberex.yuk.modules.free_trip;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Account;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FreeTripActivityTest {

    // The referral code shows, copies to the clipboard, and the invitation is shared.
    @Test
    public void showsCopiesAndSharesTheCode() {
        // The backend is set up before sign-in. Its return value is not kept, because only the
        // account is read.
        TestSupport.backend();
        Account account = TestSupport.signIn("09120010037");
        Activity screen = Robolectric.buildActivity(FreeTripActivity.class).setup().get();
        TextView code = screen.findViewById(R.id.free_trip_txt_code);
        // The code view starts empty and is filled once the backend replies, so its length serves
        // as the wait condition.
        waitFor(() -> code.length() > 0);
        assertEquals(account.inviteCode, code.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.free_trip_txt_message)).length() > 0);

        screen.findViewById(R.id.free_trip_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.free_trip_btn_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, which is unwrapped here so
        // its action and text can be checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(account.inviteCode));
    }
}
