/*
 * Holds shared names and values: the preferences file name and keys, an intent extra, a broadcast
 * action, style counts, like codes, photo sizes, a question length and site links.
 */
package com.rensavia.pickmystyle.utils;

public class Constants {

    public static String PREF_FILE_NAME = "pick_my_style_prefs";

    /**
     * Utils reads and writes these keys; logOut clears every one of them, then writes back only
     * the saved app version and the first-launch flag.
     */
    public static final String PREFS_ACCESS_TOKEN = "prefs_access_token";
    public static final String PREFS_PROFILE = "prefs_profile";
    public static final String PREFS_CAMERA_FILE_PATH = "prefs_camera_file_path";
    public static final String PREFS_LAUNCH_COUNT = "prefs_launch_count";
    public static final String PREFS_REMIND_LATER_FOR_SHARE = "prefs_remind_later_for_share";
    public static final String PREFS_SAVED_APP_VERSION = "prefs_saved_app_version";
    public static final String PREFS_LAST_REFRESH_TIME = "prefs_last_refresh_time";
    public static final String PREFS_FIRST_LAUNCH = "prefs_first_launch";
    public static final String PREFS_SENT_TOKEN_TO_SERVER = "prefs_sent_token_to_server";
    public static final String PREFS_DEVICE_TOKEN = "prefs_device_token";

    /**
     * Number of styles in a post, one or two.
     */
    public static final int TWO_STYLES = 2;
    public static final int ONE_STYLE = 1;

    public static final String EXTRA_POST = "extra_post";

    public static final int QUESTION_LENGTH = 100;

    public static String IMAGE_FILE_NAME = "PickMyStyle_";

    public static String LOG_TAG = "PickMyStyleTag";

    /**
     * showSharePrompt returns true when the counted launches are a multiple of this, e.g. on the
     * 20th and the 40th.
     */
    public static int PROMPT_SHARE_COUNT = 20;

    public static final String URL_PRIVACY = "http://www.app-site.example/privacy";

    public static final String URL_TERMS = "http://www.app-site.example/terms";

    public static final String URL_TIPS_NEWS = "http://www.app-site.example/blog";

    /**
     * The thousands digit matches the style count, 1 or 2, and the last digit is 0 for left and 1
     * for right.
     */
    public static final int LIKE_ONE_STYLE_LEFT = 1000;
    public static final int LIKE_ONE_STYLE_RIGHT = 1001;
    public static final int LIKE_TWO_STYLE_LEFT = 2000;
    public static final int LIKE_TWO_STYLE_RIGHT = 2001;

    public static final String ACTION_POST_BROADCAST_RECEIVER = "action_post_broadcast_receiver";

    /**
     * The two-style width of 450 is half the one-style size of 900, so two side-by-side photos
     * span the width of one.
     */
    public static final int PHOTO_SIZE_ONE_STYLE = 900;
    public static final int PHOTO_SIZE_TWO_STYLE_WIDTH = 450;
    public static final int PHOTO_SIZE_PROFILE = 120;
}
