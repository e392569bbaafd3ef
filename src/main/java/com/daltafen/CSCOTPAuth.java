/*
 * Runs an OTP check before a certificate is issued. The user picks SMS or email delivery, requests
 * a code with a W7015 telegram, and then enters it for a W7017 check against the GUID that the
 * first reply returned. Replies from the network listeners become Message codes that
 * mainThreadHandler handles on the main looper, updating the form and driving a 600-second
 * countdown through mainHandler. A verified code starts an FSCA certificate order; its status
 * interceptor, depending on mainAccountLogin and subAccountNoCa, either restarts the main login
 * flow or binds the account into the user group and prepares a signed login telegram.
 */
package com.daltafen;

import app.ca.model.KeyRecord;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.DatabaseMigration;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertSignFacade;
import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.securities.certificate.CAOrderFactory;
import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7015;
import com.drateto.securities.utility.SignCAException;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.OrderRouter;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The StatusCallback method on the class only returns false; the certificate order's statuses are
 * handled by the interceptor set in the MSG_VERIFIED branch.
 */
public class CSCOTPAuth extends BaseStockFragment implements ICAOrder.StatusCallback {

    private UserInfo userInfo;
    /**
     * A value of 0 sends empty account and branch ids in both telegrams; any other value sends the
     * pair, swapped or not depending on the length of getLoginBid.
     */
    private int loginType;
    /**
     * Built once by buildKeyRecord and reused for every later certificate order started by this
     * fragment.
     */
    private KeyRecord keyRecord;

    private View rootView = null;
    private Button emailButton, cellPhoneButton, sendOtpButton, otpConfirmButton, backButton;
    private EditText otpInput;
    private TextView timerText;
    private View actionBarView;
    private TextView userDataText;

    private Handler mainHandler;
    /**
     * Seconds left on the current code; it is set back to 600 on every send and on expiry, so a
     * code lasts ten minutes of ticks.
     */
    private int countdownSeconds = 600;
    /**
     * Set by verifyOtp after a rejected code so the msgTimeout branch shows the error but leaves
     * the form as it is; that branch clears the flag after each message.
     */
    private boolean suppressReset = false;
    /**
     * GUID from the last successful W7015 reply; verifyOtp sends it with the typed code, so it
     * stays empty until a code has been sent.
     */
    private String otpGuid = "";
    private int acceptType = 1; // 1=簡訊, 0=信箱
    /**
     * Compared with MSG_VERIFIED (10) in the debug path of the confirm button; CA_PROCESS_RENEW
     * has the same value.
     */
    private int caProcess = 0;
    private boolean mainAccountLogin = false;
    private boolean subAccountNoCa;
    /**
     * These three values are captured once, when the fragment object is constructed, so later
     * changes to lastUpdate, the session id or the IMEI do not reach the telegrams built here.
     */
    private long timeMargin = CommonInfo.lastUpdate;
    /**
     * Uses the same "G:" + account id + session id form as keyRecord.secret and the SN given to
     * the login controller.
     */
    private String loginSn = "G:" + ACCInfo.getInstance().getAccountId() + CommonInfo.getSessionId();
    private String phoneImei = DeviceConfig.phoneImei;

    private ITPLoginHelper loginHelper;
    private ACCInfo accInfo;

    /** CAProcess values of the Config bundle: OTP at trade login, and certificate renewal. */
    public static final int OTP_AUTH = 0;
    public static final int CA_PROCESS_RENEW = 10;

    // Message handler
    static int MSG_VERIFIED = 10;
    /**
     * Message codes for mainThreadHandler. postError always uses msgTimeout, so each error dialog
     * also resets the form unless suppressReset is set; MSG_VERIFIED is static and is also the
     * value caProcess is checked against.
     */
    int msgError = 1, msgCheckMismatch = 7, msgSent = 8, msgTimeout = 9;

    private LoginStateListener loginStateListener;
    /**
     * Reads the stored setting once per fragment; only the exact string "Y" turns debug mode on.
     */
    private Boolean debugMode = ACCInfo.getStringSetting("CSCOTPAuthDeBug", "N").equals("Y");

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before drawing, so the first value shown after a send is 09:59; each tick
            // that is not the last reposts itself one second later.
            countdownSeconds--;
            String timeText = "驗證有效時間 " + formatCountdown(countdownSeconds);
            timerText.setText(timeText);

