/*
 * Declares the back end's HTTP endpoints as Retrofit methods and builds the one client that serves
 * them all. Each method only returns a Call; nothing is sent until the caller enqueues or executes
 * it, and Gson from GsonHelper turns each JSON reply into the named response class. Form-encoded
 * methods send their arguments as @Field values, multipart ones as RequestBody parts, and {id}
 * paths take the integer argument. The Authorization header depends on the token ProfileManager
 * holds at the moment a Call is created, so calls made before login, or after the token is
 * cleared, go out without it.
 */
package com.rensavia.pickmystyle.network;

import com.rensavia.pickmystyle.PickMyStyleApplication;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GsonHelper;
import com.rensavia.pickmystyle.models.AdProduct;
import com.rensavia.pickmystyle.models.Bookmark;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.response.AllCommentsResponse;
import com.rensavia.pickmystyle.network.response.AllNotificationsResponse;
import com.rensavia.pickmystyle.network.response.AllPostsResponse;
import com.rensavia.pickmystyle.network.response.AllUsersListResponse;
import com.rensavia.pickmystyle.network.response.GenericMessageResponse;
import com.rensavia.pickmystyle.network.response.LikeResponse;
import com.rensavia.pickmystyle.network.response.RegisterDeviceResponse;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.network.response.UserProfileInfoResponse;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The back end's REST API. Every call carries the current access token, when there is one, as
 * "Authorization: Token &lt;token&gt;". Paged calls count pages from 1.
 */
public interface APIInterface {

    /**
     * The reply's token is what later calls need; until it is stored through ProfileManager,
     * getToken stays null and no Authorization header is added.
     */
    @FormUrlEncoded
    @POST("api/login/")
    Call<UserLoginResponse> userLogin(@Field("username") String username, @Field("password") String password);

    /**
     * The Java parameters yob and countryCode travel as the form fields yob and cc, as plain
     * strings.
     */
    @FormUrlEncoded
    @POST("api/signup/")
    Call<UserLoginResponse> userSignUp(@Field("email") String email, @Field("username") String username,
                                       @Field("yob") String yob, @Field("cc") String countryCode,
                                       @Field("password") String password, @Field("gender") String gender);

    /**
     * Sends only the username; the reply holds just a message.
     */
    @FormUrlEncoded
    @POST("api/password/reset/")
    Call<GenericMessageResponse> resetPassword(@Field("username") String username);

    /**
     * The fbToken parameter goes out as the form field token, beside email, and the reply has the
     * same shape as userLogin's.
     */
    @FormUrlEncoded
    @POST("api/fb/login/")
    Call<UserLoginResponse> fbLogin(@Field("token") String fbToken, @Field("email") String email);

    @FormUrlEncoded
    @POST("api/fb/signup/")
    Call<UserLoginResponse> fbSignUp(@Field("token") String fbToken, @Field("username") String username,
                                     @Field("email") String email, @Field("yob") String yob,
                                     @Field("cc") String countryCode);

    /**
     * Sends the same registrationId field that registerDevicePN posts. Create this Call before
     * clearing the token, or it leaves without Authorization.
     */
    @POST("api/logout/")
    @FormUrlEncoded
    Call<Void> logOut(@Field("registrationId") String deviceToken);

    @GET("api/posts/")
    Call<AllPostsResponse> getPostsForFeed(@Query("page") int page);

    @GET("api/posts/following/")
    Call<AllPostsResponse> getPostsForFollowingFeed(@Query("page") int page);

    @GET("api/posts/fans/")
    Call<AllPostsResponse> getPostsForFansFeed(@Query("page") int page);

    /**
     * The same path serves both the detail GET here and deletePost's DELETE.
     */
    @GET("api/posts/{id}/")
    Call<Post> getPostDetail(@Path("id") int postId);

    @DELETE("api/posts/{id}/")
    Call<Void> deletePost(@Path("id") int postId);

    /**
     * The photo part's name carries a quote so that Retrofit's header form-data; name="…" becomes
     * name="photo"; filename="photo.jpg", which makes the server see a file upload.
     */
    @Multipart
    @POST("api/posts/")
    Call<Post> createPost(@Part("status") RequestBody status, @Part("noOfPhotos") RequestBody noOfPhotos,
                          @Part("photo\"; filename=\"photo.jpg\"") RequestBody photo,
                          @Part("name") RequestBody name, @Part("private") RequestBody isPrivate);

    /**
     * likeType is passed through as a bare int; the reply is a LikeResponse.
     */
    @FormUrlEncoded
    @POST("api/posts/{id}/like/")
    Call<LikeResponse> voteOnPost(@Path("id") int postId, @Field("likeType") int likeType);

    @FormUrlEncoded
    @POST("api/posts/{id}/flag/")
    Call<Void> flagPost(@Path("id") int postId, @Field("reason") String reason);

    @GET("api/posts/{id}/comments/")
    Call<AllCommentsResponse> getCommentsForPost(@Path("id") int postId, @Query("page") int page);

    @FormUrlEncoded
    @POST("api/posts/{id}/comments/")
    Call<Comment> postComment(@Path("id") int postId, @Field("comment") String comment);

    /**
     * Unlike the other deletes, this one expects a message body back, not Void.
     */
    @DELETE("api/comments/{id}/")
    Call<GenericMessageResponse> deleteComment(@Path("id") int commentId);

