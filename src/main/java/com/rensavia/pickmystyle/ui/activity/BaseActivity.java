package com.rensavia.pickmystyle.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity of the app. Tracks whether the activity is paused, so that work finishing
 * in the background does not navigate away from a screen the user has left.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean mIsPaused;

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    public boolean isPaused() {
        return mIsPaused;
    }
}
