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
	 * code is copied from the item once. It stays null when stkitem is null, and it does not
	 * follow later changes to item.code.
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
	 * only widen, while open and the previous high and low are replaced outright.
	 */
	public void mergeChartData(SmallNCData smallNCData) {
		if (smallNCData.high > this.chartData.high) this.chartData.high = smallNCData.high;
		if (smallNCData.low < this.chartData.low) this.chartData.low = smallNCData.low;

		this.chartData.open = smallNCData.open;
		this.chartData.preHigh = smallNCData.preHigh;
		this.chartData.preLow = smallNCData.preLow;

		if (smallNCData.times != null && smallNCData.values != null ) {
			if (this.chartData.times.size() > 0 && this.chartData.values.size() > 0) {
				int size = smallNCData.times.size();
				// 只附加比目前最後一筆更新的資料
				for (int i = 0; i < size; i++ ) {
					if (smallNCData.times.get(i).intValue() > this.chartData.times.get(this.chartData.times.size() - 1).intValue()) {
						this.chartData.times.add(smallNCData.times.get(i));
						this.chartData.values.add(smallNCData.values.get(i));
					}
				}
			} else {
				this.chartData.times.addAll(smallNCData.times);
				this.chartData.values.addAll(smallNCData.values);
			}
		}
	}

}
