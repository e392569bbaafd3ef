/*
 * Shows the user's alert subscriptions as an expandable list with one group per stock and one row
 * per alert, and keeps one on/off subscription switch. When the activity is created,
 * sendQueryAlert runs only if no result is held yet. queryCallback parses the reply into
 * alertData, and MSG_LOAD_DATA then expands the groups, sets the switch and refreshes the adapter.
 * Tapping a row zeroes that entry's funcParam, sends the group's list, and the row is removed only
 * once deleteCallback reports success. The back button or key sends the switch state only if it
 * changed since loading; otherwise it pops the fragment straight away.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.NetLog;
import app.net.NetworkManager;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ColumnInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FunctionIds;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.util.ArrayList;

/**
 * Subclasses implement createContentView, which runs before the rest of onCreateView and must
 * assign actionBarView, titleBarTitle and backButton, because onCreateView uses all three right
 * after it returns.
 */
public abstract class BaseSubscriptionPrefectureAlertFragment extends BaseStockFragment {
    private final String logTag = "BaseSubscriptionPrefectureAlert";

    private RelativeLayout alertContainer;
    private TextView titleTextView;
    private SwitchButton switchButton;
    private ExpandableListView expandableListView;

    private final boolean showSwitch = true;
    /**
     * switchChecked follows the switch as the user moves it, and initialSwitchChecked holds the
     * value last loaded from the server. Both back paths compare the two to decide whether a
     * status update must be sent before leaving.
     */
    private boolean switchChecked = false;
    private boolean initialSwitchChecked = false;

    /**
     * Message codes for handler; the network callbacks post these so list and switch changes run
     * on the handler's thread.
     */
    private final int MSG_LOAD_DATA = 0;
    private final int MSG_DELETE_DONE = 1;

    /**
     * Parsed query result, where rows is a list of groups and each group is a list of FunctionIds
     * entries. The adapter, the handler and the row click listener all read and change it in
     * place.
     */
    private ColumnInfo alertData;
    /**
     * These three describe the single delete in flight. The tag has the form
     * "group_child_contentLayout", the item is the tapped entry, and the param is its funcParam
     * before it was set to "0", so a failed delete can restore it.
     */
    private String pendingDeleteTag;
    private FunctionIds pendingDeleteItem;
    private String pendingDeleteParam;
    private PrefectureAlertAdapter alertAdapter;
    /**
     * One Bundle per group, mapping each entry's funcName to a flag; MSG_LOAD_DATA sets the flags
     * to true and a row tap sets its flag to false.
     */
    private ArrayList<Bundle> expandedBundles;
    /**
     * functionNames maps an entry's funcName to the title shown on its row, and stockNames maps
     * funcId to the stock name shown in group headers.
     */
    private Bundle functionNames;
    private Bundle stockNames;

