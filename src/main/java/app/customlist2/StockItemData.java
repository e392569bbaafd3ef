/*
 * Holds one quote row for an expandable list: the quote record, the child bundles the list shows
 * beneath it, and a small intraday chart series. The stock code is copied from the record when the
 * row is built. mergeChartData folds each later chart snapshot into the stored one, so the price
 * range only widens and the point series grows by appending later minutes.
 */
package app.customlist2;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class StockItemData implements ListItem {

	private String code;
	private List<Bundle> bundles = new ArrayList<>();
	private SmallNCData chartData;
	
	public STKItem item;
	
	/**
	 * The code is copied only for a non-null record, so getCode returns null for a null record.
	 * The list passed in replaces the default empty list, so a null list makes getChildList return
	 * null.
	 */
	public StockItemData(STKItem stkitem, List<Bundle> bundles) {
		this.item = stkitem;
		this.bundles = bundles;
		if (stkitem != null) {
			this.code = stkitem.code;
		}
	}

	@Override
	public boolean isInitiallyExpanded() {
		return false;
	}

	@Override
	public List<?> getChildList() {
		return bundles;
	}

	public SmallNCData getChartData() {
		return chartData;
	}

	public String getCode() {
		return code;
	}

	public void setChartData(SmallNCData chartData) {
		this.chartData = chartData;
	}

	public void setBundles(List<Bundle> bundles) {
		this.bundles = bundles;
	}


	/**
	 * Requires chartData to be set already, because a null current chart throws here. High and low
	 * only widen, while the last, high and low texts are replaced outright.
	 */
	public void mergeChartData(SmallNCData smallNCData) {
		if (smallNCData.maxPrice > this.chartData.maxPrice) this.chartData.maxPrice = smallNCData.maxPrice;
		if (smallNCData.minPrice < this.chartData.minPrice) this.chartData.minPrice = smallNCData.minPrice;

		this.chartData.currentText = smallNCData.currentText;
		this.chartData.highText = smallNCData.highText;
		this.chartData.lowText = smallNCData.lowText;

		// When the incoming series lacks either list, the range and texts above are still merged
		// but the stored points stay as they were.
		if (smallNCData.pointMinutes != null && smallNCData.pointPrices != null ) {
			// For example, stored minutes [900, 901] and incoming [900, 901, 902, 903] append 902
			// and 903 with the prices at the same indexes. Each test compares against the current
			// last stored minute, which moves forward as points are appended.
			if (this.chartData.pointMinutes.size() > 0 && this.chartData.pointPrices.size() > 0) {
				int size = smallNCData.pointMinutes.size();
				// 只附加比目前最後一筆更新的資料
				for (int i = 0; i < size; i++ ) {
					if (smallNCData.pointMinutes.get(i).intValue() > this.chartData.pointMinutes.get(this.chartData.pointMinutes.size() - 1).intValue()) {
						this.chartData.pointMinutes.add(smallNCData.pointMinutes.get(i));
						this.chartData.pointPrices.add(smallNCData.pointPrices.get(i));
					}
				}
			} else {
				// An empty stored series takes the whole incoming series as is, with no minute
				// filtering.
				this.chartData.pointMinutes.addAll(smallNCData.pointMinutes);
				this.chartData.pointPrices.addAll(smallNCData.pointPrices);
			}
		}
	}

}
