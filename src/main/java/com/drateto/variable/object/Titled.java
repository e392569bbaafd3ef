package com.drateto.variable.object;

/**
 * Anything that can show a title and a subtitle.
 */
public interface Titled {
    public String getTitle();

    public String getSubtitle();
}
