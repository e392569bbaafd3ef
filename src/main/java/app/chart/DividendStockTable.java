/*
 * Builds a 15-slot two-axis chart from a JSON dividend reply, where fields "b", "c" and "d" form
 * three left-axis series and "m" forms the right-axis series. init fixes the slot count, and
 * parseStockDividends then fills the labels, values and presence flags and hands them to
 * setLeftData and setRightData. Nothing changes if jObj is null or lacks root or item.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 派送股票的table
 * 
 *
 */
public class DividendStockTable extends DualAxisChart {

	public DividendStockTable(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void init() {
		// Assigned before computeLayout so the layout uses 15 slots.
		slotCount = 15;// 設定可顯示slot的數量
		computeLayout();
	}

    public void parseStockDividends(JSONObject jObj, int[] left_colors, int[] right_colors){
    	try{
    		if (jObj != null && jObj.has("root")){
    			JSONObject root = jObj.getJSONObject("root");
    			if (root.has("item")){
    				dataItems = root.getJSONArray("item");
    				// Only the first slotCount items are charted, so 30 items give a visibleCount
    				// of 15.
    				visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
    				bottomLabels = new String[visibleCount];
    				for(int i = 0;i < visibleCount;i++){
    					// Item i's label, "a" minus its first three characters, goes to index
    					// visibleCount-1-i, so item 0 ends up last.
    					bottomLabels[(visibleCount-1)-i] = dataItems.getJSONObject(i).getString("a").substring(3);				
    				}
    				
    				leftSeriesCount = 3;
    				rightSeriesCount = 1;
    				float[][] leftV = new float[leftSeriesCount][visibleCount];
    				leftFlags = new boolean[leftSeriesCount][visibleCount];
    				float[][] rightV = new float[rightSeriesCount][visibleCount];
    				rightFlags = new boolean[rightSeriesCount][visibleCount];
    				
    				JSONObject jb;
    				for (int i = 0; i < visibleCount;i++){
    					jb = dataItems.getJSONObject(i);
						// A "-" marks no data, leaving the flag false and the value 0; otherwise
						// commas are removed, so "3,500" parses as 3500.
						if(!optText(jb,"b").equals("-")){
	    					leftFlags[0][(visibleCount-1) - i] = true;
	    					leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("b").replace(",", ""));
	    				}
	    				if(!optText(jb,"c").equals("-")){
	    					leftFlags[1][(visibleCount-1) - i] = true;
	    					leftV[1][(visibleCount-1) - i] = Float.parseFloat(jb.getString("c").replace(",", ""));
	    				}
	    				if(!optText(jb,"d").equals("-")){
	    					leftFlags[2][(visibleCount-1) - i] = true;
	    					leftV[2][(visibleCount-1) - i] = Float.parseFloat(jb.getString("d").replace(",", ""));
	    				}
	    				
	    				if(!optText(jb,"m").equals("-")){
	    					rightFlags[0][(visibleCount-1) - i] = true;
	    					rightV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("m").replace(",", ""));
	    				}
    				}

    				setLeftData(leftV, left_colors, 1, 7, 0, "張");
    				setRightData(rightV, right_colors, 3, 6, 1, "股價");
    			}
    		}
    	}catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
}
