package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.auth.PhoneStore;
import app.customlist2.ListenerView;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;
import java.util.ArrayList;

public class AlertConditionSettingFragment2 extends BaseStockFragment {
	private final String screenTag = "AlertConditionSetting";
	private final boolean debugMode = false;
	private final int grayColor = -7829368;
	private int currentCommand = -999;
	private View contentView = null;
	private View actionBarView = null;
	private LinearLayout rightActionLayout = null;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private int screenWidth = 0;
	private int selectedIndex = 0;
	private int tabCount;
	private int tabTextSize;
	private int subtitleTextSize;
	private int stockNameTextSize;
	private int noItemTextSize;
	private String currentTabId = "STOCK";
	private Button[] tabButtons;
	private View[] tabLines;
	private String[] tabNames;
	private String[] tabIds;
	private String[] subtitleNames;
	private String[] subtitleIds;
	private LinearLayout middleFrame;
	private LinearLayout listviewLayout;
	private boolean pushEnabled = true;
	private ArrayList<String> stockNames;
	private ArrayList<String> stockCodes;
	private ArrayList<Integer> conditionCounts;
	private ArrayList<Boolean> newsFlags;
	private Bundle alertBundle;
	private Button deleteButton;
	private PopupWindow popupWindow;
	private AlertConditionAdapter adapter;
	private AlertConditionData alertData;
	private final int MSG_HIDE_PROGRESS = 1;	
	private final int MSG_SHOW_PROGRESS = 2;	
	private final int MSG_LOAD_ALERTS = 3;		
	private final int MSG_BUILD_LIST = 4;		
	private final int MSG_OPEN_STOCK = 5;		
	private final int MSG_REMOVE_ITEM = 6;		
	private final int MSG_CLEAR_ALL = 7;		
	private final int MSG_ADD_COUNT = 8;		
	private final int MSG_SHOW_EMPTY = 9;		
	private final int MSG_NOTIFY_DATA = 10;		
	private final int MSG_NOTIFY_CHANGED = 11;	
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case MSG_HIDE_PROGRESS:
					functionHost.dismissProgressDialog();
					return true;
				case MSG_SHOW_PROGRESS:
					functionHost.showFullScreenProgress(null);
					return true;
				case MSG_LOAD_ALERTS: {
					Bundle bundle = (Bundle) message.obj;
					if (bundle == null) {
						deleteButton.setEnabled(false);
						messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						return false;
					}
					alertBundle = bundle;
					String[] codes = bundle.getStringArray("CODE");
					if (codes == null || codes[0] == null) {
						listviewLayout = (LinearLayout) middleFrame.findViewById(R.id.listview_layout);
						showEmptyView();
						deleteButton.setEnabled(false);
						if (adapter != null) {
							messageHandler.sendEmptyMessage(MSG_CLEAR_ALL);
						}
						messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						return false;
					}
					if (stockNames != null) stockNames.clear();
					if (stockCodes != null) stockCodes.clear();
					if (conditionCounts != null) conditionCounts.clear();
					if (newsFlags != null) newsFlags.clear();
					int count = bundle.getStringArray("NAME").length;
					for (int i = 0; i < count; i++) {
						stockNames.add(bundle.getStringArray("NAME")[i]);
						stockCodes.add(bundle.getStringArray("CODE")[i]);
					}
					Bundle xml = new Bundle();
					boolean hasNews = false;
					for (int i = 0; i < count; i++) {
						hasNews = false;
						conditionCounts.add(bundle.getParcelableArrayList(stockCodes.get(i)).size());
						// condition type "33" marks a news alert
						for (int j = 0; j < conditionCounts.get(i); j++) {
							xml = (Bundle) bundle.getParcelableArrayList(stockCodes.get(i)).get(j);
							String type = xml.getString("ConditionType");
							if (type.equals("33")) {
								hasNews = true;
								break;
							}
							hasNews = false;
						}
						newsFlags.add(hasNews);
					}
					messageHandler.sendEmptyMessage(MSG_BUILD_LIST);
					return true;
				}
				case MSG_BUILD_LIST: {
					ListView list = new ListView(activity);
					list.setBackgroundColor(Color.TRANSPARENT);
					if (adapter == null) {
						adapter = new AlertConditionAdapter(activity, stockCodes, stockNames, conditionCounts, newsFlags);
					} else {
						adapter.updateData(stockCodes, stockNames, conditionCounts, newsFlags);
					}
					list.setAdapter(adapter);
					if (listviewLayout != null && listviewLayout.getChildCount() > 0) {
						listviewLayout.removeAllViews();
					}
					listviewLayout.addView(list, new AbsListView.LayoutParams(-1, -2));
					messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					return true;
				}
				case MSG_OPEN_STOCK: {
					STKItem stock = (STKItem) message.obj;
					openStockAlert(stock);
					functionHost.dismissProgressDialog();
					return true;
				}
				case MSG_REMOVE_ITEM: {
					int index = (Integer) message.obj;
					stockNames.remove(index);
					stockCodes.remove(index);
					conditionCounts.remove(index);
					newsFlags.remove(index);
					if (stockNames.size() == 0) {
						showEmptyView();
						deleteButton.setEnabled(false);
					}
					adapter.updateData(stockCodes, stockNames, conditionCounts, newsFlags);
					adapter.notifyDataSetChanged();
					functionHost.dismissProgressDialog();
					return true;
				}
				case MSG_CLEAR_ALL:
					stockNames.clear();
					stockCodes.clear();
					conditionCounts.clear();
					newsFlags.clear();
					deleteButton.setEnabled(false);
					adapter.updateData(stockCodes, stockNames, conditionCounts, newsFlags);
					adapter.notifyDataSetChanged();
					messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
					messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					return true;
				case MSG_ADD_COUNT:
					conditionCounts.set(selectedIndex, conditionCounts.get(selectedIndex) + 1);
					newsFlags.set(selectedIndex, !newsFlags.get(selectedIndex));
					adapter.notifyDataSetChanged();
					functionHost.dismissProgressDialog();
					return true;
				case MSG_NOTIFY_DATA:
					showEmptyView();
					return true;
				case MSG_NOTIFY_CHANGED:
					adapter.notifyDataSetChanged();
					return true;
				default:
					return false;
			}
		}
	});
	
	private void showEmptyView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		FrameLayout frame = new FrameLayout(activity);
		frame.setLayoutParams(params);
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupWindow = PopupHelper.showDefaultPopup(activity, functionHost, configBundle, alertListener);
				ListenerView.setListener(alertListener);
			}
		});
		StringBuffer text = new StringBuffer();
		text.append(layoutProperties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", ""));
		text.append("\n");
		text.append(layoutProperties.getProperty("ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));
		TextView label = new TextView(activity);
		label.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
		label.setGravity(17);
		DisplayUtil.setAutoText(label, text.toString(), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, noItemTextSize), getResources().getColor(R.color.white));
		frame.addView(label, params);
		listviewLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		listviewLayout.removeAllViews();
		listviewLayout.addView(frame);
	}
	private void bindSubtitles(LinearLayout parent) {
		TextView cond = (TextView) middleFrame.findViewById(R.id.add_condition);
		DisplayUtil.setAutoText(cond, subtitleNames[0], screenWidth / 5, DisplayUtil.dpToPx(activity, subtitleTextSize), SkinUtility.getSkinColor(ThemeColors.subtitleTextColor));
		cond.setTag(subtitleIds[0]);
		TextView news = (TextView) middleFrame.findViewById(R.id.news);
		DisplayUtil.setAutoText(news, subtitleNames[1], screenWidth / 5, DisplayUtil.dpToPx(activity, subtitleTextSize), SkinUtility.getSkinColor(ThemeColors.subtitleTextColor));
		news.setTag(subtitleIds[1]);
		TextView notify = (TextView) middleFrame.findViewById(R.id.notification);
		DisplayUtil.setAutoText(notify, subtitleNames[2], screenWidth / 5, DisplayUtil.dpToPx(activity, subtitleTextSize), SkinUtility.getSkinColor(ThemeColors.subtitleTextColor));
		notify.setTag(subtitleIds[2]);
		TextView delAll = (TextView) middleFrame.findViewById(R.id.delete_all);
		DisplayUtil.setAutoText(delAll, subtitleNames[3], screenWidth / 5, DisplayUtil.dpToPx(activity, subtitleTextSize), SkinUtility.getSkinColor(ThemeColors.subtitleTextColor));
		delAll.setTag(subtitleIds[3]);
	}
	private void setupPushSwitch(LinearLayout parent) {
		if (!SettingsStore.showPushSwitch) return;
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.HORIZONTAL);
		final SwitchButton pushSwitch = new SwitchButton(activity);
		pushSwitch.setTitleSize(true);
		pushSwitch.setupLayout();
		boolean found = false;
		for (AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {
			if (setting.id.equals("02") && setting.enabled) {
				pushEnabled = true;
				found = true;
				break;
			}
		}
		pushEnabled = found;
		if (found) {
			pushSwitch.switchOn();
		} else {
			pushSwitch.switchOff();
		}
		pushSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean enabled) {
				if (enabled) {
					pushEnabled = true;
					StockAppUtils.saveNotificationSettings(activity);
				} else {
					DialogHelper.buildDialog(activity, android.R.drawable.ic_dialog_alert, 
								layoutProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), 
								layoutProperties.getProperty("ALERT_MESSAGE_CONTENT", ""), 
								layoutProperties.getProperty("CONFIRM", "確定"), 
								new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pushEnabled = false;
							StockAppUtils.saveNotificationSettings(activity);
							dialog.dismiss();
						}
					}, layoutProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pushSwitch.switchOn();
							pushEnabled = true;
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		parent.addView(pushSwitch);
	}
	private void buildTabs(LinearLayout parent) {
		for (int i = 0; i < tabCount; i++) {
			LinearLayout tab = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.tab_layout, (ViewGroup) null, false);
			tabButtons[i] = (Button) tab.findViewById(R.id.text);
			tabButtons[i].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabLines[i] = tab.findViewById(R.id.line);
			tabLines[i].setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.highlightColor));
			parent.addView(tab, new LinearLayout.LayoutParams((screenWidth / tabCount), -1));
			tabButtons[i].setTag(tabIds[i]);
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					currentTabId = view.getTag().toString();
					selectTab(currentTabId);
					EncryptedPreferences prefs = new EncryptedPreferences(activity);
					prefs.initDefault();
					prefs.putString("AlertConditionSettingtabID", currentTabId);
				}
			});
			if (i == 0) {
				DisplayUtil.setAutoText(tabButtons[i], tabNames[i], (screenWidth / tabCount), DisplayUtil.dpToPx(activity, tabTextSize), SkinUtility.getSkinColor(ThemeColors.tabTextColor));
				tabLines[i].setVisibility(View.VISIBLE);
				continue;
			}
			String tabTitle = String.format("%s\n%s", tabNames[i], layoutProperties.getProperty(
					"ALERT_CONDITION_SETTING_BTN2_HINT", "(暫不開放)"));
			DisplayUtil.setAutoText(tabButtons[i], tabTitle, (screenWidth / tabCount), DisplayUtil.dpToPx(activity, subtitleTextSize), SkinUtility.getSkinColor(ThemeColors.tabTextColor));
			tabButtons[i].setClickable(false);
			tabLines[i].setVisibility(View.GONE);
		}
	}
	private void loadDimensions() {
		tabCount = StockAppUtils.getIntegerById(activity, R.integer.alert_condition_setting_btn_num);
		tabTextSize = StockAppUtils.getIntegerById(activity, R.integer.alert_condition_setting_tab_text_size);
		subtitleTextSize = StockAppUtils.getIntegerById(activity, R.integer.alert_condition_setting_subtitle_text_size);
		stockNameTextSize = StockAppUtils.getIntegerById(activity, R.integer.alert_condition_setting_stk_name_text_size);
		noItemTextSize = StockAppUtils.getIntegerById(activity, R.integer.alert_condition_setting_no_item_text_size);
	}
	private void readPreferences() {
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		currentCommand = prefs.getInt("currentCommand", -999);
		currentTabId = prefs.getString("AlertConditionSettingtabID", currentTabId);
		if (stockCodes != null) {
			stockCodes.clear();
		} else {
			stockCodes = new ArrayList<String>();
		}
		if (stockNames != null) {
			stockNames.clear();
		} else {
			stockNames = new ArrayList<String>();
		}
		if (conditionCounts != null) {
			conditionCounts.clear();
		} else {
			conditionCounts = new ArrayList<Integer>();
		}
		if (newsFlags != null) {
			newsFlags.clear();
		} else {
			newsFlags = new ArrayList<Boolean>();
		}
		tabButtons = new Button[tabCount];
		tabLines = new View[tabCount];
		tabNames = new String[tabCount];
		tabIds = new String[tabCount];
		tabNames = stringProperties.getProperty("ALERT_CODITION_SETTING_TAB_NAMES", "個股,市場").split(",");
		tabIds = stringProperties.getProperty("ALERT_CODITION_SETTING_TAB_IDS", "STOCK,MARKET").split(",");
		subtitleNames = new String[tabCount];
		subtitleIds = new String[tabCount];
		subtitleNames = stringProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_NAMES_V3","商品名称,新闻,通知,删除").split(",");
		subtitleIds = stringProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_IDS","ADD_CONDITION,NEWS,NITIFICATION,DELETE_ALL").split(",");
	}
	private void setupContent() {
		middleFrame = (LinearLayout) contentView.findViewById(R.id.middle_frame_layout);
		listviewLayout = (LinearLayout) middleFrame.findViewById(R.id.listview_layout);
		LinearLayout buttonLayout = (LinearLayout) middleFrame.findViewById(R.id.btn_layout);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, getActionBar().getHeight()));
		buildTabs(buttonLayout);
		selectTab(currentTabId);
		LinearLayout subtitleLayout = (LinearLayout) middleFrame.findViewById(R.id.include_alert_setting);
		android.view.ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
		params.height = DisplayUtil.dpToPx(activity, 24);
		subtitleLayout.setLayoutParams(params);
		subtitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.subtitleBackground));
		bindSubtitles(subtitleLayout);
	}
	private void requestAlerts() {
		messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		handleResultCode(!(CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FET") 
								|| CommonInfo.appVersion.equals("FE1")) 
								   ? (PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaGet("", PhoneStore.getPhoneNumber()), new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				String resultCode = ParserTelegram.parseReturnCode(response.content);
				if (response.errorCode == 0 && (response.errorCode == 0) && (resultCode.equals("000"))) {
					Message message = new Message();
					message.what = MSG_LOAD_ALERTS;
					message.obj = ParserTelegram.parseConditionTerms(response.content);
					messageHandler.sendMessage(message);
				} else {
					if (resultCode.equals("005")) {
						Message noData = Message.obtain();
						noData.what = MSG_NOTIFY_DATA;
						messageHandler.sendMessage(noData);
					} else {
						ToastUtil.showMessage(activity, layoutProperties.getProperty("GetAllAlertError"));
					}
					functionHost.dismissProgressDialog();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.showMessage(activity, layoutProperties.getProperty("GetAllAlertTimeout"));
				functionHost.dismissProgressDialog();
			}
		}))
									 
								   : PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildAlertQuery(""), new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				if (response.errorCode == 0 && (response.errorCode == 0)) {
					Message message = new Message();
					message.what = MSG_LOAD_ALERTS;
					message.obj = ParserTelegram.parseConditionList(StockAppUtils.bytesToString(AppConfigHelper.copyAll(response.rawData)));
					messageHandler.sendMessage(message);
				} else {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("GetAllAlertError"));
					functionHost.dismissProgressDialog();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.showMessage(activity, layoutProperties.getProperty("GetAllAlertTimeout"));
				functionHost.dismissProgressDialog();
			}
							 
		}));
	}
	private void deleteAllAlerts(String stockCodes) {
		functionHost.showFullScreenProgress(null);
		handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaDelete(stockCodes, PhoneStore.phoneNumber), new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				if (response.errorCode == 0 && (response.errorCode == 0)) {
					messageHandler.sendEmptyMessage(MSG_CLEAR_ALL);
				} else {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("DelAllAlertError"));
					functionHost.dismissProgressDialog();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.showMessage(activity, layoutProperties.getProperty("DelAllAlertTimeout"));
				functionHost.dismissProgressDialog();
			}
						  
		}));
	}
	private void loadAlertSettings() {
		AlertCache cache = AlertCache.getInstance();
		alertData = new AlertConditionData();
		alertData.allocate(cache.getCount());
		int idx = 0;
		for (AlertCache.AlertSetting setting : cache.getSettings()) {
			alertData.ids[idx] = setting.id;
			alertData.names[idx] = setting.name;
			alertData.enabled[idx] = setting.enabled;
			alertData.available[idx] = setting.available;
			idx++;
		}
	}
	private void saveAlertSettings() {
		AlertCache cache = AlertCache.getInstance();
		String sets = "";
		BigInteger base = new BigInteger("0");
		BigInteger multi = new BigInteger("2");
		for (int i = 0; i < alertData.size; i++) {
			if (alertData.available[i]) {
				if (alertData.ids[i].equals("02")) {
					alertData.enabled[i] = pushEnabled;
				}
				// every enabled setting sets bit 2^id of the status value
				if (alertData.enabled[i]) {
					base = base.add(multi.pow(Integer.parseInt(alertData.ids[i])));
				}
				sets = sets + alertData.ids[i] + "," + (alertData.enabled[i] ? "Y" : "N") + ";";
				AlertCache.AlertSetting setting = cache.getSetting(i);
				setting.enabled = alertData.enabled[i];
			}
		}
		String statusPrefix = cache.isEnabled() ? "1" : "0";
		String finalStatus = statusPrefix + base.toString();
		SqliteCacheUtil.saveString(activity, "pushMessageStatus", sets);
		StockAppUtils.registerPushToken(activity, finalStatus);
	}
	private void resetTabs() {
		for (int i = 0; i < tabCount; i++) {
			tabButtons[i].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabLines[i].setVisibility(View.GONE);
		}
	}

	private void selectTab(String tabId) {
		resetTabs();
		if (tabId.equals(tabIds[0])) {
			tabButtons[0].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabButtons[0].setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightColor));
			tabLines[0].setVisibility(View.VISIBLE);
			tabButtons[1].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabButtons[1].setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
			tabLines[1].setVisibility(View.GONE);
		} else if (tabId.equals(tabIds[1])) {
			tabButtons[0].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabButtons[0].setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
			tabLines[0].setVisibility(View.GONE);
			tabButtons[1].setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.tabBackground));
			tabButtons[1].setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightColor));
			tabLines[1].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = (int) DisplayUtil.getScreenWidth(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		functionHost.setMenuEnabled(true);
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(R.layout.actionbar_alert_condition_setting_v3, container, false);
			leftButton = (Button) actionBarView.findViewById(R.id.left);
			leftButton.setBackgroundResource(R.drawable.btn_menu);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					functionHost.showMenu();
				}
			});
			titleView = (TextView) actionBarView.findViewById(R.id.text);
		} else {
			actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
			leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
			leftButton.setText(layoutProperties.getProperty("BACK", ""));
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					saveAlertSettings();
					currentCommand = -999;
					functionHost.dismissProgressDialog();
					getFragmentManager().popBackStack();
				}
			});
			rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.GONE);
			titleView = (TextView) actionBarView.findViewWithTag("Text");
		}
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setText(layoutProperties.getProperty("ALERT_CONDITION_SETTING_TITLE", "警示設定"));
		rightActionLayout = (LinearLayout) actionBarView.findViewWithTag("ActionBarRightLayout");
		setupPushSwitch(rightActionLayout);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
		loadDimensions();
		readPreferences();
		contentView = inflater.inflate(R.layout.fragment_alert_condition_setting_v3, container, false);
		contentView.setBackgroundColor(-16777216);
		Button addButton = (Button) contentView.findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
		addButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
		addButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.addButtonBackground));
		addButton.setText(layoutProperties.getProperty("ALERT_SETTING_ADD_ALERT", ""));
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupWindow = PopupHelper.showDefaultPopup(activity, functionHost, configBundle, alertListener);
				ListenerView.setListener(alertListener);
			}
		});
		deleteButton = (Button) contentView.findViewById(R.id.androidcht_ui_alerm_setting_delete_button);
		deleteButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
		deleteButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.deleteButtonBackground));
		deleteButton.setText(layoutProperties.getProperty("ALERT_SETTING_DELETE_ALERT", ""));
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DialogHelper.buildCancelableDialog(activity, android.R.drawable.ic_dialog_alert, 
						layoutProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), 
						layoutProperties.getProperty("ALERT_CONDITION_SETTING_DELETE_ALL_MESSAGE", "確認刪除?"), 
						layoutProperties.getProperty("OK", "確定"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder codesBuilder = new StringBuilder();
						for (int i = 0; i < stockCodes.size(); i++) {
							codesBuilder.append(stockCodes.get(i));
							codesBuilder.append(",");
						}
						deleteAllAlerts(codesBuilder.toString());
						dialog.dismiss();
					}
				}, layoutProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		setupContent();
		return contentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (NetworkManager.getInstance().isConnected("S")) {
			loadAlertSettings();
			requestAlerts();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		prefs.putString("AlertConditionSettingtabID", currentTabId);
		prefs.putInt("currentCommand", currentCommand);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 4) {
			StockAppUtils.saveNotificationSettings(activity);
			currentCommand = -999;
			getFragmentManager().popBackStack();
		}
		functionHost.dismissProgressDialog();
		return true;
	}
	
	private void openStockAlert(STKItem stock) {
		Bundle xml = new Bundle();
		xml.putString("FunctionType", "EventManager");
		xml.putString("FunctionEvent", "AlertNotification");
		Bundle config = new Bundle();
		config.putParcelable("stkItem", stock);
		xml.putBundle("Config", config);
		functionHost.loadState(xml);
	}
	private class AlertConditionAdapter extends BaseAdapter {
	
		private Context context;
		private final char startChar = '\u0002';
		private final char endChar = '\u0003';
		private ArrayList<String> codes = new ArrayList<String>();
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<Integer> counts = new ArrayList<Integer>();
		private ArrayList<Boolean> newsFlagList = new ArrayList<Boolean>();
		private String pendingConditions = "";
		private String currentCode;
		private String currentName;
		private Listener queryCallback = new Listener() {

			@Override
			public void onMessage(TelegramResponse response) {
				String resultCode = ParserTelegram.parseReturnCode(response.content);
				if ((response.errorCode == 0) && (response.errorCode == 0) && (resultCode.equals("000"))) {
					for (AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {
						if (setting.id.equals("02")) {
							setting.enabled = true;
							break;
						}
					}
					StockAppUtils.saveNotificationSettings(activity);
					currentCommand = 9;
					requestAlerts();
				} else {
					ToastUtil.showMessage(activity, response.message);
					functionHost.dismissProgressDialog();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgressDialog();
			}
					
		};
		
		private void deleteStockAlerts(final int index) {
			functionHost.showFullScreenProgress(null);
			int requestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaDelete(codes.get(index), PhoneStore.phoneNumber), new Listener() {

				@Override
				public void onMessage(TelegramResponse response) {
					String resultCode = ParserTelegram.parseReturnCode(response.content);
					if ((response.errorCode == 0) && (response.errorCode == 0) && (resultCode.equals("000"))) {
						Message message = new Message();
						message.what = MSG_REMOVE_ITEM;
						message.obj = index;
						messageHandler.sendMessage(message);
					} else {
						ToastUtil.showMessage(activity, layoutProperties.getProperty("DelStockAllAlertError"));
						functionHost.dismissProgressDialog();
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("DelStockAllAlertTimeout"));
					functionHost.dismissProgressDialog();
				}
						
			});
			handleResultCode(requestId);
		}
		
		private void enableNews(int index) {
			currentCode = codes.get(index);
			currentName = names.get(index);
			StringBuilder builder = new StringBuilder();
			Bundle xml = new Bundle();
			for (int i = 0; i < counts.get(index); i++) {
				xml = (Bundle) alertBundle.getParcelableArrayList(currentCode).get(i);
				if (!alertBundle.isEmpty()) {
					builder.append(xml.getString("ConditionType"));
					builder.append("_");
					builder.append(xml.getString("ConditionValue"));
					builder.append("__");
					builder.append(xml.getString("ConditionCount"));
					builder.append(",");
				}
			}
			pendingConditions = "33_1__2147483647";
			builder.append(pendingConditions);
			messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			int requestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaSet(currentCode, builder.toString(), PhoneStore.phoneNumber), new Listener() {

				@Override
				public void onMessage(TelegramResponse response) {
					String resultCode = ParserTelegram.parseReturnCode(response.content);
					if ((response.errorCode == 0) && (response.errorCode == 0) && (resultCode.equals("000"))) {
						for (AlertCache.AlertSetting setting : AlertCache.getInstance().getSettings()) {
							if (setting.id.equals("02")) {
								setting.enabled = true;
								break;
							}
						}
						pendingConditions = "";
						StockAppUtils.saveNotificationSettings(activity);
						currentCommand = 9;
						requestAlerts();
					} else {
						ToastUtil.showMessage(activity, response.message);
						functionHost.dismissProgressDialog();
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					functionHost.dismissProgressDialog();
				}
						
			});
			handleResultCode(requestId);
		}
		
		private void disableNews(int index) {
			currentCode = codes.get(index);
			currentName = names.get(index);
			StringBuilder builder = new StringBuilder();
			Bundle xml = new Bundle();
			for (int i = 0; i < counts.get(index); i++) {
				xml = (Bundle) alertBundle.getParcelableArrayList(currentCode).get(i);
				if (!xml.getString("ConditionType").equals("33")) {
					builder.append(xml.getString("ConditionType"));
					builder.append("_");
					builder.append(xml.getString("ConditionValue"));
					builder.append("__");
					builder.append(xml.getString("ConditionCount"));
					builder.append(",");
				}
			}
			builder.append(pendingConditions);
			messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			int requestId;
			if (pendingConditions.length() == 0 && builder.length() > 0) {
				builder.setLength(builder.length() - 1);
			}
			if (builder.length() > 0) {
				requestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaSet(currentCode, builder.toString(), PhoneStore.phoneNumber), queryCallback);
			} else {
				requestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaDelete(currentCode, PhoneStore.phoneNumber), queryCallback);
			}
			pendingConditions = "";
			handleResultCode(requestId);
		}
		
		private void openStockDetail(int posIndex) {
			if (codes != null) {
				int requestId = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(codes.get(posIndex)), new Listener() {

					@Override
					public void onMessage(TelegramResponse response) {
						if ((response.errorCode == 0) && (response.errorCode == 0)) {
							new STKItem();
							StockBatch details = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
							if (details.totalCount > 0) {
								STKItem stock = details.items.get(0);
								Message message = new Message();
								message.what = MSG_OPEN_STOCK;
								message.obj = stock;
								messageHandler.sendMessage(message);
							} else {
								ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockError"));
								functionHost.dismissProgressDialog();
							}
						} else {
							ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockError"));
							functionHost.dismissProgressDialog();
						}
					}

					@Override
					public void onDisconnect() {
						ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockTimeout"));
						functionHost.dismissProgressDialog();
					}
									
				});
				handleResultCode(requestId);
			} else {
				functionHost.dismissProgressDialog();
			}
		}
		
		public AlertConditionAdapter(Context context, ArrayList<String> codes, ArrayList<String> names, ArrayList<Integer> counts, ArrayList<Boolean> newsFlags) {
			this.context = context;
			this.codes.addAll(codes);
			this.names.addAll(names);
			this.counts.addAll(counts);
			this.newsFlagList.addAll(newsFlags);
		}
		
		public void updateData(ArrayList<String> codes, ArrayList<String> names, ArrayList<Integer> counts, ArrayList<Boolean> newsFlags) {
			this.codes.clear();
			this.names.clear();
			this.counts.clear();
			this.newsFlagList.clear();
			this.codes.addAll(codes);
			this.names.addAll(names);
			this.counts.addAll(counts);
			this.newsFlagList.addAll(newsFlags);
		}
		
		public int getCount() {
			return names == null ? 0 : names.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int posIndex, View view, ViewGroup parent) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.include_alert_item, (ViewGroup) null);
			TextView name = (TextView) itemView.findViewById(R.id.stk_name);
			String displayName = String.valueOf(posIndex + 1) + "." + names.get(posIndex) ;
			DisplayUtil.setAutoText(name, displayName, ((screenWidth * 3) / 5), DisplayUtil.dpToPx(activity, stockNameTextSize), getResources().getColor(R.color.white));
			LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.stk_name_layout);
			contentLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
			contentLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View itemView) {
					functionHost.showFullScreenProgress(null);
					openStockDetail(posIndex);
				}
			});
			ImageView newsImg = (ImageView) itemView.findViewById(R.id.add_delete_news_imgview);
			newsImg.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
			newsImg.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
			if (newsFlagList.get(posIndex)) {
				newsImg.setBackgroundResource(R.drawable.img_finance_edit_news_on);
			} else {
				newsImg.setBackgroundResource(R.drawable.img_finance_edit_news_off);
			}
			newsImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View itemView) {
					if (newsFlagList.get(posIndex)) {
						disableNews(posIndex);
                    } else {
                    	enableNews(posIndex);
                    }
				}
			});
			ImageView alarmImg = (ImageView) itemView.findViewById(R.id.alarm_setting_number_imgview);
			alarmImg.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
			alarmImg.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
			alarmImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View itemView) {
					functionHost.showFullScreenProgress(null);
					openStockDetail(posIndex);
				}
			});
			TextView countTv = (TextView) itemView.findViewById(R.id.condition_counter_tv);
			if (counts.get(posIndex) == 0) {
				alarmImg.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
				countTv.setVisibility(View.INVISIBLE);
			} else {
				alarmImg.setBackgroundResource(R.drawable.img_finance_edit_warn_add_on);
				countTv.setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightColor));
				countTv.setVisibility(View.VISIBLE);
				countTv.setText(String.valueOf(counts.get(posIndex)));
			}
			ImageButton deleteImg = (ImageButton) itemView.findViewById(R.id.delete_alarm_imgview);
			deleteImg.setBackgroundResource(0);
			deleteImg.setImageResource(R.drawable.img_finance_edit_func_del_b);
			deleteImg.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
			deleteImg.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
			deleteImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View itemView) {
					deleteStockAlerts(posIndex);
				}
			});
			return itemView;
		}
	}
	
	private class AlertConditionData {
		public int size;
		public String[] ids;
		public String[] names;
		public boolean[] enabled;
		public boolean[] available;
		public void allocate(int size) {
			this.size = size;
			ids = new String[size];
			names = new String[size];
			enabled = new boolean[size];
			available = new boolean[size];
		}
	}
	
	StockSelectListener alertListener = new StockSelectListener() {
		@Override
		public void onStockSelected(STKItem stock, int type) {
			Bundle xml = new Bundle();
			xml.putString("FunctionType", "EventManager");
			xml.putString("FunctionEvent", "AlertNotification");
			Bundle config = new Bundle();
			config.putParcelable("stkItem", stock);
			xml.putBundle("Config", config);
			functionHost.loadState(xml);
			popupWindow.dismiss();
		}
		
		@Override
		public boolean checkItem(STKItem info, AlertItemInfo cond, int idx) {
			return false;
		}
	};
	
}
