/*
 * Hosts the app's main screen: one content frame whose fragments (feed, profile, notifications,
 * contact, how-it-works and deep-link targets) are swapped by switchFragment, plus a slide-out
 * left menu and a toolbar with upload, blog, profile and notification buttons. A back-stack
 * listener recolours the toolbar and menu buttons after every fragment change and redraws the
 * notification badge from the unread count fetched on each resume. Upload progress arrives as
 * local broadcasts from the upload service and drives a status strip with retry and cancel
 * buttons. Launch intents carry a deep-link string that is routed in onCreate and again in
 * onNewIntent.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.customtabs.CustomTabActivityHelper;
import com.rensavia.pickmystyle.gcm.GCMRegistrationIntentService;
import com.rensavia.pickmystyle.helpers.DeepLinkHelper;
import com.rensavia.pickmystyle.models.Notification;
import com.rensavia.pickmystyle.models.PostToUpload;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.UploadPostService;
import com.rensavia.pickmystyle.network.response.AllNotificationsResponse;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.ShareAppDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.SharePostDialogFragment;
import com.rensavia.pickmystyle.ui.fragments.BaseFragment;
import com.rensavia.pickmystyle.ui.fragments.ContactFragment;
import com.rensavia.pickmystyle.ui.fragments.FeedFragment;
import com.rensavia.pickmystyle.ui.fragments.HowItWorksFragment;
import com.rensavia.pickmystyle.ui.fragments.NotificationFragment;
import com.rensavia.pickmystyle.ui.fragments.ProfileFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    ImageButton ivProfile, ivNotification, ivMenu;

    AppBarLayout appBarLayout;
    TabLayout tabLayout;

    SlidingMenu menu;
    FragmentManager manager;

    RelativeLayout rlUpload;
    ImageView ivRetry, ivCancel;
    ProgressBar pb;
    TextView tvNotificationCount, tvUpload;

    Button btnStyleFeed, btnContactUs, btnHowWorks;

    private CustomTabActivityHelper customTabActivityHelper;

    /**
     * Stays null until a fetch returns a non-empty summary; both lists are handed as they are to
     * NotificationFragment when the bell is tapped.
     */
    ArrayList<Notification> notificationList;
    ArrayList<String> notificationSummary;
    /**
     * Unread count shown on the bell badge; zero means no badge text and the "without alert"
     * icons.
     */
    int numberOfNotifications = 0;

    /**
     * Extra holding the deep-link string that handleDeepLink routes.
     */
    static final String EXTRA_URL = "extra_url";
    /**
     * Read only in onCreate; onNewIntent always routes with the back stack enabled, so this flag
     * has no effect on an intent delivered to an existing instance.
     */
    static final String EXTRA_DONT_ADD_BACKSTACK = "extra_dont_add_backstack";

    /**
     * Registered in onCreate and unregistered in onDestroy, so status broadcasts still update the
     * strip while the activity is stopped but not yet destroyed.
     */
    private BroadcastReceiver mPostUploadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UploadPostService.UploadStatus uploadStatus = (UploadPostService.UploadStatus) intent.getSerializableExtra(UploadPostService.EXTRA_UPLOAD_STATUS);
            PostToUpload postToUpload = (PostToUpload) intent.getSerializableExtra(Constants.EXTRA_POST);
            switch (uploadStatus) {
                case START:
                    rlUpload.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.VISIBLE);
                    ivRetry.setVisibility(View.GONE);
                    ivCancel.setVisibility(View.GONE);
                    tvUpload.setText("Uploading...");
                    break;

                // The strip stays visible; the failed post is parked in the retry button's tag so
                // retryClickListener can restart the same upload.
                case FAILURE:
                    pb.setVisibility(View.GONE);
                    ivRetry.setVisibility(View.VISIBLE);
                    ivRetry.setTag(postToUpload);
                    ivCancel.setVisibility(View.VISIBLE);
                    tvUpload.setText("Retry");
                    break;

                // Clearing the tag means a later tap on retry does nothing until a new failure
                // stores another post.
                case SUCCESS:
                    rlUpload.setVisibility(View.GONE);
                    ivRetry.setTag(null);
                    try {
                        // -1 is the fallback when the service sent no post id, and in that case no
                        // share dialog is shown.
                        int postId = intent.getIntExtra(UploadPostService.EXTRA_POST_ID, -1);
                        if (postId != -1) {
                            SharePostDialogFragment.getInstance(intent.getStringExtra(UploadPostService.EXTRA_POST_IMAGE_URL), postId,
                                    intent.getStringExtra(UploadPostService.EXTRA_POST_CAPTION), true).
                                    show(getSupportFragmentManager(), null);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a tag set by a FAILURE broadcast holds a PostToUpload; a cleared or foreign tag
            // makes the tap a no-op.
            if (ivRetry.getTag() == null || !(ivRetry.getTag() instanceof PostToUpload)) {
                return;
            }

            UploadPostService.startUploadService(MainActivity.this, (PostToUpload) ivRetry.getTag());
        }
    };

    /**
     * Dismisses the failed upload by hiding the strip and dropping the parked post, so it cannot
     * be retried.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivRetry.setTag(null);
            rlUpload.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on every back-stack change and once by hand in onCreate, so the button highlights
     * always follow the fragment now in the content frame.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            // The profile button is active only for a ProfileFragment whose identifier is
            // MY_PROFILE; a profile fragment with any other identifier leaves it inactive.
            if (!(getCurrentFragment() instanceof ProfileFragment) || ((ProfileFragment) getCurrentFragment()).getClassIdentifier() != ProfileFragment.MY_PROFILE) {
                ivProfile.setImageResource(R.drawable.profile_inactive);
                Utils.setBackgroundTint(ivProfile, R.color.white, MainActivity.this);
            } else {
                ivProfile.setImageResource(R.drawable.profile_active);
                Utils.setBackgroundTint(ivProfile, R.color.selected_button_bg, MainActivity.this);
            }
            // All three menu buttons are reset to unselected white first, so at most one is left
            // selected and black after the checks below.
            btnStyleFeed.setSelected(false);
            btnContactUs.setSelected(false);
            btnHowWorks.setSelected(false);
            Utils.setBackgroundTint(btnStyleFeed, R.color.white, MainActivity.this);
            Utils.setBackgroundTint(btnContactUs, R.color.white, MainActivity.this);
            Utils.setBackgroundTint(btnHowWorks, R.color.white, MainActivity.this);

            if (getCurrentFragment() instanceof FeedFragment) {
                btnStyleFeed.setSelected(true);
                Utils.setBackgroundTint(btnStyleFeed, R.color.black, MainActivity.this);
            } else if (getCurrentFragment() instanceof ContactFragment) {
                btnContactUs.setSelected(true);
                Utils.setBackgroundTint(btnContactUs, R.color.black, MainActivity.this);
            } else if (getCurrentFragment() instanceof HowItWorksFragment) {
                btnHowWorks.setSelected(true);
                Utils.setBackgroundTint(btnHowWorks, R.color.black, MainActivity.this);
            }
            // Redraws the bell so its active or inactive look also tracks the current fragment.
            setupNotificationView();
        }
    };

    /**
     * With CLEAR_TOP and SINGLE_TOP an existing MainActivity at the top is reused, and the deep
     * link is then handled in onNewIntent rather than onCreate.
     */
    public static Intent getIntentWithClearTop(String deepLinkUrl, Context context) {
        Intent intent = MainActivity.getIntent(deepLinkUrl, context);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    public static Intent getIntent(String deepLinkUrl, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_URL, deepLinkUrl);

        return intent;
    }

    /**
     * Lets the deep-link fragment replace the content without a back-stack entry, so Back does not
     * return to the feed underneath it.
     */
    public static Intent getIntentWithoutBackStack(String deepLinkUrl, Context context) {
        Intent intent = getIntent(deepLinkUrl, context);
        intent.putExtra(EXTRA_DONT_ADD_BACKSTACK, true);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        manager = getSupportFragmentManager();
        // The listener is registered before any fragment is added, so the first transaction's
        // back-stack change is observed as well.
        manager.addOnBackStackChangedListener(mBackStackChangedListener);
        customTabActivityHelper = new CustomTabActivityHelper();

        setupToolbar();
        setupSlidingMenu();
        initViews();
        setupPushNotification();

        Utils.setBackgroundTint(ivMenu, R.color.white, this);

        // Called directly because the initial feed is added without a back-stack entry, which
        // would not trigger the listener.
        mBackStackChangedListener.onBackStackChanged();
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostUploadStatusReceiver,
                new IntentFilter(Constants.ACTION_POST_BROADCAST_RECEIVER));

        if (Utils.isAppUpdate(this)) {

        }

        // A restored state normally brings back the previous fragment; the feed is added only on a
        // fresh start or when nothing was restored into the frame.
        if (savedInstanceState == null || getCurrentFragment() == null) {
            btnStyleFeed.setSelected(true);
            Utils.setBackgroundTint(btnStyleFeed, R.color.black, this);
            // Added without back stack or animation, making the feed the base screen that
            // clearFragmentStack returns to.
            switchFragment(FeedFragment.getInstance(), false, false);
        }

        boolean dontAddToBackStack = getIntent().getBooleanExtra(EXTRA_DONT_ADD_BACKSTACK, false);
        // The deep link runs after the feed is in place so a routed fragment sits on top of it.
        handleDeepLink(getIntent().getStringExtra(EXTRA_URL), dontAddToBackStack);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    private void setupSlidingMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_NONE disables swipe-to-open, so the menu opens and closes only through
        // toggleMenu.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu);

        // Restores the white, inactive-tinted menu icon whenever the menu finishes closing,
        // undoing the selected look set in toggleMenu.
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                Utils.setBackgroundTint(ivMenu, R.color.white, MainActivity.this);
                Drawable drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_menu);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(MainActivity.this, R.color.inactive));
                ivMenu.setImageDrawable(drawable);
            }
        });

        Button tvLogOut = (Button) findViewById(R.id.tvLogOut);
        tvLogOut.setOnClickListener(this);
        Utils.setBackgroundTint(tvLogOut, R.color.white, this);

        Button tvShareApp = (Button) findViewById(R.id.tvShareApp);
        tvShareApp.setOnClickListener(this);
        Utils.setBackgroundTint(tvShareApp, R.color.white, this);

        btnContactUs = (Button) findViewById(R.id.btnContactUs);
        btnStyleFeed = (Button) findViewById(R.id.btnStyleFeed);
        btnHowWorks = (Button) findViewById(R.id.btnHowWorks);

        btnContactUs.setOnClickListener(this);
        btnHowWorks.setOnClickListener(this);
        btnStyleFeed.setOnClickListener(this);
    }

    /**
     * Finds the toolbar, upload strip and badge views and wires their click handlers; it must run
     * before any listener or broadcast touches these fields.
     */
    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        rlUpload = (RelativeLayout) findViewById(R.id.rlUpload);
        tvUpload = (TextView) findViewById(R.id.tvUpload);
        ivRetry = (ImageView) findViewById(R.id.ivRetry);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        ivProfile = (ImageButton) findViewById(R.id.ivProfile);
        ivNotification = (ImageButton) findViewById(R.id.ivNotification);
        tvNotificationCount = (TextView) findViewById(R.id.tvNotificationCount);
        pb = (ProgressBar) findViewById(R.id.pb);
        ivCancel.setOnClickListener(cancelClickListener);
        ivRetry.setOnClickListener(retryClickListener);
        ivMenu = (ImageButton) findViewById(R.id.ivMenu);
        ivMenu.setOnClickListener(this);
        findViewById(R.id.ivUpload).setOnClickListener(this);
        findViewById(R.id.ivBlog).setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivNotification.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostUploadStatusReceiver);
        super.onDestroy();
    }

    /**
     * Toggles the menu and, if it is now showing, gives the menu icon its selected tint; the
     * closed look is restored by the onClosed listener.
     */
    public void toggleMenu() {
        menu.toggle();
        if (menu.isMenuShowing()) {
            Utils.setBackgroundTint(ivMenu, R.color.selected_button_bg, this);
            Drawable drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_menu);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(MainActivity.this, R.color.white));
            ivMenu.setImageDrawable(drawable);
        }
    }

    private void setupPushNotification() {
        /**
         * requesting token again if token is not yet sent to server
         */
        if (!Utils.isTokenSentToServer()) {
            GCMRegistrationIntentService.startService(this, FirebaseInstanceId.getInstance().getToken());
        }
    }

    @Override
    public void onClick(View v) {
        // Toolbar actions return early and leave the menu alone, while menu items break out to
        // toggleMenu so the menu closes after the choice; the menu icon has no case and reaches
        // toggleMenu directly, which is how it opens the menu.
        switch (v.getId()) {
            case R.id.ivBlog:
                WebViewActivity.startActivity(this, "http://www.style-app.example/blog");
                return;

            case R.id.ivUpload:
                Intent intent = new Intent(this, PostStyleActivity.class);
                startActivity(intent);
                return;

            case R.id.ivProfile:
                switchFragment(ProfileFragment.getInstance(ProfileManager.getInstance().getCurrentUserProfile()), true);
                return;

            case R.id.ivNotification:
                // The read-all request is fire-and-forget; its result is ignored and the badge is
                // cleared locally.
                APIInterface.getRestClient().markAllNotificationsAsRead("").enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
                switchFragment(NotificationFragment.getInstance(notificationList, notificationSummary), true);
                // The transaction above commits asynchronously, so this reset happens before the
                // back-stack listener redraws the bell, which then shows the active icon with no
                // count.
                numberOfNotifications = 0;
                return;

            case R.id.btnStyleFeed:
                // Emptying the back stack first makes the feed the only screen, with nothing
                // behind it for Back to return to.
                clearFragmentStack();
                switchFragment(FeedFragment.getInstance(), false);
                break;

            case R.id.btnHowWorks:
                switchFragment(new HowItWorksFragment(), true);
                break;

            case R.id.tvShareApp:
                shareApp();
                break;

            case R.id.btnContactUs:
                switchFragment(ContactFragment.getInstance(), true);
                break;

            case R.id.tvLogOut:
                // Logout happens only after confirmation; "No" just dismisses the dialog.
                final GenericDialogFragment dialogFragment = GenericDialogFragment.getInstance("Confirm?",
                        "Are you sure you want to log out?", GenericDialogFragment.TYPE_NORMAL, "Yes", "No");
                dialogFragment.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogFragment.dismiss();
                        // The push token is read when this call is built, before Utils.logOut
                        // runs, and the server result is not waited for.
                        APIInterface.getRestClient().logOut(Utils.getGCMToken()).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                        Utils.logOut(MainActivity.this);
                        Realm realm = Realm.getDefaultInstance();
                        // Wipes every object in the default Realm so no cached data from this
                        // account remains for the next user.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.deleteAll();
                            }
                        });
                        realm.close();
                        // Also signs out of the Facebook SDK session, then restarts from the
                        // splash screen and finishes this activity so Back cannot return to it.
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                dialogFragment.setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogFragment.dismiss();
                    }
                });

                dialogFragment.show(manager, null);
                break;
        }
        toggleMenu();
    }

    /**
     * Picks one of four bell looks from two conditions: whether the notification fragment is
     * current (active icon, selected tint) and whether the unread count is nonzero (alert icon
     * with the number as text).
     */
    private void setupNotificationView() {
        if (getCurrentFragment() instanceof NotificationFragment) {
            if (numberOfNotifications == 0) {
                ivNotification.setImageResource(R.drawable.notification_active_without_alert_icon);
                tvNotificationCount.setText("");
            } else {
                ivNotification.setImageResource(R.drawable.notification_active_with_alert);
                tvNotificationCount.setText(String.valueOf(numberOfNotifications));
            }
            Utils.setBackgroundTint(ivNotification, R.color.selected_button_bg, this);
        } else {
            if (numberOfNotifications == 0) {
                ivNotification.setImageResource(R.drawable.notification_inactive_without_alert_icon);
                tvNotificationCount.setText("");
            } else {
                ivNotification.setImageResource(R.drawable.notifications_inactive_with_alert);
                tvNotificationCount.setText(String.valueOf(numberOfNotifications));
            }
            Utils.setBackgroundTint(ivNotification, R.color.white, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume so the badge reflects notifications that arrived while the
        // activity was in the background.
        getNotifications();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs in onResumeFragments, after fragment state has been restored, so the dialog
        // fragment can be shown without a state-loss error.
        if (Utils.showSharePrompt()) {
            shareApp();
        }
    }

    private void getNotifications() {
        APIInterface.getRestClient().getAllNotificationsForUser().enqueue(new Callback<AllNotificationsResponse>() {
            @Override
            public void onResponse(Call<AllNotificationsResponse> call, Response<AllNotificationsResponse> response) {
                if (response.isSuccessful()) {
                    AllNotificationsResponse allNotificationsResponse = response.body();
                    // A missing body or an empty summary returns early, so the count, lists and
                    // badge keep their previous values.
                    if (allNotificationsResponse == null || allNotificationsResponse.getSummary().size() == 0) {
                        return;
                    }
                    numberOfNotifications = allNotificationsResponse.getUnreadCount();
                    notificationList = allNotificationsResponse.getResults();
                    notificationSummary = allNotificationsResponse.getSummary();
                    // The fields are set first because setupNotificationView reads
                    // numberOfNotifications.
                    setupNotificationView();
                }
            }

            @Override
            public void onFailure(Call<AllNotificationsResponse> call, Throwable t) {
                Log.v(Constants.LOG_TAG, "Error while getting notification data");
            }
        });
    }

    public void shareApp() {
        ShareAppDialogFragment shareAppDialogFragment = new ShareAppDialogFragment();
        shareAppDialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Expects a child at index 1 of the app bar. If that slot holds something other than the tab
     * layout it is removed, so a fragment's previous header is replaced; a null view only removes
     * it, and if the slot holds the tab layout the new view is inserted in front of it.
     */
    public void updateAppBar(View view) {
        if (!(appBarLayout.getChildAt(1) instanceof TabLayout)) {
            appBarLayout.removeViewAt(1);
        }

        if (view != null) {
            appBarLayout.addView(view, 1);
        }
    }

    public void updateTabs(List<TabLayout.Tab> tabs, TabLayout.OnTabSelectedListener onTabSelectedListener) {
        // The listener is detached before the tabs are removed and re-added, so rebuilding does
        // not report selections to it; it is attached again only after every tab is in place.
        tabLayout.setOnTabSelectedListener(null);
        tabLayout.removeAllTabs();
        if (tabs != null) {
            tabLayout.setVisibility(View.VISIBLE);
            for (TabLayout.Tab tab : tabs) {
                tabLayout.addTab(tab);
            }
            tabLayout.setOnTabSelectedListener(onTabSelectedListener);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public TabLayout.Tab getNewTab() {
        // Each tab uses the shared custom text layout, so fragments build tabs here rather than
        // through tabLayout.newTab().
        return tabLayout.newTab().setCustomView(R.layout.text_custom_tab);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Shorthand for a switch with the open transition animation.
     */
    public void switchFragment(BaseFragment fragment, boolean addToBackStack) {
        switchFragment(fragment, addToBackStack, true);
    }

    public void switchFragment(BaseFragment fragment, boolean addToBackStack, boolean showAnimation) {
        //check if fragment of same type is already present as current fragment
        Fragment frag = getCurrentFragment();
        if (frag != null) {
            // Same-class requests are ignored, e.g. tapping the style feed while the feed is
            // showing, so the same screen is not stacked twice.
            boolean isSameFragment = fragment.getClass().equals(frag.getClass());

            //profile fragments count as the same only if their identifiers match and are not OTHER_PROFILE
            if (frag instanceof ProfileFragment && fragment instanceof ProfileFragment) {
                if (((ProfileFragment) frag).getClassIdentifier() != ((ProfileFragment) fragment).getClassIdentifier()) {
                    isSameFragment = false;
                } else {
                    // Two OTHER_PROFILE fragments never count as the same, so opening another
                    // user's profile from a profile page still replaces it; two MY_PROFILE
                    // fragments do count as the same, so the profile button does nothing on your
                    // own profile.
                    if (((ProfileFragment) frag).getClassIdentifier() == ProfileFragment.OTHER_PROFILE) {
                        isSameFragment = false;
                    }
                }
            }
            if (isSameFragment) {
                return;
            }
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (showAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // Replace removes whatever is in the content frame; with addToBackStack the removed
        // fragment comes back on Back.
        transaction.replace(R.id.contentFrame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Pops back to the state before the first back-stack entry, inclusive, which empties the
     * stack; with no entries it does nothing.
     */
    void clearFragmentStack() {
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(0);
            manager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The current fragment is whatever occupies the content frame, or null before the first commit
     * has executed.
     */
    Fragment getCurrentFragment() {
        return manager.findFragmentById(R.id.contentFrame);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links that reach an existing instance are always added to the back stack.
        handleDeepLink(intent.getStringExtra(EXTRA_URL), false);
    }

    private void handleDeepLink(String deepLinkUrl, boolean dontAddToBackStack) {
        // The helper returns a fragment, an intent or an alert dialog; any other result, including
        // null, is ignored, so an unrecognised link just leaves the current screen.
        Object routeTo = DeepLinkHelper.getLaunchForScheme(deepLinkUrl, this);

        if (routeTo instanceof BaseFragment) {
            // Routed fragments are shown without animation, and with a back-stack entry unless the
            // launch asked for none.
            switchFragment((BaseFragment) routeTo, !dontAddToBackStack, false);
        } else if (routeTo instanceof Intent) {
            startActivity((Intent) routeTo);
        } else if (routeTo instanceof AlertDialog) {
            ((AlertDialog) routeTo).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bound here and unbound in onStop, keeping the custom-tabs connection to the visible
        // lifetime of the activity.
        customTabActivityHelper.bindCustomTabsService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        customTabActivityHelper.unbindCustomTabsService(this);
    }
}
