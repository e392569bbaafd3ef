package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import ui.fingerprint.FingerprintHelper;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.plugin.StatusQuery;
import prefs.PreferenceStore;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

/**
 * 商品列表頁面(分頁畫面)
 */
public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
	private DratetoButton pageUpButton;
	private DratetoButton pageDownButton; //Page up and page down button.
	private FinanceListExpanableListView listView;
	private StockListAdapter listAdapter;
	private TextView titleName;
	private FinanceDataLayout dataLayout;
	private MultipleOrientationSlidingDrawer activeDrawer;
	private int selectedIndex; //用來改變箭頭圖片大小
	private Bundle customBundle;
	private String lastCode;
	/** Item position */
	private Bundle itemPos;
	private ArrayList<STKItem> sortedItems;
	private String lastCode2;
	private String arg[]; //目前所有商品代號
	private int defaultTabColor; //用來預設table列的文字顏色
	private String[] columnKeys;
	private String[] columnKeys2; //Hold on the column keys.
	private ArrayList<STKItem> displayItems;
	private View titleView;
	private ArrayList<STKItem> allItems;
	private View actionBarView;
	private ArrayList<STKItem> allItems2;
	private int columnWidth2; //Hold on the column width.
	private final int count;
	private boolean dataReady2;
	private boolean dataLoaded;
	private double lastValue;
	private int lastRequestId2; //排序狀態: 0 未排序, 1 正漲序, 2 反漲序
	protected boolean firstLoad; //按pageup, pagedown時設為true
	private boolean autoRefresh;
	private boolean pushRegistered;
	private boolean hasCustomList;
	private int colIndex;
	private int pageCount;
	private int pageIndex;
	private ResponseHandler pushListener;
	private Handler uiHandler2;

	private class ItemHolder {
		TextView product_name;
		DratetoTextView info_px_data;
		LinearLayout rowSelfLayout;
		KBar mKBar;
		InOutBar mInOutBar;
		TextView info_px_data_compare;
		DratetoTextView item_px_bg;
		TextView info_px_label_compare;
		TextView product_low;
		ImageView addToMySelectedImg;
		ImageView removeImg;
		ImageView alertImg;
		FinanceTextView dataTextView;
		MultipleOrientationSlidingDrawer itemDrawer;
		View drawerHandle;
		ImageView infoImg_1;
		ImageView infoImg_2;
		ImageView infoImg_3;
		ImageView infoImg_4;
		ImageView infoImg_5;
		ImageView alarmImg;
		ImageView show_stock_arrow;
		TextView dealTime;
		TextView dealVolume;
	}

	/**
	 * 當選擇按下欄位改變排序狀態後，重新顯示箭頭
	 */
	private void updateSortArrow(String tag) {
		
		//清除所有欄位的排序箭頭
		for (int i = 0; i < dataLayout.getChildCount(); i++) {
			// The loop bound is the layout's child count, but the lookup uses columnKeys2, so
			// every child of dataLayout must be a column tagged with the key at the same index,
			// and the array must be at least that long.
			TextView row = (TextView) dataLayout.findViewWithTag(columnKeys2[i]);
			row.setCompoundDrawables(null, null, null, null);
		} 
		
		// A null tag clears every arrow and resets the sort state to unsorted. The page buttons
		// pass null before loading a new page, so an old column's sort is not carried over.
		if (tag == null) {
			lastRequestId2 = 0;
			lastCode2 = null;
			return;
		}

		// Clicking the same column again moves through the cycle held in lastRequestId2: 1 shows a
		// down arrow and sorts with ascending false, 2 shows an up arrow and sorts with ascending
		// true, 0 clears the arrow and restores the original order.
		if (lastCode2 != null && lastCode2.equals(tag)){
			
			if (lastRequestId2 == 0) {
				//非正反漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				row.setCompoundDrawables(null, null, null, null);
				
				// Unsorted order is rebuilt from allItems2 only for non-custom lists. Custom lists
				// keep displayItems as they are, and updateItemPositions handles them through
				// allItems.
				if(!configBundle.getBoolean("Custom", false) && !hasCustomList && allItems2 != null){
					displayItems.clear();
					for (int i = 0; i < allItems2.size(); i++)
						displayItems.add(allItems2.get(i));
				}
			}else if (lastRequestId2 == 1) {
				
				// SMALL_NC never shows an arrow and is never sorted. It forces the state back to
				// 0, so the click handler's increment starts over from 1 next time.
				if (tag.equals("SMALL_NC")){
					TextView row = (TextView) dataLayout.findViewWithTag(tag);
					row.setCompoundDrawables(null, null, null, null);
					
					lastRequestId2 = 0;
				} else {
					//正漲序狀態
					TextView row = (TextView) dataLayout.findViewWithTag(tag);
					
					Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
					// selectedIndex is used as the arrow's width and height in pixels; drawables
					// passed to setCompoundDrawables need explicit bounds to show.
					drawable.setBounds(0, 0, selectedIndex, selectedIndex);
					row.setCompoundDrawables(null, null, drawable, null);
					
					sortItems(tag, false);
				}
			}else {
				//反漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				
				Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				drawable.setBounds(0, 0, selectedIndex, selectedIndex);
				row.setCompoundDrawables(null, null, drawable, null);
				
				sortItems(tag, true);
			}
			
		}else {
			
			// A column other than the last one always starts at state 1, whatever value the click
			// handler's increment produced.
			if (tag.equals("SMALL_NC")){
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				row.setCompoundDrawables(null, null, null, null);
				
				lastRequestId2 = 0;
			} else {
				sortItems(tag, false);
				
				lastRequestId2 = 1;
				
				//正漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				
				Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				drawable.setBounds(0, 0, selectedIndex, selectedIndex);
				row.setCompoundDrawables(null, null, drawable, null);
			}
		}

		// The tag is remembered even for SMALL_NC, so the next click on it takes the same-column
		// branch.
		lastCode2 = tag;
	}

	/**
	 * 資料錯誤的商品列，依狀態顯示或隱藏 dealVolume
	 */
	private void refreshErrorVisibility() {
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			STKItem item = (STKItem) listAdapter.getGroup(i);
			/* Error */
			if (item.error != null) {
				// getChildAt(i) counts only rows currently on screen, so group index i matches
				// child i only while the list shows every group from the top.
				ItemHolder viewHolder = (ItemHolder) listView.getChildAt(i).getTag();

				if(dataReady2)
					viewHolder.dealVolume.setVisibility(View.GONE);
				else 
					viewHolder.dealVolume.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupPageButtons() {
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

		pageUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
		// Each page button is one tenth of the screen width.
		pageUpButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
		pageUpButton.setText(R.string.BtnPageUp);
		pageUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageUpButton.setEnabled(false);
				pageDownButton.setEnabled(false);
				
				updateSortArrow(null);
				
				firstLoad = true;
				columnKeys = null;
				// pageIndex changes before requestGroupData, which reads it. Both buttons stay
				// disabled until updatePageButtons runs for the new page, so repeated taps cannot
				// skip past the range.
				pageIndex--;
				// Pending handler messages are dropped so an update for the old page cannot redraw
				// the list after the page changes.
				uiHandler2.removeCallbacksAndMessages(null);
				
				requestGroupData();
			}
		});

		pageDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
		pageDownButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
		pageDownButton.setText(R.string.BtnPageDown);
		pageDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageUpButton.setEnabled(false);
				pageDownButton.setEnabled(false);
				
				updateSortArrow(null);
				
				firstLoad = true;
				columnKeys = null;
				pageIndex++;
				uiHandler2.removeCallbacksAndMessages(null); //將先前的request從handler中移除
				
				requestGroupData();

			} 
		});
		// Both buttons start disabled and are enabled only by updatePageButtons.
		pageUpButton.setEnabled(false);
		pageDownButton.setEnabled(false);
	}

	/**
	 * 依序切換列表模式 0 -> 1 -> 2 -> 0
	 */
	private void switchListMode() {
		PreferenceStore preferences = new PreferenceStore(activity);
		preferences.load();
		// Any stored value other than 0 or 1 goes to 0 on the next switch.
		int mode = preferences.getInt("FinanceListMode", 0);
		if (mode == 0) {
			preferences.putInt("FinanceListMode", 1);
		} else if (mode == 1) {
			preferences.putInt("FinanceListMode", 2);
		} else {
			preferences.putInt("FinanceListMode", 0);
		}
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "FinanceListManager");
		if (configBundle == null) {
			configBundle = new Bundle();
		}
		configBundle.putBoolean("Back", false);
		// Writes the current Custom flag back so the key is always present, false by default, in
		// the config passed on.
		configBundle.putBoolean("Custom", configBundle.getBoolean("Custom", false));
		bundle.putBundle("Config", configBundle);
		functionHost.doFunctionEvent(bundle);
	}

	private void openColumnSetting() {
		PreferenceStore preferences = new PreferenceStore(activity);
		preferences.load();
		// Column setting is opened in multiple mode only when the list mode is 0.
		boolean multipleMode = preferences.getInt("FinanceListMode", 0) == 0;
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "FinanceListColumn");
		Bundle config = new Bundle();
		config.putString("functionName", properties.getProperty("FinanceListColumn"));
		config.putString("functionID", "FinanceListColumn");
		config.putBoolean("MutipleMode", multipleMode);
		bundle.putBundle("Config", config);
		functionHost.doFunctionEvent(bundle);
	}

	private void updatePageButtons() {
		// With pageCount of 1, pageIndex 0 matches the first branch and enables page-down,
		// although no next page exists.
		if (pageIndex == 0) {
			pageUpButton.setEnabled(false);
			pageDownButton.setEnabled(true);
		} else if (pageIndex == pageCount - 1) {
			pageUpButton.setEnabled(true);
			pageDownButton.setEnabled(false);
		} else {
			pageUpButton.setEnabled(true);
			pageDownButton.setEnabled(true);
		}
	}

	/**
	 * 依目前排序狀態重建商品代號與位置的對應
	 */
	private void updateItemPositions() {
		if (itemPos != null) {
			itemPos.clear();
		}
		// For custom lists arg keeps its earlier length once it is allocated, and
		// customBundle.size() sets the length only on the first call.
		if (configBundle.getBoolean("Custom", false)) {
			if (arg == null) {
				arg = new String[customBundle.size()];
			}
		} else {
			arg = new String[sortedItems.size()];
		}
		// When unsorted, positions follow columnKeys, which must hold at least as many codes as
		// the loop bound. itemPos must not be null here, even though the earlier null check
		// suggests it can be.
		if (lastRequestId2 == 0) {
			for (int i = 0; i < (configBundle.getBoolean("Custom", false) ? customBundle.size() : displayItems.size()); i++) {
				itemPos.putInt(columnKeys[i], i);
				arg[i] = columnKeys[i];
			}
			if (hasCustomList) {
				displayItems.clear();
				for (int i = 0; i < allItems.size(); i++) {
					displayItems.add(allItems.get(i));
				}
			}
		} else {
			for (int i = 0; i < sortedItems.size(); i++) {
				itemPos.putInt(sortedItems.get(i).code, i);
				arg[i] = sortedItems.get(i).code;
			}
		}
	}

	/**
	 * Returns TRUE only when a drawer was open and has been closed; touch lock on the list is
	 * released along with it.
	 */
	private Boolean closeDrawer() {
		MultipleOrientationSlidingDrawer drawer = activeDrawer;
		if (drawer != null) {
			drawer.close();
			activeDrawer = null;
			listView.setUnlockTouch(false);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private int compareValues(String value1, String value2, boolean ascending) {
		return compareValuesScaled(value1, value2, ascending, 0);
	}

	/**
	 * 比較兩個數值字串，無法解析時視為0
	 * 
	 * @param scaleMode 1: 第一個值除以1000, 2: 第二個值除以1000, 3: 兩者皆除以1000
	 */
	private int compareValuesScaled(String value1, String value2, boolean ascending, int scaleMode) {
		// Values that cannot be parsed, including null, count as 0.0, so for example "abc" vs "-1"
		// compares as 0.0 vs -1.0.
		try {
			Double first;
			try {
				first = Double.parseDouble(value1);
			} catch (Exception e) {
				first = 0.0;
			}
			Double second;
			try {
				second = Double.parseDouble(value2);
			} catch (Exception e) {
				second = 0.0;
			}
			// Scaling by 1000 lets two values in different units be compared; e.g. mode 1 with
			// "5000" and "4" compares 5.0 to 4.0.
			if (scaleMode == 1) {
				first = first / 1000.0;
			}
			if (scaleMode == 2) {
				second = second / 1000.0;
			}
			if (scaleMode == 3) {
				first = first / 1000.0;
				second = second / 1000.0;
			}
			// ascending false swaps the operands, which gives descending order.
			if (ascending) {
				return first.compareTo(second);
			}
			return second.compareTo(first);
		} catch (Exception e) {
			return 0;
		}
	}

	private void setupTitleColumns() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
		layoutParams.width = columnWidth2;
		titleName.setLayoutParams(layoutParams);
		DisplayUtil.setFitTextColored(titleName, properties.getProperty("STKITEM_PRODUCT", "\u5546\u54c1"), columnWidth2,
				DisplayUtil.dpToPx(activity, v1().getInteger(R.integer.list_font_size)), defaultTabColor);

		((LinearLayout.LayoutParams) titleView.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = columnWidth2
				* 2;
		((TextView) titleView.findViewById(R.id.title_column_description)).setText(properties.getProperty("DESCRIPTION", "\u8aaa\u660e"));
		((TextView) titleView.findViewById(R.id.title_column_description))
				.setTextSize(0, DisplayUtil.dpToPx(activity, v1().getInteger(R.integer.list_font_size)));
		((TextView) titleView.findViewById(R.id.title_column_description)).setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams descriptionArrowParams = (RelativeLayout.LayoutParams) titleView
				.findViewById(R.id.title_column_description_arrow).getLayoutParams();
		titleView.findViewById(R.id.title_column_description_arrow).setBackgroundResource(R.drawable.btn_more_left);
		descriptionArrowParams.leftMargin = 15;
		descriptionArrowParams.height = (int) DisplayUtil.dpToPx(activity, 18);
		descriptionArrowParams.width = (int) DisplayUtil.dpToPx(activity, 12);

		RelativeLayout.LayoutParams nameArrowParams = (RelativeLayout.LayoutParams) titleView
				.findViewById(R.id.title_column_name_arrow).getLayoutParams();
		titleView.findViewById(R.id.title_column_name_arrow).setBackgroundResource(R.drawable.btn_more_right);
		nameArrowParams.leftMargin = 15;
		nameArrowParams.height = (int) DisplayUtil.dpToPx(activity, 18);
		nameArrowParams.width = (int) DisplayUtil.dpToPx(activity, 12);

		((LinearLayout.LayoutParams) titleView.findViewById(R.id.title_column_code).getLayoutParams()).width = columnWidth2;
		((TextView) titleView.findViewById(R.id.title_column_code)).setText(properties.getProperty("STKITEM_CODE", ""));
		((TextView) titleView.findViewById(R.id.title_column_code))
				.setTextSize(0, DisplayUtil.dpToPx(activity, v1().getInteger(R.integer.list_font_size)));
		titleView.findViewById(R.id.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openColumnSetting();
				return true;
			}
		});
		// This layout params object is created and never attached to any view.
		new RelativeLayout.LayoutParams(columnWidth2, (int) DisplayUtil.dpToPx(activity, 18)).addRule(RelativeLayout.CENTER_VERTICAL);

		//每個欄位標題，點擊切換排序，長按開啟欄位設定
		for (int i = 0; i < columnKeys2.length; i++) {
			TextView column = new TextView(activity);
			column.setTextColor(defaultTabColor);
			column.setGravity(Gravity.CENTER);
			DisplayUtil.setFitText(column, properties.getProperty(columnKeys2[i], ""), columnWidth2,
					DisplayUtil.dpToPx(activity, v1().getInteger(R.integer.list_font_size)));
			column.setTag(columnKeys2[i]);
			column.setLayoutParams(new LinearLayout.LayoutParams(columnWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
			column.setTag(columnKeys2[i]);
			column.setCompoundDrawables(null, null, null, null);
			column.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeDrawer();
					// Clicks before data has loaded are ignored, so the sort state never moves
					// ahead of the data.
					if (!dataLoaded) {
						return;
					}
					// Custom lists stop the push subscription and its listener before re-sorting,
					// and refreshCustomData requests fresh data in the new order.
					if (configBundle.getBoolean("Custom", false)) {
						cancelTelegramPublish();
						NetworkManager.getInstance().removeListener(pushListener);
					}
					// Advances the cycle 0 → 1 → 2 → 0 before updateSortArrow reads it;
					// updateSortArrow may override the value for a new column or SMALL_NC.
					lastRequestId2++;
					if (lastRequestId2 > 2) {
						lastRequestId2 = 0;
					}
					updateSortArrow(v.getTag().toString());
					// Must run after updateSortArrow, because it reads the sortedItems and
					// lastRequestId2 that the sort leaves behind.
					updateItemPositions();
					if (!configBundle.getBoolean("Custom", false)) {
						uiHandler2.sendEmptyMessage(3);
					} else {
						refreshCustomData(true);
					}
				}
			});
			column.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					openColumnSetting();
					return true;
				}
			});
			dataLayout.addView(column);
		}
	}

	private void cancelTelegramPublish() {
		autoRefresh = false;
		// The unsubscribe is sent only once while registered. autoRefresh is cleared every time.
		if (pushRegistered) {
			pushRegistered = false;
			PublishTelegram.getInstance().send(QueryBuilder.getInstance().getPushCodes(), null);
		}
	}

	/**
	 * 將商品代號以逗號串接
	 */
	private String joinItemCodes() {
		// An empty arg gives "". A null entry is joined as "null".
		String codes = "";
		for (int i = 0; i < arg.length; i++) {
			codes = codes + arg[i];
			if (i != arg.length - 1) {
				codes = codes + ",";
			}
		}
		return codes;
	}

	private void goBack() {
		// When e0() returns 0 the Menu function is shown; otherwise H0() is called.
		if (m1().e0() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			showFunction("Menu", bundle);
		} else {
			m1().H0();
		}
	}

	private void hidePageButtons() {
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
	}

	private void setupLeftButton() {
		Button back = (Button) actionBarView.findViewById(R.id.left);
		if (configBundle.getBoolean("Custom", false) || configBundle.getBoolean("Internation", false)) {
			back.setBackgroundResource(R.drawable.btn_menu);

			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) DisplayUtil.dpToPx(activity, 30);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					functionHost.openMenu();
				}
			});
		} else {
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonInfo.showMacd) {
						FingerprintHelper.getInstance().reset();
						FingerprintHelper.getInstance().hide();
					}
					cancelTelegramPublish();
					goBack();
					activity.onBackPressed(); //回上一頁
				}
			});
		}
	}
}
