/*
 * Shows a list of type names, one row each, and opens a full-screen PopupWindow of type entries
 * when a row is clicked. The constructor splits the alert market codes and names into parallel
 * arrays. For each market it reads the comma-separated type names and codes from the app config
 * under "<code>_Name" and "<code>_Code". It also collects the custom list names from the
 * activity's presenter. setPosition chooses the market; setItems and setCodes replace the shown
 * names and, for the futures or options market, the stored type row that a later click passes to
 * createPopup.
 */
package app.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.customlist.CustomListService;
import app.events.FunctionListener;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.ui.colors.ThemeColors;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.Properties;

public class TypeItemAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private final boolean isDebug = false;
	private final String tag = "TypeItemAdapter";
	/**
	 * These two literals are compared with marketNames[position]; only for these two markets do
	 * setItems and setCodes overwrite the stored type rows.
	 */
	private final String futuresName = "期貨";
	private final String optionsName = "選擇權";
	private String[] items;
	private String[] customListNames;
	private Activity mActivity;
	/**
	 * Index into marketCodes, marketNames, typeNames and typeCodes; starts at 0 and changes only
	 * through setPosition.
	 */
	private int position = 0;
	private String[] marketNames;
	/**
	 * Holds the last popup created; the click handler checks it so that a click while it is
	 * showing opens nothing new.
	 */
	private PopupWindow popup = null;
	/**
	 * Set to true by setItems or setCodes when the current market is the options market, and
	 * passed to each popup created after that.
	 */
	private boolean isOptionType = false;
	private int itemHeight;
	private int arrowSize;
	private int textWidth;
	private IFunction function;
	private Bundle arguments;
	private String[] marketCodes;
	/**
	 * Rows parallel to marketCodes: row i holds market i's type names (typeNames) or codes
	 * (typeCodes), split on commas.
	 */
	private String[][] typeNames;
	private String[][] typeCodes;
	private View anchorView;
	/**
	 * Popups are shown from a message on the main looper so the show runs on the UI thread after
	 * the click handler has returned; the y offset of the status bar height keeps the popup below
	 * it, and without an anchor the activity's decor view supplies the window token.
	 */
	private Handler dismissHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (anchorView != null) {
				popup.showAtLocation(anchorView, 0, 0, DisplayUtil
						.getStatusBarHeight(mActivity));
			} else {
				View root = mActivity.getWindow().getDecorView();
				popup.showAtLocation(root, 0, 0, DisplayUtil.getStatusBarHeight(mActivity));
			}
		}
	};

	public TypeItemAdapter(Activity activity, IFunction function,
			View anchorView, Bundle arguments) {

		// Example at 3 px per dp on a 1080 px screen: itemHeight 144, arrowSize 48, textWidth 1080
		// - 48 - 4 * 15 = 972 px.
		this.itemHeight = DisplayUtil.dpToPx(activity, 48);
		this.arrowSize = DisplayUtil.dpToPx(activity, 16);
		this.textWidth = ((int) (DisplayUtil.getScreenWidth(activity) - this.arrowSize - 4.0F * DisplayUtil
				.dpToPx(activity, 5)));

		// Element 0 holds the market codes and element 1 the matching names, so after splitting,
		// index i in both refers to the same market.
		String[] marketInfo = StockAppUtils.getAlertMarketCodeArrays(activity,
				arguments.getBoolean("IsFromAlertSetting"));
		this.mActivity = activity;
		this.function = function;
		this.arguments = arguments;
		this.anchorView = anchorView;
		this.marketCodes = marketInfo[0].split(",");
		this.marketNames = marketInfo[1].split(",");

		// Loaded before the loop below, which needs a "_Name" and a "_Code" key for every market;
		// a missing key makes getProperty return null and the split throws.
		properties = AppConfigHelper.getConfig(activity);

		CustomListService customListService = null;
		// The presenter is taken only when the activity implements IFunction; its list names are
		// then copied into an array.
		if ((activity instanceof IFunction)) {
			customListService = ((IFunction) activity).getPresenter();
		}
		ArrayList<String> listNames = customListService.getListNames(
				activity, EnumSet.CustomListType.ALL);
		this.customListNames = listNames.toArray(new String[listNames
				.size()]);
		int customListCount = this.customListNames.length;
		int marketCount = this.marketCodes.length;
		this.typeNames = new String[marketCount][];
		this.typeCodes = new String[marketCount][];
		for (int index = 0; index < marketCount; index++) {
			this.typeNames[index] = this.properties.getProperty(this.marketCodes[index] + "_Name").split(
					",");
			this.typeCodes[index] = this.properties.getProperty(this.marketCodes[index] + "_Code").split(
					",");
		}
	}

	/**
	 * With no items set yet the list reports zero rows, so it shows nothing until setItems is
	 * called.
	 */
	public int getCount() {
		if (this.items == null)
			return 0;
		return this.items.length;
	}

	public Object getItem(int index) {
		return this.items[index];
	}

	public long getItemId(int index) {
		return index;
	}

	/**
	 * Reuses the row and its ViewHolder when convertView is given; otherwise inflates the row,
	 * fixes its height, text width and arrow size, and keeps the holder in the view's tag.
	 */
	public View getView(final int itemPosition, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mActivity.getLayoutInflater().inflate(
					LayoutRes.item_common_type_v2, parent, false);
			convertView.getLayoutParams().height = this.itemHeight;
			holder.nameText = ((TextView) convertView
					.findViewById(ViewIds.name));
			holder.nameText.getLayoutParams().width = this.textWidth;
			holder.nameText.getLayoutParams().height = this.itemHeight;
			holder.arrowImage = ((ImageView) convertView
					.findViewById(ViewIds.arrow));
			holder.arrowImage.getLayoutParams().width = this.arrowSize;
			holder.arrowImage.getLayoutParams().height = this.arrowSize;

			holder.nameText.setGravity(16);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing first drops the previous item's label from a recycled row before the new label
		// is fitted to textWidth at 16dp.
		holder.nameText.setText("");
		DisplayUtil.setTitleLabelText(holder.nameText, (String) getItem(itemPosition),
				this.textWidth, DisplayUtil.dpToPx(this.mActivity, 16),
				SkinUtility.getSkinColor(ThemeColors.TEXT_HIGHLIGHT));

		// A new listener on each bind captures this row's itemPosition as the selected index,
		// while the codes and names come from the type row of the adapter's current market.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				if ((TypeItemAdapter.this.popup != null)
						&& (TypeItemAdapter.this.popup.isShowing()))
					return;
				TypeItemAdapter.this.popup = TypeItemAdapter.this
						.createPopup(TypeItemAdapter.this.mActivity,
								TypeItemAdapter.this.function,
								TypeItemAdapter.this.arguments,
								TypeItemAdapter.this.typeCodes[TypeItemAdapter.this.position],
								TypeItemAdapter.this.typeNames[TypeItemAdapter.this.position],
								itemPosition, TypeItemAdapter.this.isOptionType);
				// Only queues the show; dismissHandler runs it after createPopup has already
				// stored the new window in popup.
				TypeItemAdapter.this.dismissHandler
						.sendMessage(TypeItemAdapter.this.dismissHandler
								.obtainMessage(0));
			}
		});
		return convertView;
	}

	/**
	 * The window first gets an interrelated view as content, which is then replaced by the type
	 * list built from codes, names and selectedIndex; the -1 sizes fill the parent and the final
	 * true makes it focusable.
	 */
	public PopupWindow createPopup(final Activity activity,
			IFunction function, Bundle bundle,
			String[] codes, String[] names,
			int selectedIndex, boolean optionType) {
		DisplayUtil.getScreenHeight(activity);

		DisplayUtil.getStatusBarHeight(activity);

		final PopupWindow popupWindow = new PopupWindow(
				new CommonInterrelatedView(activity, function,
						bundle, null).getView(), -1, -1, true);

		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(false);

		final View popupView = new CommonTypeListView2(activity,
				function, bundle, codes,
				names, selectedIndex, optionType).getView();

		// A 1x1 bitmap gives the window a background drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(
				activity.getResources(), Bitmap
						.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		popupWindow.setSoftInputMode(48);

		popupWindow.setContentView(popupView);

		// Back closes only when CommonTypeListView2.handleBackPress returns true; it then runs the
		// registered close callback, if one is set, before it dismisses and hides the keyboard.
		popupView.findViewById(ViewIds.actionbar_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View clickedView) {
						if (CommonTypeListView2.handleBackPress()) {
							if (PopupHelper.getCloseCallback() != null) {
								PopupHelper.getCloseCallback().onClose();
							}
							popupWindow.dismiss();
							AppConfigHelper.hideKeyboardFor(activity,
									popupView);
						}
					}
				});

		// The icon closes under the same condition but does not run the close callback.
		popupView.findViewById(ViewIds.actionbar_icon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View clickedView) {
						if (CommonTypeListView2.handleBackPress()) {
							popupWindow.dismiss();
							AppConfigHelper.hideKeyboardFor(activity,
									popupView);
						}
					}
				});

		// Set again on every createPopup call, so the callback dismisses the popup built most
		// recently.
		PopupHelper
				.setAlternateCloseCallback(new FunctionListener() {
					public void onClose() {
						popupWindow.dismiss();
					}
				});
		return popupWindow;
	}

	/**
	 * Always replaces the shown items; for the futures or options market it also stores them as
	 * that market's type row, which the next popup receives.
	 */
	public void setItems(String[] itemNames) {
		this.items = itemNames;
		if ((this.marketNames[this.position].equals(futuresName))
				|| (this.marketNames[this.position].equals(optionsName))) {
			this.typeNames[this.position] = itemNames;
			if (marketNames[position].equals(optionsName)) {
				isOptionType = true;
			}
		}
	}

	/**
	 * Codes change only the stored row and only for the futures or options market; for other
	 * markets the config codes remain.
	 */
	public void setCodes(String[] itemCodes) {
		if ((this.marketNames[this.position].equals(futuresName))
				|| (this.marketNames[this.position].equals(optionsName))) {
			this.typeCodes[this.position] = itemCodes;
			if (marketNames[position].equals(optionsName)) {
				isOptionType = true;
			}
		}
	}

	/**
	 * Only stores the index; setItems, setCodes and later clicks read it from their next call
	 * onward.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	private class ViewHolder {
		TextView nameText;
		ImageView arrowImage;

		private ViewHolder() {
		}
	}
	
	private Properties properties;

}
