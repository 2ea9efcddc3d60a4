/*
 * Abstract dialog for choosing a reservation day and time for a service. onCreate inflates the
 * layout and starts GetListTask, which hides both pickers behind a spinner, fetches the list for
 * the service's type on a worker thread, stores it in reservationList and calls setPickers.
 * setPickers fills the day picker with day names and the time picker with the chosen day's time
 * names, preselecting the slot whose id equals time_id when one is given. The day picker's value
 * indexes time_list and the time picker's value indexes that day's list. Submit reports the
 * selected pair to onClicked, and cancel reports nulls.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.lib.RotateLoading;
import com.evberex.yuk.model.ReservationListItem;
import com.evberex.yuk.model.ReservationListResponse;
import com.evberex.yuk.model.ReservationListTimeItem;
import com.evberex.yuk.model.Service;
import com.evberex.yuk.widgets.CustomDialog;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;

abstract class ReservationDialog extends Dialog implements View.OnClickListener {

    Service service;
    Activity activity;
    NumberPicker dayPicker;
    NumberPicker timePicker;
    /**
     * Null until GetListTask hands over a response; onClick checks it before reading the pickers.
     */
    ReservationListResponse reservationList;
    private RotateLoading progressBar;
    /**
     * Id of a time slot to preselect; -1 means none, so the first day and its first time are
     * chosen.
     */
    private int time_id = -1;

    ReservationDialog(Activity activity, Service service, int time_id) {
        super(activity, R.style.TransparentDialogTheme);
        this.service = service;
        this.activity = activity;
        this.time_id = time_id;
    }


    private void setupView() {

        dayPicker = findViewById(R.id.picker_days);
        timePicker = findViewById(R.id.picker_times);
        progressBar = findViewById(R.id.pgb);

        findViewById(R.id.low_rating_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Before the list loads, with no days, or on a day with no times, submit only
                // dismisses. The day picker value indexes time_list, and the time picker value
                // indexes that day's list.
                if (reservationList != null && !reservationList.getTime_list().isEmpty()
                        && timePicker.getValue() < reservationList.getTime_list().get(dayPicker.getValue()).getList().size())
                    onClicked(reservationList.getTime_list().get(dayPicker.getValue()), reservationList.getTime_list().get(dayPicker.getValue()).getList().get(timePicker.getValue()));
                break;
            case R.id.low_rating_ll_dismiss:
                break;
            // Reports (null, null) so a subclass can tell an explicit cancel from a pick; the
            // dismiss area and Back close without any callback.
            case R.id.cancel:
                onClicked(null, null);
                break;
            default:
                return;
        }
        dismiss();
    }

    public abstract void onClicked(ReservationListItem reservationListItem, ReservationListTimeItem reservationListTimeItem);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reservation_list);
        setCancelable(true);
        setupView();
        new GetListTask().execute();
    }


    private class GetListTask extends AsyncTask<Object, Void, ReservationListResponse> {

        private WebServices webServices;

        @Override
        protected ReservationListResponse doInBackground(Object... params) {
            return fetchList(params);
        }

        @Override
        protected void onPostExecute(ReservationListResponse response) {
            handleList(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // INVISIBLE rather than GONE keeps the pickers' layout space while the spinner shows.
            progressBar.setVisibility(View.VISIBLE);
            dayPicker.setVisibility(View.INVISIBLE);
            timePicker.setVisibility(View.INVISIBLE);

            webServices = new WebServices();

            new ConnectionManager(webServices, activity, this) {


                // Only the error dialog is shown; the spinner stays visible and the pickers stay
                // hidden until a retry succeeds or Exit closes this dialog.
                @Override
                public void onError(Exception e, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog errorDialog) {
                    if (!ReservationDialog.this.activity.isFinishing()) {
                        errorDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    // Exit dismisses this dialog rather than finishing the activity.
                    ReservationDialog.this.dismiss();
                }

                @Override
                public void onRetrySelected() {
                    // The new task's onPreExecute hides the pickers and shows the spinner again.
                    new GetListTask().execute();
                }
            };
        }


        protected ReservationListResponse fetchList(Object[] param) {
            return webServices.reservationList(service.getType());
        }


        protected void handleList(ReservationListResponse response) {
            super.onPostExecute(response);
            // Stored before setPickers, which reads it.
            reservationList = response;
            setPickers();
            progressBar.setVisibility(View.GONE);
            dayPicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run on the main thread after reservationList is set. With an empty time_list only the
     * day picker's minimum is set and no listener is added, and submit later just dismisses.
     */
    public void setPickers() {
        dayPicker.setMinValue(0);
        if (reservationList.getTime_list().size() > 0) {
            // For example, 3 days give a day range of 0 to 2, labelled with their names.
            dayPicker.setMaxValue(reservationList.getTime_list().size() - 1);
            ArrayList<String> days = new ArrayList<>();
            for (ReservationListItem r : reservationList.getTime_list()) {
                days.add(r.getName());
            }
            dayPicker.setDisplayedValues(days.toArray(new String[days.size()]));
            dayPicker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANYekanFanum.ttf"));


            Log.e("time_id", time_id + "");
            // Scans every time of every day for time_id. On a match at day i, index j, the day
            // picker moves to i and the time picker is rebuilt for that day with value j. The loop
            // doesn't stop at a match, so a later match would win. If nothing matches, the time
            // picker's range and names are not set here.
            if (time_id != -1) {
                int j = 0;
                if (reservationList.getTime_list().size() > 0) {
                    for (int i = 0; i < reservationList.getTime_list().size(); i++) {
                        for (j = 0; j < reservationList.getTime_list().get(i).getList().size(); j++) {
                            if (reservationList.getTime_list().get(i).getList().get(j).getId() == time_id) {
                                dayPicker.setValue(i);
                                // Reads the day just set, i, so times is that day's list.
                                List<ReservationListTimeItem> times = reservationList.getTime_list().get(dayPicker.getValue()).getList();
                                timePicker.setMinValue(0);
                                if (times != null)
                                    if (times.size() > 0) {
                                        // Names are cleared before the maximum changes so the
                                        // previous day's array never pairs with the new range; for
                                        // example, two old names with a new maximum of 4 would
                                        // leave values 2 to 4 without a name.
                                        timePicker.setDisplayedValues(null);
                                        timePicker.setMaxValue(times.size() - 1);
                                        ArrayList<String> hours = new ArrayList<>();
                                        for (ReservationListTimeItem r : times) {
                                            hours.add(r.getName());
                                        }
                                        timePicker.setDisplayedValues(hours.toArray(new String[hours.size()]));
                                        timePicker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANYekanFanum.ttf"));
                                        // j is the matched index, within range because the maximum
                                        // was just set to times.size() - 1.
                                        timePicker.setValue(j);
                                    } else {
                                    }
                                else {
                                    // A null list clears the names but keeps the previous range.
                                    timePicker.setDisplayedValues(null);
                                    Log.e("times", "null");
                                }
                            }
                        }
                    }


                }
            } else {
                // Without a time_id, the first day and its first time are selected; an empty list
                // for that day leaves the time picker as it was.
                dayPicker.setValue(0);
                List<ReservationListTimeItem> times = reservationList.getTime_list().get(dayPicker.getValue()).getList();
                timePicker.setMinValue(0);
                if (times != null)
                    if (times.size() > 0) {
                        timePicker.setDisplayedValues(null);
                        timePicker.setMaxValue(times.size() - 1);
                        ArrayList<String> hours = new ArrayList<>();
                        for (ReservationListTimeItem r : times) {
                            hours.add(r.getName());
                        }
                        timePicker.setDisplayedValues(hours.toArray(new String[hours.size()]));
                        timePicker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANYekanFanum.ttf"));
                        timePicker.setValue(0);
                    } else {
                    }
                else {
                    timePicker.setDisplayedValues(null);
                    Log.e("times", "null");
                }
            }
            // Registered only when days exist. Each day change rebuilds the time picker's range
            // and names for the new day but doesn't set its value.
            dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                    List<ReservationListTimeItem> times = reservationList.getTime_list().get(dayPicker.getValue()).getList();

                    timePicker.setMinValue(0);
                    if (times != null)
                        if (times.size() > 0) {
                            timePicker.setDisplayedValues(null);
                            timePicker.setMaxValue(times.size() - 1);
                            ArrayList<String> hours = new ArrayList<>();
                            for (ReservationListTimeItem r : times) {
                                hours.add(r.getName());
                            }
                            timePicker.setDisplayedValues(hours.toArray(new String[hours.size()]));
                            timePicker.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANYekanFanum.ttf"));

                        } else {
                        }
                    else {
                        timePicker.setDisplayedValues(null);
                        Log.e("times", "null");
                    }

                }
            });
        }
    }
}
