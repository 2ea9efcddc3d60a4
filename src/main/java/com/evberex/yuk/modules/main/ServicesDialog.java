/*
 * Shows a popup list of services anchored to the bottom of the screen and passes the chosen
 * service to a subclass. The constructor positions the window with gravity and x/y offsets.
 * onCreate builds a ServiceAdapter with the list and the currently selected type, and shows it in
 * a vertical RecyclerView. The adapter reports a tap back through onClick, which calls
 * onServiceSelected and then dismisses.
 */
package com.evberex.yuk.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.WindowManager;

import com.evberex.yuk.R;
import com.evberex.yuk.adapter.ServiceAdapter;
import com.evberex.yuk.model.Service;
import com.evberex.yuk.utils.Utils;

import java.util.List;

abstract class ServicesDialog extends Dialog implements ServiceAdapter.OnItemClickListener {
    private List<Service> services;
    private int selectedServiceType;

    ServicesDialog(Activity activity, List<Service> services, int selectedServiceType, int x, int y) {
        super(activity, R.style.ServicesDialogTheme);
        this.services = services;
        this.selectedServiceType = selectedServiceType;
        // The window attributes are changed in the constructor, before the dialog is shown; x and
        // y are pixel offsets measured from the edges chosen by the gravity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Utils.getStartGravity(getContext());
        params.x = x;
        params.y = y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_services);

        ServiceAdapter serviceAdapter = new ServiceAdapter(services, selectedServiceType);
        serviceAdapter.setOnItemClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.services_rcv);
        // The list size is treated as fixed while the dialog is open.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(serviceAdapter);
    }

    @Override
    public void onClick(Service item) {
        onServiceSelected(item);
        dismiss();
    }

    public abstract void onServiceSelected(Service item);
}
