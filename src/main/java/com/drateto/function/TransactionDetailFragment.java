/*
 * Shows a stock's trade-by-trade list in one of three modes (realtime, paged history or latest
 * batch), chosen by the bottom buttons, window-state messages or the market type. Each mode change
 * resets paging and calls requestData, which picks column titles and a tick command, sends a query
 * through PublishTelegram and keeps the returned request id. The matching callback parses the
 * reply, subscribes to pushes when the page is standalone, and posts the result to one Handler
 * that does the view work for the callbacks. Push payloads and, for composite frames, showPair
 * updates are merged into tickData, kept sorted by a key column and capped at 101 rows.
 * TransactionAdapter renders tickData one page at a time, optionally with an odd-lot header row.
 * Paging state (pageIndex, pageTotal, firstIndex, lastIndex and the scroll position) is shared by
 * the click handlers, callbacks and adapter, and is saved and restored across recreation.
 */
package com.drateto.function;

import java.util.Properties;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.telegram.QueryBuilder;
import app.crashreport.CrashLogWriter;
import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import app.net.AppLog;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.prefs2.SettingsStore;
import theme.ThemeColor;

/**
 * 即時交易明細
 */
public class TransactionDetailFragment extends BaseStockFragment implements StockObserver {
    /**
     * Name passed to BehaviorUtility when events with request codes B or C are recorded.
     */
    private final String functionName = "TransactionDetail";

    /**
     * Preference store: onCreate reads the odd-lot column choice from it, and the spread popup
     * writes the choice back.
     */
    private SettingsStore settings;
    /**
     * App config that supplies ListCount and the comma-separated column-title lists.
     */
    private Properties configProperties;
    /**
     * Working copy of the shown item. onCreate and showItem replace its contents through copyItem,
     * and showPair merges pushed fields into it.
     */
    private STKItem stock;
    /**
     * Rows shown by the adapter. msgUpdateData replaces the whole object with a query result,
     * while appendTicks and mergeTicks edit its rows in place.
     */
    private TickData tickData; // 收到的交易明細
    /**
     * Rows per page and per query: 5 in the new stock-detail layout, otherwise the config
     * ListCount. It is the divisor in every page-count calculation here, so it must not be zero.
     */
    private int pageSize;
    /**
     * Set from the reply's pageCount. The page count is pageTotal / pageSize rounded up, so 250
     * rows at 100 per page give 3 pages.
     */
    private int pageTotal; // 總回傳比數

    /**
     * Two title-key lists, index 0 and 1, read from config in onCreateView; selectedSpread picks
     * one of them.
     */
    private String[][] oddLotColumnNames;
    /**
     * When true, queries and push subscriptions use the code with ".OD", pushes read oddIntraTick,
     * and the adapter may show an extra header row built from columnKeys.
     */
    private boolean isOddLotView = false;
    /**
     * Persisted under ODD_LOT_COLUMN_TYPE. Only 0 and 1 are valid indices into oddLotColumnNames.
     */
    private int selectedSpread; // 當前選擇的報價，用來判斷用哪一個設定

    /**
     * Title keys for the header cells and for each row's FinanceTickView, looked up in
     * stringProperties for display. requestData, showItem, onCreateView and the spread popup all
     * reassign it.
     */
    private String[] columnNames;
    private ListView listView;
    private Button realtimeButton;
    private Button allButton;
    private Button firstButton;
    private Button pageUpButton;
    private Button pageDownButton;

    private TextView pageCountText;
    private CustomDialog pageDialog;

    /**
     * Handler message codes. Callbacks and listeners post these so the view work runs on the
     * handler's thread.
     */
    private final int msgWindowChange = 0;
    private final int msgHideProgress = 1;
    private final int msgShowProgress = 2;
    private final int msgShowError = 3;
    private final int msgUpdateData = 4;
    private final int msgTickList = 5;
    private final int msgScrollRestore = 6;
    private final int msgEmpty = 7;
    private final int msgClearTicks = 8;
    private final int msgTimeout = 9;
    private final int msgTouch = 10;
    private final int msgColumns = 11;
    private final int msgNotSupported = 12;
    private final int msgNotifyInvalidated = 13;
    private final int msgOddColumns = 14;

    /**
     * Values of transactionState. showLoading also assigns the literal 1, which equals stateAll.
     */
    private final int stateRealtime = 0;
    private final int stateAll = 1;
    private final int stateFirst = 2;

    private LinearLayout titleLayout;
    private View rootView;
    private View bottomBar;
    private View pageBar;
    private RelativeLayout progressBar;
    private TransactionAdapter adapter;
    private boolean isTWIndex; // 是否是國內指數
    private RelativeLayout notSupportView;

    private int transactionState = stateRealtime;// 目前模式，0:即時, 1:上一頁下一頁, 2:最新100筆
    private int pageIndex = 0; // 目前頁碼，絕對值為真實頁碼-1
    /**
     * -1 means unset. firstIndex is the start offset sent with the next query; lastIndex is the
     * reply's pageIndex, from which the page-down handler derives the next firstIndex.
     */
    private int firstIndex, lastIndex; // 封包回來時用的頁碼指標
    /**
     * First visible row and its pixel top, captured when scrolling stops and reapplied by
     * msgScrollRestore. Both reset to 0 whenever a new page or mode is requested.
     */
    private int listviewPosition = 0;
    private int listviewY = 0;

    /**
     * Only saved and restored; composite frames always restore it as true.
     */
    private boolean flag = true;

    /**
     * Cleared to null in onDestroyView. Row backgrounds come from TransactionAdapter's own
     * drawables.
     */
    private ColorDrawable darkBackground = new ColorDrawable(Color.parseColor("#0E0E0E"));
    private ColorDrawable lightBackground = new ColorDrawable(Color.parseColor("#161616"));

    /**
     * Density-independent size, converted with dpToPx for the page counter text.
     */
    private final int fontSize = 16;
    /**
     * Text colour of the first button when its mode is selected; the realtime and all buttons use
     * textColor instead.
     */
    private int selectedTextColor = 0xff006f92;
    private int textColor = 0xffffffff;

    /**
     * Id returned by the latest query send. Both callbacks ignore replies carrying any other id,
     * so a slow reply to an earlier page cannot overwrite the current one.
     */
    private int requestId;
    /**
     * Cleared when a query is sent, and set by any callback reply or disconnect. appendTicks drops
     * pushed ticks while it is false, except in the new stock-detail layout.
     */
    private boolean dataReceived;
    /**
     * When positive, caps the number of adapter rows; 0 means no cap.
     */
    private int limitCount = 0;

    /**
     * Header cells, one per columnNames entry. msgColumns rebuilds them for regular views when the
     * column count changes.
     */
    private DratetoTextView[] titleViews;
    /**
     * Dropdown anchored under the last odd-lot header cell, for choosing between the two column
     * sets.
     */
    private ListPopupWindow spreadPopup;

    /**
     * Reply handler for VIP queries from requestData, parsed with parseTickList. oddTickCallback
     * handles every non-VIP query.
     */
    private Listener tickCallback;
    private Listener oddTickCallback;
    private Handler handler;
    /**
     * Added to NetworkManager after a standalone query succeeds, and removed in onDestroyView.
     */
    private ResponseHandler pushListener;

    /**
     * Builds the two query callbacks, the message handler and the push listener once per instance.
     * The callbacks post to the handler, so it is created before any query can be sent.
     */
    public TransactionDetailFragment(){
        super();

        tickCallback = new Listener() {

            @Override
            public void onMessage(TelegramResponse item) {
                // Set before any filtering, so appendTicks accepts pushes even when this reply is
                // stale or failed.
                dataReceived = true;

                // Composite frames hide the spinner on any reply; standalone pages do not hide it
                // here.
                if (isComposite) {
                    handler.sendEmptyMessage(msgHideProgress);
                }
                if ((item.resultCode == 0) && (item.errorCode == 0)) {
                    // Drops replies to superseded requests. This early return also skips the
                    // re-enabling of the page buttons at the end of the method.
                    if (item.requestId != requestId) {
                        return;
                    }

                    TickData result = null;
                    // Parsing needs both marketType and type. Without them result stays null and
                    // nothing is posted.
                    if ((stock.marketType != null) && (stock.type != null)) {
                        result = ParserTelegram.parseTickList(item.content, stock);
                    }

                    if (result != null) {
                        // lastIndex feeds the next page-down offset, and pageTotal drives the page
                        // count and button enabling.
                        lastIndex = result.pageIndex;

                        pageTotal = result.pageCount;

                        // Standalone pages subscribe to pushes for this code on the push service
                        // (getExchangeServiceType with false). containsPushListener keeps
                        // pushListener from being registered twice.
                        if (!isComposite) {
                            PublishTelegram publish = PublishTelegram.getInstance();
                            publish.sendStocksByList(publish.getExchangeServiceType(stock.code, false), stock.code);

                            if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                                NetworkManager.getInstance().addPushListener(pushListener);
                            }
                        }

                        // The parsed data goes to the handler, so the tickData swap and adapter
                        // refresh run on its thread. The delayed scroll restore then makes the
                        // hidden list visible 500 ms later.
                        Message msg = new Message();
                        msg.what = msgUpdateData;
                        msg.obj = result;
                        handler.sendMessage(msg);

                        handler.sendEmptyMessageDelayed(msgScrollRestore, 500);
                    }
                } else {
                    // Only standalone pages show an error dialog; the toast appears in both cases.
                    if (!isComposite) {
                        Message msg = new Message();
                        msg.what = msgShowError;
                        msg.obj = item.message;
                        handler.sendMessage(msg);
                    }
                    ToastUtil.show(activity, item.message);
                }

                // enable page buttons
                if (pageUpButton != null)
                    pageUpButton.setClickable(true);

                if (pageDownButton != null)
                    pageDownButton.setClickable(true);
            }

            // Treated like a finished reply for dataReceived and the page buttons. Standalone
            // pages report it with the server-timeout message.
            @Override
            public void onDisconnect() {
                dataReceived = true;

                if (isComposite) {
                    handler.sendEmptyMessage(msgHideProgress);
                } else {
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                    handler.sendMessage(msg);
                }

                // enable page buttons
                if (pageUpButton != null)
                    pageUpButton.setClickable(true);

                if (pageDownButton != null)
                    pageDownButton.setClickable(true);
            }
        };

