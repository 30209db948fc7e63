/*
 * Shows the book list that BookAdapter fills, starting with a storage scan, and lets the user
 * switch shelves, sort, search, rename and delete books. It passes itself to BookAdapter twice, as
 * host screen and as scan listener, and so receives the progress, count and empty-list callbacks.
 * Each menu choice sets the action bar title before asking the adapter for a shelf, and a sort
 * order is stored under that title, so the title serves as the shelf's key. The shelf field
 * remembers the shelf on screen so a changed sort order can reload it.
 */
package org.melrodex.ui.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import books.ebook.pdf.reader.R;

import java.io.File;

import org.emdev.b.StringStore;
import org.melrodex.ui.library.adapters.BookAdapter;
import org.melrodex.ui.library.adapters.BookNode;

/**
 * The library: the scanned books, on the shelf that the action bar title names.
 */
public class RecentActivity extends AppCompatActivity implements IBrowserActivity, BookAdapter.FileScanFinish {

    private BookAdapter adapter;
    private ListView list;
    private View empty;
    private View progress;
    /**
     * Menu id of the shelf on screen; it starts as the whole library and changes only when
     * showShelf handles an id.
     */
    private int shelf = R.id.recent_showlibrary;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent);
        list = findViewById(android.R.id.list);
        empty = findViewById(android.R.id.empty);
        progress = findViewById(R.id.recentprogress);
        // The same object serves as host screen and as scan listener.
        adapter = new BookAdapter(this, this);
        list.setAdapter(adapter);
        // A long press on a row opens book_menu through onCreateContextMenu, and
        // onContextItemSelected finds the row by its position.
        registerForContextMenu(list);
        // Runs once the list is wired to the adapter.
        adapter.startScan();
    }

    @Override
    protected void onDestroy() {
        // The adapter is told first, while the activity is still whole.
        adapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no room in the layout.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * This build has no page renderer, so every book shows the default picture.
     */
    @Override
    public void loadThumbnail(final String path, final ImageView imageView, final int defaultResId) {
        imageView.setImageResource(defaultResId);
    }

    @Override
    public void Finished(final int size, final boolean flag) {
        // Without the flag it is the running count that addNode reports for each book; only the
        // final count is shown.
        if (flag) {
            // The final count fills the recent_book_count format, for example 12 books becomes a
            // subtitle with 12 in it.
            getSupportActionBar().setSubtitle(getString(R.string.recent_book_count, size));
        }
    }

    @Override
    public void UpdateView(final boolean flag) {
        // true means there is nothing to list; the two views always switch together, so exactly
        // one of them is visible.
        empty.setVisibility(flag ? View.VISIBLE : View.GONE);
        list.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.recentmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.recentmenu_searchBook:
                // The OK listener captures this field and reads its text only when pressed; an
                // empty field is passed on as an empty string.
                final EditText query = new EditText(this);
                new AlertDialog.Builder(this).setTitle(R.string.search_book_dlg_title).setView(query)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                adapter.startSearchBook(query.getText().toString());
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            case R.id.recentmenu_sortname:
                // These three words are the values that BookAdapter looks up under the shelf
                // title.
                return sort("name");
            case R.id.recentmenu_sorttime:
                return sort("time");
            case R.id.recentmenu_sorttype:
                return sort("type");
            default:
                // Other items may be shelf ids; showShelf returns false for an id it does not
                // know, which hands the item to the framework.
                return showShelf(item.getItemId()) || super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the order under the current shelf's title, which BookAdapter reads it by.
     */
    private boolean sort(final String order) {
        // The key is the title that showShelf last set, so each shelf keeps its own order.
        StringStore.get(this).putString(getSupportActionBar().getTitle().toString(), order);
        // Reloads the shelf on screen so the stored order takes effect.
        return showShelf(shelf);
    }

    /**
     * The title is set first, because BookAdapter's rules compare it.
     */
    private boolean showShelf(final int id) {
        final ActionBar bar = getSupportActionBar();
        switch (id) {
            case R.id.recent_showlibrary:
                bar.setTitle(R.string.recent_all_book);
                adapter.setData();
                break;
            case R.id.recentmenu_favorite:
                bar.setTitle(R.string.recent_favorite);
                adapter.getBookType(0);
                break;
            case R.id.recentmenu_toread:
                bar.setTitle(R.string.recent_to_read);
                adapter.getBookType(1);
                break;
            case R.id.recentmenu_haveread:
                bar.setTitle(R.string.recent_have_read);
                adapter.getBookType(BookAdapter.SERVICE_SHELVES);
                break;
            case R.id.recent_showrecent:
                bar.setTitle(R.string.menu_show_recent);
                adapter.getRecentBooks();
                break;
            default:
                // An unknown id leaves both the title and shelf unchanged.
                return false;
        }
        // Only reached for a handled id, so shelf always names a shelf this switch knows.
        shelf = id;
        return true;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.book_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // A context menu registered on a ListView carries AdapterContextMenuInfo, so this cast
        // holds; the position indexes adapter.books.
        final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        final BookNode node = adapter.books.get(position);
        // Final so both dialog listeners can use it after this method returns.
        final File file = new File(node.path);
        switch (item.getItemId()) {
            case R.id.bookmenu_rename:
                final EditText name = new EditText(this);
                name.setText(file.getName());
                new AlertDialog.Builder(this).setTitle(R.string.book_rename_title).setMessage(R.string.book_rename_msg)
                        .setView(name).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The new name is placed in the book's own folder.
                                final File to = new File(file.getParentFile(), name.getText().toString());
                                // The database and the node change only when the file rename
                                // succeeded, so a failed rename changes nothing.
                                if (file.renameTo(to)) {
                                    // Moves every row keyed by the old path, which is why it runs
                                    // before node.path is overwritten.
                                    adapter.updataBookName(node.path, to.getAbsolutePath());
                                    node.path = to.getAbsolutePath();
                                    node.name = to.getName();
                                    // Redraws the row with the new name.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            case R.id.bookmenu_delete:
                new AlertDialog.Builder(this).setTitle(R.string.book_delete_title).setMessage(R.string.book_delete_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Rows and the list entry go only when the file itself was
                                // deleted, and the rows are removed while node.path still names
                                // it.
                                if (file.delete()) {
                                    adapter.deleteBookByBookName(node.path);
                                    adapter.removeBook(node);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
