package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;

import favorite.FinanceSpeaker;
import app.finance.StockBatch;
import ui.fingerprint.FingerprintHelper;
import app.navigation.AddCustomDialog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FinanceListManager extends BaseStockFragment {
    private Bundle extras;
    private Bundle configBundle3;
    private Bundle itemBundle;
    private ArrayList<STKItem> sortedItems;
    private String category;
    private boolean dataReady;
    private String[] columnKeys;
    private NCData ncData;
    private ArrayList<STKItem> displayItems;
    private ArrayList<STKItem> flatItems;
    private ArrayList<NCData> ncDatas;
    private boolean isLoading;
    private Bundle savedState;
    private boolean isAscending;
    private boolean isExpanded;
    private Handler fh_TimeTick;
    private int tabIndex;
    private Listener queryCallback;
    private ResponseHandler chartProvider;
    private FinanceSpeaker dataProvider;
    private StockBatch queryResult;
    private final int cellPadding;
    private int columnWidth;
    private FinanceListAdapter adapter;
    private boolean isRefreshing;
    private int columnIndex;
    private int restoreChild;
    private int displayMode;
    private boolean hideErrors;
    private boolean dataChanged;
    private androidx.core.widget.ScrollerCompat refreshLayout;
    private Handler uiHandler;
    private Handler itemHandler;                //StockItem Message Handler
    private boolean timerStarted;
    private String[][] codeTable;
    private String[] codes;        //要查詢代碼
    private int textColor;
    private int lastIndex;
    private int endIndex;
    private int pendingPage;
    private int count;
    private int visibleRows;
    private boolean pullDownEnabled2;
    private boolean useServerE;
    private boolean useExtendedFields;
    private String groupId;
    private boolean dataPanelEnabled;
    private String keyword;
    private String filterText;
    private int pageCount;
    private TextView[] countLabels;
    private final int labelCount;
    private int alertCount;
    private int pageIndex;
    private int pageCount2;
    private int pageSize;
    private boolean isUSQuote;
    private boolean showStockDescriptionTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dpiX = DisplayUtil.getWidth(activity);
        float dpiY = DisplayUtil.getHeight(activity);
        FinanceRowLayout.init(activity, dpiX, dpiY);
        FinanceDataLayout.init(activity, dpiX, dpiY);
        messageProperties = AppConfigHelper.getMessageProperties(activity);
        configProperties = AppConfigHelper.getConfigProperties(activity);
        // A missing or negative tabIndex falls back to 0.
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            this.tabIndex = arguments.getInt("tabIndex");
        } else this.tabIndex = 0;
        if (savedInstanceState == null) {
            extras = new Bundle();
            configBundle3 = new Bundle();
            itemBundle = new Bundle();
            columnKeys = StockItemHelper.getColumnNames(activity, 1);
            if (arguments.getBoolean("Custom", false)) {
                flatItems = new ArrayList<>();
                dataProvider = new FinanceSpeaker(activity);
            }
            isRefreshing = false;
            columnIndex = 0;
            restoreChild = 0;
            displayMode = 0;
            this.hideErrors = false;
            this.pullDownEnabled2 = false;
            pendingPage = 0;
            count = 0;
            pageCount2 = 0;
            String listCount;
            // If getProperty throws, the raw entry is read with get instead. pageSize then fails
            // with an exception when ListCount is missing or not an integer.
            try {
                listCount = configProperties.getProperty("ListCount");
            } catch (Exception ex) {
                listCount = (String) configProperties.get("ListCount");
            }
            pageSize = Integer.parseInt(listCount);
            pageIndex = 0;
            isUSQuote = arguments.getBoolean("isUSQuote");
            ncDatas = new ArrayList<>();
        } else {
            // dataProvider is not saved in the state bundle, so in Custom mode it is created again
            // when the fragment is restored.
            if (arguments.getBoolean("Custom", false) && dataProvider == null) {
                dataProvider = new FinanceSpeaker(activity);
            }
            flatItems = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys = StockItemHelper.getColumnNames(activity, 1);
            extras = savedInstanceState.getBundle("PositionTW");
            configBundle3 = savedInstanceState.getBundle("Position");
            itemBundle = savedInstanceState.getBundle("mCustomItemData");
            isRefreshing = savedInstanceState.getBoolean("isScrollTo");
            columnIndex = savedInstanceState.getInt("scrollYPos");
            restoreChild = savedInstanceState.getInt("scrollYTop");
            displayMode = savedInstanceState.getInt("scrollXPos");
            hideErrors = savedInstanceState.getBoolean("isTouchName");
            this.pullDownEnabled2 = savedInstanceState.getBoolean("enablePullDown");
            pendingPage = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            pageIndex = savedInstanceState.getInt("startIndex");
            pageCount2 = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            ncDatas = savedInstanceState.getParcelableArrayList("ncDatas");
        }
        isLoading = false;
        isAscending = false;
        isExpanded = false;
        // Row and label sizes are derived from the screen height. For example, a 1920px height
        // gives columnWidth 128 and endIndex 80.
        columnWidth = (int) (DisplayUtil.getHeight(activity) / 15);
        endIndex = (int) (DisplayUtil.getHeight(activity) / 24);
        // visibleRows has not been set at this point, so it is still 0 and pageCount becomes -3.
        pageCount = visibleRows - 3;
        // The 48dp value in pixels is split into thirds; for example, 144px gives 48.
        alertCount = (int) DisplayUtil.dpToPx(activity, 48) / 3;
        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.load();
        showStockDescriptionTag = preferences.getBoolean("StockDescriptionTagSetting", false);
        textColor = SkinUtility.getColor(ThemeColors.listText);
    }

    @Override public void onResume() {
        super.onResume();
        // The one-minute tick is only scheduled when none is pending, so returning to the screen
        // never stacks timers.
        if (false == fh_TimeTick.hasMessages(0)) {
            timerStarted = true;
            fh_TimeTick.sendEmptyMessageDelayed(0, 60000);
        }

        FingerprintHelper.getInstance().setEnabled(true);
        if (arguments.getBoolean("Custom", false)) {
            refreshList();
        } else if (null != category) {
            if (useServerE && NetworkManager.getInstance().isConnected("E")) {
                refreshList();
            } else {
                if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(this.category, true))) {
                    refreshList();
                }
            }
        }

        // The floating info overlay is shown only for Custom lists.
        if (PluginRegistry.settings.isFloatingInfoEnabled() && arguments.getBoolean("Custom", false)) {
            setupOverlayWindow();
        }
    }

    @Override public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putStringArray("ColumnName", columnKeys);
        savedState.putBundle("PositionTW", extras);
        savedState.putBundle("mCustomItemData", itemBundle);
        savedState.putBundle("Position", configBundle3);
        // flatItems is saved with putSerializable but read back with getParcelableArrayList. The
        // two calls must agree on the type for the list to restore.
        savedState.putSerializable("SoundData", flatItems);
        savedState.putBoolean("isScrollTo", isRefreshing);
        savedState.putInt("scrollYPos", columnIndex);
        savedState.putInt("scrollYTop", restoreChild);
        savedState.putInt("scrollXPos", displayMode);
        savedState.putBoolean("isTouchName", this.hideErrors);
        savedState.putBoolean("enablePullDown", this.pullDownEnabled2);
        // titleTapCount and titleTag are saved here but are not read back in onCreate.
        savedState.putInt("titleTapCount", this.lastIndex);
        savedState.putString("titleTag", this.keyword);
        savedState.putInt("total", this.pendingPage);
        savedState.putInt("count", this.count);
        savedState.putInt("len", this.pageSize);
        savedState.putInt("startIndex", this.pageIndex);
        savedState.putInt("totalPage", this.pageCount2);
        savedState.putBoolean("isUSQuote", this.isUSQuote);
        savedState.putParcelableArrayList("ncDatas", ncDatas);
    }

    @Override protected void setupOverlayViews() {
        this.floatingImage.setImageResource(R.mipmap.tendy_info);
        this.floatingImage.setAlpha(120);

        floatingImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String codeString = joinCodes();
                PluginRegistry.launcher.open(activity, 0, codeString);
            }
        });

        this.floatingLayoutParams.gravity = (Gravity.RIGHT | Gravity.TOP);
        // The overlay is pinned to the top-right corner, 960 pixels down.
        this.floatingLayoutParams.y = 960;
    }

    public void sortItems(final String key, final boolean ascending) {
        if (this.sortedItems == null) {
            this.sortedItems = new ArrayList<>();
        } else {
            this.sortedItems.clear();
        }
        
        if (this.arguments.getBoolean("Custom", false)) {
            // In Custom mode the items are read in the order of codes, with one entry for each key
            // in itemBundle. This assumes codes has at least itemBundle.size() entries.
            for (int index = 0; index < this.itemBundle.size(); index++) {
                this.sortedItems.add((STKItem) this.itemBundle.getParcelable(this.codes[index]));
            }
        } else {
            for (int index = 0; index < this.displayItems.size(); index++) {
                this.sortedItems.add(this.displayItems.get(index));
            }
        }
        
        // The comparator returns a value for each sort key; any key not matched falls through to
        // the constant at the end, and "SMALL_NC" keeps the order unchanged because every pair
        // compares equal.
        Collections.sort(this.sortedItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem sItemA, STKItem sItemB) {
                if (key.equals("DEAL")) {
                    return FinanceListManager.this.compareValues(sItemA.deal, sItemB.deal, ascending);
                } else if (key.equals("UPDN_PRICE")) {
                    String deltaA;
                    // A down flag of "/" or "-" turns the change into a negative string so the
                    // signed value sorts correctly; "*" or "+" keeps it as is, and any other flag
                    // becomes "--". A missing change also becomes "--", and "--" itself passes
                    // through unchanged.
                    if (null != sItemA.upDnPrice && !sItemA.upDnPrice.equals("--")) {
                        if (!sItemA.upDnFlag.equals("*") && !sItemA.upDnFlag.equals("+")) {
                            if (sItemA.upDnFlag.equals("/") || sItemA.upDnFlag.equals("-")) {
                                deltaA = "-" + sItemA.upDnPrice;
                            } else {
                                deltaA = "--";
                            }
                        } else {
                            deltaA = sItemA.upDnPrice;
                        }
                    } else {
                        if (null != sItemA.upDnPrice) {
                            deltaA = sItemA.upDnPrice;
                        } else {
                            deltaA = "--";
                        }
                    }

                    String deltaB;
                    if (null != sItemB.upDnPrice && !sItemB.upDnPrice.equals("--")) {
                        if (!sItemB.upDnFlag.equals("*") && !sItemB.upDnFlag.equals("+")) {
                            if (sItemB.upDnFlag.equals("/") || sItemB.upDnFlag.equals("-")) {
                                deltaB = "-" + sItemB.upDnPrice;
                            } else {
                                deltaB = "--";
                            }
                        } else {
                            deltaB = sItemB.upDnPrice;
                        }
                    } else {
                        if (null != sItemB.upDnPrice) {
                            deltaB = sItemB.upDnPrice;
                        } else {
                            deltaB = "--";
                        }
                    }

                    return FinanceListManager.this.compareValues(deltaA, deltaB, ascending);
                } else if (key.equals("RANGE")) {
                    String changeA = null;

                    // Only the part before the first "%" is compared, so "3.25%" is compared as
                    // "3.25". The sign is then taken from upDnFlag, as for UPDN_PRICE.
                    if (sItemA.range.indexOf("%") > -1) {
                        changeA = sItemA.range.substring(0, sItemA.range.indexOf("%"));
                    } else {
                        changeA = sItemA.range;
                    }

                    // A range of "--" is left as it is, and only a null range becomes "--",
                    // because the "--" marker is compared as it stands.
                    if (null != changeA && !changeA.equals("--")) {
                        if (!sItemA.upDnFlag.equals("*") && !sItemA.upDnFlag.equals("+")) {
                            if (sItemA.upDnFlag.equals("/") || sItemA.upDnFlag.equals("-")) {
                                changeA = "-" + changeA;
                            }
                        }
                    } else {
                        if (null == changeA) {
                            changeA = "--";
                        }
                    }

                    String changeB = null;

                    if (sItemB.range.indexOf("%") > -1) {
                        changeB = sItemB.range.substring(0, sItemB.range.indexOf("%"));
                    } else {
                        changeB = sItemB.range;
                    }

                    if (null != changeB && !changeB.equals("--")) {
                        if (!sItemB.upDnFlag.equals("*") && !sItemB.upDnFlag.equals("+")) {
                            if (sItemB.upDnFlag.equals("/") || sItemB.upDnFlag.equals("-")) {
                                changeB = "-" + changeB;
                            }
                        }
                    } else {
                        if (null == changeB) {
                            changeB = "--";
                        }
                    }

                    return FinanceListManager.this.compareValues(changeA, changeB, ascending);
                } else if (key.equals("BUY")) {
                    return FinanceListManager.this.compareValues(sItemA.buy, sItemB.buy, ascending);
                } else if (key.equals("SELL")) {
                    return FinanceListManager.this.compareValues(sItemA.sell, sItemB.sell, ascending);
                } else if (key.equals("STARTDAY")) {
                    // 0: neither item is of market "06", 1: only the first, 2: the second, 3: both
                    int mod = 0;

                    if (sItemA.marketType.equals("06")) {
                        mod = 1; 
                    }

                    if (sItemB.marketType.equals("06")) {
                        mod = 2;
                    }

                    if (sItemA.marketType.equals("06") && sItemB.marketType.equals("06")) {
                        mod = 3;
                    }

                    return FinanceListManager.this.compareValuesScaled(sItemA.startDay,
                            sItemB.startDay, ascending, mod);
                } else if (key.equals("VOLUME")) {
                    String volumeA;
                    // Items of type "ZZ" sort by their buy field in place of volume.
                    if (sItemA.type != null && sItemA.type.equals("ZZ")) {
                        volumeA = sItemA.buy;
                    } else {
                        volumeA = sItemA.volume;
                    }

                    String volumeB;
                    if (sItemB.type != null && sItemB.type.equals("ZZ")) {
                        volumeB = sItemB.buy;
                    } else {
                        volumeB = sItemB.volume;
                    }

                    int mod = 0;

                    if (sItemA.marketType.equals("06")) {
                        mod = 1; 
                    }

                    if (sItemB.marketType.equals("06")) {
                        mod = 2;
                    }

                    if (sItemA.marketType.equals("06") && sItemB.marketType.equals("06")) {
                        mod = 3;
                    }

                    return FinanceListManager.this.compareValuesScaled(volumeA, volumeB, ascending, mod);
                } else if (key.equals("CB_VOLUME")) {
                    int mod = 0;

                    if (sItemA.marketType.equals("06")) {
                        mod = 1; 
                    }

                    if (sItemB.marketType.equals("06")) {
                        mod = 2;
                    }

                    if (sItemA.marketType.equals("06") && sItemB.marketType.equals("06")) {
                        mod = 3;
                    }

                    return FinanceListManager.this.compareValuesScaled(sItemA.cBVolume,
                            sItemB.cBVolume, ascending, mod);
                } else if (key.equals("CS_VOLUME")) {
                    int mod = 0;

                    if (sItemA.marketType.equals("06")) {
                        mod = 1; 
                    }

                    if (sItemB.marketType.equals("06")) {
                        mod = 2;
                    }

                    if (sItemA.marketType.equals("06") && sItemB.marketType.equals("06")) {
                        mod = 3;
                    }

                    return FinanceListManager.this.compareValuesScaled(sItemA.cSVolume,
                            sItemB.cSVolume, ascending, mod);
                }  else if (key.equals("HI")) {
                    return FinanceListManager.this.compareValues(sItemA.hi, sItemB.hi,
                            ascending);
                } else if (key.equals("LOW")) {
                    return FinanceListManager.this.compareValues(sItemA.low, sItemB.low,
                            ascending);
                } else if (key.equals("OPEN")) {
                    return FinanceListManager.this.compareValues(sItemA.open, sItemB.open,
                            ascending);
                } else if (key.equals("FLAP")) {
                    String flapA = null;

                    if (sItemA.flap.indexOf("%") > -1) {
                        flapA = sItemA.flap.substring(0, sItemA.flap.indexOf("%"));
                    } else {
                        flapA = sItemA.flap;
                    }

                    String flapB = null;

                    if (sItemB.flap.indexOf("%") > -1) {
                        flapB = sItemB.flap.substring(0, sItemB.flap.indexOf("%"));
                    } else {
                        flapB = sItemB.flap;
                    }

                    return FinanceListManager.this.compareValues(flapA, flapB, ascending);
                } else if (key.equals("YCLOSE")) {
                    return FinanceListManager.this.compareValues(sItemA.yClose, sItemB.yClose,
                            ascending);
                } else if (key.equals("DATE")) {
                    // Dates are compared as plain strings, so the order is only chronological when
                    // every date uses the same fixed-width format.
                    if (ascending) {
                        return sItemA.date.compareTo(sItemB.date);
                    } else {
                        return sItemB.date.compareTo(sItemA.date);
                    }
                } else if (key.equals("SMALL_NC")) {
                    return 0;
                }
                
                // This value is returned for any unrecognised key. It always says the first item
                // is smaller, so the comparator is not symmetric for such keys.
                return -79979;
            }
        });
        
        // In Custom mode the sorted list is only kept in sortedItems. Otherwise it is copied back
        // into displayItems, which is the list the screen reads.
        if (!this.arguments.getBoolean("Custom", false)) {
            this.displayItems.clear();
            
            for (int index = 0; index < this.sortedItems.size(); index++) {
                this.displayItems.add(this.sortedItems.get(index));
            }
        }
    }
    
    private void requestListData(boolean scheduleRefresh) {
        if (this.codes != null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            // Each row of codeTable holds a server key in column 0, the codes for that server in
            // column 1, and a "NO"/"YES" flag in column 2 that records whether the first reply has
            // been handled.
            this.codeTable = telegram.groupByServer(this.codes);
            int messageId = 0;

            for (int tableIdx = 0; tableIdx < this.codeTable.length; tableIdx++) {
                // Servers with no codes are skipped, so no empty query is sent.
                if (this.codeTable[tableIdx][1].length() > 0) {
                    final int slot = tableIdx;
                    messageId = telegram.send(telegram.getServerName(this.codeTable[tableIdx][0], true),
                            QueryBuilder.getInstance().buildQuery(this.codeTable[tableIdx][1], true == this.useExtendedFields ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    FinanceListManager.this.host.dismissProgressDialog();
                                    // A failed reply only closes the progress dialog. No data is
                                    // changed and nothing is subscribed.
                                    if (response.resultCode != 0 || response.errorCode != 0) {
                                        return;
                                    }
                                    queryResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                            AppConfigHelper.copyAll(response.content));
                                    if (queryResult.count <= 0) {
                                        return;
                                    }
                                    for (STKItem item : queryResult.items) {
                                        Message message = new Message();
                                        // The message what value is the row position stored under
                                        // the item's code in configBundle3, so the handler can
                                        // update that row.
                                        message.what = FinanceListManager.this.configBundle3.getInt(item.code);
                                        message.obj = item;
                                        FinanceListManager.this.itemHandler.sendMessage(message);
                                        // Items are added to flatItems only on the first reply
                                        // from a server in Custom mode. Later replies, after the
                                        // flag has become "YES", do not add them again.
                                        if (true == FinanceListManager.this.codeTable[slot][2].equalsIgnoreCase("NO")
                                                && FinanceListManager.this.arguments.getBoolean("Custom", false)) {
                                            FinanceListManager.this.flatItems.add(item);
                                        }
                                    }
                                    FinanceListManager.this.stockCache.save(FinanceListManager.this.activity, FinanceListManager.this.groupId, FinanceListManager.this.queryResult.items);
                                    // The flag is set to "YES" once, here, so dataProvider gets
                                    // the accumulated list one time for each server.
                                    if (true == FinanceListManager.this.codeTable[slot][2].equalsIgnoreCase("NO")) {
                                        FinanceListManager.this.codeTable[slot][2] = "YES";
                                        FinanceListManager.this.dataProvider.updateItems(FinanceListManager.this.flatItems);
                                    }
                                    FinanceListManager.this.dataChanged = true;
                                    // The push listener is registered only once, even when several
                                    // servers reply.
                                    if (!NetworkManager.getInstance().hasPushListener(FinanceListManager.this.chartProvider)) {
                                        NetworkManager.getInstance().addPushListener(FinanceListManager.this.chartProvider);
                                    }
                                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                    // Live updates for this server's codes are subscribed only
                                    // after a successful query has filled the rows.
                                    publishTelegram.subscribe(publishTelegram.getServerName(FinanceListManager.this.codeTable[slot][0], false), FinanceListManager.this.codeTable[slot][1]);
                                    // remember each server that has been subscribed
                                    if (FinanceListManager.this.filterText.indexOf(FinanceListManager.this.codeTable[slot][0]) == -1) {
                                        FinanceListManager.this.filterText += FinanceListManager.this.codeTable[slot][0] + ",";
                                    }
                                    FinanceListManager.this.dataReady = true;
                                    FinanceListManager.this.uiHandler.sendEmptyMessage(17);
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    FinanceListManager.this.host.dismissProgressDialog();
                                }
                            });
                }
            }
            // Only the message id of the last request sent is passed on; it stays 0 when no server
            // had any codes.
            handleResultCode(messageId);
        } else {
            this.host.dismissProgressDialog();
        }
        
        // The refresh message is scheduled whether or not any codes were sent.
        if (true == scheduleRefresh) {
            uiHandler.sendEmptyMessageDelayed(6, 500);
        }
    }

    @Override public boolean canShowTips() {
        return true;
    }

    @Override protected void onDataReceived(Record record) {
        // A successful record reloads the list; any other result only closes the progress dialog.
        if (record.resultCode == 0) {
            refreshList();
        } else {
            this.host.dismissProgressDialog();
        }
    }

    @Override public void onStart(Bundle savedInstanceState) {
        super.onStart(savedInstanceState);
        uiHandler.sendEmptyMessageDelayed(22, 200);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 on a non-Custom list sends the current items to be added to the custom list.
        // If the data has not arrived yet, a wait message is shown instead.
        if (!arguments.getBoolean("Custom") && requestCode == 101) {
            if (null != displayItems) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("FunctionType", "EventManager");
                bundle1.putString("FunctionEvent", "AddCustomList");
                Bundle bundle2 = new Bundle();
                bundle2.putParcelableArrayList("ItemSet", displayItems);
                bundle1.putBundle("Config", bundle2);
                host.doFunctionEvent(bundle1);
            } else {
                ToastUtil.show(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            }
        } else if (requestCode == 100) {
            adapter.notifyDataSetChanged();
        } else {
            AddCustomDialog.show(activity, new AddCustomDialog.Callback() {
                @Override
                public void onResult(ArrayList<STKItem> items) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FunctionType", "EventManager");
                    bundle1.putString("FunctionEvent", "AddCustomList");
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelableArrayList("ItemSet", items);
                    bundle1.putBundle("Config", bundle2);
                    host.doFunctionEvent(bundle1);
                }

                @Override
                public void onError() {
                    host.showProgressDialog();
                }

                @Override
                public void onDismiss() {
                    host.dismissProgressDialog();
                }
            });
        }
    }
}
