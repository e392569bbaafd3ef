/*
 * Supplies the black-themed variant of the deal volume screen by filling the hooks that
 * DealVolumeFragment3 declares: view setup, per-row price labels and a sortable header row.
 * onCreateView inflates this variant's layout into rootView before the parent's onCreateView runs.
 * Each sort click re-sorts the rows, rebuilds the header so its indicators follow sortOrder, and
 * refreshes the list.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.variable.object.QuoteSnapshot;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import app.navigation.DualIndicatorLayout;

public class DealVolumeFragment2 extends DealVolumeFragment3 {

	@Override
	void initExtraViews() {
		rootView.setBackgroundColor(Color.BLACK);
		mainLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	void updateStatus(QuoteSnapshot sQuote, DratetoTextView tv, int i) {

		String text;
		int txtColor;

		// Prices are compared in a fixed order, so a price equal to several reference prices takes
		// the first matching label. If the deal price and the high are both 100, a row at 100
		// shows the deal label in white, not the high label in red.
		if (sQuote.price == dealPrice) {
			text = layoutProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			txtColor = Color.WHITE;
		} else if (sQuote.price == hiPrice) {
			text = layoutProperties.getProperty("DEAL_VOL_HI_NAME", "高");
			txtColor = Color.RED;
		} else if (sQuote.price == lowPrice) {
			text = layoutProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
			txtColor = Color.GREEN;
		} else if (sQuote.price == openPrice) {
			text = layoutProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			txtColor = Color.CYAN;
		} else if (sQuote.price == yClosePrice) {
			text = layoutProperties.getProperty("DEAL_VOL_CLOSE_NAME", "收");
			txtColor = Color.YELLOW;
		} else {
			// A row matching no reference price gets null text and black text on a black
			// background, so its status cell appears empty.
			text = null;
			tv.setBackgroundColor(Color.BLACK);
			txtColor = Color.BLACK;
		}

		tv.setText(text);
		tv.setTextColor(txtColor);
		tv.invalidate();
	}

	@Override
	void initListExtras() {
		titleLayout = (LinearLayout) rootView
				.findViewById(ViewIds.minute_price_title);
		// The header is one twentieth of the screen height tall, for example 96 px on a 1920 px
		// tall screen.
		titleLayout.getLayoutParams().height = (int) (DisplayUtil
				.getScreenHeight(activity) / 20.0f);
		titleLayout.setVisibility(View.VISIBLE);
		// Removing the old children lets this method run again after each sort click without
		// stacking duplicate header cells.
		titleLayout.removeAllViews();
		int indicatorSpace = DisplayUtil
				.dpToPx(activity, 18);
		for (int i = 0; i < columnWidths.length; i++) {
			LinearLayout function = new LinearLayout(activity);
			function.setOrientation(LinearLayout.HORIZONTAL);
			// The column index becomes the view id, which the click listener reads to tell the two
			// sortable columns apart.
			function.setId(i);

			function.addView(DisplayUtil.createTextView(activity, columnTitles[i],
					18, true, Color.WHITE, false, -999,
					Gravity.CENTER));

			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			arrowParams.gravity = Gravity.CENTER;
			arrowParams.leftMargin = indicatorSpace / 4;

			// Only columns 0 and 3 get a sort indicator, and only once dealRows exists. Column 0
			// owns sort orders 0 and 1, and column 3 owns 2 and 3. A column whose orders are not
			// active shows indicator state 0.
			if (i == 0 && dealRows != null) {
				if (sortOrder == 0) {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 2, indicatorSpace), arrowParams);
				} else if (sortOrder == 1) {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 1, indicatorSpace), arrowParams);
				} else {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 0, indicatorSpace), arrowParams);
				}
			} else if (i == 3 && dealRows != null) {
				if (sortOrder == 2) {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 2, indicatorSpace), arrowParams);
				} else if (sortOrder == 3) {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 1, indicatorSpace), arrowParams);
				} else {
					function.addView(
							DualIndicatorLayout.createDualIndicator(activity, 0, indicatorSpace), arrowParams);
				}
			}

			function.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int id = view.getId();

					// A click toggles within the clicked column's own pair, and a click on the
					// other column starts at that column's first order. With sortOrder 1, clicking
					// column 0 gives 0, while clicking column 3 gives 2.
					if (id == 0) {
						sortOrder = (sortOrder == 0 ? 1 : 0);
						sortRows();
						initListExtras();
						refreshListView();
					} else if (id == 3) {
						sortOrder = (sortOrder == 2 ? 3 : 2);
						sortRows();
						initListExtras();
						refreshListView();
					}
				}
			});

			function.setGravity(Gravity.CENTER);
			function.setBackgroundResource(DrawableRes.title_bar);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					columnWidths[i], LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 1;

			titleLayout.addView(function, params);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned here, before the parent's onCreateView is called, and the parent's
		// return value is passed back unchanged.
		rootView = inflater.inflate(LayoutRes.fragment_deal_vol, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}
}
