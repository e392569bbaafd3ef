/*
 * Plots monthly figures for several years on twelve fixed month slots, with one left-axis series
 * per year and a year legend placed on the right axis. Mode 0 reads each item's income and mode 1
 * reads its total_income; otherwise the two paths are the same. Items are placed by matching the
 * end of their date against the month labels, not by their position in the list.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.widget.ResourceIds;

import java.util.ArrayList;

public class MonthIncomeChart extends DualAxisChart {
	public MonthIncomeChart(Context context) {
		super(context);
		this.context = context;
	}

	public void setMonthIncome(ArrayList<NativeMISMonthIncome> e, int[] leftColors, int mode) {
		if(e == null) {
			return;
		}
		try {
			hasData = true;
			visibleCount = 12;
			showSelection = true;
			bottomLabels = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
			// The series count is the smaller of the year count and the color count, so every
			// plotted year has a color.
			lineLengths = new int[Math.min(e.size(), leftColors.length)];
			String[] years = new String[e.size()];
			for(int i = 0; i < e.size(); i++) {
				// Every year gets a legend entry, even one beyond the color count. The entry is a
				// resource string plus the first four characters of that year's first item's date,
				// and an empty item list throws and clears hasData.
				years[i] = context.getResources().getString(ResourceIds.Circle) + " " + e.get(i).items.get(0).date.substring(0, 4);
			}
			
			if(mode == 0) {
				leftSeriesCount = lineLengths.length;
				float[][] income = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				ArrayList<NativeMISMonthIncomeItem> usdItem;
				for(int i = 0; i < leftSeriesCount; i++) {
					usdItem = e.get(i).items;
					// Records how many items each year supplied, which can be fewer than twelve.
					lineLengths[i] = usdItem.size();
					for(int itemIdx = 0; itemIdx < usdItem.size(); itemIdx++) {
						if(usdItem.get(itemIdx).income.equals("-")) {
							continue;
						}
						for (int j = 0; j < bottomLabels.length; j++) {
							// A date ending in "05" lands in slot 4. The break stops at the first
							// matching month, and a later item for the same month overwrites the
							// earlier value.
							if (usdItem.get(itemIdx).date != null && usdItem.get(itemIdx).date.endsWith(bottomLabels[j])) {
								leftFlags[i][j] = true;
								income[i][j] = Float.parseFloat(usdItem.get(itemIdx).income.replace(",", ""));
								break;
							}
						}
					}
				}
				setLeftData(income, leftColors, 2, 6, 0, "百萬");
				setRightLabels(years, leftColors, 8, "圖例(年)");
			}
			else if(mode == 1) {
				leftSeriesCount = lineLengths.length;
				float[][] income = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];
				ArrayList<NativeMISMonthIncomeItem> twdItem;
				for(int i = 0; i < leftSeriesCount; i++) {
					twdItem = e.get(i).items;
					lineLengths[i] = twdItem.size();
					for(int itemIdx = 0; itemIdx < twdItem.size(); itemIdx++) {
						if(twdItem.get(itemIdx).total_income.equals("-")) {
							continue;
						}
						for(int j = 0; j < bottomLabels.length; j++) {
							if(twdItem.get(itemIdx).date != null && twdItem.get(itemIdx).date.endsWith(bottomLabels[j])) {
								leftFlags[i][j] = true;
								income[i][j] = Float.parseFloat(twdItem.get(itemIdx).total_income.replace(",", ""));
								break;
							}
						}
					}
				}
				setLeftData(income, leftColors, 2, 6, 0, "百萬");
				setRightLabels(years, leftColors, 8, "圖例(年)");
			}
		}
		catch(Exception ex) {
			hasData = false;
			ex.printStackTrace();
		}
		
	}
}
