/*
 * Drives ActivationActivity the way the app reaches it: a new number is submitted on
 * InsertMobileActivity and the intent that screen starts is opened. The tests then check typed and
 * SMS codes, the resend timer and the support dialog against the TestSupport backend. That backend
 * issues the codes, which are read back with backend.code, and records each action, so the tests
 * can show whether a request was sent. SMS arrive as SMS_RECEIVED broadcasts built by sms and pdu,
 * so the app's receiver parses PDU bytes as a phone would deliver them.
 */
package com.evberex.yuk.modules.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.widgets.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Granted before any screen opens so that submitting a new number does not stop at the
        // permission request seen in InsertMobileActivityTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    // The typed code (a wrong one is refused) activates a new number and goes on to register.
    @Test
    public void typedCodeGoesToRegister() {
        Activity screen = open("09124440009");
        EditText code = screen.findViewById(R.id.activation_edt_code);

        // No button is pressed: setting the text alone submits the code, and a refused code shows
        // a CustomDialog.
        code.setText("0000");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        // The wrong code started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // The correct code, issued by the backend for this number, is accepted the same way by
        // just setting the text.
        code.setText(backend.code("09124440009"));
        Intent next = nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09124440009", next.getStringExtra("MOBILE"));
        // The policy link is built from the backend's web address.
        assertEquals(backend.webUrl() + "/policy", next.getStringExtra("POLICY_LINK"));
        // Activation leaves a temp session stored, which RegisterActivity's register call needs.
        assertTrue(CredentialManager.getTempSession(screen) != null);
    }

    // An SMS from the service's number fills the field and activates; others are ignored.
    @Test
    public void smsCodeIsFilledIn() {
        Activity screen = open("09124440010");
        EditText code = screen.findViewById(R.id.activation_edt_code);

        // This sender is not the SMS number passed from the mobile screen, so its text never
        // reaches the field.
        sms("09350001111", "1234");
        assertEquals("", code.getText().toString());

        // 10002000 is the SMS number InsertMobileActivityTest asserts is passed in, so this
        // message fills the code and activates.
        sms("10002000", backend.code("09124440010"));
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Resend waits 30 s from the last code; after that it sends a new code.
    @Test
    public void resendWaitsThirtySeconds() {
        Activity screen = open("09124440011");

        // The code was sent while the screen was opened, so resend shows a wait dialog instead of
        // calling the backend.
        screen.findViewById(R.id.activation_txt_resend).performClick();
        TextView wait = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_message);
        String shown = wait.getText().toString();
        // Either remaining-seconds value is accepted, so the check does not depend on exactly how
        // long the test ran before the click.
        assertTrue(shown, shown.equals(screen.getString(R.string.wait_and_try_again, 29L))
                || shown.equals(screen.getString(R.string.wait_and_try_again, 28L)));
        assertFalse(backend.actions().contains("resend_code"));
        ShadowDialog.getLatestDialog().dismiss();

        // Backdates the last send by 31000 ms, one second past the 30 s window, so the next click
        // is allowed; commit writes synchronously, so the activity sees the new value.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putLong("LAST_SMS_TIME", System.currentTimeMillis() - 31000).commit();
        screen.findViewById(R.id.activation_txt_resend).performClick();
        // Waits for the CustomDialog whose title says the code was sent again.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d.findViewById(R.id.dialog_txt_title);
            return d instanceof CustomDialog && d.isShowing() && title != null
                    && screen.getString(R.string.verification_code_sent_again).contentEquals(title.getText());
        });
        assertEquals("09124440011", backend.lastRequest("resend_code").get("mobile").getAsString());
    }

    // The support dialog asks for the code by a call, or dials support.
    @Test
    public void supportDialogCallsForCodeOrDialsSupport() {
        Activity screen = open("09124440012");

        screen.findViewById(R.id.activation_txt_support).performClick();
        Dialog support = ShadowDialog.getLatestDialog();
        // Asking for the code by call should close the dialog, show a toast and send send_call
        // with this number.
        support.findViewById(R.id.activation_support_btn_code_via_call).performClick();
        waitFor(() -> !support.isShowing());
        assertEquals(screen.getString(R.string.code_will_be_sent_via_call), ShadowToast.getTextOfLatestToast());
        assertEquals("09124440012", backend.lastRequest("send_call").get("mobile").getAsString());

        // The dialog is opened again for its second button.
        screen.findViewById(R.id.activation_txt_support).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.activation_support_btn_call_support).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial target is the support number passed in by the mobile screen.
        assertEquals(Uri.parse("tel:02100000000"), dial.getData());
    }

    /** The activation screen as the mobile screen opens it for this new number. */
    private static Activity open(String mobile) {
        // Goes through the real mobile screen so ActivationActivity gets the same extras the app
        // passes; nextStarted supplies that started intent.
        Activity insert = Robolectric.buildActivity(InsertMobileActivity.class).setup().get();
        ((EditText) insert.findViewById(R.id.insert_mobile_edt_mobile)).setText(mobile);
        insert.findViewById(R.id.insert_mobile_btn_submit).performClick();
        return Robolectric.buildActivity(ActivationActivity.class, nextStarted()).setup().get();
    }

    /** Delivers an incoming SMS as the phone does: an SMS_RECEIVED broadcast with a GSM PDU. */
    private static void sms(String from, String text) {
        // A single PDU is wrapped in the pdus array, and format 3gpp makes the platform parse it
        // as a GSM message.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, text)})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        waitFor(() -> true);
    }

    /** An SMS-DELIVER PDU with no service centre, the sender in semi-octets and a UCS2 body. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: 11 for 09350001111, though it fills 6
        // bytes.
        out.write(from.length());
        out.write(0x81);
        // An odd digit count is padded with F so the last byte has two nibbles.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is stored low digit first: in 10002000 the pair 10 becomes 0x01 and 20
            // becomes 0x02; in 09350001111F the first pair becomes 0x90 and the last, 1F, becomes
            // 0xF1.
            out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] time = {0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00};
        out.write(time, 0, time.length);
        // UCS2 text is written as UTF-16BE: 1234 gives 8 bytes, and that count goes in a single
        // length byte before the text.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
