/*
 * Collects username, email, password, birth year, gender, country and acceptance of the terms,
 * checks them locally, then sends a sign-up request. On success it stores the profile and token
 * and finishes the host activity with RESULT_OK, as login does. initViews fills both spinners with
 * a hint item at position 0, preselects a detected country and builds the checkbox text with two
 * clickable links. The spinner listeners write selectedGender and selectedCountry, which
 * canProceed checks and signUpUser reads. signUpUser runs only after canProceed returns true,
 * which ensures selectedCountry is not null when its code is read.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * User can sign up for the app- by creating an account
 */
public class SignUpFragment extends BaseFragment {

    EditText etUsername;
    EditText etEmail;
    EditText etPassword;
    EditText etYear;
    Spinner spGender;
    Spinner spCountry;
    CheckBox cbPrivacy;
    View pbBar;
    /**
     * Null while the hint is selected, otherwise the literal "Female" or "Male" that is sent to
     * the server.
     */
    String selectedGender;
    /**
     * Null while the hint item is selected, otherwise the chosen Country whose code is sent with
     * the request.
     */
    Country selectedCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        pbBar = v.findViewById(R.id.pbBar);
        etUsername = (EditText) v.findViewById(R.id.etUsername);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etPassword = (EditText) v.findViewById(R.id.etPassword);
        etYear = (EditText) v.findViewById(R.id.etYear);
        spGender = (Spinner) v.findViewById(R.id.spGender);
        spCountry = (Spinner) v.findViewById(R.id.spCountry);
        Button btnStart = (Button) v.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No toast is needed here because canProceed reports each problem itself through
                // field errors or a toast.
                if (canProceed()) {
                    signUpUser();
                }

            }
        });

        // The list index equals the spinner position, so onItemSelected can read genders directly;
        // for example position 2 gives "Male".
        ArrayList<String> genders = new ArrayList<>();
        genders.add(getString(R.string.hint_gender));
        genders.add("Female");
        genders.add("Male");


        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_view, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(genderAdapter);
        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //here the hint message is at the first position
                if (position == 0) {
                    selectedGender = null;
                } else {
                    selectedGender = genders.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Looked up by country code further down, and its values() iteration order becomes the
        // spinner order after the hint.
        Map<String, Country> countryMap = Country.getCountryData(getActivity());

        ArrayAdapter<Country> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_view, new ArrayList<Country>());
        // A placeholder Country with a null code and index -1 holds the hint text at position 0,
        // and ArrayAdapter shows every item through its toString().
        countryAdapter.add(new Country(null, getString(R.string.hint_country), -1));
        countryAdapter.addAll(countryMap.values());
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(countryAdapter);
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //here the hint message is at the first position. Everything else is one position off their index in the country map
                if (position == 0) {
                    selectedCountry = null;
                } else {
                    ArrayAdapter<Country> adapter = (ArrayAdapter) parent.getAdapter();
                    // Reading the item from the adapter maps the position straight to a Country,
                    // so the offset caused by the hint never has to be computed.
                    selectedCountry = adapter.getItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // set the selected country
        String detectedCode = Country.getDetectedCountryCode(getActivity());
        // +1 due to the hint
        if (!Utils.isEmptyOrNull(detectedCode)) {
            // Selecting by getMapIndex() + 1 assumes each country's map index equals its position
            // in values() iteration; for example map index 0 gives spinner position 1, which the
            // listener then stores as selectedCountry.
            spCountry.setSelection(countryMap.get(detectedCode).getMapIndex() + 1);
        }

        //setup the privacy policy text with a custom font and clickable

        cbPrivacy = (CheckBox) v.findViewById(R.id.cbPrivacy);
        // Loads the font by its asset path through TypefaceHelper and applies it to the checkbox
        // text.
        cbPrivacy.setTypeface(TypefaceHelper.get(getActivity(), "fonts/GeosansLight.ttf"));
        // Starts unchecked so the terms must be accepted again each time this view is created.
        cbPrivacy.setChecked(false);
        String term1 = getString(R.string.terms1);
        String term2 = getString(R.string.terms2);
        String term3 = getString(R.string.terms3);
        String term4 = getString(R.string.terms4);

        // The whole of term2 becomes one link that opens the terms URL in WebViewActivity, and
        // term4 below gets the same treatment for the privacy URL.
        Spannable spanTerms = Spannable.Factory.getInstance().newSpannable(term2);
        spanTerms.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View widget) {
                                  WebViewActivity.startActivity(getActivity(), Constants.URL_TERMS);
                              }
                          }
                , 0, term2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        Spannable spanPrivacy = Spannable.Factory.getInstance().newSpannable(term4);
        spanPrivacy.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    WebViewActivity.startActivity(getActivity(), Constants.URL_PRIVACY);
                                }
                            }
                , 0, term4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        // The text reads term1, the terms link, term3, then the privacy link, in that order.
        cbPrivacy.setText(TextUtils.concat(term1, spanTerms, term3, spanPrivacy));
        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        cbPrivacy.setMovementMethod(LinkMovementMethod.getInstance());


    }


    private void signUpUser() {
        pbBar.setVisibility(View.VISIBLE);
        // The arguments must follow the userSignUp order of email, username, year, country code,
        // password, gender. Email, username and password are trimmed, while the year is sent as
        // typed.
        APIInterface.getRestClient().userSignUp(etEmail.getText().toString()
                .trim(), etUsername.getText().toString()
                .trim(), etYear.getText().toString(), selectedCountry.getCode(), etPassword.getText().toString()
                .trim(), selectedGender).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                if (response.isSuccessful()) {
                    Log.v(Constants.LOG_TAG, "Sign up call finished");
                    pbBar.setVisibility(View.GONE);
                    // This mirrors login, storing the profile and token before the activity
                    // finishes with RESULT_OK.
                    ProfileManager.setupProfileInfo(response.body().getProfile(), response.body().getToken());
                    // Skipped when the fragment is already detached and getActivity returns null.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                } else {
                    // The error body goes to the helper with a null throwable, and onFailure below
                    // passes the reverse.
                    pbBar.setVisibility(View.GONE);
                    RetrofitErrorHelper.handleError(response.errorBody(), null, getActivity());
                }
            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                pbBar.setVisibility(View.GONE);
                RetrofitErrorHelper.handleError(null, t, getActivity());
            }

        });

    }


    /**
     * Every text field is checked even after one fails, so all invalid fields show their errors at
     * once.
     */
    private boolean canProceed() {
        boolean canProceed = true;
        if (VerificationHelper.isInValidUsername(etUsername.getText().toString())) {
            canProceed = false;
            etUsername.setError(getString(R.string.valid_username));
        }
        if (VerificationHelper.isInValidEmail(etEmail.getText().toString())) {
            canProceed = false;
            etEmail.setError("Enter email");
        }
        if (Utils.isEmptyOrNull(etPassword.getText().toString())) {
            canProceed = false;
            etPassword.setError("Setup a password");
        }
        // Integer.parseInt runs only in the else branch, after isYearValid has accepted the text;
        // a computed age of 12 then fails the minimum of 13.
        if (!DateHelper.isYearValid(etYear.getText().toString())) {
            canProceed = false;
            etYear.setError("Enter Year of Birth");
        } else if (ProfileDataHelper.getAge(Integer.parseInt(etYear.getText().toString())) < 13) {
            canProceed = false;
            etYear.setError("You must be min of 13 years to sign up.");
        }


        // The "&& canProceed" guards make the gender, country and terms checks run only once all
        // fields are valid, and since each failure clears canProceed, at most one toast appears
        // per tap.
        if (Utils.isEmptyOrNull(selectedGender) && canProceed) {
            canProceed = false;
            Toast.makeText(getActivity(), "Please select a gender", Toast.LENGTH_SHORT).show();

        }
        if (selectedCountry == null && canProceed) {
            canProceed = false;
            Toast.makeText(getActivity(), "Please select a country", Toast.LENGTH_SHORT).show();

        }
        if (!cbPrivacy.isChecked() && canProceed) {
            canProceed = false;
            Toast.makeText(getActivity(), "Please accept our T&C to continue", Toast.LENGTH_SHORT).show();

        }
        return canProceed;
    }


    /**
     * Supplies the analytics screen name that BaseFragment asks for through this override.
     */
    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_SIGN_UP;
    }
}
