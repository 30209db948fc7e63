/*
 * Page alignment values held in a book's settings, for example HEIGHT.
 */
package org.melrodex.common.settings.types;

public enum PageAlign {
    WIDTH, HEIGHT, AUTO
}
