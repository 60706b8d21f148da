/*
 * Drives the post composer end to end under Robolectric, using the shared harness to sign "ann"
 * up, start the app logged in and open the composer from the main screen's upload icon. Photos
 * reach the composer by answering the camera or gallery intent it started with a result, then
 * building the crop screen it started in turn and tapping Done, whose result is handed back to the
 * composer. Preview and upload follow the chain of started activities with next, and upload runs
 * the started upload service by hand while a local broadcast receiver records the main screen's
 * upload bar. The field main is set by compose and read by bar and upload, so both need compose to
 * have run first.
 */
package com.rensavia.pickmystyle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.imaging.CropImageActivity;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.UploadPostService;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostStyleActivity;
import com.rensavia.pickmystyle.ui.activity.PreviewActivity;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.SharePostDialogFragment;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a post: compose one or two styles, pick, crop, preview, upload and retry.
 */
public class CreatePostTest extends Harness {
    /**
     * Set only by compose; bar and upload read its views, so they fail on null in a test that
     * never called compose.
     */
    private MainActivity main;

    /**
     * next waits until the main screen has started the composer and builds it through setup, so
     * the returned activity is already created, started and resumed.
     */
    private PostStyleActivity compose() throws IOException {
        signUp("ann");
        main = startLoggedIn("ann");
        main.findViewById(R.id.ivUpload).performClick();
        return next(main, PostStyleActivity.class);
    }

    /** Writes a JPEG of the size, as a camera or gallery app would. */
    static File photo(File file, int width, int height) throws IOException {
        // Creates the folder first so that a path the app chose under a folder that doesn't exist
        // yet, such as a camera output path, can be written; the boolean result is ignored because
        // the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the pixel size matters to the tests, which read it back through size(File); the
            // content stays blank.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Handed over as a file Uri of a JPEG in the app's cache directory.
     */
    static Uri galleryPhoto(String name, int width, int height) throws IOException {
        return Uri.fromFile(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height));
    }

