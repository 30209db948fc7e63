/*
 * True only for a non-null string with at least one character.
 */
package org.emdev.utils;

public class StringUtils {

    public static boolean isNotEmpty(final String s) {
        return s != null && s.length() > 0;
    }
}
