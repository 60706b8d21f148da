package com.rensavia.pickmystyle.permission;

/**
 * The callback for a permission request. It is fired either if permission is approved or denied.
 */
public abstract class PermissionCallback {
    /**
     * Called when storage access is already held or has just been granted.
     */
    public abstract void storagePermissionReceived();
    /**
     * Called when the request is denied, or when it ends with no result.
     */
    public abstract void storagePermissionRejected();
}
