/*
 * Lists stock option entries from configuration and opens the option list for the one tapped.
 * onCreate fills three arrays (codes, display names and defaults), each from either a
 * comma-separated string property or a String[] stored under the same key. onCreateView binds
 * SosListAdapter to a ListView, which shows names by row position. A click turns the code at that
 * position into a WarrantParameter sent with the StockOptionListV2 event. Codes and names are
 * paired by index, so the names array must be at least as long as the codes array.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import theme.ThemeColor;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class StockOptionSosFragment extends BaseStockFragment {
	
	private final boolean keepOnBack = false;
	private final String sosKey = "StockOptionSOS";
	/**
	 * Its length sets the row count, and each entry pairs by index with sosNames.
	 */
	private String[] sosCodes;
	private String[] sosNames;
	private String[] defaultSosCodes;
	private View rootView; 

	
	public StockOptionSosFragment() {		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each array is filled only while still null. A string value such as "X,Y" splits into
		// {"X","Y"}; when no string is found, the raw entry is cast to String[].
		if (sosCodes == null) {
			if (stringProperties.getProperty("SOS_Code") != null) {
				sosCodes = stringProperties.getProperty("SOS_Code").split(",");
			} else if (stringProperties.get("SOS_Code") != null) {
				sosCodes = (String[]) stringProperties.get("SOS_Code");
			}
		}
		
		if (sosNames == null) {
			if (stringProperties.getProperty("SOS_Name") != null) {
				sosNames = stringProperties.getProperty("SOS_Name").split(",");
			} else if (stringProperties.get("SOS_Name") != null) {
				sosNames = (String[]) stringProperties.get("SOS_Name");
			}
		}
		
		if (defaultSosCodes == null) {
			if (stringProperties.getProperty("SOS_DEFAULT") != null) {
				defaultSosCodes = stringProperties.getProperty("SOS_DEFAULT").split(",");
			} else if (stringProperties.get("SOS_DEFAULT") != null) {
				defaultSosCodes = (String[]) stringProperties.get("SOS_DEFAULT");
			}
		}
		
		// Looks up the default code; nothing is done on a match.
		if (defaultSosCodes != null && !defaultSosCodes[0].equals("")) {
			for(int i=0; i<sosCodes.length; i++){
				if(sosCodes[i].equals(defaultSosCodes[0])){
					break;
				}
			}
		}	
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(LayoutRes.fragment_stock_option_sos, container, false);
		ListView listView = (ListView) rootView.findViewById(ViewIds.listiew);
		listView.setAdapter(new SosListAdapter());
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The position indexes sosCodes directly, which holds because the adapter makes
				// exactly one row per code; the title is the STOCK_TITLE_BUSS label followed by
				// that code.
				String stockOptionListTitle = layoutProperties.getProperty("STOCK_TITLE_BUSS") + sosCodes[position];
				
				WarrantParameter warrantParameter = new WarrantParameter();
				warrantParameter.setSecurities(sosCodes[position]);
				warrantParameter.setSendQRYType(1);
				
				Bundle data = new Bundle();
				data.putSerializable("StockOptionParam", warrantParameter);
				data.putString("StockOptionListTitle", stockOptionListTitle);
				
				// The parameter travels as a Serializable under StockOptionParam, with the title
				// alongside it.
				sendEventManagerEvent("StockOptionListV2", data);
			}
		
		});
		
		
		return rootView;
	}
	
	private class SosListAdapter extends BaseAdapter {

		@Override
		public int getCount() {			
			// With no configured codes the list has zero rows instead of failing.
			return sosCodes != null ? sosCodes.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the display name, not the code that a click sends.
			return sosNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is created on every call but kept only for freshly inflated rows;
			// recycled rows take the holder stored in their tag.
			SosItemViewHolder holder = new SosItemViewHolder();
			
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v3, parent, false);				
				// The 48 dp row height and the 16 dp square arrow are set only on inflation,
				// because recycled views keep these layout params.
				convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
				
				holder.titleView = (TextView) convertView.findViewById(ViewIds.item);
				holder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow);
				
				holder.arrowView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
				holder.arrowView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
				
				
				convertView.setTag(holder);
			}else {
				holder = (SosItemViewHolder) convertView.getTag();
			}
			
			// Clears any text left over from a recycled row before the new name is fitted.
			holder.titleView.setText("");
			
			// The name is fitted to the screen width minus 16 dp, starting from the list font
			// size, in the theme's list text color.
			DisplayUtil.fitColoredText(holder.titleView, sosNames[position], 
					(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 16)), 
					DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), 
					SkinUtility.getColor(ThemeColor.listTextColor));
			
			// Rows 0, 2, 4… get the even color and 1, 3… the odd one. The color is set on every
			// bind because a recycled view may come from a row of the other parity.
			if(position % 2 ==0 ){				
				convertView.setBackgroundColor(SkinUtility.getColor(ThemeColor.listEvenRowBackground));
			}
			else {
				convertView.setBackgroundColor(SkinUtility.getColor(ThemeColor.listOddRowBackground));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's title and arrow views so findViewById runs only when that row is first
	 * inflated.
	 */
	private class SosItemViewHolder {
		TextView titleView;
		ImageView arrowView;
	}

}
