package com.rensavia.pickmystyle.gcm;

import android.util.Log;

import com.rensavia.pickmystyle.utils.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PickMyStyleGCMReceiver extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param message Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Incoming data is only logged. No notification or other handling happens here.
        Log.d(Constants.LOG_TAG, "Data: " + message.getData().toString());
    }
}
