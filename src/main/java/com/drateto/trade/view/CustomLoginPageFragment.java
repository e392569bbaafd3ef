/*
 * Drives an abstract login screen: subclasses supply the account and password fields, while this
 * class restores the last-used account from per-securities-code files, checks the input, and
 * builds a login request string whose shape depends on the ACCInfo login type code. Android calls
 * onAttach, onCreate, onCreateView (which calls initLoginState) and onViewCreated in that order,
 * and onViewCreated wires up the password field and the optional fingerprint dialog. Results come
 * back through ResultHandler as Messages for loginHandler, which shows dialogs, clears state or
 * runs the post-login flow toward fingerprint setup or the main menu. A fingerprint success reads
 * a stored password from FinanceDatabase, fills the field and reruns the typed-login path.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import app.auth.PhoneStore;
import app.garriro.FinanceDatabase;
import app.dialog.DialogHelper;
import app.trade.FingerprintHelper;
import app.mirirex.Flagged;
import app.net.NetworkManager;
import app.net.SocketClient;
import app.plugin.PluginRegistry;
import com.drateto.function.DrawableRes;
import app.settings.FlagIds;
import app.ca.res.StringIds;
import app.prefs2.CipherUtils;
import app.prefs2.DatabaseMigration;
import app.prefs2.FileStorage;
import app.util.DebugLog;
import app.util.PrefStore;
import app.util.ViewUtils;

import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AuthCallback;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.MenuView;

import java.io.UnsupportedEncodingException;

/**
 * Several lifecycle methods write the fields below, and both the typed-login path and the
 * fingerprint path read them. accountNo, bidCode and password must therefore hold current values
 * before doLogin or isBidRegistered reads them.
 */
public abstract class CustomLoginPageFragment extends BaseFragment implements Flagged, TPLibAdapter.LoginRefresher, Titled {
    /**
     * Set from the host's isSecure() in onActivityCreated; cleared when showErrorMessage runs or
     * the login notification fires.
     */
    protected boolean loginRunning;
    protected TPLogin tpLogin;
    protected String historyUid; // 上一次登入的帳號/身分證字號。
    protected String showUid; // 顯示用的帳號/身分證字號。
    protected String password;// 登入密碼。
    protected String bidCode; // 識別碼。
    protected String accountNo; // 帳戶帳號。
    /**
     * Request string built by sendLoginRequest and handed to the LoginController in isFlagged; it
     * stays null until a request has been built.
     */
    protected String loginRequest;
    protected ACCInfo accInfo;
    protected boolean keepUserAccount; // 是否記憶帳號/身分證字號。
    protected boolean showUserPassword; // 顯示密碼或以星號遮罩輸入文字。
    protected boolean keepUserPassword; // 是否記憶密碼。
    View rootView;
    protected FingerprintAuthenticator fingerprintAuth;
    /**
     * Set in initFingerprint; onPasswordFocusChanged prompts only once this is true, and otherwise
     * just sets it and waits for a later focus gain.
     */
    protected boolean fingerprintReady;
    protected TextView fingerprintHint;
    protected boolean fingerprintAvailable;
    protected boolean fingerprintSupported = false;
    protected Dialog fingerprintDialog;
    /**
     * Only 0 is ever set in this class (onCreate and onViewCreated); sendLoginRequest builds
     * nothing for any other value.
     */
    private int loginMode; // 登入模式。
    /**
     * Key/value pair from splitLoginInfo, for example {"#EACCHK", "Y"}; doLogin reads both
     * elements.
     */
    private String[] loginArgs; // 附加參數。(#EACCHK:Y/N)
    private ITPLoginHelper loginHelper;
    protected String loginExtra;
    protected boolean viewInitialized;
    private boolean useCustomActionBar = true;
    protected FinanceDatabase financeDatabase;
    /**
     * Counts fingerprint errors; three or more ends recognition, a cancel sets it straight to 3,
     * and gaining password focus resets it to 0.
     */
    protected int failCount = 0;
    protected boolean bidLoginFlag = false;
	/**
	 * Holds up to eleven stack frames from the last caught login exception, returned by
	 * getSubtitle.
	 */
	protected String exceptionTrace = "";

    // 登入類型
	protected LoginType loginType;

	/**
	 * Maps the saved login-kind integer to a choice. fromValue falls back to personalId for
	 * anything outside 0-2, so a stored 7 yields personalId.
	 */
	public enum LoginType {
		bidAndAccount(0), // 識別碼+證券帳號。
		personalId(1), // 身分證字號。
		both(2); // 皆可。

		private final int value;

		private LoginType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static LoginType fromValue(int value) {
			switch (value) {
				case 0:
					return bidAndAccount;
				case 1:
					return personalId;
				case 2:
					return both;
			}

			return personalId;
		}
	};

    /**
     * Receives login results after refresh() registers it. Id 9001 carries something to display;
     * any other id counts as success, updates or deletes the remembered-account file, and queues
     * message 61594.
     */
    class ResultHandler implements BundleListener {
        @Override
        public void onUpdate(int id, Bundle arg) {
            if(9001 == id) { // 顯示 Message。
                Message msg = Message.obtain();
                msg.what = arg.getInt("What");
                msg.obj = arg.getStringArray("Array");
                // arg1 records which payload was found: 0 for a string array, 1 for a Bundle, 2
                // for a plain string. Case 4 in loginHandler reads it to pick the dialog text.
                msg.arg1 = 0;

                if(msg.obj == null) {
                    msg.obj = arg.getBundle("Bundle");
                    msg.arg1 = 1;
                }

                if(msg.obj == null) {
                    msg.obj = arg.getString("Message");
                    msg.arg1 = 2;
                }

                loginHandler.sendMessage(msg);
            } else {
                final ACCInfo accInfo = ACCInfo.getInstance();

                // The last-login file is rewritten only when remembering is on and the displayed
                // account differs from the one loaded at start. When remembering is off and a
                // previous account existed, the file is deleted. Bid mode stores 'bid#account', so
                // bid A1 with account 1234 gives 'A1#1234', which loadBidLastLogin splits on '#'.
                if(keepUserAccount && (!showUid.equals(historyUid))) {
                    if(isBidLoginMode()) {
                        byte[] bid = FileStorage.getUtf8Bytes(bidCode + "#" + accountNo);
                        FileStorage.saveFileWithConfig(activity, accInfo.getSecuritiesCode() + "_BIDlastlogin", bid);
                    } else {
                        FileStorage.saveFileWithConfig(activity, accInfo.getSecuritiesCode() + "_lastlogin", FileStorage.getUtf8Bytes(accountNo));
                    }
                } else if(!keepUserAccount && (!TextUtils.isEmpty(historyUid))) { // 刪除記錄檔案。
                    if(isBidLoginMode()) {
                        FileStorage.deleteFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_BIDlastlogin", true);
                    } else {
                        FileStorage.deleteFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_lastlogin", true);
                    }
                }

                loginHandler.sendEmptyMessage(61594);
            }
        }

