/*
 * Charts three per-quarter percentage series from profit-and-loss items on the left axis, with
 * item i at slot visibleCount - 1 - i and quarter labels on every other slot.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class ProfitLossTrendChart extends DualAxisChart {
	public ProfitLossTrendChart(Context context) {
		super(context);
		this.context = context;
	}

	public void setProfitLossTrend(ArrayList<NativeProfitLossItem> data, int[] colors) {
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
				// Even slots get labels. With 4 items, i = 3 labels slot 0 and i = 1 labels slot
				// 2.
				if (i % 2 == (visibleCount - 1) % 2) {
					try {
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
			
			leftSeriesCount = 3;
			selectLineOnRight = true;
			lineLengths = new int[leftSeriesCount];
			float[][] amount = new float[leftSeriesCount][visibleCount];
			leftFlags = new boolean[leftSeriesCount][visibleCount];
			for(int i = 0; i < visibleCount; i++) {
				NativeProfitLossItem d = data.get(i);
				// Items that do not have exactly three values are skipped, and those slots stay
				// unflagged.
				if(d.data == null || d.data.length != 3) {
					continue;
				}
				for(int j = 0; j < leftSeriesCount; j++) {
					// Value j is taken from data[j + rightSeriesCount], using the inherited
					// offset. Null, empty and "-" entries stay unflagged at zero.
					if(d.data[j + rightSeriesCount] != null && d.data[j + rightSeriesCount].length() > 0 && !d.data[j + rightSeriesCount].equals("-")) {
						leftFlags[j][visibleCount - 1 - i] = true;
						amount[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j + rightSeriesCount].replace(",", ""));
					}
				}
			}
			setLeftData(amount, colors, 2, 7, 3, "%");
		}
		catch(Exception e) {
			// A parse failure marks the chart empty.
			hasData = false;
			e.printStackTrace();
		}

	}
	
}
