/*
 * Reads the library preferences into one immutable snapshot held as current. init builds it from
 * the default shared preferences, so later preference changes show only after init runs again. It
 * yields the folders to scan, the removable-media and notification switches, a saved search query
 * and a fixed filter of book extensions.
 */
package org.melrodex.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import books.ebook.pdf.reader.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.emdev.common.filesystem.FileExtensionFilter;

public class LibSettings {

    private static LibSettings current;

    /** The folders to scan; the preference lists them separated by File.pathSeparator. */
    public final Set<String> autoScanDirs = new LinkedHashSet<String>();
    public final boolean autoScanRemovableMedia;
    public final boolean showNotifications;
    public final String searchBookQuery;
    /**
     * Listed in lower case, as FileExtensionFilter requires for a match.
     */
    public final FileExtensionFilter allowedFileTypes = new FileExtensionFilter("pdf", "djvu", "xps", "oxps",
            "cbz", "cbr", "fb2");

    private LibSettings(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String dirs = prefs.getString(context.getString(R.string.pref_brautoscandir_id),
                context.getString(R.string.pref_brautoscandir_defvalue));
        // Example: "/sdcard/Books::/sdcard/Docs" splits on Android's colon separator into two
        // folders, and the empty piece is skipped.
        for (final String dir : dirs.split(File.pathSeparator)) {
            if (dir.length() > 0) {
                autoScanDirs.add(dir);
            }
        }
        // When nothing remains, the primary external storage folder is scanned instead.
        if (autoScanDirs.isEmpty()) {
            autoScanDirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        autoScanRemovableMedia = getBoolean(context, prefs, R.string.pref_autoscanremovable_id,
                R.string.pref_autoscanremovable_defvalue);
        showNotifications = getBoolean(context, prefs, R.string.pref_shownotifications_id,
                R.string.pref_shownotifications_defvalue);
        // Null when no query has been saved.
        searchBookQuery = prefs.getString(context.getString(R.string.pref_brsearchbookquery_id), null);
    }

    private static boolean getBoolean(final Context context, final SharedPreferences prefs, final int key,
            final int defValue) {
        // The default comes from a string resource; parseBoolean gives true only for "true" in any
        // case.
        return prefs.getBoolean(context.getString(key), Boolean.parseBoolean(context.getString(defValue)));
    }

    public static void init(final Context context) {
        current = new LibSettings(context);
    }

    public static LibSettings current() {
        return current;
    }
}