        // Non-VIP reply handler. The reply's func picks the parser: GETTICK replies go through
        // parseFlaggedQuoteRows with the odd-lot flag, GETETICK replies through parseQuoteRows,
        // and any other func leaves result null.
        oddTickCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse item) {
                dataReceived = true;

                if (isComposite)
                    handler.sendEmptyMessage(msgHideProgress);

                if ((item.resultCode == 0) && (item.errorCode == 0)){
                    if (item.requestId != requestId )
                        return;

                    TickData result = null;
                    if (item.func.equals("GETTICK")) {
                        result = ParserTelegram.parseFlaggedQuoteRows(item.rawData, isOddLotView);

                        // For option or futures markets (type ZZ in market 07, 08 or 09, or market
                        // 05 with type 02 or 03), column 4 gets six zeros appended unless it is
                        // exactly "0". For example "12" becomes "12000000".
                        if ((stock.marketType != null) && (stock.type != null)) {
                            // 選擇權或期貨的量欄位補上小數位
                            if ((stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))
                                    || (stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03")))) {
                                for (int i = 0; i < result.rows.size(); i++) {
                                    String[] tempRow = result.rows.get(i);
                                    if (!tempRow[4].equals("0"))
                                        tempRow[4] = tempRow[4] + "000000";
                                    result.rows.set(i,tempRow);
                                }
                            }
                        }
                    } else
                    if (item.func.equals("GETETICK")) {
                        result = ParserTelegram.parseQuoteRows(item.rawData);
                    }

                    if (result != null) {
                        lastIndex = result.pageIndex;

                        pageTotal = result.pageCount;

                        if (!isComposite) {
                            PublishTelegram publish = PublishTelegram.getInstance();
                            // 零股使用 .OD 代碼
                            String stockCode = stock.code;
                            // The code sent here matches the ".OD" form that pushListener accepts.
                            if (TransactionDetailFragment.this.isOddLotView) stockCode += ".OD";
                            publish.sendStocksByList(publish.getExchangeServiceType(stockCode, false), stockCode);

                            if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                                NetworkManager.getInstance().addPushListener(pushListener);
                            }
                        }

                        Message msg = new Message();
                        msg.what = msgUpdateData;
                        msg.obj = result;
                        handler.sendMessage(msg);

                        handler.sendEmptyMessageDelayed(msgScrollRestore, 500);
                    }
                } else {
                    if (!isComposite) {
                        Message msg = new Message();
                        msg.what = msgShowError;
                        msg.obj = item.message;
                        handler.sendMessage(msg);
                    }
                    ToastUtil.show(activity, item.message);
                }

                // enable page buttons
                if (pageUpButton != null)
                    pageUpButton.setClickable(true);

                if (pageDownButton != null)
                    pageDownButton.setClickable(true);
                if (pageUpButton != null && pageDownButton != null) {
                    pageUpButton.setClickable(true);
                    pageDownButton.setClickable(true);
                }
            }

            @Override
            public void onDisconnect() {
                dataReceived = true;

                if (isComposite) {
                    handler.sendEmptyMessage(msgHideProgress);
                }else {
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                    handler.sendMessage(msg);
                }

                // enable page buttons
                if (pageUpButton != null)
                    pageUpButton.setClickable(true);

                if (pageDownButton != null)
                    pageDownButton.setClickable(true);
            }
        };

        // Created without an explicit Looper, so it runs on the looper of the thread that
        // constructs the fragment. Network callbacks post their view work here; they change only
        // the toast and the page-button clickability themselves.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgWindowChange:

                        // arg1 and arg2 carry the window status before and after the change, from
                        // onObserved. Nothing happens when they are equal.
                        int before = msg.arg1;
                        int after = msg.arg2;

                        if (before != after) {
                            // Status 2 hides the mode buttons and forces a mode: market 05 items
                            // other than POW00 switch to the paged all mode, everything else to
                            // realtime.
                            if (after == 2) {
                                bottomBar.setVisibility(View.GONE);

                                if (stock != null && stock.marketType != null) {
                                    if (stock.marketType.equals("05") && stock.code != null && !stock.code.equals("POW00")) {
                                        allButton.setBackgroundResource(DrawableRes.btn_lgray);
                                        setModeAll();
                                    } else {
                                        realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
                                        setModeRealtime();
                                    }
                                } else {
                                    realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
                                    setModeRealtime();
                                }
                            } else {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case msgHideProgress:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case msgShowProgress:
                        // The new stock-detail layout never shows the spinner.
                        if (!isNewStockDetail)
                            progressBar.setVisibility(View.VISIBLE);
                        break;
                    case msgShowError:
                        DialogHelper.createAlertDialog(activity, (String) msg.obj, null).show();
                        break;
                    case msgUpdateData:
                        // Skipped for composite children and for the simple layout under
                        // stockIndex 3.
                        if (!isCompositeChild && !(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")))
                            updatePageButtons();

                        // Replaces the whole row list with the reply, discarding any pushed ticks
                        // merged earlier.
                        tickData = (TickData) msg.obj;

                        // Odd-lot views rebuild the header row from the current stock, so it sits
                        // above the new rows.
                        if(isOddLotView){
                            adapter.setColumnKeys(StockItemHelper.buildAfterHoursRow(activity, stock));
                        }

                        adapter.notifyDataSetChanged();
                        break;
                    case msgTickList:
                        appendTicks((ArrayList<String[]>) msg.obj);
                        break;
                    // Shows the list that setModeAll or setModeRealtime hid, and returns to the
                    // saved row and offset.
                    case msgScrollRestore:
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelectionFromTop(listviewPosition, listviewY);
                        break;
                    case msgEmpty:
                        break;
                    case msgClearTicks:
                        // Empties the rows in place, so the adapter keeps the same TickData
                        // instance.
                        if ((tickData != null) && (tickData.rows != null)) {
                            tickData.rows.clear();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case msgTimeout:
                        // Composite frames put the timeout text into the not-supported panel's
                        // Text view; standalone pages show an alert. Both use a built-in default
                        // text when the property is missing.
                        if(isComposite){
                            ((TextView)notSupportView.findViewWithTag("Text")).setText(stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                            ((TextView)notSupportView.findViewWithTag("Text")).setVisibility(View.VISIBLE);
                        }else {
                            DialogHelper.createAlertDialog(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
                        }
                        break;
                    case msgTouch:
                        // Touch toggles the root view only when the configured PAGE value differs
                        // from the frame size: gone on TOUCH_DOWN, visible otherwise. The keys and
                        // the compared value include a trailing space, so senders must use exactly
                        // these strings.
                        if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                            String touchType = msg.getData().getString("TOUCH ");
                            if (touchType.equals("TOUCH_DOWN ")) {
                                rootView.setVisibility(View.GONE);
                            } else {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case msgNotifyInvalidated:
                        adapter.notifyDataSetInvalidated();
                        break;
                    case msgColumns:
                        // Odd-lot header cells already exist from onCreateView, so only their
                        // labels change. Regular views rebuild the cells when the column count
                        // changed, for example from 4 columns to 5.
                        if(isOddLotView){
                            for (int i = 0; i < columnNames.length; i++) {
                                titleViews[i].setText(stringProperties.getProperty(columnNames[i]));
                            }
                        } else {
                            if (columnNames.length != titleLayout.getChildCount()) {
                                titleLayout.removeAllViews();
                                titleViews = new DratetoTextView[columnNames.length];
                                for (int i = 0; i < columnNames.length; i++) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
                                    titleViews[i] = new DratetoTextView(activity);
                                    titleLayout.addView(titleViews[i], params);
                                }
                            }
                        }

                        // Restyles every cell: grey text for stockIndex 3 and white otherwise;
                        // 14dp inside a BestFiveFrame parent under stockIndex 1 and 16dp
                        // otherwise.
                        for (int i = 0; i < columnNames.length; i++) {
                            DratetoTextView text = titleViews[i];
                            text.setText(stringProperties.getProperty(columnNames[i]));
                            text.setGravity(Gravity.CENTER);
                            if(CommonInfo.stockIndex == 3){
                                text.setTextColor(Color.parseColor("#ff777E81"));
                            } else {
                                text.setTextColor(0xffffffff);
                            }
                            if(CommonInfo.stockIndex == 1 && isComposite && getParentFragment() instanceof BestFiveFrame){
                                text.setTextSize(DisplayUtil.dpToPx(activity, 14));
                            } else {
                                text.setTextSize(DisplayUtil.dpToPx(activity, 16));
                            }

                            text.invalidate();
                        }
                            break;
                    case msgNotSupported:
                        // msg.obj is a Boolean: true shows the formatted not-supported text, false
                        // hides the panel.
                        if(notSupportView != null){
                            boolean notSupport = (boolean) msg.obj;
                            if(notSupport){
                                ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format(stringProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), stringProperties.getProperty("TRANSACTION_DETAIL")));
                                notSupportView.setVisibility(View.VISIBLE);
                            } else {
                                notSupportView.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case msgOddColumns:
                        // columnKeys changes only in odd-lot views, but the list refreshes either
                        // way.
                        if(isOddLotView)
                            adapter.setColumnKeys((String[])msg.obj);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        // Unknown codes return false, so the Handler falls back to its own
                        // handleMessage.
                        return false;
                }

                return true;
            }
        });

        pushListener = new ResponseHandler() {

            @Override
            public void onNotice(String ip, String reason) {

            }

            @Override
            public void onPayload(String ip, String key, byte[] payload) {
                // Uses only the first item of the parsed push.
                STKItem updateItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, payload).items.get(0);

                // Pushes apply only in realtime mode, and only for this stock's code or its ".OD"
                // odd-lot code; all others are ignored.
                if ((transactionState != stateRealtime) || (stock == null) ||
                        !(updateItem.code.equals(stock.code) || updateItem.code.equals(stock.code + ".OD")))
                    return;

                // Odd-lot views take the odd intraday tick list and others the regular tick list.
                // A null list posts nothing.
                ArrayList<String[]> list = (isOddLotView) ? updateItem.oddIntraTick : updateItem.tick;

                if (list != null) {
                    Message msg = new Message();
                    msg.what = msgTickList;
                    msg.obj = list;
                    handler.sendMessage(msg);
                }


                // For matched pushes the header row is rebuilt from the update; msgOddColumns
                // applies it only in odd-lot views.
                String[] arrayStr = StockItemHelper.buildAfterHoursRow(activity, updateItem);
                if(arrayStr != null){
                    Message arrayMsg = new Message();
                    arrayMsg.what = msgOddColumns;
                    arrayMsg.obj = arrayStr;
                    handler.sendMessage(arrayMsg);
                }
            }
        };
    }

    /**
     * Reacts to a Record named after one of the two service types and requires stock.code to be
     * set. With count 0 on the query service (flag true) and saved mode 2, showLoading restarts
     * the current mode. With count 0 on the push service (flag false), a standalone page resends
     * its push subscription. A nonzero count only hides the spinner.
     */
    @Override
    protected void onDataReceived(Record response) {
        if (response.count == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();
            if (response.name.equals(publish.getExchangeServiceType(stock.code, true))) {
                if(getSavedMode() == 2){
                    showLoading();
                }
            } else if (response.name.equals(publish.getExchangeServiceType(stock.code, false))) {
                if(!isComposite) {
                    publish.sendStocksByList(publish.getExchangeServiceType(stock.code, false), stock.code);
                }
            }
        } else {
            handler.sendEmptyMessage(msgHideProgress);
        }

    }

    /**
     * 合併收到的tick到現有資料
     */
    private void mergeTicks(ArrayList<String[]> ticks) {
        // find the corresponding column
        int index;
        // The sort key is column 6 for isTWIndex items and column 4 otherwise, overridden to
        // column 1 for any ZZ item outside markets 01 and 02. Keys must parse as long.
        if (isTWIndex) {
            index = 6;
        } else {
            index = 4;
        }

        if ((stock.type.equals("ZZ") && !(stock.marketType.equals("01") || stock.marketType.equals("02")))) {
            index = 1;
        }


        // When the list is empty in the new stock-detail layout, the batch is first copied in
        // unchanged. If the batch is already in descending key order, the loop below then finds
        // each tick's own key and overwrites it, adding nothing.
        if (tickData.rows.size() == 0 && configBundle.getBoolean("NewStockDetail")) {

            for (int j = ticks.size() - 1; j >= 0; j--) {

                tickData.rows.add(0, ticks.get(j));
            }

        }

        // insert new ticks at the top
        if (!ticks.isEmpty()) {
            // Ticks are processed from last to first. Each one goes before the first saved row
            // with a smaller key, or overwrites the row with an equal key, so rows stay in
            // descending key order. Example: keys [50, 30] plus a tick with 40 give [50, 40, 30],
            // and a tick with 50 replaces the first row. A tick whose key is below every saved key
            // is not added.
            for (int i = ticks.size() - 1; i >= 0; i--) {
                try {
                    String[] tick = ticks.get(i);

                    long key = Long.parseLong(tick[index]);

                    if (!tickData.rows.isEmpty()) {
                        // insert into sorted position
                        for (int j = 0; j < tickData.rows.size(); j++) {
                            String[] saved = tickData.rows.get(j);
                            long savedKey;
                            try {
                                savedKey = Long.parseLong(saved[index]);
                            } catch (Exception e) {
                                StringBuilder sb = new StringBuilder();
                                for (String str : saved) {
                                    sb.append(str).append(",");
                                }
                                CrashLogWriter.writeExceptionLog(e, "Data :" + sb.toString() + "stk :" + stock.toSTKString());
                                savedKey = 0;
                            }

                            if (key > savedKey) {
                                tickData.rows.add(j, tick);
                                break;
                            } else if (key == savedKey) {
                                tickData.rows.set(j, tick);
                                break;
                            }
                        }
                    } else {
                        tickData.rows.add(0, tick);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // limit total ticks
        if (tickData.rows.size() > 101) {
            for (int i = tickData.rows.size() - 1; i >= 101; i--) {
                tickData.rows.remove(i);
            }
        }
    }

    /**
     * Switches to the paged history mode. It clears paging and scroll state, shows the spinner and
     * hides the list until the reply's scroll restore. It highlights the all button and shows the
     * page bar with a "--/--" counter, since pageTotal is 0. It then queries the first page and
     * makes the page buttons clickable without waiting for the reply.
     */
    private void setModeAll() {
        // reset pageindex
        pageIndex = 0;
        pageTotal = 0;
        firstIndex = -1;
        lastIndex = -1;
        listviewPosition = 0;
        listviewY = 0;

        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        transactionState = stateAll;

        allButton.setBackgroundResource(DrawableRes.btn_lgray);
        firstButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        firstButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        allButton.setTextColor(textColor);
        firstButton.setVisibility(View.VISIBLE);
        pageBar.setVisibility(View.VISIBLE);

        updatePageButtons();

        requestData();

        pageUpButton.setClickable(true);
        pageDownButton.setClickable(true);
    }

    /**
     * Switches to the latest-batch mode. Unlike the other two modes, it leaves the list visible
     * and pageTotal unchanged. It hides the page bar and starts from offset 1 for VIP users, or
     * pageSize otherwise.
     */
    private void setModeFirst() {
        lastIndex = 0;
        listviewPosition = 0;
        listviewY = 0;

        progressBar.setVisibility(View.VISIBLE);

        pageIndex = 0;

        if (CommonInfo.isVip()) {
            firstIndex = 1;
        } else {
            firstIndex = pageSize;
        }

        transactionState = stateFirst;

        pageBar.setVisibility(View.INVISIBLE);

        realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
        firstButton.setBackgroundResource(DrawableRes.btn_lgray);
        allButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        firstButton.setTextColor(selectedTextColor);
        allButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));

        requestData();


    }

    /**
     * Switches to realtime mode with paging reset and the page bar hidden. pushListener applies
     * pushed ticks only in this mode.
     */
    private void setModeRealtime() {
        // reset pageindex
        pageIndex = 0;
        pageTotal = 0;
        firstIndex = -1;
        lastIndex = -1;
        listviewPosition = 0;
        listviewY = 0;

        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        transactionState = stateRealtime;

        realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
        firstButton.setBackgroundResource(DrawableRes.btn_dgray);
        allButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(textColor);
        firstButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        allButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        pageBar.setVisibility(View.INVISIBLE);

        requestData();
    }

    /**
     * Sends the tick query for the current mode and page. It needs a stock without an error;
     * otherwise it shows the not-supported panel. It picks the column titles and tick command from
     * the odd-lot flag, layout and market, posts msgColumns, sends through the VIP or standard
     * path, and stores the id in requestId for the callbacks to match.
     */
    private void requestData() {
        if (stock != null && stock.error == null) {
            // Cleared here, so appendTicks ignores pushes until this query is answered.
            this.dataReceived = false;
            // Composite children collapse the panel entirely; other pages keep its space.
            if (this.isCompositeChild) {
                if (this.notSupportView != null) {
                    notSupportView.setVisibility(View.GONE);
                }
            } else {
                if (this.notSupportView != null) {
                    notSupportView.setVisibility(View.INVISIBLE);
                }
            }

            String marketType = stock.marketType;
            if (marketType == null) {
                marketType = "";
            }

            String type = "";
            if (stock != null) {
                type = stock.type;
            }

            // marketType was defaulted to empty above, so only a null type reaches the else
            // branch. That branch hides the spinner for composite frames, or leaves the page
            // through goBack.
            if ((type != null) && (marketType != null)) {
                String tickCommand;
                // Command choice: odd-lot views always use GETTICK. Regular views, in both
                // layouts, use GETETICK only for ZZ items in market 01 or 02, and GETTICK for
                // everything else.
                if (isOddLotView) {
                    columnNames = oddLotColumnNames[selectedSpread];
                    tickCommand = "GETTICK";
                } else {
                    tickCommand = "GETETICK";
                    // The new stock-detail layout uses fixed title keys; the older layout reads
                    // comma-separated lists from config.
                    if (isNewStockDetail) {
                        if (type.equals("ZZ") && (marketType.equals("01") || marketType.equals("02"))) {
                            isTWIndex = true;
                            columnNames = new String[]{//
                                    "DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"//
                            };
                        } else {
                            isTWIndex = false;
                            columnNames = new String[]{//
                                    "DATE", "DEAL", "STARTDAY", "UPDN_PRICE"//
                            };
                            tickCommand = "GETTICK";
                        }
                    } else {
                        if (type.equals("ZZ") && (marketType.equals("01") || marketType.equals("02"))) {
                            isTWIndex = true;
                            columnNames = AppConfigHelper.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
                        } else {
                            if ((stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03"))) ||
                                    (stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))) {
                                isTWIndex = false;
                                columnNames = AppConfigHelper.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
                            } else {
                                isTWIndex = false;
                                columnNames = AppConfigHelper.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
                            }
                            tickCommand = "GETTICK";
                        }
                    }
                }
                handler.sendEmptyMessage(msgColumns);
                // VIP queries go through sendRdxGetQuery with tickCallback and raise an unset
                // offset to 0. Other queries go to the query service (getExchangeServiceType with
                // true) with oddTickCallback, and an offset of -1 is passed through unchanged.
                if (CommonInfo.isVip()) {
                    if (firstIndex < 0) {
                        firstIndex = 0;
                    }
                    requestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().appendEdno(stock.code, pageSize, firstIndex), tickCallback);
                } else {
                    String stockCode = stock.code;
                    // 零股使用 .OD 代碼
                    if (TransactionDetailFragment.this.isOddLotView) stockCode += ".OD";
                    requestId = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getExchangeServiceType(stockCode, true), QueryBuilder.getInstance().buildTickQuery(tickCommand, stock.marketType, stockCode, firstIndex, pageSize), oddTickCallback);
                }
                handleResultCode(requestId);

                // Composite frames show the spinner after sending; the mode setters and page
                // handlers already show it for other paths.
                if (isComposite) {
                    handler.sendEmptyMessage(msgShowProgress);
                }
            } else {
                if (isComposite) {
                    handler.sendEmptyMessage(msgHideProgress);
                } else {
                    functionHost.goBack();
                }
                return;
            }
        } else {
            ((TextView)notSupportView.findViewWithTag("Text")).setText(String.format(stringProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), stringProperties.getProperty("TRANSACTION_DETAIL")));
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows "current/total" with three-digit padding and enables paging by position. With
     * pageTotal 250 and pageSize 100 there are 3 pages: pageIndex 0 shows "001/003" with only
     * page-down enabled, and pageIndex 2 shows "003/003" with only page-up enabled. A total that
     * fits on one page disables both buttons, and pageTotal 0 shows "--/--".
     */
    private void updatePageButtons() {
        if (pageTotal > 0) {
            pageCountText.setText(String.format("%03d/%03d", pageIndex + 1, pageTotal / pageSize + ((pageTotal % pageSize == 0) ? 0 : 1)));

            if (pageIndex == 0) {// 如果是第一頁
                pageUpButton.setEnabled(false);

                if (pageTotal > pageSize) {
                    pageDownButton.setEnabled(true);
                } else {
                    pageDownButton.setEnabled(false);
                }
            } else if (pageIndex == (pageTotal / pageSize + ((pageTotal % pageSize == 0) ? 0 : 1)) - 1) {// 如果是最後一頁
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        } else {
            pageCountText.setText("--/--");
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        }
    }

    /**
     * merge received ticks into the list
     */
    private void appendTicks(ArrayList<String[]> v) {
        // Pushed ticks are ignored until a query reply has arrived, except in the new stock-detail
        // layout.
        if (!(isNewStockDetail || dataReceived)) {
            return;
        }

        if (v != null) {
            // In first mode, merging stops once 101 rows exist. In other modes, a batch of more
            // than 101 ticks replaces the rows with its first 101 entries, and smaller batches are
            // merged by key. A null batch only refreshes the adapter.
            if (transactionState == stateFirst) {
                // do nothing if big enough
                if (tickData.rows.size() >= 101) {
                    return;
                } else {
                    mergeTicks(v);
                }
            } else if (v.size() > 101) {
                // if we get more than needed, replace

                tickData.rows.clear();

                for (int i = 0; i < 101; i++) {
                    tickData.rows.add(v.get(i));
                }
            } else {
                mergeTicks(v);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when trading mode is on or the one-shot Reload flag is set, and clears the flag
        // so the next resume does not repeat it. The query is sent only if the query service is
        // connected and the page is not in the new stock-detail layout.
        if (isTradingModeOn() || configBundle.getBoolean("Reload")) {
            if (configBundle.containsKey("Reload")) {
                configBundle.putBoolean("Reload", false);
            }

            PublishTelegram publish = PublishTelegram.getInstance();
            boolean calloverConnected = NetworkManager.getInstance().isConnected(publish.getExchangeServiceType(stock.code, true));

            if (calloverConnected && !isNewStockDetail) {
                requestData();
            }
        }

        // Odd-lot pages notify the parent fragment with request code 105 on every resume, so a
        // parent fragment must exist.
        if(this.isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate. pageIndex is stored as PageCount and
        // pageSize as ListCount.
        outState.putInt("ListviewPosition", listviewPosition);
        outState.putInt("ListviewY", listviewY);
        outState.putInt("TransactionState", transactionState);

        outState.putInt("PageCount", pageIndex);// 目前頁碼，絕對值為真實頁碼-1
        outState.putInt("PageTotal", pageTotal);
        outState.putParcelable("TransactionData", tickData);
        outState.putBoolean("Flag", flag);
        outState.putInt("FirstIndex", firstIndex);// 封包回來時用的頁碼指標
        outState.putInt("LastIndex", lastIndex);// 封包回來時用的頁碼指標
        outState.putInt("ListCount", pageSize);
        outState.putBoolean("IsOddLotView", isOddLotView);
        outState.putInt("LimitCount", limitCount);

        // Composite frames reload the stock from StockAppUtils, so only standalone pages save it.
        if (!isComposite)
            outState.putParcelable("stkItem", stock);
    }

    /**
     * Restarts loading for the current item. With a bottom bar, market 05 items other than POW00
     * are forced into paged mode with all three mode buttons removed; other items re-enter their
     * current mode, which resets paging and resends. Without a bottom bar it only resends, and
     * only when an activity is attached and the layout is not the new stock-detail one.
     */
    @Override
    public void showLoading() {
        if(bottomBar != null) {
            if (stock != null && stock.marketType != null) {
                if (stock.marketType.equals("05") && stock.code != null && !stock.code.equals("POW00")) {
                    // 1 is stateAll.
                    this.transactionState = 1;

                    // reset pageindex
                    this.pageIndex = 0;
                    this.pageTotal = 0;
                    this.firstIndex = -1;
                    this.lastIndex = -1;
                    this.listviewPosition = 0;
                    this.listviewY = 0;

                    this.progressBar.setVisibility(View.VISIBLE);
                    this.listView.setVisibility(View.INVISIBLE);

                    this.transactionState = 1;

                    this.pageBar.setVisibility(View.VISIBLE);

                    this.realtimeButton.setVisibility(View.GONE);
                    this.allButton.setVisibility(View.GONE);
                    this.firstButton.setVisibility(View.GONE);

                    if (!this.isNewStockDetail)
                        this.requestData();
                } else {
                    if (transactionState == stateRealtime) {
                        setModeRealtime();
                    } else if (transactionState == stateAll) {
                        setModeAll();
                    } else if (transactionState == stateFirst) {
                        setModeFirst();
                    }
                }

            } else {
                if (transactionState == stateRealtime) {
                    setModeRealtime();
                } else if (transactionState == stateAll) {
                    setModeAll();
                } else if (transactionState == stateFirst) {
                    setModeFirst();
                }
            }
        }else{
            if (!this.isNewStockDetail) {
                    if (activity != null)
                        this.requestData();
            }
        }

        // Under stockIndex 2, the same market 05 rule sets paged mode. For frames that are not
        // composite children, getSavedMode is called when the rule does not apply.
        if (CommonInfo.stockIndex == 2) {
            if(isCompositeChild) {
                if(stock != null){
                    String marketType = stock.marketType;
                    if (marketType != null) {
                        if (marketType.equals("05") && stock.code != null && !stock.code.equals("POW00")) {
                            transactionState = 1;
                        }
                    }
                }
            }else {
                if(stock != null){
                    String marketType = stock.marketType;
                    if (marketType != null){
                        if(marketType.equals("05") && stock.code != null && !stock.code.equals("POW00")){
                            transactionState = 1;
                            return;
                        }
                    }
                }
                getSavedMode();
            }
        }

    }

    /**
     * Resets the fragment for a new item: an empty TickData, unset offsets, the page size reloaded
     * from config ListCount (also in the new stock-detail layout, where onCreate chose 5), and an
     * adapter refresh.
     */
    @Override
    public void hideLoading() {
        this.listviewPosition = 0;
        this.listviewY = 0;

        this.tickData = new TickData();

        this.firstIndex = -1;
        this.lastIndex = -1;
        this.pageSize = Integer.parseInt(AppConfigHelper.getConfig(activity).getProperty("ListCount"));
        this.pageIndex = 0;
        this.pageTotal = 0;

        if (adapter != null) {
            if(isOddLotView){
                adapter.setColumnKeys(StockItemHelper.buildAfterHoursRow(activity, stock));
            }

            adapter.notifyDataSetChanged();
        }

        // Dropping all queued messages keeps pending updates and scroll restores for the previous
        // item from being applied.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Observer hook. Window-status changes go to msgWindowChange except in composite children, and
     * touch events pass their data bundle to msgTouch; both are then handled on the handler's
     * thread.
     */
    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle item, Bundle data) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (isCompositeChild)
                return;

                Message msg = new Message();
                msg.what = msgWindowChange;
                msg.arg1 = item.getInt("BEFORE_STATUS");
                msg.arg2 = item.getInt("AFTER_STATUS");
                handler.sendMessage(msg);

        }

        if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = msgTouch;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Merges a pushed update into stock, then, for composite frames, feeds the new ticks to
     * appendTicks. In the new stock-detail layout, items whose menu codes lack 100027 stop right
     * after the merge. Nothing is appended in paged all mode.
     */
    @Override
    public void showPair(STKItem stkItem, STKItem updateStk) {
        StockItemHelper.mergeItem(
                this.stock,
                updateStk,
                Boolean.TRUE);

        if (this.isNewStockDetail) {
            String[] functionlist = AppConfigHelper.getMenuCodes(activity, stock.type, stock.marketType, stock.code);
            if (functionlist != null) {
                boolean isSupport = false;
                for (int i = 0; i < functionlist.length; i++) {
                    if (functionlist[i].equals("100027")) {
                        isSupport = true;
                    }
                }

                if (!isSupport) {
                    return;
                }
            } else {
                return;
            }

        }
        if ((this.tickData != null) && (this.tickData.rows != null) && (this.transactionState != stateAll)) {

            if (isOddLotView) {
                if (isComposite) {
                    // For options or futures, columns 1 and 4 of each row are swapped before
                    // merging; the swap edits the arrays taken from stkItem, not copies. Rows that
                    // throw, such as rows shorter than five fields, are skipped.
                    if (stkItem != null && stkItem.oddIntraTick != null && stkItem.oddIntraTick.size() > 0) {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        for (int i = 0; i < stkItem.oddIntraTick.size(); i++) {
                            try {
                                String[] temp = stkItem.oddIntraTick.get(i);
                                // 選擇權或期貨交換第1與第4欄
                                if(stock.marketType != null && stock.type != null)
                                    if ((stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))
                                            || (stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03")))) {
                                        String temp1 = temp[1];
                                        temp[1] = temp[4];
                                        temp[4] = temp1;
                                    }
                                arrayList.add(temp);
                            } catch (Exception e) {

                            }
                        }
                       appendTicks(arrayList);
                    }
                }
            } else {
                if (isComposite) {
                    if (stkItem != null && stkItem.tick != null && stkItem.tick.size() > 0) {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        for (int i = 0; i < stkItem.tick.size(); i++) {
                            try {
                                String[] temp = stkItem.tick.get(i);
                                // 選擇權或期貨交換第1與第4欄
                                if(stock.marketType != null && stock.type != null)
                                    if ((stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))
                                            || (stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03")))) {
                                        String temp1 = temp[1];
                                        temp[1] = temp[4];
                                        temp[4] = temp1;
                                    }
                                arrayList.add(temp);
                            } catch (Exception e) {

                            }
                        }
                        appendTicks(arrayList);
                    }
                }
            }
        }

        // The odd-lot header is rebuilt from stkItem even when no ticks were appended.
        String[] arrayStr = StockItemHelper.buildAfterHoursRow(activity, stkItem);
        if(arrayStr != null){
            Message arrayMsg = new Message();
            arrayMsg.what = msgOddColumns;
            arrayMsg.obj = arrayStr;
            handler.sendMessage(arrayMsg);
        }
    }

    /**
     * Starts showing a new item: stock becomes a fresh copy of stkItem, and paging and scroll are
     * reset. The new stock-detail layout then checks menu code 100028 and the item's error, and
     * reports not-supported and stops if either check fails. Otherwise it picks fixed columns,
     * empties the rows and, for composite frames, seeds them from stkItem's ticks.
     */
    @Override
    public void showItem(STKItem stkItem) {
        this.stock = new STKItem();

        StockItemHelper.copyItem(this.stock, stkItem);
        this.pageIndex = 0;
        this.pageTotal = 0;
        this.firstIndex = -1;
        this.lastIndex = -1;
        this.listviewPosition = 0;
        this.listviewY = 0;

        if (isNewStockDetail) {
            String[] functionlist = AppConfigHelper.getMenuCodes(activity, stock.type, stock.marketType, stock.code);
            boolean isSupport = false;
            if (functionlist != null) {
                for (int i = 0; i < functionlist.length; i++) {
                    if (functionlist[i].equals("100028")) {
                        isSupport = true;
                    }
                }
            }

            Message msg = new Message();
            msg.what = msgNotSupported;
            if (!isSupport || stock.error != null) {
                msg.obj = true;
                handler.sendMessage(msg);
                return;
            }
            msg.obj = false;
            handler.sendMessage(msg);

            if (stock != null && stock.marketType != null && stock.type != null) {
                    // Here any ZZ item uses the index columns; requestData also requires market 01
                    // or 02.
                    if (stock.type.equals("ZZ")) {
                        isTWIndex = true;
                        columnNames = new String[]{//
                                "DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"//
                        };
                    } else {
                        isTWIndex = false;
                        columnNames = new String[]{//
                                "DATE", "DEAL", "STARTDAY", "UPDN_PRICE"//
                        };
                    }
            } else {
                isTWIndex = false;
                columnNames = new String[]{//
                        "DATE", "DEAL", "VOLUME", "UPDN_PRICE"//
                };
            }

            // Rows are cleared in place, or created when missing, so appendTicks below starts from
            // an empty list.
            if(this.tickData != null){
               if(this.tickData.rows == null){
                   this.tickData.rows = new ArrayList<String[]>();
               } else {
                   this.tickData.rows.clear();
               }
            }

            if ((this.tickData != null) && (this.tickData.rows != null) && (this.transactionState != stateAll)) {
                if (isComposite) {
                    if (stkItem != null && stkItem.tick != null && stkItem.tick.size() > 0) {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        for (int i = 0; i < stkItem.tick.size(); i++) {
                            try {
                                String[] temp = stkItem.tick.get(i);
                                // 選擇權或期貨交換第1與第4欄
                                if(stock.marketType != null && stock.type != null)
                                    if ((stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))
                                            || (stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03")))) {
                                        String temp1 = temp[1];
                                        temp[1] = temp[4];
                                        temp[4] = temp1;
                                    }
                                arrayList.add(temp);
                            } catch (Exception e) {

                            }
                        }
                        appendTicks(arrayList);
                    }
                }
            }


        }

        // Drops the odd-lot header until a push or reply rebuilds it. setColumnKeys ignores the
        // call outside odd-lot views.
        if(this.adapter != null) {
            if(this.adapter.getColumnKeys() != null){
                this.adapter.setColumnKeys(null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // stockIndex 0 layouts show the action bar. Composite Medium frames under stockIndex 3
        // report their FunctionCode to the parent with request code 1.
        if (CommonInfo.stockIndex == 0) {
            getActionBar().show();
        }

        if (isComposite && CommonInfo.stockIndex == 3 && configBundle.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes B and C are recorded, under functionName.
        if ((requestCode == BehaviorUtility.REQUEST_CODE_B) || (requestCode == BehaviorUtility.REQUEST_CODE_C)) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, functionName, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stringProperties = AppConfigHelper.getMessageProperties(activity);

        configProperties = AppConfigHelper.getConfig(activity);

        this.stock = new STKItem();

        // A fresh start reads the item, mode, odd-lot flag and row limit from configBundle or the
        // composite data. A restart reads them from the saved state, except composite frames,
        // which always reload the item from the composite data.
        if (savedInstanceState == null) {
            this.tickData = new TickData();
            this.firstIndex = -1;
            this.lastIndex = -1;

            // isNewStockDetail is assigned from configBundle in onCreateView, which runs after
            // onCreate, so this check sees whatever value the field held before that.
            if(isNewStockDetail){
                pageSize = 5;
            }else{
                pageSize = Integer.parseInt(configProperties.getProperty("ListCount"));
            }
            this.pageIndex = 0;
            this.pageTotal = 0;

                if (this.isComposite) {
                    if (StockAppUtils.getCompositeData(compositeKey) != null)
                        StockItemHelper.copyItem(this.stock, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                } else {
                    StockItemHelper.copyItem(this.stock, (STKItem) this.configBundle.getParcelable("stkItem"));
                }

            // getInt returns 0 when the key is missing, so an absent value starts in realtime
            // mode; a negative value keeps the default.
            int state = this.configBundle.getInt("Transactionstate");
            if (state >= 0) {
                transactionState = state;
            }

            isOddLotView = configBundle.getBoolean("IsOddLotView", false);
            if (configBundle.getInt("LimitCount", 0) > 0) {//判斷是否有限制列數
                limitCount = configBundle.getInt("LimitCount");
            }
        } else {
                if (this.isComposite) {
                    if (StockAppUtils.getCompositeData(compositeKey) != null) {
                        StockItemHelper.copyItem(this.stock, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                    }
                } else {
                    StockItemHelper.copyItem(this.stock, (STKItem) savedInstanceState.getParcelable("stkItem"));
                }
            this.listviewPosition = savedInstanceState.getInt("ListviewPosition", 0);
            this.listviewY = savedInstanceState.getInt("ListviewY", 0);

            transactionState = savedInstanceState.getInt("TransactionState", 0);

            // A missing PageCount defaults to 1, the second page; onSaveInstanceState always
            // writes it.
            this.pageIndex = savedInstanceState.getInt("PageCount", 1);
            this.pageTotal = savedInstanceState.getInt("PageTotal", 0);

            // The restored rows are used as they are; no query is sent here.
            this.tickData = (TickData) savedInstanceState.getParcelable("TransactionData");

            this.flag = this.isComposite ? true : savedInstanceState.getBoolean("Flag");

            this.firstIndex = savedInstanceState.getInt("FirstIndex");// 封包回來時用的頁碼指標
            this.lastIndex = savedInstanceState.getInt("LastIndex");// 封包回來時用的頁碼指標
            this.pageSize = savedInstanceState.getInt("ListCount");

            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            if (savedInstanceState.getInt("LimitCount", 0) > 0) {//判斷是否有限制列數
                limitCount = savedInstanceState.getInt("LimitCount");
            }
        }

        settings = new SettingsStore(activity);
        settings.initDefault();
        // Defaults to 0, and must be 0 or 1 to index oddLotColumnNames.
        selectedSpread = settings.getInt(PrefKeys.ODD_LOT_COLUMN_TYPE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stringProperties = AppConfigHelper.getMessageProperties(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        isNewStockDetail = configBundle.getBoolean("NewStockDetail");


        // Only standalone pages set shouldRegister and call the base onCreateView. Composite
        // frames register as window-change observers instead, and also as window-touch observers
        // unless they are children.
        if (!isComposite) {
            shouldRegister = true;
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() +" {" + compositeKey + "}");
        }

        //註冊Observer
        if (isComposite) {
            app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!isCompositeChild)
                app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Odd-lot views read both column sets now, so the spread popup can switch between them
        // without reading config again.
        if(isOddLotView){
            oddLotColumnNames = new String[2][];
            oddLotColumnNames[0] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_1").split(",");
            oddLotColumnNames[1] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_2").split(",");
            columnNames = oddLotColumnNames[selectedSpread];
        } else {
                // Column rules: the new layout uses fixed keys and treats any ZZ item as an index.
                // The older layout reads config lists: the ZZ list for markets 01 and 02, the
                // NOT_TW list for options and futures, and the default list otherwise, including
                // when type or market is missing.
                if (isNewStockDetail) {
                    if(stock != null && stock.marketType != null && stock.type != null){
                        if (stock.type.equals("ZZ")) {
                            isTWIndex = true;
                            columnNames = new String[]{//
                                    "DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"//
                            };
                        } else {
                            isTWIndex = false;
                            columnNames = new String[]{//
                                    "DATE", "DEAL", "STARTDAY", "UPDN_PRICE"//
                            };
                        }
                    } else {
                        isTWIndex = false;
                        columnNames = new String[]{//
                                "DATE", "DEAL", "VOLUME", "UPDN_PRICE"//
                        };
                    }

                } else {
                    if (stock != null && stock.marketType != null && stock.type != null) {
                        if (stock.type.equals("ZZ") && (stock.marketType.equals("01") || stock.marketType.equals("02"))) {
                            isTWIndex = true;
                            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
                        } else if ((stock.marketType.equals("05") && (stock.type.equals("02") || stock.type.equals("03"))) ||
                                (stock.type.equals("ZZ") && (stock.marketType.equals("07") || stock.marketType.equals("08") || stock.marketType.equals("09")))) {
                            isTWIndex = false;
                            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
                        } else {
                            isTWIndex = false;
                            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
                        }
                    } else {
                        isTWIndex = false;
                        columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
                    }
                }

        }


        // init components
        if (isCompositeChild || (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple"))) {
            rootView = inflater.inflate(LayoutRes.fragment_transaction_detail_simple, container, false);
        } else {
            rootView = inflater.inflate(LayoutRes.fragment_transaction_detail, container, false);
        }

        // layout debug mode
        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout("TransactionDetail", rootView);
        }

        // Outside stockIndex 3, the colour set here is replaced by the shape_black drawable.
        if (isComposite) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rootView.setBackgroundColor(Color.BLACK);
        }

        if(CommonInfo.stockIndex != 3){
            rootView.setBackgroundResource(DrawableRes.shape_black);
        }

        // progress bar
        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView)notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        // Composite parents outside stockIndex 3 get a 5dp vertical and 10dp horizontal inset
        // around the spinner.
        if (CommonInfo.stockIndex != 3 && isComposite && !isCompositeChild) {
            RelativeLayout.LayoutParams LP_progress = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            LP_progress.topMargin = DisplayUtil.dpToPx(activity, 5);
            LP_progress.bottomMargin = DisplayUtil.dpToPx(activity, 5);
            LP_progress.leftMargin = DisplayUtil.dpToPx(activity, 10);
            LP_progress.rightMargin = DisplayUtil.dpToPx(activity, 10);
            progressBar.setLayoutParams(LP_progress);
        }

        // The mode and paging controls are set up only when the layout has a ViewBottom. Otherwise
        // the buttons stay null, which the query callbacks check before touching them.
        bottomBar = rootView.findViewWithTag("ViewBottom");
        if (bottomBar != null) {
                LinearLayout.LayoutParams LP_bottom = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
                LP_bottom.height = DisplayUtil.dpToPx(activity, 35);
                bottomBar.setLayoutParams(LP_bottom);

                //TransactionDetail_BTN_Realtime 即時
                realtimeButton = (Button) bottomBar.findViewWithTag("BtnRealTime");
                LinearLayout.LayoutParams LP_realtime = (LinearLayout.LayoutParams) realtimeButton.getLayoutParams();
                LP_realtime.width = DisplayUtil.dpToPx(activity, 50);
                realtimeButton.setLayoutParams(LP_realtime);
                realtimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                realtimeButton.setText(stringProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
                realtimeButton.setContentDescription(stringProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
                realtimeButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
                realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
                // Realtime restarts even when it is already selected, while the all button below
                // does nothing if all mode is already active.
                realtimeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setModeRealtime();
                    }
                });

                //TransactionDetail_BTN_All 歷史
                allButton = (Button) bottomBar.findViewWithTag("BtnAll");
                LinearLayout.LayoutParams LP_all = (LinearLayout.LayoutParams) allButton.getLayoutParams();
                LP_all.width = DisplayUtil.dpToPx(activity, 50);
                allButton.setLayoutParams(LP_all);
                allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                allButton.setText(stringProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
                allButton.setContentDescription(stringProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
                allButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
                allButton.setBackgroundResource(DrawableRes.btn_lgray);
                allButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (transactionState != stateAll) {
                            setModeAll();
                        }
                    }
                });

                //TransactionDetail_BTN_First 最新100筆
                firstButton = (Button) bottomBar.findViewById(ViewIds.btn_first);
                LinearLayout.LayoutParams LP_first = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
                LP_first.width = DisplayUtil.dpToPx(activity, 50);
                firstButton.setLayoutParams(LP_first);
                firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                firstButton.setText(stringProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
                firstButton.setContentDescription(stringProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
                firstButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
                firstButton.setBackgroundResource(DrawableRes.btn_lgray);
                // Clicking again restarts the latest-batch query.
                firstButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setModeFirst();
                    }
                });

                pageBar = rootView.findViewWithTag("ViewPage");

                //底部bottomBar三個按鈕
                if (transactionState == stateRealtime) {
                    realtimeButton.setTextColor(textColor);
                    realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
                } else if (transactionState == stateFirst) {
                    firstButton.setTextColor(selectedTextColor);
                    firstButton.setBackgroundResource(DrawableRes.btn_dgray);
                } else {
                    allButton.setTextColor(textColor);
                    allButton.setBackgroundResource(DrawableRes.btn_dgray);
                }

                //TransactionDetail_BTN_Pre 上一頁
                pageUpButton = (Button) bottomBar.findViewWithTag("BtnPageUp");
                pageUpButton.setBackgroundResource(DrawableRes.btn_previous_page);
                LinearLayout.LayoutParams LP_pageUp = (LinearLayout.LayoutParams) pageUpButton.getLayoutParams();//得到Button的位置資訊
                LP_pageUp.width = DisplayUtil.dpToPx(activity, 30);//設定Button寬度
                LP_pageUp.height = DisplayUtil.dpToPx(activity, 30);//設定Button高度
                pageUpButton.setLayoutParams(LP_pageUp);//將以上設定的位置資訊和屬性放回Button
                pageUpButton.setContentDescription("TranPrePageBtn");
                pageUpButton.setOnClickListener(new View.OnClickListener() {//設定Button監聽器

                    @Override
                    public void onClick(View arg0) {
                        listviewPosition = 0;
                        listviewY = 0;
                        // Moving back a page raises the offset by pageSize, for example from 149
                        // to 249 with pageSize 100. Both page buttons stay unclickable until a
                        // callback answers, so a second tap cannot start another request.
                        firstIndex += pageSize;
                        progressBar.setVisibility(View.VISIBLE);
                        pageIndex--;
                        updatePageButtons();
                        pageUpButton.setClickable(false);
                        pageDownButton.setClickable(false);
                        requestData();

                    }
                });

                //TransactionDetail_BTN_Next 下一頁
                pageDownButton = (Button) bottomBar.findViewWithTag("BtnPageDown");
                pageDownButton.setBackgroundResource(DrawableRes.btn_next_page);
                pageDownButton.setEnabled(false);

                LinearLayout.LayoutParams LP_pageDown = (LinearLayout.LayoutParams) pageDownButton.getLayoutParams();
                LP_pageDown.width = DisplayUtil.dpToPx(activity, 30);
                LP_pageDown.height = DisplayUtil.dpToPx(activity, 30);
                pageDownButton.setLayoutParams(LP_pageDown);
                pageDownButton.setContentDescription("NextPageBtn");
                pageDownButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        listviewPosition = 0;
                        listviewY = 0;
                        // The next offset comes from the reply's lastIndex. VIP users get
                        // lastIndex - 1, or 1 when lastIndex is 1. Others get lastIndex, or
                        // pageSize - 1 when lastIndex is 0; for example pageSize 100 and lastIndex
                        // 0 give offset 99.
                        if (CommonInfo.isVip()) {
                            if (lastIndex == 1) {
                                firstIndex = lastIndex;
                            } else {
                                firstIndex = lastIndex - 1;
                            }
                        } else {
                            if (lastIndex == 0) {
                                firstIndex = pageSize - 1;
                            } else {
                                firstIndex = lastIndex;
                            }
                        }


                        progressBar.setVisibility(View.VISIBLE);
                        pageIndex++;
                        updatePageButtons();

                        pageUpButton.setClickable(false);
                        pageDownButton.setClickable(false);
                        requestData();
                    }
                });

                //TransactionDetail_text_Pagecount 頁數
                pageCountText = (TextView) bottomBar.findViewWithTag("TextPageCount");
                LinearLayout.LayoutParams LP_pageCountText = (LinearLayout.LayoutParams) pageCountText.getLayoutParams();
                LP_pageCountText.width = DisplayUtil.dpToPx(activity, 84);
                pageCountText.setLayoutParams(LP_pageCountText);
                pageCountText.setContentDescription("PageCountBtn");
                pageCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, fontSize));
                pageCountText.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
                pageCountText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Lists pages 1 to N, where N is pageTotal / pageSize rounded up. With
                        // pageTotal 0 the menu is empty.
                        int numPages = pageTotal / pageSize + ((pageTotal % pageSize == 0) ? 0 : 1);// 總頁數

                        String[] pages = new String[numPages];

                        for (int i = 0; i < numPages; i++)
                            pages[i] = String.valueOf(i + 1);


                        Bundle param = new Bundle();
                        param.putString("title", stringProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                        param.putString("back", stringProperties.getProperty("CLOSE", ""));
                        param.putStringArray("menu", pages);

                        pageDialog = DialogHelper.createMenuDialog(activity, param, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                                pageDialog.dismiss();

                                listviewPosition = 0;
                                listviewY = 0;
                                progressBar.setVisibility(View.VISIBLE);

                                // Jumping to page position p sets the offset to pageTotal -
                                // pageSize * p, and one less for non-VIP users. For example
                                // pageTotal 250, pageSize 100 and p 1 give 150, or 149.
                                pageIndex = position;

                                if (CommonInfo.isVip()) {
                                    firstIndex = pageTotal - pageSize * (position);// 封包回來時用的頁碼指標
                                } else {
                                    firstIndex = pageTotal - pageSize * (position) - 1; // 封包回來時用的頁碼指標
                                }

                                updatePageButtons();
                                requestData();
                            }
                        }, pageIndex);

                pageDialog.show();
            }
        });

        // The page bar is visible only in all mode.
        pageBar.setVisibility((transactionState == stateAll) ? View.VISIBLE : View.INVISIBLE);

        updatePageButtons();
        }


        titleLayout = (LinearLayout) rootView.findViewById(ViewIds.view_transaction_detail_title);

        // The title row is 20dp high for composite children in a BestFiveFrame under stockIndex 1,
        // 24dp for other children, and 30dp otherwise. The simple layout gets RelativeLayout
        // params and the full layout LinearLayout params.
        if (isCompositeChild || (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")))

        {
            if (isCompositeChild) {
                if (CommonInfo.stockIndex == 1 && getParentFragment() instanceof BestFiveFrame) {
                    RelativeLayout.LayoutParams kxx = new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(activity, 20));
                    titleLayout.setLayoutParams(kxx);
                } else {
                    RelativeLayout.LayoutParams kxx = new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(activity, 24));
                    titleLayout.setLayoutParams(kxx);
                }
            } else {
                RelativeLayout.LayoutParams kxx = new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(activity, 30));
                titleLayout.setLayoutParams(kxx);
            }

        } else {
            LinearLayout.LayoutParams kxx = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(activity, 30));
            titleLayout.setLayoutParams(kxx);
        }

        if (CommonInfo.stockIndex == 3) {
            titleLayout.setBackgroundColor(Color.parseColor("#ff090A0B"));
        }

        // One header cell per column, all with equal weight.
        titleViews = new DratetoTextView[columnNames.length];
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);

        for (int i = 0; i < columnNames.length; i++) {
            // In odd-lot views the last column is wrapped in a clickable strip with a small "more"
            // icon that opens spreadPopup. The popup is modal and one fifth of the screen wide.
            if(isOddLotView && i == columnNames.length-1){
                final int COLOR_BACKGROUND = 0xff2c3235;
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setBackgroundColor(COLOR_BACKGROUND);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spreadPopup.show();
                    }
                });
                spreadPopup = new ListPopupWindow(activity);
                spreadPopup.setWidth((int) DisplayUtil.getScreenWidth(activity)/5);
                spreadPopup.setModal(true);
                spreadPopup.setAnchorView(linearLayout);
                spreadPopup.setAdapter(new SpreadPopupAdapter(new String []{
                        stringProperties.getProperty("ODD_STARTDAY"), stringProperties.getProperty("SPREAD")
                }));
                spreadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });

                titleViews[i] = new DratetoTextView(activity);
                linearLayout.addView(titleViews[i], params);

                ImageView flBtn = new ImageView(activity);
                flBtn.setImageResource(DrawableRes.b_btn_more_small_n);
                LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(
                        DisplayUtil.dpToPxInt(activity, 7), DisplayUtil.dpToPxInt(activity, 7));
                flParams.gravity = Gravity.BOTTOM;
                linearLayout.addView(flBtn, flParams);


                titleLayout.addView(linearLayout, params);

            }else {
                titleViews[i] = new DratetoTextView(activity);
                titleLayout.addView(titleViews[i], params);
            }
        }
        // Odd-lot cells are left-aligned in the first column and right-aligned elsewhere; the last
        // one is tagged oddTitleLast and gets its own background. Text is grey for stockIndex 3,
        // light grey for odd-lot views, and white otherwise. Size is 14dp for stockIndex 2
        // children and stockIndex 1 BestFiveFrame frames, and 16dp otherwise.
        for (
                int i = 0;
                i < columnNames.length;
                i++)

        {

            DratetoTextView text = titleViews[i];
            text.setText(stringProperties.getProperty(columnNames[i]));
            if(isOddLotView) {
                if (i == columnNames.length - 1) {
                    text.setBackgroundColor(0xff2c3235);
                    text.setTag("oddTitleLast");
                } else {
                    text.setBackgroundColor(0xff1a2125);
                }
                if (i == 0) {
                    text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            } else {
                text.setGravity(Gravity.CENTER);
            }
            if(CommonInfo.stockIndex == 3){
                text.setTextColor(Color.parseColor("#ff777E81"));
            } else if(isOddLotView){
                text.setTextColor(0xffa3aeb2);
            } else {
                text.setTextColor(0xffffffff);
            }
            if(CommonInfo.stockIndex == 2 && isCompositeChild){
                text.setTextSize(DisplayUtil.dpToPx(activity, 14));
            } else if (CommonInfo.stockIndex == 1 && isComposite && getParentFragment() instanceof BestFiveFrame) {
                text.setTextSize(DisplayUtil.dpToPx(activity, 14));
            } else {
                text.setTextSize(DisplayUtil.dpToPx(activity, 16));
            }

            text.invalidate();
        }
        // The adapter outlives view recreation, so an existing instance only needs a refresh.
        if(adapter == null)

        {
            adapter = new TransactionAdapter();
        }else

        {
            adapter.notifyDataSetChanged();
        }

        listView =(ListView) rootView.findViewWithTag("ListView");

        listView.setAdapter(adapter);

        // Reapplies the saved or restored scroll position.
        listView.setSelectionFromTop(listviewPosition, listviewY);

        if(CommonInfo.stockIndex == 3)

        {
            listView.setDivider(activity.getApplication().getResources().getDrawable(DrawableRes.bg_sepa_hori));
        }

        if ((CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) || isOddLotView)

        {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
        }
        // Only the scrollable layouts track the scroll position; the new stock-detail list is made
        // non-interactive.
        if (!isNewStockDetail)
        {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        listviewPosition = listView.getFirstVisiblePosition();

                        // Pixel offset of the first child's top, or 0 when there is no child.
                        listviewY = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }else
        {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.setEnabled(false);
        }
        if (CommonInfo.stockIndex != 3)
        {
            // Composite parents drop the main view's side margins and background.
            if (isComposite && !isCompositeChild) {
                RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) rootView.findViewWithTag("ViewMain").getLayoutParams();
                LP.leftMargin = 0;
                LP.rightMargin = 0;
                rootView.findViewWithTag("ViewMain").setLayoutParams(LP);
                rootView.findViewWithTag("ViewMain").setBackgroundDrawable(null);
            }
        }
        if (isComposite)

        {
            // Under stockIndex 2, saved mode 2 hides the bottom bar.
            if (CommonInfo.stockIndex == 2) {
                if (bottomBar != null) {
                    if (getSavedMode() == 2) {
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Double taps on the root or the list reach DoubleTapGestureListener, and the touch
            // listeners return the detector's result.
            GestureDetector detail = new GestureDetector(activity, new DoubleTapGestureListener());

            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detail.onTouchEvent(event);
                }
            });

            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detail.onTouchEvent(event);
                }
            });
        } else
        {
            // Standalone pages always show the bottom bar, so their layout must contain one.
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (isNewStockDetail)

        {
            // The new stock-detail layout hides the title row.
            titleLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Composite frames unregister their observers; standalone pages remove the push listener
        // and the base data listener.
        if (isComposite) {
            //解除註冊Observer
            app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.STOCK_PUSH);
            if (!isCompositeChild)
                app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        } else {
            NetworkManager.getInstance().removePushListener(pushListener);
            unregisterDataListener();
        }

        rootView.setOnTouchListener(null);
        listView.setOnTouchListener(null);
        listView.setAdapter(null);
        listView.setOnScrollListener(null);
        darkBackground = null;
        lightBackground = null;
        // Clears pending messages so no queued update touches the released list.
        handler.removeCallbacksAndMessages(null);

        // Reports the final mode to the parent under request code 1010, so a parent fragment must
        // exist.
        Intent intent = new Intent();
        intent.putExtra("TransactionState", transactionState);
        getParentFragment().onActivityResult(1010, 0, intent);
    }

    /**
     * Turns a double tap into a window change. Under stockIndex 3 it asks the parent directly:
     * code 100 with the Area value in simple frames, code 101 otherwise. Elsewhere the FRAME value
     * is broadcast as NOTIFICATION_WINDOW_CHANGE; without a FRAME value nothing happens.
     */
    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true consumes every event of the double-tap sequence.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = TransactionDetailFragment.this.configBundle.getString("FRAME");

                if(frame == null){
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }
    }

    /**
     * Renders tickData one page at a time. When columnKeys is set (odd-lot views only), modes 0
     * and 1 gain a header row at position 0 and the data rows shift down by one; first mode reads
     * the rows in reverse.
     */
    private class TransactionAdapter extends BaseAdapter{

        private ColorDrawable evenBackground;
        private ColorDrawable oddBackground;
        private String[] columnKeys;

        public TransactionAdapter() {
        }

        public String[] getColumnKeys() {
            return columnKeys;
        }

        /**
         * Ignored outside odd-lot views, so columnKeys stays null there and no row offset applies.
         */
        public void setColumnKeys(String[] columnKeys) {
            if(isOddLotView){
                this.columnKeys = columnKeys;
            }
        }

        @Override
        public int getCount() {
            // The count is min(rows, pageSize), plus one header row in modes 0 and 1 when
            // columnKeys is set, then capped at limitCount if that is positive. Example: 120 rows,
            // pageSize 100 and a header give 101; with limitCount 5 the result is 5.
            int count = 0;

            if(tickData != null && tickData.rows != null) {
                    if (columnKeys != null && (transactionState == 0 || transactionState == 1)) {
                        count = ((tickData.rows.size() > pageSize) ? pageSize : tickData.rows.size()) + 1;
                    } else {
                        count = (tickData.rows.size() > pageSize) ? pageSize : tickData.rows.size();
                    }
            }
            if (limitCount > 0 && count > limitCount) {
                count = limitCount;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // First mode reads from the end: with 3 rows, position 0 returns row 2. Other modes
            // subtract one for the header row when columnKeys is set.
            if (transactionState == stateFirst) {
                int size = tickData.rows.size();
                if(columnKeys != null){
                    return tickData.rows.get(size - 1 - position);
                } else {
                    return tickData.rows.get(size - 1 - position);
                }
            } else {
                if(columnKeys != null){
                    return tickData.rows.get(position - 1);
                } else {
                    return tickData.rows.get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position reports its own view type.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row height is set only when a row is first inflated: 28dp for odd-lot views, 24dp
            // for stockIndex 2 children and stockIndex 1 BestFiveFrame frames, 28dp for the new
            // stock-detail layout, and 32dp otherwise.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_transaction_detail_row, parent, false);
                if(isOddLotView){
                    int LO_Height = DisplayUtil.dpToPx(activity, 28);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, LO_Height));
                } else {
                    if(CommonInfo.stockIndex == 2 && isCompositeChild){
                        int LO_Height = DisplayUtil.dpToPx(activity, 24);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, LO_Height));
                    } else if(CommonInfo.stockIndex == 1 && isComposite && getParentFragment() instanceof BestFiveFrame){
                        int LO_Height = DisplayUtil.dpToPx(activity, 24);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, LO_Height));
                    } else if (isNewStockDetail) {
                        int LO_Height = DisplayUtil.dpToPx(activity, 28);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, LO_Height));
                    } else {
                        int LO_Height = DisplayUtil.dpToPx(activity, 32);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, LO_Height));
                    }
                }

            }

            FinanceTickView viewRowRoot = (FinanceTickView) convertView.findViewById(ViewIds.view_root);

            viewRowRoot.setGravity(Gravity.RIGHT);

            String[] item = null;
            // The header row is chosen when odd-lot columnKeys exist and either the position is 0
            // outside first mode, or, in first mode, the position equals the row count while there
            // are fewer rows than pageSize.
            if(isOddLotView && (((transactionState!= stateFirst) && position == 0) || (tickData.rows.size() < pageSize && transactionState == stateFirst &&  position == tickData.rows.size())) && columnKeys != null){
                item = getColumnKeys();
                viewRowRoot.setBackgroundResource(DrawableRes.oddlot_bg);
            }else{
                item = (String[]) getItem(position);
            }
            if(isOddLotView && (((transactionState!= stateFirst) && position == 0) || (tickData.rows.size() < pageSize && transactionState == stateFirst &&  position == tickData.rows.size())) && columnKeys != null) {
                // The header uses a copy of columnNames with ODD_STARTDAY replaced by
                // ODD_STARTDAY_AFTER, so the shared array is left untouched.
                String[] oddlotColumnNames = new String[columnNames.length];
                System.arraycopy(columnNames, 0, oddlotColumnNames, 0, oddlotColumnNames.length);

                for (int i = 0; i < oddlotColumnNames.length; i++) {

                    if (oddlotColumnNames[i].equals("ODD_STARTDAY")) {
                        oddlotColumnNames[i] = "ODD_STARTDAY_AFTER";
                    }
                }
                viewRowRoot.setColumnKey(oddlotColumnNames);
            }else{
                viewRowRoot.setColumnKey(columnNames);
            }

            viewRowRoot.setIsTWIndexPoint(isTWIndex);
            viewRowRoot.setTickData(item);
            viewRowRoot.setSTKItem(stock);
            viewRowRoot.setIsNewStockDetail(isNewStockDetail);
            if(CommonInfo.stockIndex == 2 && isCompositeChild){
                viewRowRoot.setTextSize(DisplayUtil.dpToPx(activity, 14));
                viewRowRoot.setDateTextSize(DisplayUtil.dpToPx(activity, 13));
            } else if (isNewStockDetail) {
                viewRowRoot.setTextSize(DisplayUtil.dpToPx(activity, 16));
                viewRowRoot.setDateTextSize(DisplayUtil.dpToPx(activity, 13));
            } else {
                viewRowRoot.setTextSize(DisplayUtil.dpToPx(activity, 16));
                viewRowRoot.setDateTextSize(DisplayUtil.dpToPx(activity, 13));
            }
                // setLastVolume receives column 4 of a neighbouring row: the previous row in first
                // mode and the next row otherwise. The first row in first mode and the header row
                // receive 0.
                if (transactionState == stateFirst) {
                if (position == 0) {
                    viewRowRoot.setLastVolume(0);
                } else {
                    String[] lastitem = (String[]) getItem(position - 1);
                    // toPlainString turns a form such as 1.5E+3 into 1500 before parsing. A
                    // fractional value such as 12.50 fails parseLong and falls back to its integer
                    // part, 12.
                    String lastvolume = new BigDecimal(lastitem[4]).toPlainString();
                    try {
                        viewRowRoot.setLastVolume(Long.parseLong(lastvolume));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        viewRowRoot.setLastVolume(Long.parseLong(lastvolume.substring(0, lastvolume.indexOf("."))));
                    }
                }
            } else {
                // tickRows counts the header too. When everything fits on one page, the last row
                // has no next row and receives 0.
                int tickRows = tickData.rows.size() + (isOddLotView && columnKeys != null ? 1 : 0);
                if((isOddLotView && position == 0) && columnKeys != null) {
                    viewRowRoot.setLastVolume(0);
                }else {
                    if (tickRows <= pageSize && position == tickRows - 1) {
                        viewRowRoot.setLastVolume(0);
                    }else {
                        String nextitemNotOdd = "0";
                        try {
                            // A missing next row gives 0. A fractional value keeps its integer
                            // part, and a value with no digits before the dot gives 0.
                            String[] nextitem = (String[]) getItem(position + 1);
                            nextitemNotOdd = new BigDecimal(nextitem[4]).toPlainString();
                            viewRowRoot.setLastVolume(Long.parseLong(nextitemNotOdd));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            int dot = nextitemNotOdd.indexOf(".");
                            viewRowRoot.setLastVolume(dot > 0 ? Long.parseLong(nextitemNotOdd.substring(0, dot)) : 0);
                        } catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                            viewRowRoot.setLastVolume(0);
                        }
                    }
                }
            }

            // Background drawables are created once per adapter. stockIndex 3 uses the same colour
            // for both, so rows are striped only in other layouts.
            if(evenBackground == null){
                if (CommonInfo.stockIndex == 3)
                    evenBackground = new ColorDrawable(Color.parseColor("#111416"));
                else {
                    evenBackground = new ColorDrawable(Color.parseColor("#0E0E0E"));
                }
            }

            if(oddBackground == null){
                if (CommonInfo.stockIndex == 3)
                    oddBackground = new ColorDrawable(Color.parseColor("#111416"));
                else {
                    oddBackground = new ColorDrawable(Color.parseColor("#161616"));
                }
            }

            // Header rows get the odd-lot background; other rows alternate by position parity.
            if(isOddLotView && (((transactionState!= stateFirst) && position == 0) || (tickData.rows.size() < pageSize && transactionState == stateFirst &&  position == tickData.rows.size())) && columnKeys!= null){
                viewRowRoot.setBackgroundResource(DrawableRes.oddlot_bg);
            }else {
                if (position % 2 == 0) {
                    viewRowRoot.setBackground(evenBackground);
                } else {
                    viewRowRoot.setBackground(oddBackground);
                }
            }

            viewRowRoot.invalidate();

            return convertView;
        }
    }

    /**
     * Lists the two odd-lot column options and highlights selectedIndex, which starts from
     * selectedSpread.
     */
    private class SpreadPopupAdapter extends BaseAdapter {

        String selectedText = "";
        String[] spreadItems;
        int selectedIndex;
        public SpreadPopupAdapter(String[] spreadItems){
            this.spreadItems = spreadItems;
            selectedIndex = selectedSpread;
        }
        @Override
        public int getCount() {
            return spreadItems.length;
        }

        @Override
        public Object getItem(int position) {
            return spreadItems[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // 未創建出ConvertView 生成ConverView View
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, viewGroup, false);
            }
            TextView itemTextview = (TextView) convertView.findViewById(ViewIds.textview_item);
            itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            itemTextview.setText(spreadItems[position]);
            if(position == selectedIndex){
                convertView.setBackgroundColor(0xff0c8bce);
            } else {
                convertView.setBackgroundColor(0xff2d3236);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different option saves it, switches columnNames to the matching
                    // set, relabels the header through msgColumns, and invalidates the list so the
                    // rows redraw with the new keys. The popup closes in every case.
                    if(selectedIndex != position){
                        selectedIndex = position;
                        selectedSpread = position;
                        settings.putInt(PrefKeys.ODD_LOT_COLUMN_TYPE, selectedSpread);


                        columnNames = oddLotColumnNames[selectedSpread];

                        handler.sendEmptyMessage(msgColumns);
                        handler.sendEmptyMessage(msgNotifyInvalidated);
                    }

                    spreadPopup.dismiss();
                }
            });


            return convertView;
        }
    }
}
