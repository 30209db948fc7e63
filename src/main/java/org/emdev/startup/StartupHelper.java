/*
 * Runs the app's one-time setup and hands follow-up work to the UI thread.
 */
package org.emdev.startup;

import android.app.Activity;
import android.content.Context;

import org.emdev.common.filesystem.MediaManager;
import org.melrodex.common.notifications.INotificationManager;
import org.melrodex.common.settings.LibSettings;
import org.melrodex.common.settings.SettingsManager;

public class StartupHelper {

    private static Context initialized;

    /**
     * Sets up, once for the application, what the later screens read.
     */
    public static synchronized void init(final Context context) {
        final Context app = context.getApplicationContext();
        // Repeat calls from any activity of the same application return early; only a different
        // application context runs setup again.
        if (initialized == app) {
            return;
        }
        initialized = app;
        SettingsManager.init(app);
        LibSettings.init(app);
        INotificationManager.init(app);
        MediaManager.init(app);
    }

    public static void proceed(final Activity activity, final Runnable next) {
        // Runs next at once when called on the UI thread, otherwise posts it there.
        activity.runOnUiThread(next);
    }
}
