/*
 * RecyclerView adapter for the navigation drawer entries. Each row shows a title, an icon taken
 * from a string resource, and an unread count badge that is hidden when the count is zero. Row
 * taps go to an optional listener with the item at the tapped position. The list can be supplied
 * at construction or later through setList.
 */
package com.evberex.yuk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.model.DrawerLayoutItem;
import com.evberex.yuk.widgets.MaterialIconTextView;

import java.util.List;

public class DrawerLayoutAdapter extends RecyclerView.Adapter<DrawerLayoutAdapter.Holder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<DrawerLayoutItem> list;

    /**
     * Leaves the list null, so setList must be called before the RecyclerView asks for the item
     * count.
     */
    public DrawerLayoutAdapter(Context context) {
        this.context = context;
    }

    public DrawerLayoutAdapter(Context context, List<DrawerLayoutItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DrawerLayoutItem item = list.get(position);
        holder.titleText.setText(item.getTitle());
        // The item's icon is a string resource id; its text is shown through MaterialIconTextView.
        holder.iconText.setText(context.getString(item.getIcon()));
        // A zero count hides the badge. Any other count, including a negative one, is shown as its
        // decimal text, e.g. 3 becomes "3".
        if (item.getMessage_count() == 0) {
            holder.messageCountText.setVisibility(View.GONE);
        } else {
            holder.messageCountText.setVisibility(View.VISIBLE);
            holder.messageCountText.setText(item.getMessage_count() + "");
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_layout, parent, false);
        return new Holder(view);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to refresh.
     */
    public void setList(List<DrawerLayoutItem> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(DrawerLayoutItem item);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView messageCountText;
        private MaterialIconTextView iconText;

        Holder(View itemView) {
            super(itemView);
            iconText = itemView.findViewById(R.id.item_drawer_txt_icon);
            titleText = itemView.findViewById(R.id.item_drawer_txt_title);
            messageCountText = itemView.findViewById(R.id.item_drawer_txt_message_count);
            itemView.findViewById(R.id.item_drawer_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until a listener is set. getAdapterPosition maps the tap to the
            // item currently bound to this row.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(list.get(getAdapterPosition()));
            }
        }
    }

}
