/*
 * Checks where the launcher screen leads in four cases: a first launch through six onboarding
 * slides back to the login options, an onboarding recreated midway, a later launch with a kept
 * login, and a start from a shared post's app link. Activity results are handed back with
 * receiveResult. Account and post data come from the inherited server helpers.
 */
package com.rensavia.pickmystyle;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.ui.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen: first run, a later run, and a start from an app link.
 */
public class StartTest extends Harness {

    /** First launch: six onboarding slides, forward to FINISH, back at the splash the login options. */
    @Test
    public void firstLaunchRunsOnboardingThenShowsLoginOptions() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OnBoardingActivity onboarding = next(splash, OnBoardingActivity.class);
        ViewPager pager = onboarding.findViewById(R.id.vpOnboarding);
        View forward = onboarding.findViewById(R.id.ivForward);
        TextView skip = onboarding.findViewById(R.id.tvSkip);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager starts on page 0 and each forward click moves one page. Five clicks reach the
        // last page, index 5, and forward must be visible before each click.
        for (int page = 1; page < 6; page++) {
            assertEquals(View.VISIBLE, forward.getVisibility());
            forward.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the skip text becomes FINISH and forward is hidden.
        assertEquals("FINISH", skip.getText().toString());
        assertEquals(View.GONE, forward.getVisibility());
        skip.performClick();
        assertTrue(onboarding.isFinishing());
        // The onboarding's own result code is passed to the splash by hand. The splash must then
        // show its login options and start nothing more.
        shadowOf(splash).receiveResult(onboarding.getIntent(), shadowOf(onboarding).getResultCode(), null);
        idleUntil(() -> splash.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Onboarding recreated on its fourth slide, as on rotation, still shows that slide's image. */
    @Test
    public void recreatedOnboardingKeepsItsSlide() {
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.vpOnboarding)).setCurrentItem(3);
        // Index 3 is the fourth slide. After recreate, the page fragment is found by the
        // android:switcher:<pager id>:<position> tag that FragmentPagerAdapter gives its
        // fragments.
        Fragment slide = controller.recreate().get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpOnboarding + ":3");
        ImageView image = slide.getView().findViewById(R.id.ivBackground);
        // The recreated slide's image must come from the pms_3_slide resource.
        assertEquals(R.drawable.pms_3_slide, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** A later launch with a kept token and profile goes straight to the main screen, with no link. */
    @Test
    public void laterLaunchWithTokenOpensMainWithoutLink() throws Exception {
        signUp("alice");
        MainActivity main = startLoggedIn("alice");
        // With no link, the main screen gets no extra_url and opens nothing further.
        assertNull(main.getIntent().getStringExtra("extra_url"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opened by a shared post's app link, the start ends on that post with its comments. */
    @Test
    public void appLinkOpensPostWithComments() throws Exception {
        int post = server.createPost(signUp("alice"), "Look", 1, png(Color.RED));
        logIn("alice");
        // The short link arrives in a callback, so it is stored in a one-element array the lambda
        // can write to, and the test waits until it is set.
        String[] link = new String[1];
        new BranchUniversalObject().setCanonicalIdentifier("comment/" + post).generateShortUrl(
                RuntimeEnvironment.getApplication(), new LinkProperties(), (url, error) -> link[0] = url);
        idleUntil(() -> link[0] != null);
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
        MainActivity main = next(splash, MainActivity.class);
        assertEquals("pms://comment/" + post, main.getIntent().getStringExtra("extra_url"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post, detail.getIntExtra("extra_post_id", -1));
        assertEquals(PostDetailActivity.TYPE_OPEN_COMMENTS, detail.getIntExtra("extra_type", -1));
    }
}
