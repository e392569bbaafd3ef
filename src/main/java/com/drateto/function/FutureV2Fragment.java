package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.drateto.variable.utility.SkinUtility;

import theme.ThemeColor;

/**
 * Futures menu of the Taiwan mode and of the order page's product choice (FUTURE event with
 * stockIndex 3 or "isOrderPageV2"): the plain action bar with a back button and a text title, and
 * category rows in the skin's primary colour on light grey, without arrows or the search box.
 */
public class FutureV2Fragment extends FutureTabFrame {

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
		View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		Button back = (Button) actionBarView.findViewById(ViewIds.left);
		back.setBackgroundResource(DrawableRes.actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// The base class sets the title text on this view.
		titleView = actionBarView.findViewById(ViewIds.text);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(actionBarView);
	}

	@Override
	protected int getSearchVisibility() {
		return View.GONE;
	}

	@Override
	protected int getArrowVisibility() {
		return View.GONE;
	}

	@Override
	protected int getItemLayoutRes() {
		return LayoutRes.item_menu_common_v4;
	}

	@Override
	protected int getItemBackgroundColor(int position) {
		return Color.LTGRAY;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getSkinColor(ThemeColor.primaryColor);
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onItemViewReady(View itemView, int position) {
		itemView.setBackgroundColor(Color.LTGRAY);
	}
}
