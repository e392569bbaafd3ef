package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import app.finance.StockBatch;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.StatusQuery;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
    private Bundle arguments;
    private Handler uiHandler2;
    private FinanceListExpanableListView listView;
    private int gridOffset;
    private int pageIndex;
    private String currentGroupKey;
    private ArrayList<STKItem> displayItems;
    private String[] customKeys;
    private final int TIMEOUT_MS_LONG;
    private boolean customFilter;
    private boolean checkPending, eventFlag;
    private GroupMenuAdapter adapter;
    private ExpandableListView expandableListView;
    private Bundle itemPositions, checkedStates;
    private String[][] customRows;
    private Listener internationalQueryListener;

    private class ItemHolder {
        TextView nameView, bgView, changeView2, dealTimeView,lowView;
        DratetoTextView priceView, changeView;
        LinearLayout rowLayout;
        FinanceTextView dataText;
        InOutBar inOutBar;
        KBar kbar;
        ImageView alarmIcon, bellIcon, alertIcon, bellIcon2, content1Icon, content2Icon, content4Icon, content5Icon, arrowIcon, chartIcon;
        MultipleOrientationSlidingDrawer drawer;
        TextView dealVolumeView;
        View drawerHandle;
    }

    /********** Request Flow Method **********************************************************************************************************************************************************************************/
    // Queries each server's code list and updates the visible rows with the returned data.
    private void requestQuotes(String[] codes, Boolean isClaView) {
        if (codes != null) {
            int resultCode = 0;
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            customRows = publishTelegram.splitByServer(codes);
            for (int i = 0; i < customRows.length; i++) {
                // Each entry of customRows pairs a server key at index 0 with its code list at
                // index 1; an empty code list sends nothing for that server.
                if (customRows[i][1].length() > 0) {
                    // With customFilter on, the query asks for a fixed field list; otherwise null
                    // is passed and the builder's default fields apply.
                    resultCode = publishTelegram.sendToServer(publishTelegram.resolveServer(customRows[i][0], true), QueryBuilder.getInstance().buildStockQuery(customRows[i][1], true == customFilter ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new Listener() {
                        @Override
                        public void onMessage(TelegramResponse telegramResponse) {
                            functionHost.hideProgress();
                            if (telegramResponse.status == 0 && telegramResponse.errorCode == 0) {
                                StockBatch sb = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(telegramResponse.data));
                                if (sb.count > 0) {
                                    for (STKItem stkItem : sb.items) {
                                        // The code-to-group mapping must be filled before the
                                        // reply arrives; a code missing from itemPositions reads
                                        // as 0 and lands on the first group.
                                        int groupIndex = itemPositions.getInt(stkItem.code);
                                        int itemIndex = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupIndex));
                                        ItemHolder itemHolder = null;
                                        // A row is updated in place only when its group header is
                                        // on screen; flat positions outside the first visible
                                        // position plus child count have no view, so the item data
                                        // is stored but the row waits for the next bind.
                                        if (itemIndex >= listView.getFirstVisiblePosition() && itemIndex < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                                            itemHolder = (ItemHolder) listView.getChildAt(itemIndex - listView.getFirstVisiblePosition()).getTag();
                                        }
                                        // Only codes still marked in checkedStates are applied,
                                        // and the whole set is cleared after a successful reply,
                                        // so a later reply for the same codes changes nothing.
                                        if (checkedStates.containsKey(stkItem.code)) {
                                            if (stkItem.nData != null) {
                                                // In custom mode the item lives in arguments under
                                                // customKeys[groupIndex], otherwise in displayItems;
                                                // the lookup must match the mode or the wrong list
                                                // is updated.
                                                if (configBundle.getBoolean("Custom", false)) {
                                                    ((STKItem) arguments.getParcelable(customKeys[groupIndex])).nData = stkItem.nData;
                                                } else {
                                                    displayItems.get(groupIndex).nData = stkItem.nData;
                                                }
                                            }
                                            if (itemHolder != null) {
                                                itemHolder.dataText.setStkItem(configBundle.getBoolean("Custom", false) ? (STKItem) arguments.getParcelable(customKeys[groupIndex]) : displayItems.get(groupIndex));
                                                Message message = Message.obtain();
                                                message.what = 12;
                                                message.obj = itemHolder;
                                                // Row refresh is posted as message 12 to uiHandler2
                                                // with the holder as its object, so the view update
                                                // runs on that handler's thread.
                                                uiHandler2.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                                checkedStates.clear();
                            }
                            // checkPending is set on every reply, including error statuses, and on
                            // disconnect, so the next status check is never blocked by a failed
                            // round.
                            checkPending = true;
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            checkPending = true;
                            functionHost.hideProgress();
                        }
                    });
                }
            }
            // Only the result of the last send reaches handleResultCode, so an earlier failure is
            // masked when a later server succeeds.
            handleResultCode(resultCode);
        } else {
            // With no codes there is nothing to wait for, so the pending check is released at
            // once.
            checkPending = true;
        }

        // The delayed message 6 is queued whether or not any request was sent.
        if (true == isClaView) {
            uiHandler2.sendEmptyMessageDelayed(6, 500);
        }
    }

    /**
     * This method sends quote request depends on current status.
     */
    private void requestGroupData() {
        // Every group is expanded before requesting so that the flat positions computed from group
        // indices match the visible rows.
        if (expandableListView != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        }
        if (configBundle.getBoolean("Custom", false)) {
            // Custom mode does not query here; message 11 is posted after 100 ms instead.
            uiHandler2.sendEmptyMessageDelayed(11, 100);
        } else {
            if (currentGroupKey != null) {
                functionHost.showProgress();
                int resultCode;
                PublishTelegram.getInstance();
                if (customFilter) {
                    // The page window starts at pageIndex * gridOffset and spans gridOffset items;
                    // for example page 2 with an offset of 20 asks for items 40 to 59.
                    resultCode = PublishTelegram.getInstance().send(QueryBuilder.getInstance().buildGroupQuery(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                } else {
                    if (eventFlag) {
                        resultCode = PublishTelegram.getInstance().send(QueryBuilder.getInstance().buildGroupQuery(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                    } else {
                        resultCode = PublishTelegram.getInstance().send(QueryBuilder.getInstance().buildGroupQuery(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                    }
                }
                handleResultCode(resultCode);
            }
        }
    }
}
