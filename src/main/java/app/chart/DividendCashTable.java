/*
 * Builds a one-series chart from a JSON dividend reply, reading root.item into bottom labels and a
 * single left-axis series. The class does not override init, so the slot count is whatever
 * DualAxisChart sets, and no right-axis data is ever set.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 派息的table
 * 
 *
 */
public class DividendCashTable extends DualAxisChart{
	
    public DividendCashTable(Context context) {
        super(context);
        this.context = context;
    }
	
    public void parseCashDividends(JSONObject jObj, int[] left_colors){
    	try {
    		if (jObj != null && jObj.has("root")){
    			JSONObject root = jObj.getJSONObject("root");
    			if (root.has("item")){
    				dataItems = root.getJSONArray("item");
    				visibleCount = (dataItems.length() > slotCount) ? slotCount: dataItems.length(); //看是否秀出全部資料
    				bottomLabels = new String[visibleCount];
    				for(int i = 0;i < visibleCount;i++){
    					// After five characters are dropped, only labels ending in "-1" are kept,
    					// minus one leading zero: "03-1" becomes "3-1", "12-1" stays as it is, and
    					// "03-2" becomes blank.
    					bottomLabels[(visibleCount-1) - i] = dataItems.getJSONObject(i).getString("a").substring(5);
    					if(!bottomLabels[(visibleCount-1) - i].endsWith("-1") )
    						bottomLabels[(visibleCount-1) - i] = "";
    					else
    					{
    						if(bottomLabels[(visibleCount-1) - i].startsWith("0"))
    							bottomLabels[(visibleCount-1) - i] = bottomLabels[(visibleCount-1) - i].substring(1);
    					}
    				}
    				
    				leftSeriesCount = 1;
    				float[][] leftV = new float[leftSeriesCount][visibleCount];
    				leftFlags = new boolean[leftSeriesCount][visibleCount];
    				
    				JSONObject jb;
    				for (int i = 0; i < visibleCount;i++){
    					jb = dataItems.getJSONObject(i);
    					
    					// A slot is flagged only when "b" is not "-"; unflagged slots keep the
    					// value 0.
    					if(!optText(jb,"b").equals("-")){
	    					leftFlags[0][(visibleCount-1) - i] = true;
	    					leftV[0][(visibleCount-1) - i] = Float.parseFloat(jb.getString("b").replace(",", ""));
	    				}
	    				
    				}
    				setLeftData(leftV, left_colors, 2, 6, 0, "集保張數");
    			}
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}    	
    }
}
