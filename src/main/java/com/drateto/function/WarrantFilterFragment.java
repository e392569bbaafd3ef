/*
 * Builds a warrant-screening screen: a custom action bar, a list of filter rows backed by
 * WarrantFilterAdapter that is expanded to show every row, and a search button. Tapping a row
 * opens a list dialog of that filter's options and stores the chosen index in the adapter. The
 * search button reads the adapter's values into a WarrantParameter and sends it as a
 * "StockOptionListV2" event. The title is picked in onCreate and saved across recreation, and both
 * the action bar layout and its setup branch on CommonInfo.stockIndex being 3.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantFilterAdapter;

public class WarrantFilterFragment extends BaseStockFragment {

	private LinearLayout filterLayout;
	private View actionBarView;

	private WarrantFilterAdapter warrantAdapter;

	private String title;
	/**
	 * Kept as a field so the item listener inside the dialog can dismiss the dialog that owns it;
	 * replaced on every showOptionDialog call.
	 */
	private CustomDialog optionDialog;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated fragment restores the title instead of choosing it again from
		// configBundle.
		outState.putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded before the title is chosen because the stockIndex 3 branch reads STOCK_INFO_TITLE
		// from layoutProperties.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create custom actionbar view
		if (CommonInfo.stockIndex == 3)
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		else
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		// setupActionBar reads title and layoutProperties, so onCreate must already have run.
		setupActionBar();

		filterLayout = (LinearLayout) inflater.inflate(LayoutRes.fragment_warrant_filter, container, false);
		Button searchBtn = (Button) filterLayout.findViewById(ViewIds.warrant_filter_button);
		// Sized in pixels converted from 17dp, so the text follows screen density rather than the
		// user's font scale.
		searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dpToPx(activity, 17));
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check selected indexes
				int[] selectedIndexes = warrantAdapter.getSelectedIndexes();
				// Values are read from the adapter at click time, so they reflect the latest
				// dialog choices; if every row is still at index 0, a message dialog is shown
				// instead.
				if (hasSelection(selectedIndexes)) {
					WarrantParameter parameter = new WarrantParameter(
							warrantAdapter.getSosValue(),
							"",
							warrantAdapter.getSotValue(),
							warrantAdapter.getTypeValue(),
							warrantAdapter.getSideValue(),
							warrantAdapter.getDayValue(),
							warrantAdapter.getLeverageValue(),
							warrantAdapter.getRatioValue(), 0, 100);
					Bundle bundle = new Bundle();
					bundle.putString("StockOptionListTitle", "權證篩選");
					bundle.putSerializable("StockOptionParam", parameter);
					sendEventManagerEvent("StockOptionListV2", bundle);
				} else {
					System.err.println(layoutProperties
							.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
					DialogHelper.createMessageDialog(activity,
							layoutProperties
									.getProperty("WARRANT_FILTER_NOTHING_SELECTED"))
							.show();
				}
			}
		});

		// Created after the search listener is attached; that listener reads warrantAdapter only
		// when clicked, by which time it is set.
		warrantAdapter = new WarrantFilterAdapter(activity, stringProperties);
		ListView warrantList = (ListView) filterLayout
				.findViewById(ViewIds.warrant_filter_list);
		warrantList.setBackgroundColor(Color.WHITE);
		warrantList.setCacheColorHint(0);
		warrantList.setAdapter(warrantAdapter);
		warrantList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final WarrantFilterAdapter adapter = (WarrantFilterAdapter) parent
						.getAdapter();
				// The row position is passed so the dialog callback writes the choice back into
				// this row.
				showOptionDialog(position, (String) adapter
						.getFilterCode(position), adapter);
			}
		});

		// Resize the list so that all items are shown
		if (warrantAdapter != null) {
			// Sums the natural height of every row plus the dividers between rows, e.g. 7 rows of
			// 60px with 1px dividers give 420 + 6 = 426px.
			int totalHeight = 0;
			// The list is not laid out yet at this point (its width is 0), so rows are measured
			// against the screen's width, which the list fills.
			int deskWidth = View.MeasureSpec.makeMeasureSpec(
					(int) DisplayUtil.getScreenWidth(activity), View.MeasureSpec.AT_MOST);
			View listItem = null;
			for (int i = 0; i < warrantAdapter.getCount(); i++) {
				listItem = warrantAdapter.getView(i, null, warrantList);
				// A height spec of 0 is UNSPECIFIED mode, so each row reports the height it wants.
				listItem.measure(deskWidth, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = warrantList.getLayoutParams();
			params.height = totalHeight
					+ (warrantList.getDividerHeight() * (warrantAdapter
							.getCount() - 1));
			warrantList.setLayoutParams(params);
			warrantList.requestLayout();
			warrantList.invalidate();
		}
		return filterLayout;
	}

	/** Add item to position */
	private String[] insertItem(String[] items, String textToInsert, int index) {
		String[] newItems = new String[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, index);
		System.arraycopy(items, index, newItems, index + 1, items.length
				- index);
		newItems[index] = textToInsert;
		return newItems;
	}

	/**
	 * Returns true at the first nonzero index; an empty array returns false.
	 */
	private boolean hasSelection(int[] indexes) {
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] != 0)
				return true;
		}
		return false;
	}

	private void setupActionBar() {
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows the custom view and clears the other
		// display flags.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		if (CommonInfo.stockIndex == 3) {
			TextView titleText = (TextView) actionBarView
					.findViewById(ViewIds.text);
			Button menuBtn = (Button) actionBarView
					.findViewById(ViewIds.left);
			menuBtn.setBackgroundResource(DrawableRes.btn_menu);
			Button rightBar = (Button) actionBarView
					.findViewById(ViewIds.right);
			// INVISIBLE keeps the right button's space in the layout, unlike GONE.
			rightBar.setVisibility(View.INVISIBLE);
			((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).leftMargin = DisplayUtil
					.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).width = DisplayUtil
					.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).height = DisplayUtil
					.dpToPx(activity, 30);
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});

			titleText.setTextColor(Color.WHITE);
			titleText.setText(title);
		} else {
			DratetoTextView titleText = (DratetoTextView) actionBarView
					.findViewById(ViewIds.actionbar_title);
			actionBarView.findViewById(ViewIds.actionbar_left)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Back pops the latest transaction from the parent fragment manager.
							getParentFragmentManager().popBackStack();
						}
					});
			((DratetoActionBarButton) actionBarView
					.findViewById(ViewIds.actionbar_left)).setText(layoutProperties
					.getProperty("BACK", ""));
			titleText
					.setTextSize(DisplayUtil.dpToPx(activity, 20));
			titleText.setGravity(Gravity.CENTER);
			titleText.setText(title);
		}
	}

	/**
	 * Show the options of a filter and store the chosen index in the adapter
	 * 
	 * @param position row of the filter in the list
	 * @param filterCode code of the filter
	 * @param adapter adapter that keeps the selections
	 */
	private void showOptionDialog(final int position, String filterCode,
			final WarrantFilterAdapter adapter) {
		// Get string to show
		String[] list = getStringArray2(filterCode + "_Name");
		// Check for array content
		if (list != null) {
			// Insert fields for SOS and SOT
			if (filterCode.equals("SOS")) {
				// The extra first entry shifts every original option by one, so the stored index
				// is the dialog position, e.g. the first original SOS option is stored as 1.
				list = insertItem(list, "不限", 0);
			} else if (filterCode.equals("SOT")) {
				list = insertItem(list, "全部產業", 0);
			}
			optionDialog = null;
			optionDialog = DialogHelper.createListDialog(activity, null, list,
					true,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int which, long id) {
							// Stores the dialog position for this row; any nonzero value counts as
							// a selection in hasSelection.
							adapter.setSelectedIndex(position, which);
							optionDialog.dismiss();
						}
					});
			optionDialog.show();
		}
	}

}
