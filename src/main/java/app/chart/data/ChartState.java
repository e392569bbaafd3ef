package app.chart.data;

/**
 * One run of consecutive points of a chart data set. startIndex holds the index of the run's
 * newest point and endIndex the index of its oldest one, as ChartView reads them when it lays
 * out runs and picks the point under a touch.
 */
public class ChartState {

	/** Time of the oldest and of the newest point, in the data's own number format */
	public long firstTime = 0;
	public long lastTime = 0;

	public int startIndex = 0;
	public int endIndex = 0;

	public ChartState() {
	}

	/** True when index lies within the run */
	public boolean contains(int index) {
		return index >= endIndex && index <= startIndex;
	}
}
