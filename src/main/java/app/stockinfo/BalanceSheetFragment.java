/*
 * Shows a stock's balance-sheet data in three tabs: a trend chart with a season list (tab 0), a
 * rate chart with a rate list (tab 1), and a table of three chosen quarters (tab 2). Each tab can
 * show quarterly or cumulative lists, and tabs 1 and 2 can also switch between absolute and
 * percentage values. Buttons, popups and chart touches change shared state fields, save most of
 * them as preferences, and then either reuse a cached sheet or send a query. Replies reach
 * chartCallback or listCallback, which parse the text into balanceSheet or percentBalanceSheet and
 * post a message. The handler then sets visibility, feeds the chart and both adapters, and shows
 * the no-data text when nothing is cached. onCreate has to run before onCreateView, and the
 * handler dereferences the views built in onCreateView.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.ProfitLossChart;
import app.events.OnIntArrayListener;
import app.financial.adapter.FourSeasonAdapter;
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class BalanceSheetFragment extends NativeStockPage {
    /**
     * logTag is both the log tag and the prefix of every preference key this page writes, except
     * the season filter key "commonFourSeasonTimeIndex". Renaming it changes the stored keys, so
     * saved tab, function, percent, chart and quarter choices would fall back to their defaults.
     */
    private static String logTag = "NativeBalanceSheetList";
    /**
     * When false, every Log.d call is skipped, including the ones that dump the whole reply
     * content.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private ListView listView;
    private TextView selectorText;
    /**
     * Popup for choosing functionIndex from profitLossItems, driven by an OptionAdapter built with
     * useFunction true; dismissing it puts the open arrow back on selectorText.
     */
    private ListPopupWindow mListPopupWindow;
    /**
     * Popup for choosing percentIndex from percentSubjects. It is opened from subjectText (outside
     * tab 0) or from the season content header (tab 1 only), and each opener sets its anchor again
     * before showing it.
     */
    private ListPopupWindow percentPopup;

    private LinearLayout quarterItemLayout;
    private DratetoButton incomeButton;
    private DratetoButton cashButton;
    private DratetoButton yearButton;
    /**
     * Comma-split config value STOCK_PERCENT_SUBJECT, indexed by percentIndex. It therefore needs
     * at least two entries before percentIndex can be 1. Tab 0 always shows entry 0.
     */
    private String[] percentSubjects;
    private RelativeLayout chartSwitchLayout;
    private ImageView chartSwitchIcon;

    private LinearLayout listItemLayout;
    private View arrowIcon;
    private TextView subjectText;
    private TextView quarterItem1;
    private TextView quarterItem2;
    private LinearLayout quarterListLayout;
    private TextView quarterListText;
    private LinearLayout seasonTitleLayout;
    private RelativeLayout seasonLayout;
    private TextView seasonText;
    private View seasonArrow;
    private ListPopupWindow seasonPopup;

    private LinearLayout seasonContentLayout;
    private TextView contentTitle1;
    private TextView contentTitle2;
    private TextView contentTitle3;
    private TextView contentTitle4;
    private TextView contentTitle5;
    private TextView contentTitle7;
    private String[] seasonOptions;

    private Drawable arrowOpen;
    private Drawable arrowClose;
    private Drawable subjectArrowOpen;
    private Drawable subjectArrowClose;
    private BalanceSheetAdapter listAdapter;
    private FourSeasonAdapter chartAdapter;
    /**
     * Row labels used by BalanceSheetAdapter. Each tab button reloads them from its own config
     * key: STOCK_BALANCE_SHEET_PIC, _RATE or _LIST.
     */
    private String[] rowLabels;
    private LinearLayout trendLayout;
    private ProfitLossChart trendView;
    /**
     * Text color of unselected tab buttons; selectedTextColor below marks the selected button and
     * highlighted selector text.
     */
    private final int normalTextColor = -6050126;
    private final int selectedTextColor = -1973791;
    private final int subTextColor = -8946047;
    /**
     * Height in dp of the header row; the season title row is sized to headerHeight2 - 12, which
     * is 18 dp.
     */
    private final int headerHeight2 = 30;
    final int[] colors = {-15954993, -20736, -1684162, -16727878, -5651437};

    /**
     * Season filter passed to chartAdapter.setFilterMode on every chart-tab render. It is read
     * capped to 0..4 under a key without the logTag prefix, and SeasonAdapter writes it back under
     * that same key.
     */
    protected int timeIndex = 0;
    /**
     * Positions in the current quarter list that fill the first, second and third value columns of
     * the table (defaults 0, 1, 2). onCreate reads them from preferences without caps, so
     * clampIndexes pulls them back into range before the table labels are read.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;
    /**
     * No code in this class assigns reservedIndex, so it stays 0 and the chart tab click always
     * sets tabIndex to 0.
     */
    private int reservedIndex = 0;
    /**
     * Comma-split config value STOCK_PROFIT_LOSS_ITEM, indexed by functionIndex for selectorText's
     * label and the function popup rows.
     */
    private String[] profitLossItems;
    /**
     * 0 selects a sheet's *_unit_q lists and 1 its *_total lists. It is read capped to
     * functionMin..functionMax.
     */
    private int functionIndex;
    /**
     * 0 means absolute values: balanceSheet and query suffix "1". 1 means percentages:
     * percentBalanceSheet and suffix "2". On tab 0 both queries and callbacks behave as if it were
     * 0.
     */
    private int percentIndex;
    /**
     * Inclusive bounds given to getPrefIntCapped, so a stored value outside them is capped when
     * read.
     */
    private int percentMin = 0;
    private int percentMax = 1;
    private int functionMin = 0;
    private int functionMax = 1;

    /**
     * A fifth of the screen width in pixels, computed in onCreateView; BalanceSheetAdapter keeps
     * its own quarter-width value.
     */
    private int columnWidth = 0;
    /**
     * When true, the trend layout is hidden on every render and every toggle. Saved as
     * isShowChart, with showChartDefault as the default.
     */
    private boolean showChart = false;
    private boolean showChartDefault = false;
    /**
     * 0 is the tab of incomeButton (trend chart), 1 of cashButton (rate chart), 2 of yearButton
     * (table). Saved as upTabIndex and read capped to 0..2.
     */
    private int tabIndex = 0;
    private int tabMin = 0;
    private int tabMax = 2;
    private LinearLayout contentLayout;
    private String stockId;
    /**
     * Cached parsed replies. balanceSheet holds the absolute-value parse and percentBalanceSheet
     * the percentage parse; null means not loaded for the current stock. showItem clears both, and
     * a failed list reply clears the one that was requested.
     */
    private NativeBalanceSheet balanceSheet;
    private NativeBalanceSheet percentBalanceSheet;
    /**
     * Row selected on the chart, the season list or the table, with -1 for none. Tab, function and
     * season changes reset it to -1; a chart touch, a season select or a table row click sets it.
     */
    private int selectedRow = -1;
    private View seasonEndArrow;
    private TextView contentTitle6;
    private RelativeLayout contentTitle7Layout;
    /**
     * Last popup returned by PopupHelper. The quarter selectors attach dismissListener to it and
     * highlight themselves only when it is non-null.
     */
    private PopupWindow popupWindow2;
    /**
     * Default column positions for item1Index..item3Index, also used as the upper limit of each
     * index in clampIndexes.
     */
    private final int zeroValue = 0;
    private final int oneValue = 1;
    private final int twoValue = 2;
    /**
     * Runs when the quarter picker closes. It restores the arrow and the three selectors to their
     * resting colors; pickerListener applies the same reset when a choice is made.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            quarterItem1.setBackgroundColor(-15195867);
            quarterItem2.setBackgroundColor(-15195867);
            quarterListText.setBackgroundColor(-15195867);
            quarterListLayout.setBackgroundColor(-15195867);
            quarterItem1.setTextColor(-6050126);
            quarterItem2.setTextColor(-6050126);
            quarterListText.setTextColor(-6050126);
        }
    };
    private int pendingIndex;

    // Keeps the three selected quarter indexes inside the list bounds.
    private boolean clampIndexes(ArrayList<NativeProfitLossItem> list) {
        // An empty list returns false without touching the indexes, so the handler leaves the
        // selector labels as they were instead of calling get on an empty list.
        if (list.size() == 0) {
            return false;
        }
        // Each index that points past the end becomes its default or the last valid position,
        // whichever is smaller, and is saved. Example: size 2 with indexes 0, 1, 5 leaves the
        // first two alone and sets item3Index to min(2, 1) = 1, so two columns show the same
        // quarter.
        if (list.size() <= item1Index) {
            item1Index = Math.min(zeroValue, list.size()-1);
            setPrefInt(logTag+"item1Index", item1Index);
        }
        if (list.size() <= item2Index) {
            item2Index = Math.min(oneValue, list.size()-1);
            setPrefInt(logTag+"item2Index", item2Index);
        }
        if (list.size() <= item3Index) {
            item3Index = Math.min(twoValue, list.size()-1);
            setPrefInt(logTag+"item3Index", item3Index);
        }
        return true;
    }

    /**
     * Receives the three quarter positions chosen in the picker. indices[0..2] are read, so the
     * array must hold at least three entries. After saving them and resetting the selector
     * styling, it re-renders from the cache for the current percent mode. Only when that cache is
     * null does it query: onStockChanged in text-telegram mode, requestBalanceSheetList otherwise.
     */
    OnIntArrayListener pickerListener = new OnIntArrayListener() {
        @Override
        public void onArrayReady(int[] indices) {
            item1Index = indices[0];
            item2Index = indices[1];
            item3Index = indices[2];
            setPrefInt(logTag+"item1Index", item1Index);
            setPrefInt(logTag+"item2Index", item2Index);
            setPrefInt(logTag+"item3Index", item3Index);

            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            quarterItem1.setBackgroundColor(-15195867);
            quarterItem2.setBackgroundColor(-15195867);
            quarterListText.setBackgroundColor(-15195867);
            quarterListLayout.setBackgroundColor(-15195867);
            quarterItem1.setTextColor(-6050126);
            quarterItem2.setTextColor(-6050126);
            quarterListText.setTextColor(-6050126);

            // A pooled message is taken here but sent only in the two cache branches; the query
            // branches leave rendering to the reply callback.
            Message msg = handler.obtainMessage();
            if (percentIndex == 0 && balanceSheet != null) {
                msg.obj = balanceSheet;
                msg.what = 0;
                handler.sendMessage(msg);
            } else if (percentIndex == 1 && percentBalanceSheet != null) {
                msg.obj = percentBalanceSheet;
                msg.what = 0;
                handler.sendMessage(msg);
            } else if (CommonInfo.isTextTelegramMode()) {
                onStockChanged();
            } else {
                requestBalanceSheetList();
            }
        }
    };
    /**
     * Handles replies to the query sent by onStockChanged. On every outcome it dismisses the
     * progress dialog first and posts a what=0 message, so the page always leaves its loading
     * state.
     */
    private Listener chartCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgressDialog();
            // Success needs zero error and result codes and "000" found at an index greater than 0
            // of the content. A match at index 0 counts as failure.
            if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(logTag, "telegramData.content="+telegramData.content);

                NativeBalanceSheet sheet;
                // The parse flag is true whenever percentIndex is 0 or the tab is 0, matching the
                // "1" suffix the query sent in those cases; the result then goes to balanceSheet.
                // Otherwise the flag is false and the result goes to percentBalanceSheet. The
                // content is parsed once for the message and again for the cache field.
                if (percentIndex == 0 || tabIndex == 0) {
                    sheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                    balanceSheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
                } else {
                    sheet = ParserTelegram.parseBalanceSheet(telegramData.content, false);
                    percentBalanceSheet = ParserTelegram.parseBalanceSheet(telegramData.content, false);
                }

                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = sheet;
                handler.sendMessage(msg);
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onDisconnect() {
            functionHost.dismissProgressDialog();
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };
    /**
     * Handles replies to requestBalanceSheetList. Unlike chartCallback, it decodes rawData as
     * UTF-8 and requires the return code parsed from that text to equal "000".
     */
    private Listener listCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            String resultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && resultCode.equals("000")) {
                if (DEBUG)
                    Log.d(logTag, "telegramData.content="+telegramData.content);

                NativeBalanceSheet sheet;
                if (percentIndex == 0 || tabIndex == 0) {
                    sheet = ParserTelegram.parseBalanceSheet(StockItemHelper.decodeUtf8(telegramData.rawData), true);
                    balanceSheet = ParserTelegram.parseBalanceSheet(StockItemHelper.decodeUtf8(telegramData.rawData), true);
                } else {
                    sheet = ParserTelegram.parseBalanceSheet(StockItemHelper.decodeUtf8(telegramData.rawData), false);
                    percentBalanceSheet = ParserTelegram.parseBalanceSheet(StockItemHelper.decodeUtf8(telegramData.rawData), false);
                }

                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = sheet;
                handler.sendMessage(msg);
            } else {
                // The failed mode's cache is cleared so later tab or picker clicks query again
                // instead of showing an older sheet.
                if (percentIndex == 0 || tabIndex == 0)
                    balanceSheet = null;
                else
                    percentBalanceSheet = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onDisconnect() {
            // A disconnect shows the timeout text and posts an empty what=0 message, which
            // switches the page to the no-data view.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Builds the query from "SpNewAsset", stockId and a suffix of percentIndex + 1, forced to "1"
     * on tab 0. Example: percentIndex 1 on tab 2 gives "2", and on tab 0 gives "1". It is sent as
     * an "S" stock query answered through listCallback, and handleResultCode gets the send result.
     */
    private void requestBalanceSheetList() {
        String percentSuffix = String.valueOf(percentIndex+1);
        if (tabIndex == 0) {
            percentSuffix = "1";
        }
        String data = QueryBuilder.getInstance().concatTriple("SpNewAsset", stockId, percentSuffix);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", data, listCallback));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("stkID", stockId);
    }

    // 0: show the given sheet, 1: toggle the trend chart, 2: sync the selected row
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what selects the action; any other value returns false so the message is not
            // consumed.
            switch (msg.what) {
                case 0:
                    // A what=0 message without obj means a failed or empty load and drops to the
                    // no-data branch at the end.
                    if (msg.obj != null) {
                        NativeBalanceSheet sheet = (NativeBalanceSheet) msg.obj;
                        // Header layout per tab: tab 0 shows the season header with titles 1 to 5,
                        // tab 1 shows it with titles 6 and 7, and tab 2 hides it and shows the
                        // quarter selector row. onCreateView applies the same switch for the first
                        // frame.
                        if (tabIndex == 0) {
                            seasonTitleLayout.setVisibility(View.VISIBLE);
                            listItemLayout.setVisibility(View.GONE);
                            seasonContentLayout.setBackgroundColor(-16184821);

                            contentTitle1.setVisibility(View.VISIBLE);
                            contentTitle2.setVisibility(View.VISIBLE);
                            contentTitle3.setVisibility(View.VISIBLE);
                            contentTitle4.setVisibility(View.VISIBLE);
                            contentTitle5.setVisibility(View.VISIBLE);
                            contentTitle6.setVisibility(View.GONE);
                            contentTitle7Layout.setVisibility(View.GONE);
                        } else if (tabIndex == 1) {
                            seasonTitleLayout.setVisibility(View.VISIBLE);
                            listItemLayout.setVisibility(View.GONE);
                            seasonContentLayout.setBackgroundColor(-15195867);
                            contentTitle1.setVisibility(View.GONE);
                            contentTitle2.setVisibility(View.GONE);
                            contentTitle3.setVisibility(View.GONE);
                            contentTitle4.setVisibility(View.GONE);
                            contentTitle5.setVisibility(View.GONE);
                            contentTitle6.setVisibility(View.VISIBLE);
                            contentTitle7Layout.setVisibility(View.VISIBLE);
                        } else {
                            seasonTitleLayout.setVisibility(View.GONE);
                            listItemLayout.setVisibility(View.VISIBLE);
                        }

                        // Content is shown when either cache is non-null, even if it is not the
                        // one for the current mode.
                        if (balanceSheet != null || percentBalanceSheet != null) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                        // profitLossItems must have an entry at functionIndex; functionIndex is
                        // capped to 0..1 when read.
                        selectorText.setText(profitLossItems[functionIndex]);

                        // On tab 0 the chart always draws from balanceSheet, whatever sheet the
                        // message carried. On tab 1 it draws from the carried sheet. The second
                        // setData3 argument is 0, except for tab 1 quarterly data, which passes
                        // percentIndex + 1.
                        if (tabIndex == 0) {
                            if (functionIndex == 0) {
                                trendView.setData3(balanceSheet.pic_unit_q, 0);
                                trendView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            } else {
                                trendView.setData3(balanceSheet.pic_total, 0);
                                trendView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            }
                            trendView.setSelectLineIndex(selectedRow);
                            // The season filter is reapplied on each render, so a season popup
                            // choice takes effect through this message.
                            chartAdapter.setFilterMode(timeIndex);

                            // Tab 0 always uses the first percent subject, fitted to a fifth of
                            // the screen, with no arrow because subject clicks are ignored on that
                            // tab.
                            DisplayUtil.setAutoSizeText(subjectText, percentSubjects[0], (int) DisplayUtil.getScreenWidth(activity) / 5, DisplayUtil.dpToPx(activity, 12));
                            subjectText.setCompoundDrawables(null, null, null, null);
                        } else if (tabIndex == 1) {
                            if (functionIndex == 0) {
                                trendView.setData3(sheet.rate_unit_q, percentIndex+1);
                                trendView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            } else {
                                trendView.setData3(sheet.rate_total, 0);
                                trendView.postInvalidate();
                                trendLayout.setVisibility(View.VISIBLE);
                            }
                            chartAdapter.setFilterMode(timeIndex);
                            trendView.setSelectLineIndex(selectedRow);
                        } else {
                            // Table branch: the chart is hidden, and the three selector labels
                            // take the quarter field of the items at the clamped indexes from the
                            // list for the current function.
                            listItemLayout.setVisibility(View.VISIBLE);
                            seasonTitleLayout.setVisibility(View.GONE);
                            if (functionIndex == 0) {
                                trendLayout.setVisibility(View.GONE);
                                if (clampIndexes(sheet.list_unit_q)) {
                                    quarterItem1.setText(sheet.list_unit_q.get(item1Index).quarter);
                                    quarterItem2.setText(sheet.list_unit_q.get(item2Index).quarter);
                                    quarterListText.setText(sheet.list_unit_q.get(item3Index).quarter);
                                }
                            } else {
                                trendLayout.setVisibility(View.GONE);
                                if (clampIndexes(sheet.list_total)) {
                                    quarterItem1.setText(sheet.list_total.get(item1Index).quarter);
                                    quarterItem2.setText(sheet.list_total.get(item2Index).quarter);
                                    quarterListText.setText(sheet.list_total.get(item3Index).quarter);
                                }
                            }

                            // Outside the chart tabs the subject label is fitted to a sixth of the
                            // screen and gets the open arrow, showing that it opens percentPopup.
                            DisplayUtil.setAutoSizeText(subjectText, percentSubjects[percentIndex], (int) (DisplayUtil.getScreenWidth(activity) / 6f), DisplayUtil.dpToPx(activity, 12));
                            subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
                            subjectText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
                        }

                        // Adapter feeding per tab. Tab 0 needs balanceSheet. Tab 1 uses the cache
                        // that matches percentIndex and passes true with the percentage list. Tab
                        // 2 hands the matching sheet to listAdapter. When the matching cache is
                        // null the adapter keeps its earlier data.
                        if (tabIndex == 0 && balanceSheet != null) {
                            listView.setAdapter(chartAdapter);
                            if (balanceSheet != null) {
                                ArrayList<NativeProfitLossItem> items = getItemsFor(balanceSheet);
                                chartAdapter.setProfitLossItems(items);
                            }
                            chartAdapter.notifyDataSetInvalidated();
                        } else if (tabIndex == 1) {
                            listView.setAdapter(chartAdapter);

                            if (percentIndex == 0 && balanceSheet != null) {
                                ArrayList<NativeProfitLossItem> items = getItemsFor(balanceSheet);
                                chartAdapter.setProfitLossItems(items);
                            } else if (percentIndex == 1 && percentBalanceSheet != null) {
                                ArrayList<NativeProfitLossItem> items = getItemsFor(percentBalanceSheet);
                                chartAdapter.setProfitLossItemsWithPercent(items, true);
                            }
                            chartAdapter.notifyDataSetInvalidated();
                        } else if (tabIndex == 2) {
                            if (percentIndex == 0 && balanceSheet != null)
                                listAdapter.setSheet(balanceSheet);
                            else if (percentIndex == 1 && percentBalanceSheet != null)
                                listAdapter.setSheet(percentBalanceSheet);
                            listAdapter.notifyDataSetInvalidated();
                        }
                        // showChart overrides the trend visibility set above, so the chart stays
                        // hidden while it is true.
                        if (showChart)
                            trendLayout.setVisibility(View.GONE);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Sent by the chart switch after showChart flips; it only toggles the trend layout
                // and redraws the table rows.
                case 1:
                    if (showChart)
                        trendLayout.setVisibility(View.GONE);
                    else
                        trendLayout.setVisibility(View.VISIBLE);

                    listAdapter.notifyDataSetChanged();
                    return true;
                // Sent after a chart touch picks a row. It marks that row in chartAdapter, scrolls
                // the list to it and highlights the matching bar.
                case 2:
                    chartAdapter.setSelectedIndex(selectedRow);
                    chartAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);

                    trendView.setSelectBarItem(selectedRow);
                    trendView.invalidate();
                    return true;
            }
            return false;
        }
    });

    /**
     * Picks one of the six lists from tabIndex and functionIndex. Any tab other than 0 or 1 with
     * functionIndex 1 falls to list_total. ArrayList.clone makes a shallow copy: the adapter gets
     * its own list, but the item objects are shared with the sheet.
     */
    public ArrayList<NativeProfitLossItem> getItemsFor(NativeBalanceSheet sheet) {
        if (tabIndex == 0 && functionIndex == 0)
            return (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();
        else if (tabIndex == 0 && functionIndex == 1)
            return (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();
        else if (tabIndex == 1 && functionIndex == 0)
            return (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();
        else if (tabIndex == 1 && functionIndex == 1)
            return (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();
        else if (tabIndex == 2 && functionIndex == 0)
            return (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();
        else
            return (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();

    }

    @Override
    public void showLoading() {
        super.showLoading();

        timeIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);

        if (tabIndex == 0)
            incomeButton.performClick();
        else if (tabIndex == 1)
            cashButton.performClick();
        else if (tabIndex == 2)
            yearButton.performClick();
    }

    @Override
    public void showItem(STKItem stkItem) {
        super.showItem(stkItem);

        if (DEBUG)
            Log.d(logTag, "setSTKItem");

        balanceSheet = null;
        percentBalanceSheet = null;

        // A null code becomes an empty id, which still builds a query string.
        if (stkItem.code != null)
            stockId = stkItem.code;
        else
            stockId = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            stockId = getArguments().getString("stkID", "");
        else
            stockId = savedInstanceState.getString("stkID");

        showChart = getPrefBoolean(logTag+"isShowChart", showChartDefault);
        tabIndex = getPrefIntCapped(logTag+"upTabIndex", tabMin, tabMax);
        functionIndex = getPrefIntCapped(logTag+"selectFunctionItemIndex", functionMin, functionMax);
        percentIndex = getPrefIntCapped(logTag+"changeSubjectPercent", percentMin, percentMax);
        timeIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
        item1Index = getPrefInt(logTag+"item1Index", zeroValue);
        item2Index = getPrefInt(logTag+"item2Index", oneValue);
        item3Index = getPrefInt(logTag+"item3Index", twoValue);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // The int cast applies to the screen width before dividing, so this is integer division by
        // 5.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        // Config lists split on commas, and both are indexed by position later: percentSubjects by
        // percentIndex, rowLabels by row.
        percentSubjects = stringProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        rowLabels = stringProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");

        rootView = layoutInflater.inflate(LayoutRes.native_balance_sheet_layout, container, false);
        rootView.setBackgroundColor(-15657962);

        // Width shared by the tab buttons and selectorText: screen width minus 30 dp minus 10 px,
        // divided by 4. Example: a 1080 px screen at density 3 gives (1080 - 90 - 10) / 4 = 245
        // px.
        int buttonWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10f) / 4;

        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        selectorText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        selectorText.getLayoutParams().width = buttonWidth;
        selectorText.setTextColor(selectedTextColor);
        selectorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        selectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // setCompoundDrawables draws a drawable at its own bounds, so each arrow gets 15 by 12 dp
        // bounds here before use.
        arrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        arrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15f), DisplayUtil.dpToPx(activity, 12));
        arrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        arrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15f), DisplayUtil.dpToPx(activity, 12));

        // Function popup: half the screen wide, modal, below selectorText and shifted 12 dp right.
        mListPopupWindow = new ListPopupWindow(activity);
        mListPopupWindow.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setAnchorView(selectorText);
        mListPopupWindow.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));

        profitLossItems = stringProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        // The first label comes from the saved functionIndex so it matches what the handler later
        // draws.
        selectorText.setText(profitLossItems[functionIndex]);
        selectorText.setCompoundDrawables(null, null, null, null);
        mListPopupWindow.setAdapter(new OptionAdapter(profitLossItems, true));
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectorText.setCompoundDrawables(null, null, arrowOpen, null);
            }
        });

        quarterItemLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);

        incomeButton = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        yearButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);

        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = buttonWidth;
        incomeButton.setTextColor(selectedTextColor);
        incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Chart tab click: styles the three buttons, shows the chart switch, sets tab 0, clears
        // the row selection, and attaches chartAdapter.
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(selectedTextColor);
                yearButton.setTextColor(normalTextColor);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                cashButton.setTextColor(normalTextColor);
                cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchLayout.setVisibility(View.VISIBLE);

                // reservedIndex is 0 here, so tabIndex becomes 0 and is saved as upTabIndex.
                pendingIndex = reservedIndex;
                tabIndex = pendingIndex;
                setPrefInt(logTag+"upTabIndex", tabIndex);
                selectedRow = -1;
                subjectText.setBackgroundColor(-16184821);
                // Row labels switch to the chart set before any data arrives, so rows drawn before
                // the reply already use the chart labels.
                rowLabels = stringProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
                listView.setAdapter(chartAdapter);

                Message msg = handler.obtainMessage();
                // The cache is reused only when percentIndex is 0. With percentIndex 1 this tab
                // still queries, but the query sends suffix "1" and the reply is stored in
                // balanceSheet because tabIndex is 0.
                if (percentIndex == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isTextTelegramMode())
                        onStockChanged();
                    else
                        requestBalanceSheetList();
                }
            }
        });

        yearButton.setText("資料表");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        yearButton.setTextColor(normalTextColor);
        yearButton.getLayoutParams().width = buttonWidth;
        yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Table tab click: tab 2 and listAdapter. INVISIBLE keeps the chart switch's space in the
        // header while hiding it.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(selectedTextColor);
                incomeButton.setTextColor(normalTextColor);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                cashButton.setTextColor(normalTextColor);
                cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchLayout.setVisibility(View.INVISIBLE);

                pendingIndex = 0;
                tabIndex = 2;
                setPrefInt(logTag+"upTabIndex", tabIndex);
                selectedRow = -1;
                subjectText.setBackgroundColor(-15195867);

                // Table rows use the LIST label set, with listAdapter taking over the list view
                // before any data is loaded.
                rowLabels = stringProperties.getProperty("STOCK_BALANCE_SHEET_LIST", "").split(",");
                listView.setAdapter(listAdapter);

                Message msg = handler.obtainMessage();
                // The cache for the current percent mode is reused if present; otherwise a query
                // goes out.
                if (percentIndex == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (percentIndex == 1 && percentBalanceSheet != null) {
                    msg.obj = percentBalanceSheet;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isTextTelegramMode())
                        onStockChanged();
                    else
                        requestBalanceSheetList();
                }
            }
        });
        cashButton = (DratetoButton) rootView.findViewById(ViewIds.the_cash);
        cashButton.setText("變現比");
        cashButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        cashButton.setTextColor(normalTextColor);
        cashButton.getLayoutParams().width = buttonWidth;
        cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Rate tab click: tab 1, chart switch shown, rate row labels and chartAdapter.
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                cashButton.setTextColor(selectedTextColor);
                incomeButton.setTextColor(normalTextColor);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                yearButton.setTextColor(normalTextColor);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartSwitchLayout.setVisibility(View.VISIBLE);

                pendingIndex = 0;
                tabIndex = oneValue;
                setPrefInt(logTag+"upTabIndex", tabIndex);
                selectedRow = -1;
                subjectText.setBackgroundColor(-15195867);
                // chartAdapter is attached here, as on the chart tab. The handler fills it when it
                // renders tab 1, and on the request path that happens only after the reply
                // arrives.
                rowLabels = stringProperties.getProperty("STOCK_BALANCE_SHEET_RATE", "").split(",");
                listView.setAdapter(chartAdapter);

                Message msg = handler.obtainMessage();
                // As on the table tab, the cache for the current percent mode is reused and a
                // query goes out only when it is null.
                if (percentIndex == 0 && balanceSheet != null) {
                    msg.obj = balanceSheet;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (percentIndex == 1 && percentBalanceSheet != null) {
                    msg.obj = percentBalanceSheet;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isTextTelegramMode())
                        onStockChanged();
                    else
                        requestBalanceSheetList();
                }
            }
        });

        // Fixed 30 by 30 dp button that opens the full financial report popup for stockId under
        // the "Stockinfo_financial_balance_sheet" key; the returned popup replaces popupWindow2.
        DratetoButton allButton = (DratetoButton) rootView.findViewById(ViewIds.the_all);

        allButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        allButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        allButton.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        allButton.setTextColor(normalTextColor);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow2 = PopupHelper.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_balance_sheet");
            }
        });

        // Chart switch: a 30 dp square with a 16 by 12 dp icon.
        chartSwitchLayout = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        chartSwitchLayout.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        chartSwitchLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        chartSwitchLayout.setBackgroundColor(-13880779);
        chartSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);

        chartSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);

        // The icon reflects the saved showChart: the list icon when the chart is hidden, the chart
        // icon otherwise.
        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        chartSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and saves showChart, then swaps the icon and posts message 1.
                // runOnUiThread runs the block at once when already on the UI thread, which a
                // click is.
                showChart = !showChart;
                setPrefBoolean(logTag + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // Initial button styling follows the saved tab. No data is loaded here; showLoading clicks
        // the matching button later.
        if (tabIndex == 0) {
            incomeButton.setTextColor(selectedTextColor);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            cashButton.setTextColor(normalTextColor);
            cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            yearButton.setTextColor(normalTextColor);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            incomeButton.setTextColor(normalTextColor);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            cashButton.setTextColor(selectedTextColor);
            cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(normalTextColor);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            chartSwitchLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            incomeButton.setTextColor(normalTextColor);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            cashButton.setTextColor(normalTextColor);
            cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            yearButton.setTextColor(selectedTextColor);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            chartSwitchLayout.setVisibility(View.INVISIBLE);
        }

        listItemLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);

        arrowIcon = rootView.findViewById(ViewIds.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        // The arrow is half of 18 dp after pixel conversion. Example: density 3 gives 54 px, so
        // the icon is 27 by 27 px.
        arrowIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 18) / 2;

        subjectText = (TextView) rootView.findViewById(ViewIds.item_subject);

        subjectText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        subjectText.setTextColor(-8946047);

        quarterItem1 = (TextView) rootView.findViewById(ViewIds.item_q1);

        quarterItem1.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        quarterItem1.setText("--");
        quarterItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        quarterItem1.setTextColor(-8946047);

        quarterItem2 = (TextView) rootView.findViewById(ViewIds.item_q2);

        quarterItem2.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        quarterItem2.setText("--");
        quarterItem2.setTextColor(-8946047);
        quarterItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        quarterListLayout = (LinearLayout) rootView.findViewById(ViewIds.item_q_list_layout);
        quarterListText = (TextView) rootView.findViewById(ViewIds.item_q_list);

        quarterListText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        quarterListText.setText("--");
        quarterListText.setTextColor(-8946047);
        quarterListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        // Third selector: opens the picker with slot 2, while quarterItem1 passes 0 and
        // quarterItem2 passes 1.
        quarterListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current three positions are copied into the array passed to the picker.
                // Nothing opens when the cache for the current percent mode is null.
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};
                if ((percentIndex == 0 ? balanceSheet : percentBalanceSheet) == null)
                    return;
                // The list passed to the picker follows the same tab and function choice as
                // getItemsFor, taken from the sheet itself rather than a copy.
                if (percentIndex == 0) {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, indexArray, 2, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, indexArray, 2, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, indexArray, 2, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, indexArray, 2, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, indexArray, 2, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, indexArray, 2, pickerListener);
                    }
                } else {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_unit_q, indexArray, 2, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_total, indexArray, 2, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_unit_q, indexArray, 2, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_total, indexArray, 2, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_unit_q, indexArray, 2, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_total, indexArray, 2, pickerListener);
                    }
                }
                // While the picker is open the selector and arrow use the highlight colors;
                // dismissListener resets them when it closes.
                if (popupWindow2 != null) {
                    popupWindow2.setOnDismissListener(dismissListener);

                    quarterListLayout.setBackgroundColor(-15954993);
                    quarterListText.setBackgroundColor(-15954993);
                    quarterListText.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        quarterItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First selector: same list choice and null check as the other two, but slot 0.
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};
                if ((percentIndex == 0 ? balanceSheet : percentBalanceSheet) == null)
                    return;
                if (percentIndex == 0) {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, indexArray, 0, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, indexArray, 0, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, indexArray, 0, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, indexArray, 0, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, indexArray, 0, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, indexArray, 0, pickerListener);
                    }
                } else {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_unit_q, indexArray, 0, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_total, indexArray, 0, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_unit_q, indexArray, 0, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_total, indexArray, 0, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_unit_q, indexArray, 0, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_total, indexArray, 0, pickerListener);
                    }
                }
                // Only the first selector is highlighted, together with the arrow.
                if (popupWindow2 != null) {
                    popupWindow2.setOnDismissListener(dismissListener);

                    quarterItem1.setBackgroundColor(-15954993);
                    quarterItem1.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        quarterItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second selector: slot 1, with the same guard and list choice.
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};

                if ((percentIndex == 0 ? balanceSheet : percentBalanceSheet) == null)
                    return;
                if (percentIndex == 0) {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, indexArray, 1, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, indexArray, 1, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, indexArray, 1, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, indexArray, 1, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, indexArray, 1, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, indexArray, 1, pickerListener);
                    }
                } else {
                    if (tabIndex == 0 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_unit_q, indexArray, 1, pickerListener);
                    } else if (tabIndex == 0 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.pic_total, indexArray, 1, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_unit_q, indexArray, 1, pickerListener);
                    } else if (tabIndex == 1 && functionIndex == 1) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.rate_total, indexArray, 1, pickerListener);
                    } else if (tabIndex == 2 && functionIndex == 0) {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_unit_q, indexArray, 1, pickerListener);
                    } else {
                        popupWindow2 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, percentBalanceSheet.list_total, indexArray, 1, pickerListener);
                    }
                }
                if (popupWindow2 != null) {
                    popupWindow2.setOnDismissListener(dismissListener);

                    // Only the second selector is highlighted, together with the arrow.
                    quarterItem2.setBackgroundColor(-15954993);
                    quarterItem2.setTextColor(selectedTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        // Resting background of the three selectors, the same color dismissListener and
        // pickerListener restore.
        quarterItem1.setBackgroundColor(-15195867);
        quarterItem2.setBackgroundColor(-15195867);
        quarterListLayout.setBackgroundColor(-15195867);
        quarterListText.setBackgroundColor(-15195867);

        seasonTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.four_season_title_layout);
        // headerHeight2 - 12 makes this row 18 dp tall.
        seasonTitleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, headerHeight2 - 12);

        seasonLayout = (RelativeLayout) rootView.findViewById(ViewIds.season_title_layout);
        seasonText = (TextView) rootView.findViewById(ViewIds.season_title);

        seasonArrow = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
        seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
        seasonArrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 8);

        // Opens the season popup and shows the pressed arrow; the popup's dismiss listener puts
        // the normal arrow back.
        seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        seasonContentLayout = (LinearLayout) rootView.findViewById(ViewIds.season_content_title_layout);

        // Colors for the header titles by position; entries 5 and 6 belong to the two titles shown
        // on tab 1.
        final int[] colors2 = new int[]{-15954993, -5651437, -20736, -8761180, -1618885, -20736, -15954993};

        contentTitle1 = (TextView) rootView.findViewById(ViewIds.season_content_title1);
        DisplayUtil.setColoredAutoSizeText(contentTitle1, "股東權益", contentTitle1.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[0]);

        contentTitle2 = (TextView) rootView.findViewById(ViewIds.season_content_title2);
        DisplayUtil.setColoredAutoSizeText(contentTitle2, "負債", contentTitle2.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[1]);

        contentTitle3 = (TextView) rootView.findViewById(ViewIds.season_content_title3);
        DisplayUtil.setColoredAutoSizeText(contentTitle3, "資產", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[2]);

        contentTitle4 = (TextView) rootView.findViewById(ViewIds.season_content_title4);
        // contentTitle4 and contentTitle5 are fitted against contentTitle3's width, not their own.
        DisplayUtil.setColoredAutoSizeText(contentTitle4, "流動資產", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[3]);

        contentTitle5 = (TextView) rootView.findViewById(ViewIds.season_content_title5);
        DisplayUtil.setColoredAutoSizeText(contentTitle5, "流動負債", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[4]);

        contentTitle6 = (TextView) rootView.findViewById(ViewIds.season_content_title6);
        DisplayUtil.setColoredAutoSizeText(contentTitle6, "現金佔流動資產比", contentTitle6.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[5]);
        contentTitle7Layout = (RelativeLayout) rootView.findViewById(ViewIds.season_content_title7_layout);
        contentTitle7 = (TextView) rootView.findViewById(ViewIds.season_content_title7);
        DisplayUtil.setColoredAutoSizeText(contentTitle7, "應收票據及帳款佔比", contentTitle7.getWidth(), DisplayUtil.dpToPx(activity, 12), colors2[6]);

        seasonEndArrow = rootView.findViewById(ViewIds.four_season_end_arrow_icon);
        seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonEndArrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
        seasonEndArrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 8);

        // The same header switch as in the handler, applied once so the first frame matches the
        // saved tab before any data arrives.
        if (tabIndex == 0) {
            seasonTitleLayout.setVisibility(View.VISIBLE);
            listItemLayout.setVisibility(View.GONE);
            seasonContentLayout.setBackgroundColor(-16184821);
            contentTitle1.setVisibility(View.VISIBLE);
            contentTitle2.setVisibility(View.VISIBLE);
            contentTitle3.setVisibility(View.VISIBLE);
            contentTitle4.setVisibility(View.VISIBLE);
            contentTitle5.setVisibility(View.VISIBLE);
            contentTitle6.setVisibility(View.GONE);
            contentTitle7Layout.setVisibility(View.GONE);
        } else if (tabIndex == 1) {
            seasonTitleLayout.setVisibility(View.VISIBLE);
            listItemLayout.setVisibility(View.GONE);
            seasonContentLayout.setBackgroundColor(-15195867);
            contentTitle1.setVisibility(View.GONE);
            contentTitle2.setVisibility(View.GONE);
            contentTitle3.setVisibility(View.GONE);
            contentTitle4.setVisibility(View.GONE);
            contentTitle5.setVisibility(View.GONE);
            contentTitle6.setVisibility(View.VISIBLE);
            contentTitle7Layout.setVisibility(View.VISIBLE);
        } else {
            seasonTitleLayout.setVisibility(View.GONE);
            listItemLayout.setVisibility(View.VISIBLE);
        }

        // The header opens percentPopup only on tab 1. It anchors the popup at seasonText, shifted
        // 60% of the screen width. Example: a 1080 px screen shifts it 648 px.
        seasonContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == 1) {
                    percentPopup.setAnchorView(seasonText);
                    percentPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 0.6));
                    percentPopup.show();
                    seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });

        // Season popup rows; a row's position is the timeIndex value it selects.
        seasonOptions = stringProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");

        // Season popup: a quarter of the screen wide, modal, anchored at seasonText.
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonText);
        seasonPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonAdapter(seasonOptions, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        subjectArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        subjectArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15f), DisplayUtil.dpToPx(activity, 12));
        subjectArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15f), DisplayUtil.dpToPx(activity, 12));

        // The first subject label follows the saved tab and percent mode. It has no arrow until
        // the handler renders a non-chart tab.
        if (tabIndex == 0) {
            DisplayUtil.setAutoSizeText(subjectText, percentSubjects[0], (int) (DisplayUtil.getScreenWidth(activity) / 6f), DisplayUtil.dpToPx(activity, 12));
        } else {
            DisplayUtil.setAutoSizeText(subjectText, percentSubjects[percentIndex], (int) (DisplayUtil.getScreenWidth(activity) / 6f), DisplayUtil.dpToPx(activity, 12));
        }
        subjectText.setCompoundDrawables(null, null, null, null);
        subjectText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));

        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject clicks do nothing on tab 0, where only absolute values are charted.
                if (tabIndex == 0)
                    return;

                // The anchor and offset are reset here because the tab 1 header opener moves them.
                percentPopup.setAnchorView(subjectText);
                percentPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
                percentPopup.show();
                subjectText.setCompoundDrawables(null, null, subjectArrowClose, null);
            }
        });

        // Percent popup: a third of the screen wide, modal, driven by an OptionAdapter built with
        // useFunction false.
        percentPopup = new ListPopupWindow(activity);
        percentPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 3);
        percentPopup.setModal(true);
        percentPopup.setAnchorView(subjectText);
        percentPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        percentPopup.setAdapter(new OptionAdapter(percentSubjects, false));
        // Both arrows are reset on dismiss because either opener may have shown the popup.
        percentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
                seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        trendLayout = (LinearLayout) rootView.findViewById(ViewIds.trend_layout);
        // A third of the screen height minus 28 dp. Example: 1920 px at density 3 gives 640 - 84 =
        // 556 px.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;

        trendView = new ProfitLossChart(activity);

        trendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(logTag, "layout onTouch");

                // getTouchedIndex gives -1 when the touch hits no item, and the selection is left
                // alone in that case.
                int selectedRowIndex = trendView.getTouchedIndex(event);
                if (selectedRowIndex != -1) {
                    selectedRow = selectedRowIndex;
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                // The chart's own touch result is returned so its gestures keep working after the
                // selection is handled.
                return trendView.onTouchEvent(event);
            }
        });

        trendLayout.addView(trendView);
        // The chart starts hidden when showChart is set or the table tab is saved.
        if (showChart || tabIndex == 2)
            trendLayout.setVisibility(View.GONE);
        else
            trendLayout.setVisibility(View.VISIBLE);

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        listAdapter = new BalanceSheetAdapter();
        // chartAdapter is built around trendView. When a season row is picked, it highlights the
        // matching bar and records the row.
        chartAdapter = new FourSeasonAdapter(activity, trendView);
        chartAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener() {
            @Override
            public void onSeasonSelected(int row) {
                trendView.setSelectBarItem(row);
                trendView.invalidate();
                selectedRow = row;
                chartAdapter.notifyDataSetChanged();
            }
        });
        // The table adapter is attached first; the tab clicks replace it with chartAdapter on tabs
        // 0 and 1.
        listView.setAdapter(listAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        // Text and size of the view the handler shows instead of contentLayout when there is
        // nothing to show.
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages already queued on the handler so none is handled against the destroyed
        // views.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        String percentSuffix = String.valueOf(percentIndex+1);
        if (tabIndex == 0) {
            percentSuffix = "1";
        }
        String data = QueryBuilder.getInstance().concatThree("SpNewAsset", stockId, percentSuffix);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(data, chartCallback));
    }

    /**
     * Table rows. Each row is one position of the data array of the quarter at item1Index, and the
     * three value columns show that position for the quarters at item1Index, item2Index and
     * item3Index.
     */
    private class BalanceSheetAdapter extends BaseAdapter {
        private NativeBalanceSheet sheet;
        private ArrayList<NativeProfitLossItem> items;
        private int columnWidth;
        private String unit;
        private int textSize;
        private int smallTextSize;

        /**
         * Label colors indexed by row position: five square colors for rows on tab 0 and two
         * circle colors for rows on tab 1.
         */
        int[] squareColors = new int[]{-15954993, -5651437, -20736, -8761180, -1618885};
        int[] circleColors = {-20736,-15954993};

        /**
         * Row background colors: selectedBackground marks selectedRow, and every other row gets
         * normalBackground.
         */
        private final int selectedTextColor = -1973791;
        private final int normalBackground = -15657962;
        private final int selectedBackground = -14142665;

        /**
         * Text sizes and width are recomputed on each call. The list copy is chosen by tab and
         * function, and the unit is "%" only in percentage mode.
         */
        public void setSheet(NativeBalanceSheet sheet) {
            this.sheet = sheet;

            textSize = DisplayUtil.dpToPx(activity, 14);
            smallTextSize = DisplayUtil.dpToPx(activity, 10);
            columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);

            if (tabIndex == 0 && functionIndex == 0)
                items = (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();
            else if (tabIndex == 0 && functionIndex == 1)
                items = (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();
            else if (tabIndex == 1 && functionIndex == 0)
                items = (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();
            else if (tabIndex == 1 && functionIndex == 1)
                items = (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();
            else if (tabIndex == 2 && functionIndex == 0)
                items = (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();
            else
                items = (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();

            if (percentIndex == 0)
                unit = "";
            else
                unit = "%";
        }

        @Override
        public int getCount() {
            // Row count is the data length of the quarter at item1Index, or 0 when there are no
            // items or that item is null. On tab 2 the handler clamps item1Index to this list
            // before calling setSheet.
            if (items == null || items.size() == 0 || items.get(item1Index) == null) {
                return 0;
            } else {
                return items.get(item1Index).data.length;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's value from the first value column's quarter.
            return items.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_balance_sheet_item, parent, false);

                RelativeLayout layout = (RelativeLayout) convertView.findViewById(ViewIds.layout_item);

                itemHolder.labelText = (TextView) convertView.findViewById(ViewIds.item_subject);
                itemHolder.circleText = (TextView) convertView.findViewById(ViewIds.text_item_circle);
                itemHolder.secondLabelText = (TextView) convertView.findViewById(ViewIds.item_second_subject);
                itemHolder.quarter1Text = (TextView) convertView.findViewById(ViewIds.item_q1);
                itemHolder.quarter2Text = (TextView) convertView.findViewById(ViewIds.item_q2);
                itemHolder.quarter3Text = (TextView) convertView.findViewById(ViewIds.item_q3);

                // Height is set on both the new and the recycled path, because a recycled row may
                // come from another tab: 32 dp on tab 0, 48 dp otherwise.
                if (tabIndex == 0) {
                    convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                } else {
                    convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
                }

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
                if (tabIndex == 0) {
                    convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                } else {
                    convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
                }
            }

            // Only the row equal to selectedRow gets the selected background; -1 matches no row.
            if (selectedRow != -1 && position == selectedRow)
                convertView.setBackgroundColor(selectedBackground);
            else
                convertView.setBackgroundColor(normalBackground);

            // Table rows use plain labels and no unit, which overrides the "%" that setSheet
            // chose.
            if (tabIndex == 2) {
                if (rowLabels.length > position)
                    itemHolder.labelText.setText(rowLabels[position]);
                itemHolder.labelText.setTextColor(selectedTextColor);
                itemHolder.secondLabelText.setVisibility(View.GONE);
                itemHolder.circleText.setVisibility(View.GONE);
                unit = "";
            } else if (tabIndex == 1) {
                String circleSymbol = activity.getResources().getString(ResourceIds.Circle) + " ";
                itemHolder.circleText.setText(circleSymbol);
                if (rowLabels.length > position) {
                    // Rate labels must contain "(": the text before it goes to labelText and the
                    // rest, including "(", to secondLabelText. Example: "A(B)" shows "A" and
                    // "(B)".
                    itemHolder.labelText.setText(rowLabels[position].substring(0, rowLabels[position].indexOf("(")));
                    itemHolder.secondLabelText.setText(rowLabels[position].substring(rowLabels[position].indexOf("(")));
                }
                itemHolder.circleText.setTextColor(circleColors[position]);
                itemHolder.labelText.setTextColor(circleColors[position]);
                itemHolder.secondLabelText.setTextColor(circleColors[position]);
                itemHolder.secondLabelText.setVisibility(View.VISIBLE);
                itemHolder.circleText.setVisibility(View.VISIBLE);
                // Tab 1 rows show "%" in percentage mode.
                if (percentIndex == 0)
                    unit = "";
                else
                    unit = "%";
            } else {
                String squareSymbol = activity.getResources().getString(ResourceIds.Square) + " ";
                if (rowLabels.length > position)
                    itemHolder.labelText.setText(squareSymbol + rowLabels[position]);
                itemHolder.labelText.setTextColor(squareColors[position]);
                itemHolder.secondLabelText.setVisibility(View.GONE);
                itemHolder.circleText.setVisibility(View.GONE);
                unit = "";
            }

            itemHolder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            itemHolder.circleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            itemHolder.secondLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

            // Each column shows data[position] plus the unit for its quarter, or "--" when the
            // item at that index is null.
            if (items != null && items.get(item1Index) != null) {
                itemHolder.quarter1Text.setText(items.get(item1Index).data[position]+unit);
            } else {
                itemHolder.quarter1Text.setText("--");
            }
            itemHolder.quarter1Text.setTextColor(selectedTextColor);
            itemHolder.quarter1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (items != null && items.get(item2Index) != null) {
                itemHolder.quarter2Text.setText(items.get(item2Index).data[position]+unit);
            } else {
                itemHolder.quarter2Text.setText("--");
            }
            itemHolder.quarter2Text.setTextColor(selectedTextColor);
            itemHolder.quarter2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (items != null && items.get(item3Index) != null) {
                itemHolder.quarter3Text.setText(items.get(item3Index).data[position]+unit);
            } else {
                itemHolder.quarter3Text.setText("--");
            }
            itemHolder.quarter3Text.setTextColor(selectedTextColor);
            itemHolder.quarter3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            itemHolder.labelText.invalidate();
            itemHolder.quarter1Text.invalidate();
            itemHolder.quarter2Text.invalidate();
            itemHolder.quarter3Text.invalidate();

            // The listener is created again on every bind so it captures this row's current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) v.getTag();

                    // A row click moves the chart's line selection and records the row.
                    // notifyDataSetChanged then redraws every row, so the previous highlight
                    // clears.
                    trendView.setSelectLineIndex(position);
                    trendView.invalidate();
                    selectedRow = position;

                    v.setBackgroundColor(selectedBackground);
                    listAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Shared by the function popup (usesFunctionIndex true, editing functionIndex) and the percent
     * popup (false, editing percentIndex).
     */
    private class OptionAdapter extends BaseAdapter {
        boolean usesFunctionIndex;
        int selectedIndex;
        String[] options;
        String prefix = "";

        public OptionAdapter(String[] options, boolean useFunction) {
            this.options = options;
            this.usesFunctionIndex = useFunction;
            if (useFunction)
                selectedIndex = functionIndex;
            else
                selectedIndex = percentIndex;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);

            TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
            textView.setText(prefix+options[position]);

            // The selection is re-read on every bind so the highlight follows changes made
            // anywhere else on the page.
            if (usesFunctionIndex)
                selectedIndex = functionIndex;
            else
                selectedIndex = percentIndex;

            if (position == selectedIndex)
                textView.setBackgroundColor(-15954994);
            else
                textView.setBackgroundColor(-13815242);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing, and the popup stays
                    // open.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        if (usesFunctionIndex) {
                            functionIndex = selectedIndex;
                            setPrefInt(logTag+"selectFunctionItemIndex", functionIndex);

                            // A function change re-renders from the cache for the current percent
                            // mode; if that cache is null, the handler shows the no-data view
                            // instead of querying.
                            Message msg = handler.obtainMessage();
                            if (percentIndex == 0)
                                msg.obj = balanceSheet;
                            else
                                msg.obj = percentBalanceSheet;
                            msg.what = 0;
                            handler.sendMessage(msg);

                            pendingIndex = 0;
                            selectedRow = -1;
                            trendView.setSelectLineIndex(selectedRow);

                            selectorText.setText(profitLossItems[selectedIndex]);

                            mListPopupWindow.dismiss();
                        } else {
                            // A percent change always queries, even when the matching cache
                            // exists. The subject label is fitted to a fifth of the screen.
                            percentIndex = selectedIndex;
                            setPrefInt(logTag+"changeSubjectPercent", percentIndex);

                            DisplayUtil.setAutoSizeText(subjectText, prefix + options[position], (int) DisplayUtil.getScreenWidth(activity) / 5, DisplayUtil.dpToPx(activity, 12));
                            if (CommonInfo.isTextTelegramMode())
                                onStockChanged();
                            else
                                requestBalanceSheetList();

                            percentPopup.dismiss();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Season filter rows; the selected row is the one equal to timeIndex.
     */
    private class SeasonAdapter extends BaseAdapter {
        private String[] options;
        public SeasonAdapter(String[] opts, boolean hasItems) {
            this.options = opts;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);

            TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            textView.setText(options[position]);

            if (position == timeIndex)
                textView.setBackgroundColor(-15954994);
            else
                textView.setBackgroundColor(-13815242);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is saved under the key without the logTag prefix, clears the
                    // row selection and re-renders.
                    if (timeIndex != position) {
                        timeIndex = position;
                        setPrefInt("commonFourSeasonTimeIndex", timeIndex);

                        selectedRow = -1;
                        Message msg = handler.obtainMessage();
                        // The sheet is chosen by the same rule the callbacks use to decide where a
                        // reply is stored.
                        if (percentIndex == 0 || tabIndex == 0)
                            msg.obj = balanceSheet;
                        else
                            msg.obj = percentBalanceSheet;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    // The popup closes on every click, including a click on the current season.
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's views so a recycled row reaches them through getTag instead of looking each
     * one up again.
     */
    private class ItemHolder {
        TextView labelText;
        TextView circleText;
        TextView secondLabelText;
        TextView quarter1Text;
        TextView quarter2Text;
        TextView quarter3Text;
    }
}
