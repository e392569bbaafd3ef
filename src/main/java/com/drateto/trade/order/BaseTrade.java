/*
 * Abstract fragment base for order-entry pages. It loads the user's trade accounts into an
 * action-bar title with a chooser, binds the current quote item into the form, and routes confirm,
 * cancel, back and the plus/minus steppers to hooks such as onConfirmClick, onPriceUp and
 * onTradeReady, which are empty here. Quotes arrive as pushes through pushListener and as a
 * GETTICK reply through tickListener, and both end in onItemUpdated; updateTickList and
 * mergeTickList keep the tick rows at maxRows. Before an order goes out, the page can lock the
 * confirm button behind a countdown and ask for a CA or trade password: accepted passwords lead to
 * onTradeReady, and cancels lead to resetConfirmButton. Work from other threads reaches the UI
 * through Handlers keyed by message codes, and onCreate must run before onCreateView and
 * setupViews because it fills the singletons, property tables and accInfo they read.
 */
package com.drateto.trade.order;

import app.util.CertHelper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.dialog.AccountDialog;
import app.mirirex.LoginHost;
import welmetra.WelmeTraMsgListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import app.crashreport.CrashLogWriter;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import accountcolor.HashUtil;
import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.TelegramResponse;
import app.trade.OrderSetupPopup;
import app.plugin.KeyAwareListener;
import app.telegram.QueryBuilder;
import app.settings.ColorRes;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.ui.PriceDetailAdapter;
import app.util.CertificateUtils;
import app.util.DebugLog;
import util.InputGuard;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.NumberPatterns;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.ActiveBackManager;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFivePopup;
import com.drateto.trade.widget.OrderPriceWidget;
import com.drateto.trade.widget.PopupMenu;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply getOrderPageId, getOrderType and createContentView, and fill in the many empty
 * hooks (onConfirmClick, onTradeReady, onItemUpdated, the price, volume and quantity steppers);
 * the lifecycle methods here build the shared state those hooks read.
 */
public abstract class BaseTrade extends Fragment implements KeyAwareListener, AccountDialog.Callback {
    /**
     * Only backgroundNone is read in this class, by setupViews; the buy and sell colours are left
     * for subclasses.
     */
    protected static final int backgroundBuy = ColorRes.order_page_background_buy;
    protected static final int backgroundSell = ColorRes.order_page_background_sell;
    protected static final int backgroundNone = ColorRes.order_page_background_none;

    /**
     * Index of the chosen account in the parallel arrays accountIds, accountNames and userDetails.
     * It is set by loadAccountInfo and onAccountSelected, saved as ACCOUNT_INDEX in
     * onSaveInstanceState and restored in onCreate. It must stay within all three arrays, since
     * setupAccountTitle and refreshAccount index them without checks.
     */
    protected int accountIndex;
    protected CustomDialog accountDialog;
    protected String[] tradeAccounts;
    protected TPLibAdapter tpLibAdapter;
    /**
     * Set by the back button and onCancel, and cleared in onCreateView. While it is true,
     * messageHandler ignores every message, so queued dialogs, toasts and the hint popup never
     * appear on a page that is leaving.
     */
    private boolean finished;
    protected boolean destroyed;
    private NewOrderFrame.BackNavigator frameCallback;
    private TextView anchorView;
    protected boolean pageFlag;
    protected String pageTitle;
    protected TextView accountTitle;
    protected String pageSubTitle;
    protected EditText itemIdInput;
    protected String pageNote;
    protected TextView stockName;
    protected EditText priceInput;
    protected LinearLayout itemNameAnimationLayout;
    protected EditText quantityInput;
    protected TextView amountValue;
    protected TickData tickData;
    protected Button confirmButton;
    protected PriceDetailAdapter priceAdapter;
    protected RecyclerView priceView;
    protected CountDownTimer countDownTimer;
    /**
     * Milliseconds left in the confirm countdown. It drops by accInfo.getCountdownInterval() per
     * tick, and the countdown ends on the first run of countdownTask that finds it at zero or
     * below.
     */
    private int countdownRemaining;
    /**
     * Set by requestAccountRefresh and never cleared in this class. While it is true and a
     * countdown is configured, resetConfirmButton leaves enabling the button to the countdown.
     */
    private boolean confirmPending;
    protected View accountSelectView;
    /**
     * Created for each countdown start and set to null on stop. countdownTask reposts itself
     * through it, so a stop message must only follow a start.
     */
    private Handler timerHandler;
    protected View actionBarView;
    protected PopupWindow hintPopup;
    protected CustomDialog certDialog;
    protected EventBus eventBus;
    protected ProgressDialog progressDialog;
    protected Properties labelProperties;
    protected Properties settingProperties;
    protected Properties preferenceProperties;
    protected EncryptedPreferences tradeHelper;
    protected Properties configProperties;
    protected Activity activity;
    protected TPParameters tpParameters;
    protected ACCInfo accInfo;
    protected TextView dayTradeView;
    protected UserGroup userGroup;
    protected ImageView stockStatusIcon;
    protected UserInfo userInfo;
    protected TradeInfo tradeInfo;
    protected TradeUtility tradeUtility;
    protected IFunction functionCallback;
    protected boolean loadOnStart;
    protected STKItem currentItem;
    protected MessageListener orderUpdateListener;
    protected STKItem watchItem;
    protected String subscribedCode;
    protected String[] accountLabels;
    protected List<UserDetailInfo> userDetails;
    protected PopupMenu accountPicker;
    protected BestFiveOrderView bestFiveView;
    protected BestFivePopup popupSpinner;
    /**
     * One timer shared by every repeat touch listener. A new press cancels whatever repeat was
     * running, so two stepper buttons never repeat at once.
     */
    private Timer repeatTimer;
    protected BestFivePopup quantityPicker;
    /**
     * Time of the last ACTION_DOWN; a release within 250 ms of it counts as a tap.
     */
    private long lastTouchTime;
    protected OrderSetupPopup orderMenuDialog;
    protected String brokerId = "";
    protected androidx.appcompat.app.ActionBar actionBar = null;
    protected int dialogId = -999;
    protected CertificateUtils certificateUtils = new CertificateUtils();
    /**
     * accountIds and accountNames start with one element each, so index 0 is valid before
     * loadAccountInfo replaces them with the real, parallel arrays.
     */
    protected String[] accountIds = {""};
    protected String[] accountNames = {""};
    protected OrderPriceWidget orderWidget = null;
    protected PriceSeekBar priceSeekBar = null;
    /**
     * tickMode picks the fallback tick range in adjustPrice when a price lies in no known range:
     * tickModeUp and tickModeNone use the last range, and tickModeDown uses the first.
     */
    protected final int tickModeNone = 0;
    protected final int tickModeUp = 1;
    protected final int tickModeDown = 2;
    protected int tickMode = 0;
    protected View rootView = null;
    protected boolean loadingFlag = false;
    protected boolean refreshFlag = false;
    protected boolean accountLoadEnabled = true;
    protected boolean orderOnly = false;
    /**
     * Created in onCreate only when accInfo has order settings, and recreated when the order menu
     * closes; otherwise null. isOrderDisabled and isSellDisabled test for null, while
     * checkOrderPassword and an enabled updateOrderHint read it directly and need it set.
     */
    protected OrderSettings accountInfo = null;
    /**
     * Busy flags that this class only clears, all three at once, in resetConfirmButton.
     */
    protected boolean submitting = false;
    protected boolean cancelling = false;
    protected boolean processing = false;
    protected boolean enabled = true;
    protected int pageMode = 0;
    protected WindowManager windowManager = null;
    protected WindowManager.LayoutParams windowParams = null;
    protected ImageView floatingImageA = null;
    protected ImageView floatingImageB = null;
    /**
     * Set in bindStockInfo when a day-trade tip applies to the item; nothing in this class clears
     * it.
     */
    protected boolean dayTradeFlag = false;
    /**
     * Holds the page's order id from getOrderPageId, raised to 0 when negative. onAccountSelected
     * passes it to userGroup as the order id for the selection.
     */
    protected int defaultAccountIndex = 0;
    protected boolean suppressFlag = false;
    protected String stockText = "";
    protected int errorCount = 0;
    protected boolean hasSubmittedFlag = false;
    protected boolean confirmLocked = false;
    public boolean hideActionBar = false;
    protected boolean keyboardVisible = false;
    protected boolean paused = false;
    protected boolean animating = false;
    /**
     * Selects the odd-lot product status in bindStockInfo and the ODDLOT_TRADE label on the
     * confirm button during and after the countdown.
     */
    protected boolean oddLot = false;
    /**
     * Number of tick rows kept in tickData and shown by priceAdapter; onCreate sets it to 2.
     */
    protected int maxRows = 2;
    /**
     * True once countdownTask reaches zero; resetConfirmButton re-enables a button with a pending
     * countdown only after this.
     */
    protected boolean countdownFinished = false;
    protected CustomDialog alertDialog;
    public boolean showHint = false;
    protected int selectedIndex = -1;
    protected View confirmView;
    protected boolean signFailed = false;
    /**
     * Named copies of the countdownHandler codes. The handler and its senders use the literals 4
     * and 5 directly.
     */
    private final int countdownStopMessage = 4;
    private final int countdownStartMessage = 5;

