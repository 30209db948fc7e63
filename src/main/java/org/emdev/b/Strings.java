/*
 * Turns null into the empty string and returns other strings unchanged.
 */
package org.emdev.b;

public class Strings {

    public static String nullToEmpty(final String s) {
        return s != null ? s : "";
    }
}
