/*
 * Builds a 15-slot two-axis chart from a JSON dividend reply, where fields "e" and "f" form two
 * left-axis series and "h" forms one right-axis series. init fixes the slot count, then
 * parseEfDividends fills the labels, values and presence flags and passes them to setLeftData and
 * setRightData.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配股配息的table
 * 
 *
 */
public class DividendEfTable extends DualAxisChart{

    public DividendEfTable(Context context) {
		super(context);
		this.context = context;
	}

    @Override
	protected void init() {
		// Assigned before computeLayout so the layout sees 15 slots.
		slotCount = 15;// 設定可顯示slot的數量
		computeLayout();
	}
    
    public void parseEfDividends(JSONObject jObj, int[] left_colors, int[] right_colors){
    	try{
    		if (jObj != null && jObj.has("root")){
    			JSONObject root = jObj.getJSONObject("root");
    			if (root.has("item")){
    				dataItems = root.getJSONArray("item");
    				visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
    				bottomLabels = new String[visibleCount];
    				for(int i = 0;i < visibleCount;i++){
    					// Item i goes to index visibleCount-1-i; with 4 items, item 0 lands at
    					// index 3 and item 3 at index 0.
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
						// A slot whose value is "-" stays unflagged at 0; otherwise commas are
						// removed before parsing, so "2,000" gives 2000.
						if(!optText(jb,"e").equals("-")){
	    					leftFlags[0][(visibleCount-1) - i] = true;
	    					leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("e").replace(",", ""));
	    				}
	    				if(!optText(jb,"f").equals("-")){
	    					leftFlags[1][(visibleCount-1) - i] = true;
	    					leftV[1][(visibleCount-1) - i] = Float.parseFloat(jb.getString("f").replace(",", ""));
	    				}
	    				
	    				if(!optText(jb,"h").equals("-")){
	    					rightFlags[0][(visibleCount-1) - i] = true;
	    					rightV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("h").replace(",", ""));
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
