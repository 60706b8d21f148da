/*
 * Robolectric tests that drive the post detail screen against the test server. Each test seeds
 * users, a post and comments through `server`, logs a user in, opens the screen and then waits
 * with idleUntil until the comment list, the header or the server reaches the expected state. The
 * helpers open the screen in comment mode, read comment rows and the adapter's count, and tap a
 * substring of a comment by real touch coordinates. awaitReplies reads the main looper's queue by
 * reflection. This lets a test change state, such as refreshing the feed or revoking the token,
 * after a network reply has arrived but before the activity handles it.
 */
package com.rensavia.pickmystyle;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavia.pickmystyle.database.FeedDataManager;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.AllPostsResponse;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import io.realm.Realm;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post with its comments: paging, loading, commenting, deleting and the header's actions.
 */
public class PostDetailTest extends Harness {

    /**
     * TYPE_OPEN_COMMENTS makes every test enter the screen in comment mode. The id is passed
     * unchecked, so an id the server never created, such as 999, takes the failure path.
     */
    private static Intent detailIntent(int postId) {
        return PostDetailActivity.getIntent(postId, PostDetailActivity.TYPE_OPEN_COMMENTS, RuntimeEnvironment.getApplication());
    }

    private static PostDetailActivity open(int postId) {
        PostDetailActivity detail = launch(PostDetailActivity.class, detailIntent(postId));
        // launch returns before the comments arrive. A non-null adapter means the first page is
        // bound, so count() called afterwards cannot meet a null adapter.
        idleUntil(() -> comments(detail).getAdapter() != null);
        return detail;
    }

    private static RecyclerView comments(PostDetailActivity detail) {
        return detail.findViewById(R.id.rvComments);
    }

