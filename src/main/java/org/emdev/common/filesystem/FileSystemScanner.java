/*
 * Walks folder trees on one worker thread, reports each folder's book files to a listener and
 * watches each scanned folder for changes. setListener and setActivity must be called before
 * startScan. startScan shows progress through the activity on the main thread and queues a
 * depth-first scan of each folder. It then posts onScanFinished and hides progress. A generation
 * counter lets stopScan cut short running and queued scans, and a path-keyed observer map, guarded
 * by the object's lock, keeps one observer per folder.
 */
package org.emdev.common.filesystem;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melrodex.ui.library.IBrowserActivity;

/**
 * Scans folders for books on a worker thread and watches every scanned folder for changes.
 */
public class FileSystemScanner {

    public interface Listener {

        void onFileScan(File parent, File[] files);

        void onFileAdded(File parent, File f);

        void onFileDeleted(File parent, File f);

        void onDirAdded(File parent, File f);

        void onDirDeleted(File parent, File f);

        void onScanFinished();
    }

    /**
     * Creation and moves in count as additions; deletion and moves out count as removals.
     */
    private static final int EVENTS = FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.DELETE
            | FileObserver.MOVED_FROM;

    private final Handler handler;
    /**
     * One thread runs scans one after another in submission order; a queued scan whose generation
     * is stale returns at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * watch runs on the worker thread while events and callers reach unwatch from other threads,
     * so every access holds this object's lock.
     */
    private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();
    /** A scan goes on only while this is the generation that it started in. */
    private volatile int generation;
    private Listener listener;
    private IBrowserActivity activity;

    public FileSystemScanner(final Context context) {
        // The main looper makes posted runnables run on the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void setActivity(final IBrowserActivity activity) {
        this.activity = activity;
    }

    public void startScan(final FileExtensionFilter filter, final Collection<String> dirs) {
        // Copied so that later changes to the caller's collection don't affect this scan.
        final List<String> paths = new ArrayList<String>(dirs);
        // Captured at call time. Example: generation is 3; stopScan raises it to 4, and the scan's
        // next check sees 3 != 4 and stops.
        final int gen = generation;
        handler.post(new Runnable() {
            public void run() {
                activity.showProgress(true);
            }
        });
        executor.execute(new Runnable() {
            public void run() {
                for (final String path : paths) {
                    scan(filter, new File(path), gen);
                }
                handler.post(new Runnable() {
                    public void run() {
                        // onScanFinished fires only for a scan that was not stopped, but progress
                        // is hidden either way.
                        if (gen == generation) {
                            listener.onScanFinished();
                        }
                        activity.showProgress(false);
                    }
                });
            }
        });
    }

    public void startScan(final FileExtensionFilter filter, final String dir) {
        startScan(filter, Collections.singletonList(dir));
    }

    private void scan(final FileExtensionFilter filter, final File dir, final int gen) {
        // Checked on every folder, so a stop takes effect at the next folder visited.
        if (gen != generation || !dir.isDirectory()) {
            return;
        }
        // Watching starts before listing, so a file created after the listing still produces an
        // event.
        watch(dir);
        // listFiles returns null when the folder can't be listed, and the listener then receives
        // null.
        listener.onFileScan(dir, dir.listFiles(filter));
        final File[] dirs = dir.listFiles(new FileFilter() {
            public boolean accept(final File f) {
                return f.isDirectory();
            }
        });
        if (dirs != null) {
            for (final File d : dirs) {
                scan(filter, d, gen);
            }
        }
    }

    private synchronized void watch(final File dir) {
        final String path = dir.getAbsolutePath();
        // A folder already watched keeps its single observer when it is scanned again.
        if (observers.containsKey(path)) {
            return;
        }
        final FileObserver observer = new FileObserver(path, EVENTS) {
            @Override
            public void onEvent(final int event, final String name) {
                // Name is null for events about the watched folder itself, and those are ignored.
                if (name == null) {
                    return;
                }
                final File f = new File(dir, name);
                // The mask drops bits outside the event set, such as the flag that marks a folder,
                // so the cases can match.
                switch (event & FileObserver.ALL_EVENTS) {
                    case FileObserver.CREATE:
                    case FileObserver.MOVED_TO:
                        if (f.isDirectory()) {
                            listener.onDirAdded(dir, f);
                        } else {
                            listener.onFileAdded(dir, f);
                        }
                        break;
                    case FileObserver.DELETE:
                    case FileObserver.MOVED_FROM:
                        // A deleted path can't be tested with isDirectory, so the observer map
                        // decides; a removed folder that was never scanned is reported as a file.
                        if (isWatched(f)) {
                            unwatch(f.getAbsolutePath());
                            listener.onDirDeleted(dir, f);
                        } else {
                            listener.onFileDeleted(dir, f);
                        }
                        break;
                }
            }
        };
        observers.put(path, observer);
        observer.startWatching();
    }

    private synchronized boolean isWatched(final File dir) {
        return observers.containsKey(dir.getAbsolutePath());
    }

    /**
     * Stops watching the path and every folder below it.
     */
    public synchronized void unwatch(final String path) {
        final Iterator<Map.Entry<String, FileObserver>> it = observers.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, FileObserver> e = it.next();
            // The separator check means unwatching /a/b also drops /a/b/c but keeps /a/bc.
            if (e.getKey().equals(path) || e.getKey().startsWith(path + File.separator)) {
                e.getValue().stopWatching();
                it.remove();
            }
        }
    }

    /**
     * Stops the running and queued scans.
     */
    public void stopScan() {
        generation++;
    }

    /**
     * Afterwards the executor rejects new work, so a later startScan throws
     * RejectedExecutionException.
     */
    public synchronized void shutdown() {
        stopScan();
        executor.shutdown();
        for (final FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
    }
}
