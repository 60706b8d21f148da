package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Profile;

/**
 * Reply to a login or sign-up: the access token and the user's profile.
 */
public class UserLoginResponse {
    private boolean success;
    private boolean existingUser;
    private String token;
    private Profile profile;

    public boolean isSuccess() {
        return success;
    }

    public boolean isExistingUser() {
        return existingUser;
    }

    public String getToken() {
        return token;
    }

    public Profile getProfile() {
        return profile;
    }
}
