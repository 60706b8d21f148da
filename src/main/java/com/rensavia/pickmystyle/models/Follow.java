package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;

/**
 * The follow relation between the current user and another user, with that user's figures.
 */
public class Follow extends RealmObject {
    private boolean isFollowed;
    private boolean isFan;
    private int followersCount;
    private int followingCount;

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean isFan() {
        return isFan;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }
}
