package com.rensavia.pickmystyle.customtabs;

import android.support.customtabs.CustomTabsClient;

/**
 * Receives connect and disconnect events for the Custom Tabs service.
 */
public interface ServiceConnectionCallback {
    /**
     * Called when the service is connected.
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);
    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}
