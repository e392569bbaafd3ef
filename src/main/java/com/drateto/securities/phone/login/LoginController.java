/*
 * Runs the login steps that follow an accepted credential entry: it sends the certificate check
 * and login requests through the helper, receives each server reply in onTelegramReceived, and
 * branches on the reply's function ID. A successful login reply passes through completeLogin,
 * which updates the shared UserGroup and ACCInfo singletons, writes last-login, password and
 * first-time files, and then decides whether a certificate must be applied for, renewed or
 * imported. Every dialog is raised by posting a numbered message to mainHandler, which runs on the
 * main looper, so the code that builds views always runs on the main thread. The certificate flows
 * hand the shared keyRecord and the helper's order callbacks to each order object they create.
 */
package com.drateto.securities.phone.login;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.PrefStore;
import app.garriro.FinanceDatabase;
import app.ca.model.KeyRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.certificate.CAOrderFactory;
import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.certificate.CertificateApplier;
import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.certificate.CertificateOrder2;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.DratetoWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies come in through the two listener methods at the end: onTelegramReceived for each server
 * reply and onLoginResult when publishing times out.
 */
public class LoginController implements TelegramListener, TPLoginMarker {

	/* 狀態訊息 */
	private String statusMessage = "";

	/* 憑證API */
	private CertificateOrder certOrder;

	/* 憑證申請所需的登入資料 */
	private KeyRecord keyRecord;

	/**
	 * Host for almost every side effect: requests go out through updateUserData, and it receives
	 * the status text, title, callbacks and page switches. It also gets the first chance at many
	 * telegrams and certificate statuses.
	 */
	private ITPLoginHelper helper;
	private TPLoginInfo loginInfo;
	/**
	 * Null when the object is built through the first constructor. runCertOrder, the closing
	 * notification in onTelegramReceived and onLoginResult check for null; the other paths
	 * dereference it directly.
	 */
	private LoginOption loginOption;

	private Activity activity;

	/* 生物辨識 */
	private FingerprintAuthenticator authenticator;

	/* ACCInfo */
	private ACCInfo accInfo;
	/**
	 * Copied once from ACCInfo at construction. Many branches compare it, some after upper-casing
	 * and some as it stands, so a change made to ACCInfo later does not reach this object.
	 */
	public String brokerCode;

	/* 帳號對話盒的描述 : 可能包含需要重新導向的URL */
	private String[] accountData;

	/**
	 * The user this login works on. setUser and setCurrentUser set it, handleLoginResult reassigns
	 * it, and checkCaRequirements falls back to UserGroup's current user when it is null.
	 */
	private UserInfo currentUser;

	/**
	 * The four label and URL fields below are filled each time a dialog line is parsed. The click
	 * listeners read them when clicked, not when created, so a second dialog parsed before the
	 * first is clicked changes what the first one's buttons do.
	 */
	private String positiveLabel;
	private String negativeLabel;
	private String positiveUrl;
	private String negativeUrl;
	/**
	 * The third ':' part of a dialog line, joined back onto a button URL when a browser is opened.
	 */
	private String urlSuffix;

	/**
	 * Starts true. Message 7 shows its apply prompt only while this is true, and choosing to apply
	 * clears it, so later message-7 posts from this object show nothing.
	 */
	private boolean skipSkisCA = true;

	/**
	 * Builds a controller without a LoginOption, so the paths that dereference loginOption without
	 * a null check must not run on an instance built this way.
	 */
	public LoginController(ITPLoginHelper helper, TPLoginInfo loginInfo, FingerprintAuthenticator fingerprintAuthenticator) {
		this(helper, null, loginInfo, fingerprintAuthenticator);
	}

	/**
	 * Builds a controller without fingerprint support; every authenticator check here tests for
	 * null first.
	 */
	public LoginController(ITPLoginHelper helper, LoginOption loginOption, TPLoginInfo loginInfo) {
		this(helper, loginOption, loginInfo, null);
	}

	/**
	 * @param helper              : ITPLoginHelper
	 * @param loginOption         : 登入設定物件
	 * @param loginInfo           : 登入基本資料
	 */
	public LoginController(ITPLoginHelper helper, LoginOption loginOption, TPLoginInfo loginInfo, FingerprintAuthenticator fingerprintAuthenticator) {
		this.helper = helper;
		this.loginOption = loginOption;
		this.loginInfo = loginInfo;
		// The activity is read once and kept; helper.getActivity() is still called directly in the
		// dialog builders.
		activity = helper.getActivity();
		authenticator = fingerprintAuthenticator;

		accInfo = ACCInfo.getInstance();
		brokerCode = accInfo.getBrokerCode();
		// The key record carries the broker, the ACCInfo user ID and the device fields of
		// loginInfo to the certificate order classes.
		keyRecord = new KeyRecord();
		keyRecord.brokerCode = brokerCode;
		keyRecord.token = accInfo.getUserId();
		keyRecord.secret = loginInfo.SN;
		keyRecord.timestamp = loginInfo.TimeMargin;
		keyRecord.label = loginInfo.PhoneModel;
		keyRecord.hint = loginInfo.PhoneIMEI;
	}

	/**
	 * Runs only when the helper reports the Custom_Area_Code format. Each code becomes a TLIST row
	 * of name, "doCustomLink" and code, and the same row is added to the menu helper. The new rows
	 * are placed ahead of the old TLIST rows: codes A and B with old row X give A, B, X.
	 */
	private void addCustomAreaItems() {
		if (helper.checkAccountFormat("Custom_Area_Code")) {
			AccountsObject tp = UserGroup.getInstance().getACO();
			String[] codeStrings = (String[]) helper.getCachedData("Custom_Area_Code");
			ArrayList<String[]> newList = new ArrayList<String[]>();

			for (int i = 0; i < codeStrings.length; i++) {
				String[] tleList = new String[3];
				// The name is taken from Custom_Area_Name at the same index, so that array must be
				// at least as long as the code array or this throws.
				tleList[0] = ((String[]) helper.getCachedData("Custom_Area_Name"))[i];
				tleList[1] = "doCustomLink";
				tleList[2] = codeStrings[i];
				newList.add(tleList);

				AccountMenuHelper.MenuItem item = new AccountMenuHelper.MenuItem("TLIST");
				item.itemName = tleList[0];
				item.itemCommandCode = tleList[1];
				item.itemCommand = tleList[2];
				tp.getMenuHelper().addItem("TLIST", item, 0);
			}

			// Old rows are appended after the custom ones, and a null or empty old list simply
			// leaves only the custom rows.
			String[][] oldList = tp.getTList();
			if (oldList != null && oldList.length > 0) {
				for (String[] oldTle : oldList) {
					newList.add(oldTle);
				}
			}

			tp.setTList(newList.toArray(new String[0][0]));
		}
	}

