/*
 * Picks English in LoginActivity's language dialog, then checks that the choice held: LocaleHelper
 * reports en, and a newly built LoginActivity shows English text. Tapping the mobile entry row
 * then starts InsertMobileActivity and finishes the welcome screen.
 */
package com.evberex.yuk.modules.account;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evberex.yuk.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // Pick English on the welcome screen, then go on to enter the mobile number.
    @Test
    public void picksLanguageThenGoesToMobileEntry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.login_txt_select_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select_language_btn_english).performClick();
        TestSupport.waitFor(() -> true);

        // Picking a language closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("en", LocaleHelper.getInstance(TestSupport.context()).getCurrentLanguage());
        // The English text is checked on a newly built screen, not on the one the language was
        // picked in.
        LoginActivity english = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The label checked is the first child of the mobile entry row.
        TextView label = (TextView) ((ViewGroup) english.findViewById(R.id.login_ll_insert_number)).getChildAt(0);
        assertEquals("Continue with your mobile number", label.getText().toString());

        english.findViewById(R.id.login_ll_insert_number).performClick();
        assertEquals(InsertMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The welcome screen finishes, so back does not return to it.
        assertTrue(english.isFinishing());
    }
}