        @Override
        public void onResult(int requestCode, Bundle arg) {
            // Any result delivered here ends the process through exitApp.
            exitApp();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment; each 'what' code selects one
     * UI action, and the ResultHandler and login notification are its main senders.
     */
    protected Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 9001:
                    DialogHelper.createMessageDialog(getActivity(), (String) msg.obj).show();
                    break;
                case 61593: // 顯示錯誤訊息。
                    // On the error path the screen is cleared and the typed password dropped
                    // before the text in msg.obj is shown.
                    clearLoginState();
                    password = "";
					showErrorMessage((String) msg.obj);
                    break;
                case 61595: // 清除登入畫面狀態。
					clearLoginState();
                    break;
                case 61596: { // 顯示狀態訊息。
                    String status = (String) msg.obj;
                    loginHelper.showStatus(status);
                    break;
                }
                case 61597: // 關閉狀態訊息。
                    loginHelper.release();
                    break;
                case 61598: { // 顯示訊息。
                    String message = (String) msg.obj;
                    Dialog dialog = DialogHelper.createMessageDialog(activity, message);
                    dialog.show();
                    break;
                }
                case 61594: // 登入完成後的後續流程。
                    // Only the dismissal is posted to the UI thread; the steps below run at once
                    // inside this handler call.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            function.dismissAll();
                        }
                    });

                    // The follow-up screens run only when the host is neither initialized nor
                    // enabled. If setActive(true) succeeds, a saved Bundle restores the pre-login
                    // state. Otherwise the first match wins, in this order: agreement
                    // confirmation, custom HTML page, one-time notice, fingerprint handling.
                    if((((IFunction) activity).isInitialized() == false) && ((IFunction) activity).isEnabled() == false) {
                        // 透過 Bundle 復原登入前狀態。
                        if(((IFunction) activity).setActive(true)) {
                            Bundle arg = ((IFunction) activity).getArguments();
                            if(arg != null && ((IFunction) activity).handleArguments(arg) == false && handleBundleResult(arg) == false) {
                                ((IFunction) activity).restoreState(arg);
                            }
                        } else if(needsAgreement()) {
                            ((IFunction) activity).setShowing(true);
                            final Bundle b = new Bundle();
                            b.putBoolean("Declaration", true);
                            b.putBoolean("DirectIntoMainMenu", true);
                            sendEvent("RuleConfirm", b);
                        } else if (!TextUtils.isEmpty(getHtmlPageUrl())) {
                            ((IFunction) activity).setShowing(true);
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "ShowHtmlPage");
                            b.putBundle("Config", new Bundle());
                            function.loadState(b);
                        } else {
                            layoutProps = AppConfigHelper.getProperties(activity);
                            String oneTimeLoginMsg = layoutProps.getProperty("OneTimeLoginMsg", "NA");
                            String lastOneTimeLoginMsg = SqliteCacheUtil.load(activity, "OneTimeLoginMsg");
							// The notice appears only when OneTimeLoginMsg is configured (not the
							// 'NA' default) and differs from the copy saved in the cache. For
							// example, config 'X' with cached 'X' goes straight to
							// tryFingerprintLogin.
							if((oneTimeLoginMsg != null)  &&(oneTimeLoginMsg.length() > 0) && (oneTimeLoginMsg.equals("NA") == false) &&
									((lastOneTimeLoginMsg == null) ||(lastOneTimeLoginMsg.equals(oneTimeLoginMsg) ==  false))) {
								String oneTimeLoginMsgTitle = layoutProps.getProperty("OneTimeLoginMsgTitle", "NA");
								if((oneTimeLoginMsgTitle == null)  ||(oneTimeLoginMsgTitle.equals("NA") == true)) {
									oneTimeLoginMsgTitle = layoutProps.getProperty("MSG_NOTIFICATION");
								}

								final String loginMsg = oneTimeLoginMsg;
								Dialog dialog = new AlertDialog.Builder(activity)
										.setIcon(DrawableRes.alert_icon)
										.setTitle(oneTimeLoginMsgTitle).setMessage(loginMsg)
										.setPositiveButton(layoutProps.getProperty("OK"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												// Saving the text before continuing means this
												// notice is shown once per distinct message;
												// cancelling reloads the host without saving, so the
												// notice returns.
												SqliteCacheUtil.save(activity, "OneTimeLoginMsg", loginMsg);
												tryFingerprintLogin();
											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												((IFunction) activity).reload();
											}
										}).create();
								// Touches outside the dialog must not close it, so the flow
								// continues only through OK or a cancel.
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else {
	                            tryFingerprintLogin();
							}
                        }
                    }

                    // Called for every 61594 message, whether or not the follow-up screens above
                    // ran.
                    onLoginFinished();
                    break;
				// Case 4 arrives from ResultHandler's 9001 path when the Bundle's 'What' is 4.
				// Array and Bundle payloads get placeholder text, strings are shown as they are,
				// and the post-login flow is queued in every case.
				case 4:
					switch(msg.arg1) {
						case 0:
							DialogHelper.createMessageDialog(activity, "UNKNOW ARRAY MESSAGE").show();
							break;
						case 1:
							DialogHelper.createMessageDialog(activity, "UNKNOW BUNDLE MESSAGE").show();
							break;
						case 2: {
							Dialog dialog = DialogHelper.createMessageDialog(activity, (String) msg.obj);
							dialog.show();
							break;
						}
					}
					loginHandler.sendEmptyMessage(61594);
					break;
            }
        }
    };

    /**
     * onError routes to onFingerprintCancel, which stops recognition at once, while onCancel
     * routes to onFingerprintError, which counts toward the three-try limit. onSuccess continues
     * only while the authenticator reports it is listening.
     */
    protected AuthCallback fingerprintCallback = new AuthCallback() {
        @Override
        public void onError() {
            onFingerprintCancel();
        }

        @Override
        public void onCancel() {
            onFingerprintError();
        }

        @Override
        public void onSuccess() {
            if(fingerprintAuth.isListening()) {
                onLoginSuccess();
            }
        }
    };

    private void tryFingerprintLogin() {
        // Fingerprint handling needs the MiriRex feature, an available and enabled helper, and
        // a non-guest user. Otherwise the app goes straight to the main menu.
        if(((IFunction) activity).findFragment("MiriRex") != null && FingerprintHelper.available && FingerprintHelper.isUsable() && !((UserGroup.getInstance().isGuest()))) {
            // The account key is kept in two forms, encrypted and hashed, and each lookup below
            // checks both, so a record written under either form is found.
            FinanceDatabase financeDatabase = (FinanceDatabase) SQLiteHelperFactory.createHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
            String loginAccountEnc = null;
            String loginAccountHash = null;

            // 取得使用者指紋登入帳號的編碼與雜湊值。
            if (!TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInBid())) {
                // Bid users are keyed by 'bid-account', for example 'A1-1234'; other users are
                // keyed by the typed user id.
                loginAccountEnc = app.prefs2.CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getKeyInBid() + "-" + PluginRegistry.pluginCallbacks.getKeyInAc());
                loginAccountHash = accountcolor.HashUtil.buildKey("", PluginRegistry.pluginCallbacks.getKeyInBid() + "-" + PluginRegistry.pluginCallbacks.getKeyInAc());
            } else {
                loginAccountEnc = app.prefs2.CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getInputUserId());
                loginAccountHash = accountcolor.HashUtil.buildKey("", PluginRegistry.pluginCallbacks.getInputUserId());
            }

            // 帳號已記錄於資料庫時，同步儲存的登入密碼。
            if (financeDatabase.hasTouchRecord(loginAccountEnc, CommonInfo.appVersion) || financeDatabase.hasTouchRecord(loginAccountHash, CommonInfo.appVersion)) {
                int isFPLogin = 0;

                // 是否已啟用指紋登入。
                if (financeDatabase.isTouchUsed(loginAccountEnc, CommonInfo.appVersion) || financeDatabase.isTouchUsed(loginAccountHash, CommonInfo.appVersion)) {
                    isFPLogin = 1;
                }

                // hashPass is the hash of the plugin's current password; comparing it with the
                // stored hashes detects a changed password.
                String hashPass = accountcolor.HashUtil.buildKey("", PluginRegistry.pluginCallbacks.getMp());

                String dbPass = financeDatabase.getAccountCode(loginAccountHash, CommonInfo.appVersion);

                // 以編碼帳號儲存的密碼不符時移除該筆記錄。
                if (!hashPass.equals(financeDatabase.getAccountCode(loginAccountEnc, CommonInfo.appVersion))) {
                    financeDatabase.deleteTouchRecord(loginAccountEnc, CommonInfo.appVersion);
                }

                // The hashed record is rewritten with the current hash when it is empty or
                // different, and keeps the enabled flag computed above.
                if (TextUtils.isEmpty(dbPass) || !hashPass.equals(dbPass)) {
                    String fpLogin = isFPLogin == 1 ? "1" : "0";
                    financeDatabase.updateTouchRecord(loginAccountHash, hashPass, CommonInfo.appVersion, fpLogin);
                }

                // If either record already has fingerprint login enabled, the setup page is
                // skipped and the main menu opens.
                if (isFPLogin == 1) {
                    goToMainMenu();
                    return;
                }
            }

            // This path skips the fingerprint setup page only when the setting is off and both the
            // encrypted and the hashed records exist. Otherwise the MiriRex page is loaded,
            // with Back disabled, unless a page is already showing.
            if (!TradeUtility.createDefaultHandler(activity).getBoolean(PrefKeys.FINGER_TOUCH_SETTING, true) && financeDatabase.hasTouchRecord(loginAccountEnc, CommonInfo.appVersion) && financeDatabase.hasTouchRecord(loginAccountHash, CommonInfo.appVersion)) {
                goToMainMenu();
            } else if(function.isShowing() == false) {
				final Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "MiriRex");

				final Bundle config = new Bundle();
				config.putBoolean("Back", false);

				bundle.putBundle("Config", config);
				function.loadState(bundle);
            }
        } else {
			goToMainMenu();
        }
    }

    /**
     * 取得要顯示的 HTML 頁面網址。
     *
     * @return String
     */
    private String getHtmlPageUrl() {

        // An empty or null custom URL yields null, which the post-login flow reads as having no
        // HTML page to show.
        if (!TextUtils.isEmpty(PluginRegistry.stockService.getCustomUrl())) {

            return PluginRegistry.stockService.getCustomUrl();
        }

        return null;
    }

    /**
     * 調整自訂標題視圖的字體大小。
     *
     * @param view View
     */
    private void adjustTagTextSize(View view) {
        // The custom view must contain a TextView tagged 'Text'; findViewWithTag returns null
        // otherwise, and setTextSize would then throw.
        TextView text = (TextView) view.findViewWithTag("Text");
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(view.getContext(), 22));
    }

	/**
	 * 顯示登入錯誤訊息。
	 *
	 * @param message
	 */
	protected void showErrorMessage(String message) {
		function.dismissProgress();
		Dialog dialog = DialogHelper.createMessageDialog(getActivity(), message);
		dialog.show();
		loginRunning = false;
	}

	/**
	 * 設定密碼輸入條件。
	 *
	 * @param textView
	 */
	protected void setupPasswordInput(EditText textView) {
		textView.setSingleLine();

		// The LOGIN_PW_MAX_INPUT_LENGTH property wins when set. Otherwise the limit is the
		// account's maximum when LOGIN_PW_LIMIT is on, else 20, and a configured maximum of 0
		// makes the default 12. If parsing fails, maxLength keeps the value it had before the
		// property was read.
		int maxLength = accInfo.LOGIN_PW_LIMIT ? accInfo.LOGIN_PW_LIMIT_MAX : 20;
		String maxInputLength = ACCInfo.getProperty("LOGIN_PW_MAX_INPUT_LENGTH", String.valueOf(maxLength == 0 ? 12 : maxLength));
		try {
			maxLength = Integer.parseInt(maxInputLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
		textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		if (isEngNumOnlyDisabled()) {
			textView.setKeyListener(PrefStore.getAlphanumericKeyListener());
		}

		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the last typed character is checked: any character outside 0x00-0xFF, a CJK
				// ideograph or whitespace clears the whole field and shows the format warning. The
				// clearing setText re-enters here with length 0, which the length test skips.
				if (s.toString().length() > 0) {
					String returnval = s.toString().substring(s.toString().length() - 1, s.toString().length());
					if (returnval.matches("[^\\x00-\\xff]") || returnval.matches("[\\u4e00-\\u9fa5]+") || returnval.matches("[\\s]")) {
						DialogHelper.createMessageDialog(activity, "輸入格式有誤,請重新輸入!").show();
						textView.setText("");
						textView.setSelection(0);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

    /**
     * 指紋登入啟動。
     *
     */
    protected void startFingerprint() {
        // Attaches the authenticator to the host; the activity must be a FragmentActivity or the
        // cast throws.
        fingerprintAuth.attach((FragmentActivity) activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("userShowUID", showUid);
        bundle.putString("userKeyInUID", accountNo);
        bundle.putString("userKeyInPWD", password);
        bundle.putString("historyUid", historyUid);
        bundle.putBoolean("keepUserAccount", keepUserAccount);
        bundle.putBoolean("showUserPassword", showUserPassword);
        bundle.putBoolean("keepUserPassword", keepUserPassword);
        bundle.putParcelable("tpLogin", tpLogin);
    }

    /**
     * 重新開始指紋辨識。
     *
     */
    protected void resetFingerprint() {
        fingerprintAuth.start();
        fingerprintAuth.release();
        fingerprintAuth.authenticate(null);
        fingerprintAuth.setEnabled(true);
        fingerprintAuth.showDialog(fingerprintDialog);
    }

    protected void onFingerprintCancel() {
        // Setting the count straight to 3 marks the attempt as used up without further retries.
        failCount = 3;
        fingerprintDialog.dismiss();
        fingerprintAuth.cancel();
    }

    protected void onFingerprintError() {
        // Each error adds one. The first and second errors only stop the current scan; a count of
        // 3 or more dismisses the dialog and cancels recognition.
        failCount++;
        fingerprintHint.setText("辨識失敗，請重新辨識");

        // 失敗三次後結束辨識。
        if(failCount >= 3) {
			fingerprintDialog.dismiss();
            fingerprintAuth.cancel();
        } else {
            if(fingerprintAuth != null)
                fingerprintAuth.stop();
        }
    }

    protected void onLoginSuccess() {
        // The key has the same form as in isBidRegistered: hashed 'bid-account' in bid mode,
        // hashed account otherwise. The stored code is looked up under the securities code,
        // decrypted and placed in the password field, and startLogin then runs the same path as a
        // typed login.
        final String key = accountcolor.HashUtil.buildKey("", isBidLoginMode() ? bidCode + "-" + accountNo : accountNo);
        FinanceDatabase financeDatabase = getFinanceDatabase();
        String dbPass = financeDatabase.getAccountCode(key, ACCInfo.getInstance().getSecuritiesCode());
        dbPass = app.prefs2.CipherUtils.decryptString(dbPass);
        EditText passInput = getPasswordEditText();

        if(passInput != null) {
            passInput.setText(dbPass);
        }

        if(fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }

        // Any exception from the login path is caught here, the progress indicator is removed, and
        // up to eleven stack frames are kept for getSubtitle.
        try {
            startLogin();
        } catch (Exception ex) {
			ex.printStackTrace();
			function.dismissProgress();
			showExceptionDialog(ex.getStackTrace(), "Login_OK()");
		}
    }

    /**
     * 建立自訂的標題視圖，預設不建立。
     */
    public View createCustomView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * 登入流程完成後執行。
     */
    protected void onLoginFinished() {
    }

    /**
     * 進入主功能表。
     */
    public void goToMainMenu() {
        ((IFunction) activity).attachActivity(activity);
    }

    /**
     * 登入失敗時顯示錯誤訊息。
     *
     * @param what
     * @param message
     */
    protected void showLoginError(final int what, final String message) {
        // Both the password field and the password variable are cleared before the dialog appears.
        // The icon comes from getAlertIcon(200001), which returns 0 unless a subclass overrides
        // it.
        password = "";
        EditText input = getPasswordEditText();
        if(input != null) {
            input.setText("");
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichbutt) {
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(activity)
                .setIcon(getAlertIcon(200001))
                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(message)
                .setPositiveButton(ACCInfo.getMessage("OK"), listener).show();
    }

    /**
     * 結束 APP。
     */
    protected void exitApp() {
        // finish() alone would leave the process running; System.exit(0) ends it right after.
        activity.finish();
        System.exit(0);
    }

    @Override
    public void refresh() {
        ((IFunction) activity).bindActivity(activity, new ResultHandler());
    }

    /**
     * 清除登入畫面資訊。
     */
    public abstract void clearLoginState();

    /**
     * 送出登入要求。
     *
     * @return boolean
     */
    @Override
    public boolean isFlagged() {
        function.hideAll();

        LoginOption option = new LoginOption();

        option.tpLogin = tpLogin;

        option.notification = new ITPNotification() {
            @Override
            public void onNotification(Message message) {
                loginRunning = false;
                if(message.what != 5) {
                    message.what = 61593;
                    loginHandler.sendMessage(message);
                }
            }
        };

        option.bidLoginFlag = bidLoginFlag;

        option.mode = 0;
        option.bidCode = bidCode;

        option.account = accountNo;

        option.password = password;

        option.extraInfo = getExtraInfo();
        option.loginExtra = loginExtra;
        option.keepAccount = keepUserAccount;
        option.keepPassword = keepUserPassword;
        option.bidLoginMode = isBidLoginMode();
        option.loginArgs = loginArgs;

        TPLoginInfo info = new TPLoginInfo();
        // The serial is 'G:' + securities code + device serial; code 123 with serial S1 gives
        // 'G:123S1'.
        info.SN = "G:" + ACCInfo.getInstance().getSecuritiesCode() + CommonInfo.getSerial();
        info.TimeMargin = CommonInfo.timeMargin;
        info.PhoneModel = DeviceConfig.phoneModel;
        info.PhoneIMEI = DeviceConfig.phoneImei;

        TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);

        LoginController controller = new LoginController(adapter.loginHelper, option, info, fingerprintAuth);
        controller.setSignedData(this.loginRequest);
        loginHandler.sendEmptyMessage(61595);
        return true;
    }

	/**
	 * Reads the versioned MapTable file as CRLF-separated lines, skipping lines that start with
	 * '#' or have fewer than three ';' fields. Returns true at the first entry whose cache key
	 * 'agree_<version>_<code>_<second field>' does not hold '1'. A missing file means no agreement
	 * is needed.
	 */
	private boolean needsAgreement() {
		String prefix = "agree_" + CommonInfo.appVersion + "_";
		byte[] data = AppConfigHelper.readConfigFile(activity, prefix + "MapTable.txt");
		if(data != null) {
			String text = AppConfigHelper.toUtf8String(data);
			String[] tkns = text.split("\r\n");
			for(int i = 0; i < tkns.length; i++) {
				if(tkns[i].startsWith("#") == false) {
					String[] prts = tkns[i].split(";");
					if(prts.length >= 3) {
						String key = prefix + ACCInfo.getInstance().getSecuritiesCode() + "_" + prts[1];
						String value = SqliteCacheUtil.load(activity, key);
						if(value == null || value.equals("1") == false)
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 執行登入動作。
	 */
    protected void doLogin() {
        // Order matters: bidCode and accountNo are resolved first, then the login variable, the
        // password and the var-check flag. The request is built only after validation passes.
        loginHelper.setLoginDone(false);

        if(true == accInfo.isAlwaysShowLoading() || !loginHelper.isProgressShowing()) {
            loginHelper.showStatus(ACCInfo.getMessage("DATA_LOAD"));
        }

        // 儲存登入類型。
        if(accInfo.getLoginTypeCode() == 9) {
            PrefStore.saveData(activity, "LOGIN_ID_BRANCH_CHANGE_TRY", FileStorage.getUtf8Bytes(String.valueOf(loginType.getValue())));
        }

        // 取得最終將用來登入的識別碼與帳號。
        if((accInfo.getLoginTypeCode()) == 13 || (accInfo.getLoginTypeCode()) == 5 || (accInfo.getLoginTypeCode()) == 8 || (accInfo.getLoginTypeCode() == 6)
				|| ((accInfo.getLoginTypeCode()) == 9 && loginType == LoginType.bidAndAccount) || (loginMode == 1 && accInfo.isBidRelogin())) {
            bidCode = resolveSecondaryBid();
        }

        accountNo = resolveAccountInput();
        loginArgs = splitLoginInfo();

        // 處理登入變數。
        if(loginArgs[0].equals("#EACCHK")) {
            accInfo.setLoginVar(loginArgs[0].concat(":").concat(loginArgs[1]));
        }

        if(accInfo.canKeepPassword() && loginMode == 0) {
            // 記錄登入密碼。
            keepUserPassword = shouldKeepPassword();
        }

        // getPasswordEditText must return a field here; the trimmed typed value replaces any
        // restored password.
        password = getPasswordEditText().getText().toString().trim();

        // 同步登入變數檢查旗標。
        syncVarCheckFlag();

        // 驗證登入條件。
        if(!validateLoginInput(bidCode, accountNo, password, 0)) {
            return;
        }

		sendLoginRequest();
    }

    /**
     * 讀取上一次登入的資訊。
     */
    protected void initLoginState() {
        accInfo = ACCInfo.getInstance();
        byte[] content = FileStorage.readFileOptionalEncrypt(getActivity(), accInfo.getSecuritiesCode() + "_lastlogin", getActivity().getResources().getBoolean(FlagIds.encrypt));

        if(content != null) {
            final boolean isShowUid = accInfo.isShowUid();
            accountNo = FileStorage.decodeUtf8Trimmed(content);
            historyUid = accountNo;

            // 更新顯示的帳戶/身分證字號。
            updateShowUid(isShowUid);

            // 記憶帳號。
            keepUserAccount = true;
        } else {
            accountNo = "";
            historyUid = "";
            keepUserAccount = false;
            showUid = "";
        }

        // 讀取使用者儲存的登入密碼。
        loadSavedPassword();

        // 初始化指紋登入。
        initFingerprint();
    }

    /**
     * 設定登入畫面視圖。
     */
    protected void setupViews(View view) {
    }

    /**
     * 組成並傳送登入電文。
     */
    protected void sendLoginRequest() {
        // Builds loginRequest only in mode 0. Bid codes use W7005 when Login_7005_Mode is 1,
        // otherwise a simple W7003 with the bid. Code 13 sends account and bid. Multi-account
        // setups join stored users. Everything else uses W7003, extended when a product-state
        // string was built.
        if(loginMode == 0) {
            String extraInfo = getExtraInfo();
            String securitiesCode = accInfo.getSecuritiesCode();
            String loginDevice = CommonInfo.getSerial();
            String[] localInfo = TPLoginDialog.getLocationInfo(getActivity(), securitiesCode, accountNo);
            String ip = localInfo[0];
            String lon = localInfo[1];
            String lat = localInfo[2];
            String phoneIMEI = DeviceConfig.phoneImei;
            long timeMargin = CommonInfo.timeMargin;

            if(accInfo.getLoginTypeCode() == 8 || accInfo.getLoginTypeCode() == 5 || (accInfo.getLoginTypeCode()) == 6 || (accInfo.getLoginTypeCode() == 9 && isBidLoginMode())) // 使用識別碼登入電文。
            {
                if(accInfo.Login_7005_Mode == 1) // 使用多帳戶登入電文(W7005)。
                {
                    // Multi-account users are stored under code + bid + account + 'MAM'.
                    String key = securitiesCode + bidCode + accountNo + "MAM";
                    UserInfo[] previousUsers = app.util.PrefStore.loadUsers(activity, key);

                    accInfo.setBid(bidCode);
                    accInfo.setAccount(accountNo);

                    // 最多只允許使用者登入指定數量。
                    if(previousUsers != null) {
                        // When one more login would exceed the maximum and trimming is allowed,
                        // the stored list is cut to its first max-1 entries, so stored plus
                        // current equals the maximum. For example, a maximum of 3 with 3 stored
                        // keeps the first 2.
                        if((previousUsers.length + 1) > accInfo.getMaxAccounts()) {
                            if(accInfo.isTrimAccounts()) {
                                int newLength = accInfo.getMaxAccounts() - 1;
                                UserInfo[] newArray = new UserInfo[newLength];
                                System.arraycopy(previousUsers, 0, newArray, 0, newLength);
                                PrefStore.saveUserInfos(activity, accInfo.getSecuritiesCode(), accountNo, newArray);
                                previousUsers = newArray;
                            }
                        }

                        PrefStore.restoreAccounts(activity, previousUsers, accountNo);

                        if(accInfo.isIdLogin()) {
                            String bidCodeTemp = bidCode;
                            String accountNoTemp = accountNo;
                            String passwordTemp = password;

                            // Stored users with a non-empty password are appended after the
                            // current login, each field joined by ';'. Current account '1' plus
                            // stored '2' gives '1;2', with passwords joined the same way; users
                            // without a password are left out.
                            for(int i = 0; i < previousUsers.length; ++i) {
                                if(!previousUsers[i].getPassword().equals("")) {
                                    bidCodeTemp += (";" + previousUsers[i].getBid());
                                    accountNoTemp += (";" + previousUsers[i].getBidAccount());
                                    passwordTemp += (";" + previousUsers[i].getPassword());
                                }
                            }

                            loginRequest = TradeRequestBuilder.buildW7005Request(bidCodeTemp, accountNoTemp, passwordTemp, loginDevice, phoneIMEI, CommonInfo.timeMargin, securitiesCode);
                        } else {
                            String accountNoTemp = accountNo;
                            String passwordTemp = password;

                            for(int i = 0; i < previousUsers.length; ++i) {
                                if(!previousUsers[i].getPassword().equals("")) {
                                    accountNoTemp += (";" + previousUsers[i].getAccount());
                                    passwordTemp += (";" + previousUsers[i].getPassword());
                                }
                            }

                            loginRequest = TradeRequestBuilder.buildW7005Request(bidCode, accountNoTemp, passwordTemp, loginDevice, phoneIMEI, timeMargin, securitiesCode);
                        }

                    } else {
                        loginRequest = TradeRequestBuilder.buildW7005Request(bidCode, accountNo, password, loginDevice, phoneIMEI, timeMargin, securitiesCode);
                    }
                } else {
                    loginRequest = TradeRequestBuilder.buildW7003SimpleRequest("", bidCode, accountNo, password, extraInfo, ip, lon, lat, loginDevice, phoneIMEI, timeMargin, securitiesCode, "", "", UserGroup.getInstance().getSessionKey());
                }
            } else if (accInfo.getLoginTypeCode() == 13) {

                loginRequest = TradeRequestBuilder.buildW7003SimpleRequest(accountNo, bidCode, "", password, extraInfo, ip, lon, lat, loginDevice, phoneIMEI, timeMargin, securitiesCode, "", "", UserGroup.getInstance().getSessionKey());
            } else if (accInfo.isMultiAccount()) {
                String key = securitiesCode + accountNo + "MAM";
                UserInfo[] previousUsers = app.util.PrefStore.loadUsers(activity, key);

                // 最多只允許使用者登入指定數量。
                if(previousUsers != null) {
                    if((previousUsers.length + 1) > accInfo.getMaxAccounts()) {
                        if(accInfo.isTrimAccounts()) {
                            int newLength = accInfo.getMaxAccounts() - 1;
                            UserInfo[] newArray = new UserInfo[newLength];
                            System.arraycopy(previousUsers, 0, newArray, 0, newLength);
                            PrefStore.saveUserInfos(activity, accInfo.getSecuritiesCode(), accountNo, newArray);
                            previousUsers = newArray;
                        }
                    }

                    // The three builders stay aligned: a stored user is appended to all of them or
                    // to none, and only when both its password and its account are non-empty.
                    StringBuilder accounts = new StringBuilder(accountNo);
                    StringBuilder passwords = new StringBuilder(password);
                    StringBuilder extraInfos = new StringBuilder(extraInfo);

                    PrefStore.restoreAccounts(activity, previousUsers, accountNo);

                    for(int i = 0; i < previousUsers.length; i++) {
                        UserInfo userInfo = previousUsers[i];
                        if(!userInfo.getPassword().equals("") && !"".equals(userInfo.getAccount())) {
                            accounts.append(";");
                            accounts.append(userInfo.getAccount());

                            passwords.append(";");
                            passwords.append(userInfo.getPassword());

                            extraInfos.append(";");
                            extraInfos.append(userInfo.getExtraInfo());
                        }
                    }

                    loginRequest = TradeRequestBuilder.buildW7005TypedRequest(accounts.toString(), passwords.toString(), loginDevice, phoneIMEI, timeMargin, securitiesCode, extraInfos.toString());
                } else {
                    loginRequest = TradeRequestBuilder.buildW7005TypedRequest(accountNo, password, loginDevice, phoneIMEI, timeMargin, securitiesCode, extraInfo);
                }
            } else {
                if (accInfo.isGroupPassword()) {
                    String tspk = password;
                    UserGroup.getInstance().setPassword(tspk);
                }
                String mamState = "";

                if (accInfo.isW7006) {
                    String key = securitiesCode + accountNo + "MAM";
                    UserInfo[] previousUsers = app.util.PrefStore.loadUsers(activity, key);
                    boolean isHasS, isHasF, isHasG;
                    isHasS = isHasF = isHasG = false;
                    if (previousUsers != null && previousUsers.length > 0) {
                        StringBuffer buffer = new StringBuffer();
                        PrefStore.restoreAccounts(activity, previousUsers, accountNo);

                        // Each user adds at most one letter, and each of S, F and G appears at
                        // most once, in visiting order. Users with lists (S) and (S,F) produce
                        // 'SF'.
                        for (int i = 0; i < previousUsers.length; i++) {
                            UserInfo userInfo = previousUsers[i];
                            if (!isHasS && userInfo.getAccountList(0).size() > 0) {
                                isHasS = true;
                                buffer.append("S");
                            } else if (!isHasF && userInfo.getAccountList(1).size() > 0) {
                                isHasF = true;
                                buffer.append("F");
                            } else if (!isHasG && userInfo.getAccountList(2).size() > 0) {
                                isHasG = true;
                                buffer.append("G");
                            }
                        }
                        mamState = buffer.toString();
                    }
                }
                String mKey = UserGroup.getInstance().getSessionKey();
                // An empty state string (W7006 off or no stored users) selects the simple request;
                // otherwise the extended request carries the string.
                if (TextUtils.isEmpty(mamState)) {
                    // 登入電文(W7003) - 簡單。
                    loginRequest = TradeRequestBuilder.buildW7003SimpleRequest(accountNo, "", "", password, extraInfo, ip, lon, lat, loginDevice, phoneIMEI, timeMargin, securitiesCode, "", "", mKey);
                } else {
                    loginRequest = TradeRequestBuilder.buildW7003ExtRequest(accountNo, "", "", password, extraInfo, ip, lon, lat, loginDevice, phoneIMEI, timeMargin, securitiesCode, "", "", mKey, mamState);
                }
            }

            if(accInfo.getLoginTypeCode() == 11) // 儲存帳戶登入密碼類型。
            {
                PrefStore.saveData(activity, "LOGIN__ACCOUNT_PWDTYPE", FileStorage.getUtf8Bytes(extraInfo));
            }

            loginHelper.showStatus("");

            // A message with what 0 goes to tpLogin once the request string exists; this test
            // repeats the outer mode check, so it holds whenever this point is reached.
            if(loginMode == 0) {
                Message stopLoadingMessage = Message.obtain();
                stopLoadingMessage.what = 0;
                tpLogin.dispatch(stopLoadingMessage);
            }
        }
    }

    /**
     * 記錄例外堆疊並顯示登入異常訊息。
     */
    protected void showExceptionDialog(StackTraceElement[] elements, String tag) {
        // Registers this fragment with the function under the given tag so getSubtitle can return
        // the trace, then shows the configured warning or the built-in fallback text.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (StackTraceElement element : elements) {
            builder.append(element.toString());
            builder.append("\n");
            // 最多記錄 11 行。
            if (++count > 10) {
                break;
            }
        }
        exceptionTrace = builder.toString();
        function.addItem(this, tag);
        String message = com.drateto.securities.object.Message.getInstance()
                .getMessage("LOGIN_EXCEPTION_WARN_MSG",
                "\u767b\u5165\u7570\u5e38\uff0c\u8acb\u9000\u51faAPP\u91cd\u65b0\u5617\u8a66\uff0c\u5982\u7121\u6cd5\u9806\u5229\u767b\u5165\u8acb\u806f\u7e6b\u5ba2\u670d\u4eba\u54e1\uff01");
        DialogHelper.createMessageDialog(activity, message).show();
    }

    /**
     * 檢查是否符合登入條件。
     *
     * @param bid
     * @param account
     * @param password
     * @param what
     * @return boolean
     */
    protected boolean validateLoginInput(String bid, String account, String password, final int what) {
        ACCInfo.getInstance();

        // The checks run bid, then account, then password, and only the first failure is reported.
        if(!isValidBid(bid)) {
            showLoginError(what, ACCInfo.getMessage("LOGIN_ERR_BID"));
            return false;
        } else if(!isAccountPresent(account)) {
            showLoginError(what, ACCInfo.getMessage("LOGIN_ERR_AC"));
            return false;
        } else if(!isPasswordPresent(password)) {
            showLoginError(what, ACCInfo.getMessage("LOGIN_ERR_PWD"));
            return false;
        }

        return true;
    }

    /**
     * 初始化指紋登入。
     */
    protected void initFingerprint() {
        // Runs only when onCreate loaded fingerprint support and the app is ready; otherwise
        // fingerprintAuth stays null, which setupFingerprint and setupPasswordField treat as
        // unavailable.
        if(fingerprintSupported && PluginRegistry.actionHandler.isAppReady()) {
            fingerprintReady = true;

            fingerprintAuth = TPLibAdapter.getInstanceFor(activity).loginCallback;
            fingerprintAuth.init(getActivity());
            fingerprintAuth.setCallback(fingerprintCallback);
        }
    }

    /**
     * 建立登入畫面並設定標題列。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null custom view becomes the action bar's custom view, and null hides the action
        // bar. useCustomActionBar records the choice so onActivityCreated can apply it again.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // 由個別子類別建立。
        View view = createCustomView(inflater, container);
        if(view != null) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
            useCustomActionBar = true;
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(null);
            actionBar.setShowHideAnimationEnabled(false);

            // 設定標籤文字大小。
            adjustTagTextSize(view);
            actionBar.setCustomView(view);
        } else {
            getActionBar().hide();
            useCustomActionBar = false;
        }

        // Runs after onCreate's restore or initLoginType. It overwrites accountNo, historyUid,
        // keepUserAccount and showUid from the '_lastlogin' file (or clears them when the file is
        // missing), and resets password from the saved-password file.
        initLoginState();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log("CustomLoginPageFragment ==  onAttach() tpLogin == " + tpLogin);
        // The adapter's current login is taken here, before onCreate, so a restored Bundle can
        // replace it.
        TPLibAdapter.getInstanceFor(activity).setRefresher(this);
        tpLogin = TPLibAdapter.getInstanceFor(activity).currentLogin;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if(useCustomActionBar) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }

        // A secure host marks login as already running and dismisses the function panel.
        loginRunning = ((IFunction) activity).isSecure();

        if(((IFunction) activity).isSecure()) {
            function.dismiss();
        }
    }

    /**
     * 取得自訂登入頁面的補充資訊（用於登入）。
     *
     * @return String
     */
    public String getExtraInfo() {
        return "";
    }

	// 取得識別碼。
	protected String resolveSecondaryBid() {
		return "";
	}

	// 取得帳戶帳號。
	protected String resolveAccountInput() {
		// The typed value is trimmed and uppercased. A masked value containing '*', or a value
		// equal to showUid when uid display is on, means the remembered account was left
		// untouched, so the stored accountNo is returned instead of the text.
		boolean isShowUid = accInfo.isShowUid();
		String tspk = getAccountEditText().getText().toString().trim().toUpperCase();
		boolean useInput;

		if(isShowUid && !TextUtils.isEmpty(showUid)) {
			useInput = !showUid.equals(tspk) && !tspk.contains("*");
		} else {
			useInput = !tspk.contains("*");
		}
		return useInput ? tspk : accountNo;
	}

    // 取得登入方法。
    protected LoginType getLoginType() {
        return null;
    }

	protected boolean isBidLoginMode() {
		// Codes 8, 5 and 6 always count as bid mode; any other code counts only when getLoginType
		// returns bidAndAccount, and the base class returns null.
		return accInfo.getLoginTypeCode() == 8 || accInfo.getLoginTypeCode() == 5 || accInfo.getLoginTypeCode() == 6 || (getLoginType() != null &&
				getLoginType() == LoginType.bidAndAccount);
	}

	protected String transformAccount(String accountNo) {
		return accountNo;
	}

	protected int getAlertIcon(int what) {
		return 0;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The first matching branch wins. A running host with a stored phone refreshes the result
		// handler; a secure host goes to the main menu. Otherwise fingerprint prompting needs
		// support, availability, valid credentials and a registered account before the dialog is
		// shown.
		if(((IFunction) activity).isRunning() && PhoneStore.getPhone().length() > 0)
		{
			((IFunction) activity).setCanceledOnTouchOutside(false);
			refresh();
		} else if(((IFunction) activity).isSecure())
		{
			((IFunction) activity).setShowing(false);
			goToMainMenu();
		}
		// 不支援或無法使用指紋登入。
		else if(!fingerprintSupported || !fingerprintAvailable) {
			return;
		}
		else if(!hasValidCredentials()) {
			return;
		}
		else if(!isBidRegistered()) {
			return;
		} else if(fingerprintDialog != null && fingerprintAuth != null && fingerprintAuth.isEnrolled() && fingerprintAuth.isAvailable() && !((fingerprintAuth.isSupported()))
				&& !((fingerprintAuth.isListening()))) {
			fingerprintAuth.start();
			FingerprintHelper.createCallback();
			FingerprintHelper.authenticate2(null);
			fingerprintAuth.showDialog(fingerprintDialog);
		}
	}

	/**
	 * 分割登入資訊。
	 *
	 * @return String[#EACCHK:Y/N]
	 */
	String[] splitLoginInfo() {
		// With '@' separators, the first part containing '#EACCHK' is split at its first ':';
		// without '@', the whole variable is split. 'A:1@#EACCHK:Y' gives {'#EACCHK','Y'}, and an
		// empty variable leaves {'',''}.
		String[] tkns = new String[]{"", ""};

		if(accInfo.getLoginVar().equals("") == false) {
			if(accInfo.getLoginVar().indexOf("@") != -1) {
				String[] prts = accInfo.getLoginVar().split("@");
				for(int i = 0; i < prts.length; i++) {
					if(prts[i].indexOf("#EACCHK") != -1) {
						tkns = prts[i].split(":", 2);
						break;
					}
				}
			} else {
				tkns = accInfo.getLoginVar().split(":", 2);
			}
		}
		return tkns;
	}

	/**
	 * 讀取是否支援指紋登入。
	 */
	protected void loadFingerprintSupport() {
		 // Must run before initFingerprint, which checks this flag; onCreate calls it before
		 // onCreateView runs initLoginState.
		 fingerprintSupported = ACCInfo.getInstance().isFingerprintSupported();
	}

	/**
	 * 執行登入流程。
	 */
	protected void startLogin()
	{
		doLogin();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loginHelper = TPLibAdapter.getInstanceFor(activity).getLoginHelper();
		setLoginMode(0);

		// viewInitialized limits the fingerprint and view setup to the first created view, while
		// overlay protection is applied on every creation.
		if(viewInitialized == false) {
			setupFingerprint(view, savedInstanceState);
			setupViews(view);
			viewInitialized = true;
		}

		app.util.ViewUtils.setupOverlayProtection(activity, view);
	}

	protected void setupFingerprint(View view, Bundle savedInstanceState) {
		// Any exception from the availability checks is treated as fingerprint being unavailable.
		try {
			fingerprintAvailable = (fingerprintAuth != null && fingerprintAuth.isEnrolled() && fingerprintAuth.isAvailable());
		} catch(Exception ex) {
			fingerprintAvailable = false;
		}

		if(fingerprintAvailable && fingerprintDialog == null) {
			fingerprintDialog = createFingerprintDialog(activity);
		}

		setupPasswordField(getPasswordEditText());
	}

	/**
	 * 初始化登入狀態資訊，並於重建時還原先前狀態。
	 *
	 * @param bundle
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DebugLog.log("CustomLoginPageFragment ==  onCreate() == tpLogin = " + tpLogin);

		accInfo = ACCInfo.getInstance();
		loginHelper = TPLibAdapter.getInstanceFor(activity).getLoginHelper();
		setLoginMode(0);

		loadFingerprintSupport();

		// On restore, the saved TPLogin is relinked to the current activity, helper and account
		// info, and a connected 'p' socket is disconnected. A fresh start loads the login type and
		// last login instead.
		if(bundle != null) {
			password = bundle.getString("userKeyInPWD", "");
			accountNo = bundle.getString("userKeyInUID", "");
			showUid = bundle.getString("userShowUID", "");
			historyUid = bundle.getString("historyUid", "");
			keepUserAccount = bundle.getBoolean("keepUserAccount");
			showUserPassword = bundle.getBoolean("showUserPassword");
			keepUserPassword = bundle.getBoolean("keepUserPassword");

			tpLogin = (TPLogin) bundle.getParcelable("tpLogin");

			TPLoginInfo loginInfo = new TPLoginInfo();
			// The SN here is 'G:' + securities code + the app_sn string resource.
			loginInfo.SN = "G:" + ACCInfo.getInstance().getSecuritiesCode() + getContext().getString(StringIds.app_sn);
			loginInfo.TimeMargin = CommonInfo.timeMargin;
			loginInfo.PhoneModel = DeviceConfig.phoneModel;
			loginInfo.PhoneIMEI = DeviceConfig.phoneImei;

			tpLogin.tpLogininfo = loginInfo;
			tpLogin.activity = activity;
			tpLogin.itlHelper = loginHelper;
			tpLogin.accInfo = accInfo;

			SocketClient socket = NetworkManager.getInstance().getSocket("p");

			if((socket != null) && (socket.isConnected() == true)) {
				socket.disconnect2();
			}
		} else {
			initLoginType();
		}
	}

	public void initLoginType() {
		// Codes 6, 5, 8 and 13 use the bid file. Code 9 reads the saved choice, 0 when nothing is
		// saved, and 0 selects the bid file while any other value selects the account file. Code 7
		// expects 'account@password' in the last-login file. Every other code loads the plain
		// account file.
		if((accInfo.getLoginTypeCode()) == 6 ||(accInfo.getLoginTypeCode()) == 5 || (accInfo.getLoginTypeCode()) == 8 || (accInfo.getLoginTypeCode()) == 13) {
			loadBidLastLogin();
            loginType = LoginType.bidAndAccount;
		} else if((accInfo.getLoginTypeCode()) == 9) {
			byte[] loginIdBranchChangeTry = PrefStore.loadData(activity, "LOGIN_ID_BRANCH_CHANGE_TRY"); // 使用身分證字號或識別碼登入類型。
			int loginIdBranchChangeTryInt = 0;

			if(loginIdBranchChangeTry != null) {
				// Only doLogin writes this value, as the enum's integer, so a stored '1' restores
				// personalId and the account file.
				loginIdBranchChangeTryInt = Integer.parseInt(FileStorage.decodeUtf8Trimmed(loginIdBranchChangeTry));
			}

			loginType = LoginType.fromValue(loginIdBranchChangeTryInt);
			if(loginIdBranchChangeTryInt == 0) {
				loadBidLastLogin();
			} else {
				loadAccountLastLogin();
			}
		} else if((accInfo.getLoginTypeCode()) == 7) {
			byte[] content = FileStorage.readFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_lastlogin", true);
			if(content != null) {
				String[] temp = FileStorage.decodeUtf8Trimmed(content).split("@");
				accountNo = temp[0];
				password = temp[1];
				keepUserAccount = true;
			}
		} else {
			loadAccountLastLogin();
		}
	}

    /**
     * 設定顯示於帳戶上的 UID。
     *
     * @param isShowUid
     */
    protected void updateShowUid(final boolean isShowUid) {
        if(isShowUid) {
            // When uid display is on, bid mode passes the account through transformAccount and
            // other modes mask it; otherwise the raw account is shown.
            showUid = isBidLoginMode() ? transformAccount(accountNo) : PrefStore.maskUid(accountNo);
        } else {
            showUid = accountNo;
        }
    }

    /**
     * 處理登入後取得的 Bundle。
     *
     * @param arg
     * @return 已處理時回傳 true
     */
    protected boolean handleBundleResult(Bundle arg) {
        return false;
    }

    public boolean isPasswordOptional() {
        return false;
    }

    @Override
    public String getTitle()
	{
        return "CustomLoginPageFragment";
    }

    /**
     * 取得最近一次登入例外的堆疊資訊。
     *
     * @return String
     */
    @Override
    public String getSubtitle()
	{
        return exceptionTrace;
    }

    /**
     * 處理鍵盤事件。
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes an open menu first; otherwise it asks before exiting the app. Back is always
        // consumed, and other keys return false so they propagate.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(((MenuView) function.getTitleView()).isMenuOpen()) {
                    ((MenuView) function.getTitleView()).closeMenu();
                } else {
                    Dialog dialog;
                    String message, tips, button;

                    message = layoutProps.getProperty("MSG_NOTIFICATION");
                    tips = layoutProps.getProperty("THANK_USE_SYSTEM");
                    button = layoutProps.getProperty("EXIT_PROGRAM");

                    dialog = DialogHelper.createConfirmDialog(activity, -999, message, tips, button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            exitApp();
                        }
                    }, false);

                    dialog.show();
                }

                return true;
        }
        return false;
    }

    protected abstract EditText getPasswordEditText();

    protected abstract EditText getAccountEditText();

    /**
     * Builds the same hashed key as onLoginSuccess and reports whether fingerprint use is on for
     * it. A masked accountNo is first replaced from the last-login file, so this call can change
     * accountNo, bidCode and showUid.
     */
    protected boolean isBidRegistered() {
        FinanceDatabase financeDatabase = getFinanceDatabase();
        String tspk = accountNo;

        if(isBidLoginMode()) {
            // 帳號被遮罩時改用記錄檔的內容。
            if(accountNo.contains("*")) {
                byte[] b = FileStorage.readFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_BIDlastlogin", true);
                if(b != null) {
                    String[] bid = FileStorage.decodeUtf8Trimmed(b).split("#");
                    bidCode = bid[0];
                    accountNo = bid[1];
                }
            }

            tspk = bidCode + "-" + accountNo;
        } else {
            // 帳號被遮罩時改用記錄檔的內容。
            if(accountNo.contains("*")) {
                byte[] b = FileStorage.readFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_lastlogin", true);
                if(b != null) {
                    accountNo = FileStorage.decodeUtf8Trimmed(b);
                    showUid = PrefStore.formatUid(accountNo);
                }
            }
            tspk = accountNo;
        }

        return financeDatabase.isTouchUsed(accountcolor.HashUtil.buildKey("", tspk), accInfo.getSecuritiesCode());
    }

    protected void onPasswordFocusChanged(View v, boolean hasFocus) {
        // 輸入密碼控制項取得與失去焦點皆觸發呼叫。
        if(hasFocus && (fingerprintAvailable && hasValidCredentials())) {
            // An account that is not registered gets setSecure(true) on the authenticator instead
            // of a prompt.
            if(!isBidRegistered()) {
                fingerprintAuth.setSecure(true);
            } else {
                // If fingerprintReady is still false, a focus gain only sets it, and prompting
                // starts on a later focus gain.
                if(fingerprintReady) {
                    if(fingerprintAuth != null && fingerprintAuth.isSupported()) {
                        fingerprintAuth.init(activity);
                    }

                    failCount = 0;
                    fingerprintAuth.setCallback(fingerprintCallback);

                    if(fingerprintDialog == null) {
                        startFingerprint();
                    }

                    if(!fingerprintAuth.isListening()) {
                        resetFingerprint();
                    }
                } else {
                    fingerprintReady = true;
                }
            }
        }
    }

    /**
     * True when any one holds: accountNo is 7-10 word characters, bid mode is on without the
     * date-check skip, or accountNo is exactly 8 characters. '1234567' passes the first test, and
     * in bid mode an empty accountNo still passes.
     */
    protected boolean hasValidCredentials() {
        boolean isBidLogin = isBidLoginMode();
        boolean tspk = !TextUtils.isEmpty(accountNo) && isValidPersonalId(); // 使用身分證字號登入。
        boolean tspk1 = isBidLogin && !isDateCheckSkipped(); // 使用識別碼+證券帳號登入。
        boolean tspk2 = (!TextUtils.isEmpty(accountNo)) && accountNo.length() == 8;

        return tspk || tspk1 || tspk2;
    }

    protected boolean isDateCheckSkipped() {
        return false;
    }

    protected boolean isValidBid(String bid) {
        boolean tspk = !TextUtils.isEmpty(bid);
        // An empty bid passes so that non-bid logins are not blocked; only the exact value '9999'
        // fails.
        return (!tspk) || (tspk && !bid.equals("9999"));
    }

    protected boolean isValidPersonalId() {
        // \w covers letters, digits and underscore, so 'A123456789' (10 characters) passes and
        // 'A12345' (6) fails.
        return accountNo.matches("\\w{7,10}");
    }

    public void setLoginMode(int mode) {
        this.loginMode = mode;
    }

    protected boolean isAccountPresent(String accountNo) {
        return (!TextUtils.isEmpty(accountNo));
    }

    protected boolean isPasswordPresent(String password) {
        // When a subclass makes the password optional, an empty password still passes validation.
        return isPasswordOptional() || (!TextUtils.isEmpty(password));
    }

    /**
     * 建立指紋登入供使用者辨識之對話視窗。
     *
     * @param context
     * @return
     */
    protected Dialog createFingerprintDialog(Context context) {
        // a dark dialog: the hint below is drawn in white
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);

        // 有 FINGER_TOUCH_DIALOG_TITLE 訊息時使用該訊息，否則以 App 名稱組成標題。
        if(com.drateto.securities.object.Message.getInstance().hasMessage("FINGER_TOUCH_DIALOG_TITLE"))
            builder.setTitle(ACCInfo.getFormattedMessage("FINGER_TOUCH_DIALOG_TITLE", ACCInfo.getProperty("APP_NAME_FOR_FINGER_TOUCH", accInfo.getAppName())));
        else
            builder.setTitle(String.format("將指紋辨識用於「%s」", accInfo.getAppName()));

        // The dialog cannot be cancelled by Back or outside touches; it closes through its button
        // or through code that dismisses it.
        builder.setCancelable(false);

        // Kept in a field so that onFingerprintError can change the text later; each new dialog
        // replaces it.
        fingerprintHint = new TextView(context);
        fingerprintHint.setText("請進行指紋辨識");
        // 17 is Gravity.CENTER.
        fingerprintHint.setGravity(17);
        fingerprintHint.setTextColor(0xFFFFFFFF);
        fingerprintHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        builder.setView(fingerprintHint);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button disables and cancels recognition and calls setSecure(true); failCount
                // is left unchanged.
                fingerprintAuth.setEnabled(false);
                fingerprintAuth.cancel();
                fingerprintAuth.setSecure(true);
            }
        });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog is shown, the hint is reset to the configured description
                // or the default text.
                String message = ACCInfo.getProperty("FINGER_TOUCH_DIALOG_DESCRIPTION", "請進行指紋辨識");
                fingerprintHint.setText(message);
            }
        });

        return dialog;
    }

    /**
     * The display flag is on only when the stored text is '1', in any case. The password is reset
     * to empty and restored only when keeping is allowed and a non-empty
     * '<code>_<account>_loginpw' file exists.
     */
    protected void loadSavedPassword() {
        byte[] content = PrefStore.loadData(getActivity(), accInfo.getSecuritiesCode() + "_showPassword");

        if(content != null) {
            final String text = FileStorage.decodeUtf8Trimmed(content);
            // 顯示密碼設定。
            showUserPassword = !TextUtils.isEmpty(text) && text.equalsIgnoreCase("1");
        } else {
            showUserPassword = false;
        }

        // 記憶密碼。
        keepUserPassword = false;
        password = "";

        if(accInfo.canKeepPassword() && !TextUtils.isEmpty(accountNo)) {
            byte[] keyBytes = FileStorage.readFileOptionalEncrypt(getActivity(), accInfo.getSecuritiesCode() + "_" + accountNo + "_loginpw", true);
            if((keyBytes != null) && (keyBytes.length > 0)) {
                keepUserPassword = true;
                password = FileStorage.decodeUtf8Trimmed(keyBytes);
            }
        }
    }

    protected void loadBidLastLogin() {
        bidLoginFlag = true;
        // The file holds 'bid#account'. historyUid keeps the raw account, and showUid is replaced
        // by transformAccount's result when uid display is on.
        byte[] content = FileStorage.readFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_BIDlastlogin", true);

        if(content != null) {
            String[] temp = FileStorage.decodeUtf8Trimmed(content).split("#");
            bidCode = temp[0];
            accountNo = temp[1];
            historyUid = accountNo;
            updateShowUid(false);
            keepUserAccount = true;
        } else {
            bidCode = "";
            accountNo = "";
            historyUid = "";
            keepUserAccount = false;
            showUid = "";
        }

        if(accInfo.isShowUid() && !TextUtils.isEmpty(accountNo)) {
            showUid = transformAccount(accountNo);
        }
    }

    protected void loadAccountLastLogin() {
        byte[] content = FileStorage.readFileOptionalEncrypt(activity, accInfo.getSecuritiesCode() + "_lastlogin", true);
        final boolean isShowUid = accInfo.isShowUid();

        if(content != null) {
            // historyUid takes the formatted uid, and updateShowUid then recomputes showUid
            // according to the display setting.
            accountNo = FileStorage.decodeUtf8Trimmed(content);
            showUid = PrefStore.formatUid(accountNo);
            historyUid = showUid;

            updateShowUid(isShowUid);
            keepUserAccount = true;
        } else {
            accountNo = "";
            historyUid = "";
            keepUserAccount = false;
            showUid = "";
        }
    }

    /**
     * 設定密碼輸入框的功能。
     *
     * @param passInput
     */
    protected void setupPasswordField(EditText passInput) {
        // Restores the password loaded earlier into the field and applies the length and character
        // rules; the focus listener that starts fingerprint prompting is installed only when
        // fingerprint is available.
        passInput.setContentDescription("passwordInput");
        passInput.setText(password);
        passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setupPasswordInput(passInput);

        try {
            fingerprintAvailable = (fingerprintAuth != null && fingerprintAuth.isEnrolled() && fingerprintAuth.isAvailable());
        } catch(Exception ex) {
            fingerprintAvailable = false;
        }

        // 有指紋時才啟用。
        if(fingerprintAvailable) {
            if(fingerprintDialog == null) {
                fingerprintDialog = createFingerprintDialog(activity);
            }

            passInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onPasswordFocusChanged(v, hasFocus);
                }
            });
        }

        // 切換密碼顯示模式。
        if(accInfo.isPasswordMasked()) {
            passInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // The load paths leave accountNo non-null, so the field usually takes focus here, which
        // can fire onPasswordFocusChanged.
        if(accountNo != null) {
            passInput.requestFocus();
        }

        app.util.ViewUtils.setupOverlayProtection(activity, passInput);
    }

    protected boolean isEngNumOnlyDisabled() {
        // With the default 'N' this returns true, and setupPasswordInput then installs the
        // alphanumeric key listener.
        return settingProps.getProperty("LOGIN_PWD_WITH_ENG_NUM_ONLY", "N").equalsIgnoreCase("N");
    }

    // 是否記憶登入密碼。
    protected boolean shouldKeepPassword() {
        return false;
    }

	/**
	 * A stored LOGIN_VAR_CHECK of '0' forces the variable's value to Y and '1' forces N. When
	 * nothing is stored, the current Y or N is saved as '0' or '1'. Only variables with exactly
	 * two ':' parts change, so stored '1' turns '#EACCHK:Y' into '#EACCHK:N'.
	 */
	protected void syncVarCheckFlag() {
		byte[] bytes = DatabaseMigration.readBytes(getContext(), "LOGIN_VAR_CHECK");
        String[] datas = accInfo.getLoginVar().split(":");
		if(bytes != null)
		{
			String string = null;
			try {
				string = new String(bytes, 0, bytes.length, "UTF-8");
				string = string.trim();
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(!TextUtils.isEmpty(string)) {
				if(string.equals("0")) {
                    if (datas.length == 2) {
                        accInfo.setLoginVar(datas[0]+":Y");
                    }
				} else if(string.equals("1")) {
                    if (datas.length == 2) {
                        accInfo.setLoginVar(datas[0]+":N");
                    }
				}
			}
		}
		else
		{
			// set default login var check value.
			if(datas.length == 2)
            {

					if(datas[1].equals("Y")) {
						DatabaseMigration.saveBytes(getContext(), "LOGIN_VAR_CHECK", "0".getBytes());
					} else if(datas[1].equals("N")) {
						DatabaseMigration.saveBytes(getContext(), "LOGIN_VAR_CHECK", "1".getBytes());
					}

            }
		}
	}

    /**
     * Creates the helper on first use and reuses it afterwards; tryFingerprintLogin creates its
     * own local helper instead.
     */
    protected FinanceDatabase getFinanceDatabase() {
        if(financeDatabase == null) {
            financeDatabase = (FinanceDatabase) SQLiteHelperFactory.createHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
        }

        return financeDatabase;
    }
}
