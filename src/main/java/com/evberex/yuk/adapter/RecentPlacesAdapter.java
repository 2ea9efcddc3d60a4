/*
 * RecyclerView adapter for recently used places. Each row shows the place's address, and a tap on
 * the row sends that place to an optional listener. Items are added through append, which
 * refreshes the view, or replaced through setList, which leaves the refresh to the caller.
 */
package com.evberex.yuk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.yuk.R;
import com.evberex.yuk.model.RecentPlace;
import com.evberex.yuk.widgets.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class RecentPlacesAdapter extends RecyclerView.Adapter<RecentPlacesAdapter.RecentPlaceViewHolder> {

    /**
     * Initialized empty so getItemCount returns zero before any data is appended.
     */
    private List<RecentPlace> recentPlaceList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;


    public RecentPlacesAdapter() {
    }

    /**
     * Adds to the current list. If setList installed a caller-owned list, that list is extended in
     * place.
     */
    public void append(List<RecentPlace> list) {
        this.recentPlaceList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recentPlaceList.size();
    }

    @Override
    public void onBindViewHolder(RecentPlaceViewHolder holder, int position) {
        RecentPlace recentPlace = recentPlaceList.get(position);
        holder.addressText.setText(recentPlace.getAddress());
    }

    @Override
    public RecentPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_place, parent, false);
        return new RecentPlaceViewHolder(view);
    }

    /**
     * Swaps the reference without copying or notifying; call notifyDataSetChanged afterward.
     */
    public void setList(List<RecentPlace> recentPlaceList) {
        this.recentPlaceList = recentPlaceList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onRecentPlaceClicked(RecentPlace recentPlace);
    }

    class RecentPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IranSansTextView addressText;


        RecentPlaceViewHolder(View view) {
            super(view);
            setupViews(view);
        }

        private void setupViews(View view) {
            addressText = view.findViewById(R.id.item_recent_place_txt_address);
            view.findViewById(R.id.item_recent_place_ll_root).setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // getAdapterPosition resolves the tapped row to its current place. The call is
                // skipped when no listener has been set.
                case R.id.item_recent_place_ll_root:
                    if (onItemClickListener != null) {
                        onItemClickListener.onRecentPlaceClicked(recentPlaceList.get(getAdapterPosition()));
                    }
                    break;
            }


        }
    }
}
