/*
 * Builds a 15-slot two-axis chart from a JSON reply, with field "c" on the left axis and "d" on
 * the right. Unlike the other JSON tables, it checks fields through optString, so a missing key
 * counts as no data instead of raising an error.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 現增發行的table
 * 
 *
 */
public class DividendCdTable extends DualAxisChart{

    public DividendCdTable(Context context) {
		super(context);
		this.context = context;
	}
    
    @Override
	protected void init() {
		// Set before computeLayout so the layout uses 15 slots.
		slotCount = 15;// 設定可顯示slot的數量
		computeLayout();
	}
    
	public void parseCdDividends(JSONObject jObj, int[] left_colors, int[] right_colors){
		try {
			if (jObj != null && jObj.has("root")){
    			JSONObject root = jObj.getJSONObject("root");
    			if (root.has("item")){
    				dataItems = root.getJSONArray("item");
    				// At most slotCount items are shown, taken from the start of the array.
    				visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
    				bottomLabels = new String[visibleCount];
    				for(int i = 0;i < visibleCount;i++){
    					// The order is reversed so item 0 lands in the last label slot; the first
    					// three characters of "a" are cut.
    					bottomLabels[(visibleCount-1)-i] = dataItems.getJSONObject(i).getString("a").substring(3);			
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
						// A missing key yields "-" and is skipped, and so is an empty value.
						if(!jb.optString("c","-").equals("-") && !jb.optString("c").equals("")){
	    					leftFlags[0][(visibleCount-1) - i] = true;
	    					leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("c").replace(",", ""));
	    				}
	    				
	    				// For "d", the value "--" is also treated as no data.
	    				if(!jb.optString("d","-").equals("-") && !jb.optString("d").equals("") && !jb.optString("d").equals("--")){
	    					rightFlags[0][(visibleCount-1) - i] = true;
	    					rightV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("d").replace(",", ""));
	    				}
    				}
    				setLeftData(leftV, left_colors, 2, 7, 0, "張");
    				setRightData(rightV, right_colors, 3, 6, 1, "股價");
    			}
    		}
    	}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
