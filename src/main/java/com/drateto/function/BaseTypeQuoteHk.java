/*
 * An abstract Android fragment that shows a list of markets read from properties, plus a keyword
 * search that queries a quote server and shows the matching items as a paged two-column grid. The
 * search button validates the input, resets paging and calls searchQuotes, which sends the query
 * with an offset from computeOffset. The query listener posts the parsed QuoteListResult, or a
 * timeout, to the shared handler, which switches the grid, the no-match layout and the paging bar.
 * The page buttons move currentPage and resend the stored searchText, so searchText, currentPage,
 * listCount and totalCount together form the paging state. Subclasses must supply the title view
 * in initViews, which onCreateView calls first, and the styling hooks used by the market list
 * adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import app.auth.CarrierSession;
import app.navigation.StockAppUtils;
import app.navigation.InputValidator;
import app.telegram.QueryBuilder;
import app.net.Listener;
import app.net.TelegramResponse;
import theme.ThemeColor;

import java.util.ArrayList;

/**
 * HK type quote fragment (base class)
 */
public abstract class BaseTypeQuoteHk extends BaseStockFragment {

    private final String quoteTypeName = "BaseTypeQuoteHK";
    private final boolean isSearchEnabled = false;

    /**
     * Inflated fragment layout returned by onCreateView; every widget below is looked up inside
     * it.
     */
    private View rootView;

    // title part
    protected View titleView;

    /**
     * Used for two states: it shows its own text when a search finds zero items, and it is
     * overwritten with the timeout text when the server disconnects.
     */
    private RelativeLayout noMatchLayout;

    private ListView listView;

    /**
     * Two-column grid of search hits, shown only after a result with a nonzero total arrives.
     */
    private RecyclerView recyclerView;

    private ExchangeListAdapter listAdapter;
    /**
     * Created lazily on the first non-empty result and reused for later results.
     */
    private MenuAdapter gridAdapter;


    /**
     * marketCodes and marketNames are parallel arrays: the list click reads both at the same
     * position, so both properties need the same number of comma-separated entries.
     */
    private String[] marketCodes;
    private String[] marketNames;
    /**
     * Latest search result; MenuViewHolder.onClick passes its items to the detail screen.
     */
    private QuoteListResult quoteData;

    /**
     * Page size: a totalCount above it turns on paging, and it is the step between page offsets.
     */
    private int listCount;

    //----------- paging part
    private LinearLayout pageLayout;
    private DratetoButton btnUp;
    private DratetoButton btnDown;
    private TextView pageText;
    private int offset = 0;
    /**
     * One-based page number; the page buttons keep it between 1 and pageCount by disabling
     * themselves at the ends.
     */
    private int currentPage = 1;
    /**
     * Stays 0 when the whole result fits on one page.
     */
    private int pageCount = 0;
    private int totalCount;
    private boolean isRefreshing = false;
    /**
     * The what codes that the handler switches on; any other code is left unhandled.
     */
    protected final int quoteMessage = 2;
    protected final int timeoutMessage = 3;
    private final int emptyMessage = 4;
    private final int speechResultMessage = 5;
    /**
     * Width and height of the square speech button, in dp.
     */
    private static int speakIconSize = 36;
    /**
     * Request code that ties the recognizer launch to the check in onActivityResult.
     */
    private final int speechRequestCode = 1;
    /**
     * searchText is the term the page buttons resend, because the edit box is cleared after each
     * send; lastSearchText is the last term that passed validation.
     */
    private String searchText, lastSearchText;

    private DratetoEditText searchEdit;
    /**
     * Shown when input fails validation and hidden again by the text watcher on the next edit.
     */
    private TextView errorText;
    private DratetoButton searchBtn;

