/*
 * Realm-stored comment with its text, submit time and the commenter's profile, read through
 * getters only.
 */
package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A comment on a post; submitDate is an ISO 8601 time.
 */
public class Comment extends RealmObject {
    /**
     * Primary key, so storing a comment that has an existing id updates that comment in place.
     */
    @PrimaryKey
    private int id;
    /**
     * Ties the comment to its post by number rather than by a Post link.
     */
    private int postId;
    private String comment;
    private String submitDate;
    private Profile profile;

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public String getComment() {
        return comment;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public Profile getProfile() {
        return profile;
    }
}
