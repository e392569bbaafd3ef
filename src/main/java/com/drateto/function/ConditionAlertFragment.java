/*
 * Shows one stock item's price fields, lists the alert conditions stored on the server for that
 * item, and lets the user add one condition or delete the checked ones. Condition types come from
 * an XML file chosen by the item's market type plus type. The condition the user picks comes back
 * through onActivityResult, is parked in ConfigStrings static fields, and is applied to the form
 * in onActivityCreated. Each add or delete sends the whole remaining list as one string, in an
 * underscore-and-comma format when CommonInfo.isVip() and a 0x02/0x03-delimited format otherwise,
 * then re-requests the list. Network callbacks and pushes update views by posting codes 0–9 to the
 * handler.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import app.auth.PhoneStore;
import app.dialog.DialogHelper;
import app.events.ConfigStrings;
import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements StockObserver so that, in composite mode, onObserved receives WINDOW_CHANGE and
 * WINDOW_TOUCH notifications and turns them into handler messages 3 and 7.
 */
public class ConditionAlertFragment extends BaseStockFragment implements StockObserver {

	/**
	 * Holds the four row views found by tag. getView stores it as the row's tag so a recycled row
	 * skips the findViewWithTag lookups.
	 */
	public class ViewHolder {
		public DratetoCheckBox checkBox;
		public TextView nameText;
		public TextView valueText;
		public TextView countText;
	}

	/**
	 * Binds conditionList to the list rows. Selection is kept in the outer selectedItems Bundle,
	 * keyed by row position as a String, not in the row views, so it survives view recycling.
	 */
	public class AlertAdapter extends BaseAdapter {
		private int dataWidth;

		public AlertAdapter() {
			// Each new adapter starts with an empty selectedItems Bundle, so any earlier selection
			// is dropped. onCreateView builds one adapter per created view.
			selectedItems = new Bundle();

			// Four thirteenths of the screen width minus 8 dp. For example, if screenWidth returns
			// 1300 and dp(activity, 8) returns 24, then 1300 * 4 / 13 = 400 and 400 - 24 = 376.
			// The name and count columns use this width, and the value column uses three quarters
			// of it.
			dataWidth = (int) (DisplayUtil.screenWidth(activity) * 4.0F / 13.0F - DisplayUtil.dp(activity, 8));
		}

		// 列表的selected item是用bundle保存的，以position為key

		public boolean isSelected(int position) {
			// Only the presence of the position key counts. The stored boolean is not read.
			return selectedItems.containsKey(String.valueOf(position));
		}

		/**
		 * Returns the row's new state, true when it is now selected, so itemClickListener can pass
		 * the result straight to the checkbox.
		 */
		public boolean toggleSelection(int position) {

			if (selectedItems.containsKey(String.valueOf(position)))
				return deselect(position);
			else
				return select(position);

		}

		public boolean select(int position) {
			selectedItems.putBoolean(String.valueOf(position), true);
			return true;
		}

		public boolean deselect(int position) {
			selectedItems.remove(String.valueOf(position));
			return false;
		}

		public int getSelectedCount() {
			// The number of keys equals the number of checked rows. Callers enable the delete
			// button only while this is above zero.
			return selectedItems.size();
		}

		public int getCount() {
			// A null conditionList, which is the state before the first list response, gives an
			// empty list instead of failing.
			return conditionList == null ? 0 : conditionList.size();
		}

