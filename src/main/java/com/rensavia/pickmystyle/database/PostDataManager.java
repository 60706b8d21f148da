/*
 * Mirrors the user's actions on posts to the server through asynchronous Retrofit calls and, only
 * after a successful reply, applies the same change to the local Realm store inside a transaction.
 * Each method reads the ids it needs from the given Post before enqueuing, and the callbacks work
 * only with those ids and the reply. Votes, bookmarks and deletions also adjust the user's
 * UserStats row, fetched through QueryHelper. Follow and unfollow are handed to FollowDataManager.
 * getPostDetail is the only call that reports back, through a DataRequestListener; the others drop
 * failures and refused replies silently.
 */
package com.rensavia.pickmystyle.database;

import android.support.annotation.NonNull;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Bookmark;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.LikeResponse;
import com.rensavia.pickmystyle.utils.Constants;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDataManager {

    /**
     * The stored post becomes voted and the chosen side gains a like once the server accepted the
     * vote. The post is looked up again by id, since a refresh may have replaced it meanwhile.
     */
    public static void voteOnPost(Post post, int likeType) {
        // Captured as a plain int so the callback does not need the Post object itself.
        final int postId = post.getId();
        // The likeType sent here is the caller's, but the side counted below is taken from the
        // server's reply.
        APIInterface.getRestClient().voteOnPost(postId, likeType).enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, final Response<LikeResponse> response) {
                if (response.isSuccessful()) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Post stored = QueryHelper.getPostById(postId, realm);
                            // A post missing from the store leaves nothing to update, and the vote
                            // is not recorded locally.
                            if (stored == null) {
                                return;
                            }
                            stored.setUserLiked(true);
                            // This local likeType hides the parameter and holds the server's
                            // value. LIKE_ONE_STYLE_LEFT or LIKE_TWO_STYLE_LEFT add to leftLikes
                            // (4 becomes 5). Any other value, the right-hand variants included,
                            // adds to rightLikes.
                            int likeType = response.body().getLikeType();
                            if (likeType == Constants.LIKE_ONE_STYLE_LEFT || likeType == Constants.LIKE_TWO_STYLE_LEFT) {
                                stored.setLeftLikes(stored.getLeftLikes() + 1);
                            } else {
                                stored.setRightLikes(stored.getRightLikes() + 1);
                            }
                        }
                    });
                }
            }

            // A network failure leaves the stored post unchanged and is not reported to anyone.
            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The server's bookmark, with its post, is stored and the user's saved count grows. The
     * cached followed flag is kept on the post, as for the bookmarks of the profile.
     */
    public static void addBookmark(Post post) {
        APIInterface.getRestClient().addBookmark(post.getId()).enqueue(new Callback<Bookmark>() {
            @Override
            public void onResponse(Call<Bookmark> call, final Response<Bookmark> response) {
                if (response.isSuccessful()) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Bookmark bookmark = response.body();
                            // Runs before the copy. copyToRealmOrUpdate writes the bookmark and
                            // its nested post over any stored objects with the same primary keys,
                            // so the post must already carry the kept values.
                            ProfileDataManager.updatePostWithRealmData(realm, bookmark.getPost());
                            realm.copyToRealmOrUpdate(bookmark);
                            UserStats stats = QueryHelper.getStatsForUser(realm);
                            // Grows by one for each successful add, for example 3 to 4.
                            stats.setBookmarkCount(stats.getBookmarkCount() + 1);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Bookmark> call, Throwable t) {
            }
        });
    }

    /**
     * Once the server removed the bookmark, the post is no longer saved, its saved count drops,
     * and so does the user's.
     */
    public static void deleteBookmark(Post post) {
        final int postId = post.getId();
        // Identifies the bookmark both on the server and in Realm; the post id is kept separately
        // to reset the post.
        final int bookmarkId = post.getBookmarkId();
        APIInterface.getRestClient().deleteBookmark(bookmarkId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Post stored = QueryHelper.getPostById(postId, realm);
                            if (stored != null) {
                                stored.setBookmarkId(0);
                                // The post's saved count drops by one, for example 7 to 6.
                                stored.setBookmarkCount(stored.getBookmarkCount() - 1);
                            }
                            // Matches on the primary key field of Bookmark.
                            Bookmark bookmark = realm.where(Bookmark.class).equalTo("id", bookmarkId).findFirst();
                            if (bookmark != null) {
                                bookmark.deleteFromRealm();
                            }
                            UserStats stats = QueryHelper.getStatsForUser(realm);
                            // Runs whether or not the post or the bookmark was found locally, so
                            // the user's count drops once per successful server delete.
                            stats.setBookmarkCount(stats.getBookmarkCount() - 1);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * The stored post goes, and the user's post count drops, once the server deleted it.
     */
    public static void deletePost(Post post) {
        final int postId = post.getId();
        APIInterface.getRestClient().deletePost(postId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Looked up by the captured id, since the caller's Post may be the
                            // very object being deleted.
                            Post stored = QueryHelper.getPostById(postId, realm);
                            if (stored != null) {
                                stored.deleteFromRealm();
                            }
                            UserStats stats = QueryHelper.getStatsForUser(realm);
                            // Lowered even when the post was not stored locally, as in
                            // deleteBookmark.
                            stats.setPostsCount(stats.getPostsCount() - 1);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Follows the post's author, or unfollows when the post shows the author as followed.
     */
    public static void followOrUnFollow(Post post) {
        // The post must carry its profile and that profile's user; without either, this line
        // throws NullPointerException.
        int authorId = post.getProfile().getUser().getId();
        // A post with no follow link reports false here, so it leads to a follow.
        if (post.isFollowed()) {
            FollowDataManager.unFollowUser(authorId);
        } else {
            FollowDataManager.followUser(authorId);
        }
    }

    /**
     * Stores the server's post, which fills a placeholder post of the same id in place, then tells
     * the listener.
     */
    public static void getPostDetail(int postId, @NonNull final DataRequestListener<Post> listener) {
        APIInterface.getRestClient().getPostDetail(postId).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, final Response<Post> response) {
                if (response.isSuccessful()) {
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Replaces any stored post with the same id by the server's version.
                            realm.copyToRealmOrUpdate(response.body());
                        }
                    });
                    // Called after the transaction has finished, so the store already holds the
                    // new post. The listener receives the reply object, not the stored copy.
                    listener.onRequestCompleted(response.body());
                } else {
                    // A refused reply passes its error body with a null throwable.
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                // A failed call passes a null body with the throwable.
                listener.onRequestFailed(null, t);
            }
        });
    }
}
