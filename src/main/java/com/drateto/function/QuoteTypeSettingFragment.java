/*
 * Supplies the action bars and list-row styling for a two-layer quote-type menu whose list and
 * layer switching are inherited from BaseTypeQuoteFragment. buildFirstLayer gives the top layer a
 * menu button that opens the host menu. buildSecondLayer gives the inner layer a back button that
 * resets the inherited fields currentLayer, currentFunctionId, currentFunctionName, functionIds
 * and functionNames to the CN group. It then posts message 1 to messageHandler. The remaining
 * overrides set row height, row layout, text color and alternating row backgrounds.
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

import theme.ThemeColor;

public class QuoteTypeSettingFragment extends BaseTypeQuoteFragment{
	
	private final String quoteTypeKey = "TypeQuoteCNV3";
	private final boolean enabled = false;

	@Override
	protected void buildSecondLayer(LayoutInflater inflater, ViewGroup container){

		View actionbar = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

		Button btnLeft = (Button)actionbar.findViewById(ViewIds.left);
		btnLeft.setBackgroundResource(DrawableRes.btn_back_2);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);

		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five fields are set before the message is posted, so whatever handles
				// message 1 reads the CN values. sendEmptyMessage only queues the message, so it
				// is handled after this click returns.
				currentLayer = 1;

				currentFunctionId = "CN";
				currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_CN_TITLE");
				// Codes and names come from comma-separated properties keyed by the id. For
				// example, "CN_Code" holding "A,B" gives functionIds {"A", "B"}.
				functionIds = stringProperties.getProperty(currentFunctionId + "_Code").split(",");
				functionNames = stringProperties.getProperty(currentFunctionId + "_Name").split(",");


				messageHandler.sendEmptyMessage(1);
			}
		});

		// The inherited titleView field is pointed at this bar's title in the same expression that
		// casts it for setText.
		TextView title = (TextView)(titleView = actionbar.findViewById(ViewIds.text));
		title.setText(currentFunctionName);
		actionbar.findViewById(ViewIds.right).setVisibility(View.GONE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);
	}

	@Override
	protected void buildFirstLayer(LayoutInflater inflater, ViewGroup container){

		View actionbar = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
		Button left = (Button)actionbar.findViewById(ViewIds.left);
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
				// The top layer has no parent layer, so its left button opens the host's menu
				// instead of going back.
				functionHost.showMenu();
			}
		});

		TextView title = (TextView)(titleView = actionbar.findViewById(ViewIds.text));
		title.setText(currentFunctionName);
		actionbar.findViewById(ViewIds.right).setVisibility(View.GONE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);
		
	}

	@Override
	protected int arrowVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected AbsListView.LayoutParams itemLayoutParams() {
		// Rows fill the list width and have a fixed height of 48 dp, converted to pixels.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
	}

	@Override
	protected int itemLayoutRes() {
		return LayoutRes.item_menu_common_v3;
	}

	@Override
	protected int itemBackgroundColor(int position) {
		// 0 is the fully transparent ARGB color; the visible row colors are applied in
		// bindItemView instead.
		return 0;
	}

	@Override
	protected int itemTextColor() {
		return SkinUtility.getSkinColor(ThemeColor.textColor);
	}

	@Override
	protected void bindItemView(View view, int position) {
		// Rows alternate by position: 0, 2 and 4 take the even-row skin color, while 1, 3 and 5
		// take the odd-row one.
		if (position % 2 == 0) {
			view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.evenRowColor));
		} else {
			view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.oddRowColor));
		}
	}

}
