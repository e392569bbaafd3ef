/*
 * Column set for a page: a list of Column entries, a column type and extras. A static table gives
 * the function id for each column position.
 */
package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

public class ColumnIds {

    /**
     * Eleven slots: the first two and last three are EMPTY_ID, and the middle six run from ID_35
     * to ID_40.
     */
    public static final String[] COLUMN_FUNC_IDS = {
            FunctionIds.EMPTY_ID,
            FunctionIds.EMPTY_ID,
            FunctionIds.ID_35,
            FunctionIds.ID_36,
            FunctionIds.ID_37,
            FunctionIds.ID_38,
            FunctionIds.ID_39,
            FunctionIds.ID_40,
            FunctionIds.EMPTY_ID,
            FunctionIds.EMPTY_ID,
            FunctionIds.EMPTY_ID};

    public ArrayList<Column> columns;
    public int columnType;

    public Bundle extras;

    /** The function ids of the columns, in column order (COLUMN_FUNC_IDS). */
    public static final String[] keys = COLUMN_FUNC_IDS;
}
