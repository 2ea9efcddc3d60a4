/*
 * RecyclerView adapter for inbox messages. Each message shows an HTML title and body with
 * clickable links and a time string. Messages that have an image also show it, scaled to a height
 * of two thirds of a given width. append adds messages and refreshes the view, and may also
 * replace the context and width used for later bindings.
 */
package com.evberex.yuk.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evberex.yuk.R;
import com.evberex.yuk.model.MessageItem;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

    private List<MessageItem> messageItems = new ArrayList<>();
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Width in pixels used to size message images. It is zero until set by the constructor or
     * append.
     */
    int width = 0;

    public MessagesAdapter(Context context, int width) {
        this.context = context;
        this.width = width;
    }

    Context context;

    /**
     * Also refreshes the context and width, so images in every rebound row use the latest values.
     */
    public void append(List<MessageItem> list, Context context, int width) {
        this.messageItems.addAll(list);
        this.context = context;
        this.width = width;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageItems.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageItem message = messageItems.get(position);
        // From API 24 the mode-taking fromHtml is used with legacy mode; older devices fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.titleText.setText(Html.fromHtml(message.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            holder.bodyText.setText(Html.fromHtml(message.getBody(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.titleText.setText(Html.fromHtml(message.getTitle()));
            holder.bodyText.setText(Html.fromHtml(message.getBody()));
        }
        // LinkMovementMethod makes links in the parsed HTML respond to taps.
        holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.timeText.setText(message.getTime());
        // An empty image string hides the image view; the image must not be null, since its length
        // is read directly.
        if (message.getImage().length() > 0) {
            holder.imageView.setVisibility(View.VISIBLE);
            // Sets the height before loading, so a 900 px width gives a 600 px tall image through
            // integer math.
            holder.imageView.getLayoutParams().height = width * 2 / 3;
            Glide.with(context)
                    .load(message.getImage())
                    .into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Replaces the list without notifying; the caller must refresh the view.
     */
    public void setList(List<MessageItem> list) {
        this.messageItems = list;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        IranSansTextView titleText;
        IranSansTextView timeText;
        IranSansTextView bodyText;
        ImageView imageView;

        MessageViewHolder(View view) {
            super(view);
            setupViews(view);
        }

        private void setupViews(View view) {
            titleText = view.findViewById(R.id.item_txt_title);
            timeText = view.findViewById(R.id.item_txt_time);
            bodyText = view.findViewById(R.id.item_txt_body);
            imageView = view.findViewById(R.id.item_img_imageView);
        }

    }
}
