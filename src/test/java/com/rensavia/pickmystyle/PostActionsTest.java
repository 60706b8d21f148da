/*
 * Robolectric tests for the buttons on a feed row: voting, saving, following the author, the more
 * menu, and what each does when offline. Each test creates users and posts on the harness server,
 * then calls `start`. `start` logs in as "me", keeps the MainActivity in `main`, and waits for the
 * feed to hold the given number of posts. The feed lists newest posts first, so row indexes depend
 * on the order in which posts were created. `row` and `await` always read from `main`'s `rvFeed`
 * and fetch the row view again, while `icon` reads the drawable resource id through Robolectric's
 * shadow.
 */
package com.rensavia.pickmystyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.dialog.ReportCancelDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.ReportPostDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buttons of a feed row: vote, save, follow the author, and the more menu.
 */
public class PostActionsTest extends Harness {
    /**
     * Set by `start`; `row`, `await` and `feed` read from it, so each test must call `start`
     * first.
     */
    private MainActivity main;

    /** Voting right on a one-photo post and left on a two-photo post shows the split, then comment and save; one's own post refuses. */
    @Test
    public void voteShowsSplitAndUnlocksButtons() throws Exception {
        String me = signUp("me");
        String alice = signUp("alice");
        int own = server.createPost(me, "mine", 1, png(Color.RED));
        int two = server.createPost(alice, "two", 2, png(Color.BLUE));
        int one = server.createPost(alice, "one", 1, png(Color.GREEN));
        // Newest first, so row 0 is "one", row 1 is "two", and row 2 is the user's own post.
        start(3);
        // The save button stays invisible until the user has voted on the post.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.flSave).getVisibility());
        row(0).findViewById(R.id.llRight).performClick();
        // After a right vote, the split reads "100% " right and "0% " left, and the right label
        // becomes "Kicked".
        View row = await(0, R.id.tvRightFirst, "100% ");
        assertEquals("0% ", text(row, R.id.tvLeftFirst));
        assertEquals("Kicked", text(row, R.id.tvRightSecond));
        assertIcons(row, R.drawable.heart, R.drawable.heartbroken);
        // The side not chosen is dimmed to alpha 0.35.
        assertEquals(0.35f, row.findViewById(R.id.llLeft).getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, row.findViewById(R.id.flSave).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.flComment).getVisibility());
        row(1).findViewById(R.id.llLeft).performClick();
        // A left vote on the two-photo post labels the result "Picked" and dims the right side
        // instead.
        row = await(1, R.id.tvLeftFirst, "100% ");
        assertEquals("Picked", text(row, R.id.tvRightSecond));
        assertIcons(row, R.drawable.heart, R.drawable.heartbroken);
        assertEquals(0.35f, row.findViewById(R.id.llRight).getAlpha(), 0.001f);
        assertEquals(1f, row.findViewById(R.id.llLeft).getAlpha(), 0.001f);
        // `likes` returns {left, right}: "one" got the right vote, giving {0, 1}, and "two" got
        // the left one, giving {1, 0}.
        assertArrayEquals(new int[]{0, 1}, server.likes(one));
        assertArrayEquals(new int[]{1, 0}, server.likes(two));
        // Voting on one's own post shows the cannot-vote toast, and the server counts nothing.
        row(2).findViewById(R.id.llLeft).performClick();
        assertEquals(main.getString(R.string.cannot_vote), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{0, 0}, server.likes(own));
    }

    /** Saving counts the post and lists it under Saved, saving again undoes it; one's own post refuses. */
    @Test
    public void saveAndUnsave() throws Exception {
        String me = signUp("me");
        int post = server.createPost(signUp("alice"), "hers", 1, png(Color.RED));
        server.createPost(me, "mine", 1, png(Color.BLUE));
        // The user votes on alice's post first, because save only appears after a vote. Row 1 is
        // hers, row 0 the user's own.
        server.vote(me, post, 1000);
        start(2);
        int myId = server.userId(me);
        // The first pass saves (count 1), the second unsaves (count 0). Each pass checks the count
        // text, the icon's selected state, the server count, and the bookmarked posts in Realm.
        for (int saved = 1; saved >= 0; saved--) {
            row(1).findViewById(R.id.flSave).performClick();
            View row = await(1, R.id.tvSaveCount, String.valueOf(saved));
            assertEquals(saved == 1, row.findViewById(R.id.ivSave).isSelected());
            assertEquals(saved, server.bookmarkCount(myId));
            assertEquals(saved == 1 ? Collections.singletonList(post) : Collections.emptyList(), ids(
                    QueryHelper.getPostsBookmarkedByUser(Realm.getDefaultInstance())));
        }
        // Saving one's own post shows the cannot-save toast and leaves the server count at 0.
        row(0).findViewById(R.id.flSave).performClick();
        assertEquals(main.getString(R.string.cannot_save), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.bookmarkCount(myId));
    }

    /** Following from a post marks every post of the author and fills favourites; unfollowing there empties it. */
    @Test
    public void followAndUnfollowAuthor() throws Exception {
        String me = signUp("me");
        String alice = signUp("alice");
        int aliceId = server.userId(alice);
        server.createPost(alice, "a1", 1, png(Color.RED));
        server.createPost(alice, "a2", 1, png(Color.RED));
        server.createPost(signUp("bob"), "b", 1, png(Color.RED));
        // Rows are bob's "b", alice's "a2", then "a1"; following alice from row 1 must switch both
        // of her rows to the following icon.
        RecyclerView list = start(3);
        row(1).findViewById(R.id.ivFollowUser).performClick();
        idleUntil(() -> server.follows(server.userId(me), aliceId));
        int[] icons = {R.drawable.follow_user, R.drawable.following_user, R.drawable.following_user};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], icon(row(list, i), R.id.ivFollowUser));
        }
        // Tab 0 is favourites, which lists the two posts of the followed author.
        main.getTabLayout().getTabAt(0).select();
        RecyclerView favourites = feed(2);
        // Unfollowing from favourites removes alice's posts from it.
        row(favourites, 0).findViewById(R.id.ivFollowUser).performClick();
        idleUntil(() -> !server.follows(server.userId(me), aliceId) && favourites.getAdapter().getItemCount() == 0);
    }

    /** More on another's post: report sends the reason, share link opens the chooser, cancel closes. */
    @Test
    public void moreReportsSharesOrCancels() throws Exception {
        signUp("me");
        int post = server.createPost(signUp("alice"), "hers", 1, png(Color.RED));
        start(1);
        row(0).findViewById(R.id.flMore).performClick();
        shown(main, ReportCancelDialogFragment.class).getView().findViewById(R.id.tvReport).performClick();
        // Report opens a second dialog, whose reason text is sent as the post's flag.
        View report = shown(main, ReportPostDialog.class).getView();
        ((TextView) report.findViewById(R.id.etReason)).setText("spam");
        report.findViewById(R.id.tv_popup_positive).performClick();
        idleUntil(() -> server.flags(post).equals(Collections.singletonList("spam")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for your feedback."));
        row(0).findViewById(R.id.flMore).performClick();
        shown(main, ReportCancelDialogFragment.class).getView().findViewById(R.id.tvShareLink).performClick();
        // The one-element array lets the lambda keep the intent, since `getNextStartedActivity`
        // pops it on the check that finds it.
        Intent[] chooser = new Intent[1];
        idleUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text starts with the share string formatted with the deep link up to "&",
        // before the channel parameters.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_checkout_post,
                "pms://open?canonical_identifier=comment%2F" + post + "&")));
        row(0).findViewById(R.id.flMore).performClick();
        shown(main, ReportCancelDialogFragment.class).getView().findViewById(R.id.tvCancel).performClick();
        idleUntil(() -> main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReportCancelDialogFragment));
        // Cancel closes the menu and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Offline, vote, save, follow and more each show the no-internet snackbar and send nothing. */
    @Test
    public void offlineActionsShowSnackbarAndSendNothing() throws Exception {
        String me = signUp("me");
        String alice = signUp("alice");
        int voted = server.createPost(alice, "voted", 1, png(Color.RED));
        // Rows are "fresh" (row 0) and "voted" (row 1). Only the voted post shows save, so the
        // save click targets row 1.
        int fresh = server.createPost(alice, "fresh", 1, png(Color.RED));
        server.vote(me, voted, 1000);
        start(2);
        // With no active network, the app sees the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[][] clicks = {{0, R.id.llLeft}, {0, R.id.ivFollowUser}, {0, R.id.flMore}, {1, R.id.flSave}};
        for (int[] click : clicks) {
            row(click[0]).findViewById(click[1]).performClick();
            // Each click must show the no-internet snackbar; the test then waits for it to go
            // away, so the next click's snackbar is a fresh one.
            idleUntil(() -> main.findViewById(R.id.snackbar_text) != null
                    && text(main.getWindow().getDecorView(), R.id.snackbar_text).equals(main.getString(R.string.error_internet)));
            idleUntil(() -> main.findViewById(R.id.snackbar_text) == null);
        }
        // Nothing reached the server: no vote, follow, bookmark or open more menu.
        assertArrayEquals(new int[]{0, 0}, server.likes(fresh));
        assertFalse(server.follows(server.userId(me), server.userId(alice)));
        assertEquals(0, server.bookmarkCount(server.userId(me)));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReportCancelDialogFragment));
    }

    private RecyclerView start(int posts) throws Exception {
        main = startLoggedIn("me");
        return feed(posts);
    }

    /**
     * Waits until `rvFeed` exists, has an adapter and holds exactly `count` items, then returns
     * it. The array carries the found view out of the lambda.
     */
    private RecyclerView feed(int count) {
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> (list[0] = main.findViewById(R.id.rvFeed)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() == count);
        return list[0];
    }

    private View row(int position) {
        return row(main.findViewById(R.id.rvFeed), position);
    }

    /**
     * Waits until the view `id` in row `position` shows `text`, then returns the row fetched
     * again, since rows may be rebound after an update.
     */
    private View await(int position, int id, String text) {
        idleUntil(() -> text(row(position), id).equals(text));
        return row(position);
    }

    private static void assertIcons(View row, int left, int right) {
        assertEquals(left, icon(row, R.id.ivLeft));
        assertEquals(right, icon(row, R.id.ivRight));
    }

    /**
     * Returns the drawable resource id that the ImageView's current drawable was created from, so
     * icons can be compared by id.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Collects the post ids in the order the query yields them.
     */
    private static List<Integer> ids(Iterable<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }
}
