/*
 * Shows a toast with the given text and duration straight away.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(final Context context, final String text, final int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
