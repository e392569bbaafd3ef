/*
 * Builds a list-based popup menu. The constructor inflates a layout holding a ListView and backs
 * it with either the caller's adapter or the built-in one over an internal string list. It also
 * fixes the window width. Callers fill the list with addItems and attach a click listener, then
 * show the menu at the top below the system bars or at any gravity and offset.
 */
package com.drateto.trade.widget;

import com.drateto.variable.utility.DisplayUtil;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.ca.res.DimenIds;
import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

public class PopupMenu {
	
	private Context context;
	
	private PopupWindow popupWindow;
	
	private View contentView;
	
	private ListView listView;
	
	private int itemLayoutRes;
	
	private int screenWidth = 0;
	
	private ArrayList<String> items;
	
	
	public PopupMenu(Context context, int menuItemCount) {
		// -99 asks for the default width of 45% of the screen.
		this(context, null, -99, menuItemCount);
	}
	
	
	public PopupMenu(Context context, BaseAdapter adapter, int width, int menuItemCount) {
		// -1 selects the default item layout in getView.
		this.itemLayoutRes = -1;
		
		this.context = context;
		
		// The count only sizes the initial capacity; addItems can add more.
		items = new ArrayList<String>(menuItemCount);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(LayoutIds.popmenu, null);
		
		listView = (ListView)contentView.findViewById(ViewIds.listView);
		
		// With a caller's adapter, the internal list and addItems do not affect what the list
		// shows.
		if (adapter == null) {
			listView.setAdapter(new MenuAdapter());
		} else {
			listView.setAdapter(adapter);
		}
		
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		
		
		// -99 means 45% of the screen width
		if (width == -99) {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			// A 1080-pixel-wide screen gives (int)(1080 * 0.45) = 486 pixels.
			width = (int)(screenWidth * 0.45);
		}
		popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setAnimationStyle(ResStyle.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	
	/**
	 * Appends in order and keeps duplicates; the built-in adapter reads the list on every getCount
	 * and getView call.
	 */
	public void addItems(String[] array) {
		for (String item : array) {
			items.add(item);
		}
	}
	
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	
	public View getContentView() {
		return contentView;
	}
	
	
	public void setAnimationStyle(int animationStyle) {
		popupWindow.setAnimationStyle(animationStyle);
	}
	
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
	
	public void showAtTop(View parent) {
		int actionBarHeight = (int)context.getResources().getDimension(DimenIds.actionbar_height);
		// Status bar height plus action bar height puts the menu's top just below both bars.
		int yOffset = DisplayUtil.getStatusBarHeight(context) + actionBarHeight;	
		showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, yOffset);
	}
	
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		// Set after showing, so the update call applies them to the open window; with outside
		// touch on, a touch outside dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	
	private final class MenuAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder;
			// Inflates a row and caches a holder only for new rows; recycled rows reuse the
			// TextView stored in their tag.
			if (convertView == null) {
				
				if (itemLayoutRes != -1) {
					convertView = LayoutInflater.from(context).inflate(itemLayoutRes, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(LayoutIds.popmenu_item, null);
				}
				
				
				itemHolder = new ItemHolder();
				convertView.setTag(itemHolder);
				itemHolder.label = (TextView)convertView.findViewById(ViewIds.textView);
				itemHolder.label.setGravity(Gravity.CENTER);
			} else {
				itemHolder = (ItemHolder)convertView.getTag();
			}

			itemHolder.label.setText(items.get(position));
			return convertView;
		}
		
		
		private final class ItemHolder {
			
			TextView label;
		}
		
	}

}
