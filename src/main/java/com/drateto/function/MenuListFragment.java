/*
 * Turns the shared base list screen into a menu list with its own action bar. The bar's left
 * button opens the host's menu and its right button is hidden. The item hooks give each row a 48dp
 * height, the common menu item layout, a visible arrow, no base background and skin-driven text
 * colour. styleItemView then paints rows in alternating even and odd skin colours.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class MenuListFragment extends BaseTypeQuoteHk {

	private final String quoteType = "TypeQuoteHKV3";
	private final boolean selectable = false;

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the view is handed to the action bar through setCustomView
		// below rather than added to the container.
		View root = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

		Button left = (Button) root.findViewById(ViewIds.left);
		// The left button is resized to 30x30dp with a 5dp left margin, with dp turned into pixels
		// so the size follows screen density; the MarginLayoutParams cast throws
		// ClassCastException if the bar's parent layout does not give its children margin params.
		left.setBackgroundResource(DrawableRes.btn_menu);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// functionHost is inherited, so the click goes to whatever host the base class
				// holds at click time.
				MenuListFragment.this.functionHost.showMenu();
			}
		});

		// Stored in the inherited titleView field so title text can be set on this custom bar.
		titleView = (TextView) root.findViewById(ViewIds.text);

		View right = root.findViewById(ViewIds.right);
		right.setVisibility(View.GONE);

		// Home is turned off and the background cleared so the custom view alone fills the bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(root);
	}

	@Override
	protected int getArrowVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
	}

	@Override
	protected int getItemLayoutRes() {
		return LayoutRes.item_menu_common_v3;
	}

	@Override
	protected int getItemBackgroundColor(int position) {
		// As a colour int, 0 is fully transparent, so the row colours come only from
		// styleItemView.
		return 0;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getSkinColor(theme.ThemeColor.LIST_ITEM_TEXT);
	}

	@Override
	protected void styleItemView(View convertView, int position) {
		// Positions 0, 2, 4 take LIST_ROW_EVEN and 1, 3, 5 take LIST_ROW_ODD, which stripes the
		// list.
		if(position % 2 == 0) {
			int color = SkinUtility.getSkinColor(theme.ThemeColor.LIST_ROW_EVEN);
			convertView.setBackgroundColor(color);
		}
		else {
			int color = SkinUtility.getSkinColor(theme.ThemeColor.LIST_ROW_ODD);
			convertView.setBackgroundColor(color);
		}
	}

}
