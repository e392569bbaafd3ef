/*
 * Turns monthly income items into data for a dual-axis chart. It builds bottom labels plus one
 * left and one right series, and dataType picks which pair of item fields fills them. Item i goes
 * to slot visibleCount-1-i, so the first item is drawn rightmost.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;

public class MonthlyIncomeChart extends DualAxisChart{

	public MonthlyIncomeChart(Context context) {
		super(context);
		this.context = context;
	}

	public void setData5(ArrayList<NativeMISMonthIncomeItem> items, int[] leftColors, int[] rightColors, int dataType){
		if(items != null){
			try {
				hasData = true;
				// Only the first slotCount items are used.
				visibleCount = items.size() > slotCount ? slotCount : items.size();
				bottomLabels = new String[visibleCount];
				// labels are filled in reverse order, every third slot gets one
				for (int i=0; i<visibleCount; i++) {
					// Example: with visibleCount 7, 7%3 is 1, so items 1 and 4 get labels at slots
					// 5 and 2. A label is the date minus its first five characters; a shorter date
					// throws, is caught below, and sets hasData to false.
					if(i%3==2-visibleCount%3)
					bottomLabels[visibleCount-1-i] = items.get(i).date.substring(5);
					else bottomLabels[visibleCount-1-i] = "";
				}

				if(dataType==0)
				{
					leftSeriesCount = 1;
					rightSeriesCount = 1;

					float [][] tempData = new float[leftSeriesCount][];
					leftFlags = new boolean[leftSeriesCount][];
					tempData[0] = new float[visibleCount];
					leftFlags[0] = new boolean[visibleCount];

					float [][] tempData2 = new float[rightSeriesCount][];
					rightFlags = new boolean[rightSeriesCount][];

					tempData2[0] = new float[visibleCount];
					rightFlags[0] = new boolean[visibleCount];

					for (int i=0; i<visibleCount; i++) {
						// "-" marks a missing value, and its flag stays false. Commas are removed
						// first, so "1,234.5" parses to 1234.5.
						if(!items.get(i).income.equals("-")){
							leftFlags[0][visibleCount-1-i] = true;
							tempData[0][visibleCount-1-i]=Float.parseFloat(items.get(i).income.replace(",",""));
						}
						if(!items.get(i).add_rate.equals("-")){
							rightFlags[0][visibleCount-1-i] = true;
							tempData2[0][visibleCount-1-i]=Float.parseFloat(items.get(i).add_rate.replace(",",""));
						}
					}
					// Left axis unit is "百萬" (millions); right axis shows the monthly growth rate
					// in percent.
					setLeftData(tempData, leftColors, 0, 6, 0, "百萬");
					setRightData(tempData2, rightColors, 2, 6, 0, "月增率%");
				}
				else if(dataType==1)
				{
					// Uses total_income on the left and month_price on the right. A dataType other
					// than 0 or 1 sets labels only.
					leftSeriesCount = 1;
					rightSeriesCount = 1;

					float [][] tempData = new float[leftSeriesCount][];
					leftFlags = new boolean[leftSeriesCount][];
					tempData[0] = new float[visibleCount];
					leftFlags[0] = new boolean[visibleCount];

					float [][] tempData2= new float[rightSeriesCount][];
					rightFlags = new boolean[rightSeriesCount][];
					tempData2[0] = new float[visibleCount];
					rightFlags[0] = new boolean[visibleCount];


					for (int i=0; i<visibleCount; i++) {
						if(!items.get(i).total_income.equals("-")){
							leftFlags[0][visibleCount-1-i] = true;
							tempData[0][visibleCount-1-i]=Float.parseFloat(items.get(i).total_income.replace(",",""));
						}
						if(!items.get(i).month_price.equals("-")){
							rightFlags[0][visibleCount-1-i] = true;
							tempData2[0][visibleCount-1-i]=Float.parseFloat(items.get(i).month_price.replace(",",""));
						}
					}


					setLeftData(tempData, leftColors, 0, 6, 0, "百萬");
					setRightData(tempData2, rightColors, 2, 6, 0, "月收盤價");
				}
			} catch (Exception e) {
				// A parse or index failure marks the chart empty, but fields assigned earlier in
				// this call keep their new values.
				hasData = false;
				e.printStackTrace();
			}
		}
	}

}
