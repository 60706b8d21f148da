/*
 * Fetches three paged post feeds, general, following and fans, and caches each page in the default
 * Realm before handing the response to the caller. A request for page 1 acts as a refresh that
 * first removes the matching cached data in the same transaction as the insert, so the clear and
 * the new page commit together; later pages only add or update posts by key. Each method returns
 * its enqueued call so a screen can cancel it, and a cancelled call is not reported as a failure.
 */
package com.rensavia.pickmystyle.database;

import android.support.annotation.NonNull;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Bookmark;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.Follow;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.AllPostsResponse;
import com.rensavia.pickmystyle.utils.Utils;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedDataManager {

    public static Call<AllPostsResponse> getFeedData(final int pageNo, @NonNull final DataRequestListener<AllPostsResponse> listener) {
        Call<AllPostsResponse> call = APIInterface.getRestClient().getPostsForFeed(pageNo);
        call.enqueue(new Callback<AllPostsResponse>() {
            @Override
            public void onResponse(Call<AllPostsResponse> call, Response<AllPostsResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Page 1 of the main feed wipes all cached bookmarks, follows, posts and
                    // comments, then records the refresh time. Page 2 onward keeps them and merges
                    // the new posts in.
                    if (pageNo == 1) {
                        realm.delete(Bookmark.class);
                        realm.delete(Follow.class);
                        realm.delete(Post.class);
                        realm.delete(Comment.class);
                        Utils.saveLastRefreshTime();
                    }
                    // A post already cached under the same key is replaced by the server's copy
                    // instead of being duplicated.
                    realm.copyToRealmOrUpdate(response.body().getResults());
                    realm.commitTransaction();
                    realm.close();
                    listener.onRequestCompleted(response.body());
                } else {
                    // A non-2xx reply stores nothing and passes the raw error body to the
                    // listener.
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllPostsResponse> call, Throwable t) {
                // A cancelled request is silent. Network or conversion errors reach the listener
                // as the throwable, with a null error body.
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }

    public static Call<AllPostsResponse> getFavFeedData(final int pageNo, @NonNull final DataRequestListener<AllPostsResponse> listener) {
        Call<AllPostsResponse> call = APIInterface.getRestClient().getPostsForFollowingFeed(pageNo);
        call.enqueue(new Callback<AllPostsResponse>() {
            @Override
            public void onResponse(Call<AllPostsResponse> call, Response<AllPostsResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Only the posts picked by getFollowingUserPosts are dropped here, so cached
                    // posts outside that set remain.
                    if (pageNo == 1) {
                        QueryHelper.getFollowingUserPosts(realm).deleteAllFromRealm();
                    }
                    realm.copyToRealmOrUpdate(response.body().getResults());
                    realm.commitTransaction();
                    realm.close();
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllPostsResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }

    public static Call<AllPostsResponse> getFanFeedData(final int pageNo, @NonNull final DataRequestListener<AllPostsResponse> listener) {
        Call<AllPostsResponse> call = APIInterface.getRestClient().getPostsForFansFeed(pageNo);
        call.enqueue(new Callback<AllPostsResponse>() {
            @Override
            public void onResponse(Call<AllPostsResponse> call, Response<AllPostsResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    if (pageNo == 1) {
                        // A refresh of the fans feed likewise removes only the posts that
                        // getFansPost selects before the new page is stored.
                        QueryHelper.getFansPost(realm).deleteAllFromRealm();
                    }
                    realm.copyToRealmOrUpdate(response.body().getResults());
                    realm.commitTransaction();
                    realm.close();
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllPostsResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;

    }
}
