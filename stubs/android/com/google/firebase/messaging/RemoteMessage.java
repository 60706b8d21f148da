// Stand-in for Firebase's RemoteMessage: not the real library. The data of a push message, taken
// from the string values of a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message's key/value data. */
public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<String, String>();

    /** Keeps the String values of extras (others skipped); null gives empty data. */
    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null) {
                    mData.put(key, value);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(mData);
    }
}
