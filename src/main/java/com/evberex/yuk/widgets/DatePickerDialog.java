/*
 * An abstract dialog with year, month and day wheels; subclasses receive the chosen date through
 * onDateSet. The month wheel runs from 0 to 11, while the constructor and onDateSet use 1 to 12,
 * so each crossing shifts the month by one. Whenever the year or month wheel changes, the day
 * wheel's maximum is reset to PersianMonthUtils' day count for that month.
 */
package com.evberex.yuk.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.lib.calendar.util.PersianMonthUtils;
import com.evberex.yuk.utils.Typefaces;
import com.shawnlin.numberpicker.NumberPicker;

public abstract class DatePickerDialog extends Dialog implements View.OnClickListener {
    // Dialog Attributes
    private int day;
    private int month;
    private int year;
    private String title;
    // Views
    private NumberPicker npDay;
    private NumberPicker npMonth;
    private NumberPicker npYear;

    private NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Converts the month to 1-based for the lookup; for example, a month wheel at 0 asks
            // for month 1 of the current year.
            npDay.setMaxValue(PersianMonthUtils.getDayCountOfMonth(npYear.getValue(), npMonth.getValue() + 1));
        }
    };

    public DatePickerDialog(Activity activity, String title, int year, int month, int day) {
        super(activity, R.style.TransparentDialogTheme);
        this.title = title;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public abstract void onDateSet(int year, int month, int day);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_picker_btn_set:
                // Reports a 1-based month; a wheel value of 6 is sent as month 7.
                onDateSet(npYear.getValue(), npMonth.getValue() + 1, npDay.getValue());
                // falls through to dismiss the dialog
            case R.id.date_picker_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_date_picker);

        IranSansTextView txtTitle = findViewById(R.id.date_picker_txt_title);
        npYear = findViewById(R.id.date_picker_np_year);
        npMonth = findViewById(R.id.date_picker_np_month);
        npDay = findViewById(R.id.date_picker_np_day);

        npYear.setTypeface(Typefaces.IRAN_SANS_PERSIAN_NUMBER);
        // The year wheel spans 1300 to 1500.
        npYear.setMinValue(1300);
        npYear.setMaxValue(1500);
        npYear.setOnValueChangedListener(onValueChangeListener);

        npMonth.setTypeface(Typefaces.IRAN_SANS_PERSIAN_NUMBER);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        npMonth.setOnValueChangedListener(onValueChangeListener);

        npDay.setTypeface(Typefaces.IRAN_SANS_PERSIAN_NUMBER);
        npDay.setMinValue(1);

        findViewById(R.id.date_picker_btn_set).setOnClickListener(this);
        findViewById(R.id.date_picker_ll_dismiss).setOnClickListener(this);

        txtTitle.setText(title);
        // The year and month are set before the day maximum, and the maximum before the day, so
        // the day is placed against the length of the given month.
        npYear.setValue(year);
        // The constructor month is 1-based, so month 1 selects wheel index 0.
        npMonth.setValue(month - 1);
        npDay.setMaxValue(PersianMonthUtils.getDayCountOfMonth(npYear.getValue(), npMonth.getValue() + 1));
        npDay.setValue(day);

        // Twelve names replace the digits 0 to 11 on the month wheel, one per value.
        npMonth.setDisplayedValues(PersianMonthUtils.getAllMonthNames().toArray(new String[12]));
    }
}
