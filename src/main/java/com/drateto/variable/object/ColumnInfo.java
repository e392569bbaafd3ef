/*
 * Column layout record: an enabled flag, id, name and type, plus function id lists for the columns
 * and for each row.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ColumnInfo {

        public boolean enabled;
        public String id;
        public String name;
        public int type;
        public ArrayList<FunctionIds> columns;
        public ArrayList<ArrayList<FunctionIds>> rows;

    }
