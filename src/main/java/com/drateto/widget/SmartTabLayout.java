/*
 * Turns each adapter page into a TabLayout tab with an inflated custom view, which holds a title
 * and a count badge that starts hidden. It keeps those views in tabViews, in tab order, so later
 * calls can restyle a tab by index. setFocusedTab and setTabCount both resize every badge to 16 dp
 * and give the chosen tab a fixed highlight color and focused background; setTabCount also shows
 * that tab's count. These calls do nothing until setTabsFromPagerAdapter has built the list. The
 * Activity-taking methods pass straight through to them.
 */
package com.drateto.widget;

import com.drateto.variable.utility.SkinUtility;
import theme.ThemeColor;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

public class SmartTabLayout extends TabLayout{

	/**
	 * Views built by setTabsFromPagerAdapter; index i is the custom view of tab i, and null means
	 * no tabs have been built yet.
	 */
	private ArrayList<View> tabViews;
	private int minWidth = 0;

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFocusedTab(Context context, int position){
		if(tabViews != null && tabViews.size() > 0){
			for(int i = 0; i < tabViews.size(); i++){
				View v = tabViews.get(i);
				// Each tab view must contain the title, count layout and count text ids, or the
				// lookups and casts here fail.
				TextView txtView = (TextView) v.findViewById(IdRes.text);
				RelativeLayout countLayout = (RelativeLayout) v.findViewById(IdRes.smart_stock_countshow_layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countLayout.getLayoutParams();
				int width = DisplayUtil.dpToPx(context, 16);
				int height = DisplayUtil.dpToPx(context, 16);
				params.width = width;
				params.height = height;
				countLayout.setLayoutParams(params);
				if(i == position){
					txtView.setTextColor(-16730881);
					countLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableId.smart_tab_txt_background_focus));
				}else{
					txtView.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
					countLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableId.smart_tab_txt_background_unfocus));
				}
			}
		}
	}

	/**
	 * Only the tab at selectIndex gets its badge shown for a positive count or hidden for 0 or
	 * less, and its number set; other tabs keep their previous badge visibility and number.
	 */
	public void setTabCount(Context context, int selectIndex, int count){

		if(tabViews != null && tabViews.size() > 0){
			for(int i = 0; i < tabViews.size(); i++){
				View view = tabViews.get(i);
				TextView viewText = (TextView) view.findViewById(IdRes.text);
				RelativeLayout countLayout = (RelativeLayout) view.findViewById(IdRes.smart_stock_countshow_layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countLayout.getLayoutParams();
				int width = DisplayUtil.dpToPx(context, 16);
				int height = DisplayUtil.dpToPx(context, 16);
				params.width = width;
				params.height = height;
				countLayout.setLayoutParams(params);
				TextView viewCount = (TextView) view.findViewById(IdRes.tab_item_count);
				if(i == selectIndex){
					if (count > 0 ) {
						countLayout.setVisibility(VISIBLE);
					}
					else {
						countLayout.setVisibility(GONE);
					}
					viewText.setTextColor(-16730881);
					viewCount.setText(String.valueOf(count));
					countLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableId.smart_tab_txt_background_focus));
				}else{
					viewText.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
					countLayout.setBackgroundDrawable(context.getResources().getDrawable(DrawableId.smart_tab_txt_background_unfocus));
				}
			}
		}

	}

	/**
	 * Negative widths are stored as 0; the value applies only to tabs built by a later
	 * setTabsFromPagerAdapter.
	 */
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
		if (this.minWidth < 0) {
			this.minWidth = 0;
		}

	}

	/**
	 * 設定字型大小
	 * @param size unit is px
	 */
	public void setTabTextSize(float size){
		// Applies only to tabs already built; tabs built later get the text size chosen in
		// setTabsFromPagerAdapter.
		if(tabViews != null && tabViews.size() > 0){
			for(int i = 0; i < tabViews.size(); i++){
				View view = tabViews.get(i);
				TextView viewText = (TextView) view.findViewById(IdRes.text);
				viewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}

	@Override
	public void setTabsFromPagerAdapter(PagerAdapter adapter) {
		// Removes the old tabs and empties the list before rebuilding, so indexes in tabViews keep
		// matching tab positions.
		this.removeAllTabs();
		if (tabViews == null) {
			tabViews = new ArrayList<>();
		}
		else {
			tabViews.clear();
		}

		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			Tab tab = newTab();
			// Inflated without a parent; the tab attaches it through setCustomView.
			View tabView = LayoutInflater.from(getContext()).inflate(LayoutId.item_tab_smart_item, null);

			TextView tabText = tabView.findViewById(IdRes.text);
			if (minWidth >= 0) {
				tabText.setMinWidth(minWidth);
			}
			else {
				tabText.setMinWidth(0);
			}
			// Passes a tenth of the screen width and 16 dp to the helper, e.g. 108 px on a 1080 px
			// wide screen.
			DisplayUtil.setAutoFitText(tabText, String.valueOf(adapter.getPageTitle(i))
					, (int)DisplayUtil.getScreenWidth(getContext()) / 10
					, DisplayUtil.dpToPx(getContext(), 16)
					, -1);

			RelativeLayout countLayout = tabView.findViewById(IdRes.smart_stock_countshow_layout);
			// The badge stays hidden until setTabCount is called with a positive count for this
			// tab.
			countLayout.setVisibility(View.GONE);

			TextView txtCounts = tabView.findViewById(IdRes.tab_item_count);
			txtCounts.setTextColor(Color.WHITE);
			txtCounts.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(
					ResDimen.actionbar_stock_sub_name_text_size));

			tabViews.add(tabView);

			tab.setCustomView(tabView);

			addTab(tab);
		}
	}

	// The names some pages call these by.
	public void setTabCheckCount(Activity activity, int selectIndex, int count) {
		setTabCount(activity, selectIndex, count);
	}

	public void updateSelectedTab(Activity activity, int position) {
		setFocusedTab(activity, position);
	}
}
