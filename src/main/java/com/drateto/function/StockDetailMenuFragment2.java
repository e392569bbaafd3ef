/*
 * Extends the stock-detail menu, replacing its action bar and its row taps. onCreate restores
 * isNewStockDetail and stockInfoType from configBundle on first creation and from saved state
 * after that, and onSaveInstanceState writes both back under the same keys. onCreateView builds
 * the custom bar and gets the base view from the superclass. When stockInfoType is 0, it also
 * shows the name and code rows and the page up and page down buttons that step between items. A
 * row tap records a behavior event, then chooses a target from isNative and CommonInfo.stockIndex,
 * passing the page, position and item data taken from the parent's arrays.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.widget.DratetoButton;

/**
 * 個股資料入口畫面，上下頁显示数据整合
 */
public class StockDetailMenuFragment2 extends StockDetailMenuFragment{
	
	/**
	 * Holds the view returned by super.onCreateView, so both branches of the stockInfoType check
	 * change the parent's layout.
	 */
	View stockDetailView ;
	/**
	 * A value of 0, which is also the default when the key is absent, turns on paging and the name
	 * and code rows. Any other value hides the name and code root.
	 */
	int stockInfoType = 0;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate, or the restored values fall back
		// to false and 0.
		outState.putBoolean("isNewStockDetail", isNewStockDetail);
		outState.putInt("Stockinfo_Type", stockInfoType);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().show();
	}
	
	@Override
	public void bindItemClick(ListView list) {
		// Replaces the parent's row listener with the one below.
		list.setOnItemClickListener(itemClickListener5);

	}
	private AdapterView.OnItemClickListener itemClickListener5 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The arrays are indexed by current page and then by row, so every visible row needs
			// an entry in functionIds, functionItems and functionNames for that page.
			BehaviorUtility.getInstance().addStockInfoViewEvent(activity, functionIds[currentPage][position]);
			
			// Because the comparison is "true".equals(isNative), a null isNative counts as not
			// native and does not throw.
			if ("true".equals(isNative)) { // 是Native
				Bundle bundle = new Bundle();

				bundle.putString("FunctionEvent", "NewStockDetail_NativeAfterViewV2");
				bundle.putString("FunctionType", "EventManager");

				Bundle config = new Bundle();
				config.putString("functionItem", functionItems[currentPage][position]);
				config.putString("functionID", functionIds[currentPage][position]);
				config.putString("functionName", functionNames[currentPage][position]);
				config.putInt("NativeCurrentPage", currentPage);
				config.putInt("NativePosition", position);

				// Every target gets the current item's code as stkID, so currentItem must be set
				// before any row is tapped.
				config.putString("stkID", currentItem.code);

				config.putBoolean("IsOld", isOld);
				config.putBoolean("isNeedCreateSlidingView", false);
				config.putBoolean("isshowStockmenu", true);
				config.putBoolean("back", true);
				config.putInt("CompositeKey", compositeKey);
				
				bundle.putBundle("Config", config);

				functionHost.loadState(bundle);

			} else {

				// The other paths put the item data directly in a flat bundle instead of nesting
				// it under Config.
				Bundle bundle = new Bundle();
				
				bundle.putString("functionItem", functionItems[currentPage][position]);
				bundle.putString("functionID", functionIds[currentPage][position]);
				bundle.putString("functionName", functionNames[currentPage][position]);
				bundle.putString("stkID", currentItem.code);
				bundle.putBoolean("IsOld", false);

				if ("true".equals(isNative)) {
					bundle.putInt("NativeCurrentPage", currentPage);
					bundle.putInt("NativePosition", position);
				}
				
				bundle.putInt("CompositeKey", compositeKey);

				// When stockIndex is 0, the page is shown directly through FragmentNavigator. Any
				// other index passes the bundle to sendEventManagerEvent instead.
				if (CommonInfo.stockIndex == 0) {

					if ("true".equals(isNative)) {
						
						Bundle bundle_A = new Bundle();
						
						bundle_A.putString("FunctionEvent", "NewStockDetail_NativeAfterViewV2");
						bundle_A.putString("FunctionType", "EventManager");
						
						bundle.putBoolean("back", true);
						bundle.putBoolean("isNeedCreateSlidingView", false);
						bundle.putBoolean("isshowStockmenu", true);
						bundle_A.putBundle("Config", bundle);
						
						functionHost.loadState(bundle_A);						

					} else {
						EventType nextType = EventType.WEB_AFTER_VIEW_V2;

						bundle.putString("FunctionEvent", "WebAfterViewV2");
						bundle.putString("FunctionType", "EventManager");
						bundle.putBoolean("Composite", isComposite);

						// The target fragment is placed in content_frame with this bundle, and
						// Composite carries isComposite.
						FragmentNavigator.showFragment(activity, getFragmentManager(), nextType, bundle, ViewIds.content_frame);
					}
				} else {
					if ("true".equals(isNative)) {
						sendEventManagerEvent("NativeAfterViewV2", bundle);
					} else {
						sendEventManagerEvent("WebAfterViewV2", bundle);
					}
				}
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null savedInstanceState means first creation, so the values come from the caller's
		// configBundle. After recreation they come from what onSaveInstanceState stored.
		if (savedInstanceState == null) {
			isNewStockDetail = configBundle.getBoolean("isNewStockDetail");
			stockInfoType = configBundle.getInt("Stockinfo_Type");
		} else {
			isNewStockDetail = savedInstanceState.getBoolean("isNewStockDetail"); // 是否为新版上下档个股资讯
			stockInfoType = savedInstanceState.getInt("Stockinfo_Type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View actionbar = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		
		DratetoButton BtnLeft = (DratetoButton) actionbar.findViewById(ViewIds.BtnLeft);
		BtnLeft.setText(getLayoutProperties(activity).getProperty("BACK"));
		BtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getFragmentManager().popBackStack();

			}
		});

		TextView title = (TextView) actionbar.findViewById(ViewIds.headerName);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setText(getLayoutProperties(activity).getProperty("STOCK_INFO_MENU"));
		
		// The right button is hidden, so the paging bar added below is the only control on the
		// right side.
		actionbar.findViewById(ViewIds.BtnRight).setVisibility(View.GONE);
		
		stockDetailView = super.onCreateView(inflater, container, savedInstanceState);
		
		if (stockInfoType == 0) {
			stockDetailView.findViewById(ViewIds.stock_detail_name_code_root).setVisibility(View.VISIBLE);
			stockDetailView.findViewById(ViewIds.stock_detail_name_code_menu).setVisibility(View.VISIBLE);
			
			// The paging bar is found by its tag and aligned to the right edge of the bar.
			actionbar.findViewWithTag("PageControlBar").setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams)actionbar.findViewWithTag("PageControlBar").getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			DratetoButton page_up = (DratetoButton) actionbar.findViewWithTag("BtnPageUp");
			page_up.setText(getResources().getString(ResourceIds.menu_header_pre));
			page_up.setTextColor(Color.WHITE);
			page_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each page button steps to the previous or next item, then calls hideLoading.
					showPreviousItem();
					hideLoading();
				}
			});

			DratetoButton page_down = (DratetoButton) actionbar.findViewWithTag("BtnPageDown");
			page_down.setText(getResources().getString(ResourceIds.menu_header_next));
			page_down.setTextColor(Color.WHITE);
			page_down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNextItem();
					hideLoading();
				}
			});
			
		} else {
			stockDetailView.findViewById(ViewIds.stock_detail_name_code_root).setVisibility(View.GONE);

		}
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		
		// Turns the side menu off after building the view; the international menu turns it on.
		functionHost.setMenuEnabled(false);
		
		return stockDetailView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The action bar is left as it is: the page returned to is made again before this view
		// is destroyed and sets the bar itself (shown by the detail frames, hidden by the classic
		// quote page), so neither show nor hide here would keep it right for both.
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key pops the back stack and returns true, so the event stops here. Every other
		// key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			getFragmentManager().popBackStack();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
