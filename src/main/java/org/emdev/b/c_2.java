package org.emdev.b;

import java.io.File;

public class c_2 {

    /**
     * Returns the absolute path form of a file name, or null when there is none.
     */
    public static String g(final String fileName) {
        return f_2.c(fileName) ? null : new File(fileName).getAbsolutePath();
    }
}
