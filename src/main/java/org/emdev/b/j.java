package org.emdev.b;

public class j {

    public static String a(final String s) {
        return s != null ? s : "";
    }
}
