package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import app.customlist2.BaseCommonAddCustomView;
import app.dialog.DialogHelper;
import app.events.OnStockSelectedListener;
import app.events.OnValueChangedListener;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;

import java.util.ArrayList;

public class FinanceListManager extends BaseStockFragment {
    private final boolean debugFlag;

    private final int maxHeight;
    private final int codeFontFactor;

    private boolean dataChanged;
    private boolean dataPanelEnabled;
    private ArrayList<STKItem> displayItems;
    private FinanceSpeaker dataProvider;
    private Handler deleteHandler;
    private int alertCount;
    private int columnCount;
    private String[] codes;
    private String[] columnNames;
    private String[] customListIds;
    private String groupId;
    private String groupName;
    private Bundle savedState;
    private Bundle itemBundle;
    private Bundle configBundle3;
    private Bundle pushBundle;
    private NCData ncData;
    private LinearLayout customContainer;
    private ScrollerCompat refreshLayout;

    private class ItemViewHolder
    {
        ImageView contentIcon3;
        ImageView alertIconView;
        ImageView chartIcon;
        ImageView alertIcon2;
        ImageView badgeIconView;
        ImageView contentIcon4;
        ImageView limitIcon;
        FinanceTextViewSimple financeText;
        MultipleOrientationSlidingDrawer sideDrawer;
        DiagramSmallNC diagramSmall;
        View divider;
        DratetoTextView changeText;
        DratetoTextView amountText;
        DratetoTextView priceText;
        TextView background;
        TextView description;
        ImageView alertIcon;
        ImageView downIcon;
        ImageView downArrowView;
        DratetoTextView closeView;
        InOutBar inOutBar;
        TextView delayBubble;
        KBar kBar;
        LinearLayout rowLayout;
        RelativeLayout contentLayout;
        TextView errorText;
    }

    private class AlertRowHolder
    {
        DratetoTextView statusText;
        DratetoTextView nameText;
        DratetoTextView changeText;
    }

