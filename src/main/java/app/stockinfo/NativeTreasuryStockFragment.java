/*
 * Shows treasury stock records for one stock code in an expandable list. Each group is headed by a
 * date, and each child row shows a key and its content. The loading flow works the same way:
 * showItem resets the list and sets isLoading, and showLoading sends a VIP or non-VIP query. The
 * matching callback parses the reply with parseBuyTreasuryStock and posts message 0. The handler
 * then shows either the content layout, with every group expanded, or the no-data text. Group
 * headers consume taps, so the groups stay open.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class NativeTreasuryStockFragment extends NativeStockPage {
    private static String TAG = "NativeBuyTreasuryStock";
    private static boolean DEBUG = false;

    private TreasuryAdapter adapter;
    private ArrayList<NativeBuyTreasuryStockObject> treasuryList;
    private ExpandableListView expandableListView;
    private LinearLayout contentLayout;
    private String stockCode;
    private final int unitHeight=0;
    private String[] listItemKeys;
    private String[] popViewKeys;
    private View rootView;
    private int itemWidth=0;

    /**
     * Reply handler for the VIP query from onStockChanged. Success needs resultCode and errorCode
     * of 0 and "000" at an index above 0 in the content. On failure the list is left as it was,
     * which after showItem is null, so the no-data text appears.
     */
    private Listener jornalCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            NativeTreasuryStockFragment.this.functionHost.dismissProgress();

            if (response.resultCode == 0 && 0 == response.errorCode) {
                // Content that lacks "000" (-1) or starts with it (0) takes the toast branch.
                if (response.content.indexOf("000") > 0) {
                    if (DEBUG)
                        Log.d(TAG, "telegramData.content=" + response.content);
                    isLoading = false;
                    treasuryList = ParserTelegram.parseBuyTreasuryStock(response.content);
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
            NativeTreasuryStockFragment.this.functionHost.dismissProgress();
            isLoading = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };
    /**
     * Reply handler for requestTreasuryStock. The raw bytes are decoded as UTF-8 and their return
     * code must equal "000". Any failure sets the list to null so the no-data text shows.
     */
    private Listener treasuryCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            NativeTreasuryStockFragment.this.functionHost.dismissProgress();

            String tempResultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));

            if (response.resultCode == 0 && 0 == response.errorCode && tempResultCode.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + response.content);
                isLoading = false;
                // The raw bytes are decoded a second time to parse the records.
                treasuryList = ParserTelegram.parseBuyTreasuryStock(StockItemHelper.decodeUtf8(response.rawData));
                handler.sendEmptyMessage(0);
            } else {
                isLoading = false;
                treasuryList = null;
                ToastUtil.show(activity, response.message);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
            NativeTreasuryStockFragment.this.functionHost.dismissProgress();
            isLoading = false;
            ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Runs on the thread that constructed the fragment and handles only message 0. It skips while
     * loading with no data, shows the no-data text once loading ends without a list, and otherwise
     * shows and expands the records.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // This is the case for showLoading's immediate message after showItem: nothing
                    // has arrived yet, so the views are left unchanged.
                    if (treasuryList == null && isLoading) {
                        return true;
                    }

                    if (treasuryList == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        // The adapter must receive the list before expandGroup runs so that the
                        // group count matches the indices used below.
                        adapter.setTreasuryList(treasuryList);
                        for (int i = 0; i < treasuryList.size(); i++) {
                            // Expands every group from the last to the first; with 3 groups the
                            // order is 2, 1, 0.
                            expandableListView.expandGroup(treasuryList.size() - i - 1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
            return false;
        }
    });

    private void requestTreasuryStock() {
        // Unlike the journal query, this one carries only the name and the stock code.
        String query = QueryBuilder.getInstance().concatPair("SpNewTreasStk", stockCode);
        int resultCode = PublishTelegram.getInstance().sendStockQuery("S", query, treasuryCallback);
        this.handleResultCode(resultCode);
    }

    public NativeTreasuryStockFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the code is saved; the record list is not, so it is rebuilt by the next load.
        outState.putString("idCode", stockCode);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            // Both branches end with the handler deciding visibility once a callback posts message
            // 0.
            requestTreasuryStock();
        }
        if (treasuryList != null) {
            adapter.setTreasuryList(treasuryList);
        }
        // Posted immediately. After showItem the handler ignores it until a reply arrives.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void showItem(STKItem stkItem) {
        super.showItem(stkItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        // A null code is replaced with "" so the query can still be built.
        if (stkItem.code != null) {
            stockCode = stkItem.code;
        } else {
            stockCode = "";
        }
        // Clearing the list while marking loading keeps the previous stock's records off screen
        // until the new reply arrives.
        isLoading = true;
        treasuryList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle arguments = this.getArguments();
            // Reads "idCode" from the arguments with "" as the default; the fragment must have
            // been created with arguments.
            this.stockCode = arguments.getString("idCode", "");
        } else {
            // After recreation only the code comes back. treasuryList stays null until showLoading
            // fetches it again.
            stockCode = savedInstanceState.getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);

        // One fifth of the screen width, e.g. 216px on a 1080px screen.
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // The same configuration keys as the journal page are read. An empty property splits to a
        // single "" element.
        listItemKeys = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        rootView = inflater.inflate(LayoutRes.native_buy_treasurystock_object, container, false);

        expandableListView = (ExpandableListView) rootView.findViewById(ViewIds.adjornal_listview);
        adapter = new TreasuryAdapter();
        expandableListView.setAdapter(adapter);
        // Removes the default expand indicator and clears the group, expand and child listeners.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(null);
        expandableListView.setOnGroupExpandListener(null);
        expandableListView.setOnChildClickListener(null);

        // This layout wraps the list and is toggled against noDataText by the handler.
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // The VIP counterpart of requestTreasuryStock: the same name and code, sent through
        // sendRdxGetQuery with jornalCallback.
        String query = QueryBuilder.getInstance().concatTwo("SpNewTreasStk", stockCode);
        int resultCode = PublishTelegram.getInstance().sendRdxGetQuery(query, jornalCallback);
        this.handleResultCode(resultCode);
    }

    /**
     * Maps each record to a group keyed by its date and each entry of its item list to a child
     * row. setTreasuryList sets textSize, so it must run before any row is drawn.
     */
    private class TreasuryAdapter extends BaseExpandableListAdapter {
        private ArrayList<NativeBuyTreasuryStockObject> treasuryList;
        private int textSize, titleWidth, valueWidth;
        /**
         * Opaque ARGB values: the first colours the group headers, the second the child text.
         */
        private final int titleColor = 0xFF0C8BCF;
        private final int contentColor = 0xFFE1E1E1;

        /**
         * Replaces the list and recomputes the sizes. Title and value take one third and two
         * thirds of the screen width, e.g. 360 and 720px on a 1080px screen.
         */
        public void setTreasuryList(ArrayList<NativeBuyTreasuryStockObject> treasuryList) {
            this.treasuryList = treasuryList;
            textSize = DisplayUtil.dpToPx(activity, 14);
            titleWidth = (int) DisplayUtil.getScreenWidth(activity) / 3;
            valueWidth = (int) DisplayUtil.getScreenWidth(activity) * 2 / 3;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A record with a null item list yields "" instead of an entry.
            if (treasuryList.get(groupPosition).item == null) {
                return "";
            }
            return treasuryList.get(groupPosition).item.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child and group id is 0, and hasStableIds reports false, so the list does not
            // rely on ids.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TreasuryChildHolder viewHolder;
            if (convertView == null) {
                // Child rows reuse the journal item layout with the arrow hidden. The row height
                // is set once, at inflation, to twice textSize; a 42px textSize gives 84px rows.
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
                viewHolder = new TreasuryChildHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.text_jornal_title);
                viewHolder.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 3;
                viewHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                viewHolder.valueView = (TextView) convertView.findViewById(ViewIds.text_jornal_value);
                viewHolder.valueView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) * 2 / 3;
                viewHolder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ((ImageView) convertView.findViewById(ViewIds.item_arrow)).setVisibility(View.GONE);
                convertView.getLayoutParams().height = textSize * 2;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TreasuryChildHolder) convertView.getTag();
            }

            // Reads the item list directly. getChildrenCount returns 0 for a null list, so the
            // list view does not request children for such a group.
            viewHolder.titleView.setText(treasuryList.get(groupPosition).item.get(childPosition).key);
            viewHolder.valueView.setText(treasuryList.get(groupPosition).item.get(childPosition).content);
            viewHolder.titleView.setTextColor(contentColor);
            viewHolder.valueView.setTextColor(contentColor);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viewHolder.valueView.invalidate();
            viewHolder.titleView.invalidate();
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose item list is null has no children.
            if (treasuryList.get(groupPosition).item == null) {
                return 0;
            }
            return treasuryList.get(groupPosition).item.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is the record's date, and getGroupView casts it to String for its
            // label.
            return treasuryList.get(groupPosition).date;
        }

        @Override
        public int getGroupCount() {
            // With no list yet, the adapter reports zero groups, so the handler can expand groups
            // only after setTreasuryList.
            if (treasuryList == null) {
                return 0;
            }
            return treasuryList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TreasuryGroupHolder viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
                viewHolder = new TreasuryGroupHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.text_jornal_title);
                // The header title spans the full screen width, the value and arrow views are
                // hidden, and the row gets a black background.
                viewHolder.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
                viewHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ((TextView) convertView.findViewById(ViewIds.text_jornal_value)).setVisibility(View.GONE);
                ((ImageView) convertView.findViewById(ViewIds.item_arrow)).setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.BLACK);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TreasuryGroupHolder) convertView.getTag();
            }
            // Each header view is given its group position as its id, which is updated whenever
            // the view is reused.
            convertView.setId(groupPosition);
            // The label is fixed text plus two spaces, followed by the record's date.
            viewHolder.titleView.setText("決議日期  " + (String) getGroup(groupPosition));
            // The header height is reapplied on every bind, at twice textSize.
            viewHolder.titleView.getLayoutParams().height = textSize * 2;
            viewHolder.titleView.setTextColor(titleColor);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viewHolder.titleView.invalidate();

            // Consumes the click so the group header does not toggle
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as selectable, but the child click listener was cleared in
            // onCreateView.
            return true;
        }
    }

    /**
     * Caches the header's title view as the group row's tag.
     */
    private class TreasuryGroupHolder {
        TextView titleView;

    }

    /**
     * Caches the child row's key and content views as its tag.
     */
    private class TreasuryChildHolder {
        TextView titleView;
        TextView valueView;

    }
}
