/*
 * Shows a table of a stock's investee companies for the stock code in stkId. A query goes out
 * through one of two paths, chosen in showLoading by CommonInfo.isVip(): onStockChanged with
 * telegramCallback, or requestLocalData with investCallback. The callback parses the reply into
 * investInfo, hands it to InvestAdapter and posts message 0, and the handler then shows either the
 * content layout or the no-data label. Two header cells open ListPopupWindows backed by
 * OptionAdapter, and these set moneyIndex and valueIndex, which choose the field each row shows.
 * Those indices are stored as preferences and read back in onCreate, and the views and adapter
 * exist only after onCreateView.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

public class NativeTransInvestFragment extends NativeStockPage {

    /**
     * Also used as the prefix of the preference keys for both column selections, so changing it
     * makes stored selections unreachable.
     */
    final private static String TAG = "NativeTransInvestInfo";
    /**
     * Only gates the Log.d calls, which dump reply content.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private TextView dateView;
    private TextView moneyView;
    private TextView valueView;
    private Drawable moneyArrowOpen;
    private Drawable moneyArrowClose;
    private Drawable valueArrowOpen;
    private Drawable valueArrowClose;
    private ListView listView;
    private InvestAdapter adapter;
    private LinearLayout contentLayout;
    private ListPopupWindow moneyPopup;
    private ListPopupWindow valuePopup;

    final private int textColor3 = 0xffa3aeb2;

    final private int itemTextColor = 0xffe1e1e1;

    /**
     * Row getView shows this_invest_money at 0, total_invest_money at 1 and surface_money at any
     * other value; the money popup also highlights this index. moneyIndexMax is the cap handed to
     * getPrefIntCapped.
     */
    private int moneyIndex = 0;
    private int moneyIndexDefault = 0;
    private int moneyIndexMax = 2;
    /**
     * At 0 rows show stock_value, otherwise stock_rate; valueIndexMax is the cap used when reading
     * the stored value.
     */
    private int valueIndex = 0;
    private int valueIndexDefault = 0;
    private int valueIndexMax = 1;

    private int columnWidth = 0;
    private final int zeroIndex = 0;

    /**
     * Query key for both request paths; set from the "stkID" argument, from saved state, or from
     * showItem, and becomes an empty string when the item's code is null.
     */
    private String stkId;

    /**
     * Last parsed reply, shared by both callbacks, the handler and onCreateView; null makes the
     * handler show noDataView.
     */
    private NativeInvestInfo investInfo;

    /**
     * Handles replies to the rdx query sent by onStockChanged. Success needs zero resultCode and
     * errorCode and "000" found in content after its first character. On failure it leaves
     * investInfo as it was, unlike investCallback, so the handler keeps showing the previous rows.
     */
    private Listener telegramCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // Progress is dismissed first so every branch, including failures, ends the loading
            // state.
            functionHost.dismissProgress();
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                investInfo = ParserTelegram.parseInvestInfo(telegramData.content);
                adapter.setInfo(investInfo);
                // View changes are deferred to the handler, which runs on the Looper of the thread
                // that created the fragment.
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        // Timeout text comes from messageProperties; the refresh still runs so the screen reflects
        // whatever investInfo currently holds.
        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.show(activity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles replies to sendStockQuery from requestLocalData. The raw bytes are decoded as UTF-8
     * and the parsed return code must equal "000" exactly. The rows are parsed from that decoded
     * raw data rather than from content.
     */
    private Listener investCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            String resultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                    && resultCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                investInfo = ParserTelegram.parseInvestInfo(StockItemHelper.decodeUtf8(telegramData.rawData));
                adapter.setInfo(investInfo);
                handler.sendEmptyMessage(0);
            } else {
                // Cleared before the refresh so the handler switches to noDataView instead of
                // leaving stale rows from an earlier stock.
                investInfo = null;
                adapter.setInfo(investInfo);
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.show(activity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Message 0 is the only one handled: it picks content or no-data and, with data, writes the
     * date, redraws rows and resets both header arrows to the open icon. Returning false for other
     * codes lets the Handler fall back to its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (investInfo == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        dateView.setText(investInfo.date);
                        // getView reads the current moneyIndex and valueIndex, so this also
                        // redraws rows after an option change.
                        adapter.notifyDataSetChanged();
                        valueView.setCompoundDrawables(null, null, valueArrowOpen, null);
                        moneyView.setCompoundDrawables(null, null, moneyArrowOpen, null);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Builds the request with concatPair over "SpNewInvest" and stkId and sends it as an "S" stock
     * query; the send result is passed to handleResultCode.
     */
    private void requestLocalData() {
        final String mtReq = QueryBuilder.getInstance().concatPair("SpNewInvest", stkId);
        handleResultCode( PublishTelegram.getInstance()
                .sendStockQuery("S", mtReq, investCallback) );
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putString("stkID", stkId);
    }

    /**
     * VIP users go through the rdx query in onStockChanged; everyone else goes through
     * requestLocalData.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestLocalData();
        }
    }

    /**
     * Switches to another stock without sending a request: it stores the code and empties
     * investInfo and the adapter. adapter is created in onCreateView, so this must not run before
     * the view exists.
     */
    @Override
    public void showItem(STKItem item) {
        super.showItem(item);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        if (item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }
        investInfo = null;
        adapter.setInfo(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recall from save state

        if (savedInstanceState == null) {
            // On first creation the fragment needs arguments; a null Bundle here would throw.
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

        // Reads the selection under the same keys that OptionAdapter writes, passing the default
        // and the Max field as cap.
        moneyIndex = getPrefIntCapped(TAG + "indexSelectMoney", moneyIndexDefault, moneyIndexMax);
        valueIndex = getPrefIntCapped(TAG + "indexSelectValue", valueIndexDefault, valueIndexMax);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppLog.info("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        // Width left for the two selectable columns: screen width minus a sixth and a fifth and
        // 20px, halved. For 1080px: 1080 - 180 - 216 - 20 = 664, so 332.
        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScreenWidth(activity) / 6f -
                DisplayUtil.getScreenWidth(activity) / 5f - 20f) / 2;

        rootView = inflater.inflate(LayoutRes.native_invest_info_layout, container, false);
        TextView companyView = null;
        TextView lawView = null;
        // Already in pixels, so every setTextSize below uses COMPLEX_UNIT_PX to avoid scaling
        // twice.
        int textSize = (int) (DisplayUtil.scaleDimen(activity, 12));
        dateView = (TextView) rootView.findViewById(ViewIds.text_date);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateView.setTextColor(0xffe4a90a);

        companyView = (TextView) rootView.findViewById(ViewIds.trans_invest_company);
        moneyView = (TextView) rootView.findViewById(ViewIds.text_money);
        valueView = (TextView) rootView.findViewById(ViewIds.text_value);
        lawView = (TextView) rootView.findViewById(ViewIds.text_law);

        // Options are the comma-separated config values. The stored index is used directly as an
        // array position, so the config must list more entries than moneyIndex or valueIndex; for
        // example "a,b,c" gives three options.
        String[] moneyOptions = (configProperties.getProperty("INVEST_INFO_MONEY", "")).split(",");
        String[] valueOptions = (configProperties.getProperty("INVEST_INFO_VALUE", "")).split(",");
        companyView.setTextColor(textColor3);
        companyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        companyView.setText("轉投資公司");
        companyView.setBackgroundColor(0xff090a0c);
        moneyView.setTextColor(textColor3);
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        moneyView.setBackgroundColor(0xff182125);
        if (moneyOptions != null) {
            moneyView.setText(moneyOptions[moneyIndex]);
        } else {
            moneyView.setText("本期認列(千元)");
        }

        valueView.setTextColor(textColor3);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueView.setBackgroundColor(0xff182125);
        if (valueOptions != null) {
            valueView.setText(valueOptions[valueIndex]);
        } else {
            valueView.setText("持股數(千股)");
        }

        lawView.setTextColor(textColor3);
        lawView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lawView.setText("評價法");
        lawView.setBackgroundColor(0xff090a0c);

        // setCompoundDrawables uses each drawable's own bounds, so all four are given explicit 15
        // by 12 scaled bounds before use.
        moneyArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        moneyArrowOpen.setBounds(0, 0, (int) DisplayUtil.scaleDimen(activity, 15),
                (int) DisplayUtil.scaleDimen(activity, 12));
        moneyArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        moneyArrowClose.setBounds(0, 0, (int) DisplayUtil.scaleDimen(activity, 15),
                (int) DisplayUtil.scaleDimen(activity, 12));
        valueArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        valueArrowOpen.setBounds(0, 0, (int) DisplayUtil.scaleDimen(activity, 15),
                (int) DisplayUtil.scaleDimen(activity, 12));
        valueArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        valueArrowClose.setBounds(0, 0, (int) DisplayUtil.scaleDimen(activity, 15),
                (int) DisplayUtil.scaleDimen(activity, 12));
        moneyView.setCompoundDrawables(null, null, moneyArrowOpen, null);
        moneyView.setCompoundDrawablePadding((int) DisplayUtil.scaleDimen(activity, 1));
        // The arrow flips to the close icon while the popup is open; the popup's dismiss listener
        // flips it back.
        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopup.show();
                moneyView.setCompoundDrawables(null, null, moneyArrowClose, null);
            }
        });

        valueView.setCompoundDrawables(null, null, moneyArrowOpen, null);
        valueView.setCompoundDrawablePadding((int) DisplayUtil.scaleDimen(activity, 1));
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valuePopup.show();
                valueView.setCompoundDrawables(null, null, valueArrowClose, null);
            }
        });

        // Created after the click listener above; the listener only reads moneyPopup on a later
        // click, when it is already set. Height is nine times the scaled 12 unit, and the offset
        // moves it one such unit right of the header.
        moneyPopup = new ListPopupWindow(activity);
        moneyPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 3);
        moneyPopup.setHeight((int) DisplayUtil.scaleDimen(activity, 12) * 9);
        moneyPopup.setModal(true);
        moneyPopup.setAnchorView(moneyView);
        moneyPopup.setHorizontalOffset((int) (DisplayUtil.scaleDimen(activity, 12)));
        if (moneyOptions == null) {
            // The true flag makes OptionAdapter read and write moneyIndex instead of valueIndex.
            moneyPopup.setAdapter(new OptionAdapter(new String[]{"本期認列(千元)"}, true));
        } else {
            moneyPopup.setAdapter(new OptionAdapter(moneyOptions, true));
        }

        moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moneyView.setCompoundDrawables(null, null, moneyArrowOpen, null);
            }
        });

        valuePopup = new ListPopupWindow(activity);
        valuePopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 3);
        valuePopup.setHeight((int) DisplayUtil.scaleDimen(activity, 12) * 6);
        valuePopup.setModal(true);
        valuePopup.setAnchorView(valueView);
        // Offset by a third of the screen so this popup sits beside the money popup, which also
        // takes a third of the width.
        valuePopup.setHorizontalOffset((int) DisplayUtil.getScreenWidth(activity) / 3);
        if (valueOptions == null) {
            valuePopup.setAdapter(new OptionAdapter(new String[]{"持股數(千股)"}, false));
        } else {
            valuePopup.setAdapter(new OptionAdapter(valueOptions, false));
        }
        valuePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                valueView.setCompoundDrawables(null, null, valueArrowOpen, null);
            }
        });

        //list view
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        // A new adapter is made for each view creation; investInfo kept from earlier replies is
        // reattached so the rows survive view recreation.
        adapter = new InvestAdapter();
        if (investInfo != null) {
            adapter.setInfo(investInfo);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        noDataView = (TextView) rootView.findViewById(ViewIds.no_data_text);
        // Text comes from the message properties loaded at the top of this method.
        noDataView.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleDimen(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending refreshes so the handler cannot touch views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * VIP path: concatTwo builds the key and the reply goes to telegramCallback.
     */
    @Override
    protected void onStockChanged() {
        final String mtReq = QueryBuilder.getInstance().concatTwo("SpNewInvest", stkId);
        handleResultCode( PublishTelegram.getInstance()
                .sendRdxGetQuery(mtReq, telegramCallback) );
    }

    /**
     * Lists info.item with one row per entry; which fields the money and value cells show depends
     * on the fragment's current indices at bind time.
     */
    private class InvestAdapter extends BaseAdapter {

        private NativeInvestInfo info;
        private int textSize;
        private int column1Width;
        private int column2Width;
        private int column3Width;

        public void setInfo(NativeInvestInfo inputItem) {
            info = inputItem;

            // Recomputed on every setInfo. For a 1080px screen: column2Width 216, column3Width
            // 180, column1Width (1080 - 216 - 180 - 20) / 2 = 332.
            textSize = (int) DisplayUtil.scaleDimen(activity, 14);
            column2Width = (int) (DisplayUtil.getScreenWidth(activity) / 5f);
            column3Width = (int) (DisplayUtil.getScreenWidth(activity) / 6f);
            column1Width = (int) ((DisplayUtil.getScreenWidth(activity) - column2Width - column3Width - 20f) / 2);
        }

        @Override
        public int getCount() {
            // A null info, a null list or an empty list all give 0 rows, so getView is never asked
            // for a row then.
            return ((info != null) && (info.item != null) && (info.item.size() != 0)) ? info.item.size() : 0;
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
            ItemHolder holder;
            View v;

            // Holder pattern: the child views are looked up once per inflated row and kept in the
            // tag for recycled rows.
            if (convertView == null) {
                holder = new ItemHolder();
                v = activity.getLayoutInflater().inflate(LayoutRes.native_trans_invest_item, parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();

                holder.nameView = (TextView) v.findViewById(ViewIds.iten_name);
                holder.moneyView = (TextView) v.findViewById(ViewIds.item_seltab1);
                holder.valueView = (TextView) v.findViewById(ViewIds.item_seltab2);
                holder.evaluationView = (TextView) v.findViewById(ViewIds.item_evaluation);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemHolder) v.getTag();
            }
            if ((info.item != null) && (info.item.get(position) != null)) {
                holder.nameView.setText(info.item.get(position).name);
                holder.nameView.setTextColor(itemTextColor);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (moneyIndex == 0) {
                    holder.moneyView.setText(info.item.get(position).this_invest_money);
                } else if (moneyIndex == 1) {
                    holder.moneyView.setText(info.item.get(position).total_invest_money);
                } else {
                    holder.moneyView.setText(info.item.get(position).surface_money);
                }
                // For the current-period and index-2 fields the color compares the number, commas
                // stripped, against "0" (so "1,234" is compared as "1234"); the total field stays
                // neutral.
                if ((moneyIndex == 0) || (moneyIndex == 2)) {
                    holder.moneyView.setTextColor(PriceFormatUtils.getCompareColorByText(
                            "0", holder.moneyView.getText().toString().replaceAll(",", ""))
                    );
                } else {
                    holder.moneyView.setTextColor(itemTextColor);
                }
                holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (valueIndex == 0) {
                    holder.valueView.setText(info.item.get(position).stock_value);
                } else {
                    holder.valueView.setText(info.item.get(position).stock_rate);
                }
                holder.valueView.setTextColor(itemTextColor);
                holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.evaluationView.setText(info.item.get(position).evaluation);
                holder.evaluationView.setTextColor(itemTextColor);
                holder.evaluationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) v.getTag();
                }
            });
            return v;
        }
    }

    /**
     * One instance per popup; isMoneyOption decides which fragment index it highlights and
     * updates.
     */
    private class OptionAdapter extends BaseAdapter {

        int selectedIndex;
        boolean isMoneyOption;
        String[] options;

        public OptionAdapter(String[] inputOptions, boolean isMoney) {
            options = inputOptions;
            isMoneyOption = isMoney;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView view = (TextView) convertView.findViewById(ViewIds.textview_item);

            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (DisplayUtil.scaleDimen(activity, 12)));
            view.setText(options[position]);
            // Refreshed from the shared index on each bind, so the highlight follows the stored
            // selection even after the popup is rebuilt.
            selectedIndex = valueIndex;
            if (isMoneyOption) {
                selectedIndex = moneyIndex;
            }

            if (!(position == selectedIndex)) {
                view.setBackgroundColor(0xff2d3236);
            } else {
                view.setBackgroundColor(0xff0c8bce);
            }

            // Choosing a different option updates the header text and index, stores the index,
            // dismisses the popup and posts message 0 to redraw the rows. Tapping the already
            // selected option does nothing and leaves the popup open.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        // The handler's case 0 reads only msg.what, so this object does not change
                        // the refresh.
                        msg.obj = zeroIndex;
                        if (isMoneyOption) {
                            moneyView.setText(options[selectedIndex]);
                            moneyIndex = position;
                            // Same key that onCreate reads, so the choice is restored next time
                            // the fragment is created.
                            setPrefInt(TAG + "indexSelectMoney", moneyIndex);
                            moneyPopup.dismiss();
                        } else {
                            valueView.setText(options[selectedIndex]);
                            valueIndex = position;
                            setPrefInt(TAG + "indexSelectValue", valueIndex);
                            valuePopup.dismiss();
                        }
                        handler.sendMessage(msg);
                    }
                }
            });
            return convertView;
        }
    }

    //====================================inner class================================================

    private class ItemHolder {
        /**
         * Kept in each row view's tag so recycled rows reuse these lookups.
         */
        TextView nameView;
        TextView moneyView;
        TextView valueView;
        TextView evaluationView;
    }
}
