/*
 * Builds a 15-slot two-axis chart from a JSON reply, with field "g" as the single left-axis series
 * and "h" as the right-axis series, and passes the label "%" for the left axis.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公積發行的table
 * 
 *
 */
public class DividendGhTable extends DualAxisChart {

	public DividendGhTable(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void init() {
		// Assigned before computeLayout so the layout is built for 15 slots.
		slotCount = 15;// 設定可顯示slot的數量
		computeLayout();
	}

	public void parseGhDividends(JSONObject jObj, int[] left_colors, int[] right_colors){
		try{
			if (jObj != null && jObj.has("root")){
				JSONObject root = jObj.getJSONObject("root");
				if (root.has("item")){
					dataItems = root.getJSONArray("item");
					// Items past slotCount are dropped, so 18 items show as 15.
					visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
					bottomLabels = new String[visibleCount];
					for(int i = 0;i < visibleCount;i++){
						// Reverse placement puts item 0 in the last slot; the first three
						// characters of "a" are removed.
						bottomLabels[(visibleCount-1)-i] =  dataItems.getJSONObject(i).getString("a").substring(3);				
					}
					
					leftSeriesCount = 1;
					rightSeriesCount = 1;
					float[][] leftV = new float[leftSeriesCount][visibleCount];
					leftFlags = new boolean[leftSeriesCount][visibleCount];
					float[][] rightV = new float[rightSeriesCount][visibleCount];
					rightFlags = new boolean[rightSeriesCount][visibleCount];
					
					JSONObject jb;
					for (int i = 0; i < visibleCount;i++){
						jb = dataItems.getJSONObject(i);
						// A "-" leaves the slot empty, with its flag false and its value 0.
						if(!optText(jb,"g").equals("-")){
							leftFlags[0][(visibleCount-1) - i] = true;
							leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("g").replace(",", ""));
						}
						
						
						if(!optText(jb,"h").equals("-")){
							rightFlags[0][(visibleCount-1) - i] = true;
							rightV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("h").replace(",", ""));
						}
						
					}

					setLeftData(leftV, left_colors, 2, 7, 0, "%");
					setRightData(rightV, right_colors, 3, 6, 1, "股價");
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
