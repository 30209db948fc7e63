/*
 * Immutable bookmark: a name, a page and the offsets within that page.
 */
package org.melrodex.common.settings.books;

import org.melrodex.core.PageIndex;

public class Bookmark {

    public final String name;
    public final PageIndex page;
    public final float offsetX;
    public final float offsetY;

    public Bookmark(final String name, final PageIndex page, final float offsetX, final float offsetY) {
        this.name = name;
        this.page = page;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
