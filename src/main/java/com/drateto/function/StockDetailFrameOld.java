/*
 * Shows one stock's detail screen: a header with the stock's name, code and quote time above a
 * child quote fragment, kept current by a query followed by a push subscription. The stock list,
 * the shown index and a code-to-index Bundle arrive through setItemList, setItemPosition and
 * restoreItemTable, or from app.events.SettingsStore.extras on STOCK_CHANGE. Everything else reads
 * stockItems.get(stockIndex). requestQuote merges the reply into the list, refreshes header and
 * child, then registers pushListener and subscribes. pushListener merges each pushed item and
 * posts MSG_UPDATE to handler2 for the UI work. Window layout state is stored through both
 * saveMode and SettingsStore and broadcast as WINDOW_CHANGE; a list dialog adds the stock to a
 * custom group through a server call answered by GroupAddCallback.
 */
package com.drateto.function;

import app.alert.AlertNotificationFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.MenuView;

import app.prefs.PrefKeys;
import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.plugin.PluginRegistry;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.telegram.QueryBuilder;
import ui.fingerprint.FingerprintHelper;
import app.prefs2.SettingsStore;
import app.navigation.StockAppUtils;

import java.util.ArrayList;
import java.util.List;

public class StockDetailFrameOld extends BaseChartFragment implements StockObserver {
    /**
     * Position of the shown stock in stockItems. Every lookup indexes the list with it, so it must
     * be in range once the list is set.
     */
    protected int stockIndex;
    protected ArrayList<STKItem> stockItems;
    /**
     * Maps a stock code to its position in stockItems. requestQuote and pushListener use it to
     * find the entry to merge into; Bundle.getInt returns 0 for a code it does not hold.
     */
    protected Bundle codeIndexMap;
    private final String frameName = "StockDetailFrameOld";
    /**
     * Child fragment in the fragment_stock_detail_old container that renders the item.
     * requestQuote and MSG_UPDATE re-read it from the child fragment manager before using it.
     */
    private MainView currentFrame;
    private RelativeLayout rootLayout;
    private TextView nameText;
    private TextView timeText;
    /**
     * Parallel to groupNames by index: row i of the group dialog uses groupNames[i] as its label
     * and groupCodeList[i] as the group passed to addToCustomGroup.
     */
    private ArrayList<String> groupCodeList;
    private ArrayList<String> groupNames;
    /**
     * Stored group names split on "@" in addToCustomGroup, then re-joined into the string sent to
     * the server.
     */
    private String[] groupCodes;
    private String groupName = "";
    private CustomDialog groupMenuDialog;
    private final boolean enableFlag = false;
    /**
     * Message codes for handler2; each one reaching it is matched by a case of its switch.
     */
    private final int MSG_WINDOW_CHANGE = 0;
    private final int MSG_STOCK_CHANGE = 1;
    private final int MSG_REFRESH = 3;
    private final int MSG_ERROR = 4;
    private final int MSG_UPDATE = 5;
    private final int MSG_TOAST = 6;
    /**
     * Layout state: 2 when both up and down frames show, 0 up only, 1 down only, as
     * onFrameVisibilityChanged sets it. onCreateView replaces the initial 2 with the stored or
     * saved mode.
     */
    private int windowStatus = 2;
    /**
     * -1 means no pending position. onFunctionEvent type 1 fills these and sets
     * hasPendingPositions; the next onResume applies them and resets them to -1.
     */
    private int pendingUpPosition = -1;
    private int pendingDownPosition = -1;
    private boolean hasPendingPositions = false;
    private String[] groupMenuLabels;
    /**
     * Holds isTradingModeOn() as read in onCreate.
     */
    private boolean wasFullScreen = false;

    public StockDetailFrameOld() {
        super();
    }

    /**
     * Only the chart frames get the full list and position, so they can page between stocks;
     * unknown names fall back to a plain BaseStockFragment.
     */
    private BaseStockFragment createFrame(final String frameName, final Bundle bundle) {
        BaseStockFragment fragment;
        if (frameName.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame2();
        } else if (frameName.equals("AlertNotification")) {
            fragment = new AlertNotificationFragment();
        } else if (frameName.equals("TransactionDetail")) {
            fragment = new TransactionDetailFragment();
        } else if (frameName.equals("DealVolFrame")) {
            fragment = new DealVolumeFragment();
        } else if (frameName.equals("BestFiveFrame")) {
            fragment = new BestFiveFrame();
        } else if (frameName.equals("NewsList")) {
            fragment = new StockNewsListFragment();
        } else if (frameName.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisFrame();
        } else if (frameName.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisPage();
        } else if (frameName.equals("StockInfoMenu")) {
            fragment = new StockInfoMenuFragment();
        } else if (frameName.equals("TechniqueDiagram")) {
            fragment = new PanelChartFragment();
            // The positions go into the caller's Bundle, not the fragment's arguments;
            // onCreateView then stores that Bundle as the new frame's configBundle.
            bundle.putParcelableArrayList("ItemSet", this.stockItems);
            bundle.putInt("ItemPosition", this.stockIndex);
        } else if (frameName.equals("RTDiagram")) {
            fragment = new RealTimeDiagramFragment();
            bundle.putParcelableArrayList("ItemSet", this.stockItems);
            bundle.putInt("ItemPosition", this.stockIndex);
        } else {
            fragment = new BaseStockFragment();
        }
        return fragment;
    }

