/*
 * Robolectric tests that drive a logged-in MainActivity through the side menu, the contact screen,
 * web links, the app and post share dialogs, and log-out. Each test signs users up on the
 * harness's `server`, then asserts on the fragment in `contentFrame`, on started-activity intents,
 * on toasts, on preferences and Realm, and on server state. Started intents are queued on the
 * activity's shadow and popped in order, so each step takes the intent it expects before the next
 * tap. The private helpers share one pattern: `share` and `webUrl` pop the next started intent,
 * and `find` looks up a live fragment by type.
 */
package com.rensavia.pickmystyle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.rensavia.pickmystyle.gcm.GCMRegistrationIntentService;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.ShareAppDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.SharePostDialogFragment;
import com.rensavia.pickmystyle.ui.fragments.ContactFragment;
import com.rensavia.pickmystyle.ui.fragments.FeedFragment;
import com.rensavia.pickmystyle.ui.fragments.HowItWorksFragment;
import com.rensavia.pickmystyle.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu, the contact screen, web pages, sharing a post or the app, and logging out.
 */
public class MenuAndSharingTest extends Harness {

    /** The menu opens, switches to each screen, marks it and closes. */
    @Test
    public void menuSwitchesScreensMarksTheCurrentOneAndCloses() throws Exception {
        signUp("alice");
        MainActivity main = startLoggedIn("alice");
        // The menu buttons exist in the layout but stay hidden until the menu icon is tapped.
        assertFalse(main.findViewById(R.id.btnHowWorks).isShown());
        // Each case pairs a menu button id with the fragment class it should put in
        // `contentFrame`; the feed comes last, so the loop ends back on the start screen.
        Object[][] cases = {{R.id.btnHowWorks, HowItWorksFragment.class}, {R.id.btnContactUs, ContactFragment.class},
                {R.id.btnStyleFeed, FeedFragment.class}};
        for (Object[] c : cases) {
            // The menu has to be reopened each round, because picking a button closes it, as the
            // last assertion of the loop shows.
            main.findViewById(R.id.ivMenu).performClick();
            View button = main.findViewById((int) c[0]);
            assertTrue(button.isShown());
            button.performClick();
            // The fragment swap is not immediate, so the test waits for the expected class before
            // checking the button's state.
            idleUntil(() -> ((Class<?>) c[1]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.contentFrame)));
            assertTrue(button.isSelected());
            assertFalse(button.isShown());
        }
        // After the feed is chosen, the contact button is no longer selected, so only the current
        // screen stays marked.
        assertFalse(main.findViewById(R.id.btnContactUs).isSelected());
        // Switching screens through the menu adds no back-stack entries.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Contact greets the user, opens terms and privacy, its P.S. link prompts sharing; the blog opens a web page. */
    @Test
    public void contactLinksAndBlogOpenWebPagesAndSharePrompt() throws Exception {
        signUp("alice");
        MainActivity main = startLoggedIn("alice");
        main.findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.btnContactUs).performClick();
        // The greeting is built from the user's name, here "alice".
        View contact = shown(main, ContactFragment.class).getView();
        assertTrue(((TextView) contact.findViewById(R.id.tvContactText)).getText().toString().startsWith("Hi alice,"));
        contact.findViewById(R.id.tvTerms).performClick();
        // The terms link starts WebViewActivity; `next` brings that activity up, so its WebView
        // and title can be inspected.
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("http://www.app.example/terms", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The title bar shows the loaded URL itself.
        assertEquals("http://www.app.example/terms", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        contact.findViewById(R.id.tvPrivacy).performClick();
        // For privacy only the started intent's `extra_url` is checked; no web activity is
        // created.
        assertEquals("http://www.app.example/privacy", webUrl(main));
        TextView ps = contact.findViewById(R.id.tvPS);
        Spanned text = (Spanned) ps.getText();
        // The P.S. text carries a clickable span; the first one covers exactly "share it " (with
        // its trailing space).
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("share it ", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The span's `onClick` is called directly, as a tap on that text would call it.
        link.onClick(ps);
        shown(main, ShareAppDialogFragment.class);
        // The blog icon sits in the main screen, not in the contact fragment, and opens a page on
        // a different host.
        main.findViewById(R.id.ivBlog).performClick();
        assertEquals("http://www.style-app.example/blog", webUrl(main));
    }

    /** Sharing the app from the menu, and the prompt on every 20th launch until told not to remind. */
    @Test
    public void shareAppFromMenuAndPromptOnTwentiethLaunch() throws Exception {
        signUp("alice");
        MainActivity main = startLoggedIn("alice");
        // A plain first login shows no share prompt.
        assertNull(find(main, ShareAppDialogFragment.class));
        main.findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvShareApp).performClick();
        shown(main, ShareAppDialogFragment.class).getView().findViewById(R.id.btnShareApp).performClick();
        // The share button starts a chooser that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT; its text is the fixed store message.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Help me pick my style! Get the app: https://play.google.com/store/apps/details?id=com.rensavia.pickmystyle",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The dialog dismisses itself once the chooser is started.
        idleUntil(() -> find(main, ShareAppDialogFragment.class) == null);

        // Each row holds the launch count stored before a new splash, whether a prompt is expected
        // (1 or 0), and the button to press. With 19 stored, the launch is the 20th and prompts;
        // "remind later" keeps prompting, so 39 prompts again; after "don't remind", 59 shows
        // nothing.
        int[][] launches = {{18, 0, 0}, {19, 1, R.id.btnRemindLater}, {39, 1, R.id.btnDontRemind}, {59, 0, 0}};
        for (int[] launch : launches) {
            // The count goes into the app's shared preferences before the splash reads it.
            PickMyStyleApplication.mPreferences.edit().putInt(Constants.PREFS_LAUNCH_COUNT, launch[0]).apply();
            // The splash is fully set up, and the MainActivity it starts is brought up in turn.
            MainActivity again = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
            // Waiting for a content fragment gives the launch time to decide on the prompt before
            // the test looks for it.
            idleUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.contentFrame) != null);
            ShareAppDialogFragment prompt = find(again, ShareAppDialogFragment.class);
            assertEquals(launch[1] == 1, prompt != null);
            if (prompt != null) {
                // The prompt is answered so that the choice carries into the next launch.
                prompt.getView().findViewById(launch[2]).performClick();
            }
        }
    }

    /** A post of one's own is shared to Facebook, other apps, Instagram and Twitter with its link. */
    @Test
    public void sharePostToFacebookOtherAppsInstagramAndTwitter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // alice's post has one photo made from a red PNG, so row 0 of the feed is hers and the
        // more menu offers sharing.
        int postId = server.createPost(signUp("alice"), "my look", 1, png(0xFFFF0000));
        // The expected deep link url-encodes "comment/<id>" as the canonical identifier; each
        // target appends its channel name and then "&feature=sharing".
        String link = "pms://open?canonical_identifier=comment%2F" + postId + "&channel=";
        MainActivity main = startLoggedIn("alice");

        // Facebook sharing starts FacebookActivity; the link travels in the "params" bundle of the
        // protocol's METHOD_ARGS extra.
        Intent facebook = share(main, R.id.tvShareFacebook);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(link + "FACEBOOK&feature=sharing", facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));

        // The generic share opens a chooser whose inner intent carries the link text and an image
        // stream.
        Intent chooser = share(main, R.id.tvAndroidShare);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link + "ANDROID&feature=sharing", send.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The image is written under the public Pictures directory and must not be empty.
        assertTrue(image.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        assertTrue(image.length() > 0);

        // With activity checking on, Robolectric rejects intents that no installed activity
        // resolves, so Instagram and Twitter sharing falls to the "not installed" toast.
        shadowOf(app).checkActivities(true);
        // Each case holds the button id, the target package, the toast shown when it is missing,
        // and the channel name used in the link.
        Object[][] cases = {{R.id.tvShareInstagram, "com.instagram.android", "Instagram is not installed", "INSTAGRAM"},
                {R.id.tvShareTwitter, "com.twitter.android", "Twitter is not installed", "TWITTER"}};
        for (Object[] c : cases) {
            // Without the package nothing is started, so `share` returns null once the toast
            // appears.
            assertNull(share(main, (int) c[0]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A fake resolver is registered for an ACTION_SEND image/jpeg intent bound to the
            // package, so the second tap finds an activity.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = (String) c[1];
            info.activityInfo.name = "Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage((String) c[1]), info);
            Intent sent = share(main, (int) c[0]);
            // When installed, the intent is sent straight to the package rather than through a
            // chooser.
            assertEquals(c[1], sent.getPackage());
            assertEquals(link + c[3] + "&feature=sharing", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        }
    }

    /** Log out asks first: no keeps everything; yes clears the server session, local data and returns to login. */
    @Test
    public void logOutAsksThenClearsSessionAndReturnsToLoginOptions() throws Exception {
        // alice gets one post so there is local Realm data for log-out to clear.
        server.createPost(signUp("alice"), "my look", 1, png(0xFFFF0000));
        MainActivity main = startLoggedIn("alice");
        String token = ProfileManager.getInstance().getToken();
        int userId = server.userId(token);
        // Logging in queues the registration service; it is run by hand here so the server holds
        // one device token for alice.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
        assertEquals(1, server.deviceTokens(userId).size());
        // The test waits until the feed has stored the post in Realm before testing log-out.
        idleUntil(() -> Realm.getDefaultInstance().where(Post.class).findAll().size() == 1);

        // The negative button is pressed first, because the positive one ends the session and
        // finishes the activity.
        for (int button : new int[]{R.id.tv_popup_negitive, R.id.tv_popup_positive}) {
            main.findViewById(R.id.ivMenu).performClick();
            main.findViewById(R.id.tvLogOut).performClick();
            shown(main, GenericDialogFragment.class).getView().findViewById(button).performClick();
            // Declining must leave the activity, the local token, the server session, the device
            // token and the stored post unchanged.
            if (button == R.id.tv_popup_negitive) {
                idleUntil(() -> find(main, GenericDialogFragment.class) == null);
                assertFalse(main.isFinishing());
                assertEquals(token, ProfileManager.getInstance().getToken());
                assertTrue(server.isTokenValid(token));
                assertEquals(1, server.deviceTokens(userId).size());
                assertEquals(1, Realm.getDefaultInstance().where(Post.class).findAll().size());
            }
        }
        // Removing the device token happens in the background, so the test waits for it before
        // checking the rest.
        idleUntil(() -> server.deviceTokens(userId).isEmpty());
        assertFalse(server.isTokenValid(token));
        assertNull(ProfileManager.getInstance().getToken());
        assertNull(ProfileManager.getInstance().getCurrentUserProfile());
        // After log-out, only the saved app version and first-launch keys remain in preferences.
        assertEquals(new HashSet<>(Arrays.asList(Constants.PREFS_SAVED_APP_VERSION, Constants.PREFS_FIRST_LAUNCH)),
                PickMyStyleApplication.mPreferences.getAll().keySet());
        assertEquals(0, Realm.getDefaultInstance().where(Post.class).findAll().size());
        assertTrue(main.isFinishing());
        // Finishing the main screen starts the splash, which then shows its login options.
        SplashActivity splash = next(main, SplashActivity.class);
        idleUntil(() -> splash.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
    }

    /**
     * Resets toasts, so that `shownToastCount` reflects only this tap. Opens the more menu on the
     * first feed row, taps `target` in the share dialog, and waits until an activity is queued or
     * a toast shows. Returns the popped intent, or null when only a toast appeared.
     */
    private static Intent share(MainActivity main, int target) {
        ShadowToast.reset();
        row(main.findViewById(R.id.rvFeed), 0).findViewById(R.id.flMore).performClick();
        shown(main, SharePostDialogFragment.class).getView().findViewById(target).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Pops the next started intent, checks that it targets WebViewActivity, and returns its
     * "extra_url" extra, without creating the activity.
     */
    private static String webUrl(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_url");
    }

    /**
     * Returns the first attached fragment of `type` that is not being removed, or null. Skipping
     * removing fragments lets a dismissed dialog count as gone before it is fully detached.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isRemoving()) {
                return type.cast(f);
            }
        }
        return null;
    }
}
