package com.drateto.function;

import app.settings.LayoutIds;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import app.events.SettingsStore;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.navigation.StockAppUtils;
import app.plugin.StatusQuery;
import app.prefs2.EncryptedPreferences;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoTextView;
import favorite.FinanceSpeaker;
import app.ui.colors.ThemeColors;
import ui.fingerprint.FingerprintHelper;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
	private String groupId;
	private String[] columnNames;
	private Handler uiHandler;
	private ScrollerCompat scroller;
	private FinanceListExpanableListView listView;
	private FinanceSpeaker customListAdapter;
	private String[] internationalNames;
	private String[] internationalCodes;
	private ImageView upArrow;
	private ImageView downArrow;
	private int listPosition;
	private Bundle groupNames;
	private Bundle arguments;
	private String selectedCode;
	private String hotTabName;
	private String[] itemCodes;
	private Bundle checkedStates;
	private String[] customKeys;
	private String[][] customRows;
	private int defaultTabColor;
	private String[] allStockKeys;
	private View tabView;
	private View actionBarView;
	private ArrayList<STKItem> stockItems;
	private ArrayList<STKItem> allItems22;
	private CustomDialog backDialog;
	private int columnWidth;
	private HorizontalScrollView headerFrame;
	private final int headerColumns;
	private final int headerRows;
	private boolean descUp;
	private boolean type;
	private String sortField;
	private boolean onlyUpdateInactiveTab;
	private boolean selected;
	private boolean customTab2;
	private boolean IsOption;
	private int selectedIndex;
	private boolean editMode;
	String[] groupCodes;
	String[] groupNamesList;
	private boolean interceptBack;
	private ResponseHandler pushListener;
	private Handler uiHandler2;
	private Handler backgroundHandler;
	private Handler customListHandler;
	private Handler customCountHandler;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Two-level list adapter. In "Custom" mode each group is a key from customKeys, with its
	 * children in the "PUSH_DATA" bundle of SettingsStore.extras. Otherwise each group is one
	 * STKItem from items and there are no children.
	 */
	private class StockListAdapter extends BaseExpandableListAdapter {
		private ArrayList<STKItem> items;

		public void setItems(ArrayList<STKItem> items) {
			this.items = items;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// This has no null guard. It relies on getChildrenCount returning 0 when "PUSH_DATA"
			// or the group's list is absent, so that no child position is ever requested then.
			return SettingsStore.extras.getBundle("PUSH_DATA").getParcelableArrayList(customKeys[groupPosition])
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Each child is a Bundle with "TYPE", "MESSAGE", "MONTH", "DAY", "HOUR", "MINUTE" and
			// "SECOND" strings.
			Bundle c = (Bundle) getChild(groupPosition, childPosition);
			final AlertItemHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				holder = new AlertItemHolder();
				holder.nameView = convertView.findViewById(ViewIds.text_alert_name);
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.nameView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				RelativeLayout.LayoutParams layoutname = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
				// The name column is 1.25 column widths minus the delete icon's size, so the name
				// and icon together fill 1.25 columns. For example, with columnWidth 200 and an
				// icon of 40 px, the name is 250 - 40 = 210 px wide.
				layoutname.width = (int) (columnWidth * 1.25 - DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size)));
				layoutname.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.nameView.setLayoutParams(layoutname);
				RelativeLayout.LayoutParams layoutpic = (RelativeLayout.LayoutParams) ((ImageView) convertView
						.findViewById(ViewIds.ic_alert_delete)).getLayoutParams();
				layoutpic.width = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
				layoutpic.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
				((ImageView) convertView.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(layoutpic);

				holder.statusView = convertView.findViewById(ViewIds.text_alert_status);
				holder.statusView.setGravity(Gravity.LEFT);
				holder.statusView
						.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.statusView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				LinearLayout.LayoutParams layoutstatus = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
				// Status and date are each 2.75 columns wide. Together with the 1.25-column name
				// cell, this gives a row of 4 columns.
				layoutstatus.width = (int) (columnWidth * 2.75);
				layoutstatus.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.statusView.setLayoutParams(layoutstatus);
				holder.dateView = convertView.findViewById(ViewIds.text_alert_date);
				holder.dateView.setGravity(Gravity.LEFT);
				holder.dateView.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.dateView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				// This reads statusView's params object, not dateView's. The width and height set
				// below therefore also land on the status view's params.
				LinearLayout.LayoutParams layoutdate = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
				layoutdate.width = (int) (columnWidth * 2.75);
				layoutdate.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.dateView.setLayoutParams(layoutdate);

				convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity),
						(int) DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_data_height))));
				convertView.setTag(holder);
			} else {
				holder = (AlertItemHolder) convertView.getTag();
			}
			// The tag "group_child", for example "2_5", marks which row a recycled view currently
			// shows.
			holder.nameView.setTag(groupPosition + "_" + childPosition);
			holder.statusView.setTag(groupPosition + "_" + childPosition);

			// Text is cleared before it is refilled, so a recycled view never briefly shows the
			// previous row's values.
			holder.nameView.setText("");
			holder.nameView.invalidate();
			holder.statusView.setText("");
			holder.statusView.invalidate();
			holder.nameView.setText(StockAppUtils.getMailCenterName(activity, c.getString("TYPE")));

			holder.nameView.invalidate();
			convertView.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
			convertView.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// what=5 tells uiHandler2 the name cell was tapped. arg1 and arg2 carry the
					// group and child position.
					msg.what = 5;
					msg.arg1 = groupPosition;
					msg.arg2 = childPosition;
					uiHandler2.sendMessage(msg);
				}
			});

			convertView.findViewById(ViewIds.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
			holder.statusView.setText(String.format("%s", c.getString("MESSAGE")));
			// This formats as "MM/DD hh:mm:ss" from the separate bundle fields. A missing field
			// prints as "null".
			holder.dateView.setText(String.format("%s/%s %s:%s:%s", c.getString("MONTH"), c.getString("DAY"), c.getString("HOUR"),
					c.getString("MINUTE"), c.getString("SECOND")));
			convertView.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// what=13 tells uiHandler2 the message cell was tapped. It uses the same group
					// and child arguments as the name cell.
					msg.what = 13;
					msg.arg1 = groupPosition;
					msg.arg2 = childPosition;
					uiHandler2.sendMessage(msg);
				}
			});
			holder.statusView.invalidate();
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Only "Custom" mode has children. Every other mode is a flat list of groups.
			if (configBundle.getBoolean("Custom")) {
				Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
				if (pushData != null) {
					ArrayList<Bundle> group = pushData.getParcelableArrayList(customKeys[groupPosition]);
					if (group != null)
						return group.size();
				}
				return 0;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (configBundle.getBoolean("Custom")) {
				Bundle arguments2;
				// With no arguments this returns an empty Bundle. That keeps group views from
				// receiving null, although getGroupCount reports 0 in that case.
				if (arguments == null)
					arguments2 = new Bundle();
				else
					arguments2 = arguments.getParcelable(customKeys[groupPosition]);
				return arguments2;
			}
			STKItem returnSTKItem;
			// A placeholder STKItem is returned when no items are set, so callers always get a
			// non-null group.
			if (items == null) {
				returnSTKItem = new STKItem();
				return returnSTKItem;
			}
			returnSTKItem = items.get(groupPosition);
			return returnSTKItem;
		}

		@Override
		public int getGroupCount() {
			if (configBundle.getBoolean("Custom")) {
				// In "Custom" mode the group count is the number of entries in arguments, not the
				// length of customKeys.
				return arguments != null ? arguments.size() : 0;
			}
			return items != null ? items.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	};

	@Override
	public void releaseState() {
		super.releaseState();
		functionHost.setVisible(false);

		customTab2 = false;
		if (configBundle.getBoolean("Custom")) {
			CommonInfo.isCustomActive = false;
			if (customListAdapter != null) {
				customListAdapter.stop();
				customListAdapter.setItems(null);
			}
			if (allItems22 != null) {
				allItems22.clear();
			}
		}

		// This clears the custom flag shared in SettingsStore.extras, so other screens no longer
		// treat custom mode as active.
		SettingsStore.extras.putBoolean("IS_CUSTOM", false);
		cancelTelegramPublish();
		NetworkManager.getInstance().removePushListener(pushListener);
		if (backgroundHandler.hasMessages(0)) {
			backgroundHandler.removeMessages(0);
		}
		// removeCallbacksAndMessages(null) clears every pending message and runnable, including
		// what 0 removed just above.
		backgroundHandler.removeCallbacksAndMessages(null);
		if (checkedStates != null) {
			checkedStates.clear();
		}
		customCountHandler.removeCallbacksAndMessages(null);
		uiHandler2.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		customListHandler.removeCallbacksAndMessages(null);
		// These flags are restored to their initial state so the next show starts fresh.
		onlyUpdateInactiveTab = true;
		selected = true;
		headerFrame.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

		// 重置狀態
		if (customRows != null) {
			for (int i = 0; i < customRows.length; i++) {
				// Column 2 of each custom row holds a "NO"/"YES"-style marker, which is reset here
				// to "NO".
				customRows[i][2] = "NO";
			}
		}
		editMode = true;
		functionHost.onStop2();
	}

	@Override
	public void resetStatusRows() {
		super.resetStatusRows();
		if (customRows != null) {
			for (int i = 0; i < customRows.length; i++) {
				customRows[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back press while descUp is set only collapses the panel, by scrolling back
			// 3/4 of the screen width over 1.5 s. The page is left only on a later press.
			if (descUp) {
				descUp = !descUp;
				upArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
				scroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4), 0, 1500);
				// On API 17 and later the list is redrawn so the rows pick up the scrolled
				// position.
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				}
				return true;
			}
			cancelTelegramPublish();
			// Pending UI work is dropped before goBack so queued messages do not run against a
			// page that is closing.
			uiHandler2.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
			customListHandler.removeCallbacksAndMessages(null);
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches to tab index. The index must be valid for columnNames, or for the HOT_SUB arrays,
	 * or for internationalCodes, depending on the mode. This always returns true.
	 */
	public boolean sSelect(int index) {

		if (checkedStates != null) {
			checkedStates.clear();
		}
		if (this.configBundle.getBoolean("Custom", false)) {
			IsOption = false;
			cancelTelegramPublish();
			String n = columnNames[index];
			groupId = n;
			// The chosen group is stored per product and user, so it is restored on the next
			// visit.
			SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.productId + "_" + CommonInfo.userId, groupId);
			((TextView) actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
			EncryptedPreferences b1 = new EncryptedPreferences(activity);
			b1.initDefault();
			if (index == 0) {
				b1.putInt(PrefKeys.CUSTOM_TAB_SCROLL, 0);
			} else {
				// This saves an approximate tab-strip scroll offset of name length × (index − 1) ×
				// 14 scaled px. For example, a 4-character name at index 3 gives 4 × 2 × 14 = 112
				// scaled units.
				b1.putInt(PrefKeys.CUSTOM_TAB_SCROLL,
						(int) (groupNames.getString(groupId).length() * (index - 1) * DisplayUtil.scaleSize(activity, 14)));
			}

			customKeys = resourceStore.getResources(activity).getStringArray(groupId);
			allStockKeys = customKeys;
			type = false;
			listView.setPullDownEnable(false);
			loadGroupItems();
			requestQuotes(true);
			if (backDialog != null && backDialog.isShowing()) {
				backDialog.dismiss();
			}
			updateSortArrow(null);

		} else if (this.configBundle.getBoolean("Hot", false)) {
			hotTabName = this.configBundle.getString("HotTab");
			Bundle f = new Bundle();
			f.putString("FunctionType", "EventManager");
			// HOT_SUB_Code and HOT_SUB_Name are parallel comma lists. The index selects the same
			// position in both.
			groupCodes = defaultStrings.getProperty("HOT_SUB_Code").split(",");
			groupNamesList = defaultStrings.getProperty("HOT_SUB_Name").split(",");
			Bundle sf = new Bundle();
			// The market type is "HT", then the hot tab name, then the sub-code.
			sf.putString("MarketType", "HT" + hotTabName + groupCodes[index]);
			sf.putString("FunctionName", groupNamesList[index]);
			sf.putString("HotTab", hotTabName);
			sf.putBoolean("Hot", true);
			f.putString("FunctionEvent", "FinanceListManager");
			f.putBundle("Config", sf);
			// This is set after the put into f. It still takes effect because f holds the same
			// Bundle object sf.
			sf.putBoolean("Back", false);
			functionHost.loadState(f);
		} else {
			selectedIndex = index;

			EncryptedPreferences b3 = new EncryptedPreferences(activity);
			b3.initDefault();
			b3.putInt("INTERNATION_TAB_INDEX", selectedIndex);

			// Each tab's views are found by tag: "tabindex1"+i is the label and "tabindex2"+i is
			// the underline. Only the selected tab is highlighted and underlined.
			for (int i = 0; i < this.internationalNames.length; i++) {
				if (i == index) {
					((TextView) (tabView.findViewWithTag("tabindex1" + i))).setTextColor(0xFF01ABFB);
					tabView.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);

				} else {
					((TextView) (tabView.findViewWithTag("tabindex1" + i))).setTextColor(defaultTabColor);
					tabView.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);

				}
			}

			functionHost.start2();
			Bundle f = new Bundle();
			f.putString("FunctionType", "EventManager");
			Bundle sf = new Bundle();
			sf.putString("MarketType", internationalCodes[index]);
			sf.putString("FunctionName", internationalNames[index]);
			sf.putBoolean("Internation", true);
			sf.putInt("tabIndex", selectedIndex);
			// Code "0502" additionally sets the "Global" flag.
			if (internationalCodes[index].equals("0502")) {
				sf.putBoolean("Global", true);
			}
			f.putString("FunctionEvent", "FinanceListManager");
			sf.putBoolean("Back", false);
			f.putBundle("Config", sf);
			functionHost.loadState(f);
		}
		return true;

	}

	@Override
	public boolean shouldInterceptBack() {
		return interceptBack;
	}

	@Override
	public void cleanupOnHide() {
		super.cleanupOnHide();
		if (backgroundHandler.hasMessages(0)) {
			backgroundHandler.removeMessages(0);
		}
		backgroundHandler.removeCallbacksAndMessages(null);
		if (checkedStates != null) {
			checkedStates.clear();
		}
		// The fingerprint helper is disabled on hide unless customTab2 is set.
		if (!customTab2) {
			FingerprintHelper.getInstance().setEnabled(false);
		}
	}

	private class AlertItemHolder {
		DratetoTextView nameView;
		DratetoTextView statusView;
		DratetoTextView dateView;
	};

}
