/*
 * Hosts three post lists (favorites, style feed and fans) and swaps between them as the host's
 * tabs are selected. Each list fragment is created once and kept in a field, so a tab switch puts
 * an existing instance into the container. Tabs are built when the base class asks for them, which
 * also stores the style tab, and the base class registers this fragment as the tab listener. After
 * that, the last selected tab is selected again, or the style feed on first showing, and the
 * selection triggers the swap.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends MainFragment implements TabLayout.OnTabSelectedListener {

    PostsDisplayFragment mStyleFeedFragment;
    PostsDisplayFragment mFavFeedFragment;
    PostsDisplayFragment mFanFeedFragment;
    TabLayout.Tab styleFeed ;
    /**
     * Position of the last chosen tab; it stays null until the first selection, so the first
     * showing opens the style feed rather than the favorites tab at position 0.
     */
    Integer selectedTab = null;

    public static FeedFragment getInstance() {
        FeedFragment instance = new FeedFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container, false);

        // The null checks keep existing child fragments when the view is rebuilt for the same
        // fragment instance.
        if (mStyleFeedFragment == null) {
            mStyleFeedFragment = PostsDisplayFragment.getInstance(PostsDisplayFragment.TYPE_STYLE);
        }

        if (mFavFeedFragment == null) {
            mFavFeedFragment = PostsDisplayFragment.getInstance(PostsDisplayFragment.TYPE_FAV);
        }

        if (mFanFeedFragment == null) {
            mFanFeedFragment = PostsDisplayFragment.getInstance(PostsDisplayFragment.TYPE_FAN);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, which calls tabsToAdd and so sets styleFeed; doing this first would
        // call select() on a null tab.
        if (getActivity() instanceof MainActivity) {
            if(selectedTab == null){
                styleFeed.select();
            }else {
                ((MainActivity) getActivity()).getTabLayout().getTabAt(selectedTab).select();
            }
        }
    }

    @Override
    protected String getScreenNameForGA() {
        return null;
    }

    @Override
    View getViewToAttachToAppBar(ViewGroup container) {
        return null;
    }

    @Override
    List<TabLayout.Tab> tabsToAdd() {
        List<TabLayout.Tab> list = null;
        if(getActivity() instanceof MainActivity) {
            // The list order (FAVORITES, STYLE FEED, FANS) matches the positions 0, 1 and 2 that
            // onTabSelected switches on; the method returns null when the host is not
            // MainActivity.
            list = new ArrayList<>(2);
            TabLayout.Tab favFeed = ((MainActivity) getActivity()).getNewTab().setText("FAVORITES");
            styleFeed = ((MainActivity) getActivity()).getNewTab().setText("STYLE FEED");
            TabLayout.Tab fanFeed = ((MainActivity) getActivity()).getNewTab().setText("FANS");
            list.add(favFeed);
            list.add(styleFeed);
            list.add(fanFeed);
        }
        return list;
    }

    @Override
    TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return this;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Any position other than 0 or 2 shows the style feed and records 1.
        switch (tab.getPosition()) {
            case 0: {
                getChildFragmentManager().beginTransaction().replace(R.id.container, mFavFeedFragment).commit();
                selectedTab = 0;
            }
            break;

            case 2: {
                getChildFragmentManager().beginTransaction().replace(R.id.container, mFanFeedFragment).commit();
                selectedTab = 2;
            }
            break;

            default: {
                getChildFragmentManager().beginTransaction().replace(R.id.container, mStyleFeedFragment).commit();
                selectedTab = 1;
            }
            break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
