/*
 * Shows a two-column grid that starts as a list of market categories read from configuration and,
 * after a text or voice search, lists quote results fetched from the server one page at a time. A
 * search click validates the trimmed text, resets paging and calls requestSearchResults, which
 * builds a query from the current page's offset and sends it. The reply listener parses the data
 * into quoteResult and posts MSG_RESULT_READY to uiHandler, which updates the paging bar and
 * refreshes the adapter. The page buttons change currentPage and send the last submitted text
 * again. isSearchMode is shared by ItemAdapter and the grid click handler and decides both what
 * the grid draws and where a tap leads.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.CarrierSession;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Uses inherited members activity, configBundle, functionHost, layoutProperties and
 * stringProperties; configBundle must hold the screen parameters before onCreate reads tabID,
 * MarketType, FunctionName and IsTrade from it.
 */
public class TypeQuoteListFragment extends BaseStockFragment {
    /**
     * Cleared each time a request is sent, so the text that later page changes reuse is kept in
     * searchText, not here.
     */
    protected DratetoEditText searchEditText;              // 查詢欄

    private DratetoButton pageDownButton;       // 放下一頁按鈕
    private DratetoButton pageUpButton;         // 放上一頁按鈕
    private TextView pageIndicator;                    // 放頁碼的textview物件
    /**
     * Prefix of the configuration keys <marketType>_Code and <marketType>_Name that fill the
     * category grid.
     */
    private String marketType; // 地區,市場別
    /**
     * onCreate overwrites this with the tabID config entry, so the TW default lasts only until
     * then, and the value can end up null.
     */
    private String tabId = "TW"; // 地區,市場別
    private GridView gridView;
    /**
     * Last submitted trimmed search text; it survives page changes so the page buttons run the
     * same query again.
     */
    private String searchText;			// 放查詢文字的字串物件
    private String functionName;
    /**
     * Parallel arrays indexed by grid position: getView and the click handler read both at the
     * same position, so marketTypes must be at least as long as functionNames.
     */
    private String[] marketTypes;
    private String[] functionNames;
    /**
     * Each parsed reply replaces this object; its items list backs the grid in search mode and is
     * handed to StockDetail on a tap.
     */
    private QuoteListResult quoteResult;		// QuoteListResult物件
    private ItemAdapter adapter;

    private final String frameTag = "TypeQuoteListFrame";
    private final boolean defaultFlag = false;
    /**
     * Width and height, in dp, of the voice input button.
     */
    private static int speakButtonSize = 36;
    /**
     * False shows the category list from configuration and true shows quote results; resetPaging
     * and requestSearchResults set it, and only onDestroy clears it.
     */
    private Boolean isSearchMode = false;
    private int startIndex = 0;		// 首檔股票資訊的索引值
    private int currentPage = 1;					// 出現在畫面上當前的頁碼是第幾頁
    private int totalCount = 0;					// 依查詢條件的查詢結果總數
    /**
     * Set once in onCreate to at most 100 and zero before that; showPaging treats zero as no
     * paging.
     */
    private int pageSize = 0;						// 一頁大小
    /**
     * Only showPaging computes this; refreshPagingButtons reads whatever value was last stored.
     */
    private int totalPages = 0;					// 總共有幾頁
    private boolean isTrade = false;

    private LinearLayout pagingLayout, resultLayout;
    private LinearLayout upperLayout = null;
    private View contentView = null;
    private View actionBarView = null;
    private View leftButton;

    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's reply.
     */
    private final int REQUEST_SPEECH_TO_TEXT = 1001;
    /**
     * Message codes handled by uiHandler; network callbacks post them so the view changes run on
     * the handler's looper.
     */
    private final int MSG_RELOAD_DATA = 2;
    private final int MSG_SHOW_PAGE_INFO = 4;
    private final int MSG_HIDE_PAGING_BAR = 5;
    private final int MSG_REFRESH_PAGING_BUTTONS = 6;
    private final int MSG_DISMISS_LOADING = 7;
    private final int MSG_RESULT_READY = 9;
    private final int MSG_TIMEOUT = 10;
    private final int MSG_INPUT_EMPTY = 11;
    private final int MSG_SPEECH_RESULT = 12;
    private final int MSG_UNUSED = 18;

