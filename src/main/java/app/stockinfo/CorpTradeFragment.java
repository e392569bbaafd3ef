/*
 * Shows one stock's table of institutional buy/sell figures, one row per date with date, three
 * institution columns and a total. A request goes out by one of two paths: VIP users whose stock
 * has cached function "100054" go through onStockChanged and quoteCallback, and every other user
 * goes through requestWCorpData and quoteCallback2. A VIP without that function gets the
 * not-supported view and no request. Each callback stores the parsed reply in responseJson and
 * posts message 0 to uiHandler. The handler then either hands the JSON to CorpTradeAdapter and
 * shows the list, or shows the no-data text.
 */
package app.stockinfo;

import android.app.Activity;
import android.graphics.Color;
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

import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法人買賣超明細
 */
public class CorpTradeFragment extends NativeStockPage {
    private static String LOG_TAG = "NativeSpNewWCorp";
    private static boolean DEBUG;

    private String stockId;
    private String funId;
    /**
     * Shared state between the network callbacks, which write it, and uiHandler and onCreateView,
     * which read it; showLoading and showItem reset it to null.
     */
    private JSONObject responseJson; // 法人買賣資料

    private LinearLayout titleLayout; // 法人買賣的表頭
    private View notSupportView; // 不支援法人記錄
    private TextView titleView; // 表頭
    private ListView listView; // 法人買賣記錄
    private LinearLayout contentLayout;
    private CorpTradeAdapter adapter;

    private View rootView;
    private final int colorDark = 0xFFA3AEB2, colorLight = 0xFFE1E1E1, colorGray = 0xFF777E81;
    private int lastPosition = -1;
    private boolean needsRefresh = true;

    private final int initialFlag = 0x0;

    /**
     * Footer "see more" action: it notifies the parent fragment, then asks functionHost to open
     * the NewStockDetail_NativeSpCorp event with a config bundle that carries this page's stock,
     * fun_id and compositeKey.
     */
    private View.OnClickListener seeMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The parent is told first, with request code 1002, result code 0 and no intent,
            // before the new state is loaded below.
            getParentFragment().onActivityResult(1002, 0,
                    null);

            Bundle info = new Bundle();
            info.putString("FunctionEvent",
                    "NewStockDetail_NativeSpCorp");
            info.putString("FunctionType", "EventManager");
            Bundle configBundle = new Bundle();
            configBundle.putString("stkID", stockId);
            configBundle.putParcelable("stkItem", stockItem);
            // isSeeMore is true and NewStockDetail is false, so the opened page is marked as the
            // see-more variant without the footer branch in onCreateView.
            configBundle.putBoolean("isSeeMore", true);
            configBundle.putBoolean("NewStockDetail", false);
            configBundle.putBoolean("back", true);
            configBundle.putString("fun_id", funId);
            configBundle.putInt("CompositeKey", compositeKey);
            info.putBundle("Config", configBundle);

