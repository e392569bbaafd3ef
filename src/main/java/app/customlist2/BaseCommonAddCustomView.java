/*
 * Builds a popup that lists the custom stock lists one stock can be added to, and sends the add
 * request to the server when a row is tapped. The constructor picks a list type from the stock and
 * the config, loads that type's list codes (narrowed by a cloud-sync activity if it returns any),
 * then inflates the popup while calling the subclass hooks initConfig, setupHeader and
 * setupListView. Each row shows a list's current count against its capacity. Full rows swallow
 * touches; other rows validate the stock and send a set-group query whose OrderCallback posts a
 * message to the handler. The handler saves the group locally, mirrors it to the phone database,
 * refreshes the rows unless cloud sync handles the edit, and notifies the static listener and the
 * plugin host.
 */
package app.customlist2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import app.events.OnStockSelectedListener;
import app.navigation.FunctionRouter;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.plugin.PluginRegistry;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.crashreport.CrashLogWriter;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Subclasses supply the title, backgrounds, text colors and layout mode, and can restyle the
 * header and list. The View itself draws nothing; the visible UI is popupView.
 */
public abstract class BaseCommonAddCustomView extends View {
    private final String TAG = "BaseCommonAddCustomView";
    /**
     * Passed as the argument to getGroupName when the existing group names are read for an
     * editable group.
     */
    private final boolean D = false;

    protected Activity activity;
    protected IFunction function;
    protected STKItem stockItem;
    protected EnumSet.CustomListType listType;
    /**
     * Codes of the lists shown as rows; row i stands for codes.get(i) and is labelled with
     * displayNames.get(i).
     */
    protected ArrayList<String> codes;
    /**
     * Read by the adapter at the same position as codes, so it must hold at least as many entries
     * as codes before any rows are drawn.
     */
    protected ArrayList<String> displayNames;

    protected CustomStockStore controller;
    protected CustomListService finance;

    protected Properties configProps;
    protected Properties labelProps;

    protected Button backButton;
    protected Button extraButtonA;
    protected Button extraButtonB;
    private ListView listView;
    private DratetoTextView headText;
    private ItemAdapter adapter;
    /**
     * Set to the tapped row's position before any checks run; the handler's case 1 reads it.
     */
    private int selectedIndex = 0;
    private String groupName = "";
    /**
     * Holds the "@"-separated parts of the current group name, read only when the group is
     * editable.
     */
    private String[] selectedParts;
    /**
     * Request id for the latest set-group query; each OrderCallback copies it when it is created.
     */
    private String gsn;
    protected View popupView;
    protected Bundle extras;

    public BaseCommonAddCustomView(Activity activity, IFunction function, Bundle extras, STKItem stockItem) {
        // The Context constructor runs first and fills controller and finance if the activity
        // implements IFunction; the null checks below then fall back to the passed function.
        this(activity);

        this.activity = activity;
        this.function = function;
        this.extras = extras;
        this.stockItem = stockItem;

        if (this.controller == null) {
            this.controller = function.getModel();
        }
        if (this.finance == null) {
            this.finance = function.getPresenter();
        }

        Properties config = AppConfigHelper.getConfig(activity);
        // True unless ADD_FUTURES_AND_OPTION is set to something other than "Y"; an absent key
        // counts as "Y".
        boolean supportetfutures = config.getProperty("ADD_FUTURES_AND_OPTION", "Y").equals("Y");

        // An overseas item goes to the OSF list type only when CUSTOM_LIST_OSF_A_CODE is set.
        // Taiwan futures or options go to DRATETO when ADD_FUTURES_AND_OPTION is not "Y".
        // Everything else, including futures when the flag is absent and defaults to "Y", uses
        // DRATETO_SECURITIES.
        if (STKItem.isOverseasItem(stockItem) && !TextUtils.isEmpty(AppConfigHelper.getConfig(activity).getProperty("CUSTOM_LIST_OSF_A_CODE", null))) {
            this.listType = EnumSet.CustomListType.OSF;
        } else if (!supportetfutures && (STKItem.isTWFutures(stockItem) || STKItem.isTWOption(stockItem))) {
            this.listType = EnumSet.CustomListType.DRATETO;
        } else {
            this.listType = EnumSet.CustomListType.DRATETO_SECURITIES;
        }

        this.codes = this.finance.getListNames(activity, this.listType);
        // A cloud-sync activity can narrow the candidate lists for this stock. An empty or null
        // result keeps the full list, and clone gives this view its own ArrayList.
        if (activity instanceof CloudSyncOperations) {
            CloudSyncOperations cloudSync = (CloudSyncOperations) activity;
            ArrayList<String> filteredcodes = cloudSync.filterItems(this.codes, stockItem);
            if (filteredcodes != null && filteredcodes.size() > 0) {
                this.codes = (ArrayList<String>) filteredcodes.clone();
            }
        }

        // Order matters: initViews reads labelProps for the BACK label, so loadProperties must run
        // before it, and initConfig runs before configProps is loaded here.
        this.initConfig();
        this.loadProperties();
        this.initViews();
    }

