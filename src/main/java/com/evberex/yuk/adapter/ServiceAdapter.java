/*
 * RecyclerView adapter for choosing a service type. Each row shows the service's name, key,
 * formatted numeric value and picture. The row whose type equals the type given at construction is
 * highlighted. Images load with the application context taken from App, so App must have been
 * created first. Row taps go to an optional listener with that row's service.
 */
package com.evberex.yuk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evberex.yuk.App;
import com.evberex.yuk.R;
import com.evberex.yuk.model.Service;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.Holder> {

    private List<Service> list;
    private NumberFormat numberFormat;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Fixed at construction; changing the highlighted row needs a new adapter.
     */
    private int selectedServiceType;
    private RequestOptions requestOptions;

    public ServiceAdapter(List<Service> list, int selectedServiceType) {
        this.selectedServiceType = selectedServiceType;
        this.list = list;
        numberFormat = NumberFormat.getInstance();
        // Uses the application context from App rather than a view's context, so Glide requests
        // are not tied to an activity.
        context = App.getInstance().getApplicationContext();
        requestOptions = new RequestOptions();
        // Limits decoded images to 200 by 100 pixels and disables Glide's fade, so recycled rows
        // swap images without animation.
        requestOptions.override(200, 100);
        requestOptions.dontAnimate();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Service service = list.get(position);
        holder.titleText.setText(service.getName());
        holder.keyText.setText(service.getKey());
        // The value string is parsed as a double and then grouped, e.g. "12500" becomes "12,500".
        // A non-numeric string throws NumberFormatException. A null value leaves whatever text the
        // recycled holder last showed.
        if (service.getValue() != null) {
            holder.valueText.setText(numberFormat.format(Double.parseDouble(service.getValue())));
        }
        Glide
                .with(context)
                .load(service.getPic())
                .apply(requestOptions)
                .into(holder.iconImage);

        // Both colors are set explicitly because holders are reused, so a row that was highlighted
        // for one service turns white again for another.
        if (selectedServiceType == service.getType()) {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.blueGrey50));
        } else {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new Holder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(Service service);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private IranSansTextView keyText;
        private IranSansTextView titleText;
        private IranSansTextView valueText;
        private AppCompatImageView iconImage;
        private LinearLayout rootLayout;

        Holder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_service_root);
            titleText = itemView.findViewById(R.id.item_service_txt_title);
            keyText = itemView.findViewById(R.id.item_service_txt_key);
            valueText = itemView.findViewById(R.id.item_service_txt_value);
            iconImage = itemView.findViewById(R.id.item_service_img);
            rootLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(list.get(getAdapterPosition()));
            }
        }
    }
}
