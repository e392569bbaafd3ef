package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Sort type with grouped rows; SORT_KEY_1 and SORT_KEY_2 are sort key strings.
 */
public class SortParams {
    public static String SORT_KEY_1 = "1";
    public static String SORT_KEY_2 = "2";

    public int sortType;

    public ArrayList<Row> groups;

}
