/*
 * Shows a list of stock items as swipeable pages, one child fragment per item, with a tab strip
 * and previous/next buttons in a custom action bar. On first creation the items, current position
 * and item table come from the composite data bundle for compositeKey; after that they come from
 * saved instance state. When a page change settles, pageListener tells the visible child to show
 * and refresh its item, then writes the new position and item back into the composite data.
 * StockPagerAdapter builds children lazily and finds live ones by the tag FragmentPagerAdapter
 * gives them.
 */
package stockinfo;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.net.AppLog;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;

import com.drateto.function.BaseStockFragment;
import app.stockinfo.DealerFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class DealerPageListener extends BaseStockFragment {

	private Bundle itemTable;
	private ArrayList<STKItem> items;
	private int position;
	private DratetoViewPager viewPager;
	private StockPagerAdapter adapter;
	private DratetoTabLayout tabLayout;

	private String funId;

	/**
	 * Set on page selection and cleared when the pager goes idle, so only a settle that follows a
	 * real page change triggers a refresh, not every idle state.
	 */
	private boolean dragging = false;
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			dragging = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (dragging) {
						dragging = false;
						// Reads the pager's current item rather than the callback position,
						// because the selection may have changed again before the pager settled.
						BaseStockFragment Fragment = adapter.getFragmentAt(viewPager.getCurrentItem());

						if (Fragment != null) {
							position = viewPager.getCurrentItem();
							Fragment.showItem(items.get(position));
							Fragment.onRefresh();
							// Keeps the shared composite data in step with the visible page, so
							// any reader of this compositeKey sees the same position and item.
							Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
							compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);

							STKItem item = items.get(position);
							compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, item);
							tabLayout.updateSelectedTab(position);
						}
					}
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	};

	/**
	 * Wraps around: with 5 items, position 0 becomes 4 and position 3 becomes 2; with 0 or 1 items
	 * the position stays as it is.
	 */
	private void moveToPrevious() {

		if (items.size() > 1) {
			position = (position == 0 ? items.size() : position) - 1;
		}
	}

	/**
	 * Wraps around: with 5 items, position 4 becomes 0 and position 2 becomes 3.
	 */
	private void moveToNext() {
		if (items.size() > 1) {
			position = position == items.size() - 1 ? 0 : position + 1;
		}
	}

	/**
	 * 通知前一頁以及下一頁
	 */
	public void refreshAdjacentPages() {
		// Neighbours outside the range or not yet created have no fragment under that tag and are
		// skipped; the ones found get request code 1001 with result 0 and no data.
		Fragment fragment = adapter.getFragmentAt(position - 1);
		if (fragment != null)
			fragment.onActivityResult(1001, 0, null);

		fragment = adapter.getFragmentAt(position + 1);
		if (fragment != null)
			fragment.onActivityResult(1001, 0, null);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation any exception while reading is only printed, so the fields keep
		// whatever values they had.
		if (savedInstanceState == null) {
			Bundle bundle = StockAppUtils.getCompositeData(compositeKey);

			try {
				items = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
				position = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
				itemTable = bundle.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Uses the same keys that onSaveInstanceState writes.
			items = savedInstanceState.getParcelableArrayList("ItemSet");
			position = savedInstanceState.getInt("ItemPosition");
			itemTable = savedInstanceState.getBundle("ItemTable");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", items);
		outState.putInt("ItemPosition", position);
		outState.putBundle("ItemTable", itemTable);
	}

	View pageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

		funId = configBundle.getString("fun_id");

		pageView = inflater.inflate(LayoutRes.newstockdetail_nativestockinfo_v2, container, false);


		// Inflated without attaching; it becomes the action bar's custom view further down.
		final View view = inflater.inflate(LayoutRes.actionbar_normal, container, false);

		DratetoButton backBtn = (DratetoButton) view.findViewById(ViewIds.BtnLeft);
		backBtn.setText(getLayoutProperties(activity).getProperty("BACK"));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		TextView headerName = (TextView) view.findViewById(ViewIds.headerName);
		headerName.setGravity(Gravity.CENTER);
		headerName.setTextColor(Color.WHITE);
		headerName.setText(getHeaderTitle());

		View rightBtn = view.findViewById(ViewIds.BtnRight);
		rightBtn.setVisibility(View.GONE);

		// set page up/down
		view.findViewWithTag("PageControlBar").setVisibility(View.VISIBLE);
		// Pins the previous/next control bar to the right edge of the action bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewWithTag("PageControlBar")
			.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// page up
		DratetoButton pageUpBtn = (DratetoButton) view.findViewWithTag("BtnPageUp");
		pageUpBtn.setText(getResources().getString(ResourceIds.menu_header_pre_h));
		pageUpBtn.setTextColor(Color.WHITE);
		pageUpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToPrevious();
				// A resulting page change reaches pageListener, which pushes the item to the child
				// and the composite data.
				viewPager.setCurrentItem(position);
			}
		});

		// page down
		DratetoButton pageDownBtn = (DratetoButton) view.findViewWithTag("BtnPageDown");
		pageDownBtn.setText(getResources().getString(ResourceIds.menu_header_next_h));
		pageDownBtn.setTextColor(Color.WHITE);
		pageDownBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToNext();
				viewPager.setCurrentItem(position);
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(view);

		functionHost.setMenuEnabled(false);

		viewPager = (DratetoViewPager) pageView.findViewById(ViewIds.stock_info_viewpage);

		// The child manager makes the page fragments belong to this fragment.
		adapter = new StockPagerAdapter(getChildFragmentManager());
		// The page count is fixed at the item count when the view is created.
		adapter.setCount(items.size());
		viewPager.setAdapter(adapter);

		tabLayout = (DratetoTabLayout) pageView.findViewById(ViewIds.stock_detail_frame_tab);
		tabLayout.setTabTextSize(DisplayUtil.getTextSize(activity, 20));
		// scrollable tabs
		tabLayout.setTabMode(0);
		tabLayout.setupWithViewPager(viewPager, true);

		// Restores the page and the tab highlight from the loaded position.
		viewPager.setCurrentItem(position);
		tabLayout.updateSelectedTab(position);

		// Added after the first setCurrentItem, so the initial positioning does not trigger a
		// refresh or write-back.
		viewPager.addOnPageChangeListener(pageListener);

		return pageView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is added again each time the view is created, so it is removed here to
		// avoid duplicate callbacks.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
	}


	protected String getHeaderTitle() {
		return getLayoutProperties(activity).getProperty("MAIN_ENTRY_EXIT");
	}

	/**
	 * Hook for subclasses; here the item is ignored and each page is a DealerFragment.
	 */
	protected BaseStockFragment createItemFragment(STKItem item) {
		return new DealerFragment();
	}

	private class StockPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		private androidx.fragment.app.FragmentManager fragmentManager;
		/**
		 * item 總數
		 */
		private int count;

		public StockPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {

			// Each child gets its item, its code and compositeKey as arguments, so it can reach
			// the same composite data.
			Fragment fragment = DealerPageListener.this.createItemFragment(items.get(position));
			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putString("stkID", items.get(position).code);
			bundle.putBoolean("isSeeMore", true);
			bundle.putParcelable("stkItem", items.get(position));
			bundle.putInt("CompositeKey", compositeKey);

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (items.get(position).name != null) {
				// Pads the title with a full-width space on each side and falls back to the item
				// code when the name is null.
				return "　" + items.get(position).name + "　";
			} else {
				return "　" + items.get(position).code + "　";
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the fragment instead of detaching it, so a page that scrolls out of range is
			// rebuilt through getItem when it comes back.
			fragmentManager.beginTransaction()
				.remove((Fragment) object).commitNowAllowingStateLoss();
		}

		/**
		 * Returns null for a position whose page is not currently instantiated; callers check for
		 * null.
		 */
		public BaseStockFragment getFragmentAt(int position) {
			return (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.stock_info_viewpage + ":"
				+ position);
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

}
