/*
 * onPreExecute shows a progress dialog, doInBackground downloads the image and draws the logo
 * across its bottom into a new file, and onPostExecute asks Branch for a short link, then
 * dismisses the dialog and passes the link, and the file where used, to SharingHelper. The
 * activity is held weakly, so each step reads it again before use.
 */
package com.rensavia.pickmystyle.sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.imaging.ImageManipulator;
import com.rensavia.pickmystyle.models.enumeration.Share;
import com.rensavia.pickmystyle.ui.dialog.ProgressDialogFragment;
import com.rensavia.pickmystyle.utils.GAConstants;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Places the share watermark on a post's image and shares it together with a generated link.
 */
public class ResultShareImageTask extends AsyncTask<String, Void, File> {
    int postId;
    String postCaption;
    String url;

    private Share shareType;
    private WeakReference<FragmentActivity> activityWeakReference;
    private ProgressDialogFragment pd;

    public ResultShareImageTask(FragmentActivity activity, Share type, int postId, String postCaption) {
        activityWeakReference = new WeakReference<>(activity);
        shareType = type;
        this.postId = postId;
        this.postCaption = postCaption;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only the first argument is used; it is kept in the field because onPostExecute sets it
        // as the link's content image.
        url = urls[0];

        File tempSaveFile = null;

        // Facebook and LINK shares send only a link, so they skip the download and return null.
        if (shareType != Share.FACEBOOK && shareType != Share.LINK) {
            try {
                // get() blocks until Glide has the bitmap, which is allowed here because this runs
                // on the background thread.
                Bitmap result = Glide.with(activityWeakReference.get())
                        .load(url)
                        .asBitmap()
                        .override(1024, 1204)
                        .into(-1, -1)
                        .get();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap watermark = BitmapFactory.decodeResource(activityWeakReference.get().getResources(), R.drawable.logo_share, options);

                int newWidth = result.getWidth();
                // Scales the logo to the photo's width and keeps its aspect ratio: a 1024-wide
                // photo and a 512x128 logo give 1024 * 128 / 512 = 256, and integer division drops
                // any fraction.
                int newHeight = (newWidth * watermark.getHeight()) / watermark.getWidth();

                watermark = Bitmap.createScaledBitmap(watermark, newWidth, newHeight, true);

                int w = result.getWidth();
                int h = result.getHeight();

                Bitmap combined = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(combined);
                canvas.drawBitmap(result, 0f, 0f, null);

                // Pins the logo to the bottom edge: with h = 1000 and a 256-high logo it is drawn
                // from y = 744.
                canvas.drawBitmap(watermark, 0f, h - watermark.getHeight(), null);

                // The photo's pixels are already drawn into combined, so the source bitmap can be
                // freed.
                result.recycle();

                tempSaveFile = ImageManipulator.saveBitmapToFile(activityWeakReference.get(), combined, 100, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tempSaveFile;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the download; it is dismissed only in the link callback.
        pd = new ProgressDialogFragment();
        pd.show(activityWeakReference.get().getSupportFragmentManager(), null);
    }

    @Override
    protected void onPostExecute(final File shared) {
        // If the activity is gone, no link is requested and nothing is shared.
        if (activityWeakReference.get() != null) {
            // The link carries the original image URL, not the watermarked file.
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("comment/" + postId)
                    .setTitle(activityWeakReference.get().getString(R.string.app_name))
                    .setContentDescription(postCaption)
                    .setContentImageUrl(url)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

            LinkProperties lp = new LinkProperties()
                    .setChannel(shareType.name())
                    .setFeature("sharing");

            buo.generateShortUrl(activityWeakReference.get(), lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // Read again because the link arrives asynchronously and the activity may have
                    // been destroyed meanwhile.
                    FragmentActivity activity = activityWeakReference.get();

                    if (activity != null) {
                        pd.dismiss();

                        // Order matters: a link error wins, Facebook and LINK need no file, and
                        // only after those does a null file mean the image step failed; here url
                        // is the callback's short link, which shadows the field.
                        if (error != null) {
                            Toast.makeText(activity, R.string.error_issue, Toast.LENGTH_SHORT).show();
                        } else if (shareType == Share.FACEBOOK) {
                            SharingHelper.fbDialogShare(url, activity);

                            GAHelper.trackEvent(activity, GAConstants.EVENT_SHARE_FB, GAConstants.ACTION_SHARE, "");
                        } else if (shareType == Share.LINK) {
                            // Passing a null file makes androidShare send plain text.
                            SharingHelper.androidShare(activity.getString(R.string.share_checkout_post, url), null, activity);

                            GAHelper.trackEvent(activity, GAConstants.EVENT_SHARE_LINK, GAConstants.ACTION_SHARE, "");
                        } else if (shared == null) {
                            Toast.makeText(activity, R.string.error_issue, Toast.LENGTH_SHORT).show();
                        } else if (shareType == Share.ANDROID) {
                            SharingHelper.androidShare(url, shared, activity);

                            GAHelper.trackEvent(activity, GAConstants.EVENT_SHARE_VIA, GAConstants.ACTION_SHARE, "");
                        } else if (shareType == Share.INSTAGRAM) {
                            SharingHelper.openInstagram(url, shared, activity);

                            GAHelper.trackEvent(activity, GAConstants.EVENT_SHARE_INSTAGRAM, GAConstants.ACTION_SHARE, "");
                        } else if (shareType == Share.TWITTER) {
                            SharingHelper.twitterShare(url, shared, activity);

                            GAHelper.trackEvent(activity, GAConstants.EVENT_SHARE_TWITTER, GAConstants.ACTION_SHARE, "");
                        }
                    }
                }


            });
        }
    }
}
