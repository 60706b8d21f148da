/*
 * Follows and unfollows users, and loads the paged following and fans lists. A follow change is
 * sent to the server and applied to the local Realm at once, without waiting for the reply, so the
 * UI reflects it immediately; the server's answer is not used. The list methods cache nothing and
 * return their enqueued call so it can be cancelled.
 */
package com.rensavia.pickmystyle.database;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.AllUsersListResponse;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowDataManager {

    /**
     * The request's outcome does not affect local state. The cached stats and posts are switched
     * to followed straight away by setupUserStats.
     */
    public static void followUser(int userIdToFollow) {
        APIInterface.getRestClient().followUser(userIdToFollow).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        setupUserStats(userIdToFollow, true);
    }

    public static void unFollowUser(int userIdToUnFollow) {
        APIInterface.getRestClient().unFollowUser(userIdToUnFollow).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        // Mirrors followUser, with the flag cleared.
        setupUserStats(userIdToUnFollow, false);
    }

    /**
     * Sets the followed flag on the user's stats, moving their fans count with it, and on every
     * cached post by that user within one transaction.
     */
    private static void setupUserStats(final int userId, final boolean followingValue) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserStats stats = QueryHelper.getStatsForUser(userId, realm);
                // A user without cached stats gets a new UserStats carrying just the id before the
                // flag and count are applied.
                if (stats == null) {
                    stats = new UserStats();
                    stats.setUserID(userId);
                }
                // The count moves only when the flag actually changes, so repeated calls do not
                // drift. Following a user with 10 fans gives 11, following again leaves 11, and
                // unfollowing then gives 10.
                if (stats.isFollowed() != followingValue) {
                    stats.setFollowersCount(stats.getFollowersCount() + (followingValue ? 1 : -1));
                }
                stats.setFollowed(followingValue);

                // set followed status in all posts
                for (Post item: realm.where(Post.class).equalTo("profile.user.id", userId).findAll()) {
                    item.setFollowed(followingValue, realm);
                }
            }
        });
        realm.close();

    }

    /**
     * Passes results straight to the listener without writing them to Realm; cancellation
     * suppresses the failure callback.
     */
    public static Call<AllUsersListResponse> getFollowingList(int userId, int pageNo,
                                                                  final DataRequestListener<AllUsersListResponse> listener) {
        Call<AllUsersListResponse> call = APIInterface.getRestClient().getFollowingList(userId, pageNo);
        call.enqueue(new Callback<AllUsersListResponse>() {
            @Override
            public void onResponse(Call<AllUsersListResponse> call, Response<AllUsersListResponse> response) {
                if (response.isSuccessful()) {
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllUsersListResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }

    /**
     * Same flow as getFollowingList, for the user's fans.
     */
    public static Call<AllUsersListResponse> getFansList(int userId, int pageNo,
                                                             final DataRequestListener<AllUsersListResponse> listener) {
        Call<AllUsersListResponse> call = APIInterface.getRestClient().getFansList(userId, pageNo);
        call.enqueue(new Callback<AllUsersListResponse>() {
            @Override
            public void onResponse(Call<AllUsersListResponse> call, Response<AllUsersListResponse> response) {
                if (response.isSuccessful()) {
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<AllUsersListResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }
}
