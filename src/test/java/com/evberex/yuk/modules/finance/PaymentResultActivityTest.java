/*
 * Follows a failed top-up from the backend's payment page back into the app. The page is fetched
 * without following redirects so its Location header, the link a browser would open, can be read.
 * That link is then resolved as a browsable view intent, to prove the manifest routes it to
 * PaymentResultActivity. The activity is launched with that exact intent and must show the red
 * failure icon, the unsuccessful title, the failure message and the 200,000 amount. The local
 * credit must stay equal to the account's 70,000.
 */
package com.evberex.yuk.modules.finance;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.utils.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

import standin.backend.Account;
import standin.backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaymentResultActivityTest {

    @Test
    public void failedPaymentFromTheReturnLinkShowsTheFailedView() throws Exception {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09121110006");
        account.credit = 70000;
        // The billing stand-in's page for a 200,000 top-up sends the browser back to the app.
        String page = backend.startUrl().replace("/hello", "/pay/" + account.id + "/200000");
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed; otherwise the headers read would belong to the followed
        // response instead of the redirect.
        connection.setInstanceFollowRedirects(false);
        String returnLink = connection.getHeaderField("Location");
        connection.disconnect();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(returnLink)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with flags 0 reports which activity the intent filters pick. The class
        // name is then set on the intent, so the build below runs that activity while keeping the
        // link's data.
        ResolveInfo handler = TestSupport.context().getPackageManager().resolveActivity(link, 0);
        assertEquals(PaymentResultActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(TestSupport.context(), handler.activityInfo.name);
        PaymentResultActivity activity = Robolectric.buildActivity(PaymentResultActivity.class, link).setup().get();

        TextView icon = activity.findViewById(R.id.pay_result_txt_icon);
        assertEquals(activity.getString(R.string.mi_close_circle_outline), icon.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red400), icon.getCurrentTextColor());
        assertEquals(activity.getString(R.string.unsuccessful),
                ((TextView) activity.findViewById(R.id.pay_result_txt_result)).getText().toString());
        assertEquals("پرداخت انجام نشد", ((TextView) activity.findViewById(R.id.pay_result_txt_message)).getText().toString());
        assertEquals(activity.getString(R.string.rial_with_value, NumberFormat.getInstance().format(200000)),
                ((TextView) activity.findViewById(R.id.pay_result_txt_amount)).getText().toString());
        // A failed payment leaves credit alone: the local store still reads the account's 70000.
        assertEquals(70000, new ProfileManager(activity).getCredit());
    }
}
