/*
 * Opens books.db through SQLiteOpenHelper at DBAdapterV9's version and passes table creation to
 * the single DBAdapterV9 it builds and hands out. onUpgrade does nothing, so a version change
 * leaves existing tables as they are.
 */
package org.melrodex.common.settings.books;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSettingsManager extends SQLiteOpenHelper {

    public static final String DB_NAME = "books.db";

    private final DBAdapterV9 adapter;

    public DBSettingsManager(final Context context) {
        super(context, DB_NAME, null, DBAdapterV9.VERSION);
        adapter = new DBAdapterV9(this);
    }

    public DBAdapterV9 getIDBAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        adapter.onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
