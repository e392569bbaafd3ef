/*
 * Shows a tabbed menu of quote categories, with one grid page for each market that CommonInfo
 * enables, and a keyword search that replaces the current tab's grid with paged server results.
 * onCreate loads the market list and page size. onCreateView builds the action bar, search bar,
 * paging bar, pager and grids, then selects the saved tab. onResume calls requestSearch, which
 * sends a stock query; its listener posts to uiHandler, and the handler fills
 * itemNames[currentTab] and refreshes that tab's adapter. The fields itemNames, itemCodes,
 * currentTab, searchMode and the paging counters are shared by every listener, so each handler
 * reads whatever tab and mode is current when it runs. Taps on an item are routed to other screens
 * by building EventManager bundles for functionHost.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.navigation.InputValidator;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.SettingsStore;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseStockFragment, which supplies activity, functionHost, configBundle,
 * stringProperties, layoutProperties and the paused flag used throughout.
 */
public class TypeQuoteFrame2 extends BaseStockFragment {
    /**
     * Size in unscaled units for the speech button; onCreateView passes it through
     * DisplayUtil.getScaledSize for both width and height.
     */
    private static int speakButtonSize = 36;
    protected DratetoActionBarButton actionBarRight;
    protected View actionBarView;
    /**
     * marketTypes and marketNames are parallel arrays built by collectMarkets, one entry per tab
     * and in tab order.
     */
    protected String[] marketTypes;
    protected String[] marketNames;
    /**
     * Holds the item codes of the selected tab only; selectTab overwrites it, so a click on any
     * grid looks up codes of the current tab.
     */
    protected String[] itemCodes;
    /**
     * One row of item labels per tab; in search mode the current tab's row is replaced by result
     * labels, and a null row shows an empty grid.
     */
    protected String[][] itemNames;
    protected View rootView;
    protected ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    protected ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private TabPagerAdapter pagerAdapter;
    protected ArrayList<MarketItemAdapter> itemAdapters;
    protected DratetoEditText searchEdit;
    private String searchKeyword;
    /**
     * Items per page, set in onCreate and never above 100.
     */
    private int pageSize;
    /**
     * Total hits the server reports for the last search, which can exceed the items returned in
     * one answer.
     */
    private int totalCount;
    /**
     * True while the current tab shows search results instead of the category menu; it changes
     * click handling, column count and the odd-lot mark.
     */
    protected boolean searchMode;
    /**
     * Last parsed search answer; item clicks in search mode index into its items by grid position.
     */
    private QuoteListResult searchResult;
    protected LinearLayout pageLayout;
    private TextView pageIndicator;
    private DratetoButton pageUpButton;
    private DratetoButton pageDownButton;
    /**
     * Keyword of the last submitted search, restored into searchKeyword when coming back from the
     * detail screen.
     */
    private String lastKeyword;
    protected RelativeLayout noMatchLayout;
    protected String currentMarket;
    private TextView errorText;
    private DratetoButton searchButton;
    protected final String frameName = "TypeQuoteV2";
    protected final boolean shouldRefresh = false;
    protected int currentTab = 0;
    /**
     * Row offset sent with the query, computed by computePageOffset from currentPage.
     */
    private int pageOffset = 0;
    /**
     * One-based page number shown as the left side of the "current/total" label.
     */
    private int currentPage = 1;
    /**
     * Set when a search hit opens StockDetail, so the next onResume repeats the search instead of
     * showing the menu.
     */
    protected boolean returnFromDetail = false;
    /**
     * Zero when all hits fit on one page, otherwise the number of pages.
     */
    private int pageCount = 0;
    /**
     * Comma-joined tab codes and labels, handed on to TypeQuoteListFrame as marketMenuCode and
     * marketMenuName.
     */
    protected StringBuilder marketCodes = new StringBuilder();
    protected StringBuilder marketNameBuilder = new StringBuilder();
    /**
     * Read from the IsTrade config entry; in trade mode a search hit returns a code or opens an
     * order screen instead of detail, and back-cancel is turned off.
     */
    private boolean isTrade = false;
    /**
     * With IsSearchNow, onCreateView puts SearchId into the search box and clicks the search
     * button once.
     */
    private String searchId = "";
    private boolean searchNow = false;


