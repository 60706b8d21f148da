package com.rensavia.pickmystyle.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets once and keeps them, since every custom view asks for one.
 */
public class TypefaceHelper {
    private static final Map<String, Typeface> mCache = new HashMap<>();

    /**
     * Returns the font at the given assets path, or null when it can't be loaded.
     */
    public static Typeface get(Context context, String assetPath) {
        synchronized (mCache) {
            if (!mCache.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mCache.put(assetPath, typeface);
            }
            return mCache.get(assetPath);
        }
    }
}
