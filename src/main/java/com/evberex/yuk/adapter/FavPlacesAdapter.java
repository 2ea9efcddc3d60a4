/*
 * RecyclerView adapter for saved favorite places. Each row shows the place's name and has three
 * tap targets: the row itself, an edit button and a delete button. Each target goes to its own
 * listener callback with that row's place. Data arrives either through append, which refreshes the
 * view, or through setList, which does not.
 */
package com.evberex.yuk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.yuk.R;
import com.evberex.yuk.model.FavoritePlace;
import com.evberex.yuk.widgets.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class FavPlacesAdapter extends RecyclerView.Adapter<FavPlacesAdapter.FavPlaceViewHolder> {

    /**
     * Starts empty so the adapter reports zero rows before any data arrives.
     */
    private List<FavoritePlace> favPlaceList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public FavPlacesAdapter() {
    }

    /**
     * Adds to whatever list is currently held. After setList, this means the caller's own list is
     * modified.
     */
    public void append(List<FavoritePlace> list) {
        this.favPlaceList.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return favPlaceList.size();
    }

    @Override
    public void onBindViewHolder(FavPlaceViewHolder holder, int position) {
        FavoritePlace favPlace = favPlaceList.get(position);
        holder.addressText.setText(favPlace.getName());
    }

    @Override
    public FavPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_place, parent, false);
        return new FavPlaceViewHolder(view);
    }

    /**
     * Shares the caller's list instead of copying it and does not notify; the caller must trigger
     * the refresh.
     */
    public void setList(List<FavoritePlace> favPlaceList) {
        this.favPlaceList = favPlaceList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onFavPlaceClicked(FavoritePlace favPlace);

        void onEditFavPlaceClicked(FavoritePlace favPlace);

        void onDeleteFavPlaceClicked(FavoritePlace favPlace);
    }

    class FavPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IranSansTextView addressText;


        FavPlaceViewHolder(View view) {
            super(view);
            setupViews(view);
        }

        private void setupViews(View view) {
            addressText = view.findViewById(R.id.item_recent_place_txt_address);
            view.findViewById(R.id.item_recent_place_ll_root).setOnClickListener(this);
            view.findViewById(R.id.item_delete).setOnClickListener(this);
            view.findViewById(R.id.item_edit).setOnClickListener(this);
        }


        /**
         * One handler serves all three tap targets and picks the callback by view id. Each branch
         * is skipped when no listener has been set.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_recent_place_ll_root:
                    if (onItemClickListener != null) {
                        onItemClickListener.onFavPlaceClicked(favPlaceList.get(getAdapterPosition()));
                    }
                    break;
                case R.id.item_delete:
                    if (onItemClickListener != null) {
                        onItemClickListener.onDeleteFavPlaceClicked(favPlaceList.get(getAdapterPosition()));
                    }
                    break;
                case R.id.item_edit:
                    if (onItemClickListener != null) {
                        onItemClickListener.onEditFavPlaceClicked(favPlaceList.get(getAdapterPosition()));
                    }
                    break;
            }


        }
    }
}
