/*
 * Static input checks for email and username, each returning true when the value is invalid and
 * treating null or empty input as invalid.
 */
package com.rensavia.pickmystyle.helpers;

import android.util.Patterns;

import com.rensavia.pickmystyle.utils.Utils;

public class VerificationHelper {
    public static boolean isInValidEmail(String email) {
        return Utils.isEmptyOrNull(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns false if the username is valid
     * @param username
     * @return
     */
    public static boolean isInValidUsername(String username) {
        boolean isInvalid = true;
        if(!Utils.isEmptyOrNull(username)) {
            // At least three characters, each a Unicode letter, decimal digit, dot, underscore or
            // hyphen; "ab" fails, "jo_1" passes.
            String regx = "^[\\p{L}\\p{Nd}._-]{3,}$";
            // Trimming first means surrounding spaces are ignored, so " jo_1 " passes.
            isInvalid = !username.trim().matches(regx);
            if (isInvalid) {
                // Only non-empty rejected usernames reach GAHelper; null or empty ones return true
                // without this call.
                GAHelper.reportUsernameException(username);
            }
        }
        return isInvalid;
    }
}
