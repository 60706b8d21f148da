/*
 * Sends analytics hits through the application's shared static tracker: screen views, events, and
 * non-fatal exception reports for server errors and username problems. Every method reads
 * PickMyStyleApplication.mTracker directly, so the tracker must exist before any call. Neither
 * report method lets an exception reach its caller.
 */
package com.rensavia.pickmystyle.helpers;

import android.content.Context;

import com.rensavia.pickmystyle.PickMyStyleApplication;
import com.google.android.gms.analytics.HitBuilders;

import okhttp3.ResponseBody;

public class GAHelper {

    public static void trackScreenView(Context ctx, String label) {
        // The screen name is stored on the tracker, so it also applies to later hits until it is
        // changed.
        PickMyStyleApplication.mTracker.setScreenName(label);
        PickMyStyleApplication.mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void trackEvent(Context ctx, String category, String action, String label) {
        PickMyStyleApplication.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void reportException(ResponseBody response, String methodName) {
        try {
            String errorLog = null;
            if (response != null) {
                // string() consumes the body, so the caller cannot read this ResponseBody again
                // afterwards.
                errorLog = response.string();
            }
            // If response is null, the description ends with the text "null".
            PickMyStyleApplication.mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setFatal(false)
                    .setDescription("Server Error: " + methodName + "error log:" + errorLog)
                    .build());
        } catch (Exception e) {
            // This covers the I/O error from reading the body as well as any failure inside the
            // tracker.
            e.printStackTrace();
        }

    }

    public static void reportUsernameException(String usernameMsg) {
        try {
            PickMyStyleApplication.mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setFatal(false)
                    .setDescription("Username Error: " + usernameMsg)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
