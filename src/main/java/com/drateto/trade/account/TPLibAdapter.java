/*
 * Adapts the trade-login library to the hosting Android activity through one lazily built
 * singleton. The singleton holds the current activity, that activity seen as IFunction, and the
 * certificate and order helpers. Its loginHelper hands TPLogin server lookup, socket connection,
 * login telegrams, dialogs and page navigation, most of it forwarded to NetworkManager,
 * FlowManager, PublishTelegram or the current LoginHost. Replies come back on listener callbacks,
 * which update shared state such as mTpConnected, loginData, currentLogin and reconnectCount and
 * move UI work to the main thread through mUiHandler or runOnUiThread. setActivity has to run
 * before most calls, because many paths read mActivity or mFunction without a null check.
 */
package com.drateto.trade.account;

import app.ca.ui.ActionListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.app.AlertDialog;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import account.dialog.AccountDialog;
import account.dialog.AccountHelper2;
import app.trade.BiometricHelper;
import app.trade.FingerprintHelper;
import app.ca.model.KeyRecord;
import app.ca.model.LoginView;
import app.auth.CarrierSession;
import com.drateto.loginflow.FileUpdater;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.NetworkUtils;
import com.drateto.loginflow.ServerListLoader;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.AuthCallback;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeCallback;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ChangePasswordHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.util.DebugLog;
import app.dialog.DialogHelper;
import app.mirirex.Flagged;
import app.mirirex.LoginHost;
import app.net.Callback;
import app.net.HeaderListener;
import app.net.HttpRequest;
import app.net.OkHttpGetTask;
import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.Reply;
import app.net.SocketClient;
import app.net.TelegramResponse;
import app.net.ThreadPool;
import app.plugin.MessageSink;
import app.plugin.PluginRegistry;
import app.plugin.RefreshListener;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Singleton reached through getInstance or getInstanceFor. As ICACallBack, account-dialog listener
 * and TradeCallback it receives certificate, account and trade results, and most of them go on to
 * the activity or to the certificate handler.
 */
