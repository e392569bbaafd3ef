/*
 * Shows product search results as list rows with a code, a name, an add button, an optional
 * related-items button and an optional arrow. Tapping a row records it as recent, then hands it
 * once to a static selection listener or, with no listener, loads a stock-detail state and
 * dismisses popups. The related-items button sends four catalog queries, types A to D. Their
 * callbacks share pendingRequests, resultsReady and itemsReceived and post resultsRunnable to the
 * handler, which either opens the trade view or shows a no-match toast. setItems copies the
 * incoming list and, when the args flag is set, keeps only items that support alerts.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

import app.events.SettingsStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

/**
 * 商品搜尋結果列表 Adapter
 */
public class SearchItemAdapter2 extends BaseAdapter {

    private int iconSize; // 圖示大小
    private int codeWidth; // 代號欄位寬度
    private int nameWidth; // 名稱欄位寬度
    private int rowHeight; // 單列高度

    private final boolean enabled = false;
    private Activity activity;
    private ArrayList<STKItem> items;
    private Properties strings;
    private IFunction function;
    private Bundle args;
    private final String tag = "CustomItemAdapter";
    /**
     * Static, so one listener is shared by every adapter instance; a row tap uses it once and then
     * sets it to null.
     */
    private static StockSelectListener selectionListener;
    /**
     * Counts replies and disconnects in the current batch of four queries; the related-items
     * button resets it, and so does resultsRunnable once it acts.
     */
    private int pendingRequests = 0;
    private boolean resultsReady = false;
    private boolean itemsReceived = false;
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so posted runnables run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Runs after a reply. If all four have been counted and none carried items, it shows the
     * no-match toast. If results were not shown yet, or the fourth reply set resultsReady, it
     * opens the trade view with args. Either way it resets the counter. Example: the first reply
     * has items, so pendingRequests is 1 and resultsReady is false; the trade view opens,
     * resultsReady becomes true and the count returns to 0.
     */
    private final Runnable resultsRunnable = new Runnable() {
        @Override
        public void run() {
            // All three conditions are needed: four counted replies, no results shown yet, and no
            // reply that held items.
            if (pendingRequests == 4 && !resultsReady && !itemsReceived) {
                // 超過4個電文，且仍沒有收到任何一個正確的資料，表示查詢有誤
                pendingRequests = 0; // 重新計算
                ToastUtil.show(activity, strings.getProperty("SEARCH_NO_MATCH_PRODUCT",""));
            } else if (!resultsReady || (pendingRequests == 4 && resultsReady)) {
                // 成功取得第1個電文的資料，顯示TradeView
                // 成功取得第(1~4個)電文的資料，顯示TradeView
                PopupHelper.showTradeView(activity, function, args, selectionListener);
                resultsReady = true;
                pendingRequests = 0; // 重新計算
            }
        }
    };

    public SearchItemAdapter2(Activity activity, IFunction function, Bundle args) {
        this.activity = activity;
        this.function = function;
        this.args = args;

        // Screen width minus six 5 dp gaps. At density 3 on a 1080 px screen: 1080 - 90 = 990,
        // codeWidth 247, iconSize 90, nameWidth 990 - 247 - 90 = 653.
        int spareWidth = (int) (DisplayUtil.getScreenWidth(activity) - (6 * DisplayUtil.dpToPx(activity, 5)));
        rowHeight = DisplayUtil.dpToPx(activity, 48);
        codeWidth = spareWidth / 4; // 代號
        iconSize = DisplayUtil.dpToPx(activity, 30); // icon
        nameWidth = spareWidth - codeWidth - iconSize; // 名稱
        strings = AppConfigHelper.getMessages(activity);
    }

