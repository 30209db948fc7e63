/*
 * Backs a book list with two lists: nodes holds every file the FileSystemScanner has reported, and
 * books holds the rows shown now, usually a subset of nodes. Scanner callbacks arrive on a worker
 * thread; onFileScan posts to the UI thread and appends each file to both lists, and addNode loads
 * its favorite, to-read and have-read flags from DBAdapterV8 and indexes it by path. Shelf and
 * recent views rebuild books from the paths the database returns, then may sort it by a key saved
 * under the action bar title. Row buttons toggle those flags in the database and in memory. The
 * overridden notifyDataSetChanged keeps fileName and the FileScanFinish callback in step with
 * books.
 */
package org.melrodex.ui.library.adapters;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import books.ebook.pdf.reader.R;

import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.melrodex.common.notifications.INotificationManager;
import org.melrodex.common.settings.LibSettings;
import org.melrodex.common.settings.SettingsManager;
import org.melrodex.common.settings.books.BookSettings;
import org.melrodex.common.settings.books.BookStatus;
import org.melrodex.common.settings.books.DBAdapterV8;
import org.melrodex.ui.library.IBrowserActivity;
import org.emdev.b.FileUtils;
import org.emdev.b.StringStore;
import org.emdev.b.Strings;
import org.emdev.common.filesystem.FileExtensionFilter;
import org.emdev.common.filesystem.FileSystemScanner;
import org.emdev.common.filesystem.MediaManager;
import org.emdev.ui.d.BaseViewHolder;

public class BookAdapter extends BaseAdapter implements FileSystemScanner.Listener
{
    public static Map<String, String> bookProgrss = new HashMap<String, String>();
    /**
     * Flag and position value for the have-read shelf, used by setSQLiteData, getBookType and the
     * row click listener; 0 is favorite and 1 is to-read.
     */
    public final static int SERVICE_SHELVES = 2;
    private final static AtomicInteger SEQ = new AtomicInteger(BookAdapter.SERVICE_SHELVES);


    private final FileSystemScanner scanner;

    /**
     * Every non-directory file from scans, in arrival order; shelf and search views take their
     * rows from here.
     */
    public List<BookNode> nodes = new ArrayList<BookNode>();
    /**
     * The rows the list shows; getCount, getItem and getView all index this list.
     */
    public final List<BookNode> books = new ArrayList<BookNode>();
    /**
     * Lookup by node path, and by mpath when a node has one, so one node may sit under two keys.
     */
    private final Map<String, BookNode> mMapNodes = new HashMap<String, BookNode>();

    /**
     * Paths of books in row order, rebuilt on each notifyDataSetChanged.
     */
    private String[] fileName;
    /**
     * Static so the static ViewHolder can reach the activity; each new adapter replaces it for all
     * holders.
     */
    static IBrowserActivity base;

    private String searchQuery;

    /**
     * Static so ViewHolder.init can attach it; the newest adapter's listener is the one later
     * holders get.
     */
    private static MyOnClickListern myOnClickListern;
    DBAdapterV8 dbAdapterV8;
    private ActionBar actionBar;
    private FileScanFinish fileScanFinish;

    /**
     * Registers itself as the scanner's listener, so the scan callbacks below run against this
     * adapter. The action bar is read here and used later for shelf titles and sort keys.
     */
    public BookAdapter(final IBrowserActivity base, FileScanFinish fileScanFinish)
    {
        this.base = base;
        this.scanner = new FileSystemScanner(base.getActivity());
        scanner.setListener(this);
        scanner.setActivity(base);
        if (LibSettings.current() != null) {
            searchQuery = LibSettings.current().searchBookQuery;
        }

        myOnClickListern = new MyOnClickListern();
        dbAdapterV8 = SettingsManager.db.getIDBAdapter();
        actionBar = base.getActivity().getSupportActionBar();
        this.fileScanFinish = fileScanFinish;
    }

    /**
     * Finished gets the running book count, with false after each added node and true when a scan
     * ends; UpdateView gets true when books is empty and false otherwise.
     */
    public interface FileScanFinish{
       void Finished(int size,boolean flag);
       void UpdateView(boolean flag);
    }

