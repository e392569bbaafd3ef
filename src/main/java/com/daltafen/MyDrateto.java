/*
 * Main trading activity that fits this app's pages, security checks and menu actions into the base
 * trade activity. On start it sets up plugins and certificate lists and, unless a stored
 * preference says otherwise, filters touches on the whole window when another window covers it.
 * The root, USB-debug and emulator warnings each report a failed check and end the process; a long
 * press on the USB dialog's title can instead take an unlock code that turns later USB checks off.
 * Navigation uses Bundles with FunctionType "EventManager" and a FunctionEvent key, built by
 * handleEvent, post, the speed-order list and onStatusChanged, and passed to loadState, which
 * sends speed-order events through SeldaRexConfirm first. Most login, CA and order callbacks here
 * return false, null or nothing.
 */
package com.daltafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cert.CertPinner;
import app.ca.model.CertificateInfo;
import app.ca.ui.ActionListener;
import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.dialog.DialogHelper;
import app.mirirex.LoginHost;
import app.finance.list.ColumnSettingFragment;
import app.finance.list.FinanceListFragment;
import app.plugin.MessageReceiver;
import app.plugin.MessageSink;
import app.plugin.OrderController;
import app.plugin.PluginRegistry;
import app.navigation.StockAppUtils;
import app.plugin.StockActionHandler;
import app.prefs2.EncryptedPreferences;
import app.trade.order.EoOrderFuturePage;
import app.trade.order.FoOrderFuturePage;
import app.trade.order.FoOrderOptionPage;
import app.trade.order.OrderEstimatePage;
import app.trade.order.SplitOrderFragment;
import app.util.PasswordEncryptor;

import welmetra.WelmeTraMsgListener;

import account.dialog.AccountDialog;
import account.dialog.ActiveMsgHelper;
import account.dialog.AppHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountEditFragment;
import com.drateto.trade.account.ActiveBackManager;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.view.MiriRexDialogFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.CustomDialog;

import seldarex.FoSeldaRexPage;
import seldarex.SeldaRexConfirm;
import seldarex.SeldaRexFoPage;
import seldarex.SeldaRexPanel;
import seldarex.SeldaRexStockPage;

import com.drateto.trade.account.AccountsFragment;

import java.util.ArrayList;
import java.util.List;

