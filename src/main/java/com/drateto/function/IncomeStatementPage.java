/*
 * Builds the income statement view on top of BaseFinancialFrame. The first header cell shows the
 * chosen percent subject from STOCK_PERCENT_SUBJECT, and tapping it opens a menu dialog. Picking
 * an entry stores selectedIndex, rewrites the header text and calls requestLive for VIP users or
 * requestSnapshot for others. getCommand then builds the SpNewProfit query with variant "1" for
 * index 0 and "2" for any other index. onColumnSelected switches the adapter between typeAItems
 * and typeBItems.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;

import app.dialog.DialogHelper;
import app.telegram.QueryBuilder;

/**
 * Income statement page: a header dropdown picks one of the percent subjects, and the chosen
 * position decides which query variant getCommand() sends.
 */
public class IncomeStatementPage extends BaseFinancialFrame {
	/**
	 * Starts at 0, so the header shows the first subject and getCommand asks for variant "1" until
	 * the user picks another entry.
	 */
	private int selectedIndex = 0;
	private String[] percentSubjects;

	public IncomeStatementPage(Context activity, String code) {
		super(activity, code);
		// When the property is missing, splitting the empty default gives a one-element array
		// holding "", so percentSubjects[0] is still a valid index for the header text.
		percentSubjects = labels.getProperty(
				"STOCK_PERCENT_SUBJECT", "").split(",");
	}

	@Override
	protected void populateHeaderColumns(FinancialItem[] cRes) {
		// The titles array is reallocated when a later call has more items than it holds.
		if (this.columnTitles == null || columnTitles.length < cRes.length)
			columnTitles = new String[cRes.length];
		// When the array is longer than cRes from an earlier call, entries past cRes.length keep
		// their earlier titles.
		for (int i = 0; i < cRes.length; i++) {
			columnTitles[i] = cRes[i].yq;
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		params.width = columnWidth;
		titleNameView.setBackgroundColor(Color.parseColor("#182125"));
		// The text is fitted into the column width less 20 dp, with 12 dp and a grey colour passed
		// along; at density 2 and columnWidth 300 px the fit width is 260 px.
		DisplayUtil.setTextFitWidth(titleNameView,
				percentSubjects[selectedIndex], columnWidth
				- DisplayUtil.toPixels(activity, 20), DisplayUtil.toPixels(
						activity, 12), Color.parseColor("#a3aeb2"));

		// openArrow marks the menu as closed; the click handler swaps in closeArrow once the
		// dialog is shown, and the dismiss listener puts openArrow back.
		titleNameView.setCompoundDrawables(null, null, openArrow, null);
		titleNameView.setCompoundDrawablePadding(DisplayUtil.toPixels(activity,
				5));

		titleNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("title", labels.getProperty(
						"SUB_TITLE", ""));

				data.putStringArray("menu", percentSubjects);
				// The dialog is kept in the menuDialog field so the item listener can dismiss it
				// after a pick.
				menuDialog = DialogHelper.createMenuDialog(activity,
						data, true,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int index,
									long id) {
								menuDialog.dismiss();
								// The new index must be stored before the refresh, because
								// getCommand() reads it to pick the "1" or "2" variant.
								selectedIndex = index;
								DisplayUtil.setTextFitWidth(
										titleNameView,
										percentSubjects[selectedIndex],
										columnWidth
										- DisplayUtil
										.toPixels(
												activity,
												20),
												DisplayUtil
												.toPixels(activity, 12),
												Color.parseColor("#a3aeb2"));
								// VIP users get the live request path, others the snapshot path,
								// matching the two builders used in getCommand().
								if (CommonInfo.isVip())
									requestLive();
								else
									requestSnapshot();
							}
						});
				menuDialog.show();
				// The listener is attached after show() and runs on every dismissal, whether from
				// a pick or a cancel, so the arrow is always reset.
				menuDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						titleNameView
						.setCompoundDrawables(
								null,
								null,
								openArrow,
								null);
					}
				});
				titleNameView.setCompoundDrawables(null, null,
						closeArrow, null);
			}
		});
		super.populateHeaderColumns(cRes);
		// These ten fixed labels are set after the base call, so they are what the adapter holds
		// once this method returns.
		adapter.setRowTitles(new String[] { "a", "b", "c", "e", "f", "g", "h",
				"i", "j", "k" });
	}

	@Override
	protected void initSpinner() {
		// Assigned before the base call so the menu items are in place when it runs; without the
		// property, two default entries are used.
		menuItems = labels.getProperty(
				"STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.initSpinner();
	}

	@Override
	protected String[] getRowtitle() {
		// A missing property yields a single empty row title, because "".split(",") returns one
		// empty string.
		return labels.getProperty("INCOME_STATEMENT_ROW", "").split(",");
	}

	@Override
	protected String get_header() {
		return labels.getProperty("INCOME_STATEMENT");
	}

	@Override
	protected String getCommand() {
		if (CommonInfo.isVip()) {
			if (selectedIndex == 0)
				return QueryBuilder.getInstance().concatThree("SpNewProfit", code, "1");
			else
				return QueryBuilder.getInstance().concatThree("SpNewProfit", code, "2");

		} else {
			if (selectedIndex == 0)
				return QueryBuilder.getInstance().concatTriple("SpNewProfit", code, "1");
			else
				return QueryBuilder.getInstance().concatTriple("SpNewProfit", code, "2");

		}

	}

	@Override
	protected void onColumnSelected(int index) {
		// Column 0 shows typeAItems and every other column shows typeBItems; notifyDataSetChanged
		// redraws the rows from the new list.
		if (index == 0)
			adapter.setItems(typeAItems);
		else
			adapter.setItems(typeBItems);
		adapter.notifyDataSetChanged();
	}

}
