package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Sort type with grouped rows. A subscription row's status is STATUS_NOT_STARTED ("1") or
 * STATUS_CAN_BUY ("2"); any other value means it has ended.
 */
public class SortParams {
    public static String STATUS_NOT_STARTED = "1";
    public static String STATUS_CAN_BUY = "2";

    public int sortType;

    public ArrayList<Row> groups;

}