    /**
     * Rebuilds books in the order of bookPaths, taking for each path the first node with an equal
     * path. Paths with no node are skipped, and a repeated path adds its node again. Example:
     * paths [b, x, a] with nodes [a, b] give books [b, a]. Callers must notify afterward.
     */
    private void getInitValues(List<String> bookPaths)
    {
        books.clear();
        if (!bookPaths.isEmpty())
        {
            int bookPathsSize = bookPaths.size();
            for (int i = 0; i < bookPathsSize; i ++)
            {
                int nodesSize = nodes.size();
                for (int j = 0; j < nodesSize; j ++)
                    if (nodes.get(j).path.equals(bookPaths.get(i)))
                    {
                        books.add(nodes.get(j));
                        Log.i("DHC","getInitValues:" + books.get(books.size() - 1).name);
                        break;
                    }
            }
        }
    }

    /**
     * The stored value for a book name has the form "progress/max"; "37/120" sets max 120 and
     * progress 37. With no stored value the bar shows 0 of 100. Integer.parseInt throws
     * NumberFormatException if either part is not a number.
     */
    private void setBookIndex(ViewHolder holder, String name)
    {
        String indexAndSize = StringStore.get(base.getContext()).getString(name);
        if (false == TextUtils.isEmpty(indexAndSize))
        {
            String[] result = indexAndSize.split("/");
            int progress = Integer.parseInt(result[0]);
            int max = Integer.parseInt(result[1]);
            holder.progressBar.setMax(max);
            holder.progressBar.setProgress(progress);
        }
        else
        {
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);
        }
    }

    /**
     * The clicked view's tag is the row position set in getView, and flag picks the status: 0
     * favorite, 1 to-read, SERVICE_SHELVES have-read. The database gets the toggled value for the
     * chosen flag and the current values of the others, then the in-memory flag is flipped.
     */
    private void setSQLiteData(View selectView, int flag)
    {
        final int selectPosition = (int) selectView.getTag();
        BookNode bookNode = books.get(selectPosition);
        Log.i("DHCC", "bookNode:" + bookNode.path);
        switch (flag)
        {
            case 0:
                dbAdapterV8.setBookFavorite(bookNode.path, bookNode.bSeleted ? 0 : 1,
                        bookNode.bToReadStatus ? 1 : 0, bookNode.bHaveReadStatus ? 1 : 0);
                bookNode.bSeleted = bookNode.bSeleted ? false : true;
                break;
            case 1:
                // Turning to-read on clears have-read first, so a book is never on both reading
                // shelves. Example: toRead false and haveRead true gives the row (fav, 1, 0), then
                // toRead becomes true.
                if (false == bookNode.bToReadStatus)
                {
                    bookNode.bHaveReadStatus = false;
                }
                dbAdapterV8.setBookFavorite(bookNode.path, bookNode.bSeleted ? 1 : 0,
                        bookNode.bToReadStatus ? 0 : 1, bookNode.bHaveReadStatus ? 1 : 0);
                bookNode.bToReadStatus = bookNode.bToReadStatus ? false : true;
                break;
            case BookAdapter.SERVICE_SHELVES:
                // Same exclusion the other way: turning have-read on clears to-read before the
                // write.
                if (false == bookNode.bHaveReadStatus)
                {
                    bookNode.bToReadStatus = false;
                }
                dbAdapterV8.setBookFavorite(bookNode.path, bookNode.bSeleted ? 1 : 0,
                        bookNode.bToReadStatus ? 1 : 0, bookNode.bHaveReadStatus ? 0 : 1);
                bookNode.bHaveReadStatus = bookNode.bHaveReadStatus ? false : true;
                break;
        }
        // The action bar title names the shelf on screen. If the toggled book no longer belongs to
        // that shelf, its row is dropped. The title must equal one of these localized strings
        // exactly for a match.
        String info = actionBar.getTitle().toString();
        Log.i("DHC", "sActionBar info:" + info + "bookNode.bSeleted:" + bookNode.bSeleted);
        if ((info.equals(base.getContext().getResources().getString(R.string.recent_favorite)) && !bookNode.bSeleted)
                || (info.equals(base.getContext().getResources().getString(R.string.recent_have_read)) &&
                !bookNode.bHaveReadStatus)
                || (info.equals(base.getContext().getResources().getString(R.string.recent_to_read)) &&
                !bookNode.bToReadStatus))
        {
            Log.i("DHC", "sActionBar info remove:");
            books.remove(selectPosition);
        }
        else
        {
            books.set(selectPosition, bookNode);
        }
        // Re-binding matters after a removal, since getView gives the rows after it new position
        // tags.
        notifyDataSetChanged();
    }

    /**
     * Sorts by String.compareTo on names, which is case-sensitive, so uppercase letters come
     * before lowercase.
     */
    private void sortByName()
    {
        // 排序名称
        if (books.size() > 1)
        {
            Collections.sort(books, new Comparator<BookNode>()
            {
                @Override
                public int compare(BookNode item1, BookNode item2)
                {
                    return item1.name.compareTo(item2.name);
                }
            });
            // When books has as many entries as nodes, it is taken to be the full library, and
            // nodes adopts the sorted order. Only the counts are compared.
            if (books.size() == nodes.size())
            {
                nodes.clear();                              // 移除所有的元素
                nodes.addAll(books);                       // 添加list到nodes中
            }
        }
    }

    /**
     * Newest first: item2 is compared with item1. A null lastUpdated is treated as "1", and the
     * values are compared as text, not as numbers.
     */
    private void sortByReadTime()
    {
        // 阅读时间排序
        if (books.size() > 1)
        {
            Collections.sort(books, new Comparator<BookNode>()
            {
                @Override
                public int compare(BookNode item1, BookNode item2)
                {
                    String nf = item2.lastUpdated == null ? "1" : item2.lastUpdated;
                    String nl = item1.lastUpdated == null ? "1" : item1.lastUpdated;
                    return nf.compareTo(nl);
                }
            });
            if (books.size() == nodes.size())
            {
                nodes.clear();                              // 移除所有的元素
                nodes.addAll(books);                       // 添加list到nodes中
            }
        }
    }

    /**
     * Ascending by mType using its compareTo; nodes follows under the same count rule as the other
     * sorts.
     */
    private void sortByType()
    {
        if (books.size() > 1)
        {
            Collections.sort(books, new Comparator<BookNode>()
            {
                @Override
                public int compare(BookNode item1, BookNode item2)
                {
                    return item1.mType.compareTo(item2.mType);
                }
            });
            if (books.size() == nodes.size())
            {
                nodes.clear();                              // 移除所有的元素
                nodes.addAll(books);                       // 添加list到nodes中
            }
        }
    }

    /**
     * A null or empty query matches no node, and a null name is treated as empty.
     */
    protected boolean acceptSearch(final BookNode node)
    {
        if (TextUtils.isEmpty(searchQuery))
            return false;
        final String name = Strings.nullToEmpty(node.name).toLowerCase();
        // Name and query are both lower-cased, so the match ignores case.
        return name.indexOf(searchQuery.toLowerCase()) >= 0;
    }

    /**
     * Copies the saved statuses onto the node, where 1 means set. Without a saved row the node
     * keeps its own flags. The node is appended to books only; onFileScan adds it to nodes itself.
     * Callers must notify, since this only reports the count through Finished.
     */
    public void addNode(final BookNode node)
    {
        BookStatus bookStatus = dbAdapterV8.getBookStatus(node.path);
        if (bookStatus != null)
        {
            Log.i("addNode scanAfter:", "bookStatus.favrite:" + bookStatus.favrite +
                "bookStatus.toRead:" + bookStatus.toRead + "bookStatus.haveRead:" + bookStatus.haveRead);
            node.bSeleted = (bookStatus.favrite == 1) ? true : false;
            node.bToReadStatus = (bookStatus.toRead == 1) ? true : false;
            node.bHaveReadStatus = (bookStatus.haveRead == 1) ? true : false;
            node.lastUpdated = bookStatus.lastUpdate;
        }
        books.add(node);
        fileScanFinish.Finished(books.size(),false);
        mMapNodes.put(node.path, node);
        if(node.mpath!=null) {
            mMapNodes.put(node.mpath, node);
        }
    }

    /**
     * nodes is kept, so setData can restore the full list afterward.
     */
    public void clearBooks()
    {
        this.books.clear();
        this.mMapNodes.clear();
        notifyDataSetChanged();
    }

    public synchronized void clearData()
    {
    }

    /**
     * Removes the database row only; books, nodes and the map are unchanged.
     */
    public void deleteBookByBookName(String name)
    {
        if (null != dbAdapterV8)
            dbAdapterV8.deleteByName(name);
    }

    /**
     * Position 0 loads favorites, 1 to-read, and SERVICE_SHELVES or any other value have-read. The
     * sort key is saved in StringStore under the current action bar title: "name" or "time", with
     * any other non-empty value sorting by type. The title must already name the new shelf before
     * this is called.
     */
    public void getBookType(int position)
    {
        List<String> bookPathList;
        switch (position)
        {
            case 0:
                bookPathList = dbAdapterV8.getBookStatusFavorite();
                break;
            case 1:
                bookPathList = dbAdapterV8.getBookStatusToRead();
                break;
            case SERVICE_SHELVES:
                bookPathList = dbAdapterV8.getBookStatusHaveRead();
                break;
            default:
                bookPathList = dbAdapterV8.getBookStatusHaveRead();
                break;
        }
        getInitValues(bookPathList);
        String sortType = StringStore.get(base.getContext()).getString(actionBar.getTitle().toString());
        Log.i("getBookType", "getBookType:" + sortType + "actionBar.getTitle().toString():" + actionBar.getTitle().toString());
        if (!TextUtils.isEmpty(sortType))
        {
            if (sortType.equals("name"))
            {
                sortByName();
            }
            else if (sortType.equals("time"))
            {
                sortByReadTime();
            }
            else
            {
                sortByType();
            }
        }
        // Notified once, after any sorting, so the list and fileName show the final order.
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.books.size();
    }

    public String[] getFileNameArray()
    {
        return fileName;
    }

    public BookNode getItem(final int position)
    {
        // Indexes books, as getCount and getView do, so a position is the row that is shown.
        return this.books.get(position);
    }

    /**
     * Returns null when neither form is a key.
     */
    public BookNode getNode(final String fileName)
    {
        // First tries an exact key match, then the path form that FileUtils.getAbsolutePath returns.
        BookNode ret = mMapNodes.get(fileName);
        if (null != ret)
            return ret;
        String absPath = FileUtils.getAbsolutePath(fileName);
        return (null != absPath) ? mMapNodes.get(absPath) : null;
    }
    /**
     * Rebuilds books from nodes, so a recent book that is not in nodes is left out.
     */
    public void getRecentBooks()
    {
        // Only paths that appear as keys in the recent-books map and in nodes are kept, in the
        // map's order, newest first.
        Map<String, BookSettings> bookMaps = dbAdapterV8.getRecentBooks(true);
        getInitValues(new ArrayList<String>(bookMaps.keySet()));
        notifyDataSetChanged();
    }

    public String getSearchQuery()
    {
        return searchQuery;
    }

    public long getItemId(final int position)
    {
        return position;
    }

    /**
     * Every clickable view gets the row position as its tag, and setSQLiteData reads it back. Tags
     * are reset on each bind because rows are recycled. The title shown is the file name taken
     * from the path, while the reading progress is looked up by node.name.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_book_item,
                convertView, parent);
        final BookNode node = this.books.get(position);
        File file = new File(node.path);
        holder.name.setText(file.getName());
        holder.imageViewFav.setTag(position);
        if (node.bSeleted)
        {
            holder.imageViewFav.setSelected(true);
        }
        else
        {
            holder.imageViewFav.setSelected(false);
        }
        holder.imageViewToRead.setTag(position);
        if (node.bToReadStatus)
        {
            holder.imageViewToRead.setSelected(true);
        }
        else
        {
            holder.imageViewToRead.setSelected(false);
        }
        holder.imageViewHaveRead.setTag(position);
        if (node.bHaveReadStatus)
        {
            holder.imageViewHaveRead.setSelected(true);
        }
        else
        {
            holder.imageViewHaveRead.setSelected(false);
        }

        holder.favoriteClick.setTag(position);
        holder.toReadClick.setTag(position);
        holder.haveReadClick.setTag(position);
        holder.settingClick.setTag(position);

        holder.imageViewSettings.setTag(position);

        // The thumbnail is loaded by the activity; the default drawable is passed as the
        // placeholder.
        base.loadThumbnail(node.path, holder.imageView, R.drawable.defalut_pictrue);
        holder.info.setText(node.path);
        setBookIndex(holder, node.name);

        return holder.getView();
    }

    /**
     * Builds a new fileName array sized to books, then tells FileScanFinish whether books is empty
     * before the list re-binds. With 0 books the array is empty and UpdateView(true) is called.
     */
    @Override
    public void notifyDataSetChanged()
    {
        int size = books.size();
        fileName = new String[size];
        if (size == 0)
            fileScanFinish.UpdateView(true);
        else {
            fileScanFinish.UpdateView(false);
            for (int i= 0; i < size; i++) {
            fileName[i] = books.get(i).path;
            }
        }
        super.notifyDataSetChanged();
    }

    public void onDestroy()
    {
        this.scanner.shutdown();
    }

    /**
     * A new directory gets its own scan with the current allowed types; its files arrive through
     * onFileScan.
     */
    public void onDirAdded(final File parent, final File file)
    {
        final LibSettings ls = LibSettings.current();
        scanner.startScan(ls.allowedFileTypes, file.getAbsolutePath());
    }

    public synchronized void onDirDeleted(final File parent, final File file)
    {
    }

    /**
     * Only posts a notification for an accepted file when notifications are on; rows come from
     * onFileScan.
     */
    public synchronized void onFileAdded(final File parent, final File file)
    {
        if (file == null)
            return;
        final LibSettings ls = LibSettings.current();
        if (!ls.allowedFileTypes.accept(file))
            return;

        if (ls.showNotifications)
        {
            INotificationManager.instance.notify(R.string.notification_file_add, file.getAbsolutePath(), null);
        }
    }

    public synchronized void onFileDeleted(final File parent, final File file)
    {

        if (file == null)
            return;
        Log.i("onFileDeleted", "f.getAbsolutePath():" + file.getAbsolutePath());

        // The file is gone, so its type is decided by name. No notification is posted for other
        // deletions, but nothing is removed from the lists here either.
        final LibSettings ls = LibSettings.current();
        if (ls.showNotifications && ls.allowedFileTypes.accept(file.getName()))
        {
            INotificationManager.instance.notify(R.string.notification_file_delete, file.getAbsolutePath(), null);
        }
    }

    public synchronized void onFileScan(final File parent, final File[] files)
    {
        if (files == null || files.length < 1)
            return;
        // The scanner calls this off the UI thread, and the ListView reads the lists on the UI
        // thread, so the changes and the notify are posted there.
        base.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Directories are skipped. Each file is added to nodes and then to books through
                // addNode, and one notify follows the whole batch.
                for (File fl : files) {
                    if (!fl.isDirectory()) {
                        BookNode node = new BookNode(fl, null);
                        Log.i("DHC","node.path:" + node.path);
                        nodes.add(node);
                        addNode(node);
                        }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The title is reset to the all-books string, so setSQLiteData drops no rows and getBookType
     * reads that title's sort key until the title changes. Finished gets true here, and a toast
     * reports the end of the scan.
     */
    public void onScanFinished()
    {
        Log.i("onScanFinished", "onScanFinished+++");
        actionBar.setTitle(base.getActivity().getResources().getString(R.string.recent_all_book));
        fileScanFinish.Finished(books.size(),true);
        ToastUtil.show(base.getContext(), base.getActivity().getResources().getString(R.string.recent_sacn_finish), Toast.LENGTH_SHORT);
    }
    /**
     * Stops watching the path only; nodes already listed stay.
     */
    public synchronized void removeAll(final String path)
    {
        this.scanner.unwatch(path);
    }

    /**
     * List removal uses BookNode.equals. nodes and the map are updated only when books held the
     * node, so a node that is only in nodes is kept.
     */
    public void removeBook(final BookNode bookNode)
    {
        if (books.remove(bookNode))
        {
            nodes.remove(bookNode);
            mMapNodes.remove(bookNode.path);
            if(bookNode.mpath!=null) {
                mMapNodes.remove(bookNode.mpath);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps only the map entries from origin to a new node built from book; books and nodes still
     * hold origin, and nothing is notified. A null origin just adds the new entries.
     */
    public void replaceBook(final BookNode origin, final BookSettings book)
    {
        Log.i("DHCCCC", "replaceBook origin:" + (origin != null ? origin.path : null));
        if (origin != null)
        {
            mMapNodes.remove(origin.path);
            if(origin.mpath!=null)
            {
                mMapNodes.remove(origin.mpath);
            }
            Log.i("DHCCCC", "oldNode1.path:" + "");
        }

        final BookNode node = new BookNode(book);
        mMapNodes.put(node.path, node);
        if(node.mpath!=null) {
            mMapNodes.put(node.mpath, node);
        }
    }

    /**
     * Replaces books and the map with nodes built from metas, keeping nodes as it is. A null metas
     * gives an empty list, a null filter accepts all, and the filter is applied to the book's
     * fileName. Each added book fires Finished with the running count.
     */
    public void setBooks(final Collection<BookSettings> metas, final FileExtensionFilter filter)
    {
        this.books.clear();
        this.mMapNodes.clear();
        if (metas != null)
            for (final BookSettings book : metas)
            {
                if (filter == null || filter.accept(book.fileName))
                {
                    addNode(new BookNode(book));
                }
            }
        notifyDataSetChanged();
    }

    /**
     * Shows the full library again; both lists share the same node objects.
     */
    public void setData()
    {
        books.clear();
        books.addAll(nodes);
        notifyDataSetChanged();
    }

    /**
     * LinkedHashSet drops repeated directories and keeps the configured order, with
     * removable-media paths after the configured ones.
     */
    public void startScan()
    {
        final LibSettings settings = LibSettings.current();
        final Set<String> paths = new LinkedHashSet<String>(settings.autoScanDirs);
        if (settings.autoScanRemovableMedia)
        {
            paths.addAll(MediaManager.getRemovableMediaPaths());
        }
        this.scanner.startScan(settings.allowedFileTypes, paths);
    }

    public void startScan(final String dir)
    {
        final LibSettings settings = LibSettings.current();
        this.scanner.startScan(settings.allowedFileTypes, dir);
    }

    public void startScan(final Collection<String> dirs)
    {
        final LibSettings settings = LibSettings.current();
        this.scanner.startScan(settings.allowedFileTypes, dirs);
    }

    /**
     * Removes rows whose name lacks the query, using case-sensitive contains, unlike acceptSearch.
     * It works on books in place, so each call narrows the last result, and setData restores the
     * full list. Returns false only when books was already empty.
     */
    public boolean startSearch(String mSearchQuery)
    {
        if(books.size()==0){
            return false;
        }else {
            // Entries are tested from the last back, so a removal shifts none still to be tested.
            for (int i = books.size() - 1; i >= 0; i--)
            {
                if (! books.get(i).name.contains(mSearchQuery))
                {
                    Log.i("bianli", "books.get(i).name:" + books.get(i).name + "/" + mSearchQuery);
                    books.remove(i);
                }
            }
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Same case-sensitive filter as startSearch, but collects the matches in order into a new list
     * and then refills books from it.
     */
    public void startSearchBook(String mSearchQuery){
        if(books.size()==0)
            return;
        List<BookNode> temp = new ArrayList<BookNode>();
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).name.contains(mSearchQuery)){
                temp.add(books.get(i));
            }
        }
        books.clear();
        books.addAll(temp);
        notifyDataSetChanged();
    }

    public void stopScan()
    {
        scanner.stopScan();
    }

    /**
     * Renames in the database only; node names in the lists are unchanged.
     */
    public void updataBookName(String oldName, String newName)
    {
        if (null != dbAdapterV8)
            dbAdapterV8.updataBookName(oldName, newName);
    }

    /**
     * Filters nodes with acceptSearch on a worker thread and adds each match to books on the UI
     * thread. books is not cleared here, so callers clear it first to get only the matches.
     */
    class SearchTask extends AsyncTask<String, String, Void>
    {

        /**
         * An unbounded queue hands matches from the worker thread to the UI thread, so offer never
         * drops one however slowly they are drained.
         */
        private final BlockingQueue<BookNode> queue = new LinkedBlockingQueue<BookNode>();

        @Override
        protected Void doInBackground(final String... params)
        {
            Log.i("DHCC:", "start doInBackground nodes.size():" + nodes.size());
            for (int i = 0; i < nodes.size(); i++)
            {
                if (i == nodes.size()) {                                    // 当i的阿拉到数组长度，终止
                    break;
                } else {
                    // nodes is read, so the search covers the whole library, not just the
                    // visible rows.
                    final BookNode node = nodes.get(i);
                    if (acceptSearch(node)) {
                        queue.offer(node);
                        // The published value is ignored; the call only makes the UI thread drain
                        // the queue.
                        publishProgress("");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // Called directly on the UI thread to drain matches queued after the last published
            // update, before the progress indicator is hidden.
            onProgressUpdate("");
            base.showProgress(false);
        }

        @Override
        protected void onPreExecute()
        {
            base.showProgress(true);
        }

        @Override
        protected void onProgressUpdate(final String... values)
        {
            boolean updated = false;
            while (!queue.isEmpty())
            {
                books.add(queue.poll());
                updated = true;
            }
            if (!books.isEmpty() && updated)
            {
                // books is sorted, not nodes, which the worker is still reading by index.
                Collections.sort(books);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the clicked view's id to the status flag for setSQLiteData; other ids are ignored.
     */
    private class MyOnClickListern implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_book_item_iv_book_favorite_click:
                    setSQLiteData(v, 0);
                    break;
                case R.id.list_book_item_iv_to_read_click:
                    setSQLiteData(v, 1);
                    break;
                case R.id.list_book_item_iv_have_read_click:
                    setSQLiteData(v, SERVICE_SHELVES);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * init runs once per inflated row and attaches the listeners. Position tags are set later in
     * getView, so one listener serves whichever book the row shows now.
     */
    public static class ViewHolder extends BaseViewHolder
    {
        TextView info;
        TextView name;
        ImageView imageView;

        ImageView imageViewToRead;          // 待读
        ImageView imageViewHaveRead;        // 已读
        ImageView imageViewFav;             // 收藏

        View favoriteClick;     // 收藏
        View toReadClick;       // 待读
        View haveReadClick;     // 已读
        View settingClick;      // 详情

        ImageView imageViewSettings;

        ProgressBar progressBar;

        @Override
        public void init(final View view)
        {
            super.init(view);
            name = view.findViewById(R.id.list_book_item_tv_book_name);
            imageView = view.findViewById(R.id.list_book_item_iv);


            imageViewFav = view.findViewById(R.id.list_book_item_iv_book_favorite);
            favoriteClick = view.findViewById(R.id.list_book_item_iv_book_favorite_click);
            toReadClick = view.findViewById(R.id.list_book_item_iv_to_read_click);
            haveReadClick = view.findViewById(R.id.list_book_item_iv_have_read_click);

            settingClick = view.findViewById(R.id.list_book_item_iv_book_setting_click);

            favoriteClick.setOnClickListener(myOnClickListern);

            imageViewToRead = view.findViewById(R.id.list_book_item_iv_to_read);
            toReadClick.setOnClickListener(myOnClickListern);

            imageViewHaveRead = view.findViewById(R.id.list_book_item_iv_have_read);
            haveReadClick.setOnClickListener(myOnClickListern);

            imageViewSettings = view.findViewById(R.id.list_book_item_iv_book_setting);
            // The settings view opens the activity's context menu for that view, which carries the
            // row position in its tag.
            settingClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    base.getActivity().openContextMenu(settingClick);
                    Log.i("DHC", "mroe:");
                }
            });
            info = view.findViewById(R.id.list_book_item_tv_book_path);
            progressBar = view.findViewById(R.id.list_book_item_tv_book_progress);
        }
    }
}
