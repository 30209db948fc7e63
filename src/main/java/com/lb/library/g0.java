package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class g0 {

    public static void d(final Context context, final String text, final int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
