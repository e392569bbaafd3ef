/*
 * Builds a two-level tab pager of CommonTypeListView pages, with its own action bar, title and
 * progress overlay. buildView creates one page per entry of tabNames, and all pages share
 * subListener. When a page calls onSelect, the top pager is hidden and a second pager is built and
 * shown from the names and ids it passes. Page changes at either level call that page's
 * selectFunction and post refreshTask to redraw the title. The static handleBack undoes the switch
 * on the newest instance, and the static listener is shared by all instances.
 */
package app.customview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.events.FunctionListener;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.PagerSlidingTabStrip;

import app.ui.colors.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

public class TypeListView extends View {

	
    private String[] tabNames, tabIds;
	
	private CommonTypeListView[] pages;
	private CommonTypeListView[] subPages;
	private ArrayList<View> pageViews;
	private ArrayList<String> titles;
	private ArrayList<View> subPageViews;
	private ArrayList<String> subTitles;
	
	private ViewPager viewPager,subViewPager;
	private TypeListPageAdapter pagerAdapter;
	
	protected Activity activity;
	protected IFunction function;
	protected Bundle bundle; 
	protected Properties settings;
	protected Properties labels;
	
	/**
	 * Static, so setListener replaces it for every instance at once.
	 */
	private static FunctionListener listener;
	
	private final boolean enabled = false;
	private final String tag = "BaseCommonTypeListView";
	private final int iconSize = 36;
	private final int maxWidth = 200;
	private final String overlayColor = "#77000000";
	private int pendingIndex =0, currentIndex =0;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this view; refreshTask runs in a later pass of that looper, not inside the selection
	 * call.
	 */
	private Handler handler = new Handler();
	private int subCurrentIndex = 0;

	private TextView titleView;
	private DratetoButton backButton;
	/**
	 * Each instance keeps its own view. handleBack sees the view of the most recently built
	 * instance through a weak reference.
	 */
	private View rootView;
	private static WeakReference<View> lastRootView;
	private FrameLayout progressBarLayout;

	private boolean showBack;
	
