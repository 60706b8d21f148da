/*
 * Shows a login form of username and password with a start button and a forgot-password link, and
 * sends both requests asynchronously through the REST client from APIInterface. The start button
 * runs canProceed and then loginUser, and the link sends only the username to resetPassword. Both
 * requests make the shared pbBar visible before enqueueing and hide it again in every callback
 * branch. On a successful login the profile and token go to ProfileManager and the host activity
 * finishes with RESULT_OK, while failures of either request are passed to RetrofitErrorHelper.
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
import android.widget.TextView;
import android.widget.Toast;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.GenericMessageResponse;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.ui.fragments.BaseFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * User can login to his account if he had already registered
 */
public class LogInFragment extends BaseFragment {
    /**
     * These views are bound in initViews and stay null until onCreateView has run, so the
     * listeners and callbacks below rely on that order.
     */
    EditText etUsername;
    EditText etPassword;
    TextView tvForgotPassword;
    /**
     * Held as a plain View because it is only ever toggled between VISIBLE and GONE.
     */
    View pbBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.fragment_log_in, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        pbBar = v.findViewById(R.id.pbBar);
        etUsername = (EditText) v.findViewById(R.id.etUsername);
        etPassword = (EditText) v.findViewById(R.id.etPassword);
        tvForgotPassword = (TextView) v.findViewById(R.id.tvForgotPassword);
        Button btnStart = (Button) v.findViewById(R.id.btnStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canProceed only checks that both fields are non-empty, so no request is sent and
                // a short toast is shown instead.
                if (canProceed()) {
                    loginUser();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.incomplete_details_error), Toast.LENGTH_SHORT).show();

                }
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset request needs only the username, and here it is sent untrimmed, unlike
                // in loginUser.
                if (!Utils.isEmptyOrNull(etUsername.getText().toString())) {
                    pbBar.setVisibility(View.VISIBLE);
                    APIInterface.getRestClient().resetPassword(etUsername.getText().toString())
                            .enqueue(new Callback<GenericMessageResponse>() {
                                @Override
                                public void onResponse(Call<GenericMessageResponse> call, Response<GenericMessageResponse> response) {
                                    // isSuccessful is true only for HTTP 2xx codes, so any other
                                    // status takes the error branch with the error body.
                                    if (response.isSuccessful()) {
                                        pbBar.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), getString(R.string.forgot_password_instruction_sent), Toast.LENGTH_LONG).show();

                                    } else {
                                        Log.v(Constants.LOG_TAG, "reset password finished with error");
                                        pbBar.setVisibility(View.GONE);
                                        // The helper gets either the error body or the throwable,
                                        // with the other argument null, matching the two failure
                                        // paths below.
                                        RetrofitErrorHelper.handleError(response.errorBody(), null, getActivity());
                                    }
                                }

                                @Override
                                public void onFailure(Call<GenericMessageResponse> call, Throwable t) {
                                    Log.v(Constants.LOG_TAG, "reset password finished with error");
                                    pbBar.setVisibility(View.GONE);
                                    RetrofitErrorHelper.handleError(null, t, getActivity());
                                }

                            });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.incomplete_details_forgot_password), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void loginUser() {
        pbBar.setVisibility(View.VISIBLE);
        // The username is trimmed but the password is sent as typed, so spaces around it stay part
        // of it.
        APIInterface.getRestClient().userLogin(etUsername.getText().toString()
                .trim(), etPassword.getText().toString()).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                if (response.isSuccessful()) {
                    Log.v(Constants.LOG_TAG, "Login call finished");
                    pbBar.setVisibility(View.GONE);
                    // The profile and token are stored before the activity finishes, so whatever
                    // screen comes next can already read them.
                    ProfileManager.setupProfileInfo(response.body().getProfile(), response.body().getToken());
                    // The response can arrive after the fragment has been detached, when
                    // getActivity returns null, so setResult and finish are skipped then.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                } else {
                    Log.v(Constants.LOG_TAG, "Login call finished with error");
                    pbBar.setVisibility(View.GONE);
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

    /**
     * Returns true only when Utils.isEmptyOrNull rejects neither the username nor the password
     * text.
     */
    private boolean canProceed() {
        return !Utils.isEmptyOrNull(etUsername.getText().toString()) &&
                !Utils.isEmptyOrNull(etPassword.getText().toString());
    }


    /**
     * Supplies the analytics screen name that BaseFragment asks for through this override.
     */
    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_LOGIN;
    }
}
