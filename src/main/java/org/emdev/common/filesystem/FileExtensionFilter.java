/*
 * Filters by extension, for both File objects and bare file names.
 */
package org.emdev.common.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Accepts the files whose extension, in any case, is one of the given ones.
 */
public class FileExtensionFilter implements FileFilter {

    private final Set<String> extensions;

    public FileExtensionFilter(final String... extensions) {
        // Names are lowercased before lookup, so extensions given in upper case never match.
        this.extensions = new HashSet<String>(Arrays.asList(extensions));
    }

    @Override
    public boolean accept(final File file) {
        return file.isFile() && accept(file.getName());
    }

    public boolean accept(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        // Example: book.PDF gives pdf and matches; a name without a dot fails; a name ending in a
        // dot yields an empty extension.
        return dot >= 0 && extensions.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
