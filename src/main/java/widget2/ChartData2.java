/*
 * Holds one named chart series and merges newer fetches into it. mergeData widens the stored max
 * and min prices and appends only idx/close pairs whose idx exceeds the current last idx, so idx
 * stays increasing. setData must run before mergeData, because merging reads the stored item.
 */
package widget2;

import java.util.ArrayList;

public class ChartData2 {

	private StockItem data;
	private String name;

	/**
	 * An empty token leaves name null.
	 */
	public ChartData2(String token) {
		if (!token.equals("")) {
			name = token;
		}
	}

	public StockItem getData(){
		return data;
	}
	public String getName(){
		return name;
	}

	public void setData(StockItem data){this.data = data;}

	public void mergeData(StockItem itemTemp) {

		if (itemTemp.maxPrice > data.maxPrice)
					data.maxPrice = itemTemp.maxPrice;
		if (itemTemp.minPrice < data.minPrice)
					data.minPrice = itemTemp.minPrice;

		if(itemTemp.idx!=null && itemTemp.close!=null) {
			int idxSize = itemTemp.idx.size();

			if (idxSize > 0) {
				for (int i = 0; i < idxSize; i++) {
					if (data.idx.size() > 0) {
						if (data.idx != null) {
							if (itemTemp.idx.get(i) > data.idx.get(data.idx.size() - 1)) {
								data.idx.add(itemTemp.idx.get(i));
								data.close.add(itemTemp.close.get(i));
							}
						}
					} else {
						if (data.idx != null) {
							data.idx.add(itemTemp.idx.get(i));
							data.close.add(itemTemp.close.get(i));
						}
					}
				}
			}
		}

	}

}
