/*
 * Drives a stock quote list screen in an Android fragment: it builds an action bar, a column
 * header and an expandable list, queries quotes through PublishTelegram and subscribes to push
 * updates for the listed codes. onCreate restores or initializes paging and per-code bundles,
 * onCreateView calls loadItems and then builds the action bar, header, list view and tabs, and
 * onResume sends the first queries. Each reply becomes a Message whose what value is the item's
 * row index from configBundle3, so codes, itemBundle, configBundle3 and the sorted order must be
 * rebuilt together, which loadItems and rebuildCodes do. Header taps step a three-state sort
 * through applySort and sortItems, and onDestroy, onKeyDown and loadItems clear server
 * subscriptions and queued handler messages before the state is dropped or rebuilt.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.ResponseHandler;
import java.util.ArrayList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import android.content.res.Resources;
import android.util.TypedValue;
import app.navigation.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import ui.fingerprint.FingerprintHelper;
import app.net.NetworkManager;
import app.prefs2.EncryptedPreferences;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.widget.FinanceRowLayout;
import android.content.Intent;
import android.view.Gravity;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import app.navigation.AddCustomDialog;
import app.net.Record;
import app.plugin.PluginRegistry;
import app.ui.colors.ThemeColors;
import java.util.Collections;
import java.util.Comparator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.BaseExpandableListAdapter;
import com.drateto.variable.object.IFunction;
import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import app.navigation.StockAppUtils;
import app.events.SettingsStore;
import android.widget.Toast;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.NotePopup;
import app.db.model.StockGroupRecord;
import app.navigation.FlagStore;
import app.navigation.StockStatusStyler;
import app.customlist2.BaseCommonAddCustomView;
import app.events.OnStockSelectedListener;
import app.events.OnValueChangedListener;
import app.navigation.PopupHelper;

/**
 * Fragment that keeps the state of a paged, sortable, expandable finance list. Every field is
 * per-instance, so a new fragment instance starts from its declared initial values, not from an earlier one's
 * values.
 */
public class FinanceListManager extends BaseStockFragment {
    private DratetoButton nextPageButton;
    private String[] filterNames;
    private DratetoButton lastPageButton;
    private FinanceListExpanableListView listView;
    private StockListAdapter financeAdapter;
    private HorizontalScrollView scrollView;
    private TextView titleView;
    private TextView titleViewCountText;
    private StockBatch stockBatchData;
    private FinanceSpeaker speaker;
    private FinanceDataLayout financeDataLayout;
    private ArrayList<NCData> ncDataList;
    private RelativeLayout titleLayout;
    private String[] code;
    private LinearLayout stockBtnLayout;
    private MultipleOrientationSlidingDrawer drawer;
    private boolean leftAble;
    private boolean rightAble;
    private String[] name;
    private boolean clickInside;
    private String[] optionValue;
    private String[] customListId;
    private String sortColumn;
    private String sortType;
    private ImageView upButton;
    private ImageView downButton;
    /**
     * Zero-based page number; requestListData multiplies it by pageSize to get the first row of
     * the range query, so page 2 with a pageSize of 20 asks for rows starting at 40.
     */
    private int pageIndex;
    private ScrollerCompat scrollCoordinator;
    private Bundle packageBundle;
    private Bundle postData;
    private Bundle postSpecifiedData;
    private ArrayList<STKItem> contentItem;
    private String actionGetHot;
    private ArrayList<STKItem> stockList;
    private String[] titleNames;
    private String[] titleCodes;
    /**
     * Tag of the header cell that was last sorted, or null when the list is unsorted; applySort
     * compares a tapped cell against it to tell a repeat tap from a new column.
     */
    private String keyword;
    private Bundle groupNames;
    private String[][] customerList;
    private String[] groupCodes;
    private int startIndex;
    private LinearLayout titleBtnLayout;
    private String[] marketCodes;
    private Bundle bundleBroker;
    private NCData ncData;
    private ArrayList<STKItem> subContentItem;
    private View view;
    private ArrayList<STKItem> customContentItem;
    private View listHeader;
    private ArrayList<STKItem> topItems;
    private TextView drawerText;
    private ArrayList<STKItem> flatTopItems;
    private CustomDialog dialog;
    private int drawerState;
    private ExpandableListView groupListView;
    private Bundle chartArguments;
    private StockListAdapter groupAdapter;
    private String userGroup;
    private int endIndex;
    private boolean isInitiate;
    private boolean individualFlag;
    private String userId;
    private boolean isOversea;
    private int count;
    /**
     * Step of the header sort cycle as applySort reads it: 0 unsorted, 1 descending, 2 ascending;
     * rebuildCodes also uses 0 to restore the unsorted code order.
     */
    private int lastIndex;
    /**
     * Number of data columns; setupHeader adds that many header cells and each row sizes its data
     * area to columnWidth2 times this count.
     */
    private int columnCount;
    private int onLongPressedGroupIndex;
    private int onLongPressedChildIndex;
    private int listCount;
    private boolean clickCustomGroup;
    private boolean sortOn;
    private double touchStartX;
    private double touchStartY;
    private boolean viewChangeFlag;
    private int fontSize;
    private boolean pageBackSort;
    private int pageCount;
    private TextView[] titleTextViews;
    private Boolean isSortAsc;
    private boolean refreshAble;
    private boolean disabledTouch;
    private boolean deleteRefresh;
    private boolean handleHorn;
    private boolean nextPageAble;
    private boolean prevPageAble;
    private boolean listFirstLoad;
    private int dividerColor;
    private int borderColor;
    private int headerColor;
    private boolean customerListFlag;
    private int textColor;
    private boolean hitCode;
    private boolean hitGroup;
    private boolean isSender;
    private boolean isShowFakeStockItemType;
    private int hintColor;
    private boolean tryPlay;
    private int textSize;
    private int secondTextSize;
    private int buttonColor;
    private int paraColor;
    private int xOffset;
    private boolean sortFieldChanged;
    /**
     * These two arrays have package access rather than private, so other classes in
     * com.drateto.function can read and replace them directly.
     */
    String[] categoryCodes;
    String[] categoryNames;
    private String categoryCode;
    private boolean isPushing;
    private boolean isQuerying;
    private boolean isScrolling;
    private boolean isLoading;
    private int hornType;
    private boolean visibleToUser;
    private boolean resumed;
    private String pushDate;
    private int lastVisibleItem;
    private int screenWidth;
    private int lastScreenWidth;
    private ResponseHandler chartHandler;
    private ResponseHandler listHandler;
    private Listener pushListener;
    private Handler handler;
    private Handler defaultHandler;
    private Handler restoreHandler;
    private Handler chartUpdateHandler;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableListView.OnChildClickListener childClickListener;
    private Handler queryHandler;
    private Handler pushHandler;
    private androidx.core.widget.ScrollerCompat refreshLayout;
    private Bundle savedState;
    /**
     * In custom-list mode, maps each stock code to its STKItem; the adapter reads rows from it in
     * the order given by codes.
     */
    private Bundle itemBundle;
    /**
     * Maps each stock code to its row index, which also serves as the Message what value for that
     * code's queued updates and refreshes.
     */
    private Bundle configBundle3;
    private String category;
    private String[] codes;
    private String[] optionValues;
    private ArrayList<STKItem> displayItems;
    private View headerView;
    private View rootView;
    private TextView countText;
    private ExpandableListView customExpandableList;
    private CustomGroupMenuAdapter customAdapter;
    private String groupId;
    private boolean fullRedraw;
    private int displayMode;
    private boolean pageActive;
    private int listPosition;
    private boolean headerExpanded;
    private boolean crossExchangeEnabled;
    private boolean internationalFlag;
    private boolean customMode;
    private boolean internationalAltMode;
    private boolean canEditGroup;
    /**
     * Rows per page, read from the ListCount property on a fresh start or restored under the key
     * len.
     */
    private int pageSize;
    private boolean fieldQueryMode;
    private boolean itemDataReceived;
    private boolean itemQueryPending;
    /**
     * Holds the sequence number returned by the most recent single-item query; a negative value
     * means the query was not sent.
     */
    private int highlightIndex;
    private boolean serviceEQueryMode;
    private String exchangeCode;
    private Listener pushQueryCallback;
    private Handler uiHandler;
    private Handler timerHandler;
    private Handler deleteHandler;
    private Handler detailHandler;

