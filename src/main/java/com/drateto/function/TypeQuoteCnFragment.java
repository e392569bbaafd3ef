package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeColor;

/**
 * The China market's quote type list outside the Taiwan layout (QuoteTypeSettingFragment is the
 * Taiwan one), laid out as its US and Hong Kong twins (UsQuoteTypeFragment, SubBrokerageOrderPage):
 * a plain action bar whose back button leaves the page at level one and returns to the "CN"
 * categories at level two, and plain rows without arrows.
 */
public class TypeQuoteCnFragment extends BaseTypeQuoteFragment {

	@Override
	protected void buildSecondLayer(LayoutInflater inflater, ViewGroup container) {
		View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));
		// Back from the second level rebuilds level one from the "CN" category, as the Taiwan
		// page does.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentLayer = 1;
				currentFunctionId = "CN";
				currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_CN_TITLE");
				functionIds = stringProperties.getProperty(currentFunctionId + "_Code").split(",");
				functionNames = stringProperties.getProperty(currentFunctionId + "_Name").split(",");
				messageHandler.sendEmptyMessage(1);
			}
		});
		setTitleBar(actionbar);
	}

	@Override
	protected void buildFirstLayer(LayoutInflater inflater, ViewGroup container) {
		View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});
		setTitleBar(actionbar);
	}

	private void setTitleBar(View actionbar) {
		DratetoTextView title = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
		titleView = title;
		title.setTextSize(DisplayUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(currentFunctionName);
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionbar);
	}

	@Override
	protected int arrowVisibility() {
		return View.GONE;
	}

	@Override
	protected AbsListView.LayoutParams itemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int itemLayoutRes() {
		return LayoutRes.item_menu_common_v4;
	}

	@Override
	protected int itemBackgroundColor(int position) {
		return 0xFFcccccc;
	}

	@Override
	protected int itemTextColor() {
		return -16777216;
	}

	@Override
	protected void bindItemView(View view, int position) {
		// The rows keep the layout's look; only the Taiwan page alternates row colours.
	}
}
