/*
 * Holds the names sent to analytics: screen names for screen-view tracking, event names, and
 * action categories. OnBoardingActivity passes the onboarding screen names to
 * GAHelper.trackScreenView.
 */
package com.rensavia.pickmystyle.utils;

public class GAConstants {

    //Screen Names
    public static final String SCREEN_COMMENT = "Comment";
    /**
     * These strings are the names recorded in analytics, so editing one changes the name reported
     * from then on.
     */
    public static final String SCREEN_CONTACT_US = "Contact Us";
    public static final String SCREEN_FAN_FEED = "Fan Feed";
    public static final String SCREEN_FAV_FEED = "Favourite Feed";
    public static final String SCREEN_FEED = "Style Feed";
    public static final String SCREEN_HOW = "How It Works";
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_MY_PROFILE = "My Profile";
    public static final String SCREEN_NOTIFCATION = "Notification";
    /**
     * OnBoardingActivity maps pager positions 0 to 5 to these names.
     */
    public static final String SCREEN_ONBOARDING_0 = "Onboarding 0";
    /**
     * The number in each name matches the pager position that OnBoardingActivity maps to it.
     */
    public static final String SCREEN_ONBOARDING_1 = "Onboarding 1";
    public static final String SCREEN_ONBOARDING_2 = "Onboarding 2";
    public static final String SCREEN_ONBOARDING_3 = "Onboarding 3";
    public static final String SCREEN_ONBOARDING_4 = "Onboarding 4";
    public static final String SCREEN_ONBOARDING_5 = "Onboarding 5";
    public static final String SCREEN_POST_STYLE = "Post Style";
    public static final String SCREEN_PREVIEW = "Preview Style";
    public static final String SCREEN_PROFILE = "Profile";
    public static final String SCREEN_SIGN_UP = "Sign Up";
    public static final String SCREEN_SIGN_UP_LOGIN_OPTIONS = "Sign Up/Login Options";
    public static final String SCREEN_WEB_PAGE = "Web Page";

    // Event Names
    public static final String EVENT_SHARE_FB = "Share Post FB";
    /**
     * Event labels use readable title-case text, apart from EVENT_SHARE_APP, which does not follow
     * the "Share Post" pattern.
     */
    public static final String EVENT_SHARE_TWITTER = "Share Post Twitter";
    public static final String EVENT_SHARE_INSTAGRAM = "Share Post Instagram";
    public static final String EVENT_SAVE = "Save";
    public static final String EVENT_PRODUCT_AD_CLICKED = "Product Ad Click";
    public static final String EVENT_SHARE_LINK = "Share Post Link";
    public static final String EVENT_SHARE_VIA = "Share Post Via";
    public static final String EVENT_SHARE_APP = "New Share";

    // Action Categories
    public static final String ACTION_SHARE = "share";
    /**
     * Categories are lowercase identifiers, unlike the display-style screen and event names above.
     */
    public static final String ACTION_PRESS = "button_press";
}
