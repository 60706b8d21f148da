/*
 * Signs a Facebook user in by pairing the current Facebook access token with an email the user
 * types. Once the email passes validation, saveUser sends both to the fbLogin endpoint. A known
 * user is stored as the signed-in profile and the hosting activity closes; an unknown one is moved
 * on to FBSignUpFragment inside RegistrationActivity. A progress bar covers the request and is
 * hidden on every outcome that leaves this screen open.
 */
package com.rensavia.pickmystyle.ui.fragments.registration;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.helpers.VerificationHelper;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.ui.activity.RegistrationActivity;
import com.rensavia.pickmystyle.ui.fragments.BaseFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FBLogInFragment extends BaseFragment {

    EditText etEmail;
    String token;
    View pbBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fb_login, container, false);

        // Needs an active Facebook session. The token is read once here and reused by saveUser.
        token = AccessToken.getCurrentAccessToken().getToken();

        initViews(v);


        return v;
    }

    private void initViews(View v) {

        pbBar = v.findViewById(R.id.pbBar);

        etEmail = (EditText) v.findViewById(R.id.etEmail);
        Button btnStart = (Button) v.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canProceed()) {
                    saveUser();
                }
            }
        });

    }

    /**
     * Blocks the request and marks the field with an error when the email fails validation.
     */
    private boolean canProceed() {
        boolean canProceed = true;
        if (VerificationHelper.isInValidEmail(etEmail.getText().toString())) {
            canProceed = false;
            etEmail.setError("Enter email");
        }
        return canProceed;
    }


    private void saveUser() {
        pbBar.setVisibility(View.VISIBLE);

        APIInterface.getRestClient().fbLogin(token, etEmail.getText().toString()).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                // Both the HTTP status and the body's success flag must hold. The && keeps the
                // body, which Retrofit leaves null on an error status, from being read.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    // Only an existing user is signed in and the activity closed with RESULT_OK.
                    // A new user gets the Facebook sign-up, as on the splash.
                    if (response.body().isExistingUser()) {
                        ProfileManager.setupProfileInfo(response.body().getProfile(), response.body().getToken());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // Hidden here because this activity stays open, whereas the existing-user
                        // branch leaves the bar showing while the activity finishes.
                        pbBar.setVisibility(View.GONE);
                        ((RegistrationActivity) getActivity()).switchFragment(FBSignUpFragment.getInnstance(FBSignUpFragment.TYPE_NORMAL), true);
                    }
                } else {
                    Log.v(Constants.LOG_TAG, "Login call finished with error");
                    pbBar.setVisibility(View.GONE);
                    // Only the error body is passed, since no exception exists on this path;
                    // onFailure passes the reverse.
                    RetrofitErrorHelper.handleError(response.errorBody(), null, getActivity());
                }
            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                Log.v(Constants.LOG_TAG, "Login call finished with error");
                pbBar.setVisibility(View.GONE);
                RetrofitErrorHelper.handleError(null, t, getActivity());
            }
        });
    }


    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_SIGN_UP;
    }

}