    /**
     * Sends a chart query for one stock and keeps it refreshing: a matching reply posts the parsed
     * NCData to timerHandler and books the next query on detailHandler one minute later, while a
     * mismatched symbol, a parse error or a disconnect books a retry five seconds later. Every
     * booked message uses the item's index from configBundle3 as its what value and the item as
     * obj, and any message already queued under that what value is removed first. A null item
     * sends nothing.
     */
    private void requestItemData(final STKItem item) {
        if (item == null)
            return ;

        String queryText;
        // With no ncData, or one whose indexes list is empty, the query asks for the item with
        // empty field, title, end time and index arguments; otherwise it passes the joined labels,
        // the title, endTime and the last element of indexes.
        if (this.ncData == null || ncData.indexes.isEmpty()) {
            queryText = QueryBuilder.getInstance().buildNcexQuery(true, item.code, item.marketType, "", "", "", "");
        } else {
            StringBuilder field = new StringBuilder();
            // Labels are appended with no separator, so labels "A" and "B" become the field string
            // "AB".
            for (int index = 0; index < ncData.labels.size(); index++) {
                field.append(ncData.labels.get(index));
            }
            queryText = QueryBuilder.getInstance().buildNcexQuery(true, item.code, item.marketType, String.valueOf(field), ncData.title, String.valueOf(ncData.endTime), String.valueOf(ncData.indexes.get(ncData.indexes.size() - 1)));
        }
        final PublishTelegram publishTelegram = PublishTelegram.getInstance();
        highlightIndex = publishTelegram.sendStockQuery(publishTelegram.getExchangeServiceType(item.code, true), queryText, new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // Every reply first clears the pending flag and ends the progress display, through
                // uiHandler message 1 when a uiHandler exists or directly through functionHost
                // otherwise.
                itemQueryPending = false;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    functionHost.dismissProgressDialog();
                }
                // A reply with a non-zero resultCode or errorCode stops here, so this reply books
                // no further refresh for the item.
                if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0) {
                    byte[] responseData = AppConfigHelper.copyAll(telegramResponse.rawData);
                    try {
                        // Only the first parsed NCData is used; an empty result throws from get(0)
                        // and lands in the catch block, which books a five-second retry.
                        NCData data = ParserTelegram.parseNcData(item, responseData).get(0);
                        // The symbol check keeps a reply carrying another code's data from being
                        // shown as this item's chart.
                        if (item.code.equals(data.symbol)) {
                            Message message = Message.obtain();
                            // Message codes come from configBundle3 keyed by item code, so each
                            // item has its own what value and removeMessages only
                            // cancels that item's pending refresh.
                            message.what = configBundle3.getInt(item.code);
                            message.obj = data;
                            timerHandler.sendMessage(message);

                            // Removing the queued refresh before booking the next one keeps a
                            // single delayed query per code on detailHandler; 60 * 1000 ms is one
                            // minute.
                            detailHandler.removeMessages(configBundle3.getInt(item.code));
                            itemDataReceived = true;
                            Message message1 = Message.obtain();
                            message1.what = configBundle3.getInt(item.code);
                            message1.obj = item;
                            detailHandler.sendMessageDelayed(message1, 60 * 1000);
                        } else {
                            detailHandler.removeMessages(configBundle3.getInt(item.code));
                            // Dropping ncData makes the retry build the full query with empty
                            // arguments instead of reusing the labels and indexes of data that did
                            // not match.
                            ncData = null;
                            itemDataReceived = true;
                            Message message = Message.obtain();
                            message.what = configBundle3.getInt(item.code);
                            message.obj = item;
                            detailHandler.sendMessageDelayed(message, 5 * 1000);
                        }
                    } catch (Exception exception) {
                        // A parse failure keeps ncData, so the retry repeats the same query
                        // arguments five seconds later.
                        detailHandler.removeMessages(configBundle3.getInt(item.code));
                        itemDataReceived = true;
                        Message message = Message.obtain();
                        message.what = configBundle3.getInt(item.code);
                        message.obj = item;
                        detailHandler.sendMessageDelayed(message, 5 * 1000);
                    }
                }
            }

            // A lost connection also clears the pending state and books a five-second retry under
            // the item's what value.
            @Override
            public void onDisconnect() {
                itemQueryPending = false;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    functionHost.dismissProgressDialog();
                }
                detailHandler.removeMessages(configBundle3.getInt(item.code));
                itemDataReceived = true;
                Message message = Message.obtain();
                message.what = configBundle3.getInt(item.code);
                message.obj = item;
                detailHandler.sendMessageDelayed(message, 5 * 1000);
            }
        });

        // A negative sequence means sendStockQuery did not send the query, so no reply will come;
        // the value goes to handleResultCode and the progress display is ended here instead.
        if (highlightIndex < 0) {
            handleResultCode(highlightIndex);
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1);
            } else {
                functionHost.dismissProgressDialog();
            }
        }
    }

    /**
     * Starts loading the list: it first expands every group of the custom group menu, then either
     * posts uiHandler message 11 after 100 ms in custom-list mode, or, when a category is set,
     * shows a full-screen progress and sends one range query for the current page. With neither
     * custom mode nor a category, nothing is sent.
     */
    private void requestListData()
    {
        if (customExpandableList != null)
        {
        // customAdapter and customExpandableList are created together in onCreateView, so the
        // adapter exists whenever this list does.
        for(int z = 0 ; z < customAdapter.getGroupCount() ; z++)
         customExpandableList.expandGroup(z);
        }

        if (configBundle.getBoolean("Custom", false))
        {
            uiHandler.sendEmptyMessageDelayed(11,100);
        }
        else if (category != null) {
            functionHost.showFullScreenProgress(null);
            int sequence;
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            // The three query forms differ in service and fields: fieldQueryMode asks the
            // category's service for an explicit field list, serviceEQueryMode sends to service E,
            // and the default asks the category's service for its default fields. Each asks for
            // pageSize rows starting at pageIndex * pageSize.
            if (fieldQueryMode) {
                String serviceType = publishTelegram.getCodeServiceType(category, true);
                sequence = publishTelegram.sendStockQuery(serviceType, QueryBuilder.getInstance().buildRangeQuery(this.category, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", pageIndex * pageSize, pageSize), pushQueryCallback);
            } else if (serviceEQueryMode) {
                sequence = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildRangeDefault(category, pageIndex * pageSize, pageSize), pushQueryCallback);
            } else {
                sequence = PublishTelegram.getInstance().sendStockQuery(publishTelegram.getCodeServiceType(category, true), QueryBuilder.getInstance().buildRangeDefault(category, pageIndex * pageSize, pageSize), pushQueryCallback);
            }
            // The sequence of whichever query was sent goes to handleResultCode.
            handleResultCode(sequence);
        }
    }

    /**
     * Builds the custom action bar view for the current mode and installs it. Custom mode titles
     * it with the group name and adds a list-mode button and a group-edit button; Hot mode titles
     * it with FunctionName and hides the edit button; every other mode picks its buttons from the
     * international, customMode and internationalAltMode flags. Each right-hand button is created
     * disabled, and enableRightButtons turns them on later.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container){
        // This local shadows the rootView field; the action bar view is not stored, and the field
        // keeps the fragment's own root view.
        View rootView;
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        if (configBundle.getBoolean("Custom", false)){
            rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.primary));

            countText = (TextView) rootView.findViewById(ViewIds.text);
            // groupNames maps group ids to display names and groupId comes from loadItems, so both
            // must be loaded before this runs, as onCreateView does in custom mode.
            countText.setText(groupNames.getString(groupId));
            Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
            countText.setCompoundDrawablePadding((int) DisplayUtil.pxToDp(activity, 5));
            countText.setCompoundDrawables(null, null, countTextIcon, null);
            countText.setTextColor(Color.WHITE);

            rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
            rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            // Disabled at creation so it cannot be tapped before the list is ready;
            // enableRightButtons enables it.
            rootView.findViewById(ViewIds.right_two).setEnabled(false);
            rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchListMode();
                }
            });

            ((Button) rootView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(ViewIds.right)).setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) rootView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing canEditGroup before navigating makes a second quick tap a no-op
                    // until the flag is set true again.
                    if (canEditGroup){
                        canEditGroup = false;
                        // The edit screen receives the group id, its display name, the codes in
                        // their current order and itemBundle with the code-to-item entries.
                        Bundle d = new Bundle();
                        d.putString("FunctionType", "EventManager");
                        d.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", groupId);
                        configBundle.putString("GroupName", groupNames.getString(groupId));
                        configBundle.putStringArray("GroupItemCode", codes);
                        configBundle.putParcelable("GroupItemData", itemBundle);
                        d.putBundle("Config", configBundle);

                        functionHost.loadState(d);
                    }
                }
            });

            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap flips headerExpanded; true shows the up-arrow icon and the header
                    // tab group, false restores the down arrow and white text and hides the group.
                    headerExpanded = !headerExpanded;
                    if (headerExpanded) {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(-16732417);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(Color.WHITE);

                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            countText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press the title previews the colour of the state it is about to enter;
                    // returning false lets the click listener still run and set the final colour.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded)
                            ((TextView)v).setTextColor(Color.WHITE);
                        else
                            ((TextView)v).setTextColor(-16732417);
                    }
                    return false;
                }
            });
        }
        else if (configBundle.getBoolean("Hot", false)) {
            // Hot lists reuse the Custom title behaviour, but the settings button is made
            // invisible and stays disabled, so the edit screen cannot be opened from here.
            rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.primary));

            countText = (TextView) rootView.findViewById(ViewIds.text);

            countText.setText(configBundle.getString("FunctionName"));
            countText.setTextColor(Color.WHITE);

            Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
            countText.setCompoundDrawablePadding((int) DisplayUtil.pxToDp(activity, 5));
            countText.setCompoundDrawables(null, null, countTextIcon, null);

            rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
            rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.right_two).setEnabled(false);
            rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchListMode();
                }
            });

            ((Button) rootView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(ViewIds.right)).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) rootView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canEditGroup){
                        canEditGroup = false;
                        Bundle d = new Bundle();
                        d.putString("FunctionType", "EventManager");
                        d.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", groupId);
                        configBundle.putString("GroupName", groupNames.getString(groupId));
                        configBundle.putStringArray("GroupItemCode", codes);
                        configBundle.putParcelable("GroupItemData", itemBundle);
                        d.putBundle("Config", configBundle);

                        functionHost.loadState(d);
                    }
                }
            });

            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    headerExpanded = !headerExpanded;
                    if (headerExpanded) {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(-16732417);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(Color.WHITE);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            countText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded)
                            ((TextView)v).setTextColor(Color.WHITE);
                        else
                            ((TextView)v).setTextColor(-16732417);
                    }
                    return false;
                }
            });
        } else {
            // Only the combination of internationalFlag and crossExchangeEnabled uses the
            // long-button layout; the other two branches inflate the same standard layout.
            if (internationalFlag && crossExchangeEnabled)
                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            else if (customMode || internationalAltMode){

                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            } else
                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);


            countText = (TextView) rootView.findViewById(ViewIds.text);

            // Outside Custom and Hot modes the header tab group is always shown.
            headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

            if (configBundle.getBoolean("Internation", false))
                countText.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE"));
            else
                countText.setText(configBundle.getString("FunctionName"));

            Button rightButton = (Button) rootView.findViewById(ViewIds.right);

            // In international mode the settings action moves from the right button to right_two,
            // freeing the right button for the cross-exchange shortcut when that is enabled.
            if (internationalFlag) {
                rightButton.setVisibility(View.GONE);
                rightButton = (Button) rootView.findViewById(ViewIds.right_two);
                rightButton.setVisibility(View.VISIBLE);
            }
            if (internationalFlag){
                if (crossExchangeEnabled){
                    Button intlSetting = (Button) rootView.findViewById(ViewIds.right);
                    intlSetting.setVisibility(View.VISIBLE);
                    intlSetting.setEnabled(false);
                    intlSetting.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.accent));
                    //获取TXT配置
                    intlSetting.setText(layoutProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                    intlSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pageActive is cleared before switching to the cross-exchange screen.
                            pageActive = false;
                            Bundle d = new Bundle();
                            d.putString("FunctionType", "EventManager");
                            d.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle configBundle = new Bundle();

                            // The cross-exchange screen gets the displayed items plus MarketType
                            // and FunctionName read from the fragment's configBundle, which needs
                            // the FinanceListManager.this qualifier because a local Bundle has the
                            // same name.
                            configBundle.putParcelableArrayList("ItemSet", displayItems);
                            configBundle.putString("MarketType",  FinanceListManager.this.configBundle.getString("MarketType"));
                            configBundle.putString("FunctionName",  FinanceListManager.this.configBundle.getString("FunctionName"));

                            configBundle.putString("InternationalGroupCode", exchangeCode);

                            d.putBundle("Config", configBundle);

                            functionHost.loadState(d);
                        }
                    });
                }
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        // Each international mode keeps its own pair of cached comma-separated
                        // lists, one of all entries and one of shown entries; this branch reads
                        // the keys ending in 0501, customMode the unsuffixed keys and
                        // internationalAltMode the keys ending in 0504.
                        String originalStringA = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST0501");
                        // split(",") turns cached text "a,b,c" into three entries; the arrays are
                        // kept in optionValues and filterNames and passed to the edit screen.
                        optionValues = originalStringA.split(",");

                        String showStringA = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST0501");
                        filterNames = showStringA.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();

                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.loadState( b);
                    }
                });

                // In international mode the list-mode switch sits on right_three, since right and
                // right_two are already in use.
                rootView.findViewById(ViewIds.right_three).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_three).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_three).setEnabled(false);
                rootView.findViewById(ViewIds.right_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else if (customMode){
                // customMode uses the unsuffixed cached list keys and puts the list-mode switch on
                // right_two.
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        String originalString = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST");
                        optionValues = originalString.split(",");

                        String showString = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST");
                        filterNames = showString.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();


                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.loadState(b);
                    }
                });

                rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_two).setEnabled(false);
                rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else if(internationalAltMode){
                // internationalAltMode mirrors customMode but reads the list keys ending in 0504.
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        String originalString = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST0504");
                        optionValues = originalString.split(",");

                        String showString = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST0504");
                        filterNames = showString.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();


                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.loadState(b);
                    }
                });

                rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_two).setEnabled(false);
                rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else{
                // Plain lists get a single right button that cycles the list mode.
                rightButton.setBackgroundResource(DrawableRes.icon_simple_quote);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }

        }
        // The built view replaces whatever custom view the action bar had.
        getActionBar().setCustomView(rootView);

    }
    //目前有幾頁
    private int   pageCount2;
    /**
     * One NCData per code, in the same order as codes, so adapter position i reads entry i.
     */
    private   ArrayList<NCData> ncDatas;
    private boolean active;
    private String[] fieldNames;
    /**
     * Comma-separated server codes this screen has subscribed to; each entry ends with a comma,
     * and sendPendingTelegrams sends a clear message for every non-empty entry.
     */
    private String filterText = "";
    private int groupIndex;
    /**
     * Set once a quote reply arrives; header sort taps are ignored until then.
     */
    private boolean dataChanged;
    private boolean firstLoad;

    private boolean dataReady;
    private boolean pullDownEnabled;
    /**
     * Used by updateErrorVisibility to hide error texts and also as the panel position: true
     * places the row and title panels at 0, false at three quarters of the screen width.
     */
    private boolean hideErrors;
    private DratetoButton leftButton;

    /**
     * Saved and restored under the key total.
     */
    private int pendingPage;

    /**
     * Width of one data column in pixels; most header and row widths are multiples of it.
     */
    private int columnWidth2;
    private double maxValue;
    private double minValue;


    private String[] columnKeys;
    private TextView columnNameView;
    private FinanceDataLayout dataLayout;
    private Handler refreshHandler;
    private Handler itemHandler;

    private ResponseHandler chartProvider;

    /**
     * In customMode, the list that rebuildCodes copies back into displayItems when sorting is
     * switched off.
     */
    private ArrayList<STKItem> fullItems;
    /**
     * Result of the last sortItems call; rebuildCodes takes the sorted code order from it.
     */
    private ArrayList<STKItem> sortedItems;
    /**
     * Unsorted copy that applySort copies back into displayItems when the sort cycle returns to 0.
     */
    private ArrayList<STKItem> customItems;
    private StockListAdapter adapter;
    /**
     * Pixel size of the square sort arrows drawn on header cells, set in onCreate to a third of 48
     * dp.
     */
    private int alertCount;
    private Boolean boxedFalse;
    /**
     * Index into columnKeys of the column whose key drives sorting and the mini-chart check;
     * applySort sorts by it for every field except DEAL and UPDN_PRICE.
     */
    private int keyIndex;

    /**
     * Rebuilds the per-group item state for the group id saved in the cache: it drops
     * subscriptions and every queued handler message, reads the group's codes, and fills
     * itemBundle with one STKItem per code, configBundle3 with each code's row index and ncDatas
     * with one empty NCData per code. When the group has no codes, itemBundle and configBundle3
     * end up empty and ncDatas is left as it was.
     */
    private void loadItems() {

        // Server subscriptions are cleared first so pushes for the previous group stop before its
        // row indexes are reassigned.
        sendPendingTelegrams();

        NetworkManager.getInstance().removePushListener(chartProvider);

        // Queued messages carry row indexes of the previous group as their what values, so all of
        // them are removed before configBundle3 is rebuilt.
        timerHandler.removeCallbacksAndMessages(null);
        detailHandler.removeCallbacksAndMessages(null);
        deleteHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);

        // 目前是哪一檔的自選股
        groupId = SqliteCacheUtil.loadString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);

        BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerC", "grp_id", groupId);
        // groupId must be a decimal number; for example "3" gives groupIndex 2, and text that is
        // not a number makes Integer.parseInt throw NumberFormatException.
        groupIndex = Integer.parseInt(groupId) - 1;
        if (primaryDataSource.getGroupBundle(activity) != null) {
            codes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            // fieldNames keeps the unsorted order of codes; rebuildCodes copies it back when
            // sorting is switched off.
            fieldNames = codes;
        }else {
            codes = null;
            fieldNames = null;
        }
       
        // Without codes the existing itemBundle is emptied in place; with codes a fresh Bundle
        // replaces it.
        if (codes == null) {
            if (itemBundle != null) {
                itemBundle.clear();
            } else {
                itemBundle = new Bundle();
            }
        } else {
            itemBundle = new Bundle();
        }
        if (configBundle3 != null) {
            configBundle3.clear();
        } else {
            configBundle3 = new Bundle();
        }
        if (codes != null) {
            String[] names = secondaryDataSource.getStockNamesByGroup(activity, groupId);
            String[] names2 = secondaryDataSource.getMarketTypesByGroup(activity, groupId);
            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }
            for (int i = 0; i < codes.length; i++) {
                STKItem item = new STKItem();
                item.code = codes[i];
                // pullDownEnabled only turns on here: once any code has level-2 access it stays
                // true for the rest of the loop and for later calls.
                if (!pullDownEnabled && CommonInfo.hasLevel2Access(item)) {
                    pullDownEnabled = true;
                }
                if (listView != null) {
                    listView.setPullDownEnable(pullDownEnabled);
                }
                // Without a names array, the code itself is used as the name.
                if (names == null) {
                    item.name = codes[i];
                } else {
                    try {
                        item.name = names[i];
                        if (names2 != null) {
                            item.name2 = AppConfigHelper.splitStockCode(item.name, names2[i], item);
                        }
                    } catch (IndexOutOfBoundsException err) {
                        // An index past the end of names or names2 leaves name2 null for this item
                        // and sets names to null, so each later item uses its code as its name.
                        item.name2 = null;
                        names = null;
                    }
                }
                itemBundle.putParcelable(codes[i], item);
                // Index i becomes the item's row index and its Message what value.
                configBundle3.putInt(codes[i], i);
                // ncDatas gets one entry per code so adapter position i lines up with ncDatas
                // index i; ncDatas itself is created in onCreate.
                ncDatas.add(new NCData());
            }
        }
    }
    /**
     * Enables each right-side action bar control that can be found in rootView by tag or id;
     * controls that are not found are skipped.
     */
    private void enableRightButtons() {
        if (rootView.findViewWithTag("BtnRight") != null) {
            rootView.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (rootView.findViewWithTag("ImgBtnRight") != null) {
            rootView.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right) != null) {
            rootView.findViewById(ViewIds.right).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_two) != null) {
            rootView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_two) != null) {
            rootView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_three) != null) {
            rootView.findViewById(ViewIds.right_three).setEnabled(true);
        }
    }
    /**
     * Runs applySort with flag2 false; passing null clears every sort arrow and the sort state.
     */
    private void sortBy(final String field, boolean flag) {
        this.applySort(field, flag, false);

    }
    /**
     * Applies one step of the header sort cycle. Null clears all arrows, lastIndex and the sorted
     * field. Fields other than DEAL and UPDN_PRICE map to header cell columnKeys[2] and sort by
     * columnKeys[keyIndex]. For the same field as last time, lastIndex 0 restores unsorted order,
     * 1 sorts descending with a down arrow, 2 ascending with an up arrow. A new field is ignored
     * if flag or flag2 is true, else sorted descending with lastIndex 1. Because the header click
     * handler increments lastIndex first, taps on one column give descending, ascending, then
     * unsorted.
     */
    private void applySort(String field, boolean flag, boolean flag2) {
        TextView textView3;
        if (field == null) {
            int i = 0;
            // The loop assumes columnKeys has at least as many entries as dataLayout has children,
            // since each cell is found by the key at its index.
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null,
                        null, null);
                ++i;
            }
            this.lastIndex = 0;
            this.keyword = null;
            return;
        }
        String s;
        // Example: tapping a cell tagged VOLUME with keyIndex 4 sorts by columnKeys[4] and marks
        // the cell tagged columnKeys[2].
        if (!field.equals("DEAL") && !field.equals("UPDN_PRICE")) {
            s = this.columnKeys[this.keyIndex];
            field = this.columnKeys[2];
        } else {
            s = field;
        }
        // 同一欄位再次點擊時，依 lastIndex 切換排序狀態
        if ((this.keyword != null) && this.keyword.equals(field)) {
            int i = 0;
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null, null, null);
                ++i;
            }
            // lastIndex 0 on a repeat tap means the cycle has wrapped, so the arrow goes and, for
            // non-custom lists outside customMode that have a saved customItems copy, displayItems
            // gets that order back.
            if (this.lastIndex == 0) {
                // 取消排序，還原原本順序
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                if (!this.configBundle.getBoolean("Custom", false) && this.customMode == false && this.customItems != null) {
                    this.displayItems.clear();
                    for (int k = 0; k < this.customItems.size(); ++k) {
                        this.displayItems.add(this.customItems.get(k));
                    }
                }
            } else if (this.lastIndex == 1) {
                // SMALL_NC columns are not sorted, so they drop straight back to lastIndex 0 with
                // no arrow.
                if (s.equals("SMALL_NC")) {
                    ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                    this.lastIndex = 0;
                } else {
                    final Drawable drawable = this.activity.getResources().getDrawable(
                            DrawableRes.ic_arrow_toward_down);
                    final int alertCount = this.alertCount;
                    drawable.setBounds(0, 0, alertCount, alertCount);
                    ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, drawable, null);
                    // sortItems with false sorts descending, because compareValuesScaled then
                    // compares the second value against the first.
                    this.sortItems(s, false);
                }
            } else if (s.equals("SMALL_NC")) {
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                this.lastIndex = 0;
            } else {
                textView3 = (TextView)this.dataLayout.findViewWithTag(field);
                final Resources resources4 = this.activity.getResources();
                int drawable3;
                drawable3 = DrawableRes.ic_arrow_toward_up;
                Drawable drawable2 = resources4.getDrawable(drawable3);
                final int alertCount2 = this.alertCount;
                drawable2.setBounds(0, 0, alertCount2, alertCount2);
                textView3.setCompoundDrawables(null, null, drawable2, null);
                this.sortItems(s, true);
            }
        } else {
            // A new field with flag or flag2 set leaves the sort state and keyword unchanged.
            if (flag || flag2) {
                return;
            }
            int i = 0;
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null, null, null);
                ++i;
            }
            if (s.equals("SMALL_NC")) {
                this.sortItems(s, false);
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                this.lastIndex = 0;
            } else {
                this.sortItems(s, false);
                this.lastIndex = 1;
                textView3 = (TextView)this.dataLayout.findViewWithTag(field);
                final Resources resources7 = this.activity.getResources();
                int drawable6;
                drawable6 = DrawableRes.ic_arrow_toward_down;
                final Drawable drawable4 = resources7.getDrawable(drawable6);
                final int alertCount3 = this.alertCount;
                drawable4.setBounds(0, 0, alertCount3, alertCount3);
                textView3.setCompoundDrawables(null, null, drawable4, null);
            }
        }
        // keyword records the header cell just handled, so the next tap on it is treated as a
        // repeat.
        this.keyword = field;
    }

    /**
     * 顯示錯誤顯示或隱藏
     */
    private void updateErrorVisibility() {
        int i = 0;
        // Rows whose item has no error are left alone; for the others hideErrors decides between
        // hiding and showing the error text, matching group i to list child i.
        while (i < this.adapter.getGroupCount()) {
            if (((STKItem)this.adapter.getGroup(i)).error != null) {
                final ItemViewHolder holder = (ItemViewHolder)this.listView.getChildAt(i).getTag();
                if (this.hideErrors) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
            ++i;
        }
    }

    /**
     * Turns the zoom buttons into previous-page and next-page buttons, each a tenth of the screen
     * wide. A tap disables both, clears the sort and fieldNames, moves pageIndex by one and
     * requests that page; both start disabled, and updatePageButtons sets them from pageIndex and
     * pageCount2.
     */
    private void initPageButtons() {
        rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        leftButton = (DratetoButton)rootView.findViewWithTag("BtnZoomDown");
        leftButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(this.activity) / 10.0f);
        leftButton.setText(ResourceIds.BtnPageUp);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FinanceListManager.this.leftButton.setEnabled(false);
                FinanceListManager.this.nextPageButton.setEnabled(false);
                FinanceListManager.this.sortBy(null, false);
                FinanceListManager.this.firstLoad = true;
                FinanceListManager.this.fieldNames = null;
                // pageIndex has no bounds check here; the page range is kept by the enabled state
                // that updatePageButtons gives the buttons.
                FinanceListManager.this.pageIndex--;
                FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(6, 500L);

                FinanceListManager.this.uiHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.timerHandler.removeCallbacksAndMessages(null);
                // requestListData sends the range query for the new pageIndex.
                FinanceListManager.this.requestListData();

            }
        });
        nextPageButton = (DratetoButton)rootView.findViewWithTag("BtnZoomUp");
        nextPageButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(this.activity) / 10.0f);
        nextPageButton.setText(ResourceIds.BtnPageDown);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FinanceListManager.this.leftButton.setEnabled(false);
                FinanceListManager.this.nextPageButton.setEnabled(false);
                FinanceListManager.this.sortBy(null, false);
                FinanceListManager.this.firstLoad = true;
                FinanceListManager.this.fieldNames = null;
                FinanceListManager.this.pageIndex++;

                FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(6, 500L);

                FinanceListManager.this.uiHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.timerHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.requestListData();
            }
        });
        leftButton.setEnabled(false);
        nextPageButton.setEnabled(false);
    }
    /**
     * 切換清單模式
     */
    private void switchListMode() {
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        final int int1 = encryptedPreferences.getInt("FinanceListMode", 0);
        // The stored FinanceListMode steps 0 to 1 to 2 and back to 0; any other stored value also
        // resets to 0.
        if (int1 == 0) {
            encryptedPreferences.putInt("FinanceListMode", 1);
        } else if (int1 == 1) {
            encryptedPreferences.putInt("FinanceListMode", 2);
        } else {
            encryptedPreferences.putInt("FinanceListMode", 0);
        }
        final Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListManager");
        // The screen reloads itself through loadState with Back false and the Custom flag written
        // out explicitly, so the new instance starts in the same list type.
        if (this.configBundle == null) {
            this.configBundle = new Bundle();
        }
        this.configBundle.putBoolean("Back", false);
        this.configBundle.putBoolean("Custom", this.configBundle.getBoolean("Custom", false));
        bundle.putBundle("Config", this.configBundle);
        this.functionHost.loadState(bundle);
    }
    /**
     * 顯示選單
     */
    private void showColumnMenu() {
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        // Mode 0 opens the column picker in multiple-selection mode; modes 1 and 2 open it in
        // single mode.
        final boolean multipleMode = encryptedPreferences.getInt("FinanceListMode", 0) == 0;
        this.boxedFalse = Boolean.TRUE;
        final Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListColumn");
        final Bundle bundle2 = new Bundle();
        bundle2.putString("functionName", layoutProperties.getProperty("FinanceListColumn"));
        bundle2.putString("functionID", "FinanceListColumn");
        bundle2.putBoolean("MutipleMode", multipleMode);
        bundle.putBundle("Config", bundle2);
        this.functionHost.loadState(bundle);
    }



    /**
     * Sets the page buttons from pageIndex: page 0 enables only next, page pageCount2 - 1 enables
     * only previous, and any page between enables both; with pageCount2 of 5, page 4 is the last.
     * The first-page test comes first, so a single-page list with pageCount2 of 1 takes that
     * branch.
     */
    private void updatePageButtons() {
        if (this.pageIndex == 0) {
            this.leftButton.setEnabled(false);
            this.nextPageButton.setEnabled(true);
        } else if (this.pageIndex == this.pageCount2 - 1) {
            this.leftButton.setEnabled(true);
            this.nextPageButton.setEnabled(false);
        } else {
            this.leftButton.setEnabled(true);
            this.nextPageButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds codes and the code-to-index map in configBundle3 so row indexes and Message what
     * values follow the current display order. With lastIndex 0 it copies the unsorted order saved
     * in fieldNames, and in customMode also restores displayItems from fullItems; otherwise it
     * takes the order of sortedItems. For example, sortedItems C, A, B maps C to 0, A to 1 and B
     * to 2.
     */
    private void rebuildCodes() {
        if (this.configBundle3 != null) {
            this.configBundle3.clear();
        }
        if (this.configBundle.getBoolean("Custom", false)) {
            if (this.codes == null) {
                // In custom mode an existing codes array is reused, so its length stays the group
                // size; outside custom mode codes is reallocated to the size of sortedItems, which
                // sortItems must already have filled.
                this.codes = new String[this.itemBundle.size()];
            }
        } else {
            this.codes = new String[this.sortedItems.size()];
        }
        if (this.lastIndex == 0) {
            // The count is the item bundle size in custom mode and the displayed item count
            // otherwise; fieldNames must hold at least that many codes.
            final int n = this.configBundle.getBoolean("Custom", false) ? this.itemBundle.size() : this.displayItems.size();
            if (customMode == false) {
                for (int i = 0; i < n; ++i) {
                    this.configBundle3.putInt(this.fieldNames[i], i);
                    this.codes[i] = this.fieldNames[i];
                }
            } else {
                for (int i = 0; i < n; ++i) {
                    this.configBundle3.putInt(this.fieldNames[i], i);
                    this.codes[i] = this.fieldNames[i];
                }
                // 還原為完整清單
                this.displayItems.clear();
                for (int i = 0; i < this.fullItems.size(); ++i) {
                    this.displayItems.add(this.fullItems.get(i));
                }
            }

        } else {
            for (int i = 0; i < this.sortedItems.size(); ++i) {
                this.configBundle3.putInt(this.sortedItems.get(i).code, i);
                this.codes[i] = this.sortedItems.get(i).code;
            }
        }
    }

    /**
     * Closes the row drawer that is open, forgets it and unlocks list touches; returns true only
     * if a drawer was open.
     */
    private Boolean closeDrawer() {
        if (this.drawer != null) {
            this.drawer.close();
            this.drawer = null;
            this.listView.setUnlockTouch(false);
            return true;
        }
        return false;
    }

    /**
     * Compares two numeric strings with no scaling; see compareValuesScaled.
     */
    private int compareValues(final String s, final String s2, final boolean b) {
        return this.compareValuesScaled(s, s2, b, 0);
        
    }

    /**
     * Compares two numeric strings for sorting, ascending when b is true and descending otherwise.
     * Text that does not parse, such as "--" or null, counts as 0. Mode n divides by 1000 before
     * comparing: 1 scales the first value, 2 the second, 3 both. For example "1500" against "2"
     * with mode 1 compares 1.5 with 2.0 and, ascending, returns a negative number. Any other
     * failure returns 0.
     */
    private int compareValuesScaled(final String s, final String s2, final boolean b, final int n) {
        try {
            double n2;
            try {
                n2 = Double.parseDouble(s);
            } catch (Exception ex9) {
                n2 = 0.0;
            }
            double n3;
            try {
                n3 = Double.parseDouble(s2);
            } catch (Exception ex10) {
                n3 = 0.0;
            }

            if (n == 1) {
                n2 /= 1000.0;
            }
            if (n == 2) {
                n3 /= 1000.0;
            }
            if (n == 3) {
                n2 /= 1000.0;
                n3 /= 1000.0;
            }
            if (b) {
                return Double.valueOf(n2).compareTo(n3);
            }
            return Double.valueOf(n3).compareTo(n2);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    /**
     * Lays out the header: the name cell one column wide, the description cell two columns wide,
     * both arrows, the code cell, and one TextView per data column tagged with its key from
     * columnKeys. applySort finds these cells by those tags. Long-pressing the code cell or any
     * data cell opens the column menu.
     */
    private  void setupHeader() {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) columnNameView.getLayoutParams();
        params.width = columnWidth2;
        columnNameView.setLayoutParams(params);

        DisplayUtil.fitTextWithColor(columnNameView, layoutProperties.getProperty("STKITEM_PRODUCT", "商品"),
                columnWidth2, DisplayUtil.toPixels(activity, getResources().getInteger(ResourceIntegers.list_font_size)),
                textColor);

        ((LinearLayout.LayoutParams) headerView.findViewById(
                ViewIds.title_column_description_layout
        ).getLayoutParams()).width = columnWidth2 *2;
        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setText(layoutProperties.getProperty("DESCRIPTION", ""));
        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.toPixels(activity, getResources().getInteger(ResourceIntegers.list_font_size))
                );

        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setPadding(5, 0, 0, 0);


        params = (RelativeLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_name_arrow).getLayoutParams();

        headerView.findViewById(ViewIds.title_column_name_arrow).setBackgroundResource(DrawableRes.btn_more_right);
        params.leftMargin = 15;
        params.height = DisplayUtil.toPixels(activity , 18);
        params.width = DisplayUtil.toPixels(activity , 12);

        params = (RelativeLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_description_arrow).getLayoutParams();

        headerView.findViewById(ViewIds.title_column_description_arrow).setBackgroundResource(DrawableRes.btn_more_left);
        params.leftMargin = 15;
        params.height = DisplayUtil.toPixels(activity , 18);
        params.width = DisplayUtil.toPixels(activity , 12);

        // Set the code column.
        ((LinearLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_code).getLayoutParams()).width = columnWidth2;

        ((TextView) headerView.findViewById(ViewIds.title_column_code)).setText(layoutProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) headerView.findViewById(ViewIds.title_column_code)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.toPixels(activity, getResources().getInteger(
                        ResourceIntegers.list_font_size))
        );

        headerView.findViewById(ViewIds.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FinanceListManager.this.showColumnMenu();
                return true;
            }
        });

        // Add the columns.
        for (int i = 0; i < columnCount; i++) {
            // Create a new column.
            TextView cell = new TextView(activity);
            cell.setTextColor(this.textColor);
            // Gravity 17 centres the text both horizontally and vertically.
            cell.setGravity(17);
            DisplayUtil.fitText(cell, layoutProperties.getProperty(columnKeys[i], ""), this.columnWidth2,
                    DisplayUtil.toPixels(this.activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            cell.setTag(columnKeys[i]);
            cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth2, -1));

            cell.setCompoundDrawables(null, null, null, null);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a data column first closes any open row drawer; it is ignored until
                    // dataChanged is true, which the first quote reply sets.
                    FinanceListManager.this.closeDrawer();
                    if (FinanceListManager.this.dataChanged == false)
                        return;
                    // In custom mode the current subscriptions and push listener are removed,
                    // since the group's queries are sent again below in the new order.
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        FinanceListManager.this.sendPendingTelegrams();
                        NetworkManager.getInstance().removePushListener(FinanceListManager.this.chartProvider);
                    }
                    // 切換排序狀態
                    FinanceListManager.this.lastIndex++;
                    // lastIndex steps 0, 1, 2 and wraps to 0, which applySort reads as unsorted,
                    // descending and ascending.
                    if (FinanceListManager.this.lastIndex > 2)
                        FinanceListManager.this.lastIndex = 0;
                    FinanceListManager.this.sortBy(v.getTag().toString(), false);
                    // rebuildCodes runs after sortBy so codes and configBundle3 follow the new
                    // order before any query or message uses them.
                    FinanceListManager.this.rebuildCodes();

                    // Non-custom lists redraw through uiHandler message 21; custom lists resend
                    // their queries with requestListData(true).
                    if (!FinanceListManager.this.configBundle
                            .getBoolean("Custom", false))
                        FinanceListManager.this.uiHandler
                                .sendEmptyMessage(21);
                    else
                        FinanceListManager.this.requestListData(true);
                }
            }); // end of onClick

            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FinanceListManager.this.showColumnMenu();
                    return true;
                }
            });
            this.dataLayout.addView(cell);
        }
    }
    /**
     * Marks data as not ready and sends a clear message to each server listed in filterText; empty
     * entries, such as the single empty one an empty filterText splits into, are skipped.
     * filterText itself is left unchanged.
     */
    private void sendPendingTelegrams() {
        dataReady = false;
        if (filterText != null) {
            String[] filters = filterText.split(",");
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].length() > 0) {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.sendClearMessage(telegram.getCodeServiceType(filters[i], false));
                }
            }
        }
    }
    /**
     * Joins codes with commas and no trailing comma, so 2330 and 2317 give "2330,2317"; an empty
     * array gives "".
     */
    private String joinCodes() {
        String res = "";
        for (int i = 0; i < codes.length; i++) {
            res += codes[i];
            // 如果不是最後一個代碼
            if (i != (codes.length - 1)) {
                res += ",";
            }
        }
        return res;
    }


    /**
     * 回首頁或是上一頁
     */
    private void goBack() {
        // With no back stack entry there is no earlier screen to pop, so a Menu event is sent with
        // Back false; otherwise the top entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideZoomButtons() {
        rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * 設置左邊按鈕
     */
    private void setupLeftButton() {
        // Custom and international lists get a 30 dp menu button with a 5 dp left margin that
        // opens the side menu; other lists get a back button that resets and hides the fingerprint
        // helper when showMacd is set, clears subscriptions and goes back.
        Button leftButton = rootView.findViewById(ViewIds.left);

        if (configBundle.getBoolean("Custom", false) || configBundle.getBoolean("Internation", false)) {
            leftButton.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = DisplayUtil.toPixels(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = DisplayUtil.toPixels(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = DisplayUtil.toPixels(activity, 30);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinanceListManager.this.functionHost.showMenu();
                }
            });
        } else {
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonInfo.showMacd) {
                        FingerprintHelper.getInstance().reset();
                        FingerprintHelper.getInstance().hide();
                    }
                    FinanceListManager.this.sendPendingTelegrams();

                    FinanceListManager.this.goBack();
                }
            });
        }
    }

    /**
     * Caches the views of one stock row so getGroupView looks them up once per inflated row and
     * reuses them when the row is recycled.
     */
    private class ItemViewHolder {
        TextView description;
        TextView delayBubble;
        ImageView badgeIconView;

        TextView errorText;
        DratetoTextView closeView;
        DratetoTextView priceText;
        DratetoTextView changeText;
        DratetoTextView amountText;
        FinanceTextViewSimple financeText;
        ImageView contentIcon3;
        ImageView contentIcon4;

        RelativeLayout contentLayout;

        View divider;
        MultipleOrientationSlidingDrawer sideDrawer;
        ImageView downIcon;
        LinearLayout rowLayout;
        ImageView alertIcon2;
        ImageView alertIconView;
        ImageView limitIcon;
        ImageView chartIcon;

        InOutBar inOutBar;
        ImageView downArrowView;
        KBar kBar;
        TextView background;
        ImageView alertIcon;
        DiagramSmallNC diagramSmall;
    }

	/**
	 * Group ids of the custom lists, one per header tab, in tab order.
	 */
	private String[] customListIds;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private HorizontalScrollView headerScroll;
	private TextView codeText;
	private LinearLayout headerLayout;
	private boolean dataPanelEnabled;
	private boolean isExpanded;
	/**
	 * Id of the row last touched, which equals its adapter position because getGroupView sets each
	 * row's id to its position.
	 */
	private int lastTouchedId;
	private String[] internationalTabNames;
	private LinearLayout customContainer;
	/**
	 * Number of header tabs built by setupHeaderTabs.
	 */
	private int columnsPerPage;
	private int tabIndex;
	private int columnIndex;
	private int columnWidth;
	private int restoreChild;
	/**
	 * Running estimate of the custom tab row width: each tab adds its character count times 14 dp.
	 */
	private int customTextWidth;
	private int childCount;
	/**
	 * Set by onTouchUp when the touch ends within the first three column widths.
	 */
	private boolean flagR2;
	/**
	 * Set by a leftward horizontal scroll; onStopScroll then opens the touched row's drawer and
	 * clears the flag.
	 */
	private boolean drawerOpenPending;
	/**
	 * Position of the row whose drawer is open; a touch on any other row closes it.
	 */
	private int lastPosition;
	String[] hotSubCodes;
	String[] hotSubNames;


	/**
	 * Builds the header tab row for the current mode. Custom mode gets one tab per custom list,
	 * international mode one per configured market, Hot mode one per HOT_SUB_Code entry, and any
	 * other mode hides the tab row. International tabs are a third of the screen wide with an
	 * underline marking tabIndex; the other modes use compact text tabs with the current custom
	 * group highlighted. Each tab's id is its index, and a tap closes any open drawer and calls
	 * selectTab with that index.
	 */
	private void setupHeaderTabs() {
		this.columnsPerPage = 0;
		ArrayList names = secondaryDataSource.getListNames(this.activity, EnumSet.CustomListType.ALL);

		this.headerScroll = ((HorizontalScrollView) this.headerView
				.findViewById(R.id.finance_list_manager_header_group));
		// The listener is not removed, so each global layout pass scrolls the tab row back to the
		// offset saved under HEADER_SCROLL_X.
		this.headerScroll.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						EncryptedPreferences preferences = new EncryptedPreferences(FinanceListManager.this.activity);

						preferences.initDefault();

						int position = preferences.getInt(PrefKeys.HEADER_SCROLL_X, 0);

						FinanceListManager.this.headerScroll.scrollTo(position, 0);
					}
				});
		if (this.configBundle.getBoolean("Custom", false)) {
			// customListIds must already hold the group ids; onCreateView loads them before
			// calling this method.
			this.columnsPerPage = this.customListIds.length;
		} else if (this.configBundle.getBoolean("Internation", false)) {
			this.columnsPerPage = this.internationalTabNames.length;
		} else if (this.configBundle.getBoolean("Hot", false)) {
			// HOT_SUB_Code and HOT_SUB_Name are comma lists read by matching index, so the names
			// list needs at least as many entries as the codes list.
			this.hotSubCodes = this.stringProperties.getProperty("HOT_SUB_Code").split(",");
			this.hotSubNames = this.stringProperties.getProperty("HOT_SUB_Name").split(",");
			this.columnsPerPage = this.hotSubCodes.length;
		} else {
			this.headerScroll.setVisibility(View.GONE);
		}

		if (this.configBundle.getBoolean("Internation", false)) {
			for (int i11 = 0; i11 < this.columnsPerPage; i11++) {
				LinearLayout customLayout = (LinearLayout) this.headerView
						.findViewById(R.id.finance_list_manager_header_group2);

				customLayout.setPadding(0, 5, 0, 0);

				RelativeLayout relativeLayout2 = new RelativeLayout(this.activity);

				relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
				RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						DisplayUtil.dpToPx(this.activity, 40));

				// Rule 12 is ALIGN_PARENT_BOTTOM, which puts both the tab text and its underline
				// at the bottom of the tab.
				headParams.addRule(12);
				TextView customTextView2 = new TextView(this.activity);

				customTextView2.setTextSize(0, DisplayUtil.dpToPx(this.activity, 18));
				customTextView2.setGravity(17);
				customTextView2.setHeight(DisplayUtil.dpToPx(this.activity, 18));
				customTextView2.setWidth((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F));
				// The id is the tab index, which the click handler passes to selectTab.
				customTextView2.setId(i11);
				customTextView2.setTag("tabindex1" + i11);

				customTextView2.setTextColor(SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
				customTextView2.setBackgroundColor(-14867931);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						DisplayUtil.dpToPx(this.activity, 40));

				if (this.configBundle.getBoolean("Custom", false)) {
					// Custom tabs read "name(count/30)", where count is the number of stocks in
					// that group.
					customTextView2.setText(
							this.groupNames.getString(this.customListIds[i11]) + "("
									+ String.valueOf(primaryDataSource
											.countGroupStocks((String) names.get(i11)))
									+ "/30)");
				} else if (this.configBundle.getBoolean("Hot", false)) {
					customTextView2.setText(this.hotSubNames[i11]);
				} else {
					customTextView2.setText(this.internationalTabNames[i11]);
				}
				// Highlight the tab while it is pressed.
				customTextView2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Action 0 is ACTION_DOWN and sets the pressed colour; UP, CANCEL and
						// OUTSIDE (1, 3 and 4) restore the normal one. Returning false lets the
						// click listener still run.
						if (event.getAction() == 0) {
							v.setBackgroundColor(1714664933);
							return false;
						}
						if ((event.getAction() == 1) || (event.getAction() == 3) ||
								(event.getAction() == 4)) {

							v.setBackgroundColor(-14867931);
						}
						return false;
					}
				});
				customTextView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FinanceListManager.this.closeDrawer();
						FinanceListManager.this.selectTab(v
								.getId());
					}
				});
				RelativeLayout.LayoutParams headerParamsTabUnderline = new RelativeLayout.LayoutParams(
						(int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						DisplayUtil.dpToPx(this.activity, 2));

				headerParamsTabUnderline.addRule(12);
				View tabUnderline = new View(this.activity);

				tabUnderline.setBackgroundColor(
						SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
				tabUnderline.setTag("tabindex2" + i11);
				// Only the tab at tabIndex shows its underline (visibility 0) and the highlight
				// colour; the others hide the underline with visibility 4 so it keeps its space.
				if (this.tabIndex == i11) {
					tabUnderline.setVisibility(0);
					customTextView2.setTextColor(-16667653);
				} else {
					tabUnderline.setVisibility(4);
					customTextView2.setTextColor(this.textColor);
				}
				relativeLayout2.addView(customTextView2, headParams);
				relativeLayout2.addView(tabUnderline, headerParamsTabUnderline);

				customLayout.addView(relativeLayout2, params);
			}
		} else {
			for (int i10 = 0; i10 < this.columnsPerPage; i10++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
						DisplayUtil.dpToPx(this.activity, 36));

				params.leftMargin = DisplayUtil.dpToPx(this.activity, 10);
				this.customContainer = ((LinearLayout) this.headerView
						.findViewById(R.id.finance_list_manager_header_group2));
				TextView customTextView = new TextView(this.activity);

				customTextView.setSingleLine(true);
				customTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, 14));

				customTextView.setGravity(17);
				customTextView.setId(i10);
				customTextView.setTag("Custom" + i10);
				customTextView.setTextColor(
						SkinUtility.getColor(ThemeColor.NORMAL_TEXT));
				customTextView.setClickable(true);

				// In custom mode the tab for the current groupId is highlighted and its index is
				// kept in childCount.
				if ((this.configBundle.getBoolean("Custom", false)) &&
						(this.groupId.equals(this.customListIds[i10]))) {

					customTextView.setTextColor(SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
					this.childCount = i10;
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2,
						DisplayUtil.dpToPx(this.activity, 48));

				if (this.configBundle.getBoolean("Custom", false)) {

					customTextView.setText(this.groupNames.getString(this.customListIds[i10]) + "("
							+ String.valueOf(primaryDataSource.countGroupStocks((String) names.get(i10)))
							+ "/30)");
					this.customTextWidth += customTextView.getText().length()
							* DisplayUtil.dpToPx(this.activity, 14);
				} else if (this.configBundle.getBoolean("Hot", false)) {
					customTextView.setText(this.hotSubNames[i10]);
				} else {
					customTextView.setText(this.internationalTabNames[i10]);
				}
				customTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FinanceListManager.this.closeDrawer();
						// The click resets every tab's colour by looking each up with
						// findViewById(k), which relies on ids equal to indexes, and then
						// highlights the tapped one.
						for (int k = 0; k < FinanceListManager.this.columnsPerPage; k++) {
							((TextView) FinanceListManager.this.customContainer
									.findViewById(k))
									.setTextColor(
											SkinUtility.getColor(ThemeColor.NORMAL_TEXT));
						}
						((TextView) v)
								.setTextColor(
										SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
						FinanceListManager.this.selectTab(v.getId());
					}
				});
				// The last tab also gets a 10 dp right margin so the row has padding at both ends.
				if (i10 == this.columnsPerPage - 1) {
					params.rightMargin = DisplayUtil.dpToPx(this.activity, 10);
					this.customContainer.addView(customTextView, params);
				} else {
					this.customContainer.addView(customTextView, params);
				}
			}
		}
	}

	/**
	 * Wires the list and its title row. One ScrollerCompat, refreshLayout, is shared by the title
	 * row and every list row, so a single startScroll slides all their column panels together.
	 * Taps on the name or description header, and the list's own toggle gesture, flip hideErrors
	 * and slide the panels three quarters of the screen over 1.5 seconds; the listener given to
	 * listView.init also sizes the pull-to-refresh header, opens a row drawer after a leftward
	 * swipe and reports the end of a refresh.
	 */
	private void setupListView() {
		if (this.refreshLayout == null) {
			this.refreshLayout = ScrollerCompat.create(this.activity);
		}
		FinanceRowLayout mainRow = (FinanceRowLayout) this.headerView
				.findViewById(R.id.finance_list_manager_main_title);

		mainRow.setScroller(this.refreshLayout);
		mainRow.setIsV3Version(true);
		mainRow.setIsTitle(true);
		mainRow.updateHeight();

		LinearLayout.LayoutParams columnNameParams = (LinearLayout.LayoutParams) this.headerView
				.findViewById(R.id.title_column_name_layout).getLayoutParams();

		columnNameParams.width = this.columnWidth2;
		columnNameParams.height = DisplayUtil.dpToPx(this.activity,
				getResources().getInteger(R.integer.title_height));

		this.arrowUp = ((ImageView) this.headerView
				.findViewById(R.id.title_column_description_arrow));
		this.arrowUp.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams arrowUpParams = (RelativeLayout.LayoutParams) this.arrowUp.getLayoutParams();

		// The arrow icons are square, a third of the list title height on each side.
		arrowUpParams.height = (DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);
		arrowUpParams.width = (DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);

		this.codeText = ((TextView) this.headerView
				.findViewById(R.id.title_column_description));
		this.codeText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FinanceListManager.this.showColumnMenu();
				return true;
			}
		});
		this.codeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hideErrors true slides the panel from three quarters of the screen back to 0;
				// false slides from 0 to three quarters. On a 1080-pixel screen that is 810 pixels
				// either way.
				FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
				if (FinanceListManager.this.hideErrors) {
					FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
					FinanceListManager.this.arrowDown.setVisibility(View.GONE);
					FinanceListManager.this.refreshLayout.startScroll(
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0,
							-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				} else {
					FinanceListManager.this.arrowUp.setVisibility(View.GONE);
					FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);
					FinanceListManager.this.refreshLayout.startScroll(0, 0,
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				}
				// SDK 17 and later redraw every row with invalidateViews; older versions
				// invalidate each child row's row layout one at a time.
				if (DeviceConfig.sdkVersion >= 17) {
					FinanceListManager.this.listView.invalidateViews();
				} else {
					for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
							.getChildCount(); i++) {
						RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
								.getChildAt(i);

						layout.findViewById(R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});
		this.arrowDown = ((ImageView) this.headerView
				.findViewById(R.id.title_column_name_arrow));
		this.columnNameView = ((TextView) this.headerView
				.findViewById(R.id.title_column_name));
		this.arrowDown.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams arrowDownParams = (RelativeLayout.LayoutParams) this.arrowDown.getLayoutParams();

		arrowDownParams.width = (DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);
		arrowDownParams.height = (DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);

		this.columnNameView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FinanceListManager.this.showColumnMenu();
				return true;
			}
		});
		this.columnNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
				if (FinanceListManager.this.hideErrors) {
					FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
					FinanceListManager.this.arrowDown.setVisibility(View.GONE);
					FinanceListManager.this.refreshLayout.startScroll(
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0,
							-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				} else {
					FinanceListManager.this.arrowUp.setVisibility(View.GONE);
					FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);

					FinanceListManager.this.refreshLayout.startScroll(0, 0,
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					FinanceListManager.this.listView.invalidateViews();
				} else {
					for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
							.getChildCount(); i++) {
						RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
								.getChildAt(i);

						layout.findViewById(R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});
		// Arrow visibility is set once from the restored hideErrors so the header matches the
		// current panel state before any tap.
		if (this.hideErrors) {
			this.arrowUp.setVisibility(View.VISIBLE);
			this.arrowDown.setVisibility(View.GONE);
		} else {
			this.arrowUp.setVisibility(View.GONE);
			this.arrowDown.setVisibility(View.VISIBLE);
		}
		this.dataLayout = ((FinanceDataLayout) this.headerView
				.findViewById(R.id.title_column_data));

		// The data title spans three columns of columnWidth2, matching the release test in
		// onTouchUp.
		this.dataLayout.getLayoutParams().width = (this.columnWidth2 * 3);
		this.dataLayout.setIsTitle(true);
		this.dataLayout.updateHeight();

		this.listView = ((FinanceListExpanableListView) this.headerView
				.findViewById(R.id.expanablelistview));

		this.listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) this.headerLayout
				.getLayoutParams());

		this.listView.setColumnNameWidth(this.columnWidth2);

		this.listView.init(this.activity,
				new FinanceListExpanableListView.ScrollListener() {

					@Override
					public void onLayoutChange(int left, int top, int right,
							int bottom, int originLeft, int originTop, int originRight,
							int originBottom, int deltaX, int deltaY) {
					}

					@Override
					public void onToggle() {
						FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
						if (FinanceListManager.this.hideErrors) {
							FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
							FinanceListManager.this.arrowDown.setVisibility(View.GONE);
							FinanceListManager.this.refreshLayout.startScroll(
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0,
									-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
						} else {
							FinanceListManager.this.arrowUp.setVisibility(View.GONE);
							FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);

							FinanceListManager.this.refreshLayout.startScroll(
									0,
									0,
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
						}
						if (DeviceConfig.sdkVersion >= 17) {
							FinanceListManager.this.listView.invalidateViews();
						} else {
							for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
									.getChildCount(); i++) {
								RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
										.getChildAt(i);

								layout.findViewById(R.id.finance_list_item_row_layout)
										.invalidate();
							}
						}
					}

					@Override
					public void onTouchUp(float cx, float cy) {
						FinanceListManager.this.flagR2 = false;
						// flagR2 records whether the touch ended within the first three columns,
						// the same span as the data title.
						if (cx < FinanceListManager.this.columnWidth2 * 3) {
							FinanceListManager.this.flagR2 = true;
						}
						// Clearing isExpanded here lets onPullDownMove resize the header again
						// after a released refresh.
						FinanceListManager.this.isExpanded = false;
						FinanceListManager.this.dataLayout.invalidate();
						for (int i = 0; i < FinanceListManager.this.listView
								.getChildCount(); i++) {
							RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
									.getChildAt(i);
							if (layout.findViewById(R.id.right_data2) != null) {
								((RelativeLayout) FinanceListManager.this.listView
										.getChildAt(i))
										.findViewById(R.id.right_data2)
										.invalidate();
							}
						}
						// The list is told the current panel state so its touch handling matches
						// the header.
						FinanceListManager.this.listView
								.setIsTouchName(FinanceListManager.this.hideErrors);
					}

					@Override
					public void onPullDownMove(int distance, String lastUpdate) {
						// While a released refresh is in progress the header keeps its size.
						if (FinanceListManager.this.isExpanded) {
							return;
						}
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();

						// Height and margin both become the old bottomMargin minus distance, so a
						// downward drag with a negative distance grows the header; margin 50 and
						// distance -30 give 80, which is then clamped to columnWidth if larger.
						params.height = (params.bottomMargin - distance);
						params.bottomMargin = (params.bottomMargin - distance);

						// updatePullDownHeader runs before the clamp, so it sees the unclamped
						// margin.
						updatePullDownHeader(lastUpdate);
						if (params.bottomMargin > FinanceListManager.this.columnWidth) {
							params.height = FinanceListManager.this.columnWidth;
							params.bottomMargin = FinanceListManager.this.columnWidth;
						} else if (params.bottomMargin <= 0) {
							params.height = 0;
							params.bottomMargin = 0;
						}
					}

					// Above zero the header shows the lastUpdate text with the progress bar
					// hidden; at zero or below it is hidden and its text cleared.
					private void updatePullDownHeader(String lastUpdate) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();
						if (params.bottomMargin > FinanceListManager.this.endIndex) {
							FinanceListManager.this.headerLayout
									.setVisibility(View.VISIBLE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText(lastUpdate);
						} else if (params.bottomMargin <= 0) {
							FinanceListManager.this.headerLayout
									.setVisibility(View.GONE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText("");
						} else {
							FinanceListManager.this.headerLayout
									.setVisibility(View.VISIBLE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText(lastUpdate);
						}
					}

					@Override
					public void onStopScroll(float ex, float ey) {
						// A negative lastTouchedId means no row was touched, so there is no drawer
						// to open.
						if (FinanceListManager.this.lastTouchedId < 0) {
							return;
						}
						if (FinanceListManager.this.drawerOpenPending) {
							MultipleOrientationSlidingDrawer drawer = null;
							if (FinanceListManager.this.listView != null) {
								View child = FinanceListManager.this.listView
										.findViewById(FinanceListManager.this.lastTouchedId);
								if ((child != null) &&
										(((RelativeLayout) child)
												.findViewById(R.id.finance_drawer) != null)) {
									drawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) child)
											.findViewById(R.id.finance_drawer);
								}
								// The drawer opens only for a row whose item has no error; it is
								// remembered in drawer and lastPosition so the row touch handler
								// can close it later.
								if ((drawer != null) && (((STKItem) FinanceListManager.this.adapter
										.getGroup(FinanceListManager.this.lastTouchedId))
										.error == null)) {
									FinanceListManager.this.drawer = drawer;
									FinanceListManager.this.lastPosition = FinanceListManager.this.lastTouchedId;
									if (!FinanceListManager.this.drawer.isOpened()) {
										FinanceListManager.this.drawer.open();
									}
									FinanceListManager.this.listView.setUnlockTouch(true);
								}
							}
							// The pending flag is cleared whether or not a drawer opened.
							FinanceListManager.this.drawerOpenPending = false;
						}
					}

					@Override
					public void onHorizontalScroll(int amount) {
						// Only a leftward scroll, a negative amount, arms the drawer opening.
						if (amount < 0) {
							FinanceListManager.this.drawerOpenPending = true;
						}
					}

					@Override
					public void onColumnsClosed() {
						// Closing the columns flips hideErrors but always slides to the
						// 0-to-three-quarters position and shows the down arrow.
						FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
						{
							FinanceListManager.this.arrowUp.setVisibility(View.GONE);
							FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);
							FinanceListManager.this.refreshLayout.startScroll(
									0,
									0,
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
							if (DeviceConfig.sdkVersion >= 17) {
								FinanceListManager.this.listView.invalidateViews();
							}
						}
					}

					@Override
					public void onPullDownRelease(int height, String lastUpdate) {
						// isExpanded stays true until onTouchUp clears it, which blocks
						// onPullProgress from resizing the header during the refresh.
						FinanceListManager.this.isExpanded = true;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();

						params.height = height;
						params.bottomMargin = height;
						((ProgressBar) FinanceListManager.this.headerLayout
								.findViewById(
										R.id.finance_list_maamger_header_progressbar))
										.setVisibility(View.VISIBLE);

						((TextView) FinanceListManager.this.headerLayout
								.findViewById(
										R.id.finance_list_maamger_header_text))
										.setText(lastUpdate);

						// Message 7 is queued three seconds after the release.
						FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(7, 3000L);
					}

					@Override
					public void onRefreshComplete() {
						FinanceListManager.this.uiHandler.sendEmptyMessage(8);
					}

				});
		// The maximum pull distance equals columnWidth, which onCreateView sets to a quarter of
		// the screen width, 270 pixels on a 1080-pixel screen.
		this.listView.setMaxPullDownDistance(this.columnWidth);

		this.listView.setPullDownEnable(this.pullDownEnabled);

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// State 0 is SCROLL_STATE_IDLE; the first visible position is kept in columnIndex
				// when scrolling stops and the first child's top offset in restoreChild, and both
				// are saved in onSaveInstanceState. columnIndex is also the column cursor that
				// onItemClick steps.
				if (arg1 == 0) {
					FinanceListManager.this.columnIndex = FinanceListManager.this.listView.getFirstVisiblePosition();
				}
				if (FinanceListManager.this.listView != null) {
					View v = FinanceListManager.this.listView.getChildAt(0);
					FinanceListManager.this.restoreChild = ((v == null) ? 0 : v.getTop());
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// No group indicator, cache colour hint or divider is drawn; each row draws its own
		// background.
		this.listView.setGroupIndicator(null);

		this.listView.setCacheColorHint(0);

		this.listView.setOnGroupExpandListener(null);

		this.listView.setDivider(null);

		// Message 10 is posted once the list is set up.
		this.uiHandler.sendEmptyMessage(10);
	}

	/**
	 * Opens the alert notification screen for one item, passed under the key stkItem.
	 */
	private void sendAlertNotification(STKItem item) {
		Bundle eventBundle = new Bundle();

		eventBundle.putString("FunctionType", "EventManager");
		eventBundle.putString("FunctionEvent", "AlertNotification");

		Bundle bundle = new Bundle();

		bundle.putParcelable("stkItem", item);

		eventBundle.putBundle("Config", bundle);

		this.functionHost.loadState(eventBundle);
	}
    private Bundle extras;
    /**
     * Custom-list items collected from each server's first reply and handed to dataProvider; saved
     * and restored under SoundData.
     */
    private ArrayList<STKItem> flatItems;
    private boolean isAscending;
    /**
     * Timer handler; onResume queues message 0 on it one minute ahead when none is queued.
     */
    private Handler fh_TimeTick;
    private Listener queryCallback;
    private FinanceSpeaker dataProvider;
    private StockBatch queryResult;
    private boolean isRefreshing;                //StockItem Message Handler
    private boolean timerStarted;
    /**
     * Rows from groupStocksByMarket: column 0 is the server code, column 1 the comma-separated
     * codes for it, and column 2 stays "NO" until that row's first reply has added its items to
     * flatItems.
     */
    private String[][] codeTable;
    private int visibleRows;
    private boolean pullDownEnabled2;
    private boolean useServerE;
    private boolean useExtendedFields;
    private TextView[] countLabels;
    private boolean isUSQuote;
    private boolean showStockDescriptionTag;

    /**
     * Prepares state before the view exists. It sets the row layout screen sizes, loads the
     * message and config properties and picks tabIndex. On a fresh start it creates empty bundles,
     * reads pageSize from the ListCount property and starts at page 0; on a restore it reads each
     * value back under the keys written by onSaveInstanceState. It then sets the layout measures
     * derived from the screen size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dpiX = DisplayUtil.getWidth(activity);
        float dpiY = DisplayUtil.getHeight(activity);
        FinanceRowLayout.setScreenSize(activity, dpiX, dpiY);
        FinanceDataLayout.setScreenSize(activity, dpiX, dpiY);
        layoutProperties = AppConfigHelper.getMessageProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);
        // Bundle.getInt returns 0 for a missing key, so a configBundle without tabIndex also
        // selects tab 0.
        if (configBundle != null && configBundle.getInt("tabIndex") >= 0) {
            this.tabIndex = configBundle.getInt("tabIndex");
        } else this.tabIndex = 0;
        if (savedInstanceState == null) {
            extras = new Bundle();
            configBundle3 = new Bundle();
            itemBundle = new Bundle();
            columnKeys = StockItemHelper.loadColumnNamesForMode(activity, 1);
            // Only custom lists get flatItems and a FinanceSpeaker.
            if (configBundle.getBoolean("Custom", false)) {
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
            try {
                // If getProperty throws, the raw Properties.get value is used; Integer.parseInt
                // then throws if ListCount is absent or not a number.
                listCount = stringProperties.getProperty("ListCount");
            } catch (Exception ex) {
                listCount = (String) stringProperties.get("ListCount");
            }
            pageSize = Integer.parseInt(listCount);
            pageIndex = 0;
            isUSQuote = configBundle.getBoolean("isUSQuote");
            ncDatas = new ArrayList<>();
        } else {
            if (configBundle.getBoolean("Custom", false) && dataProvider == null) {
                dataProvider = new FinanceSpeaker(activity);
            }
            // Saved keys differ from field names: total restores pendingPage, len pageSize,
            // startIndex pageIndex and totalPage pageCount2.
            flatItems = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys = StockItemHelper.loadColumnNamesForMode(activity, 1);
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
        // columnWidth starts as a fifteenth of the screen height and onCreateView later replaces
        // it with a quarter of the screen width; endIndex, a twenty-fourth of the height, is the
        // margin the pull header compares against.
        columnWidth = (int) (DisplayUtil.getHeight(activity) / 15);
        endIndex = (int) (DisplayUtil.getHeight(activity) / 24);
        pageCount = visibleRows - 3;
        // Sort arrows are a third of 48 dp; if 48 dp is 144 pixels, the arrows are 48 pixels
        // square.
        alertCount = DisplayUtil.dpToPx(activity, 48) / 3;
        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.load();
        // The description-tag setting defaults to false when it has not been stored.
        showStockDescriptionTag = preferences.getBoolean("StockDescriptionTagSetting", false);
        textColor = SkinUtility.getColor(ThemeColors.listText);
    }

    /**
     * Resumes live data: it starts the one-minute tick if none is queued and enables the
     * fingerprint helper, then requests the list. Custom lists always request; category lists
     * request only when their service is connected, service E when useServerE is set and the
     * category's own service otherwise. A custom list also shows the overlay when the stock
     * service reports isActiveBack.
     */
    @Override public void onResume() {
        super.onResume();
        if (false == fh_TimeTick.hasMessages(0)) {
            timerStarted = true;
            fh_TimeTick.sendEmptyMessageDelayed(0, 60000);
        }

        FingerprintHelper.getInstance().setEnabled(true);
        if (configBundle.getBoolean("Custom", false)) {
            requestListData();
        } else if (null != category) {
            if (useServerE && NetworkManager.getInstance().isConnected("E")) {
                requestListData();
            } else {
                if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getCodeServiceType(this.category, true))) {
                    requestListData();
                }
            }
        }

        if (PluginRegistry.stockService.isActiveBack() && configBundle.getBoolean("Custom", false)) {
            setupOverlayWindow();
        }
    }

    /**
     * Writes the values onCreate restores, plus the sort state under titleTapCount and titleTag;
     * each key must stay in step with the reads in onCreate.
     */
    @Override public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putStringArray("ColumnName", columnKeys);
        savedState.putBundle("PositionTW", extras);
        savedState.putBundle("mCustomItemData", itemBundle);
        savedState.putBundle("Position", configBundle3);
        savedState.putSerializable("SoundData", flatItems);
        savedState.putBoolean("isScrollTo", isRefreshing);
        savedState.putInt("scrollYPos", columnIndex);
        savedState.putInt("scrollYTop", restoreChild);
        savedState.putInt("scrollXPos", displayMode);
        savedState.putBoolean("isTouchName", this.hideErrors);
        savedState.putBoolean("enablePullDown", this.pullDownEnabled2);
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

    /**
     * The overlay image opens a session for every code in the list, joined by commas, and sits at
     * the top right, 960 pixels down.
     */
    @Override protected void setupOverlayViews() {
        this.overlayImage.setImageResource(R.drawable.tendy_info);
        this.overlayImage.setAlpha(120);

        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String codeString = joinCodes();
                PluginRegistry.actionHandler.openSession(activity, 0, codeString);
            }
        });

        this.overlayParams.gravity = (Gravity.RIGHT | Gravity.TOP);
        this.overlayParams.y = 960;
    }

    /**
     * Sorts the current items by one column key into sortedItems, ascending or descending. Custom
     * lists read items from itemBundle in the order of codes and leave itemBundle alone, so
     * rebuildCodes applies the new order; other lists copy the sorted result back into
     * displayItems. Collections.sort is stable, so equal items keep their relative order.
     */
    public void sortItems(final String key, final boolean ascending) {
        if (this.sortedItems == null) {
            this.sortedItems = new ArrayList<>();
        } else {
            this.sortedItems.clear();
        }
        
        if (this.configBundle.getBoolean("Custom", false)) {
            // The loop indexes codes up to itemBundle.size(), so codes must have at least that
            // many entries.
            for (int index = 0; index < this.itemBundle.size(); index++) {
                this.sortedItems.add((STKItem) this.itemBundle.getParcelable(this.codes[index]));
            }
        } else {
            for (int index = 0; index < this.displayItems.size(); index++) {
                this.sortedItems.add(this.displayItems.get(index));
            }
        }
        
        Collections.sort(this.sortedItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem sItemA, STKItem sItemB) {
                if (key.equals("DEAL")) {
                    return FinanceListManager.this.compareValues(sItemA.deal, sItemB.deal, ascending);
                } else if (key.equals("UPDN_PRICE")) {
                    String deltaA;
                    // Up/down price gets its sign from upDnFlag: "*" and "+" keep the value, "/"
                    // and "-" prefix a minus, any other flag gives "--". A null price or "--" also
                    // gives "--", which compareValues treats as 0; price 1.5 with flag "-"
                    // compares as -1.5.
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

                    // The percent sign and anything after it are dropped, so "2.3%" becomes "2.3",
                    // and a flag of "/" or "-" then makes it "-2.3"; other flags keep the value
                    // unsigned, unlike the up/down price case.
                    if (sItemA.range.indexOf("%") > -1) {
                        changeA = sItemA.range.substring(0, sItemA.range.indexOf("%"));
                    } else {
                        changeA = sItemA.range;
                    }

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

                    // A market-type "06" item has its start day divided by 1000 before comparing;
                    // the mod code tells compareValuesScaled which side, or both, to scale.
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
                    // Items of type ZZ sort by their buy value in the volume column.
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

                    // Same scaling as STARTDAY: with A in market 06 and B not, volumes "5000" and
                    // "4" compare as 5.0 and 4.0.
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
                    // Dates compare as strings, character by character, not as numbers.
                    if (ascending) {
                        return sItemA.date.compareTo(sItemB.date);
                    } else {
                        return sItemB.date.compareTo(sItemA.date);
                    }
                } else if (key.equals("SMALL_NC")) {
                    // SMALL_NC rows compare as equal, so the stable sort leaves their order
                    // unchanged.
                    return 0;
                }
                
                // Any other key returns the same fixed negative value for every pair.
                return -79979;
            }
        });
        
        // Non-custom lists take the sorted order directly into displayItems.
        if (!this.configBundle.getBoolean("Custom", false)) {
            this.displayItems.clear();
            
            for (int index = 0; index < this.sortedItems.size(); index++) {
                this.displayItems.add(this.sortedItems.get(index));
            }
        }
    }
    
    /**
     * Sends one quote query per server for the codes in the list and subscribes to pushes for each
     * server that answers. groupStocksByMarket splits codes into codeTable rows, and each
     * non-empty row gets its own query, with the extended field list when useExtendedFields is
     * set. A successful reply dispatches each item to itemHandler under its row index, saves the
     * items to the group, registers chartProvider once, subscribes the row's codes for pushes and
     * records the server in filterText. Without codes only the progress display ends;
     * scheduleRefresh also queues uiHandler message 6 after 500 ms.
     */
    private void requestListData(boolean scheduleRefresh) {
        if (this.codes != null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            this.codeTable = telegram.groupStocksByMarket(this.codes);
            int messageId = 0;

            for (int tableIdx = 0; tableIdx < this.codeTable.length; tableIdx++) {
                // Rows with no codes are skipped, so a server with nothing in the list gets no
                // query.
                if (this.codeTable[tableIdx][1].length() > 0) {
                    // slot copies the loop index into a final local so each reply callback updates
                    // its own codeTable row.
                    final int slot = tableIdx;
                    messageId = telegram.sendStockQuery(telegram.getCodeServiceType(this.codeTable[tableIdx][0], true),
                            QueryBuilder.getInstance().buildCommonStockQuery(this.codeTable[tableIdx][1], true == this.useExtendedFields ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    FinanceListManager.this.functionHost.dismissProgressDialog();
                                    // Failed replies only end the progress display.
                                    if (response.resultCode != 0 || response.errorCode != 0) {
                                        return;
                                    }
                                    queryResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                            AppConfigHelper.copyAll(response.rawData));
                                    if (queryResult.items.size() <= 0) {
                                        return;
                                    }
                                    for (STKItem item : queryResult.items) {
                                        Message message = new Message();
                                        // A code absent from configBundle3 gets what 0, since
                                        // Bundle.getInt returns 0 for a missing key.
                                        message.what = FinanceListManager.this.configBundle3.getInt(item.code);
                                        message.obj = item;
                                        FinanceListManager.this.itemHandler.sendMessage(message);
                                        // Only the first reply for a row in custom mode adds its
                                        // items to flatItems; the row is then marked YES.
                                        if (true == FinanceListManager.this.codeTable[slot][2].equalsIgnoreCase("NO")
                                                && FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                                            FinanceListManager.this.flatItems.add(item);
                                        }
                                    }
                                    FinanceListManager.this.secondaryDataSource.saveStocks(FinanceListManager.this.activity, FinanceListManager.this.groupId, FinanceListManager.this.queryResult.items);
                                    if (true == FinanceListManager.this.codeTable[slot][2].equalsIgnoreCase("NO")) {
                                        FinanceListManager.this.codeTable[slot][2] = "YES";
                                        FinanceListManager.this.dataProvider.setItems(FinanceListManager.this.flatItems);
                                    }
                                    // dataChanged enables header sorting, which setupHeader's
                                    // click handler checks.
                                    FinanceListManager.this.dataChanged = true;
                                    // The push listener is added once, however many rows reply.
                                    if (!NetworkManager.getInstance().containsPushListener(FinanceListManager.this.chartProvider)) {
                                        NetworkManager.getInstance().addPushListener(FinanceListManager.this.chartProvider);
                                    }
                                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                    publishTelegram.sendStocksByList(publishTelegram.getCodeServiceType(FinanceListManager.this.codeTable[slot][0], false), FinanceListManager.this.codeTable[slot][1]);
                                    // remember each server that has been subscribed
                                    if (FinanceListManager.this.filterText.indexOf(FinanceListManager.this.codeTable[slot][0]) == -1) {
                                        // The server code is appended with a trailing comma, so
                                        // sendPendingTelegrams can later split filterText and
                                        // clear each subscription made here.
                                        FinanceListManager.this.filterText += FinanceListManager.this.codeTable[slot][0] + ",";
                                    }
                                    FinanceListManager.this.dataReady = true;
                                    FinanceListManager.this.uiHandler.sendEmptyMessage(17);
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    FinanceListManager.this.functionHost.dismissProgressDialog();
                                }
                            });
                }
            }
            // Only the sequence of the last query sent reaches handleResultCode; if no row had
            // codes it gets 0.
            handleResultCode(messageId);
        } else {
            this.functionHost.dismissProgressDialog();
        }
        
        if (true == scheduleRefresh) {
            uiHandler.sendEmptyMessageDelayed(6, 500);
        }
    }

    @Override public boolean canShowTips() {
        return true;
    }

    /**
     * A record with a count of 0 triggers a list request; any other count only ends the progress
     * display.
     */
    @Override protected void onDataReceived(Record record) {
        if (record.count == 0) {
            requestListData();
        } else {
            this.functionHost.dismissProgressDialog();
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Message 22 is queued 200 ms after the activity is created.
        uiHandler.sendEmptyMessageDelayed(22, 200);
    }

    /**
     * Request 101 on a non-custom list opens AddCustomList with the displayed items, or shows a
     * please-wait toast while they are still null. Request 100 redraws the adapter. Every other
     * request code, including 101 on a custom list, shows AddCustomDialog, which opens
     * AddCustomList with the picked items.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getBoolean without a default returns false when Custom is absent.
        if (!configBundle.getBoolean("Custom") && requestCode == 101) {
            if (null != displayItems) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("FunctionType", "EventManager");
                bundle1.putString("FunctionEvent", "AddCustomList");
                Bundle bundle2 = new Bundle();
                bundle2.putParcelableArrayList("ItemSet", displayItems);
                bundle1.putBundle("Config", bundle2);
                functionHost.loadState(bundle1);
            } else {
                ToastUtil.show(activity, layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            }
        } else if (requestCode == 100) {
            adapter.notifyDataSetChanged();
        } else {
            AddCustomDialog.show3(activity, new AddCustomDialog.Callback() {
                @Override
                public void onResult(ArrayList<STKItem> items) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FunctionType", "EventManager");
                    bundle1.putString("FunctionEvent", "AddCustomList");
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelableArrayList("ItemSet", items);
                    bundle1.putBundle("Config", bundle2);
                    functionHost.loadState(bundle1);
                }

                @Override
                public void onError() {
                    functionHost.showFullScreenProgress(null);
                }

                @Override
                public void onDismiss() {
                    functionHost.dismissProgressDialog();
                }
            });
        }
    }
    private StockListAdapter stockListAdapter;
    private FinanceSpeaker pushController;
    private RelativeLayout contentLayout;
    private boolean isDragging;
    private String[] internationalCodes;
    private String customerInternationalList;
    private String showInternationalList;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private int rowHeight;
    private ScrollerCompat scroller;
    private Bundle extraBundle;
    private String marketType;
    private String stockCode;
    private String[] customerInternationalCodes;
    private String hotTab;
    private String[] showInternationalCodes;
    private String[] originalCodes;
    private Bundle pendingBundle;
    private CustomDialog groupDialog;
    private boolean isVisible;
    /**
     * When true, the name panel is slid open; the back key slides it back before leaving the
     * screen.
     */
    private boolean isLeftPanelShown;
    private boolean isPullDownEnabled;
    /**
     * Horizontal offset applied to the data title in onCreateView, by scrollBy or, when
     * useAbsoluteScroll is set, by scrollTo.
     */
    private int dataScrollX;
    private boolean useAbsoluteScroll;
    /**
     * Guards row taps against opening two detail screens; onItemClick clears it and onDestroy sets
     * it back.
     */
    private boolean clickable;
    private boolean isStopped;
    private int sortIndex;
    /**
     * Per-instance first-view marker: only the first onCreateView of an instance resets
     * columnIndex to 2.
     */
    private Boolean isFirstLoad = Boolean.TRUE;
    private boolean keepRefreshing;
    private boolean flashItemName;
    private boolean isGroupLoaded;
    private boolean openDetailOnClick;
    private boolean isMarket0501;
    private boolean isGlobalMarket;
    private boolean isMarket0504;
    private boolean isDestroyed;
    private boolean hasSmallNc;
    private boolean isOverSea;
    private String internationalCode;
    private int selectedGroupIndex;
    private ResponseHandler responseHandler;
    private Handler mainHandler;
    private Handler delayHandler;
    private Handler requestHandler;

    private class RowViewHolder {
        TextView nameText;
        DratetoTextView codeText;
        LinearLayout columnLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView timeText;
        DratetoTextView firstValue;
        DratetoTextView secondValue;
        DratetoTextView thirdValue;
        ImageView menuIcon;
        ImageView flagIcon;
        ImageView alertIcon;
        FinanceTextViewSimple financeText;
        MultipleOrientationSlidingDrawer drawer;
        View drawerHandle;
        ImageView addButton;
        ImageView removeButton;
        ImageView topButton;
        ImageView alertButton;
        ImageView noteButton;
        ImageView newsButton;
        ImageView moreButton;
        DiagramSmallNC smallNcDiagram;
        RelativeLayout ncLayout;
        TextView ncTitle;
        TextView ncValue;
    }

    /**
     * Builds the screen. After the base view is created it reloads column keys, sets up the
     * international market for tabIndex, sizes the pull-down header from the screen, and loads
     * custom group data or the international and cross-exchange settings. It then calls loadItems,
     * setupActionBar, setupHeader, setupListView and setupHeaderTabs, and ends by restoring the
     * panel scroll, clearing the sort and queuing messages 14 and 3.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Must be set before super.onCreateView, which registers the data listener that calls
        // onDataReceived.
        shouldRegister = true;
        super.onCreateView(inflater, group, bundle);
        isGlobalMarket = false;
        // These column keys replace the ones loaded in onCreate.
        this.columnKeys = StockItemHelper.getFieldKeys(activity, 1);
        if (isFirstLoad) {
            isFirstLoad = Boolean.FALSE;
            columnIndex = 2;
        }
        hasSmallNc = false;
        // hasSmallNc ends true if any column key is SMALL_NC.
        for (String key : columnKeys) {
            if (key.equals("SMALL_NC")) {
                hasSmallNc = true;
            }
        }
        functionHost.resetState();
        functionHost.setCancelable(true);
        if (configBundle.getBoolean("Internation", false)) {
            // INTERNATIONAL_Code and INTERNATIONAL_Name are comma lists matched by index; tabIndex
            // picks the market and its display name, which are written into configBundle.
            marketCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationalTabNames = stringProperties.getProperty("INTERNATIONAL_Name").split(",");
            internationalCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
            configBundle.putString("MarketType", marketCodes[tabIndex]);
            configBundle.putString("FunctionName", internationalTabNames[tabIndex]);
            // Codes 0502, 0504 and 0501 each set their own flag and internationalCode; these flags
            // choose which cached lists are read below.
            if (marketCodes[tabIndex].equals("0502")) {
                isGlobalMarket = true;
                internationalCode = "0502";
            } else {
                isGlobalMarket = false;
            }
            if (marketCodes[tabIndex].equals("0504")) {
                isMarket0504 = true;
                internationalCode = "0504";
            } else {
                isMarket0504 = false;
            }
            if (marketCodes[tabIndex].equals("0501")) {
                isMarket0501 = true;
                internationalCode = "0501";
            }
        }
        // The layout unit is a quarter of the screen width: on a 1080-pixel screen columnWidth is
        // 270, the pull-down header is 1080 wide and its progress bar 67 pixels square.
        this.columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        rootView = inflater.inflate(LayoutRes.fragment_finance_list_manager_v3, group, false);
        rootView.findViewById(ViewIds.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
        rootView.setBackgroundColor(-16777216);
        contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.finance_list_manager_main_body);
        headerLayout = (LinearLayout) rootView.findViewById(ViewIds.finance_list_manager_header);
        headerLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        headerLayout.getLayoutParams().width = this.columnWidth * 4;
        ProgressBar progressBar = (ProgressBar) headerLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.width = columnWidth / 4;
        layoutParams.height = columnWidth / 4;
        progressBar.setLayoutParams(layoutParams);
        DisplayUtil.fitTextSize((TextView) headerLayout.findViewById(ViewIds.finance_list_maamger_header_text),
                layoutProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "\u4e0b\u62c9\u53ef\u5237\u65b0"), this.columnWidth * 2,
                DisplayUtil.getTextSize(activity, 14));
        // Custom lists set IS_CUSTOM, load the saved group's items, the group names and the
        // ordered list of group ids used by the tabs, and start the data provider if there is one.
        if (configBundle.getBoolean("Custom", false)) {
            SettingsStore.extras.putBoolean("IS_CUSTOM", true);
            loadItems();
            EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
            groupNames = secondaryDataSource.getListBundle(activity, type);
            ArrayList list = secondaryDataSource.getListNames(activity, type);
            // customListIds follows the order of getListNames, which sets the tab order.
            customListIds = (String[]) list.toArray(new String[list.size()]);
            if (dataProvider != null) {
                dataProvider.start7();
            }
        } else {
            if (isGlobalMarket) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            } else if (isMarket0501) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST0501");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            } else if (isMarket0504) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST0504");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            }
            // stockList is created once and emptied on each view creation.
            if (stockList == null) {
                stockList = new ArrayList<>();
            }
            if (stockList.size() > 0) {
                stockList.clear();
            }
            if (configBundle.containsKey("MarketType")) {
                try {
                    marketType = configBundle.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) configBundle.get("MarketType");
                }
            }
            if (configBundle.containsKey("isOverSea")) {
                isOverSea = configBundle.getBoolean("isOverSea");
            }
            String crossExchange;
            try {
                // The cross-exchange switch comes from the raw property or, if reading it that way
                // throws, from getProperty with default "false"; a null value also means off.
                crossExchange = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchange = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (crossExchange == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchange);
            }
            functionHost.resetState();
        }
        String flashingSetting = SqliteCacheUtil.load(activity, "FlashingItemNameSetting");
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, and false for
            // null or any other text.
            flashItemName = Boolean.parseBoolean(flashingSetting);
        } catch (Exception e) {
            flashItemName = false;
        }
        // loadItems runs before setupActionBar, whose Custom title reads groupNames with the
        // groupId that loadItems sets.
        loadItems();
        setupActionBar(inflater, group);
        setupHeader();
        setupListView();
        setupHeaderTabs();
        // The custom group menu and its dialog are built once and reused on later view creations.
        if (configBundle.getBoolean("Custom", false) && customExpandableList == null) {
            customExpandableList = new ExpandableListView(activity);
            customAdapter = new CustomGroupMenuAdapter();
            customExpandableList.setGroupIndicator(null);
            customExpandableList.setOnGroupClickListener(groupClickListener);
            customExpandableList.setCacheColorHint(0);
            customExpandableList.setOnGroupExpandListener(null);
            customExpandableList.setOnChildClickListener(childClickListener);
            customExpandableList.setChildDivider(new ColorDrawable(-3355444));
            customExpandableList.setAdapter(customAdapter);
            customExpandableList.setBackgroundColor(-1);
            if (groupDialog == null) {
                groupDialog = (CustomDialog) DialogHelper.create(activity).setView(customExpandableList)
                        .setNegativeButton(layoutProperties.getProperty("BACK", ""), null).build();
            }
        }
        if (CommonInfo.appVersion.equalsIgnoreCase("MTK") && configBundle.getBoolean("Custom") && CommonInfo.showMacd) {
            FingerprintHelper.getInstance().show(activity);
        }
        ((FinanceRowLayout) rootView.findViewById(ViewIds.finance_list_manager_main_title))
                .scrollTo(isLeftPanelShown ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
        // The data title is moved by dataScrollX, relative to its current offset unless
        // useAbsoluteScroll asks for an absolute position.
        if (!useAbsoluteScroll) {
            dataLayout.scrollBy(dataScrollX, 0);
        } else {
            dataLayout.scrollTo(dataScrollX, 0);
        }
        mainHandler.sendEmptyMessage(14);
        // The sort is reset before the list is shown.
        sortBy(null, false);
        mainHandler.sendEmptyMessage(3);
        return rootView;
    }

    /**
     * Tears the screen down: it stops the custom data provider, clears the custom flag, cancels
     * server subscriptions and push listeners, empties every handler, marks the fragment stopped
     * and destroyed, and resets each codeTable row to NO so a later load adds its items to
     * flatItems again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        functionHost.setLoading(false);
        keepRefreshing = false;
        if (configBundle.getBoolean("Custom")) {
            CommonInfo.showFlag = false;
            if (dataProvider != null) {
                dataProvider.stop();
                dataProvider.setItems(null);
            }
            if (customItems != null) {
                customItems.clear();
            }
        }
        SettingsStore.extras.putBoolean("IS_CUSTOM", false);
        sendPendingTelegrams();
        NetworkManager.getInstance().removePushListener(responseHandler);
        NetworkManager.getInstance().removePushListener(chartProvider);
        refreshHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        detailHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);
        fh_TimeTick.removeCallbacksAndMessages(null);
        // clickable is reset to true, undoing any guard left by onItemClick.
        clickable = true;
        isStopped = true;
        if (codeTable != null) {
            for (int i = 0; i < codeTable.length; i++) {
                codeTable[i][2] = "NO";
            }
        }
        isDestroyed = true;
        functionHost.release();
    }

    /**
     * codeTable rows are reset to NO when the view goes, so the next view's first replies add
     * items to flatItems again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (codeTable != null) {
            for (int i = 0; i < codeTable.length; i++) {
                codeTable[i][2] = "NO";
            }
        }
    }

    /**
     * Handles the back key, code 4. With the name panel open it slides the panel back and consumes
     * the key; otherwise it clears subscriptions and queued messages, goes back and consumes the
     * key. Any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        if (isLeftPanelShown) {
            // Back first slides the columns back instead of leaving the page
            isLeftPanelShown = false;
            leftArrow.setVisibility(8);
            rightArrow.setVisibility(0);
            // Slides from 0 to three quarters of the screen over 1.5 seconds, the same position
            // the panels take when hideErrors is false.
            scroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
            if (DeviceConfig.sdkVersion >= 17) {
                listView.invalidateViews();
            }
            return true;
        }
        sendPendingTelegrams();
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        goBack();
        return true;
    }

    /**
     * Stops refreshes on pause by emptying refreshHandler and pendingBundle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler.hasMessages(0)) {
            refreshHandler.removeMessages(0);
        }
        refreshHandler.removeCallbacksAndMessages(null);
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        // The fingerprint overlay stays enabled across a pause only while keepRefreshing is set.
        if (!keepRefreshing) {
            FingerprintHelper.getInstance().setEnabled(false);
        }
    }

    /**
     * Switches to the tab at index and always returns true. Custom mode switches groups in place:
     * it saves the new group id, updates the title and saved scroll offset, reloads items and
     * resends queries. Hot and international modes instead reload this screen with a new config
     * through loadState, international mode first saving the tab index and restyling the tabs.
     */
    public boolean selectTab(int index) {
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        if (configBundle.getBoolean("Custom", false)) {
            selectedGroupIndex = index;
            isGroupLoaded = false;
            groupId = customListIds[index];
            SqliteCacheUtil.save(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
            ((TextView) titleView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.load();
            // The saved tab scroll offset is 0 for the first tab; otherwise it is the group name
            // length times (index - 1) times the 14-unit text size, so a 4-character name at index
            // 3 with a text size of 42 gives 4 * 2 * 42 = 336.
            if (index == 0) {
                preferences.putInt(PrefKeys.CUSTOM_TAB_SCROLL_X, 0);
            } else {
                preferences.putInt(PrefKeys.CUSTOM_TAB_SCROLL_X,
                        (int) (groupNames.getString(groupId).length() * (index - 1) * DisplayUtil.getTextSize(activity, 14)));
            }
            // originalCodes and codes both take the new group's code list; loadItems then rebuilds
            // the bundles from the group stored under the saved id.
            originalCodes = codes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            // Pull-down is switched off before the reload; loadItems may switch the list back on
            // through pullDownEnabled.
            isPullDownEnabled = false;
            listView.setPullDownEnable(false);
            loadItems();
            requestListData(true);
            Dialog dialog = this.groupDialog;
            if (dialog != null && dialog.isShowing()) {
                this.groupDialog.dismiss();
            }
            sortBy(null, false);
        } else if (configBundle.getBoolean("Hot", false)) {
            hotTab = configBundle.getString("HotTab");
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            hotSubCodes = stringProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = stringProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle config = new Bundle();
            // The market type is HT followed by the HotTab value and the sub code at index, so
            // hotTab "1" with sub code "A" gives "HT1A".
            config.putString("MarketType", "HT" + hotTab + hotSubCodes[index]);
            config.putString("FunctionName", hotSubNames[index]);
            config.putString("HotTab", hotTab);
            config.putBoolean("Hot", true);
            bundle.putString("FunctionEvent", "FinanceListManager");
            bundle.putBundle("Config", config);
            config.putBoolean("Back", false);
            functionHost.loadState(bundle);
        } else {
            tabIndex = index;
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.load();
            preferences.putInt("INTERNATION_TAB_INDEX", tabIndex);
            // Tabs are found by their tabindex1 and tabindex2 tags; the selected tab shows its
            // underline and highlight, and the others hide the underline with visibility 4.
            for (int i = 0; i < internationalTabNames.length; i++) {
                if (i == index) {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(-16667653);
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(0);
                } else {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(textColor);
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(4);
                }
            }
            functionHost.resetState();
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("MarketType", marketCodes[index]);
            config.putString("FunctionName", internationalTabNames[index]);
            config.putBoolean("Internation", true);
            config.putInt("tabIndex", tabIndex);
            // Market 0502 is flagged Global in the new config.
            if (marketCodes[index].equals("0502")) {
                config.putBoolean("Global", true);
            }
            bundle.putString("FunctionEvent", "FinanceListManager");
            config.putBoolean("Back", false);
            bundle.putBundle("Config", config);
            functionHost.loadState(bundle);
        }
        return true;
    }

    /**
     * Feeds the stock list. Custom lists take rows from itemBundle in the order of codes and alert
     * children from the PUSH_DATA bundle in SettingsStore.extras; other lists take rows from items
     * and have no children. Row taps open stock details or step the sort column, and long presses
     * open the item menu.
     */
    private class StockListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        private ArrayList<NCData> ncDataList;

        /**
         * Returns the NCData at the position, or null when there is no list or it is empty.
         */
        private NCData getNcData(int position) {
            if (ncDataList != null && !ncDataList.isEmpty()) {
                return ncDataList.get(position);
            }
            return null;
        }

        // Opens the stock detail page, or cycles the displayed column
        private void onItemClick(int position) {
            // Taps are ignored while the host is loading.
            if (functionHost.isLoading()) {
                return;
            }
            if (clickable) {
                if (openDetailOnClick) {
                    // clickable is cleared before navigation so a second tap cannot open another
                    // detail screen; an item with an error sets it back and stays on this screen.
                    clickable = false;
                    if (((STKItem) stockListAdapter.getGroup(position)).error != null) {
                        clickable = true;
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        // The detail screen gets the items in the current code order, so
                        // ItemPosition matches the tapped row.
                        ArrayList<STKItem> list = new ArrayList<>();
                        for (String code : codes) {
                            list.add((STKItem) itemBundle.getParcelable(code));
                        }
                        config.putParcelableArrayList("ItemSet", list);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", stockList);
                    }
                    config.putInt("ItemPosition", position);
                    bundle.putBundle("Config", config);
                    functionHost.loadState(bundle);
                } else {
                    // Without detail opening, a tap steps columnIndex through columnKeys from
                    // index 2, wrapping back to 2: with six keys, 5 goes to 2.
                    columnIndex++;
                    if (columnIndex >= columnKeys.length) {
                        columnIndex = 2;
                    }
                    if (displayMode == 0) {
                        // In displayMode 0 the column goes through sortBy with flag true, which
                        // leaves the sort unchanged unless that column is already the sorted one.
                        sortBy(columnKeys[columnIndex], true);
                        mainHandler.sendEmptyMessage(4);
                    } else {
                        // Other display modes apply the column with flag2 true, redraw, and in
                        // custom mode resend the queries.
                        applySort(columnKeys[columnIndex], false, true);
                        notifyDataSetChanged();
                        if (configBundle.getBoolean("Custom")) {
                            requestListData(true);
                        } else {
                            mainHandler.sendEmptyMessage(0);
                        }
                    }
                    mainHandler.sendEmptyMessage(3);
                }
            }
        }

        private boolean onItemLongClick(ItemViewHolder holder, int position) {
            // Long presses count only while the list is not scrolling or dragging and the shared
            // scroller has finished.
            if (!isScrolling && !isDragging && scroller.isFinished()) {
                ImageView icon;
                // A visible row anchors the menu on its own alert icon; an off-screen position
                // gets a detached ImageView.
                if (position >= listView.getFirstVisiblePosition()
                        && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                    icon = holder.alertIcon;
                } else {
                    icon = new ImageView(activity);
                }
                FinanceListManager.this.new LongClickMenuListener((STKItem) stockListAdapter.getGroup(position), icon, position).onLongClick(icon);
                return true;
            }
            return false;
        }

        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
        }

        public void setNcData(ArrayList<NCData> ncDataList) {
            this.ncDataList = ncDataList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are the Bundles stored under the row's code in the PUSH_DATA bundle.
            return SettingsStore.extras.getBundle("PUSH_DATA").getParcelableArrayList(codes[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }
        private ArrayList<NCData> groupItems;

        @Override
        public int getGroupCount() {
            int count = 0;

            // Custom lists count itemBundle entries, other lists count items, and a source that is
            // null counts as 0.
            if (configBundle.getBoolean("Custom", false)) {
                if (itemBundle != null) {
                    count = itemBundle.size();
                } else
                    count = 0;
            } else if (items != null)
                count = items.size();

            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;

            // Only custom lists have children, one per Bundle stored under the row's code in
            // PUSH_DATA.
            if (configBundle.getBoolean("Custom", false)) {
                Bundle bd = SettingsStore.extras.getBundle("PUSH_DATA");
                if (bd != null) {
                    ArrayList<Bundle> lst = bd
                            .getParcelableArrayList(codes[groupPosition]);

                    if (lst != null) {
                        count = lst.size();
                    }
                }
            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object object = null;
            // A non-custom list with no items yields an empty STKItem for any position.
            if (configBundle.getBoolean("Custom", false)) {
                if (itemBundle == null)
                    object = new Bundle();
                else
                    object = itemBundle.getParcelable(codes[groupPosition]);
            } else if (items == null) {
                object = new STKItem();
            } else {
                object = (Object) items.get(groupPosition);
            }
            return object;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // All group ids are 0, which is why hasStableIds returns false.
            return 0;
        }

        /**
         * Builds an alert row for one push message: the name column shows the message type and the
         * text column the message and its time. The row is sized once per inflated view from
         * columnWidth2, and taps post uiHandler message 5 from the name or 13 from the text, with
         * the group and child positions in arg1 and arg2.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = null;
            final Bundle bd = (Bundle) getChild(groupPosition, childPosition);
            AlertRowHolder holder;

            if (convertView == null) {
                v = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
                v.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertRowHolder();

                holder.nameText = (DratetoTextView) v.findViewById(ViewIds.text_alert_name);
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.nameText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                rlParams.width = (int) ((float) columnWidth2 - DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                rlParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.nameText.setLayoutParams(rlParams);

                rlParams = (RelativeLayout.LayoutParams) ((ImageView) v.findViewById(ViewIds.ic_alert_delete)).getLayoutParams();
                rlParams.width = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size));
                rlParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size));
                ((ImageView) v.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(rlParams);

                holder.statusText = (DratetoTextView) v.findViewById(ViewIds.text_alert_status);
                holder.statusText.setGravity(Gravity.LEFT);
                holder.statusText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.statusText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                // The message column is three data columns wide and the time column 2.75.
                linearLayoutParams.width = 3 * columnWidth2;
                linearLayoutParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.statusText.setLayoutParams(linearLayoutParams);

                holder.changeText = (DratetoTextView) v.findViewById(ViewIds.text_alert_date);
                holder.changeText.setGravity(Gravity.LEFT);
                holder.changeText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.changeText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                linearLayoutParams = (LinearLayout.LayoutParams) holder.changeText.getLayoutParams();
                linearLayoutParams.width = (int) (2.75 * columnWidth2);
                linearLayoutParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.changeText.setLayoutParams(linearLayoutParams);

                AbsListView.LayoutParams llparams = new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity), (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height)));
                v.setLayoutParams(llparams);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (AlertRowHolder) convertView.getTag();
            }

            holder.nameText.setTag(groupPosition + "_" + childPosition);
            holder.statusText.setTag(groupPosition + "_" + childPosition);

            holder.nameText.setText("");
            holder.nameText.invalidate();

            holder.statusText.setText("");
            holder.statusText.invalidate();

            holder.nameText.setText(StockAppUtils.getMailCenterName(activity, bd.getString("TYPE")));
            holder.nameText.invalidate();

            v.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            v.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });

            v.findViewById(ViewIds.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);

            holder.statusText.setText(String.format("%s", bd.getString("MESSAGE")));
            // The time is shown as MONTH/DAY HOUR:MINUTE:SECOND from the Bundle's string fields.
            holder.changeText.setText(String.format("%s/%s %s:%s:%s", bd.getString("MONTH"),
                    bd.getString("DAY"), bd.getString("HOUR"), bd.getString("MINUTE"),
                    bd.getString("SECOND")));

            v.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 13;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });

            holder.statusText.invalidate();

            return v;
        }

        // Builds or recycles a stock row and binds the item's data to it.
        @Override
        public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup viewGroup) {
            View gv;
            final ItemViewHolder holder;
            final STKItem stockItem = (STKItem)getGroup(position);
            // A new row is inflated and sized once and its views cached in an ItemViewHolder tag;
            // a recycled row reuses the holder and is only rebound below.
            if (view == null) {
                gv = FinanceListManager.this.activity.getLayoutInflater().inflate(LayoutRes.list_item_simple_v3, viewGroup, false);
                FinanceRowLayout rl = (FinanceRowLayout)gv.findViewById(ViewIds.finance_list_item_row_layout);
                // Each row uses the same scroller as the title row, so panel slides move every row
                // together.
                rl.setScroller(FinanceListManager.this.refreshLayout);
                rl.setIsTitle(false);
                rl.setIsV3Version(true);
                rl.initLayout();
                holder = new ItemViewHolder();
                holder.description = (TextView)gv.findViewById(ViewIds.finance_list_item_description);
                holder.description.setTextSize(0, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.description.setGravity(3);
                holder.description.setPadding(DisplayUtil.dpToPx(FinanceListManager.this.activity, 5), 0, DisplayUtil.dpToPx(FinanceListManager.this.activity, 5), 0);
                holder.priceText = (DratetoTextView)gv.findViewById(ViewIds.finance_list_item_code);
                holder.priceText.setTextColor(-1);
                holder.priceText.setGravity(17);
                holder.priceText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.priceText.setTextMargin(DisplayUtil.dpToPx(FinanceListManager.this.activity, 10));
                holder.rowLayout = (LinearLayout)gv.findViewById(ViewIds.view_before_match);
                holder.kBar = (KBar)gv.findViewById(ViewIds.view_kbar);
                holder.inOutBar = (InOutBar)gv.findViewById(ViewIds.view_inoutbar);
                holder.background = (TextView)gv.findViewById(ViewIds.text_bg);
                holder.changeText = (DratetoTextView)gv.findViewById(ViewIds.text_name);
                holder.changeText.setStkItemKey("NAME");
                holder.changeText.setGravity(17);
                holder.changeText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.amountText = (DratetoTextView)gv.findViewById(ViewIds.text_name_sub_1);
                holder.amountText.setStkItemKey("NAME");
                holder.amountText.setGravity(17);
                holder.amountText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.closeView = (DratetoTextView)gv.findViewById(ViewIds.text_name_sub_2);
                holder.closeView.setGravity(3);
                holder.closeView.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.closeView.setVisibility(8);
                holder.alertIcon = (ImageView)gv.findViewById(ViewIds.image_horn);
                holder.downArrowView = (ImageView)gv.findViewById(ViewIds.image_product_states_1);
                holder.downIcon = (ImageView)gv.findViewById(ViewIds.image_product_states_2);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.description.getLayoutParams();
                // Column widths are multiples of columnWidth2: the description is two columns and
                // the price one.
                layoutParams.width = FinanceListManager.this.columnWidth2 * 2;
                holder.description.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams)holder.priceText.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2;
                holder.priceText.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.alertIcon.getLayoutParams();
                lp.width = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.alertIcon.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.downArrowView.getLayoutParams();
                lp.width = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.downArrowView.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.downIcon.getLayoutParams();
                lp.width = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.downIcon.setLayoutParams(lp);
                // Status icons are shown or made invisible, keeping their space, by
                // showStatusIcons.
                if (FinanceListManager.this.showStatusIcons) {
                    holder.alertIcon.setVisibility(0);
                    holder.downArrowView.setVisibility(0);
                    holder.downIcon.setVisibility(0);
                } else {
                    holder.alertIcon.setVisibility(4);
                    holder.downArrowView.setVisibility(4);
                    holder.downIcon.setVisibility(4);
                }
                lp = (RelativeLayout.LayoutParams)holder.changeText.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) - DisplayUtil.dpToPx(FinanceListManager.this.activity, 3);
                holder.changeText.setLayoutParams(lp);
                layoutParams = (LinearLayout.LayoutParams)holder.amountText.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                layoutParams.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, 24);
                holder.amountText.setGravity(17);
                holder.amountText.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams)holder.closeView.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                layoutParams.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, 16);
                holder.closeView.setLayoutParams(layoutParams);
                lp = (RelativeLayout.LayoutParams)gv.findViewById(ViewIds.view_name).getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) - DisplayUtil.dpToPx(FinanceListManager.this.activity, 3);
                gv.findViewById(ViewIds.view_name).setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gv.findViewById(ViewIds.text_name_sub_layout).getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) - DisplayUtil.dpToPx(FinanceListManager.this.activity, 3);
                gv.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.inOutBar.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.inOutBar.setLayoutParams(lp);
                FinanceDataLayout fdl = (FinanceDataLayout)gv.findViewById(ViewIds.right_data2);
                fdl.initLayout();
                holder.financeText = (FinanceTextViewSimple)fdl.findViewById(ViewIds.right_data_textview);
                holder.financeText.setStkItem(stockItem);
                holder.financeText.setColumnWidth(FinanceListManager.this.columnWidth2);
                holder.financeText.setStkCode(FinanceListManager.this.fieldNames);
                holder.financeText.setColumnThreeIndex(FinanceListManager.this.keyIndex);
                holder.financeText.setColumnKey(FinanceListManager.this.columnKeys);
                holder.financeText.setTotalAnimationTime(1500);
                layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)gv.findViewById(ViewIds.right_data_relativy)).getLayoutParams();
                // The data area is columnWidth2 times columnCount wide: six 200-pixel columns give
                // 1200 pixels.
                layoutParams.width = FinanceListManager.this.columnWidth2 * FinanceListManager.this.columnCount;
                lp = (RelativeLayout.LayoutParams)fdl.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 * FinanceListManager.this.columnCount;
                fdl.setLayoutParams(lp);
                layoutParams = (LinearLayout.LayoutParams)gv.findViewById(ViewIds.left_name).getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2;
                gv.findViewById(ViewIds.left_name).setLayoutParams(layoutParams);
                holder.sideDrawer = (MultipleOrientationSlidingDrawer)gv.findViewById(ViewIds.finance_drawer);
                lp = (RelativeLayout.LayoutParams)holder.sideDrawer.getLayoutParams();
                // The row drawer fills the screen width except the first column.
                lp.width = (int)DisplayUtil.getScreenWidth(FinanceListManager.this.activity) - FinanceListManager.this.columnWidth2;
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) - DisplayUtil.dpToPx(FinanceListManager.this.activity, 3);
                holder.sideDrawer.setLayoutParams(lp);
                holder.sideDrawer.setVisibility(0);
                holder.sideDrawer.setContentSize(1);
                holder.sideDrawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
                holder.sideDrawer.setDescendantFocusability(262144);
                holder.sideDrawer.reset();
                holder.divider = gv.findViewById(ViewIds.finance_handle);
                holder.divider.setVisibility(8);
                holder.alertIconView = (ImageView)gv.findViewById(ViewIds.finance_content_0);
                holder.alertIconView.getLayoutParams().width = FinanceListManager.this.columnWidth2 / 5;
                holder.alertIconView.setVisibility(4);
                holder.alertIcon2 = (ImageView)gv.findViewById(ViewIds.finance_content_1);
                holder.limitIcon = (ImageView)gv.findViewById(ViewIds.finance_content_2);
                // Custom lists show the voice toggle at four fifths of a column with a full-column
                // market icon; other lists hide the toggle and give the market icon four fifths.
                if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                    holder.alertIcon2.setVisibility(0);
                    holder.alertIcon2.getLayoutParams().width = FinanceListManager.this.columnWidth2 - FinanceListManager.this.columnWidth2 / 5;
                    holder.limitIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                } else {
                    holder.alertIcon2.setVisibility(8);
                    holder.alertIcon2.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                    holder.limitIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2 - FinanceListManager.this.columnWidth2 / 5;
                }
                holder.contentIcon3 = (ImageView)gv.findViewById(ViewIds.finance_content_3);
                holder.contentIcon3.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentIcon3.setVisibility(8);
                holder.contentIcon4 = (ImageView)gv.findViewById(ViewIds.finance_content_4);
                holder.contentIcon4.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentIcon4.setVisibility(8);
                holder.chartIcon = (ImageView)gv.findViewById(ViewIds.finance_content_5);
                holder.chartIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.badgeIconView = (ImageView)gv.findViewById(ViewIds.finance_content_6);
                holder.badgeIconView.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.badgeIconView.setVisibility(8);
                holder.sideDrawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpen() {
                    }
                });
                holder.sideDrawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClose() {
                    }
                });
                holder.contentLayout = (RelativeLayout)gv.findViewById(ViewIds.diagram_layout);
                holder.contentLayout.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentLayout.getLayoutParams().height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) - DisplayUtil.dpToPx(FinanceListManager.this.activity, 3);
                holder.diagramSmall = (DiagramSmallNC)gv.findViewById(ViewIds.diagram_small_nc);
                holder.diagramSmall.setShowMaxMin(FinanceListManager.this.stringProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagramSmall.setLineWidth(DisplayUtil.dpToPx(FinanceListManager.this.activity, 1));
                holder.diagramSmall.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 6));
                holder.diagramSmall.setEmptyTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 6));
                holder.diagramSmall.setTimeTextColor(SkinUtility.getColor(ThemeColor.diagramTime));
                holder.diagramSmall.setItem(null);
                holder.diagramSmall.setNCData(null);
                holder.delayBubble = (TextView)gv.findViewById(ViewIds.text_delay_bubble);
                lp = (RelativeLayout.LayoutParams)holder.delayBubble.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 * 3 / 4;
                lp.height = DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_data_height)) * 3 / 4;
                holder.delayBubble.setLayoutParams(lp);
                holder.errorText = (TextView)gv.findViewById(ViewIds.text_error);
                holder.errorText.getLayoutParams().width = FinanceListManager.this.columnWidth2 * 3;
                gv.setTag(holder);
            } else {
                gv = view;
                holder = (ItemViewHolder)view.getTag();
            }
            // Even and odd positions alternate row colours.
            gv.findViewById(ViewIds.finance_list_item_row_layout).setBackgroundColor(SkinUtility.getColor((position % 2 == 0) ? ThemeColor.rowEven : ThemeColor.rowOdd));
            String marketState = null;
            if (((STKItem)FinanceListManager.this.adapter.getGroup(position)).marketType != null)
                marketState = StockAppUtils.lookupAlertValue(FinanceListManager.this.activity, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).marketType);
            // The market-type icon shows only when the item has a market type that maps to a name,
            // and only when CommonInfo.timeout (the product type) is not 100003.
            if (marketState != null && CommonInfo.timeout != 100003) {
                holder.limitIcon.setVisibility(0);
            } else {
                holder.limitIcon.setVisibility(8);
            }
            // Custom rows show the pressed voice image when voice alerts are on for that code in
            // this group.
            if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                if (FlagStore.isEnabled(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code)) {
                    holder.alertIcon2.setImageResource(DrawableRes.btn_slide_vol_press);
                } else {
                    holder.alertIcon2.setImageResource(DrawableRes.btn_slide_vol_normal);
                }
            }
            holder.alertIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinanceListManager.this.closeDrawer();
                }
            });
            // Toggles voice alerts for this stock, up to the configured maximum.
            holder.alertIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView;
                    // Same anchor choice as a long press: the visible row's alert icon, or a
                    // detached ImageView.
                    if (position >= FinanceListManager.this.listView.getFirstVisiblePosition() && position < FinanceListManager.this.listView.getFirstVisiblePosition() + FinanceListManager.this.listView.getChildCount()) {
                        imageView = holder.alertIcon;
                    } else {
                        imageView = new ImageView(FinanceListManager.this.activity);
                    }
                    // An enabled code is switched off; a disabled one is switched on only while
                    // fewer codes than TTS_Max_Limit are enabled in the group, otherwise a dialog
                    // shows the limit.
                    if (FlagStore.isEnabled(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code)) {
                        imageView.setVisibility(4);
                        ((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_normal);
                        FlagStore.saveFlag(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code, Boolean.valueOf(false));
                    } else if (FlagStore.countEnabled(FinanceListManager.this.activity, FinanceListManager.this.groupId) < Integer.parseInt(FinanceListManager.this.stringProperties.getProperty("TTS_Max_Limit"))) {
                        ((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_press);
                        if (CommonInfo.voiceOn) {
                            imageView.setImageResource(DrawableRes.ic_voice_on);
                        } else {
                            imageView.setImageResource(DrawableRes.ic_voice_off);
                        }
                        imageView.setVisibility(0);
                        FlagStore.saveFlag(FinanceListManager.this.activity, FinanceListManager.this.groupId, stockItem.code, Boolean.valueOf(true));
                    } else {
                        DialogHelper.createMessageDialog(FinanceListManager.this.activity, String.format(FinanceListManager.this.layoutProperties.getProperty("TTS_REACH_MAX_LIMIT"), new Object[] { FinanceListManager.this.stringProperties.getProperty("TTS_Max_Limit") }), null).show();
                    }
                }
            });
            holder.limitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinanceListManager.this.sendAlertNotification(stockItem);
                }
            });
            holder.contentIcon4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotePopup note = new NotePopup(FinanceListManager.this.activity);
                    StockGroupRecord wStockNote = new StockGroupRecord();
                    wStockNote.setStkName(((STKItem)FinanceListManager.this.adapter.getGroup(position)).code);
                    wStockNote.setProductId(CommonInfo.appVersion);
                    wStockNote.setUserId(CommonInfo.token);
                    note.showEditor(wStockNote, new NotePopup.ResultCallback() {
                        @Override
                        public void onResult(Boolean isSuccess) {
                            if (!isSuccess.booleanValue())
                                Toast.makeText(FinanceListManager.this.activity, FinanceListManager.this.layoutProperties.getProperty("ERROR_ADD_NOTE"), 0).show();
                        }
                    }, Boolean.valueOf(true));
                    note.showAtLocation(v);
                }
            });
            holder.chartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
                    Bundle dispatchBundle = new Bundle();
                    dispatchBundle.putString("FunctionType", "EventManager");
                    dispatchBundle.putString("FunctionEvent", "TechniqueDiagram");
                    Bundle config = new Bundle();
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                        for (String code : FinanceListManager.this.codes)
                            stkItems.add((STKItem)FinanceListManager.this.itemBundle.getParcelable(code));
                        config.putParcelableArrayList("ItemSet", stkItems);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", FinanceListManager.this.displayItems);
                    }
                    config.putParcelable("stkItem", (STKItem)FinanceListManager.this.adapter.getGroup(position));
                    config.putInt("ItemPosition", position);
                    config.putBoolean("IsStockDetailFrame", true);
                    // compositeKey ties the config to the composite item registered with
                    // StockAppUtils.
                    config.putInt("CompositeKey", FinanceListManager.this.compositeKey);
                    StockAppUtils.addCompositeItem(FinanceListManager.this.compositeKey, config);
                    dispatchBundle.putBundle("Config", config);
                    FinanceListManager.this.functionHost.loadState(dispatchBundle);
                }
            });
            holder.badgeIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle dispatchBundle = new Bundle();
                    dispatchBundle.putString("FunctionType", "EventManager");
                    dispatchBundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                        for (String code : FinanceListManager.this.codes)
                            stkItems.add((STKItem)FinanceListManager.this.itemBundle.getParcelable(code));
                        config.putParcelableArrayList("ItemSet", stkItems);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", FinanceListManager.this.displayItems);
                    }
                    config.putInt("ItemPosition", position);
                    dispatchBundle.putBundle("Config", config);
                    FinanceListManager.this.functionHost.loadState(dispatchBundle);
                }
            });
            // The row id is its position, so onStopScroll and the touch handler can find rows by
            // position.
            gv.setId(position);
            gv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockListAdapter.this.onItemClick(position);
                }
            });
            holder.diagramSmall.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    StockListAdapter.this.onItemClick(position);
                }
            });
            holder.diagramSmall.setOnLongClick(new DiagramNC.LongClickListener() {
                @Override
                public void onLongClick(View view) {
                    StockListAdapter.this.onItemLongClick(holder, position);
                }
            });
            gv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return StockListAdapter.this.onItemLongClick(holder, position);
                }
            });
            // A touch on another row closes the open drawer and consumes the event.
            gv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // lastTouchedId is recorded before the check so onStopScroll knows which row a
                    // swipe started on.
                    FinanceListManager.this.lastTouchedId = view.getId();
                    if (FinanceListManager.this.drawer != null && FinanceListManager.this.lastPosition != FinanceListManager.this.lastTouchedId) {
                        FinanceListManager.this.closeDrawer();
                        return true;
                    }
                    return false;
                }
            });
            // The row panel is placed to match the title row: 0 when hideErrors is true, three
            // quarters of the screen otherwise.
            gv.findViewById(ViewIds.finance_list_item_row_layout).scrollTo(FinanceListManager.this.hideErrors ? 0 : (int)(DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0);
            // Each child view is tagged with the row position.
            holder.rowLayout.setTag(Integer.valueOf(position));
            holder.description.setTag(Integer.valueOf(position));
            holder.priceText.setTag(Integer.valueOf(position));
            holder.kBar.setTag(Integer.valueOf(position));
            holder.inOutBar.setTag(Integer.valueOf(position));
            holder.background.setTag(Integer.valueOf(position));
            holder.changeText.setTag(Integer.valueOf(position));
            holder.amountText.setTag(Integer.valueOf(position));
            holder.closeView.setTag(Integer.valueOf(position));
            holder.downArrowView.setTag(Integer.valueOf(position));
            holder.downIcon.setTag(Integer.valueOf(position));
            holder.delayBubble.setTag(Integer.valueOf(position));
            holder.errorText.setTag(Integer.valueOf(position));
            holder.financeText.setTag(Integer.valueOf(position));
            holder.contentLayout.setTag(Integer.valueOf(position));
            holder.diagramSmall.setTag(Integer.valueOf(position));
            gv.findViewById(ViewIds.right_data_textview).setVisibility(0);
            // A recycled row is cleared of its previous error text, description, price, delay
            // bubble, mini chart and flash animation before binding.
            holder.errorText.setText("");
            holder.errorText.setVisibility(8);
            holder.description.setText("");
            holder.description.invalidate();
            holder.priceText.setText("");
            holder.priceText.invalidate();
            holder.delayBubble.setVisibility(8);
            holder.contentLayout.setVisibility(8);
            holder.diagramSmall.setItem(null);
            holder.diagramSmall.setNCData(null);
            if (holder.background.getAnimation() != null)
                holder.background.clearAnimation();
            holder.background.setVisibility(4);
            // The code is shown instead of the name when showCode is set or the code contains
            // ".US".
            if (FinanceListManager.this.showCode || stockItem.code.contains(".US")) {
                holder.changeText.setStkItemKey("CODE");
            } else {
                holder.changeText.setStkItemKey("NAME");
            }
            holder.changeText.setSTKItem(stockItem);
            holder.changeText.invalidate();
            holder.amountText.setSTKItem(stockItem);
            if (FinanceListManager.this.showCode || stockItem.code.contains(".US")) {
                holder.amountText.setStkItemKey("CODE");
            } else {
                holder.amountText.setStkItemKey("NAME");
            }
            holder.amountText.invalidate();
            // showHeader selects the combined status styling; otherwise the market bar and the
            // status icons are styled separately.
            if (CommonInfo.showHeader) {
                StockStatusStyler.updateStatus(FinanceListManager.this.activity, stockItem, holder.kBar, holder.rowLayout, holder.changeText, holder.amountText, holder.amountText, holder.downIcon);
            } else {
                StockStatusStyler.updateMarketBar(FinanceListManager.this.activity, stockItem, holder.kBar, holder.rowLayout);
                StockStatusStyler.updateIcons(FinanceListManager.this.activity, stockItem, holder.changeText, holder.amountText, holder.amountText, holder.downArrowView, holder.downIcon, FinanceListManager.this.showStatusIcons);
            }
            StockStatusStyler.updateInOutBar(FinanceListManager.this.activity, holder.inOutBar, stockItem);
            // The voice icon shows only when showVolumeBar is set, the list is custom and voice is
            // on for the code; showHistogram picks the on or off image.
            if (CommonInfo.showVolumeBar) {
                if (FinanceListManager.this.configBundle.getBoolean("Custom") && FlagStore.isEnabled(FinanceListManager.this.activity, FinanceListManager.this.groupId, stockItem.code)) {
                    holder.alertIcon.setVisibility(0);
                    holder.alertIcon.setImageResource(CommonInfo.showHistogram ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                } else {
                    holder.alertIcon.setVisibility(4);
                }
            } else {
                holder.alertIcon.setVisibility(4);
            }
            holder.closeView.setTextColor(FinanceListManager.this.textColor);
            holder.closeView.setText(stockItem.code);
            holder.closeView.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 16));
            holder.closeView.invalidate();
            holder.priceText.setTextColor(-1);
            holder.priceText.setText(stockItem.code);
            holder.priceText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 18));
            holder.priceText.invalidate();
            if (stockItem.productStatus != null) {
                holder.description.setText(StockAppUtils.getStatusCharSequence(stockItem, FinanceListManager.this.layoutProperties));
                holder.description.setTextSize(0, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.description.invalidate();
            }
            // Rows without an error show data; only a SMALL_NC column at keyIndex shows the mini
            // chart, fed with the item and its NCData.
            if (stockItem.error == null) {
                if (FinanceListManager.this.columnKeys[FinanceListManager.this.keyIndex].equals("SMALL_NC")) {
                    holder.contentLayout.setVisibility(0);
                    holder.diagramSmall.setItem(stockItem);
                    holder.diagramSmall.setNCData(getNcData(position));
                }
                holder.financeText.setStkItem(stockItem);
                holder.financeText.setColumnThreeIndex(FinanceListManager.this.keyIndex);
                holder.financeText.invalidate();
                if (holder.delayBubble != null && !CommonInfo.hasLevel2Access(stockItem) && holder.delayBubble.getAnimation() != null)
                    holder.delayBubble.clearAnimation();
                // The delay bubble flashes only in custom lists for codes with level-2 access, and
                // only while isDelayTagShown is false and no animation is running.
                if (CommonInfo.hasLevel2Access(stockItem) && FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                    if (!stockItem.isDelayTagShown && holder.delayBubble.getAnimation() == null)
                        StockStatusStyler.flashTextView(stockItem, holder.delayBubble, FinanceListManager.this.layoutProperties.getProperty("DELAY_TEXT", ""), 3000);
                } else {
                    holder.delayBubble.setVisibility(8);
                }
            } else {
                // Rows with an error hide the data, chart and bubble and show the error fitted to
                // three quarters of the screen width.
                gv.findViewById(ViewIds.right_data_textview).setVisibility(8);
                holder.contentLayout.setVisibility(8);
                holder.delayBubble.setVisibility(8);
                DisplayUtil.setFittedText(holder.errorText, stockItem.error, (int)DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3 / 4, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.errorText.setVisibility(0);
            }
            // isDelayTagShown is set after every bind, so the bubble flashes only on the item's
            // first bind.
            stockItem.isDelayTagShown = true;
            return gv;
        }
        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
    }

    private class AlertRowHolder {
        DratetoTextView nameText;
        DratetoTextView statusText;
        DratetoTextView changeText;
    }

    private MultipleOrientationSlidingDrawer mDrawer;

    private int selectedIndex;

    private View contentView;




    private int currentPage;

    private boolean isDataLoaded;

    /**
     * Chooses whether the three status icons in each row are visible or invisible.
     */
    private boolean showStatusIcons;

    /**
     * When true, rows show codes instead of names.
     */
    private boolean showCode;
    private String[] columnNames;
    private String groupName;
    private Bundle pushBundle;

    /**
     * Serves the custom group menu: one header with a fixed title and five children, each labelled
     * with the text saved in savedState under the group id at that position in customListIds.
     */
    private class CustomGroupMenuAdapter extends BaseExpandableListAdapter
    {
        @Override
        public Object getChild(int arg0, int arg1)
        {
            return savedState.getString(customListIds[arg1]);
        }

        @Override
        public long getChildId(int arg0, int arg1)
        {
            return 0;
        }

        @Override
        public View getChildView(int arg0, int arg1, boolean arg2, View arg3, ViewGroup arg4)
        {
            if (arg3 == null)
            {
                arg3 = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, arg4, false);
                ((TextView) arg3.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) arg3.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                arg3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtil.toPixels(activity, 48)));
            }
            ((TextView) arg3.findViewWithTag("Text")).setText((String) getChild(arg0, arg1));
            return arg3;
        }

        @Override
        public int getChildrenCount(int arg0)
        {
            // The child count is fixed at 5, so customListIds needs at least five entries.
            return 5;
        }

        @Override
        public Object getGroup(int arg0)
        {
            return null;
        }

        @Override
        public int getGroupCount()
        {
            return 1;
        }

        @Override
        public long getGroupId(int arg0)
        {
            return 0;
        }

        @Override
        public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3)
        {
            if (arg2 == null)
            {
                arg2 = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, arg3, false);
                ((TextView) arg2.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) arg2.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) arg2.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                arg2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtil.toPixels(activity, 48)));
            }
            ((TextView) arg2.findViewWithTag("Text")).setText("自選群組選單");
            return arg2;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return true;
        }
    }

    /**
     * Handles the server's answer to removing a stock from a custom group. On success it turns
     * sound off for that stock's row, drops its code from pushBundle and posts deleteHandler
     * message 102 with the stock name, new group name and group id as obj and the request id under
     * GSN. A failed answer does nothing; a disconnect ends the progress and shows a timeout
     * dialog.
     */
    public class GroupDeleteCallback implements Listener
    {
        private String updatedGroupName;
        private String requestId;
        private STKItem stockItem;

        public GroupDeleteCallback(String updatedGroupName, String requestId, STKItem item)
        {
            this.updatedGroupName = updatedGroupName;
            this.requestId = requestId;
            stockItem = item;
        }

        @Override
        public void onMessage(TelegramResponse response)
        {
            if (response.errorCode == 0 && response.resultCode == 0)
            {
                if (configBundle.getBoolean("Custom"))
                {
                    // The row is found through configBundle3, which maps the code to its index in
                    // codes.
                    STKItem item1 = (STKItem) itemBundle.getParcelable(codes[configBundle3.getInt(stockItem.code)]);
                    item1.soundOn = false;
                    if (dataProvider != null)
                        dataProvider.setItem(configBundle3.getInt(stockItem.code), item1);
                }
                if (pushBundle != null)
                    pushBundle.remove(((STKItem) itemBundle.getParcelable(codes[configBundle3.getInt(stockItem.code)])).code);
                String[] temp = {stockItem.name, updatedGroupName, groupId};
                Message msg = new Message();
                msg.what = 102;
                msg.obj = temp;
                Bundle volDiff = new Bundle();
                volDiff.putString("GSN", requestId);
                msg.setData(volDiff);
                deleteHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect()
        {
            functionHost.dismissProgressDialog();
            DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Shows the long-press item menu for one stock unless ENABLE_LONGCLICK_SUBMENU is "N"; either
     * way the press is consumed. Choosing CUSTOM_DELETE removes the stock from the current group
     * locally and on the server; every other choice goes to StockAppUtils.handleItemAction with
     * the row's context.
     */
    class LongClickMenuListener implements View.OnLongClickListener
    {
        private String groupKey = "";
        STKItem stockItem;
        ImageView anchorView;

        private int position;

        public LongClickMenuListener(STKItem item, ImageView view, int pos)
        {
            stockItem = item;
            anchorView = view;
            position = pos;
        }

        @Override
        public boolean onLongClick(final View v)
        {
            if (!stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
            {
                PopupHelper.showStockLongPressMenu(activity, stockItem, functionHost, configBundle);
                PopupHelper.setItemClickListener(new OnValueChangedListener()
                {
                    @Override
                    public void onValueChanged(String value, int index)
                    {
                        if (value.equals("CUSTOM_DELETE"))
                        {
                            // Remove the stock from the group and send the updated group to the server
                            String[] stockCodes = primaryDataSource.getGroupStrings(activity, groupId);
                            // The new group list keeps every other code, each followed by a comma:
                            // removing B from A, B, C gives "A,C,".
                            StringBuilder content = new StringBuilder("");
                            for (String code : stockCodes)
                            {
                                if (!code.equals(stockItem.code))
                                    content.append(code).append(",");
                            }
                            String currentGroupName = primaryDataSource.insertStockEntry(activity, groupId, content.toString());
                            functionHost.showFullScreenProgress(null);
                            // groupKey is a time stamp built from the server time difference; it
                            // also goes to GroupDeleteCallback as the request id.
                            groupKey = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
                            StringBuilder columnNameString = new StringBuilder();
                            // Editable groups send every group name, each followed by "@";
                            // otherwise the name list is empty.
                            if (primaryDataSource.isGroupEditable(activity))
                            {
                                columnNames = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
                                for (String column : columnNames)
                                    columnNameString.append(column).append("@");
                            }
                            else
                            {
                                columnNameString.append("");
                            }
                            groupName = StockAppUtils.concatIf(
                                    activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName) & !CommonInfo.showVolumeLine,
                                    currentGroupName,
                                    columnNameString.toString());
                            // A non-null translation replaces both the sent group name and the
                            // name passed to the callback.
                            String item1 = PluginRegistry.actionHandler.translate(groupName);
                            if (item1 != null)
                            {
                                groupName = item1;
                                currentGroupName = item1;
                            }
                            // The updated group goes to service S, and GroupDeleteCallback handles
                            // its answer.
                            PublishTelegram.getInstance()
                                    .sendStockQuery(
                                            "S",
                                            QueryBuilder.getInstance()
                                                    .buildSetGroupStocks(
                                                            getOuter().activity,
                                                            CommonInfo.appVersion,
                                                            groupKey,
                                                            groupName,
                                                            primaryDataSource.formatEntry(activity, groupId, stockItem.code)),
                                            getOuter().new GroupDeleteCallback(currentGroupName, groupKey, stockItem));
                        }
                        else
                        {
                            StockAppUtils.handleItemAction(
                                    activity,
                                    groupId,
                                    value,
                                    position,
                                    configBundle,
                                    codes,
                                    itemBundle,
                                    displayItems,
                                    functionHost,
                                    stockItem,
                                    anchorView);
                        }
                    }
                });
                // In custom mode, adding a stock updates that tab's label to the saved name with
                // the stock id and page count in parentheses.
                BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener()
                {
                    @Override
                    public void onStockSelected(String code, int index, STKItem item, String stockId, String page)
                    {
                        if (configBundle.getBoolean("Custom", false))
                            ((TextView) customContainer.findViewWithTag("Custom" + index)).setText(savedState
                                    .getString(customListIds[index]) + "(" + stockId + "/" + page + ")");
                    }
                });
                return true;
            }
            return true;
        }

        /**
         * Returns the enclosing fragment so anonymous listeners inside this class can reach it.
         */
        final FinanceListManager getOuter()
        {
            return FinanceListManager.this;
        }
    }
}
