/*
 * Robolectric tests for the start screen's consent and permission flow. On the first start a
 * notice offers Agree and Refuse. Refuse finishes the activity, while Agree removes the notice and
 * asks for three permissions under request code 100, or shows a rationale dialog first. Agreement
 * carries over to later activity instances in the same test, so a second start skips the notice.
 * Once permissions are granted, the outcome depends on the all-files access mode: without it, a
 * system settings screen comes first; with it, the library opens after a wait. Denied permissions
 * lead to a settings dialog, and a cancelled result from it finishes the activity.
 */
package org.melrodex.ui.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import books.ebook.pdf.reader.R;

import com.lb.library.permission.AppSettingsDialogHolderActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Order matters: the requested array is compared against it element by element, and the denied
     * results are given in the same order.
     */
    private static final String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET" };

    /**
     * One Application for the whole test, so granted permissions, app-op modes and the stored
     * agreement apply to every activity started in it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * While the notice shows, this container holds it as its only child; after agreeing it is
     * empty.
     */
    private ViewGroup notice(Activity activity) {
        return activity.findViewById(R.id.privacy_policy_container);
    }

    /**
     * Searches only the direct children of the notice view for a Button whose text equals the
     * word, and fails with an AssertionError when none does.
     */
    private void press(Activity activity, String word) {
        ViewGroup notice = (ViewGroup) notice(activity).getChildAt(0);
        for (int i = 0; i < notice.getChildCount(); i++) {
            if (notice.getChildAt(i) instanceof Button && word.equals(((Button) notice.getChildAt(i)).getText().toString())) {
                notice.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + word);
    }

    /** Agrees on the first start, with the permissions and all-files access as given. */
    private WelcomeActivity agreed(boolean granted, boolean allFiles) {
        // Without this grant the activity has to request the permissions itself.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        ShadowEnvironment.addExternalDir(app.getFilesDir() + "/storage");
        // The all-files mode is set for this app's uid and package: MODE_ALLOWED lets the library
        // open without the settings screen, while MODE_ERRORED sends the user there first.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allFiles ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        WelcomeActivity activity = start();
        press(activity, "Agree");
        return activity;
    }

    @Test
    public void firstStartShowsTheNoticeAndRefuseFinishes() {
        WelcomeActivity activity = start();
        assertEquals(1, notice(activity).getChildCount());

        press(activity, "Refuse");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeRequestsThePermissions() {
        WelcomeActivity activity = agreed(false, false);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(0, notice(activity).getChildCount());
    }

    @Test
    public void aRationaleComesFirstAndItsButtonsAskOrDeny() {
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        WelcomeActivity activity = agreed(false, false);
        // With a rationale due for every permission, a dialog comes first and no request is made
        // yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A second instance skips the notice because the agreement was kept, and it shows the
        // rationale dialog again; its negative button opens the settings dialog holder instead of
        // requesting.
        WelcomeActivity second = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(second).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void secondStartSkipsTheNotice() {
        agreed(false, false);

        WelcomeActivity second = start();

        assertEquals(0, notice(second).getChildCount());
        assertEquals(100, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAllFilesAccessTheSettingsResultOpensTheLibrary() {
        WelcomeActivity activity = agreed(true, false);

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.ANDROID_R, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Even a cancelled result from the settings screen opens the library and finishes the
        // welcome screen.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertEquals(RecentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAllFilesAccessTheLibraryOpensAfterTheWait() {
        WelcomeActivity activity = agreed(true, true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Nothing has started after 1400 ms but the library has by 1500 ms, which pins the delay
        // to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(RecentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsOpenTheSettingsDialogAndStillMissingFinishes() {
        WelcomeActivity activity = agreed(false, false);
        // One denied result per entry in PERMISSIONS, in the same order.
        int[] denied = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED };

        // Delivered by hand, as the shadow does not answer a permission request by itself.
        activity.onRequestPermissionsResult(100, PERMISSIONS, denied);

        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, dialog.requestCode);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // One dialog only: what is left is the request to Android.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(activity.isFinishing());
        // The permissions are still not granted when the dialog returns, so the activity finishes.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }
}