    /** Builds the crop screen the activity started and lets it show the image. */
    static CropImageActivity cropScreen(Activity from) {
        // Robolectric only records the activities an activity starts, so the crop intent is popped
        // from the starter and built into a live activity here.
        CropImageActivity crop = launch(CropImageActivity.class, shadowOf(from).getNextStartedActivity());
        // Runs the work the crop screen posted, so the image is shown before the test asks it for
        // crops.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /** Taps Done and hands the crop back; returns the cropped file. */
    static File done(Activity from, CropImageActivity crop) {
        // Done sets the crop activity's result, which nothing delivers under Robolectric;
        // receiveResult passes its code and data back to the starter, matched to the crop intent
        // it started.
        crop.findViewById(R.id.ivDone).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(from).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), result);
        return new File(result.getStringExtra(CropImageActivity.OUTPUT_PATH));
    }

    /**
     * Tapping the gallery button starts a pick intent; answering it with the photo as the result's
     * data makes the composer start its crop screen, which is then confirmed, so the returned file
     * is the saved crop.
     */
    private static File fill(PostStyleActivity a, int galleryButton, Uri photo) {
        a.findViewById(galleryButton).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        return done(a, cropScreen(a));
    }

    /**
     * With inJustDecodeBounds only the header is read: outWidth and outHeight are filled and no
     * pixels are allocated. A 900 by 900 crop reads "900x900".
     */
    static String size(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Position 1 is the two-style layout, which shows a second slot and 1:2 crops; the tests that
     * fill one slot and go straight to Preview stay on the starting tab.
     */
    private static void selectTab(PostStyleActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(position).select();
    }

    /**
     * The caption is set before Preview is tapped because Preview checks the caption before the
     * images; next then asserts the composer started PreviewActivity.
     */
    private PreviewActivity preview(PostStyleActivity a, String caption) {
        ((EditText) a.findViewById(R.id.etPostCaption)).setText(caption);
        a.findViewById(R.id.btnPreview).performClick();
        return next(a, PreviewActivity.class);
    }

    /**
     * Renders the upload bar as one comparable string: "hidden" when its layout isn't visible,
     * else its text, with " [retry] [cancel]" added only when both buttons show, so a failed
     * upload reads "Retry [retry] [cancel]".
     */
    private String bar() {
        if (main.findViewById(R.id.rlUpload).getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        boolean buttons = main.findViewById(R.id.ivRetry).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.ivCancel).getVisibility() == View.VISIBLE;
        return ((TextView) main.findViewById(R.id.tvUpload)).getText() + (buttons ? " [retry] [cancel]" : "");
    }

    /** Runs the started upload service; returns what the upload bar showed after each broadcast. */
    private List<String> upload() {
        // Filled from the receiver on the main looper, one snapshot of the bar per broadcast.
        List<String> seen = new ArrayList<>();
        BroadcastReceiver watcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(bar());
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.registerReceiver(watcher, new IntentFilter("action_post_broadcast_receiver"));
        // Started services are popped until the upload service's intent, so services the app
        // started earlier are skipped.
        Intent service;
        do {
            service = shadowOf(main.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(UploadPostService.class.getName()));
        // An IntentService isn't run by Robolectric; building it and calling handleIntent runs the
        // upload on the test thread.
        Robolectric.buildIntentService(UploadPostService.class, service).create().handleIntent();
        // Exactly two broadcasts are expected, the start and the outcome, and idling lets them
        // reach the receiver.
        idleUntil(() -> seen.size() == 2);
        // Unregistered so a later call of upload doesn't record the same broadcasts twice.
        broadcasts.unregisterReceiver(watcher);
        return seen;
    }

    /** Refusing storage access toasts and closes the composer. */
    @Test
    public void refusedStorageClosesComposer() throws IOException {
        // Denied before compose, so the composer finds the permission missing when it starts and
        // asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PostStyleActivity a = compose();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // No permission dialog is shown here, so the denial is delivered by hand with the request
        // code the composer used.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** A camera photo goes through the 1:1 crop (rotated, free or fixed) into one style's slot; gallery photos through 1:2 crops into two styles' slots. */
    @Test
    public void pickedPhotosAreCroppedIntoTheirSlots() throws IOException {
        PostStyleActivity a = compose();
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the take-photo intent resolve;
        // the package and class names are only labels for it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // For an app targeting SDK 23, SDK 35 scans a file:// camera output into a media store that
        // Robolectric lacks; the app reads the photo's path from its preferences either way.
        a.getApplicationInfo().targetSdkVersion = 30;
        // The composer put a file Uri as EXTRA_OUTPUT on the intent; the test writes a 300 by 200
        // photo there and returns OK with no data.
        a.findViewById(R.id.btnImage1TakePhoto).performClick();
        Intent shot = shadowOf(a).getNextStartedActivity();
        photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        CropImageActivity crop = cropScreen(a);
        CropImageView cropView = crop.findViewById(R.id.CropImageView);
        // Asking for up to 900 by 900 still gives 200 by 200, the largest square in a 300 by 200
        // photo, so these sizes are the crop window's own pixels.
        assertEquals("200x200", size(cropView.getCroppedImage(900, 900)));
        crop.findViewById(R.id.ivCropFree).performClick();
        // Free crop spans the whole photo; rotating right turns 300 by 200 into 200 by 300, and
        // rotating left undoes it.
        crop.findViewById(R.id.ivRotateR).performClick();
        assertEquals("200x300", size(cropView.getCroppedImage(900, 900)));
        crop.findViewById(R.id.ivRotateL).performClick();
        assertEquals("300x200", size(cropView.getCroppedImage(900, 900)));
        // Back to the fixed ratio, the window is square again at 200 by 200.
        crop.findViewById(R.id.ivCropRatio).performClick();
        assertEquals("200x200", size(cropView.getCroppedImage(900, 900)));
        File first = done(a, crop);
        // The saved file is 900 by 900 although the window was 200 by 200, so the crop is written
        // at the requested output size.
        assertEquals("900x900", size(first));
        // The slot's image appears only after posted work runs, hence the wait.
        idleUntil(() -> ((ImageView) a.findViewById(R.id.ivStyle1)).getDrawable() != null);
        assertEquals(View.GONE, a.findViewById(R.id.btnImage1TakePhoto).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnPreview).getVisibility());

        // Switching to two styles deletes the first style's crop file.
        selectTab(a, 1);
        assertFalse(first.exists());
        // Only a stream is registered for this content Uri: a 60 by 60 green PNG from png.
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png(0xFF00FF00)));
        a.findViewById(R.id.btnImage1CameraRoll).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(content));
        crop = cropScreen(a);
        // Two-style crops offer no free crop; the largest 1:2 window in a 60 by 60 image is 30 by
        // 60.
        assertEquals(View.GONE, crop.findViewById(R.id.ivCropFree).getVisibility());
        assertEquals("30x60", size(((CropImageView) crop.findViewById(R.id.CropImageView)).getCroppedImage(450, 900)));
        assertEquals("450x900", size(done(a, crop)));
        // Preview stays hidden while only one of the two slots is filled.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnPreview).getVisibility());
        // A square 400 by 400 photo is also saved at 450 by 900.
        assertEquals("450x900", size(fill(a, R.id.btnImage2CameraRoll, galleryPhoto("g.jpg", 400, 400))));
        idleUntil(() -> ((ImageView) a.findViewById(R.id.ivStyle2)).getDrawable() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnPreview).getVisibility());
    }

    /** The counter follows the caption; Preview refuses an empty caption, then one over 100 characters, then missing images. */
    @Test
    public void captionCounterAndChecksInOrder() throws IOException {
        PostStyleActivity a = compose();
        EditText caption = a.findViewById(R.id.etPostCaption);
        TextView count = a.findViewById(R.id.tvCount);
        View preview = a.findViewById(R.id.btnPreview);
        preview.performClick();
        assertEquals(a.getString(R.string.enter_caption_toast), ShadowToast.getTextOfLatestToast());
        // new char[101] holds 101 NUL characters, each replaced by 'a', giving a caption one over
        // the limit; the counter turns red as 0xFFFF0000.
        caption.setText(new String(new char[101]).replace('\0', 'a'));
        assertEquals("101/100", count.getText().toString());
        assertEquals(0xFFFF0000, count.getCurrentTextColor());
        preview.performClick();
        assertEquals(a.getString(R.string.caption_max_length), ShadowToast.getTextOfLatestToast());
        caption.setText("Which one?");
        // "Which one?" has 10 characters.
        assertEquals("10/100", count.getText().toString());
        preview.performClick();
        assertEquals(a.getString(R.string.select_file_toast), ShadowToast.getTextOfLatestToast());
        // With two styles and one slot filled, Preview still refuses.
        selectTab(a, 1);
        fill(a, R.id.btnImage1CameraRoll, galleryPhoto("g.jpg", 100, 200));
        // Resetting the toasts makes the next assertion prove a new toast, not the one from the
        // earlier tap.
        ShadowToast.reset();
        preview.performClick();
        assertEquals(a.getString(R.string.select_file_toast), ShadowToast.getTextOfLatestToast());
        // No refused tap started any activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Preview shows the image, caption and VS mark; Done uploads, the bar shows Uploading…, then hides and sharing is offered; the post is in the feed and in My posts, counted. */
    @Test
    public void previewAndUpload() throws IOException {
        PostStyleActivity a = compose();
        selectTab(a, 1);
        fill(a, R.id.btnImage1CameraRoll, galleryPhoto("l.jpg", 100, 200));
        fill(a, R.id.btnImage2CameraRoll, galleryPhoto("r.jpg", 200, 400));
        PreviewActivity p = preview(a, "Left or right?");
        // Delivers a cancelled result for request 1, after which the caption and VS mark are still
        // checked.
        shadowOf(p).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("Left or right?", ((TextView) p.findViewById(R.id.tvPostCaption)).getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.ivVS).getVisibility());
        idleUntil(() -> ((ImageView) p.findViewById(R.id.ivPostImage)).getDrawable() != null);
        // Done starts the main screen, which isn't built; the bar is read from the main screen
        // compose kept.
        p.findViewById(R.id.btnDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("Uploading...", "hidden"), upload());
        // Uploading and hiding the bar isn't enough here: the share dialog has to appear among the
        // main screen's fragments.
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SharePostDialogFragment) {
                    return true;
                }
            }
            return false;
        });
        int me = ProfileManager.getInstance().getUserId();
        // The server holds one post for the logged-in user.
        assertEquals(1, server.postCount(me));
        TextView feedCaption = row((RecyclerView) main.findViewById(R.id.rvFeed), 0).findViewById(R.id.tvPostCaption);
        assertEquals("Left or right?", feedCaption.getText().toString());
        main.findViewById(R.id.ivProfile).performClick();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The profile's first tab title carries the post count, updated after the posts load.
        idleUntil(() -> "1 Posts".equals(String.valueOf(tabs.getTabAt(0).getText())));
        // The profile's post grid is the rvFeed inside the container, not the main feed's list.
        RecyclerView grid = main.findViewById(R.id.container).findViewById(R.id.rvFeed);
        assertEquals("Left or right?", ((TextView) row(grid, 0).findViewById(R.id.tvPostCaption)).getText().toString());
    }

    /** With the server down the bar offers Retry and cancel; cancel hides it, and Retry uploads again once the server is back. */
    @Test
    public void failedUploadOffersRetryAndCancel() throws IOException {
        PostStyleActivity a = compose();
        // On the starting tab one filled slot is enough for Preview.
        fill(a, R.id.btnImage1CameraRoll, galleryPhoto("g.jpg", 200, 200));
        View done = preview(a, "Server down?").findViewById(R.id.btnDone);
        // Read before the server stops, for the count checked at the end.
        int me = ProfileManager.getInstance().getUserId();
        // The finally block restarts a server on the port the stopped one used, even if an
        // assertion fails.
        server.stop();
        try {
            done.performClick();
            assertEquals(Arrays.asList("Uploading...", "Retry [retry] [cancel]"), upload());
            // Cancel hides the bar; tapping Done on the same preview uploads again and fails the
            // same way.
            main.findViewById(R.id.ivCancel).performClick();
            assertEquals("hidden", bar());
            done.performClick();
            assertEquals(Arrays.asList("Uploading...", "Retry [retry] [cancel]"), upload());
        } finally {
            // The restarted server is empty, which is why the user signs up and logs in again
            // below.
            server = ApiServer.start(URI.create(server.url()).getPort());
        }
        signUp("ann");
        logIn("ann");
        // Retry uploads the post the failed upload left, now succeeding.
        main.findViewById(R.id.ivRetry).performClick();
        assertEquals(Arrays.asList("Uploading...", "hidden"), upload());
        assertEquals(1, server.postCount(me));
    }

    /** A two-style composer recreated, as on rotation, shows its tab again and keeps the picked image. */
    @Test
    public void recreatedComposerKeepsTwoStyles() throws IOException {
        // A controller of its own, built from the composer's intent, is needed to call recreate;
        // the activity compose returned is left unused.
        ActivityController<PostStyleActivity> controller = Robolectric.buildActivity(PostStyleActivity.class, compose().getIntent()).setup();
        selectTab(controller.get(), 1);
        File picked = fill(controller.get(), R.id.btnImage1CameraRoll, galleryPhoto("g.jpg", 100, 200));
        // recreate destroys and rebuilds the activity with its saved state, as rotation does.
        PostStyleActivity a = controller.recreate().get();
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        selectTab(a, 1);
        // The picked file survives recreation.
        assertTrue(picked.exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flSecond).getVisibility());
        idleUntil(() -> ((ImageView) a.findViewById(R.id.ivStyle1)).getDrawable() != null);
    }

    /** Back or cancel while composing asks; No keeps the picked files, Yes deletes them and closes. */
    @Test
    public void cancellingAsksThenDeletesPickedFiles() throws IOException {
        PostStyleActivity a = compose();
        selectTab(a, 1);
        File picked = fill(a, R.id.btnImage1CameraRoll, galleryPhoto("g.jpg", 100, 200));
        // Back asks for confirmation first; No leaves the composer open and keeps its file.
        a.onBackPressed();
        confirm(a, R.id.tv_popup_negitive);
        assertFalse(a.isFinishing());
        assertTrue(picked.exists());
        // Slot 2's cancel asks the same question; Yes closes the composer and deletes the picked
        // file.
        a.findViewById(R.id.btnImage2Cancel).performClick();
        confirm(a, R.id.tv_popup_positive);
        assertTrue(a.isFinishing());
        assertFalse(picked.exists());
    }

    /**
     * The dialog is added by a fragment transaction, so the looper runs before the search and
     * again after the click so its handler's posted work completes.
     */
    private static void confirm(PostStyleActivity a, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericDialogFragment) {
                f.getView().findViewById(button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
