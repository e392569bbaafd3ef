/*
 * Builds a tabbed pager with one TypePopupView page per market code. The constructor loads two
 * Properties sets. initConfig then picks the paired codes and tabNames arrays from the bundle
 * flags, filtering them in mode 1. buildPages wires a ViewPager and PagerSlidingTabStrip to an
 * adapter over the prebuilt page views and sends page changes to selectPage. Callers display the
 * layout returned by getView, not this View object.
 */
package app.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import app.navigation.StockAppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ContentTabView extends View {
	
	/**
	 * Read only in initConfig, where the value 1 drops every code not in the fixed list of
	 * keepSupportedCodes.
	 */
	private int mode = 0;//0:一般、1:只保留指定代碼
	
	Activity activity;
	IFunction function;
	Bundle bundle; 
	private int headerHeight, tabWidth, titleHeight, lastTabWidth;
	
	private TypePopupView[] pageViewers;
	private ArrayList<View> pageViews;
	private ArrayList<String> pageTitles;
	private ViewPager viewPager;
	private String[] codes, tabNames;
	private ContentPageAdapter adapter;
	
	private Properties settings;
	private Properties labels;
	
	private int currentPage;
	
	private View rootView;
	
	private final boolean enabled = false;
	private final String tag = "BaseCustomViewV3";
	
	private final int maxWidth = 200;
	
	private String[][] cachedCodes;
	private String[][] cachedNames;
	
	public ContentTabView(Context context, IFunction function,
			Bundle bundle , int mode) {
		
		super(context);
		
		// The context must be an Activity or this cast throws. The three calls below must keep
		// their order: initConfig reads labels set by loadProps, and buildPages reads tabNames set
		// by initConfig.
		this.activity = (Activity) context;
		this.bundle = bundle;
		this.function = function;
		this.mode = mode;
		loadProps();
		initConfig();
		buildPages();
		
	}
	
	/**
	 * Filters the paired codes and tabNames arrays, keeping their order and pairing them by index,
	 * so tabNames needs at least as many entries as codes. For example, codes {"01","05","HT"}
	 * with names {"A","B","C"} become {"01","HT"} and {"A","C"}.
	 */
	private void keepSupportedCodes() {
		String[] LIS_Code = { "01", "02", "06", "HT", "42", "43", "44" };
		List list = Arrays.asList(LIS_Code);
		List codeList = Arrays.asList(codes);
		List nameList = Arrays.asList(tabNames);
		List<String> Maincode = new ArrayList<String>();
		List<String> Mainname = new ArrayList<String>();
		for (int i = 0, len = codeList.size(); i < len; i++) {
			if (list.contains(codeList.get(i))) {
				Maincode.add((String) codeList.get(i));
				Mainname.add((String) nameList.get(i));
			}
		}
		codes = Maincode.toArray(new String[Maincode.size()]);
		tabNames = Mainname.toArray(new String[Mainname.size()]);
	}
	
	/**
	 * Reached only from the tab strip listener, so currentPage stays 0 until the user changes
	 * page.
	 */
	private void selectPage(int page) {
		// 呼叫頁面view 自己的selected
		pageViewers[page].updateView(page);
		// 紀錄新分頁
		currentPage = page;

	}
	
	private void loadProps() {
		settings = AppConfigHelper.getMessages(activity);
		labels = AppConfigHelper.getConfig(activity);
	}
	
	private void initConfig() {
		// With a 1080 px screen and dpToPx(activity, 5) returning 15, totalWidth is 1080 - 90 =
		// 990, and tabWidth is 990 / 4 = 247 after integer division.
		int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - (DisplayUtil.dpToPx(activity, 5) * 6));

		headerHeight = DisplayUtil.dpToPx(activity, 48);
		tabWidth = totalWidth / 4;
		titleHeight = DisplayUtil.dpToPx(activity, 30);
		lastTabWidth = totalWidth - tabWidth - titleHeight;
		
		// Bundle.getBoolean returns false for an absent key, so without FromInvestAdd the lists
		// come from StockAppUtils. Either way they are comma-separated strings split into arrays
		// paired by position.
		if(bundle.getBoolean("FromInvestAdd")){
			codes = labels.getProperty("TW_Code_Invest").trim().split(",");
			tabNames = labels.getProperty("TW_Name_Invest").trim().split(",");
			
		}else{
			String[] result = 
					StockAppUtils.getAlertMarketCodeArrays(activity, bundle.getBoolean("IsFromAlertSetting"));
			
			codes = result[0].split(",");
			tabNames = result[1].split(",");
			
		}
		
		// Filtering runs before the cache arrays are sized, so their length matches the filtered
		// codes.
		if(mode == 1){
			keepSupportedCodes();
		}
		
		// cache
		cachedCodes = new String[codes.length][];
		cachedNames = new String[codes.length][];
	}
	
	private void buildPages() {
		
		rootView = activity.getLayoutInflater()
				.inflate(LayoutRes.type_content_v3, null);
		// 取得頁面數
		int viewPageCount = tabNames.length;
		int[] size = new int[tabNames.length];
		for (int i = 0; i < viewPageCount; i++) {
			size[i] = tabNames[i].length();
		}
		viewPager = (ViewPager) rootView
				.findViewById(ViewIds.viewpager);

		// 產生每個page的view
		pageViews = new ArrayList<View>();
		pageViewers = new TypePopupView[tabNames.length];
		for (int idx = 0; idx < viewPageCount; idx++) {
			// Each page view is built once with its index and kept in pageViews; the adapter only
			// attaches and detaches these same instances.
			pageViewers[idx] = new TypePopupView(activity,function,bundle, idx);
			View pageView = pageViewers[idx].getView();
			pageViews.add(pageView);
		}
		// 用Activity與每頁內容view產生adapter
		pageTitles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			pageTitles.add(tabNames[i]);
		}
		adapter = new ContentPageAdapter(pageViews, pageTitles);
		// 設定adapter
		viewPager.setAdapter(adapter);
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

				selectPage(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		});
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * 放在view pager上的adapter
	 * 記錄並管理顯示的內容
	 */
	private class ContentPageAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;
		private ArrayList<String> titles;

		public ContentPageAdapter(ArrayList<View> pageViews, ArrayList<String> titles) {
			this.pageViews = pageViews;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in pageViews, so instantiateItem can add the same instance back
			// later.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			// buildPages fills titles and pageViews in step, so titles.size() equals the page
			// count.
			if(pageViews == null){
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
			// Inserts at child index 0 and returns the view itself as the page key, which is why
			// isViewFromObject is a plain identity check.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}


	}
	
}
