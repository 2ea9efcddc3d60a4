/*
 * Checks password sign-in for a number the backend already knows, the checks made on the device
 * before any request, and the forgotten-password path through ActivationActivity and
 * ResetPasswordActivity. Each test starts from an account whose session is cleared, so a non-null
 * account.session afterwards shows the backend issued one, and the tests compare it with what
 * CredentialManager stored. Both successful paths end by starting SplashActivity and sending
 * mobile_info, which the backend's action list records.
 */
package com.evberex.yuk.modules.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.splash.SplashActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsertPasswordActivityTest {

    private static final String MOBILE = "09123330007";
    private Backend backend;
    private Account account;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        account = backend.addAccount(MOBILE, "1234");
        // Cleared so a non-null session afterwards can only come from this test's login or reset.
        account.session = null;
        // Granted up front so neither sign-in nor the activation step in the reset path stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
    }

    // The password signs in, the device info is sent, and the app starts over signed in.
    @Test
    public void passwordSignsInAndSendsDeviceInfo() {
        Activity screen = open();
        ((EditText) screen.findViewById(R.id.insert_password_edt_password)).setText("1234");
        screen.findViewById(R.id.insert_password_btn_submit).performClick();

        Intent next = nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves SplashActivity as the only screen in the task, so back cannot return
        // to the password screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(account.session, CredentialManager.getSession(screen));
        // The account id is also stored on the device through ProfileManager.
        assertEquals(account.id, new ProfileManager(screen).getId());
        assertNotNull(account.deviceInfo);
        // mobile_info must be the action sent right after login: if login is at index 3,
        // mobile_info must be at 4.
        assertEquals(backend.actions().indexOf("login") + 1, backend.actions().indexOf("mobile_info"));
    }

    // An empty password is refused here; a wrong one shows the server's error and signs nothing in.
    @Test
    public void emptyOrWrongPasswordStays() {
        Activity screen = open();
        // No password is typed, so only a toast appears and login is never sent.
        screen.findViewById(R.id.insert_password_btn_submit).performClick();
        assertEquals(screen.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.actions().contains("login"));

        ((EditText) screen.findViewById(R.id.insert_password_edt_password)).setText("9999");
        screen.findViewById(R.id.insert_password_btn_submit).performClick();
        // The server's refusal appears as a CustomDialog; the test waits for it before checking
        // that nothing was signed in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(account.session);
        assertFalse(CredentialManager.hasLoggedIn(screen));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Forgotten password, the SMS code, a new password, then the app starts over signed in.
    @Test
    public void forgottenPasswordIsReset() {
        Activity screen = open();
        screen.findViewById(R.id.insert_password_txt_forget).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the dialog starts activation for the same number.
        confirm.findViewById(R.id.dialog_btn_positive).performClick();

        Intent toActivation = nextStarted();
        assertEquals(ActivationActivity.class.getName(), toActivation.getComponent().getClassName());
        assertEquals(MOBILE, toActivation.getStringExtra("MOBILE"));
        // The same activation screen used for new numbers leads here to ResetPasswordActivity once
        // the backend's code is typed.
        Activity activation = Robolectric.buildActivity(ActivationActivity.class, toActivation).setup().get();
        ((EditText) activation.findViewById(R.id.activation_edt_code)).setText(backend.code(MOBILE));

        Intent toReset = nextStarted();
        assertEquals(ResetPasswordActivity.class.getName(), toReset.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_edt_password)).setText("abcd");
        ((EditText) reset.findViewById(R.id.reset_password_edt_password_confirm)).setText("abcd");
        reset.findViewById(R.id.reset_password_btn_submit).performClick();

        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The backend now holds the new password, and the device holds the session issued with it.
        assertEquals("abcd", account.password);
        assertEquals(account.session, CredentialManager.getSession(reset));
        assertTrue(backend.actions().contains("mobile_info"));
    }

    // The new password must be at least four characters and typed the same twice.
    @Test
    public void resetPasswordChecksItsInput() {
        // Opened directly with only MOBILE, with no activation before it, because both input
        // checks stop before any request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("MOBILE", MOBILE);
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        EditText password = reset.findViewById(R.id.reset_password_edt_password);
        EditText repeat = reset.findViewById(R.id.reset_password_edt_password_confirm);

        // Three characters, one short of the minimum.
        password.setText("abc");
        repeat.setText("abc");
        reset.findViewById(R.id.reset_password_btn_submit).performClick();
        assertEquals(reset.getString(R.string.password_minimum_length_is_4), ShadowToast.getTextOfLatestToast());

        // Long enough, but the repeat differs in its last character.
        password.setText("abcd");
        repeat.setText("abce");
        reset.findViewById(R.id.reset_password_btn_submit).performClick();
        assertEquals(reset.getString(R.string.password_repeat_is_wrong), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt sent change_password.
        assertFalse(backend.actions().contains("change_password"));
    }

    /**
     * Opens the password screen directly with the MOBILE extra the mobile screen passes.
     */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertPasswordActivity.class)
                .putExtra("MOBILE", MOBILE);
        return Robolectric.buildActivity(InsertPasswordActivity.class, intent).setup().get();
    }
}