    private boolean pendingReload = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; returning false also lets
     * the plain Handler.handleMessage run, which does nothing by default.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only shows the full-screen progress indicator; no request is sent from here.
                case MSG_RELOAD_DATA:
                    functionHost.showFullScreenProgress(null);
                    break;
                case MSG_SHOW_PAGE_INFO:
                    showPaging();
                    break;
                case MSG_HIDE_PAGING_BAR:
                    hidePagingBar();
                    break;
                case MSG_REFRESH_PAGING_BUTTONS:
                    refreshPagingButtons();
                    break;
                case MSG_DISMISS_LOADING:
                    functionHost.dismissProgressDialog();
                    break;
                // Runs after a successful reply has been parsed. A null result or null item list
                // shows the no-results message in place of the results and stops the loading
                // indicator.
                case MSG_RESULT_READY: {
                    if (quoteResult == null || quoteResult.items == null) {
                        showMessageView(getLayoutProperties(activity).getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                        functionHost.dismissProgressDialog();
                        break;
                    }
                    // Index 1 holds a message panel added earlier by showMessageView; it is
                    // removed so it does not stay over new results.
                    if (resultLayout != null && resultLayout.getChildCount() == 2) {
                        resultLayout.removeViewAt(1);
                    }

                    // Example: totalCount 250 with pageSize 100 shows the page bar, while
                    // totalCount 80 hides it.
                    totalCount = quoteResult.totalCount;
                    if (totalCount > pageSize)
                        showPaging();
                    else
                        hidePagingBar();

                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < quoteResult.items.size(); i++) {
                        stringBuffer.append(quoteResult.items.get(i).code);
                        stringBuffer.append(",");
                    }

                    // The grid is refreshed even for an empty item list, so no cells from the last
                    // search stay on screen.
                    adapter.notifyDataSetChanged();
                    functionHost.dismissProgressDialog();
                    break;
                }
                // Posted by the listener's onDisconnect. Clearing the queue also drops any result
                // or loading message posted earlier, so none of them is handled after the timeout
                // notice.
                case MSG_TIMEOUT:
                    showMessageView(getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                    functionHost.dismissProgressDialog();
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                case MSG_INPUT_EMPTY:
                    Toast.makeText(activity, getLayoutProperties(activity).getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    functionHost.dismissProgressDialog();
                    break;
                // Only the first recognizer match is put in the field; the user still has to press
                // search to send it.
                case MSG_SPEECH_RESULT:
                    if (msg.obj != null) {
                        ArrayList<String> strings = (ArrayList<String>) msg.obj;
                        searchEditText.setText(strings.get(0));
                    } else {
                        ToastUtil.showMessage(activity, getLayoutProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Adds a full-size black panel with centred white text as the second child of resultLayout,
     * first removing any earlier panel at index 1 so at most one stays. A null message changes
     * nothing.
     */
    private void showMessageView(String message) {
        if (message == null)
            return;
        if (resultLayout != null && resultLayout.getChildCount() == 2) {
            resultLayout.removeViewAt(1);
        }
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        frame.setLayoutParams(viewParams);

        TextView messageTV = new TextView(activity);
        messageTV.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        messageTV.setGravity(Gravity.CENTER);
        DisplayUtil.setFitTextWithColor(messageTV, message, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), Color.WHITE);
        frame.addView(messageTV, viewParams);
        resultLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        resultLayout.addView(frame);

    }

    /**
     * Also stores the offset in startIndex. Example: currentPage 3, pageSize 100 and totalCount
     * 250 give (3 - 1) * 100 = 200.
     */
    private int computeStartIndex() {
        if (totalCount > pageSize) {
            // The offset is a whole number of pages of pageSize rows. When totalCount does not
            // exceed pageSize the offset is always 0, whatever currentPage says.
            startIndex = (currentPage - 1) * pageSize;
        } else {
            startIndex = 0;
        }
        return startIndex;
    }


    /**
     * Needs contentView to be inflated first; binds a fresh ItemAdapter, fixes two columns and
     * sends taps to a destination chosen by mode.
     */
    private void setupGridView() {
        gridView = (GridView) contentView.findViewById(ViewIds.content);
        gridView.setContentDescription("GridView");
        adapter = new ItemAdapter();
        gridView.setAdapter(adapter);
        gridView.setCacheColorHint(0x000000);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category mode: the tapped position picks the market code and name from the two
                // parallel config arrays.
                if (!isSearchMode) {
                    // Trade flow opens the category screen again for the chosen market, passing
                    // IsTrade on, plus TargetEventTypeName when this screen's config has one.
                    if (isTrade) {
                        Bundle shortcutMap = new Bundle();
                        shortcutMap.putString("FunctionType", "EventManager");
                        Bundle configMap = new Bundle();
                        configMap.putString("MarketType", marketTypes[position]);
                        configMap.putString("FunctionName", functionNames[position]);
                        configMap.putBoolean("IsTrade", isTrade);
                        if (configBundle.containsKey("TargetEventTypeName")) {
                            configMap.putString("TargetEventTypeName", configBundle.getString("TargetEventTypeName"));
                        }
                        shortcutMap.putString("FunctionEvent", "TypeQuoteListFrameKind");
                        shortcutMap.putBundle("Config", configMap);
                        // Without a target fragment the state is loaded normally; otherwise it is
                        // attached along with this fragment's target fragment and request code.
                        if (getTargetFragment() == null) {
                            functionHost.loadState(shortcutMap);
                        } else {
                            functionHost.attachFragment(shortcutMap, getTargetRequestCode(), getTargetFragment());
                        }
                    } else {
                        Bundle shortcutMap = new Bundle();
                        shortcutMap.putString("FunctionType", "EventManager");
                        Bundle configMap = new Bundle();
                        configMap.putString("MarketType", marketTypes[position]);
                        configMap.putString("FunctionName", functionNames[position]);

                        // tabId 09, CN and US each set one flag in the config; any other value,
                        // including null, sets none.
                        if (tabId != null) {
                            if (tabId.equals("09")) {
                                configMap.putBoolean("isHKQuote", true);
                            } else if (tabId.equals("CN")) {
                                configMap.putBoolean("isCNQuote", true);
                            } else if (tabId.equals("US")) {
                                configMap.putBoolean("isUSQuote", true);
                            }
                        }
                        shortcutMap.putString("FunctionEvent", "FinanceListManager");
                        shortcutMap.putBundle("Config", configMap);
                        functionHost.loadState(shortcutMap);
                    }
                } else {
                    // Search mode passes the whole current result list and the tapped index rather
                    // than a single item.
                    Bundle shortcutMap = new Bundle();
                    shortcutMap.putString("FunctionType", "EventManager");
                    shortcutMap.putString("FunctionEvent", "StockDetail");
                    Bundle configMap = new Bundle();
                    configMap.putParcelableArrayList("ItemSet", quoteResult.items);
                    configMap.putInt("ItemPosition", position);
                    shortcutMap.putBundle("Config", configMap);
                    functionHost.loadState(shortcutMap);
                }

            }
        });
    }



