/*
 * Hosts the sign-up and login screens as fragments in one content frame, with the first fragment
 * chosen by an integer type passed in the starting intent. Callers open it through startActivity,
 * which launches it for a result. onCreate reads the type and hands the matching fragment to
 * switchFragment, which is also used later to replace the current fragment.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.ui.fragments.BaseFragment;
import com.rensavia.pickmystyle.ui.fragments.registration.FBLogInFragment;
import com.rensavia.pickmystyle.ui.fragments.registration.FBSignUpFragment;
import com.rensavia.pickmystyle.ui.fragments.registration.LogInFragment;
import com.rensavia.pickmystyle.ui.fragments.registration.SignUpFragment;

public class RegistrationActivity extends BaseActivity {
    /**
     * Set in onCreate; switchFragment and getCurrentFragment depend on it, so neither may run
     * before onCreate.
     */
    FragmentManager manager;

    /**
     * Values for EXTRA_TYPE that onCreate maps to one starting fragment each; the two Facebook
     * sign-up types share FBSignUpFragment in different modes.
     */
    public static final int TYPE_SIGN_UP = 1000;
    public static final int TYPE_LOGIN = 1001;
    public static final int TYPE_FB_LOGIN = 1002;
    public static final int TYPE_FB_SIGN_UP_NORMAL = 1003;
    public static final int TYPE_FB_SIGN_UP_EMAIL = 1004;
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Launches with startActivityForResult, so the result this activity sets is delivered to the
     * caller's onActivityResult under requestCode.
     */
    public static void startActivity(Activity context, int type, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, RegistrationActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        manager = getSupportFragmentManager();

        // A missing or unrecognised type opens SignUpFragment, the same as TYPE_SIGN_UP.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SIGN_UP);
        BaseFragment fragment;
        switch (type) {
            case TYPE_LOGIN:
                fragment = new LogInFragment();
                break;
            case TYPE_FB_LOGIN:
                fragment = new FBLogInFragment();
                break;
            case TYPE_FB_SIGN_UP_NORMAL:
                fragment = FBSignUpFragment.getInnstance(FBSignUpFragment.TYPE_NORMAL);
                break;
            case TYPE_FB_SIGN_UP_EMAIL:
                fragment = FBSignUpFragment.getInnstance(FBSignUpFragment.TYPE_EMAIL_NOT_FOUND);
                break;
            default:fragment = new SignUpFragment();
        }

        // Added without back stack or animation, so pressing back on this first screen leaves the
        // activity instead of showing an empty frame.
        switchFragment(fragment, false, false);
    }

    /**
     * Switches fragment .Accepts fragment and a boolean weather to add to back stack or not.
     *
     * @param fragment
     * @param addToBackStack
     */
    public void switchFragment(BaseFragment fragment, boolean addToBackStack) {
        switchFragment(fragment, addToBackStack, true);
    }

    public void switchFragment(BaseFragment fragment, boolean addToBackStack, boolean showAniamtion) {
        Fragment mCurrFragment = getCurrentFragment();
        // Matches by simple class name, ignoring case, so a request for the fragment class already
        // shown is dropped; for example a second FBSignUpFragment is ignored even when built with
        // another type.
        if (mCurrFragment != null && mCurrFragment.getClass().getSimpleName().equalsIgnoreCase(fragment.getClass().getSimpleName())) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (showAniamtion)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.contentFrame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    Fragment getCurrentFragment() {
        // Returns null until the first transaction has been carried out.
        return manager.findFragmentById(R.id.contentFrame);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
