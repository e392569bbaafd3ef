/*
 * Shows one page of stocks picked by screening strategies, keeps their quotes live, and lets the
 * user page through results and switch between two result sets. A reload goes through uiHandler:
 * msgReload sends a page request (requestGroupPage when fromOtherPage is set, otherwise
 * requestStockPage), and the response fills stockItems with placeholder rows ordered status 'A'
 * first, records code-to-row indices in positions, and queues the header, list-size and
 * quote-query steps. queryStockDetails then asks for quotes per service-type group, passes each
 * batch to quoteHandler and subscribes to pushes, which arrive through pushListener and are
 * applied by pushHandler. StockAdapter draws from its own copy of stockItems, so every change is
 * followed by setItems and a data-set notification. onDestroyView removes the listener and the
 * subscriptions.
 */
package com.drateto.function.mtksmart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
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
import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ScreenInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.object.TableLayout2;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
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
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.MessagePackRequests;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartGroupFragment extends BaseStockFragment {
    /**
     * Debug lines in the response handlers are written under this tag, and only while debugLog is
     * true.
     */
    private static String logTag = "g";
    private static boolean debugLog = false;
    private ListView listView;
    private StockAdapter adapter;
    /**
     * Created on the first push payload and then reused to parse every command that carries a
     * sequence key.
     */
    private RDXParser.ItemCache itemCache;
    private ArrayList<STKItem> stockItems;
    /**
     * Maps each stock code on the current page to its row index in stockItems. Quote and push
     * handlers use it to find a row, and a lookup result of -1 means the code has no row. Entries
     * are overwritten by each response and removed only when the page or the result set changes.
     */
    private Bundle positions;
    private int screenWidth;
    /**
     * Row height in pixels (40dp), used for list rows, the computed list height, the title indent
     * and the row icon sizes.
     */
    private int itemHeight;
    /**
     * Holds one status character per stock code, filled from the page responses. Rows with 'A' are
     * sorted first and show the status icon. Bundle.getChar returns 0 for a code that was never
     * stored, and 0 counts as not 'A'.
     */
    private Bundle smartStatus;
    /**
     * Set from the result of a launched screen and passed on to the history screen. When it is
     * true, every reload first scrolls the page back to the top.
     */
    private boolean isOnChangeGroup;
    /**
     * A comma-terminated list of the codes whose push subscriptions were opened by
     * queryStockDetails, such as "X,Y,". publishSelectedCodes sends a clear message for each of
     * them.
     */
    private String selectedCodes = "";
    /**
     * pushHandler ignores every message until this is set. It is set when a quote query succeeds
     * and again by each accepted push payload.
     */
    private boolean pushPending = false;
    private TextView updateTimeText;
    private TextView updateDateText;
    private CustomDialog pageDialog;
    private TextView deleteCountText;
    private int screenHeight;
    private TextView totalText;
    private SmartFace smartFace;
    private TextView stockCountText;
    private TextView stocksText;
    private TextView deleteTotalText;
    private TextView deleteText;
    /**
     * Blocks repeated refresh taps until msgResetClick clears it after a response or a disconnect.
     */
    private boolean refreshing;
    private TextView titleProduct;
    private TextView titleNowPrice;
    private TextView titleOtherPrice;
    private TextView titleSelfChoose;
    private TextView pageCountText;
    /**
     * All three handlers are bound to the looper of the thread that constructs the fragment.
     * uiHandler runs the numbered UI steps, quoteHandler applies query batches, and pushHandler
     * applies push batches.
     */
    private Handler uiHandler;
    private Handler quoteHandler;
    private Handler pushHandler;
    /**
     * Holds one float array per row from the group page response, indexed by row position. getView
     * shows element 0 of the row's array in the other-price column.
     */
    private ArrayList<float[]> rangeValues;
    /**
     * True when the current strategy defines a non-empty first other-price name. Only then does
     * tapping the column header toggle showOtherPrice.
     */
    private boolean hasOtherPrice = false;
    private RelativeLayout topConditionLayout;
    private RelativeLayout leftImageLayout;
    private ImageView strategyImage;
    private TextView conditionTextView;
    private LinearLayout howManyLayout;
    private LinearLayout totalLayout;
    private LinearLayout deleteLayout;
    private LinearLayout refreshLayout;
    private View rootView;
    private View focusLine;
    private RelativeLayout otherPriceLayout;
    private ImageView haveOtherPriceButton;
    private boolean showOtherPrice = false;
    private PercentRelativeLayout bottomLayout;
    private Button prePageButton;
    private Button nextPageButton;
    private Button overdayButton;
    /**
     * Chooses the request path and the condition style. True sends requestGroupPage with a single
     * strategy id and shows the strategy image and a detailed condition list. False sends
     * requestStockPage and lists the condition names instead.
     */
    private boolean fromOtherPage = false;
    /**
     * Zero-based index of the page shown. The header displays pageIndex + 1 over totalPages, and
     * every request asks for pages of 50 entries.
     */
    private int pageIndex = 0;
    private ResponseHandler pushListener;
    private int totalPages = 1;
    private String updateTime = "";
    private String updateDate = "";
    private int matchCount = 0;
    private int deleteCount = 0;
    /**
     * Codes of the current page in row order, read by queryStockDetails. It is null after an empty
     * response, so no quotes are requested then.
     */
    private String[] stockIds;
    /**
     * Result of mergeStocksByServiceType. For each group, element 0 is the code passed to
     * getCodeServiceType and element 1 is the code list sent in the query.
     */
    private String[][] codePairs;
    /**
     * Message codes understood by uiHandler. quoteHandler and pushHandler are separate handlers,
     * so pushHandler can carry a row index in msg.what without clashing with these values.
     */
    private final int msgNextPage = 1;
    private final int msgPrevPage = 2;
    private final int msgReload = 3;
    private final int msgUpdateHeader = 4;
    private final int msgUpdateButtons = 5;
    private final int msgUpdateCondition = 6;
    private final int msgNotifyAdapter = 7;
    private final int msgResizeList = 8;
    private final int msgAdapterReload = 10;
    private final int msgToggleGroup = 11;
    private final int msgResetClick = 12;

    /**
     * Selects which result set is requested: false for the total set, true for the set behind
     * deleteLayout. It is passed to the requests as isD, and group page requests map it to mode
     * 'D' or a space.
     */
    private Boolean groupMode = false;
    private StickyScrollView scrollView;
    /**
     * ARGB colours for the panel background (also used for even rows), normal text, and the count
     * figures.
     */
    private int colorBackground = 0xff111416;
    private int colorText = 0xffedeeee;
    private int colorCount = 0xffffb600;

    public SmartGroupFragment() {
        // Callbacks and click listeners post numbered messages here, and each case performs one UI
        // step on the handler's looper thread. Unknown codes return false so that Handler falls
        // back to its own handleMessage.
        uiHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgNextPage:
                            // Advances only when another page exists, so pageIndex 2 with
                            // totalPages 3 stays put. Clearing positions means quote and push
                            // batches for the old page's codes find no row until the new response
                            // refills the map.
                            if (pageIndex + 1 < totalPages) {
                                pageIndex++;
                                positions.clear();
                                if (focusLine != null) {
                                    focusLine.setFocusable(true);
                                    focusLine.setFocusableInTouchMode(true);
                                    focusLine.requestFocus();
                                }
                                requestReload(groupMode);
                            }
                            return true;
                        case msgPrevPage:
                            // pageIndex + 1 > 1 is the same test as pageIndex > 0, so the page
                            // never goes below zero.
                            if (pageIndex + 1 > 1) {
                                pageIndex--;
                                positions.clear();
                                if (focusLine != null) {
                                    focusLine.setFocusable(true);
                                    focusLine.setFocusableInTouchMode(true);
                                    focusLine.requestFocus();
                                }
                                requestReload(groupMode);
                            }
                            return true;
                        case msgReload:
                            // isChangeGroup scrolls the page to the top before anything else, and
                            // isD carries groupMode. fromOtherPage, not groupMode, decides which
                            // request is sent.
                            Bundle arg = msg.getData();
                            boolean isChangeGroup = arg.getBoolean("isChangeGroup", false);
                            boolean isD = arg.getBoolean("isD", false);
                            if (isChangeGroup) {
                                scrollView.setScrollY(0);
                            }
                            if (fromOtherPage) {
                                requestGroupPage(isD);
                            } else {
                                requestStockPage(isD);
                            }
                            return true;
                        case msgUpdateHeader:
                            // now is the one-based page number, so pageIndex 1 with totalPages 4
                            // shows "2/4". Each text is fitted into a fraction of the screen
                            // width: one seventh for the counts, one fifth for the time, the date
                            // and the page text.
                            int now = pageIndex + 1;
                            DisplayUtil.setFitTextWithColor(
                                stockCountText,
                                Integer.toString(matchCount),
                                screenWidth / 7,
                                DisplayUtil.dpToPx(activity, 14),
                                colorCount
                            );
                            DisplayUtil.setFitTextWithColor(updateTimeText, updateTime, screenWidth / 5, DisplayUtil.dpToPx(activity, 8), colorText);
                            DisplayUtil.setFitTextWithColor(updateDateText, updateDate, screenWidth / 5, DisplayUtil.dpToPx(activity, 8), colorText);
                            DisplayUtil.setFitText(pageCountText, now + "/" + totalPages, screenWidth / 5, DisplayUtil.dpToPx(activity, 12));
                            DisplayUtil.setFitTextWithColor(
                                deleteCountText,
                                Integer.toString(deleteCount),
                                screenWidth / 7,
                                DisplayUtil.dpToPx(activity, 14),
                                colorCount
                            );
                            // deleteLayout can be tapped only when the last response reported a
                            // non-zero deleteCount, so the second result set cannot be opened
                            // while it is empty.
                            if (deleteCount == 0) {
                                deleteLayout.setEnabled(false);
                            } else {
                                deleteLayout.setEnabled(true);
                            }
                            // The header step also refreshes the strategy image and the paging
                            // buttons, because both read fields set by the same response.
                            updateStrategyImage();
                            updatePageButtons();
                            return true;
                        case msgUpdateButtons:
                            // This step is queued after the adapter and header steps, so quotes
                            // are requested for the stockIds the response has just set.
                            queryStockDetails();
                            return true;
                        case msgUpdateCondition:
                            if (smartFace != null) {
                                buildConditionText();
                                // Strips one trailing separator left by buildConditionText, so
                                // names A and B built as "A<sep>B<sep>" are shown as "A<sep>B". A
                                // null conditionText shows an empty string.
                                String allCondition =
                                    conditionText != null
                                        ? (conditionText.toString().endsWith("\u3001")
                                                ? conditionText
                                                    .toString()
                                                    .substring(0, conditionText.toString().length() - 1)
                                                : conditionText.toString())
                                        : "";
                                conditionTextView.setText(allCondition);
                            }
                            return true;
                        case msgNotifyAdapter:
                            if (adapter != null) adapter.notifyDataSetChanged();
                            return true;
                        case msgResizeList:
                            // Sizes the list to show every row at once: the row height times the
                            // row count, plus 1dp between each pair of neighbouring rows. At 3 px
                            // per dp, itemHeight is 120 px, and 5 rows give 5*120 + 3*4 = 612 px.
                            // An empty list gets height 0.
                            if (stockItems != null) {
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
                                if (stockItems.size() > 0) {
                                    lp.height =
                                        (itemHeight * stockItems.size()) +
                                        DisplayUtil.dpToPx(activity, 1) *
                                        (stockItems.size() - 1);
                                } else {
                                    lp.height = itemHeight * stockItems.size();
                                }
                                listView.setLayoutParams(lp);
                            }
                            return true;
                        case msgAdapterReload:
                            // Gives the adapter a fresh copy of stockItems. Until this runs, the
                            // adapter keeps drawing its previous copy.
                            if (adapter != null) {
                                adapter.setItems(stockItems);
                            }
                            return true;
                        case msgToggleGroup:
                            // msg.obj is the new groupMode. True gives totalLayout the drawable
                            // background and deleteLayout the flat colour, and false does the
                            // reverse.
                            boolean isTotalClick = (Boolean) msg.obj;
                            if (isTotalClick) {
                                totalLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                                deleteLayout.setBackgroundColor(0xff2c3235);
                            } else {
                                totalLayout.setBackgroundColor(0xff2c3235);
                                deleteLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                            }
                            return true;
                        case msgResetClick:
                            // Re-enables the refresh button. Every request path sends this 300 ms
                            // after a response or disconnect, and also when there is nothing to
                            // request.
                            if (refreshLayout != null) {
                                refreshLayout.setClickable(true);
                            }
                            refreshing = false;
                            return true;
                        default:
                            return false;
                    }
                }
            }
        );
        quoteHandler =
            new Handler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Applies a query batch: each item replaces the placeholder at its row,
                        // found through positions. The adapter then receives a new copy of
                        // stockItems and redraws.
                        StockBatch stks = (StockBatch) msg.obj;
                        for (STKItem item : stks.items) {
                            // Codes that are not on the current page have no row and are skipped.
                            int itemIndex = positions.getInt(item.code, -1);
                            if (itemIndex >= 0) updateListItem(itemIndex, item, false);
                        }
                        if (adapter != null) {
                            adapter.setItems(stockItems);
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }
            );

        pushListener =
            new ResponseHandler() {
                @Override
                public void onNotice(String cmd, String msg) {
                    functionHost.showAlert(activity, msg);
                }

                @Override
                public void onPayload(String cmd, String ip, byte[] payload) {
                    // The cache is created on the first payload. A command with "_C" after its
                    // first character is parsed through the cache, keyed by the text that follows,
                    // so "Q_C12" uses "12". Any other command is parsed as a push telegram and
                    // dropped when its first item's code has no row on this page.
                    if (itemCache == null) itemCache = new RDXParser.ItemCache();
                    StockBatch stks = null;
                    if (cmd.indexOf("_C") > 0) {
                        String seqNo = cmd.substring(cmd.indexOf("_C") + 2);
                        stks = itemCache.parseCachedItems(seqNo, ip, AppConfigHelper.copyAll(payload));
                    } else {
                        stks = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(payload));
                        ArrayList<STKItem> items = stks.items;
                        STKItem cur = items.get(0);
                        if (!positions.containsKey(cur.code)) stks = null;
                    }
                    if (stks != null) {
                        if (debugLog) Log.d(logTag, "stks.list.size() " + stks.items.size());
                        // msg.what carries the row of the first item for pushHandler. For
                        // cache-parsed batches that code may have no row, which gives -1, and
                        // pushHandler then skips a single-item batch. Setting pushPending lets
                        // pushHandler accept the message.
                        int itemIndex = 0;
                        pushPending = true;
                        Message msg = new Message();
                        ArrayList<STKItem> items = stks.items;
                        itemIndex = positions.getInt(items.get(0).code, -1);
                        msg.what = itemIndex;
                        msg.obj = stks;
                        pushHandler.sendMessage(msg);
                    }
                }
            };

        pushHandler =
            new Handler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Nothing is applied until pushPending is set. A single-item batch uses
                        // the row index sent in msg.what, while a larger batch looks up each code
                        // again. Pushes are merged into the existing row item through
                        // StockItemHelper.updateItem instead of replacing it.
                        if (!pushPending) {
                            return true;
                        }
                        int itemIndex = msg.what;
                        StockBatch stks = (StockBatch) msg.obj;
                        if (stks.items.size() == 1) {
                            STKItem item = stks.items.get(0);
                            if (itemIndex >= 0) updateListItem(itemIndex, item, true);
                        } else {
                            for (STKItem item : stks.items) {
                                itemIndex = positions.getInt(item.code, -1);
                                if (itemIndex >= 0) updateListItem(itemIndex, item, true);
                            }
                        }
                        if (adapter != null) {
                            adapter.setItems(stockItems);
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }
            );
    }

    /**
     * Only runs for fromOtherPage screens, where strategyIds as a whole is the key into
     * SmartStrategyStore.strategies. A non-empty first other-price name enables the toggle,
     * colours the header cell and shows the small indicator; an empty name hides them again.
     * Nothing changes when the store or the entry is missing.
     */
    private void updateHaveOtherPrice() {
        if (fromOtherPage) {
            if (SmartStrategyStore.strategies != null) {
                StockInfo2 info = SmartStrategyStore.strategies.get(smartFace.strategyIds);
                if (info != null) {
                    if (!info.otherPriceNames[0].equals("")) {
                        hasOtherPrice = true;
                        titleOtherPrice.setBackgroundColor(0xff1a2125);
                        haveOtherPriceButton.setVisibility(View.VISIBLE);
                    } else {
                        hasOtherPrice = false;
                        titleOtherPrice.setBackgroundColor(0xff000000);
                        haveOtherPriceButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * For fromOtherPage screens, shows the left image panel when the strategy's displayType equals
     * the fixed marker string, and loads the drawable id stored for that strategy in
     * strategyImages. Any other displayType hides the panel.
     */
    private void updateStrategyImage() {
        if (fromOtherPage) {
            if (SmartStrategyStore.strategies != null) {
                String strategyId = smartFace.strategyIds;
                StockInfo2 info = SmartStrategyStore.strategies.get(strategyId);
                if (info != null) {
                    if (info.displayType.equals("\u5716")) {
                        leftImageLayout.setVisibility(View.VISIBLE);
                        if (SmartStrategyStore.strategyImages != null) {
                            int imageId = SmartStrategyStore.strategyImages.get(strategyId);
                            strategyImage.setImageDrawable(activity.getResources().getDrawable(imageId));
                        }
                    } else {
                        leftImageLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Splits selectedCodes on commas and sends a clear message for the service type of each
     * non-empty code. String.split drops the trailing empty piece, so "X,Y," yields two messages.
     */
    private void publishSelectedCodes() {
        if (selectedCodes != null) {
            String[] symbols = selectedCodes.split(",");
            for (int i = 0; i < symbols.length; i++) {
                if (symbols[i].length() > 0) {
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    publishTelegram.sendClearMessage(publishTelegram.getCodeServiceType(symbols[i], false));
                }
            }
        }
    }

    /**
     * Writes one changed item into stockItems at itemIndex. A push is merged into the existing
     * item, which is then stored again; a query result replaces the item outright.
     * calculateUpDnFlagAndRange runs on the incoming item first in both cases. Any exception, such
     * as an itemIndex past the end of stockItems after a reload shrank it, is printed and ignored.
     */
    private void updateListItem(int itemIndex, STKItem change, boolean isPush) {
        try {
            // When the row is on screen, its view is child number itemIndex minus
            // firstVisiblePosition. With first visible row 4 and itemIndex 6, that is child 2.
            if (itemIndex >= listView.getFirstVisiblePosition() && itemIndex < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                View view = listView.getChildAt(itemIndex - listView.getFirstVisiblePosition());
                ViewHolder holder = (ViewHolder) view.getTag();
                STKItem old = stockItems.get(itemIndex);
                StockItemHelper.calculateUpDnFlagAndRange(change);
                if (isPush) {
                    StockItemHelper.updateItem(old, change);
                    stockItems.set(itemIndex, old);
                } else {
                    stockItems.set(itemIndex, change);
                }

                // The tags set in getView hold the position each widget was last bound to. A
                // widget is redrawn only while it still shows itemIndex, so a recycled view that
                // now shows another row is left alone.
                if (
                    (int) holder.nameText.getTag() == itemIndex && (int) holder.nameSubText1.getTag() == itemIndex && (int) holder.nameSubText2.getTag() == itemIndex
                ) {
                    holder.nameText.setSTKItem(old);
                    holder.nameText.invalidate();
                }
                if ((int) holder.priceText.getTag() == itemIndex) {
                    holder.priceText.setSTKItem(old);
                    holder.priceText.invalidate();
                }
                if ((int) holder.rangeText.getTag() == itemIndex) {
                    holder.rangeText.setSTKItem(old);
                    holder.rangeText.invalidate();
                }
            } else {
                // Rows that are off screen only get their data updated. They are drawn from it
                // once the caller refreshes the adapter and the row scrolls into view.
                STKItem old = stockItems.get(itemIndex);
                StockItemHelper.calculateUpDnFlagAndRange(change);
                if (isPush) {
                    StockItemHelper.updateItem(old, change);
                    stockItems.set(itemIndex, old);
                } else {
                    stockItems.set(itemIndex, change);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a page for every strategy id in smartFace.strategyIds, a comma-separated list of
     * integers; Integer.parseInt throws on any piece that is not a number. isD chooses
     * packSubscribe with decodeSymbolInfo, and otherwise packSubscribeList with
     * decodeSymbolInfoWithNames. Every path, including a null smartFace or an empty id list, ends
     * with msgResetClick after 300 ms.
     */
    private void requestStockPage(Boolean isD) {
        if (smartFace != null) {
            if (!smartFace.strategyIds.equals("")) {
                String symbolId = smartFace.strategyIds;
                String[] idstring = symbolId.split(",");
                int[] ids = new int[idstring.length];
                for (int i = 0; i < idstring.length; i++) {
                    ids[i] = Integer.parseInt(idstring[i]);
                }
                // The page number is copied into a local so the callback can pass it to
                // applyQueryResult with the response.
                int page = pageIndex;
                if (isD) {
                    PublishTelegram.getInstance()
                        .sendSmartRequest(
                            MessagePackRequests.packSubscribe(ids, page, 50),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    ScreenInfo info = PacketDecoder.decodeSymbolInfo(response.rawData);
                                    applyQueryResult(info, page, isD);
                                    uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                                }

                                @Override
                                public void onDisconnect() {
                                    uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                                }
                            }
                        );
                } else {
                    PublishTelegram.getInstance()
                        .sendSmartRequest(
                            MessagePackRequests.packSubscribeList(ids, page, 50),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    ScreenInfo info = PacketDecoder.decodeSymbolInfoWithNames(response.rawData);
                                    applyQueryResult(info, page, isD);
                                    uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                                }

                                @Override
                                public void onDisconnect() {
                                    uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                                }
                            }
                        );
                }
            } else {
                uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
        }
    }

    /**
     * Turns a decoded page into placeholder rows. The first branch handles the total set (isD
     * false, fields present), the second handles the other set (isD true, options present), and
     * the last handles an empty answer for either. Each filled branch sets totalPages and the
     * header time and date, collects the codes, orders them, records their rows in positions and
     * leaves stockIds in row order.
     */
    private void applyQueryResult(ScreenInfo tmpInfo, int page, Boolean isD) {
        StringBuilder stockIdBuilder = new StringBuilder();
        if (!isD && tmpInfo.fields != null) {
            ScreenInfo info = tmpInfo;
            totalPages = info.fontSize;
            if (info.name != null) {
                // The date shown is characters 4-5 and 6-7 of name joined by a slash, so
                // "12345678" gives "56/78". Names shorter than 8 characters are shown unchanged.
                if (info.name.length() >= 8) {
                    updateDate = info.name.substring(4, 6) + "/" + info.name.substring(6, 8);
                } else {
                    updateDate = info.name;
                }
                updateTime = info.market;
            }
            matchCount = info.maxLength;
            deleteCount = info.align;
            // Each field supplies a code (label) and its status (kind). The status is stored both
            // for sorting and for the row's status icon.
            for (ScreenInfo.ScreenField field : info.fields) {
                stockIdBuilder.append(field.label).append(",");
                if (smartStatus != null) {
                    smartStatus.putChar(field.label, field.kind);
                }
            }
            if (debugLog) Log.d(logTag, " stockId " + stockIdBuilder.toString());
            if (debugLog) Log.d(logTag, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPages);
            // The trailing comma is removed before splitting, so "X,Y,Z," becomes the codes X, Y
            // and Z.
            if (!stockIdBuilder.toString().isEmpty()) {
                if (stockIdBuilder.toString().endsWith(",")) {
                    stockIds =
                        stockIdBuilder
                            .toString()
                            .substring(0, stockIdBuilder.toString().length() - 1)
                            .split(",");
                } else {
                    stockIds = stockIdBuilder.toString().split(",");
                }
                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<STKItem>();
                }
                if (stockIds != null) {
                    // Items with status 'A' are listed first
                    StringBuffer aIds = new StringBuffer();
                    // Two passes keep the server order within each group: status 'A' codes first,
                    // then all the others. With codes X,Y,Z and only Y marked 'A', the rows become
                    // Y,X,Z, and positions maps Y to 0, X to 1 and Z to 2. When smartStatus is
                    // null, neither pass adds a row.
                    for (int i = 0; i < stockIds.length; i++) {
                        if (smartStatus != null && smartStatus.getChar(stockIds[i]) == 'A') {
                            STKItem item = new STKItem();
                            item.code = stockIds[i];
                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            aIds.append(stockIds[i]).append(",");
                        }
                    }

                    for (int i2 = 0; i2 < stockIds.length; i2++) {
                        if (smartStatus != null && smartStatus.getChar(stockIds[i2]) != 'A') {
                            STKItem item = new STKItem();
                            item.code = stockIds[i2];
                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            aIds.append(stockIds[i2]).append(",");
                        }
                    }

                    for (int j = 0; j < stockItems.size(); j++) {
                        if (positions != null) {
                            positions.putInt(stockItems.get(j).code, j);
                        }
                    }
                    // stockIds is rebuilt in the sorted order, so the quote query sends codes in
                    // row order.
                    stockIds = aIds.toString().split(",");
                }
            }
        } else if (isD && tmpInfo.options != null) {
            // Here only the codes come from options, and no status is stored. The sort therefore
            // uses statuses recorded by earlier responses, and matchCount and deleteCount keep
            // their previous values.
            ScreenInfo info = tmpInfo;
            totalPages = info.fontSize;
            if (info.name != null) {
                updateTime = info.market;
                if (info.name.length() >= 8) {
                    updateDate = info.name.substring(4, 6) + "/" + info.name.substring(6, 8);
                } else {
                    updateDate = info.name;
                }
            }
            for (String option : info.options) {
                stockIdBuilder.append(option).append(",");
            }
            if (debugLog) Log.d(logTag, " stockId " + stockIdBuilder.toString());
            if (debugLog) Log.d(logTag, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPages);
            if (!stockIdBuilder.toString().isEmpty()) {
                if (stockIdBuilder.toString().endsWith(",")) {
                    stockIds =
                        stockIdBuilder
                            .toString()
                            .substring(0, stockIdBuilder.toString().length() - 1)
                            .split(",");
                } else {
                    stockIds = stockIdBuilder.toString().split(",");
                }
                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<STKItem>();
                }
                if (stockIds != null) {
                    // Items with status 'A' are listed first
                    StringBuffer aIds = new StringBuffer();
                    for (int i = 0; i < stockIds.length; i++) {
                        if (smartStatus != null && smartStatus.getChar(stockIds[i]) == 'A') {
                            STKItem item = new STKItem();
                            item.code = stockIds[i];
                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            aIds.append(stockIds[i]).append(",");
                        }
                    }

                    for (int i2 = 0; i2 < stockIds.length; i2++) {
                        if (smartStatus != null && smartStatus.getChar(stockIds[i2]) != 'A') {
                            STKItem item = new STKItem();
                            item.code = stockIds[i2];
                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<STKItem>();
                            }
                            aIds.append(stockIds[i2]).append(",");
                        }
                    }

                    for (int j = 0; j < stockItems.size(); j++) {
                        if (positions != null) {
                            positions.putInt(stockItems.get(j).code, j);
                        }
                    }
                    stockIds = aIds.toString().split(",");
                }
            }
        } else {
            // An empty answer returns to page 0, empties the list and clears stockIds, so
            // queryStockDetails sends nothing and only dismisses progress. The counts, time and
            // date are still taken from the response.
            pageIndex = 0;
            totalPages = tmpInfo.fontSize;
            updateTime = tmpInfo.market;
            if (tmpInfo.name.length() >= 8) {
                updateDate = tmpInfo.name.substring(4, 6) + "/" + tmpInfo.name.substring(6, 8);
            } else {
                updateDate = tmpInfo.name;
            }
            deleteCount = tmpInfo.align;
            matchCount = tmpInfo.maxLength;
            if (stockItems != null) stockItems.clear();
            else stockItems = new ArrayList<STKItem>();
            stockIds = null;
        }
        // Queued in this order on uiHandler: the adapter copy of the new rows, the header and
        // paging buttons, the list height, and then the quote query that reads stockIds.
        uiHandler.sendEmptyMessage(msgAdapterReload);
        uiHandler.sendEmptyMessage(msgUpdateHeader);
        uiHandler.sendEmptyMessage(msgResizeList);
        uiHandler.sendEmptyMessage(msgUpdateButtons);
    }

    /**
     * Text shown in the condition header. buildConditionText builds it, and it is saved across
     * recreation under "allCondition".
     */
    private StringBuilder conditionText;

    /**
     * Starts a new builder and appends one piece per strategy id found in
     * SmartStrategyStore.strategies, skipping unknown ids; nothing is rebuilt when smartFace or
     * the store is null. On fromOtherPage screens, conditionDetail becomes a list: a marker is put
     * in front and every "&&" becomes a newline plus the marker, so "a&&b" becomes marker+" a",
     * newline, marker+"b". Otherwise each conditionName is followed by a separator.
     */
    private void buildConditionText() {
        if (smartFace != null && SmartStrategyStore.strategies != null) {
            String[] ids = smartFace.strategyIds.split(",");
            conditionText = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                StockInfo2 info = SmartStrategyStore.strategies.get(ids[i]);
                if (info != null) {
                    StringBuilder args = conditionText;
                    if (fromOtherPage) {
                        String args0 = info.conditionDetail;
                        String allCondition = "\u25cf " + args0.replaceAll("&&", "\n" + "\u25cf");
                        args.append(allCondition);
                    } else {
                        args.append(info.conditionName).append("\u3001");
                    }
                }
            }
        }
    }

    /**
     * Saves the strategy item, the row and status maps, the condition text and fromOtherPage under
     * the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveItem", smartFace);
        outState.putBundle("Position", positions);
        outState.putBundle("SmartStatus", smartStatus);
        outState.putString("allCondition", conditionText != null ? conditionText.toString() : "");
        outState.putBoolean("otherPageClickBool", fromOtherPage);
    }

    /**
     * Loads the text properties first, because onCreateView reads layoutProperties. A fresh start
     * takes the strategy item and the entry flag from configBundle and begins with empty row and
     * status maps. A restore still takes the item from configBundle, but takes the maps, the
     * condition text and the entry flag from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
        if (savedInstanceState == null) {
            try {
                smartFace = configBundle.getParcelable("SmartItem");
                if (configBundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
                    fromOtherPage = configBundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                }
                positions = new Bundle();
                smartStatus = new Bundle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            smartFace = configBundle.getParcelable("SmartItem");
            positions = savedInstanceState.getBundle("Position");
            smartStatus = savedInstanceState.getBundle("SmartStatus");
            conditionText = new StringBuilder();
            conditionText.append(savedInstanceState.getString("allCondition"));
            fromOtherPage = savedInstanceState.getBoolean("otherPageClickBool", false);
        }
        // Screen size and the 40dp row height are measured once here and used for all later
        // layout.
        screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        itemHeight = DisplayUtil.dpToPx(activity, 40);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.resetState();
        functionHost.setCancelable(true);
        LayoutInflater lf = LayoutInflater.from(activity);
        // Builds the whole view tree: condition header, count panel, column titles, paging bar and
        // list. It also attaches every click handler; the clicks only change fields and post
        // messages to uiHandler.
        rootView = lf.inflate(LayoutRes.main_smart_group_content_layout, container, false);

        // Condition header
        topConditionLayout = (RelativeLayout) rootView.findViewById(ViewIds.top_conditition_layout);
        topConditionLayout.setBackgroundColor(colorBackground);
        if (topConditionLayout != null) {
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        // Strategy image
        leftImageLayout = (RelativeLayout) rootView.findViewById(ViewIds.left_show_img_layout);
        leftImageLayout.setBackgroundColor(colorBackground);
        strategyImage = (ImageView) rootView.findViewById(ViewIds.strategy_show_img);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) strategyImage.getLayoutParams();
        // The strategy image is a square one quarter of the screen width, for example 270 px on a
        // screen 1080 px wide.
        layoutParams.height = (int) DisplayUtil.getScreenWidth(activity) / 4;
        layoutParams.width = (int) DisplayUtil.getScreenWidth(activity) / 4;
        strategyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        strategyImage.setLayoutParams(layoutParams);
        updateStrategyImage();

        // Condition text
        conditionTextView = (TextView) rootView.findViewById(ViewIds.top_conditition_textview);
        conditionTextView.setTextColor(0xff7e878a);
        conditionTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DisplayUtil.dpToPx(activity, 14)
        );
        buildConditionText();

        // Strips the single trailing separator from the name list, the same way the
        // msgUpdateCondition step does.
        String allCondition = conditionText != null ? (conditionText.toString().endsWith("\u3001") ?
                conditionText.toString().substring(0, conditionText.toString().length() - 1) :
                conditionText.toString()
        ) : "";
        conditionTextView.setText(allCondition);

        // Total and deleted counts
        totalLayout = (LinearLayout) rootView.findViewById(ViewIds.total_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(ViewIds.delete_layout);
        howManyLayout =
            (LinearLayout) rootView.findViewById(ViewIds.calculute_howmany_stock_layout);
        howManyLayout.setBackgroundColor(colorBackground);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) howManyLayout.getLayoutParams();
        // The count panel is 7% of the screen height, for example 1800 * 7 / 100 = 126 px.
        // Multiplying first matters, because 7/100 alone is 0 in integer arithmetic.
        layoutParams1.height = screenHeight * 7/100;
        totalText = (TextView) rootView.findViewById(ViewIds.txt_total);
        DisplayUtil.setFitTextWithColor(totalText, "\u5171", screenWidth / 7, DisplayUtil.dpToPx(activity, 14), colorText);
        stockCountText = (TextView) rootView.findViewById(ViewIds.count_of_stocks);
        // The counts start from the field values, which are 0 on a first creation, and
        // msgUpdateHeader refreshes them after each response.
        DisplayUtil.setFitTextWithColor(
            stockCountText,
            Integer.toString(matchCount),
            screenWidth / 7,
            DisplayUtil.dpToPx(activity, 26),
            colorCount
        );
        stocksText = (TextView) rootView.findViewById(ViewIds.txt_stocks);
        DisplayUtil.setFitTextWithColor(stocksText, "\u6a94", screenWidth / 7, DisplayUtil.dpToPx(activity, 14), colorText);

        deleteTotalText = (TextView) rootView.findViewById(ViewIds.delete_total);
        DisplayUtil.setFitTextWithColor(deleteTotalText, "\u6c70\u9664", screenWidth / 7, DisplayUtil.dpToPx(activity, 14), colorText);
        deleteCountText = (TextView) rootView.findViewById(ViewIds.count_of_delete_stocks);
        DisplayUtil.setFitTextWithColor(deleteCountText, Integer.toString(deleteCount), screenWidth / 7, DisplayUtil.dpToPx(activity, 14), colorCount);
        deleteText = (TextView) rootView.findViewById(ViewIds.txt_delete);
        DisplayUtil.setFitTextWithColor(deleteText, "\u6a94", screenWidth / 7, DisplayUtil.dpToPx(activity, 14), colorText);

        // Update time and date
        updateTimeText = (TextView) rootView.findViewById(ViewIds.smart_update_time);
        updateDateText = (TextView) rootView.findViewById(ViewIds.smart_update_date);
        DisplayUtil.setFitTextWithColor(updateTimeText, "", screenWidth / 5, DisplayUtil.dpToPx(activity, 8), colorText);
        DisplayUtil.setFitTextWithColor(updateDateText, "", screenWidth / 5, DisplayUtil.dpToPx(activity, 8), colorText);

        // Column titles
        focusLine = rootView.findViewById(ViewIds.focusline_id);
        FinanceRowLayout header = (FinanceRowLayout) rootView.findViewById(ViewIds.stick_bar_layout);
        header.setIsTitle(true);
        titleProduct = (TextView) rootView.findViewById(ViewIds.title_column_name);
        titleProduct.setBackgroundColor(0xff000000);
        // The product title is indented by 3/10 of a row height (12dp with 40dp rows) and may use
        // up to 30% of the screen width.
        titleProduct.setPadding(itemHeight * 3/10, 0, 0, 0);
        DisplayUtil.setFitText(titleProduct, layoutProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT","\u5546\u54c1"), screenWidth*3/10, DisplayUtil.dpToPx(activity, 12));

        titleNowPrice = (TextView) rootView.findViewById(ViewIds.title_column_nowprice);
        titleNowPrice.setBackgroundColor(0xff000000);
        DisplayUtil.setFitText(titleNowPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE","\u73fe\u50f9"), screenWidth/4, DisplayUtil.dpToPx(activity, 12));

        //other price
        titleOtherPrice = (TextView) rootView.findViewById(ViewIds.title_column_other_price);
        titleOtherPrice.setBackgroundColor(0xff000000);
        // The column title is the strategy's first other-price name only when showOtherPrice is
        // on. In every other case, including a missing store or entry, it uses the configured
        // default label.
        if (smartFace != null) {
            if (SmartStrategyStore.strategies != null) {
                StockInfo2 info = SmartStrategyStore.strategies.get(smartFace.strategyIds);
                if (info != null) {
                    if (showOtherPrice) {
                        DisplayUtil.setFitText(titleOtherPrice, info.otherPriceNames[0], screenWidth/4, DisplayUtil.dpToPx(activity, 12));
                    } else {
                        DisplayUtil.setFitText(titleOtherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE","\u5e45\u5ea6"), screenWidth/4, DisplayUtil.dpToPx(activity, 12));
                    }
                } else {
                    DisplayUtil.setFitText(titleOtherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE","\u5e45\u5ea6"), screenWidth/4, DisplayUtil.dpToPx(activity, 12));
                }
            } else {
                DisplayUtil.setFitText(titleOtherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE","\u5e45\u5ea6"), screenWidth/4, DisplayUtil.dpToPx(activity, 12));
            }
        } else {
            DisplayUtil.setFitText(titleOtherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE","\u5e45\u5ea6"), screenWidth/4, DisplayUtil.dpToPx(activity, 12));
        }
        otherPriceLayout = (RelativeLayout) rootView.findViewById(ViewIds.other_price_layout);
        haveOtherPriceButton = (ImageView) rootView.findViewById(ViewIds.have_other_price_btn);
        RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) haveOtherPriceButton.getLayoutParams();
        layoutParamss.height = DisplayUtil.dpToPx(activity, 8);
        layoutParamss.width = DisplayUtil.dpToPx(activity, 8);
        haveOtherPriceButton.setLayoutParams(layoutParamss);
        updateHaveOtherPrice();
        // A tap only does something when hasOtherPrice is set. It flips showOtherPrice, swaps the
        // title and asks the adapter to redraw, and getView then shows the other-price text in
        // place of the range and arrow.
        otherPriceLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasOtherPrice) {
                        if (SmartStrategyStore.strategies != null) {
                            String strategyId = smartFace.strategyIds;
                            StockInfo2 info = SmartStrategyStore.strategies.get(strategyId);
                            if (info != null) {
                                showOtherPrice = !showOtherPrice;
                                if (showOtherPrice) {
                                    DisplayUtil.setFitText(titleOtherPrice, info.otherPriceNames[0], screenWidth/4, DisplayUtil.dpToPx(activity, 12));
                                } else {
                                    DisplayUtil.setFitText(titleOtherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE","\u5e45\u5ea6"),screenWidth/4, DisplayUtil.dpToPx(activity, 12));
                                }
                                uiHandler.sendEmptyMessage(msgNotifyAdapter);
                            }
                        }
                    }
                }
            }
        );

        titleSelfChoose = (TextView) rootView.findViewById(ViewIds.title_column_selfchoose);
        titleSelfChoose.setBackgroundColor(0xff000000);
        DisplayUtil.setFitText(titleSelfChoose, layoutProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE","\u81ea\u9078"), screenWidth/5, DisplayUtil.dpToPx(activity, 12));

        // Bottom bar
        bottomLayout =
            (PercentRelativeLayout) rootView.findViewById(ViewIds.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(colorBackground);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams2.height = screenHeight * 8/100;
        overdayButton = (Button) rootView.findViewById(ViewIds.overday_already_outitem);
        overdayButton.setEnabled(true);

        // Opens the history screen with the same strategy item, the entry flag and
        // isOnChangeGroup.
        overdayButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    if (smartFace != null) {
                        config.putParcelable("SmartItem", smartFace);
                    }
                    config.putBoolean("SMART_OTHER_PAGE_ENTER", fromOtherPage);
                    config.putBoolean("isOnChangeGroup", isOnChangeGroup);
                    sendFunctionEventTo(
                        "EventManager",
                        "SmartGroupHistoryFragment",
                        config,
                        false,
                        0,
                        null
                    );
                }
            }
        );

        deleteLayout.setEnabled(false);
        // Switches to the second result set only when it is not already shown. It resets to page
        // 0, drops the old row indices, reloads with groupMode true and restyles both tabs.
        // Tapping the active tab does nothing.
        deleteLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupMode == false) {
                        groupMode = true;
                        pageIndex = 0;
                        positions.clear();
                        requestReload(groupMode);
                        Message msg = new Message();
                        msg.what = msgToggleGroup;
                        msg.obj = groupMode;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        );
        // The mirror of the deleteLayout handler: it returns to the total set only when the second
        // set is showing, with the same reset, reload and restyle.
        totalLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupMode) {
                        groupMode = false;
                        pageIndex = 0;
                        positions.clear();
                        requestReload(groupMode);
                        Message msg = new Message();
                        msg.what = msgToggleGroup;
                        msg.obj = groupMode;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        );

        // Paging
        nextPageButton = (Button) rootView.findViewById(ViewIds.next_content_page);
        // The paging buttons only post messages; the range checks happen in uiHandler.
        nextPageButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.sendEmptyMessage(msgNextPage);
                }
            }
        );
        prePageButton = (Button) rootView.findViewById(ViewIds.pre_content_page);
        prePageButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.sendEmptyMessage(msgPrevPage);
                }
            }
        );
        pageCountText = (TextView) rootView.findViewById(ViewIds.now_page_count_txt);
        pageCountText.setBackgroundColor(0xff000000);
        DisplayUtil.setFitText(pageCountText, (pageIndex + 1) + "/" + totalPages, screenWidth/5, DisplayUtil.dpToPx(activity, 12));
        pageCountText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists the pages as one-based labels, so totalPages 3 gives "1", "2" and "3".
                    // The current pageIndex is passed to the dialog along with the labels.
                    String[] items = new String[totalPages];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = String.valueOf(i + 1);
                    }
                    Bundle dialogConfig = new Bundle();
                    dialogConfig.putString(
                        "title",
                        layoutProperties.getProperty("PAGE_DOALOG_TITLE", "")
                    );
                    dialogConfig.putString(
                        "back",
                        layoutProperties.getProperty("CLOSE", "")
                    );
                    dialogConfig.putStringArray("menu", items);
                    pageDialog =
                        DialogHelper.createListDialog(
                            activity,
                            dialogConfig,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // The chosen list position is the zero-based page index. The
                                    // jump uses the same steps as the paging messages: clear
                                    // positions, move focus, reload.
                                    pageDialog.dismiss();
                                    pageIndex = position;
                                    positions.clear();
                                    if (focusLine != null) {
                                        focusLine.setFocusable(true);
                                        focusLine.setFocusableInTouchMode(true);
                                        focusLine.requestFocus();
                                    }
                                    requestReload(groupMode);
                                }
                            },
                            pageIndex
                        );
                    pageDialog.show();
                }
            }
        );
        // Stock list
        scrollView = (StickyScrollView) rootView.findViewById(ViewIds.smart_content_scrollview);
        listView = (ListView) rootView.findViewById(ViewIds.smart_detail_listview);
        // The adapter starts empty and shows nothing until the first msgAdapterReload.
        adapter = new StockAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the detail screen with the whole current stockItems list and the
                    // tapped position.
                    Bundle type = new Bundle();
                    type.putString("FunctionType", "EventManager");
                    type.putString("FunctionEvent", "StockDetail");
                    Bundle arg = new Bundle();
                    arg.putParcelableArrayList("ItemSet", stockItems);
                    arg.putInt("ItemPosition", position);
                    type.putBundle("Config", arg);
                    functionHost.loadState(type);
                }
            }
        );

        // Applies the tab styling for the current groupMode as soon as the view is built.
        Message msg = new Message();
        msg.what = msgToggleGroup;
        msg.obj = groupMode;
        uiHandler.sendMessage(msg);

        // Refresh
        refreshLayout = (LinearLayout) rootView.findViewById(ViewIds.refresh_layout_all);

        refreshLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refreshing flag and the disabled click together stop a second
                        // request until msgResetClick arrives, 300 ms after the response.
                        if (!refreshing) {
                            refreshLayout.setClickable(false);
                            refreshing = true;
                            requestReload(groupMode);
                        }
                    }
                }
            );

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops push delivery for this screen. The listener is removed only if it was registered,
        // and each code in selectedCodes gets a clear message.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        publishSelectedCodes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 brings back the isOnChangeGroup flag. The reload then scrolls to the top
        // whenever the flag is set.
        if (requestCode == 0) {
            isOnChangeGroup = data.getBooleanExtra("isOnChangeGroup", false);
            requestReload(groupMode);
        }
    }

    /**
     * Packs the current isOnChangeGroup and the given groupMode into a msgReload message. The
     * request therefore starts from uiHandler's queue, after any messages already waiting there.
     */
    private void requestReload(Boolean groupMode) {
        Message msg = new Message();
        msg.what = msgReload;
        Bundle b = new Bundle();
        b.putBoolean("isChangeGroup", isOnChangeGroup);
        b.putBoolean("isD", groupMode);
        msg.setData(b);
        uiHandler.sendMessage(msg);
    }

    /**
     * Covers four cases: a single page disables both buttons, page 0 of several disables only
     * previous, the last page disables only next, and any middle page enables both. For example,
     * pageIndex 2 with totalPages 3 is the last page. Disabled buttons get the b_stab_btn_*_d
     * drawables and enabled ones get the selector drawables.
     */
    private void updatePageButtons() {
        if (nextPageButton != null && prePageButton != null) {
            if (pageIndex == 0 && totalPages == 1) {
                prePageButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageButton.setEnabled(false);
                nextPageButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                nextPageButton.setEnabled(false);
            } else if (pageIndex == 0) {
                prePageButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageButton.setEnabled(false);
                nextPageButton.setEnabled(true);
                nextPageButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
            } else if (pageIndex == totalPages - 1) {
                prePageButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                prePageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
                nextPageButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
            } else {
                prePageButton.setEnabled(true);
                prePageButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                nextPageButton.setEnabled(true);
                nextPageButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
            }
        }
    }

    /**
     * Requests one page for a single strategy. strategyIds, with one trailing comma removed, must
     * parse as a single integer, so "12," gives 12. groupMode becomes mode 'D' or a space, and is
     * sent with the page index and a page size of 50.
     */
    private void requestGroupPage(Boolean groupMode) {
        if (smartFace != null) {
            String nodeStr = smartFace.strategyIds;
            int groupId = Integer.parseInt(
                nodeStr.endsWith(",") ? nodeStr.substring(0, nodeStr.length() - 1) : nodeStr
            );
            int page = pageIndex;
            int mode = groupMode ? 'D' : ' ';
            PublishTelegram.getInstance()
                .sendSmartRequest(
                    MessagePackRequests.packCancel(groupId, (char) mode, page, 50),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            TableLayout2 info = PacketDecoder.decodeQuoteRecord(response.rawData);
                            StringBuffer itemids = new StringBuffer();
                            rangeValues = new ArrayList<float[]>();
                            HashMap<String, float[]> boundsByCode = new HashMap<String, float[]>();
                            // When cells are present, the page is filled as in applyQueryResult,
                            // plus the range values. Without cells, the screen returns to page 0
                            // with an empty list and null stockIds.
                            if (info.cells != null) {
                                totalPages = info.height;
                                updateTime = info.subtitle;
                                if (info.title.length() >= 8) {
                                    updateDate =
                                        info.title.substring(4, 6) +
                                        "/" +
                                        info.title.substring(6, 8);
                                } else {
                                    updateDate = info.title;
                                }
                                // matchCount is taken only outside mode 'D', so the total count
                                // shown stays that of the first result set while the second one is
                                // open. deleteCount is updated in both modes.
                                if ((char) mode != 'D') {
                                    matchCount = info.width;
                                }
                                deleteCount = info.spacing;
                                for (TableLayout2.TableCell cell : info.cells) {
                                    itemids.append(cell.text).append(",");
                                    if (smartStatus != null) {
                                        smartStatus.putChar(cell.text, cell.kind);
                                    }
                                    if (cell.bounds != null) {
                                        // Each cell's bounds array is kept by code and added to
                                        // rangeValues in row order below, since getView indexes
                                        // it by row position.
                                        boundsByCode.put(cell.text, cell.bounds);
                                    }
                                }
                                if (itemids.toString().endsWith(",")) {
                                    stockIds =
                                        itemids
                                            .toString()
                                            .substring(0, itemids.toString().length() - 1)
                                            .split(",");
                                } else {
                                    stockIds = itemids.toString().split(",");
                                }
                                if (stockItems != null) {
                                    stockItems.clear();
                                } else {
                                    stockItems = new ArrayList<STKItem>();
                                }
                                if (stockIds != null) {
                                    // Items with status 'A' are listed first
                                    StringBuffer aIds = new StringBuffer();
                                    for (int i = 0; i < stockIds.length; i++) {
                                        if (
                                            smartStatus != null && smartStatus.getChar(stockIds[i]) == 'A'
                                        ) {
                                            STKItem item = new STKItem();
                                            item.code = stockIds[i];
                                            if (stockItems != null) {
                                                stockItems.add(item);
                                            } else {
                                                stockItems = new ArrayList<STKItem>();
                                            }
                                            aIds.append(stockIds[i]).append(",");
                                        }
                                    }

                                    for (int i2 = 0; i2 < stockIds.length; i2++) {
                                        if (
                                            smartStatus != null && smartStatus.getChar(stockIds[i2]) != 'A'
                                        ) {
                                            STKItem item = new STKItem();
                                            item.code = stockIds[i2];
                                            if (stockItems != null) {
                                                stockItems.add(item);
                                            } else {
                                                stockItems = new ArrayList<STKItem>();
                                            }
                                            aIds.append(stockIds[i2]).append(",");
                                        }
                                    }

                                    // Codes without a bounds array add null here, and getView
                                    // skips null entries.
                                    for (int j = 0; j < stockItems.size(); j++) {
                                        if (positions != null) {
                                            positions.putInt(stockItems.get(j).code, j);
                                        }
                                        rangeValues.add(boundsByCode.get(stockItems.get(j).code));
                                    }
                                    stockIds = aIds.toString().split(",");
                                }
                            } else {
                                pageIndex = 0;
                                totalPages = info.height;
                                updateTime = info.subtitle;
                                if (info.title.length() >= 8) {
                                    updateDate =
                                        info.title.substring(4, 6) +
                                        "/" +
                                        info.title.substring(6, 8);
                                } else {
                                    updateDate = info.title;
                                }
                                deleteCount = info.spacing;
                                if ((char) mode != 'D') {
                                    matchCount = info.width;
                                }
                                if (stockItems != null) stockItems.clear();
                                else stockItems = new ArrayList<STKItem>();
                                stockIds = null;
                            }
                            // Queues the same four UI steps as applyQueryResult, then re-enables
                            // refresh after 300 ms.
                            uiHandler.sendEmptyMessage(msgAdapterReload);
                            uiHandler.sendEmptyMessage(msgUpdateHeader);
                            uiHandler.sendEmptyMessage(msgResizeList);
                            uiHandler.sendEmptyMessage(msgUpdateButtons);
                            uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                        }

                        @Override
                        public void onDisconnect() {
                            uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
                        }
                    }
                );
        } else {
            uiHandler.sendEmptyMessageDelayed(msgResetClick, 300);
        }
    }

    /**
     * Requests quotes for the page's codes, grouped by service type, with one query per group that
     * has a non-empty code list. On success, the batch goes to quoteHandler, pushListener is
     * registered if the view exists and it is not yet registered, the group is subscribed to
     * pushes, its code is recorded and pushHandler is enabled. A non-zero result or error code, or
     * an empty batch, only dismisses progress.
     */
    private void queryStockDetails() {
        if (stockIds != null) {
            PublishTelegram publish = PublishTelegram.getInstance();
            codePairs = publish.mergeStocksByServiceType(stockIds, true);
            int handle = 0;
            for (int i = 0; i < codePairs.length; i++) {
                if (codePairs[i][1].length() > 0) {
                    final int index = i;
                    final String[] pair = codePairs[i];
                    handle =
                        publish.sendStockQuery(
                            publish.getCodeServiceType(codePairs[i][0], true),
                            QueryBuilder.getInstance().buildCommonStockQuery(codePairs[i][1], null),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    functionHost.dismissProgress();
                                    if (response.resultCode == 0 && response.errorCode == 0) {
                                        StockBatch stks = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                                        if (stks.totalCount > 0) {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = stks;
                                            quoteHandler.sendMessage(msg);
                                            if (
                                                getView() != null &&
                                                !NetworkManager.getInstance()
                                                    .containsPushListener(pushListener)
                                            ) {
                                                NetworkManager.getInstance()
                                                    .addPushListener(pushListener);
                                            }
                                            PublishTelegram publish1 = PublishTelegram.getInstance();
                                            publish1.sendStocksByList(
                                                publish1.getCodeServiceType(
                                                    pair[0],
                                                    false
                                                ),
                                                pair[1]
                                            );

                                            // The contains check stops the same group code from
                                            // being appended again when its query answers more
                                            // than once.
                                            if (!selectedCodes.contains(pair[0])) {
                                                selectedCodes += pair[0] + ",";
                                            }

                                            pushPending = true;
                                        }
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    functionHost.dismissProgress();
                                }
                            }
                        );
                }
            }

            // handle holds the result of the last send, and a negative value dismisses progress
            // straight away. With no stockIds, progress is dismissed without sending anything.
            if (handle < 0) {
                functionHost.dismissProgress();
            }
        } else {
            functionHost.dismissProgress();
        }
    }

    /**
     * Returns 1 when a is below b, -1 when a is above b, and 0 when they are equal or when b is 0.
     * getView passes yClose as a and deal as b: 10.5 and 11 give 1 (UP arrow), and 11 and 10.5
     * give -1 (DOWN arrow).
     */
    public int compareDoubles(double a, double b) {
        if (b == 0) {
            return 0;
        } else if (a > b) {
            return -1;
        } else if (a < b) {
            return 1;
        }
        return 0;
    }

    /**
     * Parses both strings as doubles. A string that is not a number, such as "--", keeps the value
     * 0 after its exception is printed. So a deal of "--" compares as 0 and the result is 0, and a
     * null argument makes both values 0.
     */
    public int compareStrings(String a, String b) {
        double aDouble = 0;
        double bDouble = 0;
        if (a != null && b != null) {
            try {
                aDouble = Double.parseDouble(a);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            try {
                bDouble = Double.parseDouble(b);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            return compareDoubles(aDouble, bDouble);
        } else {
            return compareDoubles(aDouble, bDouble);
        }
    }

    /**
     * Draws rows from its own list, which setItems replaces as a whole. size is the resource
     * two-line font size converted to pixels, and sIconSize is the 25dp size of the self-choose
     * icon.
     */
    private class StockAdapter extends BaseAdapter {
        ArrayList<STKItem> items;
        float size;
        int sIconSize;
        int sItemHeight;

        StockAdapter() {
            size = DisplayUtil.dpToPx(
                activity,
                activity.getResources().getInteger(ResourceIntegers.list_two_line_font_size)
            );
            sIconSize = DisplayUtil.dpToPx(activity, 25);
            sItemHeight = DisplayUtil.dpToPx(activity, 16);
        }

        /**
         * Copies the list into a new ArrayList, so clearing or refilling stockItems does not
         * change what the adapter shows until setItems runs again. The STKItem objects themselves
         * are shared between the two lists.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.smart_content_adapter_layout, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    itemHeight
                );
                view.setLayoutParams(params);
                view.setContentDescription("smartposition" + position);
                holder.nameText = (DratetoTextView) view.findViewById(ViewIds.text_name);
                holder.nameText.setKeys("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(size);
                ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) holder.nameText.getLayoutParams();
                marginLayoutParams.leftMargin = itemHeight/4;
                holder.nameText.setLayoutParams(marginLayoutParams);
                holder.nameSubText1 = (TextView) view.findViewById(ViewIds.text_name_sub_1);
                holder.nameSubText2 = (TextView) view.findViewById(ViewIds.text_name_sub_2);
                holder.priceText = (DratetoTextView) view.findViewById(ViewIds.adapter_nowprice_textview);
                holder.priceText.setGravity(Gravity.RIGHT);
                holder.priceText.setTextSize(size);
                holder.upDownIcon = (UpDownImage) view.findViewById(ViewIds.smart_range_status_icon);
                holder.rangeText = (DratetoTextView) view.findViewById(ViewIds.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.otherPriceText = (TextView) view.findViewById(ViewIds.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);
                holder.selfChooseIcon = (ImageView) view.findViewById(ViewIds.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.selfChooseIcon.getLayoutParams();
                lp.height = sIconSize;
                lp.width = sIconSize;
                holder.selfChooseIcon.setLayoutParams(lp);
                holder.statusIcon = (ImageView) view.findViewById(ViewIds.product_status_img);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.statusIcon.getLayoutParams();
                params1.height = itemHeight/2;
                params1.width = itemHeight/2;
                holder.statusIcon.setLayoutParams(params1);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.upDownIcon.getLayoutParams();
                params2.height = itemHeight*5/12;
                params2.width = itemHeight*5/12;
                holder.upDownIcon.setLayoutParams(params2);
                holder.dealLight = view.findViewById(ViewIds.light_deal);
                holder.updownLight = view.findViewById(ViewIds.light_updn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Rows alternate colours: even positions use colorBackground, and odd positions use a
            // second fixed colour.
            if (position % 2 == 0) {
                view.setBackgroundColor(colorBackground);
            } else {
                view.setBackgroundColor(0xff171b1e);
            }

            // showOtherPrice swaps the range text and arrow for the other-price text; GONE removes
            // the hidden views from the layout.
            if (showOtherPrice) {
                holder.rangeText.setVisibility(View.GONE);
                holder.upDownIcon.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.upDownIcon.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }
            if (items != null && position < items.size()) {
                if(items.get(position) != null && items.get(position).code != null) {
                    // Codes containing ".US" show the CODE field as the name. All other rows,
                    // including rows without a code, use the NAME and Portfolio keys.
                    if(items.get(position).code.contains(".US")) {
                        holder.nameText.setStkItemKey("CODE");
                    } else {
                        holder.nameText.setKeys("NAME", "Portfolio");
                    }
                } else {
                    holder.nameText.setKeys("NAME", "Portfolio");
                }
                holder.nameText.setSTKItem(items.get(position));
                holder.nameText.invalidate();

                holder.priceText.setStkItemKey("DEAL");
                holder.priceText.setSTKItem(items.get(position));
                holder.priceText.invalidate();

                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(items.get(position));
                holder.rangeText.invalidate();

                // With no deal price, the arrow is hidden but keeps its space in range mode.
                // Otherwise compareStrings(yClose, deal) picks UP for 1 and DOWN for -1. A result
                // of 0 shows BALANCE, unless the deal is "--", "0" or "-", in which case the arrow
                // is hidden. In other-price mode the arrow stays GONE throughout.
                if(items.get(position).deal == null) {
                    if (showOtherPrice) {
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (showOtherPrice) {
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.VISIBLE);
                    }
                    if(compareStrings(items.get(position).yClose, items.get(position).deal) == 1) {
                        holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if(compareStrings(items.get(position).yClose, items.get(position).deal) == -1) {
                        holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {
                        if(items.get(position).deal.equals("--") || items.get(position).deal.equals("0") || items.get(position).deal.equals("-")){
                            if (!showOtherPrice) {
                                holder.upDownIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }
                    }
                    holder.upDownIcon.invalidate();
                }

                // Shows element 0 of this row's range array as the other-price text, fitted into
                // one fifth of the screen width.
                if(rangeValues != null && rangeValues.size() > 0) {
                    if(position < rangeValues.size() && rangeValues.get(position) != null) {
                        DisplayUtil.setFitTextWithColor(holder.otherPriceText, String.valueOf(rangeValues.get(position)[0]), screenWidth / 5, DisplayUtil.dpToPx(activity, 16), 0xffffffff);
                    }
                }

                // Status 'A' shows the status icon. Any other or missing status hides it while
                // keeping its space.
                if (smartStatus != null) {
                    if (items != null && items.size() > 0) {
                        if (smartStatus.getChar(items.get(position).code) == 'A') {
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.statusIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The listener is set again on every bind, so the popup opens for the item at the
            // position this view currently shows.
            holder.selfChooseIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items != null) {
                            if (items.get(position) != null) {
                                PopupHelper.showDetailPopup(
                                    activity,
                                    functionHost,
                                    configBundle,
                                    items.get(position),
                                    true
                                );
                            }
                        }
                    }
                }
            );

            // A pushed item carries a "DEAL" key in pushFlag. The first bind after the push
            // removes both DEAL and RANGE and plays the fade animation on both lights, so each
            // push flashes once instead of on every later redraw.
            boolean pulseDeal = false;
            boolean pulseRange = false;
            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updownLight.setVisibility(View.INVISIBLE);

            if (items.get(position).pushFlag != null && items.get(position).pushFlag.containsKey("DEAL")) {
                items.get(position).pushFlag.remove("DEAL");
                items.get(position).pushFlag.remove("RANGE");
                pulseDeal = true;
                pulseRange = true;
            }
            if (pulseDeal) {
                StockAppUtils.hideViewWithAnimation(requireContext(), holder.dealLight, AnimIds.push_fade_in_out);
            }
            if (pulseRange) {
                StockAppUtils.hideViewWithAnimation(requireContext(), holder.updownLight, AnimIds.push_fade_in_out);
            }

            // These tags record the position each widget shows, and updateListItem compares them
            // with its target row before redrawing.
            holder.nameText.setTag(position);
            holder.nameSubText1.setTag(position);
            holder.nameSubText2.setTag(position);
            holder.priceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.otherPriceText.setTag(position);
            holder.dealLight.setTag(position);
            holder.updownLight.setTag(position);
            return view;
        }
    }

    /**
     * Widgets of one row, looked up once at inflation and stored as the row view's tag.
     */
    private class ViewHolder {
        DratetoTextView nameText;
        TextView nameSubText1;
        TextView nameSubText2;
        DratetoTextView priceText;
        UpDownImage upDownIcon;
        DratetoTextView rangeText;
        TextView otherPriceText;
        ImageView selfChooseIcon;
        ImageView statusIcon;
        View dealLight;
        View updownLight;
    }
}
