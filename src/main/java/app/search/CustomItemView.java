/*
 * One page of the group pager: a list with a progress overlay showing quotes for one custom
 * group's stock codes. requestData sends the group's codes to the server, using a merge-push
 * request when CommonInfo.isVip() is true and a stock query otherwise. Replies arrive on a network
 * callback and reach the UI through uiHandler messages tagged with the requested group index. The
 * handler drops results whose index no longer matches groupIndex, so a late reply for an earlier
 * group cannot overwrite the list. Only group 0 loads in the constructor; other groups load when
 * selectGroup is called.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.navigation.StockAppUtils;

import app.telegram.QueryBuilder;

import app.finance.StockBatch;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;

import java.util.ArrayList;
import java.util.Properties;

import app.net.Listener;
import app.net.TelegramResponse;

public class CustomItemView extends View {
    private final boolean enabled = false;
    private final String tag = "BaseCustomItemViewV3";

    private final int baseCode = 0;
    private final int delayMillis = 200;
    private final int progressSize = 36;
    private final String overlayColor = "#77000000";

    private int tabIndex = 0;
    private int groupIndex = 0;

    private int listMode = 0;

    /**
     * Of these codes, the handler acts on 5 and 10 (reset), 6 (results), 7 (scroll to top), 8
     * (show progress) and 9 (hide progress). Any other code returns false.
     */
    private final int MSG_CODE_0 = baseCode + 0;
    private final int MSG_CODE_1 = baseCode + 1;
    private final int MSG_CODE_2 = baseCode + 2;
    private final int MSG_CODE_3 = baseCode + 3;
    private final int MSG_CODE_4 = baseCode + 4;
    private final int MSG_CODE_5 = baseCode + 5;

    private final int MSG_CODE_6 = baseCode + 6;
    private final int MSG_CODE_7 = baseCode + 7;
    private final int MSG_CODE_8 = baseCode + 8;
    private final int MSG_CODE_9 = baseCode + 9;

    private final int MSG_CODE_10 = baseCode + 10;
    private final int MSG_CODE_11 = baseCode + 11;
    private final int MSG_CODE_12 = baseCode + 12;

    private final int MSG_CODE_13 = baseCode + 13;
    private final int MSG_CODE_14 = baseCode + 14;
    private final int MSG_CODE_15 = baseCode + 15;
    private final int MSG_CODE_16 = baseCode + 16;
    private final int MSG_CODE_17 = baseCode + 17;

    Activity activity;
    Bundle args;
    IFunction function;
    protected CustomStockStore resources;
    protected CustomListService listProvider;
    private ListView listView;
    private View contentView;
    private Properties strings, labels;
    private FrameLayout progressLayout;

    private CustomItemAdapter adapter = null;

    private int itemHeight, codeWidth, iconWidth, nameWidth;

    private String[] groupKeys;
    private String[][] groupItems;
    private String[] groupTitles;
    private Bundle groupNames;

    public CustomItemView(Context context, IFunction feature, Bundle data, int index, int mode) {
        super(context);

        activity = (Activity) context;
        args = data;
        this.function = feature;

        listMode = mode;

        loadProperties();
        initData();
        initViews();

        /*
         * Initialization.
         */
        groupIndex = index;

        // groupIndex must be set before requestData, which reads it. initData must already have
        // filled groupItems.
        if (groupIndex == 0) {
            requestData();
        }
    }

    /**
     * Keeps items whose marketType contains 01, 02 or 06, and drops those with a null marketType.
     * For example, five items with one null and one "03" leave three, and both startIndex and
     * totalCount become 3.
     */
    private StockBatch filterMarkets(StockBatch stockBatch) {
        int size = stockBatch.items.size();
        ArrayList<STKItem> list = new ArrayList<STKItem>();
        for (int i = 0; i < size; i++) {
            if (stockBatch.items.get(i).marketType == null) {
            }
            else if (stockBatch.items.get(i).marketType.contains("01") || stockBatch.items.get(i).marketType.contains("02") || stockBatch.items.get(i).marketType.contains("06")) {
                list.add(stockBatch.items.get(i));
            }
        }

        StockBatch batch = new StockBatch();
        batch.items = list;
        batch.startIndex = list.size();
        batch.totalCount = list.size();
        return (batch);
    }

    private void hideProgress() {
        hideProgressDelayed(false);
    }

    /**
     * Delayed hiding is posted 200 ms later, so the result message queued just before it is
     * handled before the overlay goes.
     */
    private void hideProgressDelayed(boolean delayed) {
        if (delayed) {
            uiHandler.sendEmptyMessageDelayed(MSG_CODE_9, delayMillis);
        }
        else {
            uiHandler.sendEmptyMessage(MSG_CODE_9);
        }
    }

    private void loadProperties() {
        strings = AppConfigHelper.getMessages(activity);
        labels = AppConfigHelper.getConfig(activity);
    }

    private void initData() {
        /*
         * Initialize model and presenter.
         */
        resources = function.getModel();
        listProvider = function.getPresenter();

        /*
         * Initialize values.
         */
        int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
        itemHeight = DisplayUtil.dpToPx(activity, 48);
        codeWidth = totalWidth / 4;
        iconWidth = DisplayUtil.dpToPx(activity, 30);
        nameWidth = totalWidth - codeWidth - iconWidth;

        EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
        // Same group keys as the pager, but with the stored titles left unchanged; here they serve
        // only the no-data toast.
        groupNames = listProvider.getListBundle(activity, type);
        ArrayList<String> keyList = listProvider.getListNames(activity, type);
        groupKeys = keyList.toArray(new String[keyList.size()]);
        int groupCount = groupKeys.length;
        groupTitles = new String[groupCount];
        groupItems = new String[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            groupTitles[i] = groupNames.getString(groupKeys[i]);
            groupItems[i] = resources.getGroupBundle(activity).getStringArray(groupKeys[i]);
        }
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.popupwindow_costum_item_v3, null);
        progressLayout = (FrameLayout) contentView.findViewById(ViewIds.progress_bar_layout);
        // Parsed as ARGB, giving a translucent dark layer over the list while loading.
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);

        adapter = new CustomItemAdapter(activity, function, args);
        listView = (ListView) contentView.findViewById(ViewIds.custom_listview);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
    }

    private void requestData() {
        showProgress();
        // Captured so the reply is tagged with the group that was asked for, even if groupIndex
        // changes before it arrives.
        final int requestedIndex = groupIndex;

        String[] rows = null;
        // A null entry means the model has no codes for this group, which leads to the empty-batch
        // branch below.
        if (groupItems != null && groupItems[groupIndex] != null) {
            rows = groupItems[groupIndex];
        }

        if (rows != null) {
            int ret;

            if (CommonInfo.isVip()) {
                ret = PublishTelegram.getInstance().sendRdxMergePush(QueryBuilder.getInstance().buildStockList(rows), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            // The raw reply bytes are copied before parsing.
                            StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));

                            Message msg = Message.obtain();
                            msg.obj = stockBatch;
                            msg.what = MSG_CODE_6;
                            msg.arg1 = requestedIndex;
                            uiHandler.sendMessage(msg);

                            hideProgressDelayed(true);
                        }
                        else {
                            /*
                             * Hide progress.
                             */
                            ToastUtil.showMessage(activity, response.message);
                            hideProgress();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        /*
                         * Hide progress.
                         */
                        ToastUtil.showMessage(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        hideProgress();
                    }
                });
            }
            else {
                ret = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockList(rows), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));

                            StockBatch stockBatch2;
                            // Only listMode 1 filters by market; every other mode passes the batch
                            // through. The VIP path never filters.
                            if (listMode == 0) {
                                // do nothing
                                stockBatch2 = stockBatch;
                            }
                            else if (listMode == 1) {
                                stockBatch2 = filterMarkets(stockBatch);
                            }
                            else {
                                // do nothing
                                stockBatch2 = stockBatch;
                            }

                            Message msg = Message.obtain();
                            msg.obj = stockBatch2;
                            msg.what = MSG_CODE_6;
                            msg.arg1 = requestedIndex;
                            uiHandler.sendMessage(msg);

                            hideProgressDelayed(true);
                        }
                        else {
                            /*
                             * Hide progress.
                             */
                            ToastUtil.showMessage(activity, response.message);
                            hideProgress();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        /*
                         * Hide progress.
                         */
                        ToastUtil.showMessage(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        hideProgress();
                    }
                });
            }

            // A negative return from either send counts as failure: the matching error text is
            // shown and the overlay hidden.
            if (ret < 0) {
                /**
                 * Hide progress.
                 */
                ToastUtil.showMessage(activity, StockAppUtils.getErrorMessage(activity, ret));
                hideProgress();
            }
        }
        else {
            // An empty group still sends an empty batch, so rows left from a previous group are
            // replaced. The toast then names the group. Both a delayed and an immediate hide are
            // queued.
            Message msg = Message.obtain();
            msg.obj = new StockBatch();
            msg.what = MSG_CODE_6;
            msg.arg1 = requestedIndex;
            uiHandler.sendMessage(msg);

            hideProgressDelayed(true);
            ToastUtil.showMessage(activity, groupTitles[groupIndex] + strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            hideProgress();
        }
    }

    /**
     * Created while the view is being constructed, on that thread's looper. Network callbacks
     * therefore change views only through these messages.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_5:
                    resetAdapter();
                    return true;

                case MSG_CODE_6:
                    // Stale replies for a group that is no longer selected are dropped.
                    if (msg.arg1 != groupIndex) {
                        return true;
                    }
                    StockBatch stockBatch = (StockBatch) msg.obj;
                    adapter.updateItems(stockBatch.items);
                    adapter.notifyDataSetChanged();
                    return true;

                case MSG_CODE_7:
                    listView.setSelectionFromTop(0, 0);
                    return true;

                case MSG_CODE_8:
                    progressLayout.setVisibility(View.VISIBLE);
                    return true;

                case MSG_CODE_9:
                    progressLayout.setVisibility(View.GONE);
                    return true;

                case MSG_CODE_10: {
                    resetAdapter();
                    return true;
                }
            }

            return false;
        }
    });

    /**
     * Returns to group 0 and empties the list without requesting new data.
     */
    private void resetAdapter() {
        groupIndex = 0;
        int count = groupTitles.length;
        adapter.updateItems(null);
        adapter.notifyDataSetChanged();
    }

    private void showProgress() {
        uiHandler.sendEmptyMessage(MSG_CODE_8);
    }

    public View getView() {
        return contentView;
    }

    /**
     * Changes the current group before fetching, so any in-flight reply for the old index is
     * ignored when it arrives.
     */
    public void selectGroup(int index) {
        groupIndex = index;
        requestData();
    }

}
