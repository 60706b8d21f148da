/*
 * Completes sign-up for a Facebook user who has no account yet. It gathers a username, a birth
 * year, acceptance of the terms and, in one mode, an email, then posts them with the current
 * Facebook token to the fbSignUp endpoint. The type argument picks the mode: TYPE_EMAIL_NOT_FOUND
 * shows and requires the email field, and any other type sends no email. The country is detected
 * when the view is built and falls back to a default at send time. On success, the returned
 * profile and token become the signed-in user and the hosting activity closes with RESULT_OK.
 */
package com.rensavia.pickmystyle.ui.fragments.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.DateHelper;
import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.helpers.TypefaceHelper;
import com.rensavia.pickmystyle.helpers.VerificationHelper;
import com.rensavia.pickmystyle.models.Country;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;
import com.rensavia.pickmystyle.ui.fragments.BaseFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FBSignUpFragment extends BaseFragment {

    private final static String ARGS_TYPE = "args_type";

    /**
     * Modes for the type argument. Only TYPE_EMAIL_NOT_FOUND changes behaviour, because every
     * check compares against it alone.
     */
    public final static int TYPE_EMAIL_NOT_FOUND = 1000;
    public final static int TYPE_NORMAL = 1001;

    int type;
    EditText etUsername;
    EditText etYear;
    EditText etEmail;

    /**
     * Stays null unless saveUser fills it in email mode, so the normal mode sends a null email.
     */
    String email = null;

    String country;
    CheckBox cbPrivacy;
    View pbBar;

    String token;


    /**
     * Factory that stores the mode as a fragment argument, which onCreateView reads back.
     */
    public static FBSignUpFragment getInnstance(int type) {
        FBSignUpFragment instance = new FBSignUpFragment();
        Bundle agrs = new Bundle();
        agrs.putInt(ARGS_TYPE, type);
        instance.setArguments(agrs);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fb_sign_up, container, false);

        type = getArguments().getInt(ARGS_TYPE);
        // Needs an active Facebook session. The token is read once and sent with the sign-up
        // request.
        token = AccessToken.getCurrentAccessToken().getToken();

        initViews(v);
        setupCountry();

        return v;
    }

    private void initViews(View v) {

        pbBar = v.findViewById(R.id.pbBar);

        etUsername = (EditText) v.findViewById(R.id.etUsername);
        etYear = (EditText) v.findViewById(R.id.etYear);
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


        cbPrivacy = (CheckBox) v.findViewById(R.id.cbPrivacy);
        cbPrivacy.setTypeface(TypefaceHelper.get(getActivity(), "fonts/GeosansLight.ttf"));
        // Unticked each time the view is built, so acceptance has to be given again on every
        // visit.
        cbPrivacy.setChecked(false);

        final String term1 = getString(R.string.terms1);
        final String term2 = getString(R.string.terms2);
        final String term3 = getString(R.string.terms3);
        final String term4 = getString(R.string.terms4);


        // Only the second and fourth strings become links; the first and third stay plain text
        // between them. Each span covers its whole string, so a tap anywhere on it opens the
        // matching page in WebViewActivity.
        Spannable spanTerms = Spannable.Factory.getInstance().newSpannable(term2);
        spanTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startActivity(getActivity(), "http://www.outfits.example/terms");
            }
        }, 0, term2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        Spannable spanPrivacy = Spannable.Factory.getInstance().newSpannable(term4);
        spanPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startActivity(getActivity(), "http://www.outfits.example/privacy");
            }
        }, 0, term4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        cbPrivacy.setText(TextUtils.concat(term1, spanTerms, term3, spanPrivacy));
        // Without LinkMovementMethod the ClickableSpans inside the checkbox text would not receive
        // taps.
        cbPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // In email mode the field is made visible; otherwise it keeps whatever visibility the
        // layout gives it.
        if (type == TYPE_EMAIL_NOT_FOUND) {
            etEmail.setVisibility(View.VISIBLE);
        }

    }

    private void setupCountry() {
        // May come back empty, in which case saveUser replaces it with a fixed value.
        country = Country.getDetectedCountryCode(getActivity());
    }

    /**
     * Every check runs rather than stopping at the first, so each invalid field shows its error at
     * once.
     */
    private boolean canProceed() {
        boolean canProceed = true;
        if (VerificationHelper.isInValidUsername(etUsername.getText().toString())) {
            canProceed = false;
            etUsername.setError(getString(R.string.valid_username));
        }
        // The year is parsed only after isYearValid accepts it, so the else-if never parses bad
        // text. An accepted year for which getAge gives less than 13, for example 12, is rejected.
        if (!DateHelper.isYearValid(etYear.getText().toString())) {
            canProceed = false;
            etYear.setError("Enter Year of Birth");
        } else if (ProfileDataHelper.getAge(Integer.parseInt(etYear.getText().toString())) < 13) {
            canProceed = false;
            etYear.setError("You must be min of 13 years to sign up.");
        }
        // The terms toast appears only when the username and year have already passed, so it does
        // not stack on their field errors. The email check after it can still fail.
        if (!cbPrivacy.isChecked() && canProceed) {
            canProceed = false;
            Toast.makeText(getActivity(), "Please accept our T&C to continue", Toast.LENGTH_SHORT).show();
        }
        if (type == TYPE_EMAIL_NOT_FOUND) {
            if (VerificationHelper.isInValidEmail(etEmail.getText().toString())) {
                canProceed = false;
                etEmail.setError("Enter email");
            }
        }
        return canProceed;
    }


    private void saveUser() {


        pbBar.setVisibility(View.VISIBLE);

        if (type == TYPE_EMAIL_NOT_FOUND) {
            email = etEmail.getText().toString().trim();
        }

        // Fallback applied at send time when country detection gave nothing.
        if (Utils.isEmptyOrNull(country)) {
            country = "World";
        }
        // The username and email are trimmed; the year is sent as typed, having already passed
        // isYearValid.
        APIInterface.getRestClient().fbSignUp(token, etUsername.getText().toString().trim(), email, etYear.getText().toString(), country).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                if (response.isSuccessful()) {
                    Log.v(Constants.LOG_TAG, "Sign up call finished");
                    pbBar.setVisibility(View.GONE);
                    ProfileManager.setupProfileInfo(response.body().getProfile(), response.body().getToken());
                    // The response can arrive after the fragment has left its activity, so the
                    // activity is checked before its result is set and it is finished.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else {
                    Log.v(Constants.LOG_TAG, "Sign up call finished with error");
                    pbBar.setVisibility(View.GONE);
                    RetrofitErrorHelper.handleError(response.errorBody(), null, getActivity());
                }
            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                Log.v(Constants.LOG_TAG, "Sign up call finished with error");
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
