/*
 * Checks ConnectionManager's error handling in two ways. One makes the backend fail its referral
 * call and watches the dialog FreeTripActivity then shows. The other calls onException directly
 * and captures the CustomDialog handed to onError. Server errors are expected to offer retry,
 * client errors only exit, and an unknown session leads to login with the stored session and
 * profile cleared.
 */
package com.evberex.yuk.data.server;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.account.LoginActivity;
import com.evberex.yuk.modules.free_trip.FreeTripActivity;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.widgets.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Every server error path, as a screen's task meets it, through ConnectionManager. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Test
    public void serverErrorShowsItsDialogAndRetryLoadsTheScreen() {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09122220000");
        // The failure is set before the activity is built, so its first referral request during
        // setup gets the 500.
        backend.failWith("referral", 500);
        FreeTripActivity activity = Robolectric.buildActivity(FreeTripActivity.class).setup().get();

        Dialog dialog = shownDialog();
        assertEquals("خطای 500", shownText(dialog, R.id.dialog_txt_title));
        assertEquals(activity.getString(R.string.server_problem), shownText(dialog, R.id.dialog_txt_message));
        // Code 0 lets the retried request succeed, which the wait below depends on.
        backend.failWith("referral", 0);
        dialog.findViewById(R.id.dialog_btn_positive).performClick();

        // The retry reloads in the background, so the main looper is run until the account's
        // invite code shows on the screen.
        TestSupport.waitFor(() -> account.inviteCode.equals(text(activity, R.id.free_trip_txt_code)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clientErrorOffersOnlyExitWhichClosesTheScreen() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("09122220001");
        backend.failWith("referral", 404);
        FreeTripActivity activity = Robolectric.buildActivity(FreeTripActivity.class).setup().get();

        Dialog dialog = shownDialog();
        assertEquals("خطای 404", shownText(dialog, R.id.dialog_txt_title));
        assertEquals(activity.getString(R.string.client_problem), shownText(dialog, R.id.dialog_txt_message));
        // isShown is also false when a parent is hidden, so this check holds however the retry
        // button is removed.
        assertFalse(dialog.findViewById(R.id.dialog_btn_positive).isShown());
        dialog.findViewById(R.id.dialog_btn_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownSessionSignsOutToLogin() {
        // The app keeps the session that signIn stored, while the account's session is replaced,
        // so the two no longer agree.
        TestSupport.signIn("09122220002").session = "ended elsewhere";
        Robolectric.buildActivity(FreeTripActivity.class).setup();

        Intent next = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is required, so the login screen replaces the whole task
        // instead of sitting above FreeTripActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(CredentialManager.getSession(TestSupport.context()));
        assertEquals(0, new ProfileManager(TestSupport.context()).getId());
    }

    @Test
    public void eachOtherFailureGetsItsTitleMessageAndButtons() {
        TestSupport.signIn("09122220003");
        FreeTripActivity activity = Robolectric.buildActivity(FreeTripActivity.class).setup().get();
        // Each row holds the exception, HTTP code, server message, expected title, expected
        // message, and whether a retry button shows. A plain Exception with code 200 is expected
        // to show its server message as the text, with no retry.
        Object[][] cases = {
                {new UnknownHostException(), 0, null, "خطای اتصال", activity.getString(R.string.user_is_offline), true},
                {new SocketTimeoutException(), 0, null, "خطای اتصال", activity.getString(R.string.socket_timeout), true},
                {new Exception(), 200, "کد تخفیف معتبر نیست", "خطای 0", "کد تخفیف معتبر نیست", false},
                {new IOException(), 0, null, "خطای نامعلوم", "خطایی در ارتباط شما ایجاد شده است. لطفا دوباره سعی کنید", true},
        };
        for (Object[] c : cases) {
            CustomDialog[] made = new CustomDialog[1];
            // The anonymous subclass captures the dialog that onException builds, and the test
            // shows it itself.
            new ConnectionManager(new WebServices(), activity, null) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String message, CustomDialog dialog) {
                    made[0] = dialog;
                }

                @Override
                public void onRetrySelected() {
                }

                @Override
                public void onExitSelected() {
                }
            }.onException((Exception) c[0], (int) c[1], "", 0, (String) c[2]);
            made[0].show();
            assertEquals(c[3], shownText(made[0], R.id.dialog_txt_title));
            assertEquals(c[4], shownText(made[0], R.id.dialog_txt_message));
            assertEquals(c[5], made[0].findViewById(R.id.dialog_btn_positive).isShown());
            assertTrue(made[0].findViewById(R.id.dialog_btn_negative).isShown());
            // Dismissing each dialog means the next case starts with none on screen.
            made[0].dismiss();
        }
    }

    private static Dialog shownDialog() {
        // Waits for a CustomDialog in particular, so a different dialog shown earlier is not taken
        // for the error.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String shownText(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // A hidden view gives null, so a title or message that is set but not visible fails the
        // equality checks.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }
}
