/*
 * Holds one runtime permission request. Its Builder assembles it, and PermissionManager, in the
 * same package, reads it field by field.
 */
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.PermissionHelper;

/**
 * A runtime permission request: the activity that asks, its request code, the permissions and the
 * rationale dialog's params.
 */
public class PermissionRequestBuilder {

    final Activity activity;
    final int requestCode;
    final String[] permissions;
    /**
     * Null unless setDialogParams was called; PermissionManager needs it whenever a rationale is
     * due.
     */
    final PermissionHelper.PermissionRequest params;

    private PermissionRequestBuilder(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        // The array is kept as given, so later changes to it by the caller show up here.
        permissions = builder.permissions;
        params = builder.params;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private PermissionHelper.PermissionRequest params;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogParams(PermissionHelper.PermissionRequest params) {
            this.params = params;
            return this;
        }

        public PermissionRequestBuilder build() {
            return new PermissionRequestBuilder(this);
        }
    }
}
