/*
 * Reaches RegisterActivity through the real mobile and activation screens, so it starts with the
 * extras and temp session they leave. The tests then check that valid input registers the number
 * on the backend and that invalid input never does. fill sets all five inputs at once, so each
 * case in the table replaces the whole form. A successful register stores the session the backend
 * returns and moves on to OptionalInfoActivity with the task cleared.
 */
package com.evberex.yuk.modules.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.web_view.WebViewActivity;
import com.evberex.yuk.utils.CredentialManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Granted so the mobile screen in open goes straight on to activation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    // Names and password register the activated number; the terms open as a page.
    @Test
    public void registersAndOpensTerms() {
        Activity screen = open("09125550010");

        // The terms text opens WebViewActivity on the policy address that activation passed in.
        screen.findViewById(R.id.register_txt_terms).performClick();
        Intent terms = nextStarted();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(backend.webUrl() + "/policy", terms.getStringExtra("URL"));

        // Persian names check that non-Latin text reaches the backend unchanged.
        fill(screen, "رضا", "کریمی", "abcd", "abcd", true);
        screen.findViewById(R.id.register_btn_submit).performClick();

        Intent next = nextStarted();
        assertEquals(OptionalInfoActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK drops the account screens, so back cannot return to registration.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Account account = backend.account("09125550010");
        assertEquals("رضا", account.firstName);
        assertEquals("کریمی", account.lastName);
        assertEquals("abcd", account.password);
        // The session the backend issued for the new account is the one stored on the device.
        assertEquals(account.session, CredentialManager.getSession(screen));
    }

    // Each input check stops the request with its own message.
    @Test
    public void inputChecksStopRegistration() {
        Activity screen = open("09125550011");
        // Each row breaks one rule and is paired with the message at the same index in messages:
        // empty first name, a three-character password, a repeat that differs, and the terms box
        // unchecked, which the last column gives as 1 or 0.
        String[][] cases = {
                {"", "کریمی", "abcd", "abcd", "1"},
                {"رضا", "کریمی", "abc", "abc", "1"},
                {"رضا", "کریمی", "abcd", "abce", "1"},
                {"رضا", "کریمی", "abcd", "abcd", "0"}};
        int[] messages = {R.string.enter_your_name_and_last_name, R.string.password_minimum_length_is_4,
                R.string.password_repeat_is_wrong, R.string.you_have_not_accepted_the_rules};
        // The same screen is reused for every case, since none of them gets past the checks.
        for (int i = 0; i < cases.length; i++) {
            fill(screen, cases[i][0], cases[i][1], cases[i][2], cases[i][3], cases[i][4].equals("1"));
            screen.findViewById(R.id.register_btn_submit).performClick();
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the four submits reached the backend.
        assertFalse(backend.actions().contains("register"));
    }

    private static void fill(Activity screen, String first, String last, String password, String repeat, boolean terms) {
        ((EditText) screen.findViewById(R.id.register_edt_fname)).setText(first);
        ((EditText) screen.findViewById(R.id.register_edt_lname)).setText(last);
        ((EditText) screen.findViewById(R.id.register_edt_password)).setText(password);
        ((EditText) screen.findViewById(R.id.register_edt_password_confirm)).setText(repeat);
        ((CheckBox) screen.findViewById(R.id.register_chb_terms)).setChecked(terms);
    }

    /** The register screen as activation opens it for this new number. */
    private Activity open(String mobile) {
        Activity insert = Robolectric.buildActivity(InsertMobileActivity.class).setup().get();
        ((EditText) insert.findViewById(R.id.insert_mobile_edt_mobile)).setText(mobile);
        insert.findViewById(R.id.insert_mobile_btn_submit).performClick();
        // Typing the backend's code activates the number, and the intent this starts opens the
        // register screen.
        Activity activation = Robolectric.buildActivity(ActivationActivity.class, nextStarted()).setup().get();
        ((EditText) activation.findViewById(R.id.activation_edt_code)).setText(backend.code(mobile));
        return Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
    }
}