    protected abstract void createContentView(final LayoutInflater inflater, final ViewGroup container);
    protected View actionBarView;
    protected View contentView;
    protected View titleBarTitle;
    protected View backButton;
    protected View headerView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under these keys so that onCreate can restore them instead of rebuilding them
        // from properties and configBundle.
        outState.putBundle("functionNames", functionNames);
        outState.putBundle("stkNames", stockNames);
    }

    @Override
    protected void onDataReceived(Record record) {
        // An empty record triggers a fresh alert query; otherwise the only effect is hiding the
        // progress indicator.
        if (record.count == 0) {
            sendQueryAlert();
        } else {
            functionHost.dismissProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queries at most once per held result: the query is skipped when alertData is already set
        // or when the "S" connection is down.
        if (alertData == null && NetworkManager.getInstance().isConnected("S")) {
            sendQueryAlert();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the property is read as a comma list of code_name pairs. For example,
        // "A_Alpha,B_Beta" maps A to Alpha and B to Beta. A pair without an underscore makes t[1]
        // throw, and any text after a second underscore is dropped.
        if (savedInstanceState == null) {
            String[] functionNameArray = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_FUNCTION_NAME").split(",");
            int functionNameArraySize = functionNameArray.length;
            functionNames = new Bundle();
            for(int i = 0; i < functionNameArraySize; i++) {
                String[] t = functionNameArray[i].split("_");
                functionNames.putString(t[0], t[1]);
            }

            if (stockNames == null) {
                stockNames = new Bundle();
            }
            // Stock names come from the "stkNames" bundle in configBundle.
            stockNames = configBundle.getBundle("stkNames");
        } else {
            functionNames = savedInstanceState.getBundle("functionNames");
            stockNames = savedInstanceState.getBundle("stkNames");
        }

        // Both are reset on every creation; the real switch state only arrives with the query
        // result.
        expandedBundles = new ArrayList<>();
        switchChecked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        createContentView(inflater, container);

        // With stockIndex 3 the title is set through the plain TextView API, otherwise through
        // DratetoTextView. In that second case titleBarTitle must really be a DratetoTextView, or
        // the cast throws.
        if (CommonInfo.stockIndex == 3) {
            ((TextView) titleBarTitle).setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryText));
            ((TextView) titleBarTitle).setText(layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        } else {
            ((DratetoTextView) titleBarTitle).setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryText));
            ((DratetoTextView) titleBarTitle).setText(layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A changed switch is sent first, and the fragment pops only when
                // newStatusCallback sees success, so a failed update keeps the screen open.
                if (switchChecked != initialSwitchChecked) {
                    sendNewProductStatus();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Puts actionBarView into the action bar as its custom view.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        // contentView is replaced here by the alert layout, and this layout is what the method
        // returns.
        contentView = inflater.inflate(LayoutIds.fragment_subscription_prefecture_alert, null);
        contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.background));

        alertContainer = contentView.findViewById(ViewIds.title_layout);

        titleTextView = contentView.findViewById(ViewIds.title);
        DisplayUtil.setStyledText(titleTextView,
                layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_CONTENT_TITLE"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.dpToPx(activity, 18), SkinUtility.getSkinColor(ThemeColor.primaryText));

        switchButton = contentView.findViewById(ViewIds.switch_btn);
        // Starts off until MSG_LOAD_DATA applies the server value.
        switchButton.switchOff();
        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Only records the position; nothing is sent until the user leaves by the back
                // button or key.
                switchChecked = isChecked;
            }
        });

        expandableListView = contentView.findViewById(ViewIds.expandable_listview);
        // Group clicks are consumed by returning true and the indicator is hidden, so groups stay
        // as MSG_LOAD_DATA expanded them and cannot be collapsed by tapping.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        alertAdapter = new PrefectureAlertAdapter();
        expandableListView.setAdapter(alertAdapter);
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        functionHost.dismissProgress();
        // Drops queued MSG_LOAD_DATA and MSG_DELETE_DONE messages, so a result already posted when
        // the pause happens is not applied to the views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies the network results to the views and the shared alertData, in the order the
     * callbacks posted them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Groups are expanded only when type is positive; one Bundle is made and added
                    // per group, so expandedBundles indexes line up with group positions.
                    expandedBundles.clear();
                    // The container is shown and groups are expanded only when the result's type
                    // is positive.
                    if (alertData != null && alertData.type > 0) {
                        alertContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < alertData.rows.size(); i++) {
                            expandableListView.expandGroup(i);

                            Bundle bundle = new Bundle();
                            for (int j = 0; j < alertData.rows.get(i).size(); j++) {
                                bundle.putBoolean(alertData.rows.get(i).get(j).funcName, true);
                            }
                            expandedBundles.add(bundle);
                        }
                    }

                    // The server's enabled flag sets both the current and the initial state, so
                    // right after a load the back paths see no change.
                    if (alertData.enabled) {
                        switchChecked = true;
                        initialSwitchChecked = true;
                    } else {
                        switchChecked = false;
                        initialSwitchChecked = false;
                    }

                    if (switchChecked) {
                        switchButton.switchOn();
                    } else {
                        switchButton.switchOff();
                    }
                    alertAdapter.notifyDataSetChanged();
                    return true;
                case MSG_DELETE_DONE:
                    // The tag is split on "_"; for example, "1_0_contentLayout" gives group 1 and
                    // child 0.
                    int groupIndex = Integer.parseInt(pendingDeleteTag.split("_")[0]);
                    int childIndex = Integer.parseInt(pendingDeleteTag.split("_")[1]);

                    // Removes the child, and removes its group too once the group is empty, so
                    // getGroupView never calls get(0) on an empty group.
                    alertData.rows.get(groupIndex).remove(childIndex);
                    if (alertData.rows.get(groupIndex).size() == 0) {
                        alertData.rows.remove(groupIndex);
                    }

                    // The toast appears only when the last group is gone; the adapter is refreshed
                    // either way.
                    if (alertData.rows.size() == 0) {
                        ToastUtil.show(activity, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE_NO_DATA"));
                    }
                    alertAdapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    private Listener deleteCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgress();
            // On a successful response the reply text decides. Text containing "200" posts
            // MSG_DELETE_DONE; otherwise the zeroed funcParam is put back. Either way the toast
            // shows the part after "=" in the second comma field, so "a=1,msg=Done" shows "Done".
            if (response.isSuccess()) {
                NetLog.log(logTag + " deleteAlert callback content = " + new String(response.content));
                String content = new String(response.content);
                if (content.contains("200")) {
                    handler.sendEmptyMessage(MSG_DELETE_DONE);
                } else {
                    restorePendingDelete();
                }
                ToastUtil.show(activity, content.split(",")[1].split("=")[1]);
            } else {
                // A failed response also restores the entry's funcParam, so the row keeps its
                // previous value.
                restorePendingDelete();
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
            // A disconnect closes the screen without restoring the pending entry.
            getFragmentManager().popBackStack();
        }
    };

    private Listener newStatusCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgress();
            // Success here needs both errorCode and resultCode to be zero. The screen pops only
            // when the text contains "200", so with any other reply the user stays and can try
            // again.
            if (response.errorCode == 0 && response.resultCode == 0) {
                NetLog.log(logTag + " getNewProductStatus callback content=" + new String(response.content));
                String content = new String(response.content);
                ToastUtil.show(activity, content.split(",")[1].split("=")[1]);
                if (content.contains("200")) {
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
            getFragmentManager().popBackStack();
        }
    };

    private Listener queryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgress();
            if (response.errorCode == 0 && response.resultCode == 0) {
                NetLog.log(logTag + " queryTW callback content = " + new String(response.content));
                if (alertData == null) {
                    alertData = new ColumnInfo();
                }
                // The parsed result replaces alertData entirely, so older rows are dropped.
                alertData = ParserTelegram.parseColumnInfo(new String(response.content));
                // Loads the list when id is "200" and rows is null or non-empty. Any empty rows
                // list, even with id "200", shows the no-data toast. Anything else shows
                // alertData.name as the message.
                if (alertData.id.equals("200") && (alertData.rows == null || alertData.rows.size() != 0)) {
                    handler.sendEmptyMessage(MSG_LOAD_DATA);
                } else if (alertData.rows != null && alertData.rows.size() == 0) {
                    ToastUtil.show(activity, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_NO_DATA"));
                } else {
                    ToastUtil.show(activity, alertData.name);
                }
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            // Unlike the other two callbacks, a disconnect during the query leaves the screen
            // open.
            functionHost.dismissProgress();
        }
    };

    /**
     * Puts back the funcParam that was saved before the delete was sent, undoing the "0" written
     * in the row click.
     */
    private void restorePendingDelete() {
        if (pendingDeleteItem != null) {
            pendingDeleteItem.funcParam = pendingDeleteParam;
        }
    }

    /**
     * Sends the stock id together with the whole group's list, in which the tapped entry's
     * funcParam is already "0"; the reply goes to deleteCallback.
     */
    private void sendDeleteAlert(String stockId, ArrayList<FunctionIds> t) {
        functionHost.showLoading();
        PublishTelegram publish = PublishTelegram.getInstance();
        NetLog.log(logTag + " sendDeleteAlertTelegram=" + QueryBuilder.getInstance().buildPushApplyList(stockId, t));
        handleResultCode(publish.sendStockQuery("S", QueryBuilder.getInstance().buildPushApplyList(stockId, t), deleteCallback));
    }

    /**
     * Requests the alert list; the reply is handled by queryCallback.
     */
    private void sendQueryAlert() {
        functionHost.showLoading();
        PublishTelegram publish = PublishTelegram.getInstance();
        NetLog.log(logTag + " sendTelegram prefecture alert=" + QueryBuilder.getInstance().buildPushAlertGet());
        handleResultCode(publish.sendStockQuery("S", QueryBuilder.getInstance().buildPushAlertGet(), queryCallback));
    }

    /**
     * Builds a one-entry list with funcName "34", whose funcParam is "2147483647" when the switch
     * is on and "0" when it is off. The list is sent with an empty stock id through the same
     * buildPushApplyList path used for deletes.
     */
    private void sendNewProductStatus() {
        functionHost.showLoading();
        ArrayList<FunctionIds> mArrayList = new ArrayList();
        FunctionIds mFunctionIds = new FunctionIds();
        mFunctionIds.funcName = "34";
        mFunctionIds.funcUrl = "";
        mFunctionIds.funcType = "";
        if (switchChecked) {
            mFunctionIds.funcParam = "2147483647";
        } else {
            mFunctionIds.funcParam = "0";
        }
        mArrayList.add(mFunctionIds);
        PublishTelegram publish = PublishTelegram.getInstance();
        handleResultCode(publish.sendStockQuery("S", QueryBuilder.getInstance().buildPushApplyList("", mArrayList), newStatusCallback));
    }

    /**
     * Reads alertData live, with groups as rows and children as the entries in each row, so every
     * change to it needs notifyDataSetChanged.
     */
    private class PrefectureAlertAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            if (alertData == null || alertData.rows == null) {
                return 0;
            }
            // A single empty group counts as no groups.
            if (alertData.rows.size() == 1 && alertData.rows.get(0).size() == 0) {
                return 0;
            }
            return alertData.rows.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (alertData == null || alertData.rows == null) {
                return 0;
            }
            return alertData.rows.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Positions serve as both the items and the ids; with hasStableIds false the list does
            // not rely on them staying the same across changes.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView through GroupViewHolder. The header shows a fixed subtitle and the
         * stock name that stockNames gives for the first child's funcId, each capped at half the
         * screen width.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            GroupViewHolder holder;
            if (view == null) {
                holder = new GroupViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.item_subscription_prefecture_detail_group_item, parent, false);
                view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.groupBackground));

                holder.subTitleView = view.findViewById(ViewIds.sub_title);
                holder.subTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryText));

                holder.nameView = view.findViewById(ViewIds.name);
                holder.nameView.setTextColor(SkinUtility.getSkinColor(ThemeColor.nameText));

                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            // Clears the text first because a recycled view still carries the previous group's
            // text.
            holder.subTitleView.setText("");
            holder.nameView.setText("");

            DisplayUtil.setPlainText(holder.subTitleView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_SUBTITLE"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.dpToPx(activity, 16));
            DisplayUtil.setPlainText(holder.nameView, stockNames.getString(alertData.rows.get(groupPosition).get(0).funcId), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.dpToPx(activity, 16));

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemViewHolder holder;
            if (view == null) {
                holder = new ItemViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.item_subscription_prefecture_detail, parent, false);

                view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.itemBackground));

                holder.headLayout = view.findViewById(ViewIds.head);
                holder.headLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

                holder.titleOneView = view.findViewById(ViewIds.title_one);
                holder.deleteView = view.findViewById(ViewIds.delete);

                holder.contentLayout = view.findViewById(ViewIds.content_layout);
                holder.contentLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);

                holder.titleView = view.findViewById(ViewIds.title);
                holder.contentView = view.findViewById(ViewIds.content);
                holder.alertIcon = view.findViewById(ViewIds.alert);

                holder.alertIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 20);
                holder.alertIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 24);
                holder.alertIcon.setImageResource(DrawableRes.func_del);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            // Tags are reset on every bind so that a recycled row reports its current position
            // when clicked.
            holder.alertIcon.setTag(groupPosition + "_" + childPosition);
            holder.contentLayout.setTag(groupPosition + "_" + childPosition + "_contentLayout");

            /* clearData */
            holder.headLayout.setVisibility(View.GONE);
            holder.titleView.setText("");
            holder.contentView.setText("");
            // The section header shows only above the first child of each group.
            if (childPosition == 0) {
                holder.headLayout.setVisibility(View.VISIBLE);
            } else {
                holder.headLayout.setVisibility(View.GONE);
            }

            DisplayUtil.setStyledText(holder.titleOneView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE_ONE"), (int)(DisplayUtil.getScreenWidth(activity) / 2F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.secondaryText));
            DisplayUtil.setStyledText(holder.deleteView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE"), (int)(DisplayUtil.getScreenWidth(activity) / 2F), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.secondaryText));
            DisplayUtil.setStyledText(holder.titleView, functionNames.getString(alertData.rows.get(groupPosition).get(childPosition).funcName), (int)(DisplayUtil.getScreenWidth(activity) / 2F), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.secondaryText));
            // funcUrl is shown with "-" replaced by "/", so "a-b" becomes "a/b".
            DisplayUtil.setStyledText(holder.contentView, alertData.rows.get(groupPosition).get(childPosition).funcUrl.replace("-", "/"), (int)(DisplayUtil.getScreenWidth(activity) / 2F), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            // Tapping anywhere on the row starts its delete: the tag is recorded, the flag is
            // cleared, funcParam is saved and set to "0", and the group is sent. The row itself
            // disappears only on MSG_DELETE_DONE.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read from the alert icon inside the tapped row and gets
                    // "_contentLayout" appended, giving the form that MSG_DELETE_DONE splits.
                    pendingDeleteTag = v.findViewById(ViewIds.alert).getTag().toString() + "_contentLayout";
                    expandedBundles.get(groupPosition).putBoolean(alertData.rows.get(groupPosition).get(childPosition).funcName, false);
                    pendingDeleteItem = alertData.rows.get(groupPosition).get(childPosition);
                    pendingDeleteParam = pendingDeleteItem.funcParam;
                    alertData.rows.get(groupPosition).get(childPosition).funcParam = "0";
                    sendDeleteAlert(alertData.rows.get(groupPosition).get(childPosition).funcId, alertData.rows.get(groupPosition));
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps are handled by the click listener set on each row
            // view.
            return false;
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById calls.
     */
    private class ItemViewHolder {
        TextView titleOneView;
        TextView deleteView;
        TextView titleView;
        TextView contentView;
        LinearLayout headLayout;
        LinearLayout contentLayout;
        ImageView alertIcon;
    }

    private class GroupViewHolder {
        TextView subTitleView;
        TextView nameView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back button and is consumed by returning true;
        // other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (switchChecked != initialSwitchChecked) {
                    sendNewProductStatus();
                } else {
                    getFragmentManager().popBackStack();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
