/*
 * Sets up process-wide state once at startup: a static self reference, the private preferences
 * file, Branch, the default Realm configuration, the Facebook SDK and an analytics tracker. Other
 * code reaches these through the public static fields, which stay null until onCreate has run.
 */
package com.rensavia.pickmystyle;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.rensavia.pickmystyle.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class PickMyStyleApplication extends Application {

    public static PickMyStyleApplication mAppInstance;
    public static SharedPreferences mPreferences;
    public static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppInstance = this;
        mPreferences = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
        Branch.getAutoInstance(this);

        // When the stored schema no longer matches the models, the local database is deleted
        // instead of migrated, so cached data is rebuilt from the server.
        RealmConfiguration config = new RealmConfiguration.Builder(getApplicationContext())
                .deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);

        FacebookSdk.sdkInitialize(getApplicationContext());

        mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        mTracker.enableAdvertisingIdCollection(true);
    }
}
