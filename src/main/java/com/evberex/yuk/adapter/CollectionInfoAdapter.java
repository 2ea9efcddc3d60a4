/*
 * RecyclerView adapter that shows calculated cost lines, one row per CalculateResponseItem from a
 * fixed list given at construction. Each row shows the item's key, value, picture and cost. When
 * the item carries an offer, the row also shows a struck-through real cost tinted by the offer's
 * sign. Taps on a row go to the listener with that row's item.
 */
package com.evberex.yuk.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evberex.yuk.R;
import com.evberex.yuk.model.CalculateResponseItem;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.List;

/**
 * The list is held by reference and never replaced or copied, so changes made by the caller appear
 * only after the caller notifies the adapter.
 */
public class CollectionInfoAdapter extends RecyclerView.Adapter<CollectionInfoAdapter.Holder> {
    private List<CalculateResponseItem> list;
    private Activity activity;
    /**
     * Uses the default locale's grouping, so 1500000 is shown as "1,500,000" in an English locale
     * before being placed into the rial_with_value string.
     */
    private NumberFormat numberFormat;
    /**
     * Called on every row tap without a null check, so the constructor must receive a non-null
     * listener.
     */
    private final OnItemClickListener listener;


    public CollectionInfoAdapter(Activity activity, List<CalculateResponseItem> list, OnItemClickListener listener) {
        this.list = list;
        this.activity = activity;
        this.listener = listener;
        this.numberFormat = NumberFormat.getInstance();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CalculateResponseItem item = list.get(position);

        // Hides the divider on the first row only, so no separator appears above the top item.
        // Both branches are set because holders are recycled between positions.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // An offer of 0 hides the real cost. -1 tints it green and 1 tints it red. Any other
        // nonzero value shows it but keeps the color left by this holder's previous binding.
        if (item.getOffer() != 0) {
            holder.realCostText.setVisibility(View.VISIBLE);
            holder.realCostText.setText(activity.getString(R.string.rial_with_value, numberFormat.format(item.getReal_cost())));
            if (item.getOffer() == -1) {
                holder.realCostText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.lightGreen600));
            } else if (item.getOffer() == 1) {
                holder.realCostText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.red400));
            }
        } else {
            // INVISIBLE rather than GONE keeps the space reserved, so rows with and without an
            // offer stay aligned.
            holder.realCostText.setVisibility(View.INVISIBLE);
        }
        holder.keyText.setText(item.getKey());
        holder.valueText.setText(item.getValue());
        holder.costText.setText(activity.getString(R.string.rial_with_value, numberFormat.format(item.getCost())));

        Glide
                .with(activity)
                .load(item.getPic())
                .into(holder.picImage);

        // The listener is set again on every bind and captures the item bound at that moment, so a
        // recycled row always reports its current item.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_info, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        private IranSansTextView keyText;
        private IranSansTextView valueText;
        private IranSansTextView costText;
        private IranSansTextView realCostText;
        private ImageView picImage;
        private FrameLayout divider;
        private LinearLayout rootLayout;

        Holder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.item_service_info_txt_key);
            valueText = itemView.findViewById(R.id.item_service_info_txt_value);
            costText = itemView.findViewById(R.id.item_service_info_cost);
            realCostText = itemView.findViewById(R.id.item_service_info_real_cost);
            // The strike-through flag is set once here; it stays on the paint across rebinds, so
            // only visibility and color change per item.
            realCostText.setPaintFlags(realCostText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            picImage = itemView.findViewById(R.id.pic);
            divider = itemView.findViewById(R.id.divider);
            rootLayout = itemView.findViewById(R.id.layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CalculateResponseItem item);
    }
}
