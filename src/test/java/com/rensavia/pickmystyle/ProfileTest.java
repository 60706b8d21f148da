/*
 * Robolectric tests of profile screens inside MainActivity. Each test seeds the test server with
 * users, posts, bookmarks and follows, opens a profile through the UI and checks the app bar
 * header, the tab titles with their counts and the list in the content container. Every helper
 * reads the `main` field, so a test must assign it through openMyProfile, startLoggedIn or launch
 * before calling them. Failures are caused by revoking the token and undone by logging in again.
 */
package com.rensavia.pickmystyle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.imaging.CropImageActivity;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.dialog.ChosePictureSourceDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles: one's own and other users', their tabs, editing, picture, follow, delete, unsave.
 */
public class ProfileTest extends Harness {
    /**
     * Reassigned when a test moves to another MainActivity, so the helpers always read the current
     * screen.
     */
    private MainActivity main;

    private View header() {
        // The profile header is the app bar's second child; any change to the app bar's child
        // order changes what every header lookup finds.
        return main.getAppBarLayout().getChildAt(1);
    }

    private String text(int id) {
        // Casts to TextView, so an id for any other view type throws ClassCastException.
        return ((TextView) header().findViewById(id)).getText().toString();
    }

    /**
     * Tab titles join a count and a label, as in "1 Posts". String.valueOf turns a missing title
     * into "null" rather than throwing.
     */
    private List<String> tabs() {
        TabLayout tabs = main.getTabLayout();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    private void openMyProfile(String username) throws IOException {
        main = startLoggedIn(username);
        main.findViewById(R.id.ivProfile).performClick();
        // One's own profile builds four tabs (Posts, Saved, Favorites, Fans), another user's
        // three, so a size of 4 means the own profile is ready.
        idleUntil(() -> tabs().size() == 4);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.container).findViewById(R.id.rvFeed);
    }

