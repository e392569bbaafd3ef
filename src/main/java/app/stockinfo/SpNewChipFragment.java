/*
 * Shows a stock's shareholding breakdown: a header with the date and total issued shares, an
 * optional pie chart, and a list of items with their holdings and ratios. showLoading clears the
 * last reply and sends one of two queries, chosen by CommonInfo.isVip(). Each listener parses its
 * reply into the shared responseJson and posts message 0. The Handler built in the constructor is
 * the only code that switches between content and the no-data text; on message 0 it checks
 * root.rc, then fills the header, the ChipAdapter list and the CircleChartView from root.item. The
 * chart/list toggle and row taps also post message 0, so every redraw reads the same responseJson,
 * showChart and selectedIndex state.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.CircleChartLabelProvider;
import app.chart.CircleChartView;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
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

public class SpNewChipFragment extends NativeStockPage {
    /**
     * Also used as the prefix of the preference key that stores the chart toggle, so the key reads
     * "NativeSpNewChipisShowChart".
     */
    private static String TAG = "NativeSpNewChip";
    private static boolean DEBUG = false;
    private final int initialFlag = 0;


    private String stockId;
    private JSONObject responseJson;
    private LinearLayout contentLayout, tabLayout;
    private TextView dateText, totalHoldText;
    private ListView listView;
    private ChipAdapter adapter;
    private TextView itemTitle, holdTitle, rateTitle;
    private LinearLayout circleLayout;
    private CircleChartView circleView;
    private CircleChartLabelProvider circleViewInterface;
    private ImageView switchIcon;
    private final int colorHeader = 0xffa3aeb2;
    private final int colorText = 0xffe1e1e1;
    private final int colorTitleText = 0xff777e81;
    private View rootView;
    /**
     * -1 means no row is selected. A row tap sets it, and getView reads it to choose each row's
     * background.
     */
    private int selectedIndex = -1;
    /**
     * Loaded from preferences in onCreate, flipped and saved by the switch icon, and read by the
     * handler to show or hide circleLayout.
     */
    private boolean showChart = true;
    private boolean defaultShowChart = true;
    /**
     * Built in the constructor. Both listeners, the toggle and row taps post message 0 to it to
     * trigger a full redraw.
     */
    private Handler handler;

    /**
     * Used for the sendRdxGetQuery path (VIP users). It reads the reply from telegramData.content,
     * not rawData.
     */
    private Listener cachedTelegramListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            //隱藏轉圈圈動畫
            functionHost.dismissProgress();

            // Success here only needs "000" somewhere after the first character of the body. The
            // handler then checks root.rc strictly before drawing anything.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    responseJson = new JSONObject(telegramData.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                // Posted even when parsing failed and responseJson is null, so the handler
                // switches to the no-data text.
                handler.sendEmptyMessage(0);

            } else {
                // This branch leaves responseJson as it is, so the redraw shows whatever reply is
                // currently held, or no-data if showLoading cleared it.
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            // Shows the timeout text from layoutProperties, then still posts message 0 so the page
            // settles on content or no-data rather than staying on the spinner.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Used for the sendStockQuery path. It decodes rawData as UTF-8 and checks the parsed return
     * code exactly, instead of searching the text.
     */
    private Listener telegramListener = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramData) {
            //隱藏轉圈圈動畫
            functionHost.dismissProgress();
            // The return code comes from the decoded raw bytes. A reply whose code is not exactly
            // "000" takes the failure branch.
            String code = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && code.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // Parses the same decoded raw bytes the return code was read from, not
                    // telegramData.content.
                    responseJson = new JSONObject(StockItemHelper.decodeUtf8(telegramData.rawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);

            } else {
                // Cleared on failure so the following redraw shows the no-data text instead of an
                // older reply.
                responseJson = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    public SpNewChipFragment() {
        // Handler(Callback) with no Looper binds to the looper of the thread that constructs the
        // fragment, so view updates in the callback run there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // Any of the three conditions (no reply, no root object, rc other than
                            // "000") hides the content and shows titleText as the no-data label.
                            if (responseJson == null
                                    || !responseJson.has("root")
                                    || !responseJson.getJSONObject("root").getString("rc").equals("000")) {
                                contentLayout.setVisibility(View.GONE);
                                titleText.setVisibility(View.VISIBLE);
                                return true;
                            }

                            contentLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);

                            // The date is drawn in a fixed amber colour at 12dp, fitted to the
                            // current width of dateText.
                            DisplayUtil.fitTextWithColor(dateText, responseJson.getJSONObject("root").getString("date"),
                                    dateText.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xffffAF00);

                            // Field "s" is the total number of issued shares, shown after a fixed
                            // Chinese label at 16dp.
                            DisplayUtil.fitText(totalHoldText, "總發行張數 "
                                            + responseJson.getJSONObject("root").getString("s"),
                                    totalHoldText.getWidth(), DisplayUtil.dpToPx(activity, 16));

                            // Visibility is set on every redraw, which is how the toggle's new
                            // showChart value takes effect.
                            if (showChart) {
                                circleLayout.setVisibility(View.VISIBLE);
                            } else {
                                circleLayout.setVisibility(View.GONE);
                            }
                            circleLayout.invalidate();
                            // The adapter takes root.item as its row array; notifyDataSetChanged
                            // makes the ListView rebuild rows from it.
                            adapter.setData(responseJson);
                            adapter.notifyDataSetChanged();
                            adapter.setData(responseJson);
                            // Collects each item's "c" (holding ratio) in item order for the pie
                            // slices. For example, three items with c values 40, 35 and 25 give
                            // the array {"40","35","25"}.
                            String[] s = new String[responseJson.getJSONObject("root").getJSONArray("item").length()];
                            for (int j = 0; j < responseJson.getJSONObject("root").getJSONArray("item").length(); j++) {
                                s[j] = responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(j).getString("c");
                            }
                            circleView.setData(s);
                            // A new provider is built on each redraw. It reads responseJson when
                            // the chart asks for a label, so it follows the field, not a snapshot.
                            // Index -1 and any JSON error yield "".
                            circleViewInterface = new CircleChartLabelProvider() {
                                @Override
                                public String getPrimaryLabel(int index) {
                                    if (index > -1) {
                                        try {
                                            return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(index).getString("a");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return "";
                                        }
                                    }
                                    return "";
                                }

                                @Override
                                public String getSecondaryLabel(int index) {
                                    if (index > -1) {
                                        try {
                                            return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(index).getString("c");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return "";
                                        }
                                    }
                                    return "";
                                }
                            };
                            circleView.setCommonCircleViewInterface(circleViewInterface);
                            circleView.invalidate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle Me) {
        super.onSaveInstanceState(Me);
        Me.putString("stkID", stockId);
    }

    private void requestChipData() {
        // Builds the non-VIP query for this stock and sends it as a type "S" stock query; replies
        // arrive on telegramListener.
        String telegram = QueryBuilder.getInstance().concatPair("SpNewChip", stockId);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", telegram, telegramListener));
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Cleared before the request is sent, so a reply arriving early is kept for the handler.
        responseJson = null;
        // VIP users go through onStockChanged (sendRdxGetQuery with cachedTelegramListener);
        // everyone else goes through requestChipData.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestChipData();
        }
    }

    @Override
    public void showItem(STKItem stock) {
        super.showItem(stock);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        // A null code becomes "", so later query building never receives a null id.
        if (stock.code != null)
            stockId = stock.code;
        else
            stockId = "";

        // Drops the previous stock's reply so nothing stale is drawn before the new query answers.
        responseJson = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the id comes from the arguments, defaulting to "". On recreation it
        // comes from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        // Falls back to defaultShowChart (true) when the preference was never written.
        showChart = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // The layout is inflated without attaching; the container attaches it.
        rootView = inflater.inflate(LayoutRes.native_sp_new_chip_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        dateText = (TextView) rootView.findViewById(ViewIds.date);
        dateText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        totalHoldText = (TextView) rootView.findViewById(ViewIds.total_hold);
        totalHoldText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        float w = DisplayUtil.getScreenWidth(activity);
        float h = DisplayUtil.dpToPx(activity, 30);

        RelativeLayout iconBackground = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        iconBackground.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);
        switchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        // The icon shows the current mode: the chart drawable when the pie is visible, the list
        // drawable otherwise.
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and persisted before the UI work, so the next onCreate
                // restores the last choice.
                showChart = !showChart;
                setPrefBoolean(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        // Redraws through the handler, which hides or shows circleLayout using the
                        // new flag.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout itemTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        itemTitleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        itemTitleLayout.setBackgroundColor(0xff090a0b);
        itemTitle = (TextView) rootView.findViewById(ViewIds.item_title);
        itemTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        itemTitle.setTextColor(colorTitleText);
        itemTitle.setText("項目");
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        holdTitle = (TextView) rootView.findViewById(ViewIds.hold_title);
        holdTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        holdTitle.setText("持股張數");
        holdTitle.setTextColor(colorTitleText);
        holdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        rateTitle = (TextView) rootView.findViewById(ViewIds.rate_title);
        rateTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        rateTitle.setText("持股比");
        rateTitle.setTextColor(colorTitleText);
        rateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        circleLayout = (LinearLayout) rootView.findViewById(ViewIds.circle_layout);
        // The chart takes a third of the screen height minus two 14dp margins. With a 1920px
        // screen and 42px for 14dp, that is 640 - 84 = 556px.
        circleLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
        circleView = new CircleChartView(activity);
        circleLayout.addView(circleView);
        if (showChart) {
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        adapter = new ChipAdapter();
        // If a reply is still held when the view is rebuilt, the new adapter gets it at once.
        if (responseJson != null) {
            adapter.setData(responseJson);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        // titleText doubles as the no-data message; the handler toggles it against contentLayout.
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued redraws so no message is handled against the views of a destroyed view
        // hierarchy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // Builds the VIP query and sends it through sendRdxGetQuery; replies arrive on
        // cachedTelegramListener.
        String telegram = QueryBuilder.getInstance().concatTwo("SpNewChip", stockId);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(telegram, cachedTelegramListener));
    }

    //籌碼資訊
    private class ChipAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own reference to the reply and to root.item, separate from the
         * fragment's responseJson field.
         */
        private JSONObject responseJson;
        private JSONArray jsonArray;
        private int textSize;

        private final int textColor = 0xffe1e1e1;
        private final int normalBackground = 0xff111416;
        private final int selectedBackground = 0xff283337;

        //marker colors
        private final int[] colors = new int[]{
                0xffaf00,
                0x0c8bcf,
                0xe64d3e,
                0x7a50a4,
                0xa9c413,
                0xff5608,
                0xaa204a,
                0x00c0ba
        };

        //marker html content
        private final String square = activity.getResources().getString(ResourceIds.Square);

        /**
         * Indexed by row position, wrapping after eight items, so later rows reuse the marker
         * colours in order.
         */
        private final String[] htmlString = new String[]{
                "<font color='#ffaf00'>" + square + "</font>",
                "<font color='#0c8bcf'>" + square + "</font>",
                "<font color='#e64d3e'>" + square + "</font>",
                "<font color='#7a50a4'>" + square + "</font>",
                "<font color='#a9c413'>" + square + "</font>",
                "<font color='#ff5608'>" + square + " </font>",
                "<font color='#aa204a'>" + square + "</font>",
                "<font color='#00c0ba'>" + square + "</font>"
        };

        public ChipAdapter() {
            super();
        }

        /**
         * A null argument leaves jsonArray unchanged. A reply without root.item sets jsonArray to
         * null, so getCount reports 0 rows. textSize is recomputed as 16dp on every call.
         */
        public void setData(JSONObject responseJson) {
            this.responseJson = responseJson;
            if (responseJson != null) {
                try {
                    jsonArray = responseJson.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    jsonArray = null;
                }
            }
            textSize = DisplayUtil.dpToPx(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                // A null array counts as zero rows, so getView is never asked for rows before data
                // arrives.
                return (jsonArray == null) ? 0 : jsonArray.length();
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

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            String hold = "";
            String rate = "";
            final ChipViewHolder holder;
            // New rows are inflated once, styled and given a holder as their tag. Recycled rows
            // reuse that holder and only update its position.
            if (v == null) {
                holder = new ChipViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutRes.sp_new_chip_item, parent, false);
                holder.nameView = (TextView) v.findViewById(ViewIds.item_name);
                holder.nameView.setTextColor(textColor);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.holdView = (TextView) v.findViewById(ViewIds.item_hold);
                holder.holdView.setTextColor(textColor);
                holder.holdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.rateView = (TextView) v.findViewById(ViewIds.item_rate);
                holder.rateView.setTextColor(textColor);
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.label = position;
                v.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                v.setTag(holder);
            } else {
                holder = (ChipViewHolder) v.getTag();
                holder.label = position;
            }
            // With no selection every row uses the normal background. Otherwise only the selected
            // position is highlighted, which also resets recycled views.
            if (selectedIndex != -1) {
                if (position == selectedIndex) {
                    v.setBackgroundColor(selectedBackground);
                } else {
                    v.setBackgroundColor(normalBackground);
                }
            } else {
                v.setBackgroundColor(normalBackground);
            }
            try {
                // getJSONObject throws when the entry is not an object. In that case the catch
                // skips both the text update and the new click listener for this row.
                if (jsonArray != null && jsonArray.getJSONObject(position) != null) {
                    // The marker is picked by position modulo eight. For example, row 9 uses
                    // htmlString[1] (the blue square), followed by the item name "a", or "-" if it
                    // is absent.
                    holder.nameView.setText(Html.fromHtml(htmlString[position % htmlString.length] + " " + jsonArray.getJSONObject(position).optString("a", "-")));
                    hold = jsonArray.getJSONObject(position).optString("b", "-");
                    rate = jsonArray.getJSONObject(position).optString("c", "-");
                    // Holding "b" and ratio "c" are each fitted into a third of the screen width
                    // minus 10px. On a 1080px-wide screen that is 350px.
                    DisplayUtil.fitText(holder.holdView, hold, (int) DisplayUtil.getScreenWidth(activity) / 3 - 10, textSize);
                    DisplayUtil.fitText(holder.rateView, rate, (int) DisplayUtil.getScreenWidth(activity) / 3 - 10, textSize);
                }
                // A tap stores the row as selected and highlights the matching slice. It then
                // redraws the page and refreshes the list so the backgrounds follow the new
                // selectedIndex.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChipViewHolder holder = (ChipViewHolder) v.getTag();
                        selectedIndex = position;
                        circleView.setSelectItem(position);
                        handler.sendEmptyMessage(0);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    /**
     * Cached on each row view as its tag, so recycled rows skip the findViewById calls. label
     * holds the row's current position.
     */
    private class ChipViewHolder {
        TextView nameView;
        TextView holdView;
        TextView rateView;
        int label;
    }
}
