/*
 * Shows one stock item as a grid of quote fields, up to six rows of three cells, and keeps that
 * grid current as new data arrives. chooseColumns, or chooseSimpleColumns when
 * CommonInfo.stockIndex is 3, fills columnKeys, columnLabels, rowCount, columnCount and columnType
 * from the item's type, market type and code and from the global CommonInfo flags. renderRows then
 * binds every cell and tags it with its key. applyStockUpdate later finds cells by those tags,
 * rewrites their values and flashes an indicator where a field differs from the prevStkItem
 * snapshot. Data enters through onObserved, showPair, showItem and onDataReceived, and view work
 * is routed through the handler, which drops messages while the fragment is paused; onCreate must
 * fill the items before onCreateView builds the views and draws the first grid.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.dialog.DialogHelper;
import app.prefs.PrefKeys;
import app.net.AppLog;
import app.net.Record;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import app.plugin.PluginRegistry;

/**
 * As a StockObserver it receives WINDOW_CHANGE and STOCK_PUSH events in onObserved. The only
 * registration made here is for WINDOW_CHANGE, in onCreateView, and onDestroyView removes it under
 * the same condition, so the two conditions must stay identical.
 */
public class SimpleQuoteFragment extends BaseStockFragment implements StockObserver{

    private View rootView;
    private final String logTag = "DetailQuote";
    /**
     * Static, so turning it on affects every instance at once; it only gates Log.d calls and
     * changes no behaviour.
     */
    public static boolean debugEnabled = false;

    // 要顯示PushData的元件
    private String columnType;
    /**
     * Labels in row-major order: the label for columnKeys[i][j] sits at index i*3+j, so renderRows
     * shows a cell only when that index falls inside this array. Literal "NO" entries pad the
     * array so that later labels stay aligned with their keys.
     */
    private String[] columnLabels;
    /**
     * Field key for each row and column. A cell's key also becomes its view tag, and the key "NO"
     * marks a cell that stays hidden. Some arrays hold more rows than rowCount, as in the odd-lot
     * grids, and the extra rows are never drawn.
     */
    private String[][] columnKeys;

    // 原始資料
    private STKItem stkItem = null;
    /**
     * Baseline that each new value is compared against to decide whether its cell flashes. It is
     * refreshed from the current item after each push has been drawn, so it always lags one update
     * behind stkItem.
     */
    private STKItem prevStkItem = null;

    // UI元件
    private LinearLayout contentLayout = null;
    /**
     * Holds the row LinearLayouts in order: renderRows reaches row i as child i, and every tag
     * lookup for a cell searches beneath this view.
     */
    private LinearLayout row1Layout = null;
    private LinearLayout row2Layout = null;
    private LinearLayout row3Layout = null;
    private LinearLayout row4Layout = null;
    private LinearLayout row5Layout = null;
    /**
     * Used only when rowCount is 6; renderRows sets its visibility on every pass, so setting it
     * elsewhere lasts only until the next render.
     */
    private LinearLayout row6Layout = null;

    /**
     * Panel shown in place of contentLayout when the item carries an error or the data times out;
     * its message view is found through the tag "Text".
     */
    private RelativeLayout notSupportLayout;
    private String errorMessage;
    /**
     * Kept so that a second pause message does not open another dialog while the first one is
     * still showing.
     */
    private CustomDialog messageDialog;

    /**
     * Background tints for the up-limit, down-limit and reference cells, which renderRows picks by
     * label text. All three are partly transparent, with alpha 70, 70 and 110 out of 255.
     */
    private int limitUpColor = Color.argb(70, 255, 0, 0);
    private int limitDownColor = Color.argb(70, 0, 255, 0);
    private int referenceColor = Color.argb(110, 255, 255, 0);

    // 視窗狀態
    private int windowStatus;
    // 是否處於盤中零股模式
    private boolean oddLotView = false;
    // 產生的Column數量
    private int columnCount = 0;
    /**
     * Number of rows the current grid uses, from 2 to 6. Both counts stay 0 until a column chooser
     * runs, which msgPreviousItemError checks before it touches any cell.
     */
    private int rowCount = 0;
    // 內外盤位置
    private int inOutBarIndex = -1;
    /**
     * Gate for applyStockUpdate. It is set when pushed or paired data arrives and cleared by
     * msgPreviousItemError, so a push still queued after an error reset is ignored.
     */
    private boolean dataPending = false;

    /**
     * Written to the saved state under "LastCode" when the fragment is a composite.
     */
    private String lastCode;

    private int textSize;
    /**
     * Margin in pixels around the tinted limit and reference cells: onCreate sets 2 above the
     * baseline density of 160 dpi and 4 at or below it.
     */
    private int marginPx;

    // 暂停交易
    private final int msgPauseDeal = 0;
    /**
     * Message codes for the handler. Several senders use the bare numbers instead: 11 in
     * onObserved and showPair and in removeMessages, 13 in onDataReceived, 14 in onObserved. Any
     * change to a value here must be made at those places as well.
     */
    private final int msgItemUpdate = 4;

    private final int msgPreviousItemError = 5;
    private final int msgShowRow = 6;
    private final int msgHideRow = 7;

    private final int msgTimeout = 9;
    private final int msgPushStockData = 11;
    private final int msgInit = 12;
    private final int msgRefresh = 13;
    private final int msgWindowChange = 14;

    /**
     * Time an indicator stays visible after a change. flashView passes the same 800 ms as a
     * literal, so the two must be kept equal by hand.
     */
    private final long flashDelay = 800L;

    /**
     * Built with the Looper of the thread that constructs the fragment, so every message-driven
     * view update runs on that thread.
     */
    private Handler handler =new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // While paused the callback returns false, and because this Handler has no
            // handleMessage override the message is consumed with no effect. Nothing requeues it,
            // so an update that arrives during a pause is lost until the next one.
            if (SimpleQuoteFragment.this.paused) {
                return false;
            }

