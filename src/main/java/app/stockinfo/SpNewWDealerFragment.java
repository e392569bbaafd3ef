/*
 * Shows a stock's top net-buying and net-selling dealers in a two-tab list, with a footer that
 * opens a fuller view. showLoading sends one of two queries, depending on CommonInfo.isVip(), and
 * each has its own Listener. Each listener parses the reply into the shared rootJson field and
 * posts message 0 to uiHandler, which shows or hides the views, writes the date and hands rootJson
 * to DealerAdapter. The buy and sell buttons only change tabType and post message 0 again, so
 * switching tabs re-filters the JSON already held and sends no new query. onCreateView must run
 * before any reply arrives, since the handler uses the views it sets up.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpNewWDealerFragment extends NativeStockPage {

    private static String TAG = "e0";
    private static boolean DEBUG;
    private View rootView;
    private DratetoButton buyButton;
    private DratetoButton sellButton;
    private TextView dateText;
    private ListView listView;
    /**
     * Last parsed reply, written by both listeners and read by uiHandler; null means there is
     * nothing to show, and showItem clears it whenever a new stock is set.
     */
    private JSONObject rootJson;
    private LinearLayout tabLayout;
    private LinearLayout titleLayout;
    /**
     * Created in onCreateView and fed only from uiHandler's message 0, so it holds rows only after
     * a reply with rc "000" arrives.
     */
    private DealerAdapter adapter;
    private int smallTextSize2;
    private String stkId;
    private String funId;

    /**
     * Width of each header cell, a fifth of the screen; rows use a quarter
     * (DealerAdapter.itemWidth), e.g. 216 px versus 270 px on a 1080 px screen.
     */
    private int columnWidth = 0;

    private final int colorActive = 0XFFE1E1E1;
    private final int colorInactive = 0XFFA3AEB2;

    private final int initialState = 0;
    /**
     * Selected tab, "1" for buy and "2" for sell; passed to the adapter as its row filter and kept
     * on the instance, so a recreated view highlights the same tab.
     */
    private String tabType = "1";

    /**
     * Opens the fuller dealer view: tells the parent fragment with request code 1002, then asks
     * functionHost to load the broker event for this stock, with isSeeMore set and the current
     * fun_id.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().onActivityResult(1002, 0, null);

            // The outer bundle names the event and its handler type; the nested "Config" bundle
            // carries the stock id, the STKItem and the flags the target page reads.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            bundle.putString("FunctionType", "EventManager");

            Bundle subBundle = new Bundle();
            subBundle.putString("stkID", stkId);
            subBundle.putParcelable("stkItem", stockItem);

            subBundle.putBoolean("isSeeMore", true);

            subBundle.putBoolean("NewStockDetail", false);
            subBundle.putBoolean("back", true);

            subBundle.putString("fun_id", funId);

            bundle.putBundle("Config", subBundle);
            functionHost.loadState(bundle);
        }
    };

    /**
     * Receives the reply to onStockChanged's query (the VIP path); its name does not tie it to the
     * buy tab.
     */
    private Listener buyCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // The return code is parsed from the text content, whereas sellCallback decodes
            // rawData as UTF-8.
            String code = ParserTelegram.parseReturnCode(telegramData.content);
            // A transport error, a non-zero result code or any return code other than "000" counts
            // as failure. The toast shows the server's message, and uiHandler re-renders whatever
            // rootJson holds.
            if (telegramData.errorCode != 0 || telegramData.resultCode != 0 || !code.equals("000")) {
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                // Unparseable content sets rootJson to null, so the handler switches to the
                // no-data text instead of throwing.
                try {
                    rootJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rootJson = null;
                }

                // Defers all view work to uiHandler, so the views are touched only on the
                // handler's looper thread, whatever thread delivered the reply.
                uiHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onDisconnect() {
            // On timeout or disconnect, shows the configured timeout text and re-renders the
            // current state.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Receives the reply to requestDealerData's query (the non-VIP path); its name does not tie it
     * to the sell tab.
     */
    private Listener sellCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // Both the return code and the JSON come from rawData decoded as UTF-8, not from
            // content.
            String code = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            if (telegramData.errorCode != 0 || telegramData.resultCode != 0 || !code.equals("000")) {
                // Clearing rootJson on failure makes the handler hide the tabs and list and show
                // the no-data text.
                rootJson = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                try {
                    rootJson = new JSONObject(StockItemHelper.decodeUtf8(telegramData.rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    rootJson = null;
                }

                uiHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onDisconnect() {
            // Same timeout handling as buyCallback; rootJson is left as it was.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the looper of the thread that creates the fragment. Only message 0 is handled: it
     * redraws the page from rootJson and tabType, and any other message returns false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Data is shown only when rootJson has a "root" object whose "rc" is
                        // "000"; anything else shows the no-data text and returns early.
                        if (rootJson != null && rootJson.has("root") && rootJson.getJSONObject("root").getString("rc").equals("000")) {
                            tabLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);

                        } else {
                            tabLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            return true;
                        }

                        // A missing date shows "-". An 8-character value gets slashes inserted at
                        // 6, then at 4, so "12345678" becomes "1234/56/78"; inserting at 6 first
                        // keeps index 4 valid.
                        String date = rootJson.getJSONObject("root").optString("date", "-");
                        // yyyyMMdd -> yyyy/MM/dd
                        if (date.length() == 8) {
                            StringBuffer bufferDate = new StringBuffer(date);
                            bufferDate.insert(6, "/").insert(4, "/");
                            date = bufferDate.toString();
                        }
                        dateText.setText(date);
                        dateText.setTextColor(0XFFFFAF00);

                        // Passes the current tab so getCount filters rows by "t";
                        // notifyDataSetChanged makes the ListView ask for the count again.
                        adapter.setData(rootJson, tabType);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Reached when "root" is not an object or "rc" is missing; the data views
                        // are made visible anyway and the adapter is not updated.
                        e.printStackTrace();
                        tabLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Non-VIP query: the "S" stock query built with concatPair, answered through sellCallback;
     * handleResultCode gets the send result.
     */
    private void requestDealerData() {
        String cmd = QueryBuilder.getInstance().concatPair("SpNewWDealer", stkId);
        int result = PublishTelegram.getInstance().sendStockQuery("S", cmd, sellCallback);
        handleResultCode(result);
    }

    @Override
    public void onSaveInstanceState(Bundle saved) {
        super.onSaveInstanceState(saved);
        saved.putString("stkID", stkId);
    }

    /**
     * Picks the request path: VIP users go through onStockChanged, everyone else through
     * requestDealerData.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestDealerData();
        }
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        String stock = item.code;
        // A null code becomes "", so later queries and onSaveInstanceState never see null.
        if (stock != null) stkId = stock;
        else
            stkId = "";
        // Drops the previous stock's reply so it is not drawn under the new stock before a fresh
        // reply arrives.
        rootJson = null;
    }

    /**
     * Highlights the buy button and dims the sell button; showSellTab does the opposite. Neither
     * changes tabType or the data.
     */
    protected void showBuyTab() {
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        buyButton.setTextColor(colorActive);
        sellButton.setTextColor(colorInactive);

    }

    protected void showSellTab() {
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        buyButton.setTextColor(colorInactive);
        sellButton.setTextColor(colorActive);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // On a fresh start the id comes from the arguments and defaults to "". On a restore it is
        // taken from the saved state written by onSaveInstanceState.
        if (saved == null)
            stkId = getArguments().getString("stkID", "");
        else
            stkId = saved.getString("stkID");
    }

    /**
     * Builds the tab bar, header row, list and footer, and sizes them from the screen width and
     * sp-based pixel sizes. The views are assigned to the fields that uiHandler and the adapter
     * use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fun_id is read from configBundle here and passed on by the footer click.
        funId = configBundle.getString("fun_id");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // The header row uses five columns' worth of width per cell, while the adapter rows use
        // screen/4.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        smallTextSize2 = (int) DisplayUtil.spToPx(activity, 12);

        rootView = inflater.inflate(LayoutRes.native_sp_new_w_dealer_classical, container, false);

        rootView.setBackgroundColor(0XFF111416);

        // Three buttons' widths fit after a 16sp margin: e.g. 1080 px minus 48 px at density 3,
        // divided by 3, gives 344 px each; the date text gets the same width.
        int btnWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 16)) / 3;
        tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);

        ViewGroup.LayoutParams tabParams = tabLayout.getLayoutParams();
        tabParams.height = (int) DisplayUtil.spToPx(activity, 30);

        dateText = (TextView) rootView.findViewById(ViewIds.net_date_tv);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 13));
        ViewGroup.LayoutParams dateParams = dateText.getLayoutParams();
        dateParams.width = btnWidth;

        buyButton = (DratetoButton) rootView.findViewById(ViewIds.buy_btn);
        buyButton.setText("買超劵商");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 13));
        ViewGroup.LayoutParams buyParams = buyButton.getLayoutParams();
        buyParams.width = btnWidth;
        // Sets tabType before the message is handled, because the handler reads it when it runs,
        // after this click returns.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyTab();
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                tabType = "1";
                uiHandler.sendMessage(msg);
            }
        });

        sellButton = (DratetoButton) rootView.findViewById(ViewIds.sell_btn);
        sellButton.setText("賣超劵商");
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 13));
        ViewGroup.LayoutParams sellParams = sellButton.getLayoutParams();
        sellParams.width = btnWidth;
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSellTab();
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                tabType = "2";
                uiHandler.sendMessage(msg);
            }
        });


        TextView netBuyHolder = (TextView) rootView.findViewById(ViewIds.net_buy_holder);
        DisplayUtil.setColoredCellText(netBuyHolder, "券商", columnWidth, smallTextSize2, 0xFFA3AEB2);

        TextView netBuyBuy = (TextView) rootView.findViewById(ViewIds.net_buy_buy);
        DisplayUtil.setColoredCellText(netBuyBuy, "買進", columnWidth, smallTextSize2, 0xFFA3AEB2);

        TextView netBuySell = (TextView) rootView.findViewById(ViewIds.net_buy_sell);
        DisplayUtil.setColoredCellText(netBuySell, "賣出", columnWidth, smallTextSize2, 0xFFA3AEB2);

        TextView netBuyNet = (TextView) rootView.findViewById(ViewIds.net_buy_net);
        DisplayUtil.setColoredCellText(netBuyNet, "買賣超", columnWidth, smallTextSize2, 0xFFA3AEB2);

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        adapter = new DealerAdapter();

        // footer
        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its own layout parameters apply; the whole footer is the
        // click target for the fuller view.
        View footer = inflater2.inflate(LayoutRes.diagram_footer, null, false);
        footer.setOnClickListener(footerClickListener);
        View newsPatentText = footer.findViewById(ViewIds.notification_patent_text);
        newsPatentText.setVisibility(View.GONE);

        TextView messageTv = (TextView) footer.findViewById(ViewIds.hint_message);
        messageTv.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        messageTv.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 30);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setTextColor(0XFF848F93);
        messageTv.setText(getLayoutProperties(activity).getProperty("SEE_MORE"));
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (DisplayUtil.spToPx(activity, 12)));
        // The footer is added before setAdapter, which older platform versions require for footers
        // to show.
        listView.addFooterView(footer);

        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setAdapter(adapter);

        titleLayout = (LinearLayout) rootView.findViewById(ViewIds.net_title_layout);

        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 16));
        // Highlights the button matching the tab kept on the instance; tabType starts as "1", so a
        // fresh fragment opens on buy.
        if (this.tabType.equals("1"))
            showBuyTab();
        else
            showSellTab();

        return rootView;
    }

    /**
     * VIP query: an Rdx get built with concatTwo for the same stock id, answered through
     * buyCallback.
     */
    @Override
    protected void onStockChanged() {
        String cmd = QueryBuilder.getInstance().concatTwo("SpNewWDealer", stkId);
        int result = PublishTelegram.getInstance().sendRdxGetQuery(cmd, buyCallback);
        handleResultCode(result);
    }


    /**
     * Lists the reply's "item" array, keeping only entries whose "t" matches the current tab, in
     * four columns read from keys "a" to "d".
     */
    private class DealerAdapter extends BaseAdapter {

        private JSONObject rootObj;
        private JSONArray items;
        private int textSize;

        private final int textColor = 0XFFE1E1E1;

        private final int backgroundColor = 0XFF111416;
        /**
         * Each row cell is a quarter of the screen width, since a row has four columns.
         */
        private int itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
        private String type = "1";
        private ArrayList<Integer> filteredIndexes;

        /**
         * items is replaced only when rootObj is non-null. A reply without a "root.item" array
         * makes items null, so the count becomes 0.
         */
        public void setData(JSONObject rootObj, String type) {
            this.rootObj = rootObj;
            this.type = type;
            if (rootObj != null) {
                try {
                    items = rootObj.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            // Row text size is fixed here, so it is 0 until setData runs; getCount is 0 before
            // then, so no row is built without it.
            textSize = (int) DisplayUtil.spToPx(activity, 14);
        }

        /**
         * Rebuilds filteredIndexes on every call, mapping list positions to indexes into items.
         * For example, "t" values [1,2,1] with type "1" give [0,2] and a count of 2.
         */
        @Override
        public int getCount() {

            try {
                // Before any data, or with no type, the list is empty.
                if (items == null || type == null) return 0;

                // keep only the rows whose "t" matches the selected tab
                filteredIndexes = new ArrayList();
                if (type.equals("1")) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject data = items.getJSONObject(i);
                        if (data.optString("t").equals("1"))
                            filteredIndexes.add(i);
                    }
                } else if (type.equals("2")) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject data = items.getJSONObject(i);
                        if (data.optString("t").equals("2"))
                            filteredIndexes.add(i);
                    }
                }
                // A type other than "1" or "2" leaves the list empty, giving a count of 0.
                return filteredIndexes.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are read through filteredIndexes in getView, so getItem is not used and returns
            // null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a row's holder when convertView is given. It maps position through
         * filteredIndexes, which getCount built, to an index into items, then fills the four
         * cells.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();

                // Inflating against the parent without attaching gives the row layout parameters,
                // which the height change below relies on.
                view = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, parent, false);
                TextView dealerTextView = (TextView) view.findViewById(ViewIds.item_dealer);
                dealerTextView.setTextColor(textColor);
                dealerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dealerView = dealerTextView;

                TextView buyTextView = (TextView) view.findViewById(ViewIds.item_buy);
                buyTextView.setTextColor(textColor);
                buyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.buyView = buyTextView;


                TextView sellTextView = (TextView) view.findViewById(ViewIds.item_sell);
                sellTextView.setTextColor(textColor);
                sellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.sellView = sellTextView;


                TextView netTextView = (TextView) view.findViewById(ViewIds.item_net);
                netTextView.setTextColor(textColor);
                netTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.netView = netTextView;


                holder.position = position;

                // A position outside filteredIndexes keeps the holder's earlier dataIndex, which
                // is 0 on a new holder.
                if (filteredIndexes != null && filteredIndexes.size() > holder.position) {
                    holder.dataIndex = filteredIndexes.get(holder.position);
                }


                view.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 28);
                view.setBackgroundColor(backgroundColor);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = position;

                // Recycled rows are remapped on every call, since the same view may now show a
                // different position or tab.
                if (filteredIndexes != null && filteredIndexes.size() > holder.position) {
                    holder.dataIndex = filteredIndexes.get(holder.position);
                }


            }
            try {
                // An out-of-range index makes getJSONObject throw; the catch below then leaves the
                // row's previous text in place.
                if (items != null && items.getJSONObject(holder.dataIndex) != null) {
                    JSONObject obj = items.getJSONObject(holder.dataIndex);

                    // Missing keys show "-"; the columns are dealer, buy, sell and net, matching
                    // the header labels.
                    DisplayUtil.setCellText(holder.dealerView, obj.optString("a", "-"), itemWidth, textSize);
                    DisplayUtil.setCellText(holder.buyView, obj.optString("b", "-"), itemWidth, textSize);
                    DisplayUtil.setCellText(holder.sellView, obj.optString("c", "-"), itemWidth, textSize);
                    DisplayUtil.setCellText(holder.netView, obj.optString("d", "-"), itemWidth, textSize);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return view;
        }


    }


    /**
     * Caches a row's four cells, plus its list position and the index into items that getView last
     * mapped it to.
     */
    private class ViewHolder {
        TextView dealerView, buyView, sellView, netView;
        int position;
        int dataIndex;
    }

}
