/*
 * Layout description: an id and a list of groups, where each group has an id and cells placed by
 * row, column and span.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class LayoutConfig {

    public static class Group2 {
        public int id;
        public ArrayList<Cell> cells;

    }

    public static class Cell {
        public int span;
        public int row;
        public int column;

    }

    public int id;
    public ArrayList<Group2> groups;

}
