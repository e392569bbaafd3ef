/*
 * Builds a dual-axis chart from a JSON object whose root.item array holds one entry per point.
 * Keys f, h and j feed three left-axis series, and key m feeds one right-axis series. Entry i goes
 * to slot visibleCount - 1 - i, so the first entry is drawn at the right edge. init sets the slot
 * count to 15 before computeLayout runs.
 */
package app.chart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStockChart extends DualAxisChart {
	public JsonStockChart(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void init() {
		slotCount = 15;
		computeLayout();
	}
	
	public void setJsonStockData(JSONObject data, int[] lineColors, int[] rightLineColors) {
		try {
			// Without root or root.item, nothing is reassigned, so the chart keeps whatever state
			// it had before.
			if (data != null && data.has("root")) {
				JSONObject root = data.getJSONObject("root");
				if (root.has("item")) {
					dataItems = root.getJSONArray("item");
					visibleCount = dataItems.length() > slotCount ? slotCount : dataItems.length();
					
					bottomLabels = new String[visibleCount];
					for (int i = 0; i < visibleCount; i++) {
						// Each label is key a with its first three characters removed, and every
						// slot gets a label.
						bottomLabels[visibleCount - 1 - i] = dataItems.getJSONObject(i).getString("a").substring(3);
					}
					
					leftSeriesCount = 3;
					float[][] stocks = new float[leftSeriesCount][visibleCount];
					leftFlags = new boolean[leftSeriesCount][visibleCount];
					rightSeriesCount = 1;
					float[][] rightStocks = new float[rightSeriesCount][visibleCount];
					rightFlags = new boolean[rightSeriesCount][visibleCount];
					
					for (int i = 0; i < visibleCount; i++) {
						JSONObject item = dataItems.getJSONObject(i);
						
						// When optText gives "-", the point stays unflagged and zero. Otherwise
						// the raw string is read with getString, which throws JSONException if the
						// key is absent.
						if(!optText(item, "f").equals("-")) {
							leftFlags[0][visibleCount - 1 - i] = true;
							stocks[0][visibleCount - 1 - i] = Float.parseFloat(item.getString("f").replace(",", ""));
						}
						if(!optText(item, "h").equals("-")) {
							leftFlags[1][visibleCount - 1 - i] = true;
							stocks[1][visibleCount - 1 - i] = Float.parseFloat(item.getString("h").replace(",", ""));
						}
						if(!optText(item, "j").equals("-")) {
							leftFlags[2][visibleCount - 1 - i] = true;
							stocks[2][visibleCount - 1 - i] = Float.parseFloat(item.getString("j").replace(",", ""));
						}
						if(!optText(item, "m").equals("-")) {
							rightFlags[0][visibleCount - 1 - i] = true;
							// Commas are stripped here as for the other fields, so a price such
							// as "1,050" parses.
							rightStocks[0][visibleCount - 1 - i] = Float.parseFloat(item.getString("m").replace(",", ""));
						}
					}
					
					// Three left colors are expected, one for each of the f, h and j series.
					setLeftData(stocks, lineColors, 2, 7, 0, "張");
					
					// The right-axis title takes the first right line color.
					rightTitleColor = rightLineColors[0];
					setRightData(rightStocks, rightLineColors, 3, 6, 1, "股價");
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
