/*
 * Shows trip history rows in a RecyclerView and reports a tap on a row to one registered listener.
 * Callers append items or replace the list. Each bind fills the driver name, formatted cost, start
 * time and travel code, then loads the driver avatar with Glide. The view holder finds its views
 * once at creation and maps a click on the row root back to the trip at the holder's current
 * position.
 */
package com.evberex.yuk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.yuk.App;
import com.evberex.yuk.R;
import com.evberex.yuk.model.TripHistory;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.TripHistoryViewHolder> {

    private List<TripHistory> tripList;
    private NumberFormat numberFormat;
    private OnItemClickListener onItemClickListener;
    private RequestOptions avatarRequestOptions;
    private Context context;

    public TripHistoryAdapter() {
        this.tripList = new ArrayList<>();
        this.numberFormat = NumberFormat.getInstance();
        // Every avatar is requested at 256 by 256 pixels, shows a placeholder drawable until it
        // loads, and is shown without animation when it arrives.
        this.avatarRequestOptions = new RequestOptions().override(256, 256).placeholder(R.drawable.user_placeholder).dontAnimate();
        this.context = App.getInstance().getApplicationContext();
    }

    public void append(List<TripHistory> trips) {
        tripList.addAll(trips);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, int position) {
        TripHistory trip = tripList.get(position);
        holder.driverNameText.setText(trip.getDriver_name());
        holder.costText.setText( context.getString(R.string.rial_with_value, numberFormat.format(trip.getCost())) );
        // String.valueOf turns the stored start time into text as it is, with no date or time
        // formatting applied here.
        holder.timeText.setText( String.valueOf(trip.getStart_time()) );
        holder.codeText.setText( trip.getTravel_code());
        // The request is tied to the image view's context, and loading into the same view replaces
        // its earlier request, so a recycled row does not end up showing a previous row's avatar.
        Glide.with(holder.driverImage.getContext()).load(trip.getDriver_image()).apply(avatarRequestOptions).into(holder.driverImage);
    }

    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trip_history, viewGroup, false);
        return new TripHistoryViewHolder(view);
    }

    class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IranSansTextView driverNameText;
        IranSansTextView costText;
        IranSansTextView timeText;
        IranSansTextView codeText;
        CircularImageView driverImage;

        TripHistoryViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View view) {
            driverNameText = view.findViewById(R.id.item_trip_history_txt_driver_name);
            costText = view.findViewById(R.id.item_trip_history_txt_cost);
            timeText = view.findViewById(R.id.item_trip_history_txt_time);
            codeText = view.findViewById(R.id.item_trip_history_txt_code);
            driverImage = view.findViewById(R.id.item_trip_history_img_driver);
            // The holder itself is the click listener, and only the root layout is registered, so
            // a tap anywhere in the row that reaches the root produces the callback.
            view.findViewById(R.id.item_trip_history_ll_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatches on view id, so ids other than the root are ignored.
            switch (view.getId()) {
                case R.id.item_trip_history_ll_root:
                    // The position is read at click time, so the current item is used even if
                    // the list shifted after binding. A tap between a change and the next layout
                    // has no position yet and is dropped.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onTripClicked(tripList.get(getAdapterPosition()));
                    }
                    break;
            }
        }
    }

    /**
     * Stores the given list itself rather than a copy; later append calls and tap lookups use that
     * list.
     */
    public void setList(List<TripHistory> tripList){
        this.tripList = tripList;
    }

    /**
     * Holds one listener at a time; a new one replaces the old, and null stops tap callbacks
     * because onClick checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the TripHistory object taken straight from the adapter's current list for the
     * tapped row.
     */
    public interface OnItemClickListener {
        void onTripClicked(TripHistory trip);
    }

}
