/*
 * RecyclerView adapter for place search results. Each row shows the place's address, and a row tap
 * sends that place to an optional listener. append adds results and refreshes the view; setList
 * swaps the list without a refresh.
 */
package com.evberex.yuk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.yuk.R;
import com.evberex.yuk.model.Place;
import com.evberex.yuk.widgets.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

    /**
     * Starts empty so the count is zero before results arrive.
     */
    private List<Place> placeList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;


    public PlacesAdapter() {
    }

    /**
     * Appends to the list currently held, which after setList is the caller's own list.
     */
    public void append(List<Place> list) {
        this.placeList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return placeList.size();
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        Place place = placeList.get(position);
        holder.addressText.setText(place.getAddres());
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        return new PlaceViewHolder(view);
    }

    /**
     * Keeps the caller's reference and does not notify, so a refresh must follow.
     */
    public void setList(List<Place> placeList) {
        this.placeList = placeList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onPlaceClicked(Place place);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IranSansTextView addressText;


        PlaceViewHolder(View view) {
            super(view);
            setupViews(view);
        }

        private void setupViews(View view) {
            addressText = view.findViewById(R.id.item_place_txt_address);
            view.findViewById(R.id.item_place_ll_root).setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only the root layout has this handler, so this is the only case; taps are
                // dropped when no listener has been set.
                case R.id.item_place_ll_root:
                    if (onItemClickListener != null) {
                        onItemClickListener.onPlaceClicked(placeList.get(getAdapterPosition()));
                    }
                    break;
            }


        }
    }
}
