package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The photo of a post: the full image and its thumbnail, both served by the back end.
 */
public class Photos extends RealmObject {
    @PrimaryKey
    private int id;
    private String url;
    private String name;
    private String thumbUrl;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