    /**
     * 要求資料
     * @param rcSubject 對應的rcSubject
     * @param itemCode 查詢代碼
     * @param itemName 商品名稱
     * @param queryType 查詢類別
     */
    private void requestStockData(String rcSubject, final String itemCode, final String itemName, final String queryType) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        // Each query asks for type queryType with the fixed arguments "A", "1" and "100"; a
        // negative id means the send failed.
        int requestId = telegram.sendStockQuery(rcSubject,
                QueryBuilder.getInstance().buildQueryWithDefault("A", itemCode, queryType, "1", "100"),
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        // Counted before the result is checked, so every reply, good or bad, moves
                        // the batch toward four.
                        pendingRequests++;
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            // 電文內容有正確的回應
                            CatalogQuery msg = null;
                            try {
                                // Type "B" replies go through the page parser; every other type
                                // goes through the query parser with true.
                                if (queryType.equals("B")) {
                                    // new String(byte[]) decodes with the platform default
                                    // charset.
                                    msg = ParserTelegram.parseCatalogPage(new String(response.content));
                                } else {
                                    msg = ParserTelegram.parseCatalogQuery(new String(response.content), true);
                                }
                            } catch (Exception e) {
                                // A parse failure leaves msg null, so the reply counts as having
                                // no items.
                                Log.e(tag, "Failed to parse catalog reply", e);
                            }

                            if (msg != null && msg.items != null && msg.items.size() > 0) {
                                itemsReceived = true;
                                // When the fourth reply carries items, setting resultsReady first
                                // sends the runnable into its trade-view branch.
                                if (pendingRequests == 4) {
                                    // 第4個電文回應且有資料時，設定resultsReady = true
                                    resultsReady = true;
                                }
                                handler.post(resultsRunnable);
                            }
                        } else {
                            // 電文會有錯誤狀況顯示錯誤訊息
                            ToastUtil.show(activity, response.message);
                        }