public class TPLibAdapter
        implements ICACallBack, com.drateto.securities.accounts.AccountDialog.ResultListener, TradeCallback {

    /**
     * Built once by getInstance or getInstanceFor and never replaced, so only the first
     * getInstanceFor call decides which activity the constructor gives to the helpers.
     */
    private static TPLibAdapter mInstance;
    /**
     * Host activity, replaced by setActivity. It is the context for dialogs and config lookups and
     * is finished by exitApp. Checks against LoginHost, IFunction and MessageSink decide which
     * optional hooks run.
     */
    private Activity mActivity;
    /**
     * Receives fingerprint and biometric outcomes and is set by loginCallback.setCallback. While
     * it is null, every outcome is dropped.
     */
    private AuthCallback mAuthCallback;
    private RefreshListener mRefreshListener;
    /**
     * Built in the constructor with the constructor's activity. It receives every header table
     * that NetworkManager reports for the TP connection, and it handles both certificate download
     * paths.
     */
    private CertActiveHandler mCertHandler;
    private OrderRouter mAccountHelper;
    /**
     * Rebuilt by setActivity around the activity's IFunction. If a later activity is not an
     * IFunction, the previous instance is kept. openUrl and getCertificateData both use it.
     */
    public LoginView telegramSender;
    /**
     * When set, getLoginAction returns it ahead of anything the activity offers.
     */
    public TPLoginAction loginAction;
    /**
     * When set, getOrderCallback returns it ahead of the activity's own callbacks.
     */
    public ICAOrder.OrderCallback orderCallback;
    /**
     * When set, getAltOrderCallback returns it ahead of the activity's own callbacks.
     */
    public ICAOrder.StatusCallback altOrderCallback;
    /**
     * Holds the TPLogin that handleNotification passed to a custom login page.
     * loginHelper.sendMessage clears it on code 6, when the login is done.
     */
    public TPLogin currentLogin;
    /**
     * Set through requestCallback.setResultCallback. fileListener delivers each parsed file reply
     * to it and drops the reply while it is null.
     */
    private NetworkUtils.ResultCallback mFileReceiver;
    /**
     * Message texts loaded once in the constructor. They supply the file-timeout text and the
     * connection-failure text with its [M0] placeholder.
     */
    private java.util.Properties properties;
    /**
     * Keeps connectServer's listener to one report per connection of host p. resetReconnect clears
     * it, and so does onLogout in login-flow mode.
     */
    private boolean mTpConnected = false;
    /**
     * Read for the broker id. It is reassigned to ACCInfo.getInstance() before several reads so
     * the current singleton is used.
     */
    private ACCInfo accInfo;
    /**
     * Last login result, written by loginHelper.onResultReceived and read by getLoginResult.
     * clearLoginData and setLoginDone(false) set it back to null.
     */
    private Object loginData;
    /**
     * Preferred over mRefreshListener: on login-done code 6 only one of the two is called.
     */
    private LoginRefresher mRefresher;
    /**
     * The activity cast to IFunction, or null when that cast fails in setActivity. Many callers
     * use it without a check.
     */
    private IFunction mFunction;
    /**
     * Exit confirmation built in mUiHandler case 3. It is kept so that a repeat request arriving
     * while it is showing is dropped.
     */
    private Dialog mExitDialog;
    /**
     * When null, checkAccounts computes CommonInfo.useProxy itself; when set, only its
     * onAccountChanged runs.
     */
    private AccountCallback accountCallback;
    private AccountsObject mAccountsObject;
    /**
     * Bound to the main looper, so work posted from network threads runs on the UI thread. Message
     * 2 opens the HTML page for the account object filled by onDataReceived. Message 3 shows a
     * confirmation whose only action ends the app, with msg.obj as its text. Other codes are
     * ignored.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The current user goes into the Config bundle so the opened page can reach the
                // account it shows.
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowHtmlPage");
                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                    bundle.putBundle("Config", config);
                    TPLibAdapter.this.mFunction.loadState(bundle);
                    break;


                case 3:
                    // The message can arrive after the activity is gone or finishing, so a dialog
                    // is only built for a live activity.
                    if (TPLibAdapter.this.mActivity == null) {
                        return;
                    }

                    if (TPLibAdapter.this.mActivity.isFinishing()) {
                        return;
                    }

                    // Only one exit dialog at a time. Once connectServer's retries run out, every
                    // further failure on p posts another message 3, and those repeats end here.
                    if (TPLibAdapter.this.mExitDialog != null && TPLibAdapter.this.mExitDialog.isShowing()) {
                        return;
                    }

                    // msg.obj must be the text String. Confirming calls exitApp, which ends the
                    // process.
                    TPLibAdapter.this.mExitDialog = DialogHelper.createConfirm(TPLibAdapter.this.mActivity, (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TPLibAdapter.this.exitApp();
                        }
                    }, false);
                    TPLibAdapter.this.mExitDialog.show();
                    break;
            }
        }
    };

    /**
     * Status sink that setAccountNumber gives to FileUpdater. It turns updater codes into
     * loginHelper.sendMessage codes: 0 to 3, 1 to 1, 2 to 4 with the DATA_LOAD text, 3 to 5;
     * unknown codes are dropped. loginHelper.sendMessage ignores codes 1 to 3, so only updater
     * code 2 (progress started) and code 3 (progress stopped) have any effect.
     */
    public FileUpdater.StatusCallback loginUiCallback = new FileUpdater.StatusCallback() {
        private void postStatus(int what, Object obj) {
            // Message.obtain takes a Message from the platform's recycled pool rather than
            // allocating one.
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;
            TPLibAdapter.this.loginHelper.sendMessage(message);
        }

        @Override
        public void sendMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    postStatus(3, (String) msg.obj);
                    break;

                case 1:
                    postStatus(1, (String) msg.obj);
                    break;

                case 2:
                    ACCInfo.getInstance();
                    postStatus(4, ACCInfo.getMessage("DATA_LOAD"));
                    break;

                case 3:
                    postStatus(5, null);
                    break;

            }

        }
    };
    /**
     * HTTP and file-query transport installed into FlowManager by setAccountNumber and
     * startLogin.
     */
    public NetworkUtils.NetworkApi requestCallback = new NetworkUtils.NetworkApi() {
        @Override
        public void setResultCallback(NetworkUtils.ResultCallback receiver) {
            TPLibAdapter.this.mFileReceiver = receiver;
        }

        // Uses a fixed timeout of 30000 through requestServerWithTimeout.
        @Override
        public void requestServer(String url, boolean post, NetworkUtils.LoginCallback callback) {
            requestServerWithTimeout(url, post, 30000, callback);
        }

        @Override
        public void requestServerWithTimeout(String url, boolean post, int timeout, final NetworkUtils.LoginCallback callback) {
            // POST and GET differ only in the flags and resultType fields set below. The rest of
            // the request is shared.
            HttpRequest request = new HttpRequest();
            request.url = url;
            if (post) {
                request.flags = 1;
                request.resultType = 3;
            } else {
                request.flags = 0;
                request.resultType = 2;
            }
            request.userAgent = CommonInfo.getUserAgent();
            // Only the connect timeout takes the caller's value.
            request.connectTimeout = timeout;
            // A null caller callback means the reply is read and then ignored, both on success and
            // on failure.
            request.callback = new Callback() {
                @Override
                public void callback(Reply reply) {
                    if (callback != null) {
                        callback.onSuccess(reply.detail, reply.payload);
                    }
                }

                @Override
                public void exception(int code, String message) {
                    if (callback != null) {
                        // The numeric failure code is passed as its decimal string, for example
                        // 404 becomes "404".
                        callback.onFailure(Integer.toString(code), message);
                    }
                }
            };
            // Runs on the shared pool, so this method returns before any reply arrives.
            ThreadPool.execute(new OkHttpGetTask(request));
        }

        @Override
        public void requestFile(String name, String status, String version, String data) {
            // The reply goes to fileListener, which forwards the parsed file to the receiver set
            // through setResultCallback.
            PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildFileDownload(name, status, version, data), TPLibAdapter.this.fileListener);
        }
    };
    private Listener fileListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse msg) {
            // Either code being nonzero counts as failure. There is no retry: the timeout text is
            // shown and the whole process ends.
            if ((msg.errorCode != 0) || (msg.resultCode != 0)) {
                ToastUtil.show(TPLibAdapter.this.mActivity, TPLibAdapter.this.properties.getProperty("GetFileTimeout"));
                TPLibAdapter.this.exitApp(); //更新超時，無法進行登入
            } else {
                // The raw reply is split into NAME, STATUS, VERSION and DATA, which reach the
                // receiver in that order.
                Bundle values = ParserTelegram.parsePacketHeader(msg.rawData);
                String token = values.getString("NAME");

                if (TPLibAdapter.this.mFileReceiver != null) {
                    TPLibAdapter.this.mFileReceiver.onResult(token, values.getByte("STATUS"), values.getByteArray("VERSION"), values.getByteArray("DATA"));
                }
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(TPLibAdapter.this.mActivity, TPLibAdapter.this.properties.getProperty("GetFileTimeout"));
            TPLibAdapter.this.exitApp();
        }
    };

    /**
     * Builds with no activity. The helpers then receive a null activity, and setActivity has to
     * supply one later.
     */
    private TPLibAdapter() {
        this((Activity) null);
    }

    /**
     * Instance field initialisers, loginHelper and loginCallback included, have already run when
     * this body starts. setActivity is called before mCertHandler exists, so its loadDefaultCode
     * step is skipped on this path. CertActiveHandler, OrderRouter and the message lookup all get
     * the constructor's activity, which may be null.
     */
    private TPLibAdapter(Activity activity) {

        if (activity != null) {
            this.setActivity(activity);
        }

        this.mCertHandler = new CertActiveHandler(activity, this);
        this.mAccountHelper = new OrderRouter(activity);
        this.properties = AppConfigHelper.getMessages(activity);
        this.accInfo = ACCInfo.getInstance();
        NetworkManager manager = NetworkManager.getInstance();
        // Every header table from the TP connection is passed to the certificate handler.
        manager.setTpListener(new HeaderListener() {
            @Override
            public void onHeaders(Hashtable<String, String> headers) {
                TPLibAdapter.this.mCertHandler.onServerMessage(headers);
            }
        });
        // Whenever connection p reports count 0 (connected), the IP servers are re-announced
        // through initServerIps. Other names and counts are ignored.
        manager.addNetworkListener("TPLibAdapter", new MessageListener() {
            @Override
            public void onMessage(Record rec) {
                if (rec.name.equals("p")) {
                    switch (rec.count) {
                        case 0:
                            TPLibAdapter.this.initServerIps();
                            break;
                    }
                }
            }
        });
        // Trade requests take the region string as their app name.
        TradeRequestBuilder.setAppName(CommonInfo.getRegion());
    }

    /**
     * Resets the user group and the TP parameters singletons, which drops the logged-in users and
     * login parameters.
     */
    public void clearUserData() {
        UserGroup.resetInstance();
        TPParameters.reset();
    }

    /**
     * None of the four parameters is read. The id, password and key come from the current user,
     * and the broker id from ACCInfo. For one broker id the certificate handler's enabled flag is
     * cleared before the download request.
     */
    public void requestCertificate(final String User_identity, final String PIN, final String suBroker_id, final String TP_HOST) {
        DebugLog.log("TPLIB getCA(String id, String pw, String KEY, String pid) 1234");
        if (this.accInfo.getBrokerId().equals("SKIS")) {
            getSecurityHelper().enabled = false;
        }
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        getSecurityHelper().requestCertDownload(this, user.getDecodedId(), user.getMp(), user.getKey(), ACCInfo.getInstance().getBrokerId());
    }

    /**
     * Finishes the activity and then ends the process with status 0, so nothing after this call
     * runs. mActivity must be non-null.
     */
    public void exitApp() {
        this.mActivity.finish();
        System.exit(0);
    }

    /**
     * Acts only when a display name is set, and uses it as the server address. sendData always
     * goes out. The IPB packet goes out only when NetworkManager already has IP servers and the
     * stock service's broker code is not one excluded value.
     */
    public void initServerIps() {
        String serverIp = this.accInfo.getDisplayName();
        if ((serverIp != null) && (serverIp.length() > 0)) {
            NetworkManager qm = NetworkManager.getInstance();
            qm.sendData(this.accInfo.getBrokerId(), serverIp, 1);
            if ((qm.hasIpServers()) && (!PluginRegistry.stockService.getBrokerCode().equals("CBS")))
                qm.sendPacket(this.accInfo.getBrokerId(), serverIp, "IPB", 1);
        }
    }

    /**
     * Certificate-library errors are not acted on here.
     */
    @Override
    public void onError(String tp) {
    }

    /**
     * Processed-command notices are not acted on here.
     */
    @Override
    public void onCommandProcessed(String command, String params) {
    }

    /**
     * The progress stops for every reply. Only a reply with both codes 0 and function id W1234 or
     * W1111 fills the account object and opens the page through message 2. The object must be a
     * TPTelegramData, or the cast throws.
     */
    @Override
    public void onDataReceived(json.parser.ResponseParser o) {
        this.mFunction.onStop2();

        TPTelegramData tf = (TPTelegramData) o;
        if ((tf.peterCode == 0) && (tf.gatewayCode == 0) && ((tf.funcID.equals("W1234")) || (tf.funcID.equals("W1111")))) {
            AccountsObject tp = (AccountsObject) tf.tp;

            String css = tp.getCss();

            // An empty css name falls back to ACCOUNTS.css, otherwise ".css" is appended, so
            // "BLUE" becomes "BLUE.css". A null name fails the empty test and becomes "null.css".
            if ("".equals(css))
                css = "ACCOUNTS.css";
            else {
                css = new StringBuilder().append(css).append(".css").toString();
            }

            // The reply's html, css and cap are copied onto the shared AccountsObject from
            // UserGroup, which the HTML page shows (as AccountDialog does for 100194).
            this.mAccountsObject = UserGroup.getInstance().getACO();
            this.mAccountsObject.setHtml(tp.getHtml());
            this.mAccountsObject.setCss(css);
            this.mAccountsObject.setCap(tp.getCap());
            this.mUiHandler.sendEmptyMessage(2);
        }
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    /**
     * None of the three arguments is read: the request is published for the current user and the
     * broker id from ACCInfo. loginHelper.showCertificateDialog also ends up here.
     */
    @Override
    public void onResponse(String User_identity, String Broker_id, String PIN) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        getSecurityHelper().publishCertRequest(user.getDecodedId(), user.getMp(), ACCInfo.getInstance().getBrokerId());
    }

    @Override
    public void onData(Object rt) {
        // Only a LoginHost activity that receives an ActionListener installs it. Any other pairing
        // is dropped.
        if ((this.mActivity instanceof LoginHost) && (rt instanceof ActionListener))
            ((LoginHost) this.mActivity).setListener((ActionListener) rt);
    }

    /**
     * Checked in order: the explicit field, then the LoginHost's auth order, then the activity
     * itself if it implements the callback. If none applies the result is null.
     */
    public ICAOrder.OrderCallback getOrderCallback() {
        if (this.orderCallback != null)
            return this.orderCallback;

        if (((this.mActivity instanceof LoginHost)) && (((LoginHost) this.mActivity).getAuthOrder() != null))
            return ((LoginHost) this.mActivity).getAuthOrder();

        if ((this.mActivity instanceof ICAOrder.OrderCallback))
            return (ICAOrder.OrderCallback) this.mActivity;
        else
            return null;
    }

    @Override
    public void onSubCommand(String funcId, String appCode) {
        // appCode is not used. funcId is opened as a service URL, and the progress starts.
        openUrl(funcId, true);
    }

    /**
     * Same order of checks as getOrderCallback, using the host's order option instead of its auth
     * order.
     */
    public ICAOrder.StatusCallback getAltOrderCallback() {
        if (this.altOrderCallback != null)
            return this.altOrderCallback;

        if (((this.mActivity instanceof LoginHost)) && (((LoginHost) this.mActivity).getOrderOption() != null))
            return ((LoginHost) this.mActivity).getOrderOption();

        if ((this.mActivity instanceof ICAOrder.StatusCallback))
            return (ICAOrder.StatusCallback) this.mActivity;
        else {
            return null;
        }
    }

    public OrderRouter getAccountHelper() {
        return this.mAccountHelper;
    }

    public IFunction getFunction() {
        return this.mFunction;
    }

    /**
     * Looks up propId in the broker's main config through loadMainConfig on every call and splits
     * the value at commas, so "A,B,C" gives three entries. An empty key, or a missing or empty
     * value, returns null.
     */
    public Object getPropertyArray(String propId) {
        if (TextUtils.isEmpty(propId))
            return null;
        String str = AppConfigHelper.loadMainConfig(this.mActivity, ACCInfo.getInstance().getBrokerId()).getProperty(propId);
        if (!TextUtils.isEmpty(str)) return str.split(",");
        return null;
    }

    /**
     * Same lookup as getPropertyArray, but the raw string is returned. An empty string stands for
     * both an empty key and a missing value.
     */
    public String getPropertyValue(String property) {
        if (TextUtils.isEmpty(property))
            return "";
        String str = AppConfigHelper.loadMainConfig(this.mActivity, ACCInfo.getInstance().getBrokerId()).getProperty(property);
        if (!TextUtils.isEmpty(str)) return str;
        return "";
    }

    public CertActiveHandler getSecurityHelper() {
        return this.mCertHandler;
    }

    /**
     * Null or empty does nothing. Otherwise the function prefix is stripped, the URL goes to
     * telegramSender, and the progress starts when launched is true. telegramSender must already
     * have been built by setActivity.
     */
    public void openUrl(String serviceUrl, boolean launched) {
        if ((serviceUrl == null) || (serviceUrl.equals("")))
            return;

        serviceUrl = AccountFilterHelper.stripFunctionPrefix(serviceUrl);

        this.telegramSender.onResult(this, serviceUrl);

        if (launched)
            this.mFunction.start2();
    }

    /**
     * Same order of checks as getOrderCallback: explicit field, then the LoginHost's action, then
     * the activity itself, otherwise null.
     */
    public TPLoginAction getLoginAction() {
        if (this.loginAction != null)
            return this.loginAction;

        if (((this.mActivity instanceof LoginHost)) && (((LoginHost) this.mActivity).getLoginAction() != null))
            return ((LoginHost) this.mActivity).getLoginAction();

        if ((this.mActivity instanceof TPLoginAction)) {
            return (TPLoginAction) this.mActivity;
        } else
            return null;
    }

    public ITPLoginHelper getLoginHelper() {
        return this.loginHelper;
    }

    /**
     * context is not used. The result is false whenever there is no login action.
     */
    public boolean tryLoginAction(final Context context, final LoginController controller) {
        if (getLoginAction() != null) {
            return getLoginAction().handleLoginRequest(controller);
        }
        return false;
    }

    public boolean handleLoginMessage(Message msg, Object user) {
        if (getLoginAction() != null) {
            return getLoginAction().onLoginMessage(msg, user);
        }
        return false;
    }

    /**
     * The host may build its own callback. When the activity is not a LoginHost, or the host
     * returns null, a ChangePasswordHelper is built instead, so the result is never null.
     */
    public TPLoginCallback createLoginCallback(final ITPLoginHelper helper, final TPLoginInfo info, final UserInfo user, final FingerprintAuthenticator authenticator) {
        TPLoginCallback loginCallback = null;
        if (this.mActivity instanceof LoginHost) {
            loginCallback = ((LoginHost) this.mActivity).createLoginHelper(helper, info, user, authenticator);
        }
        if (loginCallback == null) {
            loginCallback = new ChangePasswordHelper(helper, info, user, authenticator);
        }
        return loginCallback;
    }

    /**
     * SN is "G:" followed by the broker id and the session id, so broker AB with session 42 gives
     * "G:AB42". TimeMargin is NetworkManager's server time offset. The server-back URL is set only
     * outside login-flow mode, and only when it is non-null.
     */
    public void startLogin(int fullLogin, String url) {
        TPLoginInfo info = new TPLoginInfo();
        info.SN = new StringBuilder().append("G:").append(this.accInfo.getBrokerId()).append(CommonInfo.getSessionId()).toString();
        info.TimeMargin = NetworkManager.getInstance().serverTimeDiff;
        info.PhoneModel = DeviceConfig.deviceModel;
        info.PhoneIMEI = DeviceConfig.deviceImei;
        if ((!ACCInfo.getInstance().isLoginFlowMode()) && (url != null)) {
            info.GetServerBackString = url;
        }
        TPLogin login = new TPLogin(this.loginHelper, info, this.loginCallback);
        // 0 restarts the flow at step 0 and 1 at step 8. Any other value builds the TPLogin but
        // calls neither restart.
        if (fullLogin == 0) {
            login.restartFlow(0);
        } else if (1 == fullLogin) {
            login.restartFlow(8);
        }
    }

    /**
     * loadDefaultCode runs only while no activity has been set and the certificate handler already
     * exists. A non-IFunction activity makes mFunction null but keeps the earlier telegramSender.
     */
    public void setActivity(Activity activity) {
        if ((this.mActivity == null) && (this.mCertHandler != null)) {
            this.mCertHandler.loadDefaultCode(activity);
        }
        this.mActivity = activity;
        try {
            this.mFunction = ((IFunction) activity);
            this.telegramSender = new AccountHelper2(this.mFunction);
        } catch (ClassCastException e) {
            this.mFunction = null;
        }
    }

    public void setUiHandlerCallback(RefreshListener listener) {
        this.mRefreshListener = listener;
    }

    public void setAccountCallback(AccountCallback accountCallback2) {
        this.accountCallback = accountCallback2;
    }

    /**
     * Writes into the config object that loadMainConfig returns for the current broker.
     * saveCredentials calls it with the id as key and the password as value.
     */
    public void setPropertyValue(String property, String value) {
        AppConfigHelper.loadMainConfig(this.mActivity, ACCInfo.getInstance().getBrokerId()).setProperty(property, value);
    }

    public void setRefresher(LoginRefresher refresher) {
        this.mRefresher = refresher;
    }

    /**
     * Lets the next connection of p be reported again by connectServer's listener.
     */
    public void resetReconnect() {
        this.mTpConnected = false;
    }

    /**
     * True when the broker's main config holds the key, even with an empty value.
     */
    @Override
    public boolean isValid(String type) {
        return AppConfigHelper.loadMainConfig(this.mActivity, ACCInfo.getInstance().getBrokerId()).containsKey(type);
    }

    /**
     * An empty or missing config value yields defaultValue.
     */
    @Override
    public String buildMessage(String property, String defaultValue) {
        String value = getPropertyValue(property);
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    /**
     * Posts to the UI thread, so network callbacks can call it. mActivity must be set.
     */
    private void showMessage(final String pMessage) {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createAlert(TPLibAdapter.this.mActivity, pMessage).show();
            }
        });
    }

    /**
     * Fingerprint and biometric adapter that startLogin passes to each TPLogin. Most methods pass
     * straight through to the static FingerprintHelper and BiometricHelper state. The shared inner
     * callback turns helper outcomes into mAuthCallback calls: success to onSuccess, failure to
     * onCancel, error to onError.
     */
    public FingerprintAuthenticator loginCallback = new FingerprintAuthenticator() {
        FingerprintHelper.FingerprintCallback callback = new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onSuccess() {
                if (TPLibAdapter.this.mAuthCallback != null)
                    TPLibAdapter.this.mAuthCallback.onSuccess();
            }

            @Override
            public void onFailed() {
                if (TPLibAdapter.this.mAuthCallback != null)
                    TPLibAdapter.this.mAuthCallback.onCancel();
            }

            @Override
            public void onError() {
                if (TPLibAdapter.this.mAuthCallback != null)
                    TPLibAdapter.this.mAuthCallback.onError();
            }
        };

        /** Set when no login code is stored for the current id: nothing to unlock then. */
        private boolean noStoredCredentials;

        @Override
        public boolean isAvailable() {
            // Needs stored credentials for the current id, plus either biometric support or a
            // usable fingerprint helper.
            return !this.noStoredCredentials && (BiometricHelper.biometricSupported || FingerprintHelper.isUsable());
        }

        @Override
        public void init(Context context) {
            // Each helper is set up only when enabled for the broker and on API level 23 or
            // higher, the first level with the platform fingerprint API.
            if ((ACCInfo.getInstance().isBiometricEnabled()) && (Build.VERSION.SDK_INT >= 23))
                BiometricHelper.init(context);
            if ((ACCInfo.getInstance().isFingerprintEnabled()) && (Build.VERSION.SDK_INT >= 23))
                FingerprintHelper.init(context);
        }

        @Override
        public void cancel() {
            FingerprintHelper.restartListening();
        }

        @Override
        public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
            FingerprintHelper.authenticate2(cryptoObject);
        }

        @Override
        public void showDialog(Dialog dialog) {
            FingerprintHelper.showDialog(dialog);
        }

        @Override
        public boolean isSupported() {
            // Reports FingerprintHelper.lockedOut, the same flag that setSecure writes.
            return FingerprintHelper.lockedOut;
        }

        @Override
        public boolean isEnrolled() {
            return (BiometricHelper.biometricSupported) || (FingerprintHelper.available);
        }

        @Override
        public boolean verifyCredentials(String title, String negativeText) {
            // Only builds the prompt info and returns true when biometrics are supported. The
            // prompt itself is requested later through attach.
            if (BiometricHelper.biometricSupported) {
                BiometricHelper.buildPromptInfo(title, negativeText);
                return true;
            }
            return false;
        }

        @Override
        public void release() {
            FingerprintHelper.createCallback();
        }

        @Override
        public void setCallback(AuthCallback authCallback) {
            // Both helpers get the same inner callback, so outcomes from either one reach this
            // single mAuthCallback.
            TPLibAdapter.this.mAuthCallback = authCallback;
            FingerprintHelper.setCallback(this.callback);
            BiometricHelper.setCallback(this.callback);
        }

        @Override
        public boolean isListening() {
            return FingerprintHelper.isListening();
        }

        @Override
        public void start() {
            FingerprintHelper.startListening();
        }

        @Override
        public void stop() {
            FingerprintHelper.cancel();
        }

        @Override
        public void attach(FragmentActivity activity) {
            BiometricHelper.requestAuthentication(activity);
        }

        @Override
        public void setSecure(boolean secure) {
            FingerprintHelper.lockedOut = secure;
        }

        @Override
        public void setEnabled(boolean enabled) {
            FingerprintHelper.setListening(enabled);
        }

        @Override
        public boolean isEnabled() {
            // Same value as isListening.
            return FingerprintHelper.isListening();
        }

        @Override
        public void setFailed(boolean failed) {
            // The login the fingerprint guarded was refused: stop listening and report it.
            if (failed) {
                FingerprintHelper.cancel();
                if (TPLibAdapter.this.mAuthCallback != null)
                    TPLibAdapter.this.mAuthCallback.onError();
            }
        }

        @Override
        public void setNoStoredCredentials(boolean none) {
            this.noStoredCredentials = none;
        }
    };

    /**
     * Lets a caller take over checkAccounts: when one is set, the useProxy computation is skipped.
     */
    public interface AccountCallback {
        public abstract void onAccountChanged();
    }

    /**
     * Refresh hook for login-done code 6, called instead of mRefreshListener when set.
     */
    public interface LoginRefresher {
        public abstract void refresh();
    }

    /**
     * Posted to the UI thread by handleNotification. It opens the host's custom TP login page with
     * the host's bundle as Config.
     */
    class CustomLoginRunnable implements Runnable {
        Bundle args;

        public CustomLoginRunnable(Bundle bundle) {
            this.args = bundle;
        }

        @Override
        public void run() {
            new Bundle();
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "CustomTpLogin");
            // Back is written into the bundle the host returned, so that bundle itself is changed.
            this.args.putBoolean("Back", false);
            bundle.putBundle("Config", this.args);
            TPLibAdapter.this.mFunction.loadState(bundle);
        }
    }

    /**
     * The ITPLoginHelper given to every TPLogin built here. It gives the login library access to
     * server lookup, sockets, dialogs, telegram sending and navigation. Calls go on to the
     * adapter, NetworkManager, FlowManager, the login action or the current LoginHost, and several
     * hooks are empty.
     */
    public ITPLoginHelper loginHelper = new ITPLoginHelper() {
        // Set while TPLogin shows the server's notice: the login dialog waits for it.
        private boolean busy;

        @Override
        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        @Override
        public boolean isLoginSuspended() {
            return busy;
        }

        // The server asked for the secure protocol (TPLogin sets it): the flow starts again.
        @Override
        public void retryGetServerBack(String serverToken) {
            // serverToken is not passed on. startLogin(0, null) builds a new TPLogin from step 0
            // with no server-back URL.
            TPLibAdapter.this.startLogin(0, null);
        }

        // A build the broker does not support may not log in from a rooted device.
        @Override
        public boolean isRestricted() {
            return FlowManager.isDeviceRooted();
        }

        @Override
        public void setProdID(String prodID) {
            ACCInfo.getInstance().setTPProdID(prodID);
        }

        // The host's custom login page logs in by itself; otherwise TPLogin opens its dialog.
        @Override
        public boolean tryAutoLogin(int loginMode, TPLogin tpLogin, FingerprintAuthenticator authenticator) {
            // loginMode, tpLogin and authenticator are not read. The answer comes from isAutoLogin
            // alone.
            return isAutoLogin();
        }

        // Notices the TP parameters hold for after the login.
        @Override
        public void processPendingItems() {
            TPLibAdapter.this.showMessage(TPParameters.getInstance().getPendingItems());
        }

        // The icon of the login dialogs: an alert for error codes (200001), else an info sign.
        @Override
        public int getErrorMessageResId(int code) {
            return code == 200001 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info;
        }

        @Override
        public boolean processTelegram(TPTelegramData telegramData) {
            // false when there is no login action, as in handleTelegram.
            return handleTelegram(telegramData);
        }

        @Override
        public void setLoginUser(UserInfo userInfo) {
            setUserInfo(userInfo);
        }

        @Override
        public void setLoginTarget(String id) {
            // The looked-up user, possibly null, goes to the login action's onLoginSuccess.
            setUserInfo(UserGroup.getInstance().findUserById(id));
        }

        @Override
        public void setLoginTarget(String[] ids) {
            // Only the first id is used. A null or empty array looks up the empty string.
            setLoginTarget(ids != null && ids.length > 0 ? ids[0] : "");
        }

        @Override
        public void setLoginTarget(UserInfo userInfo) {
            setUserInfo(userInfo);
        }

        // The login reply is handled: the progress of the login closes.
        @Override
        public void onTelegramHandled() {
            hideLoginProgress();
        }

        // Messages reaching a host that is closing are dropped.
        @Override
        public boolean interceptMessage(Message message, String statusMessage) {
            return TPLibAdapter.this.mActivity == null || TPLibAdapter.this.mActivity.isFinishing();
        }

        // Nothing here reads it: the session's own auto-logout settings apply.
        @Override
        public void setAutoLogout(boolean autoLogout) {
        }

        // The login step is over (LoginController, 3 s after a login with no login page to show):
        // its progress goes; the trade session stays.
        @Override
        public void cancelLogin() {
            hideLoginProgress();
        }

        // The result of the last login is forgotten (the broker changes); the app session's ID (CommonInfo.token, set by
        // LoginManager and saveLoginId, the key of the saved watch-list groups) stays while that session runs on.
        @Override
        public void clearLoginData() {
            TPLibAdapter.this.loginData = null;
        }

        @Override
        public boolean isProgressShowing() {
            // false while no IFunction activity is set.
            return TPLibAdapter.this.mFunction != null && TPLibAdapter.this.mFunction.isLoading();
        }

        // A new login starts: the result of the last one is dropped.
        @Override
        public void setLoginDone(boolean done) {
            // done true leaves the stored result untouched.
            if (!done) {
                TPLibAdapter.this.loginData = null;
            }
        }

        @Override
        public void showLoginMessage(String message) {
            // Shown in the same alert that showInfo and setStatusText use.
            TPLibAdapter.this.showMessage(message);
        }

        @Override
        public void showInfo(String message) {
            TPLibAdapter.this.showMessage(message);
        }

        @Override
        public void setDisplayName(String name) {
            // Ignored while no IFunction activity is set.
            if (TPLibAdapter.this.mFunction != null)
                TPLibAdapter.this.mFunction.setTitle(name);
        }

        @Override
        public void switchPage(String page, Object data, Object extra) {
            // Only the page name is used. requestLoginPermissions opens the account editor for its
            // two editor names and ignores every other name.
            requestLoginPermissions(page, null, null);
        }

        @Override
        public void startCaDownload(String id, String mp, String serviceId) {
            // Takes the CA type from ACCInfo in the slot where requestCertificate passes the
            // broker id.
            TPLibAdapter.this.mCertHandler.requestCertDownload(TPLibAdapter.this, id, mp, serviceId, ACCInfo.getInstance().getCAType());
        }

        // The first-login certificate step runs for the brokers whose host asks for it.
        @Override
        public boolean isFirstLoginEnabled() {
            return TPLibAdapter.this.mActivity instanceof LoginHost && ((LoginHost) TPLibAdapter.this.mActivity).isEnabledFlag();
        }

        // Failed connects on p since the last success. It is shared by every listener that
        // connectServer creates and goes back to 0 only on a connection.
        private int reconnectCount;


        @Override
        public void handleServerResponse(TelegramListener listener, int status, String lastTime, String gstks, String tpid) {
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::sendSysLoginCommand(").append(listener).append(")").toString());
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::type=").append(status).toString());
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::gsn=").append(lastTime).toString());
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::gstks=").append(gstks).toString());
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::tpid=").append(tpid).toString());

            // Only for one app version, and only when the server returned a TP id. A login command
            // carrying the saved ID, GSN, GSTKS, TP id and network type is sent, and its reply is
            // not acted on.
            if ((CommonInfo.appVersion.equals("CHT")) && (tpid != null)) {
                Bundle register = new Bundle();
                Bundle info = new Bundle();

                info.putString("ID", CommonInfo.token);
                info.putString("GSN", lastTime);
                info.putString("GSTKS", gstks);
                info.putString("TPID", tpid);
                info.putString("NETWORK_TYPE_NAME", NetworkUtils.getNetworkTypeName(TPLibAdapter.this.mActivity, register));
                PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildLoginCommand(TPLibAdapter.this.mActivity, info), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse msg) {
                        int gatewayCode = msg.errorCode;
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });
            }
        }

        @Override
        public boolean verifyCertificate(UserInfo tokenId, KeyRecord dn, ICACallBack.CAType caType, String code, int mode) {
            // Certificates are never reported as verified here.
            return false;
        }

        @Override
        public long getLoginTime() {
            // Server time as seen from the device: the device clock plus NetworkManager's offset.
            // A device clock of 1000000 ms and an offset of -2000 give 998000.
            NetworkManager qm = NetworkManager.getInstance();
            DebugLog.log("getServerTime() == " + (System.currentTimeMillis() + qm.getServerTimeDiff()));
            return System.currentTimeMillis() + qm.getServerTimeDiff();
        }

        @Override
        public void finishLoginFlow() {
            // Sets login type 6. isNetworkAvailable tests for type 5.
            FlowManager.getInstance().setLoginType(6);
        }

        @Override
        public String getAccountNumber() {
            // The account number is the app-session ID in CommonInfo.token, the value saveLoginId
            // writes.
            return CommonInfo.token;
        }

        @Override
        public void saveLoginId(String id) {
            CommonInfo.token = id;
        }

        @Override
        public void hideLoginProgress() {
            if (TPLibAdapter.this.mFunction != null)
                TPLibAdapter.this.mFunction.dismissProgress();
        }

        @Override
        public void addGroupServerIP(String group, String ip) {
            // Adds the IP to the named group in NetworkManager.
            NetworkManager.getInstance().addServerIp(group, ip);
        }

        @Override
        public void addServerIP(String ip) {
            // Plain server IPs join group p, the host that connectServer connects.
            NetworkManager.getInstance().addServerIp("p", ip);
        }

        @Override
        public void setProxyIPs(String[] proxyIPs) {
            // Replaces the proxy group with a copy of the array. proxyIPs must be non-null.
            NetworkManager.getInstance().putServerIps("proxy", new ArrayList<String>(java.util.Arrays.asList(proxyIPs)));
        }

        @Override
        public void showAlert(final String title, final String message) {
            // A platform AlertDialog with one button whose text comes from the OK message. It is
            // built on the UI thread, so other threads can call this.
            TPLibAdapter.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(TPLibAdapter.this.mActivity).setTitle(title).setMessage(message)
                            .setPositiveButton(ACCInfo.getMessage("OK"), null).show();
                }
            });
        }

        @Override
        public void showCertificateDialog(String title, String content, String caType) {
            // onResponse ignores all three values and publishes the certificate request for the
            // current user.
            TPLibAdapter.this.onResponse(title, content, caType);
        }

        @Override
        public String formatMessage(String property, String message) {
            // An empty property returns message as it is.
            if (TextUtils.isEmpty(property))
                return message;

            // If the broker config has the property and its comma list has a non-empty first
            // entry, that entry replaces message. A value of "Hi,There" returns "Hi". Otherwise
            // message comes back unchanged.
            if (checkAccountFormat(property)) {
                String[] values = (String[]) getCachedData(property);
                if ((values != null) && (values.length != 0)) {
                    if (!TextUtils.isEmpty(values[0])) {
                        message = values[0];
                    }
                }
            }
            return message;
        }

        @Override
        public String getCurrentMessage() {
            // Returns the app version string.
            return CommonInfo.appVersion;
        }

        @Override
        public void onLogout() {
            // Only in login-flow mode is the TP server removed and the connected flag cleared, so
            // that the next connectServer reports again.
            if (ACCInfo.getInstance().isLoginFlowMode()) {
                TPLibAdapter.this.mTpConnected = false;
                NetworkManager.getInstance().removeTpServer();
            }
        }

        @Override
        public void showStatus(String time) {
            // time is not used. The progress starts when an IFunction activity exists.
            if (TPLibAdapter.this.mFunction != null)
                TPLibAdapter.this.mFunction.start2();
        }

        @Override
        public void release() {
            if (TPLibAdapter.this.mFunction != null) {
                TPLibAdapter.this.mFunction.onStop2();
            }
        }

        @Override
        public boolean isSessionValid() {
            return CarrierSession.isKnownCarrier();
        }

        @Override
        public boolean isLoginInProgress() {
            // Always true.
            return true;
        }

        @Override
        public void closeApp() {
            TPLibAdapter.this.exitApp();
        }

        @Override
        public void onActionResult(int status, TPLoginAction.Status actionStatus, Object result) {
            // Nothing happens without a login action. loginCallbackFinish goes to onLoginResult,
            // and every other status, loginCallback included, goes to onLoginStatus.
            if (getLoginAction() != null) {
                TPLoginAction action = getLoginAction();
                switch (actionStatus) {
                    case loginCallbackFinish:
                        action.onLoginResult(status, result);
                        break;
                    case loginCallback:
                    default:
                        action.onLoginStatus(status, actionStatus, result);
                        break;
                }
            }
        }

        @Override
        public boolean handleCertificateStatus(ICAOrder.Status status, Object result) {
            if (getLoginAction() != null) {
                return getLoginAction().onCaStatus(status, result);
            }
            return false;
        }

        @Override
        public boolean handleTelegram(TPTelegramData data) {
            // false when no login action exists.
            return getLoginAction() != null && getLoginAction().checkTelegram(data);
        }

        @Override
        public void setStatusText(String time) {
            // time is shown as an alert on the UI thread.
            TPLibAdapter.this.showMessage(time);
        }

        @Override
        public boolean checkAccountFormat(String tradeInfo) {
            // Tests only whether the broker's main config contains the key.
            return TPLibAdapter.this.isValid(tradeInfo);
        }

        @Override
        public void setLoginMessage(String msg) {

        }




        @Override
        public void setAccountAndId(final String action, final String message) {
            // action must be non-null. DIALOG_EXIT shows a confirmation that ends the app, and any
            // other action shows message as a plain alert.
            TPLibAdapter.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("DIALOG_EXIT"))
                        DialogHelper.createConfirm(TPLibAdapter.this.mActivity, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TPLibAdapter.this.exitApp();
                            }
                        }, false).show();
                    else
                        TPLibAdapter.this.showMessage(message);
                }
            });
        }

        @Override
        public void refreshUi() {
        }



        @Override
        public boolean isAutoLogin() {
            // True only when the host has stored the CustomTpLogin flag and the current fragment
            // is Flagged and reports itself flagged. In that case mFunction must be set.
            DebugLog.log("TPLibAdapter:ITPLoginHelper:sendSecuritiesLoginTelegram()");
            if ((TPLibAdapter.this.mActivity instanceof LoginHost))
                if (((LoginHost) TPLibAdapter.this.mActivity).isStored("CustomTpLogin")) {
                    Fragment tail = TPLibAdapter.this.mFunction.getCurrentFragment();
                    if ((tail instanceof Flagged)) {
                        return ((Flagged) tail).isFlagged();
                    }
                }
            return false;
        }

        @Override
        public void showMessageDialog(String message, DialogInterface.OnDismissListener dismissListener) {
        }

        @Override
        public TPLoginCallback createLoginTask(TPLoginInfo pLoginInfo, UserInfo pUser, FingerprintAuthenticator pAuthenticator) {
            // Built through createLoginCallback, so the host may supply it and a
            // ChangePasswordHelper is the fallback.
            return TPLibAdapter.this.createLoginCallback(this, pLoginInfo, pUser, pAuthenticator);
        }

        @Override
        public TPLoginDialog createLoginDialog(LoginStateListener listener, ITPNotification loginNotification, FingerprintAuthenticator authenticator) {
            // Fills the same SN as startLogin, but TimeMargin comes from CommonInfo.lastUpdate and
            // no server-back URL is set.
            TPLoginInfo info = new TPLoginInfo();
            info.SN = new StringBuilder().append("G:").append(ACCInfo.getInstance().getBrokerId()).append(CommonInfo.getSessionId()).toString();
            info.TimeMargin = CommonInfo.lastUpdate;
            info.PhoneModel = DeviceConfig.deviceModel;
            info.PhoneIMEI = DeviceConfig.deviceImei;
            // authenticator.init runs before either dialog is built. A null authenticator is
            // passed on as it is.
            if (authenticator != null)
                authenticator.init(TPLibAdapter.this.getActivity());
            TPLoginDialog dialog = null;
            if (TPLibAdapter.this.mActivity instanceof LoginHost) {
                dialog = ((LoginHost) TPLibAdapter.this.mActivity).createLoginDialog(this, listener, loginNotification, info, authenticator);
            }
            // The host's dialog wins. A TPLoginDialog is built only when the host is not a
            // LoginHost or returns null.
            if (dialog != null) return dialog;
            return new TPLoginDialog(this, listener, loginNotification, info, authenticator);
        }

        @Override
        public boolean isCertificateRequired() {
            return false;
        }

        @Override
        public int getStatusCode(String mode) {
            // Pixel sizes converted from dp: 18 for TEXT_SIZE, 22 for TABLE_TEXT_SIZE, 12 for
            // ICON_TEXT_SIZE, 16 for TEXT_SIZE_SMALL. Any other mode gets a raw 100, and mode must
            // be non-null.
            if (mode.equals("TEXT_SIZE"))
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 18);
            else if (mode.equals("TABLE_TEXT_SIZE"))
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 22);
            else if (mode.equals("ICON_TEXT_SIZE"))
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 12);
            else if (mode.equals("TEXT_SIZE_SMALL")) {
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 16);
            } else {
                return 100;
            }
        }

        @Override
        public int parseResultCode(String type) {

            // Pixel widths converted from 58 dp and 78 dp for the two icon names. Any other type
            // gets a raw 100.
            if (type.equals("BUTTOM_ICON_WIDTH"))
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 58);
            if (type.equals("TOP_ICON_WIDTH"))
                return DisplayUtil.dpToPx(TPLibAdapter.this.mActivity, 78);
            else
                return 100;
        }

        @Override
        public int resolveCode(int messageId) {
            // Every message id resolves to 0.
            return 0;
        }

        @Override
        public void onLoginCallback(LoginStateListener source, String callingTicket) {
            // A null source or a null ticket does nothing. With ticket AccountEditor the source
            // must be an AccountEditFragment, and with any other ticket an AccountManagerFragment,
            // or the cast throws.
            if (source == null) return;
            if (callingTicket != null) {
                if (callingTicket.equals("AccountEditor")) {
                    ((AccountEditFragment) source).onCompleted();
                } else {
                    ((AccountManagerFragment) source).onCompleted();
                }
            }
        }

        @Override
        public void requestLoginPermissions(String function, LoginStateListener source, String[] params) {
            // Only the two editor names open a page, with Back set to false. source and params are
            // not read.
            if (TextUtils.equals(function, "AccountEditor") || TextUtils.equals(function, "EDIT_ACCOUNT")) {
                new Bundle();
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountEditor");
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                bundle.putBundle("Config", config);
                TPLibAdapter.this.mFunction.loadState(bundle);
            }
        }

        @Override
        public void onResultReceived(Object result) {
            // Kept until clearLoginData or setLoginDone(false).
            TPLibAdapter.this.loginData = result;
        }

        @Override
        public Object getLoginResult() {
            return TPLibAdapter.this.loginData;
        }

        @Override
        public void applyAutoSettings() {
            // Opens the page that the app's call-in parameter names, with its URL as the tail.
            String param = ACCInfo.getInstance().getCallAppParam();
            String tail = ACCInfo.getInstance().getCallAppUrl();
            DebugLog.log(new StringBuilder().append("urlcallappPARAM == ").append(param).toString());
            DebugLog.log(new StringBuilder().append("urlcallappPARAM == ").append(tail).toString());
            Bundle args = new Bundle();
            // An empty parameter, or the value frobots, stops here before any page opens.
            if ((TextUtils.isEmpty(param)) || (param.equals("frobots")))
                return;

            // A parameter starting with @ is handled by AccountDialog only when a tail exists.
            // With an empty tail, "@X" matches none of the names below and ends up at the
            // MessageSink branch.
            if ((param.startsWith("@")) && (!TextUtils.isEmpty(tail))) {
                AccountDialog.create(TPLibAdapter.this.mFunction).findItemByCode(param);
                AccountDialog.create(TPLibAdapter.this.mFunction).openWithKey(tail, 100001, param);
            } else if (param.equals("IndexQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "IndexQuoteFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("SlideTypeList")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "TypeQuoteFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("PortfolioQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FinanceListManager");
                Bundle info = new Bundle();
                info.putBoolean("Custom", true);
                args.putBundle("Config", info);
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("FutureQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FutureFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("OptionQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "OptionFrameList");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("HongKongQuotation")) {
                // Hong Kong quotes open only when hkStockMode is set and not "0". Otherwise an
                // alert shows HK_MARKET_DISABLE or its built-in default.
                String mode = CommonInfo.hkStockMode;
                if ((mode == null) || (mode.equals("0"))) {
                    DialogHelper.createAlert(TPLibAdapter.this.mActivity, AppConfigHelper.getMessages(TPLibAdapter.this.mActivity)
                            .getProperty("HK_MARKET_DISABLE", "很抱歉，港股報價暫不開放。")).show();
                } else {
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "TypeQuoteHK");
                    TPLibAdapter.this.mFunction.loadState(args);
                }
            } else if (param.equals("AmericanQuotation")) {
                // Same rule as Hong Kong, using usStockMode and the US_MARKET_DISABLE text.
                String mode = CommonInfo.usStockMode;
                if ((mode == null) || (mode.equals("0"))) {
                    DialogHelper.createAlert(TPLibAdapter.this.mActivity, AppConfigHelper.getMessages(TPLibAdapter.this.mActivity)
                            .getProperty("US_MARKET_DISABLE", "很抱歉，美股報價暫不開放。")).show();
                } else {
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "TypeQuoteUS");
                    TPLibAdapter.this.mFunction.loadState(args);
                }
            } else if (param.equals("EFutureQuotation")) {
                // The overseas futures menu needs the plugin to return names for detail type 3.
                // Otherwise a toast shows OSF_FUNCTION_DISABLE with the OVERSEAS_FUTURES name
                // filled in.
                if (PluginRegistry.pluginCallbacks.getDetailNames(3) != null) {
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "OverSeaMenu");
                    TPLibAdapter.this.mFunction.loadState(args);
                } else {
                    String disable = AppConfigHelper.getMessages(TPLibAdapter.this.mActivity).getProperty("OSF_FUNCTION_DISABLE");
                    disable = String.format(disable, AppConfigHelper.getMessages(TPLibAdapter.this.mActivity).getProperty("OVERSEAS_FUTURES", ""));
                    ToastUtil.show(TPLibAdapter.this.mActivity, disable);
                }
            } else if (param.equals("TradingFunction")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "Accounts");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("SmartTrade")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "MENU_ONLINE");
                args.putString("HeaderName", "雲端下單");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("TWSEAuction")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "WebAuction");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("StockSubscription")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "SubscriptionPrefecture");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("WarrantQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "StockOption");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("AfterHourInfomation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "AfterMarketInfoFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("FinancialNews")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "NewsFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("SmartQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "SmartChooseStock");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("WinnerQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "DecisionFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("FundQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FundationInfoFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("ForeignQuotation")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "InternationalFrame");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("NotificationCenter")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "PersonalMessageList");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("AlertsCenter")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "AlertConditionSetting");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("ElectronicVoting")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "ElecVote");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("SystemSetting")) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "SystemSettingCustom");
                TPLibAdapter.this.mFunction.loadState(args);
            } else if ((param.equals("SA")) || (param.equals("FA")) || (param.equals("GA"))) {
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "Accounts");
                Bundle info = new Bundle();
                info.putString("DratetoActionCode", param);
                args.putBundle("Config", info);
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("ussapplyform")) {
                // The tail is parsed as a URI, and only its wvprops query parameter is passed on,
                // with Back set to true.
                Uri uri = Uri.parse(tail);
                Bundle info = new Bundle();
                info.putString("wvprops", uri.getQueryParameter("wvprops"));
                info.putBoolean("Back", true);
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "SubBrokerageOrder");
                args.putBundle("Config", info);
                TPLibAdapter.this.mFunction.loadState(args);
            } else if (param.equals("FBSMC")) {
                // Clears hasMCData in the encrypted preferences before the message-centre web view
                // opens.
                EncryptedPreferences sp = new EncryptedPreferences(TPLibAdapter.this.mActivity);
                sp.initDefault();
                sp.putBoolean("hasMCData", false);
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "FBS_PostWebView");
                Bundle info = new Bundle();
                info.putString("FUTURE_NAME", "FBSMC");
                info.putString("TXID", "FBSMC");
                info.putString("PLATFORM", "A");
                info.putString("TITLE", "訊息中心");
                args.putBundle("Config", info);
                TPLibAdapter.this.mFunction.loadState(args);
            } else {
                // Any other name is posted to the activity when it is a MessageSink, and dropped
                // otherwise.
                if ((TPLibAdapter.this.mActivity instanceof MessageSink)) {
                    ((MessageSink) TPLibAdapter.this.mActivity).post(param);
                }
            }

        }

        @Override
        public void setTitle(String type) {
            // The given value is used as the server address of a packet with no request text.
            sendLoginPacket(type, null);
        }

        public void sendLoginPacket(String serverIp, String requestMessage) {
            NetworkManager qm = NetworkManager.getInstance();
            qm.sendPacket(TPLibAdapter.this.accInfo.getBrokerId(), serverIp, requestMessage, 1);
        }

        @Override
        public void updateUserData(final TelegramListener listener, String command) {
            DebugLog.log(new StringBuilder().append("ITPLoginHelper::publishTPCommand(").append(listener).append(",").append(command).append(")").toString());
            TPLibAdapter.this.accInfo = ACCInfo.getInstance();
            PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", TPLibAdapter.this.accInfo.getBrokerId(), command, new Listener() {
                @Override
                public void onMessage(TelegramResponse msg) {
                    if (msg.isSuccess()) {
                        DebugLog.log(new StringBuilder().append("callback==peterCode(").append(msg.resultCode).append("),gatewayCode(").append(msg.errorCode).append(")").toString());

                        TPTelegramData tf = TelegramFactory.createTelegram(TPLibAdapter.this.mActivity, msg);

                        // A null listener, or a reply that cannot be parsed, drops the success
                        // without a message.
                        if ((listener != null) && (tf != null))
                            listener.onTelegramReceived(tf);
                    } else {
                        release();
                        TPLibAdapter.this.mFunction.onStop2();

                        // A failure with no message text is dropped once the progress stops. On
                        // the W700x path listener must be non-null.
                        if (!TextUtils.isEmpty(msg.message)) {
                            String errorCode = msg.func;

                            if ((!TextUtils.isEmpty(errorCode)) && ((errorCode.equals("W7003")) || (errorCode.equals("W7005")) || (errorCode.equals("W7004"))))
                                listener.onTelegramReceived(TelegramFactory.createTelegram(TPLibAdapter.this.mActivity, msg));
                            else
                                TPLibAdapter.this.showMessage(msg.message);
                        }
                    }
                }

                @Override
                public void onDisconnect() {
                    release();
                    // listener must be non-null here, unlike the success path.
                    listener.onLoginResult("", "");
                }
            });
        }

        @Override
        public boolean handleNotification(int cawType, ITPNotification notification, FingerprintAuthenticator callback) {
            DebugLog.log(new StringBuilder().
                    append("TPLibAdapter::showSecuritiesLoginView() == notification = ").
                    append(notification).toString());
            boolean enabled = false;
            String agentCode = null;
            if ((TPLibAdapter.this.mActivity instanceof LoginHost)) {
                if ((((LoginHost) TPLibAdapter.this.mActivity).isAltEnabled()) || (((LoginHost) TPLibAdapter.this.mActivity).isStored("CustomTpLogin")))
                    enabled = true;
                if (enabled) {
                    agentCode = "CustomTpLogin";
                }

            }
            if (enabled) {
                Bundle args;
                if ((TPLibAdapter.this.mActivity instanceof LoginHost)) {
                    args = ((LoginHost) TPLibAdapter.this.mActivity).buildBundle(agentCode);
                    // A host that returns null still gets an empty Config bundle.
                    if (args == null) {
                        args = new Bundle();
                    }
                } else {
                    args = new Bundle();
                }

                // notification must be the TPLogin itself, or the cast throws.
                TPLibAdapter.this.currentLogin = ((TPLogin) notification);
                TPLibAdapter.this.mActivity.runOnUiThread(new CustomLoginRunnable(args));
            }

            return enabled;
        }

        @Override
        public void dismissDialog() {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

        // The activity must be a LoginHost. The event goes to handleAction with code 0 and no
        // data.
        public void onLoginEvent(String event) {
            ((LoginHost) TPLibAdapter.this.getActivity()).handleAction(TPLibAdapter.this.getActivity(), event, 0, null);
        }

        @Override
        public void checkAccounts() {
            // With no accountCallback, useProxy becomes true exactly when the user group holds a
            // non-empty group list: two entries give true, an empty or null list gives false. With
            // a callback, only onAccountChanged runs and useProxy stays as it was.
            if (TPLibAdapter.this.accountCallback == null) {
                if (UserGroup.getInstance().getGroup() != null) {
                    if (UserGroup.getInstance().getGroup().size() != 0)
                        CommonInfo.useProxy = true;
                    else
                        CommonInfo.useProxy = false;
                } else
                    CommonInfo.useProxy = false;
            } else {
                TPLibAdapter.this.accountCallback.onAccountChanged();
            }
        }

        @Override
        public void attachContext(Context context) {
            // context is not used. All of the host's views are hidden.
            TPLibAdapter.this.mFunction.hideAll();
        }

        @Override
        public void notifyPermissions(String[] permissions) {
        }

        @Override
        public void handleMissingPermissions(String[] permissions) {
        }

        @Override
        public LoginView getCertificateData() {
            // The same telegramSender that openUrl uses.
            return TPLibAdapter.this.telegramSender;
        }

        @Override
        public boolean handleMessage(Message msg, Object user) {
            return TPLibAdapter.this.handleLoginMessage(msg, user);
        }

        @Override
        public Dialog getDialog() {
            if ((TPLibAdapter.this.mActivity instanceof LoginHost))
                return ((LoginHost) TPLibAdapter.this.mActivity).getDialog();
            else
                return null;
        }

        @Override
        public void setCancelable(boolean isTrail) {
            // Only the trial flag on ACCInfo is written.
            ACCInfo.getInstance().isTrail = isTrail;
        }

        @Override
        public void connectServer(final TPLogin.MessageListener listener) {
            NetworkManager qm = NetworkManager.getInstance();
            ArrayList<String> serverArray = qm.getTpServerKeys();
            MessageListener tlHelper = new MessageListener() {
                // synchronized on the listener, so the check and set of mTpConnected and
                // reconnectCount cannot interleave between the network callback and the direct
                // call at the end of connectServer.
                @Override
                public synchronized void onMessage(Record rec) {
                    DebugLog.log(new StringBuilder().append("TPLibAdapter:TLHelper->onNetworkStatusChanged(").append(rec.name).append(") : ").append(rec.count).toString());

                    if (rec.name.equals("p")) {
                        switch (rec.count) {
                            case 0:
                                // A success restores the full retry budget for later drops.
                                reconnectCount = 0;

                                // The flag stays true afterwards, so later reconnects of p report
                                // nothing until resetReconnect or onLogout clears it.
                                if (!TPLibAdapter.this.mTpConnected) {
                                    TPLibAdapter.this.mTpConnected = true;

                                    Message message = Message.obtain();

                                    TPLibAdapter.this.accInfo = ACCInfo.getInstance();

                                    // The code chosen here is what TPLogin's listener receives.
                                    // The offline flag or either of the two broker ids selects 3.
                                    if ((Properties.getInstance().offline) || (TPLibAdapter.this.accInfo.getBrokerId().equals("ESUN")) || (TPLibAdapter.this.accInfo.getBrokerId().equals("TSS"))) {
                                        message.what = 3;
                                    } else {
                                        message.what = 4;
                                    }

                                    listener.onMessage(message);

                                    // Removal by key ends this listener's reports. The listener
                                    // the constructor registered under TPLibAdapter stays.
                                    NetworkManager.getInstance().removeNetworkListener("TLHelper");
                                }
                                break;

                            case 1:
                                NetworkManager qm = NetworkManager.getInstance();
                                // Failures 1 to 6 each raise the count and retry, so the sixth
                                // failure leaves 6 and retries once more. The seventh failure
                                // finds 6 < 6 false and posts the message.
                                if (reconnectCount < 6) {
                                    reconnectCount += 1;
                                    qm.connectServer(rec.name);
                                } else {
                                    SocketClient socket = qm.getSocket(rec.name);
                                    String msg = TPLibAdapter.this.properties.getProperty("CAN_NOT_CONNECT");
                                    // [M0] is replaced by the short host of the socket's current
                                    // address. Both the socket and the text must exist.
                                    msg = msg.replace("[M0]", qm.extractShortHost(socket.currentAddress));
                                    Message m = new Message();
                                    m.what = 3;
                                    m.obj = msg;
                                    TPLibAdapter.this.mUiHandler.sendMessage(m);
                                }
                                break;
                        }

                    }
                }
            };
            qm.addNetworkListener("TLHelper", tlHelper);

            // Only the name p passes the filter below: names matching the IP or TLSIP patterns are
            // skipped, and so is every other name that is not p. At most one connect starts here.
            Iterator<String> iterator = serverArray.iterator();
            while (iterator.hasNext()) {
                String host = iterator.next();

                if ((host.matches("^IP[A-Za-z0-9]")) || (host.matches("^TLSIP[A-Za-z0-9]")) || (!host.equals("p")))
                    continue;

                qm.connectServer(host);
            }
            // "p" may be up already: after a login flow's restart dropped it, the main page's
            // reconnect can get there before this listener was added, and no connect is reported
            // again, so the listener is told now (its connected flag keeps it to one report).
            SocketClient tp = qm.getSocket("p");
            if (tp != null && tp.isConnected()) {
                Record rec = new Record();
                rec.name = "p";
                rec.count = 0;
                tlHelper.onMessage(rec);
            }
        }

        @Override
        public void sendMessage(Message msg) {
            DebugLog.log(new StringBuilder().append("ITPLoginHelper:doTPLoginUI --> ").append(msg.what).toString());

            // Code 0 sets the login type from an Integer obj. Codes 1 to 3 are ignored, 4 shows
            // status, 5 releases, and 6 (the login done) refreshes and clears currentLogin (a pending
            // order link opens after the menu that follows, in StockAppUtils.goToMainMenu).
            if (0 == msg.what) {
                // obj must be an Integer, or the cast throws.
                FlowManager.getInstance().setLoginType(((Integer) msg.obj).intValue());
                return;
            } else if ((1 == msg.what) || (2 == msg.what) || (3 == msg.what)) {
                return;
            } else if (4 == msg.what) {
                // getInstanceFor returns this same singleton, so this is this helper's own
                // showStatus, which starts the progress.
                TPLibAdapter.getInstanceFor(TPLibAdapter.this.mActivity).loginHelper.showStatus("");
                return;
            } else if (5 == msg.what) {
                TPLibAdapter.getInstanceFor(TPLibAdapter.this.mActivity).loginHelper.release();
                return;
            } else if ((5 != msg.what) && (6 == msg.what)) {
                // When both hooks are set only mRefresher runs, and exactly one refresh happens.
                if (TPLibAdapter.this.mRefresher != null)
                    TPLibAdapter.this.mRefresher.refresh();
                else if (TPLibAdapter.this.mRefreshListener != null)
                    TPLibAdapter.this.mRefreshListener.onRefresh();

                TPLibAdapter.this.currentLogin = null;
                return;
            } else {
                return;
            }
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void setCertificateRequired(boolean flag) {
            // The activity, telegramSender and flag go to the pending-action dispatcher.
            AccountFilterHelper.dispatchPendingAction(TPLibAdapter.this.mActivity, TPLibAdapter.this.telegramSender, flag);
        }

        @Override
        public ICAOrder.OrderCallback getCertificateOrder() {
            // Same resolution order as the adapter's getOrderCallback.
            return TPLibAdapter.this.getOrderCallback();
        }

        @Override
        public ICAOrder.StatusCallback getOrderResult() {
            return TPLibAdapter.this.getAltOrderCallback();
        }

        @Override
        public void showLoginError() {
            // Reconnect the IP servers when none of them has a live socket
            NetworkManager qm = NetworkManager.getInstance();
            ArrayList<String> serverArray = qm.getTpServerKeys();
            String[] webServers = PluginRegistry.stockService.getDeviceList();
            boolean hasIp = false;

            Iterator<String> iterator;
            for (iterator = serverArray.iterator(); iterator.hasNext(); ) {
                String host = iterator.next();
                // matches needs a full match, so only three-character names such as "IPA" count.
                // Any such host with a live socket sets hasIp.
                if (host.matches("^IP[A-Za-z0-9]")) {
                    hasIp = hasIp || qm.hasSocket(host);
                }
            }

            // Reconnects only when IP servers are enabled for the broker. E and e are connected
            // first, then each IP host is connected and subscribed to the user-group topic under
            // the stock service's broker code.
            if ((TPLibAdapter.this.accInfo.isIpServerEnabled()) && (!hasIp)) {
                qm.connectServer("E");
                qm.connectServer("e");
                // With no web-server list, every IP host is connected and subscribed. With a list,
                // hosts named in it are skipped.
                if (webServers == null) {
                    iterator = serverArray.iterator();

                    String host;
                    while (iterator.hasNext()) {
                        host = iterator.next();

                        if (!host.matches("^IP[A-Za-z0-9]"))
                            continue;

                        qm.connectServer(host);
                        String subtopic = PluginRegistry.pluginCallbacks.getUserGroupInfo();
                        qm.sendPacket(PluginRegistry.stockService.getBrokerCode(), subtopic, host, 1);
                    }
                } else {
                    Iterator<String> hosts = serverArray.iterator();

                    while (hosts.hasNext()) {
                        String host = hosts.next();

                        // Keys IPA and IPB with a web-server list of ["IPA"] reconnect only IPB.
                        if ((!host.matches("^IP[A-Za-z0-9]")) || (java.util.Arrays.asList(webServers).contains(host)))
                            continue;

                        qm.connectServer(host);
                        String subtopic = PluginRegistry.pluginCallbacks.getUserGroupInfo();
                        qm.sendPacket(PluginRegistry.stockService.getBrokerCode(), subtopic, host, 1);
                    }
                }
            }

            // The retry data is cleared whether or not anything was reconnected.
            TPLibAdapter.this.accInfo.setRetryData(null);
        }

        @Override
        public boolean isCertificateValid() {
            // Never reports a valid certificate.
            return false;
        }

        @Override
        public boolean isNetworkAvailable() {
            // Reports whether FlowManager is at login type 5, not the device's network state.
            return FlowManager.getInstance().isLoginType(5);
        }

        @Override
        public void setAccountNumber(String address) {
            // Makes requestCallback FlowManager's HTTP client, then starts a FileUpdater for
            // address with the proxy port. Its progress reaches loginUiCallback.
            FlowManager.getInstance().setHttpClient(TPLibAdapter.this.requestCallback);
            new FileUpdater(getActivity(), TPLibAdapter.this.loginUiCallback,
                    CommonInfo.proxyPort, address).start4();
        }

        @Override
        public void startLogin(String url, final TPLogin.ServerBackListener callback) {
            // Installs the same HTTP client, then loads the server list from url on the thread
            // pool. Retrying follows CommonInfo.retryEnabled, the alternate port is used in
            // login-flow mode, and the received list string is saved in ACCInfo.
            FlowManager.getInstance().setHttpClient(TPLibAdapter.this.requestCallback);
            ServerListLoader loader = new ServerListLoader(getActivity(), url, new ServerListLoader.ClientEnvironment() {
                @Override
                public boolean isEnabled() {
                    return CommonInfo.retryEnabled;
                }

                @Override
                public void setClientIp(String serverList) {
                    ACCInfo.getInstance().setServerList(serverList);
                }

                @Override
                public boolean useAltPort() {
                    return ACCInfo.getInstance().isLoginFlowMode();
                }
            });
            loader.setCallback(new ServerListLoader.ResponseCallback() {
                // "V1" answers carry flat address lists, later versions the server groups.
                @Override
                public void onServerInfo(int code, ServerListLoader.ServerInfoV1 result) {
                    TPLogin.GetServerBackData data = new TPLogin.GetServerBackData();
                    // The handshake becomes the server token and mobileHost the message. Proxy
                    // IPs, the proxy flag, both address lists and the error text are copied across
                    // unchanged.
                    data.serverToken = result.handshake;
                    data.message = result.mobileHost;
                    data.proxyIPs = result.proxyIp;
                    data.hasProxy = result.useProxy;
                    data.serverIPs = result.ipAddresses;
                    data.ipbServerIPs = result.plainIps;
                    data.errorMessage = result.errorMessage;
                    callback.onServerBack(code, data);
                }

                @Override
                public void onIpList(int code, ServerListLoader.ServerIpList result) {
                    TPLogin.GetServerBackData data = new TPLogin.GetServerBackData();
                    data.serverToken = result.handshake;
                    data.message = result.mobileHost;
                    // Groups take the place of the flat lists, and the reason for having no IP
                    // becomes the error message.
                    data.serverGroups = result.ipGroups;
                    data.errorMessage = result.noIpReason;
                    callback.onServerBack(code, data);
                }
            });
            ThreadPool.execute(loader);
        }

        @Override
        public Activity getActivity() {
            return TPLibAdapter.this.mActivity;
        }

        @Override
        public TPLoginAction getLoginAction() {
            return TPLibAdapter.this.getLoginAction();
        }

        @Override
        public Object getCachedData(String property) {
            // A comma-split String array, or null when the key is empty or has no value.
            return TPLibAdapter.this.getPropertyArray(property);
        }

        @Override
        public void setProgressVisible(boolean visible) {

        }

        @Override
        public void setUserInfo(UserInfo user) {
            // Does nothing when no login action exists.
            if (getLoginAction() != null) {
                getLoginAction().onLoginSuccess(user);
            }
        }

        @Override
        public void saveLoginInfo(String id, String pw, String key, String pid) {
            // requestCertificate ignores these four values and reads the current user instead.
            TPLibAdapter.this.requestCertificate(id, pw, key, pid);
        }

        @Override
        public void saveCredentials(String id, String pw) {
            // The id becomes a config key and the password its value, through setPropertyValue.
            TPLibAdapter.this.setPropertyValue(id, pw);
        }

        @Override
        public boolean initCertificate(Context context, LoginController controller) {
            return TPLibAdapter.this.tryLoginAction(context, controller);
        }

        @Override
        public void setAutoLoginEnabled(boolean enabled) {

        }

    };

    /**
     * Builds the adapter without an activity on first use. Every later call, through either
     * factory, returns that same object.
     */
    public static synchronized TPLibAdapter getInstance() {
        if (mInstance == null) {
            synchronized (TPLibAdapter.class) {
                if (mInstance == null) {
                    mInstance = new TPLibAdapter();
                }
            }
        }
        return mInstance;
    }

    /**
     * act matters only on the very first call. Later calls ignore it and return the existing
     * adapter, so a caller that changes activity must also call setActivity.
     */
    public static synchronized TPLibAdapter getInstanceFor(Activity act) {
        if (mInstance == null) {
            synchronized (TPLibAdapter.class) {
                if (mInstance == null) {
                    if (act != null) mInstance = new TPLibAdapter(act);
                    else mInstance = new TPLibAdapter();
                }
            }
        }
        return mInstance;
    }
}
