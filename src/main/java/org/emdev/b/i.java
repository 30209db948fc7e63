package org.emdev.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared string store: sort orders by shelf title, reading progress ("page/pages") by book name.
 */
public class i {

    private final SharedPreferences prefs;

    private i(final Context context) {
        prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    public static i a(final Context context) {
        return new i(context);
    }

    public String b(final String key) {
        return prefs.getString(key, null);
    }

    public void c(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }
}
