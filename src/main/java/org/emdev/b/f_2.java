package org.emdev.b;

public class f_2 {

    public static boolean c(final String s) {
        return s == null || s.length() == 0;
    }
}
