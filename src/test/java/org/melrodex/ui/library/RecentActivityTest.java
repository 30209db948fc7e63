/*
 * Robolectric tests for the library screen, run against a temporary folder that stands in as
 * external storage. Each test creates empty book files and starts RecentActivity. It then waits
 * until the action bar title shows the all-books string, which marks the end of the scan. Helpers
 * drive row buttons, options menu items, dialogs and row context menus, then check the adapter's
 * rows, the laid-out row views, the book database and the posted notifications. Every helper that
 * acts runs the main looper afterwards, so posted work is done before any assertion.
 */
package org.melrodex.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import books.ebook.pdf.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.emdev.b.StringStore;
import org.emdev.startup.StartupHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrodex.common.settings.SettingsManager;
import org.melrodex.common.settings.books.BookSettings;
import org.melrodex.common.settings.books.BookStatus;
import org.melrodex.common.settings.books.DBAdapterV8;
import org.melrodex.ui.library.adapters.BookAdapter;
import org.melrodex.ui.library.adapters.BookNode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /**
     * A fresh folder per test, removed afterwards, so no book or database state from one test's
     * files leaks into the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private DBAdapterV8 db;
    /**
     * Stays null until start() runs; tearDown relies on that.
     */
    private ActivityController<RecentActivity> controller;
    private RecentActivity activity;

    @Before
    public void setUp() throws Exception {
        root = folder.getRoot();
        // Must come before StartupHelper.init and any activity build, so both see the temporary
        // folder as storage.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        StartupHelper.init(RuntimeEnvironment.getApplication());
        // The adapter is only fetched after init; tests use it to read and write book status and
        // settings directly.
        db = SettingsManager.db.getIDBAdapter();
    }

    /** Stops the library's watchers, so that deleting this test's files posts nothing in the next. */
    @After
    public void tearDown() {
        // Null when a test never started the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Creates an empty file at a path relative to root, making any parent folders; the assertion
     * fails the test if the file already exists.
     */
    private File book(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    private void idle() {
        // Runs every task already queued on the main thread, including results that background
        // work posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for what the worker or watcher threads do, running the main looper. */
    private void await(BooleanSupplier done) throws Exception {
        // 500 rounds of 10 ms give the 5 s limit; on timeout it returns quietly, so callers must
        // assert the outcome themselves.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts the library and waits for its scan to finish. */
    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, which begins the scan.
        controller = Robolectric.buildActivity(RecentActivity.class).setup();
        activity = controller.get();
        String done = activity.getString(R.string.recent_all_book);
        // String.valueOf turns a CharSequence title, or a null one, into a comparable string.
        await(() -> done.equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        assertEquals(done, activity.getSupportActionBar().getTitle());
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private BookAdapter adapter() {
        return (BookAdapter) list().getAdapter();
    }

    /**
     * Names come from the adapter's books list in its current order, so they reflect filtering and
     * sorting rather than what is laid out.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        for (BookNode node : adapter().books) {
            names.add(node.name);
        }
        return names;
    }

    /**
     * Gives -1 when no row has that name.
     */
    private int row(String name) {
        return rows().indexOf(name);
    }

    /** The row as the list shows it. */
    private View rowView(String name) {
        ListView list = list();
        // Lists are not laid out on their own here, so this measures and lays out at 480 by 4000
        // px to create the row children; the tall height lets every row in these tests get a child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible position, not from adapter position 0.
        return list.getChildAt(row(name) - list.getFirstVisiblePosition());
    }

    private void click(String name, int id) {
        rowView(name).findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Answers the latest alert dialog; a non-null text goes into the dialog's view, which must be
     * an EditText, while null just confirms, as for delete.
     */
    private void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            EditText edit = (EditText) shadowOf(dialog).getView();
            edit.setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void bookMenu(String name, int id) {
        click(name, R.id.list_book_item_iv_book_setting_click);
        // The row's settings icon must have opened a context menu; the call returns false, failing
        // the test, when no item with this id is handled.
        assertTrue(activity.getWindow().performContextMenuIdentifierAction(id, 0));
        idle();
    }

    @Test
    public void scanListsAllowedBooksInSubfolders() throws Exception {
        book("a.pdf");
        book("sub/deeper/b.DJVU");
        book("notes.txt");
        book("sub/c.fb2");
        // Stored under the bare file name before the scan, so the row for c.fb2 shows progress 3
        // of a maximum of 10.
        StringStore.get(RuntimeEnvironment.getApplication()).putString("c.fb2", "3/10");

        start();

        List<String> rows = rows();
        // notes.txt is left out, while the upper-case DJVU extension and books two folders deep
        // are listed.
        assertEquals(3, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("a.pdf", "b.DJVU", "c.fb2")));
        View row = rowView("c.fb2");
        assertEquals("c.fb2", ((TextView) row.findViewById(R.id.list_book_item_tv_book_name)).getText().toString());
        assertEquals(new File(root, "sub/c.fb2").getAbsolutePath(),
                ((TextView) row.findViewById(R.id.list_book_item_tv_book_path)).getText().toString());
        ProgressBar progress = row.findViewById(R.id.list_book_item_tv_book_progress);
        assertEquals(3, progress.getProgress());
        assertEquals(10, progress.getMax());
        // The scan progress indicator is hidden once the scan has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.recentprogress).getVisibility());
    }

    @Test
    public void favouriteIsOnItsShelfInANewActivity() throws Exception {
        book("a.pdf");
        book("b.pdf");
        start();
        click("a.pdf", R.id.list_book_item_iv_book_favorite_click);
        assertTrue(rowView("a.pdf").findViewById(R.id.list_book_item_iv_book_favorite).isSelected());
        // The first instance is destroyed before a new one starts, so the favourite mark must come
        // from storage; tearDown later destroys the second.
        controller.pause().stop().destroy();

        start();
        menu(R.id.recentmenu_favorite);

        assertEquals(activity.getString(R.string.recent_favorite), activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a.pdf"), rows());
    }

    @Test
    public void toReadThenHaveReadSwapsTheMarks() throws Exception {
        String path = book("a.pdf").getAbsolutePath();
        start();

        click("a.pdf", R.id.list_book_item_iv_to_read_click);
        // The database is checked between clicks to show that the to-read mark was really stored
        // before have-read cleared it.
        assertEquals(1, db.getBookStatus(path).toRead);
        click("a.pdf", R.id.list_book_item_iv_have_read_click);

        BookStatus status = db.getBookStatus(path);
        assertEquals(0, status.toRead);
        assertEquals(1, status.haveRead);
        View row = rowView("a.pdf");
        assertFalse(row.findViewById(R.id.list_book_item_iv_to_read).isSelected());
        assertTrue(row.findViewById(R.id.list_book_item_iv_have_read).isSelected());
    }

    @Test
    public void unmarkingOnItsOwnShelfRemovesTheRow() throws Exception {
        book("a.pdf");
        start();
        click("a.pdf", R.id.list_book_item_iv_book_favorite_click);
        menu(R.id.recentmenu_favorite);
        assertEquals(Arrays.asList("a.pdf"), rows());

        // Unmarking while the favourite shelf is shown drops the row at once and shows the empty
        // view.
        click("a.pdf", R.id.list_book_item_iv_book_favorite_click);

        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void recentListsAStoredBook() throws Exception {
        book("a.pdf");
        book("b.pdf");
        book("c.pdf");
        start();
        // The first book in the library's order is read first, so only recency order puts it last.
        String older = rows().get(0);
        String newer = rows().get(2);

        // Only these two books get stored settings; lastUpdated 2000 beats 1000, so the recent
        // list is newer then older, and the third book is absent.
        BookSettings bs = new BookSettings(new File(root, older).getAbsolutePath());
        bs.lastUpdated = 1000;
        db.storeBookSettings(bs);
        bs = new BookSettings(new File(root, newer).getAbsolutePath());
        bs.lastUpdated = 2000;
        db.storeBookSettings(bs);
        menu(R.id.recent_showrecent);

        assertEquals(Arrays.asList(newer, older), rows());
    }

    @Test
    public void searchNarrowsTheListByName() throws Exception {
        book("a.pdf");
        book("b.pdf");
        book("c.pdf");
        start();
        // The library's second book, so that the found row is not the library's first.
        String second = rows().get(1);

        menu(R.id.recentmenu_searchBook);
        // Only the first letter is entered; the three names start with different letters, so
        // exactly one row matches.
        answer(second.substring(0, 1));

        assertEquals(Arrays.asList(second), rows());
        // Checks the ListView too, so the filtered data reaches what the list shows, not just the
        // adapter's field.
        assertEquals(second, ((BookNode) list().getItemAtPosition(0)).name);

        menu(R.id.recent_showlibrary);
        // Calls the adapter directly, skipping the dialog; true and a single row show the search
        // also filters the full library.
        assertTrue(adapter().startSearch("a"));
        assertEquals(Arrays.asList("a.pdf"), rows());
    }

    @Test
    public void sortByNameAndByTypeOrderAShelf() throws Exception {
        book("a.pdf");
        book("b.djvu");
        book("c.cbz");
        start();
        // Marked in an order that matches neither expected sort, so each assertion proves a sort
        // took place.
        for (String name : new String[] { "b.djvu", "c.cbz", "a.pdf" }) {
            click(name, R.id.list_book_item_iv_book_favorite_click);
        }
        menu(R.id.recentmenu_favorite);

        menu(R.id.recentmenu_sortname);
        assertEquals(Arrays.asList("a.pdf", "b.djvu", "c.cbz"), rows());
        menu(R.id.recentmenu_sorttype);
        // Sorting by type orders by extension here, cbz before djvu before pdf, which reverses the
        // name order.
        assertEquals(Arrays.asList("c.cbz", "b.djvu", "a.pdf"), rows());
    }

    @Test
    public void renameAndDeleteChangeFileRowAndDatabase() throws Exception {
        File file = book("a.pdf");
        start();
        click("a.pdf", R.id.list_book_item_iv_book_favorite_click);

        bookMenu("a.pdf", R.id.bookmenu_rename);
        answer("b.pdf");

        File renamed = new File(root, "b.pdf");
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        assertEquals(Arrays.asList("b.pdf"), rows());
        // The old path has no status left and the new one carries the favourite, so the record
        // moved rather than being copied.
        assertNull(db.getBookStatus(file.getAbsolutePath()));
        assertEquals(1, db.getBookStatus(renamed.getAbsolutePath()).favrite);

        bookMenu("b.pdf", R.id.bookmenu_delete);
        // Null because the delete confirmation has no text field to fill.
        answer(null);

        assertFalse(renamed.exists());
        assertTrue(rows().isEmpty());
        assertNull(db.getBookStatus(renamed.getAbsolutePath()));
        // The deleted book is also gone from the full library, not just from the current shelf.
        menu(R.id.recent_showlibrary);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void aFolderMovedIntoAWatchedFolderIsScanned() throws Exception {
        book("a.pdf");
        start();
        File outside = folder.newFolder("outside");
        assertTrue(new File(outside, "b.pdf").createNewFile());

        assertTrue(outside.renameTo(new File(root, "moved")));
        // The book appears through background work after the scan, so await polls until a second
        // row shows up or 5 s pass.
        await(() -> rows().size() >= 2);

        assertTrue(rows().contains("b.pdf"));
    }

    @Test
    public void newAndDeletedBooksInAWatchedFolderPostNotifications() throws Exception {
        book("sub/a.pdf");
        File comic = book("sub/b.cbz");
        File notes = book("sub/notes.txt");
        start();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        String path = book("sub/new.pdf").getAbsolutePath();
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());

        // Exactly one notification, for new.pdf; the files present before start posted none.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(path, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // A non-book file is deleted before a book. The wait ends at any second notification, and
        // the title filter keeps only deletion notices, which must hold the comic's path alone.
        assertTrue(notes.delete());
        assertTrue(comic.delete());
        await(() -> shadowOf(nm).getAllNotifications().size() > 1);

        List<String> deleted = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (activity.getString(R.string.notification_file_delete).equals(shadowOf(n).getContentTitle())) {
                deleted.add(String.valueOf(shadowOf(n).getContentText()));
            }
        }
        assertEquals(Arrays.asList(comic.getAbsolutePath()), deleted);
    }
}
