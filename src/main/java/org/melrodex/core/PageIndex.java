/*
 * Immutable pair of indexes for one page: in the document and in the view.
 */
package org.melrodex.core;

public class PageIndex {

    public final int docIndex;
    public final int viewIndex;

    public PageIndex(final int docIndex, final int viewIndex) {
        this.docIndex = docIndex;
        this.viewIndex = viewIndex;
    }
}
