/*
 * Bundles four parts of a profile reply in one object: the posts reply, the profile, a follow
 * record and the bookmarks reply, each with a plain getter and setter.
 */
package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Follow;
import com.rensavia.pickmystyle.models.Profile;

/**
 * This returns some user information in their profile view.
 */
public class UserProfileInfoResponse {
    /**
     * Each field stays null until its setter runs, so readers must check it before use.
     */
    private AllPostsResponse posts;
    private Profile profile;
    private Follow follow;
    private AllBookmarksResponse bookmarks;

    public AllPostsResponse getPosts() {
        return posts;
    }

    public void setPosts(AllPostsResponse posts) {
        this.posts = posts;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public AllBookmarksResponse getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(AllBookmarksResponse bookmarks) {
        this.bookmarks = bookmarks;
    }

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }
}
