/*
 * Fetches one stock's weekly price summary and shows it as label/value rows under a date.
 * showLoading sends the query by one of two paths, and the listener built in the constructor
 * parses the reply into the shared data field. The listener then posts message 0 to handler, whose
 * callback shows the date and feeds the adapter, or shows the no-data view. WeekPriceAdapter has
 * two modes: with newStockDetail it shows five fixed rows with their own titles, otherwise one row
 * per field b to r with its label. data is shared between the listeners, the handler and
 * onCreateView.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWPriceFragment extends NativeStockPage {

    /**
     * When true, raw reply content and item changes are written to the debug log.
     */
    private static boolean DEBUG = false;

    private static String LOG_TAG = "NativeSpNewWPrice";

    private View rootView;

    private ListView listView;

    private LinearLayout contentLayout;

    private TextView dateView;

    private WeekPriceAdapter adapter;

    /**
     * Last parsed reply, written by the listeners, read by the handler and by onCreateView; null
     * means there is nothing to show.
     */
    private JSONObject data;

    private final int textColorPrimary = 0xFFA3AEB2;

    private final int textColorLight = 0xFFE1E1E1;

    private final int textColorAccent = 0xFF777E81;

    private Listener priceCallback, timeoutCallback;

    private Handler handler;

    private int selectedRow = -1;

    private String stkId;

    private boolean firstLoad = true;

    private final int retryCount = 0;

    /**
     * Sends the pair query through the stock-query path; the reply arrives as raw bytes in
     * priceCallback.
     */
    private void requestPrice() {
        String sr = QueryBuilder.getInstance().concatPair("SpNewWPrice", stkId);
        int resultCode = PublishTelegram.getInstance().sendStockQuery("S", sr, priceCallback);
        handleResultCode(resultCode);
    }

    /**
     * Sends the query through the Rdx get path; the reply arrives as text in timeoutCallback.
     */
    @Override
    protected void onStockChanged() {
        String sr = QueryBuilder.getInstance().concatTwo("SpNewWPrice", stkId);
        int resultCode = PublishTelegram.getInstance().sendRdxGetQuery(sr, timeoutCallback);
        handleResultCode(resultCode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the same stock after the fragment is recreated.
        outState.putString("stkID", this.stkId);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Cleared before the request is sent, so a reply arriving early is kept for the handler.
        data = null;
        // CommonInfo.useRdxQuery picks between the Rdx path and the stock-query path.
        if (CommonInfo.useRdxQuery()) {
            onStockChanged();
        } else {
            requestPrice();
        }
    }

    @Override
    public void showItem(STKItem stkItem) {
        super.showItem(stkItem);
        if (DEBUG) Log.d(LOG_TAG, "setSTKItem");

        // A null code becomes "", so the query builders get an empty id rather than null.
        if (stkItem.code != null) {
            this.stkId = stkItem.code;
        } else {
            this.stkId = "";
        }
        // Drops the previous stock's reply so it is not shown for the new stock.
        data = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh creation takes the id from the arguments, with "" as default; recreation takes it
        // from the saved state.
        if (savedInstanceState == null) {
            this.stkId = this.getArguments().getString("stkID", "");
        } else {
            this.stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        rootView = inflater.inflate(LayoutRes.native_sp_new_w_price, container, false);
        rootView.setBackgroundColor(0xFF111416);

        dateView = (TextView) rootView.findViewById(ViewIds.date);

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        listView.setFocusable(false);
        adapter = new WeekPriceAdapter();
        // A reply already parsed before the view existed is handed to the new adapter straight
        // away.
        if (data != null) {
            adapter.setData(data);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        noDataView = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataView.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        // Unit 0 means pixels, matching dpToPx.
        noDataView.setTextSize(0, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending messages so the handler does not update views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * View holder kept in each row's tag so a recycled row skips the findViewById calls.
     */
    private class ItemHolder {
        int position;
        TextView titleView;
        TextView contentView;
        View bottomLine;
    }

    private class WeekPriceAdapter extends BaseAdapter {
        /**
         * rootData is the whole reply; itemData is its first element of root.item, whose fields
         * hold the values.
         */
        private JSONObject rootData;

        private JSONObject itemData;

        private final int labelColor = 0xFFE1E1E1;

        private final int backgroundColor = 0xFF111416;

        private final int dividerColor = 0xFF283337;

        private int textSize;

        /**
         * The cast applies before the arithmetic, so on a 1080 px screen titles get 4320/10 = 432
         * px and values get 648 px.
         */
        private int titleWidth = (int) DisplayUtil.getScreenWidth(activity) * 4 / 10;
        private int contentWidth = (int) DisplayUtil.getScreenWidth(activity) * 6 / 10;
        JSONObject labels;

        /**
         * Row titles for newStockDetail mode; titles[i] pairs with the i-th key n to r set in
         * setData.
         */
        private String[] titles = new String[]{"週轉率(%)",
                "報酬率(%)",
                "本益比",
                "總市值(仟元)",
                "發行股數(張)"};

        /**
         * Row order: row i shows field keys[i], so in full mode the 17 keys b to r give rows 0 to
         * 16.
         */
        String[] keys = new String[]{"b",
                "c",
                "d",
                "e",
                "f",
                "g",
                "h",
                "i",
                "j",
                "k",
                "l",
                "m",
                "n",
                "o",
                "p",
                "q",
                "r"};

        /**
         * Must run before rows are drawn, since it sets itemData, labels or keys, and textSize.
         * Labels are built only in full mode; newStockDetail mode narrows keys to the five that
         * pair with titles. A JSONException clears itemData, so getCount returns 0.
         */
        public void setData(JSONObject data) {
            this.rootData = data;
            try {
                if (this.rootData != null)
                    itemData = data.getJSONObject("root").getJSONArray("item").getJSONObject(0);
                if (!newStockDetail) {
                    JSONObject allStr = new JSONObject("{\n" +
                        "    \"b\": \"收盤價(元)\",\n" +
                        "    \"c\": \"漲跌價\",\n" +
                        "    \"d\": \"漲跌幅(%)\",\n" +
                        "    \"e\": \"開盤價(元)\",\n" +
                        "    \"f\": \"最高價(元)\",\n" +
                        "    \"g\": \"最低價(元)\",\n" +
                        "    \"h\": \"成交量(張)\",\n" +
                        "    \"i\": \"成交值(仟元)\",\n" +
                        "    \"j\": \"成交筆數\",\n" +
                        "    \"k\": \"最後委買價\",\n" +
                        "    \"l\": \"最後委賣價\",\n" +
                        "    \"m\": \"盤後交易量\",\n" +
                        "    \"n\": \"週轉率(%)\",\n" +
                        "    \"o\": \"報酬率(%)\",\n" +
                        "    \"p\": \"本益比\",\n" +
                        "    \"q\": \"總市值(仟元)\",\n" +
                        "    \"r\": \"發行股數(張)\"\n" +
                        "}");
                    this.labels = allStr;
                } else {
                    // Position 0 now reads field "n" and position 4 reads field "r", matching
                    // titles.
                    keys = new String[] { "n", "o", "p", "q", "r" };
                }

            } catch (JSONException e) {
                itemData = null;
            }
            this.textSize = DisplayUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            // In full mode an item with fields a to r has 18 fields, giving 17 rows; with no item
            // the list is empty.
            try {
                if (itemData == null) return 0;
                if (newStockDetail) return 5;
                // the "a" field holds the date and is not shown as a row
                return itemData.length() - 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ItemHolder holder;
            // A new row is inflated only when none is recycled; it gets colors, text size, a 32 dp
            // height and a holder in its tag.
            if (convertView == null) {
                holder = new ItemHolder();
                rowView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_price_item, parent, false);
                holder.titleView = (TextView) rowView.findViewById(ViewIds.item_title);
                holder.titleView.setTextColor(labelColor);
                holder.titleView.setTextSize(0, this.textSize);
                holder.contentView = (TextView) rowView.findViewById(ViewIds.item_content);
                holder.contentView.setTextColor(labelColor);
                holder.contentView.setTextSize(0, this.textSize);
                holder.position = position;
                holder.bottomLine = rowView.findViewById(ViewIds.bottom_line);
                int height = DisplayUtil.dpToPx(activity, 32);
                rowView.getLayoutParams().height = height;
                rowView.setBackgroundColor(backgroundColor);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ItemHolder) convertView.getTag();
                holder.position = position;
            }
            // Empty values show as "-"; only the row at position 4, the last of the five, turns on
            // its bottom line.
            if (newStockDetail) {
                DisplayUtil.setAutoFitText(holder.titleView, titles[position], titleWidth, textSize);
                DisplayUtil.setAutoFitTextColor(holder.contentView, itemData.optString(keys[position]).length() > 0 ? itemData.optString(keys[position]) : "-", contentWidth, textSize, labelColor);
                if (position == 4) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            } else if (itemData != null && itemData.optString(keys[position]) != null) {
                // For field "c" the value color comes from StockItemHelper.getChangeColor,
                // compared against "0.00".
                if (keys[position].equals("c")) {
                    //漲跌價設定details的顏色
                    holder.titleView.setText(labels.optString(keys[position]));
                    DisplayUtil.setAutoFitText(holder.titleView, labels.optString(keys[position]), titleWidth, textSize);
                    if (itemData.optString(keys[position]).length() > 0) {
                        int textcolor = StockItemHelper.getChangeColor("0.00", itemData.optString(keys[position]));
                        DisplayUtil.setAutoFitTextColor(holder.contentView, itemData.optString(keys[position]), contentWidth, textSize, textcolor);
                    } else {
                        // An empty change value shows "-" in the label color at 60% of the screen
                        // width.
                        DisplayUtil.setAutoFitTextColor(holder.contentView, "-", (int) DisplayUtil.getScreenWidth(activity) * 6 / 10, textSize, labelColor);
                    }
                } else {
                    holder.titleView.setText(labels.optString(keys[position]));
                    DisplayUtil.setAutoFitText(holder.titleView, labels.optString(keys[position]), titleWidth, textSize);
                    DisplayUtil.setAutoFitTextColor(holder.contentView, itemData.optString(keys[position]).length() > 0 ? itemData.optString(keys[position]) : "-", contentWidth, textSize, labelColor);
                }
            }
            return rowView;
        }
    }

    /**
     * Builds the two listeners and the handler. They differ in how they read the reply:
     * timeoutCallback parses content text, while priceCallback converts rawData bytes. Both
     * dismiss the progress dialog, and every branch posts message 0 so the handler redraws from
     * whatever data holds.
     */
    public NativeSpNewWPriceFragment() {
        this.timeoutCallback = new Listener() {

            @Override
            public void onMessage(TelegramResponse telegramData) {
                functionHost.dismissProgressDialog();
                String safeParseRcv = ParserTelegram.parseReturnCode(telegramData.content);
                // Success needs result code 0, error code 0 and a parsed return code of "000".
                if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && safeParseRcv.equals("000")) {
                    if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);
                    try {
                        data = new JSONObject(telegramData.content);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        data = null;
                    }
                    // A parse failure still posts, with data null, so the handler shows the
                    // no-data view.
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtil.showMessage(activity, telegramData.message);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        this.priceCallback = new Listener() {

            @Override
            public void onMessage(final TelegramResponse telegramData) {
                functionHost.dismissProgressDialog();
                String safeParseRcv = ParserTelegram.parseReturnCode(StockItemHelper.bytesToString(telegramData.rawData));
                if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && safeParseRcv.equals("000")) {
                    if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);
                    try {
                        data = new JSONObject(StockItemHelper.bytesToString(telegramData.rawData));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        data = null;
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    // Clearing data on failure makes the handler show the no-data view.
                    data = null;
                    ToastUtil.showMessage(activity, telegramData.message);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        // Built in the constructor with no looper given, so it runs on the thread that constructs
        // the fragment, not on the listener's thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // The reply counts as valid only if root.rc is "000"; a missing root
                            // or a null data goes to the no-data view.
                            boolean rc = data != null && data.has("root") && data.getJSONObject("root").getString("rc").equals("000");
                            if (rc) {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                                // The date is field "a" of the first item, fitted to the date
                                // view's current width at 12 dp.
                                String datetext = data.getJSONObject("root").getJSONArray("item").getJSONObject(0).getString("a");
                                DisplayUtil.setAutoFitTextColor(dateView, datetext, dateView.getWidth(), DisplayUtil.dpToPx(activity, 12), -20736);
                                adapter.setData(data);
                                adapter.notifyDataSetChanged();
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        // Message codes other than 0 are left unhandled.
                        return false;
                }
                return true;
            }
        });
    }
}
