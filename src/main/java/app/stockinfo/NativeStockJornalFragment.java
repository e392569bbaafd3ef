/*
 * Shows the journal entries parsed from a telegram reply for one stock code as a list of title and
 * value rows. showItem stores the code, clears the list and sets isLoading. showLoading then sends
 * one of two queries: VIP users go through sendRdxGetQuery with jornalCallback, others through
 * sendStockQuery with treasuryCallback. Each callback dismisses the progress indicator, clears
 * isLoading, parses the reply or shows a toast, and posts message 0. The handler then switches
 * between the list and the no-data text. Tapping a row that has a real value opens a popup for
 * that entry.
 */
package app.stockinfo;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.navigation.PopupHelper;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class NativeStockJornalFragment extends NativeStockPage {
    private static String TAG = "NativeStockADJornal";
    private static boolean DEBUG = false;

    private JornalAdapter adapter;
    private ListView listView;
    private TextView hintView;
    private String stockCode;
    private final int unitHeight = 0;
    private String[] listItemKeys;
    private String[] popViewKeys;
    private View rootView;
    private int itemWidth = 0;
    private ArrayList<ADJornal> jornalList;

    /**
     * Reply handler for the VIP query sent by onStockChanged. A reply counts as success only when
     * resultCode and errorCode are both 0 and the text content contains "000" at an index above 0.
     * On failure jornalList is left as it was, so after showItem has cleared it the handler shows
     * the no-data text.
     */
    private Listener jornalCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            NativeStockJornalFragment.this.functionHost.dismissProgress();

            if (response.resultCode == 0 && 0 == response.errorCode) {
                // indexOf returns -1 when "000" is absent and 0 when the content starts with it,
                // so both of those cases take the toast branch.
                if (response.content.indexOf("000") > 0) {
                    if (DEBUG)
                        Log.d(TAG, "telegramData.content=" + response.content);
                    isLoading = false;
                    jornalList = ParserTelegram.parseAdJournal(response.content);
                    // This has the same effect as the obtainMessage/what = 0 pattern in the
                    // branches below: each path ends by posting message 0.
                    handler.sendEmptyMessage(0);
                } else {
                    isLoading = false;
                    ToastUtil.show(activity, response.message);
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            } else {
                isLoading = false;
                ToastUtil.show(activity, response.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            NativeStockJornalFragment.this.functionHost.dismissProgress();
            isLoading = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };
    /**
     * Reply handler for the non-VIP query sent by requestJornal. The raw bytes are decoded as
     * UTF-8 and the return code is read from them, so success requires that code to equal "000"
     * exactly. Any failure sets jornalList to null, which makes the handler show the no-data text.
     */
    private Listener treasuryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            NativeStockJornalFragment.this.functionHost.dismissProgress();

            // The return code is parsed before resultCode is checked, so it is read from rawData
            // even for replies that will take the failure branch.
            String tempResultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));

            if (response.resultCode == 0 && 0 == response.errorCode && tempResultCode.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + response.content);
                isLoading = false;
                jornalList = ParserTelegram.parseAdJournal(StockItemHelper.decodeUtf8(response.rawData));
                handler.sendEmptyMessage(0);
            } else {
                isLoading = false;
                jornalList = null;
                ToastUtil.show(activity, response.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            NativeStockJornalFragment.this.functionHost.dismissProgress();
            isLoading = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Created with no explicit Looper, so it runs on the thread that constructed the fragment.
     * That is how callback results reach the views. Message 0 is the only code it handles; any
     * other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Still waiting for a reply and nothing to show, so the current visibility is
                    // left as is. showLoading hits this case with its own message right after
                    // showItem has reset the state.
                    if (jornalList == null && isLoading) {
                        return true;
                    }

                    // Loading has finished but no list arrived, so the list and hint are hidden
                    // and the no-data text is shown.
                    if (jornalList == null) {
                        listView.setVisibility(View.GONE);
                        hintView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        hintView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.setJornals(jornalList);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
            return false;
        }
    });

    private void requestJornal() {
        // The query joins the name, the stock code and "1". The int returned by the send is passed
        // to handleResultCode.
        String query = QueryBuilder.getInstance().concatTriple("SpNewMJornalStk", stockCode, "1");
        int resultCode = PublishTelegram.getInstance().sendStockQuery("S", query, treasuryCallback);
        this.handleResultCode(resultCode);
    }

    public NativeStockJornalFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the stock code is saved. onCreate restores it from this key after recreation.
        outState.putString("idCode", stockCode);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // VIP status picks the transport and the callback; both paths end in the same handler
        // message.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestJornal();
        }
        if (jornalList != null) {
            adapter.setJornals(jornalList);
        }
        // Posted right after the request is sent. If showItem reset the state, the handler skips
        // this message and waits for the callback's own message.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void showItem(STKItem stkItem) {
        super.showItem(stkItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        // A null code becomes "" so the query string is still built.
        if (stkItem.code != null) {
            stockCode = stkItem.code;
        } else {
            stockCode = "";
        }
        // Resetting both fields makes the handler wait for the reply instead of showing the
        // no-data text or a previous stock's entries.
        isLoading = true;
        jornalList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // On first creation the code comes from the "idCode" argument and defaults to "". This
            // requires the fragment to have been given arguments.
            Bundle arguments = this.getArguments();
            this.stockCode = arguments.getString("idCode", "");
        } else {
            stockCode = savedInstanceState.getString("idCode");
            // Reads a list under the "ADJornal" key. When that key is absent getParcelable returns
            // null and the list stays empty until a reply arrives.
            jornalList = savedInstanceState.getParcelable("ADJornal");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);

        // With a 1080px-wide screen this gives 216.
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // With an empty property, split yields a one-element array holding "".
        listItemKeys = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        rootView = inflater.inflate(LayoutRes.native_stock_adjornal_layout, container, false);

        listView = (ListView) rootView.findViewById(ViewIds.adjornal_listview);
        adapter = new JornalAdapter();
        // A list restored in onCreate is handed to the adapter before the adapter is attached, so
        // it shows on the first layout.
        if (jornalList != null) {
            adapter.setJornals(jornalList);
        }
        listView.setAdapter(adapter);
        listView.setDivider(null);

        hintView = (TextView) rootView.findViewById(ViewIds.hint_message);
        hintView.setText(configProperties.getProperty("STOCK_ADJORNAL_HINT"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
        hintView.setTextColor(Color.WHITE);
        // Stays hidden until the handler receives a non-null list.
        hintView.setVisibility(View.GONE);

        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any message 0 still queued by a callback so no visibility change runs against this
        // view after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // The VIP variant of requestJornal: it uses the same name, code and "1" but goes through
        // sendRdxGetQuery with jornalCallback.
        String query = QueryBuilder.getInstance().concatThree("SpNewMJornalStk", stockCode, "1");
        int resultCode = PublishTelegram.getInstance().sendRdxGetQuery(query, jornalCallback);
        this.handleResultCode(resultCode);
    }

    /**
     * Renders each ADJornal as one row: the event goes in the title view, the date in the value
     * view, with an arrow shown when the date is usable. Sizes are computed only in setJornals, so
     * it must be called before any row is drawn.
     */
    private class JornalAdapter extends BaseAdapter {
        private ArrayList<ADJornal> jornals;
        private int textSize, titleWidth, valueWidth, arrowWidth;

        /**
         * Recomputes the sizes on every call. Title, value and arrow take 30%, 60% and 4% of the
         * screen width; on a 1080px screen that is 324, 648 and 43px (43.2 truncated).
         */
        public void setJornals(ArrayList<ADJornal> jornals) {
            this.jornals = jornals;
            textSize = DisplayUtil.dpToPx(activity, 14);
            titleWidth = (int) DisplayUtil.getScreenWidth(activity) * 3 / 10;
            valueWidth = (int) DisplayUtil.getScreenWidth(activity) * 6 / 10;
            arrowWidth = (int) (DisplayUtil.getScreenWidth(activity)*0.4/10);
        }

        @Override
        public int getCount() {
            // Returns zero for both a null and an empty list, so the list view draws no rows
            // before data arrives.
            if (jornals == null || jornals.size() == 0) {
                return 0;
            } else {
                return this.jornals.size();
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
            JornalViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new JornalViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // The row height is fixed once, when the row is inflated, and recycled rows keep
                // it. With more than five entries the root height is split across count + 1 slots;
                // for example 700px with 6 entries gives 100px rows. Otherwise the height comes
                // from a dp resource integer.
                if(this.getCount() > 5) {
                    layoutParams.height = rootView.getHeight() / (this.getCount() + 1);
                } else {
                    layoutParams.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(ResourceIntegers.list_data_height2));
                }


                viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.text_jornal_title);
                viewHolder.titleView.getLayoutParams().width = titleWidth;

                viewHolder.valueView = (TextView) convertView.findViewById(ViewIds.text_jornal_value);
                viewHolder.valueView.setGravity(Gravity.LEFT);
                viewHolder.valueView.getLayoutParams().width = valueWidth;
                viewHolder.valueView.setSingleLine(false);

                ImageView imageView = (ImageView) convertView.findViewById(ViewIds.item_arrow);
                imageView.getLayoutParams().width = arrowWidth;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (JornalViewHolder) convertView.getTag();
            }
            // A null entry returns the row without setting any text.
            if (jornals.get(position) == null) {
                return convertView;
            }
            if (jornals.get(position).date != null) {
                // An empty date is displayed as the placeholder text.
                viewHolder.valueView.setText(jornals.get(position).date.equals("") ? "暫無" : jornals.get(position).date);
                viewHolder.valueView.setTextColor(Color.WHITE);
                viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((ImageView) convertView.findViewById(ViewIds.item_arrow)).setVisibility(View.VISIBLE);
                // The arrow is hidden whenever the date is the placeholder or empty, which matches
                // the rows the click handler below ignores.
                if ("暫無".equals(jornals.get(position).date) || "".equals(jornals.get(position).date)) {
                    ((ImageView) convertView.findViewById(ViewIds.item_arrow)).setVisibility(View.GONE);
                }
                viewHolder.valueView.invalidate();
            }

            if (jornals.get(position).event != null) {
                viewHolder.titleView.setText(jornals.get(position).event);
                viewHolder.titleView.setTextColor(Color.WHITE);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            }
            // The position is stored in the holder so the click listener reads the row's current
            // position from the tag even after the view has been recycled.
            viewHolder.position = position;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JornalViewHolder tempViewHolder = (JornalViewHolder) view.getTag();
                    String tempContent = tempViewHolder.valueView.getText().toString();
                    // Rows showing the placeholder or no value do not open the popup.
                    if ("暫無".equals(tempContent) || "".equals(tempContent)) {
                        return;
                    }
                    int position = tempViewHolder.position;
                    PopupHelper.showJornal(activity, functionHost, configBundle, jornals.get(position));
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the row's two text views and the position it last displayed, and is stored as the row
     * view's tag.
     */
    private class JornalViewHolder {
        int position;
        TextView titleView;
        TextView valueView;

    }
}
