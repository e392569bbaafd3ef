/*
 * Stores price bars in six parallel arrays that grow together, keyed by numeric timestamps whose
 * digits are read by position. The bars reach the chart through ChartData's overrides and through
 * index-checked getters. append either replaces the last bar or adds a new one, and records a
 * DateMark wherever a digit range of the timestamp changes between neighbouring bars. periodType
 * from the base class picks both that digit range and whether labels show dates or times. count is
 * the number of filled slots, and every getter returns 0, "--" or "" outside 0 to count-1.
 */
package app.chart.data;

import com.drateto.finance.chart.ChartData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StockChartData extends ChartData {
    /**
     * Returned by getBar for every index; append updates its firstTime, lastTime and startIndex.
     */
    private ChartState state = new ChartState();
	private ArrayList<DateMark> marks = new ArrayList<DateMark>();
	private int count = 0;
	private DecimalFormat format = new DecimalFormat("#.##");
    private int decimals = 2;
    public byte[] bytes;
    public String label = "";
    private long[] times;
	private double[] opens;
	private double[] highs;
	private double[] lows;
	private double[] closes;
	private long[] volumes;
	private String symbol; 
	private SimpleDateFormat dateFormat;
	private boolean daily;

    public StockChartData(Frequency freq, String symbol, int decimals) {
		super(freq);
		this.symbol = symbol;
		format.setMaximumFractionDigits(decimals);
		times = new long[10];
		opens = new double[10];
		highs = new double[10];
		lows = new double[10];
		closes = new double[10];
		volumes = new long[10];

		// Types 0 and 1 label hours and minutes, and types 2 and 3 label month and day; for any
		// other type dateFormat stays null and daily stays false.
		switch(periodType) {
			case 0:
			case 1:
				dateFormat = new SimpleDateFormat("HH:mm");
				daily = false;
				break;
			case 2:
			case 3:
				dateFormat = new SimpleDateFormat("MM/dd");
				daily = true;
				break;
		}
	}

    /**
     * Grows all six arrays to the same new size once count plus addCount reaches the current
     * length, copying only the filled slots. For a length of 10 and count 9, adding 1 gives
     * max(22, 10) = 22.
     */
    private void ensureCapacity(int addCount) {
        if (count + addCount >= times.length) {
            int newSize = Math.max((times.length + 1) * 2, count + addCount);

            long[] newTimes = new long[newSize];
            System.arraycopy(times, 0, newTimes, 0, count);
            times = newTimes;

            double[] newOpens = new double[newSize];
            System.arraycopy(opens, 0, newOpens, 0, count);
            opens = newOpens;

            double[] newHighs = new double[newSize];
            System.arraycopy(highs, 0, newHighs, 0, count);
            highs = newHighs;

            double[] newLows = new double[newSize];
            System.arraycopy(lows, 0, newLows, 0, count);
            lows = newLows;

            double[] newCloses = new double[newSize];
            System.arraycopy(closes, 0, newCloses, 0, count);
            closes = newCloses;

            long[] newVolumes = new long[newSize];
            System.arraycopy(volumes, 0, newVolumes, 0, count);
            volumes = newVolumes;
        }
    }
	@Override
	public int indexOfTime(int time) {
		return time;

	}

	@Override
    public ChartState getBar(int index) {
		return state;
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
	public long getTimestamp(int index) {
		if (index < 0 || index >= count)
			return 0;
		return times[index];
	}

	@Override
	public ArrayList<DateMark> getSeries() {
		return marks;
	}

	@Override
	public int getStartIndex() {
		return count;
	}

	@Override
	public int getEndIndex() {
		return count;
	}
	
	public void append(long dateTime, double open, double high, double low, double close, long volume) {
		ensureCapacity(1);
		
		if (count == 0)
			state.firstTime = dateTime;
		
		// A bar with the same timestamp as the last one replaces it only when its volume is not
		// lower, so updates within a bar overwrite it; a repeat with less volume, or any earlier
		// timestamp, is ignored.
		if (state.lastTime == dateTime && volume >= volumes[count - 1]) { 
			opens[count - 1] = open;
			highs[count - 1] = high;
			lows[count - 1] = low;
			closes[count - 1] = close;
			volumes[count - 1] = volume;
		}	
		
		if (state.lastTime < dateTime) {	
			state.lastTime = dateTime;
			state.startIndex = count;
			
			times[count] = dateTime;
			opens[count] = open;
			highs[count] = high;
			lows[count] = low;
			closes[count] = close;
			volumes[count] = volume;
			
			if (count > 0) {
				String text1 = String.valueOf(times[count - 1]);
				String text2 = String.valueOf(times[count]);
				
				// Compares the same digit slice of the previous and the new timestamp: digits 8–10
				// for type 0, 6–8 for type 1, 4–6 for type 2 and 0–4 for type 3. For type 0,
				// slices "09" and "10" differ, so a DateMark is added at the new index; other
				// types compare "-1" with itself and add none.
				switch (periodType) {
					case 0:
						text1 = text1.substring(8, 10);
						text2 = text2.substring(8, 10);
						break;
					case 1:
						text1 = text1.substring(6, 8);
						text2 = text2.substring(6, 8);
						break;
					case 2:
						text1 = text1.substring(4, 6);
						text2 = text2.substring(4, 6);
						break;	
					case 3:
						text1 = text1.substring(0, 4);
						text2 = text2.substring(0, 4);
						break;
					default:
						text1 = "-1";
						text2 = "-1";
						break;
				}
				
				if (!text1.equals(text2)) { 
					marks.add(new DateMark(count, dateTime));
				}
			}
			
			count++;
		}
	}

    /* 高價 */
	public double getHigh(int index) {
		if (index >= 0 && index < count && highs != null)
			return highs[index];
		else
			return 0;
	}

	/* 高價文字格式化 */
	public String getHighText(int index) {
		if (index >= 0 && index < count && highs != null)
			return format.format(highs[index]);
		else
			return "--";
	}

	/* 低價 */
	public double getLow(int index) {
		if (index >= 0 && index < count && lows != null)
			return lows[index];
		else
			return 0;
	}

	/* 低價文字格式化 */
	public String getLowText(int index) {
		if (index >= 0 && index < count && lows != null)
			return format.format(lows[index]);
		else
			return "--";
	}

	/* 收盤價 */
	public double getClose(int index) {
		if (index >= 0 && index < count && closes != null)
			return closes[index];
		else
			return 0;
	}

	/* 收盤價文字格式化 */
	public String getCloseText(int index) {
		if (index >= 0 && index < count && closes != null)
			return format.format(closes[index]);
		else
			return "--";
	}

	/* 開盤價 */
	public double getOpen(int index) {
		if (index >= 0 && index < count && opens != null)
			return opens[index];
		else
			return 0;
	}

	/* 開盤價文字格式化 */
	public String getOpenText(int index) {
		if (index >= 0 && index < count && opens != null)
			return format.format(opens[index]);
		else
			return "--";
	}

	/* 日期時間文字*/
	public String getDateText(int index) {
		if (index >= 0 && index < count) {
			String text = String.valueOf(times[index]);
			// An eight-digit value gets "0000" appended so the slices below work. Daily types show
			// digits 4–6 and 6–8 joined by a slash; the others show digits 8–10 and 10–12 joined
			// by a colon.
			if (text.length() == 8) 
				text = text + "0000";
		
			if (daily)
				return text.substring(4, 6) + "/" + text.substring(6, 8);
			else
				return text.substring(8, 10) + ":" + text.substring(10, 12);
		}
		else
			return "";
	}

    /* 成交量 */
	public long getVolume(int index) {
		if (index >= 0 && index < count && volumes != null)
			return volumes[index];
		else
			return 0;
	}

    /* 小數位數的設定 */
	public void setDecimals(int decimals) {
		// Zero-padded patterns replace the constructor's "#.##" format: 0 gives "0", and 3 gives
		// "0.000", so 1.5 prints as 1.500. A negative count falls back to two decimals.
		this.decimals = decimals;

		if (this.decimals == 0)
			this.format = new DecimalFormat("0");

		else if (this.decimals > 0) {
			String pattern = "0.";
			for (int i = 0; i < this.decimals; i++) {
				pattern += "0";
			}
			this.format = new DecimalFormat(pattern);
		} else {
			this.format = new DecimalFormat("0.00");
		}
	}
}
