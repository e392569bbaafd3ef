/*
 * Builds a tabbed stock-screening menu from string properties: one ViewPager page per section
 * code, each with a row of group buttons above a list of that group's items. Section and group
 * lists come from paired "_NAME2"/"_CODE2" properties with "$"-marked entries removed, and each
 * item code is split at "@" into a template and an ID. Switching pages or pressing a group button
 * updates selectedTab/selectedItem, swaps that page's list adapter to a freshly built key-value
 * Bundle, and saves the group choice per tab in EncryptedPreferences so it comes back on the next
 * visit. Tapping a list row passes the item's template, ID and name to the function host as a
 * "WebAfterView" event. currentGroups is shared state overwritten by whichever step last parsed a
 * section, so each handler rebuilds it before calling buildItemBundle.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.EncryptedPreferences;

import theme.ThemeColor;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SmartChooseStockFragment2 extends BaseStockFragment
{
	// 抓取Properties for 主題
	private String[] sectionCodes, menuNames;

	private View contentView;
	private ViewPager viewPager;
	/**
	 * One inflated page per section code, in the same order; a page's position is also its tab
	 * index for adapters, view tags and preference keys.
	 */
	private ArrayList<View> pageViews;
	private ArrayList<String> tabTitles;
	private ItemPagerAdapter pagerAdapter;
	/**
	 * Groups of the section parsed most recently; once onCreateView finishes this is the last
	 * section, so handlers reload it for selectedTab before reading it.
	 */
	private ArrayList<ItemGroup> currentGroups;

	/**
	 * Sent under "eventFrom" in every launch config built by the list row click handler.
	 */
	private final String eventFrom = "SmartChooseStockV4";
	private final boolean hasPendingLoad = false;

	// List Item資料集
	private Bundle cacheBundle;
	/**
	 * One adapter per page, indexed by tab; a group button click replaces that tab's entry.
	 */
	private ArrayList<ItemAdapter> adapters;

	private int initialPage = 0;
	/**
	 * Current page and the group chosen on it; the row click handler reads these rather than the
	 * page its list belongs to.
	 */
	private int selectedTab = 0;
	private int selectedItem = 0;

	/**
	 * Title comes from the section's name list; names, codes and templates are parallel, and
	 * buildItemBundle reads codes and templates at each name index, so they must be at least as
	 * long as names.
	 */
	private class ItemGroup
	{
		public String title;
		public String[] names;
		public String[] codes;
		public String[] templates;
	}

	private class ItemViewHolder
	{
		TextView label;
		ImageView arrow;
	}

	/**
	 * Rows of one group, read from a Bundle with keys of the form "tab=group=index"; the row count
	 * is set separately by the caller.
	 */
	private class ItemAdapter extends BaseAdapter
	{
		private Bundle itemData;
		private int tabIndex = 0;
		private int groupIndex = 0;
		private int itemIndex = 0;

		private int itemCount = 0;

		/**
		 * Keeps the given bundle as the row data; the adapter never builds keys itself, it only
		 * reads those written by buildItemBundle.
		 */
		public ItemAdapter(Bundle bundle)
		{
			if (itemData == null)
				itemData = new Bundle();
			else
				itemData.clear();

			itemData = bundle;
		}

		/**
		 * Callers pass the tab index as groupIndex and the group index as itemIndex, so the pair
		 * forms the key prefix buildItemBundle wrote, e.g. setPosition(1, 0) makes row 2 read
		 * "1=0=2".
		 */
		public void setPosition(int groupIndex, int itemIndex)
		{
			this.groupIndex = groupIndex;
			this.itemIndex = itemIndex;
		}

		/**
		 * Set from the group's names length; rows past the bundle's entries would get null text
		 * from getItem.
		 */
		public void setItemCount(int count)
		{
			itemCount = count;
		}

		@Override
		public int getCount()
		{
			return itemCount;
		}

		@Override
		public Object getItem(int index)
		{
			// Row text lookup; with tab 2, group 1 and row 0 the key is "2=1=0".
			return itemData.getString(groupIndex + "=" + itemIndex + "=" + index);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(int index, View listItemView, ViewGroup _parentView)
		{
			ItemViewHolder holder = new ItemViewHolder();

			if (listItemView == null)
			{
				// Inflated only when no recycled view is offered; rows are fixed at 48dp and the
				// arrow at 16dp square.
				listItemView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v3, _parentView, false);
				listItemView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
				holder.label = (TextView) listItemView.findViewById(ViewIds.item);
				holder.arrow = (ImageView) listItemView.findViewById(ViewIds.arrow);
				holder.arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
				holder.arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
				listItemView.setTag(holder);
			}
			else
				holder = (ItemViewHolder) listItemView.getTag();

			// Text is cleared before the auto-fit call, which sizes it for the screen width minus
			// 16dp at 18dp.
			holder.label.setText("");
			DisplayUtil.setTextAutoFit(holder.label, (String) getItem(index), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 16)), DisplayUtil.dpToPx(activity, 18), SkinUtility.getSkinColor(ThemeColor.selectedTextColor));

			// 設定偶數與奇數的背景色
			if (index % 2 == 0)
				listItemView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.alternateRowColor));
			else
				listItemView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));

			return listItemView;
		}
	}

	/**
	 * Pages are prebuilt views added to and removed from the pager, never recreated.
	 */
	private class ItemPagerAdapter extends PagerAdapter
	{
		private ArrayList<View> pageViews;
		private ArrayList<String> tabTitles;

		public ItemPagerAdapter(ArrayList<View> pageViews, ArrayList<String> tabTitles)
		{
			this.pageViews = pageViews;
			this.tabTitles = tabTitles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view; pageViews keeps it, so instantiateItem can re-add it with
			// its buttons and list intact.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount()
		{
			// Page count follows the titles, so menuNames must not list more entries than
			// sectionCodes or instantiateItem would read past pageViews.
			if (pageViews == null)
				return 0;

			return tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabTitles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	// 建立實際Bundle, 個數由group個數決定
	private Bundle buildItemBundle(int tabIndex, int groupIndex)
	{
		// Reads currentGroups, so the caller must first load the groups of tabIndex; with tab 1,
		// group 0, item 2 the keys are "1=0=2", "1=0=2=itemTemplate" and "1=0=2=itemsCode".
		ItemGroup item = currentGroups.get(groupIndex);
		Bundle itemBundle = new Bundle();

		for (int i = 0; i < item.names.length; i++)
		{
			itemBundle.putString(tabIndex + "=" + groupIndex + "=" + i, item.names[i]);
			itemBundle.putString(tabIndex + "=" + groupIndex + "=" + i + "=itemTemplate", item.templates[i]);
			itemBundle.putString(tabIndex + "=" + groupIndex + "=" + i + "=itemsCode", item.codes[i]);
		}

		return itemBundle;
	}

	private ArrayList<ItemGroup> buildGroups(String[] itemNames, String[] itemsCode)
	{
		// Null code list gives null rather than an empty list.
		if (itemsCode == null)
			return null;

		ArrayList<ItemGroup> list = new ArrayList<ItemGroup>();

		for (int i = 0; i < itemsCode.length; i++)
		{
			// Each group code names its own "_NAME2"/"_CODE2" property pair holding that group's
			// items.
			String[] _itemsName = stringProperties.getProperty(itemsCode[i] + "_NAME2").split(",");
			_itemsName = removeHiddenEntries(_itemsName);

			String[] _itemsCode = stringProperties.getProperty(itemsCode[i] + "_CODE2").split(",");

			ItemGroup item = new ItemGroup();
			// Group titles are taken by position, so itemNames needs at least as many entries as
			// itemsCode after filtering.
			item.title = itemNames[i];
			item.names = _itemsName;

			// Names and codes are filtered separately; they stay aligned only when "$" marks the
			// same positions in both lists.
			_itemsCode = removeHiddenEntries(_itemsCode);

			String[] codes = new String[_itemsCode.length];
			String[] templates = new String[_itemsCode.length];
			if (_itemsCode.length > 0)
			{
				for (int j = 0; j < codes.length; j++)
				{
					String code = _itemsCode[j];
					// Splits at the first "@": "tpl@123" gives template "tpl" and code "123"; an
					// entry without "@" gives -1 and substring(0, -1) throws.
					int index = code.indexOf("@");

					templates[j] = code.substring(0, index);
					codes[j] = code.substring(index + 1);
				}
			}
			item.codes = codes;
			item.templates = templates;

			list.add(item);
		}

		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();

		// Section codes and tab titles are parallel comma-separated lists.
		sectionCodes = stringProperties.getProperty("SMART_ITEM_CODE2").split(",");
		menuNames = stringProperties.getProperty("SMART_ITEM_MENU2").split(",");

		cacheBundle = new Bundle();
		adapters = new ArrayList<ItemAdapter>();

		prefs.getInt(PrefKeys.selectedTabKey, 0);
		// The first page is the start page handed to selectTab at the end of onCreateView.
		initialPage = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		functionHost.setMenuEnabled(true);

		View actionBar = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

		// 左上角功能按鈕及功能
		Button leftBtn = (Button) actionBar.findViewById(ViewIds.left);
		leftBtn.setBackgroundResource(DrawableRes.btn_menu);
		((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
		// The left action bar button opens the host's side menu.
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				functionHost.showMenu();
			}
		});

		// 標題
		TextView textView = (TextView) actionBar.findViewById(ViewIds.text);
		// Title falls back to empty text when the property is absent.
		textView.setText(layoutProperties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		getActionBar().setCustomView(actionBar);

		contentView = inflater.inflate(LayoutRes.fragment_smart_choose_stock_v4, container, false);

		pageViews = new ArrayList<View>();

		// Every group button gets weight 1 and a 32dp height, so the buttons share the row width
		// equally.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 32));
		param.weight = 1.0f;
		param.gravity = Gravity.CENTER;

		int padding_top_bottom = DisplayUtil.dpToPx(activity, 3);
		int padding_left_right = DisplayUtil.dpToPx(activity, 5);

		// One page per section code, each with its own button row and list.
		for (int i = 0; i < sectionCodes.length; i++)
		{
			View subItemView = inflater.inflate(LayoutRes.fragment_smart_choose_stock_content, container, false);

			subItemView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));

			ListView listView = (ListView) subItemView.findViewById(ViewIds.listview);
			// The "i=listView" tag lets updateTabStyles find this list with findViewWithTag.
			listView.setTag(i + "=listView");

			LinearLayout holderView = (LinearLayout) subItemView.findViewById(ViewIds.sub_tab_layout);

			LinearLayout.LayoutParams holderLayoutParam = (LinearLayout.LayoutParams) holderView.getLayoutParams();
			// Button row gets 5dp side margins and a 3dp top margin, none at the bottom.
			holderLayoutParam.setMargins(padding_left_right, padding_top_bottom, padding_left_right, 0);

			String[] itemNames = stringProperties.getProperty(sectionCodes[i] + "_NAME2").split(",");
			itemNames = removeHiddenEntries(itemNames);

			String[] itemsCode = stringProperties.getProperty(sectionCodes[i] + "_CODE2").split(",");
			itemsCode = removeHiddenEntries(itemsCode);

			// currentGroups now holds this section's groups, used below for the buttons and the
			// first adapter.
			currentGroups = buildGroups(itemNames, itemsCode);

			final int groupCount = currentGroups.size();

			for (int j = 0; j < groupCount; j++)
			{
				TextView btn = new TextView(activity);
				btn.setGravity(Gravity.CENTER);
				btn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				btn.setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));

				// The "i=j" tag carries tab and group to the click handler and lets
				// updateTabStyles find the button to restyle.
				btn.setTag(i + "=" + j);
				btn.setText(currentGroups.get(j).title);

				btn.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						String tag = v.getTag().toString();
						// A tag such as "1=0" gives tab 1, group 0.
						selectedTab = Integer.parseInt(tag.split("=")[0]);
						selectedItem = Integer.parseInt(tag.split("=")[1]);

						String[] _itemsName = stringProperties.getProperty(sectionCodes[selectedTab] + "_NAME2").split(",");
						_itemsName = removeHiddenEntries(_itemsName);

						String[] _itemsCode = stringProperties.getProperty(sectionCodes[selectedTab] + "_CODE2").split(",");
						_itemsCode = removeHiddenEntries(_itemsCode);

						// Reloaded because currentGroups may still hold another section's groups.
						currentGroups = buildGroups(_itemsName, _itemsCode);

						ItemAdapter item = new ItemAdapter(buildItemBundle(selectedTab, selectedItem));
						item.setItemCount(currentGroups.get(selectedItem).names.length);
						// updateTabStyles then sets this adapter's key prefix, attaches it and
						// saves the choice.
						adapters.set(selectedTab, item);
						updateTabStyles(selectedTab, selectedItem);
					}
				});

				holderView.addView(btn, param);
			}

			// 主題選項
			int contentItem = 0;
			EncryptedPreferences prefs = new EncryptedPreferences(activity);
			prefs.initDefault();

			// Sections at index 3 and above share the tab3 key; the saved group must be below
			// groupCount or currentGroups.get throws.
			if (i == 0)
				contentItem = prefs.getInt(PrefKeys.tab0SelectedKey, 0);
			else if (i == 1)
				contentItem = prefs.getInt(PrefKeys.tab1SelectedKey, 0);
			else if (i == 2)
				contentItem = prefs.getInt(PrefKeys.tab2SelectedKey, 0);
			else
				contentItem = prefs.getInt(PrefKeys.tab3SelectedKey, 0);

			ItemAdapter adapter = new ItemAdapter(buildItemBundle(i, contentItem));
			adapter.setPosition(i, contentItem);
			adapter.setItemCount(currentGroups.get(contentItem).names.length);
			adapters.add(adapter);
			listView.setAdapter(adapter);
			// No dividers; the alternating row colours from getView separate rows.
			listView.setDividerHeight(0);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// Works from selectedTab/selectedItem, which selectTab and the group buttons keep
				// pointing at the shown page and group.
				public void onItemClick(AdapterView<?> parent, View view, int index, long id)
				{
					String[] _itemsName = stringProperties.getProperty(sectionCodes[selectedTab] + "_NAME2").split(",");
					_itemsName = removeHiddenEntries(_itemsName);

					String[] _itemsCode = stringProperties.getProperty(sectionCodes[selectedTab] + "_CODE2").split(",");
					_itemsCode = removeHiddenEntries(_itemsCode);

					// Reloaded so buildItemBundle reads the selected section rather than the last
					// one parsed.
					currentGroups = buildGroups(_itemsName, _itemsCode);

					Bundle arguments = new Bundle();
					Bundle _cacheBundle = buildItemBundle(selectedTab, selectedItem);

					arguments.putString("FunctionType", "EventManager");
					arguments.putString("FunctionEvent", "WebAfterView");
					Bundle config = new Bundle();
					// Row index plus the current prefix picks the template, ID and display name of
					// the tapped item.
					config.putString("functionItem", _cacheBundle.getString(selectedTab + "=" + selectedItem + "=" + index + "=itemTemplate"));
					config.putString("functionID", _cacheBundle.getString(selectedTab + "=" + selectedItem + "=" + index + "=itemsCode"));
					config.putString("functionName", _cacheBundle.getString(selectedTab + "=" + selectedItem + "=" + index));
					config.putString("eventFrom", eventFrom);
					arguments.putBundle("Config", config);
					// The host receives the event type plus a nested "Config" bundle describing
					// the item.
					functionHost.loadState(arguments);
				}
			});

			pageViews.add(subItemView);
		}

		tabTitles = new ArrayList<String>();
		// Titles keep the property's order, matching pageViews by position.
		for (int i = 0; i < menuNames.length; i++)
		{
			tabTitles.add(menuNames[i]);
		}

		pagerAdapter = new ItemPagerAdapter(pageViews, tabTitles);

		viewPager = (ViewPager) contentView.findViewById(ViewIds.viewpager);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView.findViewById(ViewIds.tabs);
		tabs.setViewPager(viewPager);
		// Listener goes on the tab strip, which passes page changes on from the pager it wraps.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageScrollStateChanged(int state)
			{

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			public void onPageSelected(int position)
			{
				selectTab(position);
			}
		});

		// Must run after the pager and every adapter exist, since selectTab restyles the page and
		// reattaches its adapter.
		selectTab(initialPage);

		return contentView;
	}

	// 清除含有$的項目
	private String[] removeHiddenEntries(String[] inputs)
	{
		// Null or empty input comes back as the same reference.
		if (inputs == null || inputs.length == 0)
			return inputs;

		ArrayList<String> outputs = new ArrayList<String>();

		for (int i = 0; i < inputs.length; i++)
		{
			String string = inputs[i];
			// Order is kept: {"A", "$B", "C"} becomes {"A", "C"}.
			if (!string.contains("$"))
				outputs.add(string);
		}

		return outputs.toArray(new String[outputs.size()]);
	}

	/**
	 * Moves the pager to a page and restores that page's saved group, using the same key mapping
	 * as onCreateView.
	 */
	private void selectTab(int index)
	{
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();

		viewPager.setCurrentItem(index);

		int contentItem = 0;

		if (index == 0)
			contentItem = prefs.getInt(PrefKeys.tab0SelectedKey, 0);
		else if (index == 1)
			contentItem = prefs.getInt(PrefKeys.tab1SelectedKey, 0);
		else if (index == 2)
			contentItem = prefs.getInt(PrefKeys.tab2SelectedKey, 0);
		else
			contentItem = prefs.getInt(PrefKeys.tab3SelectedKey, 0);

		// Recorded before restyling so later row taps resolve against this page.
		selectedTab = index;
		selectedItem = contentItem;
		updateTabStyles(index, contentItem);
	}

	/**
	 * Saves the tab and group, rebinds the page's list to the chosen group and highlights its
	 * button.
	 */
	private void updateTabStyles(int index, int item)
	{
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();

		// Last tab is stored on every call, including each page change.
		prefs.putInt(PrefKeys.selectedTabKey, index);

		View target = pageViews.get(index);

		if (adapters != null && adapters.get(index) != null)
		{
			ListView listView = (ListView) target.findViewWithTag(index + "=listView");
			ItemAdapter adapter = adapters.get(index);
			adapter.setPosition(index, item);
			// Setting the adapter again makes the list rebuild its rows under the new key prefix.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// 設定TAB的Style
		if (index == 0)
		{
			// Tabs 0 to 2 style two buttons: group 0 highlights the first, any other value the
			// second; both tagged buttons must exist or findViewWithTag yields null.
			prefs.putInt(PrefKeys.tab0SelectedKey, item);

			if (item == 0)
			{
				((TextView) target.findViewWithTag("0=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				((TextView) target.findViewWithTag("0=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				target.findViewWithTag("0=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				target.findViewWithTag("0=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			}
			else
			{
				((TextView) target.findViewWithTag("0=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("0=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				target.findViewWithTag("0=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("0=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		}
		else if (index == 1)
		{
			prefs.putInt(PrefKeys.tab1SelectedKey, item);

			if (item == 0)
			{
				((TextView) target.findViewWithTag("1=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				((TextView) target.findViewWithTag("1=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				target.findViewWithTag("1=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				target.findViewWithTag("1=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			}
			else
			{
				((TextView) target.findViewWithTag("1=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("1=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				target.findViewWithTag("1=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("1=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		}
		else if (index == 2)
		{
			prefs.putInt(PrefKeys.tab2SelectedKey, item);

			if (item == 0)
			{
				((TextView) target.findViewWithTag("2=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				((TextView) target.findViewWithTag("2=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				target.findViewWithTag("2=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				target.findViewWithTag("2=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			}
			else
			{
				((TextView) target.findViewWithTag("2=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("2=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				target.findViewWithTag("2=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("2=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		}
		else
		{
			// Index 3 and above use the tab3 key and "3=" tags with three buttons; group 2 or
			// higher highlights the third.
			prefs.putInt(PrefKeys.tab3SelectedKey, item);

			if (item == 0)
			{
				((TextView) target.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				((TextView) target.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));

				target.findViewWithTag("3=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				target.findViewWithTag("3=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("3=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			}
			else if (item == 1)
			{
				((TextView) target.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				((TextView) target.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));

				target.findViewWithTag("3=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("3=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				target.findViewWithTag("3=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			}
			else
			{
				((TextView) target.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
				((TextView) target.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));

				target.findViewWithTag("3=0").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("3=1").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				target.findViewWithTag("3=2").setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			}
		}
	}
}
