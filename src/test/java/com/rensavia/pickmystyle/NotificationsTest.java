/*
 * Robolectric tests for the notification bell, the notification list and its summary counters,
 * taps on notification rows, a splash opened from a notification, and push-token registration.
 * `seed` creates four users on the harness server and gives ann's post a comment, a follow and a
 * save, so ann starts with three unread notifications. `openList` waits for the bell to read "3",
 * taps it and waits for the list. `current` returns the view of the NotificationFragment shown in
 * `contentFrame`, and fails if another screen is there. Every test runs `seed` first, and most
 * then log in as ann.
 */
package com.rensavia.pickmystyle;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.rensavia.pickmystyle.gcm.GCMRegistrationIntentService;
import com.rensavia.pickmystyle.gcm.MyInstanceIDListenerService;
import com.rensavia.pickmystyle.gcm.PickMyStyleGCMReceiver;
import com.rensavia.pickmystyle.helpers.GsonHelper;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.ui.fragments.NotificationFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bell, the notification list, notification links and push registration.
 */
public class NotificationsTest extends Harness {
    /**
     * Each string is the token `signUp` returned for that user, used as the identity for server
     * calls; `post` is ann's post id.
     */
    private String ann, bob, carol, dave;
    private int post;

    /** ann's post gets bob's comment, carol's follow and dave's save, in that order. */
    private void seed() {
        ann = signUp("ann");
        bob = signUp("bob");
        carol = signUp("carol");
        dave = signUp("dave");
        post = server.createPost(ann, "look", 1, png(Color.RED));
        server.comment(bob, post, "hi");
        // `follow` takes the followed user's id, while the actor is a token.
        server.follow(carol, server.userId(ann));
        server.bookmark(dave, post);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The instanceof assertion makes any helper that calls this fail fast when the notification
     * screen is not in front.
     */
    private static View current(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(fragment instanceof NotificationFragment);
        return fragment.getView();
    }

    private static RecyclerView openList(MainActivity main) {
        // Waiting for "3" makes sure seed's three notifications were fetched before the bell is
        // tapped.
        idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tvNotificationCount).equals("3"));
        main.findViewById(R.id.ivNotification).performClick();
        // `current` is looked up again on each check, because the fragment in `contentFrame` may
        // change while it loads.
        idleUntil(() -> ((RecyclerView) current(main).findViewById(R.id.rvFeed)).getAdapter() != null);
        return current(main).findViewById(R.id.rvFeed);
    }

    /** On resume the main screen fetches the notifications and shows the unread count on the bell. */
    @Test
    public void resumeShowsUnreadCount() throws Exception {
        seed();
        logIn("ann");
        // `setup` runs the activity through create, start and resume, which triggers the first
        // notification fetch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.getIntent(null, app())).setup();
        View screen = controller.get().getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.tvNotificationCount).equals("3"));
        // A fourth notification is added on the server, and pause then resume makes the screen
        // fetch again and show "4".
        server.comment(dave, post, "again");
        controller.pause().resume();
        idleUntil(() -> text(screen, R.id.tvNotificationCount).equals("4"));
    }

    /** The bell marks all read and shows the summary and the list; pulling fetches them again, with an updated-results row. */
    @Test
    public void bellOpensListAndPullRefreshes() throws Exception {
        seed();
        MainActivity main = startLoggedIn("ann");
        RecyclerView list = openList(main);
        // Opening the list marks every notification read on the server.
        idleUntil(() -> server.unreadNotifications(server.userId(ann)) == 0);
        assertEquals(3, list.getAdapter().getItemCount());
        View screen = main.getWindow().getDecorView();
        // With nothing unread, the bell shows an empty string rather than "0".
        assertEquals("", text(screen, R.id.tvNotificationCount));
        // The summary counts only comments, saves and updated results, so carol's follow appears
        // in none of them.
        assertEquals("1 new comments", text(screen, R.id.tvNotificationComment));
        assertEquals("1 new saves", text(screen, R.id.tvNotificationSaved));
        assertEquals("0 updated results", text(screen, R.id.tvNotificationUpdated));
        // bob's vote puts a results-updated notification on ann's post, so the refreshed list has
        // four rows.
        server.vote(bob, post, 1000);
        pull(current(main).findViewById(R.id.srlFeed));
        idleUntil(() -> ((RecyclerView) current(main).findViewById(R.id.rvFeed)).getAdapter().getItemCount() == 4);
        assertFalse(((SwipeRefreshLayout) current(main).findViewById(R.id.srlFeed)).isRefreshing());
        // The newest row comes first; an updated-result row shows its message and hides the user
        // name.
        View result = row(current(main).findViewById(R.id.rvFeed), 0);
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvUpdatedResult).getVisibility());
        assertEquals("The results of your style post were updated", text(result, R.id.tvUpdatedResult));
        assertEquals(View.GONE, result.findViewById(R.id.tvName).getVisibility());
        assertEquals("1 updated results", text(screen, R.id.tvNotificationUpdated));
        // After the refresh, the comment counter drops to 0, since that comment was already read
        // when the list first opened.
        assertEquals("0 new comments", text(screen, R.id.tvNotificationComment));
    }

    /** A refresh the server refuses, or that can't reach it, stops the spinner and says why. */
    @Test
    public void failedRefreshStopsAndSaysWhy() throws Exception {
        seed();
        MainActivity main = startLoggedIn("ann");
        openList(main);
        SwipeRefreshLayout swipe = current(main).findViewById(R.id.srlFeed);
        // With ann's token revoked, the refresh gets the server's refusal, and its message is
        // shown in an alert.
        revokeToken();
        pull(swipe);
        assertEquals("Invalid token.", alert());
        assertFalse(swipe.isRefreshing());
        // While the server is unreachable, the alert shows the app's no-internet string instead,
        // and the spinner still stops.
        serverDown(() -> {
            pull(swipe);
            assertEquals(main.getString(R.string.error_internet), alert());
            assertFalse(swipe.isRefreshing());
        });
    }

    /** A comment opens the post with comments, a save the post alone, a follow or a name the profile. */
    @Test
    public void tappingNotificationsOpensTheirTargets() throws Exception {
        seed();
        MainActivity main = startLoggedIn("ann");
        RecyclerView list = openList(main);
        // Rows run newest first: 0 is dave's save, 1 is carol's follow, 2 is bob's comment. A
        // comment opens the post with its comment list visible.
        row(list, 2).performClick();
        PostDetailActivity comment = next(main, PostDetailActivity.class);
        idleUntil(() -> ((RecyclerView) comment.findViewById(R.id.rvComments)).getAdapter() != null);
        assertEquals(View.VISIBLE, comment.findViewById(R.id.rvComments).getVisibility());
        row(list, 0).performClick();
        PostDetailActivity saved = next(main, PostDetailActivity.class);
        assertEquals(View.GONE, saved.findViewById(R.id.rvComments).getVisibility());
        // A follow row has no post image.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivPost).getVisibility());
        row(list, 1).performClick();
        // A profile opens in a new MainActivity whose title is the user's name.
        MainActivity carolProfile = next(main, MainActivity.class);
        idleUntil(() -> text(carolProfile.getWindow().getDecorView(), R.id.tvTitle).equals("carol"));
        // Tapping the name on the comment row opens the commenter's profile, not the post.
        row(list, 2).findViewById(R.id.tvName).performClick();
        MainActivity bobProfile = next(main, MainActivity.class);
        idleUntil(() -> text(bobProfile.getWindow().getDecorView(), R.id.tvTitle).equals("bob"));
    }

    /** The splash opened by a notification marks it read and opens the post it points at. */
    @Test
    public void splashFromNotificationMarksReadAndOpensPost() throws Exception {
        seed();
        logIn("ann");
        // The list is fetched through the app's own REST client as ann; index 2 is bob's comment,
        // matching the row order above.
        Object latest = APIInterface.getRestClient().getAllNotificationsForUser().execute().body().getResults().get(2);
        // The notification id is read from the JSON form of the result.
        String nid = GsonHelper.getGsonInstance().toJsonTree(latest).getAsJsonObject().get("id").getAsString();
        // The extras mimic what a notification passes to the splash: the post path and the
        // notification id.
        Intent intent = new Intent(app(), SplashActivity.class).putExtra("action_url", "comment/" + post).putExtra("nid", nid);
        // The splash starts MainActivity, which in turn starts the post detail for
        // "comment/<post>".
        MainActivity main = next(launch(SplashActivity.class, intent), MainActivity.class);
        PostDetailActivity detail = next(main, PostDetailActivity.class);
        idleUntil(() -> ((RecyclerView) detail.findViewById(R.id.rvComments)).getAdapter() != null);
        // The comment row joins author and text with two spaces.
        assertEquals("bob  hi", text(row(detail.findViewById(R.id.rvComments), 0), R.id.tvComment));
        // Unread count goes from 3 to 2, so only the notification named by "nid" is marked read.
        idleUntil(() -> server.unreadNotifications(server.userId(ann)) == 2);
    }

    /** The push token is sent once at the first start, again on refresh while logged in; messages are logged. */
    @Test
    public void pushTokenRegistrationAndMessages() throws Exception {
        seed();
        Intent refresh = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
        // A token refresh before anyone logs in starts no registration service.
        Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        assertNull(shadowOf(app()).getNextStartedService());
        startLoggedIn("ann");
        String token = FirebaseInstanceId.getInstance().getToken();
        // After login, the queued registration service is run by hand, and the server then lists
        // this device token for ann.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, shadowOf(app()).getNextStartedService()).handleIntent();
        assertEquals(Collections.singletonList(token), server.deviceTokens(server.userId(ann)));
        assertTrue(Utils.isTokenSentToServer());
        assertEquals(token, Utils.getGCMToken());
        // A later MainActivity launch starts no new registration, because the token is marked as
        // already sent.
        launch(MainActivity.class, MainActivity.getIntent(null, app()));
        assertNull(shadowOf(app()).getNextStartedService());
        logIn("bob");
        // Once logged in as bob, a token refresh queues registration again, and the same device
        // token is stored for bob.
        Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, shadowOf(app()).getNextStartedService()).handleIntent();
        assertEquals(Collections.singletonList(token), server.deviceTokens(server.userId(bob)));
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("text", "hi");
        // A data message carrying "text" is logged under the app's log tag as "Data: {text=hi}".
        Robolectric.buildService(PickMyStyleGCMReceiver.class, message).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag(Constants.LOG_TAG).stream().anyMatch(log -> log.msg.equals("Data: {text=hi}")));
    }
}
