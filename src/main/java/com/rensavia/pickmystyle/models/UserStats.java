/*
 * Realm-stored counts for one user, keyed by userID, which the data managers change in place. For
 * example, deletePost lowers postsCount by one and addBookmark raises bookmarkCount by one.
 */
package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user's counts as shown on the profile, and whether the current user follows them.
 */
public class UserStats extends RealmObject {
    private int postsCount;
    private int followingCount;
    private int followersCount;
    private int bookmarkCount;
    /**
     * As primary key, it allows one stats row per user; it can be set but has no getter.
     */
    @PrimaryKey
    private int userID;
    /**
     * Whether the current user follows the user these counts belong to.
     */
    private boolean isFollowed;

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(int postsCount) {
        this.postsCount = postsCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public void setBookmarkCount(int bookmarkCount) {
        this.bookmarkCount = bookmarkCount;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }
}
