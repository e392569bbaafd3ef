/*
 * Turns a list of profit-and-loss items into dual-axis chart state: quarter labels along the
 * bottom, plus per-quarter float series with presence flags that it hands to the inherited
 * setLeftData and setRightData. Input item i is stored at slot visibleCount - 1 - i, so the first
 * item plots at the right edge. Mode 0 splits each item's five values between both axes, mode 1
 * puts two values on the left axis only, and any other mode sets labels and flags but loads no
 * series.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class EpsChart extends DualAxisChart {
	private int mode;

	public EpsChart(Context context) {
		super(context);
		this.context = context;
	}
	public void setEpsData(ArrayList<NativeProfitLossItem> data, int[] colors, int mode) {
		if(data == null) {
			return;
		}
		
		try {
			this.mode = mode;
			hasData = true;
			// At most slotCount points are shown, and items past that count are ignored.
			visibleCount = data.size() > slotCount ? slotCount : data.size();
			showSelection = true;
			selectLineOnLeft = false;
			selectedLine = -1;
			bottomLabels = new String[visibleCount];
			
			for (int i = 0; i < visibleCount; i++) {
				// Only even slots get a label, because slot visibleCount - 1 - i is even exactly
				// when i and visibleCount - 1 share parity. With 5 items, slots 0, 2 and 4 are
				// labeled and slots 1 and 3 stay blank.
				if (i % 2 == (visibleCount - 1) % 2) {
					try {
						// Reorders the quarter text, so "3Q24" becomes "24-3". A value shorter
						// than two characters throws here, and the raw quarter is shown instead.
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
				leftSeriesCount = 1;
				rightSeriesCount = 4;
				selectLineOnRight = false;
				lineLengths = new int[rightSeriesCount];
				float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				float[][] eps = new float[rightSeriesCount][visibleCount];
				rightFlags = new boolean[rightSeriesCount][visibleCount];
				
				for(int i = 0; i < visibleCount; i++) {
					d = data.get(i);
					// Items that do not have exactly five values are skipped, and their slots stay
					// unflagged on both axes.
					if(d.data == null || d.data.length != leftSeriesCount + rightSeriesCount) {
						continue;
					}
					//left y, 每股盈餘, data[4]
					for(int j = 0; j < leftSeriesCount; j++) {
						if(d.data[j + rightSeriesCount] != null && d.data[j + rightSeriesCount].length() > 0 && !d.data[j + rightSeriesCount].equals("-")) {
							leftFlags[j][visibleCount - 1 - i] = true;
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j + rightSeriesCount].replace(",", ""));
						}
					}
					//right y, %, data[0] ~ data[3]
					for(int j = 0; j < rightSeriesCount; j++) {
						if(d.data[j] != null && d.data[j].length() > 0 && !d.data[j].equals("-")) {
							rightFlags[j][visibleCount - 1 - i] = true;
							eps[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j].replace(",", ""));
						}
					}
				}
				// colors must hold at least five entries: index 4 colors the left series and
				// indexes 0 to 3 color the right ones.
				setLeftData(incomeRatio, new int[] {colors[4]}, 1, 7, 5, "EPS(元)");
				setRightData(eps, new int[]{colors[0], colors[1], colors[2], colors[3]}, 2, 6, 1, "%");
			}
			else if(mode == 1) {
				leftSeriesCount = 2;
				selectLineOnRight = true;
				lineLengths = new int[leftSeriesCount];
				float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				for(int i = 0; i < visibleCount; i++) {
					d = data.get(i);
					if(d.data == null || d.data.length != 2) {
						continue;
					}
					//left y, %, data[0] ~ data[1]
					for(int j = 0; j < leftSeriesCount; j++) {
						if(d.data[j] != null && d.data[j].length() > 0 && !d.data[j].equals("-")) {
							leftFlags[j][visibleCount - 1 - i] = true;
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(d.data[j].replace(",", ""));
						}
					}
				}
				// Mode 1 passes the whole colors array, one color for each of the two left series.
				setLeftData(incomeRatio, colors, 2, 6, 1, "%");
			}
		}
		catch(Exception e) {
			// Any parse failure, such as a non-numeric value, marks the chart empty, but the
			// fields assigned above keep their new values.
			hasData = false;
			e.printStackTrace();
		}
	}
}
