package com.rensavia.pickmystyle.helpers;

import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.models.manager.ProfileManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * This class is used as the helper to query the DB
 */
public class QueryHelper {

    /**
     *  Get Post from DB given PostId
     * @param postId - Post Id
     * @param realm - Realm
     * @return - Post
     */
    public static Post getPostById(int postId, Realm realm) {
        // Returns null when no post has this id.
        return realm.where(Post.class).equalTo("id", postId).findFirst();
    }

    /**
     * Get All Post matching PostId as a collection.
     * @param postId - PostId
     * @param realm - Realm
     * @return - Post Results
     */
    public static RealmResults<Post> getPostCollectionById(int postId, Realm realm) {
        return realm.where(Post.class).equalTo("id", postId).findAll();
    }

    /**
     * Get Bookmarked Posts for current user.
     * @param realm - Realm
     * @return - Bookmarked Posts
     */
    public static RealmResults<Post> getPostsBookmarkedByUser(Realm realm) {
        // A bookmarkId of 0 marks a post as not bookmarked. Any other value counts as bookmarked.
        RealmResults<Post> postList = realm.where(Post.class).notEqualTo("bookmarkId", 0).findAll();
        postList.sort("created", Sort.DESCENDING);
        return postList;
    }

    /**
     * Get Post created by user
     * @param postUserId - Post author Id
     * @param realm - Realm
     * @return Posts by user
     */
    public static RealmResults<Post> getPostsByUser(int postUserId, Realm realm) {
        RealmResults<Post> postList = realm.where(Post.class).equalTo("profile.user.id", postUserId).findAll();
        postList.sort("created", Sort.DESCENDING);
        return postList;
    }

    /**
     * Get All Posts
     * @param realm - Realm
     * @return All Posts
     */
    public static RealmResults<Post> getAllPosts(Realm realm) {
        RealmResults<Post> posts = realm.where(Post.class).findAllSorted("created", Sort.DESCENDING);
        return posts;
    }

    /**
     * Get Post of those the current user is following
     * @param realm - Realm
     * @return - Post of all those the current user is following
     */
    public static RealmResults<Post> getFollowingUserPosts(Realm realm) {
        // Matches posts whose linked follow object has isFollowed set, newest first.
        RealmResults<Post> posts = realm.where(Post.class).equalTo("follow.isFollowed", true).findAllSorted("created", Sort.DESCENDING);
        return posts;
    }

    /**
     * Get Posts whose follow state is marked as fan
     * @param realm - Realm
     * @return - Posts marked as fan, newest first
     */
    public static RealmResults<Post> getFansPost(Realm realm) {
        RealmResults<Post> posts = realm.where(Post.class).equalTo("follow.isFan", true).findAllSorted("created", Sort.DESCENDING);
        return posts;
    }

    /**
     *  Get Stats of the current user
     * @param realm - Realm
     * @return Stats for the current user
     */
    public static UserStats getStatsForUser(Realm realm) {
        // Uses the logged-in user's id from ProfileManager.
        return getStatsForUser(ProfileManager.getInstance().getUserId(), realm);
    }

    /**
     * Get Stats of the given user
     * @param userId - User ID of whose Stats is needed
     * @param realm - Realm
     * @return - Stats of the user
     */
    public static UserStats getStatsForUser(int userId, Realm realm) {
        // Never returns null. A missing row is created with zero bookmark and post counts.
        UserStats currentUserStats = realm.where(UserStats.class).equalTo("userID", userId).findFirst();

        if (currentUserStats == null) {
            // Add an Entry when none exists yet
            currentUserStats = new UserStats();
            currentUserStats.setBookmarkCount(0);
            currentUserStats.setPostsCount(0);
            currentUserStats.setUserID(userId);

            // Realm does not allow nested transactions, so an open transaction from the caller is
            // reused. In that case the new row is committed only when the caller commits.
            if (realm.isInTransaction()) {
                realm.copyToRealmOrUpdate(currentUserStats);
            } else {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(currentUserStats);
                realm.commitTransaction();
            }
            // Queried again so the caller gets the managed object stored in the Realm, not the
            // unmanaged one built above.
            currentUserStats = realm.where(UserStats.class).equalTo("userID", userId).findFirst();
        }

        return currentUserStats;
    }

    /**
     * Get All Comments on a given post
     * @param postId - Post
     * @param realm - Realm
     * @return - All Comments on a given Post
     */
    public static RealmResults<Comment> getCommentsForPost(int postId, Realm realm) {
        // Comments come back oldest first, since submitDate sorts ascending by default.
        RealmResults<Comment> comments = realm.where(Comment.class).equalTo("postId", postId).findAllSorted("submitDate");
        return comments;
    }

    /**
     * Get the Profile of a User
     * @param userId - User Id
     * @param realm - Realm
     * @return - Profile
     */
    public static Profile getProfileByUserId(int userId, Realm realm) {
        // Returns null when the user has no stored profile.
        return realm.where(Profile.class).equalTo("user.id", userId).findFirst();
    }
}
