/*
 * Sends comment requests to the server and mirrors successful results into the default Realm, so
 * cached posts and comments stay in step. Each callback opens its own Realm instance, writes in
 * one transaction and closes it, and only then notifies the caller's DataRequestListener. The
 * listener gets either the response body or, on failure, the HTTP error body or the thrown
 * exception. updateProfileWithRealmData is shared within the package so locally held profile
 * fields survive when server copies are saved.
 */
package com.rensavia.pickmystyle.database;

import android.support.annotation.NonNull;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.AllCommentsResponse;
import com.rensavia.pickmystyle.network.response.GenericMessageResponse;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentDataManager {

    /**
     * The comment must be a managed Realm object, since it is deleted in place once the server
     * confirms. A failed or unsuccessful request leaves local data untouched and no caller is
     * notified.
     */
    public static void deleteComment(final Comment comment) {
        APIInterface.getRestClient().deleteComment(comment.getId()).enqueue(new Callback<GenericMessageResponse>() {
            @Override
            public void onResponse(Call<GenericMessageResponse> call, Response<GenericMessageResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Post post = QueryHelper.getPostById(comment.getPostId(), realm);
                            // The post may not be cached locally. The comment is still removed.
                            if (post != null) {
                                // Keeps the cached count in step with the removal, e.g. 5 becomes
                                // 4.
                                post.setCommentCount(post.getCommentCount() - 1);
                            }
                            comment.deleteFromRealm();
                        }
                    });
                    realm.close();
                }
            }

            @Override
            public void onFailure(Call<GenericMessageResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Only a successful response changes local data. The cached post's count rises by one and the
     * post is marked as commented by the user, then the returned comment is stored or replaces the
     * one with the same key.
     */
    public static void postComment(final int postID, String comment, @NonNull final DataRequestListener<Comment> listener) {
        APIInterface.getRestClient().postComment(postID, comment).enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, final Response<Comment> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Post post = QueryHelper.getPostById(postID, realm);
                            if (post != null) {
                                post.setCommentCount(post.getCommentCount() + 1);
                                post.setCommentByUser(true);
                            }
                            realm.copyToRealmOrUpdate(response.body());
                        }
                    });
                    realm.close();
                    // The listener gets the unmanaged response body, so it stays usable after the
                    // Realm instance above is closed.
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }

            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                listener.onRequestFailed(null, t);
            }
        });
    }

    /**
     * Returns the enqueued call so the caller can cancel it. A cancelled call reports nothing,
     * while other failures pass the throwable on.
     */
    public static Call<AllCommentsResponse> getCommentsForPost(int postID, int pageNo,
                                                               @NonNull final DataRequestListener<AllCommentsResponse> listener) {
        Call<AllCommentsResponse> call = APIInterface.getRestClient().getCommentsForPost(postID, pageNo);
        call.enqueue(new Callback<AllCommentsResponse>() {
            @Override
            public void onResponse(Call<AllCommentsResponse> call, final Response<AllCommentsResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();

                    List<Comment> commentList = response.body().getResults();
                    // Runs before the transaction on the unmanaged response objects, so each
                    // commenter's cached description and url are copied in and survive the save
                    // below.
                    for (Comment comment : commentList) {
                        updateProfileWithRealmData(realm, comment.getProfile());
                    }

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(response.body().getResults());
                        }
                    });
                    realm.close();
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllCommentsResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }

    /**
     * Copies description and url from the cached profile with the same id onto the incoming one; a
     * profile not yet cached is left as received. copyToRealmOrUpdate replaces every field, so
     * this keeps those two values from being overwritten by the response.
     */
    static void updateProfileWithRealmData(Realm realm, Profile profile) {
        Profile oldProfile = realm.where(Profile.class).equalTo("id", profile.getId()).findFirst();
        if (oldProfile != null) {
            profile.setDescription(oldProfile.getDescription());
            profile.setUrl(oldProfile.getUrl());
        }
    }
}
