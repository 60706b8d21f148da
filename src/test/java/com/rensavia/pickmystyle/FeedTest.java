/*
 * Checks the main screen's three feeds against the stub server: each test signs users up and
 * creates posts or ads on the server, starts the app logged in, and waits with list until the
 * feed's adapter holds an exact count before reading rows. Tab 0 is favourites, tab 1 the style
 * feed and tab 2 fans, and selecting a tab reloads the shown list. Paging is driven by scrolling
 * or by calling loadMore on the tab's list, and refresh by the harness's pull.
 */
package com.rensavia.pickmystyle;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.models.manager.AdvertisementManager;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three feeds of the main screen: style feed, favourites and fans.
 */
public class FeedTest extends Harness {

    /** The style feed lists every post newest first with its details; favourites and fans filter by follows. */
    @Test
    public void feedsListPostsNewestFirstByFollows() throws Exception {
        // Posts are created in order 0, 1, 2, so newest first puts "by 2" from carol on top.
        String me = signUp("me");
        String[] tokens = {signUp("alice"), signUp("bob"), signUp("carol")};
        for (int i = 0; i < 3; i++) {
            server.createPost(tokens[i], "by " + i, 1, png(Color.RED));
        }
        // Following alice puts "by 0" in favourites; bob following me puts "by 1" in fans.
        server.follow(me, server.userId(tokens[0]));
        server.follow(tokens[1], server.userId(me));
        MainActivity main = startLoggedIn("me");
        RecyclerView list = list(main, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("by " + (2 - i), text(row(list, i), R.id.tvPostCaption));
        }
        View top = row(list, 0);
        assertEquals("Posted by carol", text(top, R.id.tvName));
        // signUp gives every user birth year 1990 and country "DE".
        assertEquals(ProfileDataHelper.getAgeRange(1990), text(top, R.id.tvAgeRange));
        assertEquals("DE", text(top, R.id.tvCountry));
        // The post was created moments before, so its age reads "just now".
        assertEquals("just now", text(top, R.id.tvTime));
        assertEquals(View.VISIBLE, top.findViewById(R.id.llOptions).getVisibility());
        ImageView photo = top.findViewById(R.id.ivPostImage);
        idleUntil(() -> photo.getDrawable() != null);
        main.getTabLayout().getTabAt(0).select();
        assertEquals("by 0", text(row(list(main, 1), 0), R.id.tvPostCaption));
        main.getTabLayout().getTabAt(2).select();
        assertEquals("by 1", text(row(list(main, 1), 0), R.id.tvPostCaption));
    }

    /** An empty favourites or fans feed shows its placeholder instead of the list. */
    @Test
    public void emptyTabsShowPlaceholders() throws Exception {
        signUp("me");
        server.createPost(signUp("alice"), "hi", 1, png(Color.RED));
        MainActivity main = startLoggedIn("me");
        list(main, 1);
        // Indexed by tab position; index 1 is never read, as only tabs 0 and 2 are checked.
        int[] placeholders = {R.drawable.fav_feed_placeholder, 0, R.drawable.fan_feed_placeholder};
        for (int tab : new int[]{0, 2}) {
            main.getTabLayout().getTabAt(tab).select();
            idleUntil(() -> {
                ImageView placeholder = main.findViewById(R.id.ivPlaceholder);
                // The placeholder must be visible and built from the tab's own drawable resource.
                return placeholder.getVisibility() == View.VISIBLE
                        && shadowOf(placeholder.getDrawable()).getCreatedFromResId() == placeholders[tab];
            });
            assertEquals(View.GONE, main.findViewById(R.id.rvFeed).getVisibility());
        }
    }