	/**
	 * Stores the fallback account and exit mode in ChangePasswordHelper's static fields before the
	 * login task starts, because the task is started later on the UI thread through runOnUiThread.
	 */
	private void runCertOrder(final UserInfo userInfo, final int entryLevel) {
		ChangePasswordHelper.fallbackAccount = userInfo.getDecodedId();
		ChangePasswordHelper.exitMode = entryLevel;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TPLoginCallback loginTask = helper.createLoginTask(loginInfo, userInfo, authenticator);
				// Fixed login mode for this task; the state listener and notification are attached
				// only when a LoginOption exists.
				loginTask.setLoginMode(100102);
				if (loginOption != null) {
					loginTask.setStateListener(loginOption.loginTag);
					loginTask.setNotification(loginOption.tpLogin);
				}
				loginTask.onLoginStart();
			}
		});
	}

	/** Sets the user this login is for. */
	public void setUser(UserInfo user) {
		currentUser = user;
	}

	/** Sends the signed login request (W7003) that the login page built; its reply ends the login. */
	public void setSignedData(String data) {
		helper.updateUserData(this, data);
	}

	/** Starts the login: the certificate check request for the current user is sent. */
	public void start() {
		mainHandler.sendEmptyMessage(1);
	}

	/**
	 * Reads the serial, subject and expiry of the stored certificate for the current user and
	 * sends them with device data as the certificate check request. The reply arrives in
	 * onTelegramReceived as TWCACHK.
	 */
	private void sendLoginRequest() {
		UserGroup ug = UserGroup.getInstance();
		UserInfo user = currentUser;

		CertSignFacade cert = new CertSignFacade();
		String certSerial = cert.getCertSerial(activity, brokerCode, user.getDecodedId());
		String certSubject = cert.getCertSubject(activity, brokerCode, user.getDecodedId());
		String certExpire = CertificateUtils.getCertExpireDate(activity, brokerCode, user.getDecodedId());

		String ftime;
		// Empty serial and expiry with a subject equal to the user ID are treated as no
		// certificate: the first-time file is rewritten with the current time and an empty subject
		// is sent. Both branches send the user's key as ftime.
		if (certSerial.equals("") && certSubject.equals(user.getDecodedId()) && certExpire.equals("")) {

			resetFirstTime(user);
			certSubject = "";
			ftime = user.getKey();
		} else {
			ftime = user.getKey();
		}
		helper.updateUserData(this, TradeRequestBuilder.buildTwcaCheckRequest(user.getDecodedId(), certSerial, certSubject, certExpire, loginInfo.SN, accInfo.getAppInfo(), loginInfo.PhoneIMEI, loginInfo.TimeMargin, ftime));
	}

	/**
	 * True only when a certificate exists for the current user, the first user's CA code is
	 * non-empty, and that code equals the certificate serial after both pass through
	 * trimLeadingChar with '0' and are upper-cased. Every other case returns false.
	 */
	private boolean isCaCodeMatched() {
		UserGroup group = UserGroup.getInstance();

		if (CertSignFacade.checkCertAvailable(helper.getActivity(), brokerCode, group.getCurrentUser().getDecodedId())) {
			UserInfo info = group.getUserAt(0);
			String caId = info.getCaCode();
			if (!caId.equals("")) {

				String certId = CertSignFacade.getCertSerial(helper.getActivity(), brokerCode, group.getCurrentUser().getDecodedId());
				certId = PrefStore.trimLeadingChar(certId, '0').toUpperCase();
				caId = PrefStore.trimLeadingChar(caId, '0').toUpperCase();

				if (!caId.equals(certId)) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	private void handleCaCheckTelegram(TPTelegramData td) {
		// The helper gets the first chance at the check reply; when it returns true, the CA code
		// is not evaluated here.
		if (helper.processTelegram(td)) {
			return;
		}
		handleCaCodeTelegram(td);
	}

	/**
	 * Picks the first-time value for ACCInfo, keeping a per-user file named "<BROKER>_<id>_FTIME"
	 * beside a common file named "<BROKER>__FTIME". For broker "abc" and ID "A1" the names are
	 * "ABC__FTIME" and "ABC_A1_FTIME".
	 */
	private void saveFtimeRecord(UserInfo userInfo) {
		ACCInfo info = ACCInfo.getInstance();

		String accountKey = brokerCode.toUpperCase();
		String commonFtimeFilename = accountKey + "__FTIME";
		String individualFtimeFilename = accountKey + "_" + userInfo.getDecodedId() + "_FTIME";

		// With an empty decoded ID the per-user name equals the common name (for "X", "X__FTIME"
		// both ways). That file is read, deleted and saved again under the name built from
		// loginOption.userId, which also becomes the user's ID.
		if (accountKey.equals("SNP") && userInfo.getDecodedId().equals("")) {
			if (FileStorage.existsWithMigration(activity, individualFtimeFilename, true)) {
				byte[] fTime = FileStorage.readFileOptional(activity, individualFtimeFilename, true);
				FileStorage.deleteFileOptionalEncrypt(activity, individualFtimeFilename, true);
				userInfo.setId(loginOption.userId);
				individualFtimeFilename = accountKey + "_" + userInfo.getDecodedId() + "_FTIME";
				FileStorage.saveFileWithConfig(activity, individualFtimeFilename, fTime);
			} else {
				userInfo.setId(loginOption.userId);
			}
		}

		byte[] oldFtime = FileStorage.readFileOptional(activity, commonFtimeFilename, true);
		byte[] ftime = FileStorage.readFileOptional(activity, individualFtimeFilename, true);

		// Precedence: an existing per-user file wins. Otherwise a common file is copied to the
		// per-user name and deleted only after the copy is saved. With neither file, the formatted
		// TimeMargin is saved. Every branch sets ACCInfo's first time.
		if (ftime == null) {
			if (oldFtime == null) {
				String ft = PrefStore.formatTime(loginInfo.TimeMargin);
				byte[] newFtime = FileStorage.getUtf8Bytes(ft);

				FileStorage.saveFileWithConfig(activity, individualFtimeFilename, newFtime);
				info.setFirstTime(FileStorage.decodeUtf8Trimmed(newFtime));
			} else {
				boolean isSaved = FileStorage.saveFileWithConfig(activity, individualFtimeFilename, oldFtime);
				if (isSaved) {
					FileStorage.deleteFileOptionalEncrypt(activity, commonFtimeFilename, true);
				}
				info.setFirstTime(FileStorage.decodeUtf8Trimmed(oldFtime));
			}
		} else {
			info.setFirstTime(FileStorage.decodeUtf8Trimmed(ftime));
		}
	}

	/**
	 * Returns the first user in the group whose isFirst flag is set, or null. The search starts at
	 * index 1 when includeManual is true, so the group's first entry is skipped in that case.
	 */
	private UserInfo findFirstValidUser(int loginLevel, boolean includeManual) {
		UserInfo first = null;
		UserGroup group = UserGroup.getInstance();
		List<UserInfo> users = group.getGroup();
		int numUsers = users.size();
		int start = includeManual ? 1 : 0;

		for (int i = start; i < numUsers; i++) {
			UserInfo info = users.get(i);
			if (info.isFirst()) {
				first = info;
				break;
			}
		}
		return first;
	}

	/**
	 * Shows the notices the login reply carried for this user. For one broker code the CA state
	 * decides whether message 7 (apply prompt) is posted; all other brokers show the user's
	 * message when it is not empty. Failure notes are shown afterwards in both cases.
	 */
	private void handleLoginNotices(UserInfo userInfo) {
		if (brokerCode.toUpperCase().equals("SKIS")) {
			// A login action that applies the login option ends the CA notice handling and also
			// skips the failure notes below.
			if (getLoginAction() != null && getLoginAction().applyLoginOption(userInfo, loginOption)) {
				return;
			}

			String userCaId = UserGroup.getInstance().getCurrentUser().getCaCode();
			String caMsg = userInfo.getMsg();
			if (TextUtils.isEmpty(caMsg)) {
				caMsg = ACCInfo.getMLangTranslation("CA_SKIS_ERROR");
			}

			// An empty or "-1" CA code, a certificate that does not match, or certificate status 1
			// posts message 7 with the server text, or the translated default when the server sent
			// none. Status 2 posts the renew text, and any other status posts nothing.
			if (userCaId.equals("") || userCaId.equals("-1")) {
				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj = caMsg;
				mainHandler.sendMessage(msg);
			} else {
				if (isCaCodeMatched()) {
					int certStatus = CertHelper.getCertStatus(activity, brokerCode, userInfo.getDecodedId());
					Message msg = Message.obtain();
					msg.what = 7;
					if (certStatus == 1) {
						msg.obj = caMsg;
						mainHandler.sendMessage(msg);
					} else if (certStatus == 2) {
						msg.obj = ACCInfo.getMLangTranslation("CA_SKIS_RENEW");
						mainHandler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 7;
					msg.obj = caMsg;
					mainHandler.sendMessage(msg);
				}
			}
		} else {
			if (!userInfo.getMsg().equals("")) {
				showNotification(userInfo.getMsg());
			}
		}

		// Failure notes are ';'-separated "label,text" pairs. For "A01,Bad;B02," only "[A01]Bad"
		// is shown, because B02 has no text. An empty string splits into one empty entry and shows
		// nothing.
		String failMsg = userInfo.getFailMsg();
		String[] arr = failMsg.split(";");
		if (arr.length > 0) {
			for (int i = 0; i < arr.length; i++) {
				String[] attr = arr[i].split(",");
				if (attr.length > 1 && !attr[1].equals("")) {
					showNotification("[" + attr[0] + "]" + attr[1]);
				}
			}
		}
	}

	/**
	 * Turns the order-setup flag on when the cached APP_SET_Code list contains "OrderSetup". It
	 * never turns the flag off.
	 */
	private void checkOrderSetup() {
		String[] oSetup = (String[]) helper.getCachedData("APP_SET_Code");
		if (oSetup != null) {
			for (int i = 0; i < oSetup.length; i++) {
				if (oSetup[i].equals("OrderSetup")) {
					ACCInfo.getInstance().setOrderSetup(true);
					break;
				}
			}
		}
	}

	/**
	 * Sets ACCInfo's option-accounts flag as soon as any user has a non-empty option account list;
	 * it never clears the flag.
	 */
	private void checkOverseasAccounts(UserGroup ug) {
		for (UserInfo info : ug.getGroup()) {
			if (info.getOptionAccounts() != null && info.getOptionAccounts().size() > 0) {
				ACCInfo.getInstance().setHasOptionAccounts(true);
				break;
			}
		}
	}

	/**
	 * Returns true only when the reply holds dialog lines and a dialog mode of "1".
	 * onTelegramReceived then stops, and completeLogin waits for a dialog button carrying
	 * $CLOSE(1). When lines and mode are both present, message 18 shows the dialog whatever the
	 * mode.
	 */
	private boolean handleTelegramAccounts(TPTelegramData telegram) {
		AccountsObject accountsObject = (AccountsObject) telegram.tp;

		if (accountsObject != null) {
			// A missing dialog or mode lets the login go on at once. A non-AccountsObject tp would
			// fail at the cast above.
			if (accountsObject.getDlg() == null) {
				return false;
			}

			if (accountsObject.getDlgMode() == null) {
				return false;
			}

			accountData = accountsObject.getDlg();
			mainHandler.sendMessage(mainHandler.obtainMessage(18, telegram));

			if (!TextUtils.isEmpty(accountsObject.getDlgMode())) {
				if (accountsObject.getDlgMode().equals("1")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Replaces the user's first-time file with the current formatted TimeMargin and stores the
	 * same text in ACCInfo. Unlike saveFtimeRecord, the broker code is used here without
	 * upper-casing.
	 */
	private void resetFirstTime(UserInfo userInfo) {
		ACCInfo accInfo = ACCInfo.getInstance();
		FileStorage.deleteFileOptionalEncrypt(activity, brokerCode + "_" + userInfo.getDecodedId() + "_FTIME", true);
		byte[] ftime = FileStorage.getUtf8Bytes(PrefStore.formatTime(loginInfo.TimeMargin));
		FileStorage.saveFileWithConfig(activity, brokerCode + "_" + userInfo.getDecodedId() + "_FTIME", ftime);
		accInfo.setFirstTime(FileStorage.decodeUtf8Trimmed(ftime));
	}

	/**
	 * Marks the user the login option names as logged in. When that user is not the group's first
	 * user (or no ID is given), the group entry is flagged directly and takes the first user's mp
	 * if its own is empty.
	 */
	private void updateMultiAccountFlags() {
		if (TextUtils.isEmpty(loginOption.userId)
				|| !loginOption.userId.equals(UserGroup.getInstance().getUserAt(0).getDecodedId())) {
			UserGroup ug = UserGroup.getInstance();

			for (UserInfo user : ug.getGroup()) {
				if (user.getDecodedId().equals(loginOption.userId)) {
					user.setLogin(true);
					if (TextUtils.isEmpty(user.getMp())) {
						user.setMp(ug.getUserAt(0).getMp());
					}
					return;
				}
			}
			return;
		}

		// When the login is for the first user, the comma list saved under
		// "SavedMultiAccount_<firstId>" is rewritten. Each entry containing the user ID gets its
		// part after the last '_' replaced by N: with ID "A1", "A1_Y,B2_Y" becomes "A1_N,B2_Y".
		EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
		encryptedPreferences.load();
		String accountStr = encryptedPreferences.getString("SavedMultiAccount_" + UserGroup.getInstance().getUserAt(0).getDecodedId(), "");
		if (!TextUtils.isEmpty(accountStr)) {
			StringBuffer sb = new StringBuffer();
			String[] accounts = accountStr.split(",");
			for (int i = 0; i < accounts.length; i++) {
				String account = accounts[i];
				// contains() matches substrings, so an entry whose text includes the ID anywhere
				// is rewritten too.
				if (account.contains(loginOption.userId)) {
					UserGroup userGroup = UserGroup.getInstance();
					for (UserInfo user : userGroup.getGroup()) {
						if (user.getDecodedId().equals(loginOption.userId)) {
							user.setLogin(true);
							break;
						}
					}

					String tmp = account.substring(0, account.lastIndexOf("_"));
					sb.append(tmp + "_N,");
				} else {
					sb.append(account + ",");
				}
			}
			String newAccounts = sb.toString();
			// The loop leaves a trailing comma; the substring up to the last comma removes it
			// before the list is stored.
			encryptedPreferences.putString("SavedMultiAccount_" + UserGroup.getInstance().getUserAt(0).getDecodedId(), newAccounts.substring(0, newAccounts.lastIndexOf(",")));
		}
	}

	private ICAOrder.OrderCallback getOrderListener() {
		return helper.getCertificateOrder();
	}

	private ICAOrder.StatusCallback getStatusHandler() {
		return helper.getOrderResult();
	}

	/**
	 * Prefers a lookup of currentUser by ID, branch and account. Without a current user, it falls
	 * back to the target index from findAccountIndex, and returns null when neither finds
	 * anything.
	 */
	private UserInfo findLoginUser() {
		UserInfo info;
		UserGroup ug = UserGroup.getInstance();

		if (currentUser != null) {
			info = ug.findUserInfo(currentUser.getDecodedId(), currentUser.getLoginBid(), currentUser.getLoginAc());
		} else {
			int index = findAccountIndex(loginOption);
			if (index > -1) {
				info = ug.getUserAt(index);
			} else {
				info = null;
			}
		}

		return info;
	}

	/**
	 * Asks for the certificate password. A valid entry is stored on the current user and sent in a
	 * W9904 request; the reply is handled in onTelegramReceived.
	 */
	private void showCaPasswordDialog() {
		LinearLayout pwLayout = new LinearLayout(helper.getActivity());
		pwLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView label = new TextView(helper.getActivity());
		label.setTextColor(Color.WHITE);
		label.setText(ACCInfo.getMLangTranslation("CA_DIALOG_PW_TITLE"));

		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lParam.leftMargin = 8;
		lParam.rightMargin = 8;
		pwLayout.addView(label, lParam);

		final EditText input = new EditText(helper.getActivity());
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		if (accInfo.isPasswordMasked()) {
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		if(this.brokerCode.toUpperCase().equals("SKIS") && this.accInfo.useDigitKeyListener()){
			input.setKeyListener(PrefStore.getDigitKeyListener());
		}

		// Field width follows screen width in pixels: above 480 it fills the row, 321 to 480 gives
		// 240, exactly 320 gives 160, and below 320 gives 120.
		int w = LinearLayout.LayoutParams.MATCH_PARENT;
		if (helper.getActivity().getResources().getDisplayMetrics().widthPixels <= 480) {
			if (helper.getActivity().getResources().getDisplayMetrics().widthPixels > 320) {
				w = 240;
			} else if (helper.getActivity().getResources().getDisplayMetrics().widthPixels < 320) {
				w = 120;
			} else
				w = 160;
		}
		lParam = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParam.leftMargin = 8;
		lParam.rightMargin = 8;
		pwLayout.addView(input, lParam);

		new AlertDialog.Builder(helper.getActivity())
				.setTitle(ACCInfo.getMLangTranslation("CA_ORDER_PW_TITLE"))
				.setView(pwLayout)
				.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The checks run in order: empty, then the 6 to 10 character rule
								// for one broker code, then the configured minimum and maximum. A
								// failure only sets status text, because the dialog has already
								// closed and must be opened again.
								String pwd = input.getText().toString().trim();
								if (pwd.length() == 0) {
									helper.setStatusText(ACCInfo.getMLangTranslation("CA_DL_PWD_W"));
								} else if (brokerCode.toUpperCase().equals("SKIS") && (pwd.length() < 6 || pwd.length() > 10)) {
									helper.setStatusText(ACCInfo.getMLangTranslation("CA_DL_PWD_LIMIT"));
								} else if (accInfo.isCaPasswordLimited() && (pwd.length() < accInfo.getCaPasswordMin()
										|| pwd.length() > accInfo.getCaPasswordMax())) {
									String maxPwlength = "";
									String minPwlength = "";
									// A bound of 0 is shown as an empty string in the range
									// message rather than as the digit 0.
									if (accInfo.getCaPasswordMin() == 0) {
										minPwlength = "";
									} else {
										minPwlength = String.valueOf(accInfo.getCaPasswordMin());
									}
									if (accInfo.getCaPasswordMax() == 0) {
										maxPwlength = "";
									} else {
										maxPwlength = String.valueOf(accInfo.getCaPasswordMax());
									}
									helper.setStatusText(ACCInfo.getRangeTranslation("CA_DL_PWD_LIMIT2", minPwlength, maxPwlength));
								} else {
									UserGroup group = UserGroup.getInstance();
									group.getCurrentUser().setCaMp(pwd);
									String request = TradeRequestBuilder.buildW9904Request(UserGroup.getInstance().getCurrentUser(), loginInfo.SN, "G:" + accInfo.getBrokerCode(), loginInfo.PhoneIMEI, loginInfo.TimeMargin);
									helper.updateUserData(LoginController.this, request);
									// Stops the next successful login reply from replacing the
									// group's AccountsObject in handleLoginResult.
									saveAccountsEnabled = false;
								}
							}
						}
				)
				.setNegativeButton(ACCInfo.getMLangTranslation("CANCEL"), null)
				.show();
	}

	/**
	 * Returns the index of the first group member whose non-empty decoded ID equals targetId or
	 * targetAltId. It returns -1 when targetId is empty or nothing matches.
	 */
	private int findAccountIndex(LoginOption loginOption) {
		String id = loginOption.targetId;
		String decodedId = loginOption.targetAltId;

		if (TextUtils.isEmpty(id)) {
			return -1;
		}

		int index = -1;
		List<UserInfo> list = UserGroup.getInstance().getGroup();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			String uid = list.get(i).getDecodedId();
			if (!TextUtils.isEmpty(uid)) {
				if (uid.equals(id) || uid.equals(decodedId)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Asks for a numeric birthday value used as the CA password. An empty entry, or for one broker
	 * code a length other than 6 or 7, shows a notice and opens the dialog again, so it repeats
	 * until a valid entry or Cancel.
	 */
	private void showBirthdayDialog() {
		LinearLayout pwLayout = new LinearLayout(helper.getActivity());
		pwLayout.setOrientation(LinearLayout.VERTICAL);
		pwLayout.setGravity(Gravity.CENTER);

		TextView label = new TextView(helper.getActivity());
		label.setTextColor(Color.WHITE);
		label.setText(ACCInfo.getMLangTranslation("CA_ORDER_PW_TITLE"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, helper.getSize("TEXT_SIZE"));

		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lParam.leftMargin = 8;
		lParam.rightMargin = 8;
		pwLayout.addView(label, lParam);

		final EditText input = new EditText(helper.getActivity());
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(ACCInfo.getMLangTranslation("CA_BIRTHDAY_INPUT"));

		lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lParam.leftMargin = 8;
		lParam.rightMargin = 8;
		pwLayout.addView(input, lParam);

		new AlertDialog.Builder(helper.getActivity())
				.setTitle(ACCInfo.getMLangTranslation("CA_DIALOG_PW_TITLE"))
				.setView(pwLayout)
				.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String pwd = input.getText().toString().trim();
								if (pwd.length() == 0) {
									showNotification(ACCInfo.getMLangTranslation("CA_BIRTHDAY_ERROR2"));
									showBirthdayDialog();
								} else if (brokerCode.toUpperCase().equals("SKIS") && (pwd.length() < 6 || pwd.length() > 7)) {
									showNotification(ACCInfo.getMLangTranslation("CA_BIRTHDAY_ERROR2"));
									showBirthdayDialog();
								} else {
									// A valid entry follows the same path as the password dialog:
									// stored as the CA password, sent as W9904, and account saving
									// turned off.
									UserGroup.getInstance().getCurrentUser().setCaMp(pwd);
									String request = TradeRequestBuilder.buildW9904Request(UserGroup.getInstance().getCurrentUser(), loginInfo.SN, "G:" + accInfo.getBrokerCode(), loginInfo.PhoneIMEI, loginInfo.TimeMargin);
									helper.updateUserData(LoginController.this, request);
									saveAccountsEnabled = false;
								}
							}
						}
				)
				.setNegativeButton(ACCInfo.getMLangTranslation("CANCEL"), null)
				.show();
	}

	/**
	 * Starts a TWCA application flow for the group's first user. The factory result is cast to
	 * CertificateOrder2, so the TWCA type must produce that class.
	 */
	private void startCaApplyDirect() {
		UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
		CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
		order.setOrderListener(getOrderListener());
		order.setStatusListener(getStatusHandler());
		order.setLoginAction(getLoginAction());
		order.startCaFlow();
	}

	private TPLoginAction getLoginAction() {
		return helper.getLoginAction();
	}

	/**
	 * Packs button texts and message into a Bundle for message 10. The handler passes OK and
	 * CANCEL through getMLangTranslation again before using them as labels.
	 */
	private void sendDialogMessage(String ok, String cancel, String message) {
		Message msg = Message.obtain();
		msg.what = 10;
		Bundle b = new Bundle();
		b.putString("OK", ok);
		b.putString("CANCEL", cancel);
		b.putString("MESSAGE", message);
		msg.setData(b);
		mainHandler.sendMessage(msg);
	}

	/**
	 * Returns the certificate prompt for an entry level. At level 2 an existing certificate gives
	 * MSG1 when an expiry notice exists and MSG2 when none does, and no certificate gives MSG3. At
	 * level 4 the translated expiry notice is returned, and null otherwise.
	 */
	public static String buildCertMessage(Context context, UserInfo userInfo, int entryLevel, long timeMargin) {
		String message = null;
		ACCInfo accInfo = ACCInfo.getInstance();
		String brokerCode = ACCInfo.getInstance().getBrokerCode();
		// Existence is checked against ACCInfo's user ID, while the expiry notice below uses the
		// given user's decoded ID.
		boolean certExists = CertSignFacade.checkCertAvailable(context, brokerCode, accInfo.getUserId());

		if (entryLevel == 2) {
			if (certExists) {
				String certMessage = CertificateUtils.getExpiryNotice(context, brokerCode, userInfo.getDecodedId(), timeMargin);
				String caAlert = ACCInfo.getMLangTranslation("CERT_CAN_APPLY_MSG1");
				if (certMessage.equals("")) {
					caAlert = ACCInfo.getMLangTranslation("CERT_CAN_APPLY_MSG2");
				}

				message = caAlert;
			} else {
				message = ACCInfo.getMLangTranslation("CERT_CAN_APPLY_MSG3");
			}
		} else if (entryLevel == 4) {
			String expiryMessage = CertificateUtils.getExpiryNotice(context, brokerCode, userInfo.getDecodedId(), timeMargin);
			if (!expiryMessage.equals("")) {
				message = ACCInfo.getMLangTranslation(expiryMessage);
			}
		}
		return message;
	}

	/**
	 * Offers a certificate renewal. The dialog appears only when the activity is a TPLoginAction
	 * whose checkPassword returns false; otherwise nothing is shown.
	 */
	private void showCertUpdateDialog(String message) {
		UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
		if (!(activity instanceof TPLoginAction) || ((TPLoginAction) activity).checkPassword(userInfo, message)) {
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
				.setMessage(message)
				.setPositiveButton(ACCInfo.getMLangTranslation("TWCA_UPDATE_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
						CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
						order.setOrderListener(getOrderListener());
						order.setStatusListener(getStatusHandler());
						order.setLoginAction(getLoginAction());
						// Renewal uses the same TWCA order as an application, started at state 3
						// instead of from the beginning.
						order.startCaFlowForState(3);
					}
				})
				.setNegativeButton(ACCInfo.getMLangTranslation("TWCA_UPDATE_CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						helper.setStatusText(ACCInfo.getMLangTranslation("TWCA_UPDATE_CANCEL_MSG"));
					}
				})
				.show();
	}

	/**
	 * Acts on the CA code of the check reply by comparing it with the local certificate. In every
	 * branch the helper gets the status first; a true return ends the handling, except for code
	 * 104.
	 */
	private void handleCaCodeTelegram(TPTelegramData td) {
		String caCode = td.CACODE;
		String caNo = td.CANO;
		String showMsg = td.SHOWMSG;
		String caMsg = td.CAMSG;

		String id = accInfo.getUserId();
		UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
		String certSerial = CertSignFacade.getCertSerial(activity, brokerCode, id);
		boolean certAvailable = CertSignFacade.checkCertAvailable(activity, brokerCode, id);

		// Code 100 posts message 2 with the server's SHOWMSG, or the built level-2 text when
		// SHOWMSG is empty. The code travels in the Bundle so the later order can start with it.
		if (caCode.equals("100")) {
			if (helper.handleCertificateStatus(ICAOrder.Status.caCheckNoCA, td)) {
				return;
			}
			statusMessage = buildCertMessage(activity, userInfo, 2, loginInfo.TimeMargin);

			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = TextUtils.isEmpty(showMsg) ? statusMessage : showMsg;
			Bundle b = new Bundle();
			b.putString("CACODE", caCode);
			msg.setData(b);
			mainHandler.sendMessage(msg);
		} else if (caCode.equals("101")) {
			if (certAvailable) {
				// Under codes 101 and 102, a local certificate whose serial differs from a
				// non-empty CANO gets a notice. A matching or empty CANO under 101 does nothing.
				if (!TextUtils.isEmpty(caNo) && !caNo.equals(certSerial)) {
					if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
						return;
					}
					showNotification(ACCInfo.getMLangTranslation("CERT_APPLIED_MSG1"));
				}
			} else {
				if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
					return;
				}
				showNotification(ACCInfo.getMLangTranslation("CERT_APPLIED_MSG2"));
			}
		} else if (caCode.equals("102")) {
			if (certAvailable) {
				if (!TextUtils.isEmpty(caNo) && !caNo.equals(certSerial)) {
					if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
						return;
					}
					showNotification(ACCInfo.getMLangTranslation("CERT_RENEW_MSG2"));
				} else {
					// Under 102 with a matching certificate, a non-empty expiry notice posts
					// message 4, the renewal dialog, and is kept in statusMessage.
					String expiryMessage = CertificateUtils.getExpiryNotice(activity, brokerCode, userInfo.getDecodedId(), loginInfo.TimeMargin);
					if (!expiryMessage.equals("")) {
						if (helper.handleCertificateStatus(ICAOrder.Status.caCheckUpdate, td)) {
							return;
						}
						statusMessage = ACCInfo.getMLangTranslation(expiryMessage);
						sendMessageWithObject(4, statusMessage);
					}
				}
			} else {
				if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
					return;
				}
				showNotification(ACCInfo.getMLangTranslation("CERT_RENEW_MSG2"));
			}
		} else if (caCode.equals("104")) {
			// Under 104 with stored certificate data, message 3 starts a direct application only
			// when the helper returns true for the import status. Without data, the import notice
			// is shown.
			String certData = FileStorage.decodeUtf8Trimmed(CertificateUtils.getCertData(activity, brokerCode, userInfo.getDecodedId()));
			if (!TextUtils.isEmpty(certData)) {
				if (helper.handleCertificateStatus(ICAOrder.Status.caCheckImport, td)) {
					mainHandler.sendEmptyMessage(3);
				}
			} else {
				if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
					return;
				}
				showNotification(ACCInfo.getMLangTranslation("CERT_IMPORT_MSG"));
			}
		} else {
			if (helper.handleCertificateStatus(ICAOrder.Status.caCheckFailed, td)) {
				return;
			}
			// Unknown codes show "code message" only when both values are present.
			if (!TextUtils.isEmpty(caCode) && !TextUtils.isEmpty(caMsg)) {
				showNotification(caCode + " " + caMsg);
			}
		}
	}

	/**
	 * Hands a failed reply onward. A login action that accepts the result ends it here; otherwise
	 * the reply text and the serialized telegram under "tele" go to the login option's
	 * notification as message 0.
	 */
	private void forwardTelegram(TPTelegramData td) {
		TPLoginAction loginAction = getLoginAction();
		if (loginAction != null && loginAction.onLoginResult(td, authenticator)) {
			return;
		}

		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = td.message;
		Bundle saveData = new Bundle();
		saveData.putSerializable("tele", td);
		msg.setData(saveData);

		// A listening fingerprint session is marked failed so the failure counts against that
		// attempt.
		if (authenticator != null && authenticator.isEnabled() && authenticator.isListening()) {
			authenticator.setFailed(true);
		}

		loginOption.notification.onNotification(msg);
	}

	/**
	 * Applies a successful login reply by login level: 0 is the main login, 1 adds an account to
	 * the group, and 2 logs in an account from the managed list. Every level ends by telling the
	 * helper the telegram was handled.
	 */
	private void handleLoginResult(TPTelegramData telegram) {
		int loginLevel = loginOption.loginLevel;
		if (loginLevel == 0) {
			TPParameters tpParams = TPParameters.getInstance();
			UserGroup ug = UserGroup.getInstance();
			UserInfo info = ug.getUserAt(0);
			// An ID the group did not hold (加入帳號 through the login page) W7003 appended: the
			// login's ID and account go to that user, not over the first one's.
			for (UserInfo user : ug.getGroup()) {
				if (user.getDecodedId().equals(loginOption.userId)) {
					info = user;
				}
			}

			applyLoginOptions(info);

			String decodedId = "";

			// For these login types the login ID comes from the reply (type 9) or is branch plus
			// user ID. Branch "9A00" with user "123" gives "9A00123". The branch and account in
			// ACCInfo change only when the stored branch is empty or differs from the option's
			// branch.
			if (accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 9 || accInfo.getLoginType() == 6 || accInfo.getLoginType() == 13) {
				if (accInfo.getLoginType() == 9) {
					accInfo.setLoginId(info.getLoginId());
				} else {
					accInfo.setLoginId(loginOption.bid + loginOption.userId);
				}

				if (TextUtils.isEmpty(accInfo.getBid()) || (!TextUtils.isEmpty(accInfo.getBid()) && !accInfo.getBid().equals(loginOption.bid))) {
					if (accInfo.getLoginType() == 13) {
						if (loginOption.bid != null && loginOption.bid.length() > 0) {
							accInfo.setBid(loginOption.bid);
							accInfo.setAc("");

							decodedId = info.getLoginId();
							accInfo.setLoginId(decodedId);
						} else {
							accInfo.setBid("");
							accInfo.setAc("");

							decodedId = "";
							accInfo.setLoginId("");
						}
					} else {
						if (loginOption.bid != null && loginOption.bid.length() > 0) {
							accInfo.setBid(loginOption.bid);
							accInfo.setAc(loginOption.userId);
						} else {
							accInfo.setBid("");
							accInfo.setAc("");
						}
					}
				}

				// Whatever the branches above set, decodedId ends up as the reply's login ID for
				// these types.
				decodedId = info.getLoginId();
			} else {
				// Other types use the option's user ID as decodedId; type 10 still takes the login
				// ID from the reply.
				if (accInfo.getBid() == null) {
					accInfo.setBid("");
					accInfo.setAc("");
				}
				if (accInfo.getLoginType() == 10) {
					accInfo.setLoginId(info.getLoginId());
				} else {
					accInfo.setLoginId(loginOption.userId);
				}

				decodedId = loginOption.userId;
			}

			// Marker entry saved as "1"; completeLogin clears it before it calls this method, so
			// it lasts until the next login reply.
			CertificateUtils.saveCertData(activity, "MiriRex", "1".getBytes());

			if (brokerCode.equals("PSC")) {
				info.setAc(loginOption.userId);
				info.setBid(loginOption.bid);
			} else {
				info.setBid(accInfo.getBid());
				info.setAc(accInfo.getAc());
			}
			info.setId(decodedId);
			accInfo.setLoginAccount(decodedId);
			// The ACCInfo user ID may have changed above, so the key record used by later
			// certificate orders is updated.
			keyRecord.token = accInfo.getUserId();

			if (!accInfo.isLoginIdFixed()) {
				if ("CBS".equals(brokerCode)) {
					helper.saveLoginId(info.getLoginId());
				} else {
					helper.saveLoginId(decodedId);
				}
			}

			// The price scales the order pages step by (the files the login flow stored, else the bundled ones).
			TickInfoUtil.loadPriceScales();

			// First-login path: enabled on the helper, CA required level at least 1, and the user
			// flagged first. It saves the last login and first key, resets the group, reports the
			// ID and dispatches message 2 with the user instead of finishing the login.
			if (helper.isFirstLoginEnabled() && tpParams.getCaRequiredLevel() >= 1 && info.isFirst()) {
				if (accInfo.getLoginType() != 7) {
					byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId);
					FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
				} else {
					// Type 7 stores ID and password joined by '@'.
					byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId + "@" + loginOption.password);
					FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
				}

				if (info.getKey() != null) {
					byte[] first_key = FileStorage.getUtf8Bytes(info.getKey());
					FileStorage.saveFileWithConfig(activity, brokerCode + "_" + "first_key", first_key);
				}

				// The group is reset here, but info is still held locally and kept as currentUser
				// for completeLogin.
				UserGroup.resetInstance();

				currentUser = info;

				if (accInfo.getLoginType() == 9 || accInfo.getLoginType() == 8) {
					if (true == loginOption.isBidLogin || accInfo.getLoginType() == 8) {
						List<UserDetailInfo> userDetailInfolist = info.getDetails();
						String type = "";
						if (!info.getDetails().isEmpty()) {
							type = userDetailInfolist.get(0).getType();
						}
						if (type != null && !type.isEmpty()) {
							// Branch logins report "bid#userId#type" when the first detail has a
							// type, else "bid#userId"; branch "9A00", user "123", type "S" gives
							// "9A00#123#S".
							helper.onResultReceived(loginOption.bid + "#" + loginOption.userId + "#" + type);
						} else {
							helper.onResultReceived(loginOption.bid + "#" + loginOption.userId);
						}
					} else {
						helper.onResultReceived(decodedId);
					}
				} else {
					helper.onResultReceived(decodedId);
				}

				if (brokerCode.equals("TTB") || ACCInfo.getConfigValue("LoginSaveTempData", "N").equals("Y")) {
					// Reads the first detail without a size check, so a user with no details would
					// throw here.
					UserDetailInfo userdetail = info.getDetails().get(0);
					accInfo.setLoginTempData(new String[] { userdetail.getBid(), userdetail.getAc() });
				}

				if (brokerCode.equals("SUN")) {
					byte[] firstPwd = FileStorage.getUtf8Bytes(loginOption.password);
					FileStorage.saveFileWithConfig(activity, brokerCode + "_" + "first_pwd", firstPwd);
				}

				Message msg = new Message();
				msg.what = 2;
				msg.obj = info;
				loginOption.tpLogin.dispatch(msg);
			} else {

				if (TextUtils.isEmpty(info.getLoginId())) {
					info.setLoginId(decodedId);
				}
				info.setMp(loginOption.password);
				info.setMpt(loginOption.mpt);

				// Off once a CA password or birthday has been sent, so that reply's account object
				// is not stored.
				if (saveAccountsEnabled) {
					ug.setAccountsObject((AccountsObject) telegram.tp);
				}

				if (accInfo.Login_7005_Mode == 1) {
					// In mode 1 the branch and user ID pair is mapped to the decoded ID so the
					// same account can be found later.
					PrefStore.saveData(activity, brokerCode + "_loginIDToAccount" + loginOption.bid + loginOption.userId, FileStorage.getUtf8Bytes(decodedId));
				}

				if (true == loginOption.rememberLogin) {
					saveLastLogin(accInfo.getLoginType(), decodedId);
				} else {
					clearLastLoginRecords(accInfo.getLoginType());
				}

				if (accInfo.getBrokerCode().equals("MEGA")) {
					helper.showInfo(loginOption.userId);
				}

				// When the cached flag's first value is "Y", the ID, password and mpt are each
				// saved to their own file.
				if (helper.checkAccountFormat("isWearTradable") && ((String[]) helper.getCachedData("isWearTradable"))[0].equals("Y")) {
					FileStorage.saveFileWithConfig(activity, brokerCode + "_WearMI", FileStorage.getUtf8Bytes(loginOption.userId));
					FileStorage.saveFileWithConfig(activity, brokerCode + "_WearMP", FileStorage.getUtf8Bytes(loginOption.password));
					FileStorage.saveFileWithConfig(activity, brokerCode + "_WearMPT", FileStorage.getUtf8Bytes(loginOption.mpt));
				}

				saveLoginPassword();

				// A first entry of "#EACCHK" or "#CBS1" saves the second entry for this user; any
				// other value or no value deletes that file.
				if (loginOption.flCheck != null && (loginOption.flCheck[0].equals("#EACCHK") || loginOption.flCheck[0].equals("#CBS1"))) {
					byte[] markStringByte = FileStorage.getUtf8Bytes(loginOption.flCheck[1]);
					FileStorage.saveFileWithConfig(activity, brokerCode + "_" + loginOption.userId + "_FLCheck", markStringByte);
				} else {
					FileStorage.deleteFileOptionalEncrypt(activity, brokerCode + "_" + loginOption.userId + "_FLCheck", true);
				}

				handleLoginNotices(info);

				String title = "";
				/** 多帳號登入時, 所有帳號的訊息一次列出 **/
				if (accInfo.isMultiLogin() && !accInfo.getBrokerCode().equals("CAP")) {
					String tempTitle = "";
					List<UserInfo> userList = UserGroup.getInstance().getGroup();
					for (UserInfo user : userList) {
						tempTitle = tempTitle.replaceFirst("MSG\r\n", "") + accInfo.getLoginMessage(user);
					}
					title = tempTitle;
				} else {
					title = accInfo.getLoginMessage(info);
				}
				helper.setTitle(title);

				UserInfo[] accountRecords;

				// The saved account file key depends on mode and type: mode 1 uses broker plus
				// branch plus user ID, types 8, 6 and 5 use broker, user ID and the first detail's
				// branch and account, and all others use broker plus user ID; each ends in "MAM".
				if (accInfo.Login_7005_Mode == 1) {
					if (loginOption.bid == null)
						loginOption.bid = "";
					accInfo.TPUniqueAccount = loginOption.bid + loginOption.userId;
					accountRecords = PrefStore.loadUsers(activity, brokerCode + loginOption.bid + loginOption.userId + "MAM");
				} else {
					if (accInfo.getLoginType() == 8 || accInfo.getLoginType() == 6
							|| accInfo.getLoginType() == 5) {
						String bId = ug.getDetails().get(0).getBid();
						String aId = ug.getDetails().get(0).getAc();
						String key = bId + aId;
						accountRecords = PrefStore.loadUsers(activity, brokerCode + accInfo.getUserId() + key + "MAM");
					} else {
						accountRecords = PrefStore.loadUsers(activity, brokerCode + accInfo.getUserId() + "MAM");
					}
				}

				if (accountRecords != null) {
					PrefStore.restoreAccounts(activity, accountRecords, accInfo.getUserId());
					for (int i = 0; i < accountRecords.length; i++) {
						// Restored accounts lose their logged-in flag unless the broker is one of
						// the two listed, the account list is saved, or the W7006 flag is set. The
						// title shows the last active one.
						if (!(brokerCode.toUpperCase().equals("GCSC") || brokerCode.toUpperCase().equals("KGI") || accInfo.isSaveAccountList()) && !ACCInfo.getInstance().isW7006) {
							accountRecords[i].setLogin(false);
						}

						ug.addUser(accountRecords[i]);

						if (accountRecords[i].isActive()) {
							helper.setTitle(accInfo.getLoginMessage(accountRecords[i]));
						}
					}
				}

				String accountUrl = null;
				if (telegram.tp != null) {
					accountUrl = ((AccountsObject) telegram.tp).getUrl();
				}

				if (!TextUtils.isEmpty(accountUrl)) {
					accInfo.setAccountUrl(accountUrl);
				}

				checkOverseasAccounts(ug);

				AccountFilterHelper.migrateHiddenAccounts(ug, activity);

				currentUser = info;

				Message msg = Message.obtain();
				msg.what = 1;
				// Message 1 tells the login page the main login finished.
				loginOption.tpLogin.dispatch(msg);

				EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
				encryptedPreferences.load();
				// Without the hasLoginHTML preference, delayHandler fires after 3000 ms and turns
				// on auto logout, then cancels the login.
				if (!encryptedPreferences.getBoolean("hasLoginHTML", false)) {
					delayHandler.sendEmptyMessageDelayed(0, 3000L);
				}
			}
		} else if (loginLevel == 1) {
			UserGroup ug = UserGroup.getInstance();
			UserInfo info;

			// The added account is found by target ID; failing that, the group's last entry is
			// assumed to be the new one.
			int index = findAccountIndex(loginOption);
			if (index > -1) {
				info = ug.getUserAt(index);
			} else {
				List<UserInfo> list = ug.getGroup();
				info = list.get(list.size() - 1);
			}

			applyLoginOptions(info);

			if (brokerCode.equals("PSC")) {
				info.setBid(loginOption.bid);
				info.setAc(loginOption.userId);
			} else {
				if (!TextUtils.isEmpty(loginOption.bid)) {
					info.setBid(loginOption.bid);
					info.setAc(loginOption.userId);
				}
			}

			String certFields = "";

			checkOverseasAccounts(ug);
			// The first entry is skipped in this search, so only added accounts can start a
			// first-login certificate order.
			UserInfo firstInfo = findFirstValidUser(1, true);
			handleLoginNotices(info);

			if (firstInfo == null) {
				List<UserInfo> list = ug.getGroup();
				int count = list.size() - 1;

				// Group members from index 1 on are saved. With three members the array holds
				// members 1 and 2, and the default current user becomes member 2.
				UserInfo[] userInfoArray = new UserInfo[count];
				for (int i = 0; i < count; i++) {
					userInfoArray[i] = list.get(i + 1);
				}

				// saveCustomAccounts returns the key it saved under, and that key is what message
				// 1 carries.
				certFields = saveCustomAccounts(userInfoArray);

				boolean isCaOk = !ug.getCurrentUser().isCaMissing();
				String warnMessage = accInfo.getAccountMessage(isCaOk);
				helper.setTitle(warnMessage);

				if (loginOption.tpLogin != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = certFields;
					loginOption.tpLogin.dispatch(msg);
				}

				if (currentUser == null) {
					currentUser = userInfoArray[count - 1];
				}

				if (TextUtils.isEmpty(currentUser.getLoginId())) {
					currentUser.setLoginId(currentUser.getDecodedId());
				}

				boolean isWarnMode = false;
				// Warn mode is set when the login action rejects this login level for the current
				// user.
				if (getLoginAction() != null && !getLoginAction().checkLoginLevel(currentUser, loginOption.loginLevel)) {
					isWarnMode = true;
				}

				if (isWarnMode) {
					// A W7006 reply posts message 16, a notice that then opens the account edit
					// page. Other replies show the fixed completion text unless the broker is
					// excluded or the login action handles it.
					if (telegram.funcID.equals("W7006")) {
						Message msg = Message.obtain();
						msg.what = 16;
						msg.obj = "帳號加入完成!";
						mainHandler.sendMessage(msg);
					} else if (!brokerCode.equals("YTS")) {

						if (getLoginAction() == null || !getLoginAction().checkPassword(null, "帳號加入完成!")) {
							showNotification("帳號加入完成!");
						}

						ACCInfo.getInstance().setLoginTempData(null);
					}
				}

				helper.onLoginCallback(loginOption.loginTag, "AccountEditor");
				helper.showLoginError();
			} else {
				currentUser = firstInfo;
				runCertOrder(firstInfo, loginOption.loginLevel);
			}
		} else if (loginLevel == 2) {
			// Index 0 is included here, unlike level 1. When no user is flagged first, the manager
			// path runs; otherwise a certificate order starts for that user.
			UserInfo firstInfo = findFirstValidUser(2, false);
			if (firstInfo == null) {

				/* 帳號管理功能使用 */
				currentUser = findLoginUser();
				if (currentUser != null) {
					applyLoginOptions(currentUser);
				}

				if (accInfo.getBrokerCode().equals("CTY")) {
					updateMultiAccountFlags();
				}

				helper.onLoginCallback(loginOption.loginTag, "AccountManager");

				boolean isCaOk = true;
				String message = accInfo.getAccountMessage(isCaOk);
				helper.setTitle(message);

				if (!(activity instanceof TPLoginAction)
						|| !((TPLoginAction) activity).checkPassword(null, "帳號登入完成!")) {
					showNotification("帳號登入完成!");
				}

				// For the listed brokers or when the account list is saved, the target's mapping
				// is stored under the mode-1 unique account or the ACCInfo user ID.
				if (brokerCode.toUpperCase().equals("GCSC") || brokerCode.toUpperCase().equals("KGI") || accInfo.isSaveAccountList()) {
					String userId;
					if (accInfo.Login_7005_Mode == 1) {
						userId = accInfo.TPUniqueAccount;
					} else
						userId = accInfo.getUserId();
					PrefStore.saveAccountMapping(activity, userId, loginOption.targetId, loginOption.targetInfo, brokerCode,
							accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5);
				}

				if (currentUser != null) {
					handleLoginNotices(currentUser);
					// The logged-in account is written back onto the user after its notices are
					// shown.
					currentUser.setBid(loginOption.bid);
					currentUser.setAc(loginOption.userId);
				}

				ACCInfo.getInstance().setLoginTempData(null);

				if (currentUser != null && TextUtils.isEmpty(currentUser.getLoginId())) {
					currentUser.setLoginId(currentUser.getDecodedId());
				}
				helper.showLoginError();
			} else {
				applyLoginOptions(firstInfo);
				if (brokerCode.equals("PSC")) {
					firstInfo.setBid(loginOption.bid);
					firstInfo.setAc(loginOption.userId);
				} else {
					firstInfo.setBid(accInfo.getBid());
					firstInfo.setAc(accInfo.getAc());
				}
				currentUser = firstInfo;
				runCertOrder(firstInfo, loginOption.loginLevel);
			}
		}

		// Runs for every level, including the first-login and certificate-order paths.
		helper.onTelegramHandled();
	}

	/**
	 * Finishes a successful login reply. Order matters: the helper is notified, the marker is
	 * cleared, fingerprint listening stops and the second ID is saved before handleLoginResult
	 * changes the group. The first-time, CA type and cache steps then use the user it settled on.
	 */
	private void completeLogin(TPTelegramData telegram) {
		ACCInfo.getInstance().setLoginHandler(this);

		helper.onActionResult(loginOption.loginLevel, TPLoginAction.Status.loginCallback, telegram);

		// Clears the marker saved by the previous handleLoginResult before the call below saves it
		// again.
		if (CertificateUtils.loadCertBytes(activity, "MiriRex") != null) {
			CertificateUtils.clearCertData(activity, "MiriRex");
		}

		if (authenticator != null && authenticator.isEnabled() && authenticator.isListening()) {
			authenticator.cancel();
		}

		if (!TextUtils.isEmpty(loginOption.secondId)) {
			byte[] id2login = FileStorage.getUtf8Bytes(loginOption.secondId);
			FileStorage.saveFileWithConfig(activity, brokerCode + "_" + "id2login" + "_" + loginOption.userId, id2login);
		}

		handleLoginResult(telegram);

		UserGroup ug = UserGroup.getInstance();
		UserInfo loginUser;
		if (currentUser != null) {
			loginUser = currentUser;
		} else {
			// Without a current user the login user is looked up by the option's user ID.
			loginUser = ug.findUserById(loginOption.userId);
		}

		saveFtimeRecord(loginUser);
		helper.setLoginUser(loginUser);

		TPParameters tpParams = TPParameters.getInstance();
		// Only a level-0 login that did not take the first-login path, and whose FBS mode is
		// unset, "N" or rotation-allowed, goes on to the certificate check and custom area items.
		if (loginOption.loginLevel == 0
				&& (!helper.isFirstLoginEnabled() || tpParams.getCaRequiredLevel() < 1 || !loginUser.isFirst())
				&& (ACCInfo.getInstance().getFBSLoginMode() == null || "N".equals(ACCInfo.getInstance().getFBSLoginMode()) || Properties.getInstance().allowRotate)) {

			EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
			encryptedPreferences.load();

			boolean isRetryable = Properties.getInstance().retryable;
			boolean isFingerPrintLogin = false;
			if (getLoginAction() != null) {
				isFingerPrintLogin = getLoginAction().applyLoginOption(currentUser, loginOption);
			}

			// The check starts only when retrying is allowed, the stored notice flag is still "0",
			// and the login action did not apply a fingerprint login.
			if (isRetryable && "0".equals(encryptedPreferences.getString("CertificationNoticeMessage", "0")) && !isFingerPrintLogin) {
				checkCaThenLogin(true);
			}

			addCustomAreaItems();
		}

		applyCaType(loginUser);

		checkOrderSetup();

		if (accInfo.getBrokerCode().equals("PSC")) {
			try {
				// Without a current user, the user whose detail matches the option's branch and
				// account is used; a later match replaces an earlier one. Any exception here is
				// caught so the rest of completeLogin still runs.
				UserInfo u = currentUser;
				if (u == null) {
					List<UserInfo> users = ug.getUserList();
					for (int i = 0; i < users.size(); i++) {
						List<UserDetailInfo> ds = users.get(i).getDetails();
						for (int j = 0; j < ds.size(); j++) {
							if (ds.get(j).getBid().equals(loginOption.bid) && ds.get(j).getAc().equals(loginOption.userId)) {
								loginUser = users.get(i);
							}
						}
					}
					u = loginUser;
				}

				EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
				// The same key gets an int 0 and then the branch and user ID string.
				encryptedPreferences.putInt(accInfo.getBrokerCode() + "_" + u.getKey(), 0);
				encryptedPreferences.putString(accInfo.getBrokerCode() + "_" + u.getKey(), loginOption.bid + "_" + loginOption.userId);
			} catch (Exception e) {
			}
		}

		// The finance database reloads its custom cache so it reflects the new login.
		FinanceDatabase financeDatabase = (FinanceDatabase) SQLiteHelperFactory.createHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
		financeDatabase.reloadCustomCache();

		/* Remove ActiveReport Index */
		List<UserInfo> userList = ug.getGroup();
		for (UserInfo info : userList) {
			List<UserDetailInfo> userDetailInfos = info.getDetailList();
			if (userDetailInfos != null) {
				for (UserDetailInfo detailInfo : userDetailInfos) {
					DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.createHelper(activity, SQLiteHelperFactory.Database.DratetoDatabase);
					// Report index entries are keyed "<bid>_<ac>_ActiveReportIdx", for example
					// "9A00_123_ActiveReportIdx", and removed when they hold data.
					String identify = detailInfo.getBid() + "_" + detailInfo.getAc() + "_ActiveReportIdx";
					byte[] value = database.getMapData(identify);
					if (value != null && value.length > 0) {
						database.removeMap(identify);
					}
				}
			}
		}

		// Reported last, after the group, files and caches are updated.
		helper.onActionResult(loginOption.loginLevel, TPLoginAction.Status.loginCallbackFinish, this);
	}

	/**
	 * Deletes the branch and plain last-login files, each only when it can be read.
	 */
	private void clearLastLoginRecords(int loginType) {
		byte[] blastlogin = FileStorage.readFileOptional(activity, brokerCode + "_BIDlastlogin", true);
		byte[] lastlogin = FileStorage.readFileOptional(activity, brokerCode + "_lastlogin", true);

		if (blastlogin != null) {
			FileStorage.deleteFileOptionalEncrypt(activity, brokerCode + "_BIDlastlogin", true);
		}

		if (lastlogin != null) {
			FileStorage.deleteFileOptionalEncrypt(activity, brokerCode + "_lastlogin", true);
		}
	}

	/**
	 * Format depends on broker and login type. Branch logins store "bid#userId". One broker stores
	 * "bid@userId@decodedId", type 7 stores "decodedId@password", device-bound storage adds IMEI
	 * and model, and the rest store the decoded ID.
	 */
	private void saveLastLogin(int loginType, String decodedId) {
		if (accInfo.getBrokerCode().equals("PSC")) {
			if (true == loginOption.isBidLogin) {
				byte[] bid_lastlogin = FileStorage.getUtf8Bytes(loginOption.bid + "#" + loginOption.userId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_BIDlastlogin", bid_lastlogin);
			} else {
				byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
			}
		} else if (accInfo.getBrokerCode().equals("ESUN")) {
			if (true == loginOption.isBidLogin) {
				byte[] bid_lastlogin = FileStorage.getUtf8Bytes(loginOption.bid + "#" + loginOption.userId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_BIDlastlogin", bid_lastlogin);
			} else {
				byte[] lastlogin = FileStorage.getUtf8Bytes(loginOption.bid + "@" + loginOption.userId + "@" + decodedId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
			}
		} else if (accInfo.isDeviceBound()) {
			byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId);
			FileStorage.saveFileWithDevice(activity, brokerCode + "_lastlogin", lastlogin, loginInfo.PhoneIMEI, loginInfo.PhoneModel);
		} else if (loginType == 9) {
			if (true == loginOption.isBidLogin) {
				byte[] bid_lastlogin = FileStorage.getUtf8Bytes(loginOption.bid + "#" + loginOption.userId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_BIDlastlogin", bid_lastlogin);
			} else {
				byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
			}
		} else if (loginType == 8 || loginType == 6 || loginType == 5 || loginType == 13 || loginType == 14) {
			byte[] bid_lastlogin = FileStorage.getUtf8Bytes(loginOption.bid + "#" + loginOption.userId);
			FileStorage.saveFileWithConfig(activity, brokerCode + "_BIDlastlogin", bid_lastlogin);
		} else if (loginType == 7) {
			byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId + "@" + loginOption.password);
			FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
		} else {
			byte[] lastlogin = FileStorage.getUtf8Bytes(decodedId);
			FileStorage.saveFileWithConfig(activity, brokerCode + "_lastlogin", lastlogin);
		}
	}

	/**
	 * With remember-password on, the password is saved to the BIDloginpw file for a branch login
	 * when branch passwords are kept, else to the loginpw file. Turning it off deletes the loginpw
	 * file.
	 */
	private void saveLoginPassword() {
		if (true == loginOption.rememberPassword) {

			if (accInfo.isBidPasswordSaved()) {
				byte[] loginPassword = FileStorage.getUtf8Bytes(loginOption.password);
				if (loginOption.isBidLogin) {
					FileStorage.saveFileWithConfig(activity, brokerCode + "_" + loginOption.userId + "_" + "BIDloginpw", loginPassword);
				} else {
					FileStorage.saveFileWithConfig(activity, brokerCode + "_" + loginOption.userId + "_" + "loginpw", loginPassword);
				}
			} else {
				byte[] loginPassword = FileStorage.getUtf8Bytes(loginOption.password);
				FileStorage.saveFileWithConfig(activity, brokerCode + "_" + loginOption.userId + "_" + "loginpw", loginPassword);
			}

		} else {
			FileStorage.deleteFileOptionalEncrypt(activity, brokerCode + "_" + loginOption.userId + "_" + "loginpw", true);
		}
	}

	/**
	 * Saves the given users under the mode-1 unique account or the ACCInfo user ID and returns
	 * that key.
	 */
	private String saveCustomAccounts(UserInfo[] userInfoArray) {
		String id;
		if (accInfo.Login_7005_Mode == 1) {
			id = accInfo.TPUniqueAccount;
		} else {
			id = accInfo.getUserId();
		}

		PrefStore.saveUserInfos(activity, brokerCode, id, userInfoArray);
		return id;
	}

	/**
	 * Resolves the CA type from ACCInfo, falling back to the stored certificate subject for the
	 * login ID (the reply's login ID for types 8, 5, 9 and 6). The user gets it only when
	 * non-empty, while currentUser always gets it, even empty.
	 */
	private void applyCaType(UserInfo info) {
		String id = accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 9 || accInfo.getLoginType() == 6 ? info.getLoginId() : loginOption.userId;
		String caType;
		if (!TextUtils.isEmpty(ACCInfo.getInstance().getCaType())) {
			caType = ACCInfo.getInstance().getCaType();
		} else {
			caType = CertificateUtils.getCertSubject(activity, brokerCode, id);
		}

		if (!TextUtils.isEmpty(caType)) {
			info.setCaType(caType);
		}

		if (currentUser != null) {
			currentUser.setCaType(caType);
		}

		// One broker code also copies the type to every user whose ID differs from the first
		// user's.
		if ("CBS".equals(brokerCode)) {
			List<UserInfo> userInfos = UserGroup.getInstance().getUserList();
			for (UserInfo u : userInfos) {
				UserGroup ug = UserGroup.getInstance();
				if (!u.getDecodedId().equals(ug.getUserAt(0).getDecodedId())) {
					u.setCaType(caType);
				}
			}
		}
	}

	/**
	 * Copies mpt and the branch-login flag to the user. Both only set values, so an empty mpt or a
	 * false flag leaves the user unchanged.
	 */
	private void applyLoginOptions(UserInfo info) {
		if (!TextUtils.isEmpty(loginOption.mpt)) {
			info.setMpt(loginOption.mpt);
		}

		if (loginOption.isBidLogin) {
			info.setBidLogin(true);
		}
	}

	/**
	 * Message 9 shows the text in an OK dialog unless the activity's checkPassword handles it.
	 */
	private void showNotification(String message) {
		Message msg = Message.obtain();
		msg.what = 9;
		msg.obj = message;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Parses "title:label,url;label,url" from the first dialog line and shows the title with one
	 * positive button. The label falls back to the URL, then to a fixed confirm text; the button
	 * only closes the dialog.
	 */
	private void showConfirmDialog(AccountsObject accountsObject) {
		positiveLabel = null;
		negativeLabel = null;
		positiveUrl = null;
		negativeUrl = null;

		String destUrl = accountsObject.getDlg()[0];
		String[] urlArray = destUrl.split(":");

		String title = urlArray[0];

		if (urlArray.length > 1) {
			String[] f2 = urlArray[1].split(";");
			String[] f2_0 = f2[0].split(",");
			positiveLabel = f2_0[0];

			if (f2_0.length > 1) {
				positiveUrl = f2_0[1];
			}

			if (f2.length > 1) {
				String[] f2_1 = f2[1].split(",");
				negativeLabel = f2_1[0];
				if (f2_1.length > 1) {
					negativeUrl = f2_1[1];
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(title);
		if (positiveLabel == null) {
			if (!TextUtils.isEmpty(positiveUrl)) {
				positiveLabel = positiveUrl;
			} else {
				positiveLabel = "確定";
			}
		}

		builder.setPositiveButton(positiveLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Parses the same format plus an optional third ':' part. Since ':' splits a URL, the third
	 * part is the text after the scheme and is joined back on click: "https" and "//x/y;" give a
	 * URI made of both joined by ':'.
	 */
	private void showTelegramMessage(final TPTelegramData td) {
		AccountsObject accountsObject = (AccountsObject) td.tp;
		positiveLabel = null;
		negativeLabel = null;
		positiveUrl = null;
		negativeUrl = null;
		urlSuffix = null;

		String[] messages = accountsObject.getDlg()[0].split(":");
		String message = messages[0];

		if (messages.length > 1) {
			String[] val = messages[1].split(";");
			String[] positive = val[0].split(",");

			positiveLabel = positive[0];
			if (positive.length > 1) {
				positiveUrl = positive[1];
			}

			if (val.length > 1) {
				String[] negative = val[1].split(",");
				negativeLabel = negative[0];

				if (negative.length > 1) {
					negativeUrl = negative[1];
				}
			}
		}

		if (messages.length > 2) {
			urlSuffix = messages[2];
			// A trailing ';' means every ';' in the suffix is removed, not only the last one.
			if (urlSuffix.endsWith(";")) {
				urlSuffix = urlSuffix.replace(";", "");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("訊息").setMessage(message);

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int int_whichButton) {
							// The checks run in order, so a URL containing both $CLOSE(1) and
							// "http" finishes the login. $CLOSE(1) resumes the login that
							// handleTelegramAccounts held back, while $CLOSE(0) and links reset
							// the user group.
							if (positiveUrl == null) {
								dialog.dismiss();
							} else if (positiveUrl.contains("$CLOSE(1)")) {
								completeLogin(td);
							} else if (positiveUrl.contains("$CLOSE(0)")) {
								UserGroup.resetInstance();
							} else if (positiveUrl.contains("http")) {
								UserGroup.resetInstance();
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(positiveUrl + ":" + urlSuffix));
								activity.startActivity(intent);
							}
							dialog.dismiss();
						}
					});
		}

		if (!TextUtils.isEmpty(negativeLabel)) {
			builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int int_whichButton) {
							// Same actions as the positive button, driven by the negative URL.
							dialog.dismiss();
							if (negativeUrl == null) {
								dialog.dismiss();
							} else if (negativeUrl.contains("$CLOSE(1)")) {
								completeLogin(td);
							} else if (negativeUrl.contains("$CLOSE(0)")) {
								UserGroup.resetInstance();
							} else if (negativeUrl.contains("http")) {
								UserGroup.resetInstance();
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(negativeUrl + ":" + urlSuffix));
								activity.startActivity(intent);
							}
							dialog.dismiss();
						}
					});
		}

		builder.show();
	}

	/**
	 * Any message it receives ends the session: auto logout is set and the login is cancelled.
	 * handleLoginResult posts to it with a 3000 ms delay.
	 */
	private Handler delayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			helper.setAutoLogout(true);
			helper.cancelLogin();
		}
	};

	/**
	 * Cleared after a CA password or birthday request is sent; handleLoginResult stores the
	 * reply's account object only while it is true.
	 */
	private boolean saveAccountsEnabled = true;
	/**
	 * Every dialog and request step posted by this class runs here. The helper may intercept any
	 * message first. The message number picks the step, and true is returned for each handled
	 * number except 11, 12 and 13.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (helper.interceptMessage(msg, statusMessage)) {
				return true;
			} else if (msg.what == 0) {
				showConfirmDialog((AccountsObject) msg.obj);
				return true;
			} else if (msg.what == 1) {
				// Message 1 sends the certificate check request, the first step after start().
				sendLoginRequest();
				return true;
			} else if (msg.what == 11) {
				UserInfo userInfo = currentUser;
				// Message 11 runs a silent certificate order for currentUser that shows its
				// register result.
				certOrder = new CertificateOrder(helper.getCertificateData(), null, userInfo, keyRecord);
				certOrder.setShowRegisterResult(true);
				certOrder.setSilentMode(true);
				certOrder.setOrderCallback(getOrderListener());
				certOrder.setOrderInterceptor(getStatusHandler());
				certOrder.setLoginAction(getLoginAction());
				certOrder.startOrder();
			} else if (msg.what == 12) {
				UserInfo userInfo = currentUser;
				// Message 12 runs a CA data check for currentUser with the check flag set.
				CaOrderHandler handler = new CaOrderHandler(helper.getCertificateData(), userInfo, keyRecord);
				handler.setCheckCaFlag(true);
				handler.setOrderListener(getOrderListener());
				handler.setStatusHandler(getStatusHandler());
				handler.setLoginAction(getLoginAction());
				handler.checkCaData();
			} else if (msg.what == 13) {
				UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
				// Message 13 builds an applier for the group's current user with the login action
				// attached.
				new CertificateApplier(helper.getCertificateData(), userInfo, keyRecord, true, true).withLoginAction(getLoginAction());
			} else if (msg.what == 4) {
				String tag = (String) msg.obj;
				showCertUpdateDialog(tag);
				return true;
			} else if (msg.what == 2) {
				String caCode = msg.getData().getString("CACODE");
				UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
				String message = (String) msg.obj;

				// Message 2 offers a TWCA application unless the helper's verification takes over.
				// Applying starts the order with the CA code from the reply. Cancelling lets a
				// TPLoginAction activity continue the login, or else marks the CA status done and
				// shows the cancel text.
				if (helper.verifyCertificate(userInfo, keyRecord, ICACallBack.CAType.TWCA, caCode, 2)) {
					return true;
				}

				new AlertDialog.Builder(activity).setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION")).setMessage(message).setPositiveButton(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
								order.setOrderListener(getOrderListener());
								order.setStatusListener(getStatusHandler());
								order.setLoginAction(getLoginAction());
								order.startCaFlowWithCode(caCode);
							}
						})
						.setNegativeButton(ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (activity instanceof TPLoginAction) {
									((TPLoginAction) activity).onUserLogin(userInfo);
								} else {
									helper.setStatusText(ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL_MSG"));
									userInfo.setCaStatus(true);
								}
							}
						}).setCancelable(false).show();

				return true;
			} else if (msg.what == 3) {
				startCaApplyDirect();
				return true;
			} else if (msg.what == 5) {
				// Message 5 reports a missing certificate. Each listed broker gets its own dialog
				// or starts the order directly; all others may apply or cancel.
				if (brokerCode.equals("FBS")) {
					if (activity instanceof TPLoginAction) {
						((TPLoginAction) activity).runLoginHelper(helper, "", 0);
					}
					new AlertDialog.Builder(activity)
							.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
							.setMessage(ACCInfo.getMLangTranslation("CA_TW_NOT_EXIT"))
							.setPositiveButton(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
											CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
											order.setOrderListener(getOrderListener());
											order.setStatusListener(getStatusHandler());
											order.setLoginAction(getLoginAction());
											order.startCaFlow();
										}
									}
							).show();
				} else if (brokerCode.equals("YTS")) {
					new AlertDialog.Builder(activity)
							.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
							.setMessage(ACCInfo.getMLangTranslation("YTSCA_TW_NOT_EXIT"))
							.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (activity instanceof TPLoginAction) {
										UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
										((TPLoginAction) activity).onLoginFailed(userInfo);
									}
								}
							})
							.setNegativeButton(ACCInfo.getMLangTranslation("CANCEL"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (activity instanceof TPLoginAction) {
										UserInfo u = UserGroup.getInstance().getCurrentUser();
										((TPLoginAction) activity).onUserLogin(u);
									}
								}
							}).setCancelable(false).show();

				} else if (brokerCode.equals("MLS") || brokerCode.equals("TAC") || brokerCode.equals("SUS")) {
					final UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
					CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord).setCheckCa(true);
					order.setOrderListener(getOrderListener());
					order.setStatusListener(getStatusHandler());
					order.setLoginAction(getLoginAction());
					order.startCaFlow();
				} else {
					if (getLoginAction() != null && getLoginAction().checkPassword(UserGroup.getInstance().getUserAt(0), ACCInfo.getMLangTranslation("CA_TW_NOT_EXIT"))) {
						return true;
					}

					new AlertDialog.Builder(activity)
							.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
							.setMessage(ACCInfo.getMLangTranslation("CA_TW_NOT_EXIT"))
							.setPositiveButton(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
											CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
											order.setOrderListener(getOrderListener());
											order.setStatusListener(getStatusHandler());
											order.setLoginAction(getLoginAction());
											order.startCaFlow();
										}
									}
							)
							.setNegativeButton(ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// For multi-login or the listed brokers, cancelling saves a
									// "<broker>_<user>_CANCELMSG" marker, which
									// checkCaRequirements reads to stop asking again.
									if (accInfo.isMultiLogin() || accInfo.getBrokerCode().equals("GFS") || accInfo.getBrokerCode().equals("HBS") || accInfo.getBrokerCode().equals("RSC") || accInfo.getBrokerCode().equals("SFS") || accInfo.getBrokerCode().equals("CNS") || accInfo.getBrokerCode().equals("ATS") || accInfo.getBrokerCode().equals("CKS") || accInfo.getBrokerCode().equals("KFS") || accInfo.getBrokerCode().equals("KLS") || accInfo.getBrokerCode().equals("WTA")) {
										CertificateUtils.saveCertData(activity, brokerCode + "_" + accInfo.getUserId() + "_CANCELMSG", FileStorage.getUtf8Bytes("1"));
										showNotification(ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL_MSG"));
									}
								}
							})
							.show();
				}
				return true;
			} else if (msg.what == 6) {
				/* start : 下載行動憑證訊息 */
				new AlertDialog.Builder(activity)
						.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
						.setMessage(ACCInfo.getMLangTranslation("CA_NOT_EXIT"))
						.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								/** 檢驗憑證是否為行動憑證 **/
								if (accInfo.isMobileCertificate()) {
									new AlertDialog.Builder(activity).setTitle("下載行動憑證訊息").setMessage(ACCInfo.getMLangTranslation("CA_DL_FORWARD_W")).setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													UserInfo user = UserGroup.getInstance().getUserAt(0);

													helper.showCertificateDialog(user.getDecodedId(), user.getMp(), brokerCode);
												}

											}).show();
								}
							}
						})
						.show();
				/* end : 下載行動憑證訊息 */
				return true;
			} else if (msg.what == 7) {
				if (skipSkisCA) {
					new AlertDialog.Builder(activity)
							.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
							.setMessage("親愛的用戶您好，為了您交易安全，請點擊[馬上申請]。如不申請憑證，點擊[暫不申請]，將返回登入頁。")
							.setPositiveButton(ACCInfo.getMLangTranslation("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// For one broker code, applying records the request
											// and ends the login through onLoginFailed, while
											// cancelling continues it through onUserLogin. Both
											// paths cast the activity to TPLoginAction without
											// checking.
											if (brokerCode.equals("SKIS")) {
												accInfo.setCaApplyRequested(true);
												((TPLoginAction) activity).onLoginFailed(UserGroup.getInstance().getUserAt(0));
											} else {
												showCaPasswordDialog();
											}
											skipSkisCA = false;
										}
									}
							)
							.setNegativeButton(ACCInfo.getMLangTranslation("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (brokerCode.equals("SKIS")) {
												((TPLoginAction) activity).onUserLogin(UserGroup.getInstance().getUserAt(0));
											} else {
												dialog.dismiss();
											}
										}
									}
							).setCancelable(false).show();
				}
				return true;
			} else if (msg.what == 8) {
				new AlertDialog.Builder(activity)
						.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
						.setMessage((String) msg.obj)
						.setPositiveButton(ACCInfo.getMLangTranslation("GET_CA"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UserInfo user = UserGroup.getInstance().getUserAt(0);

								// Message 8 saves the first user's ID, password and key through
								// the helper to fetch a certificate.
								helper.saveLoginInfo(user.getDecodedId(), user.getMp(), user.getKey(), brokerCode);
							}
						})
						.setNegativeButton(ACCInfo.getMLangTranslation("CANCEL"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				return true;
			} else if (msg.what == 9) {
				if (activity instanceof TPLoginAction && ((TPLoginAction) activity).checkPassword(null, (String) msg.obj)) {
					return true;
				}

				new AlertDialog.Builder(activity)
						.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
						.setMessage((String) msg.obj)
						.setCancelable(true)
						.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												final int int_whichButton) {
								dialog.dismiss();
							}
						})
						.show();
				return true;
			} else if (msg.what == 14) {
				WebView view = new DratetoWebView(activity);
				// Messages 14 and 15 show the reconnect HTML in a web view; 15 closes the app when
				// its button is pressed.
				view.loadDataWithBaseURL("about:blank", new StringBuffer().append("<html>").append((String) msg.obj).append("</body></html>").toString(), "text/html", "utf-8", null);

				new AlertDialog.Builder(activity)
						.setTitle("重新連線成功").setView(view)
						.setPositiveButton("關　閉", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			} else if (msg.what == 15) {
				WebView view = new DratetoWebView(activity);
				view.loadDataWithBaseURL("about:blank", new StringBuffer().append("<html>").append((String) msg.obj).append("</body></html>").toString(), "text/html", "utf-8", null);

				new AlertDialog.Builder(activity)
						.setTitle("重新連線成功").setView(view)
						.setPositiveButton("關閉程式", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								helper.closeApp();
							}
						}).show();

				return true;
			} else if (msg.what == 10) {

				Bundle bundle = msg.getData();
				String ok = bundle.getString("OK");
				String cancel = bundle.getString("CANCEL");
				String message = bundle.getString("MESSAGE");

				/** 已登入無法機敏資料鍵入 **/
				final UserInfo info = UserGroup.getInstance().getUserAt(0);
				// Message 10 shows nothing unless the activity is a TPLoginAction whose
				// checkPassword returns false.
				if (!(activity instanceof TPLoginAction) || ((TPLoginAction) activity).checkPassword(info, message)) {
					return true;
				}

				new AlertDialog.Builder(activity)
						.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
						.setMessage(message)
						.setPositiveButton(ACCInfo.getMLangTranslation(ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
										CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord);
										order.setOrderListener(getOrderListener());
										order.setStatusListener(getStatusHandler());
										order.setLoginAction(getLoginAction());
										order.startCaFlow();
									}
								}
						)
						.setNegativeButton(ACCInfo.getMLangTranslation(cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();

				return true;
			} else if (msg.what == 16) {
				new AlertDialog.Builder(activity)
						.setTitle(ACCInfo.getMLangTranslation("MSG_NOTIFICATION"))
						.setMessage((String) msg.obj)
						.setCancelable(true)
						.setPositiveButton(ACCInfo.getMLangTranslation("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												final int int_whichButton) {
								dialog.dismiss();
								helper.switchPage("EDIT_ACCOUNT", null, null);
							}
						})
						.show();

				return true;
			} else if (msg.what == 17) {
				showBirthdayDialog();
				return true;
			} else if (msg.what == 18) {
				showTelegramMessage((TPTelegramData) msg.obj);
				return true;
			} else if (msg.what == 19) {
				// Message 19 reports a check code mismatch on a reply that is not part of the
				// login itself.
				PrefStore.showCheckCodeError(activity);
				return true;
			}

			return false;
		}
	});

	/**
	 * Entry point for the certificate check. From the lock screen the helper may take over through
	 * initCertificate; otherwise, or when it declines, the requirements are evaluated.
	 */
	public void checkCaThenLogin(boolean fromLock) {
		if (fromLock) {
			if (helper.initCertificate(activity, this)) {
				return;
			}
		}
		checkCaRequirements();
	}

	public void checkCa() {
		checkCaThenLogin(false);
	}

	/**
	 * Decides which certificate step to post for the current user, in this order: the TWCA update
	 * check, the CHT CA check, then the general CA path.
	 */
	public void checkCaRequirements() {
		UserGroup ug = UserGroup.getInstance();
		if (currentUser == null) {
			currentUser = ug.getCurrentUser();
		}

		UserInfo u = currentUser;

		if (true == accInfo.isCaCheckRequired() && true == accInfo.isTwcaUpdate() && !brokerCode.toUpperCase().equals("TAC")) {
			boolean needLogon;
			// The need to send the check request comes from the first notice's required flag, then
			// the general notice's, and otherwise from the group having any details.
			if (u.getNoticeList() != null && u.getNoticeList().size() > 0) {
				needLogon = u.getNotice().isRequired();
			} else if (u.getGeneralNoticeList() != null && u.getGeneralNoticeList().size() > 0) {
				needLogon = u.getGeneralNotice().isRequired();
			} else {
				needLogon = UserGroup.getInstance().getDetails().size() != 0;
			}

			if (needLogon) {
				sendEmptyWhat(1);
			}
		} else if (accInfo.isChtCaRequired()) {
			sendEmptyWhat(12);
		} else if (true == accInfo.isCaSupported()) {
			if (true == accInfo.isCaApplyEnabled()) {
				int hasAssistAccount = ug.getDetails().size();
				byte[] hasCancelOwnerMsg = null;
				if (accInfo.isMultiLogin()) {
					hasCancelOwnerMsg = CertificateUtils.loadCertBytes(activity, brokerCode + "_" + accInfo.getUserId() + "_CANCELMSG");
				}
				// Multi-login users whose ID contains "APS" use their own CA order (11) or the
				// applier (13). Because "APS" contains "AP", those users never reach the next
				// branch, which also skips any cancelled owner.
				if (ACCInfo.getInstance().isMultiLogin() && u.getDecodedId().contains("APS")) {
					if (true == accInfo.isOwnCa()) {
						sendEmptyWhat(11);
					} else {
						sendEmptyWhat(13);
					}
				} else if ((!accInfo.isMultiLogin() || !u.getDecodedId().contains("AP")) && hasCancelOwnerMsg == null) {
					// A multi-login with no detail accounts, or an own CA, uses message 11;
					// anything else uses 13.
					if ((hasAssistAccount == 0) && (true == accInfo.isMultiLogin())) {
						sendEmptyWhat(11);
					} else if (true == accInfo.isOwnCa()) {
						sendEmptyWhat(11);
					} else {
						sendEmptyWhat(13);
					}
				}
			} else {
				// Before checking, the owner's certificate and those of the saved accounts are
				// written again through saveCert, and then the old CA flag is updated. A save
				// failure only sets status text.
				if (accInfo.isWorkerAccountEncrypt()) {
					String owner = u.getDecodedId();
					if (!CertHelper.getSerial(activity, brokerCode, owner).equals("")) {
						boolean isOwnAccountEncrpt = CertHelper.saveCert(activity, brokerCode, owner);
						if (!isOwnAccountEncrpt) {
							helper.setStatusText("Save Sub old data to DB Error");
						}
					}

					UserInfo[] accountRecords = PrefStore.loadUsers(activity, brokerCode + owner + "MAM");

					if (accountRecords != null) {
						for (int i = 0; i < accountRecords.length; i++) {
							String aId = accountRecords[i].getDecodedId();
							if (!aId.equals("") && !CertHelper.getSerial(activity, brokerCode, aId).equals("")) {
								boolean isAccountEncrpt = CertHelper.saveCert(activity, brokerCode, aId);
								if (!isAccountEncrpt) {
									helper.setStatusText("Save Sub old data to DB Error");
								}
							}
						}
					}
					CertHelper.updateOldCaFlag(activity, brokerCode, owner);
				}

				// With a certificate present, the expiry notice and subject pick one step: a plain
				// notice, a direct renewal for listed brokers, a dialog for FSCA or unknown
				// subjects, a check order for TWCA, a CA code comparison, or message 5.
				if (CertificateUtils.isCertAvailable(activity, brokerCode, u.getDecodedId())) {
					String notice = CertificateUtils.getExpiryNotice(activity, brokerCode, u.getDecodedId(), loginInfo.TimeMargin);
					String caType = CertificateUtils.getCertSubject(activity, brokerCode, u.getDecodedId());

					if (!accInfo.isTwcaUpdate() && !notice.equals("")) {
						if (!(activity instanceof TPLoginAction) || !((TPLoginAction) activity).checkPassword(null, notice)) {
							showNotification(notice);
						}
					}

					if (accInfo.isTwcaUpdate() && !notice.equals("") && brokerCode.equals("HOS")) {
						CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), u, keyRecord).setCheckCa(true);
						order.setOrderListener(getOrderListener());
						order.setStatusListener(getStatusHandler());
						order.setLoginAction(getLoginAction());
						order.startCaFlow();
					} else if (brokerCode.toUpperCase().equals("WLS") && true == accInfo.isTwcaUpdate()) {
						CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), u, keyRecord).setCheckCa(true);
						order.setOrderListener(getOrderListener());
						order.setStatusListener(getStatusHandler());
						order.setLoginAction(getLoginAction());
						order.startCaFlowForState(0);
					} else if (true == accInfo.isTwcaUpdate() && !notice.equals("") && (caType.equals("FSCA") || caType.equals(""))) {
						// An expired certificate is offered a new application; a notice that is
						// not expiry is offered as an update.
						if (notice.equals(ACCInfo.getMLangTranslation("CA_OUT_OF_EXPDATE"))) {
							sendDialogMessage(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL"), ACCInfo.getMLangTranslation("CERT_CAN_APPLY_MSG1"));
						} else {
							sendDialogMessage(ACCInfo.getMLangTranslation("TWCA_UPDATE_OK"), ACCInfo.getMLangTranslation("TWCA_UPDATE_CANCEL"), notice);
						}
					} else if (true == accInfo.isTwcaUpdate() && !notice.equals("") && brokerCode.toUpperCase().equals("YTS")) {
						if (notice.equals(ACCInfo.getMLangTranslation("CA_OUT_OF_EXPDATE"))) {
							sendDialogMessage(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL"), ACCInfo.getMLangTranslation("CERT_CAN_APPLY_MSG1"));
						} else {
							sendDialogMessage(ACCInfo.getMLangTranslation("TWCA_ORDER_OK"), ACCInfo.getMLangTranslation("TWCA_ORDER_CANCEL"), notice);
						}
					} else if (accInfo.isTwcaUpdate() && caType.equals("TWCA") && !brokerCode.equals("HOS") && !brokerCode.toUpperCase().equals("YTS")) {
						CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), u, keyRecord).setCheckCa(true);
						order.setOrderListener(getOrderListener());
						order.setStatusListener(getStatusHandler());
						order.setLoginAction(getLoginAction());
						order.startCaFlow();
					} else if (!u.getCaCode().equals("")) {
						// Compares the certificate owner with the server CA code after
						// trimLeadingChar with '0' and upper-casing; a mismatch shows the stop
						// notice except for one broker code.
						String certId = CertificateUtils.getCertOwner(activity, brokerCode, accInfo.getUserId());
						certId = PrefStore.trimLeadingChar(certId, '0');
						String serverCaCode = PrefStore.trimLeadingChar(u.getCaCode(), '0');
						certId = certId.toUpperCase();
						serverCaCode = serverCaCode.toUpperCase();

						if (!brokerCode.toUpperCase().equals("SKIS") && !serverCaCode.toUpperCase().equals(certId)) {
							showNotification(ACCInfo.getMLangTranslation("CA_STOP2"));
						}
					} else {
						// With && binding tighter than ||, this reads: details present without
						// multi-login, or multi-login with a single group member.
						if (brokerCode.equals("YTS") && (ug.getDetails().size() > 0 && !accInfo.isMultiLogin() || accInfo.isMultiLogin() && ug.getGroup().size() == 1)) {
							sendEmptyWhat(5);
						}
					}
				} else if (!brokerCode.toUpperCase().equals("HOS") && !accInfo.isTwcaUpdate() && !brokerCode.toUpperCase().equals("CAP") && !accInfo.isCaCheckRequired()) {
					int hasAssistAccount = ug.getDetails().size();
					boolean is_SKIS = brokerCode.toUpperCase().equals("SKIS");
					if (!is_SKIS && hasAssistAccount > 0) {
						sendEmptyWhat(6);
					}
				} else {
					int hasAssistAccount = ug.getDetails().size();
					byte[] hasCancelOwnerMsg = null;
					if (accInfo.isMultiLogin()) {
						hasCancelOwnerMsg = CertificateUtils.loadCertBytes(activity, brokerCode + "_" + accInfo.getUserId() + "_CANCELMSG");
					}
					// Proceeds only without a cancel marker, not for a multi-login with no
					// details, and for one broker only when the first account is digits only
					// ("[0-9]*" also matches an empty account).
					if (hasCancelOwnerMsg == null && !(hasAssistAccount == 0 && true == accInfo.isMultiLogin())
							&& (!brokerCode.equals("ESUN") || UserGroup.getInstance().getCurrentUser().getDetails().get(0).getAc().matches("[0-9]*"))) {
						// A non-zero apply mode with detail accounts starts the check order at
						// once; otherwise the same condition as above posts message 5.
						if (accInfo.getCaApplyMode() != 0 && hasAssistAccount > 0) {
							UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
							CertificateOrder2 order = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA).start6(helper.getCertificateData(), userInfo, keyRecord).setCheckCa(true);
							order.setOrderListener(getOrderListener());
							order.setStatusListener(getStatusHandler());
							order.setLoginAction(getLoginAction());
							order.startCaFlow();
						} else if (hasAssistAccount > 0 && !accInfo.isMultiLogin() || accInfo.isMultiLogin() && ug.getGroup().size() == 1) {
							sendEmptyWhat(5);
						}
					}
				}
			}
		}
	}

	/**
	 * Lets other classes post a numbered step to mainHandler.
	 */
	public void sendEmptyWhat(int what) {
		mainHandler.sendEmptyMessage(what);
	}

	/**
	 * Same as sendEmptyWhat, with an object attached for the handler step.
	 */
	public void sendMessageWithObject(int what, Object object) {
		mainHandler.sendMessage(mainHandler.obtainMessage(what, object));
	}

	/**
	 * Sends the given request text through the helper; its reply comes back through
	 * onTelegramReceived.
	 */
	public void updateUser(String userDetail) {
		helper.updateUserData(this, userDetail);
	}

	public void setCurrentUser(UserInfo userInfo) {
		currentUser = userInfo;
	}

	@Override
	public void onTelegramReceived(TPTelegramData telegram) {
		helper.dismissProgress();

		// The four login replies must pass the check code test and ACCInfo's match flag, or the
		// server code is cleared and the login page gets the error as message 0. Other replies
		// only need the check code and post message 19. Both stop early, skipping the notices at
		// the end.
		if (telegram.gatewayCode == 0 && telegram.peterCode == 0) {

			/* 經紀商發送電文驗證訊碼比對 */
			if ((telegram.funcID.equals("W7005") ||
				telegram.funcID.equals("W9901") ||
				telegram.funcID.equals("W9904") ||
				telegram.funcID.equals("W7003")) &&
				(!PrefStore.verifyCheckCode(telegram) || !accInfo.MatchWithCHKCODE)) {

				accInfo.ServerCHKCODE = "";

				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = ACCInfo.getMLangTranslation("LOGIN_WITH_CHKCODE_ERROR");
				loginOption.notification.onNotification(msg);
				return;
			}
			/* 驗證訊碼比對失敗 */
			else if (!PrefStore.verifyCheckCode(telegram)) {
				accInfo.ServerCHKCODE = "";

				mainHandler.sendEmptyMessage(19);

				return;
			}

			if (telegram.funcID.equals("W9901")
				&& loginOption.loginLevel == 0) {
				// A level-0 W9901 without branches shows a notice; with branches, the whole reply
				// goes to the login page as message 1.
				if (telegram.bids == null) {
					showNotification(ACCInfo.getMLangTranslation("CAN_NOT_GET_ACCOUNTS"));
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = telegram;
					loginOption.notification.onNotification(msg);
				}
			} else if (telegram.funcID.equals("W9999")) {
				AccountsObject accountsObject = (AccountsObject) telegram.tp;
				if (accountsObject.getDlg() != null) {
					accountData = accountsObject.getDlg();
					mainHandler.sendMessage(mainHandler.obtainMessage(0, accountsObject));
				}
			} else if (telegram.funcID.equals("TWCACHK")) {
				handleCaCheckTelegram(telegram);
			} else if (telegram.funcID.equals("W7777")) {
				// reloginmsg holds HTML, text and a flag. With flag "Y", the HTML dialog closes
				// the app (15) or the text goes to the exit dialog; otherwise the HTML dialog only
				// closes (14) or the text becomes status text.
				if (telegram.reloginmsg[2].equals("Y")) {
					if (!telegram.reloginmsg[0].equals("")) {
						Message msg = Message.obtain();
						msg.what = 15;
						msg.obj = telegram.reloginmsg[0];
						mainHandler.sendMessage(msg);
					}
					else if (!telegram.reloginmsg[1].equals("")) {
						helper.showDialog("DIALOG_EXIT",telegram.reloginmsg[1]);
					}
				} else {
					if (!telegram.reloginmsg[0].equals("")) {
						Message msg = Message.obtain();
						msg.what = 14;
						msg.obj = telegram.reloginmsg[0];
						mainHandler.sendMessage(msg);
					}  else if (!telegram.reloginmsg[1].equals("")) {
						helper.setStatusText(telegram.reloginmsg[1]);
					}
				}
			} else if (telegram.funcID.equals("W9904")) {
				if (telegram.tp != null) {
					// A W9904 success may return a new CA password in the "ca_mp" entry; when
					// present, it is stored on the first user and the user is marked updated.
					HashMap<String, Object> mapForFreeze = (HashMap<String, Object>) telegram.tp;
					String ca_mp = (String) mapForFreeze.get("ca_mp");
					UserInfo user = UserGroup.getInstance().getUserAt(0);
					if (!TextUtils.isEmpty(ca_mp)) {
						user.setCaPassword(ca_mp);
						user.setCaUpdated(true);
					}
				}
			} else {
				// Any other successful reply is a login result: an account dialog in mode "1"
				// holds it back, otherwise the login is completed at once.
				if (handleTelegramAccounts(telegram)) {
					return;
				}
				completeLogin(telegram);
			}
		} else {

			// A failed W9901 sends its message to the login page as message 2.
			if (telegram.funcID != null && telegram.funcID.equals("W9901")) {
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = telegram.message;
				loginOption.notification.onNotification(msg);
			}
			/** start:SKIS 生日檢查 **/
			else if (telegram.funcID != null && telegram.funcID.equals("W9904") && accInfo.getBrokerCode().equals("SKIS")) {
				String errorMessage = "";
				// For one broker code, each failed W9904 result code picks a status text. One code
				// also opens the birthday dialog again through message 17; any other code shows
				// the server message.
				if ("53538401".equals(String.valueOf(telegram.peterCode))) {
					/** 生日日期不正確 **/
					mainHandler.sendEmptyMessage(17);
					errorMessage = ACCInfo.getMLangTranslation("CA_BIRTHDAY_ERROR");

				} else if ("53538403".equals(String.valueOf(telegram.peterCode))) {
					errorMessage = ACCInfo.getFormattedTranslation("CA_BIRTHDAY_ERROR_LIMIT", ACCInfo.getMLangTranslation("CUSTOMER_SERVICE_TEL"));

				} else if ("53538402".equals(String.valueOf(telegram.peterCode))) {
					errorMessage = ACCInfo.getFormattedTranslation("CA_BIRTHDAY_OVERTIME", ACCInfo.getMLangTranslation("CUSTOMER_SERVICE_TEL"));
				} else {
					errorMessage = telegram.message;
				}
				helper.setStatusText(errorMessage);
			}
			/** end:SKIS 生日檢查 **/
			else if (!TextUtils.isEmpty(telegram.funcID) && telegram.funcID.equals("TWCACHK")) {
				// A failed certificate check may be consumed by an activity that handles CA status
				// changes; otherwise it is forwarded like any other failure.
				if (activity instanceof ICAOrder.CaStatusHandler) {
					ICAOrder.CaStatusHandler handler = (ICAOrder.CaStatusHandler) activity;
					if (handler.onStatusChanged(ICAOrder.Status.telegramCallbackFailed, telegram, null)) {
						return;
					}
				}
				forwardTelegram(telegram);
			} else {
				forwardTelegram(telegram);
			}
		}

		if (loginOption != null) {
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = telegram.funcID;
			loginOption.notification.onNotification(msg);
		}

		if (!TextUtils.isEmpty(telegram.funcID) && !telegram.funcID.equals("W9901")) {
			helper.onTelegramHandled();
		}
	}


	@Override
	public void onLoginResult(final String id, final String reason) {
		helper.dismissProgress();
		showNotification(ACCInfo.getMLangTranslation("ERROR_PUBLISH_TIMEOUT"));
		if (loginOption != null) {
			Message msg = Message.obtain();
			msg.what = 4;
			msg.obj = ACCInfo.getMLangTranslation("ERROR_PUBLISH_TIMEOUT");
			loginOption.notification.onNotification(msg);
		}
	}
}
