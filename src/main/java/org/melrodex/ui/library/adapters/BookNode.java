/*
 * Holds one row of the library list: a book file's path, name, canonical path, lower-case
 * extension and shelf marks, with the last update taken from stored settings when there are any.
 * Nodes order by name alone, using String's case-sensitive order, so for example "Zeta" sorts
 * before "alpha".
 */
package org.melrodex.ui.library.adapters;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.melrodex.common.settings.books.BookSettings;

public class BookNode implements Comparable<BookNode> {

    public String path;
    public String name;
    /** The canonical path, where it differs from path, or null. */
    public final String mpath;
    /** The extension. */
    public final String mType;
    public String lastUpdated;
    public boolean bSeleted;
    public boolean bToReadStatus;
    public boolean bHaveReadStatus;

    public BookNode(final File file, final BookSettings bs) {
        path = file.getAbsolutePath();
        name = file.getName();
        String canonical;
        try {
            canonical = file.getCanonicalPath();
        } catch (final IOException e) {
            canonical = path;
        }
        // A path through a link gets its target here; when canonicalisation fails, path is used,
        // which leaves mpath null.
        mpath = canonical.equals(path) ? null : canonical;
        final int dot = name.lastIndexOf('.');
        // Book.PDF gives "pdf"; Locale.ROOT keeps the lower-casing independent of the device
        // language. A name without a dot, or ending in one, gives an empty string.
        mType = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        // The number as text, so 300 becomes "300"; null when no settings are known.
        lastUpdated = bs != null ? String.valueOf(bs.lastUpdated) : null;
    }

    public BookNode(final BookSettings bs) {
        // bs must not be null here, since its fileName is read.
        this(new File(bs.fileName), bs);
    }

    @Override
    public int compareTo(final BookNode another) {
        return name.compareTo(another.name);
    }
}
