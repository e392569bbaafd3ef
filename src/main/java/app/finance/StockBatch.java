/*
 * Plain mutable holder grouping two int fields with an STKItem list; it has no logic of its own.
 */
package app.finance;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class StockBatch {

    public int startIndex;
    public int totalCount;
    public ArrayList<STKItem> items;
}