    /** Scrolling near the end loads the next page; a pull down reloads page 1. */
    @Test
    public void scrollLoadsNextPageAndPullRefreshes() throws Exception {
        signUp("me");
        String alice = signUp("alice");
        for (int i = 0; i < 25; i++) {
            server.createPost(alice, "p" + i, 1, png(Color.RED));
        }
        MainActivity main = startLoggedIn("me");
        // 25 posts give a first page of 20 rows; scrolling to row 10 brings in the remaining 5.
        RecyclerView list = list(main, 20);
        list.scrollToPosition(10);
        list(main, 25);
        server.createPost(alice, "new", 1, png(Color.RED));
        list.scrollToPosition(0);
        // Waits until the list is back at the top, where a downward drag refreshes rather than
        // scrolls.
        idleUntil(() -> !list.canScrollVertically(-1));
        pull(main.findViewById(R.id.srlFeed));
        // The refresh replaces the list with page 1, 20 rows with the new post first.
        list(main, 20);
        assertEquals("new", text(row(list, 0), R.id.tvPostCaption));
    }

    /** Scrolling to the end again while a page loads asks for that page only once. */
    @Test
    public void repeatedScrollAsksForOnePage() throws Exception {
        signUp("me");
        String alice = signUp("alice");
        for (int i = 0; i < 45; i++) {
            server.createPost(alice, "p" + i, 1, png(Color.RED));
        }
        MainActivity main = startLoggedIn("me");
        list(main, 20);
        // The second call comes while the second page is still loading; the count stays 40 after
        // finishCalls, so only one page arrived.
        tabList(main).loadMore();
        tabList(main).loadMore();
        RecyclerView list = list(main, 40);
        finishCalls();
        assertEquals(40, list.getAdapter().getItemCount());
        // A later call loads the last 5 of the 45.
        tabList(main).loadMore();
        list(main, 45);
    }

    /** With ads, one row of ads sits at position 3; its shop icon opens the link and its sides show a split. */
    @Test
    public void adRowOpensLinkAndShowsRandomSplit() throws Exception {
        server.loadAds();
        signUp("me");
        String alice = signUp("alice");
        for (int i = 0; i < 4; i++) {
            server.createPost(alice, "p" + i, 1, png(Color.RED));
        }
        MainActivity main = startLoggedIn("me");
        // 4 posts plus one ad row make 5 items: p3, p2, p1, then the ads at position 3, then p0.
        RecyclerView list = list(main, 5);
        assertEquals("p1", text(row(list, 2), R.id.tvPostCaption));
        assertEquals("p0", text(row(list, 4), R.id.tvPostCaption));
        RecyclerView ads = row(list, 3).findViewById(R.id.rvHorizontal);
        assertEquals(3, ads.getAdapter().getItemCount());
        View ad = row(ads, 0);
        assertEquals("Posted by LINEN & CO", text(ad, R.id.tvName));
        // Verbose logging for the GAv4 tag lets the test see the analytics hit for the ad click.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        ad.findViewById(R.id.ivVS).performClick();
        idleUntil(() -> ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("ec=Product Ad Click, el=1")));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.example/linen", web.getStringExtra("extra_url"));
        ad.findViewById(R.id.llLeft).performClick();
        int left = Integer.parseInt(text(ad, R.id.tvLeftFirst).trim().replace("%", ""));
        int right = Integer.parseInt(text(ad, R.id.tvRightFirst).trim().replace("%", ""));
        // The shown split for the left side lies between 59 and 94 and both sides add to 100.
        assertTrue(left >= 59 && left <= 94 && left + right == 100);
        assertEquals(0.35f, ad.findViewById(R.id.llRight).getAlpha(), 0.001f);
    }

    /** With ads but fewer posts than the ad position, the style feed shows just the posts. */
    @Test
    public void fewPostsShowNoAdRow() throws Exception {
        server.loadAds();
        signUp("me");
        String alice = signUp("alice");
        server.createPost(alice, "p0", 1, png(Color.RED));
        server.createPost(alice, "p1", 1, png(Color.RED));
        MainActivity main = startLoggedIn("me");
        // Waits until the 3 ads have loaded, so the feed is checked with ads present.
        idleUntil(() -> AdvertisementManager.getInstance().getAdsCount() == 3);
        assertEquals("p0", text(row(list(main, 2), 1), R.id.tvPostCaption));
    }

    private static RecyclerView list(MainActivity main, int count) {
        // An array holds the list because the lambda can't assign a local; the count must match
        // exactly, so too many rows also end in a timeout.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> (list[0] = main.findViewById(R.id.rvFeed)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() == count);
        return list[0];
    }
}
