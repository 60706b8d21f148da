/*
 * Drives the registration flows end to end under Robolectric. Each test opens the splash's login
 * options and reaches RegistrationActivity through a button or a faked Facebook login result. It
 * then fills fields, clicks btnStart and checks errors, toasts, dialogs or that the main screen
 * opens. Robolectric does not pass activity results between activities by itself, so the helpers
 * hand them to the splash with receiveResult. The helpers share the splash field: showOptions sets
 * it, facebookLogin reuses it, and mainOpens reads it, so one of the first two must run before the
 * others.
 */
package com.rensavia.pickmystyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.RegistrationActivity;
import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, log in, forgot password and Facebook sign-in, each from the splash's login options.
 */
public class RegistrationTest extends Harness {
    /**
     * Starts null in each test, because JUnit makes a new instance for every test method. Reusing
     * it lets several Facebook logins in one test act on the same splash.
     */
    private SplashActivity splash;

    /** Sign-up rejects a bad username, an age of 12 and no gender, then makes the account and opens main. */
    @Test
    public void signUpMakesAccountAndOpensMain() {
        RegistrationActivity reg = open(R.id.btnNewUser);
        EditText username = type(reg, R.id.etUsername, "a b");
        // The current year minus 12 gives an age of 12, one under the minimum of 13 that the
        // expected error names.
        EditText year = type(reg, R.id.etYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 12));
        type(reg, R.id.etEmail, "bob@example.com");
        type(reg, R.id.etPassword, "pw1");
        reg.findViewById(R.id.btnStart).performClick();
        assertEquals(reg.getString(R.string.valid_username), username.getError().toString());
        assertEquals("You must be min of 13 years to sign up.", year.getError().toString());
        // The field errors stop the submit before the gender check, so no toast has appeared yet.
        // The gender toast only comes once the username and year pass.
        assertNull(ShadowToast.getTextOfLatestToast());
        username.setText("bob");
        year.setText("1990");
        reg.findViewById(R.id.btnStart).performClick();
        assertEquals("Please select a gender", ShadowToast.getTextOfLatestToast());
        ((Spinner) reg.findViewById(R.id.spGender)).setSelection(2);
        ((Spinner) reg.findViewById(R.id.spCountry)).setSelection(85);
        ((CheckBox) reg.findViewById(R.id.cbPrivacy)).setChecked(true);
        idleUntil(() -> true);
        reg.findViewById(R.id.btnStart).performClick();
        mainOpens(reg);
        // The stored token is mapped to its user id to read back the saved profile. Country,
        // gender and username are joined so that one assertion checks all three, and DE and M are
        // what the spinner picks above must be saved as.
        JsonObject profile = server.profile(server.userId(ProfileManager.getInstance().getToken()));
        assertEquals("DE M bob", profile.get("cc").getAsString() + " " + profile.get("gender").getAsString()
                + " " + profile.getAsJsonObject("user").get("username").getAsString());
    }

    /** A wrong password shows the server's reason (RetrofitErrorHelper); the right one opens main. */
    @Test
    public void logInShowsServerReasonThenOpensMain() {
        signUp("alice");
        RegistrationActivity reg = open(R.id.btnLogin);
        type(reg, R.id.etUsername, "alice");
        EditText password = type(reg, R.id.etPassword, "wrong");
        reg.findViewById(R.id.btnStart).performClick();
        // The login reply arrives asynchronously, so the test waits for the error dialog before it
        // reads the dialog's message view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid username or password.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        password.setText("secret");
        reg.findViewById(R.id.btnStart).performClick();
        mainOpens(reg);
    }

    /** Forgot password without a username asks for it; with one, the instructions are sent. */
    @Test
    public void forgotPasswordSendsInstructions() {
        signUp("alice");
        RegistrationActivity reg = open(R.id.btnLogin);
        reg.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(reg.getString(R.string.incomplete_details_forgot_password), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etUsername, "alice");
        reg.findViewById(R.id.tvForgotPassword).performClick();
        // The wait itself is the check: it ends once the instructions-sent toast is the latest
        // toast.
        idleUntil(() -> reg.getString(R.string.forgot_password_instruction_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A cancelled Facebook login toasts and shows the options again. */
    @Test
    public void facebookCancelledShowsOptions() {
        Intent login = facebookLogin();
        // The cancelled result is delivered by hand with no data, because the Facebook screen
        // never really runs.
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Facebook without the email permission asks for it; a session the server refuses shows its reason, an unreachable server the internet error. */
    @Test
    public void facebookRefusalsShowOptions() throws Exception {
        // Only public_profile is granted, so the token lacks the email permission.
        facebook("fb-token-new-email", "public_profile");
        assertEquals("Please provide access to email address", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        // The same splash is reused. The server refuses this token, and its reason must show in
        // the alert.
        facebook("fb-token-unknown");
        assertEquals("The Facebook session is not valid.", alert());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // With the server unreachable, the same token must give the internet error instead and
        // leave the progress bar hidden.
        serverDown(() -> {
            facebook("fb-token-unknown");
            assertEquals(splash.getString(R.string.error_internet), alert());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.pbBar).getVisibility());
        });
    }

    /** A Facebook user with a linked account is logged in straight away. */
    @Test
    public void facebookLinkedUserLogsIn() throws Exception {
        // Links this Facebook token to the user nina through the REST client, synchronously,
        // before the Facebook login, so that the login finds a linked account.
        APIInterface.getRestClient().fbSignUp("fb-token-new-email", "nina", null, "1990", "DE").execute();
        facebook("fb-token-new-email");
        next(splash, MainActivity.class);
        assertEquals("nina", ProfileManager.getInstance().getCurrentUserProfile().getUser().getUsername());
    }

    /** A new Facebook user whose email Facebook shares signs up with username and year. */
    @Test
    public void facebookNewUserSignsUp() {
        facebook("fb-token-new-email");
        RegistrationActivity reg = next(splash, RegistrationActivity.class);
        // Facebook shared the email for this token, so the sign-up hides the email field.
        assertEquals(View.GONE, reg.findViewById(R.id.etEmail).getVisibility());
        type(reg, R.id.etUsername, "nina");
        type(reg, R.id.etYear, "1990");
        ((CheckBox) reg.findViewById(R.id.cbPrivacy)).setChecked(true);
        reg.findViewById(R.id.btnStart).performClick();
        mainOpens(reg);
    }

    /** A Facebook user without a shared email gives one on the sign-up. */
    @Test
    public void facebookUserWithoutEmailSignsUpWithEmail() {
        facebook("fb-token-no-email");
        RegistrationActivity reg = next(splash, RegistrationActivity.class);
        type(reg, R.id.etUsername, "nina");
        type(reg, R.id.etYear, "1990");
        type(reg, R.id.etEmail, "nina@example.com");
        ((CheckBox) reg.findViewById(R.id.cbPrivacy)).setChecked(true);
        reg.findViewById(R.id.btnStart).performClick();
        mainOpens(reg);
    }

    /** A Facebook user whose email has an account confirms that email and is logged in to it. */
    @Test
    public void facebookExistingEmailConfirmsAndLogsIn() {
        // signUp returns the new account's token. Its user id is kept to compare with the account
        // that is logged in at the end.
        int alice = server.userId(signUp("alice"));
        facebook("fb-token-known-email");
        RegistrationActivity reg = next(splash, RegistrationActivity.class);
        type(reg, R.id.etEmail, "alice@example.com");
        reg.findViewById(R.id.btnStart).performClick();
        mainOpens(reg);
        // The Facebook login must land on alice's existing account, not on a new one.
        assertEquals(alice, server.userId(ProfileManager.getInstance().getToken()));
    }

    /**
     * Shows the login options and opens RegistrationActivity through the given splash button,
     * btnNewUser for sign-up or btnLogin for log-in.
     */
    private RegistrationActivity open(int button) {
        showOptions();
        splash.findViewById(button).performClick();
        return next(splash, RegistrationActivity.class);
    }

    private void showOptions() {
        Utils.setFirstLaunch();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the login options are visible, which the button clicks in open and
        // facebookLogin need.
        idleUntil(() -> splash.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds a splash with showOptions only when none exists yet. It clicks btnFb and returns the
     * FacebookActivity intent that was launched, so a result can be delivered against it.
     */
    private Intent facebookLogin() {
        if (splash == null) {
            showOptions();
        }
        splash.findViewById(R.id.btnFb).performClick();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** Hands the splash the result Facebook's login screen gives for a granted token. */
    private void facebook(String fbToken, String... permissions) {
        // Builds the result Facebook's login screen would return. The request parcel is read from
        // the launch intent, and an AccessToken is made for the given token string with
        // public_profile and email unless other permissions are passed. Facebook's non-public
        // createTokenResult is then called by reflection to wrap both.
        try {
            Intent login = facebookLogin();
            Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            AccessToken token = new AccessToken(fbToken, FacebookSdk.getApplicationId(), "fb-user",
                    Arrays.asList(permissions.length > 0 ? permissions : new String[]{"public_profile", "email"}), null, null, null, null);
            Method result = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            shadowOf(splash).receiveResult(login, Activity.RESULT_OK, new Intent()
                    .putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails and callers need not
            // handle checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static EditText type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private void mainOpens(RegistrationActivity reg) {
        // Waits for RegistrationActivity to finish and passes its OK result to the splash by hand.
        // The splash must then start MainActivity, and the token that ProfileManager kept must be
        // valid on the server.
        idleUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(splash).receiveResult(reg.getIntent(), Activity.RESULT_OK, null);
        next(splash, MainActivity.class);
        assertTrue(server.isTokenValid(ProfileManager.getInstance().getToken()));
    }
}
