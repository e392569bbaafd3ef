/*
 * Shows one strategy's cross-day removed stocks as a paged list of 50 codes per page, with live
 * quote updates. Each refresh asks the server for the current page's codes through one of two
 * requests, chosen by the entry mode. The reply fills items with code-only placeholders and maps
 * each code to its row in positionTable. A full quote query then fills those rows and registers a
 * push listener, and later pushes are routed through positionTable into items by updateItem. The
 * page buttons and page dialog change pageIndex, clear positionTable and request a refresh; the
 * header toggle only switches which column the rows show.
 */
package com.drateto.function.mtksmart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.ScreenInfo;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.object.TableLayout2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import app.dialog.DialogHelper;
import app.finance.PacketDecoder;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.MessagePackRequests;
import app.telegram.QueryBuilder;
import app.telegram.QuoteUrl;

import java.util.ArrayList;

/**
 * Lifecycle drives the data flow: onCreate reads the uid and entry mode, onCreateView builds the
 * header, footer and list, onResume reloads strategy data and requests the current page, and
 * onDestroyView removes the push listener and sends clear messages.
 */
public class CrossDayDeletedPage extends BaseStockFragment {

    /**
     * Debug logging is off; every Log call in this class checks logEnabled first.
     */
    private static String logTag = "c";
    private static boolean logEnabled = false;

    /**
     * 目前的頁數索引
     */
    private int pageIndex = 0;
    /**
     * Total page count, replaced by each page reply; it starts at 1 so the label reads "1/1"
     * before the first reply.
     */
    private int pageList = 1;
    /**
     * Comma-separated strategy uid string. requestPageQuotes parses every entry,
     * requestOtherPageList parses a single one, and the string is also the key into
     * SmartStrategyStore.strategies.
     */
    private String crossDaytUid = "";
    /**
     * Set by updateOtherPriceState when the strategy has an other-range title; the column toggle
     * is ignored while false.
     */
    private boolean hasOtherPrice = false;
    /**
     * True while rows show the other-range column instead of range; only the header click flips
     * it.
     */
    private boolean isOtherPriceOpen = false;
    /**
     * Uids that unsubscribeUids splits and clears when the view is destroyed.
     */
    private String lastUids = "";
    /**
     * Stays false until pushListener forwards its first batch; pushHandler drops every message
     * while it is false.
     */
    private boolean firstReceiveData = false;
    private DratetoActionBarButton actionBarBackButton, actionBarEditButton, actionBarAddButton;
    private DratetoTextView actionBarTitle;
    private FinanceRowLayout titleRowLayout;
    private View actionBarView;
    private int width, height, listViewItemHeight;
    private RelativeLayout otherPriceLayout;
    private Button nextButton, preButton;
    private ImageView otherPriceButton;
    private View contentView;
    private CustomDialog pageDialog;
    private boolean isFromOther = false;
    private TextView narrowTextView, nowPrice, otherPrice, selfChoose, nowPageAngCount;
    private PercentRelativeLayout rowLayout;
    private ListView listView;
    /**
     * Per-market code groups from QuoteUrl.groupCodesByMarket; requestRefreshQuotes reads column 1
     * of rows 0 to 4.
     */
    private String[][] codeTable;

    /**
     * Rows of the current page; index i holds the item whose code maps to i in positionTable.
     */
    private ArrayList<STKItem> items;
    /**
     * Codes of the current page in row order, rebuilt from each page reply and read by
     * requestRefreshQuotes.
     */
    private String[] stockIds;
    /**
     * Maps each code on the current page to its row index. It decides which query and push results
     * reach the list, is cleared on every page change and is saved across recreation.
     */
    private Bundle positionTable;
    /**
     * Other-range values per row, index-aligned with items; it is only assigned in
     * requestOtherPageList.
     */
    private ArrayList<float[]> otherPriceText;
    /**
     * Background of even rows and of the bottom bar.
     */
    private int adapterCellColor = 0xFF111416;

    private ContentAdapter adapter;
    /**
     * Item cache shared by the quote reply, which refreshes it, and pushListener, which decodes
     * cached pushes through it; both create it on first use.
     */
    private RDXParser.ItemCache parser;

    /**
     * Message codes for handler only; queryHandler and pushHandler read their messages
     * differently.
     */
    private final int MSG_SMART_REFRESH = 0;
    private final int MSG_PAGE_COUNT = 1;
    private final int MSG_LOAD_OK = 2;
    private final int MSG_PAGE_UP = 3;
    private final int MSG_PAGE_DOWN = 4;
    private final int MSG_GET_POSITION_CROSS_DAY = 5;
    private final int MSG_SMART_NOTIFY = 7;

