/*
 * Shows the current market's watch-list instruments in a popup with live prices. The constructor
 * loads the first user's items, builds one placeholder quote row per item and prepares the popup.
 * show4 opens it and sends one quote query; onMessage puts the returned rows into the adapter and
 * then subscribes their codes to push updates. onPayload merges push prices into those rows in
 * place. Every result is routed through one Handler that drops messages once the popup is
 * dismissed, and dismissal unsubscribes, detaches the push listener and reports the changed flag.
 */
package app.seldarex.finance;

import app.util.DebugLog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.bradelix.FinanceListHelper;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.TelegramResponse;

import java.util.ArrayList;
import java.util.List;

public class FinanceListWindow implements ResponseHandler, Listener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * 常量
     */
    private final int CODE_PUSH_PRICE = 1;
    /**
     * The message codes used by the Handler. CODE_QUERY_ERROR messages carry a comma-separated
     * code list and lead to requestQuotes, not to an error display.
     */
    private final int CODE_QUERY_RESULT = 2;
    private final int CODE_QUERY_ERROR = 3;

    /**
     * 上下文
     */
    Context context;

    /**
     * 目前市場
     */
    SeldaRexMarket market;

    /**
     * 列表
     */
    ListView listView;

    /**
     * 項目列表
     */
    List<FinanceListHelper.FinanceListItem> items;

    /**
     * popupWindow
     */
    PopupWindow popupWindow;

    /**
     * 監聽器
     */
    private SelectionListener listener;

    /**
     * The code list last passed to requestQuotes; unsubscribeQuotes sends exactly this list, so it
     * must be set before the subscription it is meant to cancel.
     */
    private String lastCodes;

    /**
     * 是否已關閉
     */
    private boolean dismissed;

    /**
     * 是否有改變
     */
    private boolean changed;

    /**
     * Created by the no-argument Handler constructor in initView, so messages run on the looper of
     * the thread that built the window.
     */
    private Handler handler;

    /**
     * Callbacks to the owner; every call site checks for a null listener first.
     */
    public interface SelectionListener {
        /**
         * 視窗顯示時呼叫
         */
        void onShow();

        /**
         * 選取商品時呼叫
         *
         * @param symbol      商品
         * @param financeItem 原始商品資料
         */
        void onSelected(STKItem symbol, FinanceListHelper.FinanceListItem financeItem);

        /**
         * 點擊 text02 時呼叫
         */
        void onText02Click();

        /**
         * 關閉
         *
         * @param changed 是否有改變
         */
        void changed(boolean changed);
    }

    /**
     * Everything, including the popup, is built here, but nothing is sent to the network until
     * show4.
     */
    public FinanceListWindow(Context context, SeldaRexMarket market, SelectionListener listener) {
        this.context = context;
        this.market = market;
        this.listener = listener;

        this.initView();
    }


    /**
     * Overseas futures use push type "e" and all other markets use "P", the same letters
     * requestQuotes uses with sendStocksByList.
     */
    private void unsubscribeQuotes() {
        if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
            PublishTelegram.getInstance().sendPushMessage("e", lastCodes);
        } else {
            PublishTelegram.getInstance().sendPushMessage("P", lastCodes);
        }
    }

    /**
     * Market letter for sendStockQuery: "E" for overseas futures, "S" otherwise.
     */
    private String marketCode() {
        return market == SeldaRexMarket.OVERSEAS_FUTURES ? "E" : "S";
    }

    /**
     * 初始view
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.seldarex_finance_list_popup_window, null);
        listView = ((ListView) view.findViewById(ViewIds.listview01));

        // text01 is the empty-list hint and is shown only when no items were loaded.
        View textView01 = view.findViewById(ViewIds.text01); // 無資料提示
        View textView02 = view.findViewById(ViewIds.text02);
        textView02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onText02Click();
                }
                // Dismissing here runs the dismiss listener, which unsubscribes and reports
                // changed after onText02Click.
                popupWindow.dismiss();
            }
        });

        /** load 自選商品 */
        this.items = this.loadItems();
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            textView01.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            textView01.setVisibility(View.GONE);
        }

        // One placeholder row per loaded item, in the same order, so position i in the adapter
        // pairs with sourceItems[i] until a query result replaces the row list.
        List<STKItem> querySources = new ArrayList<>();

        for (FinanceListItem item : this.items) {
            STKItem stkItem = new STKItem();
            // Checked items get a "*" prefix, e.g. a checked "ABC" becomes "*ABC"; unchecked codes
            // are kept as they are.
            stkItem.code = item.checked ? "*" + item.code : item.code;
            stkItem.name = item.name;
            querySources.add(stkItem);
        }


        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Late network results can still arrive after dismissal; dropping them here keeps
                // the adapter and toasts quiet.
                if (dismissed) {
                    // 已關閉
                    return;
                }
                switch (msg.what) {
                    // With a list in obj (from onMessage) the rows are replaced; with null obj
                    // (from onPayload) the rows were already changed in place, so only a refresh
                    // is needed.
                    case CODE_PUSH_PRICE: {
                        List<STKItem> items = (List<STKItem>) msg.obj;

                        // 有新資料時先替換列表內容
                        if (items != null) {
                            ((QuoteListAdapter) listView.getAdapter()).setItems(items);
                        }

                        ((QuoteListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        break;
                    }
                    // Shows the query failure or timeout text; an empty message shows nothing.
                    case CODE_QUERY_RESULT: {
                        String message = (String) msg.obj;
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.makeText(context, message).show();
                        }
                    }
                    break;
                    // Sent by onMessage after the row list, so the push subscription starts only
                    // once the rows exist.
                    case CODE_QUERY_ERROR: {
                        String symbols = (String) msg.obj;
                        requestQuotes(symbols);
                        break;
                    }
                    default:
                        break;
                }
            }
        };


        final QuoteListAdapter adapter = new QuoteListAdapter(context, querySources, items);
        listView.setAdapter(adapter);
        // Only item clicks are registered; onItemClick forwards to onItemSelected.
        listView.setOnItemClickListener(this);

        // The popup is 60% of screen width, e.g. 1080 px gives 648 px.
        int pw = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.6); // window寬
        popupWindow = new PopupWindow(view, pw, ViewGroup.LayoutParams.WRAP_CONTENT); // 設定window大小
        popupWindow.setAnimationStyle(ResStyle.PopupAnimation); // 設定動畫
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 設定背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Set first, so anything arriving during the cleanup below is ignored by
                // onPayload, onMessage and the Handler.
                dismissed = true;
                unsubscribeQuotes();

                if (NetworkManager.getInstance().containsPushListener(FinanceListWindow.this)) {
                    NetworkManager.getInstance().removePushListener(FinanceListWindow.this);
                }

                if (listener != null) {
                    listener.changed(changed);
                }
            }
        });

        // 版面配置完成後延遲調整列表高度
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On the first layout pass, waits 100 ms and then sizes the list from its rows
                // through adjustListHeight.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustListHeight(listView);
                    }
                }, 100);
                // Removing the listener makes the resize one-shot; later layouts do not resize the
                // list again.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 讀取自選商品
     *
     * @return 商品列表
     */
    private List<FinanceListItem> loadItems() {
        // Reads the query data of the user at index 0 only.
        String queryData = UserGroup.getInstance().getUserAt(0).getQueryData();
        return FinanceListHelper.load(context, queryData, market).listItems;
    }

    /**
     * 查詢商品報價
     *
     * @param items 商品列表
     */
    private void subscribeQuotes(List<FinanceListItem> items) {
        // With no items, no query is sent, so no push subscription is started either.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Builds a comma-terminated list, e.g. checked "A" and unchecked "B" give "*A,B,"; a
        // checked code already starting with "*" is not prefixed twice.
        StringBuilder sb = new StringBuilder();
        for (FinanceListItem item : items) {
            if (item.checked && !item.code.startsWith("*")) {
                sb.append("*");
                sb.append(item.code);
                sb.append(",");
            } else {
                sb.append(item.code);
                sb.append(",");
            }
        }
        String queryData = app.telegram.QueryBuilder.getInstance().buildDefaultStockQuery(sb.toString());

        // A negative result from sendStockQuery means the query was not sent; this object receives
        // the reply through onMessage or onDisconnect.
        if (PublishTelegram.getInstance().sendStockQuery(marketCode(), queryData, this) < 0) {
            ToastUtil.makeText(context, "查詢商品報價失敗！").show();
        }
    }

    private void requestQuotes(String symbols) {
        // An empty list cancels the previous subscription, which still uses the old lastCodes, and
        // subscribes nothing new.
        if (TextUtils.isEmpty(symbols)) {
            unsubscribeQuotes();
            return;
        } else {
            // The containment check keeps the window registered only once, however many queries
            // succeed.
            if (!NetworkManager.getInstance().containsPushListener(this)) {
                NetworkManager.getInstance().addPushListener(this);
            }
        }
        // Stored before sending so that dismissal unsubscribes this same list.
        lastCodes = symbols;

        if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
            PublishTelegram.getInstance().sendStocksByList("e", symbols);
        } else {
            PublishTelegram.getInstance().sendStocksByList("P", symbols);
        }
    }

    /**
     * Holds two lists: the quote rows that are displayed and may be replaced, and the loaded
     * source items, matched only by position.
     */
    public class QuoteListAdapter extends BaseAdapter {
        private Context context;
        /** 商品報價 */
        private List<STKItem> items;
        /** 商品基本資訊 */
        private List<FinanceListItem> sourceItems;

        public QuoteListAdapter(Context context, List<STKItem> items, List<FinanceListItem> sourceItems) {
            this.context = context;
            this.items = items;
            this.sourceItems = sourceItems;
        }

        /**
         * 取自原始商品列表資料
         *
         * @param position 位置
         * @return 原始商品列表資料
         */
        public FinanceListItem getSourceItem(int position) {
            if (sourceItems == null) {
                return null;
            }
            return sourceItems.get(position);
        }

        /**
         * 取商品報價列表資料
         *
         * @return 商品報價列表資料
         */
        public List<STKItem> getItems() {
            return items;
        }

        /**
         * Refreshes by itself, so callers need no extra notify.
         */
        public void setItems(List<STKItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position is the id.
            return position;
        }

        /**
         * The sign comes from comparing deal with yClose, not from upDnPrice: a result of 1 gives
         * "+", -1 gives "-", anything else no sign. For example, deal 10.5 and yClose 10 give "+"
         * followed by upDnPrice.
         */
        private String formatChange(STKItem symbolInfoItem) {
            String sign = "";
            String change = symbolInfoItem.upDnPrice;
            int comparePrice = PriceFormatUtils.compareDecimal(symbolInfoItem.deal, symbolInfoItem.yClose);
            if (comparePrice == 1) {
                sign = "+";
            } else if (comparePrice == -1) {
                sign = "-";
            }
            return sign + change;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            STKItem item = (STKItem) getItem(position);
            // convertView is never reused; each call inflates a fresh row, which is also why
            // adjustListHeight can measure rows by calling getView with null.
            QuoteRowHolder holder = new QuoteRowHolder();

            // Rows for overseas items whose cBuy passes isNotExactPowerOfTen use the fraction
            // layout and the fraction price format below.
            boolean isFractionUnit = STKItem.isOverseasItem(item) && PriceFormatUtils.isNotExactPowerOfTen(item.cBuy);
            if (isFractionUnit)
                convertView = View.inflate(context, LayoutIds.seldarex_finance_list_fraction_item_view, null);
            else
                convertView = View.inflate(context, LayoutIds.seldarex_finance_list_item_view, null);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.seppedorder_finance_list_item_view_stock_name);
            holder.priceView = (DratetoTextView) convertView
                    .findViewById(ViewIds.seldarex_finance_list_item_view_dealprice);
            holder.changeView = (DratetoTextView) convertView
                    .findViewById(ViewIds.seldarex_finance_list_item_view_updnrange);

            holder.priceView.setSTKItem(item);
            holder.changeView.setSTKItem(item);
            holder.priceView.setStkItemKey("SIMPLE_PRICE_TEXT");
            holder.changeView.setStkItemKey("SIMPLE_PRICE_TEXT");

            // Sizes are converted from sp to pixels: 14 sp for names and 20 sp for the larger
            // change text.
            float nameTextSize = DisplayUtil.spToPx(context, 14);
            float priceTextSize = DisplayUtil.spToPx(context, 20);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            holder.priceView.setTextSize(nameTextSize);

            // Only fraction rows with a real change value, meaning not null, "", "--" or "0", get
            // the 20 sp change text; all other rows use 14 sp.
            if (isFractionUnit && item.upDnPrice != null && !item.upDnPrice.equals("") & !item.upDnPrice.equals(("--"))
                    && !item.upDnPrice.equals(("0"))) {

                holder.changeView.setTextSize(priceTextSize);
            } else {
                holder.changeView.setTextSize(nameTextSize);
            }

            // Fixed text-row height of the name size plus 5 dp; the change view keeps its layout
            // height on fraction rows.
            int defaultTextHeight = (int) (nameTextSize + DisplayUtil.dpToPx(5.0F, context));
            /*
             * Fill height
             */
            ViewGroup.LayoutParams priceLayoutParams = holder.priceView.getLayoutParams();
            priceLayoutParams.height = defaultTextHeight;

            if (!isFractionUnit) {
                ViewGroup.LayoutParams changeLayoutParams = holder.changeView.getLayoutParams();
                changeLayoutParams.height = defaultTextHeight;
            }

            FinanceListItem sourceItem = getSourceItem(position);

            // 取得漲跌顏色
            int colorResId = PriceFormatUtils.getCompareColorByText(item.yClose, item.deal);

            // For market type "04" with name2 present, the name is shown on two lines at 10 sp,
            // e.g. name2 {"3", "X"} gives "3月" above "X".
            if (item.name2 != null && item.marketType.equals("04")) {
                holder.nameView.setSingleLine(false);
                holder.nameView.setMaxLines(2);
                holder.nameView.setText(item.name2[0] + "月" + "\n" + item.name2[1]);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(context, 10));
            } else {
                holder.nameView.setText(item.name);
                holder.nameView.setMaxLines(1);
            }

            holder.nameView.requestLayout();

            // format the price
            if (isFractionUnit) {
                StringBuilder sb = new StringBuilder();

                if (item.deal.indexOf(".") == -1)
                    sb.append(item.deal);
                else {
                    String price = PriceFormatUtils.formatFraction(context, item.deal, item.cBuy);
                    int index = 0;
                    if (price.contains("@")) {
                        sb.append(price.substring(0, price.indexOf("@")));
                        sb.append("\u3000");
                        index = price.indexOf("@") + 1;
                    }
                    if (price.indexOf("|") > -1) {
                        String first = price.substring(index, price.indexOf("|"));
                        String decimal = price.substring(price.indexOf("|") + 1);
                        sb.append(first);
                        sb.append("/");
                        sb.append(decimal);
                    }
                }
                holder.priceView.setText(sb.toString());
            } else {
                holder.priceView.setText(PriceFormatUtils.formatByMarket(item.marketType, item.deal));
            }

            // 漲跌旗標為 "*" 或 "/" 時以白字加背景色顯示價格
            if (!TextUtils.isEmpty(item.upDnFlag) && (item.upDnFlag.equals("*") || item.upDnFlag.equals("/"))) {
                // Flag "*" gives white text on COLOR_RED_ALPHA and "/" white on COLOR_GREEN_ALPHA;
                // other rows reset to the comparison color on a transparent background.
                holder.priceView.setTextColor(Color.WHITE);
                holder.priceView.setBackgroundColor(
                        item.upDnFlag.equals("*") ? SeldaRexHelper.COLOR_RED_ALPHA : SeldaRexHelper.COLOR_GREEN_ALPHA);
            } else {
                holder.priceView.setTextColor(colorResId);
                holder.priceView.setBackgroundColor(Color.TRANSPARENT);
            }

            /*
              漲跌為空或全為 0（如 "0.0000"）時顯示 "--"
              否則正常顯示
             */
            boolean shouldShowZero = TextUtils.isEmpty(item.upDnPrice)
                    || item.upDnPrice.matches("^[0]+(\\.[0]+)?$");
            // The pattern matches only digits that are all zeros, such as "0" or "00.000", so
            // "0.5" still goes through formatChange.
            String upDnRange = shouldShowZero ? "--" : formatChange(item);
            holder.changeView.setText(upDnRange);

            holder.changeView.setTextColor(colorResId);
            convertView.requestLayout();
            return convertView;
        }
    }

    /**
     * View references for one row; a new holder is filled on each getView and not stored on the
     * view.
     */
    static class QuoteRowHolder {
        TextView nameView;
        DratetoTextView priceView;
        DratetoTextView changeView;
    }

    /**
     * 依內容調整listView高度（不超過螢幕高度）
     *
     * @param listView 列表
     */
    public static void adjustListHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are measured at most as wide as the list, with a height spec of 0, which is
        // UNSPECIFIED, so each row reports its natural height.
        int viewWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(viewWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        WindowManager wm = (WindowManager) listView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenH = dm.heightPixels;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair of rows, capped at screen height. For
        // example, 5 rows of 120 px with 2 px dividers give 600 + 8 = 608.
        params.height = Math.min(totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)), screenH);
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    @Override
    public void onNotice(String packageSpec, String body) {

    }

    @Override
    public void onPayload(String packageSpec, String ps13, byte[] payload) {
        // Push data can still arrive before the listener is removed on dismissal.
        if (dismissed) {
            // 已退出查詢
            return;
        }
        DebugLog.log("FinanceListWindow.pushAlarm == [" + packageSpec + "] == " + ps13);
        // Parsing runs on the caller's thread; only the merge below is posted to the Handler's
        // thread, where the adapter is also updated.
        final StockBatch updates = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(payload));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The displayed rows are updated in place. A pushed row counts only when its code
                // matches and its deal price differs, so a push with an unchanged deal changes
                // nothing.
                List<STKItem> symbols = ((QuoteListAdapter) listView.getAdapter()).getItems();

                synchronized (symbols) {
                    boolean dirty = false;
                    for (STKItem symbol : symbols) {
                        for (STKItem update : updates.items) {
                            if (symbol.code.equals(update.code)) {
                                if (!symbol.deal.equals(update.deal)) {
                                    StockItemHelper.updateItem(symbol, update);
                                    dirty = true;
                                }
                            }
                        }
                    }
                    if (dirty) {
                        // No obj is attached, so the Handler only refreshes the list.
                        handler.sendEmptyMessage(CODE_PUSH_PRICE);
                    }
                }
            }
        });
    }


    @Override
    public void onMessage(TelegramResponse rsp) {
        if (dismissed) {
            // 已退出查詢
            return;
        }

        if (rsp.isSuccess()) {
            StockBatch sb = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(rsp.rawData));

            // A successful reply with zero rows posts nothing, so the placeholders stay and no
            // push subscription is made.
            if (sb.totalCount > 0) {
                // Code list for the subscription, comma-terminated, e.g. rows "A" and "B" give
                // "A,B,".
                StringBuffer codes = new StringBuffer();
                for (STKItem item : sb.items) {
                    codes.append(item.code).append(",");
                }

                // 設定商品報價列表
                handler.sendMessage(handler.obtainMessage(CODE_PUSH_PRICE, sb.items));

                // 訂閱商品報價
                handler.sendMessage(handler.obtainMessage(CODE_QUERY_ERROR, codes.toString()));
            }
        } else {
            // error
            handler.sendMessage(handler.obtainMessage(CODE_QUERY_RESULT, rsp.message));

            // 取消推撥訂閱
            unsubscribeQuotes();
        }
    }

    /**
     * Timeout path; this does not check dismissed itself, so after dismissal the Handler drops the
     * toast.
     */
    @Override
    public void onDisconnect() {
        // timeout
        handler.sendMessage(handler.obtainMessage(CODE_QUERY_RESULT, "查詢商品報價逾時!"));

        // 取消推撥訂閱
        unsubscribeQuotes();
    }

    /**
     * Goes through the same dismiss listener as any other dismissal.
     */
    public void dismiss() {
        this.popupWindow.dismiss();
    }

    /**
     * 顯示popupWindow
     *
     * @param anchor 錨點view
     */
    public void show4(View anchor) {
        // 以狀態列與導覽列高度的總和作為垂直位移
        int offsets = DisplayUtil.getStatusBarHeight(context) +
            DisplayUtil.getNavigationBarHeight(context);

        // The popup is placed top-center, shifted right by the anchor width, and the y offset
        // equal to status bar plus navigation bar height; a clipped popup stays within the screen
        // (the window manager stops it at the right edge), so the shift goes no further.
        int shift = Math.min(anchor.getMeasuredWidth(), (context.getResources().getDisplayMetrics().widthPixels - popupWindow.getWidth()) / 2);
        this.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, shift, offsets);

        // Focus and outside-touch are set after showing; the update() call below applies them to
        // the open window.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        // setOverlapAnchor exists only from API level 23.
        if (Build.VERSION.SDK_INT >= 23) {
            this.popupWindow.setOverlapAnchor(false);
        }
        // Replaces the PopupAnimation style set in initView.
        this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        this.popupWindow.update();

        if (listener != null) {
            listener.onShow();
        }

        // Reset after each show, so a window dismissed earlier accepts results again when it is
        // shown once more.
        dismissed = false;
        changed = false;
        // Queries the items loaded in the constructor; they are not reloaded on each show.
        subscribeQuotes(items);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        this.onItemSelected(adapterView, view, i, l);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            STKItem symbolInfoItem = (STKItem) adapterView.getAdapter().getItem(i);
            FinanceListItem sourceItem = ((FinanceListWindow.QuoteListAdapter) adapterView.getAdapter())
                    .getSourceItem(i);
            // A row whose error text is set shows that error in a dialog instead of being reported
            // as a selection.
            if (!TextUtils.isEmpty(symbolInfoItem.error)) {
                DialogHelper.showError(context, symbolInfoItem.error).show();
            } else {
                listener.onSelected(symbolInfoItem, sourceItem);
            }
        }
        // The popup closes on every selection, with or without a listener.
        popupWindow.dismiss();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
