package org.melrodex.common.settings.types;

/**
 * getByOrdinal maps numbers by declared order; reordering changes every mapping.
 */
public enum DocumentViewMode {
    VERTICAL_SCROLL, HORIZONTAL_SCROLL, SINGLE_PAGE;

    /**
     * Returns the mode with that ordinal, or null when there is none.
     */
    public static DocumentViewMode getByOrdinal(final int ordinal) {
        final DocumentViewMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : null;
    }
}
