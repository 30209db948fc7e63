/*
 * Stores and reads per-book reading settings, bookmarks and shelf marks in the SQLite database
 * that the manager opens. Subclasses supply the schema, the SQL and the mapping from a cursor row
 * to BookSettings, and the helpers here run that SQL and share the pruning of books whose files
 * have vanished. Reads ask the manager for a readable handle on each call. Storing settings,
 * renaming and deleting each run in one transaction on the writable handle. The tables in TABLES
 * are all keyed by the book's path, so a rename or a deletion walks each of them in turn.
 */
package org.melrodex.common.settings.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.melrodex.core.PageIndex;

public abstract class DBAdapterV8 {

    /**
     * getBookSettings reads this result by column index, so the column order here must match: 0
     * doc_page, 1 view_page, 2 name, 3 and 4 the offsets.
     */
    public static final String DB_BOOKMARKS_GET = "SELECT doc_page, view_page, name, offset_x, offset_y FROM bookmarks WHERE book=?";
    public static final String DB_BOOKMARKS_DEL = "DELETE FROM bookmarks WHERE book=?";
    /**
     * The placeholder order must match the argument array that updateBookmarks builds.
     */
    public static final String DB_BOOKMARKS_STORE = "INSERT INTO bookmarks (book, doc_page, view_page, name, offset_x, offset_y) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Every table holding rows keyed by book; deleteAll and updataBookName walk this list, so a
     * per-book table left out here keeps its rows after a book is renamed or forgotten.
     */
    private static final String[] TABLES = { "book_settings", "bookmarks", "book_page_settings" };

    /**
     * One bit per boolean option, shared by getFlags and setFlags; for example splitPages with
     * cropPages packs to 1 | 4 = 5.
     */
    private static final int F_SPLIT_PAGES = 1 << 0;
    private static final int F_SPLIT_RTL = 1 << 1;
    private static final int F_CROP_PAGES = 1 << 2;
    private static final int F_NIGHT_MODE = 1 << 3;
    private static final int F_POSITIVE_IMAGES = 1 << 4;
    private static final int F_AUTO_LEVELS = 1 << 5;

    /**
     * Every helper asks it for a readable or writable database at the moment of use rather than
     * holding a handle.
     */
    protected final DBSettingsManager manager;

