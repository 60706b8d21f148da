package com.rensavia.pickmystyle.helpers;

import com.google.gson.Gson;

/**
 * The one Gson instance of the app, shared by the REST client, the error parsing and the stored
 * profile.
 */
public class GsonHelper {
    private static Gson mGson;

    public static synchronized Gson getGsonInstance() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }
}