	/**
	 * Reads currentIndex when it runs, not when posted, so the title shows the tabNames entry of
	 * the top-level page selected last, even after a sub page change.
	 */
	private Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {

			DisplayUtil.fitTextWithColor(titleView, tabNames[currentIndex],
					(int) (DisplayUtil.getScreenWidth(activity) / 2.0f),
					DisplayUtil.dpToPx(activity, 16),
					SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT));
			
		}
	};

	/**
	 * currentIndex must be a valid index into tabnames, because buildView reads
	 * tabNames[currentIndex] for the title and selects that page.
	 */
	public TypeListView(Activity activity, IFunction function, Bundle bundle,String [] tabids , String []tabnames, 
			int currentIndex, boolean showBack ) {
		super(activity);

		this.activity = activity;
		this.function = function;
		this.bundle = bundle;
		this.tabNames = tabnames;
		this.tabIds = tabids;
		this.currentIndex = currentIndex;
		this.showBack = showBack;
		loadProps();
		// buildView can hand subListener to the pages because field initializers, including
		// subListener, run before the constructor body.
		buildView();
	}
	public static void setListener(FunctionListener listener) {
		TypeListView.listener = listener;
	}
	
	/**
	 * Every page at both levels gets this same listener, so a selection inside a sub page rebuilds
	 * the sub pager in place. The sub pager reuses the pagerAdapter field, which then no longer
	 * refers to the top-level adapter.
	 */
	private CommonTypeListView.OnSelectListener subListener = new CommonTypeListView.OnSelectListener() {
		
		@Override
		public void onSelect(String[] tabname, String [] tabids, int pageIndex) {


				// Hiding content and showing subcontent is the state that handleBack later checks
				// and reverses.
				rootView.findViewById(ViewIds.content).setVisibility(GONE);

				subCurrentIndex = pageIndex;

				int viewPageCount = tabname.length;
				subViewPager = (ViewPager) rootView
						.findViewById(ViewIds.subviewpager);
				rootView.findViewById(ViewIds.subcontent)
						.setVisibility(VISIBLE);

				// 產生每個page的view

				subPageViews = new ArrayList<View>();
				subPages = new CommonTypeListView[tabname.length];

				for (int idx = 0; idx < viewPageCount; idx++) {

					// Every sub page gets its own idx, like the top-level loop in buildView.
					subPages[idx] = new CommonTypeListView(activity,function, bundle, tabids, tabname, idx, showBack, subListener);
					View pageView = subPages[idx].getView();
					subPageViews.add(pageView);
				}

				// 用Activity與每頁內容view產生adapter
				subTitles = new ArrayList<String>();
				for (int i = 0; i < tabname.length; i++) {
					subTitles.add(tabname[i]);
				}

				pagerAdapter = new TypeListPageAdapter(subPageViews,
						subTitles);
				// 設定adapter
				subViewPager.setAdapter(pagerAdapter);
				// 設定第一頁
				subViewPager.setCurrentItem(subCurrentIndex);
				// 產生PagerSlidingTabStrip
				PagerSlidingTabStrip subTabs = (PagerSlidingTabStrip) rootView
						.findViewById(ViewIds.subtabs);
				// 綁定viewpager
				subTabs.setViewPager(subViewPager);
				// 設定字型大小
				subTabs.setTextSize(14);
				// 設定頁面變動監聽器
				subTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageSelected(int position) {
						onSubPageSelected(position);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}
				});
				// The listener is attached only after setCurrentItem, so this direct call selects
				// the opening sub page and posts its title refresh.
				onSubPageSelected(subCurrentIndex);
				subTabs.setCurrentPage(subCurrentIndex);
			
		}
	};

	/**
	 * The position argument is overwritten by the pager's current item. In the direct call from
	 * onSelect both agree, because setCurrentItem ran just before.
	 */
	private void onSubPageSelected(int position) {

		subCurrentIndex = position;

			int page = subViewPager.getCurrentItem();
			// 呼叫頁面view 自己的selected
			subPages[page].selectFunction(page);
			// 紀錄新分頁
			subCurrentIndex = page;

			// 更新actionbar title
			handler.post(refreshTask);


	}

	/**
	 * As in onSubPageSelected, the page is taken from viewPager.getCurrentItem(), and currentIndex
	 * holds that value before refreshTask is posted.
	 */
	private void onPageSelected(int position) {

		this.currentIndex = position;

			int page = viewPager.getCurrentItem();
			// 呼叫頁面view 自己的selected
			pages[page].selectFunction(page);
			// 紀錄新分頁
			this.currentIndex = page;

			// 更新actionbar title
			handler.post(refreshTask);

		
	}

	/**
	 * Returns false after swapping subcontent back to content, meaning the back press was handled.
	 * Returns true when lastRootView is unset, its view has been collected, or subcontent is not
	 * visible.
	 */
	public static boolean handleBack() {
		View rootView = lastRootView != null ? lastRootView.get() : null;

		if (rootView != null) {

			if (rootView.findViewById(ViewIds.subcontent).getVisibility() == VISIBLE) {
				rootView.findViewById(ViewIds.subcontent).setVisibility(GONE);
				rootView.findViewById(ViewIds.content).setVisibility(
						VISIBLE);
				return false;
			}
		}

		return true;

	}

	private void loadProps() {
		settings = AppConfigHelper.getConfig(activity);
		labels = AppConfigHelper.getMessages(activity);
	}

	private void buildView() {

		// 產生view
		rootView = activity.getLayoutInflater().inflate(
				LayoutRes.type_list_viewpager_v3, null);
		lastRootView = new WeakReference<View>(rootView);
		// 設定背景顏色
		 rootView.setBackgroundColor(SkinUtility
		 .getSkinColor(ThemeColors.PAGE_BACKGROUND));

		
		progressBarLayout = (FrameLayout)rootView.findViewById(ViewIds.progress_bar_layout);
		// overlayColor is an ARGB string, so the overlay is partly transparent black over the
		// page.
		progressBarLayout.setBackgroundColor(Color.parseColor(overlayColor));//設定背景色
		
		// Progress Bar 設定大小
		progressBarLayout
		.findViewById(ViewIds.progress_bar)
		.getLayoutParams().width = DisplayUtil.dpToPx(activity,
				iconSize);
		progressBarLayout
		.findViewById(ViewIds.progress_bar)
		.getLayoutParams().height = DisplayUtil.dpToPx(activity,
				iconSize);
		
		
		// 取得actionbar

		View actionBarView = rootView
				.findViewById(ViewIds.actionbar);

		// 取得back butten
		DratetoButton actionBarIcon = (DratetoButton) actionBarView
				.findViewById(ViewIds.actionbar_icon);
		actionBarIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity,
				32);
		actionBarIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity,
				32);

		actionBarIcon.setBackgroundResource(DrawableRes.btn_back_2);
		actionBarIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		titleView = (TextView) actionBarView
				.findViewById(ViewIds.actionbar_title);
		DisplayUtil.fitTextWithColor(titleView, tabNames[currentIndex],
				(int) (DisplayUtil.getScreenWidth(activity) / 2.0f),
				DisplayUtil.dpToPx(activity, 16),
				SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT));

		// 取得close butten
		backButton = (DratetoButton) actionBarView
				.findViewById(ViewIds.actionbar_back);
		DisplayUtil.fitTextWithColor((TextView) backButton,
				labels.getProperty("CLOSE"),
				(int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
				DisplayUtil.dpToPx(activity, 14),
				SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT));
		backButton.getLayoutParams().height = DisplayUtil.dpToPx(activity,
				30);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


			}
		});
		// 取得頁面數
		int viewPageCount = tabNames.length;
		viewPager = (ViewPager) rootView
				.findViewById(ViewIds.viewpager);

		// 產生每個page的view
		pageViews = new ArrayList<View>();
		pages = new CommonTypeListView[tabNames.length];
		// Each page gets its own idx together with the full id and name arrays, and its view is
		// kept for the pager's lifetime.
		for (int idx = 0; idx < viewPageCount; idx++) {

			pages[idx] = new CommonTypeListView(activity,function, bundle, tabIds, tabNames, idx, showBack, subListener);
			View pageView = pages[idx].getView();
			pageViews.add(pageView);
		}

		// 用Activity與每頁內容view產生adapter
		titles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}

		pagerAdapter = new TypeListPageAdapter(pageViews, titles);
		// 設定adapter
		viewPager.setAdapter(pagerAdapter);
		// 設定第一頁
		viewPager.setCurrentItem(currentIndex);
		// 產生PagerSlidingTabStrip
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
				.findViewById(ViewIds.tabs);
		// 綁定viewpager
		tabs.setViewPager(viewPager);
		// 設定字型大小
		tabs.setTextSize(14);
		// 設定頁面變動監聽器
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				TypeListView.this.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		});
		// The tab listener is attached only after setCurrentItem, so this direct call runs
		// selectFunction for the opening page and posts the first title refresh.
		onPageSelected(currentIndex);
		tabs.setCurrentPage(currentIndex);

	}

	/**
	 * 放在view pager上的adapter 記錄並管理顯示的內容
	 */
	private class TypeListPageAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;
		private ArrayList<String> titles;

		public TypeListPageAdapter(ArrayList<View> pageViews,
				ArrayList<String> titles) {
			this.pageViews = pageViews;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in pageViews, so instantiateItem can add the same instance back.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			if (pageViews == null) {
				return 0;
			} else {
				return titles.size();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserts at child index 0 and returns the view itself as the key, matching the
			// identity check in isViewFromObject.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	public View getView() {
		return rootView;
	}
	
}
