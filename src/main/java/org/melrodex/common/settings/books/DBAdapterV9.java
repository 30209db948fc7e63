package org.melrodex.common.settings.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.melrodex.common.settings.types.DocumentViewMode;
import org.melrodex.common.settings.types.PageAlign;
import org.melrodex.core.PageIndex;
import org.melrodex.core.curl.PageAnimationType;
import org.emdev.utils.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version 9 of the book settings database adapter. It defines SQL for two tables keyed by book
 * path: book_settings for per-book view state, and book_page_settings for favorite, to-read and
 * have-read flags plus a last-updated time. It overrides schema creation, maps book_settings rows
 * to BookSettings, and writes both tables and then the bookmarks when settings are stored. The
 * query helpers it calls come from DBAdapterV8.
 */
public class DBAdapterV9 extends DBAdapterV8 {

    public static final int VERSION = 9;

    /**
     * book is the primary key, so DB_BOOK_STORE replaces the whole row for a file; the column
     * order here fixes the indexes that createBookSettings reads.
     */
    public static final String DB_BOOK_CREATE          = "create table if not exists   book_settings (book varchar(1024) primary key, last_updated integer not null , first_page_offset integer not null , doc_page integer not null , view_page integer not null , zoom integer not null , view_mode integer not null , page_align integer not null , page_animation integer not null , flags long not null , offset_x integer not null , offset_y integer not null , contrast integer not null , gamma integer not null , exposure integer not null , type_specific varchar(4096));";

    /**
     * One row per book; the list queries below select rows whose flag column equals exactly 1.
     */
    public static final String DB_BOOK_SETTING_CREATE  = "create table if not exists  book_page_settings" +
        " (book varchar(1024) primary key, favorite integer,toread integer,hread integer,last_updated integer);";

    public static final String DB_BOOK_GET_ONE         = "SELECT book, last_updated, first_page_offset, doc_page, view_page, zoom, view_mode, page_align, page_animation, flags, offset_x, offset_y, contrast, gamma, exposure, type_specific FROM book_settings WHERE book=?";
    public static final String DB_BOOK_GET_ALL         = "SELECT book, last_updated, first_page_offset, doc_page, view_page, zoom, view_mode, page_align, page_animation, flags, offset_x, offset_y, contrast, gamma, exposure, type_specific FROM book_settings ORDER BY book ASC";
    /**
     * Only books opened at least once (last_updated above 0), newest first.
     */
    public static final String DB_BOOK_GET_RNT         = "SELECT book, last_updated, first_page_offset, doc_page, view_page, zoom, view_mode, page_align, page_animation, flags, offset_x, offset_y, contrast, gamma, exposure, type_specific FROM book_settings where last_updated > 0 ORDER BY last_updated DESC";

    public static final String DB_BOOK_GET_BOOK_STATUS         ="SELECT book,favorite,toread,hread,last_updated FROM book_page_settings WHERE book=?";
    /**
     * Rows holding any value other than 1 in the flag column are not listed.
     */
    public static final String DB_BOOK_GET_BOOKNAME_TOREAD    = "SELECT book,favorite,toread,hread FROM book_page_settings WHERE toread=1";
    public static final String DB_BOOK_GET_BOOKNAME_HAVEREAD = "SELECT book,favorite,toread,hread FROM book_page_settings WHERE hread=1";
    public static final String DB_BOOK_GET_BOOKNAME_FAVORITE = "SELECT book,favorite,toread,hread FROM book_page_settings WHERE favorite=1";

    public static final String DB_BOOK_STORE           = "INSERT OR REPLACE INTO book_settings (book, last_updated,"
                                                            + " first_page_offset, doc_page, view_page, zoom, view_mode, page_align,"
                                                            + " page_animation, flags,"
                                                            + "offset_x, offset_y, contrast, gamma, exposure, type_specific"
                                                            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Both statements are identical and replace the entire status row, so every column must be
     * supplied on each write.
     */
    public static final String DB_BOOK_SET_BOOK_LAST_TIME = "INSERT OR REPLACE INTO book_page_settings (book,favorite,toread,hread,last_updated) VALUES (?,?,?,?,?)";
    public static final String DB_BOOK_ADD_BOOK_TO_FAVORITE = "INSERT OR REPLACE INTO book_page_settings (book,favorite,toread,hread,last_updated) VALUES (?,?,?,?,?)";

    public DBAdapterV9(final DBSettingsManager mgr) {
        super(mgr);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(DB_BOOK_CREATE);
        // Bookmarks have no key, so one book can have any number of bookmark rows.
        db.execSQL("create table bookmarks (book varchar(1024) not null, doc_page integer not null, view_page integer not null, name varchar(1024) not null, offset_x integer not null, offset_y integer not null);");
        db.execSQL(DB_BOOK_SETTING_CREATE);
    }