    private static TextView comment(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.tvComment);
    }

    /**
     * Throws NullPointerException before the adapter is set, which is why the idle conditions test
     * the adapter first.
     */
    private static int count(PostDetailActivity detail) {
        return comments(detail).getAdapter().getItemCount();
    }

    /**
     * Clicks a span by touch rather than by performClick, so links and names inside the comment
     * react as they would to a finger.
     */
    private static void tap(TextView text, String part) {
        // One past the match's start puts the point inside the span instead of on its left edge.
        // If part is absent, indexOf gives -1 and the offset becomes 0, the first character.
        int offset = text.getText().toString().indexOf(part) + 1;
        Layout layout = text.getLayout();
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // The top of the offset's line plus one pixel, shifted by the top padding, lands just
        // inside that line; for example, on a second line whose top is 40 with padding 8, y is 49.
        float y = text.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        // A down and an up at the same point with zero times form one tap on the same spot.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** The feed row's comment button opens the newest 20 comments oldest first; "view older" adds the rest. */
    @Test
    public void feedCommentButtonOpensPagedComments() throws Exception {
        String ann = signUp("ann");
        String bob = signUp("bob");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        // 21 comments is one more than the first page of 20, so exactly one older comment remains
        // for "view older".
        for (int i = 1; i <= 21; i++) {
            server.comment(bob, post, "c" + i);
        }
        MainActivity main = startLoggedIn("ann");
        idleUntil(() -> main.findViewById(R.id.rvFeed) != null);
        row(main.findViewById(R.id.rvFeed), 0).findViewById(R.id.flComment).performClick();
        PostDetailActivity detail = next(main, PostDetailActivity.class);
        idleUntil(() -> comments(detail).getAdapter() != null && count(detail) == 20);
        // The newest 20 are c2 to c21, shown oldest first, so c2 sits at row 0 and c21 at row 19;
        // the rendered row is the name, two spaces, then the text.
        assertEquals("bob  c2", comment(comments(detail), 0).getText().toString());
        assertEquals("bob  c21", comment(comments(detail), 19).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loadMoreFrame).getVisibility());
        detail.findViewById(R.id.tvViewOlder).performClick();
        idleUntil(() -> count(detail) == 21);
        // The older page is put in front, so c1 becomes row 0. The load-more frame goes away
        // because nothing older is left.
        assertEquals("bob  c1", comment(comments(detail), 0).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.loadMoreFrame).getVisibility());
    }

    /** A post not in Realm shows the progress, then the post and its comments, also when the feed refreshes meanwhile. */
    @Test
    public void uncachedPostLoadsWithProgress() throws Exception {
        String ann = signUp("ann");
        signUp("bob");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        server.comment(ann, post, "hi");
        logIn("bob");
        // Only create() runs, so the screen can be checked in the state it is in before the post
        // arrives: progress shown, content hidden.
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class, detailIntent(post)).create();
        PostDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.nsv).getVisibility());
        // The style feed's first page, which stores the posts anew, comes back before the comments.
        FeedDataManager.getFeedData(1, new DataRequestListener<AllPostsResponse>() {
            @Override
            public void onRequestCompleted(AllPostsResponse response) {
            }

            @Override
            public void onRequestFailed(ResponseBody errorBody, Throwable t) {
            }
        });
        // Waits until two Retrofit replies sit unhandled on the main thread, the feed page's among
        // them. The feed's rewrite of stored posts is then already queued when the activity moves
        // on and handles its replies.
        awaitReplies(2);
        // Starting and resuming lets the main looper run the queued replies against the
        // now-visible activity.
        controller.start().resume().visible();
        idleUntil(() -> detail.findViewById(R.id.nsv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.pb).getVisibility());
        // The caption is read from the scroll content, which shows that the post was bound even
        // though the feed stored its posts anew in between.
        idleUntil(() -> text(detail.findViewById(R.id.nsv), R.id.tvPostCaption).equals("look"));
        assertEquals("ann  hi", comment(comments(detail), 0).getText().toString());
    }

    /** A post that can't be fetched closes the screen with an error and leaves nothing stored. */
    @Test
    public void missingPostClosesWithError() throws Exception {
        signUp("ann");
        logIn("ann");
        PostDetailActivity detail = launch(PostDetailActivity.class, detailIntent(999));
        idleUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.error_issue), ShadowToast.getTextOfLatestToast());
        // The failure path must not leave a placeholder Post with this id in Realm.
        assertNull(Realm.getDefaultInstance().where(Post.class).equalTo("id", 999).findFirst());
    }

    /** Comments that fail to load: an older page can be asked for again, a first page closes the screen. */
    @Test
    public void failedCommentPages() throws Exception {
        String ann = signUp("ann");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        // 21 comments give a second page for the retry check.
        for (int i = 1; i <= 21; i++) {
            server.comment(ann, post, "c" + i);
        }
        logIn("ann");
        PostDetailActivity detail = open(post);
        // With the token revoked, the older-page request fails and shows the server's "Invalid
        // token." alert.
        revokeToken();
        detail.findViewById(R.id.tvViewOlder).performClick();
        assertEquals("Invalid token.", alert());
        // After the failure the button is shown again and the spinner hidden, so the same button
        // can retry.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvViewOlder).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pbLoading).getVisibility());
        // Logging in again restores a valid token, so the second click loads the 21st comment.
        logIn("ann");
        detail.findViewById(R.id.tvViewOlder).performClick();
        idleUntil(() -> count(detail) == 21);

        // Cleared so the final toast check can only see a toast from the second screen.
        ShadowToast.reset();
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class, detailIntent(post)).create();
        // The post's reply waits on the main thread; the comments are asked for when it is handled.
        awaitReplies(1);
        // The post's reply has arrived but is not yet handled, so the comments request it triggers
        // goes out with the revoked token. That makes it a failed first page, which closes the
        // screen.
        revokeToken();
        controller.start().resume().visible();
        idleUntil(controller.get()::isFinishing);
        assertEquals(detail.getString(R.string.error_issue), ShadowToast.getTextOfLatestToast());
    }

    /** Waits until this many replies of the API client wait, not yet handled, on the main thread. */
    private static void awaitReplies(int count) throws Exception {
        // Walks MessageQueue's private linked list: the mMessages head and each Message's next
        // field.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        // A ten-second deadline; the assertTrue below fails the test once it passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            int queued = 0;
            // Holding the queue's own lock stops Retrofit's background threads from relinking
            // messages during the walk.
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    // Only messages whose Runnable callback comes from the retrofit2 package are
                    // counted, as a reply posted to the main thread is; all other messages are
                    // ignored.
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("retrofit2.")) {
                        queued++;
                    }
                }
            }
            // At least, so replies beyond count also end the wait.
            if (queued >= count) {
                return;
            }
            assertTrue(System.currentTimeMillis() < end);
            // Sleeps instead of running the looper, so the counted replies stay unhandled for the
            // caller.
            Thread.sleep(5);
        }
    }

    /** Sending adds the comment, grows the count and empties the field; an empty comment sends nothing. */
    @Test
    public void sendComment() throws Exception {
        String ann = signUp("ann");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        logIn("ann");
        PostDetailActivity detail = open(post);
        EditText field = detail.findViewById(R.id.etComment);
        View send = detail.findViewById(R.id.ivSendComment);
        // With an empty field, send must start nothing. The field stays enabled and the button
        // visible right after the click.
        send.performClick();
        assertTrue(field.isEnabled());
        assertEquals(View.VISIBLE, send.getVisibility());
        field.setText("nice");
        send.performClick();
        // Both conditions are waited for: the comment is added and the field is emptied after
        // success.
        idleUntil(() -> count(detail) == 1 && field.length() == 0);
        assertEquals("ann  nice", comment(comments(detail), 0).getText().toString());
        // The header's comment count shows the new total.
        assertEquals("1", text(detail.findViewById(R.id.nsv), R.id.tvCommentsCount));
        assertEquals(1, server.commentCount(post));
    }

    /** A comment the server refuses stays in the field, editable. */
    @Test
    public void refusedCommentStaysEditable() throws Exception {
        String ann = signUp("ann");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        logIn("ann");
        PostDetailActivity detail = open(post);
        // Deleting the post straight through the REST client makes the server refuse the comment,
        // while the screen still shows the post.
        APIInterface.getRestClient().deletePost(post).execute();
        EditText field = detail.findViewById(R.id.etComment);
        field.setText("nice");
        detail.findViewById(R.id.ivSendComment).performClick();
        // The field is disabled at once while the request is pending. It is enabled again when the
        // refusal arrives, with the typed text kept.
        assertFalse(field.isEnabled());
        idleUntil(field::isEnabled);
        assertEquals("nice", field.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivSendComment).getVisibility());
        assertEquals(0, count(detail));
    }

    /** The comment's author and the post's owner may delete it, others see no delete; the count drops. */
    @Test
    public void authorAndOwnerDeleteComments() throws Exception {
        String ann = signUp("ann");
        String bob = signUp("bob");
        String carol = signUp("carol");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        server.comment(bob, post, "b");
        server.comment(carol, post, "c");
        logIn("bob");
        PostDetailActivity detail = open(post);
        RecyclerView list = comments(detail);
        // Bob is logged in: row 1 is carol's comment, so its delete is hidden. Row 0 is his own
        // comment, which he may delete.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivDelete).getVisibility());
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        idleUntil(() -> count(detail) == 1);
        assertEquals("1", text(detail.findViewById(R.id.nsv), R.id.tvCommentsCount));
        logIn("ann");
        // Ann owns the post, so she sees delete on carol's remaining comment even though she did
        // not write it.
        PostDetailActivity owner = open(post);
        View delete = row(comments(owner), 0).findViewById(R.id.ivDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idleUntil(() -> count(owner) == 0);
        assertEquals("0", text(owner.findViewById(R.id.nsv), R.id.tvCommentsCount));
        assertEquals(0, server.commentCount(post));
    }

    /** A comment whose post is no longer stored is still deleted. */
    @Test
    public void deletesCommentOfPostNotStored() throws Exception {
        String ann = signUp("ann");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        server.comment(ann, post, "mine");
        logIn("ann");
        PostDetailActivity detail = open(post);
        // Removes the stored Post inside a transaction while the screen is open. This assumes
        // opening stored it; if findFirst found nothing, the call would throw here.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Post.class).equalTo("id", post).findFirst().deleteFromRealm());
        row(comments(detail), 0).findViewById(R.id.ivDelete).performClick();
        idleUntil(() -> count(detail) == 0);
        assertEquals(0, server.commentCount(post));
    }

    /** The header's comment area hides and shows the comments; a name opens the profile, a link the web view. */
    @Test
    public void headerToggleNameAndLink() throws Exception {
        String ann = signUp("ann");
        String bob = signUp("bob");
        int post = server.createPost(ann, "look", 1, png(Color.RED));
        server.comment(bob, post, "see http://example.com/x");
        // The link follows an opening parenthesis, and the expected extra has no parenthesis, so
        // the URL must be detected from "http".
        server.comment(bob, post, "or (http://example.org/y");
        logIn("ann");
        PostDetailActivity detail = open(post);
        View area = detail.findViewById(R.id.nsv).findViewById(R.id.flComment);
        // The first click hides the list and the bottom comment bar; the second click shows the
        // list again.
        area.performClick();
        assertEquals(View.GONE, comments(detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottomPostCommentSection).getVisibility());
        area.performClick();
        assertEquals(View.VISIBLE, comments(detail).getVisibility());
        TextView text = comment(comments(detail), 0);
        tap(text, "example");
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // second tap's intent.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/x", web.getStringExtra("extra_url"));
        tap(comment(comments(detail), 1), "example");
        assertEquals("http://example.org/y", shadowOf(detail).getNextStartedActivity().getStringExtra("extra_url"));
        // The first "bob" in the row is the author name at its start, so this taps the name, not
        // the text.
        tap(text, "bob");
        MainActivity main = next(detail, MainActivity.class);
        // The started MainActivity shows bob's profile once its title reads "bob".
        idleUntil(() -> main.findViewById(R.id.tvTitle) != null && text(main.getWindow().getDecorView(), R.id.tvTitle).equals("bob"));
    }
}
