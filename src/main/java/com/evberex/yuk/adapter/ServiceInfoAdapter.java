/*
 * RecyclerView adapter that shows key and value pairs of service details, one row per ServiceInfo.
 * It has no click handling and gets its data only through setList.
 */
package com.evberex.yuk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.yuk.R;
import com.evberex.yuk.model.ServiceInfo;
import com.evberex.yuk.widgets.IranSansTextView;

import java.util.List;

public class ServiceInfoAdapter extends RecyclerView.Adapter<ServiceInfoAdapter.Holder> {

    private List<ServiceInfo> list;

    /**
     * The list stays null until setList is called, and getItemCount fails before then.
     */
    public ServiceInfoAdapter() {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ServiceInfo info = list.get(position);
        holder.keyText.setText(info.getKey());
        holder.valueText.setText(info.getValue());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_info, parent, false);
        return new Holder(view);
    }

    /**
     * Stores the reference without notifying, so the caller must refresh the RecyclerView after
     * setting data.
     */
    public void setList(List<ServiceInfo> list) {
        this.list = list;
    }

    class Holder extends RecyclerView.ViewHolder {
        private IranSansTextView keyText;
        private IranSansTextView valueText;

        Holder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.item_service_info_txt_key);
            valueText = itemView.findViewById(R.id.item_service_info_txt_value);
        }

    }
}
