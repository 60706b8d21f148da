/*
 * Runs a six-page swipeable intro with a page indicator, a skip/finish label and a forward arrow.
 * Both controls either advance the pager or close the activity. One page-change listener keeps the
 * indicator, the label text, the arrow's visibility and the analytics screen view in step with the
 * selected page. initUIComponents must run after setContentView, because it looks up every view in
 * that layout.
 */
package com.rensavia.pickmystyle.ui.onboarding;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.ui.activity.BaseActivity;
import com.rensavia.pickmystyle.ui.custom_views.PageControl;
import com.rensavia.pickmystyle.utils.GAConstants;

public class OnBoardingActivity extends BaseActivity {

    /**
     * Serves as the skip control and, on the last page, as the finish control; tapping it closes
     * the activity whatever its text says.
     */
    TextView tvSkip;

    ImageView ivForward;

    ViewPager vpOnboarding;

    PageControl onboardingControl;

    /**
     * Its getCount sets the indicator's page total and tells the forward arrow when it is on the
     * last page.
     */
    OnBoardingViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        initUIComponents();
    }


    /**
     * Closes the onboarding from any page, with no page-dependent logic.
     */
    private View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With six pages the last index is 6 - 1 = 5, so a tap there finishes; elsewhere it
            // moves one page on with smooth scrolling, e.g. from 2 to 3.
            if(vpOnboarding.getCurrentItem() == adapter.getCount() - 1) {
                finish();
            }  else {
                vpOnboarding.setCurrentItem(vpOnboarding.getCurrentItem() + 1, true);
            }

        }
    };

    /**
     * The click listeners read vpOnboarding and adapter, which are assigned further down; a click
     * cannot be delivered on the main thread before this method returns.
     */
    private void initUIComponents() {
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(mSkipClickListener);

        ivForward = (ImageView) findViewById(R.id.ivForward);
        ivForward.setOnClickListener(mForwardClickListener);

        vpOnboarding = (ViewPager) findViewById(R.id.vpOnboarding);
        onboardingControl = (PageControl) findViewById(R.id.onboardingIndicator);

        adapter = new OnBoardingViewPagerAdapter(getSupportFragmentManager());
        vpOnboarding.setAdapter(adapter);
        vpOnboarding.setCurrentItem(0);

        // The listener is registered only after these calls, so no onPageSelected runs for the
        // starting page and the indicator is set to page 0 here.
        onboardingControl.setPageCount(adapter.getCount());
        onboardingControl.setCurrentPage(0);

        // Only page selection matters here; the scroll callbacks are left empty.
        vpOnboarding.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 5 is the last of the six pages from OnBoardingViewPagerAdapter.getCount().
                // This literal must change with that count. Going back from it restores both.
                if(position == 5) {
                    tvSkip.setText("FINISH");
                    ivForward.setVisibility(View.GONE);
                } else {
                    tvSkip.setText(R.string.skip);
                    ivForward.setVisibility(View.VISIBLE);
                }

                // Each of the six positions has a screen name.
                String screenName = null;
                switch (position) {
                    case 0:
                        screenName = GAConstants.SCREEN_ONBOARDING_0;
                        break;
                    case 1:
                        screenName = GAConstants.SCREEN_ONBOARDING_1;
                        break;
                    case 2:
                        screenName = GAConstants.SCREEN_ONBOARDING_2;
                        break;
                    case 3:
                        screenName = GAConstants.SCREEN_ONBOARDING_3;
                        break;
                    case 4:
                        screenName = GAConstants.SCREEN_ONBOARDING_4;
                        break;
                    case 5:
                        screenName = GAConstants.SCREEN_ONBOARDING_5;
                        break;
                }

                // Records a screen view each time a page is selected, so returning to an earlier
                // page records it again.
                GAHelper.trackScreenView(OnBoardingActivity.this, screenName);

                // Also fires for forward-arrow taps, because setCurrentItem dispatches
                // onPageSelected when the item changes.
                onboardingControl.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
