/*
 * Builds a tabbed pager of custom stock groups, one page per group. The constructor loads message
 * and config properties, then reads group keys, titles and stock codes from the feature's
 * presenter and model, then inflates the layout and creates a CustomItemView page for each title.
 * The order matters: loadGroups needs the messages for the group prefix, and initPager sizes its
 * pages from groupTitles. Page views and titles go to GroupPagerAdapter, and the tab strip drives
 * the pager. Choosing a tab calls selectPage, which tells that page to fetch its group. Callers
 * embed the inflated layout returned by getView.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class CustomGroupView extends View {
	private final boolean enabled = false;
	private final String tag = "BaseCustomViewV3";

	private final int delayMillis = 200;

	private int tabIndex = 0;
	private int pageIndex = 0;

	private int mode = 0;

	Activity activity;
	private ViewPager pager;
	private Bundle args;
	Bundle extras;
	IFunction function;
	CustomStockStore resources;
	CustomListService listProvider;
	private View contentView;
	private Properties strings, labels;

	private CustomItemView[] itemViews;

	private int itemHeight, codeWidth, iconWidth, nameWidth;

	private String groupPrefix;
	private String[] groupKeys;
	private String[] groupTitles;
	private String[][] groupItems;

	private ArrayList<View> pageViews;
	private ArrayList<String> pageTitles;

	private int currentPage;
	private GroupPagerAdapter pagerAdapter;

	public CustomGroupView(Context context, IFunction feature, Bundle data, int pageType) {
		super(context);

		activity = (Activity) context;
		extras = data;
		function = feature;

		mode = pageType;

		loadProperties();
		loadGroups();
		initPager();
	}

	/**
	 * Called from the tab strip's page-change listener. The index is both the position in
	 * itemViews and the group index passed on, so pages and groups must stay in the same order.
	 */
	private void selectPage(int index) {
		itemViews[index].selectGroup(index);

		// 紀錄目前頁面
		currentPage = index;
	}

	private void loadProperties() {
		strings = AppConfigHelper.getMessages(activity);
		labels = AppConfigHelper.getConfig(activity);
	}

	private void loadGroups() {
		/*
		 * Initialize model and presenter.
		 */
		resources = function.getModel();
		listProvider = function.getPresenter();

		/*
		 * Initialize values.
		 */
		int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
		itemHeight = DisplayUtil.dpToPx(activity, 48);
		codeWidth = totalWidth / 4;
		iconWidth = DisplayUtil.dpToPx(activity, 30);
		nameWidth = totalWidth - codeWidth - iconWidth;

		EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
		args = listProvider.getListBundle(activity, type);
		ArrayList<String> keyList = listProvider.getListNames(activity, type);
		// The order of these keys fixes the order of pages and tabs.
		groupKeys = keyList.toArray(new String[keyList.size()]);

		int groupCount = groupKeys.length;
		groupTitles = new String[groupCount];
		groupItems = new String[groupCount][];
		groupPrefix = strings.getProperty("CUSTOM_GROUP");

		for (int i = 0; i < groupCount; i++) {
			// groupItems[i] is null when the model bundle has no array for the key; CustomItemView
			// then shows its no-data message.
			groupTitles[i] = args.getString(groupKeys[i]);
			groupItems[i] = resources.getGroupBundle(activity).getStringArray(groupKeys[i]);
			// Only titles that contain the CUSTOM_GROUP text are rewritten; all others are kept as
			// stored. Every rewrite relies on that text having at least two characters.
			if (groupTitles[i].contains(groupPrefix)) {
				if (activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName)) {
					if (resources.isGroupEditable(activity)) { // 可以自訂群組
						// Stored names are joined with '@', and entry i is matched to group i by
						// position only.
						String[] groupName = resources.getStockData(activity).getGroupName(false).split("@");
						// Default short title: the first two characters of the prefix plus the
						// last character of the stored title. For example, prefix "Group" and
						// title "Group 3" give "Gr3".
						String newGroupTitle = (groupPrefix.substring(0, 2))+(groupTitles[i].substring(groupTitles[i].length() - 1, groupTitles[i].length()));
						try {
							// The text after the first ':' is URL-decoded as UTF-8. With no ':',
							// indexOf gives -1 and the whole entry is decoded. Any exception, such
							// as fewer entries than groups, keeps the default short title.
							int index = groupName[i].indexOf(":");
							newGroupTitle = URLDecoder.decode(groupName[i].substring(index+1, groupName[i].length()), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						groupTitles[i] = newGroupTitle;
					}
					else {
						// With names not editable, the same short title is built as the default
						// above.
						groupTitles[i] = (groupPrefix.substring(0, 2))+(groupTitles[i].substring(groupTitles[i].length() - 1, groupTitles[i].length()));
					}
				}
				else {
					groupTitles[i] = (groupPrefix.substring(0, 2))+(groupTitles[i].substring(groupTitles[i].length() - 1, groupTitles[i].length()));
				}
			}
		}
	}

	private void initPager() {
		contentView = activity.getLayoutInflater().inflate(LayoutRes.custom_content_v3, null);

		int textLength = groupTitles.length;
		int[] titleLength = new int[textLength];
		for (int j = 0; j < textLength; j++) {
			titleLength[j] = groupTitles[j].length();
		}
		pager = (ViewPager) contentView.findViewById(ViewIds.viewpager);

		/*
		 * Create pages.
		 */
		pageViews = new ArrayList<View>();
		// Each page gets its own index i. Only the page with index 0 requests data when it is
		// created, so the others stay empty until their tab is selected.
		itemViews = new CustomItemView[groupTitles.length];
		for (int i = 0; i < textLength; i++) {
			itemViews[i] = new CustomItemView(activity, function, extras, i, mode);
			View contentView = itemViews[i].getView();
			pageViews.add(contentView);
		}

		/*
		 * Create page titles.
		 */
		pageTitles = new ArrayList<String>();
		for (int i = 0; i < groupTitles.length; i++) {
			pageTitles.add(groupTitles[i]);
		}

		// Views and titles share positions, so pageTitles[i] labels pageViews[i].
		pagerAdapter = new GroupPagerAdapter(pageViews, pageTitles);
		pager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) contentView.findViewById(ViewIds.tabs);
		tabsStrip.setViewPager(pager);

		tabsStrip.setTextSize(14);
		// Tab selections reach selectPage, which loads the group for the page now shown. Scroll
		// events are ignored.
		tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectPage(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	public View getView() {
		return contentView;
	}

	/**
	 * Pages over a fixed list of prebuilt views. instantiateItem adds the stored view and returns
	 * it as its key, and isViewFromObject matches by identity.
	 */
	private class GroupPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private ArrayList<String> titles;

		public GroupPagerAdapter(ArrayList<View> itemViews, ArrayList<String> pageTitles) {
			views = itemViews;
			titles = pageTitles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the list keeps it, so the same instance is added again when
			// the page returns.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			// The count comes from titles, so views and titles must have equal size. It is zero
			// when views is null.
			return (views == null ? 0 : titles.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (titles.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return (views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}

}
