/*
 * Loads profile pages for the signed-in user and for other users, caching posts, bookmarks,
 * profile and computed stats in the default Realm, and sends profile edits to the server. Each
 * paged load writes everything for a page in one transaction, and the profile and stats are stored
 * only with page 1; later pages add list items only. Before saving, bookmarked posts (own profile)
 * or listed posts (other users) take the followed flag of their cached copies through
 * updatePostWithRealmData. setupUserStats condenses the response counts into a UserStats row.
 * Edits are not cached; their response goes straight to the listener.
 */
package com.rensavia.pickmystyle.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Bookmark;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.UserProfileInfoResponse;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileDataManager {

    public static Call<UserProfileInfoResponse> getCurrentProfileInfo(final int pageNo, @NonNull final DataRequestListener<UserProfileInfoResponse> listener) {

        Call<UserProfileInfoResponse> call = APIInterface.getRestClient().getCurrentProfileInfo(pageNo);
        call.enqueue(new Callback<UserProfileInfoResponse>() {
            @Override
            public void onResponse(Call<UserProfileInfoResponse> call, Response<UserProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Page 1 clears every cached bookmark so the stored set matches the server's;
                    // later pages append to it.
                    if (pageNo == 1) {
                        realm.delete(Bookmark.class);
                    }

                    List<Bookmark> bookmarkList = response.body().getBookmarks().getResults();
                    // Bookmarked posts keep their cached followed flag, since copyToRealmOrUpdate
                    // would otherwise overwrite it with the incoming value.
                    for (Bookmark bookmark : bookmarkList) {
                        updatePostWithRealmData(realm, bookmark.getPost());
                    }
                    realm.copyToRealmOrUpdate(bookmarkList);

                    realm.copyToRealmOrUpdate(response.body().getPosts().getResults());
                    // Profile and stats are stored only with the first page. For page 3, say, only
                    // bookmarks and posts are merged.
                    if (pageNo == 1) {
                        realm.copyToRealmOrUpdate(response.body().getProfile());
                        realm.copyToRealmOrUpdate(setupUserStats(response.body()));
                    }
                    realm.commitTransaction();
                    realm.close();
                    // Runs for every page, so the manager's current profile is set from each
                    // response after the Realm is closed.
                    ProfileManager.getInstance().setCurrentUserProfile(response.body().getProfile());
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<UserProfileInfoResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }

            }
        });
        return call;
    }

    /**
     * Unlike getCurrentProfileInfo, this leaves cached bookmarks and the ProfileManager untouched.
     * Posts merge by key, and page 1 also stores the user's profile and stats.
     */
    public static Call<UserProfileInfoResponse> getProfileInfo(int userId, final int pageNo, @NonNull final DataRequestListener<UserProfileInfoResponse> listener) {

        Call<UserProfileInfoResponse> call = APIInterface.getRestClient().getProfileInfo(userId, pageNo);
        call.enqueue(new Callback<UserProfileInfoResponse>() {
            @Override
            public void onResponse(Call<UserProfileInfoResponse> call, Response<UserProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    List<Post> postList = response.body().getPosts().getResults();
                    for (Post post : postList) {
                        updatePostWithRealmData(realm, post);
                    }
                    realm.copyToRealmOrUpdate(postList);
                    if (pageNo == 1) {
                        Profile profile = response.body().getProfile();
                        realm.copyToRealmOrUpdate(profile);
                        realm.copyToRealmOrUpdate(setupUserStats(response.body()));
                    }
                    realm.commitTransaction();
                    realm.close();
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<UserProfileInfoResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });
        return call;
    }

    /**
     * Builds a multipart request when a picture path is given and a plain field request otherwise.
     * The year of birth is always sent, as a string such as "1990", while the other fields may be
     * null. The local cache is not updated here.
     */
    public static Call<UserProfileInfoResponse> updateProfileInfo(final Profile updatedProfile,
                                                                  @Nullable String profilePicPath,
                                                                  final DataRequestListener<UserProfileInfoResponse> listener) {
        Call<UserProfileInfoResponse> call;
        if (profilePicPath != null) {
            File file = new File(profilePicPath);
            // The file is sent as the request body labelled image/jpg. Each text field becomes its
            // own text/plain part, or null when the profile value is null.
            RequestBody fbody = RequestBody.create(MediaType.parse("image/jpg"), file);
            call = APIInterface.getRestClient().editProfile(updatedProfile.getUser().getFirstName() == null ? null : RequestBody.create(MediaType.parse("text/plain"), updatedProfile.getUser().getFirstName()),
                    updatedProfile.getUser().getLastName() == null ? null : RequestBody.create(MediaType.parse("text/plain"), updatedProfile.getUser().getLastName()),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(updatedProfile.getYob())),
                    updatedProfile.getCountry() == null ? null : RequestBody.create(MediaType.parse("text/plain"), updatedProfile.getCountry()),
                    updatedProfile.getDescription() == null ? null : RequestBody.create(MediaType.parse("text/plain"), updatedProfile.getDescription()),
                    updatedProfile.getFullGender() == null ? null : RequestBody.create(MediaType.parse("text/plain"), updatedProfile.getFullGender()), fbody);
        } else {
            call = APIInterface.getRestClient().editProfile(updatedProfile.getUser().getFirstName(),
                    updatedProfile.getUser().getLastName(),
                    String.valueOf(updatedProfile.getYob()),
                    updatedProfile.getCountry(),
                    updatedProfile.getDescription(),
                    updatedProfile.getFullGender());
        }
        call.enqueue(new Callback<UserProfileInfoResponse>() {
            @Override
            public void onResponse(Call<UserProfileInfoResponse> call, Response<UserProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    listener.onRequestCompleted(response.body());
                } else {
                    listener.onRequestFailed(response.errorBody(), null);
                }
            }

            @Override
            public void onFailure(Call<UserProfileInfoResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onRequestFailed(null, t);
                }
            }
        });

        return call;
    }

    /**
     * Copies the followed flag from the cached post with the same id onto the incoming post; a
     * post not yet cached keeps the value it arrived with. Called inside the open transaction of
     * the paged loaders.
     */
    static void updatePostWithRealmData(Realm realm, Post post) {
        Post oldPost = realm.where(Post.class).equalTo("id", post.getId()).findFirst();
        if (oldPost != null) {
            post.setFollowed(oldPost.isFollowed(), realm);
        }
    }

    /**
     * Builds an unmanaged stats row keyed by the profile's user id from the counts in the
     * response. A posts count of 12 and a bookmarks count of 3 give postsCount 12 and
     * bookmarkCount 3. The response must carry profile, posts, bookmarks and follow sections,
     * since each is dereferenced.
     */
    static UserStats setupUserStats(UserProfileInfoResponse response) {
        UserStats userStats = new UserStats();
        userStats.setUserID(response.getProfile().getUser().getId());
        userStats.setPostsCount(response.getPosts().getCount());
        userStats.setBookmarkCount(response.getBookmarks().getCount());
        userStats.setFollowersCount(response.getFollow().getFollowersCount());
        userStats.setFollowingCount(response.getFollow().getFollowingCount());
        userStats.setFollowed(response.getFollow().isFollowed());
        return userStats;
    }
}
