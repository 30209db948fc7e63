/*
 * Shows a permission dialog for a PermissionDialogRequest handed over through TransientStore, and
 * relays the outcome to whoever started this activity. createIntent stores the request under a
 * fixed key. onCreate reads it back and points both dialog buttons at onClick. The positive button
 * opens the system details screen for this app's package, and that screen's result becomes this
 * activity's result. The negative button cancels. onSaveInstanceState stores the request again so
 * that a recreated instance can restore it in onCreate.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lb.library.TransientStore;
import com.lb.library.dialog.ActivityDialogHelper;
import com.lb.library.dialog.PermissionHelper;

/**
 * Activity that displays the app settings dialog.
 */
public class AppSettingsDialogHolderActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * The request restored in onCreate; it is put back into TransientStore whenever the instance
     * state is saved.
     */
    private PermissionDialogRequest settings;
    /**
     * Flags taken from the request and added to the settings intent when the positive button is
     * pressed.
     */
    private int intentFlags;

    /**
     * The request travels through TransientStore under a single fixed key rather than as an intent
     * extra, so a later call replaces a request that no activity has read yet.
     */
    public static Intent createIntent(Context context, PermissionDialogRequest settings) {
        Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
        TransientStore.put("AppSettingsDialogHolderActivity", settings);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the settings screen returns is forwarded unchanged as this activity's result,
        // and the activity then closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss existing dialog
        ActivityDialogHelper.dismiss(this);
        // Only the positive and negative buttons are wired to this listener; any other button
        // value throws.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // Create app settings intent
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(intentFlags);
                // The request code is not checked in onActivityResult, so any result that comes
                // back ends this activity.
                startActivityForResult(intent, 7534);
                break;
            case Dialog.BUTTON_NEGATIVE:
                // User canceled the dialog.
                // Result canceled
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                throw new IllegalStateException("Unknown button type: " + which);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the request held for this activity
        settings = (PermissionDialogRequest) TransientStore.get("AppSettingsDialogHolderActivity", true);
        // With no stored request, for example when the activity was started without createIntent,
        // it cancels and closes before any dialog is shown.
        if (settings == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        intentFlags = settings.getFlags();

        // Create dialog listener bound to this activity
        final PermissionHelper.PermissionRequest request = settings.getRequest();
        // Both buttons are routed to onClick, which dismisses the dialog before acting.
        request.positiveButtonListener = this;
        request.negativeButtonListener = this;

        // Show dialog
        PermissionHelper.show(this, request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed together with the activity so that it does not outlive its
        // window.
        ActivityDialogHelper.dismiss(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so that onCreate of a recreated instance finds the request under the
        // same key.
        TransientStore.put("AppSettingsDialogHolderActivity", settings);
        super.onSaveInstanceState(outState);
    }
}