    //確認是否是自己要的searchText
    protected boolean validateSearchText(String searchText) {
        return true;
    }

    /**
     * Shows the bar, rounds totalCount / pageSize up to get totalPages, and writes current/total
     * into the indicator. Example: totalCount 250 and pageSize 100 give ceil(2.5) = 3, shown as
     * 1/3 on page 1. With pageSize 0 or totalCount not above pageSize, totalPages becomes 0 and
     * the bar is hidden again.
     */
    protected void showPaging() {
        pagingLayout.setVisibility(View.VISIBLE);
        String page = Integer.toString(currentPage);

        if (pageSize != 0 && totalCount > pageSize) {
            totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
        } else {
            totalPages = 0;
            hidePagingBar();
        }

        String totalNumber = Integer.toString(totalPages);

        StringBuffer temp = new StringBuffer();
        temp.append(page).append("/").append(totalNumber);
        DisplayUtil.setFitTextWithColor(pageIndicator, temp.toString(), (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 16), Color.WHITE);

        refreshPagingButtons();
    }

    /**
     * Hides the soft keyboard first, then collapses the bar with GONE so it takes no space.
     */
    protected void hidePagingBar() {
        StockAppUtils.hideKeyboard(activity, pagingLayout);
        pagingLayout.setVisibility(View.GONE);
    }

