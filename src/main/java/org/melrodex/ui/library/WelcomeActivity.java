/*
 * Runs the startup screen as a chain of gates. It sets full-screen mode and shows the privacy
 * policy if needed. Agreeing leads to checkPermissions, which requests any missing runtime
 * permissions and sends denials to a follow-up dialog. Once all permissions are held, showAd may
 * send the user to the all-files-access settings screen on Android R and later. Otherwise it
 * waits, runs StartupHelper.proceed and opens RecentActivity. Results come back through
 * onPermissionsGranted, onPermissionsDenied and onActivityResult, and each of these re-enters the
 * chain or finishes.
 */
package org.melrodex.ui.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import books.ebook.pdf.reader.R;

import com.ijoysoft.privacy.PrivacyPolicyCallback;
import com.ijoysoft.privacy.PrivacyPolicyHelper;
import com.ijoysoft.privacy.PrivacyPolicyParams;
import com.lb.library.dialog.PermissionHelper;
import com.lb.library.permission.PermissionDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequestBuilder;

import java.util.List;

import org.emdev.startup.StartupHelper;

public class WelcomeActivity extends Activity implements PermissionManager.PermissionCallback {

    /**
     * Given to the permission request builder and to the denial dialog, so onActivityResult can
     * recheck the whole permission set for that result.
     */
    private final int REQUEST_CODE = 100;
    /**
     * All three permissions are always checked together, so one missing permission counts as not
     * granted.
     */
    private String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET" };
    /**
     * Request code for the all-files-access settings screen; onActivityResult opens RecentActivity
     * for it.
     */
    public final static int ANDROID_R = 200;
    /**
     * Holds the delayed start that showAd posts; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds before proceeding, which is 1.5 seconds.
     */
    private static final int WAIT_TIME = 1500;

    private void checkPermissions() {
        // StartupHelper is initialised before either branch, so it is ready before showAd later
        // calls StartupHelper.proceed.
        StartupHelper.init(getApplicationContext());
        if (!PermissionManager.hasPermissions(this, permissions)) {
            PermissionRequestBuilder.Builder builder = new PermissionRequestBuilder.Builder(this, REQUEST_CODE, permissions);
            builder.setDialogParams(getCommenMaterialParams(this));
            PermissionManager.requestPermissions(builder.build());
        } else {
            showAd();
        }
    }

    private void showAd() {
        // Without all-files access on Android R or later, the user is sent to settings, and the
        // return skips the delayed start, so the flow continues only in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The data URI is "package:" followed by this app's package name, so the settings
                // screen opens for this app alone.
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, ANDROID_R);
            } catch (Exception e) {
                // If starting the app-specific screen throws, the general all-files-access screen
                // is opened with the same request code.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, ANDROID_R);
            }
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // StartupHelper.proceed receives the launch as a callback, so RecentActivity opens
                // only when that callback runs.
                StartupHelper.proceed(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this,
                                RecentActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                        // Finishing removes the welcome screen, so going back does not return to
                        // it.
                        WelcomeActivity.this.finish();
                    }
                });
            }
        }, WAIT_TIME);
    }

    private void showPrivacyPolicy() {
        // When the policy does not need to be shown, the flow goes straight to the permission
        // check.
        if (PrivacyPolicyHelper.shouldShowPolicy(this)) {
            PrivacyPolicyHelper.showPolicy(this, findViewById(R.id.privacy_policy_container), true, getResources().getColor(R.color.colorPrimary), new PrivacyPolicyCallback() {
                @Override
                public PrivacyPolicyParams getPrivacyPolicyParams() {
                    PrivacyPolicyParams params = new PrivacyPolicyParams();
                    params.setChinesePolicyUrl("https://policy.example/reader/AppPrivacy_cn.txt");
                    params.setPolicyUrl("https://policy.example/reader/AppPrivacy.txt");
                    return params;
                }

                @Override
                public void onAgree() {
                    checkPermissions();
                }

                public void onRefuse() {
                    // Refusing the policy closes the activity without requesting any permissions.
                    finish();
                }
            });
        } else {
            checkPermissions();
        }
    }

    /**
     * Builds the shared dialog styling that is used by both the permission request and the denial
     * dialog.
     */
    public PermissionHelper.PermissionRequest getCommenMaterialParams(Context context) {
        PermissionHelper.PermissionRequest params = PermissionHelper.PermissionRequest.create(context);
        params.background = context.getResources().getDrawable(R.drawable.dialog_backgtound);
        params.fullWidth = true;
        params.positiveButtonColor = params.negativeButtonColor = context.getResources().getColor(R.color.dialog_button);
        params.backgroundColor = context.getResources().getColor(R.color.day_read_text_back);

        params.messageColor = context.getResources().getColor(R.color.dialog_msg);
        return params;
    }

    @SuppressLint("NewApi")
    protected void hideNavigationBarAndFullScreen() {
        int visibility;
        // KitKat and later get translucent bars plus immersive full-screen flags, while older
        // versions only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar and translucent navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The PermissionDialog built in onPermissionsDenied returns here; if permissions are still
        // missing, this falls through to finish().
        case REQUEST_CODE:
            if (PermissionManager.hasPermissions(this, permissions)) {
                showAd();
                return;
            }
            break;
        // The settings screen's result is not checked here: RecentActivity opens, and the break
        // then finishes this activity.
        case ANDROID_R:
            startActivity(new Intent(this, RecentActivity.class));
            break;
        // Unrelated request codes return without finishing.
        default:
            return;
        }
        // This line is reached for REQUEST_CODE while permissions are still missing, and after
        // ANDROID_R.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        hideNavigationBarAndFullScreen();
        setContentView(R.layout.activity_welcome);
        // Starts the chain: policy, then permissions, then the delayed start.
        showPrivacyPolicy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback, so the delayed start cannot open
        // RecentActivity after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
        builder.setDialogParams(getCommenMaterialParams(this));
        // Routes the dialog's result back to onActivityResult case REQUEST_CODE.
        builder.setRequestCode(REQUEST_CODE);
        builder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The full set is rechecked, because a grant callback can still leave some permissions
        // missing; in that case it is handled as a denial.
        if (PermissionManager.hasPermissions(this, permissions)) {
            showAd();
            return;
        }
        onPermissionsDenied(REQUEST_CODE, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw result is handed to PermissionManager with this activity as the callback.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
