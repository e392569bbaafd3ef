/*
 * Charts ratio series from profit-and-loss items on the left axis, with item i placed at slot
 * visibleCount - 1 - i and quarter labels on every other slot. The mode sets how many values each
 * item must carry and which unit is shown. Mode 0 expects five values and plots four as percent,
 * mode 1 expects four and plots four with the unit 次, and mode 2 expects two and plots both as
 * days. Any other mode sets labels only.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class ProfitLossRatioChart extends DualAxisChart {
	public ProfitLossRatioChart(Context context) {
		super(context);
		this.context = context;
	}

	public void setProfitLossRatios(ArrayList<NativeProfitLossItem> data, int[] colors, int mode) {
		if(data == null) {
			return;
		}
		
		try {
			hasData = true;
			visibleCount = data.size() > slotCount ? slotCount : data.size();
			showSelection = true;
			selectedLine = -1;
			bottomLabels = new String[visibleCount];
			
			for (int i = 0; i < visibleCount; i++) {
				if (i % 2 == (visibleCount - 1) % 2) {
					try {
						// For example, "3Q24" becomes "24-3". A quarter shorter than two
						// characters throws, and its raw text is used instead.
						bottomLabels[visibleCount - 1 - i] = data.get(i).quarter.substring(2) + "-" + data.get(i).quarter.substring(0, 1);
					}
					catch (Exception e) {
						e.printStackTrace();
						bottomLabels[visibleCount - 1 - i] = data.get(i).quarter;
					}
				}
				else {
					bottomLabels[visibleCount - 1 - i] = "";
				}
			}
			
			NativeProfitLossItem d;
			if(mode == 0) {
				leftSeriesCount = 4;
				selectLineOnRight = true;
				lineLengths = new int[leftSeriesCount];
				float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				for(int i = 0; i < visibleCount; i++) {
					d = data.get(i);
					// Mode 0 skips items whose value count is not five, and their slots stay
					// unflagged.
					if(d.data == null || d.data.length != 5) {
						continue;
					}
					for(int j = 0; j < leftSeriesCount; j++) {
						// Reads start at the inherited rightSeriesCount offset, so value j comes
						// from data[j + rightSeriesCount]. This method never assigns that field.
						if(d.data[j + rightSeriesCount] != null && d.data[j + rightSeriesCount].length() > 0 && !d.data[j + rightSeriesCount].equals("-")) {
							leftFlags[j][visibleCount - 1 - i] = true;
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j + rightSeriesCount].replace(",", ""));
						}
					}
				}
				setLeftData(incomeRatio, colors, 2, 5, 3, "%");
			}
			else if(mode == 1) {
				leftSeriesCount = 4;
				selectLineOnRight = true;
				lineLengths = new int[leftSeriesCount];
				float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				for(int i = 0; i < visibleCount; i++) {
					d = data.get(i);
					// Mode 1 accepts only items with exactly four values.
					if(d.data == null || d.data.length != 4) {
						continue;
					}
					for(int j = 0; j < leftSeriesCount; j++) {
						if(d.data[j + rightSeriesCount] != null && d.data[j + rightSeriesCount].length() > 0 && !d.data[j + rightSeriesCount].equals("-")) {
							leftFlags[j][visibleCount - 1 - i] = true;
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j + rightSeriesCount].replace(",", ""));
						}
					}
				}
				setLeftData(incomeRatio, colors, 2, 5, 6, "次");
			}
			else if(mode == 2) {
				leftSeriesCount = 2;
				selectLineOnRight = true;
				lineLengths = new int[leftSeriesCount];
				float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				for(int i = 0; i < visibleCount; i++) {
					d = data.get(i);
					// Mode 2 accepts only items with exactly two values, both read from the same
					// offset.
					if(d.data == null || d.data.length != 2) {
						continue;
					}
					for(int j = 0; j < leftSeriesCount; j++) {
						if(d.data[j + rightSeriesCount] != null && d.data[j + rightSeriesCount].length() > 0 && !d.data[j + rightSeriesCount].equals("-")) {
							leftFlags[j][visibleCount - 1 - i] = true;
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j + rightSeriesCount].replace(",", ""));
						}
					}
				}
				setLeftData(incomeRatio, colors, 2, 5, 6, "天");
			}
		}
		catch(Exception e) {
			// A value that fails Float.parseFloat, or an index past the end of an item's array,
			// lands here and marks the chart empty.
			hasData = false;
			e.printStackTrace();
		}
	}
}
