/*
 * Charts the first three values of each profit-and-loss item as three left-axis series, placing
 * item i at slot visibleCount - 1 - i with quarter labels on every other slot. The mode only picks
 * the axis unit: 0 shows millions and any other value shows percent.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class ProfitLossAmountChart extends DualAxisChart {
	public ProfitLossAmountChart(Context context) {
		super(context);
	}
	public void setProfitLossAmounts(ArrayList<NativeProfitLossItem> data, int[] colors, int mode) {
		if(data == null) {
			return;
		}
		try {
			hasData = true;
			visibleCount = data.size() > slotCount ? slotCount : data.size();
			bottomLabels = new String[visibleCount];
			
			for(int i = 0; i < visibleCount; i++) {
				// A slot is labeled only when it is even, because i and visibleCount - 1 share
				// parity exactly then.
				if(i % 2 == (visibleCount - 1) % 2) {
					try {
						bottomLabels[visibleCount - 1 - i] = data.get(i).quarter.substring(2) + "-" + data.get(i).quarter.substring(0, 1);
					}
					catch(Exception e) {
						e.printStackTrace();
						bottomLabels[visibleCount - 1 - i] = data.get(i).quarter;
					}
				}
				else {
					bottomLabels[visibleCount - 1 - i] = "";
				}
			}
			
			leftSeriesCount = 3;
			lineLengths = new int[leftSeriesCount];
			float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
			leftFlags = new boolean[leftSeriesCount][visibleCount];
			for(int i = 0; i < visibleCount; i++) {
				NativeProfitLossItem d = data.get(i);
				// Only a null array is skipped. An array with fewer than three values throws, and
				// the catch marks the chart empty.
				if(d.data == null) {
					continue;
				}
				for(int j = 0; j < leftSeriesCount; j++) {
					// Null, empty or "-" values stay unflagged at zero.
					if(d.data[j] != null && d.data[j].length() > 0 && !d.data[j].equals("-")) {
						leftFlags[j][visibleCount - 1 - i] = true;
						incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j].replace(",", ""));
					}
				}
			}
			if (mode == 0) {
				setLeftData(incomeRatio, colors, 2, 6, 0, "百萬");
			} else {
				setLeftData(incomeRatio, colors, 2, 6, 0, "%");
			}
		} catch (Exception e) {
			hasData = false;
			e.printStackTrace();
		}
	}
}