    @Override
    public List<String> getBookStatusToRead(){

        return getBookLikeStype(DB_BOOK_GET_BOOKNAME_TOREAD,true);
    }
    @Override
    public List<String> getBookStatusHaveRead(){
        return getBookLikeStype(DB_BOOK_GET_BOOKNAME_HAVEREAD,true);
    }
    @Override
    public void setBookFavorite(String book,int favorite,int to ,int have){
        android.util.Log.i("DHCTEST", "setBookFavorite flagOne:"+favorite+"flagTwo:"+to+"flagThree:"+have);
        // The three flags are passed in the statement's column order: favorite, toread, hread.
        setBookSettings(DB_BOOK_SET_BOOK_LAST_TIME,book,favorite,to,have);
    }
    @Override
    public List<String> getBookStatusFavorite(){
        android.util.Log.i("DHCCH", "getBookStatusFavorite:");
        return getBookLikeStype(DB_BOOK_GET_BOOKNAME_FAVORITE,true);
    }
    @Override
    protected BookSettings createBookSettings(final Cursor cursor) {
        // Indexes 0 to 15 follow the column order of the DB_BOOK_GET_* selects on book_settings.
        BookSettings bs = new BookSettings(cursor.getString(0));
        bs.lastUpdated = cursor.getLong(1);
        bs.firstPageOffset = cursor.getInt(2);
        bs.currentPage = new PageIndex(cursor.getInt(3), cursor.getInt(4));
        bs.zoom = cursor.getInt(5);
        bs.viewMode = DocumentViewMode.getByOrdinal(cursor.getInt(6));
        // Ordinals written by storeBookSettings are mapped back through values(); an ordinal
        // beyond the enum throws ArrayIndexOutOfBoundsException.
        bs.pageAlign = PageAlign.values()[cursor.getInt(7)];
        bs.animationType = PageAnimationType.values()[cursor.getInt(8)];
        setFlags(bs, cursor.getLong(9));
        // Offsets are stored as integers scaled by 100000; for example 0.25 is stored as 25000 and
        // read back as 25000 / 100000 = 0.25, while 0.123456 is truncated to 12345 and returns as
        // 0.12345.
        bs.offsetX = (float) cursor.getInt(10) / 100000;
        bs.offsetY = (float) cursor.getInt(11) / 100000;
        bs.contrast = cursor.getInt(12);
        bs.gamma = cursor.getInt(13);
        bs.exposure = cursor.getInt(14);
        final String typeSpecific = cursor.getString(15);
        // A null or empty value leaves typeSpecific unset; malformed JSON is printed and also
        // leaves it unset.
        if (StringUtils.isNotEmpty(typeSpecific)) {
            try {
                bs.typeSpecific = new JSONObject(typeSpecific);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return bs;
    }
    @Override
    public Map<String, BookSettings> getAllBooks() {
        // Every row, including never-opened books, sorted by file name.
        return getBookSettings(DB_BOOK_GET_ALL, true);
    }
    @Override
    public Map<String, BookSettings> getRecentBooks(final boolean autoRemovingOfRemovedFiles) {
        return getBookSettings(DB_BOOK_GET_RNT, autoRemovingOfRemovedFiles);
    }
    @Override
    public BookSettings getBookSettings(final String fileName) {
        return getBookSettings(DB_BOOK_GET_ONE, fileName);
    }
    @Override
    public BookStatus getBookStatus(final String fileName) {
        return getBookStatus(DB_BOOK_GET_BOOK_STATUS, fileName);
    }
    @Override
    protected void storeBookSettings(final BookSettings bs, final SQLiteDatabase db) {
        android.util.Log.i("DHC","DV8 storeBookSettings+++:");
        // A null viewMode is stored as 0, while pageAlign, animationType and currentPage must be
        // non-null.
        db.execSQL(DBAdapterV9.DB_BOOK_STORE, new Object[] { bs.fileName, bs.lastUpdated, bs.firstPageOffset,
                bs.currentPage.docIndex, bs.currentPage.viewIndex, bs.zoom, bs.viewMode == null ? 0 : bs.viewMode.ordinal(),
                bs.pageAlign.ordinal(), bs.animationType.ordinal(), getFlags(bs), (int) (bs.offsetX * 100000),
                (int) (bs.offsetY * 100000), bs.contrast, bs.gamma, bs.exposure, bs.typeSpecific != null ? bs.typeSpecific.toString() : null });
        // The existing flags are read first so that rewriting the status row keeps them and only
        // last_updated changes; a book without a row starts with all three flags at 0.
        BookStatus bookStatus = getBookStatus(DB_BOOK_GET_BOOK_STATUS,bs.fileName);
        db.execSQL(DBAdapterV9.DB_BOOK_SET_BOOK_LAST_TIME, new Object[] {bs.fileName,
                bookStatus ==null?0 :bookStatus.getFavrite(),bookStatus ==null?0 :bookStatus.getToRead(), bookStatus ==null?0 :bookStatus.getHaveRead(), bs.lastUpdated, });
         android.util.Log.i("DHC","DV8 storeBookSettings---:");
        // Bookmarks are written after both settings rows, on the same database handle.
        updateBookmarks(bs, db);

    }
}
