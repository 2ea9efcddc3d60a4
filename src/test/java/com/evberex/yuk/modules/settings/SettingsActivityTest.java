/*
 * Robolectric tests for the settings screen against the in-process backend. One checks that the
 * switches load from the account, that choosing English restarts at the splash screen with a
 * cleared task, and that logout ends the session on both the server and the phone. The other flips
 * each server-backed switch and checks that its own account field changes, while auto-request is
 * stored on the phone with no request sent. open waits until no loading dialog is showing.
 */
package com.evberex.yuk.modules.settings;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.LocaleHelper;
import com.evberex.yuk.utils.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.IntSupplier;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    // The switches load (saving: eachSwitchSavesItsOwnSetting; the privacy page:
    // WebViewActivityTest), the language restarts the app, and logout signs out.
    @Test
    public void settingsLoadSaveAndLogOut() {
        TestSupport.backend();
        Account account = TestSupport.signIn("09127770034");
        SettingsActivity screen = open();
        // The switches mirror the signed-in account: arrival SMS on and news mail off.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.settings_sw_sms_notify)).isChecked());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.settings_sw_subscribe)).isChecked());

        screen.findViewById(R.id.settings_ll_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_language_btn_english).performClick();
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the old screens, so the app starts again from the
        // splash screen in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("en", LocaleHelper.getInstance(screen).getCurrentLanguage());

        screen.findViewById(R.id.settings_ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout is checked on both sides: the server account has no session, and the phone has no
        // login and a profile id of 0.
        assertNull(account.session);
        assertFalse(CredentialManager.hasLoggedIn(screen));
        assertEquals(0, new ProfileManager(screen).getId());
    }

    // Each server-backed row sends its own setting name and flips just that setting; auto-request
    // stays on the phone.
    @Test
    public void eachSwitchSavesItsOwnSetting() {
        Backend backend = TestSupport.backend();
        Account a = TestSupport.signIn("09127770035");
        SettingsActivity screen = open();
        int[] rows = {R.id.settings_ll_sms_notify, R.id.settings_ll_email_factor, R.id.settings_ll_subscribe,
                R.id.settings_ll_secure_call, R.id.settings_ll_accessibility};
        int[] switches = {R.id.settings_sw_sms_notify, R.id.settings_sw_email_factor, R.id.settings_sw_subscribe,
                R.id.settings_sw_secure_call, R.id.settings_sw_accessibility};
        // The three arrays line up by index: row i toggles switch i and account field i, for
        // example index 2 is subscribe and newsMail.
        IntSupplier[] fields = {() -> a.arrivedSms, () -> a.invoiceMail, () -> a.newsMail,
                () -> a.secureCall, () -> a.accessibility};
        for (int i = 0; i < rows.length; i++) {
            int before = fields[i].getAsInt();
            SwitchCompat sw = screen.findViewById(switches[i]);
            screen.findViewById(rows[i]).performClick();
            // The switch changes once the save completes, so the test waits until it shows the
            // opposite of the old value; a field that was 0 must end up checked.
            waitFor(() -> sw.isChecked() == (before == 0));
            // 1 - before turns 0 into 1 and 1 into 0, so each row must flip the field it belongs
            // to.
            assertEquals("row " + i, 1 - before, fields[i].getAsInt());
        }

        // Counting actions before the tap lets the test show that the auto-request toggle sends
        // nothing.
        int sent = backend.actions().size();
        screen.findViewById(R.id.settings_ll_auto_req).performClick();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.settings_sw_auto_req)).isChecked());
        // One tap leaves the switch off, and the same value, 0, is stored in the phone's profile.
        assertEquals(0, new ProfileManager(screen).getAutoReq());
        assertEquals(sent, backend.actions().size());
    }

    private static SettingsActivity open() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen is ready once no dialog is showing, which also covers the case where no
        // dialog was ever shown.
        waitFor(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return screen;
    }
}
