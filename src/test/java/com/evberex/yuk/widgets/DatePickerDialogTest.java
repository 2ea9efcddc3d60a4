/*
 * Robolectric test that the Persian date picker limits its day wheel to the length of the selected
 * month. It also checks that the chosen date comes back through onDateSet and that the dialog then
 * closes. The dialog opens on 1404, month 11, day 15, and one step of the month wheel gives month
 * 12 with 29 days.
 */
package com.evberex.yuk.widgets;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.account.LoginActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    @Test
    public void dayStaysWithinTheChosenPersianMonthAndThePickedDateComesBack() {
        int[] picked = new int[3];
        // Opened the way EditProfileActivity opens it, on 15 Bahman 1404 (a 30-day month).
        DatePickerDialog dialog = new DatePickerDialog(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                "Birthday", 1404, 11, 15) {
            @Override
            public void onDateSet(int year, int month, int day) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
            }
        };
        dialog.show();
        NumberPicker month = dialog.findViewById(R.id.date_picker_np_month);
        NumberPicker day = dialog.findViewById(R.id.date_picker_np_day);
        // Waits for layout so the month wheel has a height before it is scrolled.
        TestSupport.waitFor(() -> month.getHeight() > 0);
        assertEquals(30, day.getMaxValue());

        // Swipe the month on to Esfand, which has 29 days in 1404.
        for (int i = 0; i < 1000 && month.getValue() == 10; i++) {
            month.scrollBy(0, -1);
        }
        assertEquals(11, month.getValue());
        assertEquals(29, day.getMaxValue());

        day.setValue(29);
        dialog.findViewById(R.id.date_picker_btn_set).performClick();
        assertArrayEquals(new int[]{1404, 12, 29}, picked);
        assertFalse(dialog.isShowing());
    }
}
