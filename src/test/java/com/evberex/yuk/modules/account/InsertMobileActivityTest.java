/*
 * Submits numbers on InsertMobileActivity and checks where the mobile check sends each one. A new
 * number goes to ActivationActivity with mobile, SMS and support number extras, a number the
 * backend knows goes to InsertPasswordActivity, and a too-short number goes nowhere. The backend's
 * action list shows whether mobile_check was called, and its code map shows an activation code was
 * issued. The permission case answers Robolectric's recorded permission request by hand, denying
 * it through onRequestPermissionsResult.
 */
package com.evberex.yuk.modules.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsertMobileActivityTest {

    // A new number goes on to activation, with the SMS and support numbers.
    @Test
    public void newNumberGoesToActivation() {
        Backend backend = TestSupport.backend();
        // With RECEIVE_SMS already granted, submit returns the activation intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);

        Intent next = submit("09122220006");

        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09122220006", next.getStringExtra("MOBILE"));
        // These are the values ActivationActivityTest later uses as the expected SMS sender and
        // dial target.
        assertEquals("10002000", next.getStringExtra("SMS_NUMBER"));
        assertEquals("02100000000", next.getStringExtra("SUPPORT_NUMBER"));
        // A new number must have had an activation code issued by the backend.
        assertNotNull(backend.code("09122220006"));
    }

    // mobile_check routing: a short number is refused here, a known one goes to the password, and a
    // new one goes to activation even when the SMS permission is refused.
    @Test
    public void mobileCheckRoutes() {
        Backend backend = TestSupport.backend();
        InsertMobileActivity screen = Robolectric.buildActivity(InsertMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.insert_mobile_edt_mobile)).setText("091222");
        // 091222 has only six digits, so it is refused with a toast before any request.
        screen.findViewById(R.id.insert_mobile_btn_submit).performClick();
        assertEquals(screen.getString(R.string.entered_mobile_is_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.actions().contains("mobile_check"));

        // Adding the account first makes the backend report this number as known.
        backend.addAccount("09122220007", "1234");
        Intent known = submit("09122220007");
        assertEquals(InsertPasswordActivity.class.getName(), known.getComponent().getClassName());
        assertEquals("09122220007", known.getStringExtra("MOBILE"));

        // RECEIVE_SMS is not granted here, so submitting a new number asks for it.
        InsertMobileActivity refused = Robolectric.buildActivity(InsertMobileActivity.class).setup().get();
        ((EditText) refused.findViewById(R.id.insert_mobile_edt_mobile)).setText("09122220008");
        refused.findViewById(R.id.insert_mobile_btn_submit).performClick();
        // The permission request may come only after the asynchronous check, so the test waits
        // until one is recorded before reading it.
        waitFor(() -> shadowOf(refused).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // Consuming this start lets the following nextStarted return the activation intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission prompt
        // The denial is fed back with the activity's own request code and permission list.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = nextStarted();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09122220008", next.getStringExtra("MOBILE"));
    }

    /**
     * Opens a fresh mobile screen for each number and returns the intent it starts; for a new
     * number, RECEIVE_SMS must be granted first, as newNumberGoesToActivation does.
     */
    private static Intent submit(String mobile) {
        Activity screen = Robolectric.buildActivity(InsertMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.insert_mobile_edt_mobile)).setText(mobile);
        screen.findViewById(R.id.insert_mobile_btn_submit).performClick();
        return nextStarted();
    }
}
