/*
 * Charts a portfolio as left-axis series, one per entry of the first item's list, with up to
 * slotCount items along the x axis. Item i is stored at slot visibleCount - 1 - i, and every other
 * slot gets a date label.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.PMPortfolio;

public class PortfolioChart extends DualAxisChart {

	public PortfolioChart(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Thirty color values passed to setLeftData as the series palette.
	 */
	private final int[] chartColors = new int[] {-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878, -14894269, -10132517, -1516223, -11479785, -15754556, -14266675, -5540864, -3332435, -10587506, -5570560, -4153698, -3332514, -2904463, -2918799, -9317441, -4886061, -7573037, -2897039, -2920028, -9317505, -9328173, -6571326};
	
	public void setData(PMPortfolio e) {
		if(e == null) {
			return;
		}
		try {
			hasData = true;
			visibleCount = e.items.size() > slotCount ? slotCount : e.items.size();
			
			bottomLabels = new String[visibleCount];
			for(int i = 0; i < visibleCount; i++) {
				if(i % 2 == (visibleCount - 1) % 2) {
					try {
						// Each label drops the first four characters of the first entry's date. If
						// that throws, the full date is shown instead.
						bottomLabels[visibleCount - 1 - i] = e.items.get(i).list.get(0).date.substring(4);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						bottomLabels[visibleCount - 1 - i] = e.items.get(i).list.get(0).date;
					}
				}
				else {
					bottomLabels[visibleCount - 1 - i] = "";
				}
			}
			// The series count comes from the first item's list, so a later item with a shorter
			// list leaves its missing points unset.
			leftSeriesCount = e.items.get(0).list.size();
			float[][] incomeRatio = new float[leftSeriesCount][visibleCount];
			leftFlags = new boolean[leftSeriesCount][visibleCount];
			for(int i = 0; i < visibleCount; i++) {
				for(int j = 0; j < leftSeriesCount; j++) {
					// The j < size check skips series that this item's list does not reach.
					if(j < e.items.get(i).list.size() && e.items.get(i).list.get(j).money != null && e.items.get(i).list.get(j).money.length() > 0 && !e.items.get(i).list.get(j).money.equals("-")) {
						try {
							// Money is divided by 1000 before plotting, so "2,500" becomes 2.5. A
							// value that fails to parse leaves only that point unflagged.
							incomeRatio[j][visibleCount - 1 - i] = Float.parseFloat(e.items.get(i).list.get(j).money.replace(",", ""))/(float)1000;
							leftFlags[j][visibleCount - 1 - i] = true;
						}
						catch(NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			setLeftData(incomeRatio, chartColors, 2, 6, 0, "百萬");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
