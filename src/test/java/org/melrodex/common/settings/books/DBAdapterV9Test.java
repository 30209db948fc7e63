/*
 * Runs DBAdapterV9 against the app's settings database under Robolectric, reached through
 * SettingsManager after StartupHelper.init. Books are empty files in a temporary folder, because
 * the reads that prune drop rows whose files are gone. The tests store settings and shelf marks,
 * read them back, and check round-tripping, newest-first order, pruning, renaming, deletion and
 * tolerance of bad JSON.
 */
package org.melrodex.common.settings.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.emdev.startup.StartupHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.common.settings.SettingsManager;
import org.melrodex.common.settings.types.DocumentViewMode;
import org.melrodex.common.settings.types.PageAlign;
import org.melrodex.core.PageIndex;
import org.melrodex.core.curl.PageAnimationType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterV9Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Typed as the base class, so the tests call only its public methods.
     */
    private DBAdapterV8 db;

    @Before
    public void setUp() {
        StartupHelper.init(RuntimeEnvironment.getApplication());
        db = SettingsManager.db.getIDBAdapter();
    }

    /**
     * Makes the file exist, so pruning keeps its rows; newFile throws if a test uses the same name
     * twice.
     */
    private String book(String name) throws Exception {
        return folder.newFile(name).getAbsolutePath();
    }

    /**
     * Default settings with only lastUpdated set, the value that orders recent books and reappears
     * as the status's lastUpdate.
     */
    private BookSettings stored(String path, long lastUpdated) {
        BookSettings bs = new BookSettings(path);
        bs.lastUpdated = lastUpdated;
        db.storeBookSettings(bs);
        return bs;
    }

    @Test
    public void settingsComeBackWhole() throws Exception {
        BookSettings bs = new BookSettings(book("a.pdf"));
        bs.lastUpdated = 1234;
        bs.firstPageOffset = 2;
        bs.currentPage = new PageIndex(3, 4);
        bs.zoom = 150;
        bs.viewMode = DocumentViewMode.SINGLE_PAGE;
        bs.pageAlign = PageAlign.HEIGHT;
        bs.animationType = PageAnimationType.SLIDER;
        // Only three of the six flags are set, so the asserts below check that the bit mask keeps
        // the other three false.
        bs.splitPages = bs.cropPages = bs.positiveImagesInNightMode = true;
        bs.offsetX = 0.25f;
        bs.offsetY = 0.5f;
        bs.contrast = 110;
        bs.gamma = 90;
        bs.exposure = 120;
        // Parsed JSON must survive storing, shown by reading key k back.
        bs.typeSpecific = new JSONObject("{\"k\":\"v\"}");
        // Offsets scaled by 100000 and truncated: 0.1f is stored as 10000 and reads back as 0.1.
        bs.bookmarks.add(new Bookmark("one", new PageIndex(5, 6), 0.1f, 0.2f));
        db.storeBookSettings(bs);

        BookSettings back = db.getBookSettings(bs.fileName);

        assertEquals(1234, back.lastUpdated);
        assertEquals(2, back.firstPageOffset);
        assertEquals(3, back.currentPage.docIndex);
        assertEquals(4, back.currentPage.viewIndex);
        assertEquals(150, back.zoom);
        assertEquals(DocumentViewMode.SINGLE_PAGE, back.viewMode);
        assertEquals(PageAlign.HEIGHT, back.pageAlign);
        assertEquals(PageAnimationType.SLIDER, back.animationType);
        assertTrue(back.splitPages && back.cropPages && back.positiveImagesInNightMode);
        assertFalse(back.splitRTL || back.nightMode || back.autoLevels);
        // A tolerance, since the offsets pass through float arithmetic.
        assertEquals(0.25f, back.offsetX, 1e-5);
        assertEquals(0.5f, back.offsetY, 1e-5);
        assertEquals(110, back.contrast);
        assertEquals(90, back.gamma);
        assertEquals(120, back.exposure);
        assertEquals("v", back.typeSpecific.getString("k"));
        assertEquals(1, back.bookmarks.size());
        Bookmark bm = back.bookmarks.get(0);
        assertEquals("one", bm.name);
        assertEquals(5, bm.page.docIndex);
        assertEquals(6, bm.page.viewIndex);
        assertEquals(0.1f, bm.offsetX, 1e-5);
        assertEquals(0.2f, bm.offsetY, 1e-5);
        // An existing file that was never stored gives null.
        assertNull(db.getBookSettings(book("unknown.pdf")));
    }

    @Test
    public void recentBooksAreStoredOnesNewestFirst() throws Exception {
        String older = stored(book("older.pdf"), 100).fileName;
        String newer = stored(book("newer.pdf"), 200).fileName;
        // Has a shelf mark but no stored settings, and must not appear among recent books.
        db.setBookFavorite(book("marked.pdf"), 1, 0, 0);

        // Newest lastUpdated first: 200 before 100.
        assertEquals(Arrays.asList(newer, older), new ArrayList<String>(db.getRecentBooks(true).keySet()));
    }

    @Test
    public void shelfMarksShowAndSurviveStoring() throws Exception {
        String path = book("b.pdf");
        // Favourite 1, to-read 0, have-read 1, matching the asserts below.
        db.setBookFavorite(path, 1, 0, 1);

        BookStatus status = db.getBookStatus(path);
        assertEquals(1, status.favrite);
        assertEquals(0, status.toRead);
        assertEquals(1, status.haveRead);
        assertEquals(Arrays.asList(path), db.getBookStatusFavorite());
        assertTrue(db.getBookStatusToRead().isEmpty());
        assertEquals(Arrays.asList(path), db.getBookStatusHaveRead());

        // Storing settings afterwards must keep the marks and sets lastUpdate to the settings'
        // value as text.
        stored(path, 300);
        status = db.getBookStatus(path);
        assertEquals(1, status.favrite);
        assertEquals(1, status.haveRead);
        assertEquals("300", status.lastUpdate);
    }

    @Test
    public void missingFilesAreLeftOutAndForgotten() throws Exception {
        String kept = stored(book("kept.pdf"), 100).fileName;
        File gone = folder.newFile("gone.pdf");
        stored(gone.getAbsolutePath(), 200);
        db.setBookFavorite(gone.getAbsolutePath(), 1, 0, 0);
        // With the file gone, the next pruning read drops the book.
        assertTrue(gone.delete());

        // This read also deletes the book's rows from every table; the single-book reads below do
        // not prune, so their nulls show the rows are gone, not just hidden.
        assertEquals(Arrays.asList(kept), new ArrayList<String>(db.getRecentBooks(true).keySet()));
        assertTrue(db.getBookStatusFavorite().isEmpty());
        assertNull(db.getBookSettings(gone.getAbsolutePath()));
        assertNull(db.getBookStatus(gone.getAbsolutePath()));
    }

    @Test
    public void deleteAndRenameMoveAllRows() throws Exception {
        String path = book("c.pdf");
        BookSettings bs = new BookSettings(path);
        bs.bookmarks.add(new Bookmark("m", new PageIndex(1, 1), 0, 0));
        db.storeBookSettings(bs);
        db.setBookFavorite(path, 1, 0, 0);
        // No file is made at the new path; renaming moves rows only.
        String renamed = folder.getRoot() + "/d.pdf";

        db.updataBookName(path, renamed);
        assertNull(db.getBookSettings(path));
        assertNull(db.getBookStatus(path));
        assertEquals(1, db.getBookSettings(renamed).bookmarks.size());
        assertEquals(1, db.getBookStatus(renamed).favrite);

        // The status and bookmarks go with the settings row, and the library is empty afterwards.
        db.deleteByName(renamed);
        assertNull(db.getBookSettings(renamed));
        assertNull(db.getBookStatus(renamed));
        assertTrue(db.getAllBooks().isEmpty());
    }

    @Test
    public void invalidTypeSpecificIsIgnored() throws Exception {
        String path = book("e.pdf");
        // Writes a raw row through DB_BOOK_STORE to store text that is not JSON, which
        // storeBookSettings would not produce.
        SettingsManager.db.getWritableDatabase().execSQL(DBAdapterV9.DB_BOOK_STORE, new Object[] { path, 1, 0, 0,
                0, 100, 0, 0, 0, 0, 0, 0, 100, 100, 100, "not json" });

        BookSettings back = db.getBookSettings(path);

        assertEquals(100, back.zoom);
        // Bad JSON reads back as null instead of failing the whole load, and the other columns
        // such as zoom still load.
        assertNull(back.typeSpecific);
    }
}
