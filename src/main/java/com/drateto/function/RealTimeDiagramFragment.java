/*
 * Shows a stock's intraday (NCEX), period (CHART2) or five-day (AA5Dtrend) diagram, chosen by
 * rangeIndex from range codes read from string properties. requestData queries the quote first;
 * its reply updates currentItem, adds pushListener and calls requestDiagramData, whose replies
 * reach the three views as uiHandler messages. After an NCEX reply, pollHandler ticks every five
 * seconds and sends an incremental query whenever a push has set pendingPush and no query is in
 * flight. ncRequestId and chart2RequestId let callbacks drop replies to older queries. Changing
 * the item, range or window status clears the views and restarts this chain through
 * MSG_RELOAD_ITEM or showLoading.
 */
package com.drateto.function;

import app.resources3.DimenRes;
import app.settings.LayoutIds;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DiagramBase;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PriceVolumeDiagram;
import com.drateto.widget.QuotePair;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import app.events.DataObserver;
import app.prefs.BundleKeys;
import app.finance.QuoteParser;
import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import app.telegram.QueryBuilder;
import ui.fingerprint.FingerprintHelper;
import app.expandable.DiagramPoint;
import app.prefs2.SettingsStore;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.alert.StockColors;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

public class RealTimeDiagramFragment extends BaseStockFragment {
    /**
     * Tag used in several places: the behavior-log event name, the layout-debug key (with "Child"
     * appended for composite children), the FunctionEvent of the fragment attached in landscape,
     * and the FUNCTION_CODE reported to the target fragment.
     */
    private static String diagramTag = "RTDiagram";
    /**
     * Window mode, taken from WINDOW_CHANGE notices, the shared extras or request 101. The value 2
     * hides the title line, forces range 0 on a window change, draws one price range with volume
     * inside and shows the chart period. Any other value gives two price ranges with volume
     * outside.
     */
    private int windowStatus;
    /**
     * Items the user steps through with prev/next, swipes, the popup list or the card strip.
     * itemIndex points into this list and wraps at both ends in showNextItem and showPreviousItem.
     * Depending on the path, currentItem is an element of this list or a separate object.
     */
    private ArrayList<STKItem> stockItems;
    private int itemIndex;
    /**
     * Index into rangeCodes and rangeNames, and also the id of the matching range button, because
     * onCreateView sets each button's id to its position. It is mirrored into the shared extras
     * under RANGE_CODE_INDEX, so other diagram frames can start on the same range.
     */
    private int rangeIndex;
    private View rootView;
    private TextView nameText;
    private TextView timeText;
    private RelativeLayout progressLayout;
    private RelativeLayout notSupportLayout;
    private DiagramNC ncView;
    private DiagramChart chartView;
    private PriceVolumeDiagram trendView;
    private STKItem currentItem;
    /**
     * Intraday data on screen. When null, the next NCEX reply is posted as MSG_NC_DATA and
     * replaces everything. When non-null, replies are merged in place and queries ask only for
     * minutes after its last index.
     */
    private NCData ncData;
    private Chart2Data chartData;
    private Listener chart2Callback;
    private AA5Dtrend trendData;
    private Bundle priceBundle;
    /**
     * Poll gates. pollingEnabled keeps the five-second tick rescheduling. pendingPush marks that a
     * push or pair update has arrived since the last poll query. requestInFlight blocks a second
     * NCEX query until the first one answers or disconnects.
     */
    private boolean pollingEnabled = false;
    private boolean pendingPush = false;
    private boolean requestInFlight = false;
    private ImageView rotateImage;
    /**
     * Unsupported kinds from the RT_NOT_SUPPORT property. An entry may be a market type alone, a
     * market and class joined by an underscore, or an underscore followed by a class. For market
     * "M" and class "T" the checks are "M", then "M_T", then "_T".
     */
    private HashSet<String> notSupportSet;
    private LinearLayout rangeGroup;
    private View titleLineView;
    private boolean isNameClicked;
    private View stockInfoView;
    private SlidingView slidingView;
    private TextView titleText;
    private StockListAdapter listAdapter;
    private ListPopupWindow popupWindow;
    private HorizontalScrollView topItemScroll;
    private StockCardView stockCardView;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    private SettingsStore settingStore;
    /**
     * Width in pixels that layoutRangeButtons splits among the range buttons. It stays zero until
     * measured for composite non-child frames; other frames set it from the display width.
     */
    private int contentWidth;
    private String[] rangeCodes;
    private String[] rangeNames;
    private int itemWidth;
    private boolean supportedFlag;
    /**
     * Id of the latest quote or NCEX query. It is -999 before any send and after hideLoading. A
     * negative send result is treated as failure, so a reply carrying an id from before a reset no
     * longer matches.
     */
    private int ncRequestId = -999;
    private int chart2RequestId = -999;
    private boolean drawClassical;
    /**
     * Set in onPause and cleared in onResume. While it is set, poll ticks skip their query but
     * keep rescheduling.
     */
    private boolean paused = false;
    /**
     * Set by toggleOrientation before it asks for landscape, and consumed by
     * onConfigurationChanged. This way a landscape fragment is attached only for a rotation this
     * fragment started.
     */
    private boolean rotated;
    /**
     * What codes for uiHandler. Code 14 is not used, and pollHandler uses its own code 0 for the
     * poll tick.
     */
    private final int MSG_LAYOUT = 0;
    private final int MSG_WINDOW_CHANGE = 1;
    private final int MSG_RELOAD_ITEM = 2;
    private final int MSG_NC_DATA = 3;
    private final int MSG_NC_MERGE = 4;
    private final int MSG_SHOW_PROGRESS = 5;
    private final int MSG_HIDE_PROGRESS = 6;
    private final int MSG_CHART_DATA = 7;
    private final int MSG_TOUCH = 8;
    private final int MSG_CLEAR_DATA = 9;
    private final int MSG_EXIT_LANDSCAPE = 10;
    private final int MSG_INVALIDATE = 11;
    private final int MSG_POPUP = 12;
    private final int MSG_RERENDER = 13;
    private final int MSG_HEADER = 15;
    private final int MSG_REQUEST = 16;
    /**
     * Price colouring for the intraday view. updatePriceType, showItem and onCreateView recompute
     * it with the same rules, and a single tap saves the user's choice under RTdiagram_priceType.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
    /**
     * Receives notices registered in onCreateView for composite frames on stockIndex 2. Each
     * reaction is posted to uiHandler, except the push, which only marks state for the next poll
     * tick.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void onNotify(EnumSet.ObserverType type, Bundle bundle, Bundle touchBundle) {
            if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
                Message message = new Message();
                message.what = MSG_WINDOW_CHANGE;
                // windowStatus is written before the message is sent because the MSG_WINDOW_CHANGE
                // case reads the field, not the message. arg1 and arg2 carry the before and after
                // status, but the handler does not read them.
                message.arg1 = bundle.getInt("BEFORE_STATUS");
                int afterStatus = message.arg2 = bundle.getInt("AFTER_STATUS");
                RealTimeDiagramFragment.this.windowStatus = afterStatus;
                RealTimeDiagramFragment.this.uiHandler.sendMessage(message);
            } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
                // A push replaces currentItem with a new STKItem filled from the item in the
                // shared extras. It then sets pendingPush so the next poll tick sends an
                // incremental NCEX query; nothing is redrawn here.
                RealTimeDiagramFragment.this.currentItem = new STKItem();
                StockItemHelper.copyItem(RealTimeDiagramFragment.this.currentItem,
                        (STKItem) app.events.SettingsStore.extras.getParcelable(BundleKeys.ITEM_DATA));
                RealTimeDiagramFragment.this.pendingPush = true;
            } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                // A touch notice passes its bundle unchanged to MSG_TOUCH, which hides or shows
                // the root view.
                Message message = new Message();
                message.what = MSG_TOUCH;
                message.setData(touchBundle);
                RealTimeDiagramFragment.this.uiHandler.sendMessage(message);
            }
        }
    };
    // Polls for new minute data every 5 seconds while a push has arrived.
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // All four gates must hold: polling on, no query pending, a push since the last query,
            // and not paused. pendingPush is cleared at once, so one push leads to at most one
            // query.
            if (RealTimeDiagramFragment.this.pollingEnabled && !RealTimeDiagramFragment.this.requestInFlight
                    && RealTimeDiagramFragment.this.pendingPush && !RealTimeDiagramFragment.this.paused) {
                RealTimeDiagramFragment.this.requestInFlight = true;
                RealTimeDiagramFragment.this.pendingPush = false;
                String query;
                // Query choice has three cases. With no data, a full query is sent. With labels
                // and indexes, an incremental query is built from all labels joined without a
                // separator, the title, endTime and the last index as is. With data but an empty
                // list, ncData is dropped and a full query is sent. For labels "0900" and "0901"
                // the joined string is "09000901".
                if (RealTimeDiagramFragment.this.ncData == null) {
                    query = QueryBuilder.getInstance().buildNcexQuery(true, RealTimeDiagramFragment.this.currentItem.code,
                            RealTimeDiagramFragment.this.currentItem.marketType, "", "", "", "");
                } else if (RealTimeDiagramFragment.this.ncData.labels.size() > 0
                        && RealTimeDiagramFragment.this.ncData.indexes.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < RealTimeDiagramFragment.this.ncData.labels.size(); i++) {
                        builder.append(RealTimeDiagramFragment.this.ncData.labels.get(i));
                    }
                    query = QueryBuilder.getInstance().buildNcexQuery(true, RealTimeDiagramFragment.this.currentItem.code,
                            RealTimeDiagramFragment.this.currentItem.marketType, String.valueOf(builder),
                            RealTimeDiagramFragment.this.ncData.title,
                            String.valueOf(RealTimeDiagramFragment.this.ncData.endTime),
                            String.valueOf(RealTimeDiagramFragment.this.ncData.indexes
                                    .get(RealTimeDiagramFragment.this.ncData.indexes.size() - 1)));
                } else {
                    RealTimeDiagramFragment.this.ncData = null;
                    query = QueryBuilder.getInstance().buildNcexQuery(true, RealTimeDiagramFragment.this.currentItem.code,
                            RealTimeDiagramFragment.this.currentItem.marketType, "", "", "", "");
                }
                // An empty query string sends nothing. requestInFlight must be released here, or
                // no later tick could send again.
                if (!query.equals("")) {
                    PublishTelegram tp = PublishTelegram.getInstance();
                    RealTimeDiagramFragment.this.ncRequestId = tp.sendStockQuery(tp.getExchangeServiceType(RealTimeDiagramFragment.this.currentItem.code, true),
                            query, new Listener() {
                                @Override
                                public void onMessage(TelegramResponse msg) {
                                    // Cleared before any check so that even a dropped or failed
                                    // reply lets the next tick send.
                                    RealTimeDiagramFragment.this.requestInFlight = false;
                                    if (msg.resultCode == 0 && msg.errorCode == 0) {
                                        // A reply whose id is not the latest ncRequestId belongs
                                        // to an older query and is discarded.
                                        if (msg.requestId != RealTimeDiagramFragment.this.ncRequestId) {
                                            return;
                                        }
                                        // Only the first parsed block is used. An empty index list
                                        // means no new minutes, so nothing reaches the UI. Parse
                                        // errors are swallowed and leave ncData as it was.
                                        byte[] data = AppConfigHelper.copyAll(msg.rawData);
                                        try {
                                            NCData nc = ParserTelegram.parseNcData(RealTimeDiagramFragment.this.currentItem, data).get(0);
                                            ArrayList<Integer> indexList = nc.indexes;
                                            if (indexList != null && indexList.size() != 0) {
                                                Message message = new Message();
                                                // The message kind depends on ncData when the reply
                                                // arrives, not when the query was sent. Null gives a
                                                // full replace; otherwise the block is merged.
                                                message.what = (RealTimeDiagramFragment.this.ncData == null) ? MSG_NC_DATA : MSG_NC_MERGE;
                                                message.obj = nc;
                                                RealTimeDiagramFragment.this.uiHandler.sendMessage(message);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    RealTimeDiagramFragment.this.requestInFlight = false;
                                }
                            });
                    // A negative id means the send failed. requestInFlight is freed, the code goes
                    // to handleResultCode, and the progress indicator is hidden: the frame's own
                    // layout for composites, the host's otherwise.
                    if (RealTimeDiagramFragment.this.ncRequestId < 0) {
                        RealTimeDiagramFragment.this.requestInFlight = false;
                        RealTimeDiagramFragment.this.handleResultCode(RealTimeDiagramFragment.this.ncRequestId);
                        if (RealTimeDiagramFragment.this.isComposite) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            RealTimeDiagramFragment.this.functionHost.dismissProgress();
                        }
                    }
                } else {
                    RealTimeDiagramFragment.this.requestInFlight = false;
                }
            }
            // The tick reschedules itself whenever pollingEnabled is set, even if this tick sent
            // nothing. Clearing the flag ends the chain at the next tick;
            // removeCallbacksAndMessages ends it at once.
            if (RealTimeDiagramFragment.this.pollingEnabled) {
                RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
            }
            return true;
        }
    });
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages that arrive after the fragment is detached are dropped, so no view work
            // runs without a host. Returning true marks them handled.
            if (!RealTimeDiagramFragment.this.isAdded()) {
                return true;
            }
            switch (message.what) {
                case MSG_LAYOUT:
                    RealTimeDiagramFragment.this.layoutRangeButtons();
                    return true;
                // Composite children ignore window changes. In status 2 the range returns to 0,
                // the shared index is updated, both views are cleared, and showLoading asks for
                // fresh data. Then both views get the price-range count and volume placement for
                // the new status.
                case MSG_WINDOW_CHANGE:
                    if (!RealTimeDiagramFragment.this.isCompositeChild) {
                        RealTimeDiagramFragment.this.titleLineView.setVisibility(
                                RealTimeDiagramFragment.this.windowStatus != 2 ? View.VISIBLE : View.GONE);
                        if (RealTimeDiagramFragment.this.windowStatus == 2) {
                            RealTimeDiagramFragment.this.rangeIndex = 0;
                            app.events.SettingsStore.extras.putInt(BundleKeys.RANGE_CODE_INDEX, RealTimeDiagramFragment.this.rangeIndex);
                            RealTimeDiagramFragment.this.ncView.setNCData(null);
                            RealTimeDiagramFragment.this.chartView.setChartData(null);
                            RealTimeDiagramFragment.this.updateRangeView();
                            RealTimeDiagramFragment.this.refreshRangeButtons();
                            RealTimeDiagramFragment.this.showLoading();
                        }
                        RealTimeDiagramFragment.this.ncView.setPriceRangeCount(RealTimeDiagramFragment.this.windowStatus == 2 ? 1 : 2);
                        RealTimeDiagramFragment.this.ncView.setVolumeType(RealTimeDiagramFragment.this.windowStatus == 2
                                ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                        RealTimeDiagramFragment.this.ncView.invalidate();
                        RealTimeDiagramFragment.this.chartView.setVolumeType(RealTimeDiagramFragment.this.windowStatus == 2
                                ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                        RealTimeDiagramFragment.this.chartView.setShowPeriod(RealTimeDiagramFragment.this.windowStatus == 2);
                        RealTimeDiagramFragment.this.chartView.invalidate();
                    }
                    return true;
                case MSG_RELOAD_ITEM: {
                    // The new itemIndex is stored in the composite data, so the host and a
                    // landscape fragment read the same item. queryIfLandscape requests the quote
                    // only in landscape. ncData is cleared so the next NCEX reply replaces the
                    // previous stock's data instead of merging into it. showLoading then starts
                    // the diagram query for the current range.
                    Bundle cmpBundle = StockAppUtils.getCompositeData(RealTimeDiagramFragment.this.compositeKey);
                    if (cmpBundle != null) {
                        cmpBundle.putInt(BundleKeys.ITEM_POSITION, RealTimeDiagramFragment.this.itemIndex);
                    }
                    RealTimeDiagramFragment.this.queryIfLandscape();
                    RealTimeDiagramFragment.this.ncData = null;
                    RealTimeDiagramFragment.this.functionHost.setVisible(CommonInfo.isLevel2Stock(RealTimeDiagramFragment.this.currentItem));
                    RealTimeDiagramFragment.this.ncView.setIsDrawClassical(RealTimeDiagramFragment.this.drawClassical);
                    RealTimeDiagramFragment.this.ncView.setItem(RealTimeDiagramFragment.this.currentItem);
                    RealTimeDiagramFragment.this.ncView.setNCData(null);
                    RealTimeDiagramFragment.this.ncView.invalidate();
                    RealTimeDiagramFragment.this.chartView.setItem(RealTimeDiagramFragment.this.currentItem);
                    RealTimeDiagramFragment.this.chartView.setChartData(null);
                    RealTimeDiagramFragment.this.chartView.invalidate();
                    RealTimeDiagramFragment.this.trendView.setItem(RealTimeDiagramFragment.this.currentItem);
                    RealTimeDiagramFragment.this.showLoading();
                    return true;
                }
                case MSG_NC_DATA:
                    // First full intraday data. The volume unit factor and suffix come from
                    // maxVolumeText and the market type. The host's progress is dismissed here
                    // even for composite frames.
                    RealTimeDiagramFragment.this.ncData = (NCData) message.obj;
                    RealTimeDiagramFragment.this.ncView.setIsDrawClassical(RealTimeDiagramFragment.this.drawClassical);
                    RealTimeDiagramFragment.this.ncView.setItem(RealTimeDiagramFragment.this.currentItem);
                    RealTimeDiagramFragment.this.ncView.setVolumeUnit(PriceFormatUtils.getUnitFactor(
                            RealTimeDiagramFragment.this.currentItem.marketType, RealTimeDiagramFragment.this.ncData.maxVolumeText));
                    RealTimeDiagramFragment.this.ncView.setVolumeUnitText(PriceFormatUtils.getUnitSuffix(
                            RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.currentItem.marketType,
                            RealTimeDiagramFragment.this.ncData.maxVolumeText));
                    RealTimeDiagramFragment.this.ncView.setNCData(RealTimeDiagramFragment.this.ncData);
                    RealTimeDiagramFragment.this.ncView.invalidate();
                    RealTimeDiagramFragment.this.functionHost.dismissProgress();
                    return true;
                case MSG_NC_MERGE:
                    // Merges the incremental block into the existing data object and hands that
                    // same object back to the view. A merge that arrives after ncData was cleared
                    // is ignored.
                    if (RealTimeDiagramFragment.this.ncData != null && message.obj != null) {
                        RealTimeDiagramFragment.this.ncData.merge((NCData) message.obj);
                        RealTimeDiagramFragment.this.ncView.setNCData(RealTimeDiagramFragment.this.ncData);
                    }
                    return true;
                case MSG_SHOW_PROGRESS:
                    // New-stock-detail frames never show the inline progress layout, although
                    // hiding it still runs.
                    if (!RealTimeDiagramFragment.this.isNewStockDetail) {
                        RealTimeDiagramFragment.this.progressLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                case MSG_HIDE_PROGRESS:
                    RealTimeDiagramFragment.this.progressLayout.setVisibility(View.INVISIBLE);
                    return true;
                case MSG_CHART_DATA:
                    // The chart view gets the data and is redrawn even when it is null. Volume
                    // units are set only for real data, with maxVolume passed as text.
                    RealTimeDiagramFragment.this.chartData = (Chart2Data) message.obj;
                    RealTimeDiagramFragment.this.chartView.setItem(RealTimeDiagramFragment.this.currentItem);
                    RealTimeDiagramFragment.this.chartView.setChartData(RealTimeDiagramFragment.this.chartData);
                    if (RealTimeDiagramFragment.this.chartData != null) {
                        RealTimeDiagramFragment.this.chartView.setVolumeUnit(PriceFormatUtils.getUnitFactor(
                                RealTimeDiagramFragment.this.currentItem.marketType,
                                String.valueOf(RealTimeDiagramFragment.this.chartData.maxVolume)));
                        RealTimeDiagramFragment.this.chartView.setVolumeUnitText(PriceFormatUtils.getUnitSuffix(
                                RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.currentItem.marketType,
                                String.valueOf(RealTimeDiagramFragment.this.chartData.maxVolume)));
                    }
                    RealTimeDiagramFragment.this.chartView.invalidate();
                    return true;
                case MSG_TOUCH:
                    // Touch visibility applies only when the frame's PAGE value differs from its
                    // frame size. A TOUCH_DOWN value hides the root; any other value shows it
                    // again. The keys and the value include a trailing space and must match the
                    // sender exactly.
                    if (RealTimeDiagramFragment.this.configBundle.getInt("PAGE ")
                            != StockAppUtils.getFrameSize(RealTimeDiagramFragment.this.configBundle)) {
                        if (message.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            RealTimeDiagramFragment.this.rootView.setVisibility(View.GONE);
                        } else {
                            RealTimeDiagramFragment.this.rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case MSG_CLEAR_DATA:
                    RealTimeDiagramFragment.this.ncView.setNCData(null);
                    RealTimeDiagramFragment.this.chartView.setChartData(null);
                    RealTimeDiagramFragment.this.ncView.invalidate();
                    RealTimeDiagramFragment.this.chartView.invalidate();
                    return true;
                case MSG_EXIT_LANDSCAPE:
                    // Back in landscape. The root is hidden before portrait is requested, and
                    // onConfigurationChanged shows it again when the portrait configuration
                    // arrives.
                    RealTimeDiagramFragment.this.rootView.setVisibility(View.INVISIBLE);
                    RealTimeDiagramFragment.this.activity.setRequestedOrientation(1);
                    return true;
                case MSG_INVALIDATE:
                    if (RealTimeDiagramFragment.this.ncView != null) {
                        RealTimeDiagramFragment.this.ncView.invalidate();
                    }
                    if (RealTimeDiagramFragment.this.chartView != null) {
                        RealTimeDiagramFragment.this.chartView.invalidate();
                    }
                    return true;
                case MSG_POPUP:
                    // The popup sits on the right third of the screen: on a 1080 px display the
                    // offset is 720 and the width 360. ListPopupWindow creates its list view only
                    // on show, so selection, divider and padding are set afterwards, with the
                    // current item selected.
                    RealTimeDiagramFragment.this.listAdapter.notifyDataSetChanged();
                    if (RealTimeDiagramFragment.this.popupWindow != null && RealTimeDiagramFragment.this.titleLineView != null) {
                        RealTimeDiagramFragment.this.popupWindow.setHorizontalOffset(
                                (int) (DisplayUtil.getDisplayWidth(RealTimeDiagramFragment.this.activity) * 2.0F / 3.0F));
                        RealTimeDiagramFragment.this.popupWindow.setWidth(
                                (int) (DisplayUtil.getDisplayWidth(RealTimeDiagramFragment.this.activity) / 3.0F));
                        RealTimeDiagramFragment.this.popupWindow.setAnchorView(RealTimeDiagramFragment.this.titleLineView);
                        RealTimeDiagramFragment.this.popupWindow.show();
                        RealTimeDiagramFragment.this.popupWindow.getListView().setSelection(RealTimeDiagramFragment.this.itemIndex);
                        RealTimeDiagramFragment.this.popupWindow.getListView().setDivider(new ColorDrawable(-16777216));
                        RealTimeDiagramFragment.this.popupWindow.getListView()
                                .setDividerHeight(DisplayUtil.dpToPx(RealTimeDiagramFragment.this.activity, 1));
                        RealTimeDiagramFragment.this.popupWindow.getListView().setCacheColorHint(0);
                        RealTimeDiagramFragment.this.popupWindow.getListView()
                                .setPadding(DisplayUtil.dpToPx(RealTimeDiagramFragment.this.activity, 5), 0,
                                        DisplayUtil.dpToPx(RealTimeDiagramFragment.this.activity, 5), 0);
                    }
                    return true;
                case MSG_RERENDER:
                    // Posted from request 101 of onActivityResult after 200 ms. It works like a
                    // window change but does not reset the range. arg2 decides the title line,
                    // while the view settings read windowStatus, which the caller set to the same
                    // value.
                    RealTimeDiagramFragment.this.ncView.setNCData(null);
                    RealTimeDiagramFragment.this.chartView.setChartData(null);
                    RealTimeDiagramFragment.this.titleLineView.setVisibility(message.arg2 != 2 ? View.VISIBLE : View.GONE);
                    RealTimeDiagramFragment.this.updateRangeView();
                    RealTimeDiagramFragment.this.refreshRangeButtons();
                    RealTimeDiagramFragment.this.showLoading();
                    RealTimeDiagramFragment.this.ncView.setPriceRangeCount(RealTimeDiagramFragment.this.windowStatus == 2 ? 1 : 2);
                    RealTimeDiagramFragment.this.ncView.setVolumeType(RealTimeDiagramFragment.this.windowStatus == 2
                            ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                    RealTimeDiagramFragment.this.ncView.invalidate();
                    RealTimeDiagramFragment.this.chartView.setVolumeType(RealTimeDiagramFragment.this.windowStatus == 2
                            ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                    RealTimeDiagramFragment.this.chartView.setShowPeriod(RealTimeDiagramFragment.this.windowStatus == 2);
                    RealTimeDiagramFragment.this.chartView.invalidate();
                    return true;
                case MSG_HEADER:
                    RealTimeDiagramFragment.this.refreshHeader();
                    return true;
                // Five-day trend re-query queued by queryCallback. Unlike the other cases, this
                // one breaks out and returns false.
                case MSG_REQUEST:
                    RealTimeDiagramFragment.this.requestAa5Trend(RealTimeDiagramFragment.this.currentItem.code);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private View.OnClickListener rangeClickListener = new View.OnClickListener() {
        // In a composite child on stockIndex 2, or on stockIndex 3 in Simple mode or in a child, a
        // tap only forces range 0 and loads nothing. Otherwise a tap on the selected button does
        // nothing. A new range clears every view, stops polling through updateRangeView and
        // requests the new kind through showLoading.
        @Override
        public void onClick(View view) {
            int stockIndex = CommonInfo.stockIndex;
            if (stockIndex == 2) {
                if (RealTimeDiagramFragment.this.isCompositeChild) {
                    RealTimeDiagramFragment.this.rangeIndex = 0;
                    return;
                }
            }
            if (stockIndex == 3 && (RealTimeDiagramFragment.this.configBundle.getBoolean("Simple")
                    || RealTimeDiagramFragment.this.isCompositeChild)) {
                RealTimeDiagramFragment.this.rangeIndex = 0;
            } else if (view.getId() != RealTimeDiagramFragment.this.rangeIndex) {
                RealTimeDiagramFragment.this.rangeIndex = view.getId();
                app.events.SettingsStore.extras.putInt(BundleKeys.RANGE_CODE_INDEX, RealTimeDiagramFragment.this.rangeIndex);
                RealTimeDiagramFragment.this.ncView.setNCData(null);
                RealTimeDiagramFragment.this.ncView.clearSelection();
                RealTimeDiagramFragment.this.chartView.setChartData(null);
                RealTimeDiagramFragment.this.trendView.clear();
                RealTimeDiagramFragment.this.updateRangeView();
                RealTimeDiagramFragment.this.refreshRangeButtons();
                RealTimeDiagramFragment.this.showLoading();
                // New-stock-detail frames also re-enable pager scrolling for their FRAME owner and
                // report the index to the parent as request 1009. updateRangeView has already
                // queued the same 1009 report to run 500 ms later.
                if (RealTimeDiagramFragment.this.isNewStockDetail) {
                    String owner = RealTimeDiagramFragment.this.configBundle.getString("FRAME");
                    if (owner != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FRAME", owner);
                        bundle.putBoolean("IsScroll", true);
                        app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("index", RealTimeDiagramFragment.this.rangeIndex);
                    RealTimeDiagramFragment.this.getParentFragment().onActivityResult(1009, 0, intent);
                }
            }
        }
    };
    private ResponseHandler pushListener = new ResponseHandler() {
        // Notices need no action; only payloads are handled.
        @Override
        public void onNotice(String server, String key) {
        }

        @Override
        public void onPayload(String server, String key, byte[] data) {
            // Only the first item of a push is used, and only if its code matches the current
            // item. The item is updated in place, the header is redrawn on the UI thread, and
            // pendingPush lets the next poll tick fetch new minutes.
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            if (item.code.equals(RealTimeDiagramFragment.this.currentItem.code)) {
                StockItemHelper.updateItem(RealTimeDiagramFragment.this.currentItem, item);
                RealTimeDiagramFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RealTimeDiagramFragment.this.refreshHeader();
                    }
                });
                RealTimeDiagramFragment.this.pendingPush = true;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking another row stops polling and drops any pending push before currentItem
            // switches, so no poll query goes out for the old stock. MSG_RELOAD_ITEM then stores
            // the position and reloads. Picking the current row does nothing.
            if (RealTimeDiagramFragment.this.itemIndex != position) {
                RealTimeDiagramFragment.this.itemIndex = position;
                RealTimeDiagramFragment.this.updateTitle();
                if (RealTimeDiagramFragment.this.popupWindow != null && RealTimeDiagramFragment.this.popupWindow.isShowing()) {
                    RealTimeDiagramFragment.this.popupWindow.dismiss();
                }
                RealTimeDiagramFragment.this.pollingEnabled = false;
                RealTimeDiagramFragment.this.pendingPush = false;
                RealTimeDiagramFragment.this.currentItem = RealTimeDiagramFragment.this.stockItems.get(RealTimeDiagramFragment.this.itemIndex);
                RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_RELOAD_ITEM);
                RealTimeDiagramFragment.this.listAdapter.notifyDataSetChanged();
            }
        }
    };
    // Callback for the five-day trend query; re-queries every 4 minutes.
    private Listener queryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse msg) {
            // Progress is hidden and requestInFlight freed on every reply. Any queued MSG_REQUEST
            // is removed before a new one is queued, so at most one re-query is ever pending. None
            // is queued once the range is no longer AA5Dtrend.
            if (RealTimeDiagramFragment.this.isComposite) {
                RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            } else {
                RealTimeDiagramFragment.this.functionHost.dismissProgress();
            }
            RealTimeDiagramFragment.this.requestInFlight = false;
            RealTimeDiagramFragment.this.uiHandler.removeMessages(MSG_REQUEST);
            if (RealTimeDiagramFragment.this.rangeCodes[RealTimeDiagramFragment.this.rangeIndex].startsWith("AA5Dtrend")) {
                RealTimeDiagramFragment.this.uiHandler.sendMessageDelayed(RealTimeDiagramFragment.this.uiHandler.obtainMessage(MSG_REQUEST), 240000L);
            }
            // On success the raw bytes are parsed as text, and the trend view is filled on the UI
            // thread. trendData is kept for the price-line lookup. A failure shows its message
            // only the first time for this fragment instance, because firstErrorPending is never
            // set back.
            if (msg.resultCode == 0 && msg.errorCode == 0) {
                RealTimeDiagramFragment.this.trendData = QuoteParser.parseTrend(RealTimeDiagramFragment.this.currentItem,
                        StockAppUtils.bytesToString(msg.rawData));
                RealTimeDiagramFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StockAppUtils.populateTrendDiagram(RealTimeDiagramFragment.this.trendData,
                                RealTimeDiagramFragment.this.trendView, RealTimeDiagramFragment.this.currentItem);
                    }
                });
            } else if (RealTimeDiagramFragment.this.firstErrorPending) {
                RealTimeDiagramFragment.this.firstErrorPending = false;
                ToastUtil.show(RealTimeDiagramFragment.this.activity, msg.message);
            }
        }

        @Override
        public void onDisconnect() {
            // A disconnect frees the query gate, shows the timeout text from the layout
            // properties, and queues the next re-query exactly as a reply does, so the trend keeps
            // retrying.
            RealTimeDiagramFragment.this.requestInFlight = false;
            ToastUtil.show(RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.getLayoutProperties(RealTimeDiagramFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            RealTimeDiagramFragment.this.uiHandler.removeMessages(MSG_REQUEST);
            if (RealTimeDiagramFragment.this.rangeCodes[RealTimeDiagramFragment.this.rangeIndex].startsWith("AA5Dtrend")) {
                RealTimeDiagramFragment.this.uiHandler.sendMessageDelayed(RealTimeDiagramFragment.this.uiHandler.obtainMessage(MSG_REQUEST), 240000L);
            }
            if (RealTimeDiagramFragment.this.isComposite) {
                RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            } else {
                RealTimeDiagramFragment.this.functionHost.dismissProgress();
            }
        }
    };
    /**
     * Composite frames take this from the config and save it. When set, a composite child draws
     * volume outside the price area.
     */
    private boolean volumeTypeOut = false;
    /**
     * Allows one error toast for the trend query per fragment instance.
     */
    private boolean firstErrorPending = true;

