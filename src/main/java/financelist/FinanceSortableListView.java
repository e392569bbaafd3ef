package financelist;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * A list view that sorts the rows itself; the quote list hands it the unsorted rows, the column
 * tag and the direction (the first tap, ascending false, sorts high to low), and shows the list it
 * returns.
 */
public interface FinanceSortableListView {
    ArrayList<STKItem> sortItems(ArrayList<STKItem> items, String sortTag, boolean ascending);
}
