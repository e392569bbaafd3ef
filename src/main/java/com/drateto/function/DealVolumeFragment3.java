/*
 * Shows one stock's traded volume grouped by price as a sortable list in an Android fragment. The
 * data comes from query replies and live pushes. loadStockData chooses an error screen, a
 * stock-info query (standalone screen) or requestTickData (composite screen). Each tick reply
 * rebuilds dealRows through loadTickData, then requestDealVolume fetches recent ticks, which
 * updateDealVolume merges into dealRows by price while refreshTicks works out the combined volume
 * at the latest price. Every view change is posted to uiHandler, whose MSG_REFRESH_LIST sorts
 * dealRows and hands a copy to the adapter. Pushes enter through showItem, showPair and
 * onObserved, which refresh stkItem, dealVolume and the price fields, and append new ticks only
 * after hasLoaded is set. Request ids filter stale replies; hideLoading resets them and drops
 * every queued message.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.QuoteSnapshot;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DealVolumeFragment3 extends BaseStockFragment implements StockObserver {
    /**
     * Key handed to AppConfigHelper.waitForLayout in onCreateView, and only when layout debugging
     * is enabled for the activity.
     */
    protected final String layoutKey = "BaseMinutePrice";
    protected final boolean defaultFlag = false;
    /**
     * The MSG_ values are the what codes handled by uiHandler. MSG_TOUCH is accepted and does
     * nothing. A queued MSG_CLEAR is removed by refreshTicks and updateDealVolume, and run at once
     * by requestTickData, so a stale clear cannot wipe freshly merged rows.
     */
    protected final int MSG_SHOW_CONTENT = 0;
    protected final int MSG_SHOW_PROGRESS = 1;
    protected final int MSG_LOAD_STOCK = 4;
    protected final int MSG_UPDATE_PRICES = 5;
    protected final int MSG_TOUCH = 6;
    protected final int MSG_REFRESH_LIST = 7;
    protected final int MSG_ERROR = 8;
    protected final int MSG_SORT = 9;
    protected final int MSG_CLEAR = 10;
    final int defaultTextSize = 16;
    /**
     * Sort codes kept in sortOrder (set by the sort dialog and read by sortRows) and in sortMode
     * (saved in instance state). 0 and 1 order rows by price, 2 and 3 by volume; any other value
     * leaves the rows in place.
     */
    protected final int SORT_PRICE_DESC = 0;
    protected final int SORT_PRICE_ASC = 1;
    protected final int SORT_VOLUME_DESC = 2;
    protected final int SORT_VOLUME_ASC = 3;
    protected int sortOrder = SORT_PRICE_DESC;
    /**
     * sortKey flips between TYPE_DEAL and TYPE_DEAL_LOWER in toggleSortOrder. The non-VIP deals
     * query sends it as is, and the VIP path turns "d" into order "p" and anything else into "P".
     */
    protected final String TYPE_DEAL = "D";
    protected final String TYPE_DEAL_LOWER = "d";
    protected final String TYPE_VOLUME = "V";
    protected final String TYPE_VOLUME_LOWER = "v";
    protected final String TYPE_PRICE = "P";
    protected final String TYPE_PRICE_LOWER = "p";

    /**
     * Raw start-day text from stkItem (odd-lot or regular field). updatePriceFields and
     * updateDealVolume store it here, and updatePriceFields parses it into combineVolume.
     */
    String startDay;
    /**
     * Volume shown on the row whose price equals the current deal price. It is seeded from
     * startDay, then replaced by refreshTicks with the sum of per-tick volumes across the leading
     * run of ticks that share one price.
     */
    double combineVolume;
    String sortType;
    protected View rootView;
    protected RelativeLayout mainLayout;
    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    protected ListView listView;
    protected DealVolumeAdapter adapter;
    /**
     * First visible list position and that row's top offset in pixels. The scroll listener updates
     * them, instance state saves them, and setSelectionFromTop reapplies them when the view is
     * built.
     */
    protected int scrollPos;
    protected int scrollTop;
    /**
     * Tick rows as string arrays. Index 3 is read as the price, index 4 as a running volume
     * compared with dealVolume, and index 6 as the volume merged into a price row.
     */
    protected TickData tickData;
    protected com.drateto.widget.CustomDialog sortDialog;
    /**
     * Allocated only in classic mode (stockIndex 0, not new stock detail, not odd lot). The
     * adapter constructor writes all four entries in that mode, so the array must exist before the
     * adapter is created.
     */
    protected int[] columnWidths;
    protected String[] columnTitles;
    protected LinearLayout titleLayout;
    /**
     * Row height in pixels: screen height divided by 20, set in onCreate. Besides sizing rows,
     * refreshListView multiplies it by the row count to report a list height to the parent in
     * new-detail mode.
     */
    int rowHeight;
    STKItem stkItem;
    protected TextView stockIdText;
    /**
     * Parsed result of the latest tick or deal reply. loadTickData rebuilds dealRows from its
     * items and takes maxVolume from it.
     */
    TickData latestTickData;
    protected View stockInfoView;
    String[] sortOptions;
    protected View dealTimeUnderline;
    protected View dealUnderline;
    protected View updnUnderline;
    protected DratetoTextView timeText;
    protected DratetoTextView dealText;
    protected DratetoTextView updnText;
    protected int sortMode;
    protected LinearLayout firstViewLayout;
    /**
     * Deal and up/down values seen at the last flashChangedFields call. initStockInfoViews
     * replaces it with an empty item, so those two comparisons are skipped on the first pass after
     * the header is rebuilt.
     */
    protected STKItem lastStkItem;
    /**
     * First ticks index shown in new-detail mode. dealCallback takes it from findScrollPosition,
     * and getView adds it to every position it is asked for.
     */
    private int newDetailOffset;
    /**
     * Prices parsed from stkItem by updatePriceFields, showItem and MSG_UPDATE_PRICES.
     * setPriceColor compares rows with upPrice and downPrice, and findScrollPosition looks for
     * dealPrice; updatePriceFields leaves dealPrice unchanged.
     */
    protected double openPrice;
    protected double hiPrice;
    protected double lowPrice;
    protected double dealPrice;
    protected double yClosePrice;
    protected double upPrice;
    protected double downPrice;
    /**
     * Last known running volume. Tick rows whose index 4 exceeds it count as new in
     * updateDealVolume and showPair. For marketType "06" it is volume times unit (1000 when unit
     * is null), for example "2.5" with no unit gives 2500.
     */
    long dealVolume;

    /**
     * Raw tick rows, newest first, since showPair inserts pushes at index 0. refreshTicks reads
     * the leading rows and may cut the list down, and getView reads rows 0 and 1 in odd-lot mode.
     */
    ArrayList<String[]> tickRows = new ArrayList<>();
    /**
     * One QuoteSnapshot per price: code holds the formatted price text, name the volume text,
     * price the numeric price and volume the long volume. The list is synchronized, and sortRows
     * and the merge in updateDealVolume also lock it for their whole pass.
     */
    List<QuoteSnapshot> dealRows = Collections.synchronizedList(new ArrayList<>());
    /**
     * Largest row volume, used as the progress bar maximum. loadTickData resets it to -1, so it
     * stays -1 when a reply has no items.
     */
    long maxVolume = -1L;
    /**
     * Running volume before the latest update. updatePriceFields seeds it to dealVolume while it
     * is 0, and hideLoading resets it.
     */
    long prevDealVolume = 0L;
    String sortKey = "D";
    protected boolean hasPushed = false;
    /**
     * Id of the reply each callback accepts, or -999 when none is pending. A negative id returned
     * by a send means the send failed and is passed to handleResultCode.
     */
    protected int tickRequestId = -999;
    protected int minuteRequestId = -999;
    protected int stockRequestId = -999;
    protected final int titleTextSize = 16;
    /**
     * Set by showStatus whenever a status or error text is shown. While true, STOCK_PUSH events
     * and showPair are ignored; hideLoading clears it.
     */
    protected boolean isStopped = false;
    /**
     * False until oddTickCallback has filled tickRows. Before that, showPair only updates
     * tickData.rows and stkItem, without merging rows or refreshing the list.
     */
    private boolean hasLoaded = false;
    protected final int tickRowLimit = 16;
    protected String lastUpdateTime = "";
    /**
     * Height in pixels of the three header underlines.
     */
    private int rowPadding = 5;
    private final int underlineColor = -56321;
    /**
     * Row cap for the adapter in new-detail mode, and the window size used by findScrollPosition.
     */
    private int maxRows = 100;
    protected boolean isOddLot = false;

    /**
     * Registered with NetworkManager after a standalone stock query succeeds and removed in
     * onDestroyView. Both handler methods have empty bodies here.
     */
    protected ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String code, String text) {

        }

        @Override
        public void onPayload(String s, String s1, byte[] bytes) {

        }
    };
    /**
     * Reply listeners. tickCallback and dealCallback answer requestTickData (VIP and regular
     * path). minuteCallback and oddTickCallback answer requestDealVolume in the same split.
     */
    private Listener tickCallback;
    private Listener dealCallback;
    private Listener minuteCallback;
    private Listener oddTickCallback;
    /**
     * Single point for view changes. Callbacks, push handlers and the gesture listener post what
     * codes here instead of touching views directly.
     */
    protected Handler uiHandler;

    /**
     * Builds the four reply listeners and the UI handler. Every listener reports failures and
     * disconnects as MSG_ERROR with text that showStatus maps to a message.
     */
    public DealVolumeFragment3() {
        tickCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Replies to an older request are dropped, because each requestTickData stores a
                // new id and hideLoading resets it to -999.
                if (response.requestId != tickRequestId) {
                    return;
                }

                String code = ParserTelegram.parseReturnCode(response.content);
                int gatewayCode = response.errorCode;
                int peterCode = response.resultCode;

                // Success needs both numeric codes at zero and a return code of "000" parsed from
                // the content. Any other combination goes to the error branch.
                if ((gatewayCode == 0) && (peterCode == 0) && code.equals("000")) {
                    TickData tickData = ParserTelegram.parseTickList(response.content, stkItem);
                    // With rows present, dealRows is rebuilt first. If a push already left ticks
                    // on stkItem, they are merged at once; otherwise the progress layout is shown
                    // and recent ticks are requested.
                    if (tickData != null && tickData.rowCount > 0) {
                        latestTickData = tickData;
                        loadTickData();
                        if (stkItem != null && stkItem.tick != null) {
                            // The pushed rows become tickData.rows, so updateDealVolume counts
                            // only those whose running volume exceeds dealVolume.
                            DealVolumeFragment3.this.tickData.rows = stkItem.tick;
                            updateDealVolume();
                            return;
                        }
                        Message msg = new Message();
                        msg.what = MSG_SHOW_PROGRESS;
                        uiHandler.sendMessage(msg);
                        requestDealVolume();
                    } else {
                        //沒有資料
                        Message msg = new Message();
                        // showStatus turns this text into a no-data message or a not-supported
                        // message, depending on whether the menu code check in its
                        // QUERY_DEAL_NO_DATA branch passes.
                        msg.what = MSG_ERROR;
                        msg.obj = "QUERY_DEAL_NO_DATA";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // For example, gatewayCode 0 and peterCode 3 give two lines. showStatus has no
                    // matching branch, so the text is shown through its final branch.
                    String errorResult = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(gatewayCode),
                            Integer.toString(peterCode));
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = errorResult;
                    uiHandler.sendMessage(msg);
                }
            }

            // Mapped by showStatus to the WITH_SERVER_EXCHANGE_DATA_TIMEOUT text.
            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        };

        // Regular-path reply to requestTickData. It parses a copy of the raw bytes, rebuilds
        // dealRows and then asks for recent ticks. There is no return-code check beyond the two
        // numeric codes.
        dealCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // A stale reply in classic mode still posts MSG_SHOW_CONTENT, which dismisses the
                // parent's progress indicator.
                if (response.requestId != tickRequestId) {
                    if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                        uiHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                    }
                    return;
                }

                int gatewayCode = response.errorCode;
                int peterCode = response.resultCode;

                if (gatewayCode == 0 && peterCode == 0) {
                    latestTickData = ParserTelegram.parseTickPacket(AppConfigHelper.copyAll(response.rawData));
                    loadTickData();

                    // The offset is taken from the rows just rebuilt and the current dealPrice,
                    // before any list refresh, so new-detail mode opens near the deal price.
                    if (configBundle.getBoolean("NewStockDetail")) {
                        newDetailOffset = findScrollPosition();
                    }

                    // Only non-classic modes show this fragment's own progress layout; classic
                    // mode leaves progress to the parent fragment.
                    if (CommonInfo.stockIndex != 0 || isNewStockDetail || isOddLot) {
                        Message msg = new Message();
                        msg.what = MSG_SHOW_PROGRESS;
                        uiHandler.sendMessage(msg);
                    }
                    requestDealVolume();
                } else {
                    String errorResult = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(gatewayCode),
                            Integer.toString(peterCode));
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = errorResult;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        };

        // VIP-path reply to requestDealVolume. It replaces tickData and merges its rows. Unlike
        // oddTickCallback it does not fill tickRows, run refreshTicks or set hasLoaded.
        minuteCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // minuteRequestId is shared with oddTickCallback; only the listener passed with
                // the last send receives its reply.
                if (response.requestId != minuteRequestId) {
                    return;
                }

                int peterCode = response.resultCode;
                int gatewayCode = response.errorCode;
                if ((peterCode == 0) && (gatewayCode == 0)) {
                    TickData dealData = new TickData();
                    dealData = ParserTelegram.parseTickData(response.content, stkItem);
                    if (dealData != null) {
                        tickData = dealData;
                        updateDealVolume();
                    }
                } else {
                    String errorResult = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(gatewayCode),
                            Integer.toString(peterCode));
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = errorResult;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        };

        // Regular-path reply to requestDealVolume. It parses a copy of the raw body in odd-lot or
        // regular mode, copies the rows into tickRows, merges them into dealRows, recomputes the
        // combined volume and marks the data loaded, so later pushes are appended.
        oddTickCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                int gatewayCode = response.errorCode;
                int peterCode = response.resultCode;

                byte[] body = response.rawData;

                // The result codes are read before this check, but a stale reply only posts
                // MSG_SHOW_CONTENT in classic mode and returns.
                if (response.requestId != minuteRequestId) {
                    if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                        uiHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                    }
                    return;
                }

                if ((peterCode == 0) && (gatewayCode == 0)) {
                    TickData dealData = new TickData();
                    dealData = ParserTelegram.parseFlaggedQuoteRows(AppConfigHelper.copyAll(body), isOddLot);
                    if (dealData != null) {
                        tickData = dealData;
                        // A separate list, so later prepends and trims in tickRows do not change
                        // tickData.rows.
                        tickRows = new ArrayList<>(tickData.rows);
                        updateDealVolume();
                        refreshTicks();

                        // Set only after the merge and refreshTicks, so showPair never appends to
                        // tickRows before the first full load.
                        hasLoaded = true;

                        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                            uiHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                        }
                    }
                } else {
                    String errorResult = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(gatewayCode),
                            Integer.toString(peterCode));
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = errorResult;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        };

        // Runs the posted what codes. It returns true for codes it handles and false for any other
        // value.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // New-detail mode keeps its current layout instead of showing progress.
                    case MSG_SHOW_PROGRESS:
                        if (!isNewStockDetail) {
                            mainLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                        }
                        return true;

                    // Classic mode first dismisses the parent's progress. New-detail mode then
                    // shows the error layout with the text showStatus(null) picks, while the other
                    // modes show the list.
                    case MSG_SHOW_CONTENT:
                        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                            ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
                        }
                        if (isNewStockDetail) {
                            showStatus(null);
                            mainLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        } else {
                            mainLayout.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                        }

                        progressLayout.setVisibility(View.GONE);
                        return true;

                    // Posted by the sort dialog after it has set sortOrder.
                    case MSG_SORT:
                        toggleSortOrder();
                        return true;

                    case MSG_LOAD_STOCK:
                        loadStockData();
                        return true;

                    // Re-parses the seven prices from stkItem, using the odd-lot intraday fields
                    // in odd-lot mode, and skips them when stkItem carries an error. Only classic
                    // mode then flashes the header fields.
                    case MSG_UPDATE_PRICES:
                        if (stkItem.error == null) {
                            if (isOddLot) {
                                openPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraOpen));
                                hiPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraHi));
                                lowPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraLow));
                                dealPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraDeal));
                                yClosePrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.yClose));
                                upPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.upPrice));
                                downPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.downPrice));
                            } else {
                                openPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.open));
                                hiPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.hi));
                                lowPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.low));
                                dealPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.deal));
                                yClosePrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.yClose));
                                upPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.upPrice));
                                downPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.downPrice));
                            }
                        }

                        if (CommonInfo.stockIndex != 0 || isNewStockDetail || isOddLot) {
                            return true;
                        }
                        flashChangedFields();
                        return true;

                    // Carries the bundle from WINDOW_TOUCH, which is not read here.
                    case MSG_TOUCH:
                        return true;

                    // Sorts and rebinds, then shows the list in every mode, including new-detail
                    // mode where MSG_SHOW_CONTENT shows the error layout.
                    case MSG_REFRESH_LIST:
                        refreshListView();

                        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                            flashChangedFields();
                        }
                        mainLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        return true;

                    // A null obj becomes the empty string, which showStatus handles in its final
                    // branch and not as a null message.
                    case MSG_ERROR:
                        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                            ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
                        }

                        String errorMsg = "";
                        if (msg.obj != null)
                            errorMsg = msg.obj.toString();

                        showStatus(errorMsg);

                        progressLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        return true;

                    // Empties dealRows and hands the adapter an empty copy. requestTickData can
                    // run this message at once instead of waiting for the queue.
                    case MSG_CLEAR:
                        if (dealRows != null) {
                            dealRows.clear();
                        }
                        adapter.setTicks(dealRows);
                        adapter.notifyDataSetChanged();
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Marks the fragment for registration before delegating to the base onCreateView. onCreateView
     * calls this only for standalone screens.
     */
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Saves sort, scroll, stock and odd-lot state under the keys onCreate reads back. tmpSort
     * restores sortOrder and tmpSortType restores sortKey.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tmpSort", sortMode);
        outState.putString("tmpSortType", sortType);
        outState.putInt("scrollPos", scrollPos);
        outState.putInt("scrollTop", scrollTop);
        outState.putParcelable("stkItem", stkItem);
        outState.putBoolean("IsOddLotView", isOddLot);
    }

    /**
     * Requests recent ticks for stkItem.code. VIP users get the rdx query answered by
     * minuteCallback; others get a GETTICK query answered by oddTickCallback, with ".OD" appended
     * to the code in odd-lot mode. Both paths store the id in minuteRequestId.
     */
    private void requestDealVolume() {
        if (CommonInfo.isVip()) {
            minuteRequestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().appendEdno(stkItem.code, 100, 0), minuteCallback);
        } else {
            PublishTelegram telegram = PublishTelegram.getInstance();
            String code = stkItem.code;
            if (isOddLot)
                code += ".OD";
            minuteRequestId = telegram.sendStockQuery(telegram.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildTickQuery("GETTICK", stkItem.marketType, code, 0, 100), oddTickCallback);
        }
        // A failed send would otherwise leave the progress layout up, so the error is handed to
        // handleResultCode and content is shown.
        if (minuteRequestId < 0) {
            handleResultCode(minuteRequestId);
            Message msg = new Message();
            msg.what = MSG_SHOW_CONTENT;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Builds the classic header: the stock name, a 25 dp bar, three text views bound to stkItem
     * under the keys DATE, DEAL and UPDN_PRICE, and three hidden underlines that
     * flashChangedFields animates. It expects rootView to be inflated.
     */
    private void initStockInfoViews() {
        stockInfoView = rootView.findViewById(ViewIds.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);
        stockIdText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        // Text size is given in pixels, converted from the 16 dp title size.
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, titleTextSize));

        firstViewLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_firstview);
        firstViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 25)));
        firstViewLayout.setBackgroundResource(DrawableRes.shape_first_view_classic);
        firstViewLayout.setVisibility(View.VISIBLE);
        firstViewLayout.invalidate();

        final int TEXT_SIZE = 16;

        ((TextView) rootView.findViewById(ViewIds.tv_time_title)).setText(layoutProperties.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(ViewIds.tv_deal_title)).setText(layoutProperties.getProperty("OPTION_PRICE", "價:"));

        // update time
        timeText = (DratetoTextView) rootView.findViewById(ViewIds.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(DisplayUtil.dpToPx(activity, TEXT_SIZE));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(stkItem);
        timeText.setTextColor(Color.WHITE);

        // latest transaction price
        dealText = (DratetoTextView) rootView.findViewById(ViewIds.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(DisplayUtil.dpToPx(activity, TEXT_SIZE));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(stkItem);

        // up or down
        updnText = (DratetoTextView) rootView.findViewById(ViewIds.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(DisplayUtil.dpToPx(activity, TEXT_SIZE));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(stkItem);

        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();

        // 成交時間底線
        dealTimeUnderline = firstViewLayout.findViewById(ViewIds.transaction_detail_title_time_val_under_line);
        dealTimeUnderline.setVisibility(View.INVISIBLE);
        dealTimeUnderline.setBackgroundColor(underlineColor);
        // Each underline is a quarter of the screen wide and rowPadding tall; for example, a 1080
        // px screen gives 270 by 5 px.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                rowPadding);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.RIGHT_OF, ViewIds.tv_time_title);
        dealTimeUnderline.setLayoutParams(rlp);
        dealTimeUnderline.invalidate();

        // 成交價底線
        dealUnderline = firstViewLayout.findViewById(ViewIds.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(underlineColor);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                rowPadding);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp2.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.tv_deal);
        dealUnderline.setLayoutParams(rlp2);
        dealUnderline.invalidate();

        // 漲跌底線
        updnUnderline = firstViewLayout.findViewById(ViewIds.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(underlineColor);
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                rowPadding);
        rlp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp4.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.tv_updn);
        updnUnderline.setLayoutParams(rlp4);
        updnUnderline.invalidate();

        // A fresh empty item resets change detection, so the next flash compares deal and up/down
        // only after one call has stored values.
        lastStkItem = new STKItem();
    }

    /**
     * Shows the error layout with a text chosen by msg and sets isStopped, which blocks pushes
     * until hideLoading. Errors raised while setting the text are printed and do not stop the
     * layout change or the parent notice. In new-detail mode it also tells the parent through
     * request code 102 with Color.WHITE as the result code.
     */
    private void showStatus(String msg) {
        isStopped = true;

        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        try {
            TextView tv = (TextView) errorLayout.getChildAt(0);
            // A null message comes from loadStockData, requestTickData and MSG_SHOW_CONTENT in
            // new-detail mode.
            if (msg == null) {

                if (isNewStockDetail) {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("STOCK_DETAIL_NOT_SUPPORT"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                } else {
                    DisplayUtil.setAutoSizeText(tv, msg + layoutProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                }
            } else if (msg.equals("ERROR")) {
                DisplayUtil.setAutoSizeText(tv, stkItem.error + layoutProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
            } else if (msg.equals("05")) {
                if (isNewStockDetail) {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                } else {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                }
            } else if (msg.equals("11") || msg.equals("12") || msg.equals("13")) {
                if (isNewStockDetail) {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                } else {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                }
            } else if (msg.equals("HANDLER_CALLBACK_TIMEOUT")) {
                DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
            } else if (msg.equals("QUERY_DEAL_NO_DATA")) {

                if (AppConfigHelper.isCodeInMenu(activity, stkItem.type, stkItem.marketType, "100054")) {
                    DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("DEAL_VOL_NO_DATA", ""), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                } else {
                    if (isNewStockDetail) {
                        DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                    } else {
                        DisplayUtil.setAutoSizeText(tv, layoutProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                    }
                }
            } else if (msg.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
                DisplayUtil.setAutoSizeText(tv, msg + "\n" + layoutProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
            } else {
                if (isNewStockDetail) {
                    DisplayUtil.setAutoSizeText(tv, msg, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                } else {
                    DisplayUtil.setAutoSizeText(tv, msg + layoutProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, defaultTextSize), Color.WHITE);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // New-detail mode also switches the error layout to a black background before notifying
        // the parent.
        if (isNewStockDetail) {
            errorLayout.setBackgroundColor(Color.BLACK);
            BaseStockFragment bsf = (BaseStockFragment) getParentFragment();
            if (bsf != null) {
                bsf.onActivityResult(102, Color.WHITE, null);
            }
        }
    }

    // 更新時間、成交價與漲跌欄位，數值有變動時閃爍底線
    private void flashChangedFields() {

        // Compares an hour:minute:second string built from stkItem with lastUpdateTime, and the
        // deal and up/down values with lastStkItem. Each changed field plays the fade animation on
        // its underline and is rebound. Values are stored afterwards, so only the next change
        // flashes. It needs initStockInfoViews to have run.
        if (stkItem == null)
            return;

        // The format always has two colons, so it never equals the initial empty lastUpdateTime
        // and the time flashes on the first call.
        String udTime = String.format("%s:%s:%s", stkItem.hour, stkItem.minute,
                stkItem.second);

        // 若時間有更新，則顯示變動動畫
        if (!lastUpdateTime.equals(udTime)) {
            StockAppUtils.hideViewWithAnimation(activity, dealTimeUnderline, AnimIds.push_fade_in_out);

            timeText.setSTKItem(stkItem);
            timeText.invalidate();
        }
        // 成交價(不一定會有)
        if (lastStkItem.deal != null) {
            if (!lastStkItem.deal.equals(stkItem.deal)) {
                StockAppUtils.hideViewWithAnimation(activity, dealUnderline, AnimIds.push_fade_in_out);
                dealText.setSTKItem(stkItem);
                dealText.invalidate();
            }
        }

        if (lastStkItem.upDnPrice != null) {
            if (!lastStkItem.upDnPrice.equals(stkItem.upDnPrice)) {
                StockAppUtils.hideViewWithAnimation(activity, updnUnderline, AnimIds.push_fade_in_out);
                updnText.setSTKItem(stkItem);
                updnText.invalidate();
            }
        }

        // update the last values
        lastUpdateTime = udTime;
        lastStkItem.deal = stkItem.deal;
        lastStkItem.upDnPrice = stkItem.upDnPrice;
    }

    /**
     * Overseas items and both option kinds show the name alone; others show "name(code)".
     */
    private void updateStockName() {
        if (stockIdText == null || stkItem == null) return;
        if (STKItem.isOverseasItem(stkItem) || STKItem.isTWOption(stkItem) || STKItem.isOSOption(stkItem))
            stockIdText.setText(stkItem.name);
        else
            stockIdText.setText(stkItem.name + "(" + stkItem.code + ")");
    }

    /**
     * Rebinds the three classic header fields to the current stkItem. showLoading calls it after
     * clearStkItemViews and flashChangedFields.
     */
    private void bindStkItemToViews() {
        timeText.setSTKItem(stkItem);
        dealText.setSTKItem(stkItem);
        updnText.setSTKItem(stkItem);

        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();
    }

    /**
     * Sets combineVolume from tickRows, newest row first. Each row's own volume is taken as its
     * index 4 minus the next row's index 4. Rows (50,1200),(50,1150),(50,1100),(49.9,1000) add
     * 50+50+100, so combineVolume is 200 and forCount is 4. With no rows, the value comes from
     * stkItem.startDay. It ends by posting a list refresh.
     */
    private void refreshTicks() {

        if (tickRows == null || tickRows.isEmpty()) {
            combineVolume = Double.parseDouble(stkItem.startDay);
        } else {

            // 計算同一個價錢，當時成交的合併量。
            String pri = tickRows.get(0)[3];
            // forCount stays 0 when the first row is also the last.
            int size = tickRows.size();
            int forCount = 0;
            double v = 0;
            for (int i = 0; i < size; i++) {

                if (!pri.equals(tickRows.get(i)[3]))
                    break;

                // A run that reaches the last row adds no difference for it, because there is no
                // next row to subtract.
                if (i == size - 1)
                    continue;

                v += (Double.parseDouble(this.tickRows.get(i)[4]) - Double.parseDouble(this.tickRows.get(i + 1)[4]));

                // forCount ends as one past the first row with a different price, so the trim
                // below keeps that row too.
                forCount = i + 2;
            }
            combineVolume = v;

            // 當tickRows超過100筆時，裁切多餘的資料。
            if (tickRows.size() > 100
                    && tickRows.size() > forCount) {

                // Applies only above 100 rows: tickRows is cut to its first forCount rows, for
                // example from 150 rows to 4 in the trace above.
                List<String[]> sub = new ArrayList<>(tickRows.subList(0, forCount));

                tickRows.clear();

                tickRows = new ArrayList<>(sub);
                sub.clear();
            }
        }
        // A queued clear is dropped so it cannot empty dealRows after this refresh is posted.
        if (uiHandler.hasMessages(MSG_CLEAR)) {
            uiHandler.removeMessages(MSG_CLEAR);
        }
        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    /**
     * True only when the menu codes for this stock's type, code and market include "100030". A
     * null list or any exception gives false.
     */
    private boolean hasSupportCode() {

        try {
            String[] spt = AppConfigHelper.getMenuCodes(activity, stkItem.type, stkItem.code, stkItem.marketType);

            if (spt != null) {
                for (int i = 0; i < spt.length; i++) {
                    if (spt[i].equals("100030"))
                        return true;
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * Unbinds the three header fields. showLoading calls it before rebinding.
     */
    private void clearStkItemViews() {
        timeText.setSTKItem(null);
        dealText.setSTKItem(null);
        updnText.setSTKItem(null);
    }

    // 找出目前成交價所在的位置，計算列表捲動的起始位置。
    private int findScrollPosition() {
        // Returns the first row to show in new-detail mode. It searches only when dealRows holds
        // more than maxRows rows, using exact equality with dealPrice. No match gives 0, and a
        // match at 30 with maxRows 100 also gives 0, since it lies in the first half window.
        int forCount = dealRows.size();
        int position = -1;
        int tmp = 0;

        if (forCount > maxRows) {
            for (int j = 0; j < dealRows.size(); j++) {
                if (dealRows.get(j).price == dealPrice) {
                    position = j;
                    break;
                }
            }
        }

        if (position >= 0) {
            // For example, with maxRows 100 and 300 rows, a match at 180 gives 180 - 50 - 1 = 129.
            // A match at 280 falls in the last half window and gives 300 - 100 = 200.
            if (position >= (maxRows / 2)) {
                if (position > (forCount - (maxRows / 2))) {
                    tmp = forCount - maxRows;
                } else {
                    tmp = position - (maxRows / 2) - 1;
                }
            } else {
                tmp = 0;
            }
        }

        position = tmp;

        if (position < 0) {
            position = 0;
        }

        return position;
    }

    /**
     * Checks in a fixed order: stkItem error, type "ZZ", market "05", then the composite or
     * standalone path. Each early exit shows a status text, and in classic mode it also dismisses
     * the parent's progress. Composite screens use the stkItem they already hold and request
     * ticks; standalone screens first query the stock.
     */
    protected void loadStockData() {
        if (stkItem == null) {
            return;
        }

        if (stkItem.error != null) {

            showStatus("ERROR");

            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
            }
            return;
        }

        String type = stkItem.type;
        if (type != null && type.equals("ZZ")) {
            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
            }
            showStatus("05");
            return;
        }

        String pid = stkItem.marketType;
        // For market "05" the parent's progress is dismissed whenever stockIndex is 0, without the
        // new-detail and odd-lot conditions used in the other branches.
        if (pid != null && pid.equals("05")) {
            if (stkItem.marketType.equals("05")) {
                if (CommonInfo.stockIndex == 0) {
                    ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
                }

                showStatus("05");
            }
            return;
        }

        // New-detail mode needs menu code "100030" for this stock, otherwise showStatus(null)
        // shows the not-supported text.
        if (isComposite) {
            if (isNewStockDetail && !hasSupportCode()) {
                showStatus(null);
                return;
            }

            updatePriceFields();
            requestTickData();
        } else {
            Message msg = new Message();
            msg.what = MSG_SHOW_PROGRESS;
            uiHandler.sendMessage(msg);
            // 1. request for stock information(current price and volume)
            // 2. request for tick data
            requestStockInfo();
        }
    }

    /**
     * For standalone screens, stockIndex 0, or a Reload request (outside new-detail and odd-lot
     * modes), it clears the Reload flag, rebuilds the classic header, and reloads only when the
     * query service is connected and stockIndex is not 0. Composite classic screens and odd-lot
     * screens then notify the parent with request code 105.
     */
    @Override
    public void onResume() {
        super.onResume();

        if ((!isComposite || CommonInfo.stockIndex == 0 || configBundle.getBoolean("Reload")) && !isNewStockDetail && !isOddLot) {
            // Resetting the flag makes a Reload request apply to one resume only.
            if (configBundle.containsKey("Reload")) {
                configBundle.putBoolean("Reload", false);
            }

            if (stkItem != null) {
                try
                {
                    if (CommonInfo.stockIndex == 0 &&
                            !isNewStockDetail && !isOddLot) {
                        initStockInfoViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // In classic mode this branch does not load; there, showLoading starts loading.
            if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(stkItem.code, true)) && (CommonInfo.stockIndex != 0)) {
                loadStockData();
            }
        }

        // By Java precedence, this reads as (composite classic, not new detail) or odd lot.
        if ((CommonInfo.stockIndex == 0 && isComposite) && !isNewStockDetail
                || isOddLot) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /**
     * Requests the per-price deal list. VIP users get the rdx order query answered by
     * tickCallback; others get the deals query with sortKey, answered by dealCallback, with ".OD"
     * appended in odd-lot mode. Both store the id in tickRequestId. Non-classic modes show
     * progress first.
     */
    protected void requestTickData() {
        if (CommonInfo.stockIndex != 0 || isNewStockDetail || isOddLot) {
            Message msg = new Message();
            msg.what = MSG_SHOW_PROGRESS;
            uiHandler.sendMessage(msg);
        }
        // Without a stock, the not-supported text is shown and classic mode dismisses the parent's
        // progress.
        if (stkItem == null) {
            showStatus(null);
            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
            }
            return;
        }

        // Without a code or market, no request is sent and whatever content exists is shown.
        if (stkItem.code == null || stkItem.marketType == null) {
            Message msg = new Message();
            msg.what = MSG_SHOW_CONTENT;
            uiHandler.sendMessage(msg);
            return;
        }

        // A clear that showItem queued runs now: the reply of this request fills the rows on the
        // network thread, often before the UI queue reaches the clear, which then emptied them.
        if (uiHandler.hasMessages(MSG_CLEAR)) {
            uiHandler.removeMessages(MSG_CLEAR);
            // dispatchMessage runs the clear on the calling thread at once instead of queuing it.
            uiHandler.dispatchMessage(uiHandler.obtainMessage(MSG_CLEAR));
        }

        if (CommonInfo.isVip()) {
            String order = "P";
            if ("d".equals(sortKey)) {
                order = "p";
            }

            tickRequestId = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().appendOrder(stkItem.code, order), tickCallback);
        } else {
            PublishTelegram telegram = PublishTelegram.getInstance();
            String code = stkItem.code;
            if (isOddLot)
                code += ".OD";
            tickRequestId = telegram.sendStockQuery(telegram.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildDealsQuery(code, stkItem.marketType, sortKey), dealCallback);
        }
        if (tickRequestId < 0) {
            handleResultCode(tickRequestId);
            Message msg = new Message();
            msg.what = MSG_SHOW_CONTENT;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Standalone screens only. Fetches the stock, then subscribes for pushes on the push server
     * and registers pushListener once. MSG_SHOW_CONTENT is sent after a successful reply; an error
     * reply leaves the error layout shown.
     */
    protected void requestStockInfo() {
        // The id is assigned inside the call, so the listener compares against the id of this very
        // send. A reply replaces stkItem with the first parsed item and recomputes the prices and
        // volumes.
        PublishTelegram telegram = PublishTelegram.getInstance();
        handleResultCode(stockRequestId = telegram.sendStockQuery(telegram.getExchangeServiceType(stkItem.code, true), QueryBuilder.getInstance().buildStockQuery(stkItem.code), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                if (response.requestId != stockRequestId) {
                    return;
                }

                int peterCode = response.resultCode;
                int gatewayCode = response.errorCode;
                if ((peterCode == 0) && (gatewayCode == 0)) {
                    STKItem item = new STKItem();
                    item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);

                    if (item != null) {
                        stkItem = item;
                        updatePriceFields();
                        if (!isComposite) {
                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                            publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(stkItem.code, false), stkItem.code);
                            if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                                NetworkManager.getInstance().addPushListener(pushListener);
                            }
                        }
                        // The old total is kept before dealVolume moves. For marketType "06",
                        // volume "3.2" with unit "500" gives 1600.
                        prevDealVolume = dealVolume;
                        if (stkItem.volume != null) {
                            if (stkItem.marketType != null && stkItem.marketType.equals("06"))
                                dealVolume = (long) (Double.parseDouble(stkItem.volume) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                            else
                                dealVolume = Long.parseLong(stkItem.volume);
                        }
                    }
                } else {
                    String errorResult = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(gatewayCode),
                            Integer.toString(peterCode));
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = errorResult;
                    uiHandler.sendMessage(msg);
                    return;
                }
                Message msg = new Message();
                msg.what = MSG_SHOW_CONTENT;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        }));
        // A failed send shows content rather than leaving the progress layout up.
        if (stockRequestId < 0) {
            Message msg = new Message();
            msg.what = MSG_SHOW_CONTENT;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Restores price-descending order with sortKey "D" and the top scroll position. hideLoading
     * calls it.
     */
    protected void resetState() {

        sortMode = SORT_PRICE_DESC;
        sortOrder = SORT_PRICE_DESC;
        sortType = TYPE_DEAL;
        sortKey = "D";
        scrollPos = 0;
        scrollTop = 0;

    }

    /**
     * Runs from MSG_SORT after the dialog has set sortOrder. It copies sortOrder into sortMode for
     * saving, flips sortKey between "D" and "d" whichever option was chosen, so the next request
     * differs, then re-sorts local rows and rebinds on the UI thread.
     */
    protected void toggleSortOrder() {
        sortMode = sortOrder;
        sortKey = TYPE_DEAL.equals(sortKey) ? TYPE_DEAL_LOWER : TYPE_DEAL;
        sortType = sortKey;

        sortRows();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setStkItem(stkItem);
                adapter.setTicks(dealRows);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Resets hasLoaded so pushes are not appended until the next tick reply. In classic mode it
     * refreshes the header (unbind, flash, rebind) before loading the data.
     */
    @Override
    public void showLoading() {
        hasLoaded = false;

        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
            updateStockName();
            clearStkItemViews();
            flashChangedFields();
            bindStkItemToViews();
        }

        loadStockData();
    }

    /**
     * Makes pending replies stale by resetting the three ids, lets pushes through again by
     * clearing isStopped, resets sort and scroll, and drops every queued handler message and
     * callback.
     */
    @Override
    public void hideLoading() {
        tickRequestId = -999;
        minuteRequestId = -999;
        stockRequestId = -999;
        isStopped = false;
        resetState();
        prevDealVolume = 0;
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hooks with empty bodies here: initExtraViews runs in onCreateView, and updateVolumeBar,
     * updateStatus and initListExtras run from getView and onCreateView.
     */
    void initExtraViews() {}

    /**
     * Picks a price row's text color. A row at or above upPrice uses the price-limit color when
     * the stock's upPrice is set and not "0"; at or below downPrice likewise. Otherwise the color
     * comes from comparing the row's price text with yClose. A null row or an exception leaves
     * color 0. With upPrice 110, a row at 110 gets the limit color.
     */
    protected void setPriceColor(STKItem stkItem, QuoteSnapshot tickItem, DratetoTextView textView) {
        if (stkItem == null) return;

        int color = 0;
        int bgColor = 0;
        try {
            if (tickItem != null) {
                if (tickItem.price >= upPrice && (stkItem.upPrice != null && !stkItem.upPrice.equals("0"))) {
                    color = SkinUtility.getColor(ThemeColor.PRICE_LIMIT_TEXT);
                    bgColor = 0xFF990000;
                } else if (tickItem.price <= downPrice && (stkItem.downPrice != null && !stkItem.downPrice.equals("0"))) {
                    color = SkinUtility.getColor(ThemeColor.PRICE_LIMIT_TEXT);
                    bgColor = 0xFF009900;
                } else {
                    color = PriceFormatUtils.getCompareColorByText(stkItem.yClose, tickItem.code);
                    bgColor = 0;
                }
            }
        } catch (Exception ae) {
            ae.printStackTrace();
            color = 0;
            bgColor = 0;
        }
        textView.setTextColor(color);
        if (bgColor != -999)
            textView.setBackgroundColor(0);
    }

    void updateVolumeBar(int position, ProgressBar volumeBar) {}
    void updateStatus(QuoteSnapshot item, DratetoTextView statusText, int width) {}
    void initListExtras() { }

    /**
     * Row volume text starts white. getView then sets it per mode.
     */
    void setDefaultTextColor(FinanceTickView view) {
        view.setTextColor(Color.WHITE);
    }

    /**
     * Touch handling for non-classic modes. A single tap opens the sort dialog, and a double tap
     * asks the parent or observers to change the window.
     */
    protected class DealVolumeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Shows sortOptions in the same order as the sort codes 0 to 3. A choice sets sortOrder
         * and posts MSG_SORT, so sorting runs on the handler thread. Dialog errors are printed and
         * the tap is still consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            try {
                sortDialog = DialogHelper.createListDialog(
                        activity,
                        sortOptions,
                        layoutProperties.getProperty("DEAL_VOL_PLEASE_SELECT_SORT_TYPE", ""),
                        true,
                        layoutProperties.getProperty("CANCEL", ""),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                sortDialog.dismiss();

                                switch (position) {
                                    case 0:
                                        sortOrder = SORT_PRICE_DESC;
                                        uiHandler.sendEmptyMessage(MSG_SORT);
                                        break;
                                    case 1:
                                        sortOrder = SORT_PRICE_ASC;
                                        uiHandler.sendEmptyMessage(MSG_SORT);
                                        break;
                                    case 2:
                                        sortOrder = SORT_VOLUME_DESC;
                                        uiHandler.sendEmptyMessage(MSG_SORT);
                                        break;
                                    case 3:
                                        sortOrder = SORT_VOLUME_ASC;
                                        uiHandler.sendEmptyMessage(MSG_SORT);
                                        break;
                                }
                            }
                        });

                sortDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * With stockIndex 3, it calls the parent with request code 100 and the Area value when
         * Simple is set, or 101 otherwise. With stockIndex 2 or in new-detail mode, it broadcasts
         * NOTIFICATION_WINDOW_CHANGE with FRAME; a missing FRAME does nothing.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int stockIndex = CommonInfo.stockIndex;
            if (stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else if (stockIndex == 2 || isNewStockDetail) {
                String frame = configBundle.getString("FRAME");
                if (frame == null)
                    return true;

                Bundle extras = new Bundle();
                extras.putString("FRAME", frame);
                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, extras, null);
            }
            return true;
        }
    }

    /**
     * Sorts dealRows on the calling thread under its lock, then rebinds the adapter on the UI
     * thread. In new-detail mode it reports an estimated list height to the parent under request
     * code 102, for example 20 rows of 96 px plus 10 gives 1930.
     */
    protected void refreshListView() {

        if (listView == null || adapter == null) return;
        if (adapter == null) return;

        sortRows();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                adapter.setStkItem(stkItem);
                adapter.setTicks(dealRows);
                adapter.notifyDataSetChanged();
                if (isNewStockDetail) {
                    int countM = adapter.getCount();
                    int countI = countM * rowHeight + 10;
                    BaseStockFragment bsf = (BaseStockFragment) getParentFragment();
                    if (bsf != null) {
                        bsf.onActivityResult(102, countI, null);
                    }
                }
            }
        });
    }

    /**
     * Shows the action bar in classic or new-detail mode. A composite stockIndex 3 screen with
     * Medium set passes its FunctionCode to the parent under request code 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ((CommonInfo.stockIndex == 0 || isNewStockDetail)
            && null != getActionBar())
        {
            getActionBar().show();
        }

        if (isComposite && CommonInfo.stockIndex == 3 && configBundle.getBoolean("Medium")) {
            Intent it = new Intent();
            it.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, it);
        }
    }

    /**
     * On first creation, stkItem is copied from composite data or from the config bundle, and sort
     * state starts at price descending. On re-creation, sort, scroll, stock and odd-lot state come
     * from saved state. New-detail mode is always read from configBundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = new STKItem();
        if (savedInstanceState == null) {
            if (isComposite) {
                if (StockAppUtils.getCompositeData(compositeKey) != null) {
                    StockItemHelper.copy(stkItem, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                }
            } else {
                StockItemHelper.copy(stkItem, (STKItem) configBundle.getParcelable("stkItem"));
            }

            sortMode = SORT_PRICE_DESC;
            sortType = TYPE_DEAL;
            scrollPos = 0;
            scrollTop = 0;
            isNewStockDetail = configBundle.getBoolean("NewStockDetail");
            isOddLot = configBundle.getBoolean("IsOddLotView", false);
        } else {
            // Replaces the item created above with the saved parcel.
            stkItem = savedInstanceState.getParcelable("stkItem");
            sortMode = savedInstanceState.getInt("tmpSort");
            sortType = savedInstanceState.getString("tmpSortType");
            scrollPos = savedInstanceState.getInt("scrollPos");
            scrollTop = savedInstanceState.getInt("scrollTop");
            isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
        }
        isNewStockDetail = configBundle.getBoolean("NewStockDetail");

        // Rebuilds the live sort state from the saved or default sortMode and sortType.
        sortOrder = sortMode;
        sortKey = sortType;

        latestTickData = new TickData();

        tickData = new TickData();

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        sortOptions = new String[] {
                layoutProperties.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小"),
                layoutProperties.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大"),
                layoutProperties.getProperty("DEAL_VOL_VOL_H_L", "量 大->小"),
                layoutProperties.getProperty("DEAL_VOL_VOL_L_H", "量 小->大"),
        };

        // For example, a 1920 px screen gives rows of 96 px.
        int rowHeightDIP = (int) (DisplayUtil.getScreenHeight(activity) / 20.0f);
        rowHeight = rowHeightDIP;
    }

    /**
     * Inflates the list screen. Standalone screens run createView first, and composite screens
     * other than stockIndex 3 subscribe to window events until onDestroyView. Classic titles and
     * widths are allocated before the adapter, and the classic header is built last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        if (!isComposite) {
            createView(inflater, container, savedInstanceState);       // 呼叫父類別的方法
        }

        if (isComposite && CommonInfo.stockIndex != 3) {
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        rootView = inflater.inflate(LayoutRes.fragment_deal_vol, container, false);
        if (AppConfigHelper.isLayoutDebugEnabled(activity))
            AppConfigHelper.waitForLayout(layoutKey, rootView);

        mainLayout = (RelativeLayout) rootView.findViewById(ViewIds.minute_price_main);          //顯示主要內容
        initExtraViews();

        progressLayout = (RelativeLayout) rootView.findViewById(ViewIds.minute_price_progress);    //讀取畫面
        errorLayout = (RelativeLayout) rootView.findViewById(ViewIds.minute_price_error);         //錯誤畫面

        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
            columnTitles = new String[] { layoutProperties.getProperty("CLASSIC_DEAL_VOL_PRICE", "成價"), " ", " ", layoutProperties.getProperty("CLASSIC_DEAL_VOL_VOL", "成量") };
            columnWidths = new int[columnTitles.length];
        }

        listView = (ListView) rootView.findViewById(ViewIds.minute_price_listview);
        listView.setContentDescription("分價量表圖表");
        listView.requestFocus();
        listView.setClipChildren(false);
        listView.setDividerHeight(0);
        adapter = new DealVolumeAdapter(activity);
        adapter.setStkItem(stkItem);
        adapter.setTicks(dealRows);
        listView.setAdapter(adapter);
        // The saved position is applied here and again after the listeners are set.
        listView.setSelectionFromTop(scrollPos, scrollTop);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            // The first visible position is saved only when scrolling stops, while the top offset
            // is refreshed on every state change.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPos = listView.getFirstVisiblePosition();
                }

                if (dealRows == null)
                    return;

                // 取得第一個顯示中Item的Top屬性
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(DrawableRes.null_list_selector);

        // 將畫面與觸碰事件繫結
        GestureDetector clickGesture = new GestureDetector(activity, new DealVolumeGestureListener());
        // Only non-classic modes attach the tap and double-tap gestures to the list.
        if (CommonInfo.stockIndex != 0 || isNewStockDetail || isOddLot) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return clickGesture.onTouchEvent(motionEvent);
                }
            });
        }

        listView.setSelectionFromTop(scrollPos, scrollTop);

        if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
            initListExtras();
            initStockInfoViews();
            updateStockName();
        }

        if (isNewStockDetail) {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
        }
        return rootView;
    }

    /**
     * Composite screens remove their observers. The push listener and queued handler messages are
     * dropped so no callback or posted message runs against the destroyed views.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (isComposite) {
            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        NetworkManager.getInstance().removePushListener(pushListener);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds one row per price from a private copy of dealRows, so later changes to dealRows show
     * only after the next setTicks. In new-detail mode positions are shifted by newDetailOffset
     * and the count is capped at maxRows.
     */
    private class DealVolumeAdapter extends BaseAdapter {
        protected STKItem stkItem;
        private List<QuoteSnapshot> ticks;
        private GestureDetector gestureDetector = null;
        private Activity activity;
        private LayoutInflater inflater;
        private int dealWidth;
        private int statusWidth;
        private int volumeWidth;

        /**
         * Splits the screen width minus 25 dp as 2/9 price, 1/9 status and 4/9 volume bar. With
         * 1005 px left that gives 223, 111 and 446. Classic mode splits the full width instead and
         * also fills columnWidths.
         */
        public DealVolumeAdapter(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);

            dealWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 25)) * 2 / 9);
            statusWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 25)) / 9);
            volumeWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 25)) * 4 / 9);

            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                dealWidth = (int) (DisplayUtil.getScreenWidth(activity) / 9 * 2);
                statusWidth = (int) (DisplayUtil.getScreenWidth(activity) / 9);
                volumeWidth = (int) (DisplayUtil.getScreenWidth(activity) / 9 * 4);
                columnWidths[0] = dealWidth;
                columnWidths[1] = statusWidth;
                columnWidths[2] = volumeWidth;
                columnWidths[3] = dealWidth;
            }
        }

        /**
         * Clones every row so the adapter never shares QuoteSnapshot objects with dealRows, which
         * sortRows swaps field by field. Null or empty input gives a new empty list.
         */
        private List<QuoteSnapshot> copyList(List<QuoteSnapshot> src) {

            if (src == null || src.isEmpty()) {
                return new ArrayList<>();
            }

            List<QuoteSnapshot> dst = new ArrayList<>();
            for (QuoteSnapshot item : src) {
                dst.add(item.clone());
            }
            return Collections.synchronizedList(dst);
        }

        public void setStkItem(STKItem stocks) {
            stkItem = stocks;
        }

        public void setTicks(List<QuoteSnapshot> tickItems) {
            ticks = copyList(tickItems);
        }

        /**
         * Zero until both a stock and a tick list are set. In new-detail mode, 300 rows show as
         * maxRows, 100.
         */
        @Override
        public int getCount() {

            if (stkItem == null)
                return 0;
            if (ticks == null)
                return 0;

            if (configBundle.getBoolean("NewStockDetail")) {
                if (ticks.size() > maxRows) {    //在新帳務明細時，僅顯示maxRows筆資料
                    return maxRows;
                } else {
                    return ticks.size();
                }
            } else {
                return ticks.size();
            }
        }

        /**
         * Returns the position itself, not a row object.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row. In new-detail mode the position is shifted by newDetailOffset, and a
         * position past the rows shows "--". The row whose price matches the current deal price
         * shows the combined volume and a status label.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (configBundle.getBoolean("NewStockDetail")) {
                position = position + newDetailOffset;
            }

            ViewHolder holder = null;

            // The layout is chosen by mode: stockIndex 3, classic, or the default item.
            if (view == null) {
                if (CommonInfo.stockIndex == 3) {
                    view = inflater.inflate(LayoutRes.minute_price_list_item_v3, viewGroup, false);
                } else if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                    view = inflater.inflate(LayoutRes.minute_price_list_item_classic, viewGroup, false);
                } else {
                    view = inflater.inflate(LayoutRes.minute_price_list_item, viewGroup, false);
                }

                holder = new ViewHolder();

                holder.mainLayout = (LinearLayout) view.findViewById(ViewIds.minute_price_main);
                holder.mainLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

                holder.dealText = (DratetoTextView) view.findViewById(ViewIds.minute_price_dealText);
                holder.dealText.setStkItemKey("DEAL_MINUTE");
                holder.dealText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth, rowHeight));
                holder.dealText.setTextMargin(0);
                holder.dealText.setGravity(Gravity.RIGHT);
                holder.dealText.setTextSize(DisplayUtil.dpToPx(activity, defaultTextSize));

                holder.statusText = (DratetoTextView) view.findViewById(ViewIds.minute_price_statusText);
                holder.statusText.setLayoutParams(new LinearLayout.LayoutParams(statusWidth, rowHeight));
                holder.statusText.setTextMargin(0);
                holder.statusText.setGravity(Gravity.CENTER);
                holder.statusText.setTextSize(DisplayUtil.dpToPx(activity, defaultTextSize));

                holder.progressBarLayout = (FrameLayout) view.findViewById(ViewIds.progressBarLayout);
                holder.progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(volumeWidth, rowHeight - 2));

                holder.volumeBar = (ProgressBar) view.findViewById(ViewIds.volumeProgressBar);
                holder.volumeBar.setLayoutParams(new FrameLayout.LayoutParams(volumeWidth, rowHeight - 2));

                holder.singleVolumeLayout = (LinearLayout) view.findViewById(ViewIds.singleVolumeLayout);
                holder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(volumeWidth, rowHeight - 2));

                // composite volume
                holder.combineVolumeText = (FinanceTickView) view.findViewById(ViewIds.minute_price_combine_volumeText);
                holder.combineVolumeText.setColumnKey(isOddLot ? "COMBINE_ODD_VOLUME" : "COMBINE_VOLUME");
                holder.combineVolumeText.setIsNewStockDetail(isNewStockDetail);
                holder.combineVolumeText.setIsOddLotView(isOddLot);
                holder.combineVolumeText.setGravity(Gravity.LEFT);
                holder.combineVolumeText.setTextSize(DisplayUtil.dpToPx(activity, defaultTextSize));

                // single volume
                holder.volumeText = (FinanceTickView) view.findViewById(ViewIds.minute_price_volumeText);
                if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                    holder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth - DisplayUtil.dpToPx(activity, 5), rowHeight));
                } else {
                    holder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth, rowHeight));
                }
                holder.volumeText.setColumnKey("SIMPLE_VOLUME");
                holder.volumeText.setGravity(Gravity.RIGHT);
                holder.volumeText.setTextSize(DisplayUtil.dpToPx(activity, defaultTextSize));
                setDefaultTextColor(holder.volumeText);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rebinding on every call keeps recycled rows tied to the current stkItem.
            holder.volumeText.setSTKItem(stkItem);
            holder.combineVolumeText.setSTKItem(stkItem);
            holder.dealText.setSTKItem(stkItem);

            QuoteSnapshot item = (position < ticks.size()) ? ticks.get(position) : null;
            try {
                holder.dealText.setText(item != null ? item.code : "--");
            } catch (Exception e) {
            }
            setPriceColor(stkItem, item, holder.dealText);
            holder.dealText.invalidate();

            if (item != null) {
                updateStatus(item, holder.statusText, statusWidth);
            }

            // The bar is scaled against maxVolume, the largest row volume after the last merge.
            holder.volumeBar.setMax((int) maxVolume);
            if (item != null)
                holder.volumeBar.setProgress(Integer.parseInt(Long.toString(item.volume)));
            else
                holder.volumeBar.setProgress(0);

            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                holder.volumeBar.setPadding(0, 5, 0, 5);
            }

            if (item != null) {
                updateVolumeBar(position, holder.volumeBar);
            }

            double deal;

            try {
                // Odd-lot rows normally compare with oddIntraDeal. When bit 0x100 of
                // oddIntraProductStatus is set, they use the price at index 3 of the first
                // oddIntraTick row instead, or 0 if there is none. Any parse failure also gives 0.
                if (!isOddLot) {
                    deal = Double.parseDouble(stkItem.deal);
                } else if ((Long.valueOf(DealVolumeFragment3.this.stkItem.oddIntraProductStatus) & 0x100L) <= 0L) {
                    deal = Double.parseDouble(stkItem.oddIntraDeal);
                } else {
                    ArrayList<String[]> oddIntraTick = DealVolumeFragment3.this.stkItem.oddIntraTick;
                    if (oddIntraTick != null && oddIntraTick.size() > 0 && oddIntraTick.get(0).length > 0)
                        deal = Double.parseDouble(oddIntraTick.get(0)[3]);
                    else
                        deal = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                deal = 0;
            }
            // 若此列價格等於即時價，顯示合併量
            double nowPrice = 0;
            // Market-type-10 items scale the row price by specialTag before comparing.
            if (item != null) {
                if (AppConfigHelper.isMarketType10(activity, DealVolumeFragment3.this.stkItem)) {
                    nowPrice = Double.parseDouble(StockItemHelper.scaleByTag(DealVolumeFragment3.this.stkItem.specialTag, String.valueOf(item.price)));
                } else {
                    nowPrice = item.price;
                }
            }

            // Exact double comparison, so the combined volume shows only on the row priced exactly
            // at deal.
            if (nowPrice - deal == 0) {
                holder.combineVolumeText.setText(String.valueOf((long) combineVolume));

                // Odd-lot rows also get the newest tick's own volume. With index 4 values 1500
                // then 1200 it is "300.0"; with one row it is that row's index 4.
                if (isOddLot) {
                    if (tickRows != null && tickRows.size() > 0) {
                        String vol = (tickRows.size() == 1) ? tickRows.get(0)[4] :
                                String.valueOf(Double.parseDouble(tickRows.get(0)[4]) - Double.parseDouble(tickRows.get(1)[4]));
                        holder.combineVolumeText.setTickData(new String[] {vol});
                    } else {
                        holder.combineVolumeText.setTickData(null);
                    }
                }

                holder.statusText.setText(layoutProperties.getProperty("DEAL_VOL_DEAL_NAME", "現"));

                if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                    holder.statusText.setTextColor(Color.WHITE);
                } else {
                    holder.statusText.setTextColor(Color.YELLOW);
                }

                holder.statusText.invalidate();
            } else {
                holder.combineVolumeText.setText(null);
            }
            // The volume column shows the row's preformatted volume text, or "0" past the rows.
            holder.volumeText.setText(item != null ? item.name : "0");

            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                holder.volumeText.setTextColor(Color.WHITE);
            } else {
                holder.volumeText.setTextColor(SkinUtility.getColor(ThemeColor.VOLUME_TEXT));
            }
            holder.volumeText.invalidate();

            holder.combineVolumeText.invalidate();

            // Classic rows get no touch listener.
            if (CommonInfo.stockIndex == 0 && !isNewStockDetail && !isOddLot) {
                return view;
            }

            // Non-classic rows share one lazily created detector, and each bind sets a new
            // listener on the row.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(activity, new DealVolumeGestureListener());
            }

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {

                    return gestureDetector.onTouchEvent(ev);
                }
            });

            return view;
        }

        /**
         * Per-row view cache stored as the row view's tag.
         */
        class ViewHolder {
            private LinearLayout mainLayout;
            private FrameLayout progressBarLayout;
            private ProgressBar volumeBar;
            private LinearLayout singleVolumeLayout;
            private DratetoTextView dealText;
            private DratetoTextView statusText;
            private FinanceTickView volumeText;
            private FinanceTickView combineVolumeText;
        }
    }

    /**
     * STOCK_PUSH, unless stopped, replaces stkItem with the pushed item from SettingsStore, points
     * tickData.rows at its ticks, moves the running volume and posts MSG_UPDATE_PRICES.
     * WINDOW_TOUCH forwards argn in MSG_TOUCH. WINDOW_CHANGE does nothing.
     */
    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle args, Bundle argn) {
        if (type != EnumSet.ObserverType.WINDOW_CHANGE) {
            if (type == EnumSet.ObserverType.STOCK_PUSH) {
                if (!isStopped) {
                    hasPushed = true;
                    StockItemHelper.copy(stkItem = new STKItem(), (STKItem) SettingsStore.extras.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));

                    // 先記錄上一個成交量，
                    // 再紀錄新成交的資訊。
                    tickData.rows = stkItem.tick;
                    // For marketType "06" the volume is scaled by unit (1000 when null), as in
                    // requestStockInfo.
                    prevDealVolume = dealVolume;
                    if (stkItem.marketType != null && stkItem.marketType.equals("06"))
                        dealVolume = (long) (Double.parseDouble(stkItem.volume) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                    else
                        dealVolume = Long.parseLong(stkItem.volume);

                    uiHandler.sendEmptyMessage(MSG_UPDATE_PRICES);
                }
            } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                Message msg = new Message();
                msg.what = MSG_TOUCH;
                msg.setData(argn);

                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 載入tick處理多筆資料
     */
    protected void loadTickData() {
        // Rebuilds dealRows from latestTickData's items, using tickItem's price text as code and
        // its volume text as name. Volume is parsed as a float and truncated, so "12.7" gives 12.
        // With no items, dealRows is kept and maxVolume stays -1.
        if (latestTickData == null) return;
        maxVolume = -1;
        if (latestTickData.items.size() > 0) {
            if (dealRows == null) {
                dealRows = Collections.synchronizedList(new ArrayList<QuoteSnapshot>());
            } else {
                dealRows.clear();
            }

            QuoteSnapshot quoteSnapshot;
            TickItem tickItem;
            int forCount = latestTickData.items.size();
            for (int i = 0; i < forCount; i++)
            {
                quoteSnapshot = new QuoteSnapshot();
                tickItem = latestTickData.items.get(i);

                quoteSnapshot.code = tickItem.priceText;
                quoteSnapshot.name = tickItem.volumeText;
                quoteSnapshot.price = Double.parseDouble(tickItem.price);
                quoteSnapshot.volume = (long) Float.parseFloat(tickItem.volume);

                dealRows.add(quoteSnapshot);
            }
            // The maximum comes from the parsed reply, not from these rows; updateDealVolume later
            // raises it to the largest merged row.
            maxVolume = latestTickData.maxVolume;
        }
    }

    /**
     * Parses open, high, low, previous close and the limits from stkItem (odd-lot fields in
     * odd-lot mode). Each parse is independent, and a failure sets that field to 0. dealPrice is
     * not set here. It also seeds dealVolume, prevDealVolume, startDay and combineVolume.
     */
    protected void updatePriceFields() {

        if (stkItem == null) return;

        try {
            if (isOddLot) {
                openPrice = Double.parseDouble(stkItem.oddIntraOpen);
            } else {
                openPrice = Double.parseDouble(stkItem.open);
            }
        } catch (Exception ex) {
            openPrice = 0;
        }
        try {
            if (isOddLot) {
                hiPrice = Double.parseDouble(stkItem.oddIntraHi);
            } else {
                hiPrice = Double.parseDouble(stkItem.hi);
            }
        } catch (Exception ex) {
            hiPrice = 0;
        }
        try {
            if (isOddLot) {
                lowPrice = Double.parseDouble(stkItem.oddIntraLow);
            } else {
                lowPrice = Double.parseDouble(stkItem.low);
            }
        } catch (Exception ex) {
            lowPrice = 0;
        }
        try {
            yClosePrice = Double.parseDouble(stkItem.yClose);
        } catch (Exception ex) {
            yClosePrice = 0;
        }
        try {
            upPrice = Double.parseDouble(stkItem.upPrice);
        } catch (Exception ex) {
            upPrice = 0;
        }
        try {
            downPrice = Double.parseDouble(stkItem.downPrice);
        } catch (Exception ex) {
            downPrice = 0;
        }
        if (isOddLot) {
            if (stkItem != null && stkItem.oddIntraVolume != null) {
                dealVolume = Integer.parseInt(stkItem.oddIntraVolume);
            }

            // prevDealVolume is seeded only while 0, so after the first call both volumes start
            // equal.
            if (prevDealVolume == 0)
                prevDealVolume = dealVolume;

            if (stkItem != null && stkItem.oddIntraStartDay != null) {
                startDay = stkItem.oddIntraStartDay;
                combineVolume = Double.parseDouble(startDay);
            }
        } else {
            // Here market "06" always multiplies by 1000, without reading unit.
            if (stkItem != null && stkItem.volume != null) {
                if (stkItem.marketType.equals("06"))
                    dealVolume = (int) (Double.parseDouble(stkItem.volume) * 1000.0);
                else
                    dealVolume = Integer.parseInt(stkItem.volume);
            }

            if (prevDealVolume == 0)
                prevDealVolume = dealVolume;

            // Resets combineVolume to the start-day value; refreshTicks replaces it once ticks
            // exist.
            if (stkItem != null && stkItem.startDay != null) {
                startDay = stkItem.startDay;
                combineVolume = Double.parseDouble(startDay);
            }
        }
    }

    /**
     * Merges tick rows newer than dealVolume into dealRows by price, advances dealVolume from
     * stkItem and raises maxVolume. It always ends by posting a list refresh, unless a row's index
     * 6 is "NO", which aborts before anything is merged.
     */
    protected void updateDealVolume() {
        if (tickData == null || tickData.rows == null) {
            return;
        }

        // 計算tickData中成交量大於目前dealVolume的筆數
        int dealIndex = 0;
        // Counts leading rows until the first one with four or fewer fields... no: the loop goes
        // on while a row is short (four or fewer fields) or its index 4 exceeds dealVolume. With
        // dealVolume 1000 and index 4 values 1200, 1150, 1000 it stops at the third, so dealIndex
        // is 2.
        for (int i = 0; i < tickData.rows.size()
                && (i >= tickData.rows.size() || tickData.rows.get(i).length <= 4 || Long.parseLong(tickData.rows.get(i)[4]) > dealVolume); i++) {
            dealIndex++;
        }

        if (dealIndex > 0) {
            if (!isOddLot)
                PriceFormatUtils.formatByMarket(stkItem.marketType, stkItem.deal);
            else
                PriceFormatUtils.formatByMarket(stkItem.marketType, stkItem.oddIntraDeal);

            // Column 0 holds the formatted price and column 1 the raw index 6 volume text for each
            // new row.
            String[][] tempStrs = new String[dealIndex][2];

            for (int i = 0; i < dealIndex; i++) {
                if (i <= tickData.rows.size() - 1) {
                    // convert double type to format type
                    tempStrs[i][0] = PriceFormatUtils.formatByMarket(stkItem.marketType, tickData.rows.get(i)[3]);

                    // retrive total volume of this price
                    tempStrs[i][1] = tickData.rows.get(i)[6];

                    // A "NO" volume aborts the merge, and then no list refresh is posted either.
                    if (tempStrs[i][1].equals("NO"))
                        return;
                    else
                        Double.parseDouble(tempStrs[i][1]);
                }
            }

            // dealVolume moves only after the new rows are counted, so the next update counts only
            // rows beyond it. Parse errors here are ignored and leave the old values.
            try {
                if (stkItem != null) {
                    if (isOddLot) {
                        if (stkItem.oddIntraVolume != null) {
                            if (stkItem.marketType.equals("06"))
                                dealVolume = (int) (Double.parseDouble(stkItem.oddIntraVolume) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                            else
                                dealVolume = Integer.parseInt(stkItem.oddIntraVolume);
                        }
                        startDay = stkItem.oddIntraStartDay;
                    } else if (stkItem.volume != null) {
                        if (stkItem.marketType.equals("06"))
                            dealVolume = (int) (Double.parseDouble(stkItem.volume) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                        else
                            dealVolume = Integer.parseInt(stkItem.volume);
                        startDay = stkItem.startDay;
                    }
                }
            } catch (Exception ex) {
            }

            // 合併最新的TickData與dealRows，產生表格所需的資料集合。
            if (dealRows == null) {

                // Reached only when dealRows is null: the first new row seeds the list and later
                // rows are merged or appended.
                dealRows = Collections.synchronizedList(new ArrayList<QuoteSnapshot>());

                QuoteSnapshot quoteSnapshot = new QuoteSnapshot();

                quoteSnapshot.code = PriceFormatUtils.formatByMarket(stkItem.marketType, tempStrs[0][0]);
                quoteSnapshot.name = tempStrs[0][1];
                quoteSnapshot.price = Double.parseDouble(tempStrs[0][0]);
                quoteSnapshot.volume = Long.parseLong(tempStrs[0][1]);

                dealRows.add(quoteSnapshot);

                for (int i = 1, size = tempStrs.length; i < size; i++) {
                    for (int j = 0, size2 = dealRows.size(); j < size2; j++) {
                        if (tempStrs[i][0] != null && Double.parseDouble(tempStrs[i][0]) == Double.parseDouble(dealRows.get(j).code)) {
                            long vol;

                            if (stkItem.marketType.equals("06"))
                                vol = (int) (Double.parseDouble(tempStrs[i][1]) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                            else
                                vol = Integer.parseInt(tempStrs[i][1]);

                            dealRows.get(j).volume += vol;
                            dealRows.get(j).name = Long.toString(dealRows.get(j).volume);

                            tempStrs[i][0] = "NO";
                            break;
                        }
                    }
                    addDealRow(tempStrs, i);
                }
            } else {
                // Holds the list lock for the whole merge so sortRows cannot swap rows halfway
                // through.
                synchronized (dealRows) {
                for (int i = 0, size = tempStrs.length; i < size; i++) {
                    for (int j = 0, size2 = dealRows.size(); j < size2; j++) {
                        // Exact double equality. For example, a new row at 50.0 with volume "3"
                        // raises an existing 50.0 row from 12 to 15 and sets its text to "15".
                        if (Double.parseDouble(tempStrs[i][0]) == dealRows.get(j).price) {
                            long vol;
                            if (stkItem.marketType.equals("06"))
                                vol = (int) (Double.parseDouble(tempStrs[i][1]) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit)));
                            else
                                vol = Integer.parseInt(tempStrs[i][1]);

                            if (j <= dealRows.size() - 1) {
                                dealRows.get(j).volume += vol;
                                dealRows.get(j).name = Long.toString(dealRows.get(j).volume);
                            }
                            else {

                                QuoteSnapshot q = new QuoteSnapshot();

                                q.volume = dealRows.get(j).volume;
                                q.volume += vol;

                                q.name = Long.toString(q.volume);

                                dealRows.add(q);
                            }

                            // Marking the price "NO" tells addDealRow to skip this row, since it
                            // was merged.
                            tempStrs[i][0] = "NO";
                            break;
                        }
                    }
                    addDealRow(tempStrs, i);
                }
                }
            }

            // maxVolume only grows here; only loadTickData resets it.
            for (int i = 0; i < dealRows.size(); i++) {
                if (maxVolume < dealRows.get(i).volume)
                    maxVolume = dealRows.get(i).volume;
            }
        }

        if (uiHandler.hasMessages(MSG_CLEAR)) {
            uiHandler.removeMessages(MSG_CLEAR);
        }

        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    // 將尚未合併的價位新增為一列
    protected void addDealRow(String[][] rows, int index) {
        // Appends a row for a price that matched no existing row, skipping null and "NO" prices.
        // For marketType "06" the volume is multiplied by unit (1000 when null) and truncated to
        // int, so "1.5" gives 1500. The volume text goes through formatAmount.
        String price = rows[index][0];
        if (price != null && !price.equals("NO")) {
            String volume;
            if (stkItem.marketType.equals("06")) {
                volume = String.valueOf((int) (Double.parseDouble(rows[index][1]) * (stkItem.unit == null ? 1000 : Integer.parseInt(stkItem.unit))));
            } else {
                volume = String.valueOf(Long.parseLong(rows[index][1]));
            }
            QuoteSnapshot quoteSnapshot = new QuoteSnapshot();
            quoteSnapshot.code = PriceFormatUtils.formatByMarket(stkItem.marketType, rows[index][0]);
            quoteSnapshot.name = PriceFormatUtils.formatAmount(activity, stkItem.marketType, volume);
            quoteSnapshot.price = Double.parseDouble(rows[index][0]);
            quoteSnapshot.volume = Long.parseLong(volume);
            dealRows.add(quoteSnapshot);
        }
    }

    // 交換相鄰兩列的內容
    protected void swapRows(int index) {
        // Swaps the four fields of two neighbouring rows instead of the objects, so any field
        // added to QuoteSnapshot must be swapped here too. An index with no following row does
        // nothing.
        if (dealRows.size() > 0) {
            int last = dealRows.size() - 1;
            int next = index + 1;
            if (last >= next) {
                QuoteSnapshot current = dealRows.get(index);
                QuoteSnapshot following = dealRows.get(next);
                String priceText = following.code;
                following.code = current.code;
                current.code = priceText;
                String volumeText = following.name;
                following.name = current.name;
                current.name = volumeText;
                double price = following.price;
                following.price = current.price;
                current.price = price;
                long volume = following.volume;
                following.volume = current.volume;
                current.volume = volume;
            }
        }
    }

    // 依sortOrder排序dealRows
    protected void sortRows() {
        // Bubble-sorts dealRows in place under its lock. Only strict comparisons swap, so equal
        // prices or volumes keep their order. If sorting throws, a dialog offers to clear all row
        // data and reload; cancelling leaves the rows as they are.
        if (this.dealRows.size() == 0) {
            return;
        }
        synchronized (this.dealRows) {
            try {
                if (sortOrder != SORT_PRICE_DESC && sortOrder != SORT_PRICE_ASC) {
                    for (int i = 0; i < this.dealRows.size() - 1; i++) {
                        for (int j = 0; j < this.dealRows.size() - i - 1; j++) {
                            QuoteSnapshot current = this.dealRows.get(j);
                            QuoteSnapshot next = this.dealRows.get(j + 1);
                            if (sortOrder == SORT_VOLUME_DESC && next.volume > current.volume) {
                                swapRows(j);
                            } else if (sortOrder == SORT_VOLUME_ASC && next.volume < current.volume) {
                                swapRows(j);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < this.dealRows.size() - 1; i++) {
                        for (int j = 0; j < this.dealRows.size() - i - 1; j++) {
                            QuoteSnapshot current = this.dealRows.get(j);
                            QuoteSnapshot next = this.dealRows.get(j + 1);
                            if (sortOrder == SORT_PRICE_DESC && next.price > current.price) {
                                swapRows(j);
                            } else if (sortOrder == SORT_PRICE_ASC && next.price < current.price) {
                                swapRows(j);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DialogHelper.createConfirmDialog(activity,
                        "\u8cc7\u6599\u8655\u7406\u7570\u5e38\uff0c\u662f\u5426\u91cd\u65b0\u6574\u7406\u756b\u9762\u8cc7\u6599?",
                        "\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming replaces dealRows and both tick holders, then loadStockData
                        // requests everything again.
                        dealRows = Collections.synchronizedList(new ArrayList<>());
                        latestTickData = new TickData();
                        tickData = new TickData();
                        loadStockData();
                    }
                }, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }, false, false).show();
            }
        }
    }

    /**
     * Handles a push of the main table. It keeps only tick rows whose index 4 exceeds dealVolume;
     * unparseable rows are skipped. It then copies the pushed item into stkItem and, once loaded,
     * prepends the rows, merges them and refreshes prices and ticks. Stopped screens and pushes
     * without ticks are ignored.
     */
    @Override
    public void showPair(STKItem mainTable, STKItem near) {
        boolean isTickExist = isOddLot ? mainTable.oddIntraTick != null : mainTable.tick != null;
        if (isStopped || !isTickExist) {
            return;
        }

        hasPushed = true;

        ArrayList<String[]> incrementTick = new ArrayList<>();
        if (!isOddLot ? !mainTable.tick.isEmpty() : !mainTable.oddIntraTick.isEmpty()) {
            for (int index = 0; index < (!isOddLot ? mainTable.tick.size() : mainTable.oddIntraTick.size()); index++) {
                try {
                    String[] tickRow = !isOddLot ? mainTable.tick.get(index) : mainTable.oddIntraTick.get(index);

                    if (Long.parseLong(tickRow[4]) > dealVolume) {
                        incrementTick.add(tickRow);
                    }
                } catch (Exception ex) {
                }
            }
        }

        // tickData.rows is replaced only when both exist, so updateDealVolume sees just the new
        // rows.
        if (tickData != null && tickData.rows != null) {
            tickData.rows = incrementTick;
        }

        // The copy must come before updateDealVolume, which moves dealVolume to the pushed total;
        // otherwise the same rows would count as new again.
        StockItemHelper.copy(stkItem, mainTable);

        if (hasLoaded) {
            // New rows go to the front, keeping tickRows newest first for refreshTicks.
            tickRows.addAll(0, incrementTick);

            updateDealVolume();

            uiHandler.sendEmptyMessage(MSG_UPDATE_PRICES);
            refreshTicks();
        }
    }

    /**
     * In classic mode, a different product code (or an unknown current code) drops every queued
     * message and queues MSG_CLEAR, which requestTickData can run early. It then replaces stkItem
     * with a copy of the push and updates each price present; missing fields keep their previous
     * values.
     */
    @Override
    public void showItem(STKItem stkItem_pushData) {
        // check is product changed? by trapping product code
        if (CommonInfo.stockIndex == 0) {
            if (stkItem != null && stkItem.code != null) {
                if (stkItem_pushData.code != null && !stkItem.code.equals(stkItem_pushData.code)) {
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.sendEmptyMessage(MSG_CLEAR);
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessage(MSG_CLEAR);
            }
        }

        StockItemHelper.copy(stkItem = new STKItem(), stkItem_pushData);

        // Items carrying an error leave all prices unchanged.
        if (stkItem == null || stkItem.error != null) {
            return;
        }

        if (isOddLot) {
            if (stkItem.oddIntraOpen != null)
                openPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraOpen));
            if (stkItem.oddIntraHi != null)
                hiPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraHi));
            if (stkItem.oddIntraLow != null)
                lowPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraLow));
            if (stkItem.oddIntraDeal != null)
                dealPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.oddIntraDeal));
            if (stkItem.yClose != null)
                yClosePrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.yClose));
            if (stkItem.upPrice != null)
                upPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.upPrice));
            if (stkItem.downPrice != null)
                downPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.downPrice));
        } else {
            if (stkItem.open != null)
                openPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.open));
            if (stkItem.hi != null)
                hiPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.hi));
            if (stkItem.low != null)
                lowPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.low));
            if (stkItem.deal != null)
                dealPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.deal));
            if (stkItem.yClose != null)
                yClosePrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.yClose));
            if (stkItem.upPrice != null)
                upPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.upPrice));
            if (stkItem.downPrice != null)
                downPrice = Double.parseDouble(AppConfigHelper.normalizeNumber(stkItem.downPrice));
        }
    }

    /**
     * A record count of zero on this stock's query service reloads the screen through showLoading.
     * On its push service, standalone screens subscribe again. Any other count just shows content.
     */
    @Override
    protected void onDataReceived(Record data) {
        if (data.count == 0) {
            PublishTelegram pubTelegram = PublishTelegram.getInstance();
            if (data.name.equals(pubTelegram.getExchangeServiceType(stkItem.code, true))) {
                showLoading();
            } else if (data.name.equals(pubTelegram.getExchangeServiceType(stkItem.code, false)) && !isComposite) {
                pubTelegram.sendStocksByList(pubTelegram.getExchangeServiceType(stkItem.code, false), stkItem.code);
            }
        } else {
            Message msg = new Message();
            msg.what = MSG_SHOW_CONTENT;
            uiHandler.sendMessage(msg);
        }
    }
}
