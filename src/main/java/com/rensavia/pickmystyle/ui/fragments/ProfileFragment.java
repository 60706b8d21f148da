/*
 * Shows a user's profile header, with tabs that switch a container between that user's posts,
 * saved posts (own profile only), followed users and fans. getInstance decides from the id whether
 * the profile is the user's own and stores the id and type as arguments. onCreateView loads the
 * Profile and the user's stats from Realm, the host builds the header through
 * getViewToAttachToAppBar and the tabs through tabsToAdd, and updateProfileInfo fills both. A
 * Realm change listener on the stats, live from onResume to onPause, redraws the header when they
 * change. On one's own profile the right button toggles editing the description, and a new picture
 * goes from gallery or camera through cropping to updateProfile, whose reply either replaces the
 * stored profile or restores the description.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.rensavia.pickmystyle.PickMyStyleApplication;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.FollowDataManager;
import com.rensavia.pickmystyle.database.ProfileDataManager;
import com.rensavia.pickmystyle.helpers.GsonHelper;
import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.imaging.CropImageActivity;
import com.rensavia.pickmystyle.imaging.ImagePicker;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.models.UserStats;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.response.UserProfileInfoResponse;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.dialog.ChosePictureSourceDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.ProgressDialogFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ProfileFragment extends MainFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    public static final int MY_PROFILE = 5000;
    public static final int OTHER_PROFILE = 5001;

    /**
     * Argument key for the id of the user being shown.
     */
    static final String AGRS_USER_ID = "args_user_id";
    /**
     * Tab tags.
     */
    static final int TAB_MY_POSTS = 1000;
    /**
     * Each tab carries one of these as its tag, and onTabSelected switches on it.
     */
    static final int TAB_SAVED_POSTS = 1001;
    static final int TAB_FOLLOWING = 1002;
    static final int TAB_FANS = 1003;

    /**
     * Id of the user whose profile is shown, read from the arguments.
     */
    int userId;
    /**
     * Latest profile update request, cancelled in onDestroyView.
     */
    Call<UserProfileInfoResponse> call;
    /**
     * MY_PROFILE or OTHER_PROFILE, set by getInstance.
     */
    int mType;
    private static final String AGRS_TYPE = "args_type";
    /**
     * For another user this can be null until that profile is stored in Realm.
     */
    Profile mCurrentProfile;
    /**
     * Realm stats object for userId. It carries the counts and follow state, and the change
     * listener is attached to it.
     */
    UserStats userStats;
    /**
     * True while the description EditText is shown in place of the TextView.
     */
    boolean isInEditMode = false;
    /**
     * Progress dialog shown while a profile update is in flight.
     */
    ProgressDialogFragment pd;

    TextView tvTitle, tvAge, tvGender, tvCountry, tvDescription;
    EditText etDescription;
    ImageButton ivRightAction;
    ImageView ivProfilePic;

    TabLayout.Tab tvMyPosts, tvSavedPosts, tvFollowing, tvFans;
    /**
     * Child fragments are created on first selection of their tab and reused on later selections.
     */
    ProfilePostFragment myPostsFragment, savedPostFragment;
    UserListFragment mFollowingFragment, mFansFragment;


    /**
     * Request codes for onActivityResult. Gallery and camera results both lead to a crop request,
     * and the crop result is uploaded.
     */
    public static final int PROFILE_IMAGE_GALLEY_REQUEST = 1;
    public static final int PROFILE_IMAGE_CAMERA_REQUEST = 2;
    public static final int PROFILE_IMAGE_CROP_REQUEST = 3;


    public static ProfileFragment getInstance(Profile profile) {
        return getInstance(profile.getUser().getId());
    }

    public static ProfileFragment getInstance(int userId) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AGRS_USER_ID, userId);
        // Comparing the id with the logged-in user's decides the type, which getClassIdentifier
        // later returns.
        if (userId == ProfileManager.getInstance().getUserId()) {
            bundle.putInt(AGRS_TYPE, MY_PROFILE);
        } else {
            bundle.putInt(AGRS_TYPE, OTHER_PROFILE);
        }
        profileFragment.setArguments(bundle);
        return profileFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container, false);
        // The arguments must be read before setupProfile, which depends on mType.
        userId = getArguments().getInt(AGRS_USER_ID);
        mType = getArguments().getInt(AGRS_TYPE);
        setupProfile();
        // Read here so that onResume, which runs later, can attach the change listener to it.
        userStats = QueryHelper.getStatsForUser(userId, getRealm());
        return v;
    }

    private void setupProfile() {
        if (mType == OTHER_PROFILE) {
            mCurrentProfile = QueryHelper.getProfileByUserId(userId, getRealm());
        } else {
            mCurrentProfile = ProfileManager.getInstance().getCurrentUserProfile();
        }
    }

    @Override
    View getViewToAttachToAppBar(ViewGroup container) {
        // Header views are kept for updateProfileInfo. The back and right buttons go to onClick,
        // while the picture is made clickable only later, for one's own profile.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_profile, container, false);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvAge = (TextView) view.findViewById(R.id.tvAge);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvCountry = (TextView) view.findViewById(R.id.tvCountry);
        ivRightAction = (ImageButton) view.findViewById(R.id.ivRightAction);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
        ivRightAction.setOnClickListener(this);

        ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        etDescription = (EditText) view.findViewById(R.id.etDescription);

        return view;
    }

    @Override
    List<TabLayout.Tab> tabsToAdd() {
        List<TabLayout.Tab> list = null;

        // Tabs are built only inside MainActivity. Otherwise the list stays null.
        if (getActivity() instanceof MainActivity) {
            list = new ArrayList<>(2);
            tvMyPosts = ((MainActivity) getActivity()).getNewTab();
            tvMyPosts.setTag(TAB_MY_POSTS);
            list.add(tvMyPosts);
            // Only one's own profile gets a saved-posts tab, so tvSavedPosts stays null for
            // others, and updateProfileInfo checks for that.
            if (mType == MY_PROFILE) {
                tvSavedPosts = ((MainActivity) getActivity()).getNewTab();
                tvSavedPosts.setTag(TAB_SAVED_POSTS);
                list.add(tvSavedPosts);
            }
            tvFollowing = ((MainActivity) getActivity()).getNewTab();
            tvFollowing.setTag(TAB_FOLLOWING);
            list.add(tvFollowing);
            tvFans = ((MainActivity) getActivity()).getNewTab();
            tvFans.setTag(TAB_FANS);
            list.add(tvFans);

            // With no profile yet, the header waits for a later Realm change to fill it.
            if (mCurrentProfile != null)
                updateProfileInfo();
            // Called directly so the posts list fills the container as soon as the tabs are built.
            this.onTabSelected(tvMyPosts);
        }
        return list;
    }


    @Override
    TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return this;
    }

    private void updateProfileInfo() {
        if (mCurrentProfile == null) {
            // Retries the lookup first, since the profile may have been stored after onCreateView.
            setupProfile();
            // Another user's profile may not have reached Realm yet; a later change fills it in.
            if (mCurrentProfile == null) {
                return;
            }
        }


        // Each tab label formats a count from userStats into its string resource. The saved tab
        // exists only on one's own profile.
        if (tvSavedPosts != null)
            tvSavedPosts.setText(String.format(getString(R.string.saved_posts_count), userStats.getBookmarkCount()));
        tvMyPosts.setText(String.format(getString(R.string.posts_count), userStats.getPostsCount()));
        tvFollowing.setText(String.format(getString(R.string.following_count), userStats.getFollowingCount()));
        tvFans.setText(String.format(getString(R.string.fan_count), userStats.getFollowersCount()));
        tvTitle.setText(mCurrentProfile.getUser().getUsername());

        // ProfileDataHelper turns the year of birth into the age text shown.
        String ageRange = ProfileDataHelper.getAgeRange(mCurrentProfile.getYob());
        tvAge.setText(ageRange);

        tvGender.setText(String.valueOf(mCurrentProfile.getGender()));
        // An empty or null country shows "N/A".
        if (Utils.isEmptyOrNull(mCurrentProfile.getCountry())) {
            tvCountry.setText("N/A");
        } else {
            tvCountry.setText(mCurrentProfile.getCountry());
        }

        // On one's own profile the right button becomes the edit action and the picture opens the
        // source chooser. An empty description shows the prompt as text and as a hint.
        if (mType == MY_PROFILE) {
            ivRightAction.setImageResource(R.drawable.profile_edit);
            ivProfilePic.setOnClickListener(this);
            if (Utils.isEmptyOrNull(mCurrentProfile.getDescription())) {
                tvDescription.setText(R.string.enter_description);
                etDescription.setHint(R.string.enter_description);
            } else {
                tvDescription.setText(mCurrentProfile.getDescription());
                etDescription.setText(mCurrentProfile.getDescription());
            }
        } else {

            // The icon mirrors the stored follow state. Tapping follows or unfollows, and a later
            // stats change redraws it through the listener.
            if (userStats.isFollowed()) {
                ivRightAction.setImageResource(R.drawable.following_user);
            } else {
                ivRightAction.setImageResource(R.drawable.follow_user);
            }
            tvDescription.setText(mCurrentProfile.getDescription());

        }
        // Load the profile picture as a circular bitmap
        Glide.with(this)
                .load(mCurrentProfile.getUrl())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(ivProfilePic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Turns the loaded bitmap into a circular drawable before it is set on the
                        // image view.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(ivProfilePic.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivProfilePic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // The right button is made visible only here, once the header has data.
        ivRightAction.setVisibility(View.VISIBLE);


    }

    /**
     * Runs on each change to userStats and redraws the whole header, which also retries a missing
     * profile.
     */
    private RealmChangeListener mRealmChangeListener = new RealmChangeListener() {
        @Override
        public void onChange(Object element) {
            updateProfileInfo();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. onPause removes it, so changes that arrive while paused
        // do not update the views.
        userStats.addChangeListener(mRealmChangeListener);

    }

    @Override
    public void onPause() {
        userStats.removeChangeListener(mRealmChangeListener);
        super.onPause();
    }

    @Override
    protected String getScreenNameForGA() {
        return mType == MY_PROFILE ? GAConstants.SCREEN_MY_PROFILE : GAConstants.SCREEN_PROFILE;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the Integer set in tabsToAdd, unboxed for the switch.
        switch ((int) tab.getTag()) {

            case TAB_MY_POSTS:
                if (myPostsFragment == null) {
                    myPostsFragment = ProfilePostFragment.getInstance(userId, ProfilePostFragment.TYPE_MY_POSTS);
                }
                // The chosen list replaces whatever the container held.
                getChildFragmentManager().beginTransaction().replace(R.id.container, myPostsFragment).commit();
                break;
            case TAB_SAVED_POSTS:
                if (savedPostFragment == null) {
                    savedPostFragment = ProfilePostFragment.getInstance(userId, ProfilePostFragment.TYPE_SAVED_LOOKS);
                }
                getChildFragmentManager().beginTransaction().replace(R.id.container, savedPostFragment).commit();
                break;
            case TAB_FOLLOWING:
                if (mFollowingFragment == null) {
                    mFollowingFragment = UserListFragment.getInstance(userId, UserListFragment.TYPE_FOLLOWING);
                }
                getChildFragmentManager().beginTransaction().replace(R.id.container, mFollowingFragment).commit();
                break;
            case TAB_FANS:
                if (mFansFragment == null) {
                    mFansFragment = UserListFragment.getInstance(userId, UserListFragment.TYPE_FANS);
                }
                getChildFragmentManager().beginTransaction().replace(R.id.container, mFansFragment).commit();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public int getClassIdentifier() {
        // Returns MY_PROFILE or OTHER_PROFILE, as stored by getInstance.
        return getArguments().getInt(AGRS_TYPE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfilePic:
                ChosePictureSourceDialogFragment dialogFragment = new ChosePictureSourceDialogFragment();
                // Opens the picture source chooser as a child dialog.
                dialogFragment.show(getChildFragmentManager(), null);
                break;
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.ivRightAction:
                if (mType == MY_PROFILE) {
                    ((MainActivity) getActivity()).getAppBarLayout().setExpanded(true, true);
                    // The second tap saves: the edited text goes to the TextView and the profile,
                    // and an update is sent with no image.
                    if (isInEditMode) {
                        isInEditMode = false;
                        tvDescription.setText(etDescription.getText());
                        mCurrentProfile.setDescription(tvDescription.getText().toString());
                        updateProfile(null);
                        tvDescription.setVisibility(View.VISIBLE);
                        etDescription.setVisibility(View.GONE);
                    } else {
                        // The first tap swaps the TextView for the EditText. The selected state of
                        // the button follows edit mode.
                        isInEditMode = true;
                        tvDescription.setVisibility(View.GONE);
                        etDescription.setVisibility(View.VISIBLE);
                    }
                    ivRightAction.setSelected(isInEditMode);
                } else {

                    // Follows or unfollows by the current stored state. The icon is not changed
                    // here; it changes when the stored stats change.
                    if (userStats.isFollowed()) {
                        FollowDataManager.unFollowUser(mCurrentProfile.getUser().getId());
                    } else {
                        FollowDataManager.followUser(mCurrentProfile.getUser().getId());
                    }
                }

                break;
        }
    }

    /**
     * imageFilePath is null for a description-only update, or the cropped image path for a new
     * picture.
     */
    private void updateProfile(String imageFilePath) {
        // The dialog stays up until the reply dismisses it.
        pd = new ProgressDialogFragment();
        pd.show(getChildFragmentManager(), null);
        call = ProfileDataManager.updateProfileInfo(mCurrentProfile, imageFilePath, editProfileDataRequestListener);
    }

    DataRequestListener<UserProfileInfoResponse> editProfileDataRequestListener = new DataRequestListener<UserProfileInfoResponse>() {
        @Override
        public void onRequestCompleted(UserProfileInfoResponse response) {
            // The server's profile becomes the current one, then setupProfile reloads it and the
            // header is redrawn.
            ProfileManager.getInstance().setCurrentUserProfile(response.getProfile());
            setupProfile();
            updateProfileInfo();
            pd.dismiss();
        }

        @Override
        public void onRequestFailed(ResponseBody errorBody, Throwable throwable) {
            // The stored profile still holds what the server has, so the header goes back to its
            // description.
            Profile saved = GsonHelper.getGsonInstance().fromJson(PickMyStyleApplication.mPreferences.getString(Constants.PREFS_PROFILE, null), Profile.class);
            mCurrentProfile.setDescription(saved.getDescription());
            updateProfileInfo();
            pd.dismiss();
            RetrofitErrorHelper.handleError(errorBody, throwable, getActivity());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery and camera each hand their image path to cropping under the crop request
                // code.
                case PROFILE_IMAGE_GALLEY_REQUEST:
                    String path = ImagePicker.getGalleryImagePath(data, getActivity());
                    ImagePicker.requestCropForProfile(ProfileFragment.this, PROFILE_IMAGE_CROP_REQUEST, path);
                    break;
                case PROFILE_IMAGE_CAMERA_REQUEST:
                    path = ImagePicker.getCameraImagePath();
                    ImagePicker.requestCropForProfile(ProfileFragment.this, PROFILE_IMAGE_CROP_REQUEST, path);
                    break;
                case PROFILE_IMAGE_CROP_REQUEST:
                    // The cropped file's path is uploaded together with the current profile.
                    path = data.getStringExtra(CropImageActivity.OUTPUT_PATH);
                    updateProfile(path);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no update was ever sent.
        if (call != null) {
            call.cancel();
        }
    }
}
