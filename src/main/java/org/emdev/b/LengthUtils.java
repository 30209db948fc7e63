package org.emdev.b;

public class LengthUtils {

    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
}
