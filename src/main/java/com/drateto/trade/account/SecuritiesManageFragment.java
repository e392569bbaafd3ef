/*
 * Lets the user pick a preferred securities broker from a configured list, saves that choice as a
 * comma-joined preference, and logs in to or out of it. onCreate builds three shared structures:
 * allCodes and checkedStates, with one entry per configured code and the oftenCount preferred
 * codes first, and oftenCodes, which holds the preferred codes or a single hint string when there
 * are none. ServiceAdapter shows every code with a checkbox; toggling it reorders those vectors,
 * rewrites the preference and starts a file update. OftenAdapter shows the preferred rows with a
 * login or logout button. Login changes reach the UI through handler messages: refreshMessage
 * relabels the button, and logoutMessage tears down sessions and singletons.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.prefs2.DebugLog;
import app.net.NetworkManager;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;

import com.drateto.loginflow.FileUpdater;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.variable.object.CommonInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import com.drateto.trade.order.BaseTradeActivity;

public class SecuritiesManageFragment extends BaseFragment {
	/**
	 * Mirrors the first user's login flag. It is written by the refresh handler and by each
	 * OftenAdapter row build, and read by the login button listener to choose between the logout
	 * dialog and a new login.
	 */
	private static boolean loggedIn;

	private ListView oftenList;
	private ListView serviceList;
	private OftenAdapter oftenAdapter = new OftenAdapter();
	private ServiceAdapter serviceAdapter = new ServiceAdapter();
	private TextView oftenTitle;
	private TextView serviceTitle;
	/**
	 * Placed in oftenCodes as a placeholder when nothing is preferred, so oftenCodes.size() is 1
	 * while oftenCount is 0.
	 */
	private final String emptyHint = "您尚未設定常用券商，請選擇常用券商!";
	private Vector<String> oftenCodes = new Vector<String>();
	private Vector<String> allCodes = new Vector<String>();
	/**
	 * Holds "1" or "0" for the allCodes entry at the same index; the "1" entries sit in the first
	 * oftenCount slots.
	 */
	private Vector<String> checkedStates = new Vector<String>();
	/**
	 * Number of preferred codes. OftenAdapter shows only the hint row when it is 0.
	 */
	private int oftenCount = 0;
	/**
	 * Reassigned by every OftenAdapter row build, so the handler relabels only the button of the
	 * last row built.
	 */
	private Button loginButton;

	private ITPLoginHelper loginHelper;
	private String[] securityCodes;
	private String[] securityNames;
	private TPLibAdapter libAdapter;
	private FingerprintAuthenticator loginListener;
	private UserGroup userGroup;
	private ACCInfo accInfo;
	private String title;
	private Button leftButton;
	private Button rightButton;
	private View actionBarView = null;
	private TextView titleView;
	private View manageView;
	/**
	 * Set by leaveManage. The next refresh that finds a logged-in user, or the next logout, clears
	 * it and pops the back stack, closing this screen.
	 */
	private boolean pendingLogin = false;
	private final int refreshMessage = 1;
	private final int logoutMessage = 2;
	/**
	 * Set when a checkbox change starts a FileUpdater and cleared by loginFlowListener on status
	 * code 3. While it is set, leaveManage removes the saved preferred list.
	 */
	private boolean pendingSwitch = false;

	private FlowSettings flowSettings;

	/**
	 * Messages are handled one at a time in the order sent, so a refresh queued before a logout
	 * always runs first.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == refreshMessage) {
				// 依登入狀態更新登入按鈕
				if (UserGroup.getInstance().getGroup() != null) {
					userGroup = UserGroup.getInstance();
					List<UserInfo> userInfos = userGroup.getGroup();
					if (userInfos.size() != 0) {
						// Set true whenever the group has a user, then turned back to false below
						// if that first user is not logged in.
						CommonInfo.tradeLoggedIn = true;
						UserInfo userInfo = userInfos.get(0);
						loggedIn = userInfo.isLogin();
						if (userInfo.isLogin()) {
							if (loginButton != null) {
								loginButton.setText(accInfo.getMessage("LOGOUT"));
								loginButton.invalidate();
								loginButton.postInvalidate();
							}
							oftenAdapter.notifyDataSetChanged();
							serviceAdapter.notifyDataSetChanged();
							if (pendingLogin) {
								pendingLogin = false;
								// Pop failures are printed and ignored, so the label update above
								// still stands.
								try {
									getFragmentManager().popBackStack();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							CommonInfo.tradeLoggedIn = false;
							if (loginButton != null) {
								loginButton.setText(accInfo.getMessage("LOGIN_OK"));
								loginButton.invalidate();
							}
						}
					} else {
						CommonInfo.tradeLoggedIn = false;
						if (loginButton != null) {
							loginButton.setText(accInfo.getMessage("LOGIN_OK"));
							loginButton.invalidate();
						}
					}
				} else {
					CommonInfo.tradeLoggedIn = false;
					if (loginButton != null) {
						loginButton.setText(accInfo.getMessage("LOGIN_OK"));
						loginButton.invalidate();
					}
				}
				return true;
			} else if (msg.what == logoutMessage) {
				// 登出並重設交易相關資料
				try {
					// The old sessions and user group are cleared and the network is disconnected
					// before ACCInfo is recreated. The new instance is then rebound to the
					// activity and refilled with the product id, name and session id.
					clearSessions();
					UserGroup.resetInstance();
					NetworkManager.getInstance().disconnect();
					TPLibAdapter.getInstanceFor(activity).resetReconnect();
					ACCInfo.resetInstance();
					accInfo = ACCInfo.getInstance();
					accInfo.setActivity(activity);
					ACCInfo.clearCache();
					ACCInfo.resetDefaults();
					ACCInfo.loadMessages("acc_message.properties");
					accInfo.setMultiSecurities(true);
					accInfo.setTPProdID(CommonInfo.appVersion);
					accInfo.setTPProdName(CommonInfo.prodName);
					accInfo.setSimpleSN(CommonInfo.getSessionId());
					Properties.reset();
					Properties.reset();
					// Points the group key back at the app version, replacing the per-broker key
					// set by a login click.
					flowSettings.groupKey = "G:" + CommonInfo.appVersion;
					loginHelper.clearLoginData();
					UserGroup.resetInstance();
					StrategyInfo.reset();
					TPParameters.reset();
					AccountsTabFragment.resetTabPreference(getActivity());
					accInfo.setLoggedIn(false);
					// Marks the first user of the group held in userGroup as logged out, and skips
					// a null or empty list.
					List<UserInfo> userInfos = userGroup.getGroup();
					if (userInfos != null && userInfos.size() != 0) {
						userInfos.get(0).setLogin(false);
					}
					oftenAdapter.notifyDataSetChanged();
					serviceAdapter.notifyDataSetChanged();
					loginHelper.onLogout();
					if (pendingLogin) {
						pendingLogin = false;
						// This pop is not guarded on its own; if it throws, the catch below skips
						// the remaining steps.
						getFragmentManager().popBackStack();
					}
					NetworkManager.getInstance().removeServer("p");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
	});

	/**
	 * Called from the TPLibAdapter account callback registered in onCreate. It only queues a
	 * refresh, so all UI work happens in the handler.
	 */
	private void notifySecuritiesManage() {
		DebugLog.log("==================觸發itlHelper.notifySecuritiesManage()");
		handler.sendEmptyMessage(refreshMessage);
	}

	/**
	 * Shared exit for the action-bar back button and the hardware back key. If the first user is
	 * logged in, the refresh pops the screen. Otherwise the logout message also sent here pops it,
	 * because pendingLogin is still set.
	 */
	private void leaveManage() {
		loginHelper.release();
		pendingLogin = true;

		if (pendingSwitch) {
			tradeUtil.remove(PrefKeys.oftenSecurities);
		}

		handler.sendEmptyMessage(refreshMessage);
		// Short-circuiting keeps get(0) from running on a null or empty list.
		if (userGroup.getGroup() == null
				|| userGroup.getGroup().size() <= 0
				|| userGroup.getGroup().get(0) == null
				|| userGroup.getGroup().get(0).isLogin() == false)
			handler.sendEmptyMessage(logoutMessage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the code and name arrays from the carrier-specific keys when the carrier session
		// is enabled. Both arrays are indexed together, as getSecurityName relies on.
		if (CarrierSession.isTeleEnabled()) {
			securityCodes = getStringArrayProperty("SECURITIES_Code_HAMI");
			securityNames = getStringArrayProperty("SECURITIES_Name_HAMI");
		} else {
			securityCodes = getStringArrayProperty("SECURITIES_Code");
			securityNames = getStringArrayProperty("SECURITIES_Name");
		}

        userGroup = UserGroup.getInstance();

		flowSettings = FlowManager.getInstance().getSettings();
		// Falls back to DeviceConfig.setting11 when no server group is set, including the empty
		// string.
		if (flowSettings.imei == null || flowSettings.imei.length() == 0)
			flowSettings.imei = DeviceConfig.setting11;

		// Queues a refresh so the login label and the global trade flag match the current group.
		handler.sendEmptyMessage(refreshMessage);
		accInfo = ACCInfo.getInstance();
		libAdapter = TPLibAdapter.getInstanceFor(activity);
		// Account changes in the TP library trigger a UI refresh here.
		libAdapter.setAccountCallback(new TPLibAdapter.AccountCallback() {
			@Override
			public void onAccountChanged() {
				notifySecuritiesManage();
			}
		});

		loginHelper = libAdapter.loginHelper;
		loginListener = libAdapter.loginCallback;
		title = accInfo.getMessage("SECURITIES_MANAGER_TITLE");

		oftenCodes.clear();
		allCodes.clear();
		checkedStates.clear();
		oftenCount = 0;

		// Only the exact value "Y" turns multi-securities on. Any other value, or a missing key,
		// leaves the flag unchanged.
		String mSecProp = settingProps.getProperty("MULTI_SECURITIES");
		if (mSecProp != null && mSecProp.equals("Y")) {
			accInfo.setMultiSecurities(true);
		}

		// Keeps the saved codes in their saved order, but only those present in securityCodes.
		// With a saved "B,X,A" and configured {A,B,C}, oftenCodes becomes [B, A].
		if (!tradeUtil.getString(PrefKeys.oftenSecurities, "").equals("")) {
			String[] uses = tradeUtil.getString(PrefKeys.oftenSecurities, "").split(",");
			for (int i = 0; i < uses.length; i++) {
				for (int j = 0; j < securityCodes.length; j++) {
					if (uses[i].equals(securityCodes[j])) {
						oftenCodes.addElement(uses[i]);
						break;
					}
				}
			}
		}

		// Walks securityCodes in configured order and inserts each preferred code at index
		// oftenCount, so preferred codes form a prefix in configured order, not in the saved order
		// kept in oftenCodes. With {A,B,C} and oftenCodes [B, A], allCodes becomes [A,B,C], states
		// become [1,1,0] and oftenCount becomes 2.
		if (oftenCodes.size() != 0) {
			for (int i = 0; i < securityCodes.length; i++) {
				boolean find = false;
				for (int j = 0; j < oftenCodes.size(); j++) {
					if (oftenCodes.get(j).equals(securityCodes[i])) {
						checkedStates.insertElementAt("1", oftenCount);
						allCodes.insertElementAt(securityCodes[i], oftenCount);
						oftenCount++;
						find = true;
						break;
					}
				}
				if (!find) {
					checkedStates.addElement("0");
					allCodes.addElement(securityCodes[i]);
				}
			}
		} else {
			// oftenCount stays 0, so only the hint shows in the preferred list.
			oftenCodes.addElement(emptyHint);
			for (int i = 0; i < securityCodes.length; i++) {
				checkedStates.addElement("0");
				allCodes.addElement(securityCodes[i]);
			}
		}

		// Rewrites the preference from the first oftenCount entries of oftenCodes, joined with
		// commas and no trailing comma. This drops saved codes that are no longer configured, and
		// stores an empty string when none remain.
		String card = "";
		for (int i = 0; i < oftenCount; i++) {
			if (i == oftenCount - 1) {
				card += oftenCodes.get(i);
			} else {
				card += oftenCodes.get(i) + ",";
			}
		}
		tradeUtil.putString(PrefKeys.oftenSecurities, card);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);

		// The action-bar views are found by tag strings, not ids.
		leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(layoutProps.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveManage();
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		rightButton.setVisibility(View.GONE);

		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setText(layoutProps.getProperty("SECURITIES_MANAGE_TITLE"));
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(null);
		getActionBar().setCustomView(actionBarView);

		manageView = inflater.inflate(LayoutIds.securities_manage, container, false);
		oftenTitle = (TextView) manageView.findViewById(ViewIds.OFTEN_TEXT);
		oftenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.toPixels(activity, 16));
		// The count in parentheses is oftenCount, for example "(2)".
		oftenTitle.setText(layoutProps
				.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
		oftenList = (ListView) manageView.findViewById(ViewIds.OFTEN_LIST);
		oftenList.setAdapter(oftenAdapter);
		oftenList.setDividerHeight(1);

		serviceTitle = (TextView) manageView.findViewById(ViewIds.SERVICE_TEXT);
		serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.toPixels(activity, 16));
		serviceTitle
				.setText(layoutProps.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + securityCodes.length + ")");
		serviceList = (ListView) manageView.findViewById(ViewIds.SERVICE_LIST);
		// Multiple-choice mode only affects list selection; the preferred state itself lives in
		// checkedStates.
		serviceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		serviceList.setAdapter(serviceAdapter);
		serviceList.setDividerHeight(1);

		return manageView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the down action of the back key and routes it to leaveManage. Every other
		// key goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			leaveManage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 輸入券商代碼，回傳券商名稱
	public String getSecurityName(String securityCode) {
		// Linear search over the parallel arrays. An unknown code, including the hint text, yields
		// an empty string.
		for (int i = 0; i < securityCodes.length; i++) {
			if (securityCodes[i].equals(securityCode))
				return securityNames[i];
		}
		return "";
	}

	/**
	 * Caches the child views of a row so that recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		LinearLayout backgroundLayout;
		ImageView iconView;
		TextView nameView;
		CheckBox checkBox;
	}

	/**
	 * Lists every configured code in allCodes order, each with a checkbox driven by checkedStates.
	 */
	private class ServiceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LayoutIds.securities_manage_item, null);

				holder = new ViewHolder();
				holder.backgroundLayout = (LinearLayout) convertView
						.findViewById(ViewIds.bgLayout);
				holder.iconView = (ImageView) convertView
						.findViewById(ViewIds.securitiesIcon);
				holder.nameView = (TextView) convertView
						.findViewById(ViewIds.securitiesName);
				holder.checkBox = (CheckBox) convertView
						.findViewById(ViewIds.securitiesCheck);

				LinearLayout.LayoutParams params;

				holder.backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder.backgroundLayout.setGravity(Gravity.CENTER_VERTICAL);

				params = new LinearLayout.LayoutParams(
						DisplayUtil.toPixels(activity, 40),
						DisplayUtil.toPixels(activity, 40));
				params.setMargins(10, 10, 0, 10);
				holder.iconView.setLayoutParams(params);

				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(10, 10, 0, 10);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.toPixels(activity, 16));
				holder.nameView.setLayoutParams(params);

				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				holder.checkBox.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row drops its old listener first, so the setChecked calls below do
				// not fire the previous row's handler.
				holder.checkBox.setOnCheckedChangeListener(null);
			}
			// Clears the recycled icon so that a code with no icon file shows none.
			holder.iconView.setBackgroundDrawable(null);
			try {
				// Icons are read from app-private files named code plus "_ICON.png". A missing
				// file throws an IOException, which is only logged.
				FileInputStream fis = activity
						.openFileInput(allCodes.get(position) + "_ICON.png");
				holder.iconView.setBackgroundDrawable(Drawable
						.createFromStream(fis, allCodes.get(position)
								+ "_ICON.png"));
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			holder.nameView.setText(getSecurityName(allCodes.get(position))
					+ layoutProps.getProperty("SECURITIES_MANAGE_SECURITY"));

			// This local value shadows the static field and is taken from the first user of the
			// group.
			boolean loggedIn = false;
			if (userGroup.getGroup() == null
					|| userGroup.getGroup().size() == 0) {
				loggedIn = false;
			} else {
				List<UserInfo> userInfos = userGroup.getGroup();
				if (userInfos.size() != 0) {
					loggedIn = userInfos.get(0).isLogin();
				}
			}

			// Every checkbox is disabled while the first user is logged in, whatever its state, so
			// the preferred set can change only while logged out.
			if (checkedStates.get(position).equals("1")) {
				holder.checkBox.setChecked(true);
				if (loggedIn) {
					holder.checkBox.setEnabled(false);
				} else {
					holder.checkBox.setEnabled(true);
				}
			} else {
				holder.checkBox.setChecked(false);
				if (loggedIn) {
					holder.checkBox.setEnabled(false);
				} else {
					holder.checkBox.setEnabled(true);
				}
			}

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Checking a code queues a refresh and a logout, then makes that code the
					// single preferred one. The first entry's state is cleared and oftenCount
					// drops, and the previous first entry of oftenCodes, a preference or the hint,
					// is replaced.
					if (arg1) {
						handler.sendEmptyMessage(refreshMessage);
						handler.sendEmptyMessage(logoutMessage);

						if (oftenCount > 0) {
							checkedStates.setElementAt("0", 0);
							oftenCount--;
						}

						// Trace with allCodes [A,B,C], states [1,0,0], count 1, and C checked at
						// position 2. States become [0,0,0] and the count 0. allCodes becomes
						// [C,A,B] and oftenCodes becomes [C]. The state moves to give [1,0,0], and
						// the count becomes 1.
						String securityCode = allCodes.get(position);
						allCodes.removeElementAt(position);
						allCodes.insertElementAt(securityCode, oftenCount);
						oftenCodes.removeElementAt(0);
						oftenCodes.addElement(securityCode);
						checkedStates.setElementAt("1", position);
						String state = checkedStates.get(position);
						checkedStates.removeElementAt(position);
						checkedStates.insertElementAt(state, oftenCount);
						oftenCount++;

						// The FileUpdater gets oftenCodes without its brackets, so "[C]" becomes
						// "C".
						FlowManager fm = FlowManager.getInstance();
						fm.setHttpClient(libAdapter.requestCallback);

						pendingSwitch = true;
						new FileUpdater(activity, loginFlowListener, CommonInfo.proxyPort,
								oftenCodes.toString().substring(1, oftenCodes.toString().length() - 1)).start4();
					} else {
						// Unchecking resets the user group and moves the code to the end with
						// state "0". It removes the code from oftenCodes, or swaps the first entry
						// for the hint when the count reaches 0. Trace: allCodes [C,A,B], count 1,
						// C unchecked at 0, gives [A,B,C], oftenCodes [hint] and states [0,0,0].
						handler.sendEmptyMessage(refreshMessage);
						handler.sendEmptyMessage(logoutMessage);

						UserGroup.resetInstance();
						oftenCount--;
						String securityCode = allCodes.get(position);
						allCodes.removeElementAt(position);
						allCodes.addElement(securityCode);
						if (oftenCount != 0) {
							for (int i = 0; i < oftenCodes.size(); i++) {
								if (securityCode.equals(oftenCodes.get(i))) {
									oftenCodes.removeElementAt(i);
									break;
								}
							}
						} else {
							oftenCodes.removeElementAt(0);
							oftenCodes.addElement(emptyHint);
						}
						checkedStates.setElementAt("0", position);
						String state = checkedStates.get(position);
						checkedStates.removeElementAt(position);
						checkedStates.addElement(state);
					}

					oftenTitle.setText(layoutProps
							.getProperty("SECURITIES_MANAGE_OFTEN")
							+ "("
							+ oftenCount + ")");
					serviceTitle.setText(layoutProps
							.getProperty("SECURITIES_MANAGE_SERVICE")
							+ "(" + securityCodes.length + ")");
					// The same join as in onCreate. After a check it stores just the selected
					// code; after the last uncheck it stores an empty string.
					String card = "";
					for (int i = 0; i < oftenCount; i++) {
						if (i == oftenCount - 1) {
							card += oftenCodes.get(i);
						} else {
							card += oftenCodes.get(i) + ",";
						}
					}
					tradeUtil.putString(PrefKeys.oftenSecurities, card);
					// Both lists redraw, because the same three vectors back both adapters.
					oftenAdapter.notifyDataSetChanged();
					serviceAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Relays every FileUpdater status message to the TP library's login UI callback. On code 3 it
	 * clears pendingSwitch first.
	 */
	public FileUpdater.StatusCallback loginFlowListener = new FileUpdater.StatusCallback() {

		@Override
		public void sendMessage(Message msg) {
			if (msg.what == 3)
				pendingSwitch = false;

			libAdapter.loginUiCallback.sendMessage(msg);
		}
	};

	/**
	 * Builds a new row on every call without recycling. With oftenCount 0, its single row shows
	 * only the hint text.
	 */
	private class OftenAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return oftenCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout bg = new LinearLayout(activity);
			bg.setGravity(Gravity.CENTER_VERTICAL);
			bg.setOrientation(LinearLayout.HORIZONTAL);

			if (oftenCount == 0) {
				TextView tv = new TextView(activity);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.toPixels(activity, 16));
				tv.setText(emptyHint);
				bg.addView(tv);
			} else {
				// The icon and name come from allCodes at the same position, whose first
				// oftenCount entries are the preferred codes.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DisplayUtil.toPixels(activity, 40),
						DisplayUtil.toPixels(activity, 40));
				params.setMargins(10, 10, 0, 10);
				ImageView icon = new ImageView(activity);
				try {
					FileInputStream fis = activity
							.openFileInput(allCodes.get(position)
									+ "_ICON.png");
					icon.setBackground(Drawable.createFromStream(fis,
							allCodes.get(position) + "_ICON.png"));
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bg.addView(icon, params);

				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(10, 10, 0, 10);
				TextView name = new TextView(activity);
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.toPixels(activity, 16));
				name.setText(getSecurityName(allCodes.get(position))
						+ layoutProps.getProperty("SECURITIES_MANAGE_SECURITY"));
				bg.addView(name, params);

				boolean loginState = false;
				// A new button is made for each row and stored in the field, replacing any earlier
				// one.
				loginButton = new Button(activity);
				if (userGroup.getGroup() == null) {
					loginState = false;
					loginButton.setText(accInfo.getMessage("LOGIN_OK"));
				} else {
					List<UserInfo> userInfos = userGroup.getGroup();
					if (userInfos.size() != 0) {
						UserInfo userInfo = userInfos.get(0);
						loginState = userInfo.isLogin();
						if (userInfo.isLogin()) {
							loginButton.setText(accInfo.getMessage("LOGOUT"));
							loginButton.invalidate();
						} else {
							loginButton.setText(accInfo.getMessage("LOGIN_OK"));
						}
					} else {
						loginState = false;
						loginButton.setText(accInfo.getMessage("LOGIN_OK"));
					}
				}
				loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.toPixels(activity, 16));
				// Writes the static flag that the click listener reads later.
				loggedIn = loginState;
				loginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the static flag at click time, not when the row was built, so the
						// latest refresh or row build decides between logout and login.
						if (loggedIn) {
							new AlertDialog.Builder(activity)
									.setTitle(layoutProps
											.getProperty("MULTI_SECURITY_LOGOUT_NOTIFY_TITLE"))
									.setMessage(
											layoutProps
													.getProperty("MULTI_SECURITY_LOGOUT_NOTIFY_MESSAGE")
													+ "「"
													+ accInfo
															.getSecuritiesName()
													+ "」?")
									.setPositiveButton(accInfo.getMessage("OK"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming only queues a logout; cancelling does
													// nothing.
													handler.sendEmptyMessage(logoutMessage);
												}
											})
									.setNegativeButton(accInfo.getMessage("CANCEL"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							// The login path reloads configuration for this row's code and points
							// the ACCInfo product id and the group key at it. It then builds
							// TPLoginInfo and restarts the TP login flow from step 0.
							NetworkManager.getInstance().tpRemoved = false;

							if (accInfo.isMultiSecurities()) {
								AccountsTabFragment.resetTabPreference(activity);
							}
							clearSession(oftenCodes.get(position));

							accInfo = ACCInfo.getInstance();
							accInfo.setTPProdID(oftenCodes.get(position));
							accInfo.setSimpleSN(CommonInfo.getSessionId());
							flowSettings.groupKey = "G:" + oftenCodes.get(position);
							accInfo.setSecuritiesName(getSecurityName(allCodes.get(position)) + "證券");

							TPLoginInfo loginInfo = new TPLoginInfo();
							// The serial joins "G:", the session id and the app_sn string
							// resource.
							loginInfo.SN = "G:" + accInfo.getSimpleSN() + getString(StringIds.app_sn);
							loginInfo.TimeMargin = CommonInfo.lastUpdate;
							loginInfo.PhoneModel = DeviceConfig.deviceModel;
							// PhoneIMEI is filled from DeviceConfig.setting11, the same value
							// used as the default server group.
							loginInfo.PhoneIMEI = DeviceConfig.setting11;

							new TPLogin(loginHelper, loginInfo, loginListener).restartFlow(0);
						}
					}
				});

				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				bg.addView(loginButton, params);
			}

			return bg;
		}
	}

	/**
	 * Passes a null code when reloading configuration. The logout handler calls this before it
	 * resets ACCInfo.
	 */
	public void clearSessions() {
		clearSession(null);
	}

	/**
	 * Clears the cached configuration before loading the main config for the given code, so no
	 * values from the previous broker remain.
	 */
	public void clearSession(String sn) {
		AppConfigHelper.clearConfigCache();
		AppConfigHelper.loadMainConfig(activity, sn);
	}
}
