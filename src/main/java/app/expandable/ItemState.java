package app.expandable;

/**
 * One row of the cross-rate table: the product, its rates, when it last changed, and what of it is
 * selected (the row, a column, or the cell under a touch) with the colors of the selection.
 */
public class ItemState {
	public String code;
	public String name;
	/** The rate against the base currency, and its inverse. */
	public String rate;
	public String inverseRate;
	public int state;

	/** A value of the row changed in the last update; updateTime is when (ms). */
	public boolean changed;
	public long updateTime;

	public boolean rowSelected;
	public boolean columnSelected;
	/** The selected column, -1 for none. */
	public int selectedColumn = -1;
	public boolean cellSelected;
	/** x of the touch that selected a cell, -1 for none. */
	public float touchX = -1;

	public int backgroundColor;
	public int foregroundColor;
	public int secondForegroundColor;
}