            functionHost.loadState(info);
        }
    };

    /**
     * Reply handler for the onStockChanged path. It reads the reply from the decoded content
     * string and always ends by posting message 0, so the UI is re-evaluated on success, on
     * failure and on disconnect alike.
     */
    private Listener quoteCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramData) {
            // Progress is dismissed first in every branch, so the spinner never outlives the
            // reply.
            functionHost.dismissProgress();
            String rc = ParserTelegram.parseReturnCode(telegramData.content);
            // Success needs all three checks: no transport error, no result error, and a "000"
            // return code parsed from the body.
            if (telegramData.errorCode == 0
                    && telegramData.resultCode == 0
                    && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "telegramData.content="
                            + telegramData.content);
                }
                // A body that is not valid JSON becomes null, which the handler renders as the
                // no-data text.
                try {
                    responseJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                uiHandler.sendEmptyMessage(0);
            } else {
                // On failure this path leaves responseJson as it was, so the handler re-evaluates
                // whatever was stored before, which is null after showLoading.
                ToastUtil.showToast(activity, telegramData.message);

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                    stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            // sendEmptyMessage(0) and this obtain/send pair are equivalent; both reach case 0 of
            // uiHandler.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Reply handler for the requestWCorpData path. It differs from quoteCallback in that it
     * decodes the raw bytes as UTF-8 instead of using content, and it clears responseJson on
     * failure so the handler always falls back to the no-data text.
     */
    private Listener quoteCallback2 = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();

            // The return code is parsed from the UTF-8 decoded bytes, and the same decoding is
            // used again for the JSON below.
            String content = StockItemHelper.decodeUtf8(telegramData.rawData);
            String rc = ParserTelegram.parseReturnCode(content);
            if (telegramData.errorCode == 0
                    && telegramData.resultCode == 0
                    && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "telegramData.content="
                            + telegramData.content);
                }
                try {
                    responseJson = new JSONObject(StockItemHelper.decodeUtf8(telegramData.rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                uiHandler.sendEmptyMessage(0);
            } else {
                // Clearing here makes a failed reply hide the list even if earlier data was
                // stored.
                responseJson = null;
                ToastUtil.showToast(activity, telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                    stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Non-VIP request: it joins "SpNewWCorp" and the stock code with concatPair, sends it as an
     * "S" stock query answered by quoteCallback2, and passes the send result to handleResultCode.
     */
    private void requestWCorpData(){
        String queryTail;
        queryTail = QueryBuilder.getInstance().concatPair("SpNewWCorp", stockId);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S",queryTail, quoteCallback2));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (seeMore){
            if (CommonInfo.isVip()){
                if(StockAppUtils.hasCachedFunction(activity,stockItem, "100054")){
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    onStockChanged();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            }else{
                requestWCorpData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stockId);
    }

    @Override
    public void showLoading(){
        super.showLoading();
        // Cleared before the request is sent, so a reply arriving early is kept for the handler.
        responseJson = null;
        if (CommonInfo.isVip()){
            if(StockAppUtils.hasCachedFunction(activity,stockItem, "100054")){
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                onStockChanged();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }else{
            requestWCorpData();
        }
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) {
            Log.d(LOG_TAG, "setSTKItem");
        }
        if (item.code != null) {
            stockId = item.code;
        } else {
            stockId = "";
        }
        // Dropping the old reply keeps onCreateView from priming the adapter with rows of the
        // previous stock.
        responseJson = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle args = getArguments();
            stockId = args.getString("stkID", "");
        } else {
            // 重新開啟撤回來到這邊
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        funId = configBundle.getString("fun_id");
        stringProperties =  AppConfigHelper.getMessages(activity);
        layoutProperties =  AppConfigHelper.getConfig(activity);

        rootView = inflater.inflate(LayoutRes.native_sp_new_w_corp, container, false);
        rootView.setBackgroundColor(0xFF111416);
        titleLayout = (LinearLayout) rootView.findViewById(ViewIds.list_view_title);
        titleLayout.setBackgroundColor(0xFF090A0B);
        titleView = (TextView) rootView.findViewById(ViewIds.title);
        TextView item;
        item = (TextView) titleLayout.findViewById(ViewIds.date_title);
        item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        item.setTextColor(colorGray);
        item.setText("日期");
        item = (TextView) titleLayout.findViewById(ViewIds.foreign_title);
        item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        item.setTextColor(colorGray);
        item.setText("外資");
        item = (TextView) titleLayout.findViewById(ViewIds.invest_title);
        item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        item.setTextColor(colorGray);
        item.setText("自營商");
        item = (TextView) titleLayout.findViewById(ViewIds.dealer_title);
        item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        item.setTextColor(colorGray);
        item.setText("投信");
        item = (TextView) titleLayout.findViewById(ViewIds.total_title);
        item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        item.setTextColor(colorGray);
        item.setText("合計");

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        adapter = new CorpTradeAdapter();
        // If a reply was stored before the view existed, the adapter starts with those rows.
        if (responseJson != null) {
            adapter.setData(responseJson);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        // noDataText is an inherited field; uiHandler toggles it against contentLayout.
        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(stringProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportView = rootView.findViewById(ViewIds.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById((ViewIds.text))).setText(stringProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The "see more" footer is added only on the new stock-detail page, and clicking it
        // triggers seeMoreListener.
        if (newStockDetail) {
            View footerView = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).
                    inflate(LayoutRes.diagram_footer, null, false);
            footerView.setOnClickListener(seeMoreListener);
            footerView.findViewById(ViewIds.notification_patent_text).setVisibility(View.GONE);
            TextView seeMore = (TextView) footerView.findViewById(ViewIds.hint_message);
            seeMore.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            seeMore.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
            seeMore.setGravity(Gravity.CENTER);
            seeMore.setTextColor(0xFF848F93);
            seeMore.setText(getLayoutProperties(activity).getProperty("SEE_MORE"));
            seeMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

            listView.addFooterView(footerView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Renders the stored reply on the handler's own thread, which is the thread that built the
     * fragment, because the field initialiser creates it there. Only what == 0 is handled; other
     * codes return false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // This is a second check inside the JSON, separate from the telegram
                        // return code. For example {"root":{"rc":"000","item":[...]}} shows the
                        // list, while a body without "root" or with any other rc shows the no-data
                        // text.
                        if (responseJson != null && responseJson.has("root") && responseJson.getJSONObject("root").getString("rc").equals("000")) {
                            // 設定 listView & titleView
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // The title text is fitted to titleView's current pixel width at 12dp
                            // in orange.
                            DisplayUtil.setFittedText(titleView, "法人買賣超(單位張)", titleView.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);

                            // Rows are replaced and then redrawn; setData alone does not refresh
                            // the ListView.
                            adapter.setData(responseJson);
                            adapter.notifyDataSetChanged();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    protected void onStockChanged() {
        String queryTail;
        queryTail = QueryBuilder.getInstance().concatTwo("SpNewWCorp", stockId);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(queryTail, quoteCallback));
    }

    /**
     * Adapts the "item" array under "root" into five-column rows. data keeps the whole reply, but
     * only items is read for drawing.
     */
    private class CorpTradeAdapter extends BaseAdapter {
        private JSONObject data;
        private JSONArray items;
        /**
         * Set only in setData, the only place items is filled, so textSize is already 16dp by the
         * time any row is drawn.
         */
        private int textSize;
        private final int bgColor = 0xFFE1E1E1, bgColorAlt = 0xFF111416;
        private final int textColor = 0xFF283337;

        @Override
        public int getCount() {
            try {
                if (items == null) {
                    return 0;
                } else {
                    return items.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. Text size and date colour are applied only when a row is
         * inflated, and recycled rows reuse the cached holder from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_corp_item, parent, false);
                holder.position = position;

                holder.dateView = (TextView) convertView.findViewById(ViewIds.item_date);
                holder.dateView.setTextColor(bgColor);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.foreignView = (TextView) convertView.findViewById(ViewIds.item_foreign);
                holder.foreignView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dealerView = (TextView) convertView.findViewById(ViewIds.item_dealer);
                holder.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.investView = (TextView) convertView.findViewById(ViewIds.item_invest);
                holder.investView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.totalView = (TextView) convertView.findViewById(ViewIds.item_total);
                holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // Every row is forced to 32dp high on the same dark background, whatever the item
                // layout declares.
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setBackgroundColor(0xFF111416);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                holder.position = position;
            }

            // Each cell gets a fifth of the screen width minus 10px; on a 1080px-wide screen that
            // is 1080 / 5 - 10 = 206px for the fitted text.
            if (items != null) {
                try {
                    // date
                    DisplayUtil.setFittedText(holder.dateView, items.getJSONObject(position).optString("a"),
                            ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize, bgColor);

                    // 外資
                    if(!items.getJSONObject(position).optString("b").isEmpty()){
                        // The colour comes from comparing the value, commas stripped, with "0.00".
                        // For example "1,234" is compared as "1234".
                        DisplayUtil.setFittedText(holder.foreignView, items.getJSONObject(position).optString("b"),
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize,
                                StockItemHelper.colorForStrings("0.00", items.getJSONObject(position).optString("b").replaceAll(",","")));
                    }else{
                        // A missing or empty field shows "--" in the same light grey as the date,
                        // so recycled rows never keep a previous stock's figure.
                        DisplayUtil.setFittedText(holder.foreignView, "--",
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize, bgColor);
                    }

                    if(!items.getJSONObject(position).optString("c").isEmpty()){
                        DisplayUtil.setFittedText(holder.dealerView, items.getJSONObject(position).optString("c"),
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize,
                                StockItemHelper.colorForStrings("0.00", items.getJSONObject(position).optString("c").replaceAll(",","")));
                    }else{
                        DisplayUtil.setFittedText(holder.dealerView, "--",
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize, bgColor);
                    }

                    if(!items.getJSONObject(position).optString("d").isEmpty()){
                        DisplayUtil.setFittedText(holder.investView, items.getJSONObject(position).optString("d"),
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize,
                                StockItemHelper.colorForStrings("0.00", items.getJSONObject(position).optString("d").replaceAll(",","")));
                    }else{
                        DisplayUtil.setFittedText(holder.investView, "--",
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize, bgColor);
                    }

                    // 合計
                    if(!items.getJSONObject(position).optString("e").isEmpty()){
                        DisplayUtil.setFittedText(holder.totalView, items.getJSONObject(position).optString("e"),
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize,
                                StockItemHelper.colorForStrings("0.00", items.getJSONObject(position).optString("e").replaceAll(",","")));
                    }else{
                        DisplayUtil.setFittedText(holder.totalView, "--",
                                ((int) DisplayUtil.getScreenWidth(activity) / 5) - 10, textSize, bgColor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        /**
         * Replaces the rows. A null argument leaves items as they were, and a reply without
         * "root"."item" sets items to null, so the count becomes 0.
         */
        public void setData(JSONObject data) {
            this.data = data;
            if (data != null) {
                try {
                    this.items = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    this.items = null;
                }
            }
            textSize = DisplayUtil.dpToPx(activity, 16);
        }

    }

    /**
     * Per-row cache of the five cell views, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private class RowHolder {
        int position;
        TextView dateView, foreignView, dealerView, investView, totalView;
    }
}
