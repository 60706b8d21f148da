package com.rensavia.pickmystyle.gcm;

import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Listens for Firebase InstanceID token refreshes and registers the new
 * token with the server for Push Notification Messages.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is generated or updated. The new
     * token is sent to the server only when a user is logged in.
     */
    @Override
    public void onTokenRefresh() {
        // A non-null ProfileManager token is the login check. Without it, the refreshed Firebase
        // token is not sent now.
        if (ProfileManager.getInstance().getToken() != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // If the Firebase token is null, startService drops it.
            GCMRegistrationIntentService.startService(this, token);
        }
    }
}