            // At zero the code has expired: a dialog is shown, the form returns to its SMS
            // default, the counter is rearmed at 600 and no further tick is posted.
            if (countdownSeconds == 0) {
                // Falls back to the activity when the fragment has no context.
                if (getContext() != null) {
                    DialogHelper.createMessageDialog(getContext(), "驗證碼逾時，請重申請。", null, false).show();
                } else {
                    DialogHelper.createMessageDialog(getActivity(), "驗證碼逾時，請重申請。", null, false).show();
                }
                resetForm();
                countdownSeconds = 600;
                mainHandler.removeCallbacks(countdownRunnable);
            } else {
                mainHandler.postDelayed(this, 1000);
            }
            // 倒數 30 秒後可重新發送
            if(countdownSeconds== 10 * 57){
                // 10 * 57 is 570, which is reached thirty ticks after 600 (600 - 570 = 30), so the
                // send button reopens after 30 seconds while the code is still valid.
                setButtonEnabled(sendOtpButton,true);
            }

        }
    };

    /**
     * Settles the first-time stamp for this account and user. The per-user file wins if it exists;
     * otherwise an account-wide file is moved to the per-user name, or the current lastUpdate is
     * written as a new stamp. Whichever bytes are used are decoded and passed to setFtime.
     */
    private void syncFirstTime(UserInfo userInfo) {
        ACCInfo singleton = ACCInfo.getInstance();
        String upperId = accInfo.getAccountId().toUpperCase();
        String globalFileName = upperId + "__FTIME";
        String userFileName = upperId + "_" + userInfo.getDecodedId() + "_FTIME";

        byte[] globalData = FileStorage.readFileOptional(activity, globalFileName, true);
        byte[] userData = FileStorage.readFileOptional(activity, userFileName, true);
        if (userData == null) {
            if (globalData == null) {
                byte[] now = FileStorage.getUtf8Bytes(PrefStore.encodeTime(CommonInfo.lastUpdate));
                FileStorage.saveFileWithConfig(activity, userFileName, now);
                singleton.setFtime(FileStorage.decodeUtf8Trimmed(now));
            } else {
                // The account-wide file is deleted only after the copy is saved, so a failed write
                // leaves it in place for the next attempt.
                if (FileStorage.saveFileWithConfig(activity, userFileName, globalData)) {
                    FileStorage.deleteFileOptionalEncrypt(activity, globalFileName, true);
                }
                singleton.setFtime(FileStorage.decodeUtf8Trimmed(globalData));
            }
        } else {
            singleton.setFtime(FileStorage.decodeUtf8Trimmed(userData));
        }
    }

    /**
     * Returns the cached record when present; otherwise fills it from the account id, token,
     * session-based secret, lastUpdate, device model and IMEI as they are at the first call.
     */
    private KeyRecord buildKeyRecord() {
        if (keyRecord != null) return keyRecord;
        String accountID = accInfo.getAccountId();
        keyRecord = new KeyRecord();
        keyRecord.alias = accountID;
        keyRecord.token = accInfo.getToken();
        String SN = "G:" + accountID + CommonInfo.getSessionId();
        keyRecord.secret = SN;
        keyRecord.timestamp = CommonInfo.lastUpdate;
        keyRecord.label = DeviceConfig.deviceModel;
        keyRecord.hint = DeviceConfig.phoneImei;
        return keyRecord;
    }

    /**
     * Splits the seconds into minutes and seconds and zero-pads each to two digits: 600 gives
     * "10:00", 65 gives "01:05" and 9 gives "00:09".
     */
    public static String formatCountdown(int seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;
        String minutesStr = minutes < 10 ? "0" + Integer.toString(minutes) + ":" : Integer.toString(minutes) + ":";
        String secsStr = secs < 10 ? "0" + Integer.toString(secs) : Integer.toString(secs);
        return minutesStr + secsStr;
    }

    // 啟動登入流程
    private void startMainFlow() {
        // Clears the flowActive flag, asks the host to start flow 5 without going back, then
        // resets the reconnect state of the TP library adapter.
        Bundle extras = new Bundle();
        extras.putBoolean("Back", false);
        extras.putInt("startFlow", 5);
        SettingsStore.flowActive = false;
        functionHost.startFlow(extras);
        TPLibAdapter.getInstanceFor(activity).resetReconnect();
    }

    private OrderRouter getAccountHelper() {
        return TPLibAdapter.getInstanceFor(activity).getAccountHelper();
    }

    // 重設表單
    private void resetForm() {
        // Clears the shown address and code, reopens sending, hides the timer and locks confirm;
        // clicking the SMS button through callOnClick also sets acceptType back to 1 and restores
        // its highlight.
        userDataText.setText("");
        otpInput.setText("");
        setButtonEnabled(sendOtpButton, true);
        timerText.setVisibility(4); // INVISIBLE
        setButtonEnabled(otpConfirmButton, false);
        cellPhoneButton.callOnClick();
    }

    // 繫結 UI 元件
    private void bindViews() {
        // Must run after rootView is inflated, because every listener and handler branch uses
        // these fields.
        emailButton = rootView.findViewById(R.id.email_Receive_Button);
        cellPhoneButton = rootView.findViewById(R.id.cellPhone_Receive_Button);
        otpConfirmButton = rootView.findViewById(R.id.otp_certify_input_button);
        sendOtpButton = rootView.findViewById(R.id.sendOTP_btn);
        otpInput = rootView.findViewById(R.id.otp_certify_input_editText);
        timerText = rootView.findViewById(R.id.certify_time_textview);
        userDataText = rootView.findViewById(R.id.userData_TextView);
    }

    // 設置按鈕監聽器
    private void bindListeners() {
        // The two delivery buttons act as a toggle: each highlights itself, dims the other and
        // sets acceptType, which requestOtp reads when the send button is pressed.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailButton.setBackgroundResource(R.drawable.loginbutton_on);
                emailButton.setTextColor(Color.parseColor("#ffffff"));
                cellPhoneButton.setBackgroundResource(R.drawable.loginbutton_off);
                cellPhoneButton.setTextColor(Color.parseColor("#000000"));
                acceptType = 0;
            }
        });

        cellPhoneButton.setOnClickListener(new View.OnClickListener() { // 1=手機 , 0=email
            @Override
            public void onClick(View view) {
                emailButton.setBackgroundResource(R.drawable.loginbutton_off);
                emailButton.setTextColor(Color.parseColor("#000000"));
                cellPhoneButton.setBackgroundResource(R.drawable.loginbutton_on);
                cellPhoneButton.setTextColor(Color.parseColor("#ffffff"));
                acceptType = 1;
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the login dialog is busy. Otherwise the old tick is removed and
                // the counter rearmed before the request, so a resend restarts the countdown from
                // 10:00 when its msgSent arrives.
                if (TPLoginDialog.isBusy()) return;
                countdownSeconds = 600;
                mainHandler.removeCallbacks(countdownRunnable);
                requestOtp(userInfo, acceptType);
            }
        });

        // In debug mode the confirm button starts enabled, before any code has been sent.
        if (debugMode) {
            setButtonEnabled(otpConfirmButton, true);
        }

        otpConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the setting on and a debuggable build, confirm skips the server check and
                // goes straight to the certificate step, but only when caProcess is 10; otherwise
                // the click does nothing.
                if (debugMode && isDebuggableBuild()) {
                    if (caProcess == MSG_VERIFIED) {

                        mainThreadHandler.sendEmptyMessage(MSG_VERIFIED);
                    }
                    return;
                }
                String inputOTP = otpInput.getText().toString();
                if (TPLoginDialog.isBusy()) return;

                // An empty code shows a warning and sends nothing; otherwise a loading indicator
                // is shown, which the verify listener dismisses.
                if (TextUtils.isEmpty(inputOTP) || inputOTP == null) {
                    DialogHelper.createWarningDialog(getContext(), "請輸入驗證碼").show();
                } else {
                    functionHost.showLoading();
                    verifyOtp(userInfo, inputOTP);
                }
            }
        });
    }

    private boolean isDebuggableBuild() {
        // True when the application's flags include FLAG_DEBUGGABLE.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // 設置按鈕樣式與狀態
    private void setButtonEnabled(Button button, boolean enabled) {
        // Dims disabled buttons to 40% opacity so the state can be seen as well as enforced.
        button.setEnabled(enabled);
        if (enabled) {
            button.setAlpha(1.0F);
        } else {
            button.setAlpha(0.4F);
        }
    }

    // 顯示錯誤訊息
    private void postError(String msg) {
        // Wraps the text in a msgTimeout message for the main looper, so the dialog and any form
        // reset run on the UI thread whatever thread calls this.
        Message message = Message.obtain();
        message.what = msgTimeout;
        message.obj = "" + msg;
        mainThreadHandler.sendMessage(message);
    }

    /**
     * Bound to the main looper so network callbacks can post UI work here; each branch is chosen
     * by comparing msg.what with the codes above.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int lastWhat = 99;
        private Bundle pendingBundle;

        @Override
        public boolean handleMessage(Message msg) {
            // lastWhat and pendingBundle keep the latest code and the latest sent-reply bundle
            // between messages.
            lastWhat = msg.what;
            if (msg.what == msgError) {
                DialogHelper.createMessageDialog(getContext(), "" + msg.obj, null, false).show();
            } else if (msg.what == msgTimeout) {
                DialogHelper.createMessageDialog(getContext(), "" + msg.obj, null, false).show();
                if (!suppressReset) {
                    resetForm();
                }
                suppressReset = false;
            } else if (msg.what == msgCheckMismatch) {
                // A checkCode that differs from the server's shows the check-code error and resets
                // the form.
                PrefStore.showCheckCodeError(activity);
                resetForm();
            } else if (msg.what == msgSent) {
                DialogHelper.createMessageDialog(getContext(), "驗證碼發送成功", null, false).show();
                // The bundle comes from requestOtp: acceptType 0 shows the email address from the
                // reply, and any other value shows the phone number.
                pendingBundle = (Bundle) msg.obj;
                if (pendingBundle.getInt("acceptType") == 0) {
                    userDataText.setText(pendingBundle.getString("OtpEmail"));
                } else {
                    userDataText.setText(pendingBundle.getString("OtpCellPhone"));
                }
                // From here the user can confirm but cannot resend until the countdown reaches
                // 570.
                setButtonEnabled(sendOtpButton, false);
                timerText.setVisibility(0); // VISIBLE
                setButtonEnabled(otpConfirmButton, true);
                mainHandler.post(countdownRunnable);
            } else if (msg.what == MSG_VERIFIED) {
                // OTP驗證通過，進行申請憑證
                mainHandler.removeCallbacks(countdownRunnable);
                buildKeyRecord(); // 組出keyRecord
                // Starts an FSCA order with the shared telegram sender, this user and the cached
                // key record; result display and silent mode are set before the interceptor and
                // startOrder, so they apply to the whole order.
                CertificateOrder certificateOrder = (CertificateOrder) CAOrderFactory.create(ICACallBack.CAType.FSCA).start6(TPLibAdapter.getInstanceFor(activity).telegramSender, userInfo, keyRecord);
                certificateOrder.setShowRegisterResult(true);
                certificateOrder.setSilentMode(true);
                certificateOrder.setOrderInterceptor(new ICAOrder.StatusCallback() {

                    @Override
                    public boolean onStatusChanged(ICAOrder.Status status, Object status2, Bundle dataBundel) {
                        // For showCaDialog the interceptor takes over: it clears the pass method
                        // and pwdExpired flags, picks the order type from FS_state and returns
                        // true. For example, FS_state "7" selects "renew_pkcsca", and "3" falls
                        // through to "start_pkcsca".
                        if (status == ICAOrder.Status.showCaDialog) {
                            TPTelegramData serializable = (TPTelegramData) dataBundel.getSerializable("telegramData");
                            CertificateOrder certificateOrder = (CertificateOrder) status2;
                            accInfo.setPassMethod(false);
                            certificateOrder.pwdExpired = false;
                            if (serializable.FS_state.equals("0") || serializable.FS_state.equals("6") || serializable.FS_state.equals("8")) {
                                certificateOrder.caOrderType = "apply_pkcsca";
                            } else if (serializable.FS_state.equals("1") || serializable.FS_state.equals("7") || serializable.FS_state.equals("9")) {
                                certificateOrder.caOrderType = "renew_pkcsca";
                            } else {
                                certificateOrder.caOrderType = "start_pkcsca";
                            }
                            // The order continues with the FS_state string itself, after its type
                            // has been set.
                            certificateOrder.onStatusChanged(serializable.FS_state);
                            return true;
                        } else if (status == ICAOrder.Status.startCaRegister) {
                            EncryptedPreferences preferences = new EncryptedPreferences(activity);
                            preferences.initDefault();
                            if (mainAccountLogin) { // 主帳號登入流程
                                preferences.putString("otpReturnUID", userInfo.getDecodedId());
                                preferences.putString("otpReturnBID", userInfo.getLoginBid());

                                startMainFlow(); // 進行主帳號登入流程
                            }
                        } else if (status == ICAOrder.Status.showCaDialog) {
                            certificateOrder.pwdExpired = false;

                        } else if (status == ICAOrder.Status.caRegSuccess) {
                            getAccountHelper().reload();
                            if (!mainAccountLogin && subAccountNoCa) { // 子帳號登入流程
                                registerCertAndLogin();
                            }
                        }
                        // Every status other than showCaDialog returns false.
                        return false;
                    }
                });
                // The order starts only after the interceptor is attached, so the first status
                // already passes through it.
                certificateOrder.startOrder();
            }
            return false;
        }
    });

    @Override
    public boolean onStatusChanged(ICAOrder.Status status, Object obj, Bundle dataBundel) {

        // Returns false for every status; certificate statuses are handled by the interceptor
        // instead.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no tick runs against views that are being torn down.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(countdownRunnable);
        }
        // The page's title view (憑證申請-OTP驗證) leaves the action bar with the page.
        if (getActionBar() != null && getActionBar().getCustomView() == actionBarView) {
            getActionBar().setCustomView(null);
        }
    }

    /**
     * Signs a login string with this user's stored certificate. When the user group has room and
     * does not already hold this user id, it puts the user into the group and builds the login
     * telegram for startLoginTask.
     */
    private void registerCertAndLogin() {
        Boolean alreadyBound = false;

        UserGroup userGroup = UserGroup.getInstance();
        String[] deviceCA = TPLoginDialog.loadLoginStrings(activity, "CSC", userInfo.getDecodedId());
        // 取得憑證資訊並簽章
        String cerSerialNo = CertSignFacade.getCertSerial(activity, "CSC",userInfo.getDecodedId());
        // The signed text embeds the formatted time as "Login_" + formatDateTime(0L) +
        // "_Vendor_Gphone".
        String loginDate = "Login_" + CSCTPLogin.formatDateTime(0L) + "_Vendor_Gphone";
        String sign = "";
        // A signing failure is only logged, and sign stays empty in the telegram.
        try {
            sign = CertSignFacade.signData(activity, "CSC",userInfo.getDecodedId(), loginDate, false);
        } catch (SignCAException e) {
            e.printStackTrace();
        }
        // Brings the account's var flag and its stored file into line before the telegram is
        // built.
        syncLoginVarCheck();
        List<UserInfo> userInfoList = userGroup.getGroup();
        // Scans the whole group for this user id; the loop does not stop at the first match.
        for (int i = 0; i < userInfoList.size(); i++) {
            if (userInfo.getDecodedId().equals(userInfoList.get(i).getDecodedId())) {
                alreadyBound = true;
            }
        }
        // The size limit is checked before duplicates: with a maximum of 5 and five users already
        // grouped, the limit dialog shows even when this user is one of them.
        if (userInfoList.size() >= accInfo.getMultiAccountsMax()) {
            DialogHelper.createMessageDialog(getContext(), "帳號已超過上限 " + accInfo.getMultiAccountsMax() + "組", null, false).show();
            return;
        } else if (true == alreadyBound) {
            DialogHelper.createMessageDialog(getContext(), ACCInfo.getLocalizedText("LOGIN_ACCOUNT_ALREADY"), null, false).show();
            return;
        }
        // Reached only for a new user under the limit; the group's current user id and password
        // are set to this user, with an empty password type.
        userGroup.setUserID(userInfo.getDecodedId());
        userGroup.setUserPassword(userInfo.getMp());
        userGroup.setUserPWDType("");

        // deviceCA must hold at least three strings, which fill the three device certificate
        // fields; the cert serial, login text and signature go at the end.
        String strLoginData = CSCTPLogin.buildLoginTelegram(userInfo.getDecodedId(), "",
                "", userInfo.getMp(), "",
                deviceCA[0], deviceCA[1], deviceCA[2],
                loginSn, phoneImei,
                timeMargin, "CSC",
                "", "",
                "", "",
                cerSerialNo, loginDate, sign);
        startLoginTask(strLoginData);
    }

    /**
     * Fills a LoginOption and a TPLoginInfo for a level-1, non-automatic login by this user, then
     * hands them, with the user and the signed telegram, to a new LoginController.
     */
    public void startLoginTask(final String strLoginData) {
        LoginOption option = new LoginOption();
        // Dismiss notifications are ignored.
        option.dismissNotification = new ITPNotification() {
            @Override
            public void onNotification(Message message2) { }
        };
        option.loginLevel = 1;
        option.accountName = "";
        option.userId = userInfo.getDecodedId();
        option.password = userInfo.getMp();
        option.certPassword = "";
        option.autoLogin = false;
        option.keepBidLogin = false;
        option.fromOtp = false;
        option.loginTag = loginStateListener;
        // Only notification code 0 is forwarded, with its text, to dialogHandler as a code-0
        // message.
        option.notification = new ITPNotification() {
            @Override
            public void onNotification(Message message) {
                if (message.what == 0) {
                    Handler handler = dialogHandler;
                    handler.sendMessage(handler.obtainMessage(0, message.obj));
                }
            }
        };
        option.extraData = "";
        option.domain = "";
        option.deviceInfo = "";
        option.skipCheck = false;
        TPLoginInfo info2 = new TPLoginInfo();
        ACCInfo info = ACCInfo.getInstance();
        // Uses the same session-based serial, time margin, model and IMEI as the key record, read
        // again at call time.
        info2.SN = "G:" + info.getAccountId() + CommonInfo.getSessionId();
        info2.TimeMargin = CommonInfo.lastUpdate;
        info2.PhoneModel = DeviceConfig.deviceModel;
        info2.PhoneIMEI = DeviceConfig.phoneImei;
        LoginController launcher = new LoginController(loginHelper, option, info2);
        launcher.setUser(userInfo);
        launcher.setSignedData(strLoginData);
    }

    /**
     * Shows the text of each code-0 message in a notification dialog whose OK button only closes
     * it; other codes are ignored.
     */
    protected Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String message = (String) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog.Builder builder2 = builder.setTitle(ACCInfo.getLocalizedText("MSG_NOTIFICATION"))
                        .setMessage(message);
                builder2
                        .setPositiveButton(ACCInfo.getLocalizedText("OK"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).show();
            }
        }
    };

    /**
     * Keeps the account's var flag and the LOGIN_VAR_CHECK file in agreement, with file "0"
     * meaning Y and "1" meaning N. When the file exists it wins: a var of "ABC:N" with file "0"
     * becomes "ABC:Y". Without the file, the current flag is written to it. Both directions need
     * the var to split into exactly two parts on the colon.
     */
    protected void syncLoginVarCheck() {
        byte[] fileData = DatabaseMigration.loadBytes(getContext(), "LOGIN_VAR_CHECK");
        String newValue = "";
        String[] varCheck = accInfo.getVarCheck().split(":");
        if (fileData != null) {
            try {
                // The file's trimmed UTF-8 text; if decoding fails the value becomes null, which
                // isEmpty treats as empty, so nothing changes.
                newValue = new String(fileData, 0, fileData.length, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                newValue = null;
            }
            if (!TextUtils.isEmpty(newValue)) {
                if (newValue.equals("0")) {
                    if (varCheck.length == 2) {
                        accInfo.setVar(varCheck[0] + ":Y");
                    }
                } else if (newValue.equals("1")) {
                    if (varCheck.length == 2) {
                        accInfo.setVar(varCheck[0] + ":N");
                    }
                }
            }
        } else if (varCheck.length == 2) {
            // A second part other than Y or N writes nothing.
            if (varCheck[1].equals("Y")) {
                DatabaseMigration.saveAndVerifyBytes(getContext(), "LOGIN_VAR_CHECK",
                        "0".getBytes());
            } else if (varCheck[1].equals("N")) {
                DatabaseMigration.saveAndVerifyBytes(getContext(), "LOGIN_VAR_CHECK",
                        "1".getBytes());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Config is read only the first time a view is made, so a recreated view keeps the values
        // already held; each key must be present, because a missing one fails the cast to a
        // primitive.
        if (userInfo == null) {
            userInfo = (UserInfo) configBundle.getSerializable("userInfo");
            loginType = (int) configBundle.getSerializable("loginType");
            caProcess = (int) configBundle.getSerializable("CAProcess");
            mainAccountLogin = (boolean) configBundle.getSerializable("mainAccountLogin");
            loginHelper = (ITPLoginHelper) configBundle.getSerializable("itlHelper");
            subAccountNoCa = (boolean) configBundle.getSerializable("subAccountNOCA");
        }
        setFunctionEnabled(false);
        functionHost.dismissProgress();
        // The shared account info must be set before bindListeners runs and before the requests
        // use it.
        accInfo = ACCInfo.getInstance();
        accInfo.setPreventFastClickInterval(2000);
        rootView = inflater.inflate(R.layout.otp_auth, container, false);
        mainHandler = new Handler();
        actionBarView = inflater.inflate(R.layout.csc_actionbar_title, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.loginactionbartitle));
        getActionBar().setCustomView(actionBarView);
        // The title is fitted to three sevenths of the screen width: a 1080-pixel screen gives
        // (int) 462.86 = 462.
        DisplayUtil
                .setTitleText(
                        (TextView) actionBarView.findViewWithTag("Text"),
                        "憑證申請-OTP驗證",
                        (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 7.0F),
                        DisplayUtil.scaleSize(activity, 16));
        AccountFilterHelper.applyCustomFont(activity, (TextView) actionBarView.findViewWithTag("Text"));
        ((Button) actionBarView.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
        backButton = actionBarView.findViewById(R.id.iv_order_back);
        // Back returns to the previous screen, stops the countdown and sets the function state
        // from CSCTPLogin.otpAuthRequested; on the main-account path it also stores the user and
        // branch ids with their tags.
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EncryptedPreferences preferences = new EncryptedPreferences(activity);
                preferences.initDefault();
                activity.onBackPressed();
                if(mainHandler != null){
                    mainHandler.removeCallbacks(countdownRunnable);
                }
                if (CSCTPLogin.otpAuthRequested) {
                    setFunctionEnabled(true);
                } else {
                    setFunctionEnabled(false);
                }
                if (mainAccountLogin) {
                    preferences.putString("otpReturnUID", userInfo.getDecodedId());
                    preferences.putString("otpReturnBID", userInfo.getLoginBid());
                    preferences.putBoolean("otpReturnUIDTag", true);
                    preferences.putBoolean("otpReturnBIDTag", true);

                }
            }
        });
        // Views are bound before listeners because every listener refers to these fields.
        bindViews();
        bindListeners();
        return rootView;
    }

    /**
     * Builds a W7015 request for this user and sends it. The reply either flags a check-code
     * mismatch or passes the GUID, phone, email and delivery type on as msgSent.
     */
    public void requestOtp(UserInfo userInfo, int accType) {
        String TelData = "";
        String loginAc = "";
        String loginBid = "";
        // loginType 0 sends empty ids. Otherwise a branch id of seven or more characters keeps the
        // pair as given, and a shorter one swaps them: a branch id of "12345" goes out as the
        // account, and the account goes out as the branch.
        if (loginType == 0) {
            loginAc = "";
            loginBid = "";
        } else {
            if (userInfo.getLoginBid().length() >= 7) {
                loginAc = userInfo.getLoginAc();
                loginBid = userInfo.getLoginBid();
            } else {
                loginAc = userInfo.getLoginBid();
                loginBid = userInfo.getLoginAc();
            }
        }
        // 0=信箱, 1=簡訊
        if (accType == 0) {
            // The two flags mark the chosen channel: accType 0 sends "N","Y" and 1 sends "Y","N";
            // any other value leaves the request empty.
            TelData = TradeRequestBuilder.buildW7015Request(userInfo,
                    loginSn,
                    phoneImei, timeMargin, "N", "Y", "", loginAc, loginBid,
                    "", "", "", "", "", "");
        } else if (accType == 1) {
            TelData = TradeRequestBuilder.buildW7015Request(userInfo,
                    loginSn,
                    phoneImei, timeMargin, "Y", "N", "", loginAc, loginBid,
                    "", "", "", "", "", "");
        }

        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
            accInfo.getAccountId(), TelData, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    functionHost.dismissProgress();
                    if (telegramResponse.isSuccess()) {
                        TelegramFactory factory = new TelegramFactory();
                        TPTelegramData tpTelegramData = factory.createTelegram(getContext(),
                            telegramResponse);
                        W7015.OtpItem central = tpTelegramData.w7015OtpItem;
                        // A mismatch needs both check codes to be non-empty and different; it also
                        // clears the stored server code.
                        if (!TextUtils.isEmpty(tpTelegramData.checkCode)
                                && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                                && !tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";
                            mainThreadHandler.sendEmptyMessage(msgCheckMismatch);

                        } else {
                            // The GUID is saved for the later W7017 check; the bundle carries both
                            // addresses so the UI can show the one for the chosen channel.
                            otpGuid = tpTelegramData.getOtpGUID;
                            Message msg = Message.obtain();
                            msg.what = msgSent;
                            Bundle sendBundle = new Bundle();
                            sendBundle.putString("OtpCellPhone", central.tel);
                            sendBundle.putString("OtpEmail", central.mail);
                            sendBundle.putInt("acceptType", accType);
                            msg.obj = sendBundle;
                            mainThreadHandler.sendMessage(msg);
                        }
                    } else {
                        postError("" + telegramResponse.message);
                    }
                }

                @Override
                public void onDisconnect() {
                    // A lost connection reports the literal text "callbackTimeout" through
                    // postError, which also resets the form.
                    postError("callbackTimeout");
                }
            });
    }

    /**
     * Sends the typed code with the stored GUID in a W7017 request, using the same id swap as
     * requestOtp. On success, the main-account path first settles the first-time stamp, then
     * MSG_VERIFIED is posted.
     */
    public void verifyOtp(UserInfo userInfo, final String inputOTP) {
        String loginAc = "";
        String loginBid = "";
        if (loginType == 0) {
            loginAc = "";
            loginBid = "";
        } else {
            if (userInfo.getLoginBid().length() >= 7) {
                loginAc = userInfo.getLoginAc();
                loginBid = userInfo.getLoginBid();
            } else {
                loginAc = userInfo.getLoginBid();
                loginBid = userInfo.getLoginAc();
            }
        }
        String TelData = TradeRequestBuilder.buildW7017Request(userInfo, loginSn,
                phoneImei, timeMargin, loginAc, loginBid,
                "", "", "", "", "", "",
                "", "", inputOTP, "", otpGuid, "");

        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
            accInfo.getAccountId(), TelData, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    functionHost.dismissProgress();
                    if (telegramResponse.isSuccess()) {
                        TelegramFactory factory = new TelegramFactory();
                        TPTelegramData tpTelegramData = factory.createTelegram(getContext(),
                            telegramResponse);
                        if (!TextUtils.isEmpty(tpTelegramData.checkCode)
                                && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                                && !tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";
                            mainThreadHandler.sendEmptyMessage(msgCheckMismatch);
                        } else {
                            // A failed check shows the server message but keeps the form through
                            // suppressReset, so the user can retype within the same countdown.
                            if (tpTelegramData.isOtpVerificationSuccess) {

                                if(mainAccountLogin){
                                    syncFirstTime(userInfo);
                                }
                                mainThreadHandler.sendEmptyMessage(MSG_VERIFIED);
                            } else {
                                postError("" + telegramResponse.message);
                                suppressReset = true; // 不需要重置表單
                            }
                        }
                    } else {
                        postError("" + telegramResponse.message);
                        suppressReset = true; // 不需要重置表單
                    }
                }

                @Override
                public void onDisconnect() {
                    // Unlike a rejected code, a disconnect leaves suppressReset unchanged, so the
                    // form is reset unless the flag was already set.
                    postError("callbackTimeout");
                }
            });
    }

}
