package org.emdev.b;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Returns the absolute path form of a file name, or null when there is none.
     */
    public static String getAbsolutePath(final String fileName) {
        // Null and empty names give null. Relative names resolve against the process's working
        // directory.
        return TextUtils.isEmpty(fileName) ? null : new File(fileName).getAbsolutePath();
    }
}
