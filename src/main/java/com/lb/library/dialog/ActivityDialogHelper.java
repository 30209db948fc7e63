package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the dialog shown for each activity, so that it can be dismissed with the activity.
 */
public class ActivityDialogHelper {

    /**
     * Weak keys let a finished activity be collected along with its entry.
     */
    private static final Map<Activity, Dialog> dialogs = new WeakHashMap<Activity, Dialog>();

    public static void show(Activity activity, Dialog dialog) {
        // At most one dialog per activity: the previous one is dismissed before the new one is
        // stored.
        dismiss(activity);
        dialogs.put(activity, dialog);
        dialog.show();
    }

    public static void dismiss(Activity activity) {
        Dialog dialog = dialogs.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
