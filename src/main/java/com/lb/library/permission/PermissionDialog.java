/*
 * Sends the user to a settings-dialog activity and delivers its result to the calling activity
 * under a chosen request code. The Builder collects the activity, dialog params and request code.
 * build wraps the params in a PermissionDialogRequest with flags 0, and show starts the holder
 * activity for a result.
 */
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.PermissionHelper;

/**
 * Asks the user to allow the permissions in the app's settings, through
 * AppSettingsDialogHolderActivity; its result comes back to the activity under the request code.
 */
public class PermissionDialog {

    private final Activity activity;
    private final PermissionDialogRequest request;
    private final int requestCode;

    private PermissionDialog(Builder builder) {
        activity = builder.activity;
        request = new PermissionDialogRequest(builder.params, 0);
        requestCode = builder.requestCode;
    }

    public void show() {
        activity.startActivityForResult(AppSettingsDialogHolderActivity.createIntent(activity, request), requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private PermissionHelper.PermissionRequest params;
        /**
         * Stays 0 when setRequestCode isn't called, and params stays null when setDialogParams
         * isn't called.
         */
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(PermissionHelper.PermissionRequest params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
