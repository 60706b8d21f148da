package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A post saved by the current user.
 */
public class Bookmark extends RealmObject {
    @PrimaryKey
    private int id;
    private Post post;

    public int getId() {
        return id;
    }

    public Post getPost() {
        return post;
    }
}
