/*
 * Row adapter for a list of STKItem entries, showing the code and name with an add icon, a related
 * button and an arrow. The owner pushes data through updateItems and then calls
 * notifyDataSetChanged. updateItems drops items without alert support when the bundle flag
 * IsFromAlertSetting is set. Column widths are computed once in the constructor from the screen
 * width. A row tap records the item's code as recent, then either passes the item to the static
 * listener or, when none is set, dismisses all popups.
 */
package app.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class CustomItemAdapter extends BaseAdapter {

	private final boolean enabled = false;
	private final String tag = "CustomItemAdapter";

	private Bundle args;
	private IFunction function;
	private Activity activity;
	private Properties strings;

	private ArrayList<STKItem> items;
	/**
	 * Static, so one listener is shared by every adapter instance. It is set through setListener
	 * and cleared once onItemSelected returns true.
	 */
	private static StockSelectListener listener;
	
	private int state = 0;

	private boolean loaded = false;
	private Handler handler = new Handler();

	private int itemHeight, codeWidth, iconWidth, nameWidth;

	public CustomItemAdapter(Activity origin, IFunction feature, Bundle data) {
		activity = origin;
		function = feature;
		args = data;
		// Same split as the group pager; for example, 990px usable gives code 247, icon 90 and
		// name 653 at density 3.
		int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
		itemHeight = DisplayUtil.dpToPx(activity, 48);
		codeWidth = totalWidth / 4;
		iconWidth = DisplayUtil.dpToPx(activity, 30);
		nameWidth = totalWidth - codeWidth - iconWidth;
		
		strings = AppConfigHelper.getMessages(activity);
	}
	
	public static void setListener(StockSelectListener listener) {
		CustomItemAdapter.listener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return (items.get(index));
	}

	@Override
	public long getItemId(int index) {
		return (index);
	}

	@Override
	public View getView(final int index, View contentView, ViewGroup rootView) {
		View itemView;
		ViewHolder holder;

		// A new row is inflated and sized once, and its holder is kept in the tag. A recycled row
		// reuses that holder and only has its content reset below.
		if (contentView == null) {
			holder = new ViewHolder();
			itemView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, rootView, false);
			itemView.getLayoutParams().height = itemHeight;

			holder.addIcon = (ImageView) itemView.findViewById(ViewIds.add_custom);
			holder.addIcon.getLayoutParams().width = iconWidth;
			holder.addIcon.getLayoutParams().height = iconWidth;

			holder.codeView = (TextView) itemView.findViewById(ViewIds.code);
			holder.codeView.getLayoutParams().width = codeWidth;
			holder.codeView.getLayoutParams().height = itemHeight;
			holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

			holder.nameView = (TextView) itemView.findViewById(ViewIds.name);
			holder.nameView.getLayoutParams().width = nameWidth;
			holder.nameView.getLayoutParams().height = itemHeight;
			holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

			holder.relatedButton = (DratetoButton) itemView.findViewById(ViewIds.interrelated);
			// 12dp for the text plus 10dp on each side, so 32dp in total.
			holder.relatedButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12) + DisplayUtil.dpToPx(activity, 10) * 2;
			holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.itemTextColor));
			holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			holder.relatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
			holder.relatedButton.setText(strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

			holder.arrowIcon = (ImageView) itemView.findViewById(ViewIds.arrow);

			itemView.setTag(holder);
		}
		else {
			itemView = contentView;
			holder = (ViewHolder) itemView.getTag();
		}

		// Clears the state a recycled row may carry from its previous item before this item's
		// values are applied.
		holder.addIcon.setBackgroundResource(0);
		holder.codeView.setText("");
		holder.nameView.setText("");
		holder.relatedButton.setVisibility(View.GONE);

		if ( ((STKItem) getItem(index)).marketType != null && (((STKItem) getItem(index)).marketType.equals("01") || ((STKItem) getItem(index)).marketType.equals("02")
				|| ((STKItem) getItem(index)).marketType.equals("ZZ")))
			holder.relatedButton.setVisibility(View.VISIBLE);

		// In the invest-add flow the arrow is hidden unless the item's type is in the
		// comma-separated WARRANT_ITEM config, or its marketType is 01 or 02 with a type other
		// than ZZ.
		if (args.getBoolean("FromInvestAdd")) {
			holder.arrowIcon.setVisibility(View.INVISIBLE);
			String[] WarrantItem = AppConfigHelper.getConfig(activity).getProperty("WARRANT_ITEM").split(",");
			String type = ((STKItem) getItem(index)).type;
			boolean match = false;
			for (int i = 0; i < WarrantItem.length; i++)
				if (WarrantItem[i].equals(type)) {
					match = true;
					holder.arrowIcon.setVisibility(View.VISIBLE);
					break;
				}
			if (!match)
				if (((STKItem) getItem(index)).marketType != null
						&& ((((STKItem) getItem(index)).marketType.equals("01") && !((STKItem) getItem(index)).type.equals("ZZ")) || (((STKItem) getItem(index)).marketType
								.equals("02") && !((STKItem) getItem(index)).type.equals("ZZ"))))
					holder.arrowIcon.setVisibility(View.VISIBLE);
		}

		// The add icon gets its drawable but stays invisible.
		holder.addIcon.setBackgroundResource(DrawableRes.btn_add);
		holder.addIcon.setVisibility(View.INVISIBLE);

		// 指定商品資訊
		DisplayUtil.setFitText(holder.codeView, ((STKItem) getItem(index)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemTextColor));
		DisplayUtil.setFitText(holder.nameView, ((STKItem) getItem(index)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemTextColor));

		// The listener captures index and reads getItem at click time, so it uses whatever list is
		// current when the tap happens.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfigHelper.recordRecentItem(activity, ((STKItem) getItem(index)).code);
				if (listener != null) {
					// The item's market type, code, name and type are copied into an
					// AlertItemInfo. When onItemSelected returns true, the shared listener is set
					// to null and later taps from any adapter only dismiss popups.
					STKItem item = ((STKItem) getItem(index));
					AlertItemInfo alertItem = new AlertItemInfo();
					alertItem.marketType = item.marketType;
					alertItem.code = item.code;
					alertItem.name = item.name;
					alertItem.type = item.type;
					// 釋放記憶體
					if (listener.onItemSelected(item, alertItem, index))
						listener = null;
				}
				else
					PopupHelper.dismissAll();
			}
		});

		holder.relatedButton.setVisibility(View.INVISIBLE);

		return (itemView);
	}

	/**
	 * The old list is cleared first. Null data leaves items null, so getCount returns 0 and the
	 * list shows no rows.
	 */
	public void updateItems(ArrayList<STKItem> data) {
		if (items != null)
			items.clear();
		if (data == null) {
			items = null;
		}
		else {
			items = new ArrayList<STKItem>();

			// The flag is read once per update. Each entry is either copied in order or, in
			// alert-setting mode, kept only if StockAppUtils.isAlertSupported accepts it.
			final boolean IsFromAlertSetting = args.getBoolean("IsFromAlertSetting");
			for (int i = 0; i < data.size(); i++) {
				if (IsFromAlertSetting)
					if ( StockAppUtils.isAlertSupported(activity, data.get(i)) )
						items.add(data.get(i));
					else
						;
				else
					items.add(data.get(i));
			}
		}
	}

	private class ViewHolder { 
		ImageView addIcon;
		TextView codeView;
		TextView nameView;
		DratetoButton relatedButton;
		ImageView arrowIcon;
	}

	private Runnable pendingTask = new Runnable() {
		@Override
		public void run() {
			// With state 4 and nothing loaded, it resets state and shows a no-match toast.
			// Otherwise, when nothing is loaded yet or state is 4, it opens the trade view with
			// the shared listener, marks loaded and resets state.
			if (state == 4 && !loaded) {
				state = 0;
				ToastUtil.showMessage(activity, strings.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
			}
			else if(!loaded || (state == 4 && loaded)){
				PopupHelper.showTradeView(activity, function, args, listener);
				loaded = true;
				state = 0;
			}
		}
	};
	
}