    private class CustomGroupMenuAdapter extends BaseExpandableListAdapter
    {
        @Override
        public Object getChild(int arg0, int arg1)
        {
            // Child text is looked up by child position alone; because getChildrenCount is fixed
            // at 5, customListIds must hold at least five entries.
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
            // A recycled row already has its colour, size and 48dp height, so only the text is set
            // again.
            if (arg3 == null)
            {
                arg3 = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, arg4, false);
                ((TextView) arg3.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) arg3.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                arg3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) DisplayUtil.toPixels(activity, 48)));
            }
            ((TextView) arg3.findViewWithTag("Text")).setText((String) getChild(arg0, arg1));
            return arg3;
        }

        @Override
        public int getChildrenCount(int arg0)
        {
            // Every expansion shows five children, whatever the length of customListIds.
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
                arg2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) DisplayUtil.toPixels(activity, 48)));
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
            // The local list and push state are updated only when both the transport status and
            // the server error code are zero; any other reply leaves them untouched and posts no
            // message, so the progress dialog stays up.
            if (response.statusCode == 0 && response.errorCode == 0)
            {
                if (configBundle.getBoolean("Custom"))
                {
                    // The saved stock code indexes the position map, and that position indexes
                    // codes to fetch the parcelled item; a code missing from the map reads as
                    // position 0 and so resolves to the first item.
                    STKItem item1 = (STKItem) itemBundle.getParcelable(codes[configBundle3.getInt(stockItem.code)]);
                    item1.soundOn = false;
                    if (dataProvider != null)
                        dataProvider.updateItem(configBundle3.getInt(stockItem.code), item1);
                }
                // The push entry is keyed by the code of the item found through the position map,
                // which matches stockItem.code only while that map and codes stay in step.
                if (pushBundle != null)
                    pushBundle.remove(((STKItem) itemBundle.getParcelable(codes[configBundle3.getInt(stockItem.code)])).code);
                // The handler receives what=102 with {stock name, group name as sent, group id} in
                // obj, and the request key under "GSN" so it can pair the reply with the request
                // that sent it.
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
            // Only the exact value "N" turns the popup off; a missing or empty property keeps the
            // long-press menu on. The listener returns true either way, so the long press is
            // always consumed.
            if (!stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
            {
                PopupHelper.showStockLongPressMenu(activity, stockItem, functionHost, configBundle);
                // The item listener and the add-custom listener are set statically after the menu
                // is shown, so each long press replaces the callbacks left by the previous one.
                PopupHelper.setItemClickListener(new OnValueChangedListener()
                {
                    @Override
                    public void onValueChanged(String value, int index)
                    {
                        if (value.equals("CUSTOM_DELETE"))
                        {
                            // Remove the stock from the group and send the updated group to the server
                            String[] stockCodes = primaryDataSource.getGroupStockCodes(activity, groupId);
                            StringBuilder content = new StringBuilder("");
                            for (String code : stockCodes)
                            {
                                if (!code.equals(stockItem.code))
                                    content.append(code).append(",");
                            }
                            // The reduced list is saved locally before the request goes out, so
                            // the local group has already changed even if the server call later
                            // fails or times out.
                            String currentGroupName = primaryDataSource.saveGroupStockCodes(activity, groupId, content.toString());
                            functionHost.showProgressDialog();
                            // The request key comes from the current time shifted by the server
                            // time difference, so it follows the server clock rather than the
                            // device clock; the callback gets this same key.
                            groupKey = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
                            StringBuilder columnNameString = new StringBuilder();
                            if (primaryDataSource.hasColumnConfig(activity))
                            {
                                // Each configured column name is written back with a trailing "@",
                                // so "A@B" is sent as "A@B@"; without a column config an empty
                                // column part is passed on.
                                columnNames = primaryDataSource.getColumnConfig(activity).getColumnNames(false).split("@");
                                for (String column : columnNames)
                                    columnNameString.append(column).append("@");
                            }
                            else
                            {
                                columnNameString.append("");
                            }
                            groupName = StockAppUtils.concatIf(
                                    activity.getResources().getBoolean(BoolResIds.IsOpenEditGroupName) & !CommonInfo.showVolumeLine,
                                    currentGroupName,
                                    columnNameString.toString());
                            // A non-null result from the plugin replaces both the name sent to the
                            // server and the name handed to the callback, so the later message
                            // carries the same name that was sent.
                            String item1 = PluginRegistry.actionHandler.translate(groupName);
                            if (item1 != null)
                            {
                                groupName = item1;
                                currentGroupName = item1;
                            }
                            // The callback is created on the outer fragment so it can reach the
                            // fragment's bundles and handler when the reply comes.
                            PublishTelegram.getInstance()
                                    .sendStockQuery(
                                            "S",
                                            QueryBuilder.getInstance()
                                                    .buildSetGroupStocks(
                                                            getOuter().activity,
                                                            CommonInfo.appVersion,
                                                            groupKey,
                                                            groupName,
                                                            primaryDataSource.getGroupStockData(activity, groupId, stockItem.code)),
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
                BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener()
                {
                    @Override
                    public void onStockSelected(String code, int index, STKItem item, String stockId, String page)
                    {
                        // Only custom lists relabel the row tagged "Custom"+index, which shows its
                        // saved title together with the stock id and page, for example
                        // "Title(3/2)".
                        if (configBundle.getBoolean("Custom", false))
                            ((TextView) customContainer.findViewWithTag("Custom" + index)).setText(savedState
                                    .getString(customListIds[index]) + "(" + stockId + "/" + page + ")");
                    }
                });
                return true;
            }
            return true;
        }

        final FinanceListManager getOuter()
        {
            return FinanceListManager.this;
        }
    }

    private class StockListAdapter extends BaseExpandableListAdapter
    {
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
}
