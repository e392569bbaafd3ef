/*
 * Loads a stock's yearly dividend records and shows them both as a scrolling list and as a bar
 * chart built by DividendListTable. showLoading picks one of two queries: VIP users go through
 * onStockChanged, others through requestListData. Each query has its own callback that parses the
 * reply into dividendList and posts message 0 to uiHandler. That handler is the single place that
 * redraws the adapter, the chart and the visibility of the views. The list and the chart share the
 * selection: tapping a bar or a row updates selectedIndex and the chart's selected bar, then asks
 * for a redraw.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import app.chart.DividendListTable;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class NativeEveryYearDividendFragment extends NativeStockPage {
    /**
     * When true, the callbacks, the chart touch listener and showItem write debug lines to Log.d.
     */
    private static boolean debugEnabled = false;
    /**
     * Also the prefix of the preference key for the chart/list choice, so changing it loses every
     * saved choice.
     */
    private static String logTag = "NativeEveryYearDividend";

    /**
     * Sent in both queries and saved under "stkID" so it survives recreation.
     */
    private String stockCode;
    /**
     * Shared by both callbacks and the UI handler; null means no data and makes the handler show
     * noDataText.
     */
    private ArrayList<NativeDividenditem> dividendList;
    private DividendAdapter adapter;
    private LinearLayout contentLayout;
    private View rootView;
    private ListView listView;
    private ImageView switchIcon;
    private DividendListTable chartView;
    private LinearLayout monthLayout;
    final private int titleColor3 = 0xffa3aeb2;
    final private int titleTextColor = 0xffe1e1e1;
    /**
     * Bar colours passed to the chart; they match the adapter's valueColors index for index, so
     * each column's text colour matches its bar.
     */
    final private int[] barColors =
        {0xff0c8bcf, 0xffff5608, 0xffa9c413};
    final private int defaultIndex = 0;
    /**
     * Row index shared by the chart and the list; the handler scrolls the list to it on every
     * refresh.
     */
    private int selectedIndex;
    private int itemWidth = 0;
    /**
     * Persisted choice. When true, the handler hides monthLayout, which holds the chart, and the
     * icon shows the list-switch image.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;
    
    /**
     * Callback for the stock query sent by requestListData
     */
    private Listener listCallback = new Listener() {
        // Progress is dismissed first, so it closes on both success and failure.
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            // The return code comes from the decoded raw bytes, not from content, unlike
            // chartCallback.
            String resultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            // Success needs all three codes to be zero or "000"; any other value goes to the
            // failure branch.
            if (telegramData.resultCode == 0
                    && telegramData.errorCode == 0
                    && resultCode.equals("000")) {
                if (debugEnabled)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                // Replaces the whole list on every successful reply rather than merging with
                // earlier data.
                dividendList = ParserTelegram
                        .parseDividendsFiltered(StockItemHelper.decodeUtf8(telegramData.rawData));
                // The handler calls setData again from the field, so this line only primes the
                // adapter before the redraw.
                adapter.setData(dividendList);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Clearing the list makes the handler hide contentLayout and show the no-data text
                // instead of stale rows.
                dividendList = null;

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);

                ToastUtil.showToast(activity, telegramData.message);
            }
        }

        // A dropped connection keeps the current dividendList, so earlier data stays on screen
        // after the timeout toast.
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Callback for the query sent by onStockChanged
     */
    private Listener chartCallback = new Listener() {
        // Same flow as listCallback but for the rdx query used by VIP users.
        public void onMessage(TelegramResponse telegramData) {
                functionHost.dismissProgress();
            // Success here requires "000" to occur in content at an index above zero, and parsing
            // uses content instead of the decoded raw bytes.
            if (telegramData.resultCode == 0
                    && telegramData.errorCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (debugEnabled)
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                dividendList = ParserTelegram
                        .parseDividendsFiltered(telegramData.content);
                adapter.setData(dividendList);
                uiHandler.sendEmptyMessage(0);
            } else {
                // On failure dividendList is not cleared, so the redraw still shows any rows
                // already loaded.
                ToastUtil.showToast(activity, telegramData.message);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Builds the "SpNewDividend" query for stockCode and sends it through sendStockQuery with type
     * "S"; the answer arrives in listCallback.
     */
    private void requestListData() {
        String query =
                QueryBuilder.getInstance().concatPair("SpNewDividend", stockCode);
        int ret =
                PublishTelegram.getInstance().sendStockQuery("S",
                    query, listCallback);
        // The send result from PublishTelegram is passed on to handleResultCode.
        handleResultCode(ret);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads the same "stkID" key back.
        outState.putString("stkID", stockCode);
    }

    @Override
    public void showLoading() {
        // Exactly one query is sent per call, and the VIP status decides which callback will fill
        // the list.
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestListData();
        }
    }

    @Override
    public void showItem(STKItem stkItem) {
        super.showItem(stkItem);
        if (debugEnabled)
            Log.d(logTag, "setSTKItem");
        // A null code becomes an empty string, so later query building never receives null.
        if (stkItem.code != null) {
            stockCode = stkItem.code;
        } else {
            stockCode = "";
        }
        // Dropping the old list keeps the previous stock's rows from showing before the new reply
        // arrives.
        dividendList = null;
    }

    /**
     * Restores the stock code and the chart/list display setting
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On first creation the code comes from the fragment arguments and defaults to an
            // empty string.
            stockCode = getArguments().getString("stkID", "");
        } else {
            stockCode = savedInstanceState.getString("stkID");
        }
        // Reads the saved chart/list choice, falling back to defaultShowChart, which is true.
        showChart = getPrefBoolean(logTag + "isShowChart", defaultShowChart);
    }
    
    /**
     * Create the main view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName()
                + " {" + compositeKey + "}");

        // Setting properties
        stringProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        itemWidth = (int)DisplayUtil.getScreenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutRes.native_divided_every_year, container, false);

        RelativeLayout llTableTitle = (RelativeLayout) rootView.findViewById(ViewIds.tab_layout);
        LayoutParams titleLayoutParams = llTableTitle.getLayoutParams();
        // Title bar height is the scaled 30 units plus a fixed 20 pixels.
        titleLayoutParams.height = (int) DisplayUtil.getScaledPx(activity, 30) + 20;

        final TextView textMainTitle = (TextView) rootView.findViewById(ViewIds.text_main_title);
        textMainTitle.setText("股利分配");
        textMainTitle.setTextColor(titleTextColor);
        textMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledPx(activity, 16));
        final RelativeLayout switchButtonBg = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        switchButtonBg.getLayoutParams().width = (int) DisplayUtil.getScaledPx(activity, 30);
        switchButtonBg.getLayoutParams().height = (int) DisplayUtil.getScaledPx(activity, 30);
        switchButtonBg.setBackgroundColor(0xff2c3235);
        switchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) DisplayUtil.getScaledPx(activity, 16);
        switchIcon.getLayoutParams().height = (int) DisplayUtil.getScaledPx(activity, 12);
        switchButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The flag is flipped and saved before the redraw, so the handler sees the new
                // value.
                showChart = !showChart;
                setPrefBoolean(logTag + "isShowChart", showChart);
                // Only the icon is switched here; the visibility of monthLayout changes when the
                // posted message 0 is handled.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (showChart)
                        {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        else
                        {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout llTableContent = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        llTableContent.setBackgroundColor(0xff090a0b);
        TextView tvItemYear = (TextView) rootView.findViewById(ViewIds.item_year);
        LayoutParams LP = tvItemYear.getLayoutParams();
        LP.height = (int) DisplayUtil.getScaledPx(activity, 20);
        tvItemYear.setText("年度");
        TextView tvItemCash = (TextView) rootView.findViewById(ViewIds.cash_item);
        LP = tvItemCash.getLayoutParams();
        LP.height = (int) DisplayUtil.getScaledPx(activity, 20);
        tvItemCash.setText("現金股利");
        tvItemCash.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledPx(activity, 12));
        TextView tvItemSurplus = (TextView) rootView.findViewById(ViewIds.surplus_item);
        LP = tvItemSurplus.getLayoutParams();
        LP.height = (int) DisplayUtil.getScaledPx(activity, 20);
        tvItemSurplus.setText("盈餘配股");
        tvItemSurplus.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledPx(activity, 12));
        TextView tvItemReserve = (TextView) rootView.findViewById(ViewIds.reserve_item);
        LP = tvItemReserve.getLayoutParams();
        LP.height = (int) DisplayUtil.getScaledPx(activity, 20);
        tvItemReserve.setText("公積配股");
        tvItemReserve.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledPx(activity, 12));
        TextView tvItemTotal = (TextView) rootView.findViewById(ViewIds.total_item);
        LP = tvItemTotal.getLayoutParams();
        LP.height = (int) DisplayUtil.getScaledPx(activity, 20);
        tvItemTotal.setText("合計");
        tvItemTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledPx(activity, 12));

        monthLayout = (LinearLayout) rootView.findViewById(ViewIds.month_layout);
        LP = monthLayout.getLayoutParams();
        // Chart area is one third of the screen height minus twice the scaled 14 units; for
        // example, with a screen height of 1800 and getScaledPx returning 42, it is 600 - 84 = 516
        // pixels.
        LP.height = ((int) DisplayUtil.getScreenHeight(activity) / 3) - 2 * (int) DisplayUtil.getScaledPx(activity, 14);
        chartView = new DividendListTable(activity);
        monthLayout.addView(chartView);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled)
                    Log.d(logTag, "layout onTouch");
                // -1 means the touch hit no bar, and the previous selection is then kept.
                int index = chartView.getTouchedIndex(event);
                if (index != -1) {
                    selectedIndex = index;
                }
                // A redraw is posted on every touch event, moves included, not only when the index
                // changes.
                uiHandler.sendEmptyMessage(0);
                // The event is still handed to the chart, and its result decides whether the touch
                // is consumed.
                return chartView.onTouchEvent(event);
            }
        });
        // Sets the initial icon and chart visibility from the restored flag, using the same
        // mapping as the UI handler.
        if (showChart)
        {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
            monthLayout.setVisibility(View.GONE);
        }
        else
        {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
            monthLayout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        adapter = new DividendAdapter();
        // Reuses data that is still held when the view is recreated; otherwise the adapter stays
        // empty until a reply arrives.
        if (dividendList != null)
            adapter.setData(dividendList);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(stringProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledPx(activity,16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending redraw messages so none of them touches views that no longer exist.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // Uses concatTwo, unlike requestListData, and sends through sendRdxGetQuery; the answer
        // arrives in chartCallback.
        String query =
                QueryBuilder.getInstance().concatTwo("SpNewDividend", stockCode);
        int ret =
                PublishTelegram.getInstance().sendRdxGetQuery(
                    query, chartCallback);
        handleResultCode(ret);
    }

    /**
     * Handler for UI thread
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 0 is handled; every refresh in this class posts 0, and other codes
            // return false.
            switch (msg.what) {
                case 0:
                    {
                        // Setting the data before notifyDataSetChanged also fills rowHeight and
                        // textSize, which getView needs for new rows.
                        adapter.setData(dividendList);
                        adapter.notifyDataSetChanged();
                        chartView.parseDividendList(dividendList, barColors);
                        chartView.invalidate();
                        // Made visible first, so with a null list the early return below leaves
                        // monthLayout visible.
                        monthLayout.setVisibility(View.VISIBLE);

                        if (dividendList == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);

                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        // Only reached with data: a true showChart hides the chart container and a
                        // false one shows it.
                        if (showChart) {
                            monthLayout.setVisibility(View.GONE);
                        } else {
                            monthLayout.setVisibility(View.VISIBLE);
                        }
                        // Scrolls the list to the row last chosen from the chart or the list.
                        listView.setSelection(selectedIndex);

                        return true;
                    }
            }

            return false;
        }
    });

    /**
     * Adapter for the yearly dividend list
     */
    private class DividendAdapter extends BaseAdapter {

        /**
         * Separate from the fragment's field of the same name; it holds whatever reference was
         * last passed to setData.
         */
        private ArrayList<NativeDividenditem> dividendList;
        private int rowHeight;
        private int textSize;
        final private int normalBackground = 0xff111416;
        final private int selectedBackground = 0xff283337;
        final private int[] valueColors = 
            {0xff0c8bcf, 0xffff5608, 0xffa9c413};

        public void setData(ArrayList<NativeDividenditem> data) {
            dividendList = data;
            // Sizes are computed here rather than in the constructor, so they stay 0 until the
            // first setData call.
            textSize = (int) DisplayUtil.getScaledPx(activity, 14);
            rowHeight = (int) DisplayUtil.getScaledPx(activity, 32);
        }

        private DividendAdapter() {

        }

        @Override
        public int getCount() {
            // Null and empty lists both give 0 rows.
            if (dividendList != null) {
                if (dividendList != null && dividendList.size() != 0) {
                    return dividendList.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from the list by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Views are inflated only when the list has none to recycle; recycled views reuse
            // their ViewHolder from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view =
                        activity.getLayoutInflater().inflate(
                            LayoutRes.stock_every_year_dividend_item, parent, false);
                AbsListView.LayoutParams layoutParams =
                    (AbsListView.LayoutParams) view.getLayoutParams();
                holder.yearText = (TextView) view.findViewById(ViewIds.item_year);
                holder.cashText = (TextView) view.findViewById(ViewIds.item_cash);
                holder.surplusText = (TextView) view.findViewById(ViewIds.item_surplus);
                holder.reserveText = (TextView) view.findViewById(ViewIds.item_reserve);
                holder.totalText = (TextView) view.findViewById(ViewIds.item_total);
                // New rows take rowHeight as it was at inflation time; recycled rows keep the
                // height they already have.
                view.getLayoutParams().height = rowHeight;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Highlight follows the chart's selected bar, not selectedIndex, so both are set
            // together on click.
            if (position == chartView.getSelectBarItem()) {
                view.setBackgroundColor(selectedBackground);
            } else {
                view.setBackgroundColor(normalBackground);
            }

            // A null entry leaves the row's text views as they were.
            if (dividendList.get(position) != null) {
                holder.yearText.setText(dividendList.get(position).rentYear);
                holder.yearText.setTextColor(titleTextColor);
                holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.totalText.setText(dividendList.get(position).total);
                holder.totalText.setTextColor(titleTextColor);
                holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.cashText.setText(dividendList.get(position).cash);
                // Cash, surplus and reserve use valueColors 0, 1 and 2, the same order as
                // barColors in the chart.
                holder.cashText.setTextColor(valueColors[0]);
                holder.cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.surplusText.setText(dividendList.get(position).surplus);
                holder.surplusText.setTextColor(valueColors[1]);
                holder.surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.reserveText.setText(dividendList.get(position).reserve);
                holder.reserveText.setTextColor(valueColors[2]);
                holder.reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Selecting a row tells the chart to select the same bar, then the redraw
                    // highlights it and scrolls the list to it.
                    selectedIndex = position;
                    chartView.setSelectBarItem(selectedIndex);
                    uiHandler.sendEmptyMessage(0);
                }

            });

            return view;
        }

    }

    /**
     * Caches a row's five text views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView yearText;
        TextView cashText;
        TextView surplusText;
        TextView reserveText;
        TextView totalText;
    }
}
