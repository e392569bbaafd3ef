/*
 * Builds a swipeable pager with one tab per saved stock group. It reads the config, collects group
 * keys, names and stock codes, and renames groups whose name contains the configured custom-group
 * key. It then creates one `CustomItemView` per group as a page and links a tab strip to the
 * pager. Selecting a tab makes that page load its quotes; page 0 loads itself when created.
 * `loadGroups` must run after `loadConfig` because it reads `CUSTOM_GROUP`, and `buildPager` needs
 * the finished `groupNames`.
 */
package app.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

public class CustomView extends View {


	private final boolean debug = false;
	private final String tag = "BaseCustomViewV3";
	private final int delayMs = 200;

	private ArrayList<String> pageTitles;
	private ArrayList<View> pageViews;
	private CustomPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private View rootView;
	private Properties mainConfig ;
	private Properties extraConfig ;

	Activity activity;
	private Bundle nameBundle ;
	private String[] groupKeys;
	private String[] groupNames;
	private String[][] groupItems2;

	private int mode = 0;

	//自選股群組商品管理
	CustomStockStore resourceProvider;

	//自選股群組管理
	CustomListService customListStore;

	Bundle extras;
	IFunction function;

	/**
	 * There is one view per group, and its index matches both `groupNames` and the pager position.
	 */
	private CustomItemView[] itemViews;

	private int itemHeight;
	private int columnWidth;
	private int spacing;
	private int remainingWidth;

	private int currentTab;

	private int reserveR = 0;
	private int reserveS = 0;

	private String groupKey;

	/**
	 * The tab index doubles as the group position passed to the page, so tab order must match the
	 * group order.
	 */
	private void selectTab(int index) {
		// load data
		itemViews[index].selectAndLoad(index);

		// store result
		this.currentTab = index;

	}

	private void loadConfig() {
		this.mainConfig = AppConfigHelper.getMessages(activity);
		this.extraConfig = AppConfigHelper.getConfig(activity);
	}
	private void loadGroups() {
		//獲取自選股群組資料
		resourceProvider = function.getModel();
		customListStore = function.getPresenter();

		// inner view sizes
		int layoutWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
		this.itemHeight = DisplayUtil.dpToPx(activity, 48);
		this.columnWidth = layoutWidth / 4;
		this.spacing = DisplayUtil.dpToPx(activity, 30);
		this.remainingWidth = layoutWidth - this.columnWidth - this.spacing;

		//獲取自選股群組名稱(順序對應自選股群組代碼)
		nameBundle = customListStore.getListBundle(activity, EnumSet.CustomListType.ALL);
		//keys：自選股群組代碼
		ArrayList<String> keys = customListStore.getListNames(activity, EnumSet.CustomListType.ALL);
		groupKeys = keys.toArray(new String[keys.size()]);
		int n = groupKeys.length;
		//groupNames：自選股群組名稱
		groupNames = new String[n];
		//groupItems：自選股群組、商品代碼
		groupItems2 = new String[n][];

		//自定義股群名稱Key
		groupKey =  mainConfig.getProperty("CUSTOM_GROUP");
		//groupNames：自選股群組名稱組合
		//n：自選股群組名稱數量
		for (int i = 0; i < n; i++) {
			//藉由自選股代碼拿取對應自選股群組名稱
			groupNames[i] = nameBundle.getString(groupKeys[i]);
			
			//藉由自選股代碼拿取對應商品代碼
			groupItems2[i] = resourceProvider.getGroupBundle(activity).getStringArray(groupKeys[i]);
			// A matching name is shortened to the first two characters of `groupKey` plus its own
			// last character. For example, key "Group" and name "Group3" give "Gr3". Each name
			// must be non-null, so the name bundle needs an entry for every key.
			if (groupNames[i].contains(groupKey)) {
                //開關是否開通編輯群組名稱功能
				if (activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName)) {
                    //是否有編輯群組名稱的權限
					if (resourceProvider.isGroupEditable(activity)) {
						String cloudCFG = resourceProvider.getStockData(activity).getGroupName(false);
						// The cloud config holds one entry per group, separated by "@". Entries
						// are taken by the same index `i` as the group.
						String[] test = cloudCFG.split("@");
						//自定義組名名稱取key 取前兩碼
						//自定義群組名稱
						String groupName = groupKey.substring(0, 2) + groupNames[i].substring(groupNames[i].length() - 1, groupNames[i].length());
						// Any failure to find, cut or decode the entry (such as a config with
						// fewer entries than groups) leaves the default name built just above.
						try {
							//索引儲存的目標
							int index1 = test[i].indexOf(":");
							// Everything after the first ":" is URL-decoded as UTF-8, so
							// "k:My%20List" becomes "My List". An entry with no ":" has `indexOf`
							// -1, so the whole entry is decoded.
							groupName = java.net.URLDecoder.decode(test[i].substring(index1+1, test[i].length()),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// When the decode fails, this is the shortened default name built above.
						groupNames[i] = groupName;
					}else{
						groupNames[i] = groupKey.substring(0, 2) + groupNames[i].substring(groupNames[i].length() - 1, groupNames[i].length());
					}

				} else {
					groupNames[i] = groupKey.substring(0, 2) + groupNames[i].substring(groupNames[i].length() - 1, groupNames[i].length());
				}
			}

		}

	}
	/**
	 * Creating each `CustomItemView` inflates its page at once, so all pages exist before the
	 * pager shows them.
	 */
	private void buildPager() {
		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = inflater.inflate(LayoutRes.custom_content_v3, null);

		// tabs
		int n = groupNames.length;
		int[] captionLengths = new int[n];
		for (int i = 0; i < n; i++) {
			captionLengths[i] = groupNames[i].length();
		}

	
		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
		pageViews = new ArrayList<View>();
		
		//依照自選股群組數量來產生
		itemViews = new CustomItemView[groupNames.length];
		for (int i = 0; i < n; i++) {
			itemViews[i] = new CustomItemView(activity, function,extras,i,mode);
			View view = itemViews[i].getView();
			pageViews.add(view);
		}
		
		pageTitles = new ArrayList<String>();
		for (int i = 0; i < groupNames.length; i++) {
			pageTitles.add(groupNames[i]);
		}
		// The adapter keeps these same lists, so pages and titles stay in group order.
		pagerAdapter = new CustomPagerAdapter(pageViews, pageTitles);

		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);

		tabsStrip.setViewPager(viewPager);
		tabsStrip.setTextSize(14);
		// The listener is set on the tab strip, not the pager. `onPageSelected` forwards each page
		// change to `selectTab`. The first page gets no selection event, which is why
		// `CustomItemView` loads index 0 in its constructor.
		tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

		});

	}

	public CustomView(Context context, IFunction function, Bundle extras, int mode) {
		super(context);

		activity = (Activity) context;
		this.extras = extras;
		this.function = function;
		this.mode = mode;

		// parse configuration files and bundles
		loadConfig();

		// init group data
		loadGroups();
		// inflate the layout and set adapters and listeners
		buildPager();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Serves the prebuilt pages instead of creating views. Each page is added to the container and
	 * returned as its own key, so `isViewFromObject` compares by identity. `destroyItem` only
	 * detaches the view, so it can be added again later with its list intact.
	 */
	private class CustomPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;
		private ArrayList<String> titles;

		public CustomPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {

			this.views = views;
			this.titles = titles;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			if (views == null)
				return 0;
			// The count comes from `titles`, so `titles` and `views` must have the same length.
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(views.get(position), 0);
			return views.get(position);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;

		}

	}

}
