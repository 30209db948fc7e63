/*
 * Receives a notice that storage has changed.
 */
package com.lb.library.storage;

public interface StorageListener {

    void onStorageChanged();
}
