/*
 * Builds a 15-slot two-axis chart from a JSON dividend reply. init fixes the slot count, and
 * parseBcHDividends then reads root.item into bottom labels and per-slot value and presence
 * arrays, with two series for the left axis and one for the right, and passes them to setLeftData
 * and setRightData.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紅利發行的table
 * 
 *
 */
public class DividendBcHTable extends DualAxisChart{

    public DividendBcHTable(Context context) {
		super(context);
		this.context = context;
	}
    
    @Override
	protected void init() {
		// Assigned before computeLayout so the layout is built for 15 slots.
		slotCount = 15;// 設定可顯示slot的數量
		computeLayout();
	}

    public void parseBcHDividends(JSONObject jObj, int[] left_colors, int[] right_colors){
    	try{
    		if (jObj != null && jObj.has("root")){
    			JSONObject root = jObj.getJSONObject("root");
    			if (root.has("item")){
    				dataItems = root.getJSONArray("item");
    				// Only the first slotCount items are used, so 20 items give a visibleCount of
    				// 15.
    				visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
    				bottomLabels = new String[visibleCount];
    				for(int i = 0;i < visibleCount;i++){
    					// Item i goes to index visibleCount-1-i, so the first item ends up in the
    					// last slot; the first three characters of "a" are dropped.
    					bottomLabels[(visibleCount-1)-i] = dataItems.getJSONObject(i).getString("a").substring(3);				
    				}
    				
    				leftSeriesCount = 2;
    				rightSeriesCount = 1;
    				float[][] leftV = new float[leftSeriesCount][visibleCount];
    				leftFlags = new boolean[leftSeriesCount][visibleCount];
    				float[][] rightV = new float[rightSeriesCount][visibleCount];
    				rightFlags = new boolean[rightSeriesCount][visibleCount];
    				
    				JSONObject jb;
    				for (int i = 0; i < visibleCount;i++){
    					jb = dataItems.getJSONObject(i);
						// A "-" value leaves the slot flagged false with a value of 0; otherwise
						// commas are stripped, so "1,250" parses as 1250.
						if(!optText(jb,"b").equals("-")){
	    					leftFlags[0][(visibleCount-1) - i] = true;
	    					leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("b").replace(",", ""));
	    				}
	    				if(!optText(jb,"c").equals("-")){
	    					leftFlags[1][(visibleCount-1) - i] = true;
	    					leftV[1][(visibleCount-1) - i] = Float.parseFloat(jb.getString("c").replace(",", ""));
	    				}
	    				
	    				if(!optText(jb,"h").equals("-")){
	    					rightFlags[0][(visibleCount-1) - i] = true;
	    					rightV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("h").replace(",", ""));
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
