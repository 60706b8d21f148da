package com.rensavia.pickmystyle.models.manager;

import com.rensavia.pickmystyle.PickMyStyleApplication;
import com.rensavia.pickmystyle.helpers.GsonHelper;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.utils.Constants;

/**
 * Holds the access token and the current user's profile, kept in the preferences so that they
 * survive a restart. A null token means nobody is logged in.
 */
public class ProfileManager {
    private static ProfileManager mInstance;

    private String mToken;
    private Profile mCurrentUserProfile;

    private ProfileManager() {
        mToken = PickMyStyleApplication.mPreferences.getString(Constants.PREFS_ACCESS_TOKEN, null);
        String profile = PickMyStyleApplication.mPreferences.getString(Constants.PREFS_PROFILE, null);
        if (profile != null) {
            mCurrentUserProfile = GsonHelper.getGsonInstance().fromJson(profile, Profile.class);
        }
    }

    public static synchronized ProfileManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProfileManager();
        }
        return mInstance;
    }

    /**
     * Stores both the profile and the token of a user who has just logged in or signed up.
     */
    public static void setupProfileInfo(Profile profile, String token) {
        getInstance().setCurrentUserProfile(profile);
        getInstance().setToken(token);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
        PickMyStyleApplication.mPreferences.edit().putString(Constants.PREFS_ACCESS_TOKEN, token).apply();
    }

    public Profile getCurrentUserProfile() {
        return mCurrentUserProfile;
    }

    public void setCurrentUserProfile(Profile profile) {
        mCurrentUserProfile = profile;
        PickMyStyleApplication.mPreferences.edit().putString(Constants.PREFS_PROFILE,
                profile == null ? null : GsonHelper.getGsonInstance().toJson(profile)).apply();
    }

    /**
     * The current user's id, or 0 when nobody is logged in.
     */
    public int getUserId() {
        return mCurrentUserProfile == null ? 0 : mCurrentUserProfile.getUser().getId();
    }
}
