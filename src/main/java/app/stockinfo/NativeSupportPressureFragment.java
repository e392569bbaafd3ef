/*
 * Shows a stock's support and pressure levels as a list, with each row giving a value under the
 * price column and its description under the indicator column. showItem records the stock code and
 * clears old rows. showLoading then sends a query, through onStockChanged for VIP users or
 * requestStockPressure otherwise. Each query's Listener parses the reply into pressData, hands it
 * to the adapter and posts MSG_WHAT_DATA_UPDATE to uiHandler. The handler switches between the
 * list and the no-data text and refreshes the rows. Views and adapter exist only after
 * onCreateView, and onDestroyView drops queued updates.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

public class NativeSupportPressureFragment extends NativeStockPage {
    private View rootView;
    private LinearLayout contentLayout;

    /**
     * When debugEnabled is true, the callbacks log the received content and showItem logs its call
     * under this tag.
     */
    private static String logTag = "NativeSupportPressure";
    private static boolean debugEnabled = false;

    /**
     * Code of the stock being shown, or "" when the item carries no code; it is saved and restored
     * under the "stkID" key.
     */
    private String stockId;

    /**
     * Last parsed reply shared by the callbacks, adapter and handler; null, or a null item list,
     * makes the handler show the no-data text.
     */
    private NativeSupportPress pressData;
    private ListView listView;
    private NativeSupportPressAdapter pressAdapter;

    private final int textColor2 		= 0xFFA3AEB2;
    private final int highlightColor2 	= 0xFFE1E1E1;
    private int columnWidth = 0;

    /**
     * The only message uiHandler handles; any other what value makes handleMessage return false.
     */
    private static final int MSG_WHAT_DATA_UPDATE = 0;
    private final int baseOffset 		= 0;


    /**
     * Non-VIP path: the query goes through sendStockQuery with pressCallbackByCode, and the
     * returned sequence number is passed to handleResultCode.
     */
    private void requestStockPressure() {
        String message = QueryBuilder.getInstance().concatPair("SpNewStkRef", stockId);
        int iSeqNo = PublishTelegram.getInstance().sendStockQuery("S", message, pressCallbackByCode);
        handleResultCode(iSeqNo);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key onCreate reads back, so the stock survives recreation.
        outState.putString("stkID", stockId);
    }

    /**
     * Listener for the onStockChanged (VIP) query; it judges success from the decoded content
     * text.
     */
    private Listener pressCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse msg) {
            functionHost.dismissProgressDialog();

            Message handlerMsg;
            // Success needs zero result and error codes and "000" found past the first character
            // of content. On failure pressData is left unchanged, so the posted update redraws
            // whatever was shown before.
            if (msg.resultCode == 0 && msg.errorCode == 0 && msg.content.indexOf("000") > 0) {
                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + msg.content);
                }

                pressData = ParserTelegram.parseSupportPress(msg.content);
                NativeSupportPressureFragment.this.pressAdapter.setData(pressData);
                NativeSupportPressureFragment.this.uiHandler.sendEmptyMessage(MSG_WHAT_DATA_UPDATE);
            } else {
                ToastUtil.showMessage(activity, msg.message);
                handlerMsg = uiHandler.obtainMessage();
                handlerMsg.what = MSG_WHAT_DATA_UPDATE;
                uiHandler.sendMessage(handlerMsg);
            }
        }
        // On disconnect the timeout message comes from messageProperties, and an update is still
        // posted so the view matches the current pressData.
        @Override
        public void onDisconnect() {
            functionHost.dismissProgressDialog();
            ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message handlerMsg = uiHandler.obtainMessage();
            handlerMsg.what = MSG_WHAT_DATA_UPDATE;
            uiHandler.sendMessage(handlerMsg);
        }
    };


    /**
     * Listener for the requestStockPressure query; it decodes rawData as UTF-8 and checks the
     * parsed return code instead of searching the content.
     */
    private Listener pressCallbackByCode = new Listener() {
        @Override
        public void onMessage(TelegramResponse msg) {

            functionHost.dismissProgressDialog();

            Message handlerMsg;
            String datastr = StockItemHelper.decodeUtf8(msg.rawData);

            String result_code = ParserTelegram.parseReturnCode(datastr);

            // Both transport codes must be zero and the parsed return code must equal "000"
            // exactly; anything else takes the failure branch.
            if ((msg.resultCode == 0 && msg.errorCode == 0) && result_code.equals("000")) {
                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + msg.content);
                }

                datastr = StockItemHelper.decodeUtf8(msg.rawData);
                pressData = ParserTelegram.parseSupportPress(datastr);
                NativeSupportPressureFragment.this.pressAdapter.setData(pressData);
                NativeSupportPressureFragment.this.uiHandler.sendEmptyMessage(MSG_WHAT_DATA_UPDATE);
            } else {

                // Clearing pressData and the adapter on failure stops rows from an earlier stock
                // staying on screen; the handler then shows the no-data text.
                pressData = null;
                NativeSupportPressureFragment.this.pressAdapter.setData(pressData);

                ToastUtil.showMessage(activity, msg.message);
                handlerMsg = uiHandler.obtainMessage();
                handlerMsg.what = MSG_WHAT_DATA_UPDATE;
                uiHandler.sendMessage(handlerMsg);
            }
        }

        // Same handling as the other listener's disconnect: close the dialog, show the timeout
        // text, post an update.
        @Override
        public void onDisconnect() {
            functionHost.dismissProgressDialog();
            ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message handlerMsg = uiHandler.obtainMessage();
            handlerMsg.what = MSG_WHAT_DATA_UPDATE;
            uiHandler.sendMessage(handlerMsg);
        }
    };

    @Override
    public void showLoading() {
        super.showLoading();
        // VIP users query through onStockChanged; all others through requestStockPressure. Both
        // end in a callback that posts MSG_WHAT_DATA_UPDATE.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestStockPressure();
        }
    }


    @Override
    public void showItem(STKItem item) {
        super.showItem(item);

        if (debugEnabled)
            Log.d(logTag, "setSTKItem");

        // A null code becomes "", so the query builders always receive a non-null stock id.
        if (item.code != null) {
            stockId = item.code;
        }
        else {
            stockId = "";
        }
        // Old data is dropped before any new query answers; this relies on pressAdapter, which
        // onCreateView creates.
        pressData = null;
        pressAdapter.setData(null);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 先判斷是否從其他Fragment帶入對部商品
        if (savedInstanceState == null) {
            // With no saved state, the stock comes from the fragment arguments, defaulting to ""
            // when the key is absent.
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    protected void onStockChanged() {
        // Built with concatTwo and sent with sendRdxGetQuery, unlike requestStockPressure, which
        // uses concatPair and sendStockQuery.
        String message = QueryBuilder.getInstance().concatTwo("SpNewStkRef", stockId);
        int iSeqNo = PublishTelegram.getInstance().sendRdxGetQuery(message, pressCallback);
        handleResultCode(iSeqNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        // One fifth of the screen width, e.g. 1080 / 5 = 216 pixels.
        columnWidth 				= (int)(DisplayUtil.getScreenWidth(activity)/5);

        rootView = inflater.inflate(LayoutRes.native_support_pressure, container, false);
        int fontSize = DisplayUtil.toPixels(activity, 12);

        // date
        TextView dateView = ((TextView)rootView.findViewById(ViewIds.text_date));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        dateView.setTextColor(highlightColor2);

        // tab
        LinearLayout header = ((LinearLayout)rootView.findViewById(ViewIds.tab_layout));
        header.setBackgroundColor(0xFF090A0B);
        TextView priceView 				= (TextView)rootView.findViewById(ViewIds.text_price);
        TextView describeView 			= ((TextView)rootView.findViewById(ViewIds.text_describe));
        priceView.setTextColor(textColor2);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        priceView.setText("關卡價位");

        describeView.setTextColor(textColor2);
        describeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        describeView.setText("指標");

        listView = (ListView)rootView.findViewById(ViewIds.basedata_listview);
        pressAdapter = new NativeSupportPressAdapter();
        // Reapplies data that a callback stored before the view was rebuilt, since the new adapter
        // starts empty.
        if(pressData != null)
            pressAdapter.setData(pressData);
        listView.setAdapter(pressAdapter);


        contentLayout 				= (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        // noDataText is assigned here and used by uiHandler to show the empty state.
        noDataText 					= (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing all queued messages keeps an update from running against views of a destroyed
        // layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A Handler built this way is bound to the looper of the thread that constructs the fragment,
     * and the listeners send their updates through it.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_WHAT_DATA_UPDATE:
                    // With no data, only the no-data text is shown and the date and rows are left
                    // untouched.
                    if (pressData == null || pressData.item == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    TextView dateStr=(TextView)rootView.findViewById(ViewIds.text_date);
                    dateStr.setText(pressData.date);
                    // The adapter already holds pressData from the callback, so this only redraws
                    // the rows.
                    pressAdapter.notifyDataSetChanged();

                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Adapter over pressData.item, one row per entry; getItem is not used for binding, and each
     * row reads data.item directly.
     */
    private class NativeSupportPressAdapter extends BaseAdapter {
        private NativeSupportPress data;
        private int textSize;
        private int labelSize;

        public NativeSupportPressAdapter() {
        }

        public void setData(NativeSupportPress data) {
            this.data = data;
            // Sizes are recomputed on every setData, including setData(null), so getView always
            // has a textSize once data arrives.
            textSize = DisplayUtil.toPixels(activity, 14);
            labelSize = DisplayUtil.toPixels(activity, 32);
        }



        @Override
        public int getCount() {
            // A null reply, a null list or an empty list all give zero rows, so getView is never
            // asked for a row without data.
            if (data == null || data.item == null || data.item.size() == 0) {
                return 0;
            }
            return data.item.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position is used as the id, so ids change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;

            // New rows are inflated and their holder stored as the tag; recycled rows reuse the
            // holder and skip the findViewById lookups.
            if (v == null) {
                holder = new ViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutRes.stockbasedata_item, parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams)v.getLayoutParams();
                holder.titleView = (TextView)v.findViewById(ViewIds.item_title);
                // The title column is six times the text size wide, e.g. a textSize of 42 pixels
                // gives a width of 252 pixels.
                holder.titleView.getLayoutParams().width = textSize * 6;

                holder.contentView = (TextView)v.findViewById(ViewIds.item_content);
                holder.contentView.setSingleLine(false);

                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            // Colors are reset on every bind because a recycled row may still carry the deal color
            // from an earlier position.
            holder.contentView.setTextColor(highlightColor2);
            holder.titleView.setTextColor(highlightColor2);

            holder.titleView.setText(data.item.get(position).value);
            holder.contentView.setText(data.item.get(position).describe);

            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Rows flagged isDeal show both texts in a separate color that overrides the default
            // just set.
            if(data.item.get(position).isDeal){
                holder.contentView.setTextColor(0xFF0C8BCF);
                holder.titleView.setTextColor(0xFF0C8BCF);
            }

            return v;
        }
    }
    /**
     * Holds the two text views of a row so rebinding avoids repeated lookups.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
