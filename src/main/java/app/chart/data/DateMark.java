package app.chart.data;

/**
 * A point where the date changes its unit (day, month or year), where ChartView draws a grid
 * line and a time label.
 */
public class DateMark {

	public int index;

	public long time;

	public DateMark(int index, long time) {
		this.index = index;
		this.time = time;
	}
}