		public Object getItem(int position) {
			return conditionList == null ? null : conditionList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports 0. Nothing in this class reads item IDs.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item = null;
			View view = null;
			// A row is inflated only when there is no recycled view to reuse. The stage-3 layout
			// is used when CommonInfo.stockIndex is 3.
			if (convertView == null) {
				item = new ViewHolder();

				if (CommonInfo.stockIndex == 3) {
					view = activity.getLayoutInflater().inflate(
							R.layout.list_alert_notification_stage3, parent, false);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.list_alert_notification, parent, false);
				}

				item.checkBox = (DratetoCheckBox) view
						.findViewWithTag("ImageDelete");
				item.nameText = (TextView) view
						.findViewWithTag("TextConditionName");
				item.valueText = (TextView) view
						.findViewWithTag("TextConditionValue");
				item.countText = (TextView) view
						.findViewWithTag("TextConditionCount");

				// A clickable or focusable child in a ListView row would take the touch away from
				// the row. Turning both off lets the row's click reach itemClickListener, which
				// toggles the checkbox itself.
				item.checkBox.setClickable(false);
				item.checkBox.setFocusable(false);
				RelativeLayout.LayoutParams checkBoxParams = (RelativeLayout.LayoutParams) item.checkBox
						.getLayoutParams();
				checkBoxParams.width = (int) DisplayUtil.dp(activity, 25);
				checkBoxParams.height = (int) DisplayUtil.dp(activity, 25);
				item.checkBox.setLayoutParams(checkBoxParams);

				// Every row gets a fixed height of 48 dp, whatever the inflated layout declares.
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) DisplayUtil.dp(activity, 48)));

				view.setTag(item);
			} else {
				view = convertView;
				item = (ViewHolder) convertView.getTag();
			}

			// Each row is a Bundle with ConditionType, ConditionValue and ConditionCount, plus
			// ConditionDate in the non-VIP write path.
			Bundle bundle = (Bundle) getItem(position);

			// The checked state is set on every bind because a recycled row still shows the state
			// of whatever row it last displayed.
			item.checkBox.setChecked(selectedItems
					.containsKey(String.valueOf(position)));

			// The condition type code is looked up in itemNames, which loadConditionFile fills
			// from the XML. A code that is not in the file gives null text.
			DisplayUtil.setTextAndSize(
					item.nameText,
					itemNames.get(bundle.getString("ConditionType")),
					dataWidth,
					(int) DisplayUtil.dp(activity, 16));
			// The unit is appended only when the code has an entry in itemUnits. For example,
			// value "50" with unit "%" shows "50%" in a width of 376 * 3 / 4 = 282.
			if (itemUnits.containsKey(bundle.getString("ConditionType"))) {
				DisplayUtil.setTextAndSize(
						item.valueText,
						bundle.getString("ConditionValue")
								+ itemUnits.get(bundle.getString("ConditionType")),
						dataWidth * 3 / 4,
						(int) DisplayUtil.dp(activity, 16));
			} else {
				DisplayUtil.setTextAndSize(
						item.valueText,
						bundle.getString("ConditionValue"),
						dataWidth * 3 / 4,
						(int) DisplayUtil.dp(activity, 16));
			}

			// When the count equals the configured unlimited code, the unlimited label is shown.
			// Otherwise the count code is inserted into the ALERT_NOTIFICATION_COUNT format
			// string.
			if (bundle.getString("ConditionCount").equals(
					stringProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
				DisplayUtil.setTextAndSize(
						item.countText,
						layoutProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"),
						dataWidth,
						(int) DisplayUtil.dp(activity, 16));
			} else {
				DisplayUtil.setTextAndSize(
						item.countText,
						String.format(
								layoutProperties
										.getProperty("ALERT_NOTIFICATION_COUNT"),
								bundle.getString("ConditionCount")),
						dataWidth,
						(int) DisplayUtil.dp(activity, 16));
			}

			// 設定背景選擇後背景
			if (CommonInfo.stockIndex == 3) {
				view.findViewWithTag("ViewListItem")
						.setBackgroundResource(
								R.drawable.listview_select_center_bg_stage3);
			} else {
				// Outside stage 3 the row background depends on where the row sits. A single row
				// gets the full background; otherwise the first, last and middle rows each get
				// their own drawable. In stage 3 every row uses the center drawable.
				if (position == 0 && position == getCount() - 1) {
					view.findViewWithTag("ViewListItem").setBackgroundResource(
							R.drawable.listview_select_bg);
				} else if (position == 0) {
					view.findViewWithTag("ViewListItem").setBackgroundResource(
							R.drawable.listview_select_start_bg);
				} else if (position == getCount() - 1) {
					view.findViewWithTag("ViewListItem").setBackgroundResource(
							R.drawable.listview_select_end_bg);
				} else {
					view.findViewWithTag("ViewListItem").setBackgroundResource(
							R.drawable.listview_select_center_bg);
				}
			}



			return view;
		}
	}

	// ---------------- variable -----------------

	public interface AlertChangeListener {
		/**
		 * Called from handler message 0 with true when the list response held an entry for the
		 * current item, and false when it held none.
		 */
		public void onAlertChanged(boolean isAdd);
	}

	/**
	 * A static field, so one listener set through setConditionListener is shared by every instance
	 * of this fragment until it is replaced.
	 */
	private static AlertChangeListener conditionListener;

	private Listener primaryCallback, secondaryCallback;

	private View rootView;
	private View actionBarView;
	private View progressView;
	private View conditionValueView;

	private View subTitleShowView, subTitleAddView;
	private DratetoTextView priceText, updnPriceText, rangeText;
	private TextView conditionSelectText, countSelectText, conditionUnitText;

	private DratetoEditText conditionValueEdit;
	private Button conditionTimeButton, addButton, deleteButton, closeButton,
			joinButton;
	/**
	 * Field keys in a fixed order: index 0 drives the price view, 1 the up/down view and 2 the
	 * range view. The same array goes to collectChangedFields and is matched in handler cases 5
	 * and 8.
	 */
	private final String[] stkItemKeys = { "DEAL", "UPDN_PRICE", "RANGE" };

	/**
	 * The modeZero to modeTwo values are compared with panelStage in handler case 3. modeThree is
	 * also used as the message code that onObserved sends for a window change.
	 */
	private final int modeThree = 3,
			modeZero = 0,
			modeOne = 1,
			modeTwo = 2,
			modeFour = 4,
			modeFive = 5,
			modeSix = 6,
			modeSeven = 7,
			modeEight = 8,
			modeNine = 9;

	private CustomDialog countDialog;
	private View addAlertView, showAlertView;
	private LinearLayout.LayoutParams addAlertParams, showAlertParams;

	/**
	 * requestBundle is filled with the new condition's fields by joinClickListener and cleared by
	 * the delete callbacks. The request itself is built from strings, not from this bundle.
	 */
	private Bundle requestBundle, stageBundle;
	private Intent resultIntent;
	/**
	 * isOpen controls the panel that lists existing alerts and isOpenAdd controls the add form.
	 * Both are saved in onSaveInstanceState and restored in onCreate.
	 */
	private boolean isOpen = false, isOpenAdd = false;

	/**
	 * Set from a requestCode 1000 result and reset to RESULT_CANCELED in onActivityCreated.
	 */
	private int resultCode;

	private ListView listView;
	private AlertAdapter adapter;
	/**
	 * Replaced whole by handler message 0. It stays null until the first list response, and the
	 * adapter treats null as empty.
	 */
	private ArrayList<Bundle> conditionList;
	/**
	 * Keys are positions into conditionList. The delete callbacks clear it after a successful
	 * write, because the rebuilt list would shift the positions.
	 */
	private Bundle selectedItems;

	/**
	 * Parallel arrays split from config strings: countNames[i] is the label shown and
	 * countCodes[i] is the code sent for the same choice.
	 */
	private String[] countNames, countCodes;// 通知次數
	/**
	 * Zero-based. The default comes from Alert_Setting_Count_Default minus one, so the fallback
	 * "1" gives index 0. The configured default must lie between 1 and the number of names.
	 */
	private int countIndex = -1;// 記錄最後一次選到的通知次數的index
	private String conditionType;// 記錄最後一次選到的通知類別
	/**
	 * Separates the fields of a non-VIP condition record. Each record is also ended with a 0x03
	 * character.
	 */
	private final char delimiter = 0x02;// 分隔符號
	/**
	 * Holds the encoded new condition while an add is in flight. The join and delete paths append
	 * it to the list string, and it is reset to "" after a successful join or delete.
	 */
	private String conditionCode = ""; // 紀錄整個通知設定
	/**
	 * configFileName is the condition XML file looked up from marketType + type. groupNames
	 * collects, comma-separated, the names of groups that still have selectable items.
	 */
	private String configFileName = "", groupNames = ""; // 紀錄通知類別的xml
	/**
	 * Stored as "HH:mm" by the time picker. While it is empty, the picker opens at 00:00.
	 */
	private String pickedTime = ""; // 紀錄最後一次選到的時間
	/**
	 * Item codes that are keys in existingBundle are left out of groupValues and groupNames by
	 * loadConditionFile. savedState is either the restored bundle or a new empty one.
	 */
	private Bundle existingBundle, savedState;
	/**
	 * All three maps are keyed by the normalized item code from the XML. itemNames gives the
	 * label, itemUnits the unit string (possibly empty), and itemEditable "Y" or "N".
	 */
	private Hashtable<String, String> itemNames = new Hashtable<String, String>(),
			itemUnits = new Hashtable<String, String>(),
			itemEditable = new Hashtable<String, String>();
	/**
	 * Each array entry is one group, and each element is an item string
	 * "inputType,hint,Y|N,name,code,unit,".
	 */
	private ArrayList<String[]> groupRows = new ArrayList<String[]>(), groupValues = new ArrayList<String[]>();
	/**
	 * The last window mode seen. It starts at 0 and, in composite mode with stockIndex 2, is read
	 * from SettingsStore when the view is created.
	 */
	private int panelStage;

	/**
	 * The item being shown. Handler case 5 replaces it with a full query result, and case 8 merges
	 * push fields into it outside composite mode.
	 */
	private STKItem stkItem;

	/**
	 * Handles the list response for the VIP and default paths of requestAlertList. The VIP and
	 * non-VIP parsers return a bundle keyed by item code, and the entry for the current code
	 * becomes message 0. Message 1 is posted after it on every response, so progress hides only
	 * after the list update is queued.
	 */
	private Listener stockCallback = new Listener() {

		public void onMessage(TelegramResponse telegram) {

			if (telegram.resultCode == 0 && telegram.errorCode == 0) {

				Message msg = new Message();
				msg.what = 0;
				if (CommonInfo.isVip()) {
					// getSerializable returns null when the response has no entry for this code.
					// Handler case 0 turns that into an empty list and reports
					// onAlertChanged(false).
					msg.obj = ParserTelegram.parseConditionTerms(StockAppUtils.bytesToString(telegram.rawData))
							.getSerializable(stkItem.code);
				} else {
					msg.obj = ParserTelegram
							.parseConditionBundle(StockAppUtils.bytesToString(telegram.rawData))
							.getSerializable(stkItem.code);
				}
				handler.sendMessage(msg);
			}
			handler.sendEmptyMessage(1);
		}

		// On a lost connection, shows the timeout text and hides the progress bar so the screen
		// does not stay busy.
		public void onDisconnect() {
			ToastUtil.show(activity,
					layoutProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Toggles the row's checkbox by tag and keeps the delete button enabled only while at least
	 * one row is checked.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// 填入selected boolean
			((DratetoCheckBox) view.findViewWithTag("ImageDelete"))
					.setChecked(adapter.toggleSelection(position));

			deleteButton.setEnabled(adapter.getSelectedCount() > 0);
		}
	};

	// ---------------- handler -----------------

	ArrayList<String> keysToRefresh = new ArrayList<String>();

	/**
	 * All view updates from network callbacks and pushes pass through this handler.
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment, so the
	 * messages run there in the order they are posted.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Replaces the whole list from msg.obj, or with an empty list when the response had no
			// entry, then refreshes the adapter and the delete button.
			case 0: {
				// 更新通知列表
				conditionList = msg.obj == null ? new ArrayList<Bundle>()
						: (ArrayList<Bundle>) msg.obj;

				if (conditionListener != null) {
					if (msg.obj == null) {
						conditionListener.onAlertChanged(false);
					} else {
						conditionListener.onAlertChanged(true);
					}
				}

				deleteButton.setEnabled(selectedItems.size() > 0);
				adapter.notifyDataSetChanged();
				return true;
			}
			case 1:
				progressView.setVisibility(View.INVISIBLE);
				return true;
			case 2:
				progressView.setVisibility(View.VISIBLE);
				return true;
			// Moves panels when the window mode changes, reading the new mode with getSavedMode.
			// From 0 to 2, the list panel is set to the opposite of the add panel. From 1 to 0,
			// the list panel opens if only the add panel was open. From 1 to 2, with both open the
			// list panel closes, and with both closed it opens. From 2 to 0, it opens if only the
			// add panel was open. Any other combination only updates panelStage.
			case 3:
				// 分割畫面切換
				if (panelStage == 0) {
					panelStage = getSavedMode();

					if (panelStage == modeTwo) {
						isOpen = !isOpenAdd;

						updateAddAlertPanel();
						updateShowAlertPanel();
					}
				} else if (panelStage == modeOne) {
					panelStage = getSavedMode();

					if (panelStage == modeZero) {
						if (isOpenAdd && !isOpen) {
							isOpen = true;

							updateAddAlertPanel();
							updateShowAlertPanel();
						}
					} else if (panelStage == modeTwo) {
						if (isOpen && isOpenAdd) {
							isOpen = false;

							updateAddAlertPanel();
							updateShowAlertPanel();
						} else if (!isOpen && !isOpenAdd) {
							isOpen = true;

							updateAddAlertPanel();
							updateShowAlertPanel();
						}
					}
				} else if (panelStage == modeTwo) {
					panelStage = getSavedMode();

					if (panelStage == modeZero && isOpenAdd && !isOpen) {
						isOpen = true;

						updateAddAlertPanel();
						updateShowAlertPanel();
					}
				}
				return true;
			// Shows msg.obj, cast to String, in a message dialog with no button listener.
			case 4:
				DialogHelper
						.showMessageDialog(activity, (String) msg.obj, null)
						.show();
				return true;
			// Runs after requestItemQuery parses a full snapshot. It replaces stkItem outright
			// instead of merging, replays the flash on the fields in keysToRefresh, and redraws
			// all three price views.
			case 5: {
				// 將商品資料換掉
				stkItem = (STKItem) msg.obj;

				for (String key : keysToRefresh) {
					if (key.equals(stkItemKeys[0])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_price)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					} else if (key.equals(stkItemKeys[1])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_updn_price)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					} else if (key.equals(stkItemKeys[2])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_range)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					}
				}

				priceText.setSTKItem(stkItem);
				priceText.invalidate();

				updnPriceText.setSTKItem(stkItem);
				updnPriceText.invalidate();

				rangeText.setSTKItem(stkItem);
				rangeText.invalidate();
				return true;
			}
			// Resets the add form after a successful add: the value row and edit box show, the
			// time button hides, the chosen type and its label are cleared, the count returns to
			// its default, and progress hides.
			case 6:
				// 重置通知設定欄位
				rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				conditionValueView.setVisibility(View.VISIBLE);
				conditionValueEdit.setVisibility(View.VISIBLE);
				conditionUnitText.setVisibility(View.INVISIBLE);
				conditionTimeButton.setVisibility(View.GONE);
				conditionSelectText.setText("");
				conditionTimeButton.setText("");
				conditionType = "";
				countIndex = Integer.parseInt(stringProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
				countSelectText.setText(countNames[countIndex]);
				handler.sendEmptyMessage(1);
				return true;
			// The keys "PAGE ", "TOUCH " and "TOUCH_DOWN " include a trailing space and must match
			// what the sender puts in the request bundle. The root view hides on touch down and
			// shows again on any other touch value, but only when PAGE differs from the frame
			// size.
			case 7:
				if (configBundle.getInt("PAGE ") != StockAppUtils
						.getFrameSize(configBundle)) {
					if (msg.getData().getString("TOUCH ")
							.equals("TOUCH_DOWN ")) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);
					}
				}
				return true;
			// Changed fields are collected before mergeItem runs, because after the merge the
			// current and incoming items would hold the same values. For example, if only the
			// price differs, keysToRefresh becomes ["DEAL"] and only the price background flashes.
			case 8: {
				// 處理收到的push
				STKItem itemTmp = (STKItem) msg.obj;

				ArrayList<String> keys = keysToRefresh;
				if (keys != null && keys.size() > 0) {
					keysToRefresh.clear();
				}
				keysToRefresh = StockAppUtils.collectChangedFields(stkItem, itemTmp, stkItemKeys);

				for (String key : keysToRefresh) {
					if (key.equals(stkItemKeys[0])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_price)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					} else if (key.equals(stkItemKeys[1])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_updn_price)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					} else if (key.equals(stkItemKeys[2])) {
						StockAppUtils.hideViewWithAnimation(
								activity,
								rootView.findViewById(R.id.view_range)
										.findViewById(R.id.text_bg),
								R.anim.push_fade_in_out);
					}
				}

				// In composite mode the incoming values are not merged. The flash still runs, and
				// the existing stkItem is redrawn unchanged.
				if (!isComposite) {
					StockItemHelper.mergeItem(stkItem, itemTmp);
				}

				// The price views exist only when the item row was set up in onCreateView, so each
				// one is checked before use.
				if (stkItem != null && priceText != null) {
					priceText.setSTKItem(stkItem);
					priceText.invalidate();
				}

				if (stkItem != null && updnPriceText != null) {
					updnPriceText.setSTKItem(stkItem);
					updnPriceText.invalidate();
				}

				if (stkItem != null && rangeText != null) {
					rangeText.setSTKItem(stkItem);
					rangeText.invalidate();
				}
				return true;
			}
			// Posted by joinClickListener right after it reads the value, so the edit box clears
			// while the request is in flight.
			case 9:
				conditionValueEdit.setText("");
				return true;
			// Any other code is reported as not handled.
			default:
				return false;
			}
		}
	});

	/**
	 * Opens a 24-hour picker at the last picked time. "09:05" is split on ':' into hour 9 and
	 * minute 5.
	 */
	private OnClickListener timeClickListener = new OnClickListener() {

		public void onClick(View view) {

			int hour = 0, minute = 0;
			if (!pickedTime.equals("")) {
				hour = Integer.parseInt(pickedTime.split(":")[0]);
				minute = Integer.parseInt(pickedTime.split(":")[1]);
			}

			TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,
											  int selectedHour, int selectedMinute) {
							// Pads to two digits: 9 becomes "09" and 15 stays "15", so pickedTime
							// is always "HH:mm".
							String hour = selectedHour >= 10 ? String
									.valueOf(selectedHour) : "0"
									+ String.valueOf(selectedHour);
							String minute = selectedMinute >= 10 ? String
									.valueOf(selectedMinute) : "0"
									+ String.valueOf(selectedMinute);
							pickedTime = hour + ":" + minute;
							conditionTimeButton.setText(hour + ":" + minute);
						}
					}, hour, minute, true);
			// TimePickerDialog is its own click listener, so passing it for the positive button
			// makes that button deliver the time to onTimeSet. The negative button has an empty
			// listener and only dismisses the dialog.
			timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定",
					timePickerDialog);
			timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			timePickerDialog.show();
		}
	};

	/**
	 * Checks, in order: an item exists, its marketType is non-null and not one of the four
	 * excluded codes, a condition type and a count are chosen, the type is not already in the
	 * list, and a visible value field is not empty. Only then does it build and send the new list.
	 */
	private OnClickListener joinClickListener = new OnClickListener() {

		public void onClick(View view) {

			if (stkItem == null) {
				ToastUtil.show(activity,
						layoutProperties
								.getProperty("FUNCTION_NOT_SUPPORT_2"));
			} else if (stkItem.marketType != null
					&& !stkItem.marketType.equals("09")
					&& !stkItem.marketType.equals("11")
					&& !stkItem.marketType.equals("12")
					&& !stkItem.marketType.equals("13")) {

				StockAppUtils.hideKeyboard(activity, view);

				String conditionStr = conditionSelectText.getText().toString();
				String countStr = countSelectText.getText().toString();

				if (conditionStr.equals("")) {

					DialogHelper.showMessageDialog(
							activity,
							layoutProperties
									.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""),
							null).show();

				} else if (countStr.equals("")) {

					DialogHelper.showMessageDialog(
							activity,
							layoutProperties
									.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""),
							null).show();

				} else if (hasConditionType(conditionType)) {

					DialogHelper.showMessageDialog(
							activity,
							layoutProperties
									.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""),
							null).show();

				} else if (conditionValueEdit.getVisibility() == View.VISIBLE
						&& conditionValueEdit.getText().toString().equals("")
						|| conditionTimeButton.getVisibility() == View.VISIBLE
						&& conditionTimeButton.getText().toString().equals("")) {

					DialogHelper.showMessageDialog(
							activity,
							layoutProperties
									.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""),
							null).show();

				} else {

					// 加入通知
					if (conditionValueEdit.getVisibility() == View.VISIBLE) {
						String value = conditionValueEdit.getText().toString();
						requestBundle.putString("ConditionValue", value);
						if (CommonInfo.isVip()) {
							conditionCode = conditionType
									+ "_" + value
									+ "__" + countCodes[countIndex];
						} else {
							conditionCode = delimiter + conditionType
									+ delimiter + value
									+ delimiter + countCodes[countIndex]
									+ delimiter;
						}
					} else if (conditionTimeButton.getVisibility() == View.VISIBLE) {
						String value = conditionTimeButton.getText()
								.toString();
						requestBundle.putString("ConditionValue", value);
						if (CommonInfo.isVip()) {
							conditionCode = conditionType
									+ "_" + value
									+ "__" + countCodes[countIndex];
						} else {
							conditionCode = delimiter + conditionType
									+ delimiter + value
									+ delimiter + countCodes[countIndex]
									+ delimiter;
						}
					} else {
						if (CommonInfo.isVip()) {
							conditionCode = conditionType
									+ "_1"
									+ "__" + countCodes[countIndex];
						} else {
							conditionCode = delimiter + conditionType
									+ delimiter + "1"
									+ delimiter + countCodes[countIndex]
									+ delimiter;
						}
					}
					// requestBundle records the new condition's fields. The request below is built
					// from the string, not from this bundle.
					requestBundle.putString("ItemCode", stkItem.code);
					requestBundle.putString("ConditionType", conditionType);
					requestBundle.putString("ConditionCount",
							countCodes[countIndex]);
					requestBundle.putString("ConditionDate", "");

					// The request carries every existing condition followed by the new one. On the
					// VIP path each existing entry ends with a comma and the new one is last with
					// no comma, for example "3_10__1,5_100__1". On the non-VIP path each existing
					// record also carries ConditionDate and ends with 0x02 then 0x03, while the
					// new record has no date field.
					StringBuilder string = new StringBuilder();
					if (conditionList != null && !conditionList.isEmpty()) {
						for (Bundle bundle : conditionList) {
							if (CommonInfo.isVip()) {
								string.append(bundle
										.getString("ConditionType"))
										.append("_")
										.append(bundle
												.getString("ConditionValue"))
										.append("__")
										.append(bundle
												.getString("ConditionCount"))
										.append(",");
							} else {
								string.append(delimiter)
										.append(bundle
												.getString("ConditionType"))
										.append(delimiter)
										.append(bundle
												.getString("ConditionValue"))
										.append(delimiter)
										.append(bundle
												.getString("ConditionCount"))
										.append(delimiter)
										.append(bundle
												.getString("ConditionDate"))
										.append(delimiter).append((char) 0x03);
							}
						}
					}

					if (CommonInfo.isVip()) {
						string.append(conditionCode);
					} else {
						string.append(conditionCode).append((char) 0x03);
					}

					// Shows progress, then clears the value box. Both messages are queued ahead of
					// any response handling.
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(9);
					int resultCode;
					// The VIP path sends buildCaSet through sendRdxGetQuery with the phone number,
					// answered by joinCallbackM. Other builds send buildSetAlerts on service "S",
					// answered by joinCallback.
					if (CommonInfo.isVip()) {
						resultCode = PublishTelegram
								.getInstance()
								.sendRdxGetQuery(
										QueryBuilder.getInstance()
												.buildCaSet(stkItem.code, string.toString(), PhoneStore.phoneNumber),
										joinCallbackM);
					} else {
						resultCode = PublishTelegram
								.getInstance()
								.sendStockQuery(
										"S",
										QueryBuilder
												.getInstance()
												.buildSetAlerts(
														stkItem.code,
														CommonInfo.appVersion,
														string.toString(),
														stkItem.name),
										joinCallback);
					}
					handleResultCode(resultCode);
					// A negative result code hides progress here, after handleResultCode has run.
					if (resultCode < 0) {
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				ToastUtil.show(activity,
						layoutProperties
								.getProperty("FUNCTION_NOT_SUPPORT_2"));
			}
		}
	};

	/**
	 * Reply to a non-VIP add. On success it enables the first cached alert setting with code "02"
	 * when AppConfigHelper.isItem02Enabled() is false and saves the settings. It then clears
	 * conditionCode, re-requests the list and resets the form with message 6.
	 */
	private Listener joinCallback = new Listener() {

		public void onMessage(TelegramResponse telegram) {


			if (telegram.resultCode == 0 && telegram.errorCode == 0) {

				if(!AppConfigHelper.isItem02Enabled()) {
					for(AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {

						if(setting.code.equals("02")) {
							// Only the first matching setting is changed. The break stops the scan
							// there.
							setting.enabled = true;
							break;
						}
					}

					StockAppUtils.saveNotificationSettings(activity);
				}

				conditionCode = "";
				requestAlertList();

				handler.sendEmptyMessage(6);
			} else {
				// 失敗訊息
				ToastUtil.show(activity, telegram.message);
				// On failure the server's message is shown and the form keeps its values, so the
				// user can retry.
				handler.sendEmptyMessage(1);
			}
		}

		public void onDisconnect() {
			ToastUtil.show(activity,
					layoutProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Reply to a VIP add. It does the same as joinCallback but also requires the decoded body text
	 * to equal "000" before treating the add as successful.
	 */
	private Listener joinCallbackM = new Listener() {

		public void onMessage(TelegramResponse telegram) {

			String resultCode = ParserTelegram.decodeText(telegram.rawData);

			if (telegram.resultCode == 0 && telegram.errorCode == 0
					&& resultCode.equals("000")) {

				if(!AppConfigHelper.isItem02Enabled()) {
					for(AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {

						if(setting.code.equals("02")) {
							setting.enabled = true;
							break;
						}
					}

					StockAppUtils.saveNotificationSettings(activity);
				}

				conditionCode = "";
				requestAlertList();

				handler.sendEmptyMessage(6);
			} else {
				// 失敗訊息
				ToastUtil.show(activity,telegram.message);
				handler.sendEmptyMessage(1);
			}
		}

		public void onDisconnect() {
			ToastUtil.show(activity,
					layoutProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Rebuilds the list from the rows that are not checked and sends it as the full new list, in
	 * the same two formats joinClickListener uses.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {

		public void onClick(View view) {

			handler.sendEmptyMessage(2);
			int resultCode;
			StringBuilder conditionUpdate = new StringBuilder();
			// Rows are kept by position through adapter.isSelected, so the selection must line up
			// with the current conditionList.
			if (!conditionList.isEmpty()) {

				// 解析通知字串輸出
				for (int i = 0; i < conditionList.size(); i++) {

					if (!adapter.isSelected(i)) {
						if (CommonInfo.isVip()) {
							conditionUpdate
									.append(conditionList.get(i)
											.getString(
													"ConditionType"))
									.append("_")
									.append(conditionList.get(i)
											.getString(
													"ConditionValue"))
									.append("__")
									.append(conditionList.get(i)
											.getString(
													"ConditionCount"))
									.append(",");
						} else {
							conditionUpdate
									.append(delimiter)
									.append(conditionList.get(i)
											.getString(
													"ConditionType"))
									.append(delimiter)
									.append(conditionList.get(i)
											.getString(
													"ConditionValue"))
									.append(delimiter)
									.append(conditionList.get(i)
											.getString(
													"ConditionCount"))
									.append(delimiter)
									.append(conditionList.get(i)
											.getString(
													"ConditionDate"))
									.append(delimiter)
									.append((char) 0x03);
						}
					}
				}
			}
			// conditionCode is appended too. After a successful add it is "", so the VIP path adds
			// nothing and the non-VIP path adds only a bare 0x03.
			if (CommonInfo.isVip()) {
				conditionUpdate.append(conditionCode);
			} else {
				conditionUpdate.append(conditionCode).append((char) 0x03);
			}

			// On the VIP path an empty string, for example when every row is checked and
			// conditionCode is "", sends buildCaDelete for the item instead of buildCaSet. The
			// non-VIP path always sends buildSetAlerts.
			if (CommonInfo.isVip()) {
				if (conditionUpdate.toString().length() > 0) {
					resultCode = PublishTelegram
							.getInstance()
							.sendRdxGetQuery(
									QueryBuilder.getInstance().buildCaSet(stkItem.code, conditionUpdate.toString(), PhoneStore.phoneNumber),
									deleteCallbackM);
				} else {
					resultCode = PublishTelegram
							.getInstance()
							.sendRdxGetQuery(
									QueryBuilder.getInstance().buildCaDelete(
											stkItem.code, PhoneStore.phoneNumber),
									deleteCallbackM);
				}
			} else {
				resultCode = PublishTelegram
						.getInstance()
						.sendStockQuery(
								"S",
								QueryBuilder.getInstance().buildSetAlerts(
										stkItem.code, CommonInfo.appVersion,
										conditionUpdate.toString(),
										stkItem.name), deleteCallback);
			}
			handleResultCode(resultCode);
			if (resultCode < 0) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Reply to a non-VIP delete. On success it applies the same "02" settings step as the add
	 * path, clears the selection, requestBundle and conditionCode, and re-requests the list.
	 * Progress stays up until that list response posts message 1.
	 */
	private Listener deleteCallback = new Listener() {

		public void onMessage(TelegramResponse telegram) {


			if (telegram.resultCode == 0 && telegram.errorCode == 0) {

				if(!AppConfigHelper.isItem02Enabled()) {
					for(AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {

						if(setting.code.equals("02")) {
							setting.enabled = true;
							break;
						}
					}

					StockAppUtils.saveNotificationSettings(activity);
				}

				// 清除設定暫存
				selectedItems.clear();
				requestBundle.clear();
				conditionCode = "";

				// 重新查詢通知
				requestAlertList();

			} else {
				// 失敗訊息
				ToastUtil.show(activity, telegram.message);
				handler.sendEmptyMessage(1);
			}
		}

		public void onDisconnect() {
			ToastUtil.show(activity,
					layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Reply to a VIP delete. It behaves like deleteCallback but also requires the decoded body
	 * text "000" for success.
	 */
	private Listener deleteCallbackM = new Listener() {

		public void onMessage(TelegramResponse telegram) {

			String resultCode = ParserTelegram.decodeText(telegram.rawData);

			if (telegram.resultCode == 0 && telegram.errorCode == 0
					&& resultCode.equals("000")) {

				if(!AppConfigHelper.isItem02Enabled()) {
					for(AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {

						if(setting.code.equals("02")) {
							setting.enabled = true;
							break;
						}
					}

					StockAppUtils.saveNotificationSettings(activity);
				}

				// 清除設定暫存
				selectedItems.clear();
				requestBundle.clear();
				conditionCode = "";

				// 重新查詢通知
				requestAlertList();

			} else {
				// 失敗訊息
				ToastUtil.show(activity,telegram.message);
				handler.sendEmptyMessage(1);
			}
		}

		public void onDisconnect() {
			ToastUtil.show(activity,
					layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(1);
		}
	};

	// ---------------- register push listener -----------------

	private ResponseHandler pushListener = new ResponseHandler() {

		// Notices are ignored. Only payloads are handled.
		public void onNotice(String agent, String notice) {
		}

		// Parses a copy of the payload and takes the first item. Pushes for other codes are
		// dropped, so only updates for the shown item reach handler case 8.
		public void onPayload(String agent, String name, byte[] payload) {


			STKItem tmp = ParserTelegram.parse(
					ParserTelegram.ParserType.PUSH,
					AppConfigHelper.copyAll(payload)).items.get(0);

			// 收到不同商品的telegram就不處理
			if (tmp.code.equals(stkItem.code)) {
				// 處理收到的push
				Message msg = new Message();
				msg.what = 8;
				msg.obj = tmp;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * Linear scan by ConditionType. A null or empty list gives false. joinClickListener uses it to
	 * refuse a second condition of the same type.
	 */
	private boolean hasConditionType(String conditionType) {
		if (conditionList != null && !conditionList.isEmpty()) {
			for (Bundle bundle : conditionList) {
				if (bundle.getString("ConditionType").equals(conditionType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the condition-type tables from the named app-private XML file. Every table is
	 * cleared first, so a reload from showLoading keeps nothing from the previous item. A null
	 * name, or any read or parse failure, shows a dialog that leaves the screen outside composite
	 * mode; in composite mode it fails silently with the tables left as they are.
	 */
	private void loadConditionFile(String filelocate) {
		groupNames = "";
		groupRows.clear();
		groupValues.clear();
		itemNames.clear();
		itemUnits.clear();
		itemEditable.clear();

		if (filelocate == null) {
			if (!isComposite) {
				// 沒有取得 指定檔案名稱
				DialogHelper
						.showMessageDialog(
								activity,
								layoutProperties
										.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										activity.onBackPressed();
									}
								}).show();
			}
			return;
		}

		try {
			// openFileInput reads a file from the app's private storage by plain name.
			InputStream inputStream = activity.openFileInput(filelocate);
			Document doc;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(inputStream);
			} finally {
				// The stream is closed whether or not parse succeeds.
				inputStream.close();// 讀完關閉此輸入資料流
			}

			// normalize joins adjacent text nodes, so item(0) below returns the element's whole
			// text.
			doc.getDocumentElement().normalize();

			NodeList groupList = doc.getElementsByTagName("GROUP");
			for (int i = 0; i < groupList.getLength(); i++) {

				Element groupEle = (Element) groupList.item(i);
				String elements = "", existElements = "";
				NodeList groupItemList = groupEle
						.getElementsByTagName("GROUP_ITEM");
				for (int j = 0; j < groupItemList.getLength(); j++) {

					Element itemEle = (Element) groupItemList.item(j);

					String itemString = itemEle.getAttribute("inputType") + ",";
					itemString += itemEle.getAttribute("hint") + ",";
					// Only the exact attribute value "1" makes an item editable ("Y"). Anything
					// else, including a missing attribute, gives "N".
					String editable = itemEle.getAttribute("editable").equals("1") ? "Y"
							: "N";
					itemString += editable;
					itemString += ",";

					String itemName = ((Element) itemEle.getElementsByTagName(
							"ITEM_NAME").item(0)).getChildNodes().item(0)
							.getNodeValue();
					itemString += itemName + ",";
					String nodeItemCodeValue = ((Element) itemEle
							.getElementsByTagName("ITEM_CODE").item(0))
							.getChildNodes().item(0).getNodeValue();
					// Removes leading zeros only from values below 10. For example, "05" and "005"
					// become "5", while "10" and "012" stay as written. A code that is not an
					// integer throws here and ends in the catch dialog.
					int nodeItemCodeValueInt = Integer
							.parseInt(nodeItemCodeValue);
					if (nodeItemCodeValueInt < 10
							&& nodeItemCodeValue.length() > 1) {
						nodeItemCodeValue = String.valueOf(Integer.parseInt(nodeItemCodeValue));
					}
					itemString += nodeItemCodeValue + ",";
					String itemUnitStr = ((Element) itemEle
							.getElementsByTagName("ITEM_UNIT").item(0))
							.getChildNodes().item(0).getNodeValue();
					// A missing text node or the literals "null" and "nil" (any case) all become
					// an empty unit.
					if (itemUnitStr == null || itemUnitStr.equalsIgnoreCase("null")
							|| itemUnitStr.equalsIgnoreCase("nil")) {
						itemUnitStr = "";
					}
					itemString += itemUnitStr + ",";
					// Later items with the same code overwrite earlier entries in all three maps.
					itemNames.put(nodeItemCodeValue, itemName);
					itemUnits.put(nodeItemCodeValue, itemUnitStr);
					itemEditable.put(nodeItemCodeValue, editable);

					itemString += ";";
					// groupRows always holds every item. groupValues and groupNames only get items
					// whose code is not a key in existingBundle, and a group with no such items is
					// left out of both entirely. existingBundle is created in onCreate, so it
					// must be non-null before this runs.
					if (!existingBundle.containsKey(nodeItemCodeValue)) {
						existElements += itemString;
					}
					elements += itemString;
				}
				// split drops trailing empty strings, so the final ';' adds no element. A group
				// with no GROUP_ITEM children still adds one array holding a single "".
				groupRows.add(elements.split(";"));

				// A group whose items are all excluded through existingBundle contributes neither
				// a name nor a value array, so groupNames and groupValues stay aligned index by
				// index.
				if (!existElements.equals("")) {
					groupNames += groupEle.getAttribute("name") + ",";
					groupValues.add(existElements.split(";"));
				}
			}

		} catch (Exception e) {
			if (!isComposite) {
				// 檔案讀取失敗
				DialogHelper
						.showMessageDialog(
								activity,
								layoutProperties
										.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										activity.onBackPressed();
									}
								}).show();
			}
		}
	}

	/**
	 * Asks the server for the current item's conditions. The three appVersion values "FEA", "FET"
	 * and "FE1" use buildAlertQuery with parseConditionList in an inline listener. Otherwise VIP
	 * users get buildCaGet with the phone number and others get buildAlertsQuery, both answered by
	 * stockCallback. Every path ends in handler message 0 and then 1.
	 */
	private void requestAlertList() {

		int resultCode;
		if (CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FET")
				|| CommonInfo.appVersion.equals("FE1")) {
			resultCode = PublishTelegram
					.getInstance()
					.sendStockQuery(
							"S",
							QueryBuilder.getInstance().buildAlertQuery(
									stkItem.code), new Listener() {

								public void onMessage(TelegramResponse telegram) {

									if (telegram.resultCode == 0
											&& telegram.errorCode == 0) {

										Message msg = new Message();
										msg.what = 0;
										msg.obj = ParserTelegram
												.parseConditionList(
														StockAppUtils.bytesToString(telegram.rawData))
												.getSerializable(stkItem.code);
										handler.sendMessage(msg);
									}
									handler.sendEmptyMessage(1);
								}

								public void onDisconnect() {
									ToastUtil
											.show(activity,
													layoutProperties
															.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									handler.sendEmptyMessage(1);
								}
							});
		} else {
			if (CommonInfo.isVip()) {
					resultCode = PublishTelegram
							.getInstance()
							.sendRdxGetQuery(
									QueryBuilder.getInstance().buildCaGet(
											stkItem.code, PhoneStore.getPhoneNumber()),
									stockCallback);
			} else {
				resultCode = PublishTelegram
						.getInstance()
						.sendStockQuery(
								"S",
								QueryBuilder.getInstance()
										.buildAlertsQuery(stkItem.code),
								stockCallback);
			}
		}
		// handleResultCode runs first, and a negative code then hides progress, since the send did
		// not go out.
		handleResultCode(resultCode);
		if (resultCode < 0) {
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Fetches a full snapshot of the item. Whatever the reply, including a disconnect, it then
	 * subscribes to the item's pushes with sendStocksByList and calls requestAlertList, so the
	 * snapshot, the push feed and the alert list arrive in that order.
	 */
	private void requestItemQuery() {

		PublishTelegram publisher = PublishTelegram.getInstance();
		int resultCode = publisher.sendStockQuery(
				publisher.getCodeServiceType(stkItem.code, true),
				QueryBuilder.getInstance().buildDefaultStockQuery(stkItem.code),
				new Listener() {

					public void onMessage(TelegramResponse telegram) {

						if (telegram.resultCode == 0 && telegram.errorCode == 0) {

							// Only the first parsed item is used, and it is posted as message 5 to
							// replace stkItem.
							STKItem tmp = ParserTelegram.parse(
									ParserTelegram.ParserType.QUERY,
									AppConfigHelper.copyAll(telegram.rawData)).items.get(0);

							Message message = new Message();
							message.what = 5;
							message.obj = tmp;
							handler.sendMessage(message);

						} else {
							handler.sendEmptyMessage(1);
						}

						PublishTelegram publisher = PublishTelegram
								.getInstance();

						publisher.sendStocksByList(
								publisher.getCodeServiceType(stkItem.code,
										false), stkItem.code);

						requestAlertList();
					}

					public void onDisconnect() {

						PublishTelegram publisher = PublishTelegram
								.getInstance();

						publisher.sendStocksByList(
								publisher.getCodeServiceType(stkItem.code,
										false), stkItem.code);

						requestAlertList();
					}
				});
		handleResultCode(resultCode);
		if (resultCode < 0) {
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Fills the add form from the condition picked in the picker screen. onActivityResult stores
	 * the code in appName, the label in appVersion, the input kind in appKey, the show-value flag
	 * in debugEnabled and the unit in appUrl. Nothing happens unless all of them are set and the
	 * flag is true.
	 */
	private void applyPickedCondition() {

		if(ConfigStrings.appName != null &&
				ConfigStrings.appVersion != null &&
				ConfigStrings.appKey != null &&
				ConfigStrings.debugEnabled &&
				ConfigStrings.appUrl != null) {

			conditionType = ConfigStrings.appName;
			conditionSelectText.setText(ConfigStrings.appVersion);

			// For the "TimePick" kind, the edit box is hidden and the time button shown, and
			// performClick opens the picker at once.
			if (ConfigStrings.appKey.equals("TimePick")) {
				rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				conditionValueView.setVisibility(View.VISIBLE);
				conditionValueEdit.setVisibility(View.GONE);//隱藏
				conditionTimeButton.setVisibility(View.VISIBLE);

				conditionUnitText.setText(ConfigStrings.appUrl);

				//切換時間設定
				conditionTimeButton.performClick();

			} else {
				conditionTimeButton.setVisibility(View.GONE);

				if (ConfigStrings.debugEnabled) {
					rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					conditionValueView.setVisibility(View.VISIBLE);
					conditionValueEdit.setVisibility(View.VISIBLE);
					// Focuses the edit box and asks the input method to show the keyboard, so the
					// user can type the value right away.
					conditionValueEdit.requestFocus();

					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(conditionValueEdit, 0);

					conditionUnitText.setVisibility(View.VISIBLE);
					conditionUnitText.setText(ConfigStrings.appUrl);
				} else {
					rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
					rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
					conditionValueView.setVisibility(View.GONE);
					conditionValueEdit.setVisibility(View.GONE);
					conditionUnitText.setVisibility(View.GONE);
				}
			}
			// An empty unit hides the unit text but keeps its space, because INVISIBLE still takes
			// part in layout.
			if (ConfigStrings.appUrl.length() == 0) {
				conditionUnitText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Static setter, so it affects every instance of this fragment.
	 */
	public static void setConditionListener(AlertChangeListener listener) {
		conditionListener = listener;
	}

	/**
	 * The add form is visible only while isOpenAdd is true. Outside stage 3, its background also
	 * depends on whether the list panel is open.
	 */
	private void updateAddAlertPanel() {
		if (isOpenAdd) {
			addAlertView.setVisibility(View.VISIBLE);

			if (CommonInfo.stockIndex != 3) {
				addAlertView.setBackgroundResource(isOpen ?
						R.drawable.panel_black_up_bg : R.drawable.panel_black_bg);
			}
		} else {
			addAlertView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays out both panels from isOpen and isOpenAdd, and also sets the add panel's parameters, so
	 * it must run after updateAddAlertPanel. When the list panel is open, the add panel gets
	 * weight 0 and no bottom margin. When it is closed, the add panel gets weight 1 and a 5 dp
	 * bottom margin to fill the space. Side margins are 0 in composite mode and 10 dp otherwise.
	 */
	private void updateShowAlertPanel() {
		int visibility;

		if (isOpen) {
			showAlertView.setVisibility(View.VISIBLE);

			if (CommonInfo.stockIndex != 3) {
				showAlertView.setBackgroundResource(isOpenAdd ? R.drawable.panel_black_down_bg : R.drawable.panel_black_bg);
			}

			showAlertParams = (LinearLayout.LayoutParams) showAlertView.getLayoutParams();
			if (isOpenAdd) {
				showAlertParams.topMargin = 0;
			} else {
				showAlertParams.topMargin = (int) DisplayUtil.dp(activity, 5);
			}
			showAlertParams.leftMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			showAlertParams.rightMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			showAlertView.setLayoutParams(showAlertParams);

			addAlertParams = (LinearLayout.LayoutParams) addAlertView.getLayoutParams();
			addAlertParams.leftMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			addAlertParams.rightMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			addAlertParams.bottomMargin = 0;
			addAlertParams.weight = 0f;
			addAlertView.setLayoutParams(addAlertParams);

			if (CommonInfo.stockIndex != 3) {
				subTitleShowView.setBackgroundResource(isOpenAdd ? R.drawable.subtitle_black_bg :
						R.drawable.subtitle_black_up_bg);
			}
		} else {
			showAlertView.setVisibility(View.GONE);

			addAlertParams = (LinearLayout.LayoutParams) addAlertView.getLayoutParams();
			addAlertParams.leftMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			addAlertParams.rightMargin = isComposite ? 0 : (int) DisplayUtil
					.dp(activity, 10);
			addAlertParams.bottomMargin = (int) DisplayUtil.dp(activity, 5);
			addAlertParams.weight = 1f;
			addAlertView.setLayoutParams(addAlertParams);
		}

		// The add button hides while the add form is open but keeps its space, and shows again
		// once the form closes.
		visibility = isOpenAdd ? View.INVISIBLE : View.VISIBLE;
		addButton.setVisibility(visibility);
	}

	// ---------------- override 商品連動海投 -----------------

	@Override
	protected void onDataReceived(Record record) {
		super.onDataReceived(record);
		if (record.count == 0
				&& record.name.equals(PublishTelegram.getInstance()
						.getCodeServiceType(stkItem.code, true))) {

			requestItemQuery();
		}
	}

	// ---------------- override 連動商品接口 -----------------

	@Override
	public void showItem(STKItem stkItem) {

		this.stkItem = stkItem;

		if (isTradingModeOn()) {
			requestItemQuery();
		}

	}

	/**
	 * Sends the new item through handler case 8, the same path as a push, so its changed fields
	 * flash and are merged outside composite mode.
	 */
	@Override
	public void showPair(STKItem prevItem, STKItem stkItem) {

		Message message = new Message();
		message.what = 8;
		message.obj = stkItem;
		handler.sendMessage(message);
	}

	// ---------------- override 分割畫面接口 -----------------

	@Override
	public void onObserved(EnumSet.ObserverType type, Bundle bundle, Bundle request) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {

			Message message = new Message();
			message.what = modeThree;
			handler.sendMessage(message);
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {

			Message message = new Message();
			message.what = 7;
			message.setData(request);
			handler.sendMessage(message);
		}
	}

	/**
	 * Clears any pending picked condition, reloads the condition file for the current item's
	 * market type and type, and re-requests its alert list.
	 */
	@Override
	public void showLoading() {
		// 清除Dispatch商品資訊
		ConfigStrings.appName = null;
		ConfigStrings.appVersion = null;
		ConfigStrings.appKey = null;
		ConfigStrings.debugEnabled = false;
		ConfigStrings.appUrl = null;

		configFileName = StockAppUtils.lookupAlertValue(activity, stkItem.marketType + stkItem.type);

		loadConditionFile(configFileName);

		requestAlertList();
	}

	/**
	 * removeCallbacksAndMessages(null) drops only messages already queued. Replies that arrive
	 * later still post new ones.
	 */
	@Override
	public void hideLoading() {
		secondaryCallback = null;
		handler.removeCallbacksAndMessages(null);
		// 清除Dispatch商品資訊
		ConfigStrings.appName = null;
		ConfigStrings.appVersion = null;
		ConfigStrings.appKey = null;
		ConfigStrings.debugEnabled = false;
		ConfigStrings.appUrl = null;
	}

	// ---------------- onAttach -----------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	// ---------------- onCreate -----------------

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// existingBundle and requestBundle are created on both a fresh start and a restore,
		// because loadConditionFile and joinClickListener both rely on them.
		if (bundle == null) {
			existingBundle = new Bundle();
			if (!isComposite) {
				stkItem = new STKItem();
				stkItem = (STKItem) configBundle.getParcelable("stkItem");
			} else {
				stkItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			}
			savedState = new Bundle();
			requestBundle = new Bundle();
			try {
				configFileName = StockAppUtils.lookupAlertValue(activity, stkItem.marketType + stkItem.type);
			} catch (Exception e) {
				configFileName = null;
			}
		} else {
			savedState = bundle;
			isOpen = bundle.getBoolean("IsOpen", false);
			isOpenAdd = bundle.getBoolean("IsOpenAdd", false);
			if (isComposite) {
				stkItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			} else {
				stkItem = (STKItem) bundle.getParcelable("stkItem");
			}
			existingBundle = new Bundle();
			requestBundle = new Bundle();
			try {
				configFileName = StockAppUtils.lookupAlertValue(activity, stkItem.marketType + stkItem.type);
			} catch (Exception e) {
				configFileName = null;
			}
		}
	}

	// ---------------- onCreateView -----------------

	private class DoubleTapGestureListener extends SimpleOnGestureListener {

		/**
		 * Returning true on down makes the onTouch listeners below return true for ACTION_DOWN, so
		 * the view keeps getting the rest of the gesture that a double tap needs.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {

			// In stage 3 the parent is asked through onActivityResult to change layout size:
			// request 100 with the Area value in Simple mode, otherwise request 101. Elsewhere the
			// FRAME value is broadcast as NOTIFICATION_WINDOW_CHANGE, and a missing FRAME does
			// nothing.
			if (CommonInfo.stockIndex == 3) {

				// 切換版面大小
				if (configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100,
							configBundle.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				String window = configBundle.getString("FRAME");

				if (window == null) {
					return true;
				}

				Bundle bundle = new Bundle();
				bundle.putString("FRAME", window);
				SettingsStore.helper.notify(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!isComposite) {
			// Set before the base onCreateView runs, so the base setup sees it.
			shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);

			// The check stops a second registration when the view is rebuilt. onDestroyView
			// removes the listener.
			if (!NetworkManager.getInstance().containsPushListener(
					pushListener)) {
				NetworkManager.getInstance().addPushListener(pushListener);
			}
		}

		// Only composite mode with stockIndex 2 reads the stored window status and registers for
		// window events. onDestroyView unregisters for every composite instance.
		if (isComposite && CommonInfo.stockIndex == 2) {
			panelStage = SettingsStore.extras.getInt(PrefKeys.WINDOWS_STATUS);

			SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		// Both property sets are loaded before loadConditionFile, which needs layoutProperties for
		// its error dialog.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		loadConditionFile(configFileName);

		rootView = inflater.inflate(R.layout.fragment_alert_notification_stage3, container, false);

		progressView = rootView.findViewWithTag("ProgressBar");

		addAlertView = rootView.findViewWithTag("ViewAddAlert"); // 通知設定面板
		conditionValueView = rootView.findViewWithTag("ViewConditionValue");
		showAlertView = rootView.findViewWithTag("ViewShowAlert"); // 現有通知面板
		subTitleShowView = rootView
				.findViewWithTag("ViewSubTitleShowAlert"); // 現有通知設定欄
		subTitleAddView = rootView.findViewWithTag("ViewSubTitleAddAlert");

		// The cast needs conditionValueView's parent in the layout to be a GridLayout.
		ViewGroup.MarginLayoutParams conditionValueParams = (GridLayout.LayoutParams) conditionValueView
				.getLayoutParams();
		conditionValueParams.width = (int) DisplayUtil.dp(activity, 150);
		conditionValueParams.height = (int) DisplayUtil.dp(activity, 40);
		conditionValueView.setLayoutParams(conditionValueParams);

		LinearLayout.LayoutParams subTitleShowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 40));
		subTitleShowView.setLayoutParams(subTitleShowParams);

		LinearLayout.LayoutParams subTitleAddParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 40));
		subTitleAddView.setLayoutParams(subTitleAddParams);

		// Initial panels: composite trading mode opens both. Composite mode with a pending picked
		// condition opens only the add form. Non-composite mode opens both, overriding any
		// restored flags. Other composite cases keep the restored flags, and the block near the
		// end may still adjust them.
		if (isComposite) {
			if (isTradingModeOn()) {
				isOpen = true;
				isOpenAdd = true;
			} else {
				// 判斷是否有經過Dispatch而來
				if(ConfigStrings.appName != null &&
						ConfigStrings.appVersion != null &&
						ConfigStrings.appKey != null &&
						ConfigStrings.debugEnabled &&
						ConfigStrings.appUrl != null) {
					isOpen = false;
					isOpenAdd = true;
				}
			}
		} else {
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(null);

			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

			TextView title = (TextView) actionBarView.findViewById(R.id.text);
			title.setText(stkItem.name);

			Button back = (Button) actionBarView.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					activity.onBackPressed();

					StockAppUtils.hideKeyboard(activity, view);
				}
			});

			getActionBar().setCustomView(actionBarView);

			isOpen = true;
			isOpenAdd = true;			
		}

		// The price row is set up only in composite trading mode or outside composite mode.
		// Otherwise priceText, updnPriceText and rangeText stay null, which is why case 8 checks
		// them.
		if ((isComposite && isTradingModeOn()) || !isComposite) {
			rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
			rootView.findViewWithTag("ViewItem").setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 40)));
			LinearLayout.LayoutParams textItemParams = (LinearLayout.LayoutParams) rootView.findViewWithTag("TextItem").getLayoutParams();
			textItemParams.leftMargin = (int) DisplayUtil.dp(activity, 10);
			rootView.findViewWithTag("TextItem").setLayoutParams(textItemParams);

			// The label width is 1.5 / 9.5 of the screen. For a 1300-pixel-wide screen that is
			// 205.
			DisplayUtil.setTextAndSize(
					((TextView) rootView.findViewWithTag("TextItem")),
					layoutProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
					(int) (DisplayUtil.screenWidth(activity) * 1.5 / 9.5),
					DisplayUtil.dp(activity, 18));

			priceText = (DratetoTextView) rootView.findViewById(R.id.view_price)
					.findViewById(R.id.text_data);
			updnPriceText = (DratetoTextView) rootView
					.findViewById(R.id.view_updn_price).findViewById(
							R.id.text_data);
			rangeText = (DratetoTextView) rootView.findViewById(R.id.view_range)
					.findViewById(R.id.text_data);

			priceText.setStkItemKey(stkItemKeys[0]);
			priceText.setTextSize((int) DisplayUtil.dp(activity, 18));
			priceText.setGravity(Gravity.CENTER);
			priceText.setSTKItem(stkItem);
			priceText.invalidate();

			updnPriceText.setStkItemKey(stkItemKeys[1]);
			updnPriceText.setTextSize((int) DisplayUtil.dp(activity, 18));
			updnPriceText.setGravity(Gravity.CENTER);
			updnPriceText.setSTKItem(stkItem);
			updnPriceText.invalidate();

			rangeText.setStkItemKey(stkItemKeys[2]);
			rangeText.setTextSize((int) DisplayUtil.dp(activity, 18));
			rangeText.setGravity(Gravity.CENTER);
			rangeText.setSTKItem(stkItem);
			rangeText.invalidate();
		}

		// An empty property splits into [""], so with the fallback default "1" index 0 is still
		// valid.
		countNames = stringProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		countCodes = stringProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		countIndex = Integer.parseInt(stringProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
		Bundle menuBundle = new Bundle();
		menuBundle.putString("title", layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		menuBundle.putString("positive", layoutProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		menuBundle.putStringArray("menu", countNames);
		// This first menu dialog is replaced by a new selectable dialog on each tap of
		// countSelectText.
		countDialog = DialogHelper.createMenuDialog(activity, menuBundle, new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				countDialog.dismiss();
				countIndex = position;
				countSelectText.setText(countNames[countIndex]);
			}
		});


		closeButton = (Button) rootView.findViewWithTag("BtnClose");
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		closeParams.bottomMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		closeParams.topMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		closeParams.leftMargin = (int) DisplayUtil.dp(activity, 4);
		closeParams.width = (int) DisplayUtil.dp(activity, isComposite ? 40 : 50);
		closeParams.height = (int) DisplayUtil.dp(activity, isComposite ? 25 : 30);
		closeButton.setLayoutParams(closeParams);
		DisplayUtil.setTextAndSize(
				closeButton,
				layoutProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""),
				closeParams.width,
				DisplayUtil.dp(activity, isComposite ? 12 : 16));
		// Closing hides only the add form and keeps the list panel open.
		closeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				isOpen = true;
				isOpenAdd = false;

				updateAddAlertPanel();
				updateShowAlertPanel();
			}
		});

		TextView titleText = (TextView) rootView
				.findViewWithTag("TextTitleAdd");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 14 : 18));
		titleText.setText(layoutProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

		joinButton = (Button) rootView.findViewWithTag("BtnJoin");
		RelativeLayout.LayoutParams joinParams = (RelativeLayout.LayoutParams) joinButton.getLayoutParams();
		joinParams.bottomMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		joinParams.topMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		joinParams.rightMargin = (int) DisplayUtil.dp(activity, 4);
		joinParams.width = (int) DisplayUtil.dp(activity, isComposite ? 40 : 50);
		joinParams.height = (int) DisplayUtil.dp(activity, isComposite ? 25 : 30);
		DisplayUtil.setTextAndSize(
				joinButton,
				layoutProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""),
				joinParams.width, DisplayUtil.dp(activity, isComposite ? 12 : 16));
		joinButton.setOnClickListener(joinClickListener);

		deleteButton = (Button) rootView.findViewWithTag("BtnDelete");
		if (CommonInfo.stockIndex == 3) {
			deleteButton.setBackgroundResource(R.drawable.btn_red_stage3);
		}
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
		deleteParams.bottomMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		deleteParams.topMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		deleteParams.leftMargin = (int) DisplayUtil.dp(activity, 4);
		deleteParams.width = (int) DisplayUtil.dp(activity, isComposite ? 40 : 50);
		deleteParams.height = (int) DisplayUtil.dp(activity, isComposite ? 25 : 30);
		DisplayUtil.setTextAndSize(
				deleteButton,
				layoutProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""),
				deleteParams.width,
				DisplayUtil.dp(activity, isComposite ? 12 : 16));
		deleteButton.setOnClickListener(deleteClickListener);

		titleText = (TextView) rootView.findViewWithTag("TextTitleNotification");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp(
				activity, isComposite ? 14 : 18));
		titleText.setText(layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

		addButton = (Button) rootView.findViewWithTag("BtnAdd");
		RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
		addParams.bottomMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		addParams.topMargin = (int) DisplayUtil.dp(activity, isComposite ? 2 : 4);
		addParams.rightMargin = (int) DisplayUtil.dp(activity, 4);
		addParams.width = (int) DisplayUtil.dp(activity, isComposite ? 40 : 50);
		addParams.height = (int) DisplayUtil.dp(activity, isComposite ? 25 : 30);
		DisplayUtil.setTextAndSize(
				addButton,
				layoutProperties.getProperty("ALERT_NOTIFICATION_ADD", ""),
				addParams.width,
				DisplayUtil.dp(activity, isComposite ? 12 : 16));
		// Applies the same market-type gate as joinClickListener. In composite stage 3, Simple
		// opens only the add form and Medium opens both. If neither flag is set, the flags stay as
		// they are but both panels are still refreshed.
		addButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				if (stkItem == null) {
					ToastUtil.show(activity, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else {
					if (stkItem.marketType != null && !stkItem.marketType.equals("09") && !stkItem.marketType.equals("11")
							&& !stkItem.marketType.equals("12") && !stkItem.marketType.equals("13")) {
						if (CommonInfo.stockIndex == 3) {
							if (isComposite) {
								if (configBundle.getBoolean("Simple")) {
									isOpen = false;
									isOpenAdd = true;
								} else if (configBundle.getBoolean("Medium")) {
									isOpen = true;
									isOpenAdd = true;
								}
							} else {
								isOpen = true;
								isOpenAdd = true;
							}
						} else {
							isOpen = true;
							isOpenAdd = true;
						}

						updateAddAlertPanel();
						updateShowAlertPanel();
					} else {
						ToastUtil.show(activity, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
					}
				}
			}
		});

		TextView conditionText = (TextView) rootView.findViewWithTag("TextNotificationCondition");
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 15 : 20));
		conditionText = (TextView) rootView.findViewWithTag("TextNotificationValue");
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 15 : 20));
		conditionText = (TextView) rootView.findViewWithTag("TextNotificationCount");
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 15 : 20));

		conditionText = (TextView) rootView.findViewWithTag("TextNotificationCondition");
		conditionText.setText(layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		conditionText = (TextView) rootView.findViewWithTag("TextNotificationValue");
		conditionText.setText(layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		conditionText = (TextView) rootView.findViewWithTag("TextNotificationCount");
		conditionText.setText(layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		Drawable rightArrow = activity.getResources().getDrawable(R.drawable.ic_button_selection_v3);
		rightArrow.setBounds(0, 0, (int) DisplayUtil.dp(activity, isComposite ? 18 : 26), (int) DisplayUtil.dp(activity, isComposite ? 12 : 18));

		conditionSelectText = (TextView) rootView.findViewWithTag("TextConditionSelect");
		conditionSelectText.setCompoundDrawables(null, null, rightArrow, null);
		conditionSelectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));
		conditionSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 16 : 20));
		conditionSelectText.setHint(layoutProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		// Opens the condition picker through functionHost with request code 1000 and the current
		// list. The choice comes back in onActivityResult.
		conditionSelectText.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				if (stkItem == null) {
					ToastUtil.show(activity,
							layoutProperties
									.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else if (stkItem.marketType != null
						&& !stkItem.marketType.equals("09")
						&& !stkItem.marketType.equals("11")
						&& !stkItem.marketType.equals("12")
						&& !stkItem.marketType.equals("13")) {

					StockAppUtils.hideKeyboard(activity, view);

					Bundle params = new Bundle();
					params.putString("FunctionType", "EventManager");
					params.putString("FunctionEvent", "AlertCondition");

					Bundle config = new Bundle();
					config.putSerializable("AlertConditionData", conditionList);
					config.putString("MarketType", stkItem.marketType);
					config.putString("Type", stkItem.type);

					params.putBundle("Config", config);

					functionHost.attachFragment(params, 1000, ConditionAlertFragment.this);
				} else {
					ToastUtil.show(activity,
							layoutProperties
									.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		conditionValueEdit = (DratetoEditText) rootView
				.findViewWithTag("EditConditionValue");
		conditionValueEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 16 : 18));
		conditionValueEdit.setHint(layoutProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		if (CommonInfo.stockIndex == 3) {
			conditionValueEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.backgroundKey));
			conditionValueEdit.setTextColor(Color.WHITE);
		}
		// Restores the value text when savedState carries a "test" entry.
		if (savedState.containsKey("test")) {
			conditionValueEdit.setText(savedState.getString("test"));
		}

		conditionTimeButton = (Button) rootView
				.findViewWithTag("BtnConditionValue");
		conditionTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 16 : 20));
		conditionTimeButton.setHint(layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		conditionTimeButton.setOnClickListener(timeClickListener);
		countSelectText = (TextView) rootView
				.findViewWithTag("TextConditionCountSelect");
		countSelectText.setCompoundDrawables(null, null, rightArrow, null);
		countSelectText.setCompoundDrawablePadding((int) DisplayUtil.dp(activity, 5));
		countSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 16 : 20));
		countSelectText.setHint(layoutProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		countSelectText.setText(countNames[countIndex]);
		countSelectText.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				StockAppUtils.hideKeyboard(activity, view);

				Bundle params = new Bundle();
				params.putString("title", layoutProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
				params.putString("positive", layoutProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
				params.putStringArray("menu", countNames);
				params.putString("back", layoutProperties.getProperty("CANCEL"));
				// Builds a fresh dialog on each tap with the current countIndex preselected, so it
				// always reflects the last choice or the reset default.
				countDialog = DialogHelper.createSelectableMenuDialog(activity, params, new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						countDialog.dismiss();
						countIndex = position;
						countSelectText.setText(countNames[countIndex]);
					}
				}, 0, countIndex);

				countDialog.show();
			}
		});
		conditionUnitText = (TextView) rootView
				.findViewWithTag("TextConditionUnit");
		conditionUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dp(activity, isComposite ? 16 : 20));

		listView = (ListView) rootView.findViewWithTag("Listview");
		adapter = new AlertAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// Composite mode with both panels closed and no trading mode. Stage 3 opens only the list
		// panel. Otherwise mode 2 opens the list panel, and mode 0 with frame "FRAME_UP " or mode
		// 1 with "FRAME_DOWN " opens both. The frame values include a trailing space and are
		// compared ignoring case.
		if (isComposite && !isOpen && !isOpenAdd && !isTradingModeOn()) {
			if (CommonInfo.stockIndex == 3) {
				isOpen = true;
			} else {
				String frame = configBundle.getString("FRAME");
				if (frame == null) {
					frame = "";
				}
				if (panelStage == modeTwo) {
					isOpen = true;
				} else if (panelStage == modeZero && frame
						.equalsIgnoreCase("FRAME_UP ")) {
					isOpen = true;
					isOpenAdd = true;
				} else if (panelStage == modeOne && frame
						.equalsIgnoreCase("FRAME_DOWN ")) {
					isOpen = true;
					isOpenAdd = true;
				}
			}
		}
		// Applies the final flags. The add panel goes first because updateShowAlertPanel also sets
		// its parameters.
		updateAddAlertPanel();
		updateShowAlertPanel();

		if (isComposite && !isTradingModeOn()) {
			// A single detector instance is shared by the root view, the list and layout_add, so
			// the two taps of a double tap are counted together whichever of these views they land
			// on.
			final GestureDetector tapGesture = new GestureDetector(activity,new DoubleTapGestureListener());
			rootView.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View view, MotionEvent event) {
					return tapGesture.onTouchEvent(event);
				}
			});
			// ListView 不會觸發 rootView 的 onTouch，所以另外加上監聽讓 gesture 偵測
			listView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return tapGesture.onTouchEvent(event);
				}
			});
			// 剩下空白，要加Gesture
			rootView.findViewById(R.id.layout_add).setOnTouchListener(
					new OnTouchListener() {
						public boolean onTouch(View view, MotionEvent event) {
							return tapGesture.onTouchEvent(event);
						}
					});
		}
		functionHost.resetState();
		return rootView;
	}

	// ---------------- onSaveInstance -----------------

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putBoolean("IsOpen", isOpen);
		bundle.putBoolean("IsOpenAdd", isOpenAdd);

		if (!isComposite) {
			bundle.putParcelable("stkItem", stkItem);
		}
	}

	// ---------------- onActivityCreated -----------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		applyPickedCondition();
		
		resultCode = Activity.RESULT_CANCELED;
		resultIntent = null;

		if (isComposite) {

			if(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Medium")) {
				Intent data = new Intent();
				data.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
				getParentFragment().onActivityResult(
						1,
						Activity.RESULT_CANCELED,
						data);
			}
		}
	}

	// ---------------- onActivityResult -----------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {

			this.resultCode = resultCode;
			this.resultIntent = data;

			if(data == null) {

				// 清除Dispatch商品資訊
				ConfigStrings.appName = null;
				ConfigStrings.appVersion = null;
				ConfigStrings.appKey = null;
				ConfigStrings.debugEnabled = false;
				ConfigStrings.appUrl = null;

			} else {
				// 暫存Dispatch商品資訊
				ConfigStrings.appName = data.getStringExtra("ConditionCode");
				ConfigStrings.appVersion = resultIntent.getStringExtra("ConditionName");
				ConfigStrings.appKey = resultIntent.getStringExtra("ConditionType");
				ConfigStrings.debugEnabled = resultIntent.getBooleanExtra("ShowConditionValue",false);
				ConfigStrings.appUrl = resultIntent.getStringExtra("ConditionUnit");
			}
		}
	}

	// ---------------- onResume -----------------

	@Override
	public void onResume() {
		super.onResume();

		if (!isComposite) {
			PublishTelegram publisher = PublishTelegram.getInstance();

			if (NetworkManager.getInstance().isConnected(
					publisher.getCodeServiceType(stkItem.code, true))) {
				requestItemQuery();
			}
		}
	}

	// ---------------- onDestroyView -----------------

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (!isComposite) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		if (isComposite) {
			SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		primaryCallback = null;
		secondaryCallback = null;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
