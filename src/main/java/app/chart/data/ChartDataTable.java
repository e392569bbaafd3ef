package app.chart.data;

import com.drateto.finance.chart.ChartData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Rows of text values (chip data, finance data and the like) kept along the bars of a price
 * chart: row i belongs to the bar with the same time. A row whose bar has no reply line stays
 * empty, and each of its cells reads as "".
 */
public class ChartDataTable extends ChartData {
	private ChartState state = new ChartState();
	private ArrayList<DateMark> marks = new ArrayList<DateMark>();
	private ArrayList<Long> times = new ArrayList<Long>();
	private ArrayList<String[]> rows = new ArrayList<String[]>();
	private String symbol;
	private int flagCount;

	public ChartDataTable(Frequency frequency, String symbol, int flagCount) {
		super(frequency);
		this.symbol = symbol;
		this.flagCount = flagCount;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getFlagCount() {
		return flagCount;
	}

	/**
	 * Appends a row for the bar at time. fields is a reply line split at commas, its first field
	 * the time; null adds an empty row.
	 */
	public void addRow(long time, String[] fields) {
		times.add(time);
		rows.add(valuesOf(fields));
		updateState();
	}

	/**
	 * Appends a row for the bar at time from one item of a JSON reply: "a" holds the time, and
	 * the other keys in alphabetical order ("b", "c", ...) give the row's columns.
	 */
	public void addItem(long time, JSONObject item) {
		ArrayList<String> keys = new ArrayList<String>();
		Iterator<String> it = item.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (!key.equals("a")) keys.add(key);
		}
		Collections.sort(keys);
		String[] values = new String[keys.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = item.optString(keys.get(i), "");
		}
		times.add(time);
		rows.add(values);
		updateState();
	}

	/** Puts an empty row for time in front of the others */
	public void insertTimestamp(long time) {
		times.add(0, time);
		rows.add(0, null);
		updateState();
	}

	/** Replaces the row at index with a reply line for time */
	public void setRow(int index, long time, String[] fields) {
		times.set(index, time);
		rows.set(index, valuesOf(fields));
	}

	private static String[] valuesOf(String[] fields) {
		if (fields == null || fields.length == 0) return null;
		String[] values = new String[fields.length - 1];
		System.arraycopy(fields, 1, values, 0, values.length);
		return values;
	}

	private void updateState() {
		int count = times.size();
		state.endIndex = 0;
		state.startIndex = count - 1;
		if (count > 0) {
			state.firstTime = times.get(0);
			state.lastTime = times.get(count - 1);
		}
	}

	/** The text of column col of row row, "" where the row or the column is missing */
	public String getCell(int row, int col) {
		if (row < 0 || row >= rows.size()) return "";
		String[] values = rows.get(row);
		if (values == null || col < 0 || col >= values.length || values[col] == null) return "";
		return values[col].trim();
	}

	@Override
	public ChartState getBar(int index) {
		return state;
	}

	@Override
	public long getTimestamp(int index) {
		if (index < 0 || index >= times.size()) return 0;
		return times.get(index);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getVisibleCount() {
		return 0;
	}

	@Override
	public int indexOfTime(int time) {
		return time;
	}

	@Override
	public ArrayList<DateMark> getSeries() {
		return marks;
	}

	@Override
	public int getStartIndex() {
		return rows.size();
	}

	@Override
	public int getEndIndex() {
		return rows.size();
	}
}
