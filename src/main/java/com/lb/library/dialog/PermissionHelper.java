/*
 * Builds and shows the permission-rationale alert dialog. PermissionRequest gathers the texts,
 * listeners and colours; create fills only the four texts from resources. show turns the request
 * into a non-cancelable dialog and registers it with ActivityDialogHelper, so an earlier dialog of
 * the same activity is dismissed first.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.R;

public class PermissionHelper {

    public static class PermissionRequest {
        public String title;
        public String message;
        public String positiveButtonText;
        public String negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public Drawable background;
        public boolean fullWidth;
        /**
         * Left unset, each colour stays 0, a fully transparent colour, which show still applies to
         * the buttons and the message.
         */
        public int positiveButtonColor;
        public int negativeButtonColor;
        public int backgroundColor;
        public int messageColor;

        public static PermissionRequest create(Context context) {
            PermissionRequest request = new PermissionRequest();
            request.title = context.getString(R.string.permission_title);
            request.message = context.getString(R.string.permission_message);
            request.positiveButtonText = context.getString(R.string.permission_positive);
            request.negativeButtonText = context.getString(R.string.permission_negative);
            return request;
        }
    }

    /**
     * Shows the request as a dialog; its background drawable is tinted with its background colour.
     */
    public static void show(Activity activity, PermissionRequest request) {
        // Not cancelable, so back or an outside tap can't close it; only the two buttons can.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(request.title).setMessage(request.message)
                .setPositiveButton(request.positiveButtonText, request.positiveButtonListener)
                .setNegativeButton(request.negativeButtonText, request.negativeButtonListener)
                .setCancelable(false).create();
        if (request.background != null) {
            // mutate gives this dialog its own drawable state, so the tint does not reach other
            // users of the same drawable.
            Drawable background = request.background.mutate();
            background.setTint(request.backgroundColor);
            dialog.getWindow().setBackgroundDrawable(background);
        }
        ActivityDialogHelper.show(activity, dialog);
        // The layout, button colours and message colour are set only after show, once the dialog's
        // content has been created.
        if (request.fullWidth) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(request.positiveButtonColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(request.negativeButtonColor);
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(request.messageColor);
    }
}
