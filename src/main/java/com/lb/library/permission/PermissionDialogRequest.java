/*
 * Pairs the dialog params with the settings intent flags in an immutable holder.
 */
package com.lb.library.permission;

import com.lb.library.dialog.PermissionHelper;

/**
 * What AppSettingsDialogHolderActivity shows: the dialog's params and the settings intent's flags.
 */
public class PermissionDialogRequest {

    private final PermissionHelper.PermissionRequest request;
    /**
     * Set once by the constructor; PermissionDialog passes 0 here.
     */
    private final int flags;

    public PermissionDialogRequest(PermissionHelper.PermissionRequest request, int flags) {
        this.request = request;
        this.flags = flags;
    }

    public PermissionHelper.PermissionRequest getRequest() {
        return request;
    }

    public int getFlags() {
        return flags;
    }
}
