package com.rensavia.pickmystyle;

import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.ui.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher screen and the first run.
 */
public class StartTest extends Harness {

    @Test
    public void firstLaunchOpensOnboarding() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, OnBoardingActivity.class);
    }
}
