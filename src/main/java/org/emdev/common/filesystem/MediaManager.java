/*
 * Keeps the application context and uses it to list storage volumes other than the primary one;
 * init must run first, as StartupHelper does.
 */
package org.emdev.common.filesystem;

import android.content.Context;

import com.lb.library.storage.StorageHelper;

import java.util.List;

public class MediaManager {

    private static Context context;

    public static void init(final Context context) {
        MediaManager.context = context.getApplicationContext();
    }

    /**
     * Returns the mounted volumes other than the primary one.
     */
    public static List<String> getRemovableMediaPaths() {
        final List<String> paths = StorageHelper.getVolumePaths(context);
        // The first entry is taken as the primary volume and dropped.
        paths.remove(0);
        return paths;
    }
}
