/*
 * Robolectric test of CustomDialog, shown over a LoginActivity, that checks which parts of its
 * layout are visible for the arguments given and that clicks reach the listeners. A dialog with a
 * title and only a positive button hides the negative button, the divider and the icon. It closes
 * because its listener dismisses it. A dialog with a null title, an icon and two buttons hides the
 * title and shows the divider. It stays showing, because its listeners only record the click.
 */
package com.evberex.yuk.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.modules.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void showsOnlyTheGivenButtonsAndCallsTheirListeners() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Shared by both dialogs, so the final check expects the earlier ok click followed by
        // exit.
        List<String> clicks = new ArrayList<>();

        // An information dialog: one button that closes it.
        CustomDialog info = new CustomDialog(activity, "Title", "Message");
        info.setPositiveButton("OK", dialog -> {
            clicks.add("ok");
            dialog.dismiss();
        });
        info.show();
        TextView positive = info.findViewById(R.id.dialog_btn_positive);
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals("OK", positive.getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialog_txt_title).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.dialog_btn_negative).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.dialog_fl_divider).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.dialog_txt_icon).getVisibility());
        positive.performClick();
        assertEquals(Arrays.asList("ok"), clicks);
        // The listener's dismiss is what closes it; the error dialog below shows that a click
        // alone leaves the dialog up.
        assertFalse(info.isShowing());

        // An error dialog: icon, no title, two buttons; it stays up unless a listener closes it.
        CustomDialog error = new CustomDialog(activity, null, "Message");
        error.setIcon(R.string.mi_cloud_off_outline);
        error.setPositiveButton("Retry", dialog -> clicks.add("retry"));
        error.setNegativeButton("Exit", dialog -> clicks.add("exit"));
        error.show();
        TextView icon = error.findViewById(R.id.dialog_txt_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon is drawn as text: the view shows the string resource's value, not an image.
        assertEquals(activity.getString(R.string.mi_cloud_off_outline), icon.getText().toString());
        assertEquals(View.GONE, error.findViewById(R.id.dialog_txt_title).getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.dialog_fl_divider).getVisibility());
        error.findViewById(R.id.dialog_btn_negative).performClick();
        assertEquals(Arrays.asList("ok", "exit"), clicks);
        assertTrue(error.isShowing());
    }
}