    public BaseCommonAddCustomView(Context context) {
        super(context);

        if (context instanceof IFunction) {
            IFunction _function = (IFunction) context;
            this.controller = _function.getModel();
            this.finance = _function.getPresenter();
        }
    }

    private void loadProperties() {
        this.configProps = AppConfigHelper.getConfig(activity);
        this.labelProps = AppConfigHelper.getMessages(activity);
    }

    private void initViews() {
        // Inflated with no parent, so the caller decides where popupView is shown.
        this.popupView = activity.getLayoutInflater().inflate(LayoutRes.popupwindow_common_add_custom_view, null);
        this.popupView.setBackgroundResource(this.getPopupBackground());

        this.headText = (DratetoTextView) this.popupView.findViewById(ViewIds.head_text);
        this.headText.setText(this.getTitle());
        this.headText.setTextSize(DisplayUtil.dpToPx(activity, 18));
        this.headText.setGravity(Gravity.CENTER);
        this.headText.setTextColor(SkinUtility.getColor(ThemeColors.headerTextColor));
        this.headText.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 48);
        this.headText.invalidate();
        this.backButton = (Button) this.popupView.findViewById(ViewIds.head_back_button);
        this.backButton.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 40);
        this.backButton.setBackgroundResource(this.getBackButtonBackground());

        // Fits the BACK label into a quarter of the screen width, with 14 dp as the size argument
        // and the header text color.
        DisplayUtil.setFitText(backButton, this.labelProps.getProperty("BACK"),
                (int) DisplayUtil.getScreenWidth(this.activity) / 4, DisplayUtil.dpToPx(this.activity, 14),
                SkinUtility.getColor(ThemeColors.headerTextColor));

        //allow sub fragments to modify the views
        this.setupHeader();

        // setupListView runs before the adapter, background and divider are set, so those settings
        // override any the subclass makes to them.
        this.listView = (ListView) this.popupView.findViewById(ViewIds.listview);
        this.setupListView();

        this.adapter = new ItemAdapter();

        this.listView.setBackgroundResource(this.getListBackground());
        this.listView.setDividerHeight(1);
        // Zero is a fully transparent color, so the list background shows through while scrolling.
        this.listView.setDrawingCacheBackgroundColor(0);
        this.listView.setAdapter(this.adapter);
    }

    protected abstract void initConfig();

    protected abstract void setupHeader();

    /**
     * Returns a visibility constant. View.VISIBLE shows the count button and a plain name; any
     * other value hides the button and puts the count into the label, as in "Tech(12/50)".
     */
    protected abstract int getLayoutMode();

    protected abstract int getBackButtonBackground();

    protected abstract int getPopupBackground();

    protected abstract int getItemBackground();

    protected abstract void setupListView();

    protected abstract String getTitle();

    protected abstract int getListBackground();

    protected abstract int getTextColor();

    protected abstract int getDisabledTextColor();

    /**
     * Static, so one listener serves every instance and each call to setOnAddCustomListener
     * replaces the last.
     */
    private static OnStockSelectedListener customListener;

    public static void setOnAddCustomListener(OnStockSelectedListener listener) {
        customListener = listener;
    }

    /**
     * Created without a Looper, so it runs on the thread that built the view; OrderCallback posts
     * here so the local save and UI refresh happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Built by OrderCallback as {stock name, group line, list code}.
            String[] str = (String[]) msg.obj;

            switch (msg.what) {
                // Sent by OrderCallback after the server accepts the set-group query.
                case 0:
                    // The GSN comes from the message bundle, so the id of the request that
                    // succeeded is saved, not the latest gsn field.
                    controller.saveGroup(activity, msg.getData().getString("GSN"), str[1], null);
                    StockAppUtils.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), str[1]);
                    try {
                        // Fills the message with the stock name and the list's display name. Any
                        // exception, such as a missing message property, is caught so the save and
                        // notifications below still run.
                        ToastUtil.show(activity, String.format(labelProps.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), str[0], finance.getListName(activity, str[2])));
                    } catch (Exception e) {
                    }

                    if (customListener != null) {
                        // Reports against the list the stock was added to, carried in str[2].
                        int financeListSize = finance.getListCount(str[2]);
                        // indexOf gives -1 if the list code is no longer among codes. Both counts
                        // are passed as strings.
                        customListener.onStockSelected(str[2], codes.indexOf(str[2]), stockItem,
                                String.valueOf(controller.countGroupStocks(str[2])), Integer.toString(financeListSize));
                    }

                    // When showCrosshair is set, the cached list-name entry keyed by app version
                    // and token is deleted and the list is removed from finance, so both are
                    // rebuilt on the next read.
                    if (CommonInfo.showCrosshair) {
                        SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                        finance.removeList(activity, str[2]);
                    }
                    // Rows refresh here unless the activity is a cloud-sync one and its
                    // performAction returns true for the edit.
                    if (!(activity instanceof CloudSyncOperations) ||
                            !((CloudSyncOperations) activity).performAction(str[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            })) {
                        adapter.notifyDataSetChanged();
                    }

                    if (PluginRegistry.actionHandler != null) {
                        PluginRegistry.actionHandler.notifyHost(str[2], finance.getListName(activity, str[2]));
                    }
                    break;
                // Does the same local save as case 0 but reports against the last tapped row,
                // codes.get(selectedIndex), with no toast and no listener call.
                case 1:
                    controller.saveGroup(activity, msg.getData().getString("GSN"), str[1], null);
                    StockAppUtils.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), str[1]);

                    if (CommonInfo.showCrosshair) {
                        SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                        finance.removeList(activity, codes.get(selectedIndex));
                    }
                    if (!(activity instanceof CloudSyncOperations) ||
                            !((CloudSyncOperations) activity).performAction(str[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            })) {
                        adapter.notifyDataSetChanged();
                    }

                    PluginRegistry.actionHandler.notifyHost(codes.get(selectedIndex), finance.getListName(activity, codes.get(selectedIndex)));
                    break;
            }
        }
    };

    private class ItemAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            // A null codes list shows no rows.
            return (codes != null) ? codes.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return displayNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_add_custom, viewGroup, false);
                view.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
                view.setBackgroundResource(getItemBackground());
                view.setContentDescription("PopupwindowList" + position);

                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(ViewIds.text);
                // With the count button visible, the label keeps its size and is centered
                // vertically; otherwise it spans the row with a 10 dp left margin.
                if (getLayoutMode() == View.VISIBLE) {
                    holder.label.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = DisplayUtil.dpToPx(activity, 10);
                    holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                holder.countButton = (Button) view.findViewById(ViewIds.count);
                holder.countButton.setBackgroundResource(DrawableRes.phone_alarm_n);
                holder.countButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 56);
                holder.countButton.setVisibility(getLayoutMode());
                // Not focusable or clickable, so taps on the count button reach the row's
                // listeners.
                holder.countButton.setFocusable(false);
                holder.countButton.setClickable(false);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Recycled rows are cleared and given the normal background before they are filled for
            // the new position.
            holder.label.setText("");
            holder.countButton.setText("");
            holder.countButton.setBackgroundResource(DrawableRes.phone_alarm_n);
            // A touch listener that returns false undoes the swallowing listener a recycled full
            // row may still carry, so the row can be tapped again.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // The count is fitted into a fifth of the screen width, with 16 dp as the size
            // argument.
            DisplayUtil.setFitText(holder.countButton, String.valueOf(getCountAt(position)),
                    (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16), getTextColor());

            // Capacity of the list at this row, compared with its current stock count below.
            final int financeListSize = finance.getListCount(codes.get(position));

            // A row is full when count reaches capacity: 50 stocks in a list of 50 gives the
            // disabled look and no click listener.
            if (getCountAt(position) >= financeListSize) {
                if (getLayoutMode() == View.VISIBLE) {
                    holder.countButton.setBackgroundResource(DrawableRes.phone_alarm_d);
                    DisplayUtil.setFitText(holder.label, displayNames.get(position),
                            (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5f),
                            DisplayUtil.dpToPx(activity, 20), getDisabledTextColor());
                } else {
                    // Shows the name with "(count/capacity)", for example "Tech(50/50)".
                    String displayString = displayNames.get(position) + "(" + getCountAt(position) + "/" + financeListSize + ")";
                    DisplayUtil.setFitText(holder.label, displayString,
                            (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5f),
                            DisplayUtil.dpToPx(activity, 20), getDisabledTextColor());
                }

                // a full list swallows all touches
                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                if (getLayoutMode() == View.VISIBLE) {
                    holder.countButton.setBackgroundResource(DrawableRes.phone_alarm_n);
                    DisplayUtil.setFitText(holder.label, displayNames.get(position),
                            (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5f),
                            DisplayUtil.dpToPx(activity, 20), getTextColor());
                } else {
                    String displayString = displayNames.get(position) + "(" + getCountAt(position) + "/" + financeListSize + ")";
                    DisplayUtil.setFitText(holder.label, displayString,
                            (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 5f),
                            DisplayUtil.dpToPx(activity, 20), getTextColor());
                }

                // Click listeners are set only on rows that are not full.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;

                        String selectedCode = codes.get(position);

                        // A registered plugin can veto the add by returning false from
                        // validateItems.
                        if (PluginRegistry.actionHandler != null) {
                            if (!PluginRegistry.actionHandler.validateItems(selectedCode,
                                    null, new STKItem[]{stockItem})) {
                                return;
                            }
                        }

                        // futures and options going into a single-letter list need an extra check
                        if ((stockItem.code.endsWith(".IF") || stockItem.code.endsWith(".IO") ||
                                (stockItem.marketType != null && stockItem.marketType.equals("10")))
                                && selectedCode.matches("[A-Z]")) {
                            if (!FunctionRouter.canAddToCustomList(activity, stockItem)) {
                                return;
                            }
                        }

                        // A stock already in the selected list is refused with a long toast, and
                        // no request is sent.
                        if (controller.countMatches(activity, selectedCode, stockItem.code) != 0) {
                            Toast.makeText(activity, labelProps.getProperty("FINANCE_LIST_MANAGER_HAS_ITEM"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The GSN is stored in a field; OrderCallback keeps the value that is
                        // current when it is created.
                        gsn = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
                        ArrayList<STKItem> items = new ArrayList<>();
                        items.add(stockItem);
                        // finance holds this single stock as the items being worked on.
                        finance.setStockItems(items);

                        String selectedGroupName = controller.buildGroupLine(activity, selectedCode, stockItem.code);
                        StringBuilder add = new StringBuilder();
                        // For an editable group, each name part is followed by "@", so "A@B"
                        // becomes "A@B@"; otherwise nothing is added.
                        if (controller.isGroupEditable(activity)) {
                            selectedParts = controller.getStockData(activity).getGroupName(D).split("@");
                            for (String each : selectedParts) {
                                add.append(each).append("@");
                            }
                        } else {
                            add.append("");
                        }
                        // Both sides of the single & are always evaluated; the flag is true only
                        // when IsOpenEditGroupName is on and showVolumeLine is off.
                        boolean bool = activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName);
                        groupName = StockAppUtils.concatIf(bool & !CommonInfo.showVolumeLine, selectedGroupName, add.toString());

                        // A non-null translation from the plugin replaces both the group name that
                        // is sent and the one kept for the callback.
                        String tmp = PluginRegistry.actionHandler != null ? PluginRegistry.actionHandler.translate(groupName) : null;
                        if (tmp != null) {
                            selectedGroupName = groupName = tmp;
                        }

                        // An empty group line is logged with the service key and the stock data's
                        // gstk, but the request is still sent.
                        if (selectedGroupName != null && selectedGroupName.equals("")) {
                            Exception e = new Exception("Custom Empty : FinanceListManagerV2");
                            String fNamespace = finance.getServiceKey();
                            CrashLogWriter.writeExceptionLog(e, fNamespace + "," + controller.getStockData(activity).gstk);
                        }

                        // The query sets the group's stocks under gsn. OrderCallback receives the
                        // group line and list code for the local save.
                        PublishTelegram.getInstance().sendStockQuery(
                                "S",
                                QueryBuilder.getInstance().buildSetGroupStocks(activity, CommonInfo.appVersion,
                                        gsn,
                                        groupName, ""),
                                new OrderCallback(selectedGroupName, selectedCode));
                    }
                });
            }

            return view;
        }

        /**
         * Reads the live stock count of row i's list from controller each time, so it stays
         * current after a save.
         */
        private int getCountAt(int i) {
            return controller.countGroupStocks(codes.get(i));
        }

        /**
         * Handles the server reply for one set-group request.
         */
        public class OrderCallback implements Listener {
            private String groupName;
            private String stockCode;
            /**
             * Copied at construction, so a second tap before this reply arrives does not change
             * the GSN saved for this request.
             */
            private final String requestGsn = gsn;

            public OrderCallback(String str, String code) {
                this.groupName = str;
                this.stockCode = code;
            }

            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // Only a reply with both errorCode and resultCode zero triggers the save; any
                // other reply does nothing here.
                if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0) {
                    String[] strArr = {stockItem.name, groupName, stockCode};
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = strArr;
                    Bundle bundle = new Bundle();
                    bundle.putString("GSN", requestGsn);
                    msg.setData(bundle);
                    // Handed to the handler so the save and UI updates run on its thread rather
                    // than the network callback's.
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect the user is told of the timeout and onStop2 is called on the
                // function.
                ToastUtil.show(activity, labelProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                function.onStop2();
            }
        }
    }

    /**
     * Stored as each row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private Button countButton;
        private TextView label;
    }

}
