/*
 * Collects static helpers, most of which read or write the application-wide preferences in
 * PickMyStyleApplication.mPreferences. Those helpers cover app-version change detection, the
 * logout reset, the first-launch flag, the camera file path, the share-prompt launch counter,
 * push-token state and refresh throttling. Among them, only isFirstLaunch checks whether the
 * preferences exist before using them. Others check connectivity, hide the keyboard, open the
 * store listing, email a copy of the Realm database, tint buttons and normalise links. Writes use
 * apply, so later reads in the same process see them at once.
 */
package com.rensavia.pickmystyle.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rensavia.pickmystyle.PickMyStyleApplication;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.manager.ProfileManager;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

public class Utils {
    public static boolean isEmptyOrNull(String text) {
        // Whitespace-only text counts as empty, e.g. "  " returns true.
        return text == null || text.trim().length() == 0;
    }

    private static int getAppVersionCode(Context context) {
        // Stays 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionCode;
    }
    public static void openAppInStore(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // Tries the store app's market scheme first and falls back to the web listing when no
            // activity can handle it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Reports true once per version increase and saves the new code; on first run the default -1
     * is lower than any code. E.g. saved 7, current 8 gives true and stores 8, and the next call
     * gives false. A lower current code returns false and leaves the saved value as it is.
     */
    public static boolean isAppUpdate(final Context context) {
        int savedVersionCode = PickMyStyleApplication.mPreferences.getInt(Constants.PREFS_SAVED_APP_VERSION, -1);
        boolean isUpdate = false;
        int currentVersionCode = getAppVersionCode(context);
        if (currentVersionCode > savedVersionCode) {
            PickMyStyleApplication.mPreferences.
                    edit().
                    putInt(Constants.PREFS_SAVED_APP_VERSION, currentVersionCode)
                    .apply();
            isUpdate = true;
        }

        return isUpdate;
    }

    public static void logOut(final Context context) {
        ProfileManager.getInstance().setCurrentUserProfile(null);
        ProfileManager.getInstance().setToken(null);

        // Clearing removes every key, including the launch counter and the token flags; the saved
        // version is then written back so the next isAppUpdate does not report an update.
        PickMyStyleApplication.mPreferences.edit().clear().apply();
        PickMyStyleApplication.mPreferences.
                edit().
                putInt(Constants.PREFS_SAVED_APP_VERSION, getAppVersionCode(context)).
                apply();

        // Sets the first-launch flag to false so isFirstLaunch returns false after logout, because
        // the clear would otherwise restore its default of true.
        setFirstLaunch();
    }

    public static boolean isFirstLaunch() {
        // Returns false while the preferences are not yet set; with no stored flag the default
        // true marks a first launch.
        if (PickMyStyleApplication.mPreferences == null) {
            return false;
        }
        return PickMyStyleApplication.mPreferences.getBoolean(Constants.PREFS_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch() {
        PickMyStyleApplication.mPreferences.edit().putBoolean(Constants.PREFS_FIRST_LAUNCH, false).apply();
    }

    public static void saveCameraImageFilePath(String filePath) {
        PickMyStyleApplication.mPreferences.edit().putString(Constants.PREFS_CAMERA_FILE_PATH, filePath).apply();
    }

    public static String getCameraImageFilePath() {
        return PickMyStyleApplication.mPreferences.getString(Constants.PREFS_CAMERA_FILE_PATH, null);
    }

    private static int getLaunchCount() {
        return PickMyStyleApplication.mPreferences.getInt(Constants.PREFS_LAUNCH_COUNT, 0);
    }

    private static void appLaunched() {
        int count = getLaunchCount();
        count++;
        PickMyStyleApplication.mPreferences.edit().putInt(Constants.PREFS_LAUNCH_COUNT, count).apply();
    }

    public static void remindLaterForShare(final boolean remindLater) {
        PickMyStyleApplication.mPreferences.edit().putBoolean(Constants.PREFS_REMIND_LATER_FOR_SHARE, remindLater).apply();

    }

    /**
     * Each call counts a launch only while remind-later is on, which it is by default. E.g. a
     * stored count of 19 becomes 20, and 20 % 20 == 0 gives true. After remindLaterForShare(false)
     * the count stops and the result is always false.
     */
    public static boolean showSharePrompt() {
        boolean remindLater = PickMyStyleApplication.mPreferences.getBoolean(Constants.PREFS_REMIND_LATER_FOR_SHARE, true);
        if (remindLater) {
            appLaunched();
            return getLaunchCount() % Constants.PROMPT_SHARE_COUNT == 0;
        }

        return false;
    }

    public static boolean isTokenSentToServer() {
        return PickMyStyleApplication.mPreferences.getBoolean(Constants.PREFS_SENT_TOKEN_TO_SERVER, false);

    }

    public static void tokenSentToServer(boolean isSent) {
        PickMyStyleApplication.mPreferences.edit().putBoolean(Constants.PREFS_SENT_TOKEN_TO_SERVER, isSent).apply();
    }

    public static void saveGCMToken(String token) {
        PickMyStyleApplication.mPreferences.edit().putString(Constants.PREFS_DEVICE_TOKEN, token).apply();
    }

    public static String getGCMToken() {
        return PickMyStyleApplication.mPreferences.getString(Constants.PREFS_DEVICE_TOKEN, null);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected; no active network gives
        // false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void hideKeyboard(FragmentActivity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void saveLastRefreshTime() {
        // Stamps the current wall-clock time, which shouldRefresh compares against.
        saveLastRefreshTime(System.currentTimeMillis());
    }

    private static void saveLastRefreshTime(long timestamp) {
        PickMyStyleApplication.mPreferences.edit().putLong(Constants.PREFS_LAST_REFRESH_TIME, timestamp).apply();
    }

    /**
     * A missing stamp reads as 0, so the result is true until one is saved. E.g. saved at 10:00
     * gives false at 10:29 and true from 10:30. A clock earlier than the stamp gives a negative
     * difference and false.
     */
    public static boolean shouldRefresh() {
        long lastRefreshTime = PickMyStyleApplication.mPreferences.getLong(Constants.PREFS_LAST_REFRESH_TIME, 0);
        long currentTimeStamp = System.currentTimeMillis();
        long refreshInterval = 30 * 60 * 1000; //30 minutes
        return (currentTimeStamp - lastRefreshTime) >= refreshInterval;
    }

    /**
     * Copies the default Realm into export.realm in the external cache directory and offers it as
     * an attachment through a share chooser.
     */
    public static void exportDatabase(Context context) {

        // init realm
        Realm realm = Realm.getDefaultInstance();

        // get or create an "export.realm" file
        File exportRealmFile = null;
        try {
            exportRealmFile = new File(context.getExternalCacheDir(), "export.realm");

            // if "export.realm" already exists, delete
            exportRealmFile.delete();

            // copy current realm to "export.realm"
            realm.writeCopyTo(exportRealmFile);


        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy is not offered; the user is told instead.
            realm.close();
            Toast.makeText(context, R.string.error_issue, Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs once the copy succeeded, which balances Realm.getDefaultInstance().
        realm.close();

        // init email intent and add export.realm as attachment
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"YOUR MAIL"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "YOUR SUBJECT");
        intent.putExtra(Intent.EXTRA_TEXT, "YOUR TEXT");
        Uri u = Uri.fromFile(exportRealmFile);
        intent.putExtra(Intent.EXTRA_STREAM, u);

        // start email intent
        context.startActivity(Intent.createChooser(intent, "YOUR CHOOSER TITLE"));
    }

    public static void setBackgroundTint(ImageButton imagebutton, @ColorRes int color, Context context) {
        // The colour resource becomes a single colour used for every view state.
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, color));
        // Only on API 21 exactly, and only for AppCompat buttons, is the support tint setter used;
        // every other case goes through ViewCompat.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && imagebutton instanceof AppCompatImageButton)
            ((AppCompatImageButton) imagebutton).setSupportBackgroundTintList(tint);
        else
            ViewCompat.setBackgroundTintList(imagebutton, tint);
    }

    public static void setBackgroundTint(Button button, @ColorRes int color, Context context) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, color));
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && button instanceof AppCompatButton)
            ((AppCompatButton) button).setSupportBackgroundTintList(tint);
        else
            ViewCompat.setBackgroundTintList(button, tint);
    }

    public static String cleanUpLink(String link) {
        String finalURL;
        if (!link.startsWith("www.") && !link.startsWith("http://") && !link.startsWith("https://")) {
            finalURL = "www." + link;
        } else {
            finalURL = link;
        }

        if (!finalURL.startsWith("http://") && !finalURL.startsWith("https://")) {
            finalURL = "http://" + finalURL;
        }

        return finalURL;
    }

}
