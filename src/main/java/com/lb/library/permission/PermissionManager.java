/*
 * Checks runtime permissions, asks for them and sorts the answers for callbacks.
 * requestPermissions may first show the PermissionHelper rationale dialog, whose buttons either
 * ask Android or report a denial to the activity. The activity's own result handler should forward
 * here. onRequestPermissionsResult splits the answers into granted and denied lists and calls each
 * PermissionCallback receiver once.
 */
package com.lb.library.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    public interface PermissionCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Stops at the first permission that is not granted; with no permissions it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks Android for the permissions. Where Android says that a rationale should be shown, the
     * request's dialog comes first: its positive button asks Android, its negative button reports
     * the permissions as denied to the activity.
     */
    public static void requestPermissions(final PermissionRequestBuilder request) {
        boolean rationale = false;
        for (String perm : request.permissions) {
            // OR keeps any true, so the dialog appears when any one permission wants a rationale.
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(request.activity, perm);
        }
        if (!rationale) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        // These listeners replace any the caller set on params, and params must be set on the
        // request for this branch to work.
        request.params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            }
        };
        request.params.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity hears of the refusal only if it implements PermissionCallback, and
                // then gets every requested permission as denied.
                if (request.activity instanceof PermissionCallback) {
                    ((PermissionCallback) request.activity).onPermissionsDenied(request.requestCode,
                            Arrays.asList(request.permissions));
                }
            }
        };
        PermissionHelper.show(request.activity, request.params);
    }

    /**
     * Hands the outcome to each receiver that is a PermissionCallback: granted when all were
     * granted, else denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // grantResults is read at the same index as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallback) {
                // Example: perms [CAMERA, STORAGE] with results [granted, denied] give
                // onPermissionsDenied(code, [STORAGE]) and no granted call. Empty arrays leave
                // both lists empty, which counts as granted.
                if (denied.isEmpty()) {
                    ((PermissionCallback) receiver).onPermissionsGranted(requestCode, granted);
                } else {
                    ((PermissionCallback) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