            switch (msg.what) {
                case msgInit:
                    // Rebuilds the column layout from the current item and redraws the whole grid.
                    reloadColumns();
                    break;
                case msgRefresh:
                    // Sent by onDataReceived. showLoading only calls reloadColumns, so this
                    // message also just rebuilds and redraws the grid.
                    showLoading();
                    break;
                case msgWindowChange:
                    // The window state is reread from the saved mode rather than taken from
                    // msg.arg2, which onObserved stores in windowStatus.
                    SimpleQuoteFragment.this.windowStatus = SimpleQuoteFragment.this.getSavedMode();

                    // A message whose before and after states match is ignored. When they differ
                    // in odd-lot mode, the saved mode picks the shape: 2 shows rows 1 and 2 for
                    // the two-row odd-lot grid, and any other value shows rows 1 to 4 for the
                    // four-row grid, for items that reach the odd-lot branch of chooseColumns.
                    if ((msg.arg1 != msg.arg2) && oddLotView) {
                        chooseColumns();

                        if (windowStatus == 2) {
                            row1Layout.setVisibility(View.VISIBLE);
                            row2Layout.setVisibility(View.VISIBLE);
                            row3Layout.setVisibility(View.GONE);
                            row4Layout.setVisibility(View.GONE);
                            row5Layout.setVisibility(View.GONE);
                            row6Layout.setVisibility(View.GONE);

                        }
                        else {
                            row1Layout.setVisibility(View.VISIBLE);
                            row2Layout.setVisibility(View.VISIBLE);
                            row3Layout.setVisibility(View.VISIBLE);
                            row4Layout.setVisibility(View.VISIBLE);
                            row5Layout.setVisibility(View.GONE);
                            row6Layout.setVisibility(View.GONE);
                        }

                        // renderRows iterates only rowCount rows and sets just row 6's visibility,
                        // so the visibility set above for rows 3 to 5 survives the redraw.
                        updateView();
                    }
                    break;
            case msgPushStockData:
                if (debugEnabled)
                    Log.d("DetailQuote", "HANDLER_PUSH_STOCK_DATA");

                // In a composite, stkItem was already filled by showPair, so only a standalone
                // fragment whose message carries an item takes it from the message. The previous
                // snapshot is updated before the swap, so it holds the value that the new one is
                // compared against.
                if ((!isComposite) && (msg.obj != null)) {
                    // 處理資料
                    StockItemHelper.updateItemWithPush(SimpleQuoteFragment.this.prevStkItem, SimpleQuoteFragment.this.stkItem, Boolean.valueOf(true));

                    // 拿到新的資料
                    SimpleQuoteFragment.this.stkItem = ((STKItem)msg.obj);
                }

                // Draws the pushed values. applyStockUpdate returns at once unless dataPending is
                // set and the item has no error.
                applyStockUpdate(SimpleQuoteFragment.this.stkItem);

                // Brings prevStkItem up to the values just drawn, so the next push flashes only
                // what changes after this one.
                StockItemHelper.updateItemWithPush(SimpleQuoteFragment.this.prevStkItem, SimpleQuoteFragment.this.stkItem, Boolean.valueOf(true));
                break;
            case msgItemUpdate:
                // Takes the item from the message and redraws the whole grid through updateView
                // rather than the cell-by-cell path. dataPending is set afterwards, so only later
                // pushes go through applyStockUpdate; msg.obj must be an STKItem.
                SimpleQuoteFragment.this.stkItem = ((STKItem)msg.obj);
                StockItemHelper.updateItemWithPush(SimpleQuoteFragment.this.prevStkItem, SimpleQuoteFragment.this.stkItem, Boolean.valueOf(true));
                updateView();
                SimpleQuoteFragment.this.dataPending = true;
                break;
            case msgTimeout:
                // Clears every pending message and callback on this handler, then replaces the
                // grid with timeout text, built from the WITH_SERVER_EXCHANGE_DATA_TIMEOUT
                // property, empty if missing, followed by a fixed suffix.
                SimpleQuoteFragment.this.functionHost.dismissProgress();
                handler.removeCallbacksAndMessages(null);
                SimpleQuoteFragment.this.errorMessage = (SimpleQuoteFragment.this.getLayoutProperties(SimpleQuoteFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "") + "(詳細報價)");
                // Same swap that updateView makes for an item error: the grid is hidden and the
                // panel's "Text" child is shown with the message.
                SimpleQuoteFragment.this.contentLayout.setVisibility(View.GONE);
                ((TextView)SimpleQuoteFragment.this.notSupportLayout.findViewWithTag("Text")).setText(SimpleQuoteFragment.this.errorMessage);
                SimpleQuoteFragment.this.notSupportLayout.setVisibility(View.VISIBLE);
                SimpleQuoteFragment.this.notSupportLayout.findViewWithTag("Text").setVisibility(View.VISIBLE);
                break;
                case msgPreviousItemError:
                    // Drops queued push messages so that none of them redraws the old grid after
                    // the reset below.
                    SimpleQuoteFragment.this.handler.removeMessages(11);
                    SimpleQuoteFragment.this.dataPending = false;

                    // Both counts are still 0 when no column chooser has run yet; there are then
                    // no tagged cells to clear, and only a debug line is logged.
                    if ((SimpleQuoteFragment.this.rowCount != 0) && (SimpleQuoteFragment.this.columnCount != 0))
                    {
                        // Indicators are hidden before the values are reset, so no flash stays up
                        // beside a "--" value.
                        hideIndicators();

                        resetValues();
                    }
                    else if (SimpleQuoteFragment.debugEnabled) {
                        Log.d("DetailQuote", "Previous Item errorMessage:" + SimpleQuoteFragment.this.errorMessage);
                    }

                    // Rebuilds the grid from whatever item is current; reloadColumns also clears
                    // errorMessage.
                    reloadColumns();
                    break;
                case msgPauseDeal:
                    // Returns early while the previous pause dialog is still on screen, so
                    // repeated pause messages show a single dialog.
                    if (SimpleQuoteFragment.this.messageDialog!=null && SimpleQuoteFragment.this.messageDialog.isShowing()){
                        break;
                    }

                    String title1 = SimpleQuoteFragment.this.getLayoutProperties(SimpleQuoteFragment.this.activity).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易");
                    // The dialog text comes from msg.obj, so a pause message must carry a non-null
                    // object.
                    final String msg1 = msg.obj.toString();
                    // The title comes from DETAIL_QUOTE_PAUSE_DEAL and the button text from
                    // CONFIRM, each with a built-in fallback; the single button only dismisses the
                    // dialog.
                    SimpleQuoteFragment.this.messageDialog = DialogHelper.createAlertDialog(SimpleQuoteFragment.this.activity, android.R.drawable.ic_dialog_alert, title1, msg1, SimpleQuoteFragment.this.getLayoutProperties(SimpleQuoteFragment.this.activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, false);

                    SimpleQuoteFragment.this.messageDialog.show();
                    break;
            // For both row messages msg.obj must be a LinearLayout. INVISIBLE keeps the row's
            // space in the layout, whereas GONE would collapse it.
            case msgHideRow:
                ((LinearLayout)msg.obj).setVisibility(View.INVISIBLE);
                break;
            case msgShowRow:
                ((LinearLayout)msg.obj).setVisibility(View.VISIBLE);
                break;
            default:
                // Unknown codes return false and, like paused messages, have no effect.
                return false;
            }

            return true;
        }
    });

    /**
     * Hides the flash indicator, child 2 of each cell, for every key of the current grid. Each key
     * must resolve to a tagged cell under contentLayout, as renderRows leaves them. Keys that
     * repeat, such as "NO", resolve to the first cell carrying that tag, so the same cell may be
     * visited more than once.
     */
    private void hideIndicators()
    {
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                PercentRelativeLayout currRl = (PercentRelativeLayout)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);

                // getChildAt returns null for a cell with fewer than three children, and such a
                // cell is skipped.
                if (currRl.getChildAt(2) != null)
                    currRl.getChildAt(2).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows an indicator and posts a HideViewTask on the view itself to hide it again 800 ms
     * later. It flashes only when CommonInfo.stockIndex is 1, or 0 without isNewStockDetail; in
     * every other mode changes are drawn with no flash. Because the task is posted on the view,
     * hideLoading and onDestroyView do not cancel it.
     */
    private void flashView(View view)
    {
        if ((CommonInfo.stockIndex == 1) || ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))) {
            view.setVisibility(View.VISIBLE);
            view.postDelayed(new HideViewTask(view), 800L);
        }
    }

    /**
     * Sets columnKeys, columnLabels, rowCount, columnCount and columnType for the full quote view.
     * The first split is by item: type "ZZ", then market type "05", then market types "07", "08"
     * and "09", and then all others. Inside most branches trading mode is tested first, then the
     * case of stockIndex 2, new detail or cached stockIndex 1, then stockIndex 0 without new
     * detail, with a compact grid as the fallback. stkItem must be non-null, and on the "ZZ" path
     * its marketType and code must be non-null too.
     */
    private void chooseColumns()
    {
        if (debugEnabled) {
            Log.d("DetailQuote", "getColumn");
        }

        if ((stkItem.type != null) && (stkItem.type.equals("ZZ")))
        {
            // A "ZZ" item whose market type is not "07", "08" or "09" goes to one of the two grid
            // families below; the rest take the "070809" grid at the end of this block.
            if ((!stkItem.marketType.equals("07")) && (!stkItem.marketType.equals("08")) && (!stkItem.marketType.equals("09")))
            {
                // Codes other than "POW00" and "OTC00" get the "OTHER" grids. Those two codes get
                // the "POW00OTC00" grids, which add FORECAST and in some modes a sixth row.
                if ((!stkItem.code.equals("POW00")) && (!stkItem.code.equals("OTC00")))
                {
                    if (isTradingModeOn()) {
                        // Fifteen labels for five rows of three. Label k belongs to row k/3 and
                        // column k%3, so label 7, BUY_ADV, sits at row 2, column 1, matching the
                        // key at that spot.
                        this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "CB_VOLUME", "BUY_ADV", "HI" }, { "CS_VOLUME", "SELL_ADV", "LOW" }, { "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("CB_VOLUME", "買量"), getLayoutProperties(this.activity).getProperty("BUY_ADV"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("CS_VOLUME", "賣量"), getLayoutProperties(this.activity).getProperty("SELL_ADV", "賣均"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("DEAL_VOLUME_1", "成量"), getLayoutProperties(this.activity).getProperty("DEAL_ADV", "成均"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                    }
                    else if ((CommonInfo.stockIndex == 2) || (this.isNewStockDetail) || ((CommonInfo.stockIndex == 1) && (CommonInfo.useCache))) {
                        // Only nine labels, so they fill the first three rows. Rows 3 and 4 hold
                        // "NO" keys, and their cells stay invisible because their label indexes, 9
                        // to 14, lie past the end of the array.
                        this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "FLAP" }, { "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                    }
                    else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                        // Same fields as the trading-mode grid, but LOW and HI trade places
                        // between rows 2 and 3, and the DEAL_VOLUME label is read without a
                        // default.
                        this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "CB_VOLUME", "BUY_ADV", "LOW" }, { "CS_VOLUME", "SELL_ADV", "HI" }, { "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("CB_VOLUME", "買量"), getLayoutProperties(this.activity).getProperty("BUY_ADV"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("CS_VOLUME", "賣量"), getLayoutProperties(this.activity).getProperty("SELL_ADV", "賣均"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("DEAL_VOLUME"), getLayoutProperties(this.activity).getProperty("DEAL_ADV", "成均"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                    }
                    else {
                        // Seven labels for three filled rows: index 6 is FLAP at row 2, column 0,
                        // and the rest of row 2 holds "NO" keys.
                        this.columnKeys = new String[][] { { "OPEN", "LOW", "HI" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };
                    }

                    // Every "OTHER" grid shares these sizes, whichever branch above picked the
                    // keys.
                    this.columnCount = 3;
                    this.rowCount = 5;
                    // Selects the renderRows and applyStockUpdate loops that compute ADV_PRICE,
                    // INSIDE, OUTSIDE, FORECAST and DEAL_ADV themselves instead of binding them to
                    // the view.
                    this.columnType = "OTHER";
                }
                else
                {
                    if (isTradingModeOn()) {
                        // The sixth row carries only YCLOSE. The two literal "NO" labels keep the
                        // array at 18 entries, one per cell, and a rowCount of 6 makes renderRows
                        // show row6Layout.
                        this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "FORECAST" }, { "CB_VOLUME", "BUY_ADV", "HI" }, { "CS_VOLUME", "SELL_ADV", "LOW" }, { "DEAL_VOLUME", "DEAL_ADV", "OPEN" }, { "YCLOSE", "NO", "NO" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FORECAST", "估量"), getLayoutProperties(this.activity).getProperty("CB_VOLUME", "買量"), getLayoutProperties(this.activity).getProperty("BUY_ADV"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("CS_VOLUME", "賣量"), getLayoutProperties(this.activity).getProperty("SELL_ADV", "賣均"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("DEAL_VOLUME_1", "成量"), getLayoutProperties(this.activity).getProperty("DEAL_ADV", "成均"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), "NO", "NO" };

                        this.columnCount = 3;
                        this.rowCount = 6;
                    }
                    else if ((CommonInfo.stockIndex == 2) || (this.isNewStockDetail) || ((CommonInfo.stockIndex == 1) && (CommonInfo.useCache))) {
                        // This grid leads with volumes rather than the deal price. C_BUY, C_SELL
                        // and SELL are filled as formatted amounts by the "POW00OTC00" loops of
                        // renderRows and applyStockUpdate.
                        this.columnKeys = new String[][] { { "STARTDAY", "VOLUME", "FORECAST" }, { "CB_VOLUME", "CS_VOLUME", "DEAL_VOLUME" }, { "C_BUY", "C_SELL", "SELL" }, { "BUY_ADV", "SELL_ADV", "DEAL_ADV" }, { "LOW", "HI", "OPEN" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FORECAST"), getLayoutProperties(this.activity).getProperty("CB_VOLUME_ZZ"), getLayoutProperties(this.activity).getProperty("CS_VOLUME_ZZ"), getLayoutProperties(this.activity).getProperty("DEAL_VOLUME_ZZ"), getLayoutProperties(this.activity).getProperty("C_BUY"), getLayoutProperties(this.activity).getProperty("C_SELL"), getLayoutProperties(this.activity).getProperty("DEAL_COUNT"), getLayoutProperties(this.activity).getProperty("BUY_ADV"), getLayoutProperties(this.activity).getProperty("SELL_ADV", "賣均"), getLayoutProperties(this.activity).getProperty("DEAL_ADV", "成均"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

                        this.columnCount = 3;
                        this.rowCount = 5;
                    }
                    else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                        // Variant for stockIndex 0 without new detail: FORECAST takes YCLOSE's
                        // place in row 1, YCLOSE moves alone into row 5, and LOW and HI trade
                        // places as in the other stockIndex 0 grids.
                        this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "FORECAST" }, { "CB_VOLUME", "BUY_ADV", "LOW" }, { "CS_VOLUME", "SELL_ADV", "HI" }, { "DEAL_VOLUME", "DEAL_ADV", "OPEN" }, { "YCLOSE", "NO", "NO" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FORECAST"), getLayoutProperties(this.activity).getProperty("CB_VOLUME", "買量"), getLayoutProperties(this.activity).getProperty("BUY_ADV"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("CS_VOLUME", "賣量"), getLayoutProperties(this.activity).getProperty("SELL_ADV", "賣均"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("DEAL_VOLUME"), getLayoutProperties(this.activity).getProperty("DEAL_ADV", "成均"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收") };

                        this.columnCount = 3;
                        this.rowCount = 6;
                    }
                    else {
                        this.columnKeys = new String[][] { { "OPEN", "LOW", "HI" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                        this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };

                        this.columnCount = 3;
                        this.rowCount = 5;
                    }

                    this.columnType = "POW00OTC00";
                }
            }
            else
            {
                // A "ZZ" item in market "07", "08" or "09" gets this fixed nine-label grid,
                // whatever the trading mode or stockIndex.
                this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "FLAP" }, { "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

                this.columnCount = 3;
                this.rowCount = 5;
                // Routes this grid to the "070809" loops, which bind values to the view and tint
                // limit cells by label.
                this.columnType = "070809";
            }

        }
        else if ((stkItem.marketType != null) && (stkItem.marketType.equals("05")) && (CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
        {
            // Market "05" with stockIndex 0 and no new detail shows fifteen fields, including BUY,
            // SELL, INSIDE and OUTSIDE; otherwise the next branch gives nine. Both reuse the
            // "070809" type, so the drawing loops treat them like markets "07" to "09".
            this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" } };

            this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "070809";
        } else if ((stkItem.marketType != null) && (stkItem.marketType.equals("05")))
        {
            this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "FLAP" }, { "LOW", "HI", "OPEN" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

            this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "070809";
        } else if ((stkItem.marketType != null) && ((stkItem.marketType.equals("07")) || (stkItem.marketType.equals("08")) || (stkItem.marketType.equals("09"))))
        {
            // For markets "07", "08" and "09". All the cases inside share the sizes set after
            // them, so only keys and labels differ.
            if (isTradingModeOn()) {
                this.columnKeys = new String[][] { { "BUY", "SELL", "ADV_PRICE" }, { "CB_VOLUME", "CS_VOLUME", "OPEN" }, { "LOW", "HI", "YCLOSE" }, { "STARTDAY", "VOLUME", "FLAP" }, { "INSIDE", "OUTSIDE", "NO" } };

                // Trading-mode grid for these markets leads with BUY, SELL and ADV_PRICE. There
                // are fourteen labels, so the last cell, whose key is "NO", stays hidden on both
                // counts.
                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("CB_VOLUME", "買量"), getLayoutProperties(this.activity).getProperty("CS_VOLUME", "賣量"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };
            }
            else if (((CommonInfo.stockIndex == 2) || (isNewStockDetail)) || ((CommonInfo.stockIndex == 1) && (CommonInfo.useCache))) {
                // UP_PRICE, DOWN_PRICE and YCLOSE_2 appear here; renderRows tints their cells by
                // matching the label text, not the key.
                this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "FLAP" }, { "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" }, { "LOW", "HI", "OPEN" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("DOWN_PRICE", "跌停"), getLayoutProperties(this.activity).getProperty("UP_PRICE", "漲停"), getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
            }
            else
            {
                if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                    // Identical keys and labels to the market "05" grid for stockIndex 0 without
                    // new detail.
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

                    this.columnCount = 3;
                    this.rowCount = 5;
                }
                else {
                    this.columnKeys = new String[][] { { "OPEN", "LOW", "HI" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };
                }
            }

            // The sizes for markets "07" to "09" are set once here, covering every case above.
            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "070809";
        }
        else
        {
            // Odd-lot mode applies only to items that reach this final branch, and it takes
            // precedence over trading mode and stockIndex. Both odd-lot key arrays have six rows,
            // but rowCount limits drawing to 2 or 4.
            if (this.oddLotView)
            {
                // A window state of 2 gives the two-row grid that msgWindowChange and onCreateView
                // pair with only rows 1 and 2 visible.
                if (this.windowStatus == 2) {
                    this.columnKeys = new String[][] { { "ODD_INTRA_ADV_PRICE", "ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME" }, { "ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_VOLUME", "總(股)"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_FLAP", "振幅") };

                    this.columnCount = 3;
                    this.rowCount = 2;
                } else {
                    // Four-row odd-lot grid: twelve labels, one for each visible cell, and rows 4
                    // and 5 of the keys are never drawn.
                    this.columnKeys = new String[][] { { "ODD_INTRA_DEAL", "ODD_INTRA_UPDN_PRICE", "ODD_INTRA_RANGE" }, { "ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME", "ODD_INTRA_ADV_PRICE" }, { "ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP" }, { "ODD_INTRA_LOW", "ODD_INTRA_HI", "ODD_INTRA_OPEN" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("ODD_INTRA_DEAL", "成交"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_STARTDAY", "單(股)"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_VOLUME", "總(股)"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_LOW", "最低"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_HI", "最高"), getLayoutProperties(this.activity).getProperty("ODD_INTRA_OPEN", "開盤") };

                    this.columnCount = 3;
                    this.rowCount = 4;
                }

            }
            else if (isTradingModeOn()) {
                // Markets "04" and "03" add a sixth row holding NOFFSET, labelled from
                // HOLD_VOLUME; that label is entry 15 of 16, so it lands at row 5, column 0.
                if ((stkItem.marketType != null) && ((stkItem.marketType.equals("04")) || (stkItem.marketType.equals("03")))) {
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" }, { "NOFFSET", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HOLD_VOLUME", "未平") };

                    this.columnCount = 3;
                    this.rowCount = 6;
                }
                else {
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

                    this.columnCount = 3;
                    this.rowCount = 5;
                }
            }
            else if ((CommonInfo.stockIndex == 2) || (isNewStockDetail) || ((CommonInfo.stockIndex == 1) && (CommonInfo.useCache)))
            {
                // Items that StockTypes.isWarrantItem accepts get the limit-price grid even when
                // their market type is "04", "03" or "10", because this test comes first.
                if (StockTypes.isWarrantItem(this.activity, stkItem.type)) {
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "FLAP" }, { "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" }, { "LOW", "HI", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("DOWN_PRICE", "跌停"), getLayoutProperties(this.activity).getProperty("UP_PRICE", "漲停"), getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                }
                else if ((stkItem.marketType != null) && ((stkItem.marketType.equals("04")) || (stkItem.marketType.equals("03")) || (stkItem.marketType.equals("10"))))
                {
                    // Shows RECKON and NOFFSET where the other grids in this case have DOWN_PRICE
                    // and UP_PRICE; the NOFFSET cell is labelled from HOLD_VOLUME.
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "FLAP" }, { "RECKON", "NOFFSET", "YCLOSE_2" }, { "LOW", "HI", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("RECKON", "結算"), getLayoutProperties(this.activity).getProperty("HOLD_VOLUME", "未平"), getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                }
                else {
                    // Keys and labels are identical to the warrant grid above.
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "STARTDAY", "VOLUME", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "FLAP" }, { "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" }, { "LOW", "HI", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("DOWN_PRICE", "跌停"), getLayoutProperties(this.activity).getProperty("UP_PRICE", "漲停"), getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };
                }

                // All three grids of this case use five rows of three.
                this.columnCount = 3;
                this.rowCount = 5;
            } else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
            {
                // Same two grids as trading mode: markets "04" and "03" get six rows, all others
                // five.
                if ((stkItem.marketType != null) && ((stkItem.marketType.equals("04")) || (stkItem.marketType.equals("03"))))
                {
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" }, { "NOFFSET", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HOLD_VOLUME", "未平") };

                    this.columnCount = 3;
                    this.rowCount = 6;
                }
                else {
                    this.columnKeys = new String[][] { { "DEAL", "UPDN_PRICE", "RANGE" }, { "YCLOSE", "STARTDAY", "VOLUME" }, { "BUY", "SELL", "FLAP" }, { "LOW", "HI", "ADV_PRICE" }, { "INSIDE", "OUTSIDE", "OPEN" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("UPDN_PRICE", "漲跌"), getLayoutProperties(this.activity).getProperty("RANGE", "幅度"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("BUY", "買進"), getLayoutProperties(this.activity).getProperty("SELL", "賣出"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤"), getLayoutProperties(this.activity).getProperty("OPEN", "開盤") };

                    this.columnCount = 3;
                    this.rowCount = 5;
                }
            }
            else
            {
                // Fallback for any remaining stockIndex, such as 1 without cache: a compact grid
                // starting from OPEN, with NOFFSET for markets "04" and "03" or DEAL otherwise at
                // row 2, column 2.
                if ((this.stkItem.marketType != null) && ((this.stkItem.marketType.equals("04")) || (this.stkItem.marketType.equals("03")))) {
                    this.columnKeys = new String[][] { { "OPEN", "LOW", "HI" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "ADV_PRICE", "FLAP", "NOFFSET" }, { "INSIDE", "OUTSIDE", "NO" }, { "NO", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("HOLD_VOLUME", "未平"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };
                }
                else {
                    // DEAL sits at row 2, column 2 here, in the spot where markets "04" and "03"
                    // show NOFFSET.
                    this.columnKeys = new String[][] { { "OPEN", "LOW", "HI" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "ADV_PRICE", "FLAP", "DEAL" }, { "INSIDE", "OUTSIDE", "NO" }, { "NO", "NO", "NO" } };

                    this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("DEAL", "成交"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };
                }

                this.columnCount = 3;
                this.rowCount = 5;
            }

            // Every grid of this final branch, odd-lot ones included, is drawn by the general
            // loops of renderRows and applyStockUpdate.
            this.columnType = "GENERAL";
        }

        if (debugEnabled)
            Log.d("DetailQuote", "columnType:" + this.columnType);
    }

    /**
     * Picks the smaller grids used when CommonInfo.stockIndex is 3. The code is checked first,
     * then type "ZZ", type "07", market "05", and finally the market type. Unlike chooseColumns it
     * ignores trading mode, odd-lot mode and isNewStockDetail. With a null stkItem or marketType
     * it returns and leaves the previous grid in place, and code must be non-null.
     */
    private void chooseSimpleColumns()
    {
        if ((stkItem == null) || (stkItem.marketType == null)) {
            return;
        }
        // These two codes get the "POW00OTC00" type whatever their type or market.
        if ((stkItem.code.equals("POW00")) || (stkItem.code.equals("OTC00")))
        {
            // Same fields as the compact chooseColumns fallback, but with HI placed before LOW.
            this.columnKeys = new String[][] { { "OPEN", "HI", "LOW" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

            this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "POW00OTC00";
        } else if ((stkItem.type != null) && (stkItem.type.equals("ZZ")))
        {
            // A "ZZ" item in market "07", "08" or "09" gets seven labels; other "ZZ" items get
            // only three, filling row 0 and leaving rows 1 to 4 hidden.
            if ((stkItem.marketType.equals("07")) || (stkItem.marketType.equals("08")) || (stkItem.marketType.equals("09")))
            {
                this.columnKeys = new String[][] { { "OPEN", "HI", "LOW" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "FLAP", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };

                this.columnCount = 3;
                this.rowCount = 5;
                this.columnType = "070809";
            }
            else {
                // A single row of three fields; the four "NO" rows are drawn hidden.
                this.columnKeys = new String[][] { { "OPEN", "YCLOSE", "FLAP" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };

                this.columnCount = 3;
                this.rowCount = 5;
                this.columnType = "OTHER";
            }
        }
        else if ((stkItem.type != null) && (stkItem.type.equals("07")))
        {
            // The literal "NO" at label index 8 lines up with the "NO" key at row 2, column 2, so
            // INSIDE and OUTSIDE land at indexes 9 and 10, in row 3.
            this.columnKeys = new String[][] { { "OPEN", "HI", "LOW" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "ADV_PRICE", "FLAP", "NO" }, { "INSIDE", "OUTSIDE", "NO" }, { "NO", "NO", "NO" } };

            this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), "NO", getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "GENERAL";
        } else if ((stkItem.marketType != null) && (stkItem.marketType.equals("05")))
        {
            // Market "05" gets a single row of three fields under the "070809" type.
            this.columnKeys = new String[][] { { "OPEN", "YCLOSE", "FLAP" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" }, { "NO", "NO", "NO" } };

            this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅") };

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "070809";
        } else
        {
            // Markets "04", "03" and "10" show NOFFSET, labelled from HOLD_VOLUME, in the spot
            // where the other grid has a "NO" cell.
            if ((stkItem.marketType != null) && ((stkItem.marketType.equals("04")) || (stkItem.marketType.equals("03")) || (stkItem.marketType.equals("10"))))
            {
                this.columnKeys = new String[][] { { "OPEN", "HI", "LOW" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "ADV_PRICE", "FLAP", "NOFFSET" }, { "INSIDE", "OUTSIDE", "NO" }, { "NO", "NO", "NO" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), getLayoutProperties(this.activity).getProperty("HOLD_VOLUME", "未平"), getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };
            }
            else
            {
                this.columnKeys = new String[][] { { "OPEN", "HI", "LOW" }, { "STARTDAY", "VOLUME", "YCLOSE" }, { "ADV_PRICE", "FLAP", "NO" }, { "INSIDE", "OUTSIDE", "NO" }, { "NO", "NO", "NO" } };

                this.columnLabels = new String[] { getLayoutProperties(this.activity).getProperty("OPEN", "開盤"), getLayoutProperties(this.activity).getProperty("HI", "最高"), getLayoutProperties(this.activity).getProperty("LOW", "最低"), getLayoutProperties(this.activity).getProperty("STARTDAY", "單量"), getLayoutProperties(this.activity).getProperty("VOLUME", "總量"), getLayoutProperties(this.activity).getProperty("YCLOSE", "昨收"), getLayoutProperties(this.activity).getProperty("ADV_PRICE", "均價"), getLayoutProperties(this.activity).getProperty("FLAP", "振幅"), "NO", getLayoutProperties(this.activity).getProperty("INSIDE", "內盤"), getLayoutProperties(this.activity).getProperty("OUTSIDE", "外盤") };
            }

            this.columnCount = 3;
            this.rowCount = 5;
            this.columnType = "GENERAL";
        }
    }

    /**
     * Re-derives the grid from the current item and redraws it; showLoading, msgInit,
     * msgPreviousItemError and onCreateView all come through here. With a null item it only clears
     * errorMessage. An item that carries an error skips the column choice, so updateView shows the
     * error panel without needing any columns.
     */
    private void reloadColumns()
    {
        if (debugEnabled) {
            Log.d("DetailQuote", "init");
        }

        this.errorMessage = null;

        if (this.stkItem != null) {
            // -1 matches no row index, so after a reload applyStockUpdate never calls
            // updateInOutBar.
            this.inOutBarIndex = -1;

            if (this.stkItem.error == null) {
                if (CommonInfo.stockIndex == 3)
                    chooseSimpleColumns();
                else {
                    this.chooseColumns();
                }
            }
            // Runs even when the column choice was skipped, because updateView is also what shows
            // the error panel.
            updateView();
        }
    }

    /**
     * Binds every cell of the chosen grid: it sets each cell's tag to its key and its label from
     * columnLabels, fills the value either as fixed text or by handing the key and item to the
     * DratetoTextView, and hides the flash indicator. There is one near-identical loop per
     * columnType, "070809", "POW00OTC00", "OTHER" and a general one, differing in row backgrounds,
     * tinted cells and which keys are computed here. Each row must hold as many cells as
     * columnKeys has entries per row, because j runs over the row's children. Returns at once if
     * the activity is gone.
     */
    private void renderRows() {
        if (debugEnabled)
            Log.d("DetailQuote", "initView");

        if (this.activity == null) {
            return;
        }
        // Row 6 is the only row whose visibility is managed here; rows 1 to 5 keep whatever
        // onCreateView or msgWindowChange set.
        if (this.rowCount == 6) {
            this.row6Layout.setVisibility(View.VISIBLE);
        }
        else {
            this.row6Layout.setVisibility(View.GONE);
        }

        int offset;
        if (this.columnType.equals("070809"))
        {
            if (debugEnabled) {
                Log.d("DetailQuote", "070809");
            }

            for (int i = 0; i < this.rowCount; i++)
            {
                // Row i is child i of contentLayout, so the order of rows in the layout must match
                // the order of key rows.
                LinearLayout rowLayout = (LinearLayout)this.contentLayout.getChildAt(i);

                // Row background: transparent for stockIndex 3, the solid constant -16777216 on
                // every row for stockIndex 0 without new detail, and otherwise alternating, with
                // odd rows solid, rows 0 and 4 using the first-line and last-line drawables, and
                // row 2 the deep_gray color.
                if (CommonInfo.stockIndex == 3) {
                    rowLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
                    rowLayout.setBackgroundColor(-16777216);
                else if (i % 2 == 1)
                    rowLayout.setBackgroundColor(-16777216);
                else if (i == 0)
                    rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                else if (i == 4)
                    rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                else {
                    rowLayout.setBackgroundColor(StockAppUtils.getColorById(this.activity, R.color.deep_gray));
                }

                int childCount = rowLayout.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    // Start of row i in the flat label array. The expression i > 0 ? i*3 : 0
                    // always equals i*3, so row 2, column 1 reads label 7.
                    offset = i > 0 ? i * 3 : 0;

                    PercentRelativeLayout currRl = (PercentRelativeLayout)rowLayout.getChildAt(j);

                    LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams)currRl.getLayoutParams();

                    // The tag is how applyStockUpdate, hideIndicators and resetValues find this
                    // cell later. Because "NO" repeats, several cells can share that tag.
                    currRl.setTag(this.columnKeys[i][j]);

                    DratetoTextView label = (DratetoTextView)currRl.getChildAt(0);

                    label.setTextColor(-1);
                    // Both label and value use the resource text size passed through
                    // DisplayUtil.scaleSize, so all cells scale the same way.
                    label.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                    label.setGravity(Gravity.RIGHT);

                    // Labels run out before the grid ends in the compact layouts; with nine
                    // labels, rows 3 and 4, label indexes 9 to 14, are hidden.
                    if (offset + j < this.columnLabels.length) {
                        label.setText(this.columnLabels[(offset + j)]);
                        // Tinting compares the label text with the localized UP_PRICE, DOWN_PRICE
                        // and YCLOSE_2 texts, so a changed property value changes which cell gets
                        // tinted. The reference cell also gets a right margin, since it is the
                        // last cell of its row in these grids.
                        if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("UP_PRICE", "漲停"))) {
                            currRl.setBackgroundColor(this.limitUpColor);
                            rlp.topMargin = this.marginPx;
                            rlp.bottomMargin = this.marginPx;
                            rlp.leftMargin = this.marginPx;
                            currRl.setLayoutParams(rlp);
                        }
                        else if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("DOWN_PRICE", "跌停"))) {
                            currRl.setBackgroundColor(this.limitDownColor);
                            rlp.topMargin = this.marginPx;
                            rlp.bottomMargin = this.marginPx;
                            rlp.leftMargin = this.marginPx;
                            currRl.setLayoutParams(rlp);
                        }
                        else if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"))) {
                            currRl.setBackgroundColor(this.referenceColor);
                            rlp.topMargin = this.marginPx;
                            rlp.bottomMargin = this.marginPx;
                            rlp.leftMargin = this.marginPx;
                            rlp.rightMargin = this.marginPx;
                            currRl.setLayoutParams(rlp);
                        }

                        currRl.setVisibility(View.VISIBLE);
                    } else {
                        currRl.setVisibility(View.INVISIBLE);
                    }
                    // The value view is child 1 and the indicator child 2 of each cell. Text is
                    // cleared before the value is set again, so no stale number survives a change
                    // of grid.
                    DratetoTextView value = (DratetoTextView)currRl.getChildAt(1);

                    value.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                    value.setGravity(Gravity.RIGHT);
                    value.setText(null);

                    // UP_PRICE and DOWN_PRICE are formatted here for the item's market and shown
                    // as "--" when StockTypes.isTradable rejects the item. Every other key except
                    // "NO" is handed to the view with setStkItemKey and setSTKItem.
                    if (this.columnKeys[i][j].equals("NO"))
                        currRl.setVisibility(View.INVISIBLE);
                    else if (this.columnKeys[i][j].equals("UP_PRICE")) {
                        if (StockTypes.isTradable(this.stkItem))
                            value.setText(PriceFormatUtils.formatByMarket(this.stkItem.marketType, this.stkItem.upPrice));
                        else {
                            value.setText("--");
                        }
                        value.setTextColor(-1);
                    }
                    else if (this.columnKeys[i][j].equals("DOWN_PRICE")) {
                        if (StockTypes.isTradable(this.stkItem))
                            value.setText(PriceFormatUtils.formatByMarket(this.stkItem.marketType, this.stkItem.downPrice));
                        else {
                            value.setText("--");
                        }
                        value.setTextColor(-1);
                    }
                    else {
                        value.setStkItemKey(this.columnKeys[i][j]);
                        value.setSTKItem(this.stkItem);
                        // Only DEAL, BUY, SELL, HI and LOW gain a quick-order click here; other
                        // keys pass through unchanged.
                        applyPriceColor(value, this.stkItem, this.columnKeys[i][j]);
                    }

                    label.invalidate();
                    value.invalidate();

                    // Each render resets the indicator's color and hides it, so only changes that
                    // arrive after this point flash.
                    LinearLayout indicator = (LinearLayout)currRl.getChildAt(2);
                    indicator.setBackgroundColor(-56321);
                    indicator.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            if (this.columnType.equals("POW00OTC00"))
            {
                if (debugEnabled) {
                    Log.d("DetailQuote", "POW00OTC00");
                }

                for (int i = 0; i < this.rowCount; i++) {
                    LinearLayout rowLayout = (LinearLayout)this.contentLayout.getChildAt(i);

                    if (CommonInfo.stockIndex == 3) {
                        rowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
                        rowLayout.setBackgroundColor(-16777216);
                    else if (i % 2 == 1)
                        rowLayout.setBackgroundColor(-16777216);
                    else if (i == 0)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                    else if (i == 4)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                    else {
                        rowLayout.setBackgroundColor(StockAppUtils.getColorById(this.activity, R.color.deep_gray));
                    }

                    // This loop matches the "070809" one, except that no cell is tinted and
                    // several keys are computed here instead of being bound to the view.
                    int childCount = rowLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        offset = i > 0 ? i * 3 : 0;

                        PercentRelativeLayout currRl = (PercentRelativeLayout)rowLayout.getChildAt(j);

                        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams)currRl.getLayoutParams();

                        currRl.setTag(this.columnKeys[i][j]);

                        DratetoTextView label = (DratetoTextView)currRl.getChildAt(0);
                        label.setTextColor(-1);
                        label.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        label.setGravity(Gravity.RIGHT);

                        if (offset + j < this.columnLabels.length) {
                            label.setText(this.columnLabels[(offset + j)]);
                            currRl.setVisibility(View.VISIBLE);
                        } else {
                            currRl.setVisibility(View.INVISIBLE);
                        }
                        DratetoTextView value = (DratetoTextView)currRl.getChildAt(1);
                        value.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        value.setGravity(Gravity.RIGHT);
                        value.setText(null);
                        // Unbinds key and item first, so a cell given fixed text below does not
                        // keep a binding left over from an earlier grid.
                        value.setStkItemKey(null);
                        value.setSTKItem(null);

                        // StockItemHelper.calculateForecast runs on stkItem before the value is
                        // formatted, so stkItem.forecast is updated in place as a side effect of
                        // drawing.
                        if (this.columnKeys[i][j].equals("FORECAST")) {
                            StockItemHelper.calculateForecast(this.activity, this.stkItem);
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.forecast));
                            value.setTextColor(-16711681);
                        }
                        else if ((this.columnKeys[i][j].equals("DEAL_ADV")) && (this.stkItem.volume != null)) {
                            if ((this.stkItem.sell.equals("0")) || (this.stkItem.sell.equals("0.0")))
                                value.setText("--");
                            else {
                                value.setText(String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(this.stkItem.volume) / Float.parseFloat(this.stkItem.sell)) }));
                            }
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("BUY_ADV")) && (this.stkItem.buyAdv != null)) {
                            StockItemHelper.calculateBuyAdv(this.stkItem);
                            value.setText(String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(this.stkItem.buyAdv)) }));
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("SELL_ADV")) && (this.stkItem.sellAdv != null)) {
                            StockItemHelper.calculateSellAdv(this.stkItem);
                            value.setText(String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(this.stkItem.sellAdv)) }));
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("C_BUY")) && (this.stkItem.cBuy != null)) {
                            // C_BUY, C_SELL and SELL are shown as formatted amounts of the
                            // matching item fields; each branch applies only when its field is
                            // non-null, and otherwise falls through to the bound-view branch at
                            // the end.
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.cBuy));
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("C_SELL")) && (this.stkItem.cSell != null)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.cSell));
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("SELL")) && (this.stkItem.sell != null)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.sell));
                            value.setTextColor(-256);
                        }
                        else if (this.columnKeys[i][j].equals("NO")) {
                            currRl.setVisibility(View.INVISIBLE);
                        }
                        else if ((this.columnKeys[i][j].equals("DEAL_VOLUME")) && (this.stkItem.volume != null)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.volume));
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("VOLUME")) && (CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.buy));
                            value.setTextColor(-1);
                        }
                        else {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                            applyPriceColor(value, this.stkItem, this.columnKeys[i][j]);
                        }

                        label.invalidate();
                        value.invalidate();

                        LinearLayout indicator = (LinearLayout)currRl.getChildAt(2);
                        indicator.setBackgroundColor(-56321);
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else if (this.columnType.equals("OTHER"))
            {
                if (debugEnabled) {
                    Log.d("DetailQuote", "OTHER");
                }

                for (int i = 0; i < this.rowCount; i++) {
                    LinearLayout rowLayout = (LinearLayout)this.contentLayout.getChildAt(i);

                    if (CommonInfo.stockIndex == 3) {
                        rowLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
                        rowLayout.setBackgroundColor(-16777216);
                    else if (i % 2 == 1)
                        rowLayout.setBackgroundColor(-16777216);
                    else if (i == 0)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                    else if (i == 4)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                    else {
                        rowLayout.setBackgroundColor(StockAppUtils.getColorById(this.activity, R.color.deep_gray));
                    }

                    int childCount = rowLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        offset = i > 0 ? i * 3 : 0;

                        // Unlike the other three loops, this one never reads the layout params,
                        // because no cell in the "OTHER" grids is tinted.
                        PercentRelativeLayout currRl = (PercentRelativeLayout)rowLayout.getChildAt(j);

                        currRl.setTag(this.columnKeys[i][j]);

                        DratetoTextView label = (DratetoTextView)currRl.getChildAt(0);

                        label.setTextColor(-1);
                        label.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        label.setGravity(Gravity.RIGHT);

                        if (offset + j < this.columnLabels.length) {
                            label.setText(this.columnLabels[(offset + j)]);
                            currRl.setVisibility(View.VISIBLE);
                        } else {
                            currRl.setVisibility(View.INVISIBLE);
                        }
                        DratetoTextView value = (DratetoTextView)currRl.getChildAt(1);

                        value.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        value.setGravity(Gravity.RIGHT);
                        value.setText(null);
                        value.setStkItemKey(null);
                        value.setSTKItem(null);

                        // ADV_PRICE, INSIDE, OUTSIDE, FORECAST and DEAL_VOLUME are set as text in
                        // fixed colors. Each needs its source field to be non-null, and a null
                        // field falls through to the bound-view branch at the end.
                        if ((this.columnKeys[i][j].equals("ADV_PRICE")) && (this.stkItem.advDeal != null)) {
                            StockItemHelper.calculateAdvDeal(this.stkItem);
                            value.setText(this.stkItem.advDeal);
                            value.setTextColor(-256);
                        }
                        else if ((this.columnKeys[i][j].equals("INSIDE")) && (this.stkItem.insideVolume != null)) {
                            value.setText(this.stkItem.insideVolume);
                            value.setTextColor(-16711936);
                        }
                        else if ((this.columnKeys[i][j].equals("OUTSIDE")) && (this.stkItem.outsideVolume != null)) {
                            // calculateOutsideVolume runs on stkItem before the text is read back,
                            // so outsideVolume is updated in place.
                            StockItemHelper.calculateOutsideVolume(this.stkItem);
                            value.setText(this.stkItem.outsideVolume);
                            value.setTextColor(-65536);
                        }
                        else if ((this.columnKeys[i][j].equals("FORECAST")) && (this.stkItem.forecast != null)) {
                            StockItemHelper.calculateForecast(this.activity, this.stkItem);
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.forecast));
                            value.setTextColor(-16711681);
                        }
                        else if ((this.columnKeys[i][j].equals("DEAL_VOLUME")) && (this.stkItem.volume != null)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.volume));

                            // In stockIndex 0 without new detail, a formatted "--" is drawn in the
                            // label color, -1, rather than the volume color.
                            if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail) && (value.getText().equals("--")))
                                value.setTextColor(-1);
                            else {
                                value.setTextColor(-256);
                            }
                        }
                        else if ((this.columnKeys[i][j].equals("VOLUME")) && (this.stkItem.buy != null)) {
                            if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                                value.setText(PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.buy));
                                value.setTextColor(-1);
                            } else {
                                value.setStkItemKey(this.columnKeys[i][j]);
                                value.setSTKItem(this.stkItem);
                            }
                        }
                        else if (this.columnKeys[i][j].equals("STARTDAY")) {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                        }
                        else if (this.columnKeys[i][j].equals("NO")) {
                            currRl.setVisibility(View.INVISIBLE);
                        } else {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                            applyPriceColor(value, this.stkItem, this.columnKeys[i][j]);
                        }
                        label.invalidate();
                        value.invalidate();

                        LinearLayout indicator = (LinearLayout)currRl.getChildAt(2);
                        indicator.setBackgroundColor(-56321);
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                if (debugEnabled) {
                    Log.d("DetailQuote", "一般股票");
                }

                for (int i = 0; i < this.rowCount; i++) {
                    LinearLayout rowLayout = (LinearLayout)this.contentLayout.getChildAt(i);

                    // Unlike the other three loops, stockIndex 0 without new detail is tested
                    // before stockIndex 3; the two conditions cannot both hold, so the result is
                    // the same.
                    if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))
                        rowLayout.setBackgroundColor(-16777216);
                    else if (CommonInfo.stockIndex == 3)
                        rowLayout.setBackgroundColor(Color.TRANSPARENT);
                    else if (i % 2 == 1)
                        rowLayout.setBackgroundColor(-16777216);
                    else if (i == 0)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
                    else if (i == 4)
                        rowLayout.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
                    else
                        rowLayout.setBackgroundColor(StockAppUtils.getColorById(this.activity, R.color.deep_gray));
                    int childCount = rowLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        offset = i > 0 ? i * 3 : 0;

                        PercentRelativeLayout currRl = (PercentRelativeLayout)rowLayout.getChildAt(j);

                        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams)currRl.getLayoutParams();

                        currRl.setTag(this.columnKeys[i][j]);

                        DratetoTextView label = (DratetoTextView)currRl.getChildAt(0);

                        label.setTextColor(-1);
                        label.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        label.setGravity(Gravity.RIGHT);

                        if (offset + j < this.columnLabels.length) {
                            label.setText(this.columnLabels[(offset + j)]);

                            if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("UP_PRICE", "漲停"))) {
                                currRl.setBackgroundColor(this.limitUpColor);
                                rlp.topMargin = this.marginPx;
                                rlp.leftMargin = this.marginPx;
                                rlp.bottomMargin = this.marginPx;
                                currRl.setLayoutParams(rlp);
                            }
                            else if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("DOWN_PRICE", "跌停"))) {
                                currRl.setBackgroundColor(this.limitDownColor);
                                rlp.topMargin = this.marginPx;
                                rlp.leftMargin = this.marginPx;
                                rlp.bottomMargin = this.marginPx;
                                currRl.setLayoutParams(rlp);
                            }
                            else if (this.columnLabels[(offset + j)].equals(getLayoutProperties(this.activity).getProperty("YCLOSE_2", "參考"))) {
                                currRl.setBackgroundColor(this.referenceColor);
                                rlp.topMargin = this.marginPx;
                                rlp.leftMargin = this.marginPx;
                                rlp.rightMargin = this.marginPx;
                                rlp.bottomMargin = this.marginPx;
                                currRl.setLayoutParams(rlp);
                            }

                            currRl.setVisibility(View.VISIBLE);
                        } else {
                            currRl.setVisibility(View.INVISIBLE);
                        }
                        DratetoTextView value = (DratetoTextView)currRl.getChildAt(1);

                        value.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));
                        value.setGravity(Gravity.RIGHT);
                        value.setText(null);
                        value.setStkItemKey(null);
                        value.setSTKItem(null);

                        // Here FORECAST is computed and formatted without first checking that
                        // forecast is non-null, unlike in the "OTHER" loop.
                        if (this.columnKeys[i][j].equals("FORECAST")) {
                            StockItemHelper.calculateForecast(this.activity, this.stkItem);
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.forecast));
                            value.setTextColor(-16711681);
                        }
                        else if (this.columnKeys[i][j].equals("STARTDAY")) {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                        }
                        else if (this.columnKeys[i][j].equals("NOFFSET")) {
                            value.setText(this.stkItem.nOffset);
                            value.setTextColor(-256);
                        }
                        else if (this.columnKeys[i][j].equals("RECKON")) {
                            value.setText(this.stkItem.reckon);
                        }
                        else if (this.columnKeys[i][j].equals("CAPITAL")) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.capital));
                        }
                        else if (this.columnKeys[i][j].equals("NO")) {
                            currRl.setVisibility(View.INVISIBLE);
                        }
                        else if (this.columnKeys[i][j].equals("UP_PRICE")) {
                            if (StockTypes.isTradable(this.stkItem))
                                value.setText(PriceFormatUtils.formatByMarket(this.stkItem.marketType, this.stkItem.upPrice));
                            else {
                                value.setText("--");
                            }
                            value.setTextColor(-1);
                        }
                        else if (this.columnKeys[i][j].equals("DOWN_PRICE")) {
                            if (StockTypes.isTradable(this.stkItem))
                                value.setText(PriceFormatUtils.formatByMarket(this.stkItem.marketType, this.stkItem.downPrice));
                            else {
                                value.setText("--");
                            }
                            value.setTextColor(-1);
                        }
                        else {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                            applyPriceColor(value, this.stkItem, this.columnKeys[i][j]);
                        }
                        label.invalidate();
                        value.invalidate();

                        LinearLayout indicator = (LinearLayout)currRl.getChildAt(2);
                        indicator.setBackgroundColor(-56321);
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reads the integer resource detail_quote_text_size; every label and value passes it through
     * DisplayUtil.scaleSize before use.
     */
    private void loadTextSize()
    {
        this.textSize = StockAppUtils.getIntegerById(this.activity, R.integer.detail_quote_text_size);
    }

    /**
     * Puts "--" in white into every cell of the current grid. A tag lookup that finds a cell
     * returns its PercentRelativeLayout, not a DratetoTextView, so the cast assumes the tagged view
     * is the value itself.
     */
    private void resetValues() {
        if (debugEnabled) {
            Log.d("DetailQuote", "setDefaultVal");
        }

        // Runs only over rowCount by columnCount, so key rows beyond rowCount are left untouched.
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                if (this.contentLayout.findViewWithTag(this.columnKeys[i][j]) != null) {
                    DratetoTextView value = (DratetoTextView)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);
                    value.setText("--");

                    value.setTextSize(DisplayUtil.scaleSize(this.activity, this.textSize));

                    value.setTextColor(-1);

                    // A color of 0 is fully transparent, which also removes any limit or reference
                    // tint that renderRows set on the tagged view.
                    this.contentLayout.findViewWithTag(this.columnKeys[i][j]).setBackgroundColor(0);
                }
            }
        }
    }

    /**
     * Sets no color. For DEAL, BUY, SELL, HI and LOW it attaches a quick-order click through
     * PluginRegistry.stockActionHandler, passing the key and a price type: 2 for BUY, 3 for SELL
     * and 1 for DEAL, HI and LOW.
     */
    private void applyPriceColor(DratetoTextView label, STKItem stkItem, String element) {
        int priceType;
        if ((element.equals("DEAL")) || (element.equals("BUY")) || (element.equals("SELL")) || (element.equals("HI")) || (element.equals("LOW")))
        {
            if (element.equals("BUY"))
                priceType = 2;
            else if (element.equals("SELL"))
                priceType = 3;
            else {
                priceType = 1;
            }

            PluginRegistry.stockActionHandler.bindQuickOrderClick(label, stkItem, element, priceType);
        }
    }

    /**
     * Fills an inside/outside bar view from stkItem.insideVolume and outsideVolume. Missing or
     * unparsable volumes count as 0, and a zero total makes the division throw, so the inside
     * share falls back to 0 and the outside share to 100. For example, inside "1" and outside "2"
     * give 1/3 floored to 0.33, shown as 33% and 67%, with progress 0.33 × 100 × 100 = 3300; the
     * secondary progress is 10000 whenever that progress is non-zero, and 0 otherwise.
     */
    private void updateInOutBar(View indicator)
    {
        BigDecimal valueIn;
        try
        {
            // Any failure, including a null or non-numeric string, gives 0 for that side.
            valueIn = new BigDecimal(this.stkItem.insideVolume);
        } catch (Exception e) {
            valueIn = new BigDecimal("0");
        }

        BigDecimal valueOut;
        try {
            valueOut = new BigDecimal(this.stkItem.outsideVolume);
        } catch (Exception e) {
            valueOut = new BigDecimal("0");
        }

        BigDecimal total = valueIn.add(valueOut);

        BigDecimal percentIn;
        try
        {
            // FLOOR at two decimals keeps the inside share from rounding up, and the outside share
            // takes the remainder: inside 2 and outside 1 give 0.66, so 66% and 34%.
            percentIn = valueIn.divide(total, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e) {
            percentIn = new BigDecimal("0");
        }

        // The outside share is derived rather than divided, so the two shares always add up to
        // 100.
        BigDecimal percentOut = new BigDecimal("100").subtract(percentIn);

        ((ProgressBar)indicator.findViewById(R.id.best_five_frame_view_progress_bar_in_out)).setProgress(percentIn
                .multiply(new BigDecimal("100")).intValue());

        ((ProgressBar)indicator.findViewById(R.id.best_five_frame_view_progress_bar_in_out)).setSecondaryProgress(percentIn
                .multiply(new BigDecimal("100")).intValue() == 0 ? 0 : 10000);

        // By this point the bar is already set. A null stkItem makes the field reads above throw
        // inside their try blocks, leaving both values at 0, and this return then leaves the text
        // as it was.
        if (this.stkItem == null) {
            return;
        }

        // Null fields become empty strings so that the equals checks below cannot throw.
        String marketType = this.stkItem.marketType == null ? "" : this.stkItem.marketType;
        String itemType = this.stkItem.type == null ? "" : this.stkItem.type;

        // Markets "01" or "02" with type "ZZ", and market "05", show "--%" on both sides instead
        // of percentages.
        if (((
                (marketType
                        .equals("01")) ||
                (marketType
                        .equals("02"))) &&
                (itemType
                        .equals("ZZ"))) ||
                (marketType
                        .equals("05"))) {
            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_in)).setText(String.format("%s%%", new Object[] { "--" }));

            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_out)).setText(String.format("%s%%", new Object[] { "--" }));
        }
        else
        {
            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_in)).setText(String.format("%s%%", new Object[] { this.stkItem.insideVolume == null ? "--" : this.stkItem.insideVolume.equals("") ? "--" : String.valueOf(percentIn.intValue()) }));

            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_out)).setText(String.format("%s%%", new Object[] { this.stkItem.outsideVolume == null ? "--" : this.stkItem.outsideVolume.equals("") ? "--" : String.valueOf(percentOut.intValue()) }));
        }

        // The caption is set only when the view has that text field and layout properties are
        // loaded; its size is 12 scaled, given in pixels, unit 0.
        if ((indicator.findViewById(R.id.best_five_frame_view_text_in_out) != null) && (getLayoutProperties(this.activity) != null))
        {
            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_in_out)).setText(getLayoutProperties(this.activity).getProperty("BEST_FIVE_INOUT", ""));

            ((TextView)indicator.findViewById(R.id.best_five_frame_view_text_in_out)).setTextSize(0, DisplayUtil.scaleSize(this.activity, 12));
        }
    }

    /**
     * Applies a pushed item to the grid that renderRows drew, without rebuilding it: each cell is
     * found by its tag, its value is rewritten or rebound, and its indicator flashes where the
     * field differs from prevStkItem. Does nothing unless dataPending is set and the item has no
     * error. It relies on the tags from the last render, so the columnType branches here must
     * match those in renderRows. Some branches read the field stkItem instead of the parameter;
     * the handler passes that same field in.
     */
    private void applyStockUpdate(STKItem stkItem)
    {
        if (stkItem == null) {
            return;
        }

        if (debugEnabled) {
            Log.d("DetailQuote", "updateData");
        }

        if ((!this.dataPending) || (stkItem.error != null)) {
            return;
        }

        // Dispatches on the same columnType strings as renderRows; a grid drawn by one loop must
        // be updated by the matching one.
        if (this.columnType.equals("070809"))
        {
            if (debugEnabled) {
                Log.d("DetailQuote", "070809");
            }

            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    // A cell is touched only when the new item has the field and a baseline
                    // exists; otherwise it keeps its last drawing.
                    if ((StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]) != null) && (this.prevStkItem != null))
                    {
                        PercentRelativeLayout rl = (PercentRelativeLayout)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);

                        if (rl != null) {
                            DratetoTextView value = (DratetoTextView)rl.getChildAt(1);

                            if (this.columnKeys[i][j].equals("NO"))
                                rl.setVisibility(View.INVISIBLE);
                            else if ((!this.columnKeys[i][j].equals("--")) && (!StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]))))
                            {
                                // Only changed fields are rebound and flashed; unchanged cells are
                                // just invalidated.
                                value.setStkItemKey(this.columnKeys[i][j]);
                                value.setSTKItem(stkItem);
                                flashView(rl.getChildAt(2));
                            }

                            value.invalidate();
                        }
                    }
                }
                // The bar views are looked up by the tag "InOutBar" plus the row index, for
                // example "InOutBar4". inOutBarIndex is -1 after reloadColumns, which matches no
                // row.
                if (i == this.inOutBarIndex) {
                    View inOutBar = this.contentLayout.findViewWithTag("InOutBar" + i);
                    if (inOutBar == null) {
                        continue;
                    }
                    updateInOutBar(inOutBar);
                }
            }
        }
        else if (this.columnType.equals("POW00OTC00"))
        {
            if (debugEnabled) {
                Log.d("DetailQuote", "POW00OTC00");
            }

            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    // Keys whose field the new item lacks are skipped and keep their last text.
                    if ((this.columnKeys[i][j] == null) || (StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]) == null)) continue;

                    PercentRelativeLayout rl = (PercentRelativeLayout)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);

                    // Text is cleared before each branch sets it again, so a branch that sets
                    // nothing leaves the cell empty.
                    DratetoTextView value = (DratetoTextView)rl.getChildAt(1);
                    value.setText(null);

                    if (this.columnKeys[i][j].equals("ADV_PRICE")) {
                        // The average is recomputed on both items, so the comparison below uses
                        // fresh values from each; prevStkItem is changed in place too.
                        StockItemHelper.calculateAdvDeal(stkItem);
                        StockItemHelper.calculateAdvDeal(this.prevStkItem);
                        value.setText(stkItem.advDeal);
                        value.setTextColor(-256);

                        if (!this.prevStkItem.advDeal.equals(stkItem.advDeal))
                            flashView(rl.getChildAt(2));
                    }
                    else if (this.columnKeys[i][j].equals("FORECAST")) {
                        StockItemHelper.calculateForecast(this.activity, stkItem);
                        StockItemHelper.calculateForecast(this.activity, this.prevStkItem);
                        value.setText(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, stkItem.forecast));
                        value.setTextColor(-16711681);

                        // Compares formatted amounts, so a change too small to alter the displayed
                        // text does not flash.
                        if (!PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j])).equals(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]))))
                        {
                            flashView(rl.getChildAt(2)); }
                    } else if (this.columnKeys[i][j].equals("DEAL_VOLUME")) {
                        value.setText(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, stkItem.volume));
                        value.setTextColor(-256);

                        if (!PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.volume).equals(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, stkItem.volume)))
                        {
                            flashView(rl.getChildAt(2));
                        }
                    }
                    else if (this.columnKeys[i][j].equals("VOLUME")) {
                        // The flash test compares buy on both items, the same field this cell
                        // shows in stockIndex 0 without new detail.
                        if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                            value.setText(PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.buy));
                            value.setTextColor(-1);
                        } else {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(this.stkItem);
                        }

                        if (!PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.buy).equals(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, stkItem.buy)))
                        {
                            flashView(rl.getChildAt(2));
                        }
                    } else if (this.columnKeys[i][j].equals("DEAL_ADV")) {
                        // calculateVolumeAdv runs on both items, and the text and comparison then
                        // read advDeal, as the ADV_PRICE branch does.
                        StockItemHelper.calculateVolumeAdv(stkItem);
                        StockItemHelper.calculateVolumeAdv(this.prevStkItem);
                        value.setText(stkItem.advDeal);
                        value.setTextColor(-256);

                        if (!this.prevStkItem.advDeal.equals(stkItem.advDeal))
                            flashView(rl.getChildAt(2));
                    }
                    else if (this.columnKeys[i][j].equals("BUY_ADV")) {
                        StockItemHelper.calculateBuyAdv(stkItem);
                        StockItemHelper.calculateBuyAdv(this.prevStkItem);

                        // Either average missing shows "--" with no flash; both must be present to
                        // compare.
                        if ((stkItem.buyAdv != null) && (this.prevStkItem.buyAdv != null))
                        {
                            value.setText(stkItem.buyAdv);
                            value.setTextColor(-256);

                            if (!this.prevStkItem.buyAdv.equals(stkItem.buyAdv))
                                flashView(rl.getChildAt(2));
                        }
                        else {
                            value.setText("--");
                            value.setTextColor(-256);
                        }
                    } else if (this.columnKeys[i][j].equals("SELL_ADV")) {
                        StockItemHelper.calculateSellAdv(stkItem);
                        StockItemHelper.calculateSellAdv(this.prevStkItem);

                        if ((stkItem.sellAdv != null) && (this.prevStkItem.sellAdv != null))
                        {
                            value.setText(stkItem.sellAdv);
                            value.setTextColor(-256);

                            if (!this.prevStkItem.sellAdv.equals(stkItem.sellAdv))
                                flashView(rl.getChildAt(2));
                        }
                        else {
                            value.setText("--");
                            value.setTextColor(-256);
                        }
                    } else if (this.columnKeys[i][j].equals("C_BUY")) {
                        // C_BUY, C_SELL and SELL draw the field stkItem but compare the argument
                        // against prevStkItem; the handler passes the field itself, so both refer
                        // to the same object.
                        value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.cBuy));
                        value.setTextColor(-256);

                        if (!this.prevStkItem.cBuy.equals(stkItem.cBuy))
                            flashView(rl.getChildAt(2));
                    }
                    else if (this.columnKeys[i][j].equals("C_SELL")) {
                        value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.cSell));
                        value.setTextColor(-256);

                        if (!this.prevStkItem.cSell.equals(stkItem.cSell))
                            flashView(rl.getChildAt(2));
                    }
                    else if (this.columnKeys[i][j].equals("SELL")) {
                        value.setText(PriceFormatUtils.formatAmount(this.activity, this.stkItem.marketType, this.stkItem.sell));
                        value.setTextColor(-256);

                        if (!this.prevStkItem.sell.equals(stkItem.sell))
                            flashView(rl.getChildAt(2));
                    }
                    else if (this.columnKeys[i][j].equals("NO"))
                        value.setVisibility(View.INVISIBLE);
                    else
                    {
                        // Any other key is rebound and flashes when its field differs from the
                        // baseline; a "NO" key, just above, hides only the value view, not the
                        // whole cell as renderRows does.
                        if ((this.columnKeys[i][j] != null) && (!this.columnKeys[i][j].equals("--"))) {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                            {
                                flashView(rl.getChildAt(2));
                            }
                        }
                    }
                    value.invalidate();
                }
            }
        }
        else if (this.columnType.equals("OTHER"))
        {
            if (debugEnabled) {
                Log.d("DetailQuote", "OTHER");
            }

            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    // As in the "070809" loop, a cell is touched only when the new field and a
                    // baseline both exist.
                    if ((StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]) != null) && (this.prevStkItem != null))
                    {
                        PercentRelativeLayout rl = (PercentRelativeLayout)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);
                        DratetoTextView value = (DratetoTextView)rl.getChildAt(1);
                        value.setText(null);

                        if (this.columnKeys[i][j].equals("ADV_PRICE")) {
                            StockItemHelper.calculateAdvDeal(stkItem);
                            StockItemHelper.calculateAdvDeal(this.prevStkItem);
                            value.setText(stkItem.advDeal);
                            value.setTextColor(-256);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("INSIDE")) {
                            value.setText(stkItem.insideVolume);
                            value.setTextColor(-16711936);

                            if (!this.prevStkItem.insideVolume.equals(stkItem.insideVolume))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("OUTSIDE")) {
                            StockItemHelper.calculateOutsideVolume(stkItem);
                            StockItemHelper.calculateOutsideVolume(this.prevStkItem);
                            value.setText(stkItem.outsideVolume);
                            value.setTextColor(-65536);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("DEAL_ADV")) {
                            // Recomputes volume divided by sell for both items and flashes only
                            // when the two-decimal strings differ: 1500/300 and 1501/300 both
                            // format to "5.00", so that change does not flash.
                            value.setText(String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(stkItem.volume) / Float.parseFloat(stkItem.sell)) }));
                            value.setTextColor(-256);

                            if (!String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(this.prevStkItem.volume) / Float.parseFloat(this.prevStkItem.sell)) }).equals(String.format("%1.2f", new Object[] { Float.valueOf(Float.parseFloat(stkItem.volume) / Float.parseFloat(stkItem.sell)) })))
                            {
                                flashView(rl.getChildAt(2));
                            }
                        }
                        else if (this.columnKeys[i][j].equals("STARTDAY")) {
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("NO"))
                            value.setVisibility(View.INVISIBLE);
                        else if (this.columnKeys[i][j].equals("VOLUME"))
                        {
                            if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                                value.setText(PriceFormatUtils.formatAmount(this.activity, this.prevStkItem.marketType, this.prevStkItem.buy));
                                value.setTextColor(-1);
                            } else {
                                value.setStkItemKey(this.columnKeys[i][j]);
                                value.setSTKItem(this.stkItem);
                            }
                        } else {
                            // A failure while reading or comparing a generic field is caught and
                            // printed, so the remaining cells are still updated.
                            try {
                                if (!this.columnKeys[i][j].equals("--")) {
                                    value.setStkItemKey(this.columnKeys[i][j]);
                                    value.setSTKItem(stkItem);

                                    if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                    {
                                        flashView(rl.getChildAt(2));
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        value.invalidate();
                    }
                }
            }
        } else {
            if (debugEnabled) {
                Log.d("DetailQuote", "一般股票");
            }

            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    // Cells are looked up by key even when the field is missing, so a cell with no
                    // data is still rebound below.
                    PercentRelativeLayout rl = (PercentRelativeLayout)this.contentLayout.findViewWithTag(this.columnKeys[i][j]);

                    if (rl != null)
                    {
                        DratetoTextView value = (DratetoTextView)rl.getChildAt(1);
                        value.setText(null);

                        // Missing data on either side lands here: "NO" hides the value, other keys
                        // are rebound, and a field that has just appeared, null before and present
                        // now, flashes.
                        if ((StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]) == null) || (this.prevStkItem == null) || (StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]) == null))
                        {
                            if (this.columnKeys[i][j].equals("NO"))
                                value.setVisibility(View.INVISIBLE);
                            else if (!this.columnKeys[i][j].equals("--"))
                            {
                                if (debugEnabled) {
                                    Log.d("DetailQuote", "!infoValue[i][j].equals(--)");
                                }

                                value.setStkItemKey(this.columnKeys[i][j]);
                                value.setSTKItem(stkItem);

                                if (StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]) == null) {
                                    if (StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]) != null)
                                        flashView(rl.getChildAt(2));
                                }
                                else if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                {
                                    flashView(rl.getChildAt(2));
                                }
                            }
                        }
                        else if (this.columnKeys[i][j].equals("ADV_PRICE")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.ADV_PRICE");
                            }
                            // The average is recomputed on both items; a value of "--" is drawn in
                            // the label color, anything else in the value color.
                            StockItemHelper.calculateAdvDeal(stkItem);
                            StockItemHelper.calculateAdvDeal(this.prevStkItem);
                            value.setText(stkItem.advDeal);
                            value.setTextColor(stkItem.advDeal.equals("--") ? -1 : -256);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("NOFFSET")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.NOFFSET");
                            }
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("RECKON")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.RECKON");
                            }
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("CAPITAL")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.CAPITAL");
                            }
                            value.setText(PriceFormatUtils.formatAmount(this.activity, stkItem.marketType, stkItem.capital));

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("INSIDE")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.INSIDE");
                            }

                            // Both branches draw the same text and color; they differ only in
                            // whether the flash test reads insideVolume directly or through
                            // StockItemHelper.getItemField.
                            if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                                value.setText(stkItem.insideVolume);
                                value.setTextColor(stkItem.insideVolume == null ? -1 : -16711936);

                                if (!this.prevStkItem.insideVolume.equals(stkItem.insideVolume))
                                    flashView(rl.getChildAt(2));
                            }
                            else {
                                value.setText(stkItem.insideVolume);
                                value.setTextColor(stkItem.insideVolume == null ? -1 : -16711936);

                                if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                    flashView(rl.getChildAt(2));
                            }
                        }
                        else if (this.columnKeys[i][j].equals("OUTSIDE")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.OUTSIDE");
                            }
                            // Outside volume is recomputed on both items; a value of "0" is drawn
                            // in the label color, any other value in the outside color.
                            StockItemHelper.calculateOutsideVolume(stkItem);
                            StockItemHelper.calculateOutsideVolume(this.prevStkItem);

                            if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
                                value.setText(stkItem.outsideVolume);
                                value.setTextColor(stkItem.outsideVolume.equals("0") ? -1 : -65536);

                                if (!this.prevStkItem.outsideVolume.equals(stkItem.outsideVolume))
                                    flashView(rl.getChildAt(2));
                            }
                            else {
                                value.setText(stkItem.outsideVolume);
                                value.setTextColor(stkItem.outsideVolume.equals("0") ? -1 : -65536);

                                if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                    flashView(rl.getChildAt(2));
                            }
                        }
                        else if (this.columnKeys[i][j].equals("STARTDAY")) {
                            if (debugEnabled) {
                                Log.d("DetailQuote", "StkItemKey.STARTDAY");
                            }
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);

                            if (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j])))
                                flashView(rl.getChildAt(2));
                        }
                        else if (this.columnKeys[i][j].equals("UP_PRICE")) {
                            // Limit prices are read from prevStkItem, which the handler refreshes
                            // after each drawn push, while tradability is judged on the current
                            // item.
                            if (StockTypes.isTradable(this.stkItem))
                                value.setText(PriceFormatUtils.formatByMarket(this.prevStkItem.marketType, this.prevStkItem.upPrice));
                            else {
                                value.setText("--");
                            }
                            value.setTextColor(-1);
                        }
                        else if (this.columnKeys[i][j].equals("DOWN_PRICE")) {
                            if (StockTypes.isTradable(this.stkItem))
                                value.setText(PriceFormatUtils.formatByMarket(this.prevStkItem.marketType, this.prevStkItem.downPrice));
                            else {
                                value.setText("--");
                            }
                            value.setTextColor(-1);
                        }
                        else if (this.columnKeys[i][j].equals("YCLOSE_2")) {
                            // YCLOSE_2 is rebound without any flash test.
                            value.setStkItemKey(this.columnKeys[i][j]);
                            value.setSTKItem(stkItem);
                        }
                        else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail) && (!this.columnKeys[i][j].equals("--")) && (!StockItemHelper.getItemField(this.prevStkItem, this.columnKeys[i][j]).equals(StockItemHelper.getItemField(stkItem, this.columnKeys[i][j]))))
                        {
                            // Any other key only flashes, and only in stockIndex 0 without new
                            // detail; this branch does not rebind its value.
                            flashView(rl.getChildAt(2));
                        }
                        // A failing invalidate is caught, so the loop goes on to the next cell.
                        try
                        {
                            value.invalidate();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (i != this.inOutBarIndex)
                    continue;
                // The bar view for a row is found by the tag "InOutBar" plus the row index; a row
                // without one is skipped.
                View inOutBar = this.contentLayout.findViewWithTag("InOutBar" + i);
                if (inOutBar == null) {
                    continue;
                }
                updateInOutBar(inOutBar);
            }
        }
    }

    /**
     * Chooses between the error panel and the grid for the current item. contentLayout and
     * notSupportLayout must already be set by onCreateView. The error text is the item's error
     * followed by the DETAIL_QUOTE_TEXT property.
     */
    private void updateView()
    {
        if (this.stkItem == null) {
            return;
        }

        if (debugEnabled) {
            Log.d("DetailQuote", "updateView");
        }

        if (this.stkItem.error != null)
        {
            this.errorMessage = (this.stkItem.error + getLayoutProperties(this.activity).getProperty("DETAIL_QUOTE_TEXT"));

            this.contentLayout.setVisibility(View.GONE);
            ((TextView)this.notSupportLayout.findViewWithTag("Text")).setText(this.errorMessage);
            this.notSupportLayout.setVisibility(View.VISIBLE);
            this.notSupportLayout.findViewWithTag("Text").setVisibility(View.VISIBLE);
        }
        else {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.notSupportLayout.setVisibility(View.GONE);

            // Rows are drawn only when the item has a market type, since every column choice
            // depends on it.
            if (this.stkItem.marketType != null)
                renderRows();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A composite reloads its item from StockAppUtils with compositeKey, so only the code is
        // saved. A standalone fragment saves the whole item.
        if (this.isComposite) {
            outState.putString("LastCode", this.lastCode);
        }
        else {
            outState.putParcelable("stkItem", this.stkItem);
        }
        // Read back in onCreate, which needs it before onCreateView lays out the odd-lot rows.
        outState.putBoolean("IsOddLotView", this.oddLotView);
    }

    /**
     * Shows no progress indicator itself; it rebuilds and redraws the grid through reloadColumns,
     * which msgRefresh and a turn to portrait also trigger.
     */
    @Override
    public void showLoading()
    {
        reloadColumns();
    }

    /**
     * Clears every queued message and callback on this handler. Flash hide tasks are posted on the
     * cell views, not here, so they still run.
     */
    @Override
    public void hideLoading()
    {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * WINDOW_CHANGE is passed on only in odd-lot mode, with the before and after states in arg1
     * and arg2. STOCK_PUSH replaces stkItem with one filled from the parcel stored under
     * PUSH_DATA. Both routes end in a handler message, so view work happens there and is skipped
     * while paused.
     */
    @Override
    public void onObserved(EnumSet.ObserverType event, Bundle bundle1, Bundle bundle2)
    {
        if (event == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (!this.oddLotView)
                return;
            Message msg = new Message();
            msg.what = 14;
            msg.arg1 = bundle1.getInt("BEFORE_STATUS");
            msg.arg2 = (this.windowStatus = bundle1.getInt("AFTER_STATUS"));
            this.handler.sendMessage(msg);
        } else if (event == EnumSet.ObserverType.STOCK_PUSH) {
            // The outgoing item is folded into prevStkItem before it is replaced, giving
            // applyStockUpdate a baseline to compare against.
            StockItemHelper.updateItemWithPush(this.prevStkItem, this.stkItem, Boolean.valueOf(true));

            // stkItem becomes a new object, so after a push stkItem and prevStkItem are never the
            // same instance.
            this.stkItem = new STKItem();
            StockItemHelper.copyStockItem(this.stkItem, (STKItem)app.events.SettingsStore.extras.getParcelable(PrefKeys.PUSH_DATA));
            // dataPending must be set before the message is handled, because applyStockUpdate
            // returns early without it.
            this.dataPending = true;
            this.handler.sendEmptyMessage(11);
        }
    }

    /**
     * Merges the second item into the current stkItem in place, then queues the push message with
     * no object, so the handler skips its swap and draws stkItem as it now stands.
     */
    @Override
    public void showPair(STKItem stkItem1, STKItem stkItem2) {
        StockItemHelper.updateItemWithPush(this.stkItem, stkItem2, Boolean.valueOf(true));

        this.dataPending = true;
        this.handler.sendEmptyMessage(11);
    }

    /**
     * Stores a new item without drawing it. If the snapshot already belongs to the same non-empty
     * code it is updated in place; otherwise a fresh snapshot is built, so a switch of stock does
     * not compare against the old stock's values. stkItem then becomes a new STKItem filled from
     * the argument.
     */
    @Override
    public void showItem(STKItem stkItem)
    {
        if (stkItem == null) {
            return;
        }

        if ((this.prevStkItem != null) && (!TextUtils.isEmpty(this.prevStkItem.code)) && (this.prevStkItem.code.equals(stkItem.code)))
        {
            StockItemHelper.updateItemWithPush(this.prevStkItem, stkItem, Boolean.valueOf(true));
        }
        else {
            this.prevStkItem = new STKItem();
            StockItemHelper.updateItemWithPush(this.prevStkItem, stkItem, Boolean.valueOf(true));
        }

        this.stkItem = new STKItem();
        StockItemHelper.copyStockItem(this.stkItem, stkItem);
    }

    /**
     * A response with count 0 is matched by name against the two exchange service types for the
     * item's code. The first one queues a refresh when the saved mode is 2; the second resends the
     * stock request for a standalone fragment. Any other count dismisses the progress shown by
     * functionHost. stkItem must be non-null here, since its code is read for both comparisons.
     */
    @Override
    protected void onDataReceived(Record response)
    {
        if (response.count == 0) {
            PublishTelegram pubTelegram = PublishTelegram.getInstance();
            if (response.name.equals(pubTelegram.getExchangeServiceType(this.stkItem.code, true))) {
                if (getSavedMode() == 2) {
                    this.handler.sendEmptyMessage(13);
                }
            }
            else if (response.name.equals(pubTelegram.getExchangeServiceType(this.stkItem.code, false)))
            {
                if (!this.isComposite) {
                    pubTelegram.sendStocksByList(pubTelegram.getExchangeServiceType(this.stkItem.code, false), this.stkItem.code);
                }
            }
        }
        else
            this.functionHost.dismissProgress();
    }

    /**
     * With stockIndex 0 the action bar is shown. A composite in stockIndex 3 that is not in simple
     * mode calls its parent's onActivityResult with request 1 and result 0, so in that case this
     * fragment must be nested in a parent fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.stockIndex == 0) {
            getActionBar().show();
        }
        if ((this.isComposite) && (CommonInfo.stockIndex == 3) && (!this.configBundle.getBoolean("Simple")))
            getParentFragment().onActivityResult(1, 0, null);
    }

    /**
     * Builds stkItem and the prevStkItem baseline before any view exists, from the composite
     * store, the config bundle or the saved state. A restored item with an empty code leaves
     * stkItem null and the snapshot's code empty, so reloadColumns and updateView then do nothing.
     * It also loads the layout and string properties, the highlight margin and the text size that
     * the view code reads later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.stkItem = new STKItem();

        if (savedInstanceState == null)
        {
            if (this.isComposite) {
                if (StockAppUtils.getCompositeData(this.compositeKey) != null)
                    StockItemHelper.copyStockItem(this.stkItem, (STKItem)StockAppUtils.getCompositeData(this.compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
            }
            else {
                StockItemHelper.copyStockItem(this.stkItem, (STKItem)this.configBundle.getParcelable("stkItem"));
            }
            this.prevStkItem = new STKItem();
            // The baseline starts equal to the first item, so the first push flashes only fields
            // that really changed.
            StockItemHelper.updateItemWithPush(this.prevStkItem, this.stkItem, Boolean.valueOf(true));

            // isNewStockDetail and oddLotView come from the config bundle on first creation and
            // from the saved state on restore; chooseColumns and onCreateView both depend on them.
            this.isNewStockDetail = this.configBundle.getBoolean("NewStockDetail");

            this.oddLotView = this.configBundle.getBoolean("IsOddLotView");
        } else {
            if (this.isComposite) {
                if (StockAppUtils.getCompositeData(this.compositeKey) != null)
                    StockItemHelper.copyStockItem(this.stkItem, (STKItem)StockAppUtils.getCompositeData(this.compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
            }
            else {
                // On restore, a standalone fragment takes the saved item as is. A composite copies
                // it again from StockAppUtils.
                this.stkItem = ((STKItem)savedInstanceState.getParcelable("stkItem"));
            }
            this.prevStkItem = new STKItem();

            // An item without a code is dropped, which turns every later redraw into a no-op until
            // a new item arrives through showItem or a push.
            if (TextUtils.isEmpty(this.stkItem.code)) {
                this.stkItem = null;
                this.prevStkItem.code = "";
            }
            StockItemHelper.updateItemWithPush(this.prevStkItem, this.stkItem, Boolean.valueOf(true));

            this.isNewStockDetail = savedInstanceState.getBoolean("NewStockDetail");

            this.oddLotView = savedInstanceState.getBoolean("IsOddLotView");
        }

        // Loaded here because getLayoutProperties is read for every label, and onCreateView draws
        // the first grid right after this.
        this.layoutProperties = AppConfigHelper.getMessages(this.activity);

        this.stringProperties = AppConfigHelper.getConfig(this.activity);

        // For example, a density of 240 dpi gives 2 px and a density of 160 dpi gives 4 px.
        this.marginPx = (this.activity.getResources().getDisplayMetrics().densityDpi > 160 ? 2 : 4);

        loadTextSize();
    }

    /**
     * Only a standalone fragment marks itself for registration and runs the base onCreateView; a
     * composite just logs. Composite roots, and composite children in odd-lot mode, observe
     * WINDOW_CHANGE, with the window state starting at 0 in odd-lot mode under stockIndex 0 and
     * otherwise taken from the saved mode. The layout is then inflated, the rows fetched, odd-lot
     * rows shown to match the state, and reloadColumns draws the first grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (!this.isComposite) {
            this.shouldRegister = true;
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + this.compositeKey + "}");
        }

        if ((this.isComposite) && ((!this.isCompositeChild) || (this.oddLotView)))
        {
            if ((this.oddLotView) && (CommonInfo.stockIndex == 0))
                this.windowStatus = 0;
            else
                this.windowStatus = getSavedMode();
            // Must stay paired with the removal in onDestroyView, which tests the same condition.
            app.events.SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }

        this.rootView = inflater.inflate(R.layout.activity_empty, container, false);

        if (AppConfigHelper.isLayoutDebugEnabled(this.activity)) {
            AppConfigHelper.waitForLayout("DetailQuote", this.rootView);
        }
        this.contentLayout = ((LinearLayout)this.rootView.findViewById(R.id.view_main));

        // Root background: transparent for stockIndex 3, the solid constant with no drawable for
        // stockIndex 0 without new detail, and otherwise the solid constant with the shape_black
        // drawable on the content.
        if (CommonInfo.stockIndex == 3) {
            this.rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        else if ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail)) {
            this.rootView.setBackgroundColor(-16777216);
            this.contentLayout.setBackgroundColor(-16777216);
            this.rootView.setBackgroundResource(0);
            this.contentLayout.setBackgroundResource(0);
        }
        else {
            this.rootView.setBackgroundColor(-16777216);
            this.contentLayout.setBackgroundColor(-16777216);
            this.contentLayout.setBackgroundResource(R.drawable.shape_black);
        }

        this.row1Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row1));
        this.row2Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row2));
        this.row3Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row3));
        this.row4Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row4));
        this.row5Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row5));
        this.row6Layout = ((LinearLayout)this.contentLayout.findViewById(R.id.row6));
        // Hidden until renderRows finds a rowCount of 6.
        this.row6Layout.setVisibility(View.GONE);

        // Odd-lot rows are shown to match the window state before the first render: state 2 shows
        // rows 1 and 2, any other shows rows 1 to 4.
        if (this.oddLotView)
        {
            if (this.windowStatus == 2) {
                this.row1Layout.setVisibility(View.VISIBLE);
                this.row2Layout.setVisibility(View.VISIBLE);
                this.row3Layout.setVisibility(View.GONE);
                this.row4Layout.setVisibility(View.GONE);
                this.row5Layout.setVisibility(View.GONE);
                this.row6Layout.setVisibility(View.GONE);
            }
            else {
                this.row1Layout.setVisibility(View.VISIBLE);
                this.row2Layout.setVisibility(View.VISIBLE);
                this.row3Layout.setVisibility(View.VISIBLE);
                this.row4Layout.setVisibility(View.VISIBLE);
                this.row5Layout.setVisibility(View.GONE);
                this.row6Layout.setVisibility(View.GONE);
            }
        }

        // Found by the tag "ViewNotSupport"; its text is sized 16 scaled, given in pixels, unit 0.
        this.notSupportLayout = ((RelativeLayout)this.rootView.findViewWithTag("ViewNotSupport"));
        this.notSupportLayout.setVisibility(View.GONE);
        ((TextView)this.notSupportLayout.findViewWithTag("Text")).setTextSize(0, DisplayUtil.scaleSize(this.activity, 16));
        // Must come after contentLayout, the rows and notSupportLayout are set, because updateView
        // uses all of them.
        reloadColumns();

        // In simple mode under stockIndex 3, the whole root view passes touches to a
        // GestureDetector so that a double tap reaches the parent fragment.
        if ((CommonInfo.stockIndex == 3) && (this.configBundle.getBoolean("Simple"))) {
            final GestureDetector gestureDetector = new GestureDetector(this.activity, new DoubleTapListener());

            this.rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Mirrors the registration in onCreateView for composite roots and odd-lot children.
        // Pending messages are cleared so that nothing updates views after this point.
        if ((this.isComposite) && ((!this.isCompositeChild) || (this.oddLotView))) {
            app.events.SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Acts only in trading mode, or under stockIndex 0 without new detail: landscape, orientation
     * 2, hides the grid, and portrait, orientation 1, shows it and redraws through showLoading.
     * Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if ((isTradingModeOn()) || ((CommonInfo.stockIndex == 0) && (!this.isNewStockDetail))) {
            if (newConfig.orientation == 2)
            {
                if (this.contentLayout != null)
                    this.contentLayout.setVisibility(View.GONE);
            }
            else if (newConfig.orientation == 1)
            {
                if (this.contentLayout != null) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                    showLoading();
                }
            }
        }
    }

    /**
     * onDown returns true so that the GestureDetector keeps receiving the rest of the gesture:
     * onTouch returns the detector's result, and false on the down event would stop further events
     * reaching this view. A double tap reports request code 100 with the configured "Area" as the
     * result code to the parent fragment.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // getParentFragment must be non-null here, so this listener is only useful for a
            // nested fragment.
            SimpleQuoteFragment.this.getParentFragment().onActivityResult(100, SimpleQuoteFragment.this.configBundle.getInt("Area"), null);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * Hides the view it was given. flashView posts it on that same view with an 800 ms delay, so
     * clearing the fragment's handler does not cancel it.
     */
    private class HideViewTask implements Runnable
    {
        View targetView;

        public HideViewTask(View view)
        {
            this.targetView = view;
        }

        @Override
        public void run()
        {
            this.targetView.setVisibility(View.INVISIBLE);
        }
    }
}
