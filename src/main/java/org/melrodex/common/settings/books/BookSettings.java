/*
 * Holds one book's view state: position, zoom, view mode, page handling, image adjustments, night
 * mode and bookmarks.
 */
package org.melrodex.common.settings.books;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.melrodex.common.settings.types.DocumentViewMode;
import org.melrodex.common.settings.types.PageAlign;
import org.melrodex.core.PageIndex;
import org.melrodex.core.curl.PageAnimationType;

public class BookSettings {

    public final String fileName;
    /** Set to now for a newly opened book, so that storing it puts it among the recent books. */
    public long lastUpdated = System.currentTimeMillis();
    public int firstPageOffset;
    public PageIndex currentPage = new PageIndex(0, 0);
    /**
     * Zoom, contrast, gamma and exposure all start at 100.
     */
    public int zoom = 100;
    /**
     * No default, so it stays null until set.
     */
    public DocumentViewMode viewMode;
    /**
     * Alignment and animation default to the first constant of their enum.
     */
    public PageAlign pageAlign = PageAlign.values()[0];
    public PageAnimationType animationType = PageAnimationType.values()[0];
    public float offsetX;
    public float offsetY;
    public int contrast = 100;
    public int gamma = 100;
    public int exposure = 100;
    /**
     * Null until set.
     */
    public JSONObject typeSpecific;

    public boolean splitPages;
    public boolean splitRTL;
    public boolean cropPages;
    public boolean nightMode;
    public boolean positiveImagesInNightMode;
    public boolean autoLevels;

    public final List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    public BookSettings(final String fileName) {
        this.fileName = fileName;
    }
}
