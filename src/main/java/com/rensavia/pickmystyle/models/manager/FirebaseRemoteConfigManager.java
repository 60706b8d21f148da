package com.rensavia.pickmystyle.models.manager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings that can be changed without a release, through Firebase Remote Config. Until fetched
 * values are activated, the defaults below apply.
 */
public class FirebaseRemoteConfigManager {

    /**
     * Row of the style feed that holds the ads, a Long.
     */
    public static final String AD_PRODUCT_POSITION = "ad_product_position";

    public static void fetchSettings() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(AD_PRODUCT_POSITION, 3L);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(defaults);
        remoteConfig.fetch();
        remoteConfig.activateFetched();
    }

    /**
     * Numeric settings come back as Long, all others as String.
     */
    public static Object getSetting(String key) {
        if (AD_PRODUCT_POSITION.equals(key)) {
            return FirebaseRemoteConfig.getInstance().getLong(key);
        }
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
