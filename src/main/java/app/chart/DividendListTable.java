/*
 * Builds a three-series left-axis chart from a list of NativeDividenditem objects rather than
 * JSON. Each item's date gives sparse bottom labels, and its cash, surplus and reserve strings
 * give the three series. The class does not override init, so the slot count comes from
 * DualAxisChart.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

/**
 * 派息的table
 * 
 *
 */
public class DividendListTable extends DualAxisChart {

	public DividendListTable(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The dataItems parameter shadows the field of the same name that the JSON tables assign, and
	 * this method leaves that field untouched.
	 */
	public void parseDividendList(ArrayList<NativeDividenditem> dataItems,
			int[] left_colors) {
		try {

			if (dataItems != null) {
				// Set for any non-null list, even an empty one.
				hasData = true;
				
				visibleCount = (dataItems.size() > slotCount) ? slotCount
						: dataItems.size(); // 看是否秀出全部資料
				bottomLabels = new String[visibleCount];
				for (int i = 0; i < visibleCount; i++) {
					// 只在部分位置顯示日期標籤
					if(visibleCount == 12){
						if(i == 0 || i == 5 || i == 11)
							bottomLabels[(visibleCount - 1) - i] = dataItems
								.get(i).date;
						else
							bottomLabels[(visibleCount - 1) - i] = "";									
					} else {
						if(i == 0 || i == visibleCount - 1)
							bottomLabels[(visibleCount - 1) - i] = dataItems
								.get(i).date;
						else
							bottomLabels[(visibleCount - 1) - i] = "";									
					} 
				}

				leftSeriesCount = 3;
				float[][] leftV = new float[leftSeriesCount][visibleCount];
				leftFlags = new boolean[leftSeriesCount][visibleCount];

				NativeDividenditem item;
				for (int i = 0; i < visibleCount; i++) {
					item = dataItems.get(i);
					// Null items are skipped, as are null, empty or "-" strings, which leaves
					// those slots unflagged at 0.
					if(item != null){
						if (item.cash != null && item.cash.length() > 0 && !item.cash.equals("-")){
							leftFlags[0][(visibleCount - 1) - i] = true;
							leftV[0][(visibleCount - 1) - i] = Float
									.parseFloat(item.cash.replace(",", ""));
						}
						if (item.surplus != null && item.surplus.length() > 0 && !item.surplus.equals("-")){
							leftFlags[1][(visibleCount - 1) - i] = true;
							leftV[1][(visibleCount - 1) - i] = Float
									.parseFloat(item.surplus.replace(",", ""));
						}
						if (item.reserve != null && item.reserve.length() > 0 && !item.reserve.equals("-")){
							leftFlags[2][(visibleCount - 1) - i] = true;
							leftV[2][(visibleCount - 1) - i] = Float
									.parseFloat(item.reserve.replace(",", ""));
						}
						
					}
				}

				
				setLeftData(leftV, left_colors, 0, 6, 5, "元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
