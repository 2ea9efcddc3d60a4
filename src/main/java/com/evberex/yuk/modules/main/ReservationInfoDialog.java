/*
 * Shows one reservation's details in a dialog and asks the user to confirm a cancellation before
 * reporting it to a subclass. onCreate inflates the layout, and setupView fills the text views and
 * image from the reservation and hides each optional location row that has no value. setupView
 * also routes all four buttons to onClick. onClick switches between the details panel and the
 * confirmation panel. Only the confirm_yes button reaches the subclass, through onClicked(1), and
 * the dialog is dismissed right after that call.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evberex.yuk.R;
import com.evberex.yuk.model.Reservation;
import com.evberex.yuk.widgets.IranSansTextView;

abstract class ReservationInfoDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Reservation reservation;
    private IranSansTextView txt_description;
    private IranSansTextView txt_origin;
    private IranSansTextView txt_date_time;
    private IranSansTextView txt_destination, txt_second_destination, txt_type;
    /**
     * main_layout holds the details and confirm_layout holds the yes/no question; onClick always
     * hides one of them when it shows the other.
     */
    private LinearLayout main_layout;
    private LinearLayout confirm_layout;
    private ImageView img;

    /**
     * The reservation is read without a null check in setupView, so it must be non-null by the
     * time the dialog is created.
     */
    ReservationInfoDialog(Activity activity, Reservation reservation) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.reservation = reservation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_info_dialog);
        setupView();
    }

    private void setupView() {
        // Serializes the whole reservation with Gson and writes it at error level each time the
        // dialog is built.
        Log.e("reservation", new Gson().toJson(reservation));
        main_layout = findViewById(R.id.main_layout);
        confirm_layout = findViewById(R.id.confirm_layout);
        txt_description = findViewById(R.id.txt_description);
        txt_origin = findViewById(R.id.txt_origin);
        txt_date_time = findViewById(R.id.txt_date_time);
        txt_destination = findViewById(R.id.txt_destination);
        txt_second_destination = findViewById(R.id.txt_second_destination);
        txt_type = findViewById(R.id.txt_type);
        img = findViewById(R.id.img);
        txt_description.setText(reservation.getDescription());
        txt_type.setText(reservation.getType());
        // Glide loads the image asynchronously, resized to 300 by 300 pixels and without a
        // transition animation, so the dialog may appear before the picture does.
        Glide.with(getContext()).load(reservation.getImage()).apply(new RequestOptions()
                .override(300, 300)
                .dontAnimate()).into(img);
        // The localized label, " : ", then the date and time joined by a space; a null date or
        // time prints as "null" in the string.
        txt_date_time.setText(activity.getString(R.string.time) + " : " + reservation.getDate()
                + " " + reservation.getTime());

        // The row is shown only for a non-null, non-empty origin, and it is set explicitly in both
        // branches so the result does not depend on the layout's default visibility.
        if (reservation.getOrigin() != null && reservation.getOrigin().length() > 0) {
            findViewById(R.id.origin_layout).setVisibility(View.VISIBLE);
            txt_origin.setText(activity.getString(R.string.origin) + " : " + reservation.getOrigin());
        } else {
            findViewById(R.id.origin_layout).setVisibility(View.GONE);
        }
        if (reservation.getDestination() != null && reservation.getDestination().length() > 0) {
            findViewById(R.id.destination_layout).setVisibility(View.VISIBLE);
            txt_destination.setText(activity.getString(R.string.destination) + " : " + reservation.getDestination());
        } else {
            findViewById(R.id.destination_layout).setVisibility(View.GONE);
        }

        // The second destination follows the same rule, so an empty string hides the row just as
        // null does.
        if (reservation.getSecond_destination() != null && reservation.getSecond_destination().length() > 0) {
            findViewById(R.id.second_destination_layout).setVisibility(View.VISIBLE);
            txt_second_destination.setText(activity.getString(R.string.second_destination) + " : " + reservation.getSecond_destination());
        } else {
            findViewById(R.id.second_destination_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.dismiss).setOnClickListener(this);
        findViewById(R.id.confirm_yes).setOnClickListener(this);
        findViewById(R.id.confirm_no).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss:
                dismiss();
                break;
            case R.id.confirm_yes:
                // The callback runs before dismiss, while the dialog is still showing; 1 is the
                // only action id this class ever sends.
                onClicked(1);
                dismiss();
                break;
            // Cancel does not close the dialog; it only swaps in the confirmation panel.
            case R.id.cancel:
                main_layout.setVisibility(View.GONE);
                confirm_layout.setVisibility(View.VISIBLE);
                break;
            // Declining returns to the details panel without notifying the subclass.
            case R.id.confirm_no:
                confirm_layout.setVisibility(View.GONE);
                main_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public abstract void onClicked(int action_id);
}