    /**
     * The returned Bookmark's id, not the post id, is what deleteBookmark takes in its path.
     */
    @FormUrlEncoded
    @POST("api/bookmarks/")
    Call<Bookmark> addBookmark(@Field("post") int postId);

    @DELETE("api/bookmarks/{id}/")
    Call<Void> deleteBookmark(@Path("id") int bookmarkId);

    /**
     * Profile replies are paged too, so the page query is required even for the current user.
     */
    @GET("api/profile/")
    Call<UserProfileInfoResponse> getCurrentProfileInfo(@Query("page") int page);

    @GET("api/users/{id}/profile/")
    Call<UserProfileInfoResponse> getProfileInfo(@Path("id") int userId, @Query("page") int page);

    /**
     * Edits the current user's profile and replaces the picture. A null part is left out.
     */
    @Multipart
    @POST("api/profile/")
    Call<UserProfileInfoResponse> editProfile(@Part("firstName") RequestBody firstName, @Part("lastName") RequestBody lastName,
                                              @Part("yob") RequestBody yob, @Part("cc") RequestBody countryCode,
                                              @Part("description") RequestBody description, @Part("gender") RequestBody gender,
                                              @Part("picture\"; filename=\"picture.jpg\"") RequestBody picture);

    /**
     * Edits the current user's profile, keeping the picture. A null field is left out.
     */
    @FormUrlEncoded
    @PUT("api/profile/")
    Call<UserProfileInfoResponse> editProfile(@Field("firstName") String firstName, @Field("lastName") String lastName,
                                              @Field("yob") String yob, @Field("cc") String countryCode,
                                              @Field("description") String description, @Field("gender") String gender);

    /**
     * Follow and unfollow share one path and differ only by POST or DELETE.
     */
    @POST("api/users/{id}/follow/")
    Call<Void> followUser(@Path("id") int userId);

    @DELETE("api/users/{id}/follow/")
    Call<Void> unFollowUser(@Path("id") int userId);

    @GET("api/users/{id}/following/")
    Call<AllUsersListResponse> getFollowingList(@Path("id") int userId, @Query("page") int page);

    @GET("api/users/{id}/fans/")
    Call<AllUsersListResponse> getFansList(@Path("id") int userId, @Query("page") int page);

    /**
     * The one list call with no page parameter; the whole set comes back at once.
     */
    @GET("api/notifications/")
    Call<AllNotificationsResponse> getAllNotificationsForUser();

    /**
     * All ids go in a single string field.
     */
    @FormUrlEncoded
    @POST("api/notifications/read/")
    Call<Void> markAllNotificationsAsRead(@Field("ids") String ids);

    /**
     * Unlike the other path ids, this one is a String.
     */
    @FormUrlEncoded
    @POST("api/notifications/{id}/read/")
    Call<Void> markNotificationAsRead(@Path("id") String notificationId, @Field("read") boolean read);

    @FormUrlEncoded
    @POST("api/devices/")
    Call<RegisterDeviceResponse> registerDevicePN(@Field("registrationId") String deviceToken);

    /**
     * Returns a bare list with no paging wrapper; AdvertisementManager.loadAds consumes it.
     */
    @GET("api/ads/")
    Call<List<AdProduct>> getAds();

    /**
     * Builds the one shared client on first use, for the base URL of the api_base_url setting.
     */
    static APIInterface getRestClient() {
        // Interface fields are implicitly final, so the cached client lives in the nested Client
        // class, where it can be assigned lazily.
        return Client.get();
    }

    /**
     * Being declared in an interface, this class is implicitly public and static.
     */
    final class Client {
        private static APIInterface mRestClient;

        /**
         * Synchronized so that two threads making their first call at once cannot build two
         * clients.
         */
        static synchronized APIInterface get() {
            if (mRestClient == null) {
                // This one OkHttpClient, with its connection pool, sends every call.
                final OkHttpClient client = new OkHttpClient();
                // The token is added when a call is made, not when it is sent, so a call made
                // before a log out still carries the token.
                okhttp3.Call.Factory callFactory = new okhttp3.Call.Factory() {
                    // Retrofit calls this each time a Call is created, including by clone() on a
                    // retry.
                    @Override
                    public okhttp3.Call newCall(Request request) {
                        // A null token means nobody is logged in, and the request is left as it
                        // is.
                        String token = ProfileManager.getInstance().getToken();
                        if (token != null) {
                            // Requests are immutable, so a copy is built; header() replaces any
                            // Authorization value already set.
                            request = request.newBuilder().header("Authorization", "Token " + token).build();
                        }
                        return client.newCall(request);
                    }
                };
                // PickMyStyleApplication.mAppInstance must be set before the first call. Relative
                // paths such as "api/login/" resolve against the base URL, which in Retrofit must
                // end with a slash.
                mRestClient = new Retrofit.Builder()
                        .baseUrl(PickMyStyleApplication.mAppInstance.getString(R.string.api_base_url))
                        .callFactory(callFactory)
                        .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGsonInstance()))
                        .build()
                        .create(APIInterface.class);
            }
            // Later calls get the same instance, along with the base URL read on the first call.
            return mRestClient;
        }
    }
}
