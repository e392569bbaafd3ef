/*
 * Plain data for a grid layout: row and column counts, margins, padding and a kind, with
 * LayoutItem cells (kind, text, float bounds) and text lines.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ChartLayout {
    public int rows;
    public int cols;
    public int rowCount;
    public int colCount;
    public int marginLeft;
    public int marginTop;
    public int padding;
    public char kind;
    public ArrayList<LayoutItem> cells;
    public ArrayList<String> lines;

    public static class LayoutItem {
        public char kind;
        public String text;
        public float[] bounds;
    }
}
