/*
 * Checks OptionalInfoActivity for an account that is already signed in. A valid email and another
 * account's invite code are saved on the backend account, skipping after confirmation marks the
 * step as done, and a malformed email is refused on the device. Both the save and the skip start
 * SplashActivity, and the tests read the outcome from the backend Account fields and its action
 * list.
 */
package com.evberex.yuk.modules.account;

import android.app.Activity;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OptionalInfoActivityTest {

    // Email and inviter code are saved, or the step is skipped; both start the app over.
    @Test
    public void savesOrSkipsOptionalInfo() {
        Backend backend = TestSupport.backend();
        Account me = TestSupport.signIn("09126660011");
        Account inviter = backend.addAccount("09126660012", "1234");
        // Reset so the optional step counts as not yet given; the skip half resets it again, so
        // its true value at the end proves the skip set it.
        me.optionalGiven = false;

        Activity screen = Robolectric.buildActivity(OptionalInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.optional_edt_email)).setText("sara@mail.example");
        ((EditText) screen.findViewById(R.id.optional_edt_inviter_code)).setText(inviter.inviteCode);
        // Saving starts the app over at SplashActivity.
        screen.findViewById(R.id.optional_btn_submit).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("sara@mail.example", me.email);
        // The inviter is recorded by the invite code typed, not by account id.
        assertEquals(inviter.inviteCode, me.inviter);

        me.optionalGiven = false;
        Activity skip = Robolectric.buildActivity(OptionalInfoActivity.class).setup().get();
        skip.findViewById(R.id.optional_btn_skip).performClick();
        // Skip asks for confirmation first; only the positive button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(me.optionalGiven);
        // skip_optional must be the very last action the backend received.
        assertEquals("skip_optional", backend.actions().get(backend.actions().size() - 1));
    }

    // A mistyped email is refused here, before anything is sent.
    @Test
    public void wrongEmailIsRefused() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("09126660013");
        Activity screen = Robolectric.buildActivity(OptionalInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.optional_edt_email)).setText("sara@");
        screen.findViewById(R.id.optional_btn_submit).performClick();
        assertEquals(screen.getString(R.string.entered_email_is_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.actions().contains("save_optional"));
    }
}