    /**
     * Page moves, refreshes and redraws are all posted here as messages, so they run one at a time
     * on the handler's thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Re-requests the current page through the request path that matches the entry
                // mode.
                case MSG_SMART_REFRESH: {
                    /*
                    表示在OtherPage點過來的
                    */
                    if (isFromOther) {
                        requestOtherPageList();
                    } else {
                        requestPageQuotes();
                    }
                    return true;
                }

                case MSG_PAGE_COUNT: {
                    // pageIndex is zero-based, so pageIndex 0 with pageList 3 gives the label
                    // "1/3", fitted into a fifth of the screen width.
                    int realCount = pageIndex + 1;
                    DisplayUtil.setFitText(nowPageAngCount, realCount + "/" +
                            pageList, (width / 5), DisplayUtil.dpToPx(activity, 12));
                    updatePageCountButton();
                    return true;
                }

                case MSG_LOAD_OK: {
                    // The page reply has already set stockIds, so full quotes can now be queried.
                    requestRefreshQuotes();
                    return true;
                }
                // 下一頁
                case MSG_PAGE_UP: {
                    // 不是最後一頁才往下翻
                    if (pageIndex + 1 < pageList) {
                        pageIndex++;
                        // Clearing the table first means query or push results for the old page's
                        // codes no longer match a row until the new reply refills it. For example,
                        // with pageList 3 the index moves from 1 to 2, and updatePageCountButton
                        // then disables next.
                        positionTable.clear();
                        handler.sendEmptyMessage(MSG_SMART_REFRESH);
                        // The refresh above is only queued, so this still sees the old page's
                        // rows; the list scrolls to the top only when rows exist.
                        if (adapter.getCount() > 0){
                            listView.setSelection( 0);
                        }
                    }
                    return true;
                }
                // 上一頁
                case MSG_PAGE_DOWN: {
                    // Same as pageIndex > 0, so on the first page the message does nothing.
                    if (pageIndex + 1 > 1) {
                        pageIndex--;
                        positionTable.clear();
                        handler.sendEmptyMessage(MSG_SMART_REFRESH);
                        if (adapter.getCount() > 0){
                            listView.setSelection( 0);
                        }
                    }
                    return true;
                }

                case MSG_GET_POSITION_CROSS_DAY: {
                    /*
                    依位置更新每個物件
                    */
                    for (STKItem item : items) {
                        // Bundle.getInt returns 0 for a missing code. Each placeholder is passed
                        // back to its own row, so visible rows are redrawn and their flags are
                        // computed by updateItem.
                        int position = positionTable.getInt(item.code);
                        updateItem(position, item, false);
                    }
                    return true;
                }

                case MSG_SMART_NOTIFY: {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
            // Unknown what values fall through and report the message as unhandled.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the uid and entry mode from configBundle; a restore reads the keys
        // written in onSaveInstanceState, including the saved positionTable.
        if (savedInstanceState == null) {
            crossDaytUid = configBundle.getString("CrossDayDelUid", "");
            isFromOther = configBundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            positionTable = new Bundle();
        } else {
            crossDaytUid = savedInstanceState.getString("CrossDayDelUid");
            isFromOther = savedInstanceState.getBoolean("OtherPageClickBool");
            positionTable = savedInstanceState.getBundle("Position");
        }
        // Screen size is cached once for the column widths and the bottom bar height.
        width = (int) DisplayUtil.getScreenWidth(activity);
        height = (int) DisplayUtil.getScreenHeight(activity);
        // Fixed list row height, also the base for the padding, margins and icon sizes below.
        listViewItemHeight = DisplayUtil.dpToPx(activity, 40);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.resetState();
        functionHost.setCancelable(false);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_choose_actionbar_layout, null);

        actionBarBackButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        actionBarBackButton.setText(layoutProperties.getProperty("BACK", ""));
        actionBarBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        actionBarTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        actionBarTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
        actionBarTitle.setGravity(Gravity.CENTER);
        actionBarTitle.setText(stringProperties.getProperty("SMART_CROSSDAY_TITLE", "跨日已汰除"));

        actionBarEditButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        // The edit and add buttons of the shared action bar layout are hidden on this page.
        actionBarEditButton.setVisibility(View.INVISIBLE);

        actionBarAddButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition);
        actionBarAddButton.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        contentView = LayoutInflater.from(activity).inflate(LayoutRes.smart_crossday_already_delete_layout, container, false);

        // 用來調整行距
        titleRowLayout = (FinanceRowLayout) contentView.findViewById(ViewIds.smart_crossday_bar_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleRowLayout.getLayoutParams();
        // The title bar row is forced to a 16dp height.
        lp.height = DisplayUtil.dpToPx(activity, 16);
        titleRowLayout.setLayoutParams(lp);

        //Titles
        narrowTextView = (TextView) contentView.findViewById(ViewIds.title_column_name);
        narrowTextView.setBackgroundColor(0xFF000000);
        narrowTextView.setPadding(listViewItemHeight / 5, 0, 0, 0);
        // Header texts are fitted to fractions of the screen width: product 3/10, price and range
        // 1/4 each, self-choose 1/5. On a 1080 px wide screen that is 324, 270, 270 and 216 px.
        DisplayUtil.setFitText(narrowTextView, layoutProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), (3 * width / 10), DisplayUtil.dpToPx(activity, 12));
        nowPrice = (TextView) contentView.findViewById(ViewIds.title_column_nowprice);
        nowPrice.setBackgroundColor(0xFF000000);
        DisplayUtil.setFitText(nowPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), (width / 4), DisplayUtil.dpToPx(activity, 12));
        otherPrice = (TextView) contentView.findViewById(ViewIds.title_column_other_price);
        otherPrice.setBackgroundColor(0xFF000000);
        DisplayUtil.setFitText(otherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), (width / 4), DisplayUtil.dpToPx(activity, 12));
        otherPriceLayout = (RelativeLayout) contentView.findViewById(ViewIds.other_price_layout);
        otherPriceButton = (ImageView) contentView.findViewById(ViewIds.have_other_price_btn);
        android.widget.RelativeLayout.LayoutParams haveOtherPriceButtonParameter =
                (android.widget.RelativeLayout.LayoutParams) otherPriceButton.getLayoutParams();
        haveOtherPriceButtonParameter.height = DisplayUtil.dpToPx(activity, 8);
        haveOtherPriceButtonParameter.width = DisplayUtil.dpToPx(activity, 8);
        otherPriceButton.setLayoutParams(haveOtherPriceButtonParameter);
        // This must run after otherPrice and otherPriceButton are looked up, because it recolours
        // the header and shows or hides the button.
        updateOtherPriceState();
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The toggle works only when updateOtherPriceState found an other-range title and
                // the strategy is still in SmartStrategyStore; otherwise the click is ignored and
                // isOtherPriceOpen stays unchanged.
                if (hasOtherPrice) {
                    if (SmartStrategyStore.strategies == null) {
                        return;
                    }
                    StockInfo2 strategies = SmartStrategyStore.strategies.get(crossDaytUid);
                    if (strategies != null) {
                        isOtherPriceOpen = !isOtherPriceOpen;
                        if (isOtherPriceOpen) {
                            // 切換成其他幅度的標題
                            DisplayUtil.setFitText(otherPrice, strategies.otherPriceTitles[0], (width / 4), DisplayUtil.dpToPx(activity, 12));
                        } else {
                            DisplayUtil.setFitText(otherPrice, layoutProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), (width / 4), DisplayUtil.dpToPx(activity, 12));
                        }
                        // Redraw all rows so getView swaps the range and other-range columns to
                        // match the header.
                        handler.sendEmptyMessage(MSG_SMART_NOTIFY);
                    }
                }
            }
        });
        selfChoose = (TextView) contentView.findViewById(ViewIds.title_column_selfchoose);
        selfChoose.setBackgroundColor(0xFF000000);
        DisplayUtil.setFitText(selfChoose, layoutProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), (width / 5), DisplayUtil.dpToPx(activity, 12));

        //Bottom bar
        rowLayout = (PercentRelativeLayout) contentView.findViewById(ViewIds.smart_crossday_bottom_layout);
        rowLayout.setBackgroundColor(adapterCellColor);
        android.widget.RelativeLayout.LayoutParams rowsLayouts = (RelativeLayout.LayoutParams) rowLayout.getLayoutParams();
        // The bottom bar takes 8% of the screen height; a 1920 px tall screen gives 15360 / 100 =
        // 153 px after integer division.
        rowsLayouts.height = height * 8 / 100;

        // 下頁
        nextButton = (Button) contentView.findViewById(ViewIds.next_content_page);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The handler checks that a next page exists before moving.
                handler.sendEmptyMessage(MSG_PAGE_UP);
            }
        });

        // 上頁
        preButton = (Button) contentView.findViewById(ViewIds.pre_content_page);
        preButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The handler checks that a previous page exists before moving.
                handler.sendEmptyMessage(MSG_PAGE_DOWN);
            }
        });

        // 頁數
        nowPageAngCount = (TextView) contentView.findViewById(ViewIds.now_page_count_txt);
        nowPageAngCount.setBackgroundColor(0xFF000000);
        // Like MSG_PAGE_COUNT, the label is one-based, for example "1/1".
        DisplayUtil.setFitText(nowPageAngCount, (pageIndex + 1) + "/" + pageList, (width / 5), DisplayUtil.dpToPx(activity, 12));
        nowPageAngCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One entry per page, one-based for display: pageList 3 gives "1", "2", "3", so
                // the tapped position equals the zero-based page index.
                final String[] menu = new String[pageList];
                for (int i = 0; i < pageList; i++) {
                    menu[i] = String.valueOf(i + 1);
                }

                Bundle data = new Bundle();
                data.putString("title", layoutProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                data.putString("back", layoutProperties.getProperty("CLOSE", ""));
                data.putStringArray("menu", menu);

                pageDialog = DialogHelper.createListDialog(activity, data, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pageDialog.dismiss();
                        // Same reset as the page buttons: set the new index, clear positionTable,
                        // then queue a refresh. No bounds check is needed because the menu has
                        // exactly pageList entries.
                        pageIndex = position;
                        positionTable.clear();
                        handler.sendEmptyMessage(MSG_SMART_REFRESH);
                        if (adapter.getCount() > 0){
                            listView.setSelection( 0);
                        }
                    }
                }, pageIndex);
                pageDialog.show();
            }
        });

        listView = (ListView) contentView.findViewById(ViewIds.cross_day_listview);
        items = new ArrayList<STKItem>();
        adapter = new ContentAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();
                        // The whole current page goes to the detail screen with the tapped row,
                        // including rows whose quotes have not arrived yet.
                        config.putParcelableArrayList("ItemSet", items);
                        config.putInt("ItemPosition", position);
                        data.putBundle("Config", config);
                        functionHost.loadState(data);
                    }
                }
        );

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Push updates stop and clear messages for lastUids are sent once the view is gone,
        // because updateItem and getView work on listView and its row views.
        NetworkManager.getInstance().removePushListener(pushListener);
        unsubscribeUids();
    }

    /**
     * Holds a row's views so getView and updateItem avoid lookups; each view's tag stores the row
     * position last bound to it.
     */
    private class ViewHolder {
        DratetoTextView stockNameTextView, stockPriceTextView, rangeTextView;
        UpDownImage updDownIcon;
        ImageView smartChooseIcon;
        TextView stockChineseNameTextView, contractTextView, otherPriceTextView;
        ImageView productNowStatusImage;
        View light_deal;
        View light_updown;
    }

    /**
     * Reads items directly, so any change to items shows only after notifyDataSetChanged.
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items != null ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled. A new view is inflated and sized only when convertView is null;
            // otherwise the holder comes from its tag.
            View cellView = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                cellView = activity.getLayoutInflater().inflate(LayoutRes.smart_content_adapter_layout, viewGroup, false);
                AbsListView.LayoutParams rowParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listViewItemHeight);
                cellView.setLayoutParams(rowParam);

                holder.stockNameTextView = (DratetoTextView) cellView.findViewById(ViewIds.text_name);
                holder.stockNameTextView.setKeys("NAME", "Portfolio");
                holder.stockNameTextView.setGravity(Gravity.LEFT);
                holder.stockNameTextView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));

                ViewGroup.MarginLayoutParams nameParam = (ViewGroup.MarginLayoutParams) holder.stockNameTextView.getLayoutParams();
                nameParam.leftMargin = listViewItemHeight / 6;
                holder.stockNameTextView.setLayoutParams(nameParam);
                holder.stockChineseNameTextView = (TextView) cellView.findViewById(ViewIds.text_name_sub_1);
                holder.contractTextView = (TextView) cellView.findViewById(ViewIds.text_name_sub_2);

                holder.stockPriceTextView = (DratetoTextView) cellView.findViewById(ViewIds.adapter_nowprice_textview);
                holder.stockPriceTextView.setGravity(Gravity.RIGHT);
                holder.stockPriceTextView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));

                holder.updDownIcon = (UpDownImage) cellView.findViewById(ViewIds.smart_range_status_icon);

                holder.rangeTextView = (DratetoTextView) cellView.findViewById(ViewIds.adapter_range_textview);
                holder.rangeTextView.setGravity(Gravity.RIGHT);
                holder.rangeTextView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(ResourceIntegers.list_two_line_font_size)));

                holder.otherPriceTextView = (TextView) cellView.findViewById(ViewIds.adapter_otherprice_textview);
                holder.otherPriceTextView.setGravity(Gravity.CENTER);

                holder.smartChooseIcon = (ImageView) cellView.findViewById(ViewIds.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams selfChooseIconParams = (RelativeLayout.LayoutParams) holder.smartChooseIcon.getLayoutParams();
                selfChooseIconParams.height = DisplayUtil.dpToPx(activity, 25);
                selfChooseIconParams.width = DisplayUtil.dpToPx(activity, 25);
                holder.smartChooseIcon.setLayoutParams(selfChooseIconParams);

                android.widget.RelativeLayout.LayoutParams updownParams = (RelativeLayout.LayoutParams) holder.updDownIcon.getLayoutParams();
                // The up/down icon side is 5/12 of the row height; a 120 px row gives 600 / 12 =
                // 50 px.
                updownParams.height = ((listViewItemHeight) * 5) / (6 * 2);
                updownParams.width = ((listViewItemHeight) * 5) / (6 * 2);
                holder.updDownIcon.setLayoutParams(updownParams);

                holder.productNowStatusImage = (ImageView) cellView.findViewById(ViewIds.product_status_img);
                android.widget.RelativeLayout.LayoutParams productStatusParams = (RelativeLayout.LayoutParams) holder.productNowStatusImage.getLayoutParams();
                productStatusParams.height = listViewItemHeight / 2;
                productStatusParams.width = listViewItemHeight / 2;
                holder.productNowStatusImage.setLayoutParams(productStatusParams);

                holder.light_deal = cellView.findViewById(ViewIds.light_deal);
                holder.light_updown = cellView.findViewById(ViewIds.light_updn);

                cellView.setTag(holder);
            } else {
                holder = (ViewHolder) cellView.getTag();
            }

            // Even rows use adapterCellColor and odd rows a lighter shade, so the rows alternate.
            if (position % 2 == 0) {
                cellView.setBackgroundColor(adapterCellColor);
            } else {
                cellView.setBackgroundColor(0xFF171B1E);
            }

            // Range and other-range share one column, and isOtherPriceOpen decides which one every
            // row shows.
            if (isOtherPriceOpen) {
                holder.rangeTextView.setVisibility(View.GONE);
                holder.otherPriceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.rangeTextView.setVisibility(View.VISIBLE);
                holder.otherPriceTextView.setVisibility(View.GONE);
            }

            if (items != null) {
                // Codes containing ".US" show the CODE field instead of the name keys. The keys
                // are set on every bind because the view may be recycled from the other kind of
                // row.
                if ((items.get(position) != null)
                        && (items.get(position).code != null)
                        && (items.get(position).code.contains(".US"))) {
                    holder.stockNameTextView.setStkItemKey("CODE");
                } else {
                    holder.stockNameTextView.setKeys("NAME", "Portfolio");
                }
                holder.stockNameTextView.setSTKItem(items.get(position));
                holder.stockNameTextView.invalidate();

                holder.stockPriceTextView.setStkItemKey("DEAL");
                holder.stockPriceTextView.setSTKItem(items.get(position));
                holder.stockPriceTextView.invalidate();

                holder.rangeTextView.setStkItemKey("RANGE");
                holder.rangeTextView.setSTKItem(items.get(position));
                holder.rangeTextView.invalidate();



                // With no deal yet the icon is hidden. INVISIBLE keeps its space in range mode,
                // and GONE frees it when the other-range column is shown.
                if (items.get(position).deal == null) {
                    if (isOtherPriceOpen) {
                        holder.updDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.updDownIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isOtherPriceOpen) {
                        holder.updDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.updDownIcon.setVisibility(View.VISIBLE);
                    }
                    // compareStrings returns 1 when yClose is below deal, so yClose "10" with deal
                    // "12" gives UP, and "12" with "10" gives -1 and DOWN. A zero or unparsable
                    // deal gives 0 and falls through.
                    if (compareStrings(items.get(position).yClose, items.get(position).deal) == 1) {
                        holder.updDownIcon.setUpDownType(UpDownImage.UpDownType.UP);


                    } else if (compareStrings(items.get(position).yClose, items.get(position).deal) == -1) {
                        holder.updDownIcon.setUpDownType(UpDownImage.UpDownType.DOWN);


                    } else if (!items.get(position).deal.equals("--")
                            && !items.get(position).deal.equals("0")
                            && !items.get(position).deal.equals("-")) {
                        holder.updDownIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);


                    } else {
                        if (!isOtherPriceOpen) {
                            holder.updDownIcon.setVisibility(View.INVISIBLE);

                        }
                    }
                    holder.updDownIcon.invalidate();

                }
                /*
                顯示其他幅度
                 */
                if (otherPriceText != null && otherPriceText.size() > 0 && otherPriceText.get(position) != null) {
                    float[] otherPriceSpans = otherPriceText.get(position);
                    DisplayUtil.setFitTextWithColor(holder.otherPriceTextView, String.valueOf(otherPriceSpans[0]), (width / 4), DisplayUtil.dpToPx(activity, 16), -1);
                }

            }
            // The listener is replaced on every bind so it captures this row's position, not the
            // position the recycled view was first built for.
            holder.smartChooseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (items != null && items.get(position) != null) {
                        PopupHelper.showDetailPopup(activity, functionHost, configBundle, items.get(position), true);
                    }
                }

            });

            // Push flags are consumed here. A DEAL flag on the item plays the fade animation on
            // light_deal once and is then removed, so later redraws do not repeat it.
            holder.light_deal.setVisibility(View.INVISIBLE);
            if (items.get(position).pushFlag != null
                    && items.get(position).pushFlag.containsKey("DEAL")) {

                items.get(position).pushFlag.remove("DEAL");

                StockAppUtils.hideViewWithAnimation(requireContext(), holder.light_deal, AnimIds.push_fade_in_out);



            }
            // A RANGE flag is removed too, but light_updown stays invisible.
            holder.light_updown.setVisibility(View.INVISIBLE);
            if (items.get(position).pushFlag != null
                    && items.get(position).pushFlag.containsKey("RANGE")) {

                items.get(position).pushFlag.remove("RANGE");


            }
            // Tag every view with the bound position; updateItem compares these tags to confirm
            // that a visible row still shows the same item before redrawing it.
            holder.stockNameTextView.setTag(position);
            holder.stockChineseNameTextView.setTag(position);
            holder.contractTextView.setTag(position);
            holder.stockPriceTextView.setTag(position);
            holder.rangeTextView.setTag(position);

            holder.otherPriceTextView.setTag(position);
            holder.light_deal.setTag(position);
            holder.light_updown.setTag(position);

            return cellView;
        }
    }

    /**
     * 依目前頁數更新上下頁按鈕
     *
     */
    private void updatePageCountButton() {
        // Guards against calls made before the buttons are looked up.
        if (nextButton == null || preButton == null) {
            return;
        }

        // There are four states. A single page disables both buttons, the first page enables only
        // next, the last page enables only previous, and a middle page enables both. For example,
        // pageIndex 2 with pageList 3 is the last page.
        if (pageIndex == 0 && pageList == 1) {
            preButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
            preButton.setEnabled(false);
            nextButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
            nextButton.setEnabled(false);
        } else if (pageIndex == 0) {
            preButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
            preButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
        } else if (pageIndex == pageList - 1) {
            preButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
            preButton.setEnabled(true);
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);

        } else {
            preButton.setEnabled(true);
            preButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
        }
    }

    /**
     * 查詢結果回來後更新列表
     */
    private Handler queryHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // msg.obj is the StockBatch posted by requestRefreshQuotes; msg.what is not read.
            StockBatch stks = (StockBatch) msg.obj;
            for (STKItem item : stks.items) {
                // Codes no longer on the current page are skipped, for example after a page change
                // has cleared positionTable.
                if (!positionTable.containsKey(item.code)) {
                    continue;
                }
                int position = positionTable.getInt(item.code);
                updateItem(position, item, false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Stores an incoming item at its row and redraws that row if it is on screen. With updateData
     * true the item is merged into the existing one via StockItemHelper.updateItem, as pushes do;
     * with false it replaces the row, as query results and placeholders do.
     */
    private void updateItem(int position, STKItem item, boolean updateData) {
        try {
            // A row is on screen when its position lies in the visible window; with first visible
            // position 10 and 8 child views, positions 10 to 17 are redrawn directly.
            if (position >= listView.getFirstVisiblePosition() && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ViewHolder holder = (ViewHolder) row.getTag();
                STKItem itemInArray = items.get(position);
                // The up/down flag and range are computed on the incoming item before it is stored
                // or merged.
                StockItemHelper.calculateUpDnFlagAndRange(item);
                if (updateData) {
                    StockItemHelper.updateItem(itemInArray, item);
                    items.set(position, itemInArray);
                } else {
                    items.set(position, item);
                }


                // Each tag check confirms that the recycled row still belongs to this position
                // before its text views are pointed at the stored item.
                if ((Integer) holder.stockNameTextView.getTag() == position
                        && (Integer) holder.stockChineseNameTextView.getTag() == position
                        && (Integer) holder.contractTextView.getTag() == position) {

                    holder.stockNameTextView.setSTKItem(itemInArray);
                    holder.stockNameTextView.invalidate();
                }

                if ((Integer) holder.stockPriceTextView.getTag() == position) {

                    holder.stockPriceTextView.setSTKItem(itemInArray);
                    holder.stockPriceTextView.invalidate();
                }

                if ((Integer) holder.rangeTextView.getTag() == position) {

                    holder.rangeTextView.setSTKItem(itemInArray);
                    holder.rangeTextView.invalidate();
                }
            } else {
                // Off-screen rows only update items, and getView picks up the change on the next
                // bind.
                STKItem itemInArray = items.get(position);
                StockItemHelper.calculateUpDnFlagAndRange(item);
                if (updateData) {
                    StockItemHelper.updateItem(itemInArray, item);
                    items.set(position, itemInArray);
                } else {
                    itemInArray = item;
                }
                items.set(position, itemInArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries full quotes for the current page's codes; with no codes yet it only dismisses the
     * progress display.
     */
    private void requestRefreshQuotes() {

        if (stockIds != null) {
            // Codes are grouped by market, and column 1 of the first five rows is concatenated
            // into the market string, so groupCodesByMarket has to return at least five rows of
            // two columns.
            codeTable = QuoteUrl.groupCodesByMarket(stockIds);
            String markets = codeTable[0][1] + codeTable[1][1] + codeTable[2][1] + codeTable[3][1] + codeTable[4][1];

            String query = QueryBuilder.getInstance().buildDefaultStockQuery(markets);
            PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {

                @Override
                public void onMessage(TelegramResponse response) {

                    // The raw bytes are copied before parsing. An empty result (totalCount 0)
                    // leaves the list and the push registration as they are.
                    StockBatch stks = RDXParser.parseByType(RDXParser.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                    if (stks.totalCount > 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = stks;
                        queryHandler.sendMessage(msg);

                        //push
                        if (parser == null) {
                            parser = new RDXParser.ItemCache();
                        }
                        parser.refreshCache(stks);

                        // The push listener is added at most once, and only while the fragment
                        // still has a view, so a reply arriving after onDestroyView does not
                        // register it again.
                        if (getView() != null && !NetworkManager.getInstance().containsPushListener(pushListener)) {
                            NetworkManager.getInstance().addPushListener(pushListener);
                        }
                    }
                }

                @Override
                public void onDisconnect() {

                }
            });
        } else {
            functionHost.dismissProgress();
        }


    }

    /**
     * Subscribe path: asks for the current page of the strategy's codes, 50 per page, then
     * rebuilds the list from the reply.
     */
    private void requestPageQuotes() {
        // The uid string is a comma list, so "12,34" becomes {12, 34}; split drops a trailing
        // comma, but any blank or non-numeric entry in the middle makes Integer.parseInt throw.
        String[] uidList = crossDaytUid.split(",");
        int uid[] = new int[uidList.length];
        for (int i = 0; i < uidList.length; i++) {
            uid[i] = Integer.parseInt(uidList[i]);
        }
        // The page index is captured when the request is sent.
        int pageNo = pageIndex;
        PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packSubscribe(uid, pageNo, 50), new Listener() {

            @Override
            public void onMessage(TelegramResponse response) {

                ScreenInfo pageData = PacketDecoder.decodeSymbolInfo(response.rawData);
                StringBuffer strSb = new StringBuffer();
                if (pageData.options != null) {
                    // The total page count comes from the reply's fontSize field.
                    pageList = pageData.fontSize;
                    // Codes are joined with commas and split again after the trailing comma is
                    // removed: {"A","B"} becomes "A,B," then "A,B", giving stockIds {"A","B"}.
                    for (String s : pageData.options) {
                        strSb.append(s).append(",");
                    }
                    if (logEnabled) Log.d(logTag, " stockId " + strSb.toString());
                    if (strSb.toString().endsWith(",")) {
                        stockIds = strSb.toString().substring(0, strSb.toString().length() - 1).split(",");
                    } else {
                        stockIds = strSb.toString().split(",");
                    }
                    // Each code becomes a code-only placeholder STKItem at the index recorded in
                    // positionTable, so rows appear before any quote arrives.
                    if (items != null) {
                        items.clear();
                    }

                    if (stockIds != null) {
                        for (int i = 0; i < stockIds.length; i++) {
                            if (positionTable != null) {
                                positionTable.putInt(stockIds[i], i);
                                STKItem item = new STKItem();
                                item.code = stockIds[i];
                                if (items != null) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
                // Queued in this order: the page label and buttons update first, then the
                // placeholders are passed through updateItem, then MSG_LOAD_OK starts the quote
                // query for the new stockIds.
                handler.sendEmptyMessage(MSG_PAGE_COUNT);
                handler.sendEmptyMessage(MSG_GET_POSITION_CROSS_DAY);
                handler.sendEmptyMessage(MSG_LOAD_OK);

            }

            @Override
            public void onDisconnect() {

            }
        });
    }

    /**
     * 從其他頁進入時，依策略uid取得跨日已汰除的清單與其他幅度資料
     *
     */
    private void requestOtherPageList() {
        // Only one uid is used here, and one trailing comma is trimmed first, so "57," becomes 57.
        int uidOut = Integer.parseInt(crossDaytUid.endsWith(",") ? crossDaytUid.substring(0, crossDaytUid.length() - 1) : crossDaytUid);
        // Requests the current page of 50 with the 'D' argument; the reply is a table whose cells
        // carry codes and other-range values.
        PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packCancel(uidOut, 'D', pageIndex, 50), new Listener() {

            @Override
            public void onMessage(TelegramResponse response) {

                TableLayout2 tableLayout = PacketDecoder.decodeQuoteRecord(response.rawData);
                StringBuffer sb = new StringBuffer();
                // The other-range values are rebuilt for every page. Each cell's bounds array is
                // added once (null if it has none), so the list indexes by row.
                otherPriceText = new ArrayList<float[]>();
                if (tableLayout.cells != null) {
                    // The table's width field carries the page count, and each cell's text is a
                    // code, collected the same way as in requestPageQuotes.
                    pageList = tableLayout.width;
                    for (TableLayout2.TableCell cell : tableLayout.cells) {
                        sb.append(cell.text).append(",");
                        otherPriceText.add(cell.bounds);
                    }
                    if (sb.toString().endsWith(",")) {
                        stockIds = sb.toString().substring(0, sb.toString().length() - 1).split(",");
                    } else {
                        stockIds = sb.toString().split(",");
                    }
                    if (items != null) {
                        items.clear();
                    }

                    if (stockIds != null) {
                        for (int i = 0; i < stockIds.length; i++) {
                            if (positionTable != null) {
                                positionTable.putInt(stockIds[i], i);
                                STKItem item = new STKItem();
                                item.code = stockIds[i];
                                if (items != null) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(MSG_PAGE_COUNT);
                handler.sendEmptyMessage(MSG_GET_POSITION_CROSS_DAY);
                handler.sendEmptyMessage(MSG_LOAD_OK);
            }

            @Override
            public void onDisconnect() {

            }
        });
    }

    /**
     * 依策略有沒有其他幅度此資料，來決定要不要Show出來
     *
     */
    private void updateOtherPriceState() {
        // Runs only in the other-page entry mode with strategy data loaded. If the strategy for
        // crossDaytUid is missing, hasOtherPrice and the header keep their current state.
        if (isFromOther && SmartStrategyStore.strategies != null) {
            StockInfo2 otherPriceData = SmartStrategyStore.strategies.get(crossDaytUid);
            if (otherPriceData != null) {
                // A non-empty first title enables the toggle and gives the header a lighter
                // background; an empty one hides the button and keeps the header black.
                if (!otherPriceData.otherPriceTitles[0].equals("")) {
                    hasOtherPrice = true;
                    otherPrice.setBackgroundColor(0xFF1A2125);
                    otherPriceButton.setVisibility(View.VISIBLE);
                } else {
                    hasOtherPrice = false;
                    otherPrice.setBackgroundColor(0xFF000000);
                    otherPriceButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the restore branch of onCreate; the entry mode is saved under a
        // different key from the one read from configBundle.
        super.onSaveInstanceState(outState);
        outState.putString("CrossDayDelUid", this.crossDaytUid);
        outState.putBoolean("OtherPageClickBool", this.isFromOther);
        outState.putBundle("Position", positionTable);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Strategy data is reloaded if newer, keyed by the codec's token and key, and then the
        // current page is requested again on every resume.
        PacketCodec codec = PacketCodec.getInstance();
        String userId = codec.getKey();
        SmartStrategyStore.loadIfNewer(codec.getToken(), userId);
        handler.sendEmptyMessage(MSG_SMART_REFRESH);
    }

    /**
     * 兩個文字字串比較
     */
    public int compareStrings(String str1, String str2) {
        // Both values start at 0. A null argument compares 0 with 0 and returns 0, and an
        // unparsable string counts as 0, so "--" against "12" returns 1.
        double num1 = 0;
        double num2 = 0;
        if (str1 == null || str2 == null) {
            return compareValues(num1, num2);
        }
        try {
            num1 = Double.parseDouble(str1);
        } catch (NumberFormatException e) {
        }
        try {
            num2 = Double.parseDouble(str2);
        } catch (NumberFormatException e) {
        }
        return compareValues(num1, num2);
    }

    /**
     * 判斷是 漲; 跌; 平
     */
    public int compareValues(double value1, double value2) {
        // A zero second value always gives 0, whatever the first value is. Otherwise the result is
        // -1 when the first value is larger and 1 when it is smaller, so (10, 12) gives 1.
        if (value2 == 0) {
            return 0;
        }
        if (value1 > value2) {
            return -1;
        }
        if (value1 < value2) {
            return 1;
        }
        return 0;
    }

    /**
     * Sends one clear message per non-empty uid in lastUids. With lastUids empty, split yields a
     * single empty entry, which is skipped.
     */
    private void unsubscribeUids() {
        if (this.lastUids != null) {
            String[] uids = this.lastUids.split(",");
            for (int i = 0; i < uids.length; i++) {
                if (!(uids[i].length() <= 0)) {
                    PublishTelegram.getInstance().sendClearMessage(PublishTelegram.getInstance().getCodeServiceType(uids[i], false));
                }
            }
        }
    }

    /**
     * 即時Push data流程
     */
    private ResponseHandler pushListener = new ResponseHandler() {

        @Override
        public void onPayload(String type, String subtype, byte[] data) {
            if (parser == null) {
                parser = new RDXParser.ItemCache();
            }
            StockBatch stks;
            // Types containing "_C" after the first character go through the cache, with the part
            // after the first "_C" as the type. Other payloads are parsed directly and dropped if
            // their first code is not on the current page.
            if (type.indexOf("_C") > 0) {
                type = type.substring(type.indexOf("_C") + 2);
                stks = parser.parseCachedItems(type, subtype, AppConfigHelper.copyAll(data));
            } else {
                stks = RDXParser.parseByType(RDXParser.ParserType.PUSH, AppConfigHelper.copyAll(data));
                STKItem item = stks.items.get(0);
                if (!positionTable.containsKey(item.code)) {
                    stks = null;
                }
            }
            if (stks != null) {
                if (logEnabled) Log.d(logTag, "stks.list.size() " + stks.items.size());
                // Opens the gate in pushHandler. The message's what is the first item's row, or -1
                // when its code is not in positionTable, which can happen on the cached path.
                firstReceiveData = true;
                Message msg = new Message();
                msg.what = positionTable.getInt(stks.items.get(0).code, -1);
                msg.obj = stks;
                pushHandler.sendMessage(msg);
            }
        }

        @Override
        public void onNotice(String key, String message) {
            // Server notices are shown to the user as an alert.
            functionHost.showAlert(activity, message);
        }
    };
    private ResponseHandler telegramPushListener = new ResponseHandler() {

        @Override
        public void onPayload(String type, String subtype, byte[] data) {
            STKItem stk = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data)).items.get(0);
            if (positionTable.containsKey(stk.code)) {
                Message msg = new Message();
                msg.what = positionTable.getInt(stk.code);
                msg.obj = stk;
                pushHandler.sendMessage(msg);
            }
        }

        @Override
        public void onNotice(String key, String message) {
            functionHost.showAlert(activity, message);
        }
    };

    /**
     * Merges push batches into items on the handler's thread.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!firstReceiveData) {
                return true;
            }
            int position = msg.what;

            StockBatch stks = (StockBatch) msg.obj;
            // A single item uses the row carried in msg.what and is merged with updateData true;
            // -1 means no row and is skipped.
            if (stks.items.size() == 1) {
                STKItem item = stks.items.get(0);
                if (position >= 0) updateItem(position, item, true);
            } else {

                for (STKItem item : stks.items) {
                    // For multi-item batches each code is looked up again; codes that are not on
                    // the current page have no row and are skipped.
                    int position2 = positionTable.getInt(item.code, -1);
                    if (position2 < 0) continue;
                    updateItem(position2, item, true);
                    updateItem(position2, item, true);


                }

            }
            // Each updateItem already notifies the adapter; this final call also covers a batch in
            // which every item was skipped.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });


}