    /**
     * Label of the odd-lot entry that loadMarkets adds to or removes from the TW name list; the
     * adapter compares the same text to draw its mark.
     */
    private final String oddLotTabName = "零股專區";
    /**
     * Message codes for uiHandler; only the codes listed in its switch do anything.
     */
    private final int msgDismissDialog = 1;
    private final int msgDismissLoading = 1;
    private final int msgShowProgress = 2;
    private final int msgUpdatePageLabel = 4;
    private final int msgHidePageNav = 5;
    private final int msgRefreshPageButtons = 6;
    private final int msgSearchResult = 9;
    private final int msgSearchFailed = 10;
    private final int msgNoKeyword = 11;
    private final int msgSpeechResult = 12;
    /**
     * Network callbacks and speech results are turned into messages here, so the view changes run
     * on the thread whose looper created the handler.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // A message that arrives while the fragment is paused is dropped, not delayed; a
            // search answer that lands while another screen is on top is lost until the next
            // resume searches again.
            if (TypeQuoteFrame2.this.paused) {
                return false;
            }

            switch (msg.what) {
                // Shows and hides the host's loading indicator.
                case msgShowProgress:
                    functionHost.showLoading();
                    break;
                case msgDismissLoading:
                    functionHost.dismissProgress();
                    break;
                case msgUpdatePageLabel:
                    updatePagingView();
                    break;
                case msgRefreshPageButtons:
                    refreshPageButtons();
                    break;
                case msgHidePageNav:
                    hidePageLayout();
                    break;
                case msgSearchResult:
                    // Zero hits: clear the tab's list, show the no-result text (with a default if
                    // the key is missing) and stop the spinner.
                    if (searchResult != null && searchResult.totalCount == 0) {
                        itemNames[currentTab] = null;
                        itemAdapters.get(currentTab).notifyDataSetChanged();
                        String str = layoutProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果");
                        showNoMatch(str);
                        functionHost.dismissProgress();
                        break;
                    }
                    // Sizes the label row to the items in this answer, which can be fewer than
                    // totalCount when the hits span several pages.
                    totalCount = searchResult.totalCount;
                    itemNames[currentTab] = new String[searchResult.itemCount];
                    // Paging appears only when the server reports more hits than one page holds,
                    // e.g. 250 hits with pageSize 100 shows the page bar.
                    if (totalCount > pageSize)
                        updatePagingView();
                    else
                        hidePageLayout();
                    // Labels each hit: types 11, 12 and 13, the set the US tab searches, show
                    // their code; every other type, including a null type, shows its name.
                    for (int i = 0; i < searchResult.itemCount; i++) {
                        if (searchResult.items.get(i).marketType == null) {
                            itemNames[currentTab][i] = searchResult.items.get(i).name;
                        } else {
                            if (searchResult.items.get(i).marketType.equals("11") ||
                                    searchResult.items.get(i).marketType.equals("12") ||
                                    searchResult.items.get(i).marketType.equals("13")) {
                                itemNames[currentTab][i] = searchResult.items.get(i).code;
                            } else {
                                itemNames[currentTab][i] = searchResult.items.get(i).name;
                            }
                        }
                    }

                    // The adapter is only told to redraw when the answer holds items.
                    if (searchResult.items.size() > 0) {
                        itemAdapters.get(currentTab).notifyDataSetChanged();
                    }

                    noMatchLayout.setVisibility(View.GONE);
                    // Switches the grid to two columns because searchMode is true at this point.
                    updateGridColumns();
                    functionHost.dismissProgress();
                    break;
                case msgSearchFailed:
                    // Reached from the listener's onDisconnect: the list is emptied and the
                    // timeout text is shown.
                    itemNames[currentTab] = null;
                    itemAdapters.get(currentTab).notifyDataSetChanged();
                    String searchStStr =
                            layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                    showNoMatch(searchStStr);
                    functionHost.dismissProgress();
                    // Removes every message still queued on this handler, so a progress or result
                    // message sent just before the failure is not handled.
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                case msgNoKeyword:
                    Toast.makeText(activity, layoutProperties.getProperty(
                            "PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    functionHost.dismissProgress();
                    break;
                case msgSpeechResult:
                    // The recognizer's first candidate goes into the search box; no search runs
                    // until the user presses the search button.
                    if (!(msg.obj == null)) {
                        ArrayList<String> matches = (ArrayList<String>) msg.obj;
                        searchEdit.setText(matches.get(0));
                    } else {
                        ToastUtil.show(activity, layoutProperties.getProperty(
                                "SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Shows the no-result panel with a message sized to the full screen width; a null message,
     * such as a missing property, leaves the panel as it was.
     */
    private void showNoMatch(String message) {
        if (message == null) return;
        TextView textView = (TextView) this.noMatchLayout.findViewById(ViewIds.no_match_text);
        DisplayUtil.setTextWithColor(textView, message,
                (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.getScaledSize(this.activity, 16), -1);
        this.noMatchLayout.setVisibility(View.VISIBLE);
    }

    public interface TypeQuoteHost {

    }

    /**
     * Pager over the grids built ahead of time; each page object is the grid view itself, so
     * isViewFromObject is an identity check.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.pageViews = views;
            this.pageTitles = titles;
        }

        @Override
        public int getCount() {
            // The count comes from pageTitles, so it relies on one title for each entry in
            // pageViews; both are built from the same market arrays.
            if (pageViews == null) return 0;
            return pageTitles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the existing grid for this position instead of inflating a new one, and
            // destroyItem removes that same view.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    /**
     * Grid adapter for one tab; it reads the outer itemNames each time, so replacing the array or
     * one of its rows shows up on the next notifyDataSetChanged without a new adapter.
     */
    public class MarketItemAdapter extends BaseAdapter {
        private int marketIndex = 0;

        /**
         * Set once per adapter in initGridViews so that adapter i reads row i of itemNames.
         */
        public void setMarketIndex(int index) {
            marketIndex = index;
        }

        public int getCount() {
            // A null array or a null row, used to clear the grid when a search fails or has no
            // hits, gives an empty grid.
            if (itemNames == null || itemNames[marketIndex] == null) return 0;
            return itemNames[marketIndex].length;
        }

        public Object getItem(int position) {
            // Returns the label string, which getView uses as the cell text.
            return itemNames[marketIndex][position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled cell when one is given; only the first use of a cell inflates
                // the layout.
                convertView = TypeQuoteFrame2.this.activity.getLayoutInflater().inflate(
                        LayoutRes.item_menu_common_v5, parent, false);
            }
            ImageView markIcon = (ImageView) convertView.findViewById(ViewIds.item_mark);
            //台股零股 標記
            if (!searchMode && marketTypes[marketIndex].equals("TW")) {
                if (itemNames[marketIndex][position].equals("零股專區")) {
                    Drawable drawable = TypeQuoteFrame2.this.activity.getDrawable(DrawableRes.bk_icon_new_triangle);
                    // The icon is sized to 18 scaled units and stretched to fill that square.
                    int iconSize = (int) DisplayUtil.getScaledSize(TypeQuoteFrame2.this.activity, 18);
                    markIcon.setImageDrawable(drawable);
                    markIcon.getLayoutParams().width = iconSize;
                    markIcon.getLayoutParams().height = iconSize;
                    markIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    markIcon.setVisibility(View.VISIBLE);
                } else {
                    markIcon.setVisibility(View.GONE);
                }
            } else {
                markIcon.setVisibility(View.GONE);
            }
            DratetoTextView textView = (DratetoTextView) convertView.findViewById(ViewIds.item);
            // Black text on a grey fill, centred (17 is Gravity.CENTER).
            textView.setTextColor(0xFF000000);
            textView.setBackgroundColor(0xFFCCCCCC);
            textView.setGravity(17);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // Cell height is 36 scaled units and width -1 is MATCH_PARENT, so a cell fills its
            // grid column.
            p.height = (int) DisplayUtil.getScaledSize(TypeQuoteFrame2.this.activity, 36);
            p.width = -1;
            // Font size comes from the list_font_size integer resource, scaled for the screen.
            textView.setTextSize(DisplayUtil.getScaledSize(TypeQuoteFrame2.this.activity, TypeQuoteFrame2.this.getResources().getInteger(ResourceIntegers.list_font_size)));
            textView.setText((String) getItem(position));
            textView.invalidate();
            return convertView;
        }
    }

    /**
     * Builds one single-column GridView and one adapter for each market and appends them to
     * pageViews and itemAdapters, so index i in both lists matches marketTypes[i].
     */
    private void initGridViews() {
        for (int i = 0; i < marketTypes.length; i++) {
            GridView gridView = new GridView(activity);
            gridView.setContentDescription("GridView");
            // A cache colour hint of 0 is transparent, which keeps the grid from painting a solid
            // colour behind rows while scrolling.
            gridView.setCacheColorHint(0);
            MarketItemAdapter itemAdapter = new MarketItemAdapter();
            itemAdapter.setMarketIndex(i);
            itemAdapters.add(itemAdapter);
            gridView.setNumColumns(1);
            gridView.setAdapter(itemAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Menu mode: the tapped cell is looked up in itemCodes of the current tab,
                    // which matches the grid that is on screen because selectTab runs on every tab
                    // change.
                    if (!searchMode) {
                        // Hook called before routing; it does nothing here.
                        onMarketItemSelected(itemCodes[position]);
                        // Codes that have a _Code or Custom_..._Code property open quote screens;
                        // all other codes open FinanceListManager.
                        if (stringProperties.containsKey(itemCodes[position] + "_Code") ||
                                stringProperties.containsKey("Custom_" + itemCodes[position] + "_Code")) {
                            // The TYPE_MENU_I16 code opens FundationInfoFrame with the tab, code
                            // and label.
                            if (itemCodes[position].equals("TYPE_MENU_I16")) {
                                Bundle params = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "FundationInfoFrame");

                                Bundle configBundle = new Bundle();
                                configBundle.putString("tabID", currentMarket);
                                configBundle.putString("MarketType", itemCodes[position]);
                                configBundle.putString("FunctionName", itemNames[currentTab][position]);

                                params.putBundle("Config", configBundle);
                                functionHost.loadState(params);

                            } else if (itemCodes[position].equals("OD")) {
                                Bundle Params = new Bundle();
                                Params.putString("FunctionType", "EventManager");
                                Params.putString("FunctionEvent", "OddQuoteTabPageFrame");

                                Bundle ConfigBundle = new Bundle();
                                ConfigBundle.putString("tabID", currentMarket);
                                ConfigBundle.putString("MarketType", itemCodes[position]);
                                ConfigBundle.putString("FunctionName", itemNames[currentTab][position]);

                                Params.putBundle("Config", ConfigBundle);
                                functionHost.loadState(Params);
                            } else {
                                // Any other quote code opens TypeQuoteListFrame with the full tab
                                // code and name lists, so that screen can offer the same markets.
                                Bundle Params = new Bundle();
                                Params.putString("FunctionType", "EventManager");
                                Params.putString("FunctionEvent", "TypeQuoteListFrame");

                                Bundle ConfigBundle = new Bundle();
                                ConfigBundle.putString("tabID", currentMarket);
                                ConfigBundle.putString("MarketType", itemCodes[position]);
                                ConfigBundle.putString("FunctionName", itemNames[currentTab][position]);
                                ConfigBundle.putString("marketMenuCode", marketCodes.toString());
                                ConfigBundle.putString("marketMenuName", marketNameBuilder.toString());
                                if (isTrade)
                                    ConfigBundle.putBoolean("IsTrade", isTrade);
                                // Passes on TargetEventTypeName from this fragment's own config
                                // when the caller gave one.
                                if (configBundle.containsKey("TargetEventTypeName"))
                                    ConfigBundle.putString("TargetEventTypeName", configBundle.getString("TargetEventTypeName"));
                                Params.putBundle("Config", ConfigBundle);
                                // With a target fragment the list screen is attached so its result
                                // goes back to that target; otherwise the host simply switches
                                // state.
                                if (getTargetFragment() == null) {
                                    functionHost.loadState(Params);
                                } else {
                                    functionHost.attachFragment(Params, getTargetRequestCode(), getTargetFragment());
                                }
                            }
                        } else {
                            Bundle Params = new Bundle();
                            Params.putString("FunctionType", "EventManager");
                            Params.putString("FunctionEvent", "FinanceListManager");

                            Bundle ConfigBundle = new Bundle();
                            ConfigBundle.putString("MarketType", itemCodes[position]);
                            ConfigBundle.putString("FunctionName", itemNames[currentTab][position]);

                            // FinanceListManager gets one market flag: "09" sets isHKQuote, CN
                            // sets isCNQuote and US sets isUSQuote; the TW tab sets none.
                            if (currentMarket != null) {
                                if (currentMarket.equals("09"))//港股
                                {
                                    ConfigBundle.putBoolean("isHKQuote", true);
                                } else if (currentMarket.equals("CN"))//陸股
                                {
                                    ConfigBundle.putBoolean("isCNQuote", true);
                                } else if (currentMarket.equals("US"))//美股
                                {
                                    ConfigBundle.putBoolean("isUSQuote", true);
                                }
                            }
                            Params.putBundle("Config", ConfigBundle);
                            functionHost.loadState(Params);
                        }
                    } else {
                        // Trade mode on a search hit: types 01, 02 and 06 hand the code back to
                        // the target fragment as a six-slot sodata array (code, then five empty
                        // strings) with result code 0, then close this screen.
                        if (isTrade) {
                            String[] sostring;
                            if ("01".equals(searchResult.items.get(position).marketType) ||
                                    "02".equals(searchResult.items.get(position).marketType) ||
                                    "06".equals(searchResult.items.get(position).marketType)) {
                                Intent intent = new Intent();
                                sostring = new String[]{searchResult.items.get(position).code
                                        , "", "", "", "", ""};
                                intent.putExtra("sodata", sostring);
                                Fragment target = getTargetFragment();
                                if (target != null)
                                    target.onActivityResult(getTargetRequestCode(), 0, intent);
                                getParentFragmentManager().popBackStack();
                            } else {
                                // Other types only act when StockTypes.isType09 accepts them;
                                // those open GO_Order with data built by the plugin's stock action
                                // handler, and the rest do nothing.
                                if (StockTypes.isType09(searchResult.items.get(position).marketType)) {
                                    Bundle Params = new Bundle();
                                    Params.putString("FunctionType", "EventManager");
                                    Params.putString("FunctionEvent", "GO_Order");
                                    String[] msgData = PluginRegistry.stockActionHandler.buildOrderData(searchResult.items.get(position), "", "", "");
                                    Bundle ConfigBundle = new Bundle();
                                    ConfigBundle.putStringArray("GODATA", msgData);
                                    Params.putBundle("Config", ConfigBundle);
                                    functionHost.loadState(Params);
                                }
                            }

                        } else {
                            // Outside trade mode the whole result list and the tapped position go
                            // to StockDetail, so the detail screen can move between hits;
                            // returnFromDetail makes the next onResume rerun the search.
                            Bundle Params = new Bundle();
                            Params.putString("FunctionType", "EventManager");
                            Params.putString("FunctionEvent", "StockDetail");
                            Bundle ConfigBundle = new Bundle();
                            ConfigBundle.putParcelableArrayList("ItemSet", searchResult.items);
                            ConfigBundle.putInt("ItemPosition", position);
                            Params.putBundle("Config", ConfigBundle);
                            functionHost.loadState(Params);
                            returnFromDetail = true;
                        }
                    }
                    // Clears the keyword after any tap, so a later resume only searches again when
                    // returnFromDetail brings lastKeyword back.
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        searchKeyword = null;
                    }
                }
            });
            // Pages are appended in market order, matching the adapter indexes.
            pageViews.add(gridView);
        }
    }

    /**
     * Shows "current/total" pages. pageSize 100 with 450 hits gives ceil(4.5) = 5, so the label
     * reads "1/5"; at or under one page the count is 0 and the bar hides.
     */
    private void updatePagingView() {
        // Sets the column count and shows the bar first; the else branch below hides it again when
        // everything fits on one page.
        updateGridColumns();
        pageLayout.setVisibility(View.VISIBLE);
        String cTxt = Integer.toString(currentPage);
        // The pageSize check keeps the division from running with a zero divisor.
        if ((pageSize != 0) && (totalCount > pageSize))
            pageCount = (int) Math.ceil((double) totalCount / (double) pageSize);
        else {
            pageCount = 0;
            hidePageLayout();
        }
        String tTxt = Integer.toString(pageCount);
        StringBuffer sb = new StringBuffer();
        sb.append(cTxt).append("/").append(tTxt);
        DisplayUtil.setTextWithSize(pageIndicator, sb.toString(),
                (int) (DisplayUtil.getScreenWidth(this.activity) / 5.0f),
                DisplayUtil.getScaledSize(this.activity, 16));
        // Repaints the label and sets which arrow buttons are enabled.
        refreshPageButtons();
    }

    /**
     * The offset steps by a fixed 100 per page, the rows a query answers; pageSize is capped at
     * 100 to match. Page 3 asks from offset 200.
     */
    private int computePageOffset() {
        // Without multiple pages the offset is always 0, whatever currentPage holds.
        if (totalCount > pageSize)
            pageOffset = (currentPage - 1) * 100;
        else
            pageOffset = 0;
        return pageOffset;
    }

    /**
     * Called before each new keyword search so the first page is requested; in menu mode it also
     * hides the page bar.
     */
    private void resetPaging() {
        pageOffset = 0;
        currentPage = 1;
        if (!searchMode)
            hidePageLayout();
    }

    /**
     * Enables both arrows, then disables the ones at the ends: on page 1 of 5 only "down" works,
     * on page 5 of 5 only "up" works, and on page 3 both do.
     */
    private void refreshPageButtons() {
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(currentPage)).append("/").append(Integer.toString(pageCount));
        DisplayUtil.setTextWithSize(pageIndicator, sb.toString(),
                (int) (DisplayUtil.getScreenWidth(activity) / 5.0f),
                DisplayUtil.getScaledSize(activity, 16));
        if (currentPage == 1)
            pageUpButton.setEnabled(false);
        if (currentPage == pageCount)
            pageDownButton.setEnabled(false);
        ((GridView) this.pageViews.get(currentTab)).setNumColumns(2);
    }

    /**
     * Drops every comma-separated entry equal to match and rejoins the rest: ("A,OD,B", "OD")
     * gives "A,B". If nothing remains the builder is empty and charAt(-1) throws, which the try
     * block in loadMarkets catches, so the stored String[] fallback is used.
     */
    private String removeEntry(String source, String match) {
        String[] words = source.split(",");
        StringBuilder sb = new StringBuilder();

        for (String item : words) {
            if (!item.equals(match)) {
                sb.append(item);
                sb.append(",");
            }
        }
        // Removes the comma left after the last kept entry.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Queues a behaviour event named TypeQuoteListFrame with cat_id set to the tab's market code.
     */
    private void sendTabEvent(int page) {
        String selectPage = marketTypes[page];
        JSONObject obj = new JSONObject();
        try {
            obj.put("cat_id", selectPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BehaviorUtility.getInstance().queueEvent("TypeQuoteListFrame", obj);
    }

    @Override
    public void onResume() {
        // Runs the pending search, if any, each time the fragment resumes; with no keyword set it
        // does nothing.
        super.onResume();
        requestSearch();
    }

    private void requestSearch() {
        // Returning from a detail screen: the item tap cleared searchKeyword, so the last
        // submitted keyword is put back and the same page is asked for again.
        if (searchMode && returnFromDetail) {
            returnFromDetail = false;
            searchMode = true;
            if (lastKeyword != null)
                searchKeyword = lastKeyword;
        }

        // A null keyword means no search is pending and nothing happens; an empty one only prompts
        // for input.
        if (searchKeyword != null) {
            if (searchKeyword.length() > 0) {
                functionHost.showLoading();
                // Clears the box after taking the keyword, so the text field does not hold the
                // previous query.
                searchEdit.setText("");
                searchMode = true;
                String cuboMarketSet;
                String mrktID = "01,02,03,04";
                // The default market set is "01,02,03,04", plus "06" when the joined symbols
                // contain it; the US tab uses "11,12,13", CN uses "07,08" and "09" uses "09".
                boolean hasOdd = CommonInfo.joinSymbols().indexOf("06") > -1 ? true : false;
                if (hasOdd)
                    cuboMarketSet = mrktID + ",06";
                else
                    cuboMarketSet = mrktID;
                if (marketTypes[currentTab].equals("US")) {
                    cuboMarketSet = "11,12,13";
                }
                // The CN check comes after the US one, and its else branch only replaces the set
                // for the "09" tab, so each tab ends with a single choice.
                if (marketTypes[currentTab].equals("CN")) {
                    cuboMarketSet = "07,08";
                } else {
                    if (marketTypes[currentTab].equals("09"))
                        cuboMarketSet = "09";
                }
                // Refreshes pageOffset from currentPage so a page button press asks for the right
                // rows, e.g. page 2 from offset 100.
                computePageOffset();
                String qbList = QueryBuilder.getInstance().buildQueryDefault(searchKeyword, "0123",
                        pageOffset, cuboMarketSet);
                // The listener hands a good answer to uiHandler for drawing; an error toasts the
                // server message and stops the spinner, and a disconnect posts msgSearchFailed.
                int code = PublishTelegram.getInstance().sendStockQuery("S", qbList,
                        new Listener() {
                            @Override
                            public void onMessage(TelegramResponse response) {
                                if (response.errorCode == 0 && response.resultCode == 0) {
                                    // The parsed answer replaces searchResult entirely, so the
                                    // object created on the line before is discarded.
                                    if (searchResult == null) searchResult = new QuoteListResult();
                                    searchResult = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(response.rawData));
                                    uiHandler.sendEmptyMessage(msgSearchResult);
                                } else {
                                    ToastUtil.show(activity, response.message);
                                    functionHost.dismissProgress();
                                }
                            }

                            @Override
                            public void onDisconnect() {
                                uiHandler.sendEmptyMessage(msgSearchFailed);
                            }
                        });
                // Passes the send's return code to the inherited result handling.
                handleResultCode(code);
            } else
                uiHandler.sendEmptyMessage(msgNoKeyword);
        }

    }

    /**
     * Menu mode shows one label per row, search mode two per row; only the current tab's grid
     * changes.
     */
    private void updateGridColumns() {
        if (!searchMode)
            ((GridView) pageViews.get(currentTab)).setNumColumns(1);
        else
            ((GridView) pageViews.get(currentTab)).setNumColumns(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchResult != null && searchResult.items != null)
            outState.putString("SearchItemSet", STKItem.getSimpleListString(searchResult.items));
    }

    /**
     * Loads the chosen tab's codes, updates the action bar and notices for that market, shows the
     * page and saves the index. A Custom_ property is read before the plain one; when the property
     * is not a String, getProperty returns null and split throws, so the catch reads the raw value
     * as a String[] instead.
     */
    protected void selectTab(int index) {
        currentTab = index;
        currentMarket = marketTypes[index];
        if (stringProperties.containsKey("Custom_" + marketTypes[index] + "_Code")) {
            try {
                itemCodes = stringProperties.getProperty("Custom_" + marketTypes[index] + "_Code").split(",");
            } catch (Exception e) {
                itemCodes = (String[]) stringProperties.get(marketTypes[index] + "_Code");
            }
        } else {
            try {
                itemCodes = stringProperties.getProperty(marketTypes[index] + "_Code").split(",");
            } catch (Exception e) {
                itemCodes = (String[]) stringProperties.get(marketTypes[index] + "_Code");
            }
        }
        // These names only reach itemNames in the US branch below; the names of the other tabs
        // come from loadMarkets, onTabClicked or onPageSelected.
        String[] values;
        if (stringProperties.containsKey("Custom_" + marketTypes[index] + "_Name")) {
            try {
                values = stringProperties.getProperty("Custom_" + marketTypes[index] + "_Name").split(",");
            } catch (Exception e) {
                values = (String[]) stringProperties.get(marketTypes[index] + "_Name");
            }
        } else {
            try {
                values = stringProperties.getProperty(marketTypes[index] + "_Name").split(",");
            } catch (Exception e) {
                values = (String[]) stringProperties.get(marketTypes[index] + "_Name");
            }
        }
        // For US, HK ("09") and CN the right action bar button offers real-time quote signup when
        // the matching SubBrokerageOrder config flag is Y; otherwise it is hidden but keeps its
        // space.
        if (currentMarket.equals("US")) {
            if (AppConfigHelper.getConfig(this.activity).getProperty("SubBrokerageOrderUS", "N").equals("Y")) {
                actionBarRight.setTextColor(-14373386);
                actionBarRight.setBackgroundResource(DrawableRes.frame_24adf6);
                actionBarRight.setText(PluginRegistry.stockService.getLocalized("Apply_For_Real_Time_Stocks_US"));
                actionBarRight.setVisibility(0);
                actionBarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsStore settingsStore = new SettingsStore(activity);
                        settingsStore.initDefault();
                        // The signup screen opens only when the settings store holds a "qac"
                        // entry; otherwise a message dialog is shown.
                        if (settingsStore.contains("qac")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            functionHost.loadState(bundle);
                        } else {
                            DialogHelper.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                actionBarRight.setVisibility(View.INVISIBLE);
            }
            // The expiry notice appears when the extra bundle marks this market's server as
            // EXPIRING; text size uses pixel units (type 0).
            if (CommonInfo.extraBundle != null && CommonInfo.extraBundle.getString(SubBrokerageManager.ServerType.US.getServerName(), "").equals("EXPIRING")) {
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setTextSize(0, DisplayUtil.getScaledSize(activity, 12));
                rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        } else if (currentMarket.equals("09")) {
            if (AppConfigHelper.getConfig(this.activity).getProperty("SubBrokerageOrderHK", "N").equals("Y")) {
                actionBarRight.setTextColor(-14373386);
                actionBarRight.setBackgroundResource(DrawableRes.frame_24adf6);
                actionBarRight.setText(PluginRegistry.stockService.getLocalized("Apply_For_Real_Time_Stocks_HK"));
                actionBarRight.setVisibility(0);
                actionBarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsStore settingsStore = new SettingsStore(activity);
                        settingsStore.initDefault();
                        if (settingsStore.contains("qac")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            functionHost.loadState(bundle);
                        } else {
                            DialogHelper.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                actionBarRight.setVisibility(View.INVISIBLE);
            }
            if (CommonInfo.extraBundle != null && CommonInfo.extraBundle.getString(SubBrokerageManager.ServerType.HK.getServerName(), "").equals("EXPIRING")) {
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setTextSize(0, DisplayUtil.getScaledSize(activity, 12));
                rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        } else if (currentMarket.equals("CN")) {
            if (AppConfigHelper.getConfig(this.activity).getProperty("SubBrokerageOrderCN", "N").equals("Y")) {
                actionBarRight.setTextColor(-14373386);
                actionBarRight.setBackgroundResource(DrawableRes.frame_24adf6);
                actionBarRight.setText(PluginRegistry.stockService.getLocalized("Apply_For_Real_Time_Stocks_CN"));
                actionBarRight.setVisibility(0);
                actionBarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsStore settingsStore = new SettingsStore(activity);
                        settingsStore.initDefault();
                        if (settingsStore.contains("qac")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            functionHost.loadState(bundle);
                        } else {
                            DialogHelper.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                actionBarRight.setVisibility(View.INVISIBLE);
            }
            if (CommonInfo.extraBundle != null && CommonInfo.extraBundle.getString(SubBrokerageManager.ServerType.CN.getServerName(), "").equals("EXPIRING")) {
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setText("您的即時陸股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setTextSize(0, DisplayUtil.getScaledSize(activity, 12));
                rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        } else {
            actionBarRight.setVisibility(View.INVISIBLE);
            rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.GONE);
        }
        // For US, the extra ETF names and codes are added to the end of the tab's lists; each
        // property may be a comma string or a String[], and the catch tries the second form.
        if (currentMarket.equals("US")) {
            String[] US_Extend_Names;
            String[] US_Extend_Code;
            try {
                US_Extend_Names = ((String) stringProperties.get("US_EXTEND_ETF_NAME")).split(",");
                US_Extend_Code = ((String) stringProperties.get("US_EXTEND_ETF_CODE")).split(",");
            } catch (Exception e) {
                US_Extend_Names = (String[]) stringProperties.get("US_EXTEND_ETF_NAME");
                US_Extend_Code = (String[]) stringProperties.get("US_EXTEND_ETF_CODE");
            }
            if ((US_Extend_Code != null) && (US_Extend_Names != null)) {
                ArrayList US_Extend_Name_List = new ArrayList(Arrays.asList(values));
                ArrayList US_Extend_Code_List = new ArrayList(Arrays.asList(itemCodes));
                // The loop goes by the length of the names array, so the code array needs at least
                // as many entries.
                for (int i = 0; i < US_Extend_Names.length; i++) {
                    US_Extend_Name_List.add(US_Extend_Names[i]);
                    US_Extend_Code_List.add(US_Extend_Code[i]);
                }
                // The lists are now longer than the arrays passed in, so toArray builds new arrays
                // of the grown size.
                itemCodes = (String[]) US_Extend_Code_List.toArray(itemCodes);
                values = (String[]) US_Extend_Name_List.toArray(values);
            }
            itemNames[index] = values;
        }
        //選擇tab項目
        viewPager.setCurrentItem(index);
        // Two columns only when showing restored search results after a detail screen; otherwise
        // the menu layout is used.
        if (searchMode && returnFromDetail)
            ((GridView) pageViews.get(index)).setNumColumns(2);
        else
            ((GridView) pageViews.get(index)).setNumColumns(1);
        ((GridView) pageViews.get(index)).setAdapter(itemAdapters.get(index));
        itemAdapters.get(index).notifyDataSetChanged();
        // Stores the tab index under TypeQuoteV2TAB; loadMarkets reads it back to reopen the same
        // tab.
        SettingsStore settingsStore = new SettingsStore(this.activity);
        settingsStore.initDefault();
        settingsStore.putInt("TypeQuoteV2TAB", index);

    }

    /**
     * Empty hook run before routing a menu tap; a subclass can override it.
     */
    protected void onMarketItemSelected(String marketType) {

    }

    /**
     * Always accepts here; when an override returns false the search button does nothing at all,
     * not even a prompt.
     */
    protected boolean isKeywordValid(String keyword) {
        return true;
    }


    /**
     * Leaves search mode on a tab tap: hides the keyboard, page bar and no-result panel, rebuilds
     * every tab's names from the properties, logs the tab and selects it.
     */
    protected void onTabClicked(int index) {
        StockAppUtils.hideKeyboard(activity, pageLayout);
        pageLayout.setVisibility(View.GONE);
        noMatchLayout.setVisibility(View.GONE);
        itemNames = new String[marketTypes.length][];
        for (int i = 0; i < marketTypes.length; i++) {
            String[] values;
            // Custom_ names win over plain names; a non-String property falls back to the stored
            // String[].
            if (stringProperties.containsKey("Custom_" + marketTypes[i] + "_Name")) {
                try {
                    values = stringProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                } catch (Exception e) {
                    values = (String[]) stringProperties.get(marketTypes[i] + "_Name");
                }
            } else {
                try {
                    values = stringProperties.getProperty(marketTypes[i] + "_Name").split(",");
                } catch (Exception e) {
                    values = (String[]) stringProperties.get(marketTypes[i] + "_Name");
                }
            }
            itemNames[i] = values;
        }
        searchMode = false;
        sendTabEvent(index);
        selectTab(index);
        hidePageLayout();
    }

    /**
     * Builds the tab list in a fixed order (TW, CN, 09, US) from the joined symbols and the stock
     * mode flags. TW needs any of 01 to 04 in the symbols; another market needs a mode that is
     * neither null nor "0", and mode "2" picks the delayed label. Example: symbols with "01", CN
     * mode "2" and US mode "1" give TW, CN, US with the CHINA_MARKET_DELAY label.
     */
    protected void collectMarkets() {
        String mkType = CommonInfo.joinSymbols();
        this.marketCodes = new StringBuilder();
        marketNameBuilder = new StringBuilder();

        // indexOf matches substrings, so a code appearing anywhere in the joined text counts.
        if (mkType.indexOf("01") > -1 ||
                mkType.indexOf("02") > -1 ||
                mkType.indexOf("03") > -1 ||
                mkType.indexOf("04") > -1) {
            marketCodes.append("TW");
            marketNameBuilder.append(layoutProperties.getProperty("TW_MARKET"));
        }
        if (!(CommonInfo.chinaStockMode == null) && !(CommonInfo.chinaStockMode.equals("0"))) {
            if (marketCodes.length() > 0) {
                marketCodes.append(",");
                marketNameBuilder.append(",");

            }
            marketCodes.append("CN");

            marketNameBuilder.append(layoutProperties.getProperty(
                    CommonInfo.chinaStockMode.equalsIgnoreCase("2") ?
                            "CHINA_MARKET_DELAY" : "CHINA_MARKET"));
        }
        if (!(CommonInfo.hkStockMode == null) && !(CommonInfo.hkStockMode.equals("0"))) {
            if (marketCodes.length() > 0) {
                marketCodes.append(",");
                marketNameBuilder.append(",");

            }
            marketCodes.append("09");
            marketNameBuilder.append(layoutProperties.getProperty(
                    CommonInfo.hkStockMode.equalsIgnoreCase("2") ? "HK_MARKET_DELAY" : "HK_MARKET"));
        }
        if (!(CommonInfo.usStockMode == null) && !(CommonInfo.usStockMode.equals("0"))) {
            if (marketCodes.length() > 0) {
                marketCodes.append(",");
                marketNameBuilder.append(",");
            }
            marketCodes.append("US");
            marketNameBuilder.append(layoutProperties.getProperty(
                    CommonInfo.usStockMode.equalsIgnoreCase("2") ? "US_MARKET_DELAY" : "US_MARKET"));
        }
        // With no market enabled the builders are empty and split yields a single empty string, so
        // there is still one tab.
        marketTypes = marketCodes.toString().split(",");
        marketNames = marketNameBuilder.toString().split(",");
    }

    protected void hidePageLayout() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Fills itemNames for every tab and restores the saved tab. For TW it keeps the odd-lot entry
     * in step with CommonInfo.showTips and writes the changed lists back to stringProperties so
     * later reads agree.
     */
    protected void loadMarkets() {
        collectMarkets();
        this.itemNames = new String[this.marketTypes.length][];
        for (int index = 0; index < marketTypes.length; index++) {
            String[] values;

            if (stringProperties.containsKey("Custom_" + marketTypes[index] + "_Name")) {
                try {
                    values = stringProperties.getProperty("Custom_" + marketTypes[index] +
                            "_Name").split(",");
                } catch (Exception e) {
                    values = (String[]) stringProperties.get(marketTypes[index] + "_Name");
                }
            } else {
                try {
                    // strCode holds the _Name list and strName holds the _Code list; the pair is
                    // changed together so names and codes stay aligned.
                    String strCode = stringProperties.getProperty(marketTypes[index] +
                            "_Name");
                    String strName = stringProperties.getProperty(marketTypes[index] +
                            "_Code");
                    if (marketTypes[index].equals("TW")) {
                        // Looks for "OD" anywhere in the code list text.
                        boolean hasOdd = strName.contains("OD");
                        if (CommonInfo.showTips) {
                            if (!hasOdd) {
                                // Adds a separating comma only when the list does not already end
                                // with one, then appends the odd-lot label and code as the last
                                // entries.
                                if (!strCode.endsWith(","))
                                    strCode += ",";
                                if (!strName.endsWith(","))
                                    strName += ",";
                                strCode += oddLotTabName;
                                strName += "OD";
                                stringProperties.setProperty(marketTypes[index] + "_Name", strCode);
                                stringProperties.setProperty(marketTypes[index] + "_Code", strName);
                            }

                        } else {
                            // When tips are off, an odd-lot entry already present is removed from
                            // both lists.
                            if (hasOdd) {
                                strCode = removeEntry(strCode, oddLotTabName);
                                strName = removeEntry(strName, "OD");
                                stringProperties.setProperty(marketTypes[index] + "_Name", strCode);
                                stringProperties.setProperty(marketTypes[index] + "_Code", strName);
                            }
                        }
                    }
                    // Only the names are kept here; codes are read again by selectTab.
                    values = strCode.split(",");

                } catch (Exception e) {
                    values = (String[]) stringProperties.get(marketTypes[index] + "_Name");
                }
            }
            itemNames[index] = values;
        }

        SettingsStore settingsStore = new SettingsStore(activity);
        settingsStore.initDefault();
        // Restores the last tab, cut down to the last index when fewer markets now exist: a saved
        // 3 with two markets gives 1.
        currentTab = settingsStore.getInt("TypeQuoteV2TAB", 0);
        if (currentTab > marketTypes.length - 1) {
            currentTab = marketTypes.length - 1;
        }
        currentMarket = marketTypes[currentTab];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //語音分析結果
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = msgSpeechResult;
                msg.obj = results;
                uiHandler.sendMessage(msg);
            } else {
                ToastUtil.show(activity, layoutProperties.getProperty(
                        "SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IsTrade defaults to false when missing; SearchId defaults to empty and IsSearchNow to
        // false.
        isTrade = configBundle.getBoolean("IsTrade");
        searchId = configBundle.getString("SearchId", "");
        searchNow = configBundle.getBoolean("IsSearchNow", false);
        // Builds the market arrays and per-tab names before anything else uses them.
        loadMarkets();
        this.itemAdapters = new ArrayList<MarketItemAdapter>();
        // Items per page: ListCount (200 unless set), but no more than the 100 rows a query
        // answers (COUNT=100). A value that is not a number throws here.
        pageSize = Math.min(Integer.valueOf(stringProperties.getProperty("ListCount", "200")), 100);
        // Reset to the first tab here; onCreateView calls loadMarkets again, which brings back the
        // saved tab.
        currentTab = 0;
        if (layoutProperties == null)
            layoutProperties = AppConfigHelper.getMessages(this.activity);
        // Ensures searchResult exists before saved items are put into it.
        if (searchResult == null)
            searchResult = new QuoteListResult();
        if (savedInstanceState != null && savedInstanceState.containsKey("SearchItemSet"))
            searchResult.items = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("SearchItemSet"));

    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        loadMarkets();
        pageTitles = new ArrayList<String>();

        for (int i = 0; i < marketNames.length; i++) {
            pageTitles.add(marketNames[i]);
        }
        initGridViews();

        pagerAdapter = new TabPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
        tabStrip.setCurrentPage(0);
        tabStrip.refreshTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In trade mode the host is told not to allow cancel; otherwise it is allowed.
        if (isTrade) {
            functionHost.setCancelable(false);
        } else
            functionHost.setCancelable(true);

        // Reloads markets so the saved tab and odd-lot entry are current when this view is built.
        loadMarkets();
        // Inflate the layout for this fragment
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton leftBtn = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        leftBtn.setText(layoutProperties.getProperty("BACK", ""));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this fragment by popping the back stack.
                getParentFragmentManager().popBackStack();
            }
        });
        DratetoTextView TextView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        TextView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        // 17 is Gravity.CENTER for the title text.
        TextView.setGravity(17);
        TextView.setText(layoutProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));
        actionBarRight = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);

        // Option 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows the custom bar view set next.
        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutRes.fragment_common_list, container, false);

        // 無搜尋結果顯示標籤
        noMatchLayout = (RelativeLayout) rootView.findViewById(ViewIds.no_match_result);
        noMatchLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.g0));
        noMatchLayout.setVisibility(View.GONE);
        //關鍵字格式錯誤
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(0, DisplayUtil.getScaledSize(activity, 12));

        //---------------搜尋列-----------------
        searchEdit = (DratetoEditText) rootView.findViewById(ViewIds.search_edittext);
        searchEdit.setContentDescription("TypeQuoteEdit");
        searchEdit.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 36);
        searchEdit.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.g0));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the invalid-keyword text and puts back the normal text colour set
                // when validation failed.
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.g0));
                }
            }
        });
        // The speech button appears only where AppConfigHelper allows it; its launch uses request
        // code 1, which onActivityResult checks.
        if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
            ImageButton ibSpeechLog = (ImageButton) rootView.findViewById(ViewIds.speak_now);
            ibSpeechLog.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.R));
            ibSpeechLog.getLayoutParams().height =
                    ibSpeechLog.getLayoutParams().width =
                            (int) DisplayUtil.getScaledSize(activity, speakButtonSize);
            ibSpeechLog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        //要求啟動語音Activity, 並要求返回結果
                        startActivityForResult(intent, 1);
                        //清空之前的語音分析結果
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException anfe) {
                        ToastUtil.show(activity, layoutProperties.getProperty(
                                "DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            ibSpeechLog.setVisibility(View.VISIBLE);
            // With the speech button shown the box text is 14 scaled units, otherwise 16.
            searchEdit.setTextSize(0, DisplayUtil.getScaledSize(activity, 14));
            searchEdit.setPrivateImeOptions("nm");
        } else {
            searchEdit.setTextSize(0, DisplayUtil.getScaledSize(activity, 16));
        }
        LinearLayout searchLayout = (LinearLayout) rootView.findViewById(ViewIds.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        searchButton = (DratetoButton) rootView.findViewById(ViewIds.search_btn);
        searchButton.setContentDescription("TypeQuoteSearchBtn");
        searchButton.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 36);
        searchButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.h0));
        searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.R));
        // The search button label fits one fifth of the screen width, the same width as the page
        // label.
        int width = (int) (DisplayUtil.getScreenWidth(activity) / 5.0f);
        DisplayUtil.setTextWithSize(searchButton, layoutProperties.getProperty("SEARCH", ""),
                width, DisplayUtil.getScaledSize(activity, 16));
        searchButton.setOnClickListener(new View.OnClickListener
                () {
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);

                // Trims the input so spaces alone count as empty and give the "enter a product"
                // toast.
                searchKeyword = searchEdit.getText().toString().trim();
                if (!isKeywordValid(searchKeyword))
                    return;
                // Saved before validation so a return from detail repeats this exact keyword.
                lastKeyword = searchKeyword;
                if (searchKeyword.length() > 0) {

                    String rule3 = stringProperties.getProperty("KEY_IN_RULE3");
                    String message = stringProperties.getProperty("INPUT_RULE3");
                    // Input that fails the KEY_IN_RULE3 check is coloured and the error text is
                    // shown; no request is sent.
                    if (!InputValidator.isValid(searchKeyword, rule3, message)) {
                        searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.m0));
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        // Starts a new search from page 1, offset 0.
                        resetPaging();
                        requestSearch();
                        searchMode = true;
                    }
                } else
                    uiHandler.sendEmptyMessage(msgNoKeyword);
            }
        });
        //---------------頁數-----------------
        pageLayout = (LinearLayout) rootView.findViewById(ViewIds.btnPageLayout);
        pageUpButton = (DratetoButton) pageLayout.findViewById(ViewIds.btnUp);
        pageUpButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.h0));
        pageUpButton.setText(ResourceIds.BtnPageUp);
        pageUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps back one page, repaints the arrows and asks again; the keyword stays set
                // until an item is tapped, so the same query runs with a smaller offset.
                currentPage--;
                refreshPageButtons();
                requestSearch();
            }

        });
        pageDownButton = (DratetoButton) pageLayout.findViewById(ViewIds.btnDown);
        pageDownButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.h0));
        pageDownButton.setText(ResourceIds.BtnPageDown);
        pageDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Steps forward one page; going from page 1 to page 2 asks from offset 100.
                currentPage++;
                refreshPageButtons();
                requestSearch();
            }

        });

        pageIndicator = (TextView) pageLayout.findViewById(ViewIds.upTxt);
        // Shows "--/--" until the first paged answer arrives.
        DisplayUtil.setTextWithColor(pageIndicator, "--/--",
                (int) (DisplayUtil.getScreenWidth(activity)) / 5,
                DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.h0));

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        //指定頁面
        pageViews = new ArrayList<View>();
        initGridViews();
        // When the view is rebuilt after a detail screen during a search, the page bar is shown
        // again before the search reruns.
        if (searchMode && returnFromDetail) {
            updatePagingView();
            refreshPageButtons();
        }
        pageTitles = new ArrayList<String>();

        for (int i = 0; i < marketNames.length; i++) {
            pageTitles.add(marketNames[i]);
        }

        pagerAdapter = new TabPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        // A tab tap goes to onTabClicked, which leaves search mode.
        tabStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
            @Override
            public void onTabClick(int index) {
                onTabClicked(index);
            }
        });
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int index) {

                StockAppUtils.hideKeyboard(activity, pageLayout);
                pageLayout.setVisibility(View.GONE);
                noMatchLayout.setVisibility(View.GONE);
                itemNames = new String[marketTypes.length][];
                for (int i = 0; i < marketTypes.length; i++) {
                    String[] values;
                    if (stringProperties.containsKey("Custom_" + marketTypes[i] + "_Name")) {
                        try {
                            values = stringProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            values = (String[]) stringProperties.get(marketTypes[i] + "_Name");
                        }
                    } else {
                        try {
                            values = stringProperties.getProperty(marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            values = (String[]) stringProperties.get(marketTypes[i] + "_Name");
                        }
                    }

                    if (marketTypes[i].equals("US")) {
                        String[] US_Extend_Names;
                        String[] US_Extend_Code;
                        // This version reads the String[] form first and only splits a comma
                        // string when the cast fails.
                        try {
                            US_Extend_Names = (String[]) stringProperties.get("US_EXTEND_ETF_NAME");
                            US_Extend_Code = (String[]) stringProperties.get("US_EXTEND_ETF_CODE");
                        } catch (Exception e) {
                            US_Extend_Names = ((String) stringProperties.get("US_EXTEND_ETF_NAME")).split(",");
                            US_Extend_Code = ((String) stringProperties.get("US_EXTEND_ETF_CODE")).split(",");
                        }
                        if ((US_Extend_Code != null) && (US_Extend_Names != null)) {
                            // Only the names are extended here; selectTab extends the codes when
                            // the US tab is chosen.
                            ArrayList US_Extend_Name_List = new ArrayList(Arrays.asList(values));
                            for (String item : US_Extend_Names) {
                                US_Extend_Name_List.add(item);
                            }

                            values = (String[]) US_Extend_Name_List.toArray(values);
                        }
                    }
                    itemNames[i] = values;
                    ((GridView) pageViews.get(i)).setNumColumns(1);
                }
                returnFromDetail = false;
                searchMode = false;
                selectTab(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Logs and selects the restored tab once the pager is set up.
        sendTabEvent(currentTab);
        selectTab(currentTab);
        // A requested immediate search goes through the button's own click handler, so validation
        // and paging resets apply as for a user search.
        if (searchNow && !TextUtils.isEmpty(searchId)) {
            this.searchEdit.setText(searchId);
            searchButton.performClick();
        }

        // Refreshes the current grid when saved search items were restored in onCreate.
        if (searchResult != null && searchResult.items != null && searchResult.items.size() > 0) {
            if (itemAdapters != null) {
                itemAdapters.get(currentTab).notifyDataSetChanged();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the soft keyboard as the view goes away.
        StockAppUtils.hideKeyboard(activity, pageLayout);
    }
}
