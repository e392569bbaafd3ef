/*
 * Shows warrant calculation results as two titled lists that do not scroll on their own: basic
 * warrant data and computed risk figures. onCreate takes the two value arrays from configBundle,
 * or from saved state after recreation. onCreateView picks an action bar layout by
 * CommonInfo.stockIndex and builds one section per basicLabels entry. Each section's ListView is
 * filled by ResultAdapter and sized to its content by adjustListHeight. onSaveInstanceState writes
 * the arrays under the same keys onCreate reads, so a recreated fragment hands the adapters the
 * same data.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class HotStockResultFragment extends BaseStockFragment {
	private View actionBarView;
	/**
	 * Section titles: addResultSections builds one section per entry, so these two entries give
	 * exactly two sections, the first bound to basicValues and the second to resultValues.
	 */
	private String basicLabels[] = { "基本資料", "風險係數" };
	/**
	 * Replaced in onCreate by the array from configBundle or saved state; ResultAdapter reads
	 * stockLabels at the same positions, so this array is expected to hold one value per
	 * stockLabels entry (8).
	 */
	private String basicValues[] = new String[8];
	private String stockLabels[] = { "權證名稱", "類型", "標的", "履約價", "行使比", "最後交易日",
			"到期日", "剩餘日" };
	/**
	 * Replaced in onCreate like basicValues; shown against resultLabels position by position, one
	 * value per label (11).
	 */
	private String[] resultValues = new String[11];
	private String[] resultLabels = { "理論價", "價內外", "Delta", "Gamma", "Theta",
			"Vega", "Rho", "有效槓桿", "隱含波動率", "內含價值", "時間價值" };

	// Sizes the list to the total height of its items so it does not scroll on its own
	private void adjustListHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Before the list has been laid out getWidth() returns 0, so a first pass measures rows
		// against a zero width limit; the delayed call in addResultSections repeats the pass with
		// the real width.
		int totalWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A fresh row (null convertView) is built only to be measured; UNSPECIFIED height lets
			// it report its full wrapped height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(totalWidth,
					View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1; e.g. 8 rows of 40px with a 2px divider
		// give 320 + 7*2 = 334px. The delayed pass runs after setDivider(null), which makes the
		// divider height 0, so that pass adds only the rows.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		listView.invalidate();
	}

	private void setupActionBar() {
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM; passing it alone turns off the home, title and
		// other display flags so only actionBarView shows.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		// Must agree with the same check in onCreateView: index 3 inflates actionbar_normal_v2
		// with the text and left ids, other indexes use the simple layout with actionbar_title and
		// actionbar_left, so a mismatch leaves findViewById returning null.
		if (CommonInfo.stockIndex == 3) {
			TextView title = (TextView) actionBarView
					.findViewById(ViewIds.text);
			Button leftBtn = (Button) actionBarView
					.findViewById(ViewIds.left);
			leftBtn.setBackgroundResource(DrawableRes.btn_back_2);
			title.setTextColor(Color.WHITE);
			title.setText("試算結果");

			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back pops this fragment from the fragment back stack instead of finishing
					// the activity.
					getFragmentManager().popBackStack();
				}
			});
		} else {
			DratetoTextView actionbarTitle = (DratetoTextView) actionBarView
					.findViewById(ViewIds.actionbar_title);
			actionbarTitle.setTextSize(DisplayUtil.getScaledSize(activity, 20));
			actionbarTitle.setGravity(Gravity.CENTER);
			actionbarTitle.setText("試算結果");
			DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView
					.findViewById(ViewIds.actionbar_left);
			// The label comes from the messages loaded in onCreate; a missing BACK key gives an
			// empty label.
			leftButton.setText(layoutProperties.getProperty("BACK", ""));
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
		}
	}

	private void addResultSections(LayoutInflater inflater,
			ViewGroup linearLayout, String[] contentData) {
		for (int i = 0; i < contentData.length; i++) {
			// Each pass inflates one section, a title plus a list, and appends it to linearLayout
			// in label order.
			final View inflate = inflater.inflate(LayoutRes.include_smart_choose_stock_item, null);
			TextView title = ((TextView) inflate.findViewById(ViewIds.stock_item_title));
			int standardDP = (int) DisplayUtil.getScaledSize(activity, 12);
			
			final ListView listView = (ListView) inflate.findViewById(ViewIds.stock_item_listview);
			title.setText(contentData[i]);
			// Only on screens of density 1.0 or lower is the title given an explicit 12-unit
			// scaled pixel size; denser screens keep the layout's size.
			if (activity.getResources().getDisplayMetrics().density <= 1.0f){
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, standardDP);
			}
			// Section 0 shows basicValues under stockLabels; every later section shows
			// resultValues under resultLabels.
			listView.setAdapter(i == 0 ? new ResultAdapter(activity,basicValues,stockLabels) : new ResultAdapter(activity,resultValues,resultLabels));
			adjustListHeight(listView);
			listView.setOnItemClickListener(null);
			listView.setDivider(null);
			linearLayout.addView(inflate);
			// Measure again once the list has been laid out with its real width
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					adjustListHeight(listView);
				}
			}, 50);
			
		}
		linearLayout.invalidate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate so a recreated fragment shows the same results.
		outState.putStringArray("BasicData", basicValues);
		outState.putStringArray("CalculateResult", resultValues);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.layoutProperties = AppConfigHelper.getMessages(activity);
		this.stringProperties = AppConfigHelper.getConfig(activity);

		// On first creation the data comes from configBundle; after recreation the arrays saved by
		// onSaveInstanceState take over.
		if (savedInstanceState == null) {
			basicValues = configBundle.getStringArray("BasicData");
			resultValues = configBundle.getStringArray("CalculateResult");
		} else {
			basicValues = savedInstanceState.getStringArray("BasicData");
			resultValues = savedInstanceState.getStringArray("CalculateResult");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
					container, false);
		} else {
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,
					container, false);
		}
		setupActionBar();

		View content = inflater.inflate(LayoutRes.fragment_hot_stock_rank, container, false);
		LinearLayout linearLayout = (LinearLayout) content
				.findViewById(ViewIds.androidcht_ui_popular_stock_warrant_rank_content_list);
		// basicLabels has two entries, so two sections are added.
		addResultSections(inflater, linearLayout, basicLabels);
		return content;
	}

	class ResultAdapter extends BaseAdapter {

		private Context context;
		private String[] values;
		private String[] labels;

		public ResultAdapter(Context context, String[] values,String[] labels) {
			this.context = context;
			this.values = values;
			this.labels = labels;
		}

		@Override
		public int getCount() {
			// Row count follows the values array, while getView indexes labels by the same
			// position.
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is never reused; every call inflates a new row, which is also what
			// adjustListHeight relies on when it passes null.
			View v = li.inflate(LayoutRes.list_cht_ui_item1, null);
			TextView tv = (TextView) v
					.findViewById(ViewIds.androidcht_ui_listitem1_text);
			ImageView image = ((ImageView) v.findViewById(ViewIds.androidcht_ui_listitem1_image));
			// The item layout's image is hidden so a row shows only the label, a full-width colon
			// and the value.
			image.setVisibility(View.GONE);
			tv.setText(labels[position] + "：" + values[position]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 14));
			tv.setTextColor(Color.BLUE);
			return v;
		}
	}
}
