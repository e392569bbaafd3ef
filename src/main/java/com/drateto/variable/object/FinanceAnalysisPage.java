package com.drateto.variable.object;

/**
 * The minute bars of one dot chart (app.alert.RtDiagramFragment / StockChartView) as
 * QuoteParser.parseStockDetail fills them from a minute-bar reply.
 * <p>
 * bars[i] columns: 0 position in the reply, 1 volume, 2 minute slot of the session day (the
 * reply's index), 3 open, 4 high, 5 low, 6 last (deal) price. sessionTimes[k] is one trading
 * session as {start hour, start minute, end hour, end minute}.
 */
public class FinanceAnalysisPage {
	public double[][] bars;
	public int[][] sessionTimes;
	/** Number of bars in bars. */
	public int tickCount;
	/** Minute slot of the last bar, sent back as the count of the next request. */
	public int count;
	/** Markers the next request sends back: the reply's date, and the second marker. */
	public String ad3 = "";
	public String ad5 = "";
	/** Configured number of dots across the chart (RTDiagram_Dot_Count), as text. */
	public String dotCount;
}