    private static int icon(View button) {
        // The resource the drawable was created from, so icons can be compared by drawable id.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    private void confirm() {
        // Idling first commits a pending dialog transaction so its fragment is listed. The
        // positive button of each GenericDialogFragment found is then clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericDialogFragment) {
                f.getView().findViewById(R.id.tv_popup_positive).performClick();
            }
        }
    }

    /** My profile shows username, age range, gender, N/A for no country, the description prompt and the tabs with their counts. */
    @Test
    public void myProfileShowsHeaderAndCounts() throws IOException {
        String bob = signUp("bob");
        // Birth year 1990, no country and "Female" are what later show as the age range, "N/A" and
        // "F".
        String ann = server.signUp("ann", "ann@example.com", "secret", 1990, null, "Female");
        server.createPost(ann, "Mine", 1, png(0xFFFF0000));
        server.bookmark(ann, server.createPost(bob, "His", 1, png(0xFF0000FF)));
        server.follow(ann, server.userId(bob));
        // Ann bookmarks one post, follows bob and is followed by bob, which gives Saved, Favorites
        // and Fans a count of 1 each.
        server.follow(bob, server.userId(ann));
        openMyProfile("ann");
        // The tabs can exist before the counts arrive, so this waits for the loaded "1 Posts".
        idleUntil(() -> tabs().get(0).equals("1 Posts"));
        assertEquals(Arrays.asList("1 Posts", "1 Saved", "1 Favorites", "1 Fans"), tabs());
        assertEquals("ann", text(R.id.tvTitle));
        assertEquals(ProfileDataHelper.getAgeRange(1990), text(R.id.tvAge));
        assertEquals("F", text(R.id.tvGender));
        assertEquals("N/A", text(R.id.tvCountry));
        assertEquals(main.getString(R.string.enter_description), text(R.id.tvDescription));
        // On one's own profile the right-hand action carries the edit icon.
        assertEquals(R.drawable.profile_edit, icon(header().findViewById(R.id.ivRightAction)));
    }

    /** The edit action opens the description for editing; a second tap saves it to the server and shows it. */
    @Test
    public void editsDescription() throws IOException {
        int me = server.userId(signUp("ann"));
        openMyProfile("ann");
        View edit = header().findViewById(R.id.ivRightAction);
        EditText field = header().findViewById(R.id.etDescription);
        // The first click opens the field for editing; the second click saves it.
        edit.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("Denim all day");
        edit.performClick();
        // Waits on the server's stored description, not on the UI, so the request is known to have
        // finished.
        idleUntil(() -> "Denim all day".equals(server.description(me)));
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("Denim all day", text(R.id.tvDescription));
    }

    /** An edit the server refuses closes the progress, shows the reason and puts the old description back. */
    @Test
    public void refusedEditShowsReason() throws IOException {
        signUp("ann");
        openMyProfile("ann");
        View edit = header().findViewById(R.id.ivRightAction);
        edit.performClick();
        ((EditText) header().findViewById(R.id.etDescription)).setText("Denim all day");
        // Revoked between opening the editor and saving, so only the save request fails.
        revokeToken();
        edit.performClick();
        assertEquals("Invalid token.", alert());
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The progress dialog is a child fragment of the profile fragment in contentFrame, and
        // none may remain after the failure.
        assertTrue(profile.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
        // The typed text is dropped and the empty-description prompt returns.
        assertEquals(main.getString(R.string.enter_description), text(R.id.tvDescription));
    }

    /** The picture asks for storage access and offers gallery, camera or cancel; a gallery photo goes through the profile crop, is uploaded and shows. */
    @Test
    public void changesPicture() throws IOException {
        int me = server.userId(signUp("ann"));
        // Denied at the start, so tapping the picture has to request the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMyProfile("ann");
        ImageView picture = header().findViewById(R.id.ivProfilePic);
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set on the shadow application first, so later permission checks also pass.
        // The answer is then delivered by calling the callback directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        View dialog = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getChildFragmentManager().getFragments()) {
            // Keeps the last ChosePictureSourceDialogFragment's view; if none exists, dialog stays
            // null and the next line throws.
            dialog = f instanceof ChosePictureSourceDialogFragment ? f.getView() : dialog;
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCamera).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());
        dialog.findViewById(R.id.tvPickPhoto).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // A 300x200 gallery photo is returned to main as the chooser's result.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(CreatePostTest.galleryPhoto("me.jpg", 300, 200)));
        CropImageActivity crop = CreatePostTest.cropScreen(main);
        // The profile crop hides the free-crop option, and its output is 120x120 whatever the
        // photo's size.
        assertEquals(View.GONE, crop.findViewById(R.id.ivCropFree).getVisibility());
        assertEquals("120x120", CreatePostTest.size(CreatePostTest.done(main, crop)));
        // The upload is done when the server has a picture URL and the header shows a rounded
        // drawable.
        idleUntil(() -> server.pictureUrl(me) != null && picture.getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** Another user's profile, opened from a feed row's name, has no Saved tab; follow and unfollow change the icon and the fans count. */
    @Test
    public void followsAnotherUserFromTheirProfile() throws IOException {
        String bob = signUp("bob");
        int bobId = server.userId(bob);
        int me = server.userId(signUp("ann"));
        server.createPost(bob, "Pick me", 1, png(0xFF0000FF));
        main = startLoggedIn("ann");
        // Row 0 is bob's only post; tapping its name opens bob's profile.
        row((RecyclerView) main.findViewById(R.id.rvFeed), 0).findViewById(R.id.tvName).performClick();
        // Three tabs means another user's profile, with no Saved tab; the wait also covers the
        // loaded post count.
        idleUntil(() -> tabs().size() == 3 && tabs().get(0).equals("1 Posts"));
        assertEquals(Arrays.asList("1 Posts", "0 Favorites", "0 Fans"), tabs());
        assertEquals("bob", text(R.id.tvTitle));
        View follow = header().findViewById(R.id.ivRightAction);
        assertEquals(R.drawable.follow_user, icon(follow));
        follow.performClick();
        // Waits on both the server's follow and the icon swap, and then the fans count rises to 1.
        idleUntil(() -> server.follows(me, bobId) && icon(follow) == R.drawable.following_user);
        assertEquals("1 Fans", tabs().get(2));
        follow.performClick();
        // A second tap undoes the follow on the server, restores the icon and drops the fans count
        // back to 0.
        idleUntil(() -> !server.follows(me, bobId) && icon(follow) == R.drawable.follow_user);
        assertEquals("0 Fans", tabs().get(2));
    }

    /** My posts: delete asks, then removes the post; Saved: delete removes the bookmark; tapping a grid item opens the post. */
    @Test
    public void deletesPostAndBookmarkAndOpensPost() throws IOException {
        String bob = signUp("bob");
        String ann = signUp("ann");
        int me = server.userId(ann);
        int mine = server.createPost(ann, "Mine", 1, png(0xFFFF0000));
        server.bookmark(ann, server.createPost(bob, "His", 1, png(0xFF0000FF)));
        openMyProfile("ann");
        View post = row(list(), 0);
        post.performClick();
        // The intent is only recorded; PostDetailActivity is not launched, and the post id travels
        // in "extra_post_id".
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine, opened.getIntExtra("extra_post_id", 0));
        post.findViewById(R.id.tvDelete).performClick();
        // Deleting asks first, so the dialog's positive button has to be clicked before the post
        // is removed.
        confirm();
        idleUntil(() -> server.postCount(me) == 0 && list().getAdapter().getItemCount() == 0);
        assertEquals("0 Posts", tabs().get(0));
        // Tab 1 is Saved, which exists only on one's own profile.
        main.getTabLayout().getTabAt(1).select();
        idleUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1);
        TextView saved = row(list(), 0).findViewById(R.id.tvPostCaption);
        assertEquals("His", saved.getText().toString());
        row(list(), 0).findViewById(R.id.tvDelete).performClick();
        // In Saved, delete removes the bookmark, not the post.
        confirm();
        idleUntil(() -> server.bookmarkCount(me) == 0 && list().getAdapter().getItemCount() == 0);
        assertEquals("0 Saved", tabs().get(1));
    }

    /** A page of my posts or my fans that fails to load is asked for again on the next scroll. */
    @Test
    public void failedPagesAreAskedForAgain() throws IOException {
        String ann = signUp("ann");
        // 25 posts and 25 fans, five more than a first page of 20, so each list has a second page
        // to fail and retry.
        for (int i = 1; i <= 25; i++) {
            server.createPost(ann, "p" + i, 1, png(0xFFFF0000));
            server.follow(signUp("fan" + i), server.userId(ann));
        }
        openMyProfile("ann");
        // Tab 0 lists the posts and tab 3 the fans.
        for (int tab : new int[]{0, 3}) {
            main.getTabLayout().getTabAt(tab).select();
            idleUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 20);
            revokeToken();
            // loadMore asks for the next page as a scroll would; with the token revoked it fails
            // with the server's alert.
            tabList(main).loadMore();
            assertEquals("Invalid token.", alert());
            logIn("ann");
            // After logging in again, the same page is asked for again, bringing the list to 25.
            tabList(main).loadMore();
            idleUntil(() -> list().getAdapter().getItemCount() == 25);
        }
    }

    /** My empty Following list shows its placeholder; Fans come page by page, a row's button follows and unfollows, and a row opens that profile. */
    @Test
    public void listsFollowingAndFans() throws IOException {
        String ann = signUp("ann");
        int me = server.userId(ann);
        for (int i = 1; i <= 25; i++) {
            server.follow(signUp("fan" + i), me);
        }
        openMyProfile("ann");
        main.getTabLayout().getTabAt(2).select();
        // Tab 2, Following, is empty for ann, so the placeholder shows in place of a list.
        idleUntil(() -> main.findViewById(R.id.container).findViewById(R.id.ivPlaceholder).getVisibility() == View.VISIBLE);
        ImageView placeholder = main.findViewById(R.id.container).findViewById(R.id.ivPlaceholder);
        assertEquals(R.drawable.fav_list_placeholder, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        main.getTabLayout().getTabAt(3).select();
        idleUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 20);
        // Between the first page and the wait for all 25 rows, the only step is reaching row 10,
        // so reaching it is what asks for the second page.
        row(list(), 10);
        idleUntil(() -> list().getAdapter().getItemCount() == 25);
        View first = row(list(), 0);
        // Fans are listed newest first, so fan25, the last to follow, is row 0.
        assertEquals("fan25", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        // Logs in as fan25 on the server only to learn that user's id.
        int fan = server.userId(server.logIn("fan25", "secret"));
        View follow = first.findViewById(R.id.ivFollowUser);
        follow.performClick();
        idleUntil(() -> server.follows(me, fan));
        assertEquals(R.drawable.following_user, icon(follow));
        follow.performClick();
        idleUntil(() -> !server.follows(me, fan));
        assertEquals(R.drawable.follow_user, icon(follow));
        first.findViewById(R.id.tvName).performClick();
        // The profile opens as a new MainActivity from the recorded intent, and main is reassigned
        // so the helpers read it.
        main = launch(MainActivity.class, shadowOf(main).getNextStartedActivity());
        // Three tabs confirm that another user's profile is shown.
        idleUntil(() -> tabs().size() == 3 && header() != null);
        assertEquals("fan25", text(R.id.tvTitle));
    }
}
