package com.rensavia.pickmystyle.ui.fragments;

import android.support.v4.app.Fragment;

import com.rensavia.pickmystyle.helpers.GAHelper;

import io.realm.Realm;

/**
 * Base of the app's fragments: a Realm kept open for the fragment's lifetime, and the screen view
 * tracked with the name the subclass gives, each time the screen shows.
 */
public abstract class BaseFragment extends Fragment {

    private Realm mRealm;

    /**
     * The screen name tracked when the fragment shows, or null for none.
     */
    protected abstract String getScreenNameForGA();

    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = getScreenNameForGA();
        if (screenName != null) {
            GAHelper.trackScreenView(getActivity(), screenName);
        }
    }

    @Override
    public void onDestroy() {
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        super.onDestroy();
    }
}