    /**
     * Reads the current code, shows full-screen progress and sends a page query on the service
     * type chosen with flag true. handleResultCode receives the send result, and the Listener
     * receives the reply. UI changes in the reply are wrapped in runOnUiThread.
     */
    private void requestQuote() {
        final String s = this.stockItems.get(this.stockIndex).code;
        final String buildPageQuery = QueryBuilder.getInstance().buildPageQuery(s);
        this.functionHost.showFullScreenProgress(null);
        final PublishTelegram instance = PublishTelegram.getInstance();
        this.handleResultCode(instance.sendStockQuery(instance.getExchangeServiceType(s, true), buildPageQuery, new Listener() {
            @Override
            public void onMessage(final TelegramResponse telegramResponse) {
                StockDetailFrameOld.this.functionHost.dismissProgressDialog();
                // Success needs both resultCode and errorCode to be 0. Any other reply dismisses
                // progress and posts MSG_ERROR, so handler2 shows the server message in an alert
                // dialog.
                if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0) {
                    // Only the first parsed item is used.
                    final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, telegramResponse.rawData).items.get(0);
                    // The list slot is found from the reply's own code rather than stockIndex. A
                    // reply for a stock the user paged away from while the query was in flight
                    // therefore still lands in that stock's slot.
                    final STKItem item2 = StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.codeIndexMap.getInt(item.code));
                    StockItemHelper.updateItem(item2, item);
                    // Writes back the object updateItem just changed, again at the index
                    // codeIndexMap gives for its code.
                    StockDetailFrameOld.this.stockItems.set(StockDetailFrameOld.this.codeIndexMap.getInt(item2.code), item2);
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("IsStockDetailFrame", true);
                    StockDetailFrameOld.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A stock opened by code alone may still have no name after the merge,
                            // so the sliding title falls back to the code.
                            if (item2.name == null) {
                                StockDetailFrameOld.this.slidingView.setTextName(item2.code);
                            } else {
                                StockDetailFrameOld.this.slidingView.setTextName(item2.name);
                            }
                            // the header (name, time) reads the quote too: an item opened by its code alone read "null(code)"
                            StockDetailFrameOld.this.updateHeader();
                            // the 功能 menu's rows follow the quote's market and type (a stock opened by its code alone had none)
                            StockDetailFrameOld.this.refreshMenuAdapter();
                            // Looked up again by container id because the back-stack listener or
                            // onActivityCreated may have put a different instance there.
                            StockDetailFrameOld.this.currentFrame = (BaseStockFragment) StockDetailFrameOld.this.getChildFragmentManager().findFragmentById(ViewIds.fragment_stock_detail_old);
                            if (item2 != null && StockDetailFrameOld.this.currentFrame != null) {
                                StockDetailFrameOld.this.currentFrame.showItem(item2);
                                StockDetailFrameOld.this.currentFrame.showLoading();
                            }
                        }
                    });
                    // Every successful quote reaches this point, so the check keeps pushListener
                    // from being added twice. onItemChanged, STOCK_CHANGE and onDestroyView remove
                    // it.
                    if (!NetworkManager.getInstance().containsPushListener(StockDetailFrameOld.this.pushListener)) {
                        NetworkManager.getInstance().addPushListener(StockDetailFrameOld.this.pushListener);
                    }
                    final PublishTelegram instance = PublishTelegram.getInstance();
                    // Subscribes to pushes on the service type chosen with flag false.
                    // onDataReceived compares against this same type when deciding to resubscribe.
                    instance.sendStocksByList(instance.getExchangeServiceType(item2.code, false), item2.code);
                } else {
                    StockDetailFrameOld.this.functionHost.dismissProgressDialog();
                    final Message message = new Message();
                    message.what = MSG_ERROR;
                    message.obj = telegramResponse.message;
                    StockDetailFrameOld.this.handler2.sendMessage(message);
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect, shows the timeout text from layoutProperties and dismisses
                // progress; nothing is retried here.
                ToastUtil.show(StockDetailFrameOld.this.activity, StockDetailFrameOld.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                StockDetailFrameOld.this.functionHost.dismissProgressDialog();
            }
        }));
    }

    private void notifyWindowChanged() {
    }

    /**
     * Replaces the shared CustomListService.stockItems with just the current stock and inserts its
     * code into groupCode through primaryDataSource. It then builds the group string and sends the
     * set-group request, which GroupAddCallback answers.
     */
    private void addToCustomGroup(final String groupCode, final String groupLabel) {
        final ArrayList<STKItem> list = new ArrayList<STKItem>();
        list.add(this.stockItems.get(this.stockIndex));
        // The shared static list is cleared first, so it never holds more than the one stock added
        // below.
        CustomListService.stockItems.clear();
        if (!list.isEmpty()) {
            for (final STKItem item : list) {
                CustomListService.stockItems.add(item);
            }
        }
        // The string returned by insertStockEntry becomes groupData. GroupAddCallback saves it on
        // success.
        String groupData = this.primaryDataSource.insertStockEntry(this.activity, groupCode, this.stockItems.get(this.stockIndex).code);
        // A timestamp shifted by the server time difference. The same value goes into the request
        // and into the callback as userKey, so the saved record matches what was sent.
        final String formatCurrentDateTime = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
        final StringBuilder sb = new StringBuilder();
        // With editable groups, every stored name is followed by "@": stored "A@B" yields "A@B@".
        // Otherwise the appended text is empty.
        if (this.primaryDataSource.isGroupEditable(this.activity)) {
            this.groupCodes = this.primaryDataSource.getStockData(this.activity).getGroupName(false).split("@");
            for (final String code : this.groupCodes) {
                sb.append(code);
                sb.append("@");
            }
        } else {
            sb.append("");
        }
        // The flag is IsOpenEditGroupName combined with !CommonInfo.showVolumeLine by a
        // non-short-circuit &, so both sides are evaluated. The result is kept in groupName.
        final String concatIf = this.groupName = StockAppUtils.concatIf(this.activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName) & !CommonInfo.showVolumeLine, groupData, sb.toString());
        // translate may return null, in which case the untranslated string stays. A non-null
        // result replaces both groupName and groupData, so the request and the later save agree.
        final String converted = PluginRegistry.actionHandler.translate(concatIf);
        if (converted != null) {
            this.groupName = converted;
            groupData = converted;
        }
        // Service type "S". The callback's arguments are, in order: timestamp as userKey, group
        // data as groupKey, group code as stockCode and group label as stockName.
        this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildSetGroupStocks(this.activity, CommonInfo.appVersion, formatCurrentDateTime, this.groupName, ""), new GroupAddCallback(formatCurrentDateTime, groupData, groupCode, groupLabel)));
    }

    /**
     * Writes "name(code)" to the first line, so name "ABC" and code "1234" give "ABC(1234)", and a
     * null name prints as "null". That line is outside the try below.
     */
    private void updateHeader() {
        this.nameText.setText(this.stockItems.get(this.stockIndex).name + "(" + this.stockItems.get(this.stockIndex).code + ")");
        try {
            final STKItem stkItem = this.stockItems.get(this.stockIndex);
            final TextView timeText = this.timeText;
            final String format = "%s/%s %s:%s:%s";
            final Object[] array = new Object[5];
            String month;
            // Each null time field becomes "--": month "03", day "15", hour "09", minute "30" and
            // a null second give "03/15 09:30:--".
            if (stkItem.month == null) {
                month = "--";
            } else {
                month = stkItem.month;
            }
            array[0] = month;
            String day;
            if (stkItem.day == null) {
                day = "--";
            } else {
                day = stkItem.day;
            }
            array[1] = day;
            String hour;
            if (stkItem.hour == null) {
                hour = "--";
            } else {
                hour = stkItem.hour;
            }
            array[2] = hour;
            String minute;
            if (stkItem.minute == null) {
                minute = "--";
            } else {
                minute = stkItem.minute;
            }
            array[3] = minute;
            String second;
            if (stkItem.second == null) {
                second = "--";
            } else {
                second = stkItem.second;
            }
            array[4] = second;
            timeText.setText(String.format(format, array));
        } catch (Exception ex) {
            // Any exception while building the time, such as a bad index, leaves a full
            // placeholder instead of stale text.
            this.timeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Does nothing when the layout has no view_stock_info view.
     */
    private void setStockInfoVisible(final boolean visible) {
        final RelativeLayout relativeLayout = (RelativeLayout) this.rootLayout.findViewById(ViewIds.view_stock_info);
        if (relativeLayout != null) {
            if (visible) {
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fingerprint handling stays enabled only while this screen is resumed; onPause turns it
        // off.
        FingerprintHelper.getInstance().setEnabled(true);
        // Apply the up/down positions that arrived while the frame was not shown
        if (this.hasPendingPositions) {
            this.hasPendingPositions = false;
            boolean hasDown = true;
            boolean hasUp;
            // An up position goes to onFrameChanged and a down position to onDetailFrameChanged.
            // onFrameVisibilityChanged then receives which ones applied. With only an up position
            // pending it gets (true, false), giving windowStatus 0.
            if (this.pendingUpPosition != -1) {
                this.onFrameChanged(this.pendingUpPosition);
                this.pendingUpPosition = -1;
                hasUp = true;
            } else {
                hasUp = false;
            }
            if (this.pendingDownPosition != -1) {
                this.onDetailFrameChanged(this.pendingDownPosition);
                this.pendingDownPosition = -1;
            } else {
                hasDown = false;
            }
            this.onFrameVisibilityChanged(hasUp, hasDown);
        }
        if (PluginRegistry.stockService.isActiveBack()) {
            this.setupOverlayWindow();
        }
        // Each resume asks for a fresh quote, which also re-registers the push listener and
        // resubscribes.
        this.requestQuote();
    }

    @Override
    protected void onItemChanged(final STKItem stkItem) {
        // Drops the old stock's push listener and sends a clear on "P" before switching.
        // requestQuote adds the listener back once the new quote arrives.
        NetworkManager.getInstance().removePushListener(this.pushListener);
        PublishTelegram.getInstance().sendClearMessage("P");
        // In full-back mode the change is broadcast as STOCK_CHANGE and handled in
        // onObserved; otherwise the header and child are refreshed here directly.
        if (app.events.SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
            app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {
            this.updateHeader();
            // showItem gives the child the new item, then onClear runs before the new quote is
            // requested.
            this.currentFrame.showItem(this.stockItems.get(this.stockIndex));
            this.currentFrame.onClear();
            this.requestQuote();
        }
    }

    @Override
    protected void setupOverlayViews() {
        this.overlayImage.setImageResource(DrawableRes.tendy_info);
        this.overlayImage.setAlpha(120);
        this.overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The code is read at click time, so the overlay follows the stock the user has
                // paged to.
                final String code = StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex).code;
                PluginRegistry.actionHandler.openSession(StockDetailFrameOld.this.activity, 1, code);
            }
        });
        this.overlayParams.gravity = 53;
        this.overlayParams.y = 960;
    }

    @Override
    protected void setItemList(final ArrayList<STKItem> stockItems) {
        // Keeps the caller's list reference, so requestQuote and pushListener write merged data
        // into that same list.
        this.stockItems = stockItems;
    }

    @Override
    protected void setItemPosition(final int stockIndex) {
        this.stockIndex = stockIndex;
    }

    @Override
    protected void restoreItemTable(final Bundle codeIndexMap) {
        this.codeIndexMap = codeIndexMap;
    }

    @Override
    public void onObserved(final EnumSet.ObserverType observerType, final Bundle bundle, final Bundle bundle2) {
        // Transitions: from 2, "FRAME_UP " gives 0 and any other value gives 1. From 0, "FRAME_UP
        // " gives 2. From 1, "FRAME_DOWN " gives 2. Matching is exact, trailing space included.
        // Any other pair leaves both status and bundle3 unchanged.
        if (observerType == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            final String string = bundle.getString("FRAME");
            if (string == null) {
                return;
            }
            final Bundle bundle3 = new Bundle();
            if (this.windowStatus == 2) {
                bundle3.putInt("BEFORE_STATUS", this.windowStatus);
                this.windowStatus = (string.equals("FRAME_UP ") ? 0 : 1);
                bundle3.putInt("AFTER_STATUS", this.windowStatus);
            } else if (this.windowStatus == 0 && string.equals("FRAME_UP ")) {
                bundle3.putInt("BEFORE_STATUS", this.windowStatus);
                this.windowStatus = 2;
                bundle3.putInt("AFTER_STATUS", this.windowStatus);
            } else if (this.windowStatus == 1 && string.equals("FRAME_DOWN ")) {
                bundle3.putInt("BEFORE_STATUS", this.windowStatus);
                this.windowStatus = 2;
                bundle3.putInt("AFTER_STATUS", this.windowStatus);
            }
            final SettingsStore settingsStore = new SettingsStore(this.activity);
            settingsStore.initDefault();
            // The status is stored in both places even when no transition happened.
            this.saveMode(this.windowStatus);
            settingsStore.putInt("StockDetailFrameWindowStatus", this.windowStatus);
            // MSG_WINDOW_CHANGE is posted only when a transition filled bundle3 with BEFORE_STATUS
            // and AFTER_STATUS.
            if (!bundle3.isEmpty()) {
                final Message message = new Message();
                message.what = MSG_WINDOW_CHANGE;
                message.obj = bundle3;
                this.handler2.sendMessage(message);
            }
        } else if (observerType == EnumSet.ObserverType.STOCK_CHANGE) {
            // List, table and position are reloaded from the shared extras that onItemChanged
            // relies on in full-back mode and that onDetach removes.
            this.stockItems = app.events.SettingsStore.extras.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            this.codeIndexMap = app.events.SettingsStore.extras.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            final int position = app.events.SettingsStore.extras.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            this.stockIndex = position;
            final String code = this.stockItems.get(position).code;
            NetworkManager.getInstance().removePushListener(this.pushListener);
            final PublishTelegram instance = PublishTelegram.getInstance();
            // Unsubscribes the push listener and sends a clear on the new stock's service type
            // (flag false) before the handler switches the view.
            instance.sendClearMessage(instance.getExchangeServiceType(code, false));
            final Message message2 = new Message();
            message2.what = MSG_STOCK_CHANGE;
            message2.setData(bundle2);
            // bundle2 travels as the message data. MSG_REFRESH is queued after MSG_STOCK_CHANGE,
            // so the handler processes them in that order.
            this.handler2.sendMessage(message2);
            this.handler2.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    @Override
    public boolean isPopupAllowed() {
        return true;
    }

    @Override
    protected void onDataReceived(final Record response) {
        // Acts only on records with count 0, checked against the current stock. The query service
        // type triggers a full requestQuote and the push service type a resubscribe; any other
        // name is ignored.
        if (response.count == 0) {
            final PublishTelegram instance = PublishTelegram.getInstance();
            final STKItem stkItem = this.stockItems.get(this.stockIndex);
            if (response.name.equals(instance.getExchangeServiceType(stkItem.code, true))) {
                this.requestQuote();
            } else if (response.name.equals(instance.getExchangeServiceType(stkItem.code, false))) {
                instance.sendStocksByList(instance.getExchangeServiceType(stkItem.code, false), stkItem.code);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        final Bundle bundle2 = new Bundle();
        // Child arguments: the list under "stkItem" and the index under "currentPosition".
        // "Custom" is copied from configBundle and is false when absent; the three composite keys
        // follow.
        bundle2.putSerializable("stkItem", this.stockItems);
        bundle2.putInt("currentPosition", this.stockIndex);
        if (this.configBundle.getBoolean("Custom")) {
            bundle2.putBoolean("Custom", true);
        } else {
            bundle2.putBoolean("Custom", false);
        }
        bundle2.putBoolean("VolumeType", true);
        bundle2.putBoolean("Composite", true);
        bundle2.putInt("CompositeKey", this.compositeKey);
        this.currentFrame = (BaseStockFragment) this.getChildFragmentManager().findFragmentByTag(DetailQuoteFrame2.class.getName());
        // A child is created and added under its class-name tag only if none exists yet, which
        // avoids adding a second one when the view is recreated. commitAllowingStateLoss lets the
        // add proceed even after state has been saved.
        if (this.currentFrame == null) {
            this.currentFrame = new DetailQuoteFrame2();
            this.currentFrame.createFragment().setArguments(bundle2);
            this.getChildFragmentManager().beginTransaction().add(ViewIds.fragment_stock_detail_old, this.currentFrame.createFragment(), DetailQuoteFrame2.class.getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(this.activity, DetailQuoteFrame2.class.getName(), bundle2);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 101 rebuilds the group menu each time from secondaryDataSource: group names
        // become labels and list names become group codes, both indexed by position.
        if (requestCode == 101) {
            this.groupNames = this.secondaryDataSource.getListItems(this.activity, EnumSet.CustomListType.ALL);
            this.groupCodeList = this.secondaryDataSource.getListNames(this.activity, EnumSet.CustomListType.ALL);
            // The label array is reused when its length already matches the group count and
            // reallocated otherwise.
            if (this.groupMenuLabels == null || this.groupMenuLabels.length != this.groupNames.size()) {
                this.groupMenuLabels = new String[this.groupNames.size()];
            }
            for (int index = 0; index < this.groupNames.size(); index++) {
                // Label is "name (count)", so group "Tech" holding 12 stocks shows "Tech (12)".
                this.groupMenuLabels[index] = String.format("%s (%s)", this.groupNames.get(index), String.valueOf(this.primaryDataSource.countGroupStocks(this.groupCodeList.get(index))));
            }
            this.groupMenuDialog = DialogHelper.createListDialog(this.activity, this.groupMenuLabels, this.layoutProperties.getProperty("CUSTOMER_GROUP_MENU", ""), true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // Adds the current stock to the group at the tapped row, then closes the
                    // dialog.
                    StockDetailFrameOld.this.addToCustomGroup(StockDetailFrameOld.this.groupCodeList.get(position), StockDetailFrameOld.this.groupNames.get(position));
                    StockDetailFrameOld.this.groupMenuDialog.dismiss();
                }
            });
            this.groupMenuDialog.show();
        } else if (requestCode == 102) {
            // Request 102 places an order for the current stock with 0 and an empty string.
            PluginRegistry.stockActionHandler.placeOrder(this.activity, this.stockItems.get(this.stockIndex), 0, "");
        }
    }

    @Override
    public void onFunctionEvent(final int type, final Bundle bundle) {
        // Type 0 moves the shown index to "ItemPosition", which reads as 0 when absent. Type 1
        // only records up and down positions, with -1 for a missing key. onResume applies them
        // later, so nothing changes on screen here.
        if (type == 0) {
            if (bundle.getInt("ItemPosition") != this.stockIndex) {
                this.stockIndex = bundle.getInt("ItemPosition");
            }
        } else if (type == 1) {
            this.pendingUpPosition = bundle.getInt("UpPosition", -1);
            this.pendingDownPosition = bundle.getInt("DownPosition", -1);
            this.hasPendingPositions = true;
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.wasFullScreen = this.isTradingModeOn();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Both flags are set before super.onCreateView so the base class sees them while building
        // its view.
        this.hasFullView = true;
        this.shouldRegister = true;
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Refresh the child frame when it comes back from the back stack
        this.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final BaseStockFragment baseFragment = (BaseStockFragment) StockDetailFrameOld.this.getChildFragmentManager().findFragmentById(ViewIds.fragment_stock_detail_old);
                if (baseFragment != null) {
                    baseFragment.showItem(StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex));
                    baseFragment.onRefresh();
                }
            }
        });
        this.functionHost.resetState();
        this.functionHost.setCancelable(true);
        final SettingsStore settingsStore = new SettingsStore(this.activity);
        settingsStore.initDefault();
        // A stored status wins and is pushed into saveMode. Otherwise the saved mode seeds the
        // store, so both places hold the same value from here on.
        if (settingsStore.contains("StockDetailFrameWindowStatus")) {
            this.windowStatus = settingsStore.getInt("StockDetailFrameWindowStatus", 2);
            this.saveMode(this.windowStatus);
        } else {
            this.windowStatus = this.getSavedMode();
            settingsStore.putInt("StockDetailFrameWindowStatus", this.windowStatus);
        }
        // Each registration here has a matching unregister in onDestroyView.
        app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.STOCK_CHANGE);
        app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        app.events.SettingsStore.helper.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        this.layoutProperties = AppConfigHelper.getLayoutProperties(this.activity);
        this.stringProperties = AppConfigHelper.getStringProperties(this.activity);
        // When no child has been chosen, a DetailQuoteFrame instance is created as composite and
        // given the Bundle createFrame filled.
        if (this.currentFrame == null) {
            final Bundle bundle2 = new Bundle();
            final BaseStockFragment frame = this.createFrame("DetailQuoteFrame", bundle2);
            frame.isComposite = true;
            frame.configBundle = bundle2;
            this.currentFrame = frame;
        }
        (this.rootLayout = (RelativeLayout) layoutInflater.inflate(LayoutRes.fragment_stock_detail_old, viewGroup, false)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
        this.setStockInfoVisible(true);
        this.nameText = (TextView) this.rootLayout.findViewWithTag("TextStockID");
        // 12 dp, converted to pixels by DisplayUtil.
        this.nameText.setTextSize(0, DisplayUtil.dpToPx(this.activity, 12));
        this.timeText = (TextView) this.rootLayout.findViewWithTag("TextStockTime");
        this.timeText.setTextSize(0, DisplayUtil.dpToPx(this.activity, 12));
        // Needs stockItems and stockIndex to be set before the view is created.
        this.updateHeader();
        // One-shot flag: it is cleared first, then the group menu opens through the same path as
        // request 101. The null intent is never read there.
        if (app.events.SettingsStore.pendingStockPopup) {
            app.events.SettingsStore.pendingStockPopup = false;
            this.onActivityResult(101, 101, null);
        }
        return this.rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued handler messages so none of them touch views after destruction.
        this.handler2.removeCallbacksAndMessages(null);
        app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        app.events.SettingsStore.helper.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        // Stops push merging once the view is gone; requestQuote adds the listener again if the
        // view returns.
        NetworkManager.getInstance().removePushListener(this.pushListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared composite keys this screen reads in onObserved and onItemChanged.
        app.events.SettingsStore.extras.remove(PrefKeys.WINDOWS_STATUS);
        app.events.SettingsStore.extras.remove(PrefKeys.WINDOWS_HEIGHT);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_LIST);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_POSITION);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_DATA);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_TABLE);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_UP_PAGE);
        app.events.SettingsStore.extras.remove(PrefKeys.COMPOSITE_DOWN_PAGE);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // For key code 4: when the requested orientation is 0, switches it to 1 and consumes the
        // key.
        if (keyCode == 4) {
            if (this.activity.getRequestedOrientation() == 0) {
                this.activity.setRequestedOrientation(1);
                return true;
            }
            // With the menu hidden, the cases are checked in order. If the third fragment from the
            // end is a FinanceListManagerV2, the stack pops back to its named entry, with flag 0
            // keeping that entry. With an empty back stack, a "Menu" event is sent with Back
            // false. Otherwise the activity handles back.
            if (((MenuView) this.functionHost.getTitleView()).isMenuHidden()) {
                final List<Fragment> fragments = this.getParentFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 2 && fragments.get(fragments.size() - 3) instanceof FinanceListManagerV2) {
                    this.getParentFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name(), 0);
                } else if (this.getParentFragmentManager().getBackStackEntryCount() == 0) {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    this.sendEventManagerEvent("Menu", bundle);
                } else {
                    this.activity.onBackPressed();
                }
            } else {
                ((MenuView) this.functionHost.getTitleView()).hideMenu();
            }
            // Every case under key code 4 consumes the key, including the branch that only hides
            // the menu.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onFrameVisibilityChanged(final boolean upVisible, final boolean downVisible) {
        // Neither visible changes nothing. Both visible gives 2, up only gives 0, down only gives
        // 1. The status changes only when it differs; each change is stored in saveMode and
        // SettingsStore, then WINDOW_CHANGE is broadcast at once. From 0 with both visible, the
        // bundle carries BEFORE 0 and AFTER 2.
        if (upVisible || downVisible) {
            final SettingsStore settingsStore = new SettingsStore(this.activity);
            settingsStore.initDefault();
            final Bundle bundle = new Bundle();
            if (upVisible && downVisible) {
                if (this.windowStatus != 2) {
                    bundle.putInt("BEFORE_STATUS", this.windowStatus);
                    this.windowStatus = 2;
                    bundle.putInt("AFTER_STATUS", this.windowStatus);
                    this.saveMode(this.windowStatus);
                    settingsStore.putInt("StockDetailFrameWindowStatus", this.windowStatus);
                    this.notifyWindowChanged();
                    app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }
            else if (upVisible && !downVisible) {
                if (this.windowStatus != 0) {
                    bundle.putInt("BEFORE_STATUS", this.windowStatus);
                    this.saveMode(this.windowStatus = 0);
                    settingsStore.putInt("StockDetailFrameWindowStatus", this.windowStatus);
                    bundle.putInt("AFTER_STATUS", this.windowStatus);
                    this.notifyWindowChanged();
                    app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }
            else if (!upVisible && downVisible && this.windowStatus != 1) {
                bundle.putInt("BEFORE_STATUS", this.windowStatus);
                this.saveMode(this.windowStatus = 1);
                settingsStore.putInt("StockDetailFrameWindowStatus", this.windowStatus);
                bundle.putInt("AFTER_STATUS", this.windowStatus);
                this.notifyWindowChanged();
                app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the enable in onResume.
        FingerprintHelper.getInstance().setEnabled(false);
    }

    @Override
    protected ArrayList<STKItem> getItemList() {
        // Returns the same list reference this screen merges quotes into.
        return this.stockItems;
    }

    @Override
    protected int getItemPosition() {
        return this.stockIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return this.codeIndexMap;
    }

    /**
     * Handles the set-group reply sent by addToCustomGroup. Its stockCode field holds the group
     * code and stockName the group label, as passed at the call site.
     */
    public class GroupAddCallback implements Listener {
        private String userKey;
        private String groupKey;
        private String stockCode;
        private String stockName;

        public GroupAddCallback(final String userKey, final String groupKey, final String stockCode, final String stockName) {
            super();
            this.userKey = userKey;
            this.groupKey = groupKey;
            this.stockCode = stockCode;
            this.stockName = stockName;
        }

        @Override
        public void onMessage(final TelegramResponse telegramResponse) {
            StockDetailFrameOld.this.functionHost.dismissProgressDialog();
            // On success, saves the group record under userKey (the timestamp) and groupKey (the
            // group data), then updates the phone database.
            if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0) {
                StockDetailFrameOld.this.primaryDataSource.saveGroup(StockDetailFrameOld.this.activity, this.userKey, this.groupKey, null);
                StockAppUtils.updateToPhoneDatabase(StockDetailFrameOld.this.activity, this.userKey, this.groupKey);
                final int maxCount = StockDetailFrameOld.this.secondaryDataSource.getListCount(this.stockCode);
                // If the group now holds as many stocks as its list count allows, the max-size
                // text is shown. Otherwise the completion text is formatted with the label and the
                // list's name.
                if (StockDetailFrameOld.this.primaryDataSource.countGroupStocks(this.stockCode) == maxCount) {
                    ToastUtil.show(StockDetailFrameOld.this.activity, StockDetailFrameOld.this.layoutProperties.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
                } else {
                    ToastUtil.show(StockDetailFrameOld.this.activity, String.format(StockDetailFrameOld.this.layoutProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), this.stockName, StockDetailFrameOld.this.secondaryDataSource.getListName(StockDetailFrameOld.this.activity, this.stockCode)));
                }
                // Cloud sync runs only when the hosting activity implements CloudSyncOperations.
                // It is started as an Edit of this group with an empty listener.
                if (StockDetailFrameOld.this.activity instanceof CloudSyncOperations) {
                    ((CloudSyncOperations) StockDetailFrameOld.this.activity).performAction(this.stockCode, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                    });
                }
            } else {
                // On failure, the server's message is shown and nothing is saved.
                ToastUtil.show(StockDetailFrameOld.this.activity, telegramResponse.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(StockDetailFrameOld.this.activity, StockDetailFrameOld.this.layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            StockDetailFrameOld.this.functionHost.dismissProgressDialog();
        }
    }

    // Runs window, stock, error and push updates on the main thread
    private final Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            switch (message.what) {
                default: {
                    return false;
                }
                case MSG_WINDOW_CHANGE: {
                    // Broadcasts the before and after bundle built in onObserved.
                    app.events.SettingsStore.helper.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, (Bundle) message.obj, null);
                    StockDetailFrameOld.this.notifyWindowChanged();
                    return true;
                }
                case MSG_STOCK_CHANGE: {
                    // The sliding title takes the name directly here, without the code fallback
                    // requestQuote uses.
                    StockDetailFrameOld.this.slidingView.setTextName(StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex).name);
                    StockDetailFrameOld.this.updateHeader();
                    StockDetailFrameOld.this.currentFrame.showItem(StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex));
                    StockDetailFrameOld.this.currentFrame.onClear();
                    // The switch finishes with a fresh quote, which also resubscribes pushes for
                    // the new stock.
                    StockDetailFrameOld.this.requestQuote();
                    return true;
                }
                case MSG_REFRESH: {
                    return true;
                }
                case MSG_ERROR: {
                    DialogHelper.createAlertDialog(StockDetailFrameOld.this.activity, (String) message.obj).show();
                    return true;
                }
                case MSG_UPDATE: {
                    final STKItem stkItem = StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex);
                    StockDetailFrameOld.this.currentFrame = (BaseStockFragment) StockDetailFrameOld.this.getChildFragmentManager().findFragmentById(ViewIds.fragment_stock_detail_old);
                    // The list item has already been merged by pushListener. The raw pushed item
                    // travels in message.obj, so the child gets both.
                    StockDetailFrameOld.this.currentFrame.showPair(stkItem, (STKItem) message.obj);
                    try {
                        // Same time format and "--" substitution as updateHeader; the name line is
                        // not rewritten here.
                        StockDetailFrameOld.this.timeText.setText(String.format("%s/%s %s:%s:%s",
                                stkItem.month == null ? "--" : stkItem.month,
                                stkItem.day == null ? "--" : stkItem.day,
                                stkItem.hour == null ? "--" : stkItem.hour,
                                stkItem.minute == null ? "--" : stkItem.minute,
                                stkItem.second != null ? stkItem.second : "--"));
                    } catch (Exception ex) {
                        StockDetailFrameOld.this.timeText.setText("--/-- --:--:--");
                    }
                    return true;
                }
                case MSG_TOAST: {
                    StockDetailFrameOld.this.functionHost.dismissProgressDialog();
                    // A null obj shows an empty toast after progress is dismissed.
                    Toast.makeText(StockDetailFrameOld.this.activity, (message.obj != null) ? message.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
    });
    // Merges pushed quotes into the list and refreshes the shown item
    private ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(final String command, final String code) {
        }

        @Override
        public void onPayload(final String command, final String code, final byte[] data) {
            // Only the first parsed item of each push is used.
            final STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            // Acts only when the list exists and the push is for the stock being shown.
            if (StockDetailFrameOld.this.stockItems != null && StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.stockIndex).code.equals(stkItem.code)) {
                // The slot comes from codeIndexMap. getInt here defaults to 0 for an unknown code,
                // while the check below defaults to -1.
                final STKItem item = StockDetailFrameOld.this.stockItems.get(StockDetailFrameOld.this.codeIndexMap.getInt(stkItem.code));
                StockItemHelper.updateItem(item, stkItem);
                StockDetailFrameOld.this.stockItems.set(StockDetailFrameOld.this.codeIndexMap.getInt(stkItem.code), item);
                // MSG_UPDATE is posted only when the table maps the code to stockIndex. An unknown
                // code gives -1, so no update is posted.
                if (StockDetailFrameOld.this.codeIndexMap.getInt(stkItem.code, -1) == StockDetailFrameOld.this.stockIndex) {
                    final Message msg = new Message();
                    msg.what = MSG_UPDATE;
                    msg.obj = stkItem;
                    StockDetailFrameOld.this.handler2.sendMessage(msg);
                }
            }
        }
    };
}
