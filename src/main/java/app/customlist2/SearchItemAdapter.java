/*
 * Shows search or favorite results as rows with a code, a name, an add button and, for some market
 * types, a button that looks up related items. Two lists are kept, and useFirstList picks the one
 * that getCount, getItem and the row views read; every setter and appendResults also switches that
 * flag. Tapping a row either hands the item once to the static pick listener or opens the item's
 * detail screen. The related button sends four queries, one per exchange code, whose listeners
 * share a reply counter; a runnable posted to the UI handler then shows a no-match message or
 * opens the trade view.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;
import app.events.SettingsStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import app.net.Listener;
import app.net.TelegramResponse;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class SearchItemAdapter extends BaseAdapter {
    private final boolean flagUnused = false;
    /**
     * Item 的 View Type
     */
    public final int viewTypeItem = 0;
    /**
     * Footer 的View Type
     */
    public final int viewTypeFooter = 1;

    /**
     * Header 的View Type
     */
    public final int viewTypeHeader = 2;

    /**
     * Context
     */
    private Activity activity;

    /**
     * 子畫面類別介面
     */
    private IFunction function;

    private Properties strings;

    private Bundle bundle;

    /**
     * 行高
     */
    private int rowHeight;

    /**
     * 代碼欄位寬度
     */
    private int codeColumnWidth;

    /**
     * 名稱欄位寬度
     */
    private int nameColumnWidth;

    private int addButtonWidth;

    private final String logTag = "SearchItemAdapter";

    private final String progressBackgroundColor = "#77000000";
    private SearchResult queryResult;
    private boolean useFirstList;
    private final int progressBarSize = 36;
    private ArrayList<AlertItemInfo> primaryItems;
    private ArrayList<AlertItemInfo> secondaryItems;

    /**
     * Static, so a listener set through one adapter is seen by all of them; it is cleared by the
     * first row tap that uses it.
     */
    private static StockSelectListener pickListener;

    /**
     * Reassigned each time a new row is inflated, so it refers to the overlay of the last row
     * created rather than to any position.
     */
    private FrameLayout progressBarLayout;

    /**
     * Counts replies and disconnects across the four related-item queries; reset to 0 before they
     * are sent and again when the runnable acts.
     */
    private int pendingRequests = 0;
    /**
     * Set by the first reply whose parsed result has at least one item; from then on the no-result
     * check is no longer posted.
     */
    private boolean resultsFound = false;
    /**
     * Created with the Looper of the thread that built the adapter, so the runnable runs on that
     * thread.
     */
    private Handler uiHandler = new Handler();
    // 四個市場查詢皆回應後，無結果時提示，有結果時開啟相關商品畫面
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // If all four replies come back empty, the fourth sees pendingRequests == 4 with
            // resultsFound false, posts this, and the message is shown once. If the second reply
            // has items, resultsFound is already true when this runs, so the trade view opens
            // instead.
            if (pendingRequests == 4 && !resultsFound) {
                pendingRequests = 0;
                ToastUtil.show(activity, strings.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            } else if (resultsFound) {
                PopupHelper.showTradeView(activity, function, bundle, pickListener);
                resultsFound = true;
                pendingRequests = 0;
            }
        }
    };

    public SearchItemAdapter(Activity activity, IFunction function, Bundle bundle) {
        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
        // Six 5dp gaps come off the screen width; the code column takes a quarter of the rest, the
        // add button 30dp and the name column what remains. With 5dp at 15 pixels and 30dp at 90
        // on a 1080-pixel screen: 1080 - 90 = 990, code 247, name 990 - 247 - 90 = 653.
        float dividerWidth = DisplayUtil.dpToPixel(activity, 5) * 6;
        int availableWidth = (int) (DisplayUtil.getScreenWidth(activity) - dividerWidth);
        this.rowHeight = (int) DisplayUtil.dpToPixel(activity, 48);
        this.codeColumnWidth = availableWidth / 4;
        this.addButtonWidth = (int) DisplayUtil.dpToPixel(activity, 30);
        this.nameColumnWidth = availableWidth - this.codeColumnWidth - this.addButtonWidth;
        useFirstList = true;
        strings = AppConfigHelper.getMessages(activity);
    }

    /**
     * Sends one query for the code on the given exchange with fixed paging arguments; its reply,
     * whatever the outcome, counts toward the four the runnable expects.
     */
    private void requestInterrelated(final String itemCode, final String itemName, final String Exchange) {
        String telegram = QueryBuilder.getInstance().buildQueryWithDefault("A", itemCode, Exchange, "1", "100");
        int id = PublishTelegram.getInstance().sendStockQuery("S", telegram, new Listener() {

            @Override
            public void onMessage(TelegramResponse response) {
                // Counted before the result is checked, so failed replies and replies that fail to
                // parse still move the count toward 4.
                pendingRequests++;

                if (response.resultCode == 0 && response.errorCode == 0) {
                    CatalogQuery result = null;
                    try {
                        // Exchange B replies are read with the page parser; the others use the
                        // query parser with its flag set to true.
                        if (Exchange.equals("B")) {
                            result = ParserTelegram.parseCatalogPage(new String(response.rawData));
                        } else {
                            result = ParserTelegram.parseCatalogQuery(new String(response.rawData), true);
                        }
                    } catch (Exception e) {
                        // A parse failure leaves result null, so the reply counts as one without
                        // items.
                        e.printStackTrace();
                    }

                    if (result != null) {
                        if (result.items != null && result.items.size() > 0) {
                            // The first reply with items sets resultsFound and posts the runnable
                            // once, so the runnable's second branch opens the trade view.
                            if (!resultsFound) {
                                resultsFound = true;
                                uiHandler.post(refreshRunnable);
                            }
                        }
                    }
                } else // 查詢失敗
                {
                    // A failed reply shows the server's message and still counts toward the four.
                    ToastUtil.show(activity, response.message);
                }

                // Only the fourth reply posts the no-result check, and only when no earlier reply
                // found items.
                if (!resultsFound && pendingRequests == 4) {
                    uiHandler.post(refreshRunnable);
                }
            }

            @Override
            public void onDisconnect() {
                // A disconnect counts as a reply, so a query that times out still lets the count
                // reach 4; it also shows the timeout message.
                pendingRequests++;
                if (!resultsFound && pendingRequests == 4) {
                    uiHandler.post(refreshRunnable);
                }

                ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });

        // A negative id is turned into an error message for that id and shown.
        if (id < 0) {
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, id));
        }
    }

    /**
     * When local is null, a new list is made to hold the items of remote. Callers store the
     * return value as the adapter list. remote must not be null.
     */
    private ArrayList<AlertItemInfo> mergeItems(ArrayList<AlertItemInfo> local, ArrayList<AlertItemInfo> remote) {
        ArrayList<AlertItemInfo> result = local;
        if (local == null) {
            result = new ArrayList<AlertItemInfo>();
        }

        // Items are added after any already in the list, in remote's order.
        int count = remote.size();
        for (int index = 0; index < count; index++) {
            result.add(remote.get(index));
        }
        return result;
    }

    public static void setPickListener(StockSelectListener listener) {
        pickListener = listener;
    }

    @Override
    public int getCount() {
        // Both methods read the list that useFirstList selects; a null list gives zero rows, so
        // the list view asks for no items from it.
        if (useFirstList) {
            return primaryItems != null ? primaryItems.size() : 0;
        }
        return secondaryItems != null ? secondaryItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (useFirstList){
            return primaryItems.get(position);
        }
        return secondaryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ResultViewHolder holder;
        if (view == null) {
            holder = new ResultViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(LayoutRes.item_common_search_v2, parent, false);
            view.getLayoutParams().height = rowHeight;
            // The overlay gets the fixed background color, and its spinner is sized to
            // progressBarSize dp on each side, once per inflated row.
            progressBarLayout = (FrameLayout) view.findViewById(ViewIds.progress_bar_layout);
            progressBarLayout.setBackgroundColor(Color.parseColor(progressBackgroundColor));
            progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, progressBarSize);
            progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, progressBarSize);

            holder.addButton = (ImageView) view.findViewById(ViewIds.add_custom);
            holder.addButton.getLayoutParams().width = addButtonWidth;
            holder.addButton.getLayoutParams().height = addButtonWidth;

            holder.codeView = (TextView) view.findViewById(ViewIds.code);
            holder.codeView.getLayoutParams().width = codeColumnWidth;
            holder.codeView.getLayoutParams().height = rowHeight;
            holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

            holder.nameView = (TextView) view.findViewById(ViewIds.name);
            holder.nameView.getLayoutParams().width = nameColumnWidth;
            holder.nameView.getLayoutParams().height = rowHeight;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

            holder.relatedButton = (DratetoButton) view.findViewById(ViewIds.interrelated);
            // The height is 12dp plus twice 10dp, so 32dp in all, around the 12dp text size set
            // below.
            holder.relatedButton.getLayoutParams().height = (int) (DisplayUtil.dpToPixel(activity, 12) + DisplayUtil.dpToPixel(activity, 10) * 2);
            holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.primaryTextColor));
            holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.relatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
            holder.relatedButton.setText(strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
            holder.arrowView = (ImageView) view.findViewById(ViewIds.arrow);

            view.setTag(holder);
        } else {
            holder = (ResultViewHolder) view.getTag();
        }
        // Recycled rows are reset here: texts cleared and the related button hidden, then shown
        // again only for the matching market types.
        holder.addButton.setBackgroundResource(Color.TRANSPARENT);
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.relatedButton.setVisibility(View.GONE);
        // The related button appears only when marketType is 01, 02 or ZZ; a null marketType keeps
        // it hidden.
        if (((AlertItemInfo) getItem(position)).marketType != null && (((AlertItemInfo) getItem(position)).marketType.equals("01") || (((AlertItemInfo) getItem(position)).marketType.equals("02")) || ((AlertItemInfo) getItem(position)).marketType.equals(("ZZ")))) {
            holder.relatedButton.setVisibility(View.VISIBLE);
        }
        // In the invest-add flow the arrow shows on every row except those whose productType is
        // ZZ, which keep its space but hide it; outside that flow its visibility is not changed
        // here.
        if(bundle.getBoolean("FromInvestAdd")){
            holder.arrowView.setVisibility(View.VISIBLE);
            if(((AlertItemInfo) getItem(position)).productType != null && ((AlertItemInfo) getItem(position)).productType.equals("ZZ")){
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
        }

        holder.addButton.setBackgroundResource(DrawableRes.btn_add);
        // Builds an item from the row's code, name and marketType at tap time, from whichever list
        // is active then, and opens the stock action popup.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem item = new STKItem();
                item.code = ((AlertItemInfo) getItem(position)).code;
                item.name = ((AlertItemInfo) getItem(position)).name;
                item.marketType = ((AlertItemInfo) getItem(position)).marketType;
                PopupHelper.showStockActions(activity, function, bundle, item, false);
            }
        });


        DisplayUtil.setTextWithWidth(holder.codeView, ((AlertItemInfo) getItem(position)).code, codeColumnWidth, DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryTextColor));
        DisplayUtil.setTextWithWidth(holder.nameView, ((AlertItemInfo) getItem(position)).name, nameColumnWidth, DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryTextColor));

        if(((AlertItemInfo) getItem(position)).name != null) {
            view.setContentDescription("Column" + ((AlertItemInfo) getItem(position)).name);
        }
        else {
            view.setContentDescription("Column" + position);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the invest-add flow, items whose productType is ZZ are refused with a message
                // before anything is recorded.
                if (bundle.getBoolean("FromInvestAdd") && ((AlertItemInfo) getItem(position)).productType != null && ((AlertItemInfo) getItem(position)).productType.equals("ZZ")) {
                    ToastUtil.show(activity, strings.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
                    return;
                } else {
                    // The code is recorded as a recent item before either branch, so both picking
                    // an item and opening its details add to it.
                    AppConfigHelper.recordRecentItem(activity, ((AlertItemInfo) getItem(position)).code);
                    if (pickListener != null) {
                        STKItem item = new STKItem();
                        item.code = ((AlertItemInfo) getItem(position)).code;
                        item.name = ((AlertItemInfo) getItem(position)).name;

                        // queryResult must be set when a listener is present. Its marketType
                        // replaces the row's unless it is blank or CommonInfo.stockIndex is 3, in
                        // which case the row's own marketType is kept.
                        if (queryResult.marketType.equals("") || CommonInfo.stockIndex == 3) item.marketType = ((AlertItemInfo) getItem(position)).marketType;
                        else item.marketType = queryResult.marketType;

                        // onItemPicked runs before onStockPicked, then the static listener is
                        // cleared so later taps open details instead.
                        pickListener.onItemPicked(item, (AlertItemInfo)getItem(position), position);
                        pickListener.onStockPicked(item, 0);
                        pickListener = null;
                    } else {
                        // Without a listener, a one-item list is handed to the function as a
                        // StockDetail event at position 0; then the title view, which must be a
                        // MenuView, closes its menu and all popups are dismissed.
                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "StockDetail");

                        Bundle eventBundle = new Bundle();
                        ArrayList<STKItem> list = new ArrayList<STKItem>();

                        STKItem item = new STKItem();
                        item.code = ((AlertItemInfo) getItem(position)).code;
                        item.name = ((AlertItemInfo) getItem(position)).name;
                        item.marketType = ((AlertItemInfo) getItem(position)).marketType;
                        list.add(item);

                        eventBundle.putParcelableArrayList("ItemSet", list);
                        eventBundle.putInt("ItemPosition", 0);
                        eventBundle.putBoolean("Back", SettingsStore.allowBack);

                        configBundle.putBundle("Config", eventBundle);

                        function.loadState(configBundle);

                        ((MenuView) function.getTitleView()).closeMenu();
                        PopupHelper.dismissAll();
                    }
                }
            }
        });

        holder.relatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sinItemName = ((AlertItemInfo) getItem(position)).name;
                // Title and code go into the shared bundle first, because the same bundle is
                // passed to showTradeView when related items are found.
                bundle.putString("actionbarTitleString", sinItemName);
                bundle.putString("itemCode", ((AlertItemInfo) getItem(position)).code);

                // Both are reset before the four queries so the count of four starts from zero for
                // this search.
                pendingRequests = 0;
                resultsFound = false;
                requestInterrelated(((AlertItemInfo) getItem(position)).code, ((AlertItemInfo) getItem(position)).name, "A");
                requestInterrelated(((AlertItemInfo) getItem(position)).code, ((AlertItemInfo) getItem(position)).name, "B");
                requestInterrelated(((AlertItemInfo) getItem(position)).code, ((AlertItemInfo) getItem(position)).name, "C");
                requestInterrelated(((AlertItemInfo) getItem(position)).code, ((AlertItemInfo) getItem(position)).name, "D");
            }
        });


        return view;
    }

    private class ResultViewHolder {
        TextView codeView;
        TextView nameView;
        ImageView addButton;
        DratetoButton relatedButton;
        ImageView arrowView;
    }

    public SearchResult getQueryResult() {
        return queryResult;
    }

    public ArrayList<AlertItemInfo> getPrimaryItems(){
        return primaryItems;
    }

    public ArrayList<AlertItemInfo> getSecondaryItems(){
        return secondaryItems;
    }

    /**
     * A null result or null items keeps the previous list but still switches useFirstList, so the
     * adapter may then show an older list.
     */
    public void setQueryResult(SearchResult data, boolean useFirst) {
        queryResult = data;
        useFirstList = useFirst;
        if (queryResult != null && queryResult.items != null) {
            if (useFirst) {
                primaryItems = queryResult.items;
            } else {
                secondaryItems = queryResult.items;
            }
        }
    }

    /**
     * Returns true only when there were items to add; the flag is switched even for an empty
     * batch.
     */
    public boolean appendResults(ArrayList<AlertItemInfo> items, boolean isSearch) {
        boolean result = false;
        useFirstList = isSearch;
        if (items != null && items.size() != 0) {
            result = true;
            if (isSearch) {
                // mergeItems adds into the existing list object, so a list handed in earlier
                // through a setter is itself extended.
                primaryItems = mergeItems(primaryItems, items);
            } else {
                secondaryItems = mergeItems(secondaryItems, items);
            }
        }
        return result;
    }

    public void setUseFirstList(boolean useFirst){
        useFirstList = useFirst;
    }

    /**
     * Stored by reference; the flag is set from the second argument whether or not items is null.
     */
    public void setPrimaryItems(ArrayList<AlertItemInfo> items, boolean SearchORFavorite){
        primaryItems = items;
        useFirstList = SearchORFavorite;
    }

    public void setSecondaryItems(ArrayList<AlertItemInfo> items, boolean SearchORFavorite){
        secondaryItems = items;
        useFirstList = SearchORFavorite;
    }
}