                        // Once all four are counted without shown results, this post lets the
                        // runnable decide between the toast and the trade view.
                        if (!resultsReady && pendingRequests == 4) {
                            // 在電文查詢的4個狀況全部都失敗時，再利用handler執行resultsRunnable
                            handler.post(resultsRunnable);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A disconnect counts toward the four just like a reply.
                        pendingRequests++;
                        // 在電文查詢的4個狀況全部都失敗時，再利用handler執行resultsRunnable
                        if (!resultsReady && pendingRequests == 4) {
                            handler.post(resultsRunnable);
                        }
                        ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
        if (requestId < 0) {
            // 電文傳送有誤，顯示錯誤訊息
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, requestId));
        }
    }

    public static void setSelectionListener(StockSelectListener listener) {
        selectionListener = listener;
    }

    @Override
    public int getCount() {
        // With no list set, the adapter shows zero rows.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; no stable ids come from items.
        return position;
    }

    /**
     * Caches the child views so findViewById runs only when a cell is first inflated.
     */
    private class ItemViewHolder {
        ImageView addButton;
        TextView codeView;
        TextView nameView;
        DratetoButton interrelatedButton; // 關聯商品按鈕

        ImageView arrowView;      // 存放箭頭(是否有下一頁圖示)
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        View cellView = convertView;

        if (cellView == null) {
            holder = new ItemViewHolder();

            cellView = activity.getLayoutInflater().inflate(
                    LayoutRes.item_common_search_v2, parent, false
            );
            // Inflating with the parent and false gives the root layout params from the parent, so
            // this height can be set directly.
            cellView.getLayoutParams().height = rowHeight;

            holder.addButton = (ImageView) cellView
                    .findViewById(ViewIds.add_custom);
            holder.addButton.getLayoutParams().width = iconSize;
            holder.addButton.getLayoutParams().height = iconSize;

            holder.codeView = (TextView) cellView
                    .findViewById(ViewIds.code);
            holder.codeView.getLayoutParams().width = codeWidth;
            holder.codeView.getLayoutParams().height = rowHeight;
            holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

            holder.nameView = (TextView) cellView
                    .findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().width = nameWidth;
            holder.nameView.getLayoutParams().height = rowHeight;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

            holder.interrelatedButton = (DratetoButton) cellView.findViewById(ViewIds.interrelated);
            // 12 dp of text plus 10 dp of padding on each side; at density 3 that is 36 + 30 * 2 =
            // 96 px.
            holder.interrelatedButton.getLayoutParams().height = (int)(DisplayUtil.dpToPx(activity, 12)
                    + DisplayUtil.dpToPx(activity, 10) * 2.0f);
            // set Text
            holder.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.ITEM_TEXT_COLOR));
            holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            holder.interrelatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
            holder.interrelatedButton.setText(strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

            holder.arrowView = (ImageView) cellView.findViewById(ViewIds.arrow);

            cellView.setTag(holder);

        } else {
            holder = (ItemViewHolder) cellView.getTag();
        }

        // clear
        holder.addButton.setBackgroundResource(0);
        holder.codeView.setText("");
        holder.nameView.setText("");

        // The related-items button shows only for market types "01", "02" and "ZZ".
        holder.interrelatedButton.setVisibility(View.GONE);

        if (((STKItem)getItem(position)).marketType != null &&
                (((STKItem)getItem(position)).marketType.equals("01") ||
                        ((STKItem)getItem(position)).marketType.equals("02") ||
                        ((STKItem)getItem(position)).marketType.equals("ZZ"))) {
            holder.interrelatedButton.setVisibility(View.VISIBLE);
        }

        // In the invest-add flow the arrow starts hidden. It shows when the type is in the
        // comma-separated WARRANT_ITEM config, for example config "X,Y" with type "Y". Outside
        // that flow it keeps its current visibility.
        if (args.getBoolean("FromInvestAdd")) {
            holder.arrowView.setVisibility(View.INVISIBLE);
            String warrantItemConfig = AppConfigHelper.getConfig(activity).getProperty("WARRANT_ITEM");
            String type = ((STKItem)getItem(position)).type;
            String[] warrantItems = warrantItemConfig.split(",");
            for (int i = 0; i < warrantItems.length; i++) {
                if (warrantItems[i].equals(type)) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // && binds tighter than ||, so this reads (market "01" and type not "ZZ") or (market
            // "02" and type not "ZZ").
            if (((STKItem)getItem(position)).marketType != null &&
                    (((STKItem)getItem(position)).marketType.equals("01") &&
                            !((STKItem)getItem(position)).type.equals("ZZ") ||
                            ((STKItem)getItem(position)).marketType.equals("02") &&
                                    !((STKItem)getItem(position)).type.equals("ZZ"))) {
                holder.arrowView.setVisibility(View.VISIBLE);
            }
        }

        holder.addButton.setBackgroundResource(DrawableRes.btn_add);

        // Each bind attaches a new listener that captures the current position, so a recycled cell
        // acts on its new row.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupHelper.showStockActions(activity, function, args, (STKItem)getItem(position), false);
            }
        });

        // set code
        DisplayUtil.setAutoSizeText(holder.codeView,
                (((STKItem) getItem(position)).code),
                codeWidth,
                DisplayUtil.dpToPx(activity, 16),
                SkinUtility.getSkinColor(ThemeColors.ITEM_TEXT_COLOR));

        // set name
        DisplayUtil.setAutoSizeText(holder.nameView,
                (((STKItem) getItem(position)).name),
                nameWidth,
                DisplayUtil.dpToPx(activity, 16),
                SkinUtility.getSkinColor(ThemeColors.ITEM_TEXT_COLOR));

        cellView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (args.getBoolean("FromInvestAdd")) {
                    // The arrow's visibility, set during binding, decides whether the item is
                    // supported here; INVISIBLE leads to the unsupported toast.
                    if (v.findViewById(ViewIds.arrow).getVisibility() == View.INVISIBLE) {
                        // 電文不支援
                        ToastUtil.show(activity, strings.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
                    } else {
                        AppConfigHelper.recordRecentItem(activity, items.get(position).code);
                        if (selectionListener != null) {
                            // 使用 StockSelection Listener 回傳商品資料
                            STKItem item = (STKItem)getItem(position);
                            selectionListener.onStockSelected(item, 1);
                            // Clearing the static listener means only the first selection goes
                            // back to the caller; later taps open the detail view.
                            selectionListener = null;
                        } else {
                            // The detail state gets a one-item list at position 0, so the detail
                            // screen opens on the tapped item.
                            Bundle arg = new Bundle();
                            arg.putString("FunctionType", "EventManager");
                            arg.putString("FunctionEvent", "StockDetail");
                            Bundle detailArg = new Bundle();
                            ArrayList<STKItem> stockList = new ArrayList<STKItem>();
                            stockList.add((STKItem)getItem(position));
                            detailArg.putParcelableArrayList("ItemSet", stockList);
                            detailArg.putInt("ItemPosition", 0);
                            detailArg.putBoolean("Back", SettingsStore.BACK_ENABLED);
                            arg.putBundle("Config", detailArg);
                            function.loadState(arg);

                            // 進入行情頁面
                            MenuView titleView = (MenuView)function.getTitleView();
                            titleView.refresh();
                            PopupHelper.dismissAll();
                        }
                    }
                } else {
                    // Same flow as the invest-add branch, with no arrow check.
                    AppConfigHelper.recordRecentItem(activity, items.get(position).code);
                    if (selectionListener != null) {
                        // 使用 StockSelection Listener 回傳商品資料
                        STKItem item = (STKItem)getItem(position);
                        selectionListener.onStockSelected(item, 1);
                        selectionListener = null;
                    } else {
                        Bundle arg = new Bundle();
                        arg.putString("FunctionType", "EventManager");
                        arg.putString("FunctionEvent", "StockDetail");
                        Bundle detailArg = new Bundle();
                        ArrayList<STKItem> stockList = new ArrayList<STKItem>();
                        stockList.add((STKItem)getItem(position));
                        detailArg.putParcelableArrayList("ItemSet", stockList);
                        detailArg.putInt("ItemPosition", 0);
                        detailArg.putBoolean("Back", SettingsStore.BACK_ENABLED);
                        arg.putBundle("Config", detailArg);
                        function.loadState(arg);

                        // 進入行情頁面
                        MenuView titleView = (MenuView)function.getTitleView();
                        titleView.refresh();
                        PopupHelper.dismissAll();
                    }
                }
            }
        });

        holder.interrelatedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = ((STKItem) getItem(position)).name;
                // These values are written into the shared args bundle, which resultsRunnable
                // later passes to the trade view.
                args.putString("actionbarTitleString", name);
                args.putString("itemCode", ((STKItem) getItem(position)).code);
                // All shared flags are reset before the four queries go out, so this batch is
                // counted from zero.
                pendingRequests = 0; // 重新啟動4個電文
                resultsReady = false;
                itemsReceived = false;
                // Four queries for the same code under subject "S", differing only in query type
                // A, B, C and D.
                requestStockData("S", ((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "A");
                requestStockData("S", ((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "B");
                requestStockData("S", ((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "C");
                requestStockData("S", ((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "D");
            }
        });

        return cellView;
    }

    public void setItems(ArrayList<STKItem> items) {
        // The previous list is emptied before being replaced.
        if (this.items != null) {
            this.items.clear();
        }

        if (items == null) {
            this.items = null;
        } else {
            // A new list is built, so filtering never changes the caller's list.
            this.items = new ArrayList<STKItem>();
            // 是否為從[警示]手動選股來的
            boolean isFromAlertSetting = args.getBoolean("IsFromAlertSetting");
            for (int index = 0; index < items.size(); index++) {
                if (isFromAlertSetting) {
                    // 只顯示支援警示的商品
                    if (StockAppUtils.isAlertSupported(activity, items.get(index))) {
                        this.items.add(items.get(index));
                    }
                } else {
                    this.items.add(items.get(index));
                }
            }
        }
    }
}
