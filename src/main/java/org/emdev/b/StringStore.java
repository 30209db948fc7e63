package org.emdev.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared string store: sort orders by shelf title, reading progress ("page/pages") by book name.
 */
public class StringStore {

    private final SharedPreferences prefs;

    private StringStore(final Context context) {
        prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all of them share the one "store" preferences file.
     */
    public static StringStore get(final Context context) {
        return new StringStore(context);
    }

    public String getString(final String key) {
        return prefs.getString(key, null);
    }

    public void putString(final String key, final String value) {
        // apply() writes to disk in the background. A getString right after it already sees the
        // new value.
        prefs.edit().putString(key, value).apply();
    }
}
