/*
 * Shows a swipeable row of pages under a custom action bar, one page per comma-separated entry of
 * the BargainingTabTitle message. Each entry serves both as the tab title and as the tag that
 * picks the page's fragment class. onCreateView installs the action bar view and its buttons,
 * splits the config into bargainingTabs and sets pageCount to match. It then binds a
 * TabPagerAdapter, which reads both fields, to the DratetoViewPager and SlidingTabLayout. The last
 * selected page index lives in lastTab, is saved across recreation, and is re-applied through
 * pendingScroll once a swipe settles.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class SelfChooseFragment extends BaseStockFragment {
	private View pageView, actionBarView;
	private ArrayList<String> tabTitles;
	private SlidingTabLayout tabLayout;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Overwritten in onCreateView with the number of configured titles; TabPagerAdapter reports it
	 * as the page count, so it must match the length of bargainingTabs.
	 */
	private int pageCount = 5;
	private DratetoViewPager viewPager;
	private String[] bargainingTabs;
	private DratetoButton leftButton;
	private TextView titleView;
	private final boolean lazyLoad = false;
	private int lastTab = 0;
	private boolean pendingScroll = false;
	private Handler handler;
	private RelativeLayout showModeButton, refreshButton, searchButton;
	private int showMode = 0;
	private final int fixedMode = 0;

	/**
	 * Records the page to return to; pendingScroll makes the page listener apply it once when
	 * scrolling next goes idle.
	 */
	private void setPendingTab(int pos) {
		lastTab = pos;
		pendingScroll = true;
	}

	/**
	 * Chooses a page fragment by exact tag. ThreePerson and TXFnotyet give
	 * SelfChooseGroupFragment, while A00notyet, TogCoinMore and TogPaperMore give
	 * PriceListFragment. Any other tag gets a plain BaseStockFragment, so a configured title
	 * outside these five gets that plain fragment.
	 */
	private BaseStockFragment createTabFragment(String tabTag) {
		BaseStockFragment baseFragment;

		if (tabTag.equals("ThreePerson")) {
			baseFragment = new SelfChooseGroupFragment();
		} else if (tabTag.equals("TXFnotyet")) {
			baseFragment = new SelfChooseGroupFragment();
		} else if (tabTag.equals("A00notyet")) {
			baseFragment = new PriceListFragment();
		} else if (tabTag.equals("TogCoinMore")) {
			baseFragment = new PriceListFragment();
		} else if (tabTag.equals("TogPaperMore")) {
			baseFragment = new PriceListFragment();
		} else {
			baseFragment = new BaseStockFragment();
		}
		return baseFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SelfUserLastTab", lastTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the page index saved by onSaveInstanceState; onCreateView moves the pager there
		// if it is not 0.
		if (savedInstanceState != null) {
			lastTab = savedInstanceState.getInt("SelfUserLastTab");
		}
	}

	public SelfChooseFragment() {
		// The callback reports a message as handled only when its what is 0, and does nothing
		// else.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(final Message message) {
				return message.what == 0;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// Falls back to the five built-in tags when the message is absent. Splitting an empty
		// value yields one empty entry, giving a single page with a plain BaseStockFragment.
		bargainingTabs = layoutProperties.getProperty("BargainingTabTitle", "ThreePerson,TXFnotyet,A00notyet,TogCoinMore,TogPaperMore").split(",");

		actionBarView = inflater.inflate(
				LayoutRes.easy_selfchoose_actionbar_layout, container, false);

		// Replaces the activity's action bar content with the inflated custom view, hiding the
		// home icon and clearing the background.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		leftButton = (DratetoButton) actionBarView.findViewById(ViewIds.BtnLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundles = new Bundle();
				// Passes the event name SelfEditEasyFram to EventManager with an empty Bundle and
				// the remaining arguments false, 0 and null.
				sendFunctionEventTo("EventManager",
						"SelfEditEasyFram", bundles, false, 0,
						null);
			}
		});

		titleView = (TextView) actionBarView
				.findViewById(ViewIds.actionbar_self_title);
		// Fits the fixed title text using a third of the screen width and 18dp as the size
		// arguments.
		DisplayUtil.fitText(titleView, "自選",
				(int) DisplayUtil.getScreenWidth(activity) / 3,
				DisplayUtil.dpToPx(activity, 18));

		refreshButton = (RelativeLayout) actionBarView
				.findViewById(ViewIds.actionbar_refresh_btn);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		searchButton = (RelativeLayout) actionBarView
				.findViewById(ViewIds.actionbar_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		showModeButton = (RelativeLayout) actionBarView
				.findViewById(ViewIds.actionbar_showmode_btn);
		showModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips showMode between 0 and 1 on each tap.
				if (showMode == 0) {
					showMode = 1;
				} else {
					showMode = 0;
				}
			}
		});

		pageView = inflater.inflate(LayoutRes.easy_selfpage_main_layout,
				container, false);
		tabLayout = (SlidingTabLayout) pageView
				.findViewById(ViewIds.easytabs_self);
		tabLayout.setTabViewTextSize(DisplayUtil.dpToPx(activity, 12));
		tabLayout.setTabViewPadding(DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 4),
				DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 4));

		// Fixes the tab strip height at 30dp.
		ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
		params.height = DisplayUtil.dpToPx(activity, 30);
		tabLayout.setLayoutParams(params);

		// The page count follows the number of configured titles.
		pageCount = bargainingTabs.length;

		viewPager = (DratetoViewPager) pageView.findViewById(ViewIds.viewpagerCenter_self);
		tabTitles = new ArrayList<String>();
		// Titles are copied in the same order as bargainingTabs, so a page's title and its
		// fragment tag share an index.
		for (int i = 0; i < bargainingTabs.length; i++) {
			tabTitles.add(bargainingTabs[i]);
		}
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setViewPager(viewPager);
		// onPageSelected only records the new index. The jump happens in onPageScrollStateChanged
		// once the state reaches 0, the idle state, and pendingScroll is cleared first so it runs
		// once per selection.
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				setPendingTab(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == 0 && pendingScroll) {
					pendingScroll = false;
					viewPager.setCurrentItem(lastTab, true);
				}
			}
		});

		// Index 0 is the pager's default, so only a restored non-zero page needs the smooth jump;
		// setPendingTab also arms a repeat of that jump when scrolling next goes idle.
		if (lastTab != 0) {
			setPendingTab(lastTab);
			viewPager.setCurrentItem(lastTab, true);
		}
		return pageView;
	}

	/**
	 * Serves one page per title; getItem builds pages on demand, and the child FragmentManager
	 * that FragmentPagerAdapter uses keeps them.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;

		private ArrayList<String> titles;

		public TabPagerAdapter(FragmentManager fm,
				ArrayList<String> titles) {
			super(fm);
			fragmentManager = fm;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// position is below pageCount, so the modulo leaves it unchanged; for example,
			// position 3 with the default five tags gives TogCoinMore and so a PriceListFragment.
			// Each page gets an empty arguments Bundle.
			Fragment fragment = createTabFragment(bargainingTabs[position
					% pageCount]);
			fragment.setArguments(new Bundle());
			return fragment;
		}

	}
}
