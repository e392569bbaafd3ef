/*
 * Shows a stock's dividend history as a table with a fixed header row and one list row per record.
 * The rows come from a server query keyed by the current stock code. showLoading picks one of two
 * query paths depending on whether the user is VIP, and each path has its own Listener. Each
 * listener moves its reply onto the handler's thread, parses it into the shared dividends list,
 * hands that list to the adapter and sends message 0. The handler then shows either the table or
 * the no-data text.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;

public class DividendListFragment extends NativeStockPage {
    private static String TAG = "NativeXDXRDRList";
    /**
     * Never set in the shown code, so the debug logging below runs only if this is changed to
     * true.
     */
    private static boolean DEBUG;
    /**
     * ARGB colour for the header labels; rowColor is the colour passed to each cell's text.
     */
    private final int textColor4 = 0xffa3aeb2;
    private final int rowColor = 0xffe1e1e1;
    private final int stateIndex = 0;

    /**
     * Stock code sent in both queries; saved and restored under the "stkID" key so it survives
     * recreation.
     */
    private String stkId;
    private ListView listView;
    private DividendAdapter adapter;
    private LinearLayout contentLayout;
    private View rootView;
    /**
     * Last parsed reply; null means nothing to show, so the handler shows the no-data text instead
     * of the table.
     */
    private ArrayList<NativeDividenditem> dividends;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Written under the same key onCreate reads back when savedInstanceState is non-null.
        savedInstanceState.putString("stkID", stkId);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // VIP users go through onStockChanged and detailCallback, everyone else through
        // loadDividends and listCallback; both end by sending message 0 to the handler.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            loadDividends();
        }
    }

    private void loadDividends() {
        // The extra "1" argument is the only difference from the VIP query string, which is built
        // with concatTwo from the same two parts.
        String content = QueryBuilder.getInstance().concatTriple("SpNewExInter", stkId, "1");
        int result = PublishTelegram.getInstance().sendStockQuery("S", content, listCallback);
        // The int returned by the publish call goes to handleResultCode, which is inherited; no
        // reply handling happens here.
        handleResultCode(result);
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        //------------------//
        // Clean old data   //
        //------------------//
        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }
        // Needs onCreateView to have run, since adapter is created there; clearing both drops the
        // previous stock's rows before a new query.
        dividends = null;
        adapter.setData(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // First creation reads the code from the arguments, defaulting to ""; getArguments()
            // must be non-null here.
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + this.compositeKey + "}");
        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        rootView = inflater.inflate(LayoutRes.native_xd_xr_dr_list, container, false);
        // Header text size: 12sp converted to pixels, then applied with COMPLEX_UNIT_PX so it
        // isn't scaled a second time.
        final int TEXT_SIZE = (int) DisplayUtil.spToPx(activity, 12);
        TextView textDRDATE = (TextView) rootView.findViewById(ViewIds.text_dr_date);
        TextView textCash = (TextView) rootView.findViewById(ViewIds.text_cash);
        TextView textSURPLUS = (TextView) rootView.findViewById(ViewIds.text_surplus);
        TextView textRESERVE = (TextView) rootView.findViewById(ViewIds.text_reserve);
        TextView textTotal = (TextView) rootView.findViewById(ViewIds.text_total);
        LinearLayout tabInfoLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabInfoLayout.setBackgroundColor(0xff090a0b);
        textDRDATE.setTextColor(textColor4);
        textDRDATE.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        // Header labels in Chinese for the date, cash, surplus, reserve and total columns,
        // matching the view ids they go into.
        textDRDATE.setText("除權息日期");
        textCash.setTextColor(textColor4);
        textCash.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        textCash.setText("現金股利");
        textSURPLUS.setTextColor(textColor4);
        textSURPLUS.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        textSURPLUS.setText("盈餘配股");
        textRESERVE.setTextColor(textColor4);
        textRESERVE.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        textRESERVE.setText("公積配股");
        textTotal.setTextColor(textColor4);
        textTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        textTotal.setText("合計");
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        adapter = new DividendAdapter();
        // When the view is rebuilt while the fragment lives on, rows parsed earlier are shown
        // again without a new query.
        if (dividends != null) {
            adapter.setData(dividends);
        }
        listView.setAdapter(adapter);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        // titleText is the inherited field the handler toggles; it shows the LISTVIEW_NO_DATA
        // message when dividends is null.
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued replies and refresh messages so none of them touches contentLayout or
        // titleText after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    //###########//
    // Telegram  //
    //###########//
    @Override
    protected void onStockChanged() {
        String content = QueryBuilder.getInstance().concatTwo("SpNewExInter", stkId);
        int result = PublishTelegram.getInstance().sendRdxGetQuery(content, detailCallback);
        handleResultCode(result);
    }

    private Listener detailCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramData) {
            // The reply is handled on the main thread, so the rows never change under the list
            // while it lays out or draws.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(() -> onMessage(telegramData));
                return;
            }
            functionHost.dismissProgress();
            // update
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                // Parses the content string, unlike listCallback, which parses the raw bytes
                // decoded as UTF-8.
                dividends = ParserTelegram.parseDividendList(telegramData.content);
                adapter.setData(dividends);
                // Same as the obtainMessage and what = 0 form below; both paths end in the
                // handler's refresh.
                handler.sendEmptyMessage(0);
            } else {
                // dividends is left as it was here, so after a failed reply the handler shows
                // whatever was last parsed, or the no-data text if that is null.
                ToastUtil.showToast(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            // A timeout still sends message 0 so the view settles into the table or the no-data
            // state.
            functionHost.dismissProgress();
            ToastUtil.showToast(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    private Listener listCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramData) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(() -> onMessage(telegramData));
                return;
            }
            // The return code is read from the raw bytes, and only an exact "000" counts as
            // success.
            String state = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));

            // update the value of holding widgets
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                    && state.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                dividends = ParserTelegram.parseDividendList(StockItemHelper.decodeUtf8(telegramData.rawData));
                adapter.setData(dividends);
                handler.sendEmptyMessage(0);
            } else {
                // On failure the list is cleared, so the handler switches to the no-data text.
                dividends = null;
                adapter.setData(dividends);

                ToastUtil.showToast(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showToast(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment; the listeners post to it when a
     * reply arrives on another thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the only one handled; any other what returns false.
                case 0:
                    if (dividends == null) {
                        contentLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        // Sets the data again before notifyDataSetChanged so the adapter reads the
                        // current dividends even if it was cleared in between.
                        adapter.setData(dividends);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    private class DividendAdapter extends BaseAdapter {
        /**
         * Holds its own reference to the list, separate from the fragment's field of the same
         * name.
         */
        private ArrayList<NativeDividenditem> dividends;
        private int textSize;
        private int cashWidth;
        private int yearWidth;
        private int rowHeight;

        public void setData(ArrayList<NativeDividenditem> ds) {
            dividends = ds;
            // Sizes are recomputed on each setData call. On a screen 1080 px wide, yearWidth is
            // (int)(1080 / 4.0) - 10 = 260 and cashWidth is (int)(202.5) - 10 = 192. That makes
            // one quarter for the date and three-sixteenths for each of the other four columns,
            // with 10 px spare per cell.
            textSize = (int) DisplayUtil.spToPx(activity, 14);
            yearWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0f) - 10;
            cashWidth = (int) (DisplayUtil.getScreenWidth(activity) * 3.0f / 16.0f) - 10;
            rowHeight = (int) DisplayUtil.spToPx(activity, 32);
        }

        @Override
        public int getCount() {
            // Returns 0 for both a null list and an empty one, so getView is never called then.
            if (dividends != null && dividends != null && dividends.size() != 0) {
                return dividends.size();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // New rows are inflated and their five TextViews cached in a ViewHolder tag;
                // recycled rows reuse that tag and skip the lookups.
                view = activity.getLayoutInflater().inflate(LayoutRes.stock_xdxrdr_list_item, parent, false);
                AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.yearView = (TextView) view.findViewById(ViewIds.item_year);
                holder.cashView = (TextView) view.findViewById(ViewIds.item_cash);
                holder.surplusView = (TextView) view.findViewById(ViewIds.item_surplus);
                holder.reserveView = (TextView) view.findViewById(ViewIds.item_reserve);
                holder.totalView = (TextView) view.findViewById(ViewIds.item_total);

                // Forces every row to 32sp in pixels, whatever height the layout declares.
                view.getLayoutParams().height = rowHeight;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Null records are skipped. Each cell is single-line and fitted to its column width,
            // starting from the 14sp text size.
            if (dividends.get(position) != null) {
                holder.yearView.setSingleLine();
                DisplayUtil.fitText(holder.yearView, dividends.get(position).date, yearWidth, textSize, rowColor);
                holder.cashView.setSingleLine();
                DisplayUtil.fitText(holder.cashView, dividends.get(position).cash, cashWidth, textSize, rowColor);
                holder.surplusView.setSingleLine();
                DisplayUtil.fitText(holder.surplusView, dividends.get(position).surplus, cashWidth, textSize, rowColor);
                holder.reserveView.setSingleLine();
                DisplayUtil.fitText(holder.reserveView, dividends.get(position).reserve, cashWidth, textSize, rowColor);
                holder.totalView.setSingleLine();
                DisplayUtil.fitText(holder.totalView, dividends.get(position).total, cashWidth, textSize, rowColor);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                }
            });
            return view;
        }
    }

    private class ViewHolder {
        TextView yearView;
        TextView cashView;
        TextView surplusView;
        TextView reserveView;
        TextView totalView;
    }
}
