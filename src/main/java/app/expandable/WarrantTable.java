package app.expandable;

import java.util.Collections;
import java.util.Vector;

public class WarrantTable {
	/**
	 * Raw Vector whose elements are always ColumnNames, added through addRow; the getters cast on
	 * that basis.
	 */
	private Vector items = new Vector();
	
	public void addRow(ColumnNames row) {
		items.add(row);
	}
	
	/**
	 * Vector.clone copies the list but shares the rows. Sorting the clone leaves the original
	 * order alone, but editing a row shows in both.
	 */
	@Override
	public WarrantTable clone() {
		WarrantTable table = new WarrantTable();
		table.items = (Vector) items.clone();
		return table;
	}
	
	public ColumnNames getRow(int index) {
		return (ColumnNames) items.get(index);
	}
	
	public int size() {
		return items.size();
	}
	
	public String getName(int index) {
		return ((ColumnNames) items.get(index)).getName();
	}
	
	/** The name column's text as shown on two lines. */
	public String getShortName(int index) {
		return getRow(index).getDisplayCode();
	}

	/** The type column: the warrant's kind (認購, 認售 ...), column 19. */
	public String getTypeName(int index) {
		return getRow(index).getColumn19();
	}

	public String getAsk(int index) {
		return ((ColumnNames) items.get(index)).getAsk();
	}
	
	public String getCode(int index) {
		return ((ColumnNames) items.get(index)).getCode();
	}
	
	public void sort(int sortColumn, int descending) {
		// Sorts the whole vector in place through a subList view. descending 1 reverses the order.
		Collections.sort(items.subList(0, items.size()), new StockComparator(sortColumn, descending));	
	}
	
	

	// The names the list pages and the parser call these by.
	public void add(ColumnNames row) {
		addRow(row);
	}

	public ColumnNames getItem(int index) {
		return getRow(index);
	}

	public int getRowCount() {
		return size();
	}
}
