package com.evberex.yuk.utils.custom_tabs;

import android.support.customtabs.CustomTabsClient;

/**
 * ServiceConnection holds implementers only weakly, so something else must keep them alive.
 */
public interface ServiceConnectionCallback {
    // Called when the service is connected.
    void onServiceConnected(CustomTabsClient client);

    // Called when the service is disconnected.
    void onServiceDisconnected();
}
