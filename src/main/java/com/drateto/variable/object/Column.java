package com.drateto.variable.object;

/**
 * Plain holder for one display column: id, name, format and visibility.
 */
public class Column {
    public boolean visible;
    public String format;
    public String name;
    public String id;
    /** The title a page shows for the column (from its own column settings). */
    public String title;
}
