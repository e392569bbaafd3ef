/*
 * Turns up to twelve quarters of profit items into four left-axis series drawn with colors from
 * the caller. Item i goes to slot visibleCount-1-i, and every other slot gets a quarter label.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class QuarterlyProfitChart extends DualAxisChart{

	public QuarterlyProfitChart(Context context) {
		super(context);
		this.context = context;
		// Caps visibleCount at 12 regardless of the base default.
		slotCount=12;
	}

	public void setData4(ArrayList<NativeProfitLossItem> items, int[] colors){
		if(items != null){
			try {
				hasData = true;
				visibleCount =Math.min( items.size(), slotCount);
				bottomLabels = new String[visibleCount];
				selectedLine = -1;
				// labels are filled in reverse order, every other slot gets one
				for (int i=0; i<visibleCount; i++) {
					if(i%2==(visibleCount-1)%2)
					{
						try {
							String tmp=items.get(i).quarter;
							// "ABCD" becomes "CD-A"; on failure the raw quarter string is used.
							bottomLabels[visibleCount-1-i] = tmp.substring(2)+"-"+tmp.substring(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							bottomLabels[visibleCount-1-i] = items.get(i).quarter;
						}
					}
					else
						bottomLabels[visibleCount-1-i] = "";

				}

				leftSeriesCount = 4;

				lineLengths = new int[leftSeriesCount];
				float [][] tempData = new float[leftSeriesCount][];
				leftFlags = new boolean[leftSeriesCount][];
				for (int i=0; i<leftSeriesCount; i++) {
					tempData[i] = new float[visibleCount];
					leftFlags[i] = new boolean[visibleCount];
				}

				for (int i=0; i<visibleCount; i++) {

					String data[] = items.get(i).data;
					// A non-null data array needs at least four entries. A shorter one throws, and
					// the catch below marks the chart empty.
					if(data != null){
						for (int j=0; j<leftSeriesCount; j++) {
							if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")){
								leftFlags[j][visibleCount-1-i] = true;
								tempData[j][visibleCount-1-i]=Float.parseFloat(data[j].replace(",",""));

							}
						}
					}
				}
				// Left-axis unit is "百萬" (millions); no right-axis data is set.
				setLeftData(tempData, colors, 2, 6, 0, "百萬");
			} catch (Exception e) {
				hasData = false;
				e.printStackTrace();
			}
		}
	}

}