    /**
     * Every view change caused by a server reply goes through this handler, so the network
     * listener only posts messages. Returning true consumes a known code.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        /**
         * Receives quote data message
         * Receives timeout message
         * Display error message when the input is empty
         * Receives speech recognition result
         */
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case quoteMessage:
                    QuoteListResult result = (QuoteListResult) msg.obj;
                    quoteData = result;
                    // As soon as any result arrives the market list is hidden, leaving the grid or
                    // the no-match layout in its place.
                    listView.setVisibility(View.GONE);
                    if (result != null && result.totalCount == 0) {
                        noMatchLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchLayout.setVisibility(View.GONE);
                        // process paging
                        totalCount = result.totalCount;
                        if (totalCount > listCount) {
                            updatePagingInfo();
                        } else {
                            hidePaging();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        if (gridAdapter == null) {
                            gridAdapter = new MenuAdapter();
                            gridAdapter.setData(result);
                            recyclerView.setAdapter(gridAdapter);
                        } else {
                            // Later results reuse the same adapter: they replace its data and call
                            // notifyDataSetChanged so the grid redraws.
                            recyclerView.setAdapter(gridAdapter);
                            gridAdapter.setData(result);
                            gridAdapter.notifyDataSetChanged();
                        }

                    }
                    // Closes the full-screen progress that searchQuotes opened before sending.
                    functionHost.dismissProgressDialog();
                    return true;
                case timeoutMessage:
                    // On timeout the progress dialog is dismissed and the no-match layout is
                    // reused to show the timeout text.
                    functionHost.dismissProgressDialog();
                    DisplayUtil.fitTextWithColor((TextView) noMatchLayout.findViewById(ViewIds.no_match_text), stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), Color.WHITE);
                    noMatchLayout.setVisibility(View.VISIBLE);
                    return true;
                case emptyMessage:
                    // Duration 0 is Toast.LENGTH_SHORT. This path also clears any progress left
                    // open.
                    Toast.makeText(activity, layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), 0).show();
                    functionHost.dismissProgressDialog();
                    return true;
                case speechResultMessage:
                    if (msg.obj != null) {
                        ArrayList<String> arrName = (ArrayList<String>) msg.obj;
                        // Only the first recognition candidate is placed in the box; no search
                        // starts until the user presses the search button.
                        searchEdit.setText(arrName.get(0));
                    } else {
                        ToastUtil.showMessage(activity, stringProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
            }

            return false;
        }
    });

    /**
     * Update paging information
     * Set current page count & total page count information
     * Set page button controller
     */
    private void updatePagingInfo() {
        // The bar is made visible first; the else branch below hides it again when the result fits
        // on one page.
        pageLayout.setVisibility(View.VISIBLE);
        String currentNum = Integer.toString(currentPage);
        if (listCount != 0 && totalCount > listCount) {
            // Example: 250 items with listCount 100 gives ceil(2.5) = 3 pages, so the label reads
            // "1/3".
            pageCount = (int) Math.ceil((double) totalCount / listCount);
        } else {
            pageCount = 0;
            hidePaging();
        }
        String totalPageNum = Integer.toString(pageCount);
        StringBuffer displayText = new StringBuffer();
        displayText.append(currentNum).append("/").append(totalPageNum);
        DisplayUtil.fitText(pageText, displayText.toString(), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));
        // Redraws the same label and sets the enabled state of the arrow buttons for currentPage.
        updatePageButtons();
    }

    /**
     * Compute offset value sending to quote server if needed
     * @return Returns offset value
     */
    private int computeOffset() {
        // Example: page 3 with listCount 100 gives offset 200. When everything fits on one page
        // the offset is 0.
        if (totalCount > listCount) {
            // Offset steps by listCount per page, so the page count and the requested window
            // line up.
            offset = (currentPage - 1) * listCount;
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * Hide paging view
     */
    private void hidePaging() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Reset paging value
     */
    private void resetPaging() {
        // Called only for a new search, so a new term always starts at page 1 with offset 0.
        // pageCount keeps its old value until the next reply arrives.
        offset = 0;
        currentPage = 1;
    }

    /**
     * Update paging button controller
     */
    private void updatePageButtons() {
        // Both buttons are enabled first, then disabled at the ends. Example: on page 3 of 3 only
        // btnUp stays enabled.
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);

        StringBuffer displayText = new StringBuffer();
        displayText.append(Integer.toString(currentPage)).append("/").append(Integer.toString(pageCount));
        DisplayUtil.fitText(pageText, displayText.toString(), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));

        if (currentPage == 1) {
            btnUp.setEnabled(false);
        }
        if (currentPage == pageCount) {
            btnDown.setEnabled(false);
        }
    }

    /**
     * Does nothing when no search has been submitted yet (searchText is null). An empty term posts
     * emptyMessage. Otherwise it shows progress, clears the box and sends the query.
     */
    private void searchQuotes(){
        if (searchText != null) {
            if (searchText.length() > 0




            ) {
                functionHost.showFullScreenProgress(null);
                // After the box is cleared, the query text lives only in searchText, which the
                // page buttons reuse.
                searchEdit.setText("");
                // The offset uses currentPage and the totalCount from the previous reply. After
                // resetPaging both branches of computeOffset give 0.
                offset = computeOffset();
                // Sends query code DUSQ with the search text, the current offset and fixed
                // arguments; handleResultCode receives the value returned by the send call.
                handleResultCode(PublishTelegram.getInstance().sendStockQuery("DUSQ", QueryBuilder.getInstance().buildIndexQuery(searchText, "0123", offset, "09", "0", false), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse telegram) {
                        // A reply counts as success only when both resultCode and errorCode are 0;
                        // otherwise the server's message is shown as a toast and the progress is
                        // closed directly.
                        if (telegram.resultCode == 0 && telegram.errorCode == 0) {
                            String temp = AppConfigHelper.readString(telegram.rawData);
                            // The parsed result travels to the handler as msg.obj under
                            // quoteMessage.
                            QuoteListResult q = ParserTelegram.parseQuoteListResult(telegram.rawData);

                            Message m = handler.obtainMessage();
                            m.obj = q;
                            m.what = quoteMessage;
                            handler.sendMessage(m);
                        } else {
                            ToastUtil.showMessage(activity, telegram.message);
                            functionHost.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A disconnect is reported to the user as a server timeout.
                        handler.sendEmptyMessage(timeoutMessage);
                    }
                }));
            } else {
                handler.sendEmptyMessage(emptyMessage);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only delegates to the superclass; no paging or search state is written to the bundle.
        super .onSaveInstanceState(savedInstanceState );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);
        // Only the speech request is handled here. A cancelled result or a missing intent shows
        // the speech error toast.
        if (requestCode == speechRequestCode) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Posted through the handler so the edit box is filled on the same message path as
                // the other updates.
                Message msg = Message.obtain();
                msg.what = speechResultMessage;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                ToastUtil.showMessage(activity, stringProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // Each property holds a comma-separated list, and entries at the same index describe one
        // market.
        marketCodes = stringProperties.getProperty("09_Code").split(",");
        marketNames = stringProperties.getProperty("09_Name").split(",");
        for(int i=0; i<marketCodes.length; ++i) {


        }

        // Page size defaults to 200 when no ListCount is configured, at most the 100 rows a query
        // fetches (COUNT=100); a non-numeric value throws here.
        listCount = Math.min(Integer.valueOf(stringProperties.getProperty("ListCount", "200")), 100);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);
        // Must run before the title is set, because titleView is assigned by the subclass inside
        // initViews.
        initViews(inflater, container);
        // The cast depends on CommonInfo.stockIndex: for 3 the title is set through TextView,
        // otherwise through DratetoTextView.
        if (CommonInfo.stockIndex == 3) {
            ((TextView) titleView).setText(stringProperties.getProperty("TYPE_QUOTE_HK_TITLE"));
        } else {
            ((DratetoTextView) titleView).setText(stringProperties.getProperty("TYPE_QUOTE_HK_TITLE"));
        }

        rootView = inflater.inflate(LayoutRes.fragment_type_quote_layout, container, false);

        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

        // search function (input item name or code before request quote data from server)

        searchEdit = (DratetoEditText) rootView.findViewById(ViewIds.search_edittext);
        searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        searchEdit.setHint(stringProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(SkinUtility.getThemeValue(ThemeColor.contentColor));
        // The first edit after a failed validation hides the error label and restores the normal
        // text colour.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getThemeValue(ThemeColor.contentColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The speech button is set up only when speech input is enabled for this activity and
        // carrier; in that case the input text is 14dp, otherwise 16dp.
        if (AppConfigHelper.isSpeechInputEnabled(activity, CarrierSession.getCarrierName())) { // need show speak now label
            ImageButton speakButton = (ImageButton) rootView.findViewById(ViewIds.speak_now);
            speakButton.setBackgroundResource(SkinUtility.getThemeValue(ThemeColor.buttonBackground));
            speakButton.getLayoutParams().height = speakButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, speakIconSize);
            speakButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The box is cleared so the recognized text replaces it. A device with no
                        // recognizer raises ActivityNotFoundException, which shows a toast
                        // instead.
                        startActivityForResult(intent, speechRequestCode);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showMessage(activity, stringProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakButton.setVisibility(View.VISIBLE);
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            searchEdit.setPrivateImeOptions("nm");
        } else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        }

        ((LinearLayout) rootView.findViewById(ViewIds.searchLayout)).setVisibility(View.VISIBLE);

        searchBtn = (DratetoButton) rootView.findViewById(ViewIds.search_btn);
        searchBtn.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        searchBtn.setTextColor(SkinUtility.getThemeValue(ThemeColor.buttonTextColor));
        searchBtn.setBackgroundResource(SkinUtility.getThemeValue(ThemeColor.buttonBackground));
        DisplayUtil.fitText(searchBtn, stringProperties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);
                // The input is trimmed, so a whitespace-only entry counts as empty and posts
                // emptyMessage.
                searchText = searchEdit.getText().toString().trim();
                if (searchText.length() > 0) {
                    // The term is checked against two rule properties. A term that passes becomes
                    // lastSearchText and restarts paging from page 1.
                    if (InputValidator.isValid(searchText, stringProperties.getProperty("KEY_IN_RULE3"), stringProperties.getProperty("INPUT_RULE3"))){
                        lastSearchText = searchText;
                        resetPaging();
                        searchQuotes();
                    }else{
                        // On invalid input searchText falls back to the last valid term, so later
                        // page clicks keep querying the previous search, and the input turns red
                        // next to the error label.
                        searchText = lastSearchText;
                        searchEdit.setTextColor(SkinUtility.getThemeValue(ThemeColor.errorTextColor));
                        errorText.setVisibility(View.VISIBLE);
                    }

                } else {
                    handler.sendEmptyMessage(emptyMessage);
                }
            }
        });

        // paging button

        pageLayout = (LinearLayout) rootView.findViewById(ViewIds.btnPageLayout);

        btnUp = (DratetoButton) pageLayout.findViewById(ViewIds.btnUp);
        btnUp.setTextColor(SkinUtility.getThemeValue(ThemeColor.buttonTextColor));
        btnUp.setText(ResourceIds.BtnPageUp);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updating the buttons before the query changes the label at once; searchQuotes
                // then computes the offset for the new page. The button is disabled on page 1, so
                // currentPage does not drop below 1.
                currentPage--;
                updatePageButtons();
                searchQuotes();
            }
        });

        btnDown = (DratetoButton) pageLayout.findViewById(ViewIds.btnDown);
        btnDown.setTextColor(SkinUtility.getThemeValue(ThemeColor.buttonTextColor));
        btnDown.setText(ResourceIds.BtnPageDown);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors btnUp; the button is disabled on the last page, so currentPage does not
                // exceed pageCount.
                currentPage++;
                updatePageButtons();
                searchQuotes();
            }
        });

        pageText = (TextView) pageLayout.findViewById(ViewIds.upTxt);

        // Placeholder label until the first result that needs paging arrives.
        DisplayUtil.fitTextWithColor(pageText, "--/--", (int) DisplayUtil.getScreenWidth(activity) / 5, DisplayUtil.dpToPx(activity, 16), SkinUtility.getThemeValue(ThemeColor.buttonTextColor));

        noMatchLayout = (RelativeLayout) rootView.findViewById(ViewIds.no_match_result);
        noMatchLayout.setBackgroundColor(SkinUtility.getThemeValue(ThemeColor.contentColor));
        noMatchLayout.setVisibility(View.GONE);


        // quote data Recycler view
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.Recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));


        // menu list view

        listView = (ListView) rootView.findViewById(ViewIds.listview);

        listAdapter = new ExchangeListAdapter();
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle outBundle = new Bundle();
                outBundle.putString("FunctionType", "EventManager");

                Bundle bundle = new Bundle();
                // The clicked position indexes the parallel code and name arrays. The state opened
                // is FinanceListManager, with a nested Config bundle marked as an HK quote.
                bundle.putString("MarketType", marketCodes[position]);
                bundle.putString("FunctionName", marketNames[position]);
                bundle.putBoolean("isHKQuote", true);

                outBundle.putString("FunctionEvent", "FinanceListManager");
                outBundle.putBundle("Config", bundle);
                functionHost.loadState(outBundle);

            }
        });



        // Shows the fixed expiry notice only when the extra bundle maps the HK server name to
        // "EXPIRING"; a missing key defaults to "" and leaves the notice hidden.
        if (CommonInfo.extraBundle != null && CommonInfo.extraBundle.getString(SubBrokerageManager.ServerType.HK.getServerName(), "").equals("EXPIRING")) {
            ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
            ((TextView) rootView.findViewById(ViewIds.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super .onDestroyView();
    }


    /**
     * Implementations must assign titleView here, since onCreateView casts and sets its text right
     * after this call.
     */
    protected abstract void initViews(LayoutInflater inflater, ViewGroup container);

    /**
     * This hook and the four after it are called from ExchangeListAdapter.getView to style each
     * market row.
     */
    protected abstract int getArrowVisibility();

    protected abstract int getItemBackgroundColor(int position);

    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemLayoutRes();

    protected abstract int getItemTextColor();

    protected abstract void styleItemView(View view, int position);

    //---------------------- data array adapter

    private class ExchangeListAdapter extends BaseAdapter {

        public int getCount() {
            // Returns zero rows until onCreate has filled marketNames.
            return marketNames != null ? marketNames.length : 0;
        }

        public Object getItem(int position) {
            return marketNames[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            View view;
            // A new row is inflated only when no recycled view is given; its holder is stored as
            // the tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new ListViewHolder();
                int layout = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(layout, parent, false);
                // The 48dp height is temporary; every bind replaces it with getItemLayoutParams.
                view.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 48)));
                holder.label = (TextView) view.findViewById(ViewIds.item);
                holder.label.setTextColor(getItemTextColor());
                holder.icon = (ImageView) view.findViewById(ViewIds.arrow);
                holder.icon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                holder.icon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                holder.icon.setVisibility(getArrowVisibility());
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ListViewHolder) view.getTag();
            }
            // Cleared before fitting so a recycled row never shows its previous text.
            holder.label.setText("");
            // The fit width is half the screen minus 10dp, and the font size comes from a resource
            // integer converted from dp.
            DisplayUtil.fitText(holder.label, (String) getItem(position), (int) (DisplayUtil.getScreenWidth(activity) / 2f - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            holder.label.setBackgroundColor(getItemBackgroundColor(position));
            styleItemView(view, position);
            view.setLayoutParams(getItemLayoutParams());
            return view;
        }
    }

    private class ListViewHolder {
        TextView label;
        ImageView icon;
    }


    /**
     * Grid cell holder that records the position it was last bound to and handles clicks on its
     * own item view.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        DratetoTextView titleText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleText = (DratetoTextView) itemView.findViewById(ViewIds.item);
            titleText.setTextColor(Color.BLACK);
            titleText.setBackgroundColor(-3355444);
            titleText.setGravity(17);
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            itemParams.height = DisplayUtil.dpToPx(activity, 36);
            itemParams.width = -1;
            titleText.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            // Tagging the view with this holder lets onClick get the holder back from the clicked
            // view.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MenuViewHolder holder = (MenuViewHolder) v.getTag();
            int position = holder.position;
            Bundle outBundle = new Bundle();
            outBundle.putString("FunctionType", "EventManager");
            outBundle.putString("FunctionEvent", "StockDetail");
            Bundle pageBundle = new Bundle();
            // Reads the fragment's quoteData rather than the adapter's copy; the handler sets both
            // from the same message. The detail screen receives the full item list plus the
            // clicked index.
            pageBundle.putParcelableArrayList("ItemSet", quoteData.items);
            pageBundle.putInt("ItemPosition", position);
            outBundle.putBundle("Config", pageBundle);
            functionHost.loadState(outBundle);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        /**
         * A separate reference that shadows the fragment field; setData is its only writer.
         */
        private QuoteListResult quoteData;

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowV = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v2, parent, false);
            return new MenuViewHolder(rowV);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            DratetoTextView titleText = holder.titleText;
            titleText.setText(quoteData.items.get(position).name);
            // Stored so the click handler knows which item this cell shows.
            holder.position = position;
        }

        @Override
        public int getItemCount() {
            // The grid size comes from the reported itemCount, not from the list size, and is zero
            // before setData.
            return quoteData == null ? 0 : quoteData.itemCount;
        }

        void setData(QuoteListResult result) {
            this.quoteData = result;
        }
    }

    //------------------------- end data array adapter ------------


}
