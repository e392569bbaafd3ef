/*
 * Runs the app's login exchange and turns its result into state, server connections and dialogs.
 * startLogin builds a request bundle from cached group data and config, sends it with this object
 * as listener, and also starts a separate "braum" login when MTF_ENABLE is set. onMessage parses
 * the reply. On success it sets market modes, opens quote servers, reconciles custom stock groups
 * between device and reply, stores service phone numbers, and then either shows the server message
 * or continues. Other outcomes become Message codes 0 to 4, which MessageHandler shows as dialogs
 * on the main looper; most of them end by calling the static loginCallback. Much of the result
 * lands in CommonInfo static fields and in SqliteCacheUtil entries whose keys end with appVersion
 * and token.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.drateto.function.DrawableRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.ResourceIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.InternalFileUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoWebView;

import app.auth.CarrierSession;
import app.auth.PhoneStore;
import app.crashreport.CrashLogWriter;
import app.crashreport.CrashUploader;
import app.crashreport.ReportInfo;
import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.customlist.ListLimits;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.garriro.FinanceDatabase;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.Record;
import app.net.TelegramResponse;
import app.net.PacketCodec2;
import app.plugin.BundleHandler;
import app.plugin.PluginRegistry;
import com.drateto.variable.object.SettingKeys;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.telegram.TelegramLoginSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Serves as the Listener for the main login query sent in startLogin, so onMessage and
 * onDisconnect below receive that query's reply or its lost connection.
 */
public class LoginHandler implements Listener {

	/**
	 * Compared with the parsed reply's CODE: 0 and 888 both take the success path, 502 shows the
	 * HTML alert dialog (what 2), 507 offers the update link (what 3), and any other code shows
	 * the plain error dialog (what 1).
	 */
	private final int CODE_OK = 0;	
	private final int CODE_SUCCESS = 888;
	private final int CODE_ALERT = 502;
	private final int CODE_UPDATE = 507;
	private Activity activity;
	private Properties messages;
	private Properties config;
	/**
	 * Bound to the activity's main looper in the constructor, so dialogs built in handleMessage
	 * run there whichever thread calls postMessage.
	 */
	private MessageHandler uiHandler;
	/**
	 * Static, so it holds the callback of the most recently constructed LoginHandler;
	 * restartApplication and every dialog button call it through this shared field.
	 */
	private static BundleListener loginCallback;
	/**
	 * Both stores come from the activity cast to IFunction, so the constructor throws
	 * ClassCastException for an activity that does not implement it.
	 */
	CustomStockStore customStockStore;
	CustomListService stockStore;
	/**
	 * Built in syncCustomGroups from the local stock list and group names, then sent in the
	 * set-group query when the local data is pushed to the server.
	 */
	private String groupListParam = "";
	private String[] customGroupNames;
	/**
	 * Filled from the NetworkTypeName config entry in prepareLoginData and null when that key is
	 * absent; both login bundles pass it to getNetworkTypeName.
	 */
	Bundle extras = null;

	/**
	 * Set by syncCustomGroups, and onMessage fires onLoginCompleted only while it is true. It is
	 * reset to false when a second login is sent to fetch missing group data; that login's own
	 * listener then calls onLoginCompleted.
	 */
	boolean dataLoaded = false;
	/**
	 * Set when prepareLoginData fails; syncCustomGroups then skips all group work and only marks
	 * the data as loaded, so the login still completes.
	 */
	boolean hasError = false;

	public LoginHandler(Activity actIn, Properties messagesIn,
			Properties configIn, BundleListener loginCallbackIn) {
		this.activity = actIn;
		this.messages = messagesIn;
		this.config = configIn;
		loginCallback = loginCallbackIn;
		uiHandler = new MessageHandler(activity.getMainLooper());
		customStockStore = ((IFunction) actIn).getModel();
		stockStore = ((IFunction)actIn).getPresenter();
	}

