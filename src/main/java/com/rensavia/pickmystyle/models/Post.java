package com.rensavia.pickmystyle.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A style post: one photo (pick or kick) or two photos side by side (left or right), with the
 * current user's vote, bookmark and comment state and the follow state of its author.
 */
public class Post extends RealmObject {
    @PrimaryKey
    private int id;
    private Photos photos;
    private String status;
    private String created;
    private String updated;
    private int bookmarkCount;
    private int commentCount;
    private boolean userLiked;
    private int bookmarkId;
    private int leftLikes;
    private int rightLikes;
    private Profile profile;
    private boolean commentByUser;
    private int noOfPhotos;
    private Follow follow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Photos getPhotos() {
        return photos;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated() {
        return created;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public void setBookmarkCount(int bookmarkCount) {
        this.bookmarkCount = bookmarkCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public int getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(int bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public int getLeftLikes() {
        return leftLikes;
    }

    public void setLeftLikes(int leftLikes) {
        this.leftLikes = leftLikes;
    }

    public int getRightLikes() {
        return rightLikes;
    }

    public void setRightLikes(int rightLikes) {
        this.rightLikes = rightLikes;
    }

    public int getTotalLikes() {
        return leftLikes + rightLikes;
    }

    public Profile getProfile() {
        return profile;
    }

    public boolean isCommentByUser() {
        return commentByUser;
    }

    public void setCommentByUser(boolean commentByUser) {
        this.commentByUser = commentByUser;
    }

    public int getNoOfPhotos() {
        return noOfPhotos;
    }

    public void setNoOfPhotos(int noOfPhotos) {
        this.noOfPhotos = noOfPhotos;
    }

    /**
     * A post without a follow link counts as not followed.
     */
    public boolean isFollowed() {
        return follow != null && follow.isFollowed();
    }

    /**
     * Sets the followed flag on the post's follow link, creating the link in the given Realm when
     * the post has none. Must run inside a transaction of that Realm.
     */
    public void setFollowed(boolean followed, Realm realm) {
        if (follow == null) {
            follow = realm.createObject(Follow.class);
        }
        follow.setFollowed(followed);
    }
}
