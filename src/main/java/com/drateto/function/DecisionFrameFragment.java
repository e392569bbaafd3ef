/*
 * Shows a one-column list screen with a menu button and a title in a custom action bar. Row
 * layout, row height and colors are supplied here for the base decision frame, which builds the
 * list view returned from onCreateView.
 */
package com.drateto.function;

import android.graphics.Color;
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

public class DecisionFrameFragment extends BaseDecisionFrame {

	private final String decisionTitle = "DecisionFrameV3";
	private final boolean allowSwipe = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar is set up before the base class builds the body view, which is what this
		// method returns.
		View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

		Button menu = (Button) actionBarView.findViewById(ViewIds.left);
		menu.setBackgroundResource(DrawableRes.btn_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				functionHost.showMenu();
			}
		});

		TextView title = (TextView) actionBarView.findViewById(ViewIds.text);
		// Falls back to an empty title when the property key is missing.
		title.setText(stringProperties.getProperty("DECISION_FRAME_TITLE", ""));

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setIcon(null);
		getActionBar().setCustomView(actionBarView);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public AbsListView.LayoutParams getItemLayoutParams() {
		// Rows span the full width and are a scaled 48 units tall.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScaledSize(activity, 48));
	}

	@Override
	public int getItemLayout() {
		return LayoutRes.item_menu_common_v3;
	}

	@Override
	public int getItemBackgroundColor(int position) {
		return Color.TRANSPARENT;
	}

	@Override
	public int getItemTextColor() {
		return SkinUtility.getSkinColor(ThemeColor.textColor);
	}

	@Override
	protected void bindItemView(View view, int position) {
		// Rows alternate colors starting with the even color at position 0; for example, position
		// 3 gets the odd-row color.
		if (position % 2 == 0) {
			view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.evenRowBackground));
		} else {
			view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.oddRowBackground));
		}
	}

	@Override
	protected int getRootBackgroundColor() {
		// Uses the same skin color as the even rows.
		return SkinUtility.getSkinColor(ThemeColor.evenRowBackground);
	}
}