    /**
     * Enables both buttons, then disables Up on page 1 and Down on the last page. Example with
     * totalPages 3: page 1 disables only Up, page 2 neither, page 3 only Down. Unlike showPaging,
     * it leaves the indicator's colour unchanged.
     */
    private void refreshPagingButtons() {
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        StringBuffer temp = new StringBuffer();
        temp.append(Integer.toString(currentPage)).append("/").append(Integer.toString(totalPages));
        DisplayUtil.setFitText(pageIndicator, temp.toString(), (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 16));

        if (currentPage == 1)
            pageUpButton.setEnabled(false);
        if (currentPage == totalPages)
            pageDownButton.setEnabled(false);
    }

    /**
     * Needs a non-empty searchText; otherwise it only posts MSG_INPUT_EMPTY. It clears the old
     * items and the input field, enters search mode, picks function codes from tabId and sends a
     * query for the current page's offset; the reply arrives later through the listener.
     */
    private void requestSearchResults() {
        if (searchText.length() > 0) {
            if (quoteResult == null) {
                quoteResult = new QuoteListResult();
            }
            // Emptying the list first leaves the grid blank while the new request runs.
            if (quoteResult.items != null) {
                quoteResult.items.clear();
                adapter.notifyDataSetChanged();
            }

            functionHost.showFullScreenProgress(null);
            gridView.setNumColumns(2);
            // Clearing the field does not touch searchText, which the page buttons reuse.
            searchEditText.setText("");
            isSearchMode = true;

            String fnctcode = "";
            // tabId comes from the config bundle and may be null; a null tabId falls through to
            // the default codes below.
            if ("US".equals(tabId)) {
                fnctcode = "11,12,13";
            } else if ("CN".equals(tabId)) {
                fnctcode = "07,08";
            } else if ("09".equals(tabId)) {
                fnctcode = "09";
            } else {
                // Default market: the CommonInfo symbols are joined into one string, and 06 is
                // added to the base codes only when that string contains 06.
                StringBuffer temp = new StringBuffer();
                String[] symbols = CommonInfo.getSymbols();
                for (int i = 0; i < symbols.length; i++) {
                    temp.append(symbols[i]);
                }
                if (temp.indexOf("06") > -1)
                    fnctcode = "01,02,03,04" + ",06";
                else
                    fnctcode = "01,02,03,04";
            }

            // Uses totalCount from the previous reply. For a fresh search resetPaging has set
            // currentPage to 1, so the offset is 0.
            startIndex = computeStartIndex();

            String queryStringAll = QueryBuilder.getInstance().buildQueryDefault(searchText, "0123", startIndex, fnctcode);
            // The value sendStockQuery returns goes to the inherited handleResultCode; the
            // listener is called later with the server's answer.
            handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", queryStringAll, new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    // Only a reply whose error and result codes are both zero is parsed, from a
                    // copy of the raw data, and the grid update is posted to uiHandler. Any other
                    // reply shows the server's message and stops the loading indicator.
                    if (response.errorCode == 0 && response.resultCode == 0) {
                        if (quoteResult == null) {
                            quoteResult = new QuoteListResult();
                        }
                        quoteResult = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(response.rawData));
                        uiHandler.sendEmptyMessage(MSG_RESULT_READY);
                    } else {
                        ToastUtil.showMessage(activity, response.message);
                        functionHost.dismissProgressDialog();
                    }
                }

