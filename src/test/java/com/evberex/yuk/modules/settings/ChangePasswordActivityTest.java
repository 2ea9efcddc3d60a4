/*
 * Robolectric tests for the change-password screen against the in-process backend: one checks that
 * a valid change updates the account's password, stores the account's current session on the phone
 * and shows a success toast; the other feeds three invalid inputs in turn and checks that each
 * shows its own toast and that none reaches the backend.
 */
package com.evberex.yuk.modules.settings;

import android.app.Activity;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.CredentialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    // The password changes and the new session is kept.
    @Test
    public void changesPassword() {
        TestSupport.backend();
        Account account = TestSupport.signIn("09129990036");
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(screen, "1234", "abcd", "abcd");
        screen.findViewById(R.id.change_password_btn_submit).performClick();

        waitFor(screen::isFinishing);
        assertEquals("abcd", account.password);
        // Compares with the account's session as it stands after the change, so the credential
        // saved on the phone must be the one the server now holds.
        assertEquals(account.session, CredentialManager.getSession(screen));
        assertEquals(screen.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
    }

    // The current password, a new one of at least four characters and a matching repeat are required.
    @Test
    public void inputChecksStopTheChange() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("09129990037");
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row is current, new and repeat, and breaks one rule: an empty current password, a
        // new password of three characters, and a repeat that differs in its last letter.
        String[][] cases = {{"", "abcd", "abcd"}, {"1234", "abc", "abc"}, {"1234", "abcd", "abce"}};
        int[] messages = {R.string.enter_current_password, R.string.password_minimum_length_is_4,
                R.string.password_repeat_is_wrong};
        for (int i = 0; i < cases.length; i++) {
            fill(screen, cases[i][0], cases[i][1], cases[i][2]);
            screen.findViewById(R.id.change_password_btn_submit).performClick();
            // The same screen is reused, so each case relies on the latest toast being the one its
            // own click produced.
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // Checked once after all cases: no invalid input may send update_password.
        assertFalse(backend.actions().contains("update_password"));
    }

    /**
     * Sets all three fields every time, so a value from the previous case never carries over.
     */
    private static void fill(Activity screen, String current, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.change_password_edt_current)).setText(current);
        ((EditText) screen.findViewById(R.id.change_password_edt_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_password_edt_new_repeat)).setText(repeat);
    }
}
