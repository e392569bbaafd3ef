/*
 * Shows one stock's share pledge and release records as an expandable list, with one group per
 * parsed entry and one child row per record that can be tapped to open a detail block. showItem
 * stores the stock code and clears directorList. showLoading then sends a query: a plain reply
 * query for VIP users and a signed stock query for others. The reply listener parses the reply
 * into directorList and posts message 0 to uiHandler. The handler then either waits, shows the
 * no-data text, or binds the adapter and expands the groups. onCreateView must run before
 * showLoading or any handler message, because both use adapter, listView and contentLayout.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class DirectorQualityFragment extends NativeStockPage { // 設質各大股東(含董監)

    /**
     * Static switch for the debug logging in showItem and in both reply listeners; while false,
     * nothing is logged.
     */
    private static boolean DEBUG = false;
    private static String logTag = "NativeDirectorsQuality";

    /**
     * Parsed reply for the current stock. Null means no data yet, a new stock was just set, or the
     * last reply failed; the handler tells these cases apart with autoLoad.
     */
    private ArrayList<NativeDirectorQualityList> directorList;
    /**
     * Comma-split values of a config property, read in onCreateView.
     */
    private String[] adjornalListItems;
    private String[] popViewKeys;
    private View rootView;
    private ExpandableListView listView;
    private DirectorAdapter adapter;
    private LinearLayout contentLayout;
    /**
     * Stock code used to build the query token; it is kept across recreation under the "idCode"
     * key.
     */
    private String stockCode;
    /**
     * One fifth of the screen width, set in onCreateView.
     */
    private int itemWidth = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "idCode" key that onCreate reads back, so a recreated fragment
        // queries the same stock.
        outState.putString("idCode", stockCode);
    }

    /**
     * 請求下載資料
     */
    private void requestSignedData() {
        // The signed path builds its token with concatPair, while onStockChanged uses concatTwo
        // for the same "SpNewPStk" key.
        String tokenValue = QueryBuilder.getInstance().concatPair("SpNewPStk", stockCode);
        this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", tokenValue, signedCallback));
    }

    @Override
    public void showLoading() {
        // Exactly one request is sent per call, and its reply arrives later through signedCallback
        // or plainCallback.
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestSignedData();
        }
        // Redraws any list already held before the reply comes in; showItem sets directorList to
        // null, so a newly selected stock skips this step.
        if (directorList != null) {
            adapter.updateData(directorList);
        }
        // With autoLoad true and no list, the handler returns at once, so the screen keeps its
        // state until a reply posts message 0 again.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) {
            Log.d(logTag, "setSTKItem");
        }
        // A stock item without a code falls back to an empty string, so token building never gets
        // a null code.
        if (item.code != null) {
            stockCode = item.code;
        } else {
            stockCode = "";
        }
        // autoLoad true with directorList null tells uiHandler that a reply is pending, so the
        // no-data text is not shown too early.
        autoLoad = true;
        directorList = null;
    }

    private class GroupHolder {
        TextView titleView;
    }

    /**
     * View cache for one child row: four summary columns, plus an arrow and a three-line detail
     * block that shows only when the row is expanded.
     */
    private class ChildHolder {
        TextView dateView;
        TextView setNumberView;
        TextView reverNumberView;
        TextView reverserView;

        View arrowView;
        RelativeLayout detailLayout;
        TextView manIdView;
        TextView totalView;
        TextView manView;

        View dividerView;

        /**
         * Copy of this row's entry in expandedRows, refreshed on every bind; the click listener
         * reads and flips it.
         */
        boolean expanded = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the code from the fragment arguments, defaulting to an empty string,
        // while a restore reads the saved "idCode".
        if (savedInstanceState == null) {
            Bundle b = this.getArguments();
            stockCode = b.getString("idCode", "");
        } else {
            stockCode = savedInstanceState.getString("idCode");
        }
    }

    /**
     * Adapter over directorList. getGroupCount and getChildrenCount return 0 for a null list or
     * null item list, so the list view can bind before any data arrives.
     */
    private class DirectorAdapter extends BaseExpandableListAdapter {
        private ArrayList<NativeDirectorQualityList> data;
        /**
         * Packed child positions, from getPackedPositionForChild, of the rows whose detail block
         * is open. They are keyed by position, so the same group and child indexes stay open after
         * new data is bound.
         */
        private final HashSet<Long> expandedRows = new HashSet<Long>();

        private int textSize;
        private int columnWidth;
        private int halfWidth;

        private final int highlightColor = 0xffffb600;

        private final int textColor = 0xffe1e1e1;

        /**
         * Must run before any view is bound, because it sets the sizes that getChildView and
         * getGroupView use. It is called from showLoading and from the handler.
         */
        public void updateData(ArrayList<NativeDirectorQualityList> input) {
            this.data = input;

            // 計算參數
            textSize = DisplayUtil.dpToPx(activity, 14);
            // Example: if dpToPx gives 42 and the screen is 1080 px wide, columnWidth is (1080 -
            // 84) / 4 = 249 and halfWidth is 540.
            columnWidth = (int) (DisplayUtil.getScreenWidth(activity) - textSize * 2) / 4;
            halfWidth = (int) DisplayUtil.getScreenWidth(activity) / 2;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A group with no item list returns an empty string instead of throwing, which matches
            // getChildrenCount returning 0 for it.
            if (this.data.get(groupPosition).item == null) {
                return "";
            } else {
                return this.data.get(groupPosition).item.get(childPosition);
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0 and hasStableIds is false, so the list view tracks rows by position
            // only.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildHolder holder;
            // Sizes and colors are applied only when a view is first inflated; recycled views keep
            // them and only get new text and expanded state.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_director_quallity_childitem, parent, false);
                convertView.setPadding(DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 5),
                        DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 5));

                holder = new ChildHolder();
                holder.dateView = (TextView) convertView.findViewById(ViewIds.text_date);
                holder.dateView.setTextColor(textColor);
                holder.setNumberView = (TextView) convertView.findViewById(ViewIds.text_set_number);
                holder.setNumberView.setTextColor(textColor);
                holder.reverNumberView = (TextView) convertView.findViewById(ViewIds.text_revers_number);
                holder.reverNumberView.setTextColor(textColor);
                holder.reverserView = (TextView) convertView.findViewById(ViewIds.text_reverser);
                holder.reverserView.setTextColor(textColor);

                // 明細資料
                holder.arrowView = convertView.findViewById(ViewIds.item_arrow);
                // Sizes are derived from textSize: with textSize 42 the arrow is 33 by 42, the
                // detail block is 126 high and each detail line is 63 high.
                holder.arrowView.getLayoutParams().width = (int) (textSize * 0.8);
                holder.arrowView.getLayoutParams().height = textSize;
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.detailLayout = (RelativeLayout) convertView.findViewById(ViewIds.dn_layout);
                holder.detailLayout.getLayoutParams().height = textSize * 3;
                holder.manIdView = (TextView) convertView.findViewById(ViewIds.text_id);
                holder.manIdView.getLayoutParams().width = halfWidth;
                holder.manIdView.getLayoutParams().height = (int) (textSize * 1.5);
                holder.manView = (TextView) convertView.findViewById(ViewIds.text_man);
                holder.manView.getLayoutParams().width = halfWidth;
                holder.manView.getLayoutParams().height = (int) (textSize * 1.5);
                holder.totalView = (TextView) convertView.findViewById(ViewIds.text_number);
                holder.totalView.getLayoutParams().width = halfWidth;
                holder.totalView.getLayoutParams().height = (int) (textSize * 1.5);

                holder.dividerView = convertView.findViewById(ViewIds.child_divider);
                holder.dividerView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Drops everything up to and including the first "/", so a value shaped like
            // "yyyy/mm/dd" shows as "mm/dd"; a value with no "/" gives indexOf -1, so the whole
            // string is shown.
            holder.dateView.setText(this.data.get(groupPosition).item.get(childPosition).date.substring(
                    this.data.get(groupPosition).item.get(childPosition).date.indexOf("/") + 1));
            holder.setNumberView.setText(this.data.get(groupPosition).item.get(childPosition).setStockNumber);
            holder.reverNumberView.setText(this.data.get(groupPosition).item.get(childPosition).reverStockNumber);
            holder.reverserView.setText(this.data.get(groupPosition).item.get(childPosition).setStockMan);

            // The expanded state is kept per data position and copied onto the holder on every
            // bind, so the detail block stays with its row when views are recycled.
            holder.expanded = expandedRows.contains(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            // Each detail line is fitted with fitTextSize on the plain label and value, then
            // filled with HTML that colors the label grey and the value light. For example,
            // halfWidth 540 and textSize 42 pass 525 and 39.
            if (holder.expanded) {
                holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_close_p);
                holder.detailLayout.setVisibility(View.VISIBLE);

                holder.manIdView.setVisibility(View.VISIBLE);
                holder.manView.setVisibility(View.VISIBLE);
                holder.totalView.setVisibility(View.VISIBLE);

                DisplayUtil.fitTextSize(holder.manIdView, "設質人身分: " +this.data.get(groupPosition).item.get(childPosition).setStockManID, halfWidth - 15,
                        (int) (textSize * 0.95));
                String show = "<font color=#A3AEB2>設質人身分: </font><font color=#E1E1E1>" + this.data.get(groupPosition).item.get(childPosition).setStockManID + "</font>";
                holder.manIdView.setText(Html.fromHtml(show));
                DisplayUtil.fitTextSize(holder.totalView, "累積質設股數: " +this.data.get(groupPosition).item.get(childPosition).totalsetStockNumber, halfWidth - 15,
                        (int) (textSize * 0.95));
                String show1 = "<font color=#A3AEB2>累積質設股數: </font><font color=#E1E1E1>" + this.data.get(groupPosition).item.get(childPosition).totalsetStockNumber + "</font>";
                holder.totalView.setText(Html.fromHtml(show1));
                DisplayUtil.fitTextSize(holder.manView, "質權人: " +this.data.get(groupPosition).item.get(childPosition).ManAble, halfWidth - 15,
                        (int) (textSize * 0.95));
                String show2 = "<font color=#A3AEB2>質權人: </font><font color=#E1E1E1>" + this.data.get(groupPosition).item.get(childPosition).ManAble + "</font>";
                holder.manView.setText(Html.fromHtml(show2));

            } else {
                // Collapsed rows hide the whole detail block; the three detail text views keep
                // whatever visibility and text they were last given.
                holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_open_n);
                holder.detailLayout.setVisibility(View.GONE);
            }
            holder.dateView.invalidate();
            holder.setNumberView.invalidate();
            holder.reverNumberView.invalidate();
            holder.reverserView.invalidate();
            holder.detailLayout.invalidate();
            holder.manIdView.invalidate();
            holder.manView.invalidate();
            holder.totalView.invalidate();
            // A new listener is set on every bind, so it captures the current group and child
            // indexes. The holder is read through the view tag.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChildHolder temp = (ChildHolder) v.getTag();
                    temp.expanded = !temp.expanded;
                    // The set, not the holder, is what survives recycling; notifyDataSetChanged
                    // rebinds the rows so arrow and detail block follow the new state.
                    long key = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                    if (temp.expanded) {
                        expandedRows.add(key);
                    } else {
                        expandedRows.remove(key);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (this.data.get(groupPosition).item == null) {
                return 0;
            } else {
                return this.data.get(groupPosition).item.size();
            }
        }

        /**
         * Returns the entry's date string, the same text getGroupView shows as the title.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return this.data.get(groupPosition).date;
        }

        @Override
        public int getGroupCount() {
            if (this.data == null) {
                return 0;
            }
            return this.data.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // The group row reuses the list item layout with its value text and arrow hidden,
            // leaving a full-width title in the highlight color.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_stock_adjornal_item, parent, false);
                holder = new GroupHolder();
                holder.titleView = (TextView) convertView.findViewById(ViewIds.text_jornal_title);
                holder.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
                holder.titleView.setGravity(Gravity.LEFT);

                convertView.findViewById(ViewIds.text_jornal_value).setVisibility(View.GONE);
                convertView.findViewById(ViewIds.item_arrow).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The row's view id is set to its group position on every bind.
            convertView.setId(groupPosition);
            holder.titleView.setText(this.data.get(groupPosition).date);
            holder.titleView.setTextColor(highlightColor);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.titleView.invalidate();
            // The listener does nothing, but it makes the row take the tap, so the list does not
            // get it as a group click and the groups stay expanded.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Must stay true for child rows to take taps and toggle their detail blocks.
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");
        // Both property sets must load before the config keys below and the no-data text are read;
        // the reply listeners also use layoutProperties for the timeout message.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // 初始化參數
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        adjornalListItems = stringProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        popViewKeys = stringProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
        // 初始化view
        rootView = inflater.inflate(LayoutRes.native_directiors_quality, container, false);
        LinearLayout tebLayout = (LinearLayout) rootView.findViewById(ViewIds.teb_layout);
        // The header row and its four column labels are all forced to 18 dp high.
        tebLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        tebLayout.setBackgroundColor(0xff090a0b);
        TextView tvw = (TextView) rootView.findViewById(ViewIds.text_change_date);
        tvw.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        tvw.setText("異動日期");
        tvw = (TextView) rootView.findViewById(ViewIds.text_set_stock);
        tvw.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        tvw.setText("設質股數");
        tvw = (TextView) rootView.findViewById(ViewIds.text_revers_stock);
        tvw.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        tvw.setText("解質股數");
        tvw = (TextView) rootView.findViewById(ViewIds.text_reverser);
        tvw.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        tvw.setText("設質人");

        listView = (ExpandableListView) rootView.findViewById(ViewIds.adjornal_listview);
        // Dividers and the group indicator are removed; rows draw their own divider view, and
        // groups are expanded by code, not by taps.
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new DirectorAdapter();
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        // titleText doubles as the no-data message, which the handler shows instead of
        // contentLayout when directorList is null.
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending message 0 posts so the handler does not touch the views of a destroyed
        // view hierarchy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // 設定查詢指令
        String tokenValue = QueryBuilder.getInstance().concatTwo("SpNewPStk", stockCode);
        // VIP path: the reply comes back through plainCallback as text content, not raw bytes.
        this.handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(tokenValue, plainCallback));
    }

    /**
     * Listener for the signed query. It checks the return code parsed from the UTF-8 decoded raw
     * bytes, and on success parses the list from those same bytes.
     */
    private Listener signedCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            String requestTime = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            // All three must hold: resultCode 0, errorCode 0 and a parsed return code equal to
            // "000"; anything else counts as a failure.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && requestTime.equals("000")) {
                if (DirectorQualityFragment.DEBUG) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }
                directorList = ParserTelegram.parseDirectorQualityList(StockItemHelper.decodeUtf8(telegramData.rawData));
                uiHandler.sendEmptyMessage(0);
            } else {
                // autoLoad false makes the handler show the no-data text instead of waiting for
                // another reply.
                autoLoad = false;
                // A failed reply drops the current list so the no-data text shows.
                directorList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            // A disconnect keeps any list already held, so the handler redraws old data if there
            // is any and shows the no-data text otherwise.
            autoLoad = false;
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Listener for the VIP query. It parses telegramData.content directly instead of decoding
     * rawData.
     */
    private Listener plainCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            // The success test needs "000" at an index above zero in the content, along with zero
            // resultCode and errorCode.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (DirectorQualityFragment.DEBUG) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }
                directorList = ParserTelegram.parseDirectorQualityList(telegramData.content);
                uiHandler.sendEmptyMessage(0);
            } else {
                autoLoad = false;
                directorList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            autoLoad = false;
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Runs on the thread that created the fragment and handles only message 0. Every reply path
     * and showLoading post it, so the views change only here.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // No list while a load is pending: leave the screen as is until the reply
                    // posts again.
                    if (directorList == null && autoLoad) {
                        return true;
                    }
                    if (directorList == null) {
                        contentLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        adapter.updateData(directorList);
                        // Expands each group from the last index down to 0, so every child row is
                        // visible without a tap.
                        for (int i = 0; i < directorList.size(); i++) {
                            listView.expandGroup(directorList.size() - i - 1);
                        }
                        // Forces a rebind so child rows pick up the new data along with the
                        // expandedRows state.
                        adapter.notifyDataSetChanged();
                    }

                    return true;
                default:
                    return false;
            }
        }
    });

    private final int defaultMode = 0;
}
