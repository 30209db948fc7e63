/*
 * Lists the paths of mounted storage volumes, with the primary external storage directory always
 * first. The volume list and each volume's state come from hidden StorageManager methods called
 * through reflection. The result is cached in a static list. A broadcast receiver clears that
 * cache and notifies the registered listeners. The cache is only reused while storageReceiver is
 * non-null; otherwise every call rescans.
 */
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.lb.library.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

    /**
     * Cache of the last computed list; it is cleared by StorageBroadcastReceiver.
     */
    private final static List<String> volumePaths = new ArrayList<String>(2);

    private static StorageBroadcastReceiver storageReceiver;

    /**
     * Each of these is called on every broadcast that StorageBroadcastReceiver receives.
     */
    private static List<StorageListener> listeners = new ArrayList<StorageListener>();

    public static List<String> getVolumePaths(Context context) {
        // A copy is returned, so callers cannot change the cache.
        if ((volumePaths.isEmpty() == false) && (storageReceiver != null)) {
            return new ArrayList<String>(volumePaths);
        }

        List<String> collectedPaths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Any failure, such as a missing hidden method or a failed invoke, is logged and leaves
        // collectedPaths as it is, at worst empty, so the primary volume is still returned.
        try {
            /* Use reflection since this API is hidden */
            Method mMethodGetPaths = storageManager.getClass().getMethod("getVolumePaths");
            /* invoke methods and get return values */
            String[] paths = (String[]) mMethodGetPaths.invoke(storageManager);
            if (paths != null) {
                /* Check state of storage */
                Method mMethodGetState = storageManager.getClass().getMethod("getVolumeState", String.class);
                for (String v : paths) {
                    String state = (String) mMethodGetState.invoke(storageManager, v);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        collectedPaths.add(v);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("FileUtil", e);
        }

        String mainVolume = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: mounted [/storage/sdcard1, /storage/emulated/0] with primary
        // /storage/emulated/0 gives [/storage/emulated/0, /storage/sdcard1]; if the primary is not
        // among them it is still prepended.
        if (collectedPaths.isEmpty()) {
            collectedPaths.add(mainVolume);
        } else {
            collectedPaths.remove(mainVolume);
            collectedPaths.add(0, mainVolume);
        }

        // The cache is refilled from the fresh list, while the caller receives that list itself.
        volumePaths.clear();
        volumePaths.addAll(collectedPaths);
        return collectedPaths;
    }

    public static class StorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // Emptying the cache forces the next getVolumePaths call to rescan.
            volumePaths.clear();
            for (StorageListener l : listeners) {
                l.onStorageChanged();
            }
        }
    }

}