                @Override
                public void onDisconnect() {
                    uiHandler.sendEmptyMessage(MSG_TIMEOUT);
                }

            }));

        } else {
            uiHandler.sendEmptyMessage(MSG_INPUT_EMPTY);
        }
    }

    /**
     * Called before every new search from the button so the query starts at offset 0 on page 1;
     * the bar stays hidden until a reply with more than pageSize rows arrives.
     */
    protected void resetPaging() {
        startIndex = 0;
        currentPage = 1;
        hidePagingBar();
        isSearchMode = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH_TO_TEXT) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = MSG_SPEECH_RESULT;
                msg.obj = thingsYouSaid;
                uiHandler.sendMessage(msg);
            } else {
                ToastUtil.showMessage(activity, getLayoutProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        tabId = configBundle.getString("tabID");
        marketType = configBundle.getString("MarketType");
        functionName = configBundle.getString("FunctionName");
        isTrade = configBundle.getBoolean("IsTrade");
        // String entries are split on commas. Properties.getProperty returns null for a value that
        // is not a String, so the second branch reads entries stored directly as String arrays. If
        // only one key of the pair is a string, the other array becomes a single empty string,
        // because splitting "" yields one empty element. With neither key present both arrays stay
        // null and the grid shows nothing.
        if (stringProperties.getProperty(marketType + "_Code") != null
                || stringProperties.getProperty(marketType + "_Name") != null) {
            marketTypes = stringProperties.getProperty(marketType + "_Code", "").split(",");
            functionNames = stringProperties.getProperty(marketType + "_Name", "").split(",");
        } else if (stringProperties.get(marketType + "_Code") != null
                || stringProperties.get(marketType + "_Name") != null) {
            marketTypes = (String[]) stringProperties.get(marketType + "_Code");
            functionNames = (String[]) stringProperties.get(marketType + "_Name");
        }
        // Throws NumberFormatException if "ListCount" is set but not numeric. A query answers at
        // most 100 rows (COUNT=100), so a page holds no more than that.
        pageSize = Math.min(Integer.valueOf(stringProperties.getProperty("ListCount", "200")), 100);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setBottomMenuVisible(!isTrade);
        contentView = inflater.inflate(LayoutRes.fragment_menu_common, container, false);
        StockAppUtils.hideKeyboard(activity, contentView);

        pagingLayout = (LinearLayout) contentView.findViewById(ViewIds.btnPageLayout);
        resultLayout = (LinearLayout) contentView.findViewById(ViewIds.down);
        pageUpButton = (DratetoButton) pagingLayout.findViewById(ViewIds.btnUp);
        pageUpButton.setTextColor(Color.WHITE);
        pageUpButton.setText(ResourceIds.BtnPageUp);
        // Goes back one page and sends the last search again; requestSearchResults works out the
        // new offset from currentPage.
        pageUpButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                currentPage--;
                refreshPagingButtons();
                requestSearchResults();
            }
        });
        pageDownButton = (DratetoButton) pagingLayout.findViewById(ViewIds.btnDown);
        pageDownButton.setTextColor(Color.WHITE);
        pageDownButton.setText(ResourceIds.BtnPageDown);
        // Goes forward one page; from page 1 of 3 with pageSize 100 the next request uses offset
        // 100.
        pageDownButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                currentPage++;
                refreshPagingButtons();
                requestSearchResults();
            }
        });
        pageIndicator = (TextView) pagingLayout.findViewById(ViewIds.upTxt);
        DisplayUtil.setFitTextWithColor(pageIndicator, "--/--", (int) DisplayUtil.getScreenWidth(activity) / 5, DisplayUtil.dpToPx(activity, 16), Color.WHITE);

        // When the view is rebuilt while the instance keeps its fields, an active search shows its
        // page bar again with the stored counters.
        if (isSearchMode) {
            showPaging();
            refreshPagingButtons();
        }

        // stockIndex 3 uses actionbar_normal_v2 with a drawable back button, and any other value
        // uses actionbar_style_simple with a BACK text label; both show functionName as the title.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            leftButton = actionBarView.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            TextView tv = (TextView) actionBarView.findViewById(ViewIds.text);
            tv.setTextColor(Color.WHITE);
            tv.setText(functionName);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
            leftButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton) leftButton).setText(getLayoutProperties(activity).getProperty("BACK", ""));
            DratetoTextView tv = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            tv.setTextSize(DisplayUtil.dpToPx(activity, 20));
            tv.setGravity(Gravity.CENTER);
            tv.setText(functionName);
        }

        // The back button pops the fragment back stack rather than finishing the activity.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }
        });
        // 16: show the custom action bar view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);


        contentView.findViewById(ViewIds.upper_search_layout).setVisibility(View.VISIBLE);
        searchEditText = (DratetoEditText) contentView.findViewById(ViewIds.search_edittext);
        searchEditText.setHint(getLayoutProperties(activity).getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing after a rejected search hides the error text and restores the normal text
                // colour; while the error is hidden nothing changes.
                if (((TextView) contentView.findViewById(ViewIds.error_text)).getVisibility() == View.VISIBLE) {
                    ((TextView) contentView.findViewById(ViewIds.error_text)).setVisibility(View.GONE);
                    searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.searchTextColor));
                }
            }
        });
        ((Button) contentView.findViewById(ViewIds.search_btn)).getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        ((Button) contentView.findViewById(ViewIds.search_btn)).setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.searchButtonBackground));
        DisplayUtil.setFitTextWithColor((Button) contentView.findViewById(ViewIds.search_btn), getLayoutProperties(activity).getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.searchButtonTextColor));

        ((Button) contentView.findViewById(ViewIds.search_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);
                // Order of checks: trim, subclass hook, empty check, then the KEY_IN_RULE3 and
                // INPUT_RULE3 rule. Only input that passes all of them resets paging and is sent;
                // rejected input stays in the field in the error colour.
                searchText = searchEditText.getText().toString().trim();
                if (!validateSearchText(searchText))
                    return;
                if (searchText.length() > 0) {
                    if (!InputValidator.isValid(searchText, stringProperties.getProperty("KEY_IN_RULE3"), stringProperties.getProperty("INPUT_RULE3"))) {
                        // 顯示錯誤訊息
                        searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.errorTextColor));
                        ((TextView) contentView.findViewById(ViewIds.error_text)).setVisibility(View.VISIBLE);
                        return;
                    }
                    resetPaging();
                    requestSearchResults();
                } else {
                    uiHandler.sendEmptyMessage(MSG_INPUT_EMPTY);
                }
            }
        });

        // The voice button is set up only when AppConfigHelper allows speech for the current
        // carrier; otherwise the field uses 16dp text instead of 14dp.
        if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
            ImageButton ib = (ImageButton) contentView.findViewById(ViewIds.speak_now);
            ib.getLayoutParams().height = ib.getLayoutParams().width = DisplayUtil.dpToPx(activity, speakButtonSize);
            ib.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.speakButtonBackground));
            ib.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The field is cleared only once the recognizer activity has started; if
                        // no activity handles the intent, the text stays and a toast explains why.
                        startActivityForResult(intent, REQUEST_SPEECH_TO_TEXT);
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtil.showMessage(activity, getLayoutProperties(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            ib.setVisibility(View.VISIBLE);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        setupGridView();

        return contentView;
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground.
        super.onPause();
        StockAppUtils.hideKeyboard(activity, pagingLayout);
    }

    @Override
    public void onDestroy() {
        // Resets the paging counters and returns to category mode; pageSize stays 0 until onCreate
        // runs again.
        super.onDestroy();
        startIndex = 0;
        currentPage = 1;
        totalCount = 0;
        pageSize = 0;
        totalPages = 0;
        isSearchMode = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the back stack, and every key code returns true, including keys other than
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragmentManager().popBackStack();
        }
        return true;
    }


    /**
     * Reads the fragment's fields directly, the config arrays in category mode and
     * quoteResult.items in search mode, so notifyDataSetChanged must follow any change to them.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (!isSearchMode) {
                if (functionNames != null) {
                    return functionNames.length;
                }
            } else {
                if (quoteResult != null && quoteResult.items != null) {
                    return quoteResult.items.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (!isSearchMode) {
                return functionNames[position];
            } else {
                return (Integer) position;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
            }
            DratetoTextView tv = (DratetoTextView) convertView.findViewById(ViewIds.item);
            tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
            tv.setGravity(Gravity.CENTER);
            int height = (int) DisplayUtil.getScreenHeight(activity) / 14;
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            if (!isSearchMode) {
                tv.setText(functionNames[position]);
                tv.getLayoutParams().height = height;
                tv.setTag(marketTypes[position] + "_" + functionNames[position]);
            } else {
                // Items whose marketType is 11, 12 or 13, the codes the US tab queries, show their
                // code; all others, including a null marketType, show their name.
                if (quoteResult.items.get(position).marketType == null)
                    tv.setText(quoteResult.items.get(position).name);
                else if (quoteResult.items.get(position).marketType.equals("11") || quoteResult.items.get(position).marketType.equals("12")
                        || quoteResult.items.get(position).marketType.equals("13"))
                    tv.setText(quoteResult.items.get(position).code);
                else
                    tv.setText(quoteResult.items.get(position).name);
                // Search cells are tagged code_name, and category cells marketType_name, from the
                // same position.
                tv.setTag(quoteResult.items.get(position).code + "_" + quoteResult.items.get(position).name);
            }
            tv.invalidate();
            return convertView;
        }
    }
}
