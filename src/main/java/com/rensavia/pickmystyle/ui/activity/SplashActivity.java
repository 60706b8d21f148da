/*
 * Shows the launch screen and resolves an optional deep link, then either sends a signed-in user
 * to MainActivity or reveals the sign-up, email login and Facebook login buttons. The deep link
 * comes from a notification extra, or else from a Branch session capped by a three-second timer;
 * both paths reach afterBranchIO, which routes to onboarding on first launch. Facebook login sends
 * its access token to the server and, depending on the reply, stores the session or opens
 * RegistrationActivity in a matching mode. onActivityResult resumes after onboarding or
 * registration and forwards other results to the Facebook callback manager.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.helpers.GsonHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.models.manager.AdvertisementManager;
import com.rensavia.pickmystyle.models.manager.FirebaseRemoteConfigManager;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.ErrorResponse;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.ui.onboarding.OnBoardingActivity;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    /**
     * The progress bar and button container are toggled as a pair: during Facebook login the bar
     * shows and the buttons hide, and each failure path restores the reverse.
     */
    ProgressBar pbBar;
    LinearLayout llLogin;
    CallbackManager callbackManager;
    /**
     * Request codes that separate onboarding and registration results in onActivityResult; any
     * other code is treated as a Facebook login result.
     */
    private static int ONBOARDING_REQUEST_CODE = 1;
    private static int REGISTRATION_REQUEST_CODE = 2;
    /**
     * Intent extra keys read in onCreate when the activity is opened from a notification.
     */
    private static String EXTRA_NOTIFICATION_URL = "action_url";
    private static String EXTRA_NOTIFICATION_ID = "nid";
    String deepLinkUrl;
    Handler speedupHandler;
    /**
     * Set when the timer fires before Branch answers, so a late Branch callback returns without
     * calling afterBranchIO a second time.
     */
    boolean branchTimeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FirebaseRemoteConfigManager.fetchSettings();

        initViews();
        callbackManager = CallbackManager.Factory.create();

        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_id));

        deepLinkUrl = getIntent().getStringExtra(EXTRA_NOTIFICATION_URL);
        // A notification link skips Branch entirely and proceeds at once.
        if (!Utils.isEmptyOrNull(deepLinkUrl)) {
            String nid = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
            // The notification is marked read in the background; both callbacks are empty, so the
            // outcome never affects the flow.
            if (nid != null)
                APIInterface.getRestClient().markNotificationAsRead(nid, true).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            afterBranchIO();
        } else {
            // Branch init
            try {
                Branch branch = Branch.getInstance(SplashActivity.this);
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        // Whichever of this callback and the timer runs first proceeds; this flag
                        // and the handler cleanup below keep afterBranchIO from running twice from
                        // these two paths.
                        if (branchTimeout) {
                            Log.d(Constants.LOG_TAG, "Branch IO has already been cancelled");
                            return;
                        }

                        if (speedupHandler != null)
                            speedupHandler.removeCallbacksAndMessages(null);

                        // On a Branch error deepLinkUrl stays null and the app proceeds without a
                        // link; optString with a null fallback also leaves it null when the key is
                        // absent.
                        if (error == null) {
                            deepLinkUrl = referringParams.optString("$canonical_identifier", null);
                        }

                        afterBranchIO();
                    }
                }, getIntent().getData(), SplashActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Started even when Branch setup throws, so the timer still moves the flow on after
            // three seconds.
            speedUpBranchIO();
        }
    }

    /**
     * Handler() binds to the calling thread's looper, here the main thread; the Branch callback
     * cancels this post if Branch finishes first.
     */
    private void speedUpBranchIO() {
        // Stop waiting for Branch after a timeout and continue without it
        speedupHandler = new Handler();
        speedupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(Constants.LOG_TAG, "Cancelling branch io");
                branchTimeout = true;
                afterBranchIO();
            }
        }, 3000);
    }


    private void afterBranchIO() {
        // Navigation is skipped entirely while isPaused() reports true, and nothing here retries
        // it.
        if (!isPaused()) {
            if (Utils.isFirstLaunch()) {
                Intent intent = new Intent(this, OnBoardingActivity.class);
                // Onboarding returns through onActivityResult, which calls next() after a short
                // delay.
                startActivityForResult(intent, ONBOARDING_REQUEST_CODE);
            } else {
                next();
            }
        }
    }

    private void next() {
        // Skipping login needs both a stored token and a profile; if either is missing, the login
        // buttons are shown.
        if (ProfileManager.getInstance().getToken() != null && ProfileManager.getInstance().getCurrentUserProfile() != null) {
            // Load the ads in the background
            AdvertisementManager.getInstance().loadAds();

            Intent intent;
            if (Utils.isEmptyOrNull(deepLinkUrl)) {
                intent = MainActivity.getIntent(null, this);
            } else {
                intent = MainActivity.getIntentWithClearTop("pms://" + deepLinkUrl, this);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so back from MainActivity does not
            // return here.
            finish();

        } else {
            llLogin.setVisibility(View.VISIBLE);
            GAHelper.trackScreenView(this, GAConstants.SCREEN_SIGN_UP_LOGIN_OPTIONS);
        }
    }

    private void initViews() {
        pbBar = (ProgressBar) findViewById(R.id.pbBar);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);

        // Sign-up and email login open RegistrationActivity with REGISTRATION_REQUEST_CODE; a
        // RESULT_OK return then runs next().
        findViewById(R.id.btnNewUser).setOnClickListener(mSignUpClickListener);
        findViewById(R.id.btnLogin).setOnClickListener(mEmailLoginClickListener);
        findViewById(R.id.btnFb).setOnClickListener(mFBLoginClickListener);
    }

    private View.OnClickListener mSignUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_SIGN_UP, REGISTRATION_REQUEST_CODE);
        }
    };

    private View.OnClickListener mEmailLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_LOGIN, REGISTRATION_REQUEST_CODE);
        }
    };

    private View.OnClickListener mFBLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback is registered on each tap, just before logInWithReadPermissions; the
            // SDK reports back through onActivityResult and callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // When exactly one permission was just denied, the email toast is
                            // shown and no server call is made; any other count, including zero,
                            // goes on to the server.
                            if (loginResult.getRecentlyDeniedPermissions().size() == 1) {
                                Toast.makeText(SplashActivity.this, "Please provide access to email address", Toast.LENGTH_SHORT).show();
                                pbBar.setVisibility(View.GONE);
                                llLogin.setVisibility(View.VISIBLE);
                            } else
                                APIInterface.getRestClient().fbLogin(loginResult.getAccessToken().getToken(), null).enqueue(mFacebookLoginResponseListener);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(Constants.LOG_TAG, "Uh oh. The user cancelled the Facebook login.");
                            pbBar.setVisibility(View.GONE);
                            llLogin.setVisibility(View.VISIBLE);
                            Toast.makeText(SplashActivity.this, "Facebook login cancelled", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onError(FacebookException e) {
                            e.printStackTrace();
                            pbBar.setVisibility(View.GONE);
                            llLogin.setVisibility(View.VISIBLE);
                            Toast.makeText(SplashActivity.this, "Error while logging in via facebook", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            // Requests two read permissions; the check in onSuccess counts how many of them were
            // just refused.
            List<String> fbPermissions = new ArrayList<String>();
            fbPermissions.add("public_profile");
            fbPermissions.add("email");

            LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this, fbPermissions);
        }
    };


    private Callback<UserLoginResponse> mFacebookLoginResponseListener = new Callback<UserLoginResponse>() {
        @Override
        public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
            // A successful reply logs in existing users; a new user goes to the Facebook sign-up.
            // The token and profile are stored before next(), which requires both.
            if (response.isSuccessful() && response.body().isSuccess()) {
                if (response.body().isExistingUser()) {
                    ProfileManager.getInstance().setToken(response.body().getToken());
                    ProfileManager.getInstance().setCurrentUserProfile(response.body().getProfile());
                    next();
                } else {
                    // Buttons are restored before leaving, so they are visible if the user backs
                    // out of registration.
                    pbBar.setVisibility(View.GONE);
                    llLogin.setVisibility(View.VISIBLE);
                    RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_FB_SIGN_UP_NORMAL, REGISTRATION_REQUEST_CODE);
                }
            } else {
                try {
                    pbBar.setVisibility(View.GONE);
                    llLogin.setVisibility(View.VISIBLE);
                    // string() consumes the error body, so the text is kept and reused both for
                    // parsing and for handleError below.
                    String error = response.errorBody().string();
                    ErrorResponse errorResponse = GsonHelper.getGsonInstance().fromJson(error, ErrorResponse.class);

                    // Only the first error's code is checked: 110 opens the normal Facebook
                    // sign-up, 111 picks Facebook login or email sign-up by isExistingUser, and
                    // any other code goes to the generic handler.
                    if (errorResponse.getErrors().get(0).getCode() == 110) {
                        RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_FB_SIGN_UP_NORMAL, REGISTRATION_REQUEST_CODE);
                    } else if (errorResponse.getErrors().get(0).getCode() == 111) {
                        if (errorResponse.isExistingUser()) {
                            RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_FB_LOGIN, REGISTRATION_REQUEST_CODE);
                        } else {
                            RegistrationActivity.startActivity(SplashActivity.this, RegistrationActivity.TYPE_FB_SIGN_UP_EMAIL, REGISTRATION_REQUEST_CODE);
                        }
                    } else {
                        // A new body is built from the saved text because the original body has
                        // already been read.
                        RetrofitErrorHelper.handleError(ResponseBody.create(null, error), null, SplashActivity.this);
                    }

                } catch (Exception e) {
                    // Reached if reading or parsing fails, or if the error list is empty or
                    // missing.
                    RetrofitErrorHelper.handleError(response.errorBody(), null, SplashActivity.this);
                }
            }
        }

        @Override
        public void onFailure(Call<UserLoginResponse> call, Throwable t) {
            // On a network failure the buttons come back and the throwable goes to the shared
            // error handler.
            pbBar.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            RetrofitErrorHelper.handleError(null, t, SplashActivity.this);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ONBOARDING_REQUEST_CODE) {
            // Continue after a short delay once onboarding has returned
            Handler handler = new Handler();
            // The 300 ms delay runs next() whatever result code onboarding returned.
            handler.postDelayed(new Runnable() {
                public void run() {
                    next();
                }
            }, 300);


        } else if (requestCode == REGISTRATION_REQUEST_CODE) {
            // Any other result code leaves the login buttons as they are.
            if (resultCode == Activity.RESULT_OK) {
                next();
            }

        } else {
            // Any other request code is the Facebook login activity returning; the progress bar is
            // shown while the token is exchanged with the server.
            pbBar.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending Branch timer so afterBranchIO is not called after the activity is
        // destroyed.
        if (speedupHandler != null)
            speedupHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
