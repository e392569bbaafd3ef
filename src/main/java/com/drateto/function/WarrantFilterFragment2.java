/*
 * Shows a warrant filter screen made of a custom action bar, a list of filter rows backed by
 * WarrantFilterWidgetAdapter, and a button that starts the search. Tapping a row opens a list
 * dialog of that filter's options, and the chosen position is written back to the adapter. The
 * button reads the adapter's values into a WarrantParameter and sends a StockOptionListV2 event,
 * but only when at least one filter index is non-zero. onAttach must load the property sets before
 * onCreate and onCreateView read them.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.drateto.widget.WarrantFilterWidgetAdapter;

public class WarrantFilterFragment2 extends BaseStockFragment {

	private View actionBarView;
	private LinearLayout filterLayout;
	private String title;

	private WarrantFilterWidgetAdapter filterAdapter;

	private CustomDialog popupDialog;

	/**
	 * Returns a new array one element longer, with key at pos and the later items shifted right;
	 * pos may run from 0 to the array length. For example, ["a","b"] with "x" at 0 gives
	 * ["x","a","b"].
	 */
	private String[] insertItem(String[] origArray, String key, int pos) {
		String[] result = new String[origArray.length + 1];
		System.arraycopy(origArray, 0, result, 0, pos);
		System.arraycopy(origArray, pos, result, pos + 1, origArray.length - pos);
		result[pos] = key;

		return result;
	}

	private boolean hasSelection(int[] selectedIndexes) {

		// Index 0 counts as no choice for every filter, so the result is true as soon as one index
		// is non-zero; an empty array gives false.
		int nCount = selectedIndexes.length;
		for (int i = 0; i < nCount; ++i) {
			if (0 != selectedIndexes[i])
				return true;
		}

		return false;
	}

	private void setupActionBar() {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
		TextView mTextView;
		View layoutLeftBtn;

		// stockIndex 3 uses the v2 bar, looked up by id, with a menu button; otherwise the views
		// are found by tag and the left button pops the back stack. The right button is hidden in
		// both cases.
		if (CommonInfo.stockIndex == 3) {
			mTextView = (TextView) actionBarView.findViewById(ViewIds.text);

			layoutLeftBtn = (Button) actionBarView.findViewById(ViewIds.left);

			layoutLeftBtn.setBackgroundResource(DrawableRes.btn_menu);

			Button layoutRightBtn = (Button) actionBarView.findViewById(ViewIds.right);
			layoutRightBtn.setVisibility(View.INVISIBLE);

			((ViewGroup.MarginLayoutParams) layoutLeftBtn.getLayoutParams()).leftMargin = DisplayUtil.dpToPx
					(activity, 5);
			((ViewGroup.MarginLayoutParams) layoutLeftBtn.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) layoutLeftBtn.getLayoutParams()).height = DisplayUtil.dpToPx
					(activity, 30);

			layoutLeftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					functionHost.showMenu();
				}
			});
		} else {
			mTextView = (TextView) actionBarView.findViewWithTag("Text");

			Button layoutLeft = (Button) actionBarView.findViewWithTag("BtnLeft");
			layoutLeft.setText(layoutProperties.getProperty("BACK", ""));

			Button layoutRight = (Button) actionBarView.findViewWithTag("BtnRight");
			layoutRight.setVisibility(View.INVISIBLE);

			layoutLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getParentFragmentManager().popBackStack();
				}
			});
		}
		mTextView.setTextColor(Color.WHITE);
		mTextView.setText(title);
	}

	private void showFilterOptions(int index, String filterCode, final WarrantFilterWidgetAdapter adapter) {
		final int column = index;

		// Options come from the "<code>_Name" string array. SOS and SOT get an extra first entry,
		// so their original options shift one place and position 0 means the added choice. No
		// dialog opens when the array is missing.
		String[] itemNames = getStringArray2(filterCode + "_Name");
		if (itemNames != null) {
			if (filterCode.equals("SOS"))
				itemNames = insertItem(itemNames, "不限", 0);
			else if (filterCode.equals("SOT"))
				itemNames = insertItem(itemNames, "全部產業", 0);

			popupDialog = null;
			// popupDialog is kept in the field so the item listener can dismiss it; the tapped
			// row's position becomes the filter's selected index.
			popupDialog = DialogHelper.createListDialog(activity, null, itemNames, true, new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					adapter.setSelectedIndex(column, arg2);
					popupDialog.dismiss();
				}
			});
			popupDialog.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 存入Action Bar的標題
		outState.putString("title", title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both property sets are loaded here because onCreate reads layoutProperties when
		// stockIndex is 3, and the views built later read both.
		layoutProperties = AppConfigHelper.loadLayoutProperties(activity);
		stringProperties = AppConfigHelper.loadStringProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start takes the title from properties when stockIndex is 3 and from configBundle
		// otherwise; a restore uses the title saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			if (CommonInfo.stockIndex == 3)
				title = layoutProperties.getProperty("STOCK_INFO_TITLE");
			else
				title = configBundle.getString("title");
		} else {
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		if (CommonInfo.stockIndex == 3)
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		else
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		// actionBarView must be inflated before this call, because setupActionBar installs it and
		// looks up its children.
		setupActionBar();

		filterLayout = (LinearLayout) inflater.inflate(LayoutRes.fragment_warrant_filter_v3, container, false);

		Button filterBtn = (Button) filterLayout.findViewById(ViewIds.warrant_filter_button);
		filterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 17));
		filterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// filterAdapter is created further down, but it is read only on click, after
				// onCreateView has finished.
				int[] selectedIndexes = filterAdapter.getSelectedIndexes();
				if (hasSelection(selectedIndexes)) {
					WarrantParameter param = new WarrantParameter(filterAdapter.getSosValue(), "",
							filterAdapter.getSotValue(), filterAdapter.getTypeValue(), filterAdapter.getSideValue(),
							filterAdapter.getDayValue(), filterAdapter.getLeverageValue(),
							filterAdapter.getRatioValue(), 0, 100);

					Bundle bundle = new Bundle();
					bundle.putString("StockOptionListTitle", "權證篩選");
					bundle.putSerializable("StockOptionParam", param);
					sendEventManagerEvent("StockOptionListV2", bundle);
				} else {
					System.err.println(layoutProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
					DialogHelper.createMessageDialog(activity,
							layoutProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
				}
			}
		});

		filterAdapter = new WarrantFilterWidgetAdapter(activity, stringProperties);

		ListView filterList = (ListView) filterLayout.findViewById(ViewIds.warrant_filter_list);
		filterList.setBackgroundColor(Color.WHITE);
		filterList.setCacheColorHint(0);
		filterList.setAdapter(filterAdapter);
		filterList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is taken from the parent view, and the row position doubles as the
				// column index passed to showFilterOptions.
				WarrantFilterWidgetAdapter adapter = (WarrantFilterWidgetAdapter) parent.getAdapter();
				String filterCode = (String) adapter.getFilterCode(position);
				showFilterOptions(position, filterCode, adapter);
			}
		});

		// 將ListView顯示高度設定成將資料都顯示出來
		if (filterAdapter != null) {
			int totalHeight = 0;
			// The list is not laid out yet (its width is 0), so rows are measured against the
			// screen's width, which the list fills. Only the measured heights are used.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec((int) DisplayUtil.getScreenWidth(activity), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < filterAdapter.getCount(); i++) {
				View listItem = filterAdapter.getView(i, null, filterList);
				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = filterList.getLayoutParams();
			// For example, five rows of 100px each with a 2px divider give 500 + 2 × 4 = 508px, so
			// every row fits without the list scrolling inside the layout.
			params.height = totalHeight + (filterList.getDividerHeight() * (filterAdapter.getCount() - 1));
			filterList.setLayoutParams(params);
			filterList.requestLayout();
			filterList.invalidate();
		}

		return filterLayout;
	}

}
