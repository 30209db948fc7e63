/*
 * Holds the book settings database manager that init creates from the context.
 */
package org.melrodex.common.settings;

import android.content.Context;

import org.melrodex.common.settings.books.DBSettingsManager;

public class SettingsManager {

    public static DBSettingsManager db;

    public static void init(final Context context) {
        db = new DBSettingsManager(context);
    }
}
