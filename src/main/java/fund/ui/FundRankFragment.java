/*
 * Shows a list of six ranking periods under a domestic/foreign toggle. Tapping a period opens the
 * rank result screen through the event manager, passing the chosen market and the period index. It
 * reuses the query layout, making its description and left page visible. It calls
 * functionHost.start2 before each navigation and functionHost.release when its view is destroyed.
 */
package fund.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListHelper;
import com.drateto.variable.utility.DisplayUtil;

public class FundRankFragment extends BaseStockFragment {
	private View contentView;
	private String[] periods;
	private Button domesticButton;
	private Button foreignButton;
	/**
	 * 0 means domestic and 1 means foreign. onCreate resets it to 0, but it survives view
	 * recreation, and the initial button styling reads it.
	 */
	int countryType;
	/**
	 * A size in sp, converted to pixels wherever text or icon sizes are set.
	 */
	int textSize = 13;
	private ListView periodList;
	private TextView descriptionView;
	private LinearLayout leftPageLayout;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Row order matters: a row's index is sent as RankPageNum.
		periods = new String[]{"一個月", "三個月", "六個月", "一年", "兩年", "三年"};
		countryType = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(LayoutRes.fundation_query_layout, container, false);
		domesticButton = contentView.findViewById(ViewIds.left_bt);
		domesticButton.setText("國內");
		// An sp value converted to pixels and set with the pixel unit. The int cast truncates any
		// fraction.
		domesticButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, textSize));
		foreignButton = contentView.findViewById(ViewIds.right_bt);
		foreignButton.setText("國外");
		foreignButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, textSize));

		// The selected market's button gets #192024 and the other gets #0F1315, so a recreated
		// view shows the last choice.
		if (countryType == 0) {
			FondationListHelper.styleButton(domesticButton, Color.parseColor("#192024"));
			FondationListHelper.styleButton(foreignButton, Color.parseColor("#0F1315"));
		} else {
			FondationListHelper.styleButton(domesticButton, Color.parseColor("#0F1315"));
			FondationListHelper.styleButton(foreignButton, Color.parseColor("#192024"));
		}
		domesticButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the market that is already selected returns early, without restyling.
				if (countryType == 0) {
					return;
				}
				countryType = 0;
				FondationListHelper.styleButton(domesticButton, Color.parseColor("#192024"));
				FondationListHelper.styleButton(foreignButton, Color.parseColor("#0F1315"));
			}
		});
		foreignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countryType == 1) {
					return;
				}
				countryType = 1;
				FondationListHelper.styleButton(domesticButton, Color.parseColor("#0F1315"));
				FondationListHelper.styleButton(foreignButton, Color.parseColor("#192024"));
			}
		});

		descriptionView = contentView.findViewById(ViewIds.item_description);
		// The shared query layout needs these views turned visible for this screen.
		descriptionView.setVisibility(View.VISIBLE);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, textSize));
		leftPageLayout = contentView.findViewById(ViewIds.leftPage);
		leftPageLayout.setVisibility(View.VISIBLE);
		periodList = contentView.findViewById(ViewIds.listview);
		periodList.setAdapter(new PeriodAdapter(activity, periods));
		periodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs before every navigation to the result screen; onDestroyView later calls
				// release on the same host.
				functionHost.start2();

				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "FondationQueryRankResultFrame");
				Bundle configBundle = new Bundle();
				// Maps the internal 0/1 to 1/2, so foreign (1) is sent as CountryType 2.
				configBundle.putInt("CountryType", countryType == 0 ? 1 : 2);
				// The tapped row index 0 to 5, following the periods array; for example, the
				// one-year row sends 3.
				configBundle.putInt("RankPageNum", position);
				bundle.putBundle("Config", configBundle);
				functionHost.attachFragment(bundle, 0, getParentFragment());

			}
		});
		return contentView;
	}

	/**
	 * Renders each period name as a row with a right arrow; the first and last rows get shaped
	 * backgrounds.
	 */
	private class PeriodAdapter extends BaseAdapter {
		Context context;
		String[] periodNames;

		public PeriodAdapter(Context context, String[] periods) {
			this.context = context;
			this.periodNames = periods;
		}

		@Override
		public int getCount() {
			return periodNames.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated every time and convertView is ignored, so a reused row
			// cannot carry the first or last row's background into a middle row.
			convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.fundation_listview_item, parent, false);
			TextView item_title = convertView.findViewById(ViewIds.item_title);
			item_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.spToPx(activity, textSize));
			TextView item_type = convertView.findViewById(ViewIds.item_type);
			item_type.setVisibility(View.GONE);
			ImageView itme_shape = convertView.findViewById(ViewIds.itme_shape);
			itme_shape.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_arrow_right_white));
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itme_shape.getLayoutParams();
			// The arrow icon is sized to 20 sp square, with a 3 sp right margin.
			layoutParams.height = (int) DisplayUtil.spToPx(activity, 20);
			layoutParams.width = (int) DisplayUtil.spToPx(activity, 20);
			layoutParams.rightMargin = (int) DisplayUtil.spToPx(activity, 3);
			item_title.setText(periodNames[position]);
			// Only the first and last rows get a custom background; middle rows keep the layout's
			// own.
			if (position != 0 && position != periodNames.length - 1) {
				return convertView;
			}
			// Row 0 uses the pressed search-tab shape and the last row uses the bottom list shape,
			// both tinted #192024. In a one-row list, row 0 is both first and last and takes the
			// row-0 shape.
			GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable((position == 0) ? DrawableRes.tab_common_search_view_v2_pressed : DrawableRes.fondation_listview_down_shape);
			drawable.setColor(Color.parseColor("#192024"));
			// The row is not attached yet, so getRootView returns the inflated row itself, and the
			// background lands on its root ConstraintLayout.
			ConstraintLayout constraintLayout = (ConstraintLayout) convertView.getRootView();
			constraintLayout.setBackground(drawable);
			return convertView;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the function host when the view goes away, after the base class teardown.
		functionHost.release();
	}
}
