package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.StatusQuery;
import app.prefs2.EncryptedPreferences;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {

	private final String TAG = "FinanceListManagerV3";
	private final boolean DEBUG = false;

	// uiHandler2 message codes
	private final int MSG_REFRESH_LIST = 0;
	private final int MSG_DISMISS_PROGRESS = 1;
	private final int MSG_UPDATE = 2;
	private final int MSG_NOTIFY_LIST = 3;
	private final int MSG_NOTIFY_CUSTOM = 4;
	private final int MSG_REMOVE_PUSH = 5;
	private final int MSG_SCROLL_TOP = 6;
	private final int MSG_STOP_REFRESH = 7;
	private final int MSG_HIDE_REFRESH_BAR = 8;
	private final int MSG_LOAD_GROUP = 9;
	private final int MSG_BUILD_ADAPTER = 10;
	private final int MSG_REFRESH_DATA = 11;
	private final int MSG_INVALIDATE_HOLDER = 12;
	private final int MSG_OPEN_DETAIL = 13;
	private final int MSG_ALT_SCROLL_RESTORE = 14;
	private final int MSG_RESET_LIST = 15;
	private final int MSG_PULL_DOWN = 16;
	private final int MSG_CHECK_RESULT = 17;
	private final int MSG_SHOW_TOAST = 18;
	private final int MSG_NO_MATCH_DIALOG = 19;
	private final int MSG_TIMEOUT_DIALOG = 20;
	private final int MSG_SCROLL_TAB = 21;
	/**
	 * This shares code 14 with MSG_ALT_SCROLL_RESTORE, so sending it runs the same case in
	 * uiHandler2.
	 */
	private final int MSG_RESTORE_POSITION = 14;

	private final int ANIM_DELAY_MS = 3000;
	private final int SHORT_DELAY_MS = 1500;
	private final int LONG_DELAY_MS = 3000;
	private final int TICK_DELAY_MS = 100;
	private final int REFRESH_DELAY_MS = 1500;
	private final int SCROLL_DURATION_MS = 250;
	private final int CHECK_INTERVAL_MS = 60000;

	// customCountHandler message codes
	private final int MSG_ADD_CUSTOM = 101;
	private final int MSG_REMOVE_CUSTOM = 102;

	private LinearLayout contentLayout;
	private FinanceListExpanableListView listView;

	private StockListAdapter listAdapter;
	private GroupMenuAdapter groupMenuAdapter;

	/**
	 * 存放下拉選單資料
	 */
	private String[] columnNames;
	private String[] columnKeys;

	private String[] customKeys;
	private String[][] customRows;
	private String[] codeList;
	private String[] alertKeys;
	private Bundle arguments;
	private Bundle groupNames;

	private ArrayList<STKItem> allItems2;
	private ArrayList<STKItem> backupItems;
	private ArrayList<STKItem> displayItems;
	private String currentGroupKey;
	private String currentCode;
	private String groupId;
	private Bundle itemPositions;

	private Handler customCountHandler;
	private Handler uiHandler2;
	private Handler uiHandler;
	private Handler pushHandler;
	private Handler backgroundHandler;

	private Listener customQueryListener;
	private Listener internationalQueryListener;
	private ResponseHandler pushListener;

	String[] groupCodes = null;
	String[] groupNamesList = null;

	private boolean firstLoad = true;

	private View headerView;
	private View actionBarView;
	private HorizontalScrollView headerScroll;
	private CustomDialog backDialog;
	private TextView[] groupCountViews = new TextView[5];

	private Bundle checkedStates;
	private String accumulatedText = "";
	private ExpandableListView.OnGroupClickListener groupClickListener;

	private ExpandableListView.OnChildClickListener childClickListener;

	private int currentGroupPosition;
	private int scrollOffset = 0;
	private boolean isScrolling = false;
	private boolean editMode = false;
	private boolean pullDownEnabled = false;
	private int pullDownHeight = 0;
	private int touchStartY = 0;
	private int refreshBarHeight = 0;
	private int savedFirstPosition = 0;
	private int savedTopOffset = 0;
	private int lastVisiblePosition = 0;
	private boolean isLoading = false;
	private boolean refreshing;
	private String sortKey = "";
	private boolean dataLoaded = false;
	private double lastTouchY = 0.0;
	private double scaleFactor = 2.0;
	private boolean autoRefresh = true;
	private int sortType = 0;
	private boolean isPaused = false;
	private boolean showHeader = true;
	private boolean dataReady = false;
	private boolean headerEnabled = true;
	private boolean checkPending = true;
	private boolean isCompact = true;
	private boolean isSorting = false;
	private boolean isTradeMode = false;
	private int sortColumnIndex = -1;
	private int lastSortColumnIndex = -1;
	private int tabIndex = 0;
	private boolean isQuerying = false;
	private boolean isFirstLoad = false;
	private boolean hasCustomList = false;
	private boolean hasShowList = false;
	private int cacheSize = 0;
	private boolean needReload = true;

	private int startIndex = 0;
	private int totalCount = 0;
	private int pageCount = 0;
	private int pageSize = 0;
	private int pageIndex = 0;

	private boolean customFilter = false;
	private boolean isLandscape = false;
	private boolean isEditMode = false;
	private boolean isReordering = false;
	private boolean isSearchMode = false;
	private boolean isDetached = false;
	private boolean isRestored = false;
	private int scrollXPos = 0;
	private int customSelectedIndex = 0;
	private String lastQueryKey = null;
	private int errorCode = 0;

	private class ItemHolder {
		TextView nameView;
		DratetoTextView priceView;
		DratetoTextView changeView;
		TextView changeView2;
		TextView lowView;
		MultipleOrientationSlidingDrawer drawer;
		KBar kbar;
		TextView bgView;
		ImageView bellIcon;
		ImageView alertIcon;
		InOutBar inOutBar;
		LinearLayout rowLayout;
		FinanceTextView dataText;
		TextView dealTimeView;
		TextView dealVolumeView;
		View drawerHandle;
		ImageView chartIcon;
		ImageView arrowIcon;
		ImageView alarmIcon;
		ImageView content1Icon;
		ImageView content2Icon;
		ImageView bellIcon2;
		ImageView content4Icon;
		ImageView content5Icon;
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public FinanceListFragment() {
		customQueryListener = new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				functionHost.dismissLoading();
				String resultCode = ParserTelegram.getResultCode(response.telegram);
				// The packet is processed only when the transport status, the return code and the
				// telegram result code "000" all report success.
				if (response.status == 0 && response.returnCode == 0 && resultCode.equals("000")) {
					ParserTelegram.processPacket(response.telegram);
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissLoading();
			}
		};

		internationalQueryListener = new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				functionHost.dismissLoading();
				if (response.status == 0 && response.returnCode == 0) {
					if (hasCustomList || isFirstLoad || hasShowList) {

						StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.data));
						ArrayList<STKItem> items = result.items;

						if (backupItems == null) {
							backupItems = new ArrayList<STKItem>();
						} else {
							backupItems.clear();
						}

						if (items.size() > 0) {
							if (codeList != null) {

								// The outer loop runs over codeList, so backupItems follows the
								// codeList order rather than the server order. A code matching
								// several items adds each of them.
								for (int index = 0; index < codeList.length; index++) {
									for (int i = 0; i < items.size(); i++) {
										if (items.get(i).name.equals(codeList[index])) {
											backupItems.add(items.get(i));
										}
									}
								}
							} else {
								backupItems = items;
							}

							String[] codes = new String[backupItems.size()];

							// Positions are rebuilt from scratch so push updates map codes to the
							// new row order.
							itemPositions.clear();

							columnKeys = new String[backupItems.size()];
							StringBuilder addCodes = new StringBuilder();
							Boolean isAdd = false;
							if (currentCode == null) {
								isAdd = true;
							}

							for (int index = 0; index < backupItems.size(); index++) {
								// Pull-down is switched on by the first delayed item only. Once
								// pullDownEnabled is true, later items skip this block, so
								// MSG_PULL_DOWN is sent at most once per load.
								if (pullDownEnabled == false && CommonInfo.isDelayItem(backupItems.get(index))) {
									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler2.sendEmptyMessage(MSG_PULL_DOWN);
								}
								if(isAdd) {
									// This joins names with commas and no trailing comma, for
									// example "A,B,C".
									if (index == backupItems.size() - 1) {
										addCodes.append(backupItems.get(index).name);
									} else {
										addCodes.append(backupItems.get(index).name);
										addCodes.append(",");
									}
								}

								codes[index] = backupItems.get(index).code;
								itemPositions.putInt(backupItems.get(index).code, index);

								// columnKeys is filled only on the first load. Later loads leave
								// it sized to the new list but with empty slots.
								if (firstLoad) {
									columnKeys[index] = backupItems.get(index).code;
								}
							}

							// The code list is saved only when no currentCode was set yet. The
							// first true flag picks the key set, in the order hasCustomList, then
							// isFirstLoad, then hasShowList. If none is true, nothing is saved.
							if(isAdd) {

								if (hasCustomList) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST", addCodes.toString());
									currentCode = addCodes.toString();
								}else if (isFirstLoad) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0501", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0501", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0501", addCodes.toString());
									currentCode = addCodes.toString();
								}else if (hasShowList) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0504", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0504", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0504", addCodes.toString());
									currentCode = addCodes.toString();
								}
							}
							firstLoad = false;

							// This check keeps the same push listener from being registered twice
							// across repeated query responses.
							if(!NetworkManager.getInstance().containsPushListener(pushListener)) {
								NetworkManager.getInstance().addPushListener(pushListener);
							}

							PublishTelegram.getInstance().sendStockArray("P", codes);

							// accumulatedText keeps each requested group key once, each followed
							// by a comma, for example "01,".
							if(accumulatedText.indexOf("01") == -1) {
								accumulatedText += "01" + ",";
							}

							dataReady = true;
						}
						uiHandler2.sendEmptyMessage(MSG_REFRESH_LIST);
					} else {
						StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.data));
						if (result == null)
							return;

						startIndex = result.startIndex;
						totalCount = result.totalCount;
						// Page count rounds up, so a partial last page still counts. For example,
						// startIndex 45 with pageSize 20 gives ceil(2.25) = 3.
						pageCount = (int) Math.ceil((double) startIndex / pageSize);
						backupItems = result.items;
						if (backupItems.size() > 0) {
							String[] codes = new String[backupItems.size()];
							itemPositions.clear();
							if (columnKeys == null) {
								columnKeys = new String[backupItems.size()];
							}

							allItems2 = new ArrayList<>();
							for (int index = 0; index < backupItems.size(); index++) {
								allItems2.add(backupItems.get(index));
								if (pullDownEnabled == false && CommonInfo.isDelayItem(backupItems.get(index))) {
									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler2.sendEmptyMessage(MSG_PULL_DOWN);
								}
								codes[index] = backupItems.get(index).code;
								itemPositions.putInt(backupItems.get(index).code, index);

								if (firstLoad) {
									columnKeys[index] = backupItems.get(index).code;
								}
							}

							firstLoad = false;
							if(!NetworkManager.getInstance().containsPushListener(pushListener)) {
								NetworkManager.getInstance().addPushListener(pushListener);
							}
							PublishTelegram pt = PublishTelegram.getInstance();
							pt.sendStockArray(pt.getCodeServiceType(currentGroupKey, false), codes);

							if(accumulatedText.indexOf(currentGroupKey) == -1) {
								accumulatedText += currentGroupKey + ",";
							}

							dataReady = true;
						}
						uiHandler2.sendEmptyMessage(MSG_REFRESH_LIST);
					}

					uiHandler2.sendEmptyMessage(MSG_CHECK_RESULT);
				} else {
					ToastUtil.show(activity, response.message);
					functionHost.dismissLoading();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissLoading();
			}
		};

		pushListener = new ResponseHandler() {
			@Override
			public void onNotice(String type, String text) {
				functionHost.recordMessage(activity, text);
				try {

					String[] msgArray = text.split(";");
					// The notice text is expected as fields split by ';'. The second field is
					// split again by '@@', and its seventh part is the item code. Shorter texts
					// throw and are swallowed by the catch below.
					msgArray = msgArray[1].split("@@");

					if (configBundle.getBoolean("Custom", false)) {
						if (itemPositions != null) {
							if (itemPositions.containsKey(msgArray[6])) {
								uiHandler2.sendEmptyMessage(MSG_NOTIFY_CUSTOM);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPayload(String type, String sn, byte[] data) {
				ArrayList<STKItem> items = null;
				StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data));
				items = result.items;

				// Only the first item of a push batch is applied. Codes not listed in
				// itemPositions are dropped.
				STKItem item = items.get(0);
				if (itemPositions.containsKey(item.code)) {
					Message msg = new Message();
					// msg.what carries the row index recorded in itemPositions, not a message
					// code. The receiving handler uses it as the group position and as the index
					// into customKeys.
					msg.what = itemPositions.getInt(item.code);
					msg.obj = item;
					pushHandler.sendMessage(msg);
				}
			}
		};

		uiHandler2 = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_RESET_LIST:
					{
						loadGroupItems();
						requestQuotes(false);
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_REFRESH_LIST:
					{
						if (displayItems != null)
							displayItems.clear();

						if (backupItems != null)
						{
							for (int i = 0; i < backupItems.size(); i++)
								displayItems.add(backupItems.get(i));
						}

						if (listAdapter != null)
						{
							listAdapter.setItems(displayItems);
							listAdapter.notifyDataSetChanged();
						}

						dataLoaded = true;

						break;
					}
					case MSG_NOTIFY_LIST:
					{
						listAdapter.notifyDataSetChanged();
						dataLoaded = true;
						break;
					}
					case MSG_NOTIFY_CUSTOM:
					{
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_DISMISS_PROGRESS:
					{
						functionHost.dismissLoading();
						break;
					}
					case MSG_REMOVE_PUSH :
					{
						Bundle bundle = SettingsStore.extras.getBundle("PUSH_DATA");
						if(bundle != null)
						{
							String custom = customKeys[msg.arg1];

							ArrayList<Bundle> stkItems = bundle.getParcelableArrayList(custom);
							if (stkItems == null)
							{
								break;
							}
							stkItems.remove(msg.arg2);
							bundle.putSerializable(custom, stkItems);
							SettingsStore.extras.putBundle("PUSH_DATA", bundle);

							listAdapter.notifyDataSetChanged();
						}
						break;
					}
					case MSG_SCROLL_TOP :
					{
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_STOP_REFRESH :
					{
						refreshing = false;
						// This drops every pending uiHandler2 message, including queued refreshes
						// and delayed scroll restores, before the refresh bar is collapsed.
						uiHandler2.removeCallbacksAndMessages(null);
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) (contentLayout).getLayoutParams();
						relativeParams.height = 0;
						relativeParams.bottomMargin = 0;
						listView.setRefreshingStatus(false);
						break;
					}
					case MSG_HIDE_REFRESH_BAR :
					{
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) (contentLayout).getLayoutParams();
						relativeParams.height = 0;
						relativeParams.bottomMargin = 0;
						break;
					}
					case MSG_LOAD_GROUP:
					{
						refreshErrorVisibility();
						break;
					}
					case MSG_BUILD_ADAPTER:
					{
						listAdapter = new StockListAdapter();
						// Every group is expanded right after the adapter is set, because group
						// clicks are consumed and cannot expand them.
						listView.setAdapter(listAdapter);

						if(listView != null)
						{
							if(listAdapter != null)
								for (int i=0; i<listAdapter.getGroupCount(); i++)
								{
									listView.expandGroup(i);
								}
						}
						break;
					}
					case MSG_REFRESH_DATA:
					{
						requestQuotes(true);
						break;
					}
					case MSG_INVALIDATE_HOLDER:
					{
						ItemHolder holder = (ItemHolder) msg.obj;
						holder.dataText.invalidate();
						break;
					}
					case MSG_OPEN_DETAIL:
					{
						Bundle bundle = SettingsStore.extras.getBundle("PUSH_DATA");
						if(bundle != null)
						{
							String custom = customKeys[msg.arg1];

							ArrayList<Bundle> stkItems = bundle.getParcelableArrayList(custom);

							if (stkItems == null)
								break;

							String sn = stkItems.get(msg.arg2).getString("SN");
							String act = stkItems.get(msg.arg2).getString("TYPE");

							stkItems.remove(msg.arg2);
							bundle.putSerializable(custom, stkItems);
							SettingsStore.extras.putBundle("PUSH_DATA", bundle);

							Bundle mBundle = new Bundle();
							mBundle.putString("Act", act);
							mBundle.putString("Sn", sn);
							sendEventManagerEvent("PersonalMessageDetail", mBundle);
						}
						break;
					}
					case MSG_ALT_SCROLL_RESTORE:
					{
						listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
						break;
					}
					case MSG_PULL_DOWN:
					{
						functionHost.setPullDownVisible(pullDownEnabled);
						break;
					}
					case MSG_CHECK_RESULT:
					{
						enableActionButtons();

						// Page buttons appear only when more than one page of results exists.
						// Otherwise the zoom button is hidden.
						if (startIndex > pageSize) {
							setupPageButtons();
							updatePageButtonState();
						}
						else {
							hideZoomButton();
						}

						// The saved position is reset to the top before the restore message runs,
						// so a new result always shows from its first row.
						savedFirstPosition = 0;
						savedTopOffset = 0;

						uiHandler2.sendEmptyMessage(MSG_ALT_SCROLL_RESTORE);
						break;
					}
					case MSG_SHOW_TOAST:
					{
						functionHost.dismissLoading();
						Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
						break;
					}
					case MSG_NO_MATCH_DIALOG:
					{
						functionHost.dismissLoading();
						DialogHelper.showAlertDialog(activity, android.R.drawable.ic_dialog_alert, layoutProperties.getProperty("MSG_NOTIFICATION", ""), layoutProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""), layoutProperties.getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false).show();
						break;
					}
					case MSG_TIMEOUT_DIALOG:
					{
						functionHost.dismissLoading();
						DialogHelper.showMessageDialog(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
						// Pending uiHandler2 work is discarded after a timeout, so queued list
						// updates never run.
						uiHandler2.removeCallbacksAndMessages(null);
						break;
					}
					case MSG_SCROLL_TAB:
					{
						if(cacheSize != 0) {
							int value = customSelectedIndex !=0 ? customSelectedIndex-1 : customSelectedIndex;
							// Integer division gives the width per tab, times the selected index
							// minus one. For example, scrollXPos 1000 and cacheSize 4 give 250 per
							// tab; customSelectedIndex 3 gives value 2 and a scroll of 500. The
							// cacheSize check above keeps the divisor non-zero.
							int pos = (scrollXPos / cacheSize) * value;
							headerScroll.scrollTo(pos, 0);
						}
						// Only this case reports the message as handled. All other cases fall
						// through to return false.
						return true;
					}
				}
				return false;
			}
		});

		backgroundHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// This handler reschedules itself every 60 seconds. After one full pass
				// checkPending stays false, so later ticks only reschedule.
				if (checkPending == false) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				boolean check = customFilter;
				if (!check) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				if (checkedStates == null) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				} else if (checkedStates.size() == 0) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				checkPending = false;
				int j = 0;
				// The array is sized to the number of checked states. Slots past j stay null when
				// fewer listed items are checked.
				alertKeys = new String[checkedStates.size()];

				if (configBundle.getBoolean("Custom", false)) {
					for (int i = 0; i < customKeys.length; i++) {
						STKItem stkItem = (STKItem) arguments.getParcelable(customKeys[i]);
						if (checkedStates.getBoolean(stkItem.code)) {
							alertKeys[j] = stkItem.code;
							j++;
						}
					}
				} else {
					for (int i = 0; i < displayItems.size(); i++) {

						STKItem stkItem = displayItems.get(i);
						if (checkedStates.getBoolean(stkItem.code)) {
							alertKeys[j] = stkItem.code;
							j++;
						}
					}
				}

				if (alertKeys != null) {
					requestAlertQuotes(alertKeys, Boolean.FALSE);
				}

				backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
				return true;
			}
		});

		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Group positions are mapped to flat list positions. Only rows that are currently
				// on screen are redrawn below.
				int flatListPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(msg.what));
		        try
		        {
		        	STKItem newItem = (STKItem) msg.obj;
		        	if(CommonInfo.alarmSoundEnabled) {
			        	if (FlagStore.isEnabled(activity, groupId, newItem.code))
			        	{
							newItem.soundOn = true;
			        	}
		        	}
                    StockItemHelper.updateItem((STKItem) arguments.getParcelable(customKeys[msg.what]), newItem);
        			if(flatListPosition >= listView.getFirstVisiblePosition() && flatListPosition < listView.getFirstVisiblePosition() + listView.getChildCount())
        			{
        				ItemHolder holder = (ItemHolder) listView.getChildAt(flatListPosition - listView.getFirstVisiblePosition()).getTag();
        				STKItem stockItem = (STKItem) arguments.getParcelable(customKeys[msg.what]);

						// Each view's tag must still equal this row index. A recycled view bound
						// to another row is left untouched.
						if (((Integer) holder.nameView.getTag()).intValue() == msg.what && stockItem.productStatus != null) {
							holder.nameView.setText(StockAppUtils.getStatusCharSequence(stockItem, layoutProperties));
							holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledFontSize(activity, getResourceHolder().getInteger(ResourceIntegers.list_two_line_font_size)));
							holder.nameView.invalidate();
						}

						if (((Integer) holder.changeView.getTag()).intValue() == msg.what
								&& ((Integer) holder.changeView2.getTag()).intValue() == msg.what
								&& ((Integer) holder.lowView.getTag()).intValue() == msg.what) {
							holder.changeView.setSTKItem(stockItem);
							holder.changeView.invalidate();
						}

						// 內外盤比例更新
						if (((Integer) holder.inOutBar.getTag()).intValue() == msg.what) {
							StockStatusStyler.updateInOutBar(activity, holder.inOutBar, stockItem);
						}

						if (CommonInfo.useStatusBar) {
							// 更新市場狀態
							if (((Integer) holder.kbar.getTag()).intValue() == msg.what) {
								StockStatusStyler.updateStatus(activity, stockItem, holder.kbar, holder.rowLayout, holder.changeView, holder.changeView2, holder.changeView2, holder.alertIcon);
							}
						} else {
							// 更新市場狀態
							if (((Integer) holder.kbar.getTag()).intValue() == msg.what) {
								StockStatusStyler.updateMarketBar(activity, stockItem, holder.kbar, holder.rowLayout);
							}

							// 更新圖片icon
							StockStatusStyler.updateIcons(activity, stockItem, holder.changeView, holder.changeView2, holder.changeView2, holder.bellIcon, holder.alertIcon, isCompact);
						}

						// 更新FinanceTextView
						if (((Integer) holder.dataText.getTag()).intValue() == msg.what) {
							holder.dataText.setStkItem((STKItem) (arguments.getParcelable(customKeys[msg.what])));
							holder.dataText.invalidate();
						}

						if (((Integer) holder.dealTimeView.getTag()).intValue() == msg.what) {
							if (CommonInfo.isDelayItem(stockItem) && configBundle.getBoolean("Custom", false)) {
								if (!stockItem.isDelayTagShown) {
									if (holder.dealTimeView.getAnimation() == null) {
										StockStatusStyler.flashTextView(stockItem, holder.dealTimeView, layoutProperties.getProperty("DELAY_TEXT", "延遲15分"), ANIM_DELAY_MS);
									}
								}
							} else {
								holder.dealTimeView.setVisibility(View.GONE);
							}
						}
        			}
		        }
		        catch (Exception exception)
		        {
		        	exception.printStackTrace();
		        }
				// The adapter is notified after every push, even when the row update above threw.
				listAdapter.notifyDataSetChanged();
		        return true;
			}
		});

		groupClickListener = new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes the click, so groups never collapse or expand by
					// tapping.
					return true;
				}
			};

		childClickListener = new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				dataReady = false;
				// The child position indexes columnNames, which holds the group ids shown in the
				// menu.
				groupId = columnNames[childPosition];

				// The selected group is remembered per product id and unique id.
				SqliteCacheUtil.saveString(activity,
						"GID_" + CommonInfo.productId + "_" + CommonInfo.uniqueId, groupId);

				((TextView)actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
				customKeys = primaryDataSource.getGroupProperties(activity).getStringArray(groupId);
				columnKeys = customKeys;

				pullDownEnabled = false;
				listView.setPullDownEnable(pullDownEnabled);

				loadGroupItems();
				requestQuotes(true);

				if (backDialog.isShowing()) {
					backDialog.dismiss();
				}

				updateSortArrow(null);

				return true;
			}
		};

		customCountHandler = new Handler() {
			private void refreshCustomCount() {
				if (configBundle.getBoolean("Custom", false)) {
					if (customRows != null) {
						for (int i = 0; i < customRows.length; i++) {
							// The third column of every custom row is reset to "NO" before the
							// list is reloaded.
							customRows[i][2] = "NO";
						}
					}

					uiHandler2.sendEmptyMessage(MSG_RESET_LIST);
					if (configBundle.getBoolean("Custom", false)) {
						if (groupId.equals(columnNames[errorCode])) {
							int allItemCount = secondaryDataSource.getItemCount(groupId);
							ArrayList customList = secondaryDataSource.getGroupList(activity, EnumSet.CustomListType.ALL);
							TextView header = (TextView) headerView.findViewWithTag("Custom" + errorCode);
							header.setText(groupNames.getString(columnNames[errorCode]) + "(" + primaryDataSource.countItems((String) customList.get(errorCode)) + "/" + allItemCount + ")");
						}
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// args holds the value used as the first format argument, the item passed to the
				// group update, and a 1-based group number.
				String[] args = (String[]) msg.obj;
				switch (msg.what) {
					case MSG_ADD_CUSTOM : {
						primaryDataSource.updateGroup(activity, msg.getData().getString("GSN"), args[1], null);
						secondaryDataSource.addItemToGroup(activity, CommonInfo.productId, CommonInfo.uniqueId, args[1], args[2]);
						secondaryDataSource.saveGroups(activity);

						// The group number is 1-based, so it indexes groupCountViews minus one.
						// Only numbers 1 to 5 fit the five views.
						groupCountViews[Integer.valueOf(args[2]).intValue() - 1].setText(String.valueOf(primaryDataSource.countItems(args[2])));
						Toast.makeText(activity, String.format(layoutProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), args[0], secondaryDataSource.getGroupName(activity, args[2])), Toast.LENGTH_SHORT).show();

						// The group background changes when the count reaches exactly 30.
						if (primaryDataSource.countItems(args[2]) == 30) {
							FrameLayout parent = ((FrameLayout) groupCountViews[Integer.valueOf(args[2]).intValue() - 1].getParent());
							parent.setBackgroundResource(DrawableRes.phone_alarm_d);
						}

						if (true == CommonInfo.useNameCache)
						{
							SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.productId + "_" + CommonInfo.uniqueId);
							secondaryDataSource.refreshCache(activity, groupId);
						}

						if (activity instanceof CloudSyncOperations) {
							((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							});
						}
						break;
					}
					case MSG_REMOVE_CUSTOM : {
						primaryDataSource.updateGroup(activity, msg.getData().getString("GSN"), args[1], null);
						StockAppUtils.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), args[1]);

						if (true == CommonInfo.useNameCache)
						{
							SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.productId + "_" + CommonInfo.uniqueId);
							secondaryDataSource.refreshCache(activity, groupId);
						}
						if (activity instanceof CloudSyncOperations) {
							((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							});
						}

						refreshCustomCount();

						break;
					}
				}
			}
		};

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The saved horizontal header scroll is reapplied on every global layout pass.
				EncryptedPreferences sp = new EncryptedPreferences(activity);
				sp.initDefault();
				headerScroll.scrollTo(sp.getInt(PrefKeys.LIST_SCROLL_X, 0), 0);
			}
		};
	}
}
