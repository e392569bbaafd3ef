package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;

import theme.ThemeColor;

/**
 * Futures menu (FUTURE event outside the Taiwan mode): the simple action bar with a back button and
 * the title, the search box, and one row per futures category with an arrow, rows alternating
 * between the even and odd skin colours.
 */
public class FutureFragment extends FutureTabFrame {

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
		View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		actionBarView.findViewById(ViewIds.actionbar_right).setVisibility(View.GONE);
		// The base class sets the title text on this view.
		titleView = actionBarView.findViewById(ViewIds.actionbar_title);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(actionBarView);
	}

	@Override
	protected int getSearchVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected int getArrowVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected int getItemLayoutRes() {
		return LayoutRes.item_menu_common_v3;
	}

	@Override
	protected int getItemBackgroundColor(int position) {
		return Color.TRANSPARENT;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getSkinColor(ThemeColor.textColor);
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
	}

	@Override
	protected void onItemViewReady(View itemView, int position) {
		if (position % 2 == 0) {
			itemView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.evenRowBackground));
		} else {
			itemView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.oddRowBackground));
		}
	}
}
