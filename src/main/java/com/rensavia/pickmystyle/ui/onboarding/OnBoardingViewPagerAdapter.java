/*
 * Feeds the onboarding pager six slide fragments, one per position, each built by
 * OnBoardingFragment.getInstance.
 */
package com.rensavia.pickmystyle.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OnBoardingViewPagerAdapter extends FragmentPagerAdapter {
    public OnBoardingViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // a new instance per call is expected.
        OnBoardingFragment fragment = OnBoardingFragment.getInstance(position);
        return fragment;
    }

    @Override
    public int getCount() {
        // The activity's indicator size and forward-arrow finish check follow this value, and its
        // onPageSelected compares against index 5.
        return 6;
    }
}
