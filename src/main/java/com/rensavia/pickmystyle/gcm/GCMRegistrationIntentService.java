/*
 * Sends a push-notification token to the server on a background worker thread and records the
 * outcome through Utils. Callers use startService, which puts the token into an Intent extra. The
 * framework then hands that Intent to onHandleIntent, which makes a blocking registration call. It
 * stores whether the send succeeded, and it saves the token itself only when the call succeeds.
 */
package com.rensavia.pickmystyle.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.RegisterDeviceResponse;
import com.rensavia.pickmystyle.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GCMRegistrationIntentService extends IntentService {

    private static final String EXTRA_TOKEN = "extra_token";
    private static final String TAG = "RegIntentService";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    public static void startService(Context context, String token) {
        // A null token starts no service, so Intents sent from this method always carry the extra.
        if (token != null) {
            Intent intent = new Intent(context, GCMRegistrationIntentService.class);
            intent.putExtra(EXTRA_TOKEN, token);
            context.startService(intent);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = intent.getStringExtra(EXTRA_TOKEN);

            Log.d(TAG, "GCMRegistrationIntentService: registering token");
            Call<RegisterDeviceResponse> call = APIInterface.getRestClient().registerDevicePN(token);
            // execute() blocks until the server answers. That is allowed here because
            // IntentService runs onHandleIntent off the main thread, one Intent at a time.
            Response<RegisterDeviceResponse> response = call.execute();

            if (response.isSuccessful()) {
                Utils.tokenSentToServer(true);
                // saveGCMToken is reached only after a 2xx response. A rejected or failed send
                // never calls it.
                Utils.saveGCMToken(token);
            } else {
                Utils.tokenSentToServer(false);
            }
        } catch (IOException e) {
            // A network failure is recorded the same way as a non-successful response.
            Utils.tokenSentToServer(false);
        }
    }
}
