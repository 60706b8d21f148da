// Stand-in for Firebase's FirebaseRemoteConfig: not the real library. Keeps in-app defaults;
// there is no config server, so fetching changes nothing and values are the defaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** Defaults in, values out. */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> mDefaults = new HashMap<String, Object>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults with a copy of the given map. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        if (defaults != null) {
            mDefaults.putAll(defaults);
        }
    }

    /** No server: nothing is fetched and the defaults stay in force. */
    public void fetch() {
    }

    /** Always false, as no fetched values exist to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** The default as a long (strings parsed); 0 when unset or not a number. */
    public synchronized long getLong(String key) {
        Object value = mDefaults.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The default as a string; "" when unset. */
    public synchronized String getString(String key) {
        Object value = mDefaults.get(key);
        return value == null ? "" : value.toString();
    }
}
