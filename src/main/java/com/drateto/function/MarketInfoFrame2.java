/*
 * Builds a custom action bar for the market information list, with a menu button that opens the
 * host's menu and a title from the layout properties, and then leaves building the list to the
 * base fragment. The other overrides supply the row colours, row height, item layout, text colour
 * and divider settings that the base class asks for.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import theme.ThemeColor;

/**
 * 
 * 市場資訊　用選單方式呈現
 * */
public class MarketInfoFrame2 extends BaseAfterMarketInfoFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		Button button = (Button) actionBarView.findViewById(ViewIds.left);
		// The menu button's existing margin params are changed in place to a 30 by 30 size with a
		// left margin of 5, all in scaled units, so the icon keeps its proportion across screen
		// densities.
		button.setBackgroundResource(DrawableRes.btn_menu);

		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin = (int) DisplayUtil.getScaledSize(activity, 5);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).width = (int) DisplayUtil.getScaledSize(activity, 30);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).height = (int) DisplayUtil.getScaledSize(activity, 30);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				functionHost.showMenu();

			}
		});
		TextView title = (TextView) actionBarView.findViewById(ViewIds.text);
		// A missing MARKET_INFO_TITLE gives an empty title rather than null.
		title.setText(layoutProperties.getProperty("MARKET_INFO_TITLE", ""));
		// The home icon is hidden and the bar's background cleared, so only the custom view set
		// below shows.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getRowBackground(int row) {
		// Rows alternate by parity: rows 0, 2 and 4 take the even colour, and rows 1 and 3 take
		// the odd colour.
		if (row % 2 == 0) {

			return SkinUtility.getSkinColor(ThemeColor.evenRowBackground);
		}
		return SkinUtility.getSkinColor(ThemeColor.oddRowBackground);
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		// Every row is full width and 48 scaled units tall.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScaledSize(activity, 48));
	}

	@Override
	protected int getItemLayoutRes() {
		return LayoutRes.item_menu_common;
	}

	@Override
	protected int getItemTextBackground(int row) {
		// Returns 0 for every row, whatever its index.
		return 0;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getSkinColor(ThemeColor.menuTextColor);
	}

	@Override
	protected Drawable getDividerDrawable() {
		// The divider is a gradient whose three colour stops are all 0, and getDividerHeight
		// returns a height of 0 alongside it.
		return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0, 0, 0 });
	}

	@Override
	protected int getDividerHeight() {
		return 0;
	}

}
