/*
 * Bottom-anchored dialog that lists CalculateResponseItem entries and hands the one the user taps
 * back to the caller. The constructor only stores its arguments; onCreate inflates the layout,
 * builds a vertical RecyclerView over the given list, and moves the window. A tap calls the
 * caller's listener and then closes the dialog.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evberex.yuk.R;
import com.evberex.yuk.adapter.CollectionInfoAdapter;
import com.evberex.yuk.model.CalculateResponseItem;

import java.util.List;

class CollectionInfoDialog extends Dialog implements View.OnClickListener {

    private List<CalculateResponseItem> collections;
    private RecyclerView rcvInfo;
    private Activity activity;
    private DialogOnItemClickListener listener;
    private CollectionInfoAdapter adapter;


    public CollectionInfoDialog(Activity activity, List<CalculateResponseItem> collections, DialogOnItemClickListener listener) {
        super(activity, R.style.CollectionDialogTheme);
        this.activity = activity;
        this.collections = collections;
        this.listener = listener;
    }


    private void setupView() {
        rcvInfo = findViewById(R.id.service_info_rcv);

        // The caller's listener runs before dismiss, so it receives the item while the dialog is
        // still showing.
        adapter = new CollectionInfoAdapter(activity, collections, new CollectionInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CalculateResponseItem collection) {
                listener.onDialogItemClick(collection);
                dismiss();
            }
        });

        rcvInfo.setHasFixedSize(true);
        rcvInfo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rcvInfo.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_collection_info);

        setupView();

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        // With bottom gravity, y is the offset up from the screen's bottom edge, here 60 pixels;
        // the attributes object is changed in place before the dialog is shown.
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmlp.y = 60;   //y position
    }

    /**
     * Receives the tapped item; the dialog dismisses itself right after this call returns.
     */
    public interface DialogOnItemClickListener {
        void onDialogItemClick(CalculateResponseItem collection);
    }
}