    /**
     * When set, onResume reports request 105 to the parent fragment. It comes from the config or
     * the saved state.
     */
    private boolean oddLotView = false;

    /**
     * On stockIndex 3 the poll chain is stopped before the parent is told to switch: request 100
     * with the Area value in Simple mode, otherwise 101. On other stockIndex values a
     * WINDOW_CHANGE notice goes out for the FRAME owner; with no owner nothing happens.
     */
    private void toggleFullScreen() {
        if (CommonInfo.stockIndex == 3) {
            if (CommonInfo.stockIndex == 3) {
                if (this.pollHandler.hasMessages(0))
                    this.pollHandler.removeMessages(0);
                this.pollHandler.removeCallbacksAndMessages(null);
            }
            if (this.configBundle.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, this.configBundle.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
        } else {
            String owner = this.configBundle.getString("FRAME");
            if (owner != null) {
                Bundle extras = new Bundle();
                extras.putString("FRAME", owner);
                app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, extras, null);
            }
        }
    }

    /**
     * Tells the container whether it may scroll while the intraday view moves. On stockIndex 3
     * this goes through parent request 102 (Simple) or 2 (Medium). On stockIndex 1 with the cache
     * it is a global pager notice; otherwise a pager notice tied to the FRAME owner. On stockIndex
     * 3 with neither flag nothing is sent.
     */
    private void notifyScrollEnabled(boolean enabled) {
        if (CommonInfo.stockIndex == 3) {
            if (this.configBundle.getBoolean("Simple")) {
                Intent data = new Intent();
                data.putExtra("Area", this.configBundle.getInt("Area"));
                data.putExtra("ScrollStatus", enabled);
                getParentFragment().onActivityResult(102, 0, data);
            } else if (this.configBundle.getBoolean("Medium")) {
                Intent data = new Intent();
                data.putExtra("Scroll", enabled);
                getParentFragment().onActivityResult(2, 0, data);
            }
        } else if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
            Bundle extras = new Bundle();
            extras.putBoolean("IsScroll", enabled);
            app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, extras, null);
        } else {
            String owner = this.configBundle.getString("FRAME");
            if (owner != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", owner);
                bundle.putBoolean("IsScroll", enabled);
                app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
            }
        }
    }

    private void showNextItem() {
        // Wraps from the last item to the first: with 3 items, index 2 becomes 0. The position and
        // item go to the composite data first, so the host and a later landscape fragment see the
        // same choice. Polling stops and the price type is recomputed before the reload message is
        // sent.
        this.itemIndex = (this.itemIndex == stockItems.size() - 1) ? 0 : (this.itemIndex + 1);
        Bundle cmpBundle = StockAppUtils.getCompositeData(this.compositeKey);
        if (cmpBundle != null) {
            cmpBundle.putInt(BundleKeys.ITEM_POSITION, this.itemIndex);
        }
        this.currentItem = stockItems.get(this.itemIndex);
        if (cmpBundle != null) {
            cmpBundle.putParcelable(BundleKeys.ITEM_DATA, this.currentItem);
        }
        updateTitle();
        refreshHeader();
        this.pollingEnabled = false;
        this.pendingPush = false;
        updatePriceType();
        this.uiHandler.sendEmptyMessage(MSG_RELOAD_ITEM);
    }

    private void showPreviousItem() {
        // Wraps from the first item to the last: with 3 items, index 0 becomes 2. The list must
        // not be empty. The remaining steps match showNextItem.
        int index = (itemIndex == 0) ? stockItems.size() : itemIndex;
        itemIndex = index - 1;
        Bundle cmpBundle = StockAppUtils.getCompositeData(this.compositeKey);
        if (cmpBundle != null) {
            cmpBundle.putInt(BundleKeys.ITEM_POSITION, this.itemIndex);
        }
        STKItem item = stockItems.get(itemIndex);
        if (cmpBundle != null) {
            cmpBundle.putParcelable(BundleKeys.ITEM_DATA, item);
        }
        currentItem = item;
        updateTitle();
        refreshHeader();
        pollingEnabled = false;
        pendingPush = false;
        updatePriceType();
        uiHandler.sendEmptyMessage(MSG_RELOAD_ITEM);
    }

    private void requestData() {
        // Does nothing without an item. The support check is the same one showLoading repeats.
        if (this.currentItem != null) {
            if (this.notSupportSet.size() == 0) {
                this.supportedFlag = true;
            } else {
                String mktType = this.currentItem.marketType;
                String classType = this.currentItem.type;
                this.supportedFlag = true;
                if (this.notSupportSet.contains(mktType)) {
                    this.supportedFlag = false;
                } else if (this.notSupportSet.contains(mktType + "_" + classType)) {
                    this.supportedFlag = false;
                } else if (this.notSupportSet.contains("_" + classType)) {
                    this.supportedFlag = false;
                }
            }
            // A supported item without an error gets the quote query first. The diagram query is
            // sent only from that query's successful reply, after currentItem has been updated.
            if (this.supportedFlag && this.currentItem.error == null) {
                this.notSupportLayout.setVisibility(View.INVISIBLE);
                if (this.isComposite) {
                    this.uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                } else {
                    this.functionHost.showLoading();
                }
                PublishTelegram tp = PublishTelegram.getInstance();
                QueryBuilder tb = QueryBuilder.getInstance();
                String query = tb.buildStockQuery(this.currentItem.code);
                int ret = tp.sendStockQuery(tp
                        .getExchangeServiceType(this.currentItem.code, true), query, new Listener() {
                    @Override
                    public void onMessage(TelegramResponse msg) {
                        if (RealTimeDiagramFragment.this.isComposite) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            RealTimeDiagramFragment.this.functionHost.dismissProgress();
                        }
                        if (msg.resultCode == 0 && msg.errorCode == 0) {
                            // Only the first parsed item is merged. A non-composite frame also
                            // subscribes to pushes for the code. The push listener is added only
                            // if it is not already registered, and requestDiagramData then follows
                            // the selected range.
                            STKItem query = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(msg.rawData)).items.get(0);
                            StockItemHelper.updateItem(RealTimeDiagramFragment.this.currentItem, query);
                            if (RealTimeDiagramFragment.this.currentItem.error == null) {
                                if (!RealTimeDiagramFragment.this.isComposite) {
                                    PublishTelegram tp = PublishTelegram.getInstance();
                                    tp.sendStocksByList(tp
                                            .getExchangeServiceType(RealTimeDiagramFragment.this.currentItem.code, false),
                                            RealTimeDiagramFragment.this.currentItem.code);
                                }
                                if (!NetworkManager.getInstance().containsPushListener(RealTimeDiagramFragment.this.pushListener))
                                    NetworkManager.getInstance().addPushListener(RealTimeDiagramFragment.this.pushListener);
                                RealTimeDiagramFragment.this.requestDiagramData();
                            }
                        } else {
                            ToastUtil.show(RealTimeDiagramFragment.this.activity, msg.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.show(RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.getLayoutProperties(RealTimeDiagramFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        if (RealTimeDiagramFragment.this.isComposite) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            RealTimeDiagramFragment.this.functionHost.dismissProgress();
                        }
                    }
                });
                // The quote query's id goes into ncRequestId, and requestDiagramData overwrites it
                // with the NCEX id. A negative id is reported and the progress indicator hidden.
                this.ncRequestId = ret;
                if (ret < 0) {
                    handleResultCode(ret);
                    if (this.isComposite) {
                        this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        this.functionHost.dismissProgress();
                    }
                }
            } else {
                // An unsupported or failed item gets a message naming the diagram function. The
                // message layout is raised above the diagrams, and pushes are no longer received.
                if (this.currentItem.error != null) {
                    ((TextView) this.notSupportLayout.findViewWithTag("Text")).setText(String.format(getLayoutProperties(this.activity)
                            .getProperty("ERROR_ITEM") + "(%s)", new Object[]{getLayoutProperties(this.activity)
                            .getProperty("RT_DIAGRAM")}));
                } else {
                    ((TextView) this.notSupportLayout.findViewWithTag("Text")).setText(String.format(getLayoutProperties(this.activity).getProperty("FUNCTION_NOT_SUPPORT_1"), new Object[]{getLayoutProperties(this.activity)
                            .getProperty("RT_DIAGRAM")}));
                }
                this.notSupportLayout.bringToFront();
                this.notSupportLayout.setVisibility(View.VISIBLE);
                NetworkManager.getInstance().removePushListener(this.pushListener);
            }
        }
    }

    private void layoutRangeButtons() {
        if (this.rangeGroup.getChildCount() > 0) {
            // Each button gets an equal share of contentWidth after a reserve of 25 dp, or 62 dp
            // on stockIndex 3. For 1000 px, density 2 and five buttons: (1000 - 50) / 5 = 190 px,
            // or (1000 - 124) / 5 = 175 px on stockIndex 3.
            this.itemWidth = (this.contentWidth - DisplayUtil.dpToPx(this.activity, 25)) / this.rangeGroup.getChildCount();
            if (CommonInfo.stockIndex == 3)
                this.itemWidth = (this.contentWidth - DisplayUtil.dpToPx(this.activity, 62)) / this.rangeGroup.getChildCount();
            for (int i = 0; i < this.rangeGroup.getChildCount(); i++) {
                Button button = (Button)this.rangeGroup.getChildAt(i);
                DisplayUtil.applyButtonStyle(button, this.rangeNames[i], this.itemWidth, DisplayUtil.dpToPx(this.activity, this.isComposite ? 12 : 14));
                // Click handling is added only on stockIndex 1 or outside composite children.
                // Listeners already set in onCreateView are kept.
                if (CommonInfo.stockIndex == 1 || !this.isCompositeChild)
                    button.setOnClickListener(this.rangeClickListener);
            }
            updateRangeView();
        }
        // These frames always show range 0, even after the buttons are styled. rangeClickListener,
        // onCreateView and onConfigurationChanged apply the same rule.
        if (CommonInfo.stockIndex == 2 && this.isCompositeChild) {
            this.rangeIndex = 0;
        } else if (CommonInfo.stockIndex == 3 && (this.configBundle.getBoolean("Simple") || this.isCompositeChild)) {
            this.rangeIndex = 0;
        }
        refreshRangeButtons();
    }

    private void refreshRangeButtons() {
        // A button's position equals its range index. The button at rangeIndex gets the selected
        // gray background and the rest the radio background, with separate drawables on stockIndex
        // 3.
        int nums = this.rangeGroup.getChildCount();
        if (nums > 0)
            for (int j = 0; j < nums; j++) {
                Button button = (Button)this.rangeGroup.getChildAt(j);
                if (CommonInfo.stockIndex == 3) {
                    if (j == this.rangeIndex) {
                        button.setBackgroundResource(DrawableRes.shape_gray_stage3);
                    } else {
                        button.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
                    }
                } else if (j == this.rangeIndex) {
                    button.setBackgroundResource(DrawableRes.shape_gray);
                } else {
                    button.setBackgroundResource(DrawableRes.bg_btn_radio);
                }
            }
    }

    private void toggleOrientation() {
        // Landscape goes back to portrait with the root hidden until onConfigurationChanged shows
        // it. Portrait goes to landscape with rotated set, so onConfigurationChanged attaches the
        // landscape fragment. Other requested orientations do nothing. In trading mode, functions
        // are enabled in portrait and disabled in landscape.
        if (this.activity.getRequestedOrientation() == 0) {
            this.rootView.setVisibility(View.INVISIBLE);
            this.activity.setRequestedOrientation(1);
            if (this.isTradingModeOn())
                setFunctionEnabled(true);
        } else if (this.activity.getRequestedOrientation() == 1) {
            this.rotated = true;
            this.activity.setRequestedOrientation(0);
            Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
            if (bundle != null) {
                // The index is taken from the composite data before rotating, so the landscape
                // fragment shows the same item; the list with it, as the host has quoted its items
                // since onCreateView's copy.
                this.itemIndex = bundle.getInt(BundleKeys.ITEM_POSITION, 0);
                this.stockItems = bundle.getParcelableArrayList(BundleKeys.ITEM_LIST);
                // The chosen item is written back as ITEM_DATA for the fragment that
                // onConfigurationChanged attaches, whose config sets IsCompositeData.
                STKItem item = stockItems.get(this.itemIndex);
                bundle.putParcelable(BundleKeys.ITEM_DATA, item);
            }
            if (isTradingModeOn())
                setFunctionEnabled(false);
        }
    }

    private void requestAa5Trend(String code) {
        QueryBuilder.getInstance();
        String query = QueryBuilder.buildAa5TrendQuery(this.currentItem.code);
        // Futures and options go to service E when it is connected; everything else goes to
        // service S. queryCallback handles both replies and queues the next query.
        if (StockAppUtils.isFuturesOrOptions(code) && NetworkManager.getInstance().isConnected("E")) {
            PublishTelegram.getInstance().sendStockQuery("E", query, this.queryCallback);
        } else {
            PublishTelegram.getInstance().sendStockQuery("S", query, this.queryCallback);
        }
    }

    private void requestDiagramData() {
        if (this.isComposite) {
            this.uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        } else {
            this.functionHost.showLoading();
        }
        // The prefix of the range code picks the query kind. A code matching none of the three
        // prefixes sends nothing, although progress is already showing.
        if (this.rangeCodes[this.rangeIndex].startsWith("NCEX")) {
            // Set before sending, so a poll tick cannot overlap this query.
            this.requestInFlight = true;
            String query;
            // With existing non-empty data, non-VIP users ask only for minutes after the last
            // index: for a last index of 42 the start is 43. VIP users always get a full query by
            // type URL, built from the first eight characters of the item date followed by six
            // zeros, so currentItem.date needs at least eight characters.
            if (this.ncData != null && !this.ncData.indexes.isEmpty()) {
                StringBuilder nc = new StringBuilder();
                for (int i = 0; i < this.ncData.labels.size(); i++)
                    nc.append(this.ncData.labels.get(i));
                if (CommonInfo.isVip()) {
                    query = QueryBuilder.getInstance().buildTypeUrl(this.currentItem.code, "1", "N", this.currentItem.date
                            .substring(0, 8) + "000000", "0", true);
                } else {
                    query = QueryBuilder.getInstance().buildNcexQuery(true, this.currentItem.code, this.currentItem.marketType, String.valueOf(nc), this.ncData.title, String.valueOf(this.ncData.endTime), String.valueOf(this.ncData.indexes.get(this.ncData.indexes.size() - 1).intValue() + 1));
                }
            } else if (CommonInfo.isVip()) {
                query = QueryBuilder.getInstance().buildTypeUrl(this.currentItem.code, "1", "N", this.currentItem.date
                        .substring(0, 8) + "000000", "0", true);
            } else {
                query = QueryBuilder.getInstance().buildNcexQuery(true, this.currentItem.code, this.currentItem.marketType, "", "", "", "");
            }
            PublishTelegram tp = PublishTelegram.getInstance();
            int ret = tp.sendStockQuery(tp
                    .getExchangeServiceType(this.currentItem.code, true), query, new Listener() {
                @Override
                public void onMessage(TelegramResponse msg) {
                    RealTimeDiagramFragment.this.requestInFlight = false;
                    // A reply to an older query still hides progress and restarts the poll chain,
                    // so polling continues for the current request.
                    if (msg.requestId != RealTimeDiagramFragment.this.ncRequestId) {
                        if (RealTimeDiagramFragment.this.isComposite) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            RealTimeDiagramFragment.this.functionHost.dismissProgress();
                        }
                        RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                        RealTimeDiagramFragment.this.pollingEnabled = true;
                        RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
                        return;
                    }
                    if (RealTimeDiagramFragment.this.isComposite) {
                        RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        RealTimeDiagramFragment.this.functionHost.dismissProgress();
                    }
                    if (msg.resultCode == 0 && msg.errorCode == 0) {
                        byte[] data = AppConfigHelper.copyAll(msg.rawData);
                        try {
                            // A reply for another symbol drops ncData and only restarts polling. A
                            // reply for the current code is posted as full data or as a merge.
                            // Each of these paths cancels any pending tick before scheduling a new
                            // one five seconds out, so only one chain runs.
                            NCData nc = ParserTelegram.parseNcData(RealTimeDiagramFragment.this.currentItem, data).get(0);
                            if (RealTimeDiagramFragment.this.currentItem.code.equals(nc.symbol)) {
                                Message message = new Message();
                                message.what = (RealTimeDiagramFragment.this.ncData == null) ? MSG_NC_DATA : MSG_NC_MERGE;
                                message.obj = nc;
                                RealTimeDiagramFragment.this.uiHandler.sendMessage(message);
                                if (CommonInfo.stockIndex == 3) {
                                    if (RealTimeDiagramFragment.this.pollHandler.hasMessages(0))
                                        RealTimeDiagramFragment.this.pollHandler.removeMessages(0);
                                    RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                                }
                                RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                                RealTimeDiagramFragment.this.pollingEnabled = true;
                                RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
                            } else {
                                RealTimeDiagramFragment.this.ncData = null;
                                RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                                RealTimeDiagramFragment.this.pollingEnabled = true;
                                RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
                            }
                        } catch (Exception ignored) {
                            // On a parse error the existing data is posted again as full data, so
                            // the view redraws what it had, and polling still restarts.
                            if (RealTimeDiagramFragment.this.ncData != null) {
                                Message message = new Message();
                                message.what = MSG_NC_DATA;
                                message.obj = RealTimeDiagramFragment.this.ncData;
                                RealTimeDiagramFragment.this.uiHandler.sendMessage(message);
                            }
                            RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                            RealTimeDiagramFragment.this.pollingEnabled = true;
                            RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
                        }
                    } else {
                        // An error result shows its message and does not restart polling.
                        ToastUtil.show(RealTimeDiagramFragment.this.activity, msg.message);
                    }
                }

                @Override
                public void onDisconnect() {
                    // A disconnect frees the gate, shows the timeout text and restarts the poll
                    // chain, so later pushes can still fetch data.
                    RealTimeDiagramFragment.this.requestInFlight = false;
                    ToastUtil.show(RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.getLayoutProperties(RealTimeDiagramFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if (RealTimeDiagramFragment.this.isComposite) {
                        RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        RealTimeDiagramFragment.this.functionHost.dismissProgress();
                    }
                    RealTimeDiagramFragment.this.pollHandler.removeCallbacksAndMessages(null);
                    RealTimeDiagramFragment.this.pollingEnabled = true;
                    RealTimeDiagramFragment.this.pollHandler.sendEmptyMessageDelayed(0, 5000L);
                }
            });
            // The NCEX id replaces the quote query's id. A negative result shows the text from
            // getErrorMessage2 and hides progress.
            this.ncRequestId = ret;
            if (ret < 0) {
                ToastUtil.show(this.activity, getErrorMessage2(ret));
                if (this.isComposite) {
                    this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } else {
                    this.functionHost.dismissProgress();
                }
            }
        } else if (this.rangeCodes[this.rangeIndex].startsWith("CHART2")) {
            // The code is split on underscores: the second segment is the range option and the
            // third the range parameter. updateRangeView reads an optional fourth segment for
            // month or year axes. For "CHART2_D_120" the option is "D" and the parameter "120".
            String rangeOpt = this.rangeCodes[this.rangeIndex].split("_")[1];
            String rangeParam = this.rangeCodes[this.rangeIndex].split("_")[2];
            String query;
            if (CommonInfo.isVip()) {
                query = QueryBuilder.getInstance().buildTypeUrl(this.currentItem.code, "6", "N", "", rangeParam, true);
            } else {
                query = QueryBuilder.getInstance().buildChart2Full(this.currentItem.code, this.currentItem.marketType, rangeOpt, "N", "", rangeParam, false);
            }
            this.chart2Callback = new Listener() {
                @Override
                public void onMessage(TelegramResponse msg) {
                    // A reply to an older chart query only hides progress. VIP replies are parsed
                    // from the text content, others from the raw bytes. The result goes to
                    // MSG_CHART_DATA; a parse error is only printed.
                    if (msg.requestId != RealTimeDiagramFragment.this.chart2RequestId) {
                        if (RealTimeDiagramFragment.this.isComposite) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        } else {
                            RealTimeDiagramFragment.this.functionHost.dismissProgress();
                        }
                        return;
                    }
                    if (RealTimeDiagramFragment.this.isComposite) {
                        RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        RealTimeDiagramFragment.this.functionHost.dismissProgress();
                    }
                    if (msg.resultCode == 0 && msg.errorCode == 0) {
                        try {
                            Chart2Data chart2;
                            if (CommonInfo.isVip()) {
                                String str = msg.content;
                                chart2 = ParserTelegram.parseChart2Data(RealTimeDiagramFragment.this.currentItem, str);
                            } else {
                                byte[] data = AppConfigHelper.copyAll(msg.rawData);
                                chart2 = ParserTelegram.parseChartData(RealTimeDiagramFragment.this.currentItem, StockAppUtils.bytesToString(data));
                            }
                            Message msg2 = new Message();
                            msg2.what = MSG_CHART_DATA;
                            msg2.obj = chart2;
                            RealTimeDiagramFragment.this.uiHandler.sendMessage(msg2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(RealTimeDiagramFragment.this.activity, msg.message);
                    }
                }

                @Override
                public void onDisconnect() {
                    ToastUtil.show(RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.getLayoutProperties(RealTimeDiagramFragment.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if (RealTimeDiagramFragment.this.isComposite) {
                        RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    } else {
                        RealTimeDiagramFragment.this.functionHost.dismissProgress();
                    }
                }
            };
            PublishTelegram tp = PublishTelegram.getInstance();
            if (CommonInfo.isVip()) {
                // VIP users send through sendRdxGetQuery, others through the exchange service.
                // Either id is kept in chart2RequestId so the reply can be matched.
                this.chart2RequestId = PublishTelegram.getInstance().sendRdxGetQuery(query, this.chart2Callback);
            } else {
                this.chart2RequestId = tp.sendStockQuery(tp
                        .getExchangeServiceType(this.currentItem.code, true), query, this.chart2Callback);
            }
            int ret = this.chart2RequestId;
            if (ret < 0) {
                ToastUtil.show(this.activity, getErrorMessage2(ret));
                if (this.isComposite) {
                    this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                } else {
                    this.functionHost.dismissProgress();
                }
            }
        } else if (this.rangeCodes[this.rangeIndex].startsWith("AA5Dtrend")) {
            requestAa5Trend(this.currentItem.code);
        }
    }

    private void showStockHeader(STKItem item) {
        if (item == null)
            return;
        // The header text is the name followed by the code in parentheses, or a single space when
        // there is no name. On stockIndex 0 outside new stock detail the text is set directly.
        // Elsewhere, text measured wider than two thirds of the display (720 px on a 1080 px
        // screen) goes through applyButtonStyle with that width and 18 dp.
        String strName = (item.name == null) ? " " : (item
                .name + "(" + item.code + ")");
        Rect mBounds = new Rect();
        this.nameText.getPaint().getTextBounds(strName, 0, strName.length(), mBounds);
        if (CommonInfo.stockIndex == 0 && !this.isNewStockDetail) {
            this.nameText.setText(strName);
        } else if (mBounds.width() > DisplayUtil.getDisplayWidth(this.activity) * 2.0F / 3.0F) {
            DisplayUtil.applyButtonStyle(this.nameText, strName, (int)DisplayUtil.getDisplayWidth(this.activity) * 2 / 3, DisplayUtil.dpToPx(this.activity, 18));
        } else {
            this.nameText.setText(strName);
        }
        try {
            // Missing time parts show as "--", and any formatting exception leaves a fixed
            // placeholder.
            this.timeText.setText(String.format("%s:%s:%s", new Object[] { (item.hour == null) ? "--" : item.hour, (item.minute == null) ? "--" : item.minute, (item.second == null) ? "--" : item.second }));
        } catch (Exception e) {
            this.timeText.setText("--/-- --:--:--");
        }
    }

    private void updatePriceType() {
        try {
            // Rules in order. A saved RTdiagram_priceType wins: only the HIGH_LOW ordinal gives
            // HIGH_LOW, and any other stored value gives UP_DOWN. Next, markets "03", "04" and
            // warrants give HIGH_LOW. Markets "01" and "02", and "07" or "08" unless the class is
            // "ZZ", give UP_DOWN. Everything else, untradable items and any exception give
            // HIGH_LOW. showItem and onCreateView repeat these rules and must stay in step.
            if (StockTypes.isTradable(this.currentItem)) {
                if (this.settingStore != null && this.settingStore.contains("RTdiagram_priceType")) {
                    int type = this.settingStore.getInt("RTdiagram_priceType", this.priceType.ordinal());
                    if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                        this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else {
                        this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    }
                } else if (this.currentItem.marketType.equals("03") ||
                        this.currentItem.marketType.equals("04") ||
                        StockTypes.isWarrantItem(this.activity, this.currentItem.type)) {
                    this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                } else if (this.currentItem.marketType.equals("01") ||
                        this.currentItem.marketType.equals("02") || ((
                                this.currentItem.marketType.equals("07") ||
                                        this.currentItem.marketType.equals("08")) &&
                                !this.currentItem.type.equals("ZZ"))) {
                    this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                } else {
                    this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            } else {
                this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        } catch (Exception e) {
            this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        // When called before onCreateView the view does not exist yet; the field still keeps the
        // result.
        if (this.ncView != null)
            this.ncView.setPriceType(this.priceType);
    }

    private void refreshHeader() {
        // Runs only in trading mode or on stockIndex 0. The info strip shows in portrait outside
        // new stock detail. Views are looked up again on every call, and the prev/next listeners
        // are replaced each time, so each button keeps exactly one.
        if (isTradingModeOn() || CommonInfo.stockIndex == 0) {
            if (!this.isNewStockDetail && this.activity.getRequestedOrientation() != 0) {
                setStockInfoVisible(true);
            } else {
                setStockInfoVisible(false);
            }
            int color = StockColors.getItemColor(this.currentItem);
            this.nameText = (TextView)this.rootView.findViewWithTag("TextStockID");
            this.nameText.setTextSize(18.0F);
            this.nameText.setTextColor(color);
            if (CommonInfo.stockIndex == 0 && !this.isNewStockDetail) {
                this.nameText.setSingleLine(true);
                this.nameText.setMovementMethod(new ScrollingMovementMethod());
            }
            this.timeText = (TextView)this.rootView.findViewWithTag("TextStockTime");
            this.timeText.setTextSize(18.0F);
            Button prevButton = (Button)this.rootView.findViewById(R.id.btn_prev);
            DisplayUtil.setMenuButton(prevButton, this.activity.getResources().getString(StringRes.menu_header_pre), DisplayUtil.dpToPx(this.activity, 78), DisplayUtil.dpToPx(this.activity, 15), -1);
            Button nextButton = (Button)this.rootView.findViewById(R.id.btn_next);
            DisplayUtil.setMenuButton(nextButton, this.activity.getResources().getString(StringRes.menu_header_next), DisplayUtil.dpToPx(this.activity, 78), DisplayUtil.dpToPx(this.activity, 15), -1);
            prevButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealTimeDiagramFragment.this.showPreviousItem();
                }
            });
            nextButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealTimeDiagramFragment.this.showNextItem();
                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.timeText.getLayoutParams();
            // Prev and next show only in landscape with more than one item. The time text is then
            // placed left of the prev button; otherwise it is aligned to the parent's right edge.
            if (this.activity.getRequestedOrientation() == 0 && this.stockItems.size() > 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                layoutParams.addRule(0, R.id.btn_prev);
            } else {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                layoutParams.addRule(11);
            }
            showStockHeader(this.currentItem);
        }
    }

    private void updateTitle() {
        // stockIndex 3 shows the name in titleText; other modes show it on slidingView. The code
        // is shown instead when there is no name, or for market types "11", "12" and "13".
        // StockListAdapter uses the same name-or-code rule for its rows.
        if (this.stockItems != null)
            if (CommonInfo.stockIndex == 3) {
                this.titleText.setText(this.stockItems.get(this.itemIndex).name);
            } else if (this.stockItems.get(this.itemIndex).name == null) {
                this.slidingView.setTextName(this.stockItems.get(this.itemIndex).code);
            } else if (this.stockItems.get(this.itemIndex).marketType != null && (this.stockItems
                    .get(this.itemIndex).marketType.equals("11") || this.stockItems
                    .get(this.itemIndex).marketType.equals("12") || this.stockItems
                    .get(this.itemIndex).marketType.equals("13"))) {
                this.slidingView.setTextName(this.stockItems.get(this.itemIndex).code);
            } else {
                this.slidingView.setTextName(this.stockItems.get(this.itemIndex).name);
            }
    }

    private void updateLatestBar(STKItem item) {
        // Writes the latest quote into the last intraday bar when the quote's minute is that bar.
        // The parsed dates are used only to decide whether a time earlier than the first label
        // belongs to the next day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date stockDate = format.parse(item.date.substring(0, 4) + "-" + item
                    .date.substring(4, 6) + "-" + item.date
                    .substring(6, 8));
            Date chartDate = format
                    .parse(String.valueOf(this.ncData.year) + "-" + String.valueOf(this.ncData.month) + "-" +
                            String.valueOf(this.ncData.day));
            int[] stockHHMM = new int[2];
            // Hour and minute are read from the last six characters of item.date, so the string
            // must end in hhmmss.
            stockHHMM[0] = Integer.parseInt(item.date.substring(item.date
                    .length() - 6, item.date.length() - 4));
            stockHHMM[1] = Integer.parseInt(item.date.substring(item.date
                    .length() - 4, item.date.length() - 2));
            int[] chartHHMM = new int[2];
            chartHHMM[0] = Integer.parseInt(this.ncData.labels.get(0).substring(0, 2));
            chartHHMM[1] = Integer.parseInt(this.ncData.labels.get(0).substring(2, 4));
            // The minute number counts from the first label, plus one. First label "0900" (540)
            // and quote time 09:30 (570) give 31. Past midnight, "2100" (1260) and 01:00 (60) give
            // 1440 - 1260 + 60 + 1 = 241. If the quote's day is earlier than the chart's, the
            // method returns without a redraw.
            int newcoming = stockHHMM[0] * 60 + stockHHMM[1];
            int begin = chartHHMM[0] * 60 + chartHHMM[1];
            int index = 0;
            if (newcoming < begin) {
                if (stockDate == null || chartDate == null || stockDate.compareTo(chartDate) < 0)
                    return;
                index = 1440 - begin + newcoming;
            } else {
                index = newcoming - begin;
            }
            index++;
            if (this.ncData.indexes.size() == 0)
                return;
            int i = this.ncData.indexes.size() - 1;
            // Only a quote whose minute equals the last index changes anything; an earlier or
            // later minute leaves the data unchanged.
            if (index == this.ncData.indexes.get(this.ncData.indexes.size() - 1).intValue()) {
                if (!TextUtils.isEmpty(item.deal) && AppConfigHelper.isNumeric(item.deal)) {
                    this.ncData.closePrices.set(i, Double.parseDouble(item.deal));
                    this.ncData.dates.set(i, item.deal);
                }
                // Class "ZZ" keeps its volume. Market "06" with a positive unit stores minVolume
                // divided by unit: 5000 / 1000 gives 5.0 and the text "5.0". Otherwise minVolume
                // is stored as is, or 0 when it does not parse. Prices are overwritten only by
                // non-empty numeric values.
                if (!item.type.equals("ZZ")) {
                    if (item.unit != null && Integer.parseInt(item.unit) > 0 && item.marketType.equals("06") && item.minVolume != null) {
                        float tmp = Float.parseFloat(item.minVolume) / Float.parseFloat(item.unit);
                        this.ncData.volumes.set(i, tmp);
                        this.ncData.times.set(i, BigDecimal.valueOf(tmp).toPlainString());
                    } else {
                        try {
                            this.ncData.volumes.set(i, Float.parseFloat(item.minVolume));
                            this.ncData.times.set(i, item.minVolume);
                        } catch (Exception e) {
                            this.ncData.volumes.set(i, 0.0F);
                            this.ncData.times.set(i, "0");
                        }
                    }
                }
                if (!TextUtils.isEmpty(item.hi) && AppConfigHelper.isNumeric(item.hi))
                    this.ncData.highPrices.set(i, Double.parseDouble(item.hi));
                if (!TextUtils.isEmpty(item.low) && AppConfigHelper.isNumeric(item.low))
                    this.ncData.lowPrices.set(i, Double.parseDouble(item.low));
                if (!TextUtils.isEmpty(item.open) && AppConfigHelper.isNumeric(item.open))
                    this.ncData.openPrices.set(i, Double.parseDouble(item.open));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both views are redrawn even after a parse failure, since the catch only prints.
        if (this.ncView != null)
            this.ncView.invalidate();
        if (this.chartView != null)
            this.chartView.invalidate();
    }

    private void setStockInfoVisible(boolean isVisible) {
        // The view is looked up on every call and may be missing from some layouts.
        this.stockInfoView = this.rootView.findViewById(R.id.view_stock_info);
        if (this.stockInfoView != null)
            if (isVisible) {
                this.stockInfoView.setVisibility(View.VISIBLE);
            } else {
                this.stockInfoView.setVisibility(View.GONE);
            }
    }

    private void queryIfLandscape() {
        // The quote query runs only in landscape; in portrait the reload relies on showLoading
        // alone.
        if (this.activity.getRequestedOrientation() == 0)
            requestData();
    }

    private void updateRangeView() {
        // Any range change stops the poll chain at its next tick. The five-day re-query is
        // cancelled unless the new range is still AA5Dtrend. Only the view for the code's prefix
        // stays visible, and an unknown prefix hides all three.
        this.pollingEnabled = false;
        if (!this.rangeCodes[this.rangeIndex].startsWith("AA5Dtrend"))
            this.uiHandler.removeMessages(MSG_REQUEST);
        if (this.rangeCodes[this.rangeIndex].startsWith("NCEX")) {
            this.requestInFlight = false;
            this.ncView.setVisibility(View.VISIBLE);
            this.chartView.setVisibility(View.GONE);
            this.trendView.setVisibility(View.GONE);
        } else if (this.rangeCodes[this.rangeIndex].startsWith("CHART2")) {
            this.ncView.setVisibility(View.GONE);
            this.chartView.setVisibility(View.VISIBLE);
            String[] execArgs = this.rangeCodes[this.rangeIndex].split("_");
            this.chartView.setRangeText(this.rangeNames[this.rangeIndex]);
            // A fourth code segment of M or Y selects month or year axes; without one the chart
            // keeps its current time type.
            if (execArgs.length > 3)
                if (execArgs[3].equalsIgnoreCase("M")) {
                    this.chartView.setTimeType(DiagramChart.TimeType.MONTH);
                } else if (execArgs[3].equalsIgnoreCase("Y")) {
                    this.chartView.setTimeType(DiagramChart.TimeType.YEAR);
                }
            this.trendView.setVisibility(View.GONE);
        } else if (this.rangeCodes[this.rangeIndex].startsWith("AA5Dtrend")) {
            this.ncView.setVisibility(View.GONE);
            this.chartView.setVisibility(View.GONE);
            this.trendView.setVisibility(View.VISIBLE);
        } else {
            this.ncView.setVisibility(View.GONE);
            this.chartView.setVisibility(View.GONE);
            this.trendView.setVisibility(View.GONE);
        }
        // New-stock-detail frames report the range to the parent as request 1009 after 500 ms. The
        // lock on the parent covers only the posting of the runnable. A removeCallbacksAndMessages
        // in hideLoading or showItem cancels the report if it runs first.
        if (this.isNewStockDetail) {
            final Intent data = new Intent();
            data.putExtra("index", this.rangeIndex);
            final Fragment parent = getParentFragment();
            if (parent != null)
                synchronized (parent) {
                    this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.onActivityResult(1009, 0, data);
                        }
                    },  500L);
                }
        }
    }

    private void dismissSliding() {
        if (this.slidingView != null)
            this.slidingView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing paused lets the next poll tick send again. The popup is built once and then
        // reused, and dismissing it closes the sliding title.
        this.paused = false;
        refreshHeader();
        if (this.popupWindow == null) {
            this.popupWindow = new ListPopupWindow(this.activity);
            this.popupWindow.setAdapter(this.listAdapter);
            this.popupWindow.setModal(true);
            this.popupWindow.setOnItemClickListener(this.itemClickListener);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    RealTimeDiagramFragment.this.dismissSliding();
                }
            });
            ColorDrawable dw = new ColorDrawable(-263172016);
            this.popupWindow.setBackgroundDrawable(dw);
        }
        // A non-composite frame re-queries on every resume, but only if the exchange service is
        // connected; otherwise nothing is sent here.
        if (!this.isComposite && NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(this.currentItem.code, true)))
            requestData();
        FingerprintHelper.getInstance().setEnabled(true);
        // Odd-lot frames tell the parent with request 105 on every resume.
        if (this.oddLotView)
            getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Composite frames save only the volume placement, because their item and range come from
        // the composite data. Standalone frames save range, position and any loaded data. Every
        // frame stores the item and the list as simple strings, plus the name-click, rotation and
        // odd-lot flags.
        if (this.isComposite) {
            outState.putBoolean("VolumeTypeOut", this.volumeTypeOut);
        } else {
            outState.putInt("RangeCodeIndex", this.rangeIndex);
            outState.putInt("ItemPosition", this.itemIndex);
            if (this.ncData != null)
                outState.putParcelable("NcData", this.ncData);
            if (this.chartData != null)
                outState.putParcelable("ChartData", this.chartData);
        }

        if (this.currentItem != null)
            outState.putString("stkItemString", this.currentItem
                    .getSimpleString());
        if (this.stockItems != null)
            outState.putString("ItemSetString", STKItem.getSimpleListString(this.stockItems));
        outState.putBoolean("IsClickName", this.isNameClicked);
        outState.putBoolean("Rotate", this.rotated);
        outState.putBoolean("IsOddLotView", this.oddLotView);
    }

    boolean hasProductFlag(STKItem item) {
        long productStatus;
        try {
            // Tests the 0x100 bit of the numeric productStatus. "256" and "768" give true and
            // "255" gives false. Text that does not parse counts as 0, so false.
            productStatus = Long.parseLong(item.productStatus);
        } catch (Exception e) {
            e.printStackTrace();
            productStatus = 0L;
        }
        if ((productStatus & 0x100L) > 0L)
            return true;
        return false;
    }

    @Override
    public void showLoading() {
        refreshHeader();
        // Refreshes the header, then repeats the support check of requestData. When the item is
        // supported, it sends the diagram query, but only once the item has an open price.
        if (this.notSupportSet.size() == 0) {
            this.supportedFlag = true;
        } else {
            String mktType = this.currentItem.marketType;
            String classType = this.currentItem.type;
            this.supportedFlag = true;
            if (this.notSupportSet.contains(mktType)) {
                this.supportedFlag = false;
            } else if (this.notSupportSet.contains(mktType + "_" + classType)) {
                this.supportedFlag = false;
            } else if (this.notSupportSet.contains("_" + classType)) {
                this.supportedFlag = false;
            }
        }
        // An unsupported kind, a missing item or an item error shows the message layout and stops
        // pushes. When both could apply, the item-error text is used.
        if (!this.supportedFlag || this.currentItem == null || this.currentItem.error != null) {
            if (this.currentItem != null && this.currentItem.error != null) {
                ((TextView)this.notSupportLayout.findViewWithTag("Text")).setText(String.format(getLayoutProperties(this.activity)
                        .getProperty("ERROR_ITEM") + "(%s)", new Object[] { getLayoutProperties(this.activity).getProperty("RT_DIAGRAM") }));
            } else {
                ((TextView)this.notSupportLayout.findViewWithTag("Text")).setText(String.format(getLayoutProperties(this.activity).getProperty("FUNCTION_NOT_SUPPORT_1"), new Object[] { getLayoutProperties(this.activity).getProperty("RT_DIAGRAM") }));
            }
            this.notSupportLayout.bringToFront();
            this.notSupportLayout.setVisibility(View.VISIBLE);
            NetworkManager.getInstance().removePushListener(this.pushListener);
        } else {
            this.notSupportLayout.setVisibility(View.INVISIBLE);
            // On stockIndex 0, new-stock-detail composites take the range from the shared extras
            // before querying, so they follow a range chosen in another frame.
            if (CommonInfo.stockIndex == 0 && this.isNewStockDetail && this.isComposite) {
                this.rangeIndex = app.events.SettingsStore.extras.getInt(BundleKeys.RANGE_CODE_INDEX);
                updateRangeView();
                refreshRangeButtons();
            }
            if (this.currentItem.open != null)
                requestDiagramData();
        }
    }

    @Override
    public void hideLoading() {
        // Both ids are reset to -999, so replies to queries sent earlier no longer match. All
        // data, both handlers' queued messages and runnables, and the intraday selection are
        // cleared. This also cancels the trend re-query and the delayed 1009 report.
        this.ncRequestId = -999;
        this.chart2RequestId = -999;
        this.chart2Callback = null;
        this.ncView.setIsDrawClassical(this.drawClassical);
        this.ncView.setItem(this.currentItem);
        this.chartView.setItem(this.currentItem);
        this.trendView.setItem(this.currentItem);
        this.ncData = null;
        this.chartData = null;
        this.ncView.setNCData(null);
        this.chartView.setChartData(null);
        this.pollingEnabled = false;
        this.pendingPush = false;
        refreshHeader();
        this.pollHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeCallbacksAndMessages(null);
        this.ncView.clearSelection();
    }

    @Override
    public void showPair(STKItem oldItem, STKItem item) {
        super.showPair(oldItem, item);
        // The old open is kept before the update. For items without the 0x100 product flag, an
        // incoming open that is empty or not numeric does not replace it. This happens, and the
        // last bar is updated, only while intraday data exists. pendingPush then lets the next
        // poll tick fetch new minutes.
        String oldOpen = (this.currentItem != null) ? this.currentItem.open : "";
        StockItemHelper.updateItemWithPush(this.currentItem, item, Boolean.TRUE);
        if (this.ncData != null) {
            if (!hasProductFlag(this.currentItem) && item != null && (
                    TextUtils.isEmpty(item.open) || !AppConfigHelper.isNumeric(item.open)))
                this.currentItem.open = oldOpen;
            updateLatestBar(this.currentItem);
        }
        this.ncView.setIsDrawClassical(this.drawClassical);
        this.ncView.setItem(this.currentItem);
        this.chartView.setItem(this.currentItem);
        this.uiHandler.sendEmptyMessage(MSG_INVALIDATE);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealTimeDiagramFragment.this.refreshHeader();
            }
        });
        this.pendingPush = true;
    }

    @Override
    public void showItem(STKItem item) {
        try {
            // The price type is recomputed only when the code changes, when a market type arrives
            // for the first time on an error-free item, or when IsFirst is set; IsFirst is then
            // cleared, so it triggers only once. A fresh SettingsStore is read with the same rules
            // as updatePriceType, and any exception gives HIGH_LOW.
            if (this.currentItem != null && (this.currentItem.code == null ||
                    !this.currentItem.code.equals(item.code) ||
                    (item.error == null && this.currentItem.marketType == null && item.marketType != null) ||
                    this.configBundle.getBoolean("IsFirst"))) {
                this.configBundle.putBoolean("IsFirst", false);
                if (StockTypes.isTradable(item)) {
                    SettingsStore store = new SettingsStore(this.activity);
                    store.load();
                    if (store.contains("RTdiagram_priceType")) {
                        int type = store.getInt("RTdiagram_priceType", this.priceType.ordinal());
                        if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                            this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else {
                            this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        }
                    } else if (item.marketType.equals("03") || item.marketType
                            .equals("04") || StockTypes.isWarrantItem(this.activity, item.type)) {
                        this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else if (item.marketType.equals("01") || item.marketType
                            .equals("02") || ((item.marketType
                            .equals("07") || item.marketType.equals("08")) &&
                            !item.type.equals("ZZ"))) {
                        this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    } else {
                        this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                } else {
                    this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            }
        } catch (Exception e) {
            this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        // The item is copied into a new object, the data is dropped, polling stops and both
        // handlers are emptied. Nothing is requested here; loading comes from showLoading or
        // onResume.
        StockItemHelper.copyItem(this.currentItem = new STKItem(), item);
        this.ncData = null;
        this.chartData = null;
        if (isTradingModeOn())
            showStockHeader(item);
        if (this.ncView != null) {
            this.ncView.setIsDrawClassical(this.drawClassical);
            this.ncView.setItem(this.currentItem);
            this.ncView.setPriceType(this.priceType);
            this.chartView.setItem(this.currentItem);
            this.ncView.setNCData(null);
            this.chartView.setChartData(null);
            this.ncView.invalidate();
            this.chartView.invalidate();
        }
        if (this.trendView != null) {
            this.trendView.setItem(this.currentItem);
            this.trendView.clear();
            this.trendView.invalidate();
        }
        this.pollingEnabled = false;
        this.pendingPush = false;
        this.pollHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDataReceived(Record resp) {
        // A record with count 0 whose name equals the exchange service of the selected list item
        // starts the quote query. Any other record only hides both progress indicators.
        if (resp.count == 0) {
            PublishTelegram tp = PublishTelegram.getInstance();
            if (resp.name.equals(tp
                    .getExchangeServiceType(this.stockItems.get(this.itemIndex).code, true)))
                requestData();
        } else {
            this.uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            this.functionHost.dismissProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On stockIndex 0 new-stock-detail portrait pages, the title line shows unless the window
        // status is 2, and the action bar is hidden.
        if (CommonInfo.stockIndex == 0 && this.configBundle.getBoolean("NewStockDetail") && this.activity.getRequestedOrientation() != 0) {
            if (this.titleLineView != null)
                if (this.isNewStockDetail && this.windowStatus != 2) {
                    this.titleLineView.setVisibility(View.VISIBLE);
                } else {
                    this.titleLineView.setVisibility(View.GONE);
                }
            getActionBar().hide();
        }
        // On stockIndex 3, Medium composites send their FunctionCode to the parent as request 1.
        if (this.isComposite && CommonInfo.stockIndex == 3 && this.configBundle.getBoolean("Medium")) {
            Intent data = new Intent();
            data.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests B and C are logged under diagramTag. Request 100 may carry a new range index.
        // Request 101 stores the result code as the window status and posts MSG_RERENDER after 200
        // ms. Request 107 toggles full screen.
        if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C)
            BehaviorUtility.getInstance().addEventWithIndex(this.activity, diagramTag, requestCode);
        if (requestCode == 100) {
            if (data != null && data.hasExtra("RangeCodeIndex"))
                this.rangeIndex = data.getIntExtra("RangeCodeIndex", 0);
        } else if (requestCode == 101) {
            Message msg = new Message();
            msg.what = MSG_RERENDER;
            msg.arg2 = resultCode;
            this.windowStatus = resultCode;
            this.uiHandler.sendMessageDelayed(msg, 200L);
        } else if (requestCode == 107) {
            toggleFullScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item sources in order. Composites use the composite data, or else the ItemSet list from
        // the config with its first element. Standalone frames use the composite data when
        // IsCompositeData is set, or else the single stkItem, which becomes a one-element list.
        // Saved state, when present, replaces all of these.
        this.currentItem = new STKItem();
        if (savedInstanceState == null) {
            if (this.isComposite) {
                try {
                    if (StockAppUtils.getCompositeData(this.compositeKey) != null) {
                        Bundle cmpData = StockAppUtils.getCompositeData(this.compositeKey);
                        StockItemHelper.copyItem(this.currentItem, (STKItem)cmpData
                                .getParcelable(BundleKeys.ITEM_DATA));
                        this.itemIndex = cmpData.getInt(BundleKeys.ITEM_POSITION);
                        this.stockItems = cmpData.getParcelableArrayList(BundleKeys.ITEM_LIST);
                    } else {
                        this.stockItems = (ArrayList<STKItem>)this.configBundle.getSerializable("ItemSet");
                        this.itemIndex = 0;
                        this.rangeIndex = this.configBundle.getInt("RangeCodeIndex", 0);
                        if (this.stockItems.size() > 0)
                            this.currentItem = this.stockItems.get(this.itemIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.volumeTypeOut = this.configBundle.getBoolean("VolumeTypeOut");
                this.oddLotView = this.configBundle.getBoolean("IsOddLotView", false);
            } else {
                if (this.configBundle.getBoolean("IsCompositeData")) {
                    try {
                        Bundle cmpData = StockAppUtils.getCompositeData(this.compositeKey);
                        StockItemHelper.copyItem(this.currentItem, (STKItem)cmpData
                                .getParcelable(BundleKeys.ITEM_DATA));
                        this.itemIndex = cmpData.getInt(BundleKeys.ITEM_POSITION);
                        this.stockItems = cmpData.getParcelableArrayList(BundleKeys.ITEM_LIST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StockItemHelper.copyItem(this.currentItem, (STKItem)this.configBundle
                            .getParcelable("stkItem"));
                    this.stockItems = new ArrayList<STKItem>();
                    this.stockItems.add(this.currentItem);
                    this.isNameClicked = this.configBundle.getBoolean("IsClickName");
                }
                this.oddLotView = this.configBundle.getBoolean("IsOddLotView", false);
            }
        } else {
            this.volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            if (savedInstanceState.containsKey("stkItemString"))
                this.currentItem = STKItem
                        .simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            // Saved state restores the item and the list from simple strings. Position, range and
            // any data come from the bundle; keys a composite did not save read as 0.
            if (savedInstanceState.containsKey("ItemSetString"))
                this.stockItems = STKItem
                        .simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
            this.itemIndex = savedInstanceState.getInt("ItemPosition");
            this.rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
            if (savedInstanceState.containsKey("NcData"))
                this.ncData = (NCData)savedInstanceState.getParcelable("NcData");
            if (savedInstanceState.containsKey("ChartData"))
                this.chartData = (Chart2Data)savedInstanceState.getParcelable("ChartData");
            this.isNameClicked = savedInstanceState.getBoolean("IsClickName");
            this.rotated = savedInstanceState.getBoolean("Rotate");
            this.oddLotView = savedInstanceState.getBoolean("IsOddLotView");
        }
        // drawClassical always comes from the config. Both arrow drawables get 15 by 10 dp bounds
        // because the title uses setCompoundDrawables, which draws with the bounds already set.
        this.drawClassical = this.configBundle.getBoolean("isDrawClassical");
        if (savedInstanceState != null)
            this.rotated = savedInstanceState.getBoolean("Rotate");
        this.arrowUpDrawable = this.activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
        this.arrowUpDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15),
                DisplayUtil.dpToPx(this.activity, 10));
        this.arrowDownDrawable = this.activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
        this.arrowDownDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15),
                DisplayUtil.dpToPx(this.activity, 10));
        this.isNewStockDetail = this.configBundle.getBoolean("NewStockDetail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Composites read the item and list again here because the composite data may have changed
        // since onCreate. The list is cloned, so adding or removing entries in the stored list
        // does not reach this fragment, though the elements are shared.
        if (this.isComposite)
            try {
                Bundle cmpData = StockAppUtils.getCompositeData(this.compositeKey);
                StockItemHelper.copyItem(this.currentItem = new STKItem(), (STKItem)cmpData
                        .getParcelable(BundleKeys.ITEM_DATA));
                this.itemIndex = cmpData.getInt(BundleKeys.ITEM_POSITION);
                this.stockItems = (ArrayList<STKItem>)cmpData.getParcelableArrayList(BundleKeys.ITEM_LIST).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        this.settingStore = new SettingsStore(this.activity);
        this.settingStore.load();
        // Sets window flag 1024 in landscape and clears it in portrait; other orientations leave
        // it unchanged.
        if (this.activity.getRequestedOrientation() == 0) {
            this.activity.getWindow().setFlags(1024, 1024);
        } else if (this.activity.getRequestedOrientation() == 1) {
            this.activity.getWindow().clearFlags(1024);
        }
        // Standalone frames set shouldRegister and run the base onCreateView again, then show the
        // host function according to level-2 status.
        if (!this.isComposite) {
            this.shouldRegister = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        if (!this.isComposite)
            this.functionHost.setVisible(CommonInfo.isLevel2Stock(this.currentItem));
        // Only stockIndex 2 composites listen for window changes, and only non-children listen for
        // touch notices. Their starting windowStatus is RTD_STATUS from the shared extras;
        // new-stock-detail frames read WINDOW_STATUS instead just after.
        if (this.isComposite && CommonInfo.stockIndex == 2) {
            this.windowStatus = app.events.SettingsStore.extras.getInt(app.prefs.PrefKeys.RTD_STATUS);
            app.events.SettingsStore.notifier.register(this.dataObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!this.isCompositeChild)
                app.events.SettingsStore.notifier.register(this.dataObserver, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        if (this.isNewStockDetail)
            this.windowStatus = app.events.SettingsStore.extras.getInt(BundleKeys.WINDOW_STATUS);
        // rangeCodes and rangeNames are parallel comma-separated lists: code i is named by name i
        // and drawn by button i.
        this.rangeCodes = getStringProperties(this.activity).getProperty("RTDIAGRAM_RANGE_CODE").split(",");
        this.rangeNames = getStringProperties(this.activity).getProperty("RTDIAGRAM_RANGE_NAME").split(",");
        // Initial range. On stockIndex 2, composite children and status 2 use 0, and other
        // composites use the shared index, seeded with 0 when absent. On stockIndex 3, Simple
        // frames and children use 0. All others use the shared index, except non-new-detail
        // composite children, which use 0; standalone frames then take the config or saved value.
        if (CommonInfo.stockIndex == 2 && this.isComposite) {
            if (this.isCompositeChild) {
                this.rangeIndex = 0;
            } else if (this.windowStatus == 2) {
                this.rangeIndex = 0;
            } else {
                if (app.events.SettingsStore.extras.containsKey(BundleKeys.RANGE_CODE_INDEX)) {
                    if (this.isComposite && this.isCompositeChild) {
                        this.rangeIndex = 0;
                    } else {
                        this.rangeIndex = app.events.SettingsStore.extras.getInt(BundleKeys.RANGE_CODE_INDEX);
                    }
                } else {
                    this.rangeIndex = 0;
                    app.events.SettingsStore.extras.putInt(BundleKeys.RANGE_CODE_INDEX, 0);
                }
                // Unreachable, because this branch requires isComposite.
                if (!this.isComposite)
                    if (savedInstanceState == null) {
                        this.rangeIndex = this.configBundle.getInt("RangeCodeIndex");
                    } else {
                        this.rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
                    }
            }
        } else if (CommonInfo.stockIndex == 3 && (this.configBundle.getBoolean("Simple") || this.isCompositeChild)) {
            this.rangeIndex = 0;
        } else {
            if (app.events.SettingsStore.extras.containsKey(BundleKeys.RANGE_CODE_INDEX)) {
                if (this.isComposite && this.isCompositeChild && !this.isNewStockDetail) {
                    this.rangeIndex = 0;
                } else {
                    this.rangeIndex = app.events.SettingsStore.extras.getInt(BundleKeys.RANGE_CODE_INDEX);
                }
            } else {
                this.rangeIndex = 0;
                app.events.SettingsStore.extras.putInt(BundleKeys.RANGE_CODE_INDEX, 0);
            }
            if (!this.isComposite)
                if (savedInstanceState == null) {
                    this.rangeIndex = this.configBundle.getInt("RangeCodeIndex");
                    if (CommonInfo.stockIndex == 0)
                        app.events.SettingsStore.extras.putInt(BundleKeys.RANGE_CODE_INDEX, this.rangeIndex);
                } else {
                    this.rangeIndex = savedInstanceState.getInt("RangeCodeIndex");
                }
        }
        // Built once per instance. An empty property leaves the set empty, and an empty set marks
        // every item as supported.
        if (this.notSupportSet == null) {
            this.notSupportSet = new HashSet<String>();
            String not_support = getStringProperties(this.activity).getProperty("RT_NOT_SUPPORT", "");
            if (not_support.length() > 0) {
                String[] codeArray = not_support.split(",");
                Collections.addAll(this.notSupportSet, codeArray);
            }
        }
        if (CommonInfo.stockIndex == 3) {
            this.rootView = inflater.inflate(LayoutIds.fragment_rt_diagram_stage3, container, false);
        } else {
            this.rootView = inflater.inflate(LayoutIds.fragment_rt_diagram, container, false);
        }
        // With layout debugging on, waitForLayout gets the tag, with "Child" appended for
        // composite children.
        if (AppConfigHelper.isLayoutDebugEnabled(this.activity))
            AppConfigHelper.waitForLayout(
                    this.isCompositeChild ? (diagramTag + "Child") : diagramTag, this.rootView);
        // The card strip is inflated separately and added to the root later, below the info strip
        // or the title line.
        this.topItemScroll = (HorizontalScrollView)inflater.inflate(LayoutIds.layout_top_item_stage3, container, false);
        if (CommonInfo.stockIndex == 3)
            this.rootView.setBackgroundColor(0);
        this.progressLayout = (RelativeLayout)this.rootView.findViewWithTag("ProgressBar");
        this.notSupportLayout = (RelativeLayout)this.rootView.findViewWithTag("ViewNotSupport");
        this.titleLineView = this.rootView.findViewById(R.id.view_line_title);
        // The title line gets full width and a height of 30 dp. Composite children show it only in
        // new stock detail with status 0. stockIndex 3 composites hide it in Simple mode, and
        // other composites hide it in status 2. Standalone frames hide it and put a newly inflated
        // title into the action bar; from then on the field refers to that view.
        this.titleLineView.setLayoutParams(new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(this.activity, 30)));
        if (this.isComposite) {
            if (this.isCompositeChild) {
                if (this.isNewStockDetail) {
                    this.windowStatus = app.events.SettingsStore.extras.getInt(BundleKeys.WINDOW_STATUS);
                    if (this.isNewStockDetail && this.windowStatus == 0) {
                        this.titleLineView.setVisibility(View.VISIBLE);
                    } else {
                        this.titleLineView.setVisibility(View.GONE);
                    }
                } else {
                    this.titleLineView.setVisibility(View.GONE);
                }
            } else if (CommonInfo.stockIndex == 3) {
                if (this.configBundle.getBoolean("Simple")) {
                    this.titleLineView.setVisibility(View.GONE);
                } else {
                    this.titleLineView.setVisibility(View.VISIBLE);
                }
            } else if (this.windowStatus != 2) {
                this.titleLineView.setVisibility(View.VISIBLE);
            } else {
                this.titleLineView.setVisibility(View.GONE);
            }
        } else {
            this.titleLineView.setVisibility(View.GONE);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setBackgroundDrawable(null);
            if (CommonInfo.stockIndex == 3) {
                this.titleLineView = inflater.inflate(LayoutIds.actionbar_rt_diagram_stage3, container, false);
            } else {
                this.titleLineView = inflater.inflate(LayoutIds.actionbar_rt_diagram, container, false);
            }
            getActionBar().setCustomView(this.titleLineView);
            getActionBar().show();
            if (CommonInfo.stockIndex == 3) {
                this.titleText = (TextView)this.titleLineView.findViewById(R.id.text);
                this.titleText.setTextSize(0, this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_title_name_text_size));
                this.titleText.setCompoundDrawables(null, null, this.arrowDownDrawable, null);
                this.titleText.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 10));
                this.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each name tap flips the card strip. Opening it scrolls to the current
                        // card; cards are a quarter column wide, 270 px for a 1080 px column, so
                        // item 3 sits at 810. Closing it hides the strip. Colour and arrow follow
                        // the state.
                        RealTimeDiagramFragment.this.isNameClicked = !RealTimeDiagramFragment.this.isNameClicked;
                        if (RealTimeDiagramFragment.this.isNameClicked) {
                            RealTimeDiagramFragment.this.titleText.setTextColor(-16732417);
                            RealTimeDiagramFragment.this.titleText.setCompoundDrawables(null, null, RealTimeDiagramFragment.this.arrowUpDrawable, null);
                            RealTimeDiagramFragment.this.topItemScroll.scrollTo((int)(RealTimeDiagramFragment.this.itemIndex * DisplayUtil.getColumnWidth(RealTimeDiagramFragment.this.activity) / 4.0F), 0);
                            RealTimeDiagramFragment.this.topItemScroll.setVisibility(View.VISIBLE);
                        } else {
                            RealTimeDiagramFragment.this.topItemScroll.setVisibility(View.GONE);
                            RealTimeDiagramFragment.this.titleText.setCompoundDrawables(null, null, RealTimeDiagramFragment.this.arrowDownDrawable, null);
                            RealTimeDiagramFragment.this.titleText.setTextColor(-1);
                        }
                    }
                });
                Button buttonLeft = (Button)this.titleLineView.findViewById(R.id.left);
                buttonLeft.setBackgroundResource(DrawableRes.btn_back_2);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button acts only in landscape: it hides the root and asks for
                        // portrait.
                        if (RealTimeDiagramFragment.this.activity.getRequestedOrientation() == 0) {
                            RealTimeDiagramFragment.this.rootView.setVisibility(View.INVISIBLE);
                            RealTimeDiagramFragment.this.activity.setRequestedOrientation(1);
                        }
                    }
                });
            } else {
                this.slidingView = (SlidingView)this.titleLineView.findViewWithTag("SlidingView");
                // Sliding is enabled only with more than one item. Opening it posts MSG_POPUP,
                // closing it dismisses the popup, and swipes step through the list.
                this.slidingView.setEnableSliding((this.stockItems.size() > 1));
                this.slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
                    @Override
                    public void onSelectedChanged(boolean isOpened) {
                        if (isOpened) {
                            RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_POPUP);
                        } else {
                            RealTimeDiagramFragment.this.popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onSwipeRight() {
                        RealTimeDiagramFragment.this.showPreviousItem();
                    }

                    @Override
                    public void onSwipeLeft() {
                        RealTimeDiagramFragment.this.showNextItem();
                    }
                });
            }
            updateTitle();
            this.listAdapter = new StockListAdapter();
        }
        // The rotate image and the range group are looked up in the title line, which for
        // standalone frames is the action-bar view.
        this.rotateImage = (ImageView)this.titleLineView.findViewById(R.id.image_rotate);
        this.rangeGroup = (LinearLayout)this.titleLineView.findViewById(R.id.radio_group_range);
        ((TextView)this.notSupportLayout.findViewWithTag("Text"))
                .setTextSize(0, DisplayUtil.dpToPx(this.activity, 16));
        this.ncView = new DiagramNC(this.activity);
        this.ncView.setShowMaxMin(getStringProperties(this.activity)
                .getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
        this.ncView.setContentDescription("RTDiagramChart");
        this.ncView.setLineWidth(DisplayUtil.dpToPx(this.activity, 1));
        if (this.currentItem != null) {
            this.ncView.setIsDrawClassical(this.drawClassical);
            this.ncView.setItem(this.currentItem);
        }
        // Restored data is shown only if it belongs to the current code.
        if (this.ncData != null && this.currentItem != null && this.currentItem.code
                .equals(this.ncData.symbol))
            this.ncView.setNCData(this.ncData);
        // Same price-type rules as updatePriceType, applied here because the view now exists.
        try {
            if (StockTypes.isTradable(this.currentItem)) {
                if (this.settingStore != null && this.settingStore.contains("RTdiagram_priceType")) {
                    int type = this.settingStore.getInt("RTdiagram_priceType", this.priceType.ordinal());
                    if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                        this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else {
                        this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    }
                } else if (this.currentItem.marketType.equals("03") ||
                        this.currentItem.marketType.equals("04") ||
                        StockTypes.isWarrantItem(this.activity, this.currentItem.type)) {
                    this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                } else if (this.currentItem.marketType.equals("01") ||
                        this.currentItem.marketType
                                .equals("02") || ((
                        this.currentItem.marketType
                                .equals("07") ||
                                this.currentItem.marketType.equals("08")) &&
                        !this.currentItem.type.equals("ZZ"))) {
                    this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                } else {
                    this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            } else {
                this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        } catch (Exception e) {
            this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        this.ncView.setPriceType(this.priceType);
        this.ncView.setTextSize(DisplayUtil.dpToPx(this.activity, 12));
        this.ncView.setEmptyTextSize(DisplayUtil.dpToPx(this.activity, 16));
        // Taps differ by mode. stockIndex 0 composites outside new stock detail rotate on a single
        // tap unless the crosshair shows. Other composites go full screen on a double tap, pass
        // scroll state while the view moves, and save the price type on a single tap. stockIndex 0
        // standalone frames in landscape rotate back. All other standalone frames save the price
        // type.
        if (this.isComposite) {
            if (CommonInfo.stockIndex == 0 && !this.isNewStockDetail) {
                this.ncView.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                    @Override
                    public void onSingleClick() {
                        if (!RealTimeDiagramFragment.this.ncView.isCrosshairVisible()) {
                            RealTimeDiagramFragment.this.ncView.setIsDrawClassical(RealTimeDiagramFragment.this.drawClassical);
                            RealTimeDiagramFragment.this.toggleOrientation();
                        }
                    }
                });
            } else {
                this.ncView.setOnDoubleClick(new DiagramNC.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        RealTimeDiagramFragment.this.toggleFullScreen();
                    }
                });
                this.ncView.setOnViewMove(new DiagramNC.OnViewMoveListener() {
                    @Override
                    public void onStateChanged(boolean scrollViewHandle) {
                        RealTimeDiagramFragment.this.notifyScrollEnabled(scrollViewHandle);
                    }
                });
                this.ncView.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                    @Override
                    public void onSingleClick() {
                        try {
                            if (StockTypes.isTradable(RealTimeDiagramFragment.this.currentItem)) {
                                RealTimeDiagramFragment.this.priceType = RealTimeDiagramFragment.this.ncView.getPriceType();
                                SettingsStore settingsStore = new SettingsStore(RealTimeDiagramFragment.this.activity);
                                settingsStore.load();
                                settingsStore.putInt("RTdiagram_priceType", RealTimeDiagramFragment.this.priceType.ordinal());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (CommonInfo.stockIndex == 0 && this.activity.getRequestedOrientation() == 0) {
            this.ncView.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    if (!RealTimeDiagramFragment.this.isNewStockDetail && !RealTimeDiagramFragment.this.ncView.isCrosshairVisible())
                        RealTimeDiagramFragment.this.toggleOrientation();
                }
            });
        } else {
            this.ncView.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    try {
                        if (StockTypes.isTradable(RealTimeDiagramFragment.this.currentItem)) {
                            RealTimeDiagramFragment.this.priceType = RealTimeDiagramFragment.this.ncView.getPriceType();
                            SettingsStore settingsStore = new SettingsStore(RealTimeDiagramFragment.this.activity);
                            settingsStore.load();
                            settingsStore.putInt("RTdiagram_priceType", RealTimeDiagramFragment.this.priceType.ordinal());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        this.chartView = new DiagramChart(this.activity);
        this.chartView.setVisibility(View.GONE);
        if (this.currentItem != null)
            this.chartView.setItem(this.currentItem);
        if (this.chartData != null)
            this.chartView.setChartData(this.chartData);
        this.chartView.setTextSize(DisplayUtil.dpToPx(this.activity, 12));
        this.chartView.setEmptyTextSize(DisplayUtil.dpToPx(this.activity, 16));
        this.chartView.setLineWidth(DisplayUtil.dpToPx(this.activity, 1));
        // Composite chart setup. On stockIndex 1, children draw volume inside and other frames
        // outside. stockIndex 2 and new stock detail get gestures that cancel price queries and
        // switch to full screen on a double tap. Others draw outside. Later code may override
        // these settings.
        if (this.isComposite) {
            if (CommonInfo.stockIndex == 1) {
                if (this.isCompositeChild) {
                    this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                } else {
                    this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                }
            } else if (CommonInfo.stockIndex == 2 || this.isNewStockDetail) {
                this.chartView.setOnGestureEvent(new DiagramChart.OnGestureEventListener() {
                    @Override
                    public void onSingleTap() {}

                    @Override
                    public void onQueryModeChanged(boolean enabled) {
                        if (RealTimeDiagramFragment.this.chartView != null)
                            RealTimeDiagramFragment.this.chartView.cancelQueryPrice();
                    }

                    @Override
                    public void onDoubleTap3() {
                        RealTimeDiagramFragment.this.toggleFullScreen();
                    }
                });
            } else {
                this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
            }
        }
        this.trendView = new PriceVolumeDiagram(this.activity);
        this.trendView.setLineWidth(DisplayUtil.dpToPx(this.activity, 1));
        this.trendView.setTextSize(DisplayUtil.dpToPx(this.activity, 12));
        this.trendView.setItem(this.currentItem);
        // Trend gestures. A single tap without the crosshair re-enables pager scrolling, showing
        // the crosshair disables it, and hiding it enables it again. A double tap toggles full
        // screen. The pager target is the global one on stockIndex 1 with the cache, otherwise the
        // FRAME owner.
        this.trendView.setOnGestureEvent(new DiagramBase.DiagramGestureCallback() {
            @Override
            public void onSingleTap() {
                if (!RealTimeDiagramFragment.this.trendView.isCrosshairVisible())
                    if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("IsScroll", true);
                        app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, extras, null);
                    } else {
                        String owner = RealTimeDiagramFragment.this.configBundle.getString("FRAME");
                        if (owner != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FRAME", owner);
                            bundle.putBoolean("IsScroll", true);
                            app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                        }
                    }
            }

            @Override
            public void onCrosshairToggled(boolean isVisible) {
                if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("IsScroll", !isVisible);
                    app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, extras, null);
                } else {
                    String owner = RealTimeDiagramFragment.this.configBundle.getString("FRAME");
                    if (owner != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FRAME", owner);
                        bundle.putBoolean("IsScroll", !isVisible);
                        app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                    }
                }
            }

            @Override
            public void onDoubleTap2() {
                RealTimeDiagramFragment.this.toggleFullScreen();
            }
        });
        this.trendView.setOnQueryPriceLine(new DiagramBase.PriceLineQuery() {
            @Override
            public Bundle queryPriceBundle(DiagramPoint query) {
                // Finds the tick whose time equals the touched point by linear search and fills
                // the reused priceBundle with its formatted fields. With no match, the bundle
                // keeps what the last match left, or stays null if there was none.
                if (query != null && RealTimeDiagramFragment.this.trendData != null && RealTimeDiagramFragment.this.trendData.tick != null) {
                    QuotePair point = (QuotePair)query;
                    for (int i = 0; i < RealTimeDiagramFragment.this.trendData.tick.length; i++) {
                        AA5DtrendItem item = RealTimeDiagramFragment.this.trendData.tick[i];
                        if (item.time.equals(point.time)) {
                            if (RealTimeDiagramFragment.this.priceBundle == null) {
                                RealTimeDiagramFragment.this.priceBundle = new Bundle();
                            } else {
                                RealTimeDiagramFragment.this.priceBundle.clear();
                            }
                            RealTimeDiagramFragment.this.priceBundle.putString("TIME", item.timeFormat);
                            RealTimeDiagramFragment.this.priceBundle.putString("PRICE_CLOSE", item.close);
                            RealTimeDiagramFragment.this.priceBundle.putString("PRICE_HIGH", item.high);
                            RealTimeDiagramFragment.this.priceBundle.putString("PRICE_LOW", item.low);
                            RealTimeDiagramFragment.this.priceBundle.putString("VOLUME", PriceFormatUtils.formatAmount(RealTimeDiagramFragment.this.activity, RealTimeDiagramFragment.this.currentItem.marketType, item.volume));
                            RealTimeDiagramFragment.this.priceBundle.putString("DATE", item.dayFormat);
                            RealTimeDiagramFragment.this.priceBundle.putString("RANGE", item.range);
                            break;
                        }
                    }
                    return RealTimeDiagramFragment.this.priceBundle;
                }
                return null;
            }
        });
        // Standalone landscape frames show the range text when the resource flag is set or
        // SHOW_DIAGRAM_RANGE is Y; the trend view always shows it.
        if (!this.isComposite && this.activity.getRequestedOrientation() == 0) {
            boolean mIsShowRange = this.activity.getResources().getBoolean(R.bool.IsShowRange);
            this.ncView.setShowRange((mIsShowRange || getStringProperties(this.activity)
                    .getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y")));
            this.chartView.setShowRange((mIsShowRange || getStringProperties(this.activity)
                    .getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y")));
            this.trendView.setShowRange(true);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // The card strip goes below the info strip in trading mode or on stockIndex 0, and below
        // the title line otherwise.
        if (isTradingModeOn() || CommonInfo.stockIndex == 0) {
            layoutParams.addRule(3, R.id.view_stock_info);
        } else {
            layoutParams.addRule(3, R.id.view_line_title);
        }
        this.stockCardView = (StockCardView)this.topItemScroll.findViewById(R.id.stock_card_view);
        this.stockCardView.setStkItem(this.stockItems);
        this.stockCardView.setTextSizeName(DisplayUtil.dpToPx(this.activity, 14));
        this.stockCardView.setTextSizePrice(DisplayUtil.dpToPx(this.activity, 18));
        this.stockCardView.setCardWidth((int)(DisplayUtil.getColumnWidth(this.activity) / 4.0F));
        this.stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
            @Override
            public void onSelect(int indexItem) {
                // Selecting a card repeats the steps of showNextItem without the wrap and the
                // price-type refresh. Selecting the current card does nothing.
                if (RealTimeDiagramFragment.this.itemIndex != indexItem) {
                    RealTimeDiagramFragment.this.itemIndex = indexItem;
                    Bundle cmpBundle = StockAppUtils.getCompositeData(RealTimeDiagramFragment.this.compositeKey);
                    if (cmpBundle != null)
                        cmpBundle.putInt(BundleKeys.ITEM_POSITION, RealTimeDiagramFragment.this.itemIndex);
                    STKItem item = RealTimeDiagramFragment.this.stockItems.get(RealTimeDiagramFragment.this.itemIndex);
                    if (cmpBundle != null)
                        cmpBundle.putParcelable(BundleKeys.ITEM_DATA, item);
                    RealTimeDiagramFragment.this.currentItem = item;
                    RealTimeDiagramFragment.this.updateTitle();
                    RealTimeDiagramFragment.this.refreshHeader();
                    RealTimeDiagramFragment.this.pollingEnabled = false;
                    RealTimeDiagramFragment.this.pendingPush = false;
                    RealTimeDiagramFragment.this.listAdapter.notifyDataSetChanged();
                    RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_RELOAD_ITEM);
                }
            }
        });
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.stockCardView
                .getLayoutParams();
        // The strip is one quarter column wide per item and 56 dp tall: 6 items on a 1080 px
        // column give 1620 px, so the horizontal scroll can move across it.
        mlp.width = (int)(this.stockItems.size() * DisplayUtil.getColumnWidth(this.activity) / 4.0F);
        mlp.height = DisplayUtil.dpToPx(this.activity, 56);
        this.stockCardView.setLayoutParams(mlp);
        this.stockCardView.invalidate();
        ((RelativeLayout)this.rootView).addView(this.topItemScroll, layoutParams);
        // All three diagrams fill the space below the card strip and overlap; updateRangeView
        // decides which one is visible.
        RelativeLayout.LayoutParams ncLp = new RelativeLayout.LayoutParams(-1, -1);
        ncLp.addRule(3, R.id.layout_top_item);
        ((RelativeLayout)this.rootView).addView(this.ncView, ncLp);
        RelativeLayout.LayoutParams chartLp = new RelativeLayout.LayoutParams(-1, -1);
        chartLp.addRule(3, R.id.layout_top_item);
        ((RelativeLayout)this.rootView).addView(this.chartView, chartLp);
        RelativeLayout.LayoutParams chartLp2 = new RelativeLayout.LayoutParams(-1, -1);
        chartLp2.addRule(3, R.id.layout_top_item);
        ((RelativeLayout)this.rootView).addView(this.trendView, chartLp2);
        // The rotate image is 25 dp square, or 50 dp wide on stockIndex 3. Its width also enters
        // the range button width below.
        RelativeLayout.LayoutParams rotateLp = (RelativeLayout.LayoutParams)this.rotateImage.getLayoutParams();
        rotateLp.width = DisplayUtil.dpToPx(this.activity, 25);
        if (CommonInfo.stockIndex == 3)
            rotateLp.width = DisplayUtil.dpToPx(this.activity, 50);
        rotateLp.height = DisplayUtil.dpToPx(this.activity, 25);
        rotateLp.topMargin = DisplayUtil.dpToPx(this.activity, 2);
        rotateLp.bottomMargin = DisplayUtil.dpToPx(this.activity, 2);
        rotateLp.rightMargin = DisplayUtil.dpToPx(this.activity, 2);
        this.rotateImage.setLayoutParams(rotateLp);
        this.rotateImage.setContentDescription("RotateBtn");
        this.rotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealTimeDiagramFragment.this.toggleOrientation();
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.rangeGroup.getLayoutParams();
        params.topMargin = DisplayUtil.dpToPx(this.activity, 2);
        params.bottomMargin = DisplayUtil.dpToPx(this.activity, 2);
        params.leftMargin = DisplayUtil.dpToPx(this.activity, 2);
        params.rightMargin = DisplayUtil.dpToPx(this.activity, 2);
        if (CommonInfo.stockIndex == 3)
            params.rightMargin = 5;
        this.rangeGroup.setLayoutParams(params);
        // Initial button width: the display width minus 210 dp and the rotate width, divided by
        // the code count, with -2 when there are no codes. For 1080 px, density 2, a 50 px rotate
        // image and 5 codes: (1080 - 420 - 50) / 5 = 122 px. layoutRangeButtons later recomputes
        // it from contentWidth.
        int rawItemW = this.rangeCodes.length > 0 ? (int)(
                (DisplayUtil.getDisplayWidth(this.activity) - (this.activity.getResources().getDisplayMetrics()).density * 210.0F - this.rotateImage.getLayoutParams().width) /
                        this.rangeCodes.length) : -2;
        for (int j = 0; j < this.rangeCodes.length; j++) {
            Button button = (Button)inflater.inflate(LayoutIds.radio_button, this.rangeGroup, false);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)button.getLayoutParams();
            // On stockIndex 3 a second layout is inflated, but width and margins go into the
            // params of the first inflation, and those params are used to add the button.
            if (CommonInfo.stockIndex == 3) {
                button = (Button)inflater.inflate(LayoutIds.radio_button_stage3, this.rangeGroup, false);
                params.height = DisplayUtil.dpToPx(this.activity, 25);
                layoutParams2.setMargins(0, 0, DisplayUtil.dpToPx(this.activity, 1), 0);
            }
            layoutParams2.width = rawItemW;
            // The id equals the position, and rangeClickListener reads it back as the new range
            // index. The AA5Dtrend button gets its own text colour.
            button.setId(j);
            button.setTextSize(0, DisplayUtil.dpToPx(this.activity, this.isComposite ? 12 : 14));
            button.setGravity(17);
            button.setText(this.rangeNames[j]);
            button.setContentDescription(this.rangeNames[j]);
            if (this.rangeCodes[j].equals("AA5Dtrend")) {
                button.setTextColor(-465124);
            } else {
                button.setTextColor(-1);
            }
            // Listeners set here also cover new-stock-detail children, which layoutRangeButtons
            // skips.
            if (CommonInfo.stockIndex == 1 || !this.isCompositeChild || this.isNewStockDetail)
                button.setOnClickListener(this.rangeClickListener);
            if (CommonInfo.stockIndex == 3) {
                if (j == this.rangeIndex) {
                    button.setBackgroundResource(DrawableRes.shape_gray_stage3);
                } else {
                    button.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
                }
            } else if (j == this.rangeIndex) {
                button.setBackgroundResource(DrawableRes.shape_gray);
            } else {
                button.setBackgroundResource(DrawableRes.bg_btn_radio);
            }
            this.rangeGroup.addView(button, layoutParams2);
        }
        // Composite non-child frames need their real width, so a one-shot layout listener records
        // the root width and posts MSG_LAYOUT. Other frames compute it: half the display plus 31
        // dp in landscape trading mode or outside trading mode, and the full width in portrait
        // trading mode. For 1080 px at density 2 that is 540 + 62 = 602.
        if (this.isComposite && !this.isCompositeChild) {
            if (this.contentWidth == 0) {
                this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RealTimeDiagramFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        RealTimeDiagramFragment.this.contentWidth = RealTimeDiagramFragment.this.rootView.getWidth();
                        RealTimeDiagramFragment.this.uiHandler.sendEmptyMessage(MSG_LAYOUT);
                    }
                });
            } else {
                layoutRangeButtons();
            }
        } else {
            if (isTradingModeOn()) {
                if (this.activity.getRequestedOrientation() == 0) {
                    this.contentWidth = (int)DisplayUtil.getDisplayWidth(this.activity) / 2 + DisplayUtil.dpToPx(this.activity, 31);
                } else {
                    this.contentWidth = (int)DisplayUtil.getDisplayWidth(this.activity);
                }
            } else {
                this.contentWidth = (int)DisplayUtil.getDisplayWidth(this.activity) / 2 + DisplayUtil.dpToPx(this.activity, 31);
            }
            layoutRangeButtons();
        }
        // Volume placement. Children draw outside when volumeTypeOut is set; in new-stock-detail
        // status 0 they draw outside with no period; otherwise inside, with the period shown only
        // in status 2. On stockIndex 3, Simple frames draw inside and others outside. stockIndex 1
        // draws outside with two ranges. All others follow windowStatus as MSG_WINDOW_CHANGE does.
        if (this.isCompositeChild) {
            this.ncView.setPriceRangeCount(2);
            if (this.volumeTypeOut) {
                this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
            } else if (this.windowStatus == 0 && this.isNewStockDetail) {
                this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
                this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                this.chartView.setShowPeriod(false);
            } else {
                this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
                this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                this.chartView.setShowPeriod((this.windowStatus == 2));
            }
        } else if (CommonInfo.stockIndex == 3) {
            if (this.configBundle.getBoolean("Simple")) {
                this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
            } else {
                this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
                this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                this.chartView.setShowPeriod(false);
            }
        } else if (CommonInfo.stockIndex == 1) {
            this.ncView.setPriceRangeCount(2);
            this.ncView.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
            this.chartView.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
        } else {
            this.ncView.setPriceRangeCount((this.windowStatus == 2) ? 1 : 2);
            this.ncView.setVolumeType((this.windowStatus == 2) ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
            this.chartView.setVolumeType((this.windowStatus == 2) ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
            this.chartView.setShowPeriod((this.windowStatus == 2));
        }
        // Views start empty even when data was restored, so the first reply fills them;
        // updateRangeView picks the visible view.
        this.ncView.setNCData(null);
        this.chartView.setChartData(null);
        updateRangeView();
        refreshRangeButtons();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Composite frames unregister both observers, and pushes, the poll chain and the trend
        // re-query all stop. Other uiHandler messages may still arrive; the handler's isAdded
        // check drops them.
        if (this.isComposite) {
            app.events.SettingsStore.notifier.unregister(this.dataObserver, EnumSet.ObserverType.WINDOW_CHANGE);
            if (!this.isCompositeChild)
                app.events.SettingsStore.notifier.unregister(this.dataObserver, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removePushListener(this.pushListener);
        this.chart2Callback = null;
        if (this.pollHandler.hasMessages(0))
            this.pollHandler.removeMessages(0);
        this.pollHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeMessages(MSG_REQUEST);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change reapplies the forced range-0 rules before it handles orientation.
        if (CommonInfo.stockIndex == 2 && this.isCompositeChild) {
            this.rangeIndex = 0;
        } else if (CommonInfo.stockIndex == 3 && (this.configBundle.getBoolean("Simple") || this.isCompositeChild)) {
            this.rangeIndex = 0;
        }
        // Arriving in landscape after a toggleOrientation rotation attaches the landscape diagram
        // as request 1001 over the current fragment, with the composite key, range and classical
        // flag. rotated is cleared first, so this happens once. Simple frames never do this.
        // New-stock-detail frames that fail the first test take the second branch, which attaches
        // over the grandparent fragment and makes the host non-cancelable.
        if (newConfig.orientation == 2) {
            if ((!this.isCompositeChild || CommonInfo.stockIndex == 1 || CommonInfo.stockIndex == 0)
                    && (!this.configBundle.getBoolean("Simple") && this.rotated)) {
                this.rotated = false;
                Bundle mBundle = new Bundle();
                mBundle.putString("FunctionType", "EventManager");
                mBundle.putString("FunctionEvent", diagramTag);
                Bundle mConfigBundle = new Bundle();
                mConfigBundle.putBoolean("IsCompositeData", true);
                mConfigBundle.putInt("RangeCodeIndex", this.rangeIndex);
                mConfigBundle.putInt("CompositeKey", this.compositeKey);
                // the landscape chart (RtDiagramFragment) asks for its data as it resumes only when it comes from a stock page
                mConfigBundle.putBoolean("isStockMainCome", true);
                if (this.drawClassical)
                    mConfigBundle.putBoolean("isDrawClassical", this.drawClassical);
                mBundle.putBundle("Config", mConfigBundle);
                this.functionHost.attachFragment(mBundle, 1001, this.functionHost.getCurrentFragment());
                return;
            }
            if (this.isNewStockDetail && !this.configBundle.getBoolean("Simple") && this.rotated) {
                this.rotated = false;
                Bundle mBundle = new Bundle();
                mBundle.putString("FunctionType", "EventManager");
                mBundle.putString("FunctionEvent", diagramTag);
                Bundle mConfigBundle = new Bundle();
                mConfigBundle.putBoolean("IsCompositeData", true);
                mConfigBundle.putBoolean("NewStockDetail", true);
                mConfigBundle.putInt("RangeCodeIndex", this.rangeIndex);
                mConfigBundle.putInt("CompositeKey", this.compositeKey);
                mBundle.putBundle("Config", mConfigBundle);
                this.functionHost.setCancelable(false);
                this.functionHost.attachFragment(mBundle, 1001, getParentFragment().getParentFragment());
            }
        } else if (newConfig.orientation == 1) {
            // Portrait clears rotated. On stockIndex values other than 3 and 0, the target
            // fragment gets FUNCTION_CODE; outside new stock detail it also gets the range and a
            // request 200 notice. Then this fragment pops itself, ignoring IllegalStateException.
            // On stockIndex 3 or 0 it pops only outside Simple mode.
            this.rotated = false;
            // the root toggleOrientation hid before the turn shows again once the page stands in portrait
            this.rootView.setVisibility(View.VISIBLE);
            if (!(CommonInfo.stockIndex == 3 || CommonInfo.stockIndex == 0)) {
                if (getTargetFragment() != null)
                    if (this.isNewStockDetail) {
                        Intent intent = new Intent();
                        intent.putExtra("FUNCTION_CODE", diagramTag);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("RangeCodeIndex", this.rangeIndex);
                        intent.putExtra("FUNCTION_CODE", diagramTag);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
                        Intent newdata = new Intent();
                        newdata.putExtra("FUNCTION_CODE", diagramTag);
                        try {
                            getTargetFragment().onActivityResult(200, 0, newdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                try {
                    getFragmentManager().popBackStack();
                } catch (IllegalStateException illegalStateException) {}
            } else if (!this.configBundle.getBoolean("Simple")) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // The back key (code 4) is consumed in landscape, and MSG_EXIT_LANDSCAPE runs 300 ms
        // later; otherwise the base class decides.
        if (keyCode == 4 && this.activity.getRequestedOrientation() == 0) {
            this.uiHandler.sendEmptyMessageDelayed(MSG_EXIT_LANDSCAPE, 300L);
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only suppresses poll queries. Ticks keep rescheduling, so polling resumes on the
        // first tick after onResume.
        this.paused = true;
        FingerprintHelper.getInstance().setEnabled(false);
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        // Receives the visibility hint; the intraday selection is cleared whatever its value.
        super.setUserVisibleHint(hidden);
        if (this.ncView != null)
            this.ncView.clearSelection();
    }

    /**
     * Holds the name view of a popup row so a recycled row skips the lookup.
     */
    private class ItemViewHolder {
        DratetoTextView nameView;

        private ItemViewHolder() {}
    }

    /**
     * Feeds the title popup from stockItems. The list is read at each call, so changes appear
     * after notifyDataSetChanged.
     */
    private class StockListAdapter extends BaseAdapter {
        private StockListAdapter() {}

        @Override
        public int getCount() {
            // Counts zero while there is no list. Ids are not stable: every row reports 0.
            return (RealTimeDiagramFragment.this.stockItems == null) ? 0 : RealTimeDiagramFragment.this.stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (RealTimeDiagramFragment.this.stockItems == null) ? null : RealTimeDiagramFragment.this.stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            RealTimeDiagramFragment.ItemViewHolder holder;
            // New rows are inflated at 48 dp with centred 16 dp text, and the holder is stored as
            // the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new RealTimeDiagramFragment.ItemViewHolder();
                view = RealTimeDiagramFragment.this.activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);
                holder.nameView = (DratetoTextView)view.findViewWithTag("TextName");
                holder.nameView.setTextSize(DisplayUtil.dpToPx(RealTimeDiagramFragment.this.activity, 16));
                holder.nameView.setGravity(17);
                holder.nameView.setStkItemKey("NAME");
                view.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(RealTimeDiagramFragment.this.activity, 48)));
                view.setTag(holder);
            } else {
                holder = (RealTimeDiagramFragment.ItemViewHolder)convertView.getTag();
                view = convertView;
            }
            // The current item's row gets a distinct colour. A row shows the code when the name is
            // missing, for market types "11", "12" and "13", or on any exception, and the name
            // otherwise.
            holder.nameView.setTextColor((position == RealTimeDiagramFragment.this.itemIndex) ? -256 : -1);
            STKItem listItem = (STKItem)getItem(position);
            try {
                if (listItem == null || listItem.name == null) {
                    holder.nameView.setStkItemKey("CODE");
                } else if (((STKItem)getItem(position)).marketType != null && (listItem.marketType
                        .equals("11") || listItem.marketType.equals("12") || listItem.marketType
                        .equals("13"))) {
                    holder.nameView.setStkItemKey("CODE");
                } else {
                    holder.nameView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                holder.nameView.setStkItemKey("CODE");
            }
            holder.nameView.setSTKItem(listItem);
            holder.nameView.invalidate();
            return view;
        }
    }
}
