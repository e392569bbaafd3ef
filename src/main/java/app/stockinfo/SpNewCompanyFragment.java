/*
 * Shows a basic-data list for one security, identified by stkId. It fetches a JSON reply either
 * through a cache query (onStockChanged, used for VIP users) or through a stock query
 * (requestCompanyData). Both Listener callbacks dismiss the progress dialog, parse the reply into
 * data or clear it, and post message 0 to handler. The handler then either feeds BasicDataAdapter
 * and shows the content layout, or shows the no-data text. stkId comes from the arguments, from
 * saved state, or from showItem. BasicDataAdapter renders either seven fixed rows or one row per
 * field of the first reply item, and the "g" field becomes a link that opens that stock plus an
 * add-actions button.
 */
package app.stockinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpNewCompanyFragment extends NativeStockPage {
    private static String TAG = "NativeSpNewCompany";
    private static boolean debugEnabled;
    private final int accentColor3;
    private final int textColor5;
    private final int primaryColor;
    private TextView titleText2;
    /**
     * Written by the listener callbacks and read by the handler. It is cleared in showLoading and
     * showItem, and null means there is nothing to show.
     */
    private JSONObject data;
    private BasicDataAdapter adapter;
    private ListView listView;
    private LinearLayout contentLayout;
    private boolean firstLoad;
    private View rootView;
    private int selectedIndex;
    private String stkId;
    /**
     * Always 0. It is sent as the "NativeBackTab" extra when a linked stock is opened.
     */
    private final int defaultTab;

    private Listener cacheCallback;
    private Listener exchangeCallback;
    /**
     * Built with the Handler(Callback) constructor, so it uses the Looper of the thread that
     * constructs the fragment. The view updates in handleMessage therefore run there, whatever
     * thread the listeners are called on.
     */
    private Handler handler;

    public SpNewCompanyFragment() {
        primaryColor = 0xffa3aeb2;
        accentColor3 = 0xff777e81;
        textColor5 = 0xffe1e1e1;
        selectedIndex = -1;
        firstLoad = true;
        defaultTab = 0;

        cacheCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramData) {
                functionHost.dismissProgressDialog();

                // The cache reply is accepted only when errorCode and resultCode are both 0 and
                // the return code parsed from the content text is "000".
                String rc = ParserTelegram.parseReturnCode(telegramData.content);
                if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && rc.equals("000")) {

                    if (debugEnabled) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    try {
                        data = new JSONObject(telegramData.content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        data = null;
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtil.show(activity, telegramData.message);

                    // On failure data is left untouched. Because showLoading cleared it before the
                    // request, the handler then normally shows the no-data text.
                    final Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                final Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        exchangeCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramData) {
                functionHost.dismissProgressDialog();

                // Unlike the cache callback, this reply is read by decoding rawData as UTF-8
                // rather than using content, and the same decode is repeated for the JSON parse
                // below.
                String content = StockItemHelper.decodeUtf8(telegramData.rawData);
                String rc = ParserTelegram.parseReturnCode(content);
                if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && rc.equals("000")) {

                    if (debugEnabled) {
                        Log.d(TAG, "telegramData.content=" + telegramData.content);
                    }
                    try {
                        data = new JSONObject(StockItemHelper.decodeUtf8(telegramData.rawData));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        data = null;
                    }

                    handler.sendEmptyMessage(0);
                } else {
                    // Clearing data on failure makes the handler fall back to the no-data text.
                    data = null;
                    ToastUtil.show(activity, telegramData.message);
                    final Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                // A disconnect shows the timeout message and still posts message 0, so the view
                // leaves its loading state either way.
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                final Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    try {
                        // Checks a second return code inside the parsed JSON at root.rc. If root
                        // has no "rc", getString throws, and the catch below shows the content
                        // layout without passing new data to the adapter.
                        if (data != null && data.has("root") && data.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);

                            DisplayUtil.setTextStyle(titleText2, "權證基本資料", titleText2.getWidth(), DisplayUtil.getScaledSize(activity, 12), 0xffffaf00);

                            adapter.setData(data);

                            adapter.notifyDataSetChanged();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            // Returning true marks message 0 as handled. Any other what value
                            // returns false and falls through to the Handler's default handling.
                            return true;
                        }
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

    private void requestCompanyData() {
        // Builds the same "SpNewCompany" query with type 2 as onStockChanged, but through
        // concatPair plus an appended parameter, and sends it as a stock query answered by
        // exchangeCallback.
        String queryContent = QueryBuilder.getInstance().concatPair("SpNewCompany", stkId) + "&type=2";
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", queryContent, exchangeCallback));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that onCreate can restore the stock code after the fragment is recreated.
        outState.putString("stkID", stkId);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Cleared before the request is sent, so a reply arriving early is kept for the handler.
        data = null;
        // VIP users go through the cache query in onStockChanged. All other users go through the
        // direct stock query.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestCompanyData();
        }
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (debugEnabled) {
            Log.d(TAG, "setSTKItem");
        }

        // A null code becomes an empty string, so the query builders always receive a non-null id.
        if (item.code != null)
            stkId = item.code;
        else
            stkId = "";

        // Dropping the previous reply keeps the old stock's rows from showing for the new item.
        data = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // A fresh creation needs non-null arguments and defaults to an empty id. A restored
            // one takes the value written in onSaveInstanceState.
            stkId = args.getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        AppLog.info("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

        // Both property sets are loaded here because titleText and the callbacks read text from
        // them.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // Inflate the layout container.
        rootView = inflater.inflate(LayoutRes.native_sp_new_w_company, container, false);
        rootView.setBackgroundColor(0xff111416);

        titleText2 = (TextView) rootView.findViewById(ViewIds.title);

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        listView.setFocusable(false);
        adapter = new BasicDataAdapter();
        // A reply that arrived before this view existed is handed to the new adapter at once,
        // instead of waiting for another message.
        if (data != null) {
            adapter.setData(data);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending message 0 so the handler cannot touch the views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // The cache path asks for the same resource type, 2, through buildTypeQuery and replies to
        // cacheCallback.
        String queryContent = QueryBuilder.getInstance().buildTypeQuery("SpNewCompany", stkId, "2");

        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(queryContent, cacheCallback));
    }

    /**
     * Stored as each row's tag so a recycled row skips findViewById. position is refreshed on
     * every bind.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView addButton;
        View bottomLine;
        int position;
    }

    /**
     * Works in two modes chosen by the inherited newStockDetail flag. In one mode it shows seven
     * fixed rows with titles from labels. In the other it shows one row per field of the first
     * reply item, with titles from nameMap.
     */
    private class BasicDataAdapter extends BaseAdapter {
        private final int textColor = 0xffe1e1e1;
        private final int itemBackground = 0xff111416;
        private final int highlightColor = 0xff0c8bcf;
        private final int linkColor = 0xff283337;
        private JSONObject rootData;
        private JSONObject nameMap;
        private JSONObject item;
        private int titleSize;
        private int textSizeSmall;
        /**
         * In full mode, row n shows the field named keys[n], so rows follow the order a, b, c…
         * regardless of the field order in the reply.
         */
        String[] keys = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
                "n", "o", "p", "q", "r", "s", "t", "u", "v", "w" };
        /**
         * Each label equals the nameMap title of the key at the same index in the seven-key array
         * set in setData.
         */
        private String[] labels = new String[] {
                "權證類別",
                "申請機構",
                "履約開始",
                "履約截止",
                "最後交易",
                "到期日",
                "發行數量" };

        public void setData(JSONObject data) {
            this.rootData = data;

            try {
                if (data != null) {
                    // Only the first element of root.item is shown. A missing path throws
                    // JSONException, which sets item to null below.
                    item = data.getJSONObject("root").getJSONArray("item").getJSONObject(0);
                }

                if (newStockDetail) {
                    // In this mode keys is replaced by seven letters and nameMap is never built,
                    // so the titles come from labels.
                    keys = new String[] { "c", "d", "j", "k", "h", "i", "l" };
                } else {
                    // Maps each field letter to its row title for the full mode.
                    nameMap = new JSONObject("{" +
                            "\"a\": \"權證代號\"," +
                            "\"b\": \"權證簡稱\"," +
                            "\"c\": \"權證類別\"," +
                            "\"d\": \"申請機構\"," +
                            "\"e\": \"英文簡稱\"," +
                            "\"f\": \"履約方式\"," +
                            "\"g\": \"權證標的\"," +
                            "\"h\": \"最後交易\"," +
                            "\"i\": \"到期日\"," +
                            "\"j\": \"履約開始\"," +
                            "\"k\": \"履約截止\"," +
                            "\"l\": \"發行數量\"," +
                            "\"m\": \"上市櫃日期\"," +
                            "\"n\": \"原始履約價格\"," +
                            "\"o\": \"原始履約指數\"," +
                            "\"p\": \"原始限制指數\"," +
                            "\"q\": \"原始限制價格\"," +
                            "\"r\": \"最新履約價格\"," +
                            "\"s\": \"最新限制價格\"," +
                            "\"t\": \"最新履約指數\"," +
                            "\"u\": \"最新限制指數\"," +
                            "\"v\": \"原始履約配發標的證券單位數\"," +
                            "\"w\": \"最新履約配發標的證券單位數\"" +
                            "}");

                }
            } catch (JSONException e) {
                // A null item makes getCount return 0, so the list shows no rows.
                item = null;
            }
            textSizeSmall = (int) DisplayUtil.getScaledSize(activity, 14);
            titleSize = (int) DisplayUtil.getScaledSize(activity, 20);
        }

        @Override
        public int getCount() {
            // Example: with newStockDetail off and an item of 12 fields, rows are produced for
            // keys a through l. With it on, the count is always 7.
            try {
                if (item == null) {
                    return 0;
                } else {

                    if (newStockDetail) {
                        return 7;
                    } else {
                        return item.length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_company_item, parent, false);

                holder.titleView = (TextView) view.findViewById(ViewIds.item_title);
                holder.titleView.setTextColor(textColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);

                holder.contentView = (TextView) view.findViewById(ViewIds.item_content);
                holder.contentView.setTextColor(textColor);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);

                holder.addButton = (ImageView) view.findViewById(ViewIds.add_custom);
                holder.addButton.getLayoutParams().width = titleSize;
                holder.addButton.getLayoutParams().height = titleSize;

                // 底線
                holder.bottomLine = view.findViewById(ViewIds.bottom_line);
                holder.position = position;

                view.setBackgroundColor(itemBackground);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = position;
            }

            // optString returns an empty string for a missing key, so absent fields still reach
            // the branches below and display "-".
            if (item != null && item.optString(keys[position]) != null) {
                if (newStockDetail) {
                    holder.titleView.setText(labels[position]);
                    holder.contentView.setTextColor(textColor);
                    if (item.optString(keys[position]).length() > 0)
                        holder.contentView.setText(item.optString(keys[position]));
                    else
                        holder.contentView.setText("-");
                    holder.addButton.setVisibility(View.GONE);
                    holder.addButton.setOnClickListener(null);

                    //最後一筆才秀灰線
                    if (position == 6) {
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomLine.setVisibility(View.GONE);
                    }
                } else {
                    // The underlying-asset field "g" is highlighted and, when a code can be
                    // extracted, becomes a link and enables the add button.
                    if (keys[position].equals("g")) {
                        holder.titleView.setText(nameMap.optString(keys[position]));
                        holder.contentView.setTextColor(highlightColor);

                        String object;
                        if (item.optString(keys[position]).length() > 0)
                            object = item.optString(keys[position]);
                        else
                            object = "-";
                        holder.contentView.setText(object);

                        // the underlying is given as name(code)
                        final String stockName, stockCode;
                        // Text is expected as name(code). For example, "ABC(1234)" gives stockCode
                        // "1234" and stockName "ABC", while "-" or "()" gives no code and no link.
                        if (object.equals("-") || object.equals("()")) {
                            stockName = null;
                            stockCode = null;
                        } else {
                            stockCode = object.substring(object.indexOf("(") + 1, object.indexOf(")"));
                            stockName = object.substring(0, object.indexOf("("));
                        }

                        if (stockCode != null && !stockCode.equals("()")) {
                            SpannableString spannableString = new SpannableString(object);
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    // Before the stock is opened, the parent fragment receives the
                                    // current group, page and tab positions so it can return here.
                                    intent.putExtra("NativeBackGroup", groupPos);
                                    intent.putExtra("NativeBackIndex", pagePos);
                                    intent.putExtra("NativeBackTab", defaultTab);
                                    getParentFragment().onActivityResult(1031, 0, intent);

                                    ArrayList<STKItem> items = new ArrayList<>();
                                    STKItem newItem = new STKItem();
                                    newItem.code = stockCode;
                                    // Names of zero or one character fall back to the code. For
                                    // example, "(1234)" gives an empty name, so the new item is
                                    // named "1234".
                                    if (stockName == null || stockName.length() <= 1) {
                                        newItem.name = stockCode;
                                    } else {
                                        newItem.name = stockName;
                                    }
                                    items.add(newItem);

                                    Bundle bundle = new Bundle();
                                    Bundle config = new Bundle();

                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "StockDetail");

                                    // Opens StockDetail with a one-element list positioned at that
                                    // item.
                                    config.putParcelableArrayList("ItemSet", items);
                                    config.putInt("ItemPosition", 0);
                                    bundle.putBundle("Config", config);

                                    functionHost.loadState(bundle);
                                }

                                @Override
                                public void updateDrawState(TextPaint textPaint) {
                                    // remove anchor underline
                                    textPaint.setUnderlineText(false);
                                }
                            }, 0, object.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, object.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.contentView.setText(spannableString);
                            // LinkMovementMethod is needed for the ClickableSpan to receive taps,
                            // and the transparent highlight removes the press background.
                            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                            holder.contentView.setHighlightColor(Color.TRANSPARENT);
                        }

                        // The button stays visible even without a code, but in that case it has no
                        // click listener.
                        holder.addButton.setBackgroundResource(DrawableRes.btn_add);
                        holder.addButton.setVisibility(View.VISIBLE);
                        if (stockCode != null && !stockCode.equals("()")) {
                            holder.addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (debugEnabled) {
                                        Log.d(TAG, "holder.add onClick=" + position);
                                    }

                                    STKItem stkItem = new STKItem();
                                    stkItem.code = stockCode;

                                    // Only the code is set on the item passed to the stock-actions
                                    // popup.
                                    PopupHelper.showStockActions(activity, functionHost, configBundle, stkItem, false);
                                }
                            });
                        } else {
                            // Recycled rows may still carry a listener from an earlier binding, so
                            // it is cleared explicitly.
                            holder.addButton.setOnClickListener(null);
                        }

                    } else {
                        // Every field other than "g" is shown as plain text without a link or add
                        // button.
                        holder.titleView.setText(nameMap.optString(keys[position]));
                        holder.contentView.setTextColor(textColor);
                        if (item.optString(keys[position]).length() > 0)
                            holder.contentView.setText(item.optString(keys[position]));
                        else
                            holder.contentView.setText("-");
                        holder.addButton.setVisibility(View.GONE);
                        holder.addButton.setOnClickListener(null);
                    }
                }
            }
            return view;
        }
    }

}