    /**
     * Receives pushed quotes from NetworkManager and forwards matching items to onItemUpdated;
     * onNotice ignores its input. The listener is removed in onDestroyView and, through
     * unregisterTickListener, by onCancel and the back button.
     */
    protected ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String s, String s1) {
        }

        @Override
        public void onPayload(String s, String s1, byte[] data) {
            // The raw payload is decoded and logged only when the debug log level is above zero.
            if (DebugLog.getLevel() > 0) {
                DebugLog.log(FileStorage.decodeUtf8Trimmed(data));
            }

            // Only the first item of the parsed push is used; a parse with no items makes get(0)
            // throw.
            STKItem pushItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

            if (currentItem != null && pushItem != null) {
                if (currentItem.code.equals(pushItem.code)) {
                    onItemUpdated(pushItem);
                } else if (pushItem.code.endsWith("")) {
                    // Also matches a push whose code is the current code plus three trailing
                    // characters, e.g. a push for 1234XYZ updates an item coded 1234. The push
                    // code must have at least three characters for the substring.
                    if (currentItem.code.equals(pushItem.code.substring(0, pushItem.code.length() - 3))) {
                        onItemUpdated(pushItem);
                    }
                }
            }

            // watchItem is tested on its own, so a push that matches both items reaches
            // onItemUpdated twice.
            if (watchItem != null && pushItem != null && watchItem.code.equals(pushItem.code)) {
                onItemUpdated(pushItem);
            }
        }
    };

    /**
     * Shared by the account dialog and the popup picker, so in either case the tapped row index
     * goes to onAccountSelected.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long position) {
            onAccountSelected(index);
        }
    };

    /**
     * Created with Handler(), so it runs on the looper of the thread that constructs the fragment.
     * Code 0 shows an indeterminate progress dialog with msg.obj as its text; the dialog can be
     * cancelled with back but not by touching outside it, and it is created on first use and
     * reused afterwards. Code 1 dismisses it if it is showing.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // msg.obj must be non-null; postProgress puts the caller's text there.
                progressDialog.setMessage(msg.obj.toString());
                progressDialog.show();
            } else if (msg.what == 1) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    };

    /**
     * Runs onInputChanged and then onPriceChanged on every text change; both are no-ops in this
     * class.
     */
    protected TextWatcher refreshWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onInputChanged();
            onPriceChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected TextWatcher noOpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            // If the soft keyboard is still active for the tapped button, the order is not
            // confirmed: an error dialog is posted, the keyboard is hidden and the user must tap
            // again. Only a tap with no active keyboard reaches onConfirmClick.
            if (imm.isActive(v)) {
                postErrorDialog("\u8acb\u518d\u6b21\u57f7\u884c\u52d5\u4f5c!\n\u7a0b\u5f0f\u95dc\u9589\u865b\u64ec\u9375\u76e4,\u907f\u514d\u7cfb\u7d71\u932f\u8aa4");
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return;
            }
            onConfirmClick();
        }
    };

    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancel();
        }
    };

    /**
     * Bound to the main looper, so postErrorDialog and postToast may be called from any thread.
     * Code 1 shows a message dialog, code 2 a short toast and code 3 the order hint popup; other
     * codes are ignored. After the page is finished it returns false and shows nothing.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinished())
                return false;

            if (msg.what == 1) {
                DialogHelper.messageDialog(activity, msg.obj.toString()).show();
            } else if (msg.what == 2) {
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                if (hintPopup != null) {
                    // The popup hangs from anchorView when one was set through setAnchorView and
                    // the other two tests pass; otherwise it hangs from the order-menu icon in the
                    // action bar.
                    if (anchorView != null && UserGroup.getInstance().getACO().getNList() != null && CommonInfo.timeout != 100003) {
                        hintPopup.showAsDropDown(anchorView, 0, 0);
                    } else {
                        hintPopup.showAsDropDown(actionBarView.findViewById(ViewIds.iv_order_menu), 0, 0);
                    }
                }
            }
            return true;
        }
    });

    protected Handler accountHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 99, sent by postAccountResult, closes the progress dialog. It then passes the
            // result's message, or the O_DONE text when the result has none, to the activity when
            // that activity is a WelmeTraMsgListener. msg.obj must be an AccountsObject.
            if (msg.what == 99) {
                dismissProgress();
                AccountsObject info = (AccountsObject) msg.obj;
                String message = TextUtils.isEmpty(info.getMsg()) ? ACCInfo.getMessage("O_DONE") : info.getMsg();
                if (activity instanceof WelmeTraMsgListener) {
                    ((WelmeTraMsgListener) activity).onSymbolClick(message);
                }
            }
            return true;
        }
    });

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While the page is paused or has no root view, the listener returns early and stays
            // registered.
            if (paused || rootView == null)
                return;

            // The listener removes itself on its first full run, so it reacts to a single layout
            // pass. layoutListening stays true, so registerLayoutListener adds it again only after
            // onDestroyView clears the flag.
            if (rootView.getViewTreeObserver().isAlive())
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            LinearLayout view = rootView.findViewById(ViewIds.layout_comfirm);
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);

            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            boolean isOpen = imm.isActive(quantityInput);
            boolean isOpen2 = imm.isActive(priceInput);

            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);

            int screenHeight = view.getRootView().getHeight();
            // r.bottom is the visible bottom edge; the gap below it is taken by the soft keypad
            int keypadHeight = screenHeight - r.bottom;

            // Example: a 2000 px root view whose visible frame ends at 1200 leaves 800 px, above
            // the 300 px threshold (15 %), so the keypad counts as open when either input holds
            // it. Only the quantity input broadcasts KeyboardWillShow with the height; the price
            // input alone sends nothing.
            if (keypadHeight > screenHeight * 0.15 && (isOpen || isOpen2)) {
                if (isOpen) {
                    Intent myIntent = new Intent("KeyboardWillShow");
                    myIntent.putExtra("KeyboardHeight", keypadHeight);
                    broadcaster.sendBroadcast(myIntent);
                }
            } else {
                // Any other case, including a small gap, restores the confirm layout in pan mode
                // and broadcasts KeyboardWillHide.
                showKeyboardLayout();
                broadcaster.sendBroadcast(new Intent("KeyboardWillHide"));
            }
        }
    };

    protected boolean layoutListening = false;

    /**
     * Runs RepeatTask codes on the looper of the thread that constructs the fragment: 1 and 2 step
     * the price up and down, 3 and 4 the volume, and 5 and 6 the quantity; other codes do nothing.
     * Because of this, the Timer thread never calls the hooks directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onPriceUp();
                    break;
                case 2:
                    onPriceDown();
                    break;
                case 3:
                    onVolUp();
                    break;
                case 4:
                    onVolDown();
                    break;
                case 5:
                    onQtyUp();
                    break;
                case 6:
                    onQtyDown();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Listener tickListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Only a successful GETTICK reply is used; errors and other functions are dropped
            // without notice.
            if (response.resultCode == 0 && response.errorCode == 0 && response.func.equals("GETTICK")) {
                TickData tickData = ParserTelegram.parseFlaggedQuoteRows(response.rawData, false);

                for (int i = 0; i < tickData.rows.size(); i++) {
                    String[] row = tickData.rows.get(i);
                    // Field 4 of each row, the same field mergeTickList compares, gets six zeros
                    // appended unless it is exactly "0", e.g. 93015 becomes 93015000000.
                    if (!row[4].equals("0")) {
                        row[4] = row[4] + "000000";
                    }
                    tickData.rows.set(i, row);
                }
                // The list is shallow-cloned into currentItem.tick, so the row arrays are shared.
                // currentItem must still be set when the reply arrives.
                currentItem.tick = (ArrayList<String[]>) tickData.rows.clone();
                onItemUpdated(currentItem);
            }
        }

        @Override
        public void onDisconnect() {
        }
    };

    // Starts (5) or stops (4) the countdown shown on the confirm button.
    private Handler countdownHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 5 starts the countdown and code 4 stops it; any other code returns false
            // without doing anything.
            int what = msg.what;
            if (what != 4) {
                if (what == 5) {
                    countdownFinished = false;
                    setConfirmEnabled(false);
                    timerHandler = new Handler();
                    countdownRemaining = accInfo.getConfirmCountdown();
                    // Integer division drops the part below 100 ms before scaling to seconds: 3000
                    // gives 30, then 3.0; 1250 gives 12, then 1.2.
                    String seconds = " (" + (float) (countdownRemaining / 100 * 0.1) + ")";
                    confirmButton.setText(confirmButton.getText() + seconds);
                    // The first interval is taken off before posting. With a countdown of 3000 and
                    // an interval of 1000, the button shows 3.0, then 2.0 and 1.0 on the next two
                    // runs, and countdownTask enables it on its third run, about 3 s after the
                    // start.
                    countdownRemaining -= accInfo.getCountdownInterval();
                    timerHandler.postDelayed(countdownTask, accInfo.getCountdownInterval());
                }
                // Returning false for the start code lets Handler go on to its own handleMessage,
                // which does nothing here.
                return false;
            }
            // Removes any pending tick and drops timerHandler. A countdown must have started
            // first, or timerHandler is null here.
            timerHandler.removeCallbacks(countdownTask);
            timerHandler = null;
            return true;
        }
    });

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The shown value is computed before the decrement, so each run displays the time it
            // began with.
            String seconds = " (" + (float) (countdownRemaining / 100 * 0.1) + ")";
            if (countdownRemaining > 0) {
                countdownRemaining -= accInfo.getCountdownInterval();
                timerHandler.postDelayed(countdownTask, accInfo.getCountdownInterval());
                String label;
                // Odd-lot pages use the ODDLOT_TRADE label; others use the confirm string.
                if (oddLot) {
                    label = ACCInfo.getMessage("ODDLOT_TRADE");
                } else {
                    label = activity.getResources().getString(StringIds.confirm);
                }
                confirmButton.setText(new StringBuilder().append(label).append(seconds).toString());
            } else {
                // At zero the stop message is queued rather than handled at once, the button is
                // enabled, and resetConfirmButton runs. With a pending countdown, that call
                // enables the button only when currentItem is set, so the button ends disabled
                // when no item is loaded.
                countdownHandler.sendEmptyMessage(4);
                countdownFinished = true;
                setConfirmEnabled(true);
                resetConfirmButton();
                String label;
                if (oddLot) {
                    label = ACCInfo.getMessage("ODDLOT_TRADE");
                } else {
                    label = activity.getResources().getString(StringIds.confirm);
                }
                confirmButton.setText(label);
            }
        }
    };

    /**
     * Read by messageHandler, which drops its work for a page that is leaving.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Colours two ranges of the given text: four characters starting three past the first marker
     * position, and one character at the marker position plus three plus the length of tradeInfo's
     * item name. 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at the edges stays uncoloured. The
     * text must be long enough for both ranges, or setSpan throws.
     */
    protected SpannableStringBuilder highlightText(String fullText) {
        fullText.length();
        int firstIndex = fullText.indexOf("");
        int secondStart = fullText.indexOf("") + 3 + tradeInfo.getItemName().length();

        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        ForegroundColorSpan firstSpan = new ForegroundColorSpan(Color.parseColor(""));
        ForegroundColorSpan secondSpan = new ForegroundColorSpan(Color.parseColor(""));
        builder.setSpan(firstSpan, firstIndex + 3, firstIndex + 7, 33);
        builder.setSpan(secondSpan, secondStart, secondStart + 1, 33);
        return builder;
    }

    /**
     * Returning false keeps the order-settings menu hidden in setupViews, whatever the settings
     * say.
     */
    protected boolean supportsOrderBox() {
        return true;
    }

    /**
     * Builds hintPopup without showing it; updateOrderHint shows it later through messageHandler
     * code 3. The popup's cancel button stores show_order_hint as false, which updateOrderHint
     * reads, so a dismissed hint stays away.
     */
    private void showOrderHintPopup() {
        hintPopup = new PopupWindow(activity);
        View layoutView = activity.getLayoutInflater().inflate(LayoutIds.order_hint_popupwindow, null);
        ((LinearLayoutCompat) layoutView.findViewById(ViewIds.root)).getBackground()
                .setColorFilter(-9342, PorterDuff.Mode.SRC_ATOP);

        TextView content = layoutView.findViewById(ViewIds.text);
        content.setText(Html.fromHtml("\u9023\u7e8c\u4e0b\u55ae\u8acb\u5230\u53f3\u4e0a\u89d2\u7684<br>\u300c<font color='#0c8bcf'>\u4e0b\u55ae\u8a2d\u5b9a</font>\u300d\u5167\u5c07\u300c\u6e05\u7a7a<br>\u4e0b\u55ae\u8cc7\u6599\u300d\u9078\u55ae\u95dc\u9589"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value from
        // DisplayUtil.scaledSize.
        content.setTextSize(0, (int) DisplayUtil.scaledSize(activity, 14));

        TextView button = layoutView.findViewById(ViewIds.text_cancel);
        button.setTextSize(0, (int) DisplayUtil.scaledSize(activity, 12));

        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(Color.parseColor(""));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncryptedPreferences fte = new EncryptedPreferences(activity);
                fte.initDefault();
                fte.putBoolean("show_order_hint", false);

                hintPopup.dismiss();
            }
        });

        hintPopup.setContentView(layoutView);
        // A fully transparent background lets the inflated layout draw its own background.
        hintPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Writes item.deal first and keeps it only when it passes the three checks below: non-null,
     * not the excluded literal, and not "0". Otherwise yClose, when present, replaces it; e.g.
     * deal "0" and yClose "52.3" leave 52.3. A null item leaves the field untouched.
     */
    protected void setDefaultPrice(EditText target, STKItem item) {
        if (item == null) return;

        target.setText(item.deal);
        if (item.deal != null && !item.deal.equals("") && !item.deal.equals("0")) return;

        if (item.yClose != null) {
            target.setText(item.yClose);
        }
    }

    /**
     * Order id of the page. It is the key for userGroup account lookups in loadAccountInfo and
     * refreshAccount, the code of TradeEvent and the id given to the order setup popup; clamped at
     * 0, it also becomes defaultAccountIndex.
     */
    public abstract int getOrderPageId();

    /**
     * May return null, in which case getPageOrderType infers the type from the page class and the
     * market type.
     */
    public abstract PageOrderType getOrderType();

    /**
     * Called from onCreateView. The result becomes rootView, which setupViews and most helpers
     * search with findViewById.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public boolean hasSubmitted() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("BaseTrade: " + getClass().getSimpleName());
    }

    /**
     * Event posted on the default EventBus by requestAccountRefresh, with code set to the page id
     * and type 0. Every page registered at that moment, the sender included, receives it in
     * onEvent.
     */
    public class TradeEvent {
        int code, type;

        Object data;

        public TradeEvent(int code, int type) {
            this(code, type, null);
        }

        public TradeEvent(int code, int type, Object data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * The fallback in getPageOrderType never yields FuturesOptions or Fund; those arrive only from
     * a subclass's getOrderType.
     */
    public enum PageOrderType {
        Stock,
        FuturesOptions,
        Futures,
        Options,
        SubBrokerage,
        OverSeasFutures,
        Fund
    }

    protected View createActionBarView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(LayoutIds.actionbar_trade_accounts, parent, false);
    }

    protected boolean onInfoTouch(View v, TradeInfo tradeInfo) {
        return false;
    }

    /**
     * Concatenates <html>, head and body, then closes body and html. No opening body tag is added,
     * so head or body must carry it.
     */
    protected String buildHtml(String head, String body) {
        String html = "<html>" + head;
        String content = html + body;
        return content + "</body></html>";
    }

    /**
     * Needs rootView and actionBarView from onCreateView and the loaded account arrays, since
     * setupAccountTitle indexes them. It wires, in order, the background, the back and menu
     * buttons, the account title, the stock view, the amount field, the confirm and cancel
     * buttons, and the keyboard listener.
     */
    public void setupViews() {
        rootView.setBackgroundColor(getResources().getColor(backgroundNone));

        ImageView backButton = actionBarView.findViewById(ViewIds.iv_order_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back marks the page finished, so queued messages are dropped. It removes
                // floatingImageA, which must exist whenever windowManager is set, plus
                // floatingImageB if present.
                finished = true;
                if (windowManager != null) {
                    windowManager.removeView(floatingImageA);
                    if (floatingImageB != null)
                        windowManager.removeView(floatingImageB);
                }
                androidx.fragment.app.FragmentManager currentFragmentManager = getFragmentManager();
                if (currentFragmentManager != null && currentFragmentManager.getBackStackEntryCount() >= 2) {
                    String tag = currentFragmentManager.getBackStackEntryAt(currentFragmentManager.getBackStackEntryCount() - 2).getName();
                    // Looks at the entry just below the top one; with fewer than two entries the
                    // static flag keeps its old value.
                    AccountsDetail.popBackStack = !TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL");
                }
                unregisterTickListener();

                finishPage();
            }
        });
        View menuButton = actionBarView.findViewById(ViewIds.iv_order_menu);
        // The order-settings menu is shown and wired only in the middle branch, which needs
        // supportsOrderBox() and either order settings or a broker id; both other branches hide
        // it.
        if (settingProperties.getProperty("FORCE_DISABLE_ORDERBOX", "").equals("")) {
            menuButton.setVisibility(View.GONE);
        } else if (supportsOrderBox() && (accInfo.hasOrderSettings() || !brokerId.equals(""))) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap while the popup is open does nothing.
                    if (orderMenuDialog != null && orderMenuDialog.isShowing()) {
                        return;
                    }
                    AppConfigHelper.hideKeyboard(activity);
                    orderMenuDialog = new OrderSetupPopup(activity, getOrderPageId());
                    orderMenuDialog.setOrderConfirmFlag(true);
                    orderMenuDialog.showAt(rootView);
                    orderMenuDialog.setDismissListener(new OrderSetupPopup.DismissListener() {
                        @Override
                        public void dismiss() {
                            // When the popup closes, the settings are read again into a new
                            // OrderSettings, so changes made in the popup apply to the page at
                            // once.
                            accountInfo = new OrderSettings(activity, brokerId);
                            setAccountInfo(accountInfo);
                        }
                    });
                }
            });
        } else {
            menuButton.setVisibility(View.GONE);
        }
        setupAccountTitle();
        refreshStockView();
        amountValue = rootView.findViewById(ViewIds.order_amuount_vale);
        setupButtons();
        registerLayoutListener();
    }

    /**
     * The first level of the five-level ask wins over item.sell when present, e.g. sell 10.5 with
     * sellPrice5 starting at 10.45 gives 10.45. item must be non-null.
     */
    protected String getSellPrice(STKItem item) {
        String sell = item.sell;
        if (item.sellPrice5 != null && item.sellPrice5.length > 0) {
            sell = item.sellPrice5[0];
        }
        return sell;
    }

    /**
     * Same rule for the bid: buyPrice5[0] replaces item.buy when the array has an entry.
     */
    protected String getBuyPrice(STKItem item) {
        String buy = item.buy;
        if (item.buyPrice5 != null && item.buyPrice5.length > 0) {
            buy = item.buyPrice5[0];
        }
        return buy;
    }

    /**
     * True when accountInfo.shouldResetAfterOrder() holds, or when there are neither order
     * settings nor a broker id. A null accountInfo leaves only the second test.
     */
    public boolean isOrderDisabled() {
        return (this.accountInfo != null && this.accountInfo.shouldResetAfterOrder()) || (!this.accInfo.hasOrderSettings() && this.brokerId.equals(""));
    }

    /** No broker to trade with: neither order settings nor a broker id came with the login. */
    public boolean isTradeBlocked() {
        return !this.accInfo.hasOrderSettings() && this.brokerId.equals("");
    }

    /** No broker to sign an order for (as isTradeBlocked); the order form's reset after an order (isOrderDisabled) is another matter. */
    public boolean isSignDisabled() {
        return isTradeBlocked();
    }

    /**
     * Like isOrderDisabled, but with accountInfo.isSetting5Enabled() in place of the reset test.
     */
    public boolean isSellDisabled() {
        return (this.accountInfo != null && this.accountInfo.isSetting5Enabled()) || (!this.accInfo.hasOrderSettings() && this.brokerId.equals(""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Accounts are refreshed before any view is built, so the account arrays are ready for
        // setupAccountTitle. functionCallback below needs an activity that implements IFunction.
        refreshAccount();
        finished = false;
        functionCallback.setCancelable(false);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setBackgroundDrawable(null);
        actionBarView = createActionBarView(inflater, container);

        // With hideActionBar set, the custom view is still inflated and setupViews still reads its
        // buttons, but it is never attached to the action bar.
        if (!hideActionBar) {
            actionBar.setCustomView(actionBarView);
            actionBar.show();
        }

        rootView = createContentView(inflater, container);

        paused = false;
        // rootView is kept in a field for setupViews and subclasses; the value returned to the
        // framework comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows nothing: it opens a preference file and stores content there.
     */
    protected void showInfoDialog(String content) {
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.openPreferencesWithMode("", 0);
        prefs.putString("", content);
    }

    /**
     * Builds the tick list. Vertical scrolling is off, so the rows stay fixed. The adapter wraps
     * tickData, so changes made by updateTickList appear after notifyDataSetChanged, and rows are
     * limited to maxRows.
     */
    protected void initPriceView() {
        priceView = rootView.findViewById(ViewIds.PriceView);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(activity) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        priceView.setLayoutManager(layoutManager);

        priceAdapter = new PriceDetailAdapter(activity, tickData);
        priceAdapter.setRowLimit(maxRows);
        // With an item, the adapter gets it and onTickListUpdated receives its tick list; without
        // one, the adapter's rows are reset.
        if (currentItem != null) {
            priceAdapter.setStkItem(currentItem);
            onTickListUpdated(currentItem.tick);
        } else
            priceAdapter.resetRows();

        priceView.setAdapter(priceAdapter);
    }

    protected void onTickListUpdated(ArrayList<String[]> recentList) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // StrategyInfo and the account index are the only state saved; onCreate restores both.
        outState.putBundle("StrategyInfo", StrategyInfo.getInstance().toBundle());
        outState.putInt("ACCOUNT_INDEX", accountIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears paused, so layoutListener acts again after onDestroyView set the flag.
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks for the CA password and compares it with the one CertHelper holds for this broker and
     * user. A match calls onTradeReady, while a refusal, Cancel or Back frees the confirm button
     * through resetConfirmButton.
     */
    @SuppressLint("InflateParams")
    protected void showCaPasswordDialog() {
        View view = LayoutInflater.from(activity).inflate(LayoutIds.order_tppwd, null);
        // Only CA mode 1 labels the field for the CA password; when userInfo holds a saved CA
        // password, that mode also pre-fills it and ticks the save box.
        if (TPParameters.getInstance().getCaMode() == 1) {
            ((TextView) view.findViewById(ViewIds.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ((EditText) view.findViewById(ViewIds.ET_TPWD)).setHint(ACCInfo.getMessage(""));
            if (!userInfo.getCaPassword().equals("")) {
                ((EditText) view.findViewById(ViewIds.ET_TPWD)).setText(userInfo.getCaPassword());
                ((CheckBox) view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
            }
        }
        final EditText passwordInput = view.findViewById(ViewIds.ET_TPWD);
        final CheckBox savePassword = view.findViewById(ViewIds.CB_TPWD);
        InputGuard.protect(passwordInput);
        DialogHelper.createBuilder(activity).setTitle("").setView(view).setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry is refused in every non-zero CA mode; in mode 0 it goes
                        // on to the comparison.
                        if (TPParameters.getInstance().getCaMode() != 0 && passwordInput.getText().length() <= 0) {
                            ToastUtil.show(activity, ACCInfo.getMessage("O_CAPWD_W"));
                            resetConfirmButton();
                        } else {
                            String password = passwordInput.getText().toString();
                            if (!password.equals(CertHelper.getPassword(activity, brokerId, userInfo.getId()))) {
                                ToastUtil.show(activity, ACCInfo.getMessage("O_CAPWD_W"));
                                resetConfirmButton();
                                return;
                            }
                            // Stored in userInfo only when the box is ticked; an unticked box
                            // leaves any earlier saved password in place.
                            if (savePassword != null && savePassword.isChecked()) {
                                userInfo.setCaPassword(passwordInput.getText().toString());
                            }
                            onTradeReady();
                        }
                    }
                }).setNegativeButton(labelProperties.getProperty("BACK", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back frees the confirm button. Returning false leaves the key to the
                        // dialog, which was made non-cancelable.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                        }
                        return false;
                    }
                }).show();
    }

    public PageOrderType getPageOrderType() {
        // A subclass type wins. Otherwise the page class and the market type are tested in the
        // order below, and the first match decides: a page of none of the named classes whose
        // market type fails isType01or02 but passes isType03 gets Futures. When nothing matches,
        // the result stays null.
        String marketType = getMarketType();
        PageOrderType pt = getOrderType();
        if (pt == null) {
            if (this instanceof StockOrderPage3 || StockTypes.isType01or02(marketType)) {
                pt = PageOrderType.Stock;
            } else if (this instanceof BaseTradeActivity || StockTypes.isType03(marketType)) {
                pt = PageOrderType.Futures;
            } else if (this instanceof OptionOrderPage3 || StockTypes.isType04(marketType)) {
                pt = PageOrderType.Options;
            } else if (this instanceof GoOrderPage2) {
                pt = PageOrderType.SubBrokerage;
            } else if (StockTypes.isType11to13orUSA(marketType))
                pt = PageOrderType.SubBrokerage;
            else if (StockTypes.isType09(marketType)) {
                pt = PageOrderType.SubBrokerage;
            } else if (StockTypes.isFundOrEtf(marketType)) {
                pt = PageOrderType.SubBrokerage;
            } else if (this instanceof OverseasFuturesOrder || StockTypes.isType10(marketType)) {
                pt = PageOrderType.OverSeasFutures;
            }
        }

        return pt;
    }

    public void onStockCodeEntered(String value) {
    }

    protected void onBestFiveUpdated(String[] fields) {
    }

    /**
     * Asks for the trade password and compares it with userInfo's. A mismatch posts a toast and
     * opens a new dialog, a match calls onTradeReady, and Cancel or Back free the confirm button.
     */
    @SuppressLint("InflateParams")
    protected void showTransactionPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        final View view = LayoutInflater.from(builder.getContext()).inflate(LayoutIds.order_tppwd, null, false);
        // The save box is hidden here, though the OK handler still reads it.
        view.findViewById(ViewIds.CB_TPWD).setVisibility(View.GONE);
        TextView titleView = view.findViewById(ViewIds.TV_TPWD);
        titleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
        titleView.setTextColor(ContextCompat.getColor(activity, ColorRes.white));
        // -2 is WRAP_CONTENT for width and height; the right margin of 10 px separates the title
        // from the field.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 10, 0);
        titleView.setLayoutParams(params);
        ((EditText) view.findViewById(ViewIds.ET_TPWD)).setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
        if (accInfo.isOrderPwShow) {
            CheckBox showPassword = new CheckBox(activity);
            showPassword.setTextColor(-1);
            showPassword.setTextSize(0, DisplayUtil.getPixelSize(activity, 16));
            showPassword.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    EditText input = view.findViewById(ViewIds.ET_TPWD);
                    // 145 is plain text with the visible-password variation and 129 is plain text
                    // with the password variation. The cursor position read before the change is
                    // set again afterwards.
                    int selectionStart = input.getSelectionStart();
                    if (isChecked) {
                        ((EditText) view.findViewById(ViewIds.ET_TPWD)).setInputType(145);
                    } else {
                        ((EditText) view.findViewById(ViewIds.ET_TPWD)).setInputType(129);
                    }
                    ((EditText) view.findViewById(ViewIds.ET_TPWD)).setSelection(selectionStart);
                }
            });
            LinearLayout checkBoxLayout = new LinearLayout(activity);
            checkBoxLayout.addView(showPassword);
            ((LinearLayout) view.findViewById(ViewIds.order_tppwd)).addView(checkBoxLayout);
        }
        TextView explanation = new TextView(activity);
        explanation.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        explanation.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        // -256 is Color.YELLOW and gravity 17 is CENTER.
        explanation.setTextColor(-256);
        explanation.setGravity(17);
        ((LinearLayout) view.findViewById(ViewIds.order_tppwd)).addView(explanation);
        ((LinearLayout) view.findViewById(ViewIds.order_tppwd)).setPadding(10, 10, 10, 10);
        // Per-user key under which PrefStore keeps a saved trade password; showTradePasswordDialog
        // builds the same key.
        final String passwordKey = HashUtil.buildKey("", userInfo.getId());
        TextView dialogTitle = new TextView(builder.getContext());
        dialogTitle.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        dialogTitle.setTextAppearance(builder.getContext(), android.R.style.TextAppearance_Large);
        dialogTitle.setGravity(17);
        builder.setCustomTitle(dialogTitle);
        builder.setView(view);
        builder.setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText text = view.findViewById(ViewIds.ET_TPWD);
                CheckBox savePassword = view.findViewById(ViewIds.CB_TPWD);
                if (text != null) {
                    // The entry goes into tradeInfo before it is checked, so a wrong password
                    // stays there until the next attempt replaces it.
                    tradeInfo.setTradePassword(text.getText().toString().trim());
                }
                // With a non-zero save mode, the entry is saved when the box is ticked, and any
                // stored password is removed otherwise.
                if (TPParameters.getInstance().getPasswordSaveMode() != 0 && text != null) {
                    if (savePassword != null && savePassword.isChecked()) {
                        PrefStore.save(activity, passwordKey, text.getText().toString().getBytes());
                    } else {
                        PrefStore.remove(activity, passwordKey);
                    }
                }
                // When userInfo's trade password fails the first test, or differs from the entry,
                // a toast is posted and a new dialog opens; only a match goes on to onTradeReady.
                if (userInfo.getTradePassword().equals("")) {
                    postToast(ACCInfo.getMessage(""));
                    showTransactionPasswordDialog();
                } else if (text != null && !userInfo.getTradePassword().equals(text.getText().toString().trim())) {
                    postToast("");
                    showTransactionPasswordDialog();
                } else if (text != null && userInfo.getTradePassword().equals(text.getText().toString().trim())) {
                    // In mode 3, the first correct entry clears the static passwordRequired flag,
                    // so checkOrderPassword skips this dialog for later orders until the flag is
                    // set again.
                    if (OrderSettings.passwordRequired && accountInfo.getPasswordMode().equals("3")) {
                        OrderSettings.passwordRequired = false;
                    }
                    onTradeReady();
                }
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmButton();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmButton();
                }
                return false;
            }
        });
        builder.show();
    }

    public String getMarketType() {
        // Empty market type when no item is loaded.
        return currentItem != null ? currentItem.marketType : "";
    }

    /**
     * The spinner adapters share the platform drop-down row; this one and the Object variant use
     * spinner_style_text, and the white variant differs only in its row layout.
     */
    protected ArrayAdapter<String> createSpinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutIds.spinner_style_text, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    protected String loadAccountsCss() {
        // When the asset cannot be loaded, the literal fallback is returned. The bytes are decoded
        // with the platform default charset.
        byte[] bytes = AppConfigHelper.loadAsset(activity, "ACCOUNTS.css");
        return bytes != null ? new String(bytes) : "";
    }

    protected ArrayAdapter<Object> createObjectSpinnerAdapter(Object[] items) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(activity, LayoutIds.spinner_style_text, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Called when an order may go ahead: from checkOrderPassword in mode 1, or in mode 3 with no
     * password pending, and from each password dialog on success. No-op here.
     */
    public void onTradeReady() {
    }

    public String formatPrice(String input, final int tickCalc, String marketType) {
        // Same as adjustPrice with day trading off.
        return adjustPrice(input, tickCalc, marketType, false);
    }

    protected ArrayAdapter<String> createWhiteSpinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutIds.spinner_textview_white, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void onInputChanged() {
    }

    /**
     * True when stepping up from the last tick range or down from the first, so computeStepPrice
     * returns the price unchanged instead of leaving the table.
     */
    private boolean isAtTickLimit(TickInfo tickInfo, String price, int tickCalc, String marketType) {
        if (tickCalc == 1) {
            if (tickInfo.equals(TickInfoUtil.getInstance().getLastTick(currentItem.marketType, marketType)))
                return true;
        } else if (tickInfo.equals(TickInfoUtil.getInstance().getFirstTick(currentItem.marketType, marketType)))
            return true;

        return false;
    }

    /**
     * Moves the price one tick up (tickCalc 1) or down. When the price sits on its range's
     * boundary, the tick of the neighbouring range is used instead; at the ends of the table, the
     * price comes back unchanged.
     */
    private String computeStepPrice(TickInfo tickInfo, String input, int tickCalc, String marketType, boolean isAccountDayTrade) {
        boolean match;
        if (tickCalc == 1) {
            match = tickInfo.equalsMax(input);
        } else {
            match = tickInfo.equalsMin(input);
        }

        BigDecimal inputBigDecimal = new BigDecimal(input);
        BigDecimal tickBigDecimal = new BigDecimal(tickInfo.tick);

        // inputBigDecimal keeps the original price, and only the tick changes at a boundary.
        // Example: if equalsMax holds for 10 in a range with tick 0.01, and the range holding
        // 10.01 uses 0.05, stepping up probes 10.01, takes the 0.05 tick and returns 10.05.
        if (match) {
            if (isAtTickLimit(tickInfo, input, tickCalc, marketType))
                return input;

            // at a tick-range boundary the step size of the next range applies
            input = (tickCalc == 1 ? inputBigDecimal.add(tickBigDecimal) : inputBigDecimal.subtract(tickBigDecimal)).stripTrailingZeros().toPlainString();
            tickInfo = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, marketType, input);
            tickBigDecimal = new BigDecimal(tickInfo.tick);
        }

        input = (tickCalc == 1 ? inputBigDecimal.add(tickBigDecimal) : inputBigDecimal.subtract(tickBigDecimal)).stripTrailingZeros().toPlainString();
        if ((tickCalc != tickModeDown || isAccountDayTrade) && input.matches("")) {
            input = "0";
        }

        return input;
    }

    private boolean exceedsUpLimit(String input, String marketType) {
        // An empty input never exceeds the limit.
        if (TextUtils.isEmpty(input)) return false;

        // Compared as floats against the max of the last tick range, e.g. a top max of 9995 makes
        // 10000 exceed it.
        float upLimit = Float.parseFloat(TickInfoUtil.getInstance().getLastTick(currentItem.marketType, marketType).max);
        return Float.parseFloat(input) > upLimit;
    }

    /**
     * @param calcTick 1 steps the price up one tick, other values step it down
     */
    public String adjustPrice(String input, final int calcTick, final String marketType, boolean isAccountDayTrade) {
        // Without an item, or with an empty input, the value comes back as is. Any exception
        // below, such as a non-numeric price passed to BigDecimal, also returns the input
        // unchanged.
        if (currentItem == null || TextUtils.isEmpty(input)) return input;

        String result;
        try {
            TickInfo tickInfo;
            if (input.matches("")) {
                tickInfo = TickInfoUtil.getInstance().getFirstTick(currentItem.marketType, marketType);
            } else {
                // A price above the top range is returned untouched in either direction.
                if (exceedsUpLimit(input, marketType))
                    return input;

                tickInfo = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, marketType, input);
            }

            BigDecimal inputBigDecimal;
            BigDecimal tickBigDecimal;

            // A price in no range uses tickMode's fallback range; both branches then build the
            // same BigDecimals from the input and the chosen tick.
            if (tickInfo == null) {
                if (tickMode == tickModeUp) {
                    tickInfo = TickInfoUtil.getInstance().getLastTick(currentItem.marketType, marketType);
                } else if (tickMode == tickModeDown) {
                    tickInfo = TickInfoUtil.getInstance().getFirstTick(currentItem.marketType, marketType);
                } else {
                    tickInfo = TickInfoUtil.getInstance().getLastTick(currentItem.marketType, marketType);
                }

                inputBigDecimal = new BigDecimal(input);
                tickBigDecimal = new BigDecimal(tickInfo.tick);
            } else {
                inputBigDecimal = new BigDecimal(input);
                tickBigDecimal = new BigDecimal(tickInfo.tick);
            }

            // The remainder against the tick decides the path. Off-grid example with tick 0.05 and
            // input 10.12: the remainder is 0.02 and the aligned price 10.10. Stepping up goes
            // from 10.10 to 10.15, while stepping down returns 10.10 itself, since truncating
            // already moved the price down.
            BigDecimal remainder = inputBigDecimal.remainder(tickBigDecimal);
            if (remainder.stripTrailingZeros().toString().matches("")) {
                result = computeStepPrice(tickInfo, input, calcTick, marketType, isAccountDayTrade);
            } else {
                String aligned = inputBigDecimal.subtract(remainder).stripTrailingZeros().toPlainString();
                result = calcTick == 1 ? computeStepPrice(tickInfo, aligned, calcTick, marketType, isAccountDayTrade) : aligned;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = input;
        }

        return result;
    }

    /**
     * Shows the five-level view for currentItem in order-page mode with scaled text sizes; nothing
     * happens when the page has no such view.
     */
    public void refreshBestFive() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setItemData(currentItem);

            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(DisplayUtil.scaledSize(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.scaledSize(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.scaledSize(activity, 20));
            bestFiveView.invalidate();
        }
    }

    protected void onDayTradeChanged(Boolean isAccountDayTrade) {
    }

    /**
     * Both the day-trade layout and its text view must exist in rootView. The text is replaced
     * only when showing; hiding keeps the old text.
     */
    protected void showDayTrade(boolean show, String text) {
        LinearLayout dayTradeLayout = rootView.findViewById(ViewIds.so_layout_loan);
        dayTradeView = rootView.findViewById(ViewIds.TV_DATTRADE);
        if (show) {
            dayTradeLayout.setVisibility(View.VISIBLE);
            dayTradeView.setVisibility(View.VISIBLE);
        } else {
            dayTradeLayout.setVisibility(View.GONE);
            dayTradeView.setVisibility(View.GONE);
        }
        if (show && !text.equals("")) {
            dayTradeView.setText(text);
        }
    }

    /**
     * Asks for the trade password without comparing it. Any non-empty entry is stored in tradeInfo
     * and leads to onTradeReady; an empty one posts a toast and frees the confirm button.
     */
    @SuppressLint("InflateParams")
    protected void showTradePasswordDialog() {
        final View view = LayoutInflater.from(new android.view.ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat)).inflate(LayoutIds.order_tppwd, null);
        final String passwordKey = HashUtil.buildKey("", userInfo.getId());
        // In save mode 1, option 0 removes the save box from the layout, and option 1 fills in a
        // stored password, decoded from PrefStore, with the box ticked.
        if (tpParameters.getPasswordSaveMode() == 1) {
            if (tpParameters.getPasswordOption() == 0) {
                CheckBox savePassword = view.findViewById(ViewIds.CB_TPWD);
                ((ViewGroup) savePassword.getParent()).removeView(savePassword);
            } else if (tpParameters.getPasswordOption() == 1) {
                byte[] saved = PrefStore.load(activity, passwordKey);
                if (saved != null) {
                    ((EditText) view.findViewById(ViewIds.ET_TPWD)).setText(AppConfigHelper.decode(saved));
                    ((CheckBox) view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
                }
            }
        }
        InputGuard.protect((EditText) view.findViewById(ViewIds.ET_TPWD));
        DialogHelper.createBuilder(activity).setTitle("").setView(view).setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText text = view.findViewById(ViewIds.ET_TPWD);
                        CheckBox savePassword = view.findViewById(ViewIds.CB_TPWD);
                        if (text != null && !TextUtils.isEmpty(text.getText())) {
                            tradeInfo.setTradePassword(text.getText().toString().trim());
                            if (TPParameters.getInstance().getPasswordSaveMode() != 0) {
                                // When the box was removed, findViewById returns null here, so
                                // with a non-zero save mode the stored password is removed.
                                if (savePassword != null && savePassword.isChecked()) {
                                    PrefStore.save(activity, passwordKey, text.getText().toString().getBytes());
                                } else {
                                    PrefStore.remove(activity, passwordKey);
                                }
                            }
                            onTradeReady();
                            return;
                        }
                        ToastUtil.show(activity, "");
                        resetConfirmButton();
                    }
                }).setNegativeButton(labelProperties.getProperty("BACK", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                        }
                        return false;
                    }
                }).create().show();
    }

    /**
     * Returns null when the value is empty, when it fits the pattern for the page's order type, or
     * when the type has no pattern; otherwise it returns that type's format error. A null page
     * type throws at the switch.
     */
    public String validatePriceInput(String value) {
        if (TextUtils.isEmpty(value))
            return null;
        PageOrderType orderType = getPageOrderType();
        String pattern, exMsg;
        switch (orderType) {
            case Stock:
                pattern = NumberPatterns.percentPattern;
                exMsg = com.drateto.securities.object.Message.getInstance().getMessage("STOCK_P_FORMAT_ERROR");
                break;
            case Futures:
            case Options:
            case FuturesOptions:
                pattern = NumberPatterns.signedPricePattern;
                exMsg = com.drateto.securities.object.Message.getInstance().getMessage("FO_P_FORMAT_ERROR");
                break;
            case SubBrokerage:
                pattern = NumberPatterns.amountPattern;
                exMsg = com.drateto.securities.object.Message.getInstance().getMessage("US_P_FORMAT_ERROR");
                break;
            case OverSeasFutures:
                // Overseas futures use the integer pattern when the item has a valid cBuy, and the
                // amount pattern otherwise; currentItem must be set.
                if (TradeUtility.isValid(currentItem.cBuy)) {
                    pattern = NumberPatterns.signedIntegerPattern;
                    exMsg = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR2");
                } else {
                    pattern = NumberPatterns.signedAmountPattern;
                    exMsg = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR1");
                }
                break;
            default:
                pattern = null;
                exMsg = null;
                break;
        }

        if (!TextUtils.isEmpty(pattern) && !value.matches(pattern)) {
            return exMsg;
        }
        return null;
    }

    protected void postErrorDialog(String error) {
        // Goes through messageHandler, so it is dropped once the page is finished.
        messageHandler.sendMessage(messageHandler.obtainMessage(1, error));
    }

    /**
     * An order needs the logged-in account: without a current user the page says so and the
     * order stops.
     */
    protected boolean checkAccountLimit() {
        if (userGroup.getCurrentUser() == null) {
            postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            return false;
        }
        return true;
    }

    /**
     * The first dialog, kept in certDialog, reports the missing certificate. When downloads are
     * enabled, its positive button opens a second dialog whose positive button asks tpLibAdapter
     * for a certificate with the user's id, trade password and broker id.
     */
    public void showCertificateNotExistDialog() {
        (certDialog = DialogHelper.confirmDialog(activity, -999, ACCInfo.getMessage("MSG_NOTIFICATION"), ACCInfo.getMessage("CA_NOT_EXIT"), ACCInfo.getMessage(""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (accInfo.isCertDownloadEnabled()) {
                            String message = ACCInfo.getMessage("");
                            DialogHelper.confirmDialog(activity, -999, "\u4e0b\u8f09\u884c\u52d5\u6191\u8b49\u8a0a\u606f", message, ACCInfo.getMessage(""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            tpLibAdapter.requestCertificate(userInfo.getId(), userInfo.getTradePassword(), brokerId, null);
                                        }
                                    }, true).show();
                        }
                    }
                }, true)).show();
    }

    @Override
    public void onFailure(TelegramResponse response) {
        // A failed account request, like a timed-out one in onTimeout, re-reads the account
        // selection.
        refreshAccount();
    }

    protected androidx.appcompat.app.ActionBar getSupportActionBar() {
        // Cached after the first lookup. With a non-AppCompat activity the cast fails and leaves
        // null, so the lookup is tried again on the next call.
        if (actionBar == null) {
            try {
                actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                configureActionBar(actionBar);
            } catch (Exception ignored) {
                actionBar = null;
            }
        }

        return actionBar;
    }

    public void postProgress(String message) {
        // The message must be non-null, since progressHandler calls toString on it.
        Message msg = new Message();
        msg.obj = message;
        msg.what = 0;
        progressHandler.sendMessage(msg);
    }

    protected String buildRawData(int type, Hashtable<String, String> params) {
        return buildRawData(tradeInfo, params, type);
    }

    protected void postToast(String message) {
        messageHandler.sendMessage(messageHandler.obtainMessage(2, message));
    }

    /**
     * Types 0, 1, 2 and 3 pick formatRAWSO, formatRAWFO, formatRAWGO and formatRAWEO. Any other
     * type leaves rawData at its initial value, and so does a formatter exception, which also
     * posts its message as an error dialog. Only the length is logged.
     */
    protected String buildRawData(TradeInfo info, Hashtable<String, String> params, int type) {
        Hashtable<String, String> orderParams = PrefStore.fillRawMap(activity, params, info, userInfo, brokerId, brokerId,
                CommonInfo.getProductId(), CommonInfo.getPlatformCode(), DeviceConfig.platform, AppConfigHelper.getServerTime());
        String rawData = "";
        try {
            if (type == 0) {
                rawData = TPParameters.getInstance().formatRAWSO(orderParams);
            } else if (type == 1) {
                rawData = TPParameters.getInstance().formatRAWFO(orderParams);
            } else if (type == 2) {
                rawData = TPParameters.getInstance().formatRAWGO(orderParams);
            } else if (type == 3) {
                rawData = TPParameters.getInstance().formatRAWEO(orderParams);
            }
        } catch (Exception e) {
            postErrorDialog(e.getMessage());
            e.printStackTrace();
        }
        DebugLog.log("rawData length =" + (rawData != null ? rawData.length() : 0));
        return rawData;
    }

    protected void requestAccountRefresh() {
        // Does nothing when no countdown is configured. Otherwise it posts a TradeEvent for this
        // page, marks the countdown pending and starts it, which keeps the confirm button disabled
        // until countdownTask reaches zero.
        if (accInfo.getConfirmCountdown() == 0)
            return;
        EventBus.getDefault().post(new TradeEvent(getOrderPageId(), 0));
        confirmPending = true;
        countdownHandler.sendEmptyMessage(5);
    }

    protected boolean hasPriceLimit(STKItem item) {
        // Markets 01 and 02 have a limit when either the up or the down price differs from "0"; 06
        // never does; 03 and 04 always do; other markets, a null item or an empty market type
        // never do. Example: market 01 with upPrice 0 and downPrice 0 gives false.
        if (item != null && !TextUtils.isEmpty(item.marketType)) {
            if (!item.marketType.equals("01") && !item.marketType.equals("02")) {
                if (item.marketType.equals("06")) {
                    return false;
                }
                return item.marketType.equals("03") || item.marketType.equals("04");
            }
            return !item.upPrice.equals("0") || !item.downPrice.equals("0");
        }
        return false;
    }

    public void dismissProgress() {
        // Dismisses through progressHandler's queue, so a show posted earlier is handled first.
        progressHandler.sendEmptyMessage(1);
    }

    public void hideKeyboard() {
        // The keyboard is closed through the focused view's window token, so nothing happens
        // without focus.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected String formatOrDash(String val) {
        // Null, empty, "0" and "-" all show as "--", e.g. "0" becomes "--" and "12.5" stays.
        return (val == null || val.length() == 0 || (val.equals("0")) || (val.equals("-"))) ? "--" : val;
    }

    protected void updateTickList(ArrayList<String[]> list) {
        // A list longer than maxRows replaces the stored rows with its first maxRows rows, e.g. 5
        // rows with maxRows 2 keep rows 0 and 1; a shorter list is merged. The adapter is
        // refreshed even for a null list.
        if (list != null) {
            if (list.size() > maxRows) {
                tickData.rows.clear();
                for (int i = 0; i < maxRows; i++) {
                    tickData.rows.add(list.get(i));
                }
            } else {
                mergeTickList(list);
            }
        }
        if (priceAdapter != null) {
            priceAdapter.setStkItem(currentItem);
            priceAdapter.notifyDataSetChanged();
        }
    }

    protected void onOrderUpdate(Record record) {
    }

    /**
     * Returns null when loading is off or when userGroup returns no names for this order id, and
     * that null is then also stored in accountIds. Otherwise it fills accountIds, accountNames and
     * userDetails, picks accountIndex and selects that account in userGroup.
     */
    protected UserInfo loadAccountInfo(boolean accountLoadEnabled, int orderId) {
        if (!accountLoadEnabled)
            return null;

        if ((accountIds = userGroup.getDetailNamesWithContext(activity, orderId)) == null)
            return null;
        accountNames = userGroup.getDetailNamesArray(activity, orderId);
        userDetails = userGroup.getSortedDetailsByType(activity, orderId);

        UserDetailInfo detail = userGroup.getCurrentDetail(orderId);
        // With a stored current account, its position in userDetails becomes accountIndex. If no
        // entry is the same account, the index comes from userGroup, or is 0 when that lookup
        // throws, and detail becomes that entry.
        if (detail != null) {
            Iterator<UserDetailInfo> it = userDetails.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    try {
                        accountIndex = userGroup.getCurrentIndexWithContext(activity, orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        accountIndex = 0;
                    }
                    detail = userDetails.get(accountIndex);
                    break;
                }
                if (it.next().isSameAccount(detail)) {
                    accountIndex = i;
                    break;
                }
                i++;
            }
        } else {
            // Without a stored account, the first entry is chosen and stored; userDetails must not
            // be empty here.
            accountIndex = 0;
            detail = userDetails.get(0);
            userGroup.setCurrentDetail(orderId, detail);
        }

        // Without a broker id, the account is selected by bid and account number; with one, it is
        // selected by its id.
        if (brokerId.equals("")) {
            userGroup.selectDetailById(orderId, detail.getBid(), detail.getAc());
        } else {
            userGroup.selectUserByName(orderId, detail.getId());
        }

        return userGroup.getCurrentUser();
    }

    protected void onAccountSelected(int position) {
        // accountIds entries must hold at least two parts split by "-", e.g. "A1-123" gives A1 and
        // 123; fewer parts throw. defaultAccountIndex serves as the order id.
        accountIndex = position;
        String[] parts = accountIds[position].split("-");
        userGroup.selectDetailById(defaultAccountIndex, parts[0], parts[1]);
        userGroup.setCurrentDetail(defaultAccountIndex, userDetails.get(position));
        userInfo = userGroup.getCurrentUser();
        userInfo.updateDetail(userDetails.get(position));
        String accountId = accountIds[accountIndex];
        String accountTitleName = accountNames[accountIndex];
        accountTitle.setText(accountTitleName);
        accountTitle.setTag(accountId);
        if (accInfo.isEnableCustomDisplayAccName()) {
            accountTitle.setTextColor(Color.parseColor(HashUtil.getAccountColor(activity, userDetails.get(position).getAccountKey(), userDetails.get(position).getType())));
        }

        // Whichever chooser setupAccountTitle built is closed; refreshDayTradeState then passes
        // the day-trade state to onDayTradeChanged.
        if (accountPicker != null) {
            accountPicker.dismiss();
        } else if (accountDialog != null) {
            accountDialog.dismiss();
        }

        refreshDayTradeState();
    }

    public void finishPage() {
        // onDestroy runs here directly, before navigation, so the page leaves the event bus at
        // once. Navigation prefers frameCallback; otherwise an empty back stack hands control to
        // the activity, and any other stack pops its top entry.
        hideKeyboard();
        onDestroy();

        if (frameCallback != null) {
            frameCallback.goBack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).attachActivity(activity);
        } else
            getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the active-back mode is on and its popup is showing, animateY gets the action-bar
        // height plus 10 px if the confirm layout is present and not gone, or 0 otherwise.
        if (accInfo.isActiveBackNew) {
            if (activity instanceof LoginHost) {
                ActiveBackManager manager = ((LoginHost) activity).getAccountView(activity);
                if (manager.isPopupShowing()) {
                    LinearLayout confirmLayout = rootView.findViewById(ViewIds.layout_comfirm);
                    manager.animateY(-1, confirmLayout != null && confirmLayout.getVisibility() != View.GONE
                            ? getResources().getDimensionPixelSize(DimenRes.actionbar_height) + 10 : 0, -1, -1);
                }
            }
        }
    }

    protected void registerListeners() {
        // The old listener is removed first, and the key is this page's toString, so each page
        // holds at most one order listener.
        unregisterOrderListener();
        orderUpdateListener = new MessageListener() {
            @Override
            public void onMessage(Record record) {
                onOrderUpdate(record);
            }
        };
        NetworkManager.getInstance().addNetworkListener(toString(), orderUpdateListener);
    }

    // Prepends the ticks newer than the latest stored one, then trims the list to maxRows.
    protected void mergeTickList(ArrayList<String[]> list) {
        int timeIndex;
        // Field 1 holds the compared value for ZZ items outside markets 01 and 02, and field 4
        // holds it for all others.
        if (currentItem != null && currentItem.type.equals("ZZ") && !currentItem.marketType.equals("01") && !currentItem.marketType.equals("02")) {
            timeIndex = 1;
        } else {
            timeIndex = 4;
        }
        long latestTime = 0L;
        // The first stored row is the latest. A value that fails to parse is logged with the row
        // and the item, and a "--" value is skipped; in both cases latestTime stays 0, so any
        // incoming row above 0 counts as newer.
        if (tickData.rows.size() > 0) {
            String[] first = tickData.rows.get(0);
            if (first != null) {
                try {
                    if (!"--".equals(first[timeIndex])) {
                        latestTime = Long.parseLong(first[timeIndex]);
                    }
                } catch (Exception e) {
                    StringBuilder builder = new StringBuilder();
                    for (String value : first) {
                        builder.append(value);
                        builder.append(",");
                    }
                    CrashLogWriter.writeExceptionLog(e, "Data :" + builder.toString() + "" + currentItem.toSTKString());
                }
            }
        }
        int newIndex = -1;
        if (!list.isEmpty()) {
            // Scans from the end of the list, which assumes the newest rows come first, and stops
            // at the highest index whose value is newer or "--"; rows that fail to parse are
            // skipped.
            for (int i = list.size() - 1; i >= 0; i--) {
                try {
                    String[] row = list.get(i);
                    if ("--".equals(row[timeIndex]) || Long.parseLong(row[timeIndex]) > latestTime) {
                        newIndex = i;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (newIndex >= 0) {
            // Rows newIndex down to 0 are inserted at the front one by one, which keeps their
            // order. Example with maxRows 2: stored first value 100 and incoming 130, 120, 110, 90
            // give newIndex 2; the rows become 130, 120, 110, 100, and the trim below keeps 130
            // and 120.
            for (int i = newIndex; i >= 0; i--) {
                if (i < list.size()) {
                    tickData.rows.add(0, list.get(i));
                }
            }
        }
        if (tickData.rows.size() > maxRows) {
            for (int i = tickData.rows.size() - 1; i >= maxRows; i--) {
                tickData.rows.remove(i);
            }
        }
    }

    protected void showKeyboardLayout() {
        // 32 is SOFT_INPUT_ADJUST_PAN, so the window pans instead of resizing while the keyboard
        // is up.
        activity.getWindow().setSoftInputMode(32);

        rootView.findViewById(ViewIds.layout_comfirm).setVisibility(View.VISIBLE);
    }

    protected void registerLayoutListener() {
        // Guards against adding layoutListener twice; onDestroyView resets the flag.
        if (layoutListening)
            return;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutListening = true;
    }

    public void setAccountInfo(OrderSettings accountInfo) {
        this.accountInfo = accountInfo;
    }

    protected void onBackgroundTap() {
    }

    protected void onTradeEvent(TradeEvent event) {
    }

    @Override
    public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void onPriceUp() {
    }

    public boolean validateInput(String value) {
        boolean result;

        // Empty values, and values containing any of the listed markers, pass without checks.
        if (TextUtils.isEmpty(value) || value.contains("") || value.contains("") || value.contains("") || value.contains(""))
            return true;

        // A value that fails the basic pattern shows a toast, clears the quantity input and
        // returns false. One that passes must also fit validatePriceInput, or that method's
        // message is shown in a dialog.
        if (!(result = value.matches(""))) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
        } else {
            String message = validatePriceInput(value);
            if (!(result = TextUtils.isEmpty(message))) {
                DialogHelper.messageDialog(activity, message).show();
            }
        }

        return result;
    }

    public void onQtyUp() {
    }

    public void onItemUpdated(STKItem item) {
    }

    @Override
    public void onTimeout() {
        refreshAccount();
    }

    /**
     * Runs before onCreateView and sets up what the views need: event-bus registration, the
     * configuration tables, the singletons, the broker id, defaultAccountIndex and, when the
     * activity is an IFunction, functionCallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        activity = getActivity();
        tradeHelper = TradeUtility.createDefaultHandler(activity);
        settingProperties = AppConfigHelper.getConfig(activity);
        labelProperties = AppConfigHelper.getMessages(activity);
        preferenceProperties = AppConfigHelper.loadConfig(activity);
        configProperties = AppConfigHelper.loadTradeIcons(activity);
        tpParameters = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        tradeUtility = TradeUtility.getInstance();
        tpLibAdapter = TPLibAdapter.getInstanceFor(activity);
        accInfo = ACCInfo.getInstance();
        brokerId = accInfo.getBrokerId();
        initAccountIndex();

        try {
            functionCallback = (IFunction) activity;
            functionCallback.setCancelable(false);
        } catch (ClassCastException e) {
            functionCallback = null;
        }
        // After a restart, the saved strategy and account index come back, and tpLibAdapter is
        // given the new activity.
        if (savedInstanceState != null) {
            tpLibAdapter.setActivity(activity);
            StrategyInfo.getInstance().restoreFromBundle(savedInstanceState.getBundle("StrategyInfo"));
            accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }

        // orderOnly and accountInfo are set only when accInfo has order settings.
        if (accInfo.hasOrderSettings()) {
            orderOnly = true;
            accountInfo = new OrderSettings(activity, brokerId);
        }

        // currentItem starts null, and this class never assigns it another value; until it is set,
        // pushes for it are ignored and requestTick cannot run.
        this.currentItem = null;

        registerListeners();

        tickData = new TickData();

        maxRows = 2;
    }

    public void onPriceDown() {
    }

    public void requestTick() {
        // Sends a GETTICK query for currentItem, which must be set; the reply arrives in
        // tickListener.
        PublishTelegram.getInstance().sendStockQuery(
                PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true),
                QueryBuilder.getInstance().buildTickQuery("GETTICK", currentItem.marketType, currentItem.code, -1, 2),
                tickListener);
    }

    /** Shows the page's checks and the server's replies to the user, in a dialog on the UI thread. */
    @Override
    public void showMessage(final String message) {
        // Posts to the UI thread, so it may be called from network threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showMessage(activity, message).show();
            }
        });
    }

    public void onQtyDown() {
    }

    protected void refreshAccount() {
        // With a selected account and no orderFromAccount flag, that account is applied again;
        // otherwise the flag is cleared and the accounts are loaded anew. The first call always
        // loads, since userDetails is still null.
        UserDetailInfo detail = null;
        if (userDetails != null) {
            detail = userDetails.get(accountIndex);
        }
        EncryptedPreferences fte = new EncryptedPreferences(activity);
        fte.initDefault();
        boolean orderAccount = fte.getBoolean("orderFromAccount", false);
        if (detail != null && !orderAccount) {
            userGroup.applyCurrentDetail(detail);
        } else {
            fte.putBoolean("orderFromAccount", false);
            userInfo = loadAccountInfo(accountLoadEnabled, getOrderPageId());
        }
    }

    public void onVolUp() {
    }

    protected void removeFloatingViews() {
        // Each floating image is removed only if it exists; nothing happens without a window
        // manager.
        if (windowManager != null) {
            if (floatingImageA != null) {
                windowManager.removeView(floatingImageA);
            }
            if (floatingImageB != null)
                windowManager.removeView(floatingImageB);
        }
    }

    public void onVolDown() {
    }

    public boolean unregisterOrderListener() {
        // Returns true only when a listener was registered and has now been removed.
        if (orderUpdateListener != null) {
            NetworkManager.getInstance().removeNetworkListener(toString());
            orderUpdateListener = null;
            return true;
        }
        return false;
    }

    protected void setConfirmEnabled(final boolean enable) {
        // Does nothing when no countdown is configured. It looks up the confirm button again and
        // changes it on the UI thread: enabled uses the ok drawable, disabled uses a flat colour.
        if (accInfo.getConfirmCountdown() == 0) {
            return;
        }
        confirmButton = rootView.findViewById(ViewIds.But_Confirm);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    confirmButton.setBackground(activity.getResources().getDrawable(DrawableRes.btn_confirm_ok_v2, null));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundColor(-10788508);
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    public void clearBestFive() {
        if (bestFiveView != null) {
            // An empty STKItem blanks the view without hiding it.
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Also called directly by finishPage and onKeyDown before the framework calls it; after
        // that, this page gets no TradeEvent.
        super.onDestroy();
        if (bestFiveView != null) {
            bestFiveView.setIsOrderPage(false);
        }
        eventBus.unregister(this);
    }

    protected void refreshDayTradeState() {
        // Subclasses hear of the day-trade state only when accInfo reports support; onStockChanged
        // runs in every case.
        if (accInfo.isDayTradeSupported()) {
            if (accInfo.isAccountDayTrade()) {
                onDayTradeChanged(Boolean.TRUE);
            } else {
                onDayTradeChanged(Boolean.FALSE);
            }
        }
        onStockChanged();
    }

    protected boolean checkCertificate() {
        // Compares the installed certificate's serial with the CA code of the first user in
        // userGroup, after passing each through splitByChar with '0' and upper-casing in
        // Locale.US. A mismatch posts CA_STOP2 and returns false; no certificate, or a user
        // without a CA code, passes. The branch for one broker id gives the same result and only
        // returns sooner.
        if (CertificateUtils.hasCertificate(activity, brokerId, accInfo.getCertificateType())) {
            UserInfo info = userGroup.getUser(0);
            if (!info.getCaCode().equals("")) {
                String serial = CertificateUtils.getCertificateSerial(activity, brokerId, accInfo.getCertificateType());
                String trimmed = TradeUtility.getInstance().splitByChar(serial, '0');
                Locale locale = Locale.US;
                String certSerial = trimmed.toUpperCase(locale);
                String userSerial = TradeUtility.getInstance().splitByChar(info.getCaCode(), '0').toUpperCase(locale);
                if (brokerId.toUpperCase(locale).equals("SKIS")) {
                    if (!userSerial.equals(certSerial)) {
                        postErrorDialog(ACCInfo.getMessage("CA_STOP2"));
                        return false;
                    }
                    return true;
                }
                if (!userSerial.toUpperCase(locale).equals(certSerial)) {
                    postErrorDialog(ACCInfo.getMessage("CA_STOP2"));
                    return false;
                }
            }
        }
        return true;
    }

    protected void postAccountResult(AccountsObject result) {
        // Hands the result to accountHandler code 99 on the main looper.
        accountHandler.sendMessage(accountHandler.obtainMessage(99, result));
    }

    /**
     * Undoes the view-time subscriptions: it clears the quote subscription, removes the push and
     * order listeners, closes the hint popup and removes layoutListener. layoutListening is reset
     * so the next view can register it again, and paused makes a late layout callback do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paused = true;
        if (!TextUtils.isEmpty(subscribedCode)) {
            PublishTelegram.getInstance().sendClearMessage(subscribedCode);
            subscribedCode = null;
        }
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        unregisterOrderListener();
        if (hintPopup != null && hintPopup.isShowing()) {
            hintPopup.dismiss();
        }
        if (rootView != null)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListening = false;
    }

    protected void checkOrderPassword() {
        // Mode 1 goes straight to onTradeReady, mode 2 always asks for the trade password, and
        // mode 3 asks only while passwordRequired is set; any other mode does nothing. accountInfo
        // must be set.
        if (accountInfo.getPasswordMode().equals("1")) {
            onTradeReady();
        } else if (accountInfo.getPasswordMode().equals("2")) {
            showTransactionPasswordDialog();
        } else if (accountInfo.getPasswordMode().equals("3")) {
            if (OrderSettings.passwordRequired) {
                showTransactionPasswordDialog();
            } else {
                onTradeReady();
            }
        }
    }

    protected void setupAccountTitle() {
        // accountName holds the id and accountNo the display name: the title shows the name and
        // carries the id as its tag.
        final String accountName = accountIds[accountIndex].trim();
        final String accountNo = accountNames[accountIndex].trim();
        View titleLayout = actionBarView.findViewById(ViewIds.order_layout_title);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens a chooser only when there is more than one account: a fresh dialog
                // when accountDialog exists, otherwise the popup picker. Only one of the two is
                // built below, depending on CommonInfo.showLimit.
                if (accountIds.length > 1) {
                    if (accountDialog != null) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                        if (ACCInfo.getInstance().isCustomFontEnabled()) {
                            builder.setUseCustomFont(true);
                        }
                        builder.setTitle("");
                        builder.setItems(accountNames, itemClickListener);
                        accountDialog = (CustomDialog) builder.create();
                        accountDialog.show();
                    } else
                        accountPicker.showAtTop(v);
                }
            }
        });

        View multiAccountIcon = actionBarView.findViewById(ViewIds.ic_multi_account);
        // With a single account, the title is plain and not clickable, and the multi-account icon
        // is hidden.
        if (accountIds.length == 1) {
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
            titleLayout.setOnClickListener(null);
            if (multiAccountIcon != null) {
                multiAccountIcon.setVisibility(View.GONE);
            }
        } else if (multiAccountIcon != null) {
            multiAccountIcon.setVisibility(View.VISIBLE);
        }

        accountTitle = actionBarView.findViewById(ViewIds.tv_account_title);
        accountTitle.setText(accountNo);
        accountTitle.setTag(accountName);
        if (accInfo.isEnableCustomDisplayAccName()) {
            // With custom account names, the title colour comes from the account's key and type;
            // userDetails must be loaded.
            accountTitle.setTextColor(Color.parseColor(HashUtil.getAccountColor(activity, userDetails.get(accountIndex).getAccountKey(), userDetails.get(accountIndex).getType())));
        }

        AccountFilterHelper.applyCustomFont(activity, accountTitle);

        if (CommonInfo.showLimit) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            if (ACCInfo.getInstance().isCustomFontEnabled()) {
                builder.setUseCustomFont(true);
            }
            builder.setTitle("");
            builder.setItems(accountNames, itemClickListener);
            accountDialog = (CustomDialog) builder.create();
        } else {
            accountPicker = new PopupMenu(activity, accountNames.length);
            accountPicker.addItems(accountNames);
            accountPicker.setOnItemClickListener(itemClickListener);
        }

        refreshDayTradeState();
    }

    @Override
    public void onDetach() {
        // Marks the fragment destroyed, drops the property tables and stops countDownTimer.
        destroyed = true;
        super.onDetach();
        labelProperties = null;
        settingProperties = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void updateOrderHint() {
        // Does nothing unless the hint is enabled. The user's choice defaults to true when
        // show_order_hint was never stored.
        if (!accInfo.isOrderHintEnabled()) return;

        EncryptedPreferences fte = new EncryptedPreferences(this.activity);
        fte.initDefault();
        boolean pp = true;
        if (fte.contains("show_order_hint"))
            pp = fte.getBoolean("show_order_hint", true);
        boolean clear = true;
        String val1 = accountInfo.getSettingValue(4);
        String val2 = accountInfo.getSettingValue(5);
        // clear is true when every enabled setting among 4 and 5 is "0", and it stays true when
        // neither is enabled. Example: 4 enabled with "1" and 5 disabled gives false.
        if (accountInfo.isFeatureEnabled(4) && accountInfo.isFeatureEnabled(5)) {
            clear = val1.equals("0") && val2.equals("0");
        } else if (accountInfo.isFeatureEnabled(4)) {
            clear = val1.equals("0");
        } else if (accountInfo.isFeatureEnabled(5)) {
            clear = val2.equals("0");
        }

        // With no popup yet, it is built and shown after 100 ms, but only when the settings are
        // not clear and the user allows it. An existing popup is dismissed when the settings are
        // clear; otherwise a hidden popup is shown again when allowed. The delay goes through
        // messageHandler, which drops it once the page is finished.
        if (hintPopup == null) {
            if (!clear && pp) {
                showOrderHintPopup();
                if (hintPopup != null)
                    messageHandler.sendEmptyMessageDelayed(3, 100L);
            }
        } else if (clear) {
            if (clear || !pp) {
                hintPopup.dismiss();
            }
        } else if (!hintPopup.isShowing() && pp) {
            messageHandler.sendEmptyMessageDelayed(3, 100L);
        }
    }

    /**
     * With the default thread mode, the handler runs on the posting thread, here the one that
     * called requestAccountRefresh.
     */
    @Subscribe
    public void onEvent(TradeEvent event) {
        onTradeEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back records whether the entry below is ACCOUNTS_DETAIL, leaves the event bus and
        // removes the floating images. It returns false, so the key is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            androidx.fragment.app.FragmentManager currentFragmentManager = getFragmentManager();
            if (currentFragmentManager != null && currentFragmentManager.getBackStackEntryCount() >= 2) {
                String tag = currentFragmentManager.getBackStackEntryAt(currentFragmentManager.getBackStackEntryCount() - 2).getName();
                AccountsDetail.popBackStack = !TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL");
            }
            onDestroy();

            removeFloatingViews();
        }
        return false;
    }

    protected void initAccountIndex() {
        // Negative ids become 0, e.g. -1 gives 0 and 3 stays 3.
        int defaultAccountIndex = getOrderPageId();
        if (defaultAccountIndex <= -1) {
            defaultAccountIndex = 0;
        }

        this.defaultAccountIndex = defaultAccountIndex;
    }

    protected void setupButtons() {
        // Confirm and cancel go through the shared listeners, so the keyboard check in
        // confirmClickListener applies to every page.
        confirmButton = rootView.findViewById(ViewIds.But_Confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        rootView.findViewById(ViewIds.But_Cancel).setOnClickListener(cancelClickListener);
    }

    protected void resetForm() {
    }

    protected void bindAccountText(View actionBarView) {
        bindAccountText(actionBarView, tradeInfo);
    }

    protected void resetPriceAdapter() {
        if (priceAdapter != null) {
            priceAdapter.resetRows();
            priceAdapter.notifyDataSetChanged();
        }
    }

    protected void bindAccountText(View actionBarView, TradeInfo tradeInfo) {
        // The colour starts at character 3 and runs to the end; 34 is SPAN_EXCLUSIVE_INCLUSIVE, so
        // text appended later takes the colour. It is red when ACCInfo's broker id fails the test
        // and black otherwise, and the text must have at least three characters.
        String text = "" + tradeInfo.getAccountText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan((ACCInfo.getInstance().getBrokerId().equals("")) ? new ForegroundColorSpan(Color.RED) : new ForegroundColorSpan(Color.BLACK), 3, text.length(), 34);
        ((TextView) actionBarView.findViewById(ViewIds.account)).setText(ssb);
        AccountFilterHelper.applyCustomFont(activity, (TextView) actionBarView.findViewById(ViewIds.account));
    }

    protected void resetConfirmButton() {
        // Clears the busy flags. With a pending countdown, the button is enabled only after the
        // countdown has finished and only when currentItem is set; with no countdown, or none
        // pending, the button is simply enabled. The changes run on the UI thread.
        submitting = false;
        cancelling = false;
        processing = false;
        if (accInfo.getConfirmCountdown() != 0 && confirmPending) {
            if (countdownFinished) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmEnabled(currentItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    protected void onPriceChanged() {
    }

    public void setFrameCallback(NewOrderFrame.BackNavigator callback) {
        frameCallback = callback;
    }

    protected void setQuantityInput(boolean locked, CharSequence text) {
        // Caps input at 15 characters. A locked field shows its text in white (-1) and is
        // disabled; an open one is enabled with input type 12290, a signed decimal number. A
        // locked call needs non-null text for the span.
        quantityInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        if (locked) {
            quantityInput.setText(text, TextView.BufferType.EDITABLE);
            quantityInput.getEditableText().setSpan(new ForegroundColorSpan(-1), 0, text.length(), 33);
            quantityInput.setEnabled(false);
        } else {
            quantityInput.setText(text, TextView.BufferType.EDITABLE);
            quantityInput.setEnabled(true);
            quantityInput.setInputType(12290);
            quantityInput.postInvalidate();
        }
    }

    protected void refreshViews() {
    }

    protected void onStockChanged() {
    }

    protected void refreshStockView() {
        // Rebinds the item with the current odd-lot mode.
        bindStockInfo(oddLot);
    }

    public void unregisterTickListener() {
        // Removing pushListener stops quote pushes for both currentItem and watchItem.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
    }

    protected void bindStockInfo(boolean oddLot) {
        // Fills the code and name fields from currentItem and sets the trading-status icons; with
        // or without an item, the code field is set to clear itself on tap.
        itemIdInput = rootView.findViewById(ViewIds.ET_ITEMID_INPUT);

        if (currentItem != null) {
            try {
                itemIdInput.setText(currentItem.code);
                stockName.setText(currentItem.name);

                final TextView measureView = rootView.findViewById(ViewIds.tv_stock_name_for_calculate);
                measureView.setText(currentItem.name);

                // In layouts with 2 or 4 columns, the name is shown through a scrolling pair of
                // labels when it is wider than its container.
                if (CommonInfo.columnCount == 2 || CommonInfo.columnCount == 4) {
                    stockName.setGravity(17);
                    stockName.setVisibility(View.GONE);
                    measureView.setGravity(17);
                    measureView.setVisibility(View.INVISIBLE);
                    final TextView animationView1 = rootView.findViewById(ViewIds.tv_item_name_animation1);
                    animationView1.setText(currentItem.name);
                    animationView1.setGravity(3);
                    final TextView animationView2 = rootView.findViewById(ViewIds.tv_item_name_animation2);
                    animationView2.setText(currentItem.name);
                    animationView2.setGravity(3);
                    itemNameAnimationLayout = rootView.findViewById(ViewIds.item_name_animation_layout);
                    itemNameAnimationLayout.setVisibility(View.GONE);
                    animationView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            animationView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // scroll the name when it is wider than its container
                            if (measureView.getWidth() > rootView.findViewById(ViewIds.hsv_item_name).getWidth()) {
                                itemNameAnimationLayout.setVisibility(View.VISIBLE);
                                animationView2.setVisibility(View.VISIBLE);
                                itemNameAnimationLayout.clearAnimation();
                                // The layout slides left from its current position by the name
                                // width plus 25 px.
                                float toXPosition = itemNameAnimationLayout.getX() - measureView.getWidth() - 25.0F;
                                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, itemNameAnimationLayout.getX(), TranslateAnimation.ABSOLUTE, toXPosition, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                                float diffWidth = Math.abs(toXPosition);
                                // Duration grows with distance: up to 30 px takes 1 s, under 100
                                // px takes 2 s, and from 100 px on it takes floor(d/100) + 2
                                // seconds, e.g. 250 px gives 4 s.
                                if (diffWidth <= 30.0F) {
                                    translateAnimation.setDuration(1000L);
                                } else if (diffWidth > 30.0F && diffWidth < 100.0F) {
                                    translateAnimation.setDuration(2000L);
                                } else if (diffWidth >= 100.0F) {
                                    translateAnimation.setDuration((((int) Math.floor(diffWidth / 100.0F)) + 2) * 1000);
                                }
                                // animating stops a second layout pass from restarting a scroll
                                // that is still running.
                                if (!animating) {
                                    itemNameAnimationLayout.startAnimation(translateAnimation);
                                    itemNameAnimationLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            animating = true;
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    itemNameAnimationLayout.setOnTouchListener(null);
                                                    animationView2.setVisibility(View.GONE);
                                                    animating = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    itemNameAnimationLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            // A touch stops the scroll and hides the second label.
                                            // The listener consumes every touch, and
                                            // onAnimationEnd removes it.
                                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                itemNameAnimationLayout.clearAnimation();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        animationView2.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                            return true;
                                        }
                                    });
                                }
                            } else {
                                itemNameAnimationLayout.setVisibility(View.GONE);
                                stockName.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                itemIdInput.setTag(currentItem.code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stockStatusIcon != null) {
                stockStatusIcon.setVisibility(View.GONE);
            }

            // The odd-lot status field is used in odd-lot mode, the regular one otherwise.
            String productStatus = oddLot ? currentItem.oddIntraProductStatus : currentItem.productStatus;
            // Odd lots on a system without odd-lot support hide both icons and show the no-trade
            // view.
            if (oddLot && !CommonInfo.oddLotSupported) {
                rootView.findViewById(ViewIds.binst).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.bsinst).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.VISIBLE);
            } else if (productStatus != null && (Long.parseLong(productStatus) & 0x80L) > 0L) {
                // The status is parsed as a decimal number and tested bitwise. With bit 0x80 set,
                // bit 0x200 picks the both-trade icon (and, when tips are on and pay-all is
                // checked, DAY_TRADE_BOTH); without 0x200, the buy-only icon and
                // DAT_TRADE_ONLY_FIRST_BUY apply. E.g. 640 (0x280) gives the first case and 128
                // (0x80) the second. A non-numeric status throws, since this code is outside the
                // try.
                if ((Long.parseLong(productStatus) & 0x200L) > 0L) {
                    if ((stockStatusIcon = rootView.findViewById(ViewIds.bsinst)) != null) {
                        int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getBothTradeIcon(), null, null);
                        stockStatusIcon.setImageResource(resId);
                    }
                    if (accInfo.isDayTradeTipEnabled() && dayTradeView != null) {
                        dayTradeFlag = true;
                        if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE)).getCheckedRadioButtonId() == ViewIds.RB_PayAll) {
                            showDayTrade(true, ACCInfo.getMessage("DAY_TRADE_BOTH"));
                        }
                    }
                } else {
                    if ((stockStatusIcon = rootView.findViewById(ViewIds.binst)) != null) {
                        int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getBuyOnlyIcon(), null, null);
                        stockStatusIcon.setImageResource(resId);
                    }
                    if (accInfo.isDayTradeTipEnabled()) {
                        if (dayTradeView != null) {
                            dayTradeFlag = true;
                            dayTradeView.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE)).getCheckedRadioButtonId() == ViewIds.RB_PayAll) {
                                showDayTrade(true, ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            }
                        }
                    }
                }

                // The chosen icon is shown and the no-trade view hidden.
                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.VISIBLE);
                }
                if (rootView.findViewById(ViewIds.nobuynosell) != null) {
                    rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
                }
            } else {
                // Without bit 0x80, the icon is still chosen by bit 0x200 but then hidden, and the
                // no-trade view appears unless the item carries an error.
                if (productStatus != null && (Long.parseLong(productStatus) & 0x200L) > 0L) {
                    if ((stockStatusIcon = rootView.findViewById(ViewIds.bsinst)) != null) {
                        int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getBothTradeIcon(), null, null);
                        stockStatusIcon.setImageResource(resId);
                    }
                } else if ((stockStatusIcon = rootView.findViewById(ViewIds.binst)) != null) {
                    int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getBuyOnlyIcon(), null, null);
                    stockStatusIcon.setImageResource(resId);
                }

                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.GONE);
                }
                if (rootView.findViewById(ViewIds.nobuynosell) != null && currentItem.error == null) {
                    rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.VISIBLE);
                }
            }
        }

        if (itemIdInput != null)
            itemIdInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemIdInput.setText("");
                }
            });
    }

    public void onCancel() {
        // Works like the back button: it marks the page finished, removes the floating views,
        // records the ACCOUNTS_DETAIL case, stops pushes and leaves. getFragmentManager must be
        // non-null here.
        finished = true;
        removeFloatingViews();
        androidx.fragment.app.FragmentManager currentFragmentManager = getFragmentManager();
        if (currentFragmentManager.getBackStackEntryCount() >= 2) {
            String tag = currentFragmentManager.getBackStackEntryAt(currentFragmentManager.getBackStackEntryCount() - 2).getName();
            AccountsDetail.popBackStack = !TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL");
        }

        unregisterTickListener();

        finishPage();
    }

    public void setAnchorView(TextView anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Called by confirmClickListener once the keyboard check passes; no-op here.
     */
    public void onConfirmClick() {
    }

    private void configureActionBar(androidx.appcompat.app.ActionBar actionBar) {
        // Turns off the show and hide animation once, when the action bar is first looked up.
        actionBar.setShowHideAnimationEnabled(false);
    }

    /**
     * Minus-price button. Holding for 500 ms starts repeating onPriceDown every 250 ms through
     * repeatHandler, and a release within 250 ms of the press gives a single step. Holding 1.2 s
     * gives steps at 500, 750 and 1000 ms, while a release between 250 and 500 ms steps nothing.
     */
    protected class DecRepeatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    repeatTimer = new Timer(true);
                    repeatTimer.schedule(new RepeatTask(2), 500L, 250L);

                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    if (System.currentTimeMillis() - lastTouchTime < 250L) {
                        onPriceDown();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Assumes a prior ACTION_DOWN created repeatTimer.
                    repeatTimer.cancel();
                    repeatTimer.purge();
                    repeatTimer = null;
                    break;
            }
            // Returns false, so the view still receives the event and its normal click handling.
            return false;
        }
    }

    /**
     * Plus-price twin of DecRepeatTouchListener, repeating onPriceUp with task code 1.
     */
    protected class AddRepeatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    repeatTimer = new Timer(true);
                    repeatTimer.schedule(new RepeatTask(1), 500L, 250L);

                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    if (System.currentTimeMillis() - lastTouchTime < 250L) {
                        onPriceUp();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    repeatTimer.cancel();
                    repeatTimer.purge();
                    repeatTimer = null;
                    break;
            }
            return false;
        }
    }

    // A short tap acts as a click; holding the button repeats the action every 250 ms.
    protected class RepeatTouchListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the view's tag. A view without a tag throws here, and an unknown tag
            // does nothing.
            if (v.getTag().toString().equals("add")) {
                onPriceUp();
            } else if (v.getTag().toString().equals("dec")) {
                onPriceDown();
            } else if (v.getTag().toString().equals("")) {
                onVolUp();
            } else if (v.getTag().toString().equals("")) {
                onVolDown();
            } else if (v.getTag().toString().equals("add2")) {
                onQtyUp();
            } else if (v.getTag().toString().equals("dec2")) {
                onQtyDown();
            } else if (v.getTag().toString().equals("background")) {
                onBackgroundTap();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    repeatTimer = new Timer(true);
                    String tag = v.getTag().toString();
                    // Tags VolAdd and VolDec repeat codes 3 and 4, add and dec codes 1 and 2, and
                    // add2 and dec2 codes 5 and 6. Any other tag creates a timer with nothing
                    // scheduled.
                    switch (tag) {
                        case "VolAdd":
                            repeatTimer.schedule(new RepeatTask(3), 500L, 250L);
                            break;
                        case "VolDec":
                            repeatTimer.schedule(new RepeatTask(4), 500L, 250L);
                            break;
                        case "add":
                            repeatTimer.schedule(new RepeatTask(1), 500L, 250L);
                            break;
                        case "dec":
                            repeatTimer.schedule(new RepeatTask(2), 500L, 250L);
                            break;
                        case "add2":
                            repeatTimer.schedule(new RepeatTask(5), 500L, 250L);
                            break;
                        case "dec2":
                            repeatTimer.schedule(new RepeatTask(6), 500L, 250L);
                            break;
                        default:
                            break;
                    }

                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (repeatTimer != null) repeatTimer.cancel();
                    if (repeatTimer != null) repeatTimer.purge();
                    repeatTimer = null;

                    if (System.currentTimeMillis() - lastTouchTime < 250L) {
                        // A short tap calls onClick here, since returning true below consumes the
                        // touch and the view's own click never fires.
                        onClick(v);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    repeatTimer.cancel();
                    repeatTimer.purge();
                    repeatTimer = null;
                    break;
            }
            return true;
        }
    }

    /**
     * Runs on the Timer's daemon thread and only posts its code to repeatHandler, so the hooks
     * never run on that thread.
     */
    class RepeatTask extends TimerTask {
        int what;

        public RepeatTask(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = what;
            repeatHandler.sendMessage(msg);
        }
    }
}
