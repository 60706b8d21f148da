package com.rensavia.pickmystyle.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Helps with requesting permissions.
 */
public class PermissionHelper {
    /**
     * Exactly one of mActivity and mFragment is set, depending on which constructor was used.
     */
    private PermissionCallback mPermissionCallback;
    private FragmentActivity mActivity;
    private Fragment mFragment;

    /**
     * Results with any other request code are ignored by handleOnRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 8;

    public PermissionHelper(@NonNull FragmentActivity activity, @NonNull PermissionCallback permissionCallback) {
        mActivity = activity;
        init(permissionCallback);
    }

    public PermissionHelper(@NonNull Fragment fragment, @NonNull PermissionCallback permissionCallback) {
        mFragment = fragment;
        init(permissionCallback);
    }

    private void init(PermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
    }

    /**
     * Checks and requests permission to store to external storage.
     * The result of this call will pass the result into the {@link PermissionCallback}.
     */
    public void getStoragePermission() {
        // A fragment-based helper takes its context from the fragment's host activity.
        Context context = mActivity;
        if (context == null) {
            context = mFragment.getActivity();
        }

        // If the permission is already held, the callback fires synchronously before this method
        // returns.
        if (!hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mActivity != null) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                // Requesting through the fragment delivers the result to the fragment's
                // onRequestPermissionsResult, which must forward it here.
                mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            mPermissionCallback.storagePermissionReceived();
        }
    }

    private boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so no runtime check is made and
        // true is returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles the requesting of a permission. This must be added to the onRequestPermissionsResult of the activity.
     *
     * @param requestCode  {@link #MY_PERMISSIONS_REQUEST_STORAGE} should be passed in here. Determines if the handler should process the request.
     * @param permissions  permission The requested permission. Never null.
     * @param grantResults The grant result for the corresponding permission which is either
     *                     {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    public void handleOnRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // Only one permission is ever requested, so only the first result matters. An
                // empty array means the request was interrupted and counts as a rejection.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionCallback.storagePermissionReceived();
                } else {
                    mPermissionCallback.storagePermissionRejected();
                }
            }
            break;
        }
    }
}
