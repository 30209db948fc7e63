/*
 * Drives AppSettingsDialogHolderActivity under Robolectric. Without a request in its intent it
 * cancels and finishes. With a request, built through createIntent from a default
 * PermissionRequest, it shows a dialog whose positive button opens this app's system details
 * settings and forwards their result. The negative button cancels, and the dialog is shown again
 * after the activity is recreated. After a click the main looper is idled, so posted work has run
 * before the asserts.
 */
package com.lb.library.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.lb.library.TransientStore;
import com.lb.library.dialog.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsDialogHolderActivityTest {

    /**
     * setup runs the whole start-up, so anything shown while the activity starts is already up
     * when this returns.
     */
    private AppSettingsDialogHolderActivity start(Intent intent) {
        return Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, intent).setup().get();
    }

    /** The intent that PermissionDialog starts the activity with, holding a default request. */
    private Intent withRequest() {
        Context context = RuntimeEnvironment.getApplication();
        PermissionHelper.PermissionRequest request = PermissionHelper.PermissionRequest.create(context);
        return AppSettingsDialogHolderActivity.createIntent(context, new PermissionDialogRequest(request, 0));
    }

    /**
     * The latest alert dialog is the one the fresh activity just showed; idling afterwards runs
     * whatever the click posted.
     */
    private AppSettingsDialogHolderActivity pressed(int button) {
        AppSettingsDialogHolderActivity activity = start(withRequest());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutARequestItCancels() {
        // A request that another test left unshown must not count.
        TransientStore.get("AppSettingsDialogHolderActivity", true);
        AppSettingsDialogHolderActivity activity = start(new Intent(RuntimeEnvironment.getApplication(),
                AppSettingsDialogHolderActivity.class));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positiveOpensAppSettingsAndReturnsTheirResult() {
        AppSettingsDialogHolderActivity activity = pressed(DialogInterface.BUTTON_POSITIVE);

        // The settings screen is started for a result so the activity can pass that result on.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Uri.fromParts here yields package: followed by this app's package name.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        Intent data = new Intent();
        // Stands in for the settings screen returning OK with this intent.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, data);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // assertSame checks that the very same intent object is passed on.
        assertSame(data, shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void negativeCancels() {
        AppSettingsDialogHolderActivity activity = pressed(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDialogIsShownAgainAfterRecreation() {
        ActivityController<AppSettingsDialogHolderActivity> controller = Robolectric.buildActivity(
                AppSettingsDialogHolderActivity.class, withRequest()).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // recreate destroys the activity and builds a new one, as on a configuration change.
        controller.recreate();

        assertFalse(controller.get().isFinishing());
        // A different dialog instance shows it was built anew for the new activity, not carried
        // over.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
