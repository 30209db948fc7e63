/*
 * Page animation choices held in a book's settings, for example SLIDER.
 */
package org.melrodex.core.curl;

public enum PageAnimationType {
    NONE, CURLER, SLIDER, FADER
}
