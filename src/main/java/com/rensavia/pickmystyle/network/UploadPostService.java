package com.rensavia.pickmystyle.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.imaging.ImageManipulator;
import com.rensavia.pickmystyle.imaging.ImagePicker;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.PostToUpload;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.utils.Constants;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * IntentService used for the uploading of a post to the backend.
 */
public class UploadPostService extends IntentService {
    public static final String EXTRA_UPLOAD_STATUS = "extra_upload_status";
    public static final String EXTRA_POST_ID = "extra_post_id";
    public static final String EXTRA_POST_CAPTION = "extra_post_caption";
    public static final String EXTRA_POST_IMAGE_URL = "extra_post_image_url";

    /**
     * Rebuilt for each handled intent and then reused for the final broadcast. This is safe
     * because IntentService handles one intent at a time on a single worker thread, and START goes
     * out as a copy, since LocalBroadcastManager hands receivers the sent object later.
     */
    Intent broadcastIntent;

    /**
     * Status which the upload can be in.
     * <p>
     * START: The upload has just started.
     * SUCCESS: The upload has completed successfully.
     * FAILURE: The upload has resulted in a failure.
     */
    public enum UploadStatus {
        START,
        SUCCESS,
        FAILURE
    }

    public UploadPostService() {
        super("UploadPostService");
    }

    /**
     * Starts the upload to the backend on a separate thread.
     *
     * @param context The context with which to start this service.
     * @param post    The {@link PostToUpload} which will be uploaded to the backend.
     */
    public static void startUploadService(Context context, PostToUpload post) {
        Intent intent = new Intent(context, UploadPostService.class);
        intent.putExtra(Constants.EXTRA_POST, post);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            PostToUpload post = (PostToUpload) intent.getSerializableExtra(Constants.EXTRA_POST);

            // A fresh intent per upload stops the post id, caption and image URL from a previous
            // success from leaking into a later failure broadcast.
            broadcastIntent = new Intent(Constants.ACTION_POST_BROADCAST_RECEIVER);
            broadcastIntent.putExtra(EXTRA_UPLOAD_STATUS, UploadStatus.START);

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(broadcastIntent));

            uploadPost(post);
        }
    }

    /**
     * Sends multipart form to the backend and sends a broadcast which indicates when the upload has completed.
     *
     * @param post The {@link PostToUpload} to upload to the backend.
     */
    private void uploadPost(final PostToUpload post) {
        // The photo is streamed from this path while the request runs, so the file must exist
        // until execute() returns.
        File photo = new File(post.getImagePath());

        RequestBody fbody = RequestBody.create(MediaType.parse("image/jpg"), photo);

        try {
            // execute() blocks this worker thread. Network errors arrive as IOException and
            // produce a FAILURE broadcast.
            Response<Post> response = APIInterface.getRestClient().
                    createPost(RequestBody.create(MediaType.parse("text/plain"), post.getQuestion()),
                            RequestBody.create(MediaType.parse("text/plain"), String.valueOf(post.getNumberOfStyles())),
                            fbody,
                            RequestBody.create(MediaType.parse("text/plain"), String.valueOf(System.currentTimeMillis())),
                            RequestBody.create(MediaType.parse("text/plain"), String.valueOf(0)))
                    .execute();

            if (response.isSuccessful()) {
                final Post createdPost = response.body();
                // Realm instances are per thread, so this one is opened and closed here on the
                // worker thread.
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(createdPost);

                        // The post and the counter are written in one transaction, so either both
                        // are committed or neither is.
                        UserStats stats = QueryHelper.getStatsForUser(realm);
                        stats.setPostsCount(stats.getPostsCount() + 1); // Post was successfully created
                    }
                });
                realm.close();

                broadcastIntent.putExtra(EXTRA_UPLOAD_STATUS, UploadStatus.SUCCESS);
                broadcastIntent.putExtra(EXTRA_POST_ID, createdPost.getId());
                broadcastIntent.putExtra(EXTRA_POST_CAPTION, createdPost.getStatus());
                broadcastIntent.putExtra(EXTRA_POST_IMAGE_URL, createdPost.getPhotos().getUrl());

                // The copy must come before the delete, or the only copy of the image is lost.
                File toSave = ImagePicker.getFileNameForExternalStorage(); // Keep a copy of the photo in external storage
                ImageManipulator.copy(photo, toSave);

                photo.delete(); // Delete the uploaded file

                // The broadcast post points at the kept copy, since the original path no longer
                // exists.
                post.setImagePath(toSave.getAbsolutePath());
                broadcastIntent.putExtra(Constants.EXTRA_POST, post);

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                // On failure the original file is left in place and the post keeps its old path.
                broadcastIntent.putExtra(EXTRA_UPLOAD_STATUS, UploadStatus.FAILURE);
                broadcastIntent.putExtra(Constants.EXTRA_POST, post);

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
        } catch (IOException e) {
            broadcastIntent.putExtra(EXTRA_UPLOAD_STATUS, UploadStatus.FAILURE);
            broadcastIntent.putExtra(Constants.EXTRA_POST, post);

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }
}
