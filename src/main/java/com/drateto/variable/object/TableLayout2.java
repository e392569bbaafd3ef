package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Plain holder for a table's size, spacing and cells.
 */
public class TableLayout2 {
    public String title;
    public String subtitle;
    public int width;
    public int height;
    public int rowCount;
    public int colCount;
    public int spacing;
    public int kind;
    public ArrayList<TableCell> cells;

    /**
     * One table cell with a kind, text and float bounds.
     */
    public static class TableCell {
        public char kind;
        public String text;
        public float[] bounds;
    }
}
