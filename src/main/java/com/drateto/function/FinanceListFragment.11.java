package com.drateto.function;

import app.settings.LayoutIds;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.customlist2.BaseCommonAddCustomView;
import app.dialog.DialogHelper;
import app.events.OnStockSelectedListener;
import app.events.OnValueChangedListener;
import app.navigation.FlagStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.plugin.StatusQuery;
import app.telegram.QueryBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {

    private final boolean debugMode;


    private final int MSG_OPEN_DETAIL;
    private final int MSG_RESTORE_SCROLL;
    private final int MSG_PULL_DOWN;
    private final int MSG_CHECK_RESULT;
    private final int MSG_SHOW_TOAST;

    private boolean firstLoad;

    private FinanceListExpanableListView listView;
    private int selectedIndex;
    private LinearLayout bottomLayout;
    private int currentPage;
    private double lastValue;
    private double priceLow;
    private ArrayList<STKItem> displayItems;
    private Handler uiHandler;
    private int columnWidth2;
    private Handler uiHandler2;
    private boolean inverted;
    private String[] columnNames;
    private int scrollXPos;
    private boolean animateUpdates;
    private String[] columnKeys2;
    private boolean dataReady;
    private boolean isFutures;
    private String sortField;
    private Bundle groupNames, arguments, itemPositions, checkedStates;
    private Handler customCountHandler;
    private String currentGroupKey;
    private FinanceSpeaker customListAdapter;
    private String groupId;
    private String[] columnTitles;
    private String[] customKeys;
    private boolean isCompact;

    /**
     * Ids are declared unstable, so the list cannot keep rows matched across data changes.
     */
    private class StockListAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    private class ItemLoaderThread extends Thread {

        @Override
        public void run() {

            // The handler below is bound to this thread's own looper, so update messages run on
            // this loader thread, not the main thread, and only after Looper.loop() starts.
            Looper.prepare();

            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Updates that arrive before the list data is ready are dropped and still
                    // reported as handled.
                    if (!dataReady) return true;
                    if (checkedStates == null) {
                        checkedStates = new Bundle();
                    }
                    int index = msg.what;
                    STKItem item = ((STKItem) msg.obj);
                    // The stock code is recorded here; GroupSaveCallback removes it again once the
                    // stock is deleted from the group.
                    checkedStates.putBoolean(item.code, true);
                    // In custom mode with the histogram on, a flagged stock whose incoming deal
                    // differs from the stored one gets its sound turned on and is pushed to the
                    // custom adapter.
                    if (configBundle.getBoolean("Custom", false) && CommonInfo.showHistogram)
                        if (FlagStore.isEnabled(activity, groupId, ((STKItem) arguments.getParcelable(customKeys[index])).code) && !item.deal.equals(((STKItem) arguments.getParcelable((customKeys[index]))).deal)) {
                            ((STKItem) arguments.getParcelable((customKeys[index]))).soundOn = true;
                            customListAdapter.setItem(index, ((STKItem) arguments.getParcelable((customKeys[index]))));
                        }

                    ItemHolder itemHolder = null;
                    // msg.what is a group index, so it is turned into a flat list position before
                    // checking whether its row is on screen.
                    final int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));

                    try {
                        // Only rows currently on screen are refreshed directly.
                        if (position >= listView.getFirstVisiblePosition() && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                            // Child views are indexed from the first visible row, so the flat
                            // position is shifted by it. For example, position 12 with first
                            // visible 10 gives child 2.
                            final int viewIndex = position - listView.getFirstVisiblePosition();
                            itemHolder = (ItemHolder) listView.getChildAt(viewIndex).getTag();
                            // In custom mode the stored item comes from arguments under
                            // customKeys[index]; otherwise it comes from displayItems.
                            item = (configBundle.getBoolean("Custom", false)) ?
                                    (STKItem) arguments.getParcelable((customKeys[index]))
                                    : displayItems.get(index);

                            if (animateUpdates) {
                                StockAppUtils.hideViewWithAnimation(activity, itemHolder.bgView, AnimIds.push_fade_in_out);
                            }


                            // Rows are recycled, so each widget's tag is compared with index to
                            // confirm it still shows this stock before it is restyled.
                            if ((Integer) itemHolder.inOutBar.getTag() == index) {
                                StockStatusStyler.updateInOutBar(activity, itemHolder.inOutBar, item);
                            }

                            if (CommonInfo.showHeader) {
                                if (((Integer) itemHolder.kbar.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.bellIcon.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.alertIcon.getTag()).intValue() == index) {
                                    StockStatusStyler.updateStatus(activity, item, itemHolder.kbar, itemHolder.rowLayout, itemHolder.changeView, itemHolder.changeView2, itemHolder.changeView2, itemHolder.alertIcon);
                                }

                            } else {

                                if (((Integer) itemHolder.kbar.getTag()).intValue() == index) {
                                    StockStatusStyler.updateMarketBar(activity, item, itemHolder.kbar, itemHolder.rowLayout);
                                }
                                if (((Integer) itemHolder.changeView.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.bellIcon.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.alertIcon.getTag()).intValue() == index) {
                                    StockStatusStyler.updateIcons(activity, item, itemHolder.changeView, itemHolder.changeView2, itemHolder.changeView2, itemHolder.bellIcon, itemHolder.alertIcon, isCompact);
                                }

                            }
                            // The incoming item (msg.obj) is compared with the stored item before
                            // the merge below. Merging first would leave no differences to mark.
                            StockItemHelper.prepare(((STKItem) msg.obj));
                            notifyChangedFields(itemHolder, (STKItem) msg.obj, item);


                        }

                        // The merge runs for every update, on screen or not, so off-screen rows
                        // show current data when they scroll back into view.
                        if (configBundle.getBoolean("Custom", false)) {
                            StockItemHelper.merge(((STKItem) arguments.getParcelable((customKeys[index]))),
                                    ((STKItem) msg.obj));
                        } else {
                            StockItemHelper.merge(displayItems.get(index), ((STKItem) msg.obj));
                        }

                        if (itemHolder != null) {
                            // Schedule repeated redraws of the changed fields, 250 ms apart.
                            currentPage = 0;
                            // Redraw messages go out with delays of 0, 250, 500, 750, 1000 and
                            // 1250 ms, six in all. This only happens when notifyChangedFields
                            // found a changed field.
                            while (inverted && currentPage < 1500) {
                                itemHolder.dataText.setStkItem(((configBundle.getBoolean("Custom", false)) ?
                                        (STKItem) arguments.getParcelable((customKeys[index]))
                                        : displayItems.get(index)));
                                Message message = Message.obtain();
                                message.what = 12;
                                message.obj = itemHolder;
                                uiHandler2.sendMessageDelayed(message, currentPage);
                                currentPage += 250;
                            }
                            // The flag is cleared so the next update schedules redraws only if it
                            // has its own changes.
                            inverted = false;
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }
            });

            // This call blocks for the life of the thread and keeps dispatching messages to
            // uiHandler.
            Looper.loop();
        }

        private void notifyChangedFields(final ItemHolder itemHolder, STKItem data1, final STKItem data2) {
            // scrollXPos / columnWidth2 is integer division, so x holds a whole number. For
            // example, 250 / 100 gives 2, and columns 2 through 4 are treated as visible. A zero
            // columnWidth2 throws here, and the catch in the handler then skips the merge.
            float x = (scrollXPos / columnWidth2);
            if (x == (int) x) {
                lastValue = (scrollXPos / columnWidth2);
                priceLow = lastValue + 2;
            } else {
                if (0 < x) {
                    if (x < 1) {
                        x = -1;
                    } else if (x == 1) {
                        x = 0;
                    } else {
                        x = 1;
                    }
                }
                lastValue = (scrollXPos / columnWidth2);
                priceLow = lastValue + 3;
            }
            // Every differing column sets inverted, but only columns between lastValue and
            // priceLow are marked as changed.
            for (int j = 0; j < columnKeys2.length; j++) {
                if (StockItemHelper.getValue(data1, columnKeys2[j]) != null && !StockItemHelper.getValue(data1, columnKeys2[j])
                        .equals(StockItemHelper.getValue(data2, columnKeys2[j]))) {
                    inverted = true;
                    // Only columns within the visible range are highlighted.
                    if (j >= lastValue && j <= priceLow) {
                        // For items of type "ZZ", BUY and SELL changes are never marked.
                        if (data2.type != null && data2.type.equals("ZZ")) {
                            if (columnKeys2[j].equals("BUY") || columnKeys2[j].equals("SELL")) {

                            } else {
                                itemHolder.dataText.markChanged(data1.code, columnKeys2[j]);
                            }
                        } else {
                            itemHolder.dataText.markChanged(data1.code, columnKeys2[j]);
                        }
                    }
                }
            }
        }
    }


    /**
     * This adapter shows one fixed group with five children, and each child label is read from
     * groupNames.
     */
    private class GroupMenuAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child labels are looked up by columnNames[childPosition]. With five children,
            // columnNames needs at least five entries.
            return groupNames.getString(columnNames[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity
                        .getLayoutInflater();
                convertView = layoutInflater.inflate(LayoutIds.list_finance_list_manager_group,
                        parent, false);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setTextColor(0xff000000);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // A width of -1 is MATCH_PARENT. The row height is 48 dp converted to pixels.
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) DisplayUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text"))
                    .setText((String) getChild(groupPosition, childPosition));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is fixed at five, whatever the size of columnNames.
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity
                        .getLayoutInflater();
                convertView = layoutInflater.inflate(LayoutIds.list_finance_list_manager_group,
                        parent, false);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setTextColor(0xffffffff);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) DisplayUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text"))
                    .setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    class ItemLongClickListener implements View.OnLongClickListener {

        STKItem item;
        ImageView menuIcon;
        private String groupsText = "";
        private int position;


        public ItemLongClickListener(STKItem data, ImageView menuIcon, int position) {
            this.item = data;
            this.menuIcon = menuIcon;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View paramView) {
            // When the property is "N", the long click is still consumed (true), so no other
            // long-click handling runs, but no menu is shown.
            if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;
            PopupHelper.showMenu(activity, item,
                    functionHost, configBundle);

            // The listener is set on PopupHelper itself, so it replaces whatever listener the
            // previous long click registered.
            PopupHelper.setOnValueChangedListener(new OnValueChangedListener() {

                @Override
                public void onValueChanged(String text, int index) {
                    if (text.equals("CUSTOM_DELETE")) {
                        // Rebuild the group's code list without this stock and send it to the server.
                        String[] codes = primaryDataSource.getCodes(activity, groupId);
                        StringBuilder ids = new StringBuilder("");
                        for (String code : codes) {
                            if (!code.equals(item.code))
                                ids.append(code).append(",");
                        }
                        // The reduced list is saved locally before the server request. The
                        // returned group serial number is what the request and the callback carry.
                        String groupSN = primaryDataSource.saveCodes(activity, groupId, ids.toString());
                        functionHost.showProgressDialog();
                        groupsText = (StockAppUtils.getServerId(NetworkManager.getInstance().server));

                        StringBuilder groupId_s = new StringBuilder();
                        if (primaryDataSource.hasGroupList(activity)) {
                            // columnTitles is overwritten with the split group ids and then joined
                            // back with a trailing '@'. For example, "G1@G2" becomes "G1@G2@".
                            columnTitles = primaryDataSource.getGroupList(activity).getGroupIds(false).split("@");
                            for (String columnTitle : columnTitles) {
                                groupId_s.append(columnTitle).append("@");
                            }
                        } else {
                            groupId_s.append("");
                        }
                        // The non-short-circuit & means both flags are always evaluated.
                        // Group-name editing must be enabled in resources and not disabled in
                        // CommonInfo.
                        sortField = StockAppUtils.concatIf(activity.getResources().getBoolean(BoolResIds.IsOpenEditGroupName) & !CommonInfo.disableGroupNameEdit, groupSN, groupId_s.toString());
                        // A non-null plugin result replaces both the sort field and the serial
                        // number sent with the callback.
                        String temp = PluginRegistry.actionHandler.translate(sortField);
                        if (temp != null) {
                            sortField = temp;
                            groupSN = temp;
                        }


                        // The progress dialog shown above is dismissed in the callback's
                        // disconnect path. The success path here only hands off to
                        // customCountHandler.
                        PublishTelegram.getInstance().send("S",
                                QueryBuilder.getInstance().buildGroupUpdate(activity,
                                        CommonInfo.productId, groupsText,
                                        sortField, primaryDataSource.getItemData(activity, groupId, item.code)),
                                new GroupSaveCallback(groupSN, groupsText, item));

                    } else {


                        // Every other menu action is delegated, with the list state passed in so
                        // it can be changed in place.
                        StockAppUtils.handleItemAction(activity, groupId, text, position,
                                configBundle, customKeys, arguments, displayItems, functionHost, item, menuIcon);
                    }
                }

            });

            // This listener is also static and is replaced on every long click. In custom mode it
            // relabels the bottom tab "Custom" + index with its group and location.
            BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener() {

                @Override
                public void onStockSelected(String code, int index,
                                            STKItem stkItem, String group, String location) {

                    if (configBundle.getBoolean("Custom", false)) {
                        ((TextView) bottomLayout.findViewWithTag("Custom" + index)).
                                setText(groupNames.getString(columnNames[index]) +
                                        "(" + group + "/" + location + ")");
                    }
                }
            });

            return true;
        }

    }

    /**
     * Handles the server reply to a group update sent after a stock was deleted from a custom
     * group.
     */
    public class GroupSaveCallback implements Listener {

        private String groupKey;
        private String gsnCode;
        private STKItem item;

        public GroupSaveCallback(String groupSN, String groupsText, STKItem data) {
            this.groupKey = groupSN;
            this.gsnCode = groupsText;
            this.item = data;
        }

        @Override
        public void onMessage(TelegramResponse message) {
            // Any nonzero result or error code ends handling here. Nothing is cleared, and no
            // message is posted.
            if (message.resultCode != 0 || message.errorCode != 0) {
                return;
            }
            // The stock's position is looked up by code in itemPositions. If the code is absent,
            // getInt returns 0 and the first custom item is used.
            if (configBundle.getBoolean("Custom")) {
                STKItem item1 = (STKItem) arguments.getParcelable(
                        customKeys[itemPositions.getInt(item.code)]);
                // Clearing soundOn undoes what the update handler sets for flagged stocks.
                item1.soundOn = false;
                if (customListAdapter != null)
                    customListAdapter.setItem(itemPositions.getInt(item.code), item1);
            }
            // This removes the code that the update handler added to checkedStates, so a later
            // update registers it as newly seen.
            if (checkedStates != null)
                checkedStates.remove(((STKItem) arguments.getParcelable(customKeys[itemPositions.getInt(item.code)])).code);

            // The message carries the stock name, the group serial number and the current groupId
            // as an array. The server id goes in the bundle under "GSN", and what = 102 identifies
            // it to customCountHandler.
            String[] params = {item.name, groupKey, groupId};
            Message msg = new Message();
            msg.what = 102;
            msg.obj = params;
            Bundle bundle = new Bundle();
            bundle.putString("GSN", gsnCode);
            msg.setData(bundle);

            customCountHandler.sendMessage(msg);
        }

        @Override
        public void onDisconnect() {
            // On disconnect the progress dialog is dismissed and a timeout alert is shown. No
            // local change is rolled back.
            functionHost.dismissProgressDialog();
            DialogHelper.createAlert(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Holds one row's views. Update code checks several of these views' Integer tags against the
     * group index before restyling them.
     */
    private class ItemHolder {
        InOutBar inOutBar;

        TextView lowView;
        DratetoTextView changeView;
        FinanceTextView dataText;
        KBar kbar;
        ImageView chartIcon;
        ImageView alertIcon;
        ImageView bellIcon;
        TextView bgView;
        ImageView alarmIcon;
        LinearLayout rowLayout;
        MultipleOrientationSlidingDrawer drawer;
        TextView nameView;
        DratetoTextView priceView;
        TextView dealTimeView;
        TextView dealVolumeView;
        TextView changeView2;
        ImageView arrowIcon;
        View drawerHandle;
        ImageView content1Icon;
        ImageView content2Icon;
        ImageView content4Icon;
        ImageView content5Icon;
        ImageView bellIcon2;
    }

    private class AlertItemHolder {

        DratetoTextView nameView;
        DratetoTextView statusView;
        DratetoTextView dateView;
    }

}