	/**
	 * Rewrites the cached SEC_LIST_NAME entry so that every item has code:name form. A bare item,
	 * a letter A to E, takes its name from the NEW_SECURITIES_CUSTOM_LIST_NAME config list at the
	 * index letterToIndex gives. For example, a cache of "A:Mine,B" with config names "X,Y"
	 * becomes "A:Mine,B:Y". The cache is written back only if at least one bare item was found.
	 */
	private void migrateSecurityListNames() {
		String[] secListName = null;
		// Any exception while loading or splitting leaves secListName null, and the migration is
		// then skipped.
		try {
			secListName = SqliteCacheUtil.loadString(activity,
					"SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
		} catch (Exception ex) {
			secListName = null;
		}
		if (secListName != null) {
			ArrayList<String> listCodes = new ArrayList<>();
			ArrayList<String> listNames = new ArrayList<>();
			boolean needUpdate = false;
			String rawName;
			for(String item : secListName) {
				String[] nameAndCode = item.split(":");
				// An item that already has a colon keeps its own code and name unchanged.
				if (nameAndCode.length > 1) {
					listCodes.add(nameAndCode[0]);
					listNames.add(nameAndCode[1]);
				} else {
					rawName = AppConfigHelper.getConfig(activity)
							.getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME")
							.split(",")[letterToIndex(nameAndCode[0])];
					listCodes.add(nameAndCode[0]);
					listNames.add(rawName);
					needUpdate = true;
				}
			}
			if (needUpdate) {
				String token = CommonInfo.appVersion + "_" + CommonInfo.token;
				StringBuffer nameBuffer = new StringBuffer();
				for (int i = 0; i < listCodes.size();i++) {
					nameBuffer.append(listCodes.get(i));
					nameBuffer.append(":");
					nameBuffer.append(listNames.get(i));
					// Commas go only between items, so no trailing comma is written.
					if (i < listCodes.size() - 1) {
						nameBuffer.append(",");
					}
				}
				SqliteCacheUtil.saveString(activity, "SEC_LIST_NAME_" + token,
						nameBuffer.toString());
			}
		}
	}

	/**
	 * Sends the login a second time through fillAndSendLogin, using the ktime and kid from the
	 * previous GetLogin reply. Inside the listener the local getLogin is the new reply, not the
	 * parameter. A "00000" code stores that reply's mem as CommonInfo.locale. Any reply or a
	 * disconnect then removes the "braum" server, so no further retry follows from here.
	 */
	private void retryLogin(final PutLogin putLogin, final GetLogin getLogin) {
		Listener listener = new Listener() {
			@Override
			public void onMessage(TelegramResponse message) {
				Gson gson = new Gson();
				GetLogin getLogin = gson.fromJson(message.content, GetLogin.class);
				if (getLogin.code.equalsIgnoreCase("00000")) {
					CommonInfo.locale = getLogin.mem;
				}
				NetworkManager.getInstance().removeServer("braum");
			}

			@Override
			public void onDisconnect() {
				NetworkManager.getInstance().removeServer("braum");
			}
		};
		TelegramLoginSender.fillAndSendLogin(putLogin, getLogin.ktime, getLogin.kid, listener);
	}

	/**
	 * i is 1-based. The name comes from the stored group names, then from the default names split
	 * on "@", then from the "自選群組" + i fallback. The result goes into the builder followed by
	 * exactly one "@" terminator. Errors are only printed.
	 */
	private void appendGroupName(int i, StringBuilder newGroupName) {
		try {
			CustomStockData data = customStockStore.getStockData(activity);
			Map<String, String> list = data.numericGroupNames;
			String safeName = null;
			if (list.containsKey(String.valueOf(i))) {
				String value = list.get(String.valueOf(i));
				// A stored name is URL-encoded as UTF-8 behind its number; for i=2 and the value
				// "Tech" this appends "name2:Tech" and then "@".
				safeName = "name" + i + ":" + URLEncoder.encode(value, "UTF-8");
			} else {
				String defaultName = data.buildDefaultNames(activity);
				if (!TextUtils.isEmpty(defaultName)) {
					String[] tempList = defaultName.split("@");
					// The i-th default entry is used as it stands, without encoding; an index past
					// the end throws and is caught below, leaving the builder unchanged.
					safeName = tempList[i - 1];
				}
			}

			if (TextUtils.isEmpty(safeName)) {
				// This fallback already ends with "@", so the check below adds no second
				// terminator.
				safeName = "name" + i + ":" + URLEncoder.encode("自選群組" + i) + "@";
			}

			newGroupName.append(safeName);
			if (!safeName.endsWith("@")) {
				newGroupName.append("@");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when any international market abbreviation is in the stock service's param set,
	 * and false when either source is null or nothing matches.
	 */
	private boolean hasMatchingSetEntry() {
		Set<String> setKeys = PluginRegistry.stockService.getParamSet();
		String[] intlAbbrs = PluginRegistry.stockService.getIntlMarketAbbrs();
		if (setKeys != null && intlAbbrs != null) {
			for (String abbr : intlAbbrs) {
				if (setKeys.contains(abbr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs only when hasMatchingSetEntry is true. When the network manager has IP servers, it
	 * drops the TLS or the plain twin of each IP server from currentServers, as the ManualIpIPX
	 * preference decides. It then connects each remaining IP or TLSIP server that appears in the
	 * action handler's function list. Every such connection takes its TLS flag from the
	 * ipaTlsConnect preference. Preferred server ids are cleared at the end, whether or not IP
	 * servers existed.
	 */
	private void adjustIpConnections() {
		if (!hasMatchingSetEntry()) {
			return;
		}

		String[] serverList = PluginRegistry.stockService.getHistory();
		ArrayList<String> currentServers = NetworkManager.getInstance().getTpServerKeys();
		ArrayList<String> ipaServers = null;

		NetworkManager networkManager = NetworkManager.getInstance();
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		if (networkManager.hasIpServers()) {
			ipaServers = PluginRegistry.actionHandler.getFunctionList();
			// Keep either the plain or the TLS variant of each IP server, depending on the manual setting
			for (int i = 0; i < currentServers.size(); i++) {
				String serverId = currentServers.get(i);
				// With ManualIpIPX set, a plain id stays and its "TLS"-prefixed twin is removed.
				// Without it, a TLS id stays and the id with "TLS" stripped is removed.
				if (prefs.getBoolean("ManualIpIPX", false)) {
					if (serverId.matches("^IP[A-Za-z0-9]")) {
						if (currentServers.contains("TLS" + serverId)) {
							currentServers.remove("TLS" + serverId);
						}
					}
				} else if (serverId.matches("^TLSIP[A-Za-z0-9]")) {
					String strippedId = serverId.replace("TLS", "");
					if (currentServers.contains(strippedId)) {
						currentServers.remove(serverId.replace("TLS", ""));
					}
				}
			}

			// When a history list exists, servers already in it are skipped. With no history,
			// every IP or TLSIP server in the function list is connected.
			if (serverList != null) {
				for (int k = 0; k < currentServers.size(); k++) {
					String serverId = currentServers.get(k);
					if ((serverId.matches("^IP[A-Za-z0-9]") || serverId.matches("^TLSIP[A-Za-z0-9]"))
							&& !Arrays.asList(serverList).contains(serverId)) {
						if (ipaServers.contains(serverId)) {
							networkManager.connectServerWithFlag(serverId, prefs.getBoolean("ipaTlsConnect", false));
						}
					}
				}
			} else {
				for (int k = 0; k < currentServers.size(); k++) {
					String serverId = currentServers.get(k);
					if (serverId.matches("^IP[A-Za-z0-9]") || serverId.matches("^TLSIP[A-Za-z0-9]")) {
						if (ipaServers.contains(serverId)) {
							networkManager.connectServerWithFlag(serverId, prefs.getBoolean("ipaTlsConnect", false));
						}
					}
				}
			}
		}

		// Reached after the IP handling in every call that passed the hasMatchingSetEntry check.
		PluginRegistry.stockService.setPreferredServerIds(null);
	}

	/**
	 * Opens the "E" and "e" servers only when the stock service asks for them, and does nothing
	 * otherwise.
	 */
	private void applyDefaultFlags() {
		if (PluginRegistry.stockService.shouldConnectEServers()) {
			NetworkManager networkManager = NetworkManager.getInstance();
			networkManager.connectServer("E");
			networkManager.connectServer("e");
		}
	}

	/**
	 * Sets the HK, US and China stock modes in CommonInfo to "1", "2", the reply's value or "0".
	 * With showGrid on, a manual real-time preference gives "1", else a manual delayed preference
	 * gives "2", else the reply's HKT, UST or SST value, else "0". Without showGrid only the reply
	 * value or "0" applies. Example: showGrid on, ManualIpHK false and ManualIpHKDelay true give
	 * hkStockMode "2", whatever HKT holds.
	 */
	private void applyServerRegions(Bundle settings) {
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();

		if (CommonInfo.showGrid) {
			if (prefs.getBoolean("ManualIpHK", false)) {
				CommonInfo.hkStockMode = "1";
			} else if (prefs.getBoolean("ManualIpHKDelay", false)) {
				CommonInfo.hkStockMode = "2";
			} else if (settings.containsKey("HKT")) {
				CommonInfo.hkStockMode = settings.getString("HKT");
			} else {
				CommonInfo.hkStockMode = "0";
			}
		} else if (settings.containsKey("HKT")) {
			CommonInfo.hkStockMode = settings.getString("HKT");
		} else {
			CommonInfo.hkStockMode = "0";
		}

		if (CommonInfo.showGrid) {
			if (prefs.getBoolean("ManualIpUS", false)) {
				CommonInfo.usStockMode = "1";
			} else if (prefs.getBoolean("ManualIpUSDelay", false)) {
				CommonInfo.usStockMode = "2";
			} else if (settings.containsKey("UST")) {
				CommonInfo.usStockMode = settings.getString("UST");
			} else {
				CommonInfo.usStockMode = "0";
			}
		} else if (settings.containsKey("UST")) {
			CommonInfo.usStockMode = settings.getString("UST");
		} else {
			CommonInfo.usStockMode = "0";
		}

		if (CommonInfo.showGrid) {
			if (prefs.getBoolean("ManualIpCN", false)) {
				CommonInfo.chinaStockMode = "1";
			} else if (prefs.getBoolean("ManualIpCNDelay", false)) {
				CommonInfo.chinaStockMode = "2";
			} else if (settings.containsKey("SST")) {
				CommonInfo.chinaStockMode = settings.getString("SST");
			} else {
				CommonInfo.chinaStockMode = "0";
			}
		} else if (settings.containsKey("SST")) {
			CommonInfo.chinaStockMode = settings.getString("SST");
		} else {
			CommonInfo.chinaStockMode = "0";
		}

		// With timeout equal to 100001, any non-empty plugin value overrides the matching mode
		// after the rules above have run.
		if (CommonInfo.timeout == 100001) {
			if (!TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getHkt())) {
				CommonInfo.hkStockMode = PluginRegistry.pluginCallbacks.getHkt();
			}
			if (!TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getUst())) {
				CommonInfo.usStockMode = PluginRegistry.pluginCallbacks.getUst();
			}
			if (!TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getSst())) {
				CommonInfo.chinaStockMode = PluginRegistry.pluginCallbacks.getSst();
			}
		}

		// A non-empty nickname hands setup to the activity's init when it implements IFunction,
		// and no market servers are opened here. Otherwise mode "1" opens the real-time pair and
		// "2" the delayed pair; "0" or any other value opens none. For example, usStockMode "2"
		// connects DUSQ and DUSP.
		String nickname = CommonInfo.nickname;
		if (nickname != null && !nickname.isEmpty()) {
			if (activity instanceof IFunction) {
				((IFunction) activity).init();
			}
		} else {
			NetworkManager networkManager = NetworkManager.getInstance();
			String[] modes = {CommonInfo.hkStockMode, CommonInfo.usStockMode, CommonInfo.chinaStockMode};
			String[][] realFlags = {{"HKQ", "HKP"}, {"USQ", "USP"}, {"SSQ", "SSP"}};
			String[][] delayedFlags = {{"DHKQ", "DHKP"}, {"DUSQ", "DUSP"}, {"DSSQ", "DSSP"}};

			for (int i = 0; i < modes.length; i++) {
				if (modes[i].equalsIgnoreCase("1")) {
					networkManager.connectServer(realFlags[i][0]);
					networkManager.connectServer(realFlags[i][1]);
				} else if (modes[i].equalsIgnoreCase("2")) {
					networkManager.connectServer(delayedFlags[i][0]);
					networkManager.connectServer(delayedFlags[i][1]);
				}
			}
		}
	}

	/**
	 * what selects the dialog branch in MessageHandler, and obj carries the text that dialog shows
	 * (null for the timeout dialog).
	 */
	private Message buildMessage(int code, Object payload) {
		Message msg = new Message();
		msg.what = code;
		msg.obj = payload;
		return msg;
	}

	/**
	 * Builds the login request fields ID, GSN, GSTKS and NETWORK_TYPE_NAME. On a first social
	 * login the ID is the token with a one-letter prefix for the login type, such as "F" for "FB";
	 * an unknown type adds no prefix. A BundleHandler activity may replace the bundle, but a null
	 * result keeps the one built here.
	 */
	private Bundle buildLoginBundle(Activity context, String groupId, String groupToken) {
		Bundle loginData = new Bundle();

		if (PluginRegistry.settingsProvider.isFirstSocialLogin()) {
			String loginType = PluginRegistry.settingsProvider.getLoginType();
			String prefix = "";
			if (loginType.equalsIgnoreCase("FB")) {
				prefix = "F";
			} else if (loginType.equalsIgnoreCase("LINE")) {
				prefix = "L";
			} else if (loginType.equalsIgnoreCase("GP")) {
				prefix = "G";
			} else if (loginType.equalsIgnoreCase("APPLE")) {
				prefix = "A";
			}
			loginData.putString("ID", prefix + CommonInfo.token);
		} else {
			loginData.putString("ID", CommonInfo.token);
		}

		loginData.putString("GSN", groupId);
		loginData.putString("GSTKS", groupToken);
		loginData.putString("NETWORK_TYPE_NAME",
				StockAppUtils.getNetworkTypeName(context, extras));

		// Refreshes CommonInfo.osVersion on each bundle build, even on the error path of
		// prepareLoginData.
		CommonInfo.osVersion = StockAppUtils.getMarketInfoApiVersion(context);

		if (context instanceof BundleHandler) {
			Bundle enriched = ((BundleHandler) context).enrichLoginBundle(loginData);
			if (enriched != null) {
				loginData = enriched;
			}
		}

		return loginData;
	}

	/**
	 * Does anything only when MTF_ENABLE is set. It connects "braum" if it has no socket and
	 * registers the "DratetoLogin" listener. The first "braum" record with count 0 removes that
	 * listener before sending, so the login goes out once. The user id is the typed id when
	 * showVolumeLine is on or on a first social login, and the token otherwise. A reply of "00000"
	 * stores mem as the locale and removes the server, "90085" hands off to retryLogin, and any
	 * other code or a disconnect removes the server.
	 */
	private void startBraumLogin() {
		if (SettingsStore.extras.getBoolean(SettingKeys.MTF_ENABLE)) {
			NetworkManager networkManager = NetworkManager.getInstance();
			if (!networkManager.hasSocket("braum")) {
				networkManager.connectServer("braum");
			}
			networkManager.addNetworkListener("DratetoLogin", new MessageListener() {
				@Override
				public void onMessage(Record message) {
					if (message.name.equals("braum")) {
						if (message.count == 0) {
							networkManager.removeNetworkListener("DratetoLogin");
							String uid;
							if (CommonInfo.showVolumeLine) {
								uid = PluginRegistry.pluginCallbacks.getInputUserId();
							} else {
								uid = CommonInfo.token;
							}
							if (PluginRegistry.settingsProvider.isFirstSocialLogin()) {
								uid = PluginRegistry.pluginCallbacks.getInputUserId();
							}

							String thirdPartyId = "";
							String authType = PluginRegistry.settingsProvider.getLoginType();
							PutLogin putLogin = TelegramLoginSender.createPutLogin(activity, uid, thirdPartyId,
									PhoneStore.getPhoneNumber(), authType);
							Listener listener = new Listener() {
								@Override
								public void onMessage(TelegramResponse gotMessage) {
									AppLog.print("BraumTelegram.getPutLogin() callback == " + gotMessage.content);
									Gson gson = new Gson();
									GetLogin braumLogin = gson.fromJson(gotMessage.content, GetLogin.class);
									if (braumLogin.code.equalsIgnoreCase("00000")) {
										CommonInfo.locale = braumLogin.mem;
										NetworkManager.getInstance().removeServer("braum");
									} else if (braumLogin.code.equalsIgnoreCase("90085")) {
										retryLogin(putLogin, braumLogin);
									} else {
										NetworkManager.getInstance().removeServer("braum");
									}

								}

								@Override
								public void onDisconnect() {
									NetworkManager.getInstance().removeServer("braum");
								}
							};
							TelegramLoginSender.sendLogin(putLogin, listener);
						}
					}
				}
			});
		}
	}

	/**
	 * Joins group names from split GSTKS entries, one for each of the codeCount groups, each
	 * followed by "@". Null or empty input, or input without a "name1:" entry, gives "". For each
	 * group n, the first entry containing "name"+n is copied, and a missing number falls back to
	 * appendGroupName. Example: codeCount 3 and entries ["name1:A","x","name3:C"] give "name1:A@",
	 * then the fallback for group 2, then "name3:C@".
	 */
	private String buildGroupNameList(String[] parsedGstk) {
		if (parsedGstk == null) {
			return "";
		}
		if (parsedGstk.length == 0) {
			return "";
		}

		boolean hasNamedGroups = false;
		for (String item : parsedGstk) {
			if (item.startsWith("name1:")) {
				hasNamedGroups = true;
				break;
			}
		}

		String result = "";
		if (hasNamedGroups) {
			StringBuilder builder = new StringBuilder();
			int groupCount = customStockStore.getStockData(activity).codeCount;
			for (int i = 0; i < groupCount; i++) {
				boolean found = false;
				for (String item : parsedGstk) {
					if (item.indexOf("name" + (i + 1)) != -1) {
						builder.append(item);
						builder.append("@");
						found = true;
						break;
					}
				}
				if (!found) {
					appendGroupName(i + 1, builder);
				}
			}
			result = builder.toString();
		}

		return result;
	}

	/**
	 * Refreshes cached list names from config and gathers the group sequence number and stock list
	 * for the login bundle. GSN comes from the loaded CustomStockData, else the GSN_ cache, else
	 * "". The stock list comes from the data, then stockStore, then the LIST_STK_ cache, else "".
	 * Any exception is reported through handleLoginError and sets hasError, and the request still
	 * goes out with empty GSN and GSTKS.
	 */
	private Bundle prepareLoginData(Activity activity) {
		Bundle loginData;
		try {
			String gid = SqliteCacheUtil.loadString(activity,
					"GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
			// Seeds the GID_ entry with "1" when it is missing or empty, and leaves any existing
			// value as it is.
			if (gid == null || gid.equals("")) {
				SqliteCacheUtil.saveString(activity,
						"GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, "1");
			}

			// Loads the app config when the constructor received null, since every step below
			// reads it.
			if (config == null) {
				config = AppConfigHelper.getConfig(activity);
			}

			String codeStr = config.getProperty("CUSTOMER_Code", null);
			String nameStr = config.getProperty("CUSTOMER_Name", null);
			// Runs only when the stock service uses customer list names. Without both
			// CUSTOMER_Code and CUSTOMER_Name, five default names are stored. Otherwise code i is
			// paired with name i, so codes "1,2" and names "A,B" store "1:A,2:B".
			if (PluginRegistry.stockService.useCustomerListNames()) {
				if (codeStr == null || nameStr == null) {
					SqliteCacheUtil.saveString(activity,
							"LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token,
							"1:自選群組一,2:自選群組二,3:自選群組三,4:自選群組四,5:自選群組五");
				} else {
					String[] codes = codeStr.split(",");
					String[] names = nameStr.split(",");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < codes.length; i++) {
						sb.append(codes[i]);
						sb.append(":");
						sb.append(names[i]);
						sb.append(",");
					}
					// Removes the trailing comma that the loop appends after every pair.
					sb.deleteCharAt(sb.length() - 1);
					SqliteCacheUtil.saveString(activity,
							"LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token,
							sb.toString());
				}
			}

			String listCodeStr = config.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", null);
			String listNameStr = config.getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", null);
			if (listCodeStr != null && listNameStr != null) {
				String[] listCodes = listCodeStr.split(",");
				String[] listNames = listNameStr.split(",");
				StringBuffer nameBuffer = new StringBuffer();
				for (int i = 0; i < listCodes.length; i++) {
					nameBuffer.append(listCodes[i]);
					nameBuffer.append(":");
					nameBuffer.append(listNames[i]);
					nameBuffer.append(",");
				}
				nameBuffer.deleteCharAt(nameBuffer.length() - 1);
				// && binds tighter than ||. The config names are written when neither the service
				// nor CUSTOM_LIST_EDITABLE (default "N") allows editing, or when no SEC_LIST_NAME
				// entry exists yet; otherwise the names the user edited are kept.
				if (!PluginRegistry.stockService.isSecListNameEditable() && config.getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N")
						|| SqliteCacheUtil.loadBytes(activity,
						"SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token) == null) {
					SqliteCacheUtil.saveString(activity,
							"SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token,
							nameBuffer.toString());
				}
			} else {
				// Without both config keys, any cached security list names are deleted.
				SqliteCacheUtil.deleteCache(activity,
						"SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
			}

			// The OSF list names follow the same pairing: with both keys the pairs are stored, and
			// without them the cached entry is deleted.
			String aCode = config.getProperty("CUSTOM_LIST_OSF_A_CODE", null);
			String aName = config.getProperty("CUSTOM_LIST_OSF_A_NAME", null);
			if (aCode != null && aName != null) {
				String[] aListCode = aCode.split(",");
				String[] aListName = aName.split(",");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < aListCode.length; i++) {
					sb.append(aListCode[i]);
					sb.append(":");
					sb.append(aListName[i]);
					sb.append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				SqliteCacheUtil.saveString(activity,
						"OSF_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token,
						sb.toString());
			} else {
				SqliteCacheUtil.deleteCache(activity,
						"OSF_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
			}

			// A limit changes only when its config value is non-empty. A non-numeric value throws
			// NumberFormatException, which goes to the catch at the end.
			String customListCount = config.getProperty("CUSTOM_LIST_COUNT", null);
			if (!TextUtils.isEmpty(customListCount)) {
				int count = Integer.valueOf(customListCount);
				ListLimits.maxCustomListCount = count;
			}
			String secCustomListCount = config.getProperty("SECURITIES_CUSTOM_LIST_COUNT", null);
			if (!TextUtils.isEmpty(secCustomListCount)) {
				int count = Integer.valueOf(secCustomListCount);
				ListLimits.maxSecuritiesListCount = count;
			}

			// Entries are "key=value" pairs separated by commas, so "wifi=W,lte=L" stores wifi→W
			// and lte→L in extras. An entry without "=" throws and goes to the catch.
			if (config.containsKey("NetworkTypeName")) {
				String netName = config.getProperty("NetworkTypeName");
				String[] splits = netName.split(",");
				Bundle bundle = new Bundle();
				extras = bundle;
				for (int c = 0; c < splits.length; c++) {
					String[] subSplits = splits[c].split("=");
					bundle.putString(subSplits[0], subSplits[1]);
				}
			}

			CustomStockData data = customStockStore.loadStockData(activity);
			// The name migration runs only for one app_pid value, after the stock data has been
			// loaded.
			if (activity.getString(ResourceIds.app_pid).equals("MEGA")) {
				migrateSecurityListNames();
			}

			String gsn = data.gsn;
			String stks = data.gstk;

			if (gsn == null) {
				gsn = SqliteCacheUtil.loadString(activity,
						"GSN_" + CommonInfo.appVersion + "_" + CommonInfo.token);
			}

			if (gsn == null) {
				gsn = "";
			}

			if (stks == null) {
				stks = stockStore.getListValue(activity, CommonInfo.appVersion, CommonInfo.token);
				if (stks == null) {
					stks = SqliteCacheUtil.loadString(activity,
							"LIST_STK_" + CommonInfo.appVersion + "_" + CommonInfo.token);
				}
			}

			if (stks == null) {
				stks = "";
			}

			loginData = buildLoginBundle(activity, gsn, stks);
		} catch (Exception ex) {
			handleLoginError(ex, activity);
			hasError = true;

			loginData = buildLoginBundle(activity, "", "");
		}
		return loginData;
	}

	/**
	 * Sets login type 6 on the flow manager and marks the stock service as restarting before it
	 * reports onUpdate(0, null) through the shared static callback.
	 */
	public static void restartApplication() {
		FlowManager.getInstance().setLoginType(6);
		PluginRegistry.stockService.setRestarting(true);
		loginCallback.onUpdate(0, null);
	}

	/**
	 * The last step after a successful reply, or after the user confirms the server message
	 * dialog. While online, a dialog built from CAN_NOT_GET_UNIQUE appears only if neither the
	 * versioned cache flag nor SHOW_NO_UNIQUE_MSG is set. The preference is set before the dialog
	 * is shown, so it appears once. Next, the method clears commonFourSeasonTimeIndex from the
	 * NativeAfterSP store. Last, it either continues the activity's after-login flow or restarts
	 * through the callback.
	 */
	private void proceedAfterLogin() {
		if (!CommonInfo.offline) {
			EncryptedPreferences prefs = new EncryptedPreferences(activity);
			prefs.initDefault();
			String firstShow = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion + "showNoUniqueMsg");
			if (firstShow == null && !prefs.getBoolean("SHOW_NO_UNIQUE_MSG", false)) {
				prefs.putBoolean("SHOW_NO_UNIQUE_MSG", true);
				String msg = String.format(messages.getProperty("CAN_NOT_GET_UNIQUE", ""), DeviceConfig.noUniqueMsgArg);
				// Posted to the UI thread, because this method is also called straight from
				// onMessage and not only from a dialog button.
				activity.runOnUiThread(() -> DialogHelper.createMessageDialog(activity, msg, null).show());
			}
		}

		CarrierSession.saveTeleVisibility(activity, false);

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.openPreferences("NativeAfterSP");
		prefs.remove("commonFourSeasonTimeIndex");

		// Requires a BundleHandler, and then either a mode set and not "N" or
		// hasAfterLoginFlow.
		if (activity instanceof BundleHandler &&
				((PluginRegistry.stockService.getAfterLoginMode() != null &&
						!"N".equals(PluginRegistry.stockService.getAfterLoginMode()))||PluginRegistry.stockService.hasAfterLoginFlow())) {
			((BundleHandler) activity).continueAfterLogin();
		} else {
			restartApplication();
		}
	}

	/**
	 * Maps "A" to "E" onto 0 to 4, the position in the config list of names; any other value
	 * returns -1.
	 */
	private int letterToIndex(String letter) {
		switch (letter) {
			case "A":
				return 0;
			case "B":
				return 1;
			case "C":
				return 2;
			case "D":
				return 3;
			case "E":
				return 4;
		}
		return -1;
	}

	/**
	 * Reconciles the custom stock groups on the device with the SYSGSN and GSTKS in the login
	 * reply, then applies the groups and runs cache follow-ups. When cachedMode is true, the
	 * skipGroupSync result, reconciliation is skipped and the stored groups are applied directly.
	 * Sequence numbers are compared as longs. A larger server SYSGSN replaces the local stock
	 * list; otherwise the local list may be pushed to the server. Any exception goes to
	 * handleLoginError and still sets dataLoaded.
	 */
	private void syncCustomGroups(Boolean cachedMode, EncryptedPreferences prefs, Bundle message) {
		try {
			if (hasError) {
				dataLoaded = true;
				return;
			}

			CustomStockData data = customStockStore.loadStockData(activity);
			dataLoaded = true;
			if (!cachedMode) {
				boolean isEditGroupName = activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName);
				// A group counts as stored when the data has a group name or, failing that, a
				// non-empty name is saved in prefs under data.extra plus GROUP_NAME_KEY; that
				// saved value is then loaded into the data.
				boolean hasCustomGroup = !data.getGroupName(false).equals("");
				if (!hasCustomGroup) {
					if(!TextUtils.isEmpty(data.extra)) {
						String encodingUsername = data.extra;
						hasCustomGroup = prefs.getString(encodingUsername + PrefKeys.GROUP_NAME_KEY, "").equals("") ?
								false : true;
					}
					if (hasCustomGroup == true) {
						String encodingUsername = data.extra;
						String tmpGroupNames =
								prefs.getString(encodingUsername + PrefKeys.GROUP_NAME_KEY, "");
						data.updateGroupName(tmpGroupNames, false);
					}
				}

				AppLog.print("SYSGSN=" + message.getString("SYSGSN"));
				AppLog.print("GSTKS=" + message.getString("GSTKS"));

				// A non-empty SYSGSN means the reply carries group data to reconcile; the else
				// branch below handles a reply without it.
				if (!TextUtils.isEmpty(message.getString("SYSGSN"))) {
					String gsnLocal = data.gsn;
					String gstkLocal = data.gstk;
					// Names are reconciled only when the IsOpenEditGroupName resource flag is set,
					// while the stock list further down is reconciled regardless.
					if (isEditGroupName) {
						if (hasCustomGroup) {
							String groupName = "";
							AppLog.printTagged("$$", "手機端已有存自選股");
							// A local GSN larger than the server's keeps the local names and
							// copies them to prefs; for example local 12 against server 10.
							// Otherwise the names come from GSTKS when it has "name" entries, and
							// from the local names when it does not.
							if (gsnLocal != null && !gsnLocal.isEmpty() && Long.parseLong(gsnLocal) > Long.parseLong(message.getString("SYSGSN"))) {
								AppLog.printTagged("$$", "示範行情Server的GSN比較小時就用自己的值");
								groupName = data.getGroupName(false);
								prefs.putString(
										data.extra + PrefKeys.GROUP_NAME_KEY, groupName);
							} else {
								String tempGstk = message.getString("GSTKS");
								AppLog.printTagged("$$", "示範行情Server的GSN比較大 "
										+ " bundle.getString(GSTKS) = "
										+ message.getString("GSTKS"));
								if(!TextUtils.isEmpty(tempGstk) && tempGstk.contains("name")) {
									String[] tempGstkName = tempGstk.split("@");
									groupName = buildGroupNameList(tempGstkName);
								} else {
									groupName = data.getGroupName(false);
								}
								data.updateGroupName(groupName, false);
								prefs.putString(
										data.extra + PrefKeys.GROUP_NAME_KEY, groupName);
							}
						} else {
							String groupName = "";
							AppLog.printTagged("$$", "手機端沒存自選股");
							String tempGstk = message.getString("GSTKS");
							// With nothing stored locally, the names come from GSTKS when it has a
							// "name1:" entry, and from the defaults otherwise. Both GSN branches
							// below only log, and the names are saved in either case.
							if (!TextUtils.isEmpty(tempGstk) && tempGstk.contains("name1:")) {
								String[] tempGstkName = tempGstk.split("@");
								groupName = buildGroupNameList(tempGstkName);
							} else {
								groupName = data.buildDefaultNames(activity);
							}

							if (gsnLocal != null && !gsnLocal.isEmpty()
									&& Long.parseLong(gsnLocal) > Long.parseLong(message.getString("SYSGSN"))) {
								AppLog.printTagged("$$", "Server的GSN比較小，要自己存預設值");
							} else {
								AppLog.printTagged("$$", "Server的GSN比較大  "
										+ " bundle.getString(GSTKS) = "
										+ message.getString("GSTKS"));
							}

							data.updateGroupName(groupName, false);
							prefs.putString(
									data.extra + PrefKeys.GROUP_NAME_KEY, groupName);
						}
					}
					StringBuilder dataBaseSave = new StringBuilder();
					// The server wins when there is no local GSN or SYSGSN is larger. Example:
					// server 15 and local 12 make 15 the GSN, and only the GSTKS items without
					// "name" are kept as the stock list, each followed by "@".
					if (gsnLocal == null || gsnLocal.length() == 0
							|| Long.parseLong(message.getString("SYSGSN")) > Long.parseLong(gsnLocal)) {
						gsnLocal = message.getString("SYSGSN");
						data.gsn = gsnLocal;
						// The action handler may split GSTKS its own way; a null result falls back
						// to splitting on "@".
						String[] tempGstkName =
								PluginRegistry.actionHandler.getItemsFor(activity, message.getString("GSTKS"));
						if (tempGstkName == null) {
							tempGstkName = message.getString("GSTKS").split("@");
						}
						for (String item : tempGstkName) {
							if (item.indexOf("name") == -1) {
								dataBaseSave.append(item);
								dataBaseSave.append("@");
							}
						}
						AppLog.print("dataBaseSave = " + dataBaseSave.toString());
						gstkLocal = dataBaseSave.toString();
						data.gstk = gstkLocal;
					} else if (!CommonInfo.showVolumeLine || CommonInfo.timeout == 100003) {
						AppLog.print("更新自選到server");
						try {
							StringBuilder groupHistory = new StringBuilder();
							customGroupNames = data.getGroupName(false).split("@");
							if (customGroupNames != null) {
								for (String customGroupName : customGroupNames) {
									groupHistory.append(customGroupName).append("@");
								}
							} else {
								groupHistory.append("");
							}
							groupListParam = StockAppUtils.concatIf(activity
											.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName)
											& !CommonInfo.showVolumeLine,
									gstkLocal,
									groupHistory.toString());

							// An empty local stock list is written to the crash log with the
							// service key and entries, but the query is still sent.
							if (gstkLocal != null && gstkLocal.equals("")) {
								Exception e = new Exception("Custom Empty : DratetoLogin");
								CrashLogWriter.writeExceptionLog(e,
										stockStore.getServiceKey() + "," +
												customStockStore.getStockData(activity).entries);
							}
							PublishTelegram.getInstance().sendStockQuery(
									"S",
									QueryBuilder.getInstance().buildSetGroupStocks(activity,
											CommonInfo.appVersion, gsnLocal,
											this.groupListParam, ""), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// After either branch, data.gstk is read again once setGsnAndGstk has run, so
					// the device token and the saved group use the value the data object now
					// holds.
					data.setGsnAndGstk(activity, gsnLocal, message.getString("GSTKS"));
					gstkLocal = data.gstk;
					CommonInfo.setDeviceId(gsnLocal);
					CommonInfo.setDeviceToken(gstkLocal);

					customStockStore.saveGroup(activity, gsnLocal, gstkLocal, null);
					// Copies to the phone database on a new thread, which reads CommonInfo's
					// device id and token when it runs, not when it is started.
					new Thread(new Runnable() {

						@Override
						public void run() {
							StockAppUtils.updateToPhoneDatabase(activity,
									CommonInfo.getDeviceId(),
									CommonInfo.getDeviceToken());
						}
					}).start();
				} else {
					// No SYSGSN in the reply: only the names are checked, and the local data is
					// filled or refreshed.
					String groupName = "";
					AppLog.printTagged("$$", " SYSGSN 沒變");

					if (isEditGroupName) {
						if (hasCustomGroup) {
							AppLog.printTagged("$$", " 有存就不做但要檢查");
							prefs.putString(
									data.extra + PrefKeys.GROUP_NAME_KEY,
									data.getGroupName(false));
						} else {
							AppLog.printTagged("$$", " 沒存自己設預設");
							groupName = data.getDefaultGroupName(activity);
							data.updateGroupName(groupName, false);
							prefs.putString(
									data.extra + PrefKeys.GROUP_NAME_KEY, groupName);
						}
					}
					// With no local GSN or stock list, dataLoaded is reset and a fresh login with
					// empty GSN and GSTKS is sent. Its listener fills gsn, names and stocks from
					// that reply, saves them and calls onLoginCompleted itself, because onMessage
					// skips that call while dataLoaded is false.
					if (data.gsn == null || data.gstk == null) {
						dataLoaded = false;
						Bundle message2 = new Bundle();
						message2.putString("ID", CommonInfo.token);
						message2.putString("GSN", "");
						message2.putString("GSTKS", "");
						message2.putString("NETWORK_TYPE_NAME",
								StockAppUtils.getNetworkTypeName(activity, extras));
						Listener listener = new Listener() {

							@Override
							public void onMessage(TelegramResponse message) {
								if (message.resultCode != 0 || message.errorCode != 0) {
									return;
								}

								Bundle bundle = ParserTelegram.parseLoginReply(
										activity, message.rawData);
								CustomStockData data = customStockStore.getStockData(activity);
								int index = 0;
								data.gsn = bundle.getString("SYSGSN");
								String[] tempGstkName =
										PluginRegistry.actionHandler.getItemsFor(activity,
												bundle.getString("GSTKS"));
								if (tempGstkName == null) {
									tempGstkName = bundle.getString("GSTKS").split("@");
								}
								// index stops at the first "name1:" entry. Reaching the end means
								// the reply has no names, so the defaults are used.
								for (index = 0; index < tempGstkName.length; index++) {
									if (tempGstkName[index].startsWith("name1:")) {
										break;
									}
								}
								if (index == tempGstkName.length) {
									String groupName =  data.buildDefaultNames(activity);
									data.updateGroupName(groupName, false);
								} else {
									String groupName = buildGroupNameList(tempGstkName);
									data.updateGroupName(groupName, false);
								}

								StringBuilder sb22 = new StringBuilder();
								for (String str22 : tempGstkName) {
									if (str22.indexOf("name") == -1) {
										sb22.append(str22);
										sb22.append("@");
									}
								}
								data.gstk = sb22.toString();

								customStockStore.saveGroup(activity, data.gsn,
										data.gstk, data.getGroupName(false));

								CommonInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);

								if (activity instanceof BundleHandler) {
									((BundleHandler) activity).onLoginCompleted(bundle);
								}
							}

							@Override
							public void onDisconnect() {

							}
						};
						PublishTelegram.getInstance().sendStockQuery(
								"S",
								QueryBuilder.getInstance().buildLoginUrl(activity, message2),
								listener);
						// Runs right after the query is sent, before its reply, with whatever gsn
						// and gstk the data holds at that moment.
						data.setGsnAndGstk(activity, data.gsn, data.gstk);
					} else {
						// When the stored code count differs from getAllCodes, the current gsn and
						// gstk are written back through setGsnAndGstk, then republished and saved.
						if (data.codes.size() != CustomStockData.getAllCodes(activity).size()) {
							String gsnLatest = data.gsn;
							String gstkLatest = data.gstk;
							data.setGsnAndGstk(activity, gsnLatest, gstkLatest);
							gsnLatest = data.gsn;
							gstkLatest = data.gstk;
							CommonInfo.setDeviceId(gsnLatest);
							CommonInfo.setDeviceToken(gstkLatest);
							customStockStore.saveGroup(activity, gsnLatest, gstkLatest,
									null);
						}
					}
				}

				// onGroupsSynced is called only for a full sync, never in cachedMode.
				if (activity instanceof BundleHandler) {
					((BundleHandler) activity).onGroupsSynced(message);
				}
			}

			// Runs in both modes, with the stock list the data holds after reconciliation.
			PluginRegistry.actionHandler.applyGroupStocks(activity, data.gstk);

			// Without a LIST_ID_ entry, the cached GSN and stock list are copied to the phone
			// database when both exist; failures there are ignored.
			if (SqliteCacheUtil.loadString(activity,
					"LIST_ID_" + CommonInfo.appVersion + "_" + CommonInfo.token) == null) {
				String gsn = SqliteCacheUtil.loadString(activity,
						"GSN_" + CommonInfo.appVersion + "_" + CommonInfo.token);
				String stks = SqliteCacheUtil.loadString(activity,
						"LIST_STK_" + CommonInfo.appVersion + "_" + CommonInfo.token);
				if (gsn != null && stks != null) {
					try {
						StockAppUtils.updateToPhoneDatabase(activity, gsn, stks);
					} catch (Exception e) {

					}
				}
			}

			// TTS codes are looked up under the token key, then under a key built from the
			// plugin's bid and account values. The format "code:n1,n2;code2:..." saves a flag for
			// each code and name pair; "X1:a,b" saves (X1,a) and (X1,b). The entry is then
			// deleted, so it is processed once.
			String finance_ttsKey =
					"TTS_" + CommonInfo.appVersion + "_" + CommonInfo.token;
			String finance_ttsCode = SqliteCacheUtil.loadString(activity,
					finance_ttsKey);
			if (finance_ttsCode == null && PluginRegistry.pluginCallbacks != null) {
				finance_ttsKey =
								"TTS_" + CommonInfo.appVersion + "_" +
								PluginRegistry.pluginCallbacks.getKeyInBid() + PluginRegistry.pluginCallbacks.getKeyInAc();
				finance_ttsCode = SqliteCacheUtil.loadString(activity,
						finance_ttsKey);
			}

			if (finance_ttsCode != null) {
				String[] codeName = finance_ttsCode.split(";");
				for (int i = 0; i < codeName.length; i++) {
					String[] nameSpilt = codeName[i].split(":");
					if (nameSpilt.length >= 2) {
						String code = nameSpilt[0];
						String[] name = nameSpilt[1].split(",");
						for (int j = 0; j < name.length; j++) {
							FlagStore.saveFlag(activity, code, name[j], true);
						}
					}
				}
				SqliteCacheUtil.deleteCache(activity, finance_ttsKey);
			}

			new FinanceDatabase(activity).reloadCustomCache();
		} catch (Exception ex) {
			handleLoginError(ex, activity);
			dataLoaded = true;
		}
	}

	/**
	 * Prints the stack trace, writes it to a file, fills device info and uploads stored traces.
	 * When the activity implements IFunction, it then opens the group editor.
	 */
	private static void handleLoginError(Exception ex, Activity activity) {
		ex.printStackTrace();
		writeStackTrace(ex, activity);
		CrashUploader.fillDeviceInfo(activity);
		CrashUploader.uploadStackTraces(activity);
		if (activity instanceof IFunction) {
			((IFunction) activity).getModel().openGroupEditor(activity);
		}
	}

	/**
	 * Writes a file holding a version and model header, the stack trace and the default device
	 * file, and only when the carrier type is 0. On Android Q and later the file goes through
	 * MediaStore into Documents/<appVersion>Exception; earlier versions write to the folder of the
	 * same name under app files. The name is the server time difference formatted by
	 * formatTimestamp, plus ".stacktrace". Write errors are only printed.
	 */
	private static void writeStackTrace(Exception ex, Activity activity) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		File file;
		if (CarrierSession.getCarrierType() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				try {
					NetworkManager networkManager = NetworkManager.getInstance();
					long timeDiff = networkManager.getServerTimeDiff();

					String fileNameExt = PacketCodec2.formatTimestamp(timeDiff);
					ContentValues contentValues = new ContentValues();
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
					contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
							fileNameExt + ".stacktrace");
					contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
							"Documents/" + CommonInfo.appVersion + "Exception");

					ContentResolver resolver =
							activity.getContentResolver();
					Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
					OutputStream outputStream =
							activity.getContentResolver().openOutputStream(uri);

					String header = "version:" + ReportInfo.version + "\nmodel:" + ReportInfo.model + "\n";
					String deviceInfo = new String(InternalFileUtility.readDefaultFile(activity),
							StandardCharsets.UTF_8) + "\n";
					outputStream.write(header.getBytes());
					outputStream.write(writer.toString().getBytes());
					outputStream.write(deviceInfo.getBytes());
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				File dir =
						new File(activity.getFilesDir().getAbsolutePath() +
								"/" + CommonInfo.appVersion + "Exception");
				NetworkManager networkManager = NetworkManager.getInstance();
				long timeDiff = networkManager.getServerTimeDiff();
				String fileNameExt = PacketCodec2.formatTimestamp(timeDiff);

				file = new File(dir, fileNameExt + ".stacktrace");
				try {
					dir.mkdirs();
					OutputStream fout = new FileOutputStream(file);
					String header = "version:" + ReportInfo.version + "\nmodel:" + ReportInfo.model + "\n";
					String deviceInfo = new String(InternalFileUtility.readDefaultFile(activity),
							StandardCharsets.UTF_8) + "\n";

					fout.write(header.getBytes());
					fout.write(writer.toString().getBytes());
					fout.write(deviceInfo.getBytes());
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the main login reply. A transport error shows the error dialog with the response
	 * message, and a BundleHandler activity may consume the parsed reply before anything else
	 * runs. On success the order matters: modes are set before servers connect, groups sync before
	 * the phone numbers are stored, and the dataLoaded value left by the sync decides whether
	 * onLoginCompleted fires here.
	 */
	@Override
	public void onMessage(TelegramResponse message) {
		if (message.errorCode != 0 || message.resultCode != 0) {
			postMessage(buildMessage(1, message.message));
			return;
		}
		Bundle outer = ParserTelegram.parseLoginReply(activity, message.rawData);
		if (activity instanceof BundleHandler) {
			boolean handled = ((BundleHandler) activity).interceptLogin(outer);
			if (handled) {
				return;
			}
		}

		// Redirect commands are set before any server below is connected.
		NetworkManager.getInstance().setRedirectCommands(
				PluginRegistry.settingsProvider.getRedirectCommandMap());

		if (outer.getInt("CODE") == CODE_OK || outer.getInt("CODE") == CODE_SUCCESS) {
			CommonInfo.setSymbols(outer.getStringArray("MARKET"));
			CommonInfo.pinnedCodes = outer.getStringArray("MARKET");
			applyServerRegions(outer);
			applyDefaultFlags();

			adjustIpConnections();
			EncryptedPreferences prefs = new EncryptedPreferences(activity);
			prefs.initDefault();

			NetworkManager networkManager = NetworkManager.getInstance();
			networkManager.connectServer("P");

			// The "ws" server is opened only once the packet codec is initialized; "P" is always
			// opened on success.
			if (PacketCodec.getInstance().isInitialized()) {
				networkManager.connectServer("ws");
			}

			// Appends the reply's GUID and the login time to CommonInfo.deviceModel.
			CommonInfo.deviceModel +=
					"&GUID=" + outer.getString("GUID") +
					"&LOGIN_T=" + StockAppUtils.formatCurrentDateTime(0l);

			SqliteCacheUtil.saveString(activity, "AppWidgetUID" +CommonInfo.appVersion, CommonInfo.token);
			// Each of these display settings is taken from its SqliteCacheUtil entry only while
			// the preference has no value yet. For kBarShowEnable, an empty cached value falls
			// back to SYSTEM_SETTING_DEFAULT_FINANCEKBAR, whose default is "false".
			if (!prefs.contains("inOutShowEnable")) {
				String sIsInOutShowEnable =
						SqliteCacheUtil.loadString(activity,
								"inOutShowEnable");
				boolean isInOutShowEnable =
						sIsInOutShowEnable == null || sIsInOutShowEnable
								.equals("") || !sIsInOutShowEnable.equals("true") ? true : false;
				prefs.putBoolean("inOutShowEnable", isInOutShowEnable);
			}

			if (!prefs.contains("kBarShowEnable")) {
				String kBarShowEnable =
						SqliteCacheUtil.loadString(activity,
								"kBarShowEnable");
				if(TextUtils.isEmpty(kBarShowEnable)) {
					boolean defaultFinanceKBar = Boolean.parseBoolean(
							config.getProperty
									("SYSTEM_SETTING_DEFAULT_FINANCEKBAR",
											"false").toString().trim());
					prefs.putBoolean("kBarShowEnable", defaultFinanceKBar);
				} else {
					boolean isKBarShowEnable =
							!kBarShowEnable.equals("true");
					prefs.putBoolean("kBarShowEnable", isKBarShowEnable);
				}
			}
			// An activity that is not a BundleHandler always gets a full sync, with cachedMode
			// false.
			boolean isNotOldData = activity instanceof BundleHandler ?
					((BundleHandler) activity).skipGroupSync(outer): false;
			syncCustomGroups(isNotOldData, prefs, outer);

			// SERVICE_TEL and CSTel take the config value first, then the reply's value, then the
			// stock service's account key. With none of them, nothing is written.
			String serviceTel = outer.getString("SERVICE_TEL");
			if(config.containsKey("SERVICE_TEL")) {
				String value = config.getProperty("SERVICE_TEL");
				prefs.putString("SERVICE_TEL", value);
				prefs.putString("CSTel", value);
			} else if (serviceTel != null) {
				prefs.putString("SERVICE_TEL", serviceTel);
				prefs.putString("CSTel", serviceTel);
			}else if(!TextUtils.isEmpty(PluginRegistry.stockService.getAccountKey())){
				String value = PluginRegistry.stockService.getAccountKey();
				prefs.putString("SERVICE_TEL", value);
				prefs.putString("CSTel", value);
			}

			// When the reply has ORDER_TEL, a config value always wins, "@" saves the stored
			// preference again, and any other value is stored as it is. When the reply lacks it,
			// the first of the service's order numbers is used. Each write is mirrored to OrderTel
			// in prefs and in the cache.
			String orderTel = outer.getString("ORDER_TEL");
			if (orderTel != null) {
				if(config.containsKey("ORDER_TEL")) {
					if (prefs.getString("ORDER_TEL", "").equals("")) {
						String value = config.getProperty("ORDER_TEL");
						prefs.putString("ORDER_TEL", value);
						prefs.putString("OrderTel", value);
						SqliteCacheUtil.saveString(activity,"OrderTel", value);
					} else {
						String value = config.getProperty("ORDER_TEL");
						prefs.putString("ORDER_TEL", value);
						prefs.putString("OrderTel", value);
						SqliteCacheUtil.saveString(activity,"OrderTel", value);
					}
				}else if(orderTel.equals("@")) {
					if (prefs.getString("ORDER_TEL", "").equals("")) {
						if(config.containsKey("ORDER_TEL")) {
							String value = config.getProperty("ORDER_TEL");
							prefs.putString("ORDER_TEL", value);
							prefs.putString("OrderTel", value);
							SqliteCacheUtil.saveString(activity,"OrderTel", value);
						}
					} else {
						String value = prefs.getString("ORDER_TEL","");
						prefs.putString("ORDER_TEL", value);
						prefs.putString("OrderTel", value);
						SqliteCacheUtil.saveString(activity,"OrderTel", value);
					}
				}
				else {
					prefs.putString("ORDER_TEL", orderTel);
					prefs.putString("OrderTel", orderTel);
					SqliteCacheUtil.saveString(activity,"OrderTel", orderTel);
				}
			} else if(PluginRegistry.stockService.getOrderTels()!=null){
				String[] tels = PluginRegistry.stockService.getOrderTels();
				if(tels.length>0){
					prefs.putString("ORDER_TEL", tels[0]);
					prefs.putString("OrderTel", tels[0]);
					SqliteCacheUtil.saveString(activity, "OrderTel", tels[0]);
				}
			}
			String saleTel = outer.getString("SALE_TEL");
			if (saleTel != null) {
				prefs.putString("SALE_TEL", saleTel);
				prefs.putString("SaleTel", saleTel);
				SqliteCacheUtil.saveString(activity, "SaleTel", saleTel);
			}

			if(outer.containsKey("REGMSG")){
				// Commas in REGMSG become CRLF line breaks before the push message is sent.
				PublishTelegram.getInstance().sendMessagePush(outer.getString("REGMSG").replaceAll(",","\r\n"));
			}
			StockAppUtils.saveNotificationStatus(activity);
			if(dataLoaded) {
				CommonInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
				if (activity instanceof BundleHandler) {
					((BundleHandler) activity).onLoginCompleted(outer);
				}
			}
			// A non-empty MSG delays proceedAfterLogin until the user taps OK in dialog 4.
			String msg = outer.getString("MSG");
			if (msg != null && !msg.equals("")) {
				postMessage(buildMessage(4, outer.getString("MSG")));
			} else {
				proceedAfterLogin();
			}
		} else if (outer.getInt("CODE") == CODE_ALERT) {
			postMessage(buildMessage(2,
					outer.getString("MSG")));
		} else if (outer.getInt("CODE") == CODE_UPDATE) {
			postMessage(buildMessage(3, outer.getString("MSG")));
		} else {
			postMessage(buildMessage(1, outer.getString("MSG")));
		}
	}

	/**
	 * Queues the message on the main-looper handler, so handleMessage builds its dialog on the
	 * main thread.
	 */
	public void postMessage(Message message) {
		uiHandler.sendMessage(message);
	}

	/**
	 * what 0 is the timeout dialog, 1 the error dialog with obj as its text, 2 an HTML alert in a
	 * web view, 3 the update prompt, and 4 an HTML message that continues the login. Codes 0 to 3
	 * end with loginCallback.onResult(0, null); any other value is ignored.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				Dialog dialog =
						DialogHelper.createAlertDialog(activity,
								-999,
								messages.getProperty("MSG_NOTIFICATION"),
								messages.getProperty("DRATETO_LOGIN_TIMEOUT"),
								messages.getProperty("EXIT_PROGRAM"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loginCallback.onResult(0, null);
									}
								}, false);
				dialog.show();
			} else if (message.what == 1) {
				Dialog dialog =
						DialogHelper.createAlertDialog(activity,
								-999,
								messages.getProperty("MSG_NOTIFICATION"),
								(String) message.obj,
								messages.getProperty("EXIT_PROGRAM"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loginCallback.onResult(0, null);

									}
								}, false);
				dialog.show();
			}else if(message.what == 2){
				DratetoWebView w = new DratetoWebView(activity);
				w.setWebViewClient(new LinkHandlingWebViewClient());
				// obj is loaded as HTML with an about:blank base, and LinkHandlingWebViewClient
				// handles its links.
				w.loadDataWithBaseURL("about:blank",
						(String) message.obj, "text/html", "utf-8", null);
				Dialog dialog =
						DialogHelper.createViewDialog(activity, DrawableRes.ic_alert_icon,
								messages.getProperty("MSG_NOTIFICATION"),
								w, messages.getProperty("EXIT_PROGRAM"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loginCallback.onResult(0, null);
									}
								},
								null, null, false);
				dialog.show();
			}else if (message.what == 3) {
				Dialog dialog =
						DialogHelper.createConfirmDialog(activity,
								(String) message.obj, messages.getProperty("OK"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Opens the update URL with ACTION_VIEW, then reports
										// onResult just as the exit button does.
										Uri uri = Uri
												.parse(StockAppUtils.getVersionUpdateUrl(activity));
										Intent i = new Intent(
												Intent.ACTION_VIEW, uri);
										activity.startActivity(i);
										loginCallback.onResult(0, null);
									}
								},
								messages.getProperty("EXIT_PROGRAM"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loginCallback.onResult(0, null);
									}
								});
				dialog.show();
			} else if (message.what == 4) {
				DratetoWebView w = new DratetoWebView(activity);
				w.setWebViewClient(new LinkHandlingWebViewClient());
				w.loadDataWithBaseURL("about:blank",
						(String) message.obj, "text/html", "utf-8", null);
				Dialog dialog =
						DialogHelper.createViewDialog(activity,
								DrawableRes.ic_alert_icon,
								messages.getProperty("MSG_NOTIFICATION"),
								w,
								messages.getProperty("OK"),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										proceedAfterLogin();
									}
								}, null, null, false);
				dialog.show();
			}

		}
	}

	/**
	 * Handles the links tapped inside the HTML message dialogs (codes 2 and 4).
	 */
	private class LinkHandlingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer and http(s) links load in the same view. Other links
			// keep the default return value.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				activity.startActivity(intent);
				return true;
			} else if (url.startsWith("http:")||url.startsWith("https:")) {
				view.loadUrl(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * A disconnect of the main login connection shows the timeout dialog, what 0, which offers
	 * only the exit button.
	 */
	@Override
	public void onDisconnect() {
		postMessage(buildMessage(0, null));
	}

	/**
	 * prepareLoginData runs first because it sets extras and hasError, which buildLoginBundle and
	 * syncCustomGroups read later. The optional "braum" login starts only after the main query has
	 * been handed to PublishTelegram.
	 */
	public void startLogin() {
		Bundle message = prepareLoginData(activity);
		PublishTelegram.getInstance().sendStockQuery(
			"S",
			QueryBuilder.getInstance().buildLoginUrl(activity,
				message), this);

		startBraumLogin();
	}
}
