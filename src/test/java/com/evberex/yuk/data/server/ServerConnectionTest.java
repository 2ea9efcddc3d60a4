/*
 * Walks one new number through mobile check, activation and registration against the TestSupport
 * backend, storing each credential through CredentialManager before the call that needs it. It
 * then shows that the referral call depends on a stored session: without one it returns null and
 * reports http code 0 to the listener, and with one it returns the account's invite code.
 */
package com.evberex.yuk.data.server;

import com.evberex.yuk.TestSupport;
import com.evberex.yuk.model.ActivationResponse;
import com.evberex.yuk.model.RegisterResponse;
import com.evberex.yuk.utils.CredentialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The wire rule every screen rests on: which credential each kind of call carries. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

    /** What the listener was last told: http code, result code, result message. */
    private final Object[] told = new Object[3];

    /**
     * Builds a new WebServices on every call, but every one reports into the same told array, so
     * values left by one call stay until the next report overwrites them.
     */
    private WebServices webServices() {
        WebServices webServices = new WebServices();
        webServices.setOnConnectionListener((e, httpCode, httpMessage, resultCode, resultMessage) -> {
            told[0] = httpCode;
            told[1] = resultCode;
            told[2] = resultMessage;
        });
        return webServices;
    }

    @Test
    public void keyTempSessionAndSessionCallsEachCarryTheirCredential() {
        Backend backend = TestSupport.backend();
        String mobile = "09121110000";

        // A number with no account must get result code 2 here; the activation code is then read
        // straight from the backend instead of from an SMS.
        assertEquals(2, webServices().checkMobile(mobile).getResult_code());
        ActivationResponse activation = webServices().activation(mobile, backend.code(mobile));
        // Saved before register, because register is the call that carries the temp session.
        CredentialManager.saveTempSession(TestSupport.context(), activation.getTemp_session());
        RegisterResponse registered = webServices().register("Ali", "Rezaei", mobile, "1234", null);
        assertNotNull(backend.account(mobile));

        // A signed-in call without a stored session never reaches the server.
        assertNull(webServices().getFreeTrip());
        // told[0] starts as null, so this assertion passing shows the listener did fire and
        // reported http code 0.
        assertEquals(0, told[0]);
        assertFalse(backend.actions().contains("referral"));

        // Only now is the session from register stored, so the same referral call that returned
        // null above goes through.
        CredentialManager.saveSession(TestSupport.context(), registered.getSession());
        assertEquals(backend.account(mobile).inviteCode, webServices().getFreeTrip().getReferral_code());
    }
}