    public DBAdapterV8(final DBSettingsManager manager) {
        this.manager = manager;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract List<String> getBookStatusToRead();

    public abstract List<String> getBookStatusHaveRead();

    public abstract List<String> getBookStatusFavorite();

    public abstract void setBookFavorite(String book, int favorite, int to, int have);

    /**
     * The helpers call this with the cursor already on the row to map and move it themselves
     * afterwards, so it must read only the current row.
     */
    protected abstract BookSettings createBookSettings(Cursor cursor);

    public abstract Map<String, BookSettings> getAllBooks();

    public abstract Map<String, BookSettings> getRecentBooks(boolean autoRemovingOfRemovedFiles);

    public abstract BookSettings getBookSettings(String fileName);

    public abstract BookStatus getBookStatus(String fileName);

    /**
     * Called by the public storeBookSettings inside its transaction, so everything written through
     * db commits or rolls back together.
     */
    protected abstract void storeBookSettings(BookSettings bs, SQLiteDatabase db);

    /**
     * Returns the books that the query lists, in its order. With the flag set, books whose files
     * are gone are left out and their rows deleted.
     */
    protected Map<String, BookSettings> getBookSettings(final String sql, final boolean autoRemovingOfRemovedFiles) {
        // A LinkedHashMap is what keeps the query's row order; a second row with the same fileName
        // replaces the value but keeps the first row's position.
        final Map<String, BookSettings> map = new LinkedHashMap<String, BookSettings>();
        // Missing paths are only collected here and deleted after the cursor is closed, so no
        // write runs while the read is open.
        final List<String> removed = new ArrayList<String>();
        final Cursor c = manager.getReadableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                final BookSettings bs = createBookSettings(c);
                if (autoRemovingOfRemovedFiles && !new File(bs.fileName).exists()) {
                    removed.add(bs.fileName);
                } else {
                    map.put(bs.fileName, bs);
                }
            }
        } finally {
            c.close();
        }
        // Removes the vanished books from every table, not just the one queried; an empty list
        // returns at once.
        deleteAll(removed);
        return map;
    }

    /**
     * Returns null when the query finds no row; otherwise the first row's settings with all its
     * bookmarks attached from a second query.
     */
    protected BookSettings getBookSettings(final String sql, final String fileName) {
        final SQLiteDatabase db = manager.getReadableDatabase();
        final Cursor c = db.rawQuery(sql, new String[] { fileName });
        final BookSettings bs;
        try {
            // Returning here skips the bookmark query, while the finally block still closes the
            // cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            bs = createBookSettings(c);
        } finally {
            c.close();
        }
        final Cursor b = db.rawQuery(DB_BOOKMARKS_GET, new String[] { fileName });
        try {
            while (b.moveToNext()) {
                // Offsets are stored as integers scaled by 100000, so a stored 25000 reads back as
                // 0.25f.
                bs.bookmarks.add(new Bookmark(b.getString(2), new PageIndex(b.getInt(0), b.getInt(1)),
                        (float) b.getInt(3) / 100000, (float) b.getInt(4) / 100000));
            }
        } finally {
            b.close();
        }
        return bs;
    }

    /**
     * Same pruning as the map version, but only the first column of each row is kept, in row
     * order, and duplicates are not merged.
     */
    protected List<String> getBookLikeStype(final String sql, final boolean autoRemovingOfRemovedFiles) {
        final ArrayList<String> books = new ArrayList<String>();
        final List<String> removed = new ArrayList<String>();
        final Cursor c = manager.getReadableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                final String book = c.getString(0);
                if (autoRemovingOfRemovedFiles && !new File(book).exists()) {
                    removed.add(book);
                } else {
                    books.add(book);
                }
            }
        } finally {
            c.close();
        }
        deleteAll(removed);
        return books;
    }

    /**
     * Column 0 is not read; the SQL must put favourite, to-read, have-read and last update in
     * columns 1 to 4. No row gives null.
     */
    protected BookStatus getBookStatus(final String sql, final String fileName) {
        final Cursor c = manager.getReadableDatabase().rawQuery(sql, new String[] { fileName });
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            final BookStatus status = new BookStatus();
            status.favrite = c.getInt(1);
            status.toRead = c.getInt(2);
            status.haveRead = c.getInt(3);
            status.lastUpdate = c.getString(4);
            return status;
        } finally {
            c.close();
        }
    }

    /**
     * The SQL must take five placeholders in this order; the last one gets the current time in
     * milliseconds, not a value from the caller. It runs as a single statement without a
     * transaction.
     */
    protected void setBookSettings(final String sql, final String book, final int favorite, final int toRead,
            final int haveRead) {
        manager.getWritableDatabase().execSQL(sql,
                new Object[] { book, favorite, toRead, haveRead, System.currentTimeMillis() });
    }

    /**
     * Only the six low bits are ever set; for example splitPages and nightMode give 1 | 8 = 9.
     */
    protected long getFlags(final BookSettings bs) {
        return (bs.splitPages ? F_SPLIT_PAGES : 0) | (bs.splitRTL ? F_SPLIT_RTL : 0)
                | (bs.cropPages ? F_CROP_PAGES : 0) | (bs.nightMode ? F_NIGHT_MODE : 0)
                | (bs.positiveImagesInNightMode ? F_POSITIVE_IMAGES : 0) | (bs.autoLevels ? F_AUTO_LEVELS : 0);
    }

    /**
     * Every option is assigned, so a clear bit turns it off; 5 gives splitPages and cropPages true
     * and the other four false. Bits above the six are ignored.
     */
    protected void setFlags(final BookSettings bs, final long flags) {
        bs.splitPages = (flags & F_SPLIT_PAGES) != 0;
        bs.splitRTL = (flags & F_SPLIT_RTL) != 0;
        bs.cropPages = (flags & F_CROP_PAGES) != 0;
        bs.nightMode = (flags & F_NIGHT_MODE) != 0;
        bs.positiveImagesInNightMode = (flags & F_POSITIVE_IMAGES) != 0;
        bs.autoLevels = (flags & F_AUTO_LEVELS) != 0;
    }

    /**
     * Replaces the whole set: all rows for the book go first, then each bookmark is inserted, so
     * an empty list leaves none. The int cast truncates, so 0.123456 is stored as 12345 and reads
     * back as 0.12345.
     */
    protected void updateBookmarks(final BookSettings bs, final SQLiteDatabase db) {
        db.execSQL(DB_BOOKMARKS_DEL, new Object[] { bs.fileName });
        for (final Bookmark bm : bs.bookmarks) {
            db.execSQL(DB_BOOKMARKS_STORE, new Object[] { bs.fileName, bm.page.docIndex, bm.page.viewIndex, bm.name,
                    (int) (bm.offsetX * 100000), (int) (bm.offsetY * 100000) });
        }
    }

    /**
     * If storeBookSettings throws, setTransactionSuccessful is skipped and endTransaction rolls
     * back every row it wrote.
     */
    public void storeBookSettings(final BookSettings bs) {
        final SQLiteDatabase db = manager.getWritableDatabase();
        db.beginTransaction();
        try {
            storeBookSettings(bs, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Goes through deleteAll, so the book's rows leave every table in one transaction.
     */
    public void deleteByName(final String book) {
        deleteAll(Collections.singletonList(book));
    }

    /**
     * The old and new paths are bound as parameters; only the table names, all from TABLES, are
     * put into the SQL text. Where a table's constraints forbid two rows for newName, OR REPLACE
     * drops the existing row rather than failing.
     */
    public void updataBookName(final String oldName, final String newName) {
        final SQLiteDatabase db = manager.getWritableDatabase();
        db.beginTransaction();
        try {
            for (final String table : TABLES) {
                db.execSQL("UPDATE OR REPLACE " + table + " SET book=? WHERE book=?", new Object[] { newName, oldName });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An empty list returns before the writable database or a transaction is opened; otherwise all
     * books and tables are cleared in one transaction.
     */
    private void deleteAll(final List<String> books) {
        if (books.isEmpty()) {
            return;
        }
        final SQLiteDatabase db = manager.getWritableDatabase();
        db.beginTransaction();
        try {
            for (final String book : books) {
                for (final String table : TABLES) {
                    db.execSQL("DELETE FROM " + table + " WHERE book=?", new Object[] { book });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
