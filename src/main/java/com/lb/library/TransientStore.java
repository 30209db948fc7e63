package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one object per key in memory, for handing objects to an activity that is about to start.
 */
public class TransientStore {

    /**
     * Static, so objects stay until they are removed or the process ends.
     */
    private static final Map<String, Object> objects = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    /**
     * With remove set, the object is taken out, so a second such call for the key returns null.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? objects.remove(key) : objects.get(key);
    }
}
