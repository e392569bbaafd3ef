/*
 * Lists the stocks a smart-screening strategy matched, one page at a time, then fills each row
 * with quotes and keeps the visible rows updated from pushed data. A load is posted as MSG_LOAD to
 * uiHandler, which calls requestStockPage, or requestSortedPage when fromOtherPage is set. Their
 * response listeners rebuild stockItems, positions and smartStatus, then post messages that
 * refresh the adapter, the page counter and the list height before calling requestQuotes.
 * queryCallback passes the quote batch to queryHandler and registers pushListener, whose updates
 * reach pushHandler. Every handler finds a row through positions, which maps a stock code to its
 * row index on the current page.
 */
package com.drateto.function.mtksmart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ChartLayout;
import com.drateto.variable.object.ScreenInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.hlistview.StickyScrollView;

import app.dialog.DialogHelper;
import app.finance.PacketDecoder;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Message2;
import app.net.NetworkManager;
import app.net.Listener;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.MessagePackRequests;
import app.telegram.QueryBuilder;
import app.telegram.QuoteUrl;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartHistoryFragment extends BaseStockFragment {

    /**
     * Log tag shared by the DEBUG-guarded log lines in the response paths.
     */
    private static String TAG = "h";
    /**
     * DEBUG is never assigned in this class, so it keeps its default false and the log calls it
     * guards do not run.
     */
    private static boolean DEBUG;
    /**
     * Maps each stock code to the kind char the server sent with it. Rows whose kind is 'A' are
     * placed first on a page and show productStatusIcon; a code that is missing reads back as char
     * 0.
     */
    private Bundle smartStatus;
    private LinearLayout totalLayout, deleteLayout;
    private CustomDialog pageDialog;
    private SmartFace smartFace;
    private int screenWidth, screenHeight, rowHeight;
    private View focusLine;
    private TextView titleName,titleNowPrice,titleSelfChoose;
    /**
     * Maps a stock code to its row index in stockItems on the current page. It is cleared on each
     * page change, because indices from the previous page would point the quote and push handlers
     * at the wrong rows. It is also saved and restored with the instance state.
     */
    private Bundle positions;
    /**
     * Created lazily by whichever of queryCallback or pushListener runs first. Each quote batch
     * refreshes it, and pushed payloads whose command carries "_C" are parsed against it.
     */
    private RDXParser.ItemCache itemCache;
    private PercentRelativeLayout bottomLayout;
    private String filterText = "";
    /**
     * otherPriceEnabled gates the other-price header click and is set by updateOtherPriceToggle.
     * While rangeMode is true, rows show otherPriceText in place of the range column and its
     * up/down icon, and the header shows the strategy's first extra column name.
     */
    private boolean hasResult = false, otherPriceEnabled = false, rangeMode = false;
    private View rootView;
    private RelativeLayout topConditionLayout,otherPriceLayout;
    private LinearLayout calculateLayout;
    /**
     * Built by buildConditionText and written into the saved state as a string.
     */
    private StringBuilder conditionText;
    private TextView totalText, stocksText, deleteTotalText, deleteCountText, deleteStocksText;
    private TextView stockCountText, titleOtherPrice;
    private TextView pageCountText;
    private StickyScrollView scrollView;
    private Button nextPageBtn, prePageBtn;
    private ListView listView;
    private StockListAdapter stockAdapter;
    private ArrayList<STKItem> stockItems;
    private ImageView haveOtherPriceBtn;
    /**
     * Codes of the current page in row order, which is the order requestQuotes asks for them. It
     * is null when a page came back empty, and requestQuotes then only dismisses the progress
     * indicator.
     */
    private String[] stockCodes;
    /**
     * Result of QuoteUrl.groupCodesByMarket; requestQuotes reads column 1 of its first five rows.
     */
    private String[][] queryCodes;
    /**
     * dateCode takes the response's market field. displayDate is built from characters 4–8 of the
     * response name, so a name such as "abcdefgh" becomes "ef/gh"; shorter names are shown as they
     * are.
     */
    private String dateCode = "", displayDate = "";
    /**
     * currentPage is zero-based and is sent to the server as the page number, while totalPages is
     * a count; the counter text shows currentPage + 1. matchCount and deleteCount are the totals
     * shown in the two bottom tabs.
     */
    private int matchCount = 0, currentPage = 0, totalPages = 1, deleteCount = 0;
    /**
     * ARGB colours: headerColor also fills even rows of the list, and accentColor is used for the
     * two count numbers.
     */
    private int headerColor = 0xff111416, lightTextColor = 0xffedeeee, accentColor = 0xffffb600;

    // Message constants
    private final int MSG_NEXT_PAGE = 1, MSG_PREV_PAGE = 2, MSG_LOAD = 3;
    /**
     * What values for uiHandler. MSG_LOAD carries its flags in the message Bundle and
     * MSG_TOGGLE_DELETE carries a Boolean in msg.obj; the others carry nothing.
     */
    private final int MSG_UPDATE_PAGE_TEXT = 4, MSG_REQUEST_STOCKS = 5;
    private final int MSG_UPDATE_CONDITION = 6, MSG_NOTIFY_ADAPTER = 7;
    private final int MSG_RESIZE_LIST = 8, MSG_SET_ADAPTER_ITEMS = 10, MSG_TOGGLE_DELETE = 11;

    /**
     * When true, every MSG_LOAD scrolls the view back to the top before requesting. It comes from
     * the activity result and survives in the saved state.
     */
    private boolean isOnChangeGroup;
    /**
     * Chooses requestSortedPage over requestStockPage, switches buildConditionText to the bullet
     * format, and lets updateOtherPriceToggle enable the other-price column.
     */
    private boolean fromOtherPage = false;
    /**
     * Parallel to stockItems: entry i holds the bounds array for row i, filled only by
     * requestSortedPage's response. Entries can be null for codes that came back without bounds.
     */
    private ArrayList<float[]> otherPrices;
    /**
     * Sent as the isD flag of every load. When it is true, requests ask for the other list, the
     * one counted by deleteCount, and the delete tab is drawn as the selected one.
     */
    private Boolean deleteMode = false;
    /**
     * Every request passes 4 - dateIndex as its first argument; it is read from the fragment
     * arguments or the saved state.
     */
    private int dateIndex = 0;
    /**
     * Receives the formatted date list from each page response; it may stay null, and then the
     * dates are not built.
     */
    private DateListener dateListener;

    /**
     * Callback for the list of dates that comes with a page response. The list is already reversed
     * from server order and formatted the same way as displayDate.
     */
    public interface DateListener {
        void onDates(ArrayList<String> dates);
    }

    /**
     * Each Handler here is built with the fragment, so it runs on the looper of the thread that
     * constructs it. Network callbacks and clicks hand UI work over by posting message ids to
     * uiHandler.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Moves forward only when a next page exists. positions is cleared before the
                // reload so pushes that still arrive for the old page's codes find no row.
                case MSG_NEXT_PAGE:
                    if ((currentPage + 1) < totalPages) {
                        currentPage++;
                        positions.clear();
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        sendLoadMessage(deleteMode);
                    }
                    break;

                // currentPage + 1 > 1 is simply currentPage > 0, so the first page never goes
                // back.
                case MSG_PREV_PAGE:
                    if ((currentPage + 1) > 1) {
                        currentPage--;
                        positions.clear();
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        sendLoadMessage(deleteMode);
                    }
                    break;

                // Reads the flags that sendLoadMessage packed into the Bundle; both default to
                // false if absent.
                case MSG_LOAD:
                    Bundle bundle = msg.getData();
                    boolean isChangeGroup = bundle.getBoolean("isChangeGroup", false);
                    boolean isD = bundle.getBoolean("isD", false);
                    // Only a group change resets the scroll; paging keeps the current scroll
                    // offset.
                    if (isChangeGroup) {
                        scrollView.setScrollY(0);
                    }
                    if (fromOtherPage) {
                        requestSortedPage(isD);
                    } else {

                        requestStockPage(isD);
                    }
                    break;

                // Redraws both counters and the page text, each fitted to a fraction of the screen
                // width, then updates the enabled state of the page buttons. For example,
                // currentPage 0 with totalPages 3 shows "1/3".
                case MSG_UPDATE_PAGE_TEXT:
                    int pageNum = currentPage + 1;
                    DisplayUtil.setTextFitWithColor(stockCountText, Integer.toString(matchCount),
                            (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), accentColor);
                    DisplayUtil.setTextFit(pageCountText, pageNum + "/" + totalPages,
                            (screenWidth / 5), DisplayUtil.dpToPx(activity, 12));
                    DisplayUtil.setTextFitWithColor(deleteCountText, Integer.toString(deleteCount),
                            (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), accentColor);
                    // The delete tab can be pressed only when the last response reported at least
                    // one deleted stock.
                    if (deleteCount == 0) {
                        deleteLayout.setEnabled(false);
                    } else {
                        deleteLayout.setEnabled(true);
                    }
                    updatePageButtons();
                    break;

                // Posted last by both page handlers, so the adapter and the list size are already
                // updated when the quote request is sent.
                case MSG_REQUEST_STOCKS:
                    requestQuotes();
                    break;

                // Rebuilds conditionText from the current smartFace and the loaded strategies.
                case MSG_UPDATE_CONDITION:
                    if (smartFace != null) {
                        buildConditionText();
                        String condition;
                        if (conditionText != null) {
                            if (conditionText.toString().endsWith("、")) {
                                condition = conditionText.toString()
                                        .substring(0, conditionText.toString().length() - 1);
                            } else {
                                condition = conditionText.toString();
                            }
                        }
                    }
                    break;

                // Used after rangeMode flips, so getView swaps the range and other-price columns
                // on every row.
                case MSG_NOTIFY_ADAPTER:
                    if (stockAdapter != null) {
                        stockAdapter.notifyDataSetChanged();
                    }
                    break;

                // Sizes the ListView to fit every row, because it sits inside a scroll view. The
                // height is rows × rowHeight plus a 1 dp divider between rows; for example, 3 rows
                // of 40 dp give 3 × 40 + 2 × 1 = 122 dp, and an empty page gives 0.
                case MSG_RESIZE_LIST:
                    if (stockItems != null) {
                        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        if (stockItems.size() > 0) {
                            tabParams.height = rowHeight * stockItems.size()
                                    + DisplayUtil.dpToPx(activity, 1) * (stockItems.size() - 1);
                        } else {
                            tabParams.height = rowHeight * stockItems.size();
                        }
                        listView.setLayoutParams(tabParams);
                    }
                    break;

                // The adapter keeps its own copy of the list, so every change to stockItems needs
                // another setItems before a refresh can show it.
                case MSG_SET_ADAPTER_ITEMS:
                    if (stockAdapter != null) {
                        stockAdapter.setItems(stockItems);
                    }
                    break;

                // Swaps the drawable and the flat colour between the total and delete tabs, so the
                // tab for the active list gets the shape_smart_level2 background.
                case MSG_TOGGLE_DELETE:
                    Boolean deleteActive = (Boolean) msg.obj;
                    if (deleteActive) {
                        totalLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                        deleteLayout.setBackgroundColor(0xff2c3235);
                    } else {
                        totalLayout.setBackgroundColor(0xff2c3235);
                        deleteLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Takes the batch that queryCallback parsed. Each known row is replaced whole (isItem false),
     * and then the adapter gets a fresh copy and redraws.
     */
    private Handler queryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            StockBatch stks = (StockBatch) msg.obj;
            if (stks != null) {
                for (STKItem item : stks.items) {
                    // A code missing from positions is skipped, since getInt's default of 0
                    // would overwrite row 0.
                    if (!positions.containsKey(item.code)) {
                        continue;
                    }
                    int pos = positions.getInt(item.code);
                    updateStockItem(pos, item, false);
                }
            }
            if (stockAdapter != null) {
                stockAdapter.setItems(stockItems);
                stockAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Takes pushes forwarded by pushListener, where msg.what is the row of the batch's first item
     * or -1. Rows are merged in place (isItem true) rather than replaced.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // pushListener sets hasResult just before posting here, so any message that gets this
            // far has the flag set.
            if (!hasResult) {
                return true;
            }
            int listPos = msg.what;
            StockBatch stks = (StockBatch) msg.obj;
            // A one-item batch uses the row computed by pushListener; larger batches look up each
            // code separately.
            if (stks.items.size() == 1) {
                STKItem item = stks.items.get(0);
                if (listPos >= 0) updateStockItem(listPos, item, true);
            } else {
                for (STKItem item : stks.items) {
                    // Codes that are not on the current page have no row and are skipped.
                    int pos = positions.getInt(item.code, -1);
                    if (pos >= 0) updateStockItem(pos, item, true);
                }
            }
            // As in queryHandler, the adapter needs a new copy of stockItems before it can show
            // the updated rows.
            if (stockAdapter != null) {
                stockAdapter.setItems(stockItems);
                stockAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Shows or hides the other-price column marker. It acts only for pages opened from the other
     * entry, and only when the strategy for smartFace.strategyIds is loaded. The column is enabled
     * when that strategy's first extra column name is non-empty.
     */
    private void updateOtherPriceToggle() {
        if (fromOtherPage) {
            if (SmartStrategyStore.strategies != null) {
                StockInfo2 stockInfo = SmartStrategyStore.strategies.get(smartFace.strategyIds);
                if (stockInfo != null) {
                    // Enabling gives the header a lighter background and shows the small marker;
                    // disabling returns it to black and hides the marker.
                    if (!stockInfo.extraColumns[0].equals("")) {
                        otherPriceEnabled= true;
                        titleOtherPrice.setBackgroundColor(0xff1a2125);
                        haveOtherPriceBtn.setVisibility(View.VISIBLE);
                    } else {
                        otherPriceEnabled= false;
                        titleOtherPrice.setBackgroundColor(0xff000000);
                        haveOtherPriceBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Runs when the quote query sent by requestQuotes is answered. A batch with at least one stock
     * is forwarded to queryHandler and refreshes itemCache. Then the same item list is subscribed
     * for pushes.
     */
    private Listener queryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse body) {
            ParserTelegram.ParserType type = ParserTelegram.ParserType.QUERY;
            StockBatch stks = ParserTelegram.parse(type,
                    AppConfigHelper.copyAll(body.rawData));
            // A batch with a totalCount of zero or less does nothing, so no push subscription is
            // made for it.
            if (stks.totalCount > 0) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = stks;
                queryHandler.sendMessage(msg);

                // Parses a copy of the raw bytes, and the cache is then refreshed from that parse
                // before any push is decoded against it.
                if (itemCache == null) {
                    itemCache = new RDXParser.ItemCache();
                }
                itemCache.refreshCache(stks);
                // Registers for pushes only while the fragment still has a view, and never twice;
                // onDestroyView removes it again.
                if (getView() != null && !NetworkManager.getInstance().containsPushListener(pushListener)) {
                    NetworkManager.getInstance().addPushListener(pushListener);
                }
                // The response's content string, the item list that was queried, becomes the push
                // URL, so the push covers the same codes as the quote query.
                String items = body.content;
                String pushUrl = QuoteUrl.buildPushUrl(items, null);
                PublishTelegram.getInstance().sendStockQuery(pushUrl, null, null);
            }
        }

        @Override
        public void onDisconnect() {
        }
    };

    /**
     * Receives pushed quote data. onNotice shows the notice type as an alert through functionHost.
     */
    private ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String action, String noticeType) {
            SmartHistoryFragment.this.functionHost.showAlert(activity, noticeType);
        }

        // Turns a pushed payload into a StockBatch and posts it to pushHandler with the first
        // item's row as msg.what.
        @Override
        public void onPayload(String cmd, String cmd2, byte[] receivedData) {
            if (itemCache == null) {
                itemCache = new RDXParser.ItemCache();
            }
            StockBatch stks;
            // indexOf must be greater than 0, so "_C" at the very start of cmd does not count. The
            // text after "_C" is the cache key; for example, "X_C12" gives "12", which is parsed
            // with cmd2 against itemCache.
            if (cmd.indexOf("_C") > 0) {
                String k = cmd.substring(cmd.indexOf("_C") + 2);
                byte[] cacheData = AppConfigHelper.copyAll(receivedData);
                stks = itemCache.parseCachedItems(k, cmd2, cacheData);
            } else {
                ParserTelegram.ParserType type = ParserTelegram.ParserType.QUERY;
                byte[] d = AppConfigHelper.copyAll(receivedData);
                stks = ParserTelegram.parse(type, d);
                STKItem item = stks.items.get(0);
                if (!positions.containsKey(item.code)) {
                    stks = null;
                }
            }
            // The cached path can return null, and then nothing is posted.
            if (stks != null) {
                if (DEBUG) Log.d(TAG, "stks.list.size() " + stks.items.size());
                hasResult = true;
                Message msg = new Message();
                STKItem item = stks.items.get(0);
                // -1 when the first code has no row, which pushHandler skips for a one-item batch.
                msg.what = positions.getInt(item.code, -1);
                msg.obj = stks;
                pushHandler.sendMessage(msg);
            }
        }
    };

    // Fragment lifecycle

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here are the same ones onCreate reads back. allCondition is stored only
        // when conditionText exists.
        outState.putParcelable("SaveItem", smartFace);
        outState.putBundle("Position", positions);
        outState.putBundle("SmartStatus", smartStatus);
        if (conditionText != null) {
            outState.putString("allCondition", conditionText.toString());
        }
        outState.putBoolean("otherPageClickBool", fromOtherPage);
        outState.putBoolean("isOnChangeGroup", isOnChangeGroup);
        outState.putInt("dateIndex", dateIndex);
    }

    /**
     * Set by the host so it receives each page response's date list.
     */
    public void setDateListener2(DateListener listener) {
        this.dateListener = listener;
    }

    /**
     * Handles only request code 10 with a result Intent, which brings a new strategy selection. It
     * updates the column toggle, the condition text and the other-price header, then reloads the
     * current page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Intent extras must hold a SmartFace under "SmartItem"; the other keys are optional.
        if (requestCode == 10 && data != null) {
            Bundle body = data.getExtras();
            smartFace = (SmartFace) body.getParcelable("SmartItem");
            // fromOtherPage changes only when the key is present, so a result without it keeps the
            // previous mode.
            if (body.containsKey("SMART_OTHER_PAGE_ENTER")) {
                fromOtherPage = body.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            }
            // Defaults to false, so any result without the key stops MSG_LOAD from scrolling to
            // the top.
            isOnChangeGroup = body.getBoolean("isOnChangeGroup", false);
            if (smartFace != null) {
                updateOtherPriceToggle();
            }
            // Called even when smartFace is null; in that case conditionText stays as it was.
            buildConditionText();

            // The header shows the strategy's first extra column name only while rangeMode is on;
            // otherwise it shows the configured text or its fallback.
            if (smartFace != null && SmartStrategyStore.strategies != null) {
                StockInfo2 stockInfo = SmartStrategyStore.strategies.get(smartFace.strategyIds);
                if (stockInfo != null) {
                    if (rangeMode == true) {
                        DisplayUtil.setTextFit(titleOtherPrice, stockInfo.extraColumns[0],
                                (screenWidth / 4), DisplayUtil.dpToPx(activity, 12));
                    } else {
                        DisplayUtil.setTextFit(titleOtherPrice,
                                layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                                (screenWidth / 4), DisplayUtil.dpToPx(activity, 12));
                    }
                } else {
                    DisplayUtil.setTextFit(titleOtherPrice,
                            layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                            (screenWidth / 4), DisplayUtil.dpToPx(activity, 12));
                }
            } else {
                DisplayUtil.setTextFit(titleOtherPrice,
                        layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                        (screenWidth / 4), DisplayUtil.dpToPx(activity, 12));
            }
            // Reloads in the current list mode. The MSG_LOAD handler then chooses the request type
            // from the possibly changed fromOtherPage.
            sendLoadMessage(deleteMode);
        }
    }

    /**
     * Loads the two property sets used for labels, restores or creates state, and measures the
     * screen. Everything later depends on it: onCreateView sizes its views from screenWidth,
     * screenHeight and rowHeight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // A first start takes dateIndex from the arguments and begins with empty positions and
        // smartStatus. Exceptions from this block are printed and not rethrown.
        if (savedInstanceState == null) {
            try {
                Bundle bundle = getArguments();
                dateIndex = bundle.getInt("dateIndex", 0);
                positions = new Bundle();
                smartStatus = new Bundle();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            // Restore mirrors the keys of onSaveInstanceState, so a new saved key must be added in
            // both places.
            smartFace = (SmartFace) savedInstanceState.getParcelable("SaveItem");
            positions = savedInstanceState.getBundle("Position");
            smartStatus = savedInstanceState.getBundle("SmartStatus");
            // conditionText is rebuilt by appending the saved string.
            conditionText = new StringBuilder();
            conditionText.append(savedInstanceState.getString("allCondition"));
            fromOtherPage = savedInstanceState.getBoolean("otherPageClickBool", false);
            isOnChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);
            dateIndex = savedInstanceState.getInt("dateIndex", 0);
        }

        // Screen size is read once; headers and rows are sized as fractions of it. rowHeight is 40
        // dp and is used for row height, icon sizes and the list-height sum.
        screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        rowHeight = DisplayUtil.dpToPx(activity, 40);
    }

    /**
     * Inflates the layout, sets up the header, tabs, pager and list, then marks the tab for the
     * current mode and starts the first load. The view lookups assume the layout holds every id
     * used here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        rootView = layoutInflater.inflate(LayoutRes.main_smart_group_history_layout, container, false);

        // Giving focus to the top block first keeps the focus on it as the list loads below.
        topConditionLayout = (RelativeLayout) rootView.findViewById(
                ViewIds.top_conditition_layout);
        if (topConditionLayout != null) {
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        // Builds conditionText before the views exist; buildConditionText does nothing while
        // smartFace is null.
        buildConditionText();

        totalLayout = (LinearLayout) rootView.findViewById(
                ViewIds.total_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(
                ViewIds.delete_layout);

        calculateLayout = (LinearLayout) rootView.findViewById(
                ViewIds.calculute_howmany_stock_layout);
        // The bottom tab strip uses the same dark colour as the even list rows.
        calculateLayout.setBackgroundColor(headerColor);

        totalText = (TextView) rootView.findViewById(
                ViewIds.txt_total);
        // Each tab label is fitted to one seventh of the screen width at 14 dp; the counts use
        // accentColor and the words use lightTextColor.
        DisplayUtil.setTextFitWithColor(totalText, "共",
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), lightTextColor);

        stockCountText = (TextView) rootView.findViewById(
                ViewIds.count_of_stocks);
        DisplayUtil.setTextFitWithColor(stockCountText, Integer.toString(matchCount),
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), accentColor);

        stocksText = (TextView) rootView.findViewById(
                ViewIds.txt_stocks);
        DisplayUtil.setTextFitWithColor(stocksText, "檔",
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), lightTextColor);

        deleteTotalText = (TextView) rootView.findViewById(
                ViewIds.delete_total);
        DisplayUtil.setTextFitWithColor(deleteTotalText, "汰除",
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), lightTextColor);

        deleteCountText = (TextView) rootView.findViewById(
                ViewIds.count_of_delete_stocks);
        DisplayUtil.setTextFitWithColor(deleteCountText, Integer.toString(deleteCount),
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), accentColor);

        deleteStocksText = (TextView) rootView.findViewById(
                ViewIds.txt_delete);
        DisplayUtil.setTextFitWithColor(deleteStocksText, "檔",
                (screenWidth / 7), DisplayUtil.dpToPx(activity, 14), lightTextColor);

        focusLine = rootView.findViewById(
                ViewIds.focusline_id);

        // Marks the sticky bar as the title row of the finance row layout.
        FinanceRowLayout bar = (FinanceRowLayout) rootView.findViewById(
                ViewIds.stick_bar_layout);
        bar.setIsTitle(true);

        titleName = (TextView) rootView.findViewById(
                ViewIds.title_column_name);
        titleName.setBackgroundColor(0xff000000);
        // Left padding is 3/10 of the row height, so 40 dp rows give 12 dp.
        titleName.setPadding(((rowHeight * 3) / 10), 0, 0, 0);
        DisplayUtil.setTextFit(titleName,
                layoutProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"),
                ((screenWidth * 3) / 10),
                DisplayUtil.dpToPx(activity, 12));

        titleNowPrice = (TextView) rootView.findViewById(
                ViewIds.title_column_nowprice);
        titleNowPrice.setBackgroundColor(0xff000000);
        DisplayUtil.setTextFit(titleNowPrice,
                layoutProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"),
                (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));

        titleOtherPrice = (TextView) rootView.findViewById(
                ViewIds.title_column_other_price);
        titleOtherPrice.setBackgroundColor(0xff000000);
        // Same header choice as in onActivityResult, made here so a recreated view shows the right
        // title.
        if (smartFace != null && SmartStrategyStore.strategies != null) {
            StockInfo2 stockInfo = SmartStrategyStore.strategies.get(smartFace.strategyIds);
            if (stockInfo != null) {
                if (rangeMode == true) {
                    DisplayUtil.setTextFit(titleOtherPrice, stockInfo.extraColumns[0],
                            (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
                } else {
                    DisplayUtil.setTextFit(titleOtherPrice,
                            layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                            (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
                }
            } else {
                DisplayUtil.setTextFit(titleOtherPrice,
                        layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                        (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
            }
        } else {
            DisplayUtil.setTextFit(titleOtherPrice,
                    layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                    (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
        }

        // The marker is fixed at 8 dp square before updateOtherPriceToggle decides whether it is
        // visible.
        otherPriceLayout = (RelativeLayout) rootView.findViewById(ViewIds.other_price_layout);
        haveOtherPriceBtn = (ImageView) rootView.findViewById(ViewIds.have_other_price_btn);
        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) haveOtherPriceBtn.getLayoutParams();
        imageLp.height = DisplayUtil.dpToPx(activity, 8);
        imageLp.width = DisplayUtil.dpToPx(activity, 8);
        haveOtherPriceBtn.setLayoutParams(imageLp);

        // Needs titleOtherPrice and haveOtherPriceBtn, so it runs only after both are found.
        updateOtherPriceToggle();

        // Tapping the other-price header toggles rangeMode when the column is enabled and the
        // strategy is loaded. It then retitles the header and redraws the rows.
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherPriceEnabled && SmartStrategyStore.strategies != null) {
                    String id = smartFace.strategyIds;
                    StockInfo2 stockInfo = SmartStrategyStore.strategies.get(id);
                    if (stockInfo != null) {
                        // Each tap flips the mode, and the header text follows the new value.
                        rangeMode = !rangeMode;
                        if (rangeMode == true) {
                            DisplayUtil.setTextFit(titleOtherPrice, stockInfo.extraColumns[0],
                                    (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
                        } else {
                            DisplayUtil.setTextFit(titleOtherPrice,
                                    layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                                    (screenWidth * 1) / 4, DisplayUtil.dpToPx(activity, 12));
                        }
                        // Rows read rangeMode in getView, so only a redraw is needed and no new
                        // data is fetched.
                        uiHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                    }
                }
            }
        });

        titleSelfChoose = (TextView) rootView.findViewById(
                ViewIds.title_column_selfchoose);
        titleSelfChoose.setBackgroundColor(0xff000000);
        DisplayUtil.setTextFit(titleSelfChoose,
                layoutProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"),
                screenWidth / 5,
                DisplayUtil.dpToPx(activity, 12));

        // The bottom bar takes 8% of the screen height; for example, a 2000 px screen gives 160
        // px.
        bottomLayout = (PercentRelativeLayout) rootView.findViewById(
                ViewIds.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(headerColor);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.height = (screenHeight * 8) / 100;

        // Starts disabled; MSG_UPDATE_PAGE_TEXT enables it once a response reports a non-zero
        // deleteCount.
        deleteLayout.setEnabled(false);

        // Switches to the delete list, starting from its first page, and recolours the tabs.
        // Pressing it while already in delete mode does nothing.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deleteMode) {
                    deleteMode = true;
                    currentPage = 0;
                    sendLoadMessage(deleteMode);
                    Message msg = new Message();
                    msg.what = MSG_TOGGLE_DELETE;
                    msg.obj = deleteMode;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        // The reverse of the delete tab: it returns to the full list at page 0, and does nothing
        // when already there.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    deleteMode = false;
                    currentPage = 0;
                    sendLoadMessage(deleteMode);
                    Message msg = new Message();
                    msg.what = MSG_TOGGLE_DELETE;
                    msg.obj = deleteMode;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        // Both page buttons only post messages; the bounds checks happen in uiHandler.
        nextPageBtn = (Button) rootView.findViewById(
                ViewIds.next_content_page);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(MSG_NEXT_PAGE);
            }
        });

        prePageBtn = (Button) rootView.findViewById(
                ViewIds.pre_content_page);
        prePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(MSG_PREV_PAGE);
            }
        });

        // Shows the page as a 1-based number over the total.
        pageCountText = (TextView) rootView.findViewById(
                ViewIds.now_page_count_txt);
        pageCountText.setBackgroundColor(0xff000000);
        DisplayUtil.setTextFit(pageCountText, (currentPage + 1) + "/" + totalPages,
                screenWidth / 5, DisplayUtil.dpToPx(activity, 12));

        // Opens a menu of page numbers, with currentPage marked. For example, totalPages 3 offers
        // "1", "2" and "3".
        pageCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalPages must not be negative here, or the array cannot be created.
                String[] items = new String[totalPages];
                for (int i = 0; i < totalPages; i++) {
                    items[i] = String.valueOf(i + 1);
                }
                Bundle config = new Bundle();
                config.putString("title",
                        layoutProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                config.putString("back",
                        layoutProperties.getProperty("CLOSE", ""));
                config.putStringArray("menu", items);

                // The chosen menu index is the zero-based page, so choosing "2" sets currentPage
                // to 1. positions is cleared as in the pager messages before the reload.
                pageDialog = DialogHelper.createMenuDialog(activity, config,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                pageDialog.dismiss();
                                currentPage = position;
                                positions.clear();
                                if (focusLine != null) {
                                    focusLine.setFocusable(true);
                                    focusLine.setFocusableInTouchMode(true);
                                    focusLine.requestFocus();
                                }
                                sendLoadMessage(deleteMode);
                            }
                        }, currentPage);
                pageDialog.show();
            }
        });

        // The adapter starts empty; MSG_SET_ADAPTER_ITEMS gives it rows once a page response
        // arrives.
        scrollView = (StickyScrollView) rootView.findViewById(
                ViewIds.smart_content_scrollview);
        listView = (ListView) rootView.findViewById(
                ViewIds.smart_detail_listview);
        stockAdapter = new StockListAdapter();
        listView.setAdapter(stockAdapter);

        // Opens stock details through the host with the whole page list and the tapped index, so
        // the detail screen can move between the page's stocks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                                    int position, long id) {
                Bundle mainBundle = new Bundle();
                mainBundle.putString("FunctionType", "EventManager");
                mainBundle.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                // Passes the fragment's live stockItems list and not the adapter's copy.
                config.putParcelableArrayList("ItemSet", stockItems);
                config.putInt("ItemPosition", position);
                mainBundle.putBundle("Config", config);
                functionHost.loadState(mainBundle);
            }
        });

        // Colours the tabs for the current deleteMode before the first load, so a recreated view
        // matches the mode.
        Message deleteMsg = new Message();
        deleteMsg.what = MSG_TOGGLE_DELETE;
        deleteMsg.obj = deleteMode;
        uiHandler.sendMessage(deleteMsg);
        // First load of the page; its response fills the list.
        sendLoadMessage(deleteMode);

        return rootView;
    }

    /**
     * Stops pushes when the view goes away: it unregisters pushListener and tells the server to
     * clear the push subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        stopPush();
    }

    /**
     * Sends the clear message with the type "P" through the shared PublishTelegram instance.
     */
    private void stopPush() {
        PublishTelegram.getInstance().sendClearMessage("P");
    }

    /**
     * Applies a page response from requestStockPage. It sets the counters, rebuilds stockItems
     * with rows whose kind is 'A' first, maps codes to rows, and rewrites stockCodes in row order.
     * Then it posts the refresh messages and the quote request. A null screenInfo leaves
     * everything unchanged and posts nothing.
     */
    private void handleStockPage(ScreenInfo screenInfo, int page, Boolean isD) {
        if (screenInfo == null) {
            return;
        }
        String stkItem = "";
        StringBuilder stockId = new StringBuilder();
        // Normal list: codes come from fields, each with a kind that is saved in smartStatus. The
        // delete list below uses options and relies on kinds already saved.
        if (!isD && screenInfo.fields != null) {
            // totalPages comes from fontSize, matchCount from maxLength and deleteCount from
            // align.
            totalPages = screenInfo.fontSize;
            if (screenInfo.name != null) {
                dateCode = screenInfo.market;
                // Names of 8 or more characters are shown as characters 4–6, a slash, then 6–8.
                if (screenInfo.name.length() >= 8) {
                    displayDate = screenInfo.name.substring(4, 6) + "/"
                            + screenInfo.name.substring(6, 8);
                } else {
                    displayDate = screenInfo.name;
                }
            }

            matchCount = screenInfo.maxLength;
            deleteCount = screenInfo.align;

            // A code that appears twice keeps the last kind sent for it.
            for (ScreenInfo.ScreenField f : screenInfo.fields) {
                stockId.append(f.label);
                stockId.append(",");
                if (smartStatus != null) {
                    smartStatus.putChar(f.label, f.kind);
                }
            }

            if (DEBUG) Log.d(TAG, " stockId " + stockId.toString());
            if (DEBUG) Log.d(TAG, " matchCount = " + matchCount + " page = " + page
                    + "  totalPage = " + totalPages);

            // An empty field list skips the row rebuild, so the previous stockItems and stockCodes
            // stay in place.
            if (!stockId.toString().isEmpty()) {
                if (stockId.toString().endsWith(",")) {
                    stkItem = stockId.toString().substring(0,
                            stockId.toString().length() - 1);
                } else {
                    stkItem = stockId.toString();
                }
                // The trailing comma is cut first, so split gives no empty last code.
                stockCodes = stkItem.split(",");

                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<STKItem>();
                }

                if (stockCodes != null) {
                    StringBuffer sbf = new StringBuffer();

                    // Two passes keep server order within each group. For example, codes a, b, c
                    // with kinds x, A, y give rows b, a, c.
                    for (int i = 0; i < stockCodes.length; i++) {
                        if (smartStatus != null
                                && smartStatus.getChar(stockCodes[i]) == 'A') {
                            STKItem e = new STKItem();
                            e.code = stockCodes[i];
                            if (stockItems != null) {
                                stockItems.add(e);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            sbf.append(stockCodes[i]);
                            sbf.append(",");
                        }
                    }

                    // The second pass takes every code whose kind is not 'A', including codes with
                    // no kind stored.
                    for (int i = 0; i < stockCodes.length; i++) {
                        if (smartStatus != null
                                && smartStatus.getChar(stockCodes[i]) != 'A') {
                            STKItem e = new STKItem();
                            e.code = stockCodes[i];
                            if (stockItems != null) {
                                stockItems.add(e);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            sbf.append(stockCodes[i]);
                            sbf.append(",");
                        }
                    }

                    // positions is filled from the final row order, so b→0, a→1, c→2 in the
                    // example above. Codes from an earlier page that are not on this page stay in
                    // the map unless it was cleared.
                    for (int i = 0; i < stockItems.size(); i++) {
                        if (positions != null) {
                            positions.putInt(stockItems.get(i).code, i);
                        }
                    }

                    // stockCodes now matches stockItems index by index, which is the order
                    // requestQuotes asks for.
                    stockCodes = sbf.toString().split(",");
                }
            }
        } else if (isD && screenInfo.options != null) {
            // The delete list updates totalPages and the date but keeps matchCount and deleteCount
            // from the last normal response.
            totalPages = screenInfo.fontSize;
            if (screenInfo.name != null) {
                dateCode = screenInfo.market;
                if (screenInfo.name.length() >= 8) {
                    displayDate = screenInfo.name.substring(4, 6) + "/"
                            + screenInfo.name.substring(6, 8);
                } else {
                    displayDate = screenInfo.name;
                }
            }

            // Options carry codes only, so rows are ordered by kinds that smartStatus already
            // holds.
            for (String myId : screenInfo.options) {
                stockId.append(myId);
                stockId.append(",");
            }

            if (DEBUG) Log.d(TAG, " stockId " + stockId.toString());
            if (DEBUG) Log.d(TAG, " matchCount = " + matchCount + " page = " + page
                    + "  totalPage = " + totalPages);

            if (!stockId.toString().isEmpty()) {
                if (stockId.toString().endsWith(",")) {
                    stkItem = stockId.toString().substring(0,
                            stockId.toString().length() - 1);
                } else {
                    stkItem = stockId.toString();
                }
                stockCodes = stkItem.split(",");

                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<STKItem>();
                }

                if (stockCodes != null) {
                    StringBuffer sbf = new StringBuffer();

                    for (int i = 0; i < stockCodes.length; i++) {
                        if (smartStatus != null
                                && smartStatus.getChar(stockCodes[i]) == 'A') {
                            STKItem e = new STKItem();
                            e.code = stockCodes[i];
                            if (stockItems != null) {
                                stockItems.add(e);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            sbf.append(stockCodes[i]);
                            sbf.append(",");
                        }
                    }

                    for (int i = 0; i < stockCodes.length; i++) {
                        if (smartStatus != null
                                && smartStatus.getChar(stockCodes[i]) != 'A') {
                            STKItem e = new STKItem();
                            e.code = stockCodes[i];
                            if (stockItems != null) {
                                stockItems.add(e);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            sbf.append(stockCodes[i]);
                            sbf.append(",");
                        }
                    }

                    for (int i = 0; i < stockItems.size(); i++) {
                        if (positions != null) {
                            positions.putInt(stockItems.get(i).code, i);
                        }
                    }

                    stockCodes = sbf.toString().split(",");
                }
            }
        } else {
            // Neither list is present: the page resets to 0 and the list is emptied. A null
            // stockCodes makes requestQuotes only dismiss the progress indicator.
            currentPage = 0;
            totalPages = screenInfo.fontSize;
            dateCode = screenInfo.market;
            // As in the other branches, a null name leaves displayDate as it was.
            if (screenInfo.name != null && screenInfo.name.length() >= 8) {
                displayDate = screenInfo.name.substring(4, 6) + "/"
                        + screenInfo.name.substring(6, 8);
            } else if (screenInfo.name != null) {
                displayDate = screenInfo.name;
            }
            deleteCount = screenInfo.align;
            matchCount = screenInfo.maxLength;

            if (stockItems != null) {
                stockItems.clear();
            } else {
                stockItems = new ArrayList<STKItem>();
            }

            stockCodes = null;
        }

        // Posted in this order and handled one after another: the adapter copy, the counters, the
        // list height, then the quote request.
        uiHandler.sendEmptyMessage(MSG_SET_ADAPTER_ITEMS);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PAGE_TEXT);
        uiHandler.sendEmptyMessage(MSG_RESIZE_LIST);
        uiHandler.sendEmptyMessage(MSG_REQUEST_STOCKS);
    }

    /**
     * Sends a page request for the strategy ids in smartFace and handles the reply with
     * handleStockPage. The reply type depends on isD, and the normal reply also carries the date
     * list. It does nothing when smartFace is null or has no ids.
     */
    private void requestStockPage(Boolean isD) {
        Listener reporter = null;
        if (smartFace != null && !smartFace.strategyIds.equals("")) {
            // strategyIds must be comma-separated integers; any other entry throws
            // NumberFormatException here.
            String[] str_id = smartFace.strategyIds.split(",");
            int intId[] = new int[str_id.length];
            for (int j = 0; j < str_id.length; j++) {
                intId[j] = Integer.parseInt(str_id[j]);
            }
            // The page is captured now, so the reply is tagged with the page that was asked for
            // even if currentPage changes before it arrives.
            int page = currentPage;

            // The delete list is a status request whose reply is decoded with its flag data. The
            // normal list is a query whose reply is decoded with its entries.
            if (isD) {
                reporter = new Listener() {
                    @Override
                    public void onMessage(TelegramResponse received) {
                        ScreenInfo screenInfo = PacketDecoder
                                .decodeSymbolInfoWithFlag(received.rawData);
                        handleStockPage(screenInfo, page, isD);
                    }

                    @Override
                    public void onDisconnect() {
                    }
                };
                Message2.Request message = MessagePackRequests.packOrderStatus(4 - dateIndex, intId, page, 50);
                PublishTelegram.getInstance().sendSmartRequest(message, reporter);
            } else {
                reporter = new Listener() {
                    @Override
                    public void onMessage(TelegramResponse received) {
                        ScreenInfo screenInfo = PacketDecoder
                                .decodeSymbolInfoWithEntries(received.rawData);
                        // Dates are reported only when the reply has entries and a listener is
                        // set. The page itself is handled either way.
                        if (screenInfo != null && screenInfo.items != null && dateListener != null) {
                            ArrayList<String> dates = new ArrayList<String>();
                            // The entries are walked from last to first, so the listener gets them
                            // in reverse order, each formatted like displayDate.
                            for (int ii = screenInfo.items.size() - 1; ii >= 0; ii--) {
                                String str;
                                if (screenInfo.items.get(ii).length() >= 8) {
                                    str = screenInfo.items.get(ii).substring(4, 6) + "/"
                                            + screenInfo.items.get(ii).substring(6, 8);
                                } else {
                                    str = screenInfo.items.get(ii);
                                }
                                dates.add(str);
                            }
                            dateListener.onDates(dates);
                        }
                        handleStockPage(screenInfo, page, isD);
                    }

                    @Override
                    public void onDisconnect() {
                    }
                };
                Message2.Request message = MessagePackRequests.packOrderQuery(4 - dateIndex, intId, page, 50);
                PublishTelegram.getInstance().sendSmartRequest(message, reporter);
            }
        }
    }

    /**
     * Asks for quotes on the current page's codes. It concatenates column 1 of the first five
     * market groups that groupCodesByMarket returns into one query and sends it with
     * queryCallback.
     */
    private void requestQuotes() {
        if (stockCodes != null) {
            // groupCodesByMarket must return at least five rows, each with a column 1.
            queryCodes = QuoteUrl.groupCodesByMarket(stockCodes);
            String query = queryCodes[0][1] + queryCodes[1][1]
                    + queryCodes[2][1] + queryCodes[3][1]
                    + queryCodes[4][1];
            String url = QueryBuilder.getInstance().buildDefaultStockQuery(query);
            PublishTelegram.getInstance().sendStockQuery("S", url, queryCallback);
        } else {
            // An empty page has nothing to quote, so the loading indicator is just closed.
            functionHost.dismissProgress();
        }
    }

    /**
     * Rebuilds conditionText from every loaded strategy listed in smartFace.strategyIds, skipping
     * ids that are not loaded. It does nothing without smartFace or loaded strategies.
     */
    private void buildConditionText() {
        if (smartFace != null && SmartStrategyStore.strategies != null) {
            String[] savedItem = smartFace.strategyIds.split(",");
            conditionText = new StringBuilder();
            for (int i = 0; i < savedItem.length; i++) {
                StockInfo2 stockInfo = SmartStrategyStore.strategies.get(savedItem[i]);
                if (stockInfo != null) {
                    // Bullet format: each description begins with "● " and every "&&" becomes a
                    // new line and a bullet, so "p&&q" gives "● p\n●q".
                    if (fromOtherPage) {
                        conditionText.append("● ").append(stockInfo.description.replaceAll("&&", "\n●"));
                    } else {
                        // Names are joined with a trailing "、", which the MSG_UPDATE_CONDITION
                        // case trims off.
                        conditionText.append(stockInfo.name).append("、");
                    }
                }
            }
        }
    }

    /**
     * Sets each page button's drawable and enabled state from currentPage and totalPages. It does
     * nothing before onCreateView has found both buttons.
     */
    private void updatePageButtons() {
        if (nextPageBtn != null && prePageBtn != null) {
            // A single page disables both buttons. The first page of several enables only next,
            // the last page enables only previous, and any middle page enables both.
            if (currentPage == 0 && totalPages == 1) {
                prePageBtn.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                nextPageBtn.setEnabled(false);
            } else if (currentPage == 0) {
                prePageBtn.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(DrawableRes.smart_next_page_selector);
            } else if (currentPage == (totalPages - 1)) {
                prePageBtn.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                prePageBtn.setEnabled(true);
                nextPageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
            } else {
                prePageBtn.setEnabled(true);
                prePageBtn.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(DrawableRes.smart_next_page_selector);
            }
        }
    }

    /**
     * Every load goes through uiHandler, which carries the group-change flag and the list mode in
     * the message Bundle.
     */
    private void sendLoadMessage(Boolean isD) {
        Message msg = new Message();
        msg.what = MSG_LOAD;
        Bundle data = new Bundle();
        data.putBoolean("isChangeGroup", isOnChangeGroup);
        data.putBoolean("isD", isD);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    /**
     * Writes a quote into row position of stockItems. isItem true merges src into the existing
     * item, as for pushes; false replaces the item, as for a full query. If the row is on screen,
     * the affected cells are redrawn. Any exception, such as a position past the end, is printed
     * and ignored.
     */
    private void updateStockItem(int position, STKItem src, boolean isItem) {
        try {
            STKItem replace;
            // A row is on screen when its index lies between the first visible position and that
            // plus the child count.
            if (position >= listView.getFirstVisiblePosition()
                    && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                // Child views are indexed from the first visible row, so row 12 with row 10 first
                // on screen is child 2.
                final int visiblePosition = position - listView.getFirstVisiblePosition();
                StockRowHolder holder = (StockRowHolder) listView.getChildAt(visiblePosition).getTag();
                replace = stockItems.get(position);
                // The up/down flag and range are computed on src before it is merged or stored.
                StockItemHelper.calculateUpDnFlagAndRange(src);
                if (isItem) {
                    StockItemHelper.updateItem(replace, src);
                    stockItems.set(position, replace);
                } else {
                    stockItems.set(position, src);
                }
                // Recycled row views can hold another row; the tags set by getView show which row
                // a view shows now, so only matching views are redrawn.
                if (((Integer) holder.nameText.getTag()).intValue() == position
                        && ((Integer) holder.nameSub1Text.getTag()).intValue() == position
                        && ((Integer) holder.nameSub2Text.getTag()).intValue() == position) {
                    holder.nameText.setSTKItem(replace);
                    holder.nameText.invalidate();
                }
                if (((Integer) holder.nowPriceText.getTag()).intValue() == position) {
                    holder.nowPriceText.setSTKItem(replace);
                    holder.nowPriceText.invalidate();
                }
                if (((Integer) holder.rangeText.getTag()).intValue() == position) {
                    holder.rangeText.setSTKItem(replace);
                    holder.rangeText.invalidate();
                }
            } else {
                // Off-screen rows only update the list, and getView draws them from the adapter
                // copy when they scroll in.
                replace = stockItems.get(position);
                StockItemHelper.calculateUpDnFlagAndRange(src);
                if (isItem) {
                    StockItemHelper.updateItem(replace, src);
                    stockItems.set(position, replace);
                } else {
                    stockItems.set(position, src);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Draws one row per STKItem from its own copy of the list. Rows show name, price, range or the
     * other price, an up/down arrow, a status icon, and flash lights for pushed deals.
     */
    private class StockListAdapter extends BaseAdapter {

        /**
         * Replaced only by setItems, which copies the list, so later changes to stockItems do not
         * reach the adapter until it is called again.
         */
        ArrayList<STKItem> items;

        /**
         * Text and icon sizes are computed once per adapter from dp values.
         */
        float textSize = DisplayUtil.dpToPx(activity, 16);
        int iconSize = DisplayUtil.dpToPx(activity, 25);
        int otherPriceTextSize = DisplayUtil.dpToPx(activity, 16);

        /**
         * Expects a non-null list; the copy means the caller's list can change without affecting
         * the rows until the next call.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = new ArrayList<STKItem>(items);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Returns null for any index outside the copy, and getView then returns the row unfilled.
         */
        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row, fills it from item position, and tags its views with position
         * for updateStockItem.
         */
        @Override
        @SuppressLint("RtlHardcoded")
        public View getView(int position, View convertView, ViewGroup parent) {
            StockRowHolder holder;
            View itemView = convertView;

            // New rows are inflated once, sized and cached in a StockRowHolder stored as the
            // view's tag; recycled rows reuse it.
            if (itemView == null) {
                holder = new StockRowHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                itemView = inflater.inflate(LayoutRes.smart_content_adapter_layout, parent, false);

                // The description holds the position at inflation time and is not updated when the
                // view is recycled.
                itemView.setContentDescription("smartposition" + position);

                // Each row is exactly rowHeight tall, which is what the MSG_RESIZE_LIST height sum
                // assumes.
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameText = (DratetoTextView) itemView.findViewById(ViewIds.text_name);
                holder.nameText.setKeys("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(textSize);
                ViewGroup.MarginLayoutParams tablp = (ViewGroup.MarginLayoutParams) holder.nameText.getLayoutParams();
                tablp.leftMargin = rowHeight / 4;
                holder.nameText.setLayoutParams(tablp);

                holder.nameSub1Text = (TextView) itemView.findViewById(ViewIds.text_name_sub_1);
                holder.nameSub2Text = (TextView) itemView.findViewById(ViewIds.text_name_sub_2);

                holder.nowPriceText = (DratetoTextView) itemView.findViewById(ViewIds.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(textSize);

                holder.upDownIcon = (UpDownImage) itemView.findViewById(ViewIds.smart_range_status_icon);

                holder.rangeText = (DratetoTextView) itemView.findViewById(ViewIds.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(textSize);

                holder.otherPriceText = (TextView) itemView.findViewById(ViewIds.adapter_otherprice_textview);

                holder.otherPriceText.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);

                holder.selfChooseIcon = (ImageView) itemView.findViewById(ViewIds.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.selfChooseIcon
                        .getLayoutParams();
                params.width = iconSize;
                params.height = iconSize;
                holder.selfChooseIcon.setLayoutParams(params);

                holder.productStatusIcon = (ImageView) itemView.findViewById(ViewIds.product_status_img);
                RelativeLayout.LayoutParams imageLp = (android.widget.RelativeLayout.LayoutParams) holder.productStatusIcon
                        .getLayoutParams();
                imageLp.height = rowHeight / 2;
                imageLp.width = rowHeight / 2;
                holder.productStatusIcon.setLayoutParams(imageLp);

                RelativeLayout.LayoutParams imageLp1 = (android.widget.RelativeLayout.LayoutParams) holder.upDownIcon
                        .getLayoutParams();
                imageLp1.height = rowHeight * 5 / 12;
                imageLp1.width = rowHeight * 5 / 12;
                holder.upDownIcon.setLayoutParams(imageLp1);

                holder.dealLight = itemView.findViewById(ViewIds.light_deal);
                holder.updnLight = itemView.findViewById(ViewIds.light_updn);

                itemView.setTag(holder);
            } else {
                // Recycled rows reuse the holder that was set as the tag when the row was
                // inflated.
                holder = (StockRowHolder) itemView.getTag();
            }

            STKItem item = (STKItem) getItem(position);
            if (item == null) {
                return itemView;
            }

            // Rows alternate background, with headerColor on even indices.
            if (position % 2 == 0) {
                itemView.setBackgroundColor(headerColor);
            } else {
                itemView.setBackgroundColor(0xff171b1e);
            }

            // rangeMode swaps the range text and arrow for the other-price text on every row.
            if (rangeMode == true) {
                holder.rangeText.setVisibility(View.GONE);
                holder.upDownIcon.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.upDownIcon.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            // Set only from the item's pushFlag further down.
            boolean dealPushed = false, updnPushed = false;

            if (items != null && position < items.size()) {

                // Codes containing ".US" show the code instead of the name.
                if (item.code != null && item.code.contains(".US")) {
                    holder.nameText.setStkItemKey("CODE");
                } else {
                    holder.nameText.setKeys("NAME", "Portfolio");
                }
                holder.nameText.setSTKItem(item);
                holder.nameText.invalidate();

                holder.nowPriceText.setStkItemKey("DEAL");
                holder.nowPriceText.setSTKItem(item);
                holder.nowPriceText.invalidate();

                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(item);
                holder.rangeText.invalidate();

                // Without a deal the arrow is hidden: removed in range mode, only made invisible
                // otherwise so the columns keep their place.
                if (item.deal == null) {
                    if (rangeMode == true) {
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (rangeMode == true) { //幅度
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.VISIBLE);
                    }
                    // compareStrings(yClose, deal) gives 1 when the deal is higher, so yClose "10"
                    // with deal "10.5" gives UP, and "9.5" gives DOWN.
                    if (compareStrings(item.yClose, item.deal) == 1) {
                        holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (compareStrings(item.yClose, item.deal) == -1) {
                        holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else if (item.deal.equals("--") || item.deal.equals("0")
                            || item.deal.equals("-")) {
                        // Placeholder deals such as "--" or "0" compare as 0, so this branch hides
                        // the arrow in normal mode; in range mode it is already gone.
                        if (rangeMode == true) { //幅度
                        } else {
                            holder.upDownIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    }
                    holder.upDownIcon.invalidate();
                }
                // otherPrices is indexed by row, with one bounds array per code (null if it has
                // none).
                if (otherPrices != null && otherPrices.size() > 0 &&
                        otherPrices.get(position) != null) {
                    // Shows the first value of the row's bounds array in white, fitted to a fifth
                    // of the screen width.
                    DisplayUtil.setTextFitWithColor(holder.otherPriceText, String.valueOf(otherPrices.get(position)[0]),
                            (screenWidth / 5), otherPriceTextSize, 0xffffffff);
                }
                // The status icon shows only for codes whose kind is 'A', which are also the first
                // rows of the page.
                if (smartStatus != null) {
                    if (items != null && items.size() > 0) {
                        if (smartStatus.getChar(item.code) == 'A') {
                            holder.productStatusIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.productStatusIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.productStatusIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The listener is set again on each bind, so it reads the item at the position the row
            // shows now.
            holder.selfChooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items != null && position < items.size() && items.get(position) != null) {
                        PopupHelper.showDetailPopup(activity, functionHost, configBundle, items.get(position), true);
                    }
                }
            });

            // Both lights start hidden, so a recycled row never keeps the flash of its previous
            // item.
            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updnLight.setVisibility(View.INVISIBLE);

            // A pushed deal flashes both the deal and the up/down light
            if (items.get(position).pushFlag != null
                    && items.get(position).pushFlag.containsKey("DEAL")) {
                // The push flags are removed once they are seen, so the flash plays once per push
                // and not on every redraw.
                items.get(position).pushFlag.remove("DEAL");
                items.get(position).pushFlag.remove("RANGE");
                dealPushed = true;
                updnPushed = true;
            }

            // Each light is shown and faded out by the push fade animation.
            if (dealPushed) {
                StockAppUtils.hideViewWithAnimation(requireContext(), holder.dealLight,
                        AnimIds.push_fade_in_out);
            }

            if (updnPushed) {
                StockAppUtils.hideViewWithAnimation(requireContext(), holder.updnLight,
                        AnimIds.push_fade_in_out);
            }

            // These tags are what updateStockItem compares before redrawing a cell, and they must
            // be set on every bind.
            holder.nameText.setTag(position);
            holder.nameSub1Text.setTag(position);
            holder.nameSub2Text.setTag(position);
            holder.nowPriceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.otherPriceText.setTag(position);
            holder.dealLight.setTag(position);
            holder.updnLight.setTag(position);

            return itemView;
        }
    }

    /**
     * View references of one row, cached as the row view's tag.
     */
    private class StockRowHolder {
        DratetoTextView nameText;
        TextView nameSub1Text;
        TextView nameSub2Text;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        UpDownImage upDownIcon;
        TextView otherPriceText;
        ImageView selfChooseIcon;
        ImageView productStatusIcon;
        View dealLight;
        View updnLight;
    }

    /**
     * Returns 1 when second is greater, -1 when first is greater, and 0 when they are equal or
     * second is zero. For example, (10, 10.5) gives 1 and (10, 0) gives 0.
     */
    public int compareValues(double first, double second) {
        if (second == 0) {
            return 0;
        }
        if (first > second) {
            return -1;
        }
        if (first < second) {
            return 1;
        }
        return 0;
    }

    /**
     * Parses both strings as doubles and compares them with compareValues. A side that fails to
     * parse counts as 0, so a deal of "--" gives 0. Either side being null also gives 0.
     */
    public int compareStrings(String left, String right) {
        if (left != null && right != null) {
            double first = 0;
            double second = 0;
            try {
                first = Double.parseDouble(left);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                second = Double.parseDouble(right);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return compareValues(first, second);
        }
        return compareValues(0, 0);
    }

    /**
     * Sends the page request used when the page was opened from the other entry. Its reply carries
     * a bounds array per code for the other-price column. It builds the page like handleStockPage
     * and also fills otherPrices in row order.
     */
    private void requestSortedPage(Boolean isD) {

        // Does nothing when smartFace is null.
        if (smartFace != null) {
            String stock_id = smartFace.strategyIds;
            // strategyIds must hold a single integer, with one trailing comma allowed; a list of
            // several ids throws NumberFormatException at the parse below.
            if (stock_id.endsWith(",")) {
                stock_id = smartFace.strategyIds.substring(0, stock_id.length() - 1);
            }

            // The id is sent as one int, not as an array as in requestStockPage.
            int id = Integer.parseInt(stock_id);
            int page = currentPage;
            // The list mode is sent as the char 'D' for the delete list or a space for the normal
            // list.
            int fdir = isD ? (int) 'D' : (int) ' ';

            Listener submitAction = new Listener() {
                @Override
                public void onMessage(TelegramResponse received) {
                    ChartLayout symbolInfo = PacketDecoder
                            .decodePriceBook(received.rawData);
                    StringBuffer sbf = new StringBuffer();
                    // Reset at the start of every reply, so a null reply or a reply without cells
                    // leaves it empty.
                    otherPrices = new ArrayList<float[]>();
                    // Keeps the bounds by code until the rows are reordered. A code that appears
                    // twice keeps its last bounds.
                    HashMap<String, float[]> boundsByCode = new HashMap<String, float[]>();
                    // Dates are sent to the listener before the null check on the reply, and only
                    // when the reply has lines and a listener is set.
                    if (symbolInfo != null && symbolInfo.lines != null
                            && dateListener != null) {
                        ArrayList<String> dates = new ArrayList<String>();
                        for (int ii = symbolInfo.lines.size() - 1; ii >= 0; ii--) {
                            String str;
                            if (symbolInfo.lines.get(ii).length() >= 8) {
                                str = symbolInfo.lines.get(ii).substring(4, 6) + "/"
                                        + symbolInfo.lines.get(ii).substring(6, 8);
                            } else {
                                str = symbolInfo.lines.get(ii);
                            }
                            dates.add(str);
                        }
                        dateListener.onDates(dates);
                    }
                    // A null reply posts nothing, so the list, the counters and the quotes keep
                    // their previous state.
                    if (symbolInfo == null) {
                        return;
                    }
                    // totalPages comes from marginLeft, deleteCount from padding, and matchCount
                    // from marginTop.
                    if (symbolInfo.cells != null){
                        totalPages = symbolInfo.marginLeft;
                        // Only the normal list updates matchCount, so the total tab keeps its
                        // count while the delete list is shown.
                        if ((char)fdir != 'D') {
                            matchCount = symbolInfo.marginTop;
                        }
                        deleteCount = symbolInfo.padding;
                        ArrayList<ChartLayout.LayoutItem> cells = symbolInfo.cells;
                        for (ChartLayout.LayoutItem layoutItem : cells) {
                            sbf.append(layoutItem.text);
                            sbf.append(",");
                            if (smartStatus != null) {
                                smartStatus.putChar(layoutItem.text, layoutItem.kind);
                            }
                            // The kind is saved in smartStatus first, so the 'A'-first ordering
                            // below can read it.
                            boundsByCode.put(layoutItem.text, layoutItem.bounds);
                        }

                        String stkItem;
                        if (sbf.toString().endsWith(",")) {
                            stkItem = sbf.toString().substring(0,
                                    sbf.toString().length() - 1);
                        } else {
                            stkItem = sbf.toString();
                        }
                        // The trailing comma is cut first, so split gives no empty last code.
                        stockCodes = stkItem.split(",");

                        if (stockItems != null) {
                            stockItems.clear();
                        } else {
                            stockItems = new ArrayList<STKItem>();
                        }
                        // Same two-pass order as handleStockPage: rows of kind 'A' first, then the
                        // rest, each group in reply order.
                        if (stockCodes != null) {
                            sbf = new StringBuffer();
                            for (int i = 0; i < stockCodes.length; i++) {
                                if (smartStatus != null
                                        && smartStatus.getChar(stockCodes[i]) == 'A') {
                                    STKItem e = new STKItem();
                                    e.code = stockCodes[i];
                                    if (stockItems != null) {
                                        stockItems.add(e);
                                    } else {
                                        stockItems = new ArrayList<STKItem>();
                                    }
                                    sbf.append(stockCodes[i]);
                                    sbf.append(",");
                                }
                            }

                            for (int i = 0; i < stockCodes.length; i++) {
                                if (smartStatus != null
                                        && smartStatus.getChar(stockCodes[i]) != 'A') {
                                    STKItem e = new STKItem();
                                    e.code = stockCodes[i];
                                    if (stockItems != null) {
                                        stockItems.add(e);
                                    } else {
                                        stockItems = new ArrayList<STKItem>();
                                    }
                                    sbf.append(stockCodes[i]);
                                    sbf.append(",");
                                }
                            }

                            // Fills positions and otherPrices in the same loop, so otherPrices
                            // index i belongs to stockItems row i, which getView relies on.
                            for (int i = 0; i < stockItems.size(); i++) {
                                if (positions != null) {
                                    positions.putInt(stockItems.get(i).code, i);
                                }
                                // A code with no bounds adds null, and getView leaves that row's
                                // other-price text unset.
                                otherPrices.add(boundsByCode.get(stockItems.get(i).code));
                            }

                            // stockCodes is rewritten in row order for requestQuotes.
                            stockCodes = sbf.toString().split(",");
                        }
                    } else {
                        // A reply without cells empties the page and resets to page 0. matchCount
                        // follows the same mode rule as above.
                        currentPage = 0;
                        totalPages = symbolInfo.marginLeft;
                        deleteCount = symbolInfo.padding;
                        if((char)fdir != 'D') {
                            matchCount = symbolInfo.marginTop;
                        }
                        if (stockItems != null) {
                            stockItems.clear();
                        } else {
                            stockItems = new ArrayList<STKItem>();
                        }
                        stockCodes = null;
                    }
                    // Posted in the same order as in handleStockPage, so the quote request comes
                    // after the list is refreshed and resized.
                    uiHandler.sendEmptyMessage(MSG_SET_ADAPTER_ITEMS);
                    uiHandler.sendEmptyMessage(MSG_UPDATE_PAGE_TEXT);
                    uiHandler.sendEmptyMessage(MSG_RESIZE_LIST);
                    uiHandler.sendEmptyMessage(MSG_REQUEST_STOCKS);
                }

                @Override
                public void onDisconnect() {
                }
            };

            // Asks for page currentPage with the mode char; the reply comes back to submitAction.
            Message2.Request data = MessagePackRequests.packOrderRequest(4 - dateIndex, id,
                    (char) fdir, page, 50);
            PublishTelegram.getInstance().sendSmartRequest(data, submitAction);
        }
    }
}