public class MyDrateto extends TradeMainActivity implements LoginHost,
        WelmeTraMsgListener, TPLoginAction, ICAOrder.CaOrderListener, ICAOrder.CaStatusHandler,
        StockActionHandler, MessageSink {

    public static boolean enabled = true;

    /**
     * Set through setLoginStateListener and told onCompleted by onCancel, which onLoginResult also
     * calls for command 1; it stays null until a listener is set, and the cancel is then dropped.
     */
    private LoginStateListener loginHelper;

    /**
     * Holds the most recent page that findFragment built for "MENU_SSF", so saveValue can refresh
     * its stock list; it stays null until that key is requested.
     */
    private QuoteTabsFragment menuFragment;

    /**
     * Created on the first getPresenter call and returned on every later call.
     */
    private CustomListService secondaryHandler;

    /**
     * Created on the first getModel call and kept for every later call.
     */
    private CustomStockStore orderHandler;

    /**
     * Makes a long press on the USB warning's title open the unlock prompt; a null dialog or a
     * layout with no title view leaves the dialog unchanged.
     */
    private void attachTitleLongClick(CustomDialog dialog, IFunction.OnSecurityCheckListener listener) {
        if (dialog == null) return;
        View title = dialog.getContentView().findViewById(R.id.drateto_dialog_title);
        if (title != null) {
            // The lambda returns what showExitPasswordDialog returns, which is true, so the long
            // press is consumed.
            title.setOnLongClickListener(vtitle -> showExitPasswordDialog(dialog, listener, vtitle));
        }
    }

    /**
     * Click handler for the root warning: the listener, when there is one, hears that the root
     * check failed, and then the process ends.
     */
    private static void exitOnRootDetected(IFunction.OnSecurityCheckListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCheckFailed(IFunction.OnSecurityCheckListener.Type.rootCheck);
        }
        System.exit(0);
    }

    /**
     * Click handler for the USB-debug warning; it works like exitOnRootDetected but reports the
     * usbDebugCheck type.
     */
    private static void exitOnUsbDebug(IFunction.OnSecurityCheckListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCheckFailed(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
        }
        System.exit(0);
    }

    // A matching unlock code turns off USB debugging detection for later launches
    private void verifyUnlockCode(EditText input, IFunction.OnSecurityCheckListener listener, DialogInterface dialog, int which) {
        String entered = input.getText().toString();
        boolean validCode = false;
        // An empty entry is never hashed, so it counts as a wrong code.
        if (!TextUtils.isEmpty(entered)) {
            PasswordEncryptor encryptor = new PasswordEncryptor();
            String digest = encryptor.hash(entered);
            // The hash of the entered text is compared, ignoring case, with one fixed hex digest;
            // any other text fails.
            validCode = digest.equalsIgnoreCase("ddfe806cf51169d5385dbbdcd87f0143");
        }
        if (validCode) {
            // The stored flag is what createUsbDebugWarningDialog reads, so once the code is
            // accepted the warning is skipped from then on.
            EncryptedPreferences store = new EncryptedPreferences(this);
            store.initDefault();
            store.putBoolean("skipUsbDetection", true);
            // A valid code returns early only when a listener exists; with a null listener control
            // falls through to the failure branch below, which ends the process even though the
            // flag was saved.
            if (listener != null) {
                listener.onCheckPassed(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
                dialog.dismiss();
                return;
            }
        }
        if (listener != null) {
            listener.onCheckFailed(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
        }
        System.exit(0);
        dialog.dismiss();
    }

    /**
     * Cancelling the unlock prompt, for example with Back, counts as a failed USB check and ends
     * the process.
     */
    private static void exitOnCancel(IFunction.OnSecurityCheckListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onCheckFailed(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
        }
        System.exit(0);
    }

    /**
     * Swaps the USB warning for a password prompt. The warning is dismissed first, so from here on
     * only the prompt's OK button or a cancel decides the result.
     */
    private boolean showExitPasswordDialog(CustomDialog dialog, IFunction.OnSecurityCheckListener listener, View view) {
        dialog.dismiss();
        EditText input = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 20;
        params.topMargin = 20;
        input.setLayoutParams(params);
        // Both the view flag and ObscuredTouchFilter drop touches made while another window covers
        // this one, so an overlay cannot type into the field.
        input.setFilterTouchesWhenObscured(true);
        input.setOnTouchListener(new ObscuredTouchFilter(this));
        // Password variation masks the text, and the no-suggestions flag keeps the entry out of
        // keyboard suggestions.
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        // Input is capped at 20 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("退出APP");
        alert.setPositiveButton("確定", (dialog1, which) -> verifyUnlockCode(input, listener, dialog1, which));
        alert.setView(input);
        alert.setCancelable(true);
        // The prompt can be cancelled, but a cancel also ends the process through exitOnCancel.
        alert.setOnCancelListener(dialog1 -> exitOnCancel(listener, dialog1));
        alert.show();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins and certificate lists are set up before super.onCreate runs.
        AppHelper.initPlugins(this);
        CertPinner.loadLists(this);
        super.onCreate(savedInstanceState);

        // Every EncryptedPreferences instance in this class calls initDefault before any read or
        // write.
        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        String self = "Y";
        // The default "Y" means filtering is on when the key is missing, and it is off only when
        // the stored value is something other than "Y".
        if (prefs.getString("FilterTouchesWhenObscuredOnly", self).equals(self)) {
            this.getWindow().getDecorView().setFilterTouchesWhenObscured(true);
        }
    }

    /**
     * Builds the speed-order market chooser once and keeps it in loadingView. Later calls show the
     * same dialog again, so a mode given after the first build does not change the list. For
     * example, a mode that contains only stock and TW futures gives two rows, "證券閃電下單" and
     * "期貨閃電下單".
     */
    private void showSeldaRexList(int mode) {
        String[] items;
        if (loadingView == null) {
            ArrayList<String> list = new ArrayList<>();
            if (SeldaRexMarket.containsStock(mode))
                list.add("證券閃電下單");
            if (SeldaRexMarket.containsTwFutures(mode))
                list.add("期貨閃電下單");
            if (SeldaRexMarket.containsTwOptions(mode))
                list.add("選擇權閃電下單");
            if (SeldaRexMarket.containsOverseasFutures(mode))
                list.add("海期閃電下單");

            items = list.toArray(new String[0]);

            loadingView = DialogHelper.createListDialog(this, "下單選擇", items,
                    true, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> ad, View view,
                                                int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            Bundle bundleItem = new Bundle();
                            // The account type sent to hasAccountOfType: 0 for stock, 1 for both
                            // futures and options, 3 for overseas futures; a label that matches
                            // none of these keeps 0.
                            int type = 0;
                            if (items[position].equals("證券閃電下單")) {
                                bundle.putString("FunctionEvent", "StockSeldaRex");
                                type = 0;
                            } else if (items[position].equals("期貨閃電下單")) {
                                bundle.putString("FunctionEvent", "FuturesSeldaRex");
                                type = 1;
                            } else if (items[position].equals("選擇權閃電下單")) {
                                bundle.putString("FunctionEvent", "OptionSeldaRex");
                                type = 1;
                            } else if (items[position].equals("海期閃電下單")) {
                                bundle.putString("FunctionEvent", "OverSeasSeldaRex");
                                type = 3;
                            }
                            // Config is an empty bundle; the speed-order pages get only the
                            // FunctionEvent.
                            bundle.putBundle("Config", bundleItem);

                            // The page opens only when an account of the matching type exists;
                            // otherwise a "no account" message appears, and in both cases the
                            // chooser is then dismissed.
                            if (PluginRegistry.pluginCallbacks.hasAccountOfType(type)) {
                                loadState(bundle);
                            } else {
                                DialogHelper.createMessage(view.getContext(),
                                        "無可用帳號").show();
                            }

                            loadingView.dismiss();
                        }
                    });
        }
        // The check keeps a chooser that is already visible from being shown a second time.
        if (!loadingView.isShowing()) {
            loadingView.show();
        }
    }

    // Screenshots are blocked unless the preference explicitly allows them
    @Override
    protected void applyScreenshotSetting() {
        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        // Both checks must pass, so a missing key or a stored false keeps FLAG_SECURE set.
        if (prefs.contains(PrefKeys.SCREENSHOT_ALLOWED) && prefs.getBoolean(PrefKeys.SCREENSHOT_ALLOWED, false)) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected Dialog createRootWarningDialog(IFunction.OnSecurityCheckListener listener) {
        String message = this.getResources().getString(R.string.root_detect_warring_message);
        String positive = this.getResources().getString(R.string.root_detect_positive_button);
        String fromConfig = PluginRegistry.stockService.getMessageText("ROOT_WARNING", "");
        if (!TextUtils.isEmpty(fromConfig))
            message = fromConfig;
        Dialog dialog = DialogHelper.createAlertDialog(this,
                android.R.drawable.ic_dialog_alert, "提醒訊息",
                Html.fromHtml(message).toString(), positive,
                (d, w) -> exitOnRootDetected(listener, d, w), false);
        dialog.show();
        return dialog;
    }

    @Override
    protected Dialog createUsbDebugWarningDialog(IFunction.OnSecurityCheckListener listener) {
        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        // The flag saved by verifyUnlockCode skips the warning completely: the check is reported
        // as passed and no dialog is returned.
        if (prefs.contains("skipUsbDetection") &&
                prefs.getBoolean("skipUsbDetection", false)) {
            if (listener != null)
                listener.onCheckPassed(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
            return null;
        }
        String message = this.getResources().getString(R.string.usb_debug_warring_message);
        this.getResources().getString(R.string.usb_debug_positive_button);
        String negative = this.getResources().getString(R.string.usb_debug_negative_button);
        String fromConfig = PluginRegistry.stockService.getMessageText("USB_DEBUG_WARNING", "");
        if (!TextUtils.isEmpty(fromConfig))
            message = fromConfig;
        // The dialog's single button carries the negative-button label and ends the process.
        // Unlike the root warning, it is returned here without being shown.
        CustomDialog dialog = DialogHelper.createAlertDialog(this,
                android.R.drawable.ic_dialog_alert, "提醒訊息",
                Html.fromHtml(message).toString(), negative,
                (d, w) -> exitOnUsbDebug(listener, d, w), false);
        attachTitleLongClick(dialog, listener);
        return dialog;
    }

    @Override
    public OrderController createOrderController(MessageReceiver l) {
        return AppHelper.createStockList(this, l);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable2(String key) {
        // The key is ignored, so every key gets the same action-bar drawable.
        return getResources().getDrawable(R.drawable.menu_actionbar);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getIcon(String key) {
        // The key is ignored, and each call returns the same background drawable.
        return getResources().getDrawable(R.drawable.menu_background);
    }

    @Override
    public Fragment findFragment(String key) {
        // Maps a function key to a new fragment instance on every call. Three menu keys share
        // CscWebViewActivity, and any key not listed gives null.
        Fragment page = null;
        if (key.equals("Accounts")) {
            page = new AccountsFragment();
        } else if (key.equals("SO_Order")) {
            page = new SplitOrderFragment();
        } else if (key.equals("MENU_DIAMOND")) {
            page = new CscWebViewActivity();
        } else if (key.equals("MENU_CSC_AREA")) {
            page = new CscWebViewActivity();
        } else if (key.equals("MENU_SMARTORDER")) {
            page = new CscWebViewActivity();
        } else if (key.equals("GO_Order")) {
            page = new OrderEstimatePage();
        } else if (key.equals("AccountsDetail")) {
            page = new SeldaRexAccountsDetail();
        } else if (key.equals("DratetoChannel")) {
            page = new RedirectWebViewFragment();
        } else if (key.equals("pwdArea")) {
            page = new ChannelWebViewFragment();
        } else if (key.equals("CustomTpLogin")) {
            page = new CSCTPLogin();
        }else if (key.equals("OtpAuth")) {
            page = new CSCOTPAuth();
        }else if (key.equals("PersonalInfo")) {
            page = new CscOtpAccountActivity();
        }else if (key.equals("AccountManager")) {
            page = new CscAccountListActivity();
        }else if (key.equals("AccountEditor")) {
            page = new CscAccountPage();
        }else if (key.equals("MiriRex")) {
            page = new MiriRexDialogFragment();
        } else if (key.equals("MENU_SSF")) {
                // The "MENU_SSF" page is also stored in menuFragment so saveValue can reach it
                // later.
                page = this.menuFragment = new QuoteTabsFragment();
        }else if (key.equals("CSCFinanceListColumn")) {
            page = new ColumnSettingFragment();
        } else if (key.equals("FinanceListManagerForSSF")) {
            page = new FinanceListFragment();
        } else if (key.equals("EO_Order_Future")) {
            page = new EoOrderFuturePage();
        } else if (key.equals("FO_Order_Future")) {
            page = new FoOrderFuturePage();
        } else if (key.equals("FO_Order_Option")) {
            page = new FoOrderOptionPage();
        } else if (key.equals("FuturesSeldaRex")) {
            page = new SeldaRexFoPage();
        } else if (key.equals("OptionSeldaRex")) {
            page = new FoSeldaRexPage();
        } else if (key.equals("StockSeldaRex")) {
            page = new SeldaRexStockPage();
        } else if (key.equals("OverSeasSeldaRex")) {
            page = new SeldaRexPanel();
        }
        return page;
    }

    @Override
    public Fragment getFragmentFor(EnumSet.EventType eventType) {
        // No fragment comes from an event type; pages come from findFragment keys.
        return null;
    }

    @Override
    public boolean isTradeRiskRequired() {
        // Shows the trade-risk agreement in content_frame with "Back" set to false, and returns
        // true every time, so the agreement is always required.
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back", false);
        FragmentNavigator.commitFragment(this, getMainFragmentManager(), EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION,
                new TradeRiskAgreementFragment(), bundle, null,
                0, R.id.content_frame);
        return true;
    }

    @Override
    public String getCustomValue(String key) {
        return null;
    }

    @Override
    public BaseTrade getTrade(EnumSet.EventType eventType) {
        return null;
    }

    @Override
    public boolean handleLoginRequest(LoginController controller) {
        return false;
    }

    @Override
    public void onCancel() {
        // The listener is notified only if one has been set.
        if (loginHelper != null) {
            loginHelper.onCompleted();
        }
    }

    /**
     * Replaces any earlier listener; only the most recent one is notified.
     */
    public void setLoginStateListener(LoginStateListener l) {
        loginHelper = l;
    }

    @Override
    public ICAOrder.CaOrderListener getAuthOrder() {
        return null;
    }

    @Override
    public ICAOrder.CaStatusHandler getOrderOption() {
        return null;
    }

    @Override
    public boolean onStatus(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean shouldInterceptStatus(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean onStatusMessage(ICAOrder.Status status, String message) {
        return false;
    }

    @Override
    public boolean onCaStatus(ICAOrder.Status status, Object message) {
        return false;
    }

    @Override
    public boolean onTelegram(TPTelegramData data, ICAOrder message) {
        return false;
    }

    @Override
    public boolean checkCertificate(UserInfo user, String pw) {
        return false;
    }

    @Override
    public boolean onStatusChanged(ICAOrder.Status status, Object o,
                     Bundle bundle) {
        // Only startCaReNew is handled. It opens the "OtpAuth" page for the first user in
        // UserGroup with the stored loginType, which is 0 when unset, and marks the flow as a
        // certificate renewal with the main-account and no-CA flags false. Every other status
        // returns false.
        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        if (status == ICAOrder.Status.startCaReNew) {
            UserInfo user = UserGroup.getInstance()
                    .getUserAt(0);
            Integer loginType = prefs.getInt("loginType", 0);

            Bundle bun = new Bundle();
            bun.putString("FunctionType", "EventManager");
            bun.putString("FunctionEvent", "OtpAuth");

            Bundle data = new Bundle();
            data.putSerializable("userInfo", user);
            data.putSerializable("loginType", loginType);
            data.putSerializable("CAProcess", CSCOTPAuth.CA_PROCESS_RENEW);
            data.putSerializable("mainAccountLogin", false);
            data.putSerializable("subAccountNOCA", false);

            bun.putBundle("Config", data);
            // The static flag is cleared before the OtpAuth page loads.
            CSCTPLogin.otpAuthRequested = false;
            loadState(bun);
            return true;
        }
        return false;
    }

    @Override
    public boolean applyLoginOption(UserInfo loginInfo,
                                    LoginOption option) {
        return false;
    }

    @Override
    public boolean onLoginResult(Object result,
                                      FingerprintAuthenticator authenticator) {
        return false;
    }

    @Override
    public boolean checkPassword(UserInfo info, String password) {
        return false;
    }

    @Override
    public TPLoginAction getLoginAction() {
        return null;
    }

    @Override
    public void onLoginStatus(int code, TPLoginAction.Status status, Object result) {
    }

    @Override
    public TPLoginDialog createLoginDialog(ITPLoginHelper helper, LoginStateListener listener,
                                           ITPNotification notification, TPLoginInfo loginInfo,
                                           FingerprintAuthenticator fa) {
        // Login uses this app's own dialog class and passes all five arguments straight to it.
        return new CSCTPLoginDialog(helper, listener, notification, loginInfo, fa);
    }

    @Override
    public TPLoginCallback createLoginHelper(ITPLoginHelper helper,
                             TPLoginInfo loginInfo, UserInfo userInfo,
                             FingerprintAuthenticator fa) {
        // The login helper is a ChangePasswordDialog built from the same helper, login info, user
        // and authenticator.
        return new ChangePasswordDialog(helper, loginInfo, userInfo, fa);
    }

    @Override
    public boolean onLoginMessage(Message msg, Object extraData) {
        return false;
    }

    @Override
    public boolean isCaRequired(UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean verifyLoginTelegram(UserInfo userInfo, String s, TPTelegramData data) {
        return false;
    }

    @Override
    public boolean requestCaApply(UserInfo userInfo, String iD,
                                  CertificateInfo certificateInfo, CaOrderHandler handler) {
        return false;
    }

    @Override
    public boolean isAltEnabled() {
        return false;
    }

    public boolean isCustomSetting() {
        return false;
    }

    @Override
    public void setListener(ActionListener callback) {

    }

    @Override
    public boolean checkEmulator(IFunction.OnSecurityCheckListener listener) {
        // The resource flag decides whether the check runs at all. When it is off, the listener is
        // not called and false is returned. When it is on, the method returns true even if no
        // emulator is found.
        boolean emulator = getResources().getBoolean(R.bool.checkEmulator);
        if (emulator) {
            if (PluginRegistry.FingerConfig.isEmulator()) {
                String message = this.getResources().getString(R.string.emulator_warning);
                (new androidx.appcompat.app.AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提醒訊息").setMessage(message).setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCheckFailed(IFunction.OnSecurityCheckListener.Type.emulatorCheck);
                        }
                        System.exit(0);
                    }
                }).show().setCancelable(false);
            } else if (listener != null) {
                listener.onCheckPassed(IFunction.OnSecurityCheckListener.Type.emulatorCheck);
            }
        }
        return emulator;
    }

    @Override
    public void addRow(LinearLayout linearLayout,
                       String displayText) {
        // Builds the launch splash inside the given row: a full-screen animation, the display
        // text, the brand logo and a small footer, all in one ConstraintLayout.
        linearLayout.setBackground(getResources().getDrawable(
                R.drawable.login_end_background));

        ConstraintLayout layout = new ConstraintLayout(this);
        // The fixed ids 900 to 1300 let the constraint set below refer to the layout and each
        // child view.
        layout.setId(900);

        LottieAnimationView lottieAnimation = new LottieAnimationView(this);
        lottieAnimation.setId(1000);
        // The animation is sized to the full screen and then scaled up by 1.3 horizontally and
        // 1.25 vertically.
        lottieAnimation.setLayoutParams(new ViewGroup.LayoutParams(
                (int) DisplayUtil.screenWidth(this), (int) DisplayUtil
                .screenHeight(this)));
        lottieAnimation.setScaleX((float) 1.3);
        lottieAnimation.setScaleY((float) 1.25);
        lottieAnimation.setAnimation("concord_launch_motion.json");
        lottieAnimation.n(false);
        layout.addView(lottieAnimation);

        TextView v1 = new TextView(this);
        v1.setTextColor(Color.parseColor("#80FFFFFF"));
        v1.setId(1100);
        v1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.spToPx(this, 18));
        v1.setText(displayText);
        v1.setGravity(Gravity.CENTER);
        layout.addView(v1);

        ImageView logo = new ImageView(this);
        logo.setId(1200);
        logo.setImageResource(R.drawable.brand_logo);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setAdjustViewBounds(true);
        logo.setMaxHeight(50);
        layout.addView(logo);

        TextView v2 = new TextView(this);
        v2.setId(1300);
        v2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) DisplayUtil.spToPx(this, 12));
        v2.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        // The footer shows the screen width and the server URL joined by a slash, for example
        // "1080/" followed by the URL.
        v2.setText(CommonInfo.getScreenWidth() + "/" + CommonInfo.getServerUrl());
        v2.setTextColor(Color.parseColor("#80FFFFFF"));
        layout.addView(v2);

        // Side codes: 1 left, 2 right, 3 top, 4 bottom
        androidx.constraintlayout.widget.ConstraintSet mSet1 = new androidx.constraintlayout.widget.ConstraintSet();
        mSet1.f(layout);
        mSet1.h(1100, 1, 900, 1);
        mSet1.h(1100, 2, 900, 2);
        mSet1.h(1100, 4, 1200, 4);
        mSet1.h(1200, 1, 900, 1);
        mSet1.h(1200, 2, 900, 2);
        mSet1.h(1200, 4, 1300, 3);
        mSet1.h(1300, 4, 900, 4);
        mSet1.h(1300, 2, 900, 2);
        mSet1.c(layout);

        // An empty display text takes the first branch; any other text sets the progress to 1, the
        // last frame of the animation.
        if (displayText.equals("")) {
            lottieAnimation.p();
        } else {
            lottieAnimation.setProgress(1);
        }

        linearLayout.addView(layout);
    }

    @Override
    public Intent getMainIntent() {
        // The main intent always reopens this activity class.
        return new Intent(this, MyDrateto.class);
    }

    @Override
    public CustomListService getPresenter() {
        if (secondaryHandler == null) {
            secondaryHandler = new FunctionContainer(this, this);
        }
        return secondaryHandler;
    }

    @Override
    public CustomStockStore getModel() {
        if (orderHandler == null) {
            orderHandler = new FunctionHost(this, this);
        }
        return orderHandler;
    }

    @Override
    public List<String> getAccountList() {
        // Starts from the standard order menu and adds the speed-order label only when Properties
        // has secure set and a mode above 0. The label comes from the message table, with "閃電下單"
        // as the default, and the list then goes through the account and extra order-type helpers.
        ArrayList<String> menuList = TradeUtility.getOrderMenuItems(this);
        if (Properties.getInstance().secure && Properties.getInstance().mode > 0) {
            menuList.add(com.drateto.securities.object.Message.getInstance().getMessageOrDefault("SELDAREX_ORDER_STRING", "閃電下單"));
        }
        return TradeUtility.addExtraOrderTypes(this, TradeUtility.addAccountOrderTypes(this, menuList));
    }

    @Override
    public Dialog getDialog() {
        return null;
    }

    @Override
    public void handleOrderItem(IFunction cmd, Activity activity, int position) {
        // The row at position must exist in getOrderTypeNames; it opens the speed-order chooser
        // only when its text equals the same label getAccountList adds.
        String[] items = TradeUtility.getOrderTypeNames(this);
        if (items[position].equals(com.drateto.securities.object.Message.getInstance().getMessageOrDefault("SELDAREX_ORDER_STRING", "閃電下單")))
            openSeldaRex(Properties.getInstance().mode);
    }

    /**
     * A row of the broker's sub-menu (AccountDialog's bottom dialog, a "%" list of the trade
     * login) that has no command names the function it opens, e.g. "SO_Order".
     */
    @Override
    public void post(String message) {
        // The message becomes the FunctionEvent, so a key such as "SO_Order" loads the matching
        // page, and any key containing "SeldaRex" goes through the confirmation in loadState
        // first.
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", message);
        loadState(bundle);
    }

    @Override
    public void onUserLogin(UserInfo userInfo) {
    }

    public CustomDialog openSeldaRex(int mode) {
        // The chooser uses the mode from Properties, not the mode argument. The dialog itself
        // lives in loadingView, so null is returned.
        showSeldaRexList(Properties.getInstance().mode);
        return null;
    }

    public void onStatusChanged(Object status) {
    }

    @Override
    public void onLoginResult(int command, Object strarg) {
        // Command 1 is treated as a cancel; every other command is ignored.
        switch (command) {
            case 1:
                onCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void resetLogin() {
    }

    @Override
    public void loadState(Bundle arguments) {
        // Arguments without a FunctionEvent, and null arguments, go straight to the base
        // loadState.
        if (arguments != null && arguments.containsKey("FunctionEvent")) {
            String event = arguments.getString("FunctionEvent", "");
            // Speed-order events go through SeldaRexConfirm first. The page loads only from one
            // of its callbacks, and both callbacks load the same arguments. The return keeps the
            // page from loading twice.
            if (!TextUtils.isEmpty(event) && event.contains("SeldaRex")) {
                SeldaRexConfirm.check(this, arguments,
                        new SeldaRexConfirm.SeldaRexConfirmCallback() {
                            @Override
                            public void onConfirm(int orderNum) {
                                // MyDrateto.super calls the base loadState directly; calling this
                                // override instead would start the confirmation again.
                                MyDrateto.super.loadState(arguments);
                            }

                            @Override
                            public void onProceed() {
                                MyDrateto.super.loadState(arguments);
                            }
                        });
                return;
            }
        }
        super.loadState(arguments);
    }

    @Override
    public boolean handleEvent(String event, String title,
                               Bundle bundle) {
        // Wraps a menu event in EventManager arguments. The three web menus add the "code" from
        // the app config when the key is there, plus the title as "name". MENU_SSF adds only
        // "Title". The bundle is written to for these events, so it must not be null for them.
        boolean result = false;
        Bundle arguments = new Bundle();
        arguments.putString("FunctionType", "EventManager");
        if (event.equals("MENU_DIAMOND")) {
            arguments.putString("FunctionEvent", "MENU_DIAMOND");
            java.util.Properties prop = AppConfigHelper.getConfig(this);
            if (prop.containsKey(event)) {
                String code = prop
                        .getProperty(event, "");
                bundle.putString("code", code);
            }
            bundle.putString("name", title);
            arguments.putBundle("Config", bundle);
            result = true;
        }else if (event.equals("MENU_SSF")) {
            arguments.putString("FunctionEvent", "MENU_SSF");
            bundle.putString("Title", title);
            arguments.putBundle("Config", bundle);
            result = true;
        }else if (event.equals("MENU_SELDAREX")) {
            // The speed-order menu opens the chooser and returns at once, skipping the loadState
            // below.
            openSeldaRex(Properties.getInstance().mode);
            return true;
        }else if (event.equals("MENU_SMARTORDER")) {
            arguments.putString("FunctionEvent", "MENU_SMARTORDER");
            java.util.Properties prop = AppConfigHelper.getConfig(this);
            if (prop.containsKey(event)) {
                String code = prop
                        .getProperty(event, "");
                bundle.putString("code", code);
            }
            bundle.putString("name", title);
            arguments.putBundle("Config", bundle);
            result = true;
        }else if (event.equals("MENU_CSC_AREA")) {
            arguments.putString("FunctionEvent", "MENU_CSC_AREA");
            java.util.Properties prop = AppConfigHelper.getConfig(this);
            if (prop.containsKey(event)) {
                String code = prop
                        .getProperty(event, "");
                bundle.putString("code", code);
            }
            bundle.putString("name", title);
            arguments.putBundle("Config", bundle);
            result = true;
        }

        // Unmatched events still reach loadState, with only FunctionType set, and the method
        // returns false.
        loadState(arguments);
        return result;
    }

    @Override
    public boolean runLoginHelper(ITPLoginHelper helper, String account,
                      int errorCount) {
        return false;
    }

    public void onRefresh() {

    }

    @Override
    public boolean checkAccountPassword(String command, UserInfo user) {
        return false;
    }

    @Override
    public boolean checkLoginLevel(UserInfo user, int message) {
        return false;
    }

    @Override
    public boolean performAction(Context contextObj, STKItem stkItem,
                      int loginType, String loginPage, boolean isSub) {
        return false;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
    }

    @Override
    public void onSymbolClick(String accountID) {
        // Shows the order message for the account, anchored on the activity's root view.
        ActiveMsgHelper.showOrderMessage(this, findViewById(R.id.activity_root), accountID);
    }

    @Override
    public void onMessageRead(ActiveMessage info) {
        // Read clicks on an active message are handled by ActiveMsgHelper.
        ActiveMsgHelper.onMsgClick(this, info);
    }

    @Override
    public Bundle buildBundle(String string) {
        // Returns a new empty bundle whatever the string is.
        return new Bundle();
    }

    @Override
    public void onMessageShown(Activity activity, ActiveMessage info) {
        // The message is shown in the given activity, but anchored on this activity's root view.
        ActiveMsgHelper.showActiveMessage(activity, findViewById(R.id.activity_root), info);
    }

    @Override
    public void onLoginFailed(UserInfo arg0) {
    }

    @Override
    public ActiveBackManager getAccountView(Activity arg0) {
        return null;
    }

    @Override
    public void saveValue(String s, String s1) {
        // Both arguments are ignored; the only effect is refreshing the stock list of the last
        // "MENU_SSF" page, and nothing happens before that page has been built.
        if (this.menuFragment != null &&
                menuFragment instanceof BaseStockFragment) {
            QuoteTabsFragment baseStockFragment = menuFragment;
            baseStockFragment.stockList.onRefresh();
        }
    }

    @Override
    public boolean isAccountValid(String s) {
        return false;
    }

    @Override
    public void openAccountDialog(String arg0, int arg1, String arg2) {
        // Opens a new account dialog, passing the three arguments unchanged to openWithKey.
        AccountDialog.create(this)
                .openWithKey(arg0, arg1, arg2);
    }

    @Override
    public int getDialogCount(Activity arg0) {
        // Always reports zero dialogs.
        return 0;
    }


    @Override
    public boolean isValidKey(String s) {
        return false;
    }

    @Override
    public void showOrderSetup(Activity activity, View root) {
    }

    @Override
    public String[] getOrderMenuItems(Context contextObj) {
        // Returns an empty menu; the order menu is built in getAccountList.
        return new String[0];
    }

    @Override
    public boolean handleAction(Context contextObj, String stkNo, int type,
                     Bundle bundle) {
        return false;
    }
    @Override
    public boolean checkTelegram(TPTelegramData telegramData) {
        return false;
    }

    @Override
    public boolean placeOrder(Context contextObj, STKItem curStock, int type,
                      String source) {
        return false;
    }


    @Override
    public void bindQuickOrderClick(View cv, STKItem curStock, String type, int function) {
    }

    @Override
    public boolean isEnabledFlag() {
        return false;
    }

    @Override
    public boolean onStockItemClick(View cv, String[] items, STKItem curStock, Object rptData, int type) {
        return false;
    }

    @Override
    public String[] buildOrderData(STKItem curStock, String s, String s1, String s2) {
        return new String[0];
    }

    @Override
    public boolean handleResult(String source, String stkNo, Object rptData) {
        return false;
    }

    @Override
    public boolean isStored(String key) {
        // Only "CustomTpLogin", the same key findFragment maps to CSCTPLogin, counts as stored;
        // null or empty keys give false.
        return !TextUtils.isEmpty(key) &&
                key.equals("CustomTpLogin");
    }

    @Override
    public boolean isTelegramValid(TPTelegramData tpTelegramData) {
        return false;
    }

    @Override
    public boolean isLoginEnabled() {
        // Always false, whatever the login state is.
        return false;
    }

    @Override
    public boolean isTradable(STKItem stkItem) {
        return false;
    }

    @Override
    public boolean checkAccount(AccountEditFragment client) {
        return false;
    }

    @Override
    public boolean isValidId(String str) {
        return false;
    }

    @Override
    public boolean handleStockAction(String markets,
                      boolean canSanikl, boolean isCH, STKItem cur) {
        // Always false; no stock action is handled here.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void showMessage(String s) {
    }

    public String getCustomTitle() {
        // No custom title is given, so null is returned.
        return null;
    }

}
