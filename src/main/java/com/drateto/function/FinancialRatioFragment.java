/*
 * Financial-ratio table built on BaseFinancialFrame for one stock code. Each record's period
 * labels a header column, and the row labels and header text come from the labels properties. The
 * query command depends on VIP status, and selecting position 0 or any other position swaps the
 * adapter between two item sets.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;
import app.telegram.QueryBuilder;

public class FinancialRatioFragment extends BaseFinancialFrame {
	public FinancialRatioFragment(Context ctx, String code) {
		super(ctx, code);
	}

	/**
	 * Fills the header with one period label (yq) per record; the title array is made again when
	 * a later call has more records than it holds.
	 */
	@Override
	protected void populateHeaderColumns(FinancialItem[] financeRecords) {
		if (columnTitles == null || columnTitles.length < financeRecords.length) {
			columnTitles = new String[financeRecords.length];
		}
		for (int i = 0; i < financeRecords.length; i++) {
			columnTitles[i] = financeRecords[i].yq;
		}

		LinearLayout.LayoutParams titleNameParams = (LinearLayout.LayoutParams)
				titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleNameParams.width = columnWidth;
		titleNameView.setBackgroundColor(Color.rgb(9, 10, 11));

		DisplayUtil.setAutoText(titleNameView, "科目",
				columnWidth, DisplayUtil.getScaledSize(activity, 12),
				Color.rgb(163, 174, 178));

		super.populateHeaderColumns(financeRecords);
		// These keys are set after the superclass call, so within this method they are the last
		// row titles the adapter receives.
		String[] keys = new String[]{"a", "b", "c"};
		adapter.setRowTitles(keys);

	}

	@Override
	protected void initSpinner() {
		// A missing STOCK_PROFIT_LOSS_ITEM falls back to a two-entry default, and menuItems is
		// assigned before super.initSpinner runs.
		menuItems = (appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併")).split(",");
		super.initSpinner();
	}

	@Override
	protected String[] getRowtitle() {
		// A missing SOLVENCY_ROW yields the empty default, and splitting it gives a one-element
		// array holding an empty string, not an empty array.
		return (labels.getProperty("SOLVENCY_ROW", "")).split(",");
	}

	@Override
	protected String get_header() {
		return labels.getProperty("SOLVENCY");
	}

	@Override
	protected String getCommand() {
		String commend;
		// Both branches pass the same name and code; only the QueryBuilder join differs.
		if (CommonInfo.isVip()) {
			commend = QueryBuilder.getInstance().concatTwo("SpNewFinRatio2", code);
		} else {
			commend = QueryBuilder.getInstance().concatPair("SpNewFinRatio2", code);
		}

		return commend;
	}

	@Override
	protected void onColumnSelected(int position) {
		if (position == 0) {
			adapter.setItems(typeAItems);
		} else {
			adapter.setItems(typeBItems);
		}

		super.onColumnSelected(position);
	}
}
