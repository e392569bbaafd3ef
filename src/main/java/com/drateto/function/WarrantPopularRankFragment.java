/*
 * Builds a page of warrant ranking groups from the config arrays WARRANT_HOT_Name (group titles)
 * and WARRANT_HOT_Code. Each code names two further arrays, <code>_Name and <code>_Code. Entries
 * containing "$" are dropped, and each "item@id" code entry is split. Every group becomes a titled
 * ListView stretched to its full content height, and a tap sends a WebAfterView event. The action
 * bar is built in one of two styles depending on CommonInfo.stockIndex, and the title survives
 * recreation through the saved-instance Bundle.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TextImageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarrantPopularRankFragment extends
		BaseStockFragment {
	private View rootView;
	/**
	 * Sent as eventFrom with every row tap.
	 */
	private final String eventFrom = "WarrantPopularRank";
	private String title;
	private String warrantNames[];
	private String warrantCodes[];
	private RankGroup currentGroup;
	private List<RankGroup> rankGroups;

	/**
	 * names, ids and items are read by the same list position when a row is tapped.
	 */
	private class RankGroup {
		String title;
		String names[];
		String ids[];
		String items[];
	}

	/**
	 * Returns null when codes is null, which skips the whole content build. titles is indexed by
	 * the codes position, so it needs at least as many entries.
	 */
	private List<RankGroup> buildRankGroups(String[] titles, String[] codes) {
		if(codes == null)
			return null;

		List<RankGroup> rankGroups = new ArrayList<>();

		for (int i = 0; i < codes.length; i++) {
			String names[] = getStringArray2(codes[i] + "_Name");
			String ids[] = getStringArray2(codes[i] + "_Code");

			RankGroup rankGroup = new RankGroup();
			rankGroup.title = titles[i];

			// Names and ids are filtered separately. They stay aligned only if "$" entries sit at
			// the same positions in both arrays.
			rankGroup.names = filterItems(names);

			ids = filterItems(ids);
			rankGroup.ids = new String[ids.length];
			rankGroup.items = new String[ids.length];

			// each code entry is "item@id"
			if (ids.length > 0) {
				for (int j = 0; j < ids.length; j++) {
					// Splits at the first "@": "A1@B2" gives item "A1" and id "B2". An entry
					// without "@" makes substring(0, -1) throw.
					String idItem = ids[j].substring(0, ids[j].indexOf("@"));
					String idName = ids[j].substring(ids[j].indexOf("@") + 1);
					rankGroup.items[j] = idItem;
					rankGroup.ids[j] = idName;
				}
			}

			rankGroups.add(rankGroup);
		}

		return rankGroups;
	}

	private String[] filterItems(String[] items) {
		// Null or empty input is returned as is, not copied.
		if(items == null || items.length == 0)
			return items;

		ArrayList<String> list = new ArrayList<>();

		for (int k = 0; k < items.length; k++) {
			String item = items[k];

			// exclude item which has $
			if (item.contains("$"))
				continue;

			list.add(item);
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Sums every row's measured height plus one divider between each pair of rows. For example,
	 * three 40 px rows with 1 px dividers give 122. This lets the list show all rows inside the
	 * page without scrolling on its own.
	 */
	private void fitListHeight(final ListView listview) {
		Adapter adapter = listview.getAdapter();
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		// Before layout getWidth() is 0, so the first pass measures rows against zero width. That
		// is why a second pass runs after the list has been laid out.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.AT_MOST);

		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (adapter.getCount() - 1));

		listview.setLayoutParams(params);
		listview.requestLayout();
		listview.invalidate();
	}

	private void setupActionBar() {
		// Replaces the action bar content with rootView, which must already be inflated by
		// onCreateView.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(rootView);

		// In this style the left button opens the host menu and the right one is hidden. Otherwise
		// the left button shows the BACK label and pops the back stack.
		if (CommonInfo.stockIndex == 3) {
			TextView title = (TextView) rootView.findViewById(ViewIds.text); // 主標題
			Button left = (Button) rootView.findViewById(ViewIds.left);
			left.setBackgroundResource(DrawableRes.btn_menu);
			Button right = (Button) rootView.findViewById(ViewIds.right);
			right.setVisibility(View.INVISIBLE);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});

			title.setTextColor(Color.WHITE);
			title.setText(this.title);
		} else {
			DratetoTextView title = (DratetoTextView) rootView.findViewById(ViewIds.actionbar_title);
			DratetoActionBarButton left = (DratetoActionBarButton) rootView.findViewById(ViewIds.actionbar_left);
			left.setText(layoutProperties.getProperty("BACK", ""));
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getParentFragmentManager().popBackStack();
				}
			});

			title.setTextSize(DisplayUtil.dpToPx(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(this.title);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		// Restored in onCreate so recreation does not re-read configBundle or the properties.
		saveInstanceState.putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// On first creation the title comes from properties or configBundle depending on
		// stockIndex; after recreation it comes from the saved Bundle.
		if (savedInstanceState == null) {
			if (CommonInfo.stockIndex == 3) {
				title = layoutProperties.getProperty("STOCK_INFO_TITLE");
			} else {
				title = configBundle.getString("title");
			}
		} else {
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflater for actionbar
		if (CommonInfo.stockIndex == 3) {
			rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		} else {
			rootView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		}

		// This static flag is shared with StockOptionFragment. The first creation while it is
		// false skips action bar setup and sets it to true; later creations set up the bar.
		if (StockOptionFragment.firstTabLoad) {
			setupActionBar();
		} else {
			StockOptionFragment.firstTabLoad = true;
		}

		warrantNames = this.getStringArray2("WARRANT_HOT_Name");
		warrantCodes = this.getStringArray2("WARRANT_HOT_Code");
		View view = inflater.inflate(LayoutRes.fragment_hot_stock_rank, container, false);
		LinearLayout contentList = (LinearLayout) view.findViewById(ViewIds.androidcht_ui_popular_stock_warrant_rank_content_list);

		if((rankGroups = buildRankGroups(warrantNames, warrantCodes)) != null)
		{
			for (int i = 0; i < (rankGroups.size()); i++){
				// This field is overwritten on each pass. The click handler reads its group from
				// the list's tag instead, so each list uses its own arrays.
				currentGroup = rankGroups.get(i);
				// Inflated without a parent, so addView later supplies the container's default
				// layout params.
				View itemView = inflater.inflate(LayoutRes.include_smart_choose_stock_item, null);
				final TextView titleView = (TextView) itemView.findViewById(ViewIds.stock_item_title);
				final ListView listview = (ListView) itemView.findViewById(ViewIds.stock_item_listview);

				// ★每一類別的內容
				titleView.setText(currentGroup.title);
				// Only names and ids are shown; items is used only when a row is tapped.
				listview.setAdapter(new TextImageListAdapter(activity, currentGroup.names, currentGroup.ids));

				// ★每一類別的內容大小
				fitListHeight(listview);
				listview.setTag(currentGroup);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						RankGroup tag = (RankGroup) adapterView.getTag();
						Bundle config = new Bundle();
						// position indexes the tag's arrays, which assumes names, ids and items
						// kept equal lengths through filtering.
						config.putString("functionItem", tag.items[position]);
						config.putString("functionID"  , tag.ids  [position]);
						config.putString("functionName", tag.names[position]);
						config.putString("eventFrom", eventFrom);
						sendEventManagerEvent("WebAfterView", config);
					}
				});

				contentList.addView(itemView);
				// measure again once the list has been laid out
				listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						fitListHeight(listview);
					}
				}, 50);
			}
		}

		contentList.invalidate();
		return view;
	}
}
