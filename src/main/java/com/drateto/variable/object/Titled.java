package com.drateto.variable.object;

/**
 * Anything that can show a title and a subtitle.
 */
public interface Titled {
    public String getTitle();

    public String getSubtitle();

    /** The name of the page (its title), as written to the exception log. */
    default String getFragmentName() {
        return getTitle();
    }

    /** The last error of the page (its subtitle), as written to the exception log. */
    default String getExceptionMessage() {
        return getSubtitle();
    }
}
