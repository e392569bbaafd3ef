/*
 * Shows a three-tab fund screen (analysis, money and type), each tab with a header row built from
 * configured name/code lists and a list fed by its own adapter. A tab click posts message 0 to
 * uiHandler, which runs refreshTabs to highlight the button, show that tab's content and send a
 * query. When the reply arrives, dataCallback parses it into the selected tab's FundData and
 * adapter, then posts message 1 so only that list redraws. Tab labels, header lists, sizes and the
 * selected tab come from config properties on first creation and from the saved-state bundle after
 * that. In composite mode, a shared gesture detector turns double taps into calls to the parent
 * fragment or observer notifications, and window-touch notifications hide or show the root view.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.FundData;
import com.drateto.variable.object.FundItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

/**
 * Implements StockObserver so that onObserved receives window-change and window-touch
 * notifications. onCreate fills the name, code and size fields, and onCreateView reads them, so
 * onCreate must run first.
 */
public class FundPage extends BaseStockFragment implements StockObserver {
    private final boolean showTopTabs;
    private final String functionTag;
    private View rootView;

    private String[] topTabNames;
    private String[] topTabCodes;
    private int topTabTextSize;
    private int topTabHeight;
    /**
     * This is the selected tab, compared against analysisTabIndex, moneyTabIndex and typeTabIndex
     * (0, 1, 2). The click listeners also compare it with button view ids, which gives the same
     * result because each button's id is set to the tab code with the same number.
     */
    private int topTabIndex;

    private final int analysisTabIndex;
    private final int moneyTabIndex;
    private final int typeTabIndex;

    /**
     * These sizes are in dp. They are converted to pixels with DisplayUtil.dp2px wherever they are
     * used.
     */
    private final int defaultTopTabHeight;
    private final int defaultTopTabTextSize;
    private final int defaultItemTextSize;
    private final int defaultItemHeight;

    private DratetoButton analysisTabButton;
    private DratetoButton typeTabButton;
    private DratetoButton moneyTabButton;

    private LinearLayout analysisContent;
    private LinearLayout typeContent;
    private LinearLayout moneyContent;

    private ListView analysisListView;
    private ListView typeListView;
    private ListView moneyListView;

    private TrendAdapter analysisAdapter;
    private MoneyAdapter moneyAdapter;
    private TypeAdapter typeAdapter;

    private FundData analysisData;
    private FundData typeData;
    private FundData moneyData;

    private String[] analysisNames;
    private String[] analysisCodes;
    private String[] moneyNames;
    private String[] moneyCodes;
    private String[] typeNames;
    private String[] typeCodes;

    /**
     * Holds the last AFTER_STATUS value received from a WINDOW_CHANGE notification.
     */
    private int windowStatus;
    /**
     * Created only when isComposite is true, so only the composite-mode touch listeners use it.
     */
    private GestureDetector gestureDetector;

    /**
     * These are assigned as the tab buttons' view ids. Their values match the tab indexes, which
     * lets a click compare getId() directly with topTabIndex.
     */
    private final int analysisTabCode;
    private final int moneyTabCode;
    private final int typeTabCode;

    public FundPage() {
        showTopTabs = false;
        functionTag = "Fund";
        analysisTabIndex = 0;
        moneyTabIndex = 1;
        typeTabIndex = 2;
        defaultTopTabHeight = 30;
        defaultTopTabTextSize = 14;
        defaultItemTextSize = 14;
        defaultItemHeight = 30;
        analysisTabCode = 0;
        moneyTabCode = 1;
        typeTabCode = 2;
    }

    /**
     * All three buttons are reset to the normal background first, so exactly one is left pressed.
     * If topTabIndex is outside 0 to 2, no button is highlighted and the three contents keep their
     * current visibility; a request is still sent.
     */
    private void refreshTabs() {
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        if (topTabIndex == analysisTabIndex) {
            analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.VISIBLE);
            typeContent.setVisibility(View.GONE);
            moneyContent.setVisibility(View.GONE);
        } else if (topTabIndex == moneyTabIndex) {
            moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.GONE);
            moneyContent.setVisibility(View.VISIBLE);

        } else if (topTabIndex == typeTabIndex) {
            typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.VISIBLE);
            moneyContent.setVisibility(View.GONE);
        }

        // Every tab switch sends a fresh query, always with the argument "2" whatever the tab.
        // dataCallback decides which tab receives the reply.
        requestData("2");
    }

    /**
     * Builds the query text from the argument, sends it with dataCallback as the listener, and
     * passes the send result to handleResultCode.
     */
    private void requestData(String index) {
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().echoText(index), dataCallback));
    }

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that creates this
     * fragment. Messages posted from callbacks therefore run their view work on that thread. what
     * 0 refreshes tabs, 1 redraws the current list, 2 applies touch visibility, and any other
     * value is left unhandled.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshTabs();
                    return true;

                case 1:
                    // Only the selected tab's adapter is told to redraw. The other adapters keep
                    // their data until a reply arrives while their tab is selected.
                    if (topTabIndex == analysisTabIndex) {
                        analysisAdapter.notifyDataSetChanged();

                    } else if (topTabIndex == moneyTabIndex) {
                        moneyAdapter.notifyDataSetChanged();

                    } else if (topTabIndex == typeTabIndex) {
                        typeAdapter.notifyDataSetChanged();

                    }
                    return true;

                case 2:
                    // Touch events hide or show this page only when its "PAGE " index differs from
                    // the frame size reported by StockAppUtils. The keys and compared values include
                    // trailing spaces.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        // Only the exact value "TOUCH_DOWN " hides the page. Any other TOUCH value
                        // makes it visible again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;

                default:
                    return false;
            }
        }
    });

    /**
     * Handles query replies. A reply counts as success only when resultCode and errorCode are both
     * 0.
     */
    private Listener dataCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (response.resultCode == 0 && response.errorCode == 0) {
                // The target is chosen from topTabIndex when the reply arrives, not when the
                // request was sent. The final else takes every index other than 0 and 1, so it
                // serves the type tab.
                if (topTabIndex == analysisTabIndex) {
                    analysisData = ParserTelegram.parseFundData(response.rawData);
                    analysisAdapter.setData(analysisData);
                } else if (topTabIndex == moneyTabIndex) {
                    moneyData = ParserTelegram.parseFundData(response.rawData);
                    moneyAdapter.setData(moneyData);
                } else {
                    typeData = ParserTelegram.parseFundData(response.rawData);
                    typeAdapter.setData(typeData);
                }
                // setData does not notify its list, so this message is what triggers the redraw on
                // uiHandler's thread.
                uiHandler.sendEmptyMessage(1);

            } else {
                // On failure, the message from the response is shown and the adapters keep their
                // previous data.
                ToastUtil.showMessage(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // Shows the timeout text from layoutProperties when the connection drops.
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabIndex", topTabIndex);
        outState.putInt("topTabTextSize", topTabTextSize);

        outState.putStringArray("analysisNames", analysisNames);
        outState.putStringArray("analysisCodes", analysisCodes);

        outState.putStringArray("moneyNames", moneyNames);
        outState.putStringArray("moneyCodes", moneyCodes);

        outState.putStringArray("typeNames", typeNames);
        outState.putStringArray("typeCodes", typeCodes);
    }

    @Override
    public void showLoading() {
        requestData("2");
    }

    @Override
    public void showItem(STKItem item) {
    }

    @Override
    public void onObserved(ObserverType observerType, Bundle bundle, Bundle touchBundle) {
        if (observerType == ObserverType.WINDOW_CHANGE) {
            this.windowStatus = bundle.getInt("AFTER_STATUS");
        } else if (observerType == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 2;
            msg.setData(touchBundle);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDataReceived(Record response) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isComposite && CommonInfo.layoutMode == 3) {
            if (configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (configBundle.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, configBundle.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        if (savedInstanceState == null) {
            topTabNames = stringProperties.getProperty("FUND_TOP_TAB_NAMES").split(",");
            topTabCodes = stringProperties.getProperty("FUND_TOP_TAB_CODES").split(",");
            // Sizes are stored in pixels here and saved as pixels, so a restore does not convert
            // them again.
            topTabHeight = (int) DisplayUtil.dp2px(activity, defaultTopTabHeight);
            // A fresh page always opens on the analysis tab.
            topTabIndex = 0;
            topTabTextSize = (int) DisplayUtil.dp2px(activity, defaultTopTabTextSize);
            // 族群分析
            analysisNames = layoutProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_NAMES").split(",");
            analysisCodes = layoutProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_CODES").split(",");
            // 資金流向
            moneyNames = layoutProperties.getProperty("FUND_MONEY_TOP_TITLE_NAMES").split(",");
            moneyCodes = layoutProperties.getProperty("FUND_MONEY_TOP_TITLE_CODES").split(",");
            // 類股資金流向
            typeNames = layoutProperties.getProperty("FUND_TYPE_TOP_TITLE_NAMES").split(",");
            typeCodes = layoutProperties.getProperty("FUND_TYPE_TOP_TITLE_CODES").split(",");

        } else {
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabIndex = savedInstanceState.getInt("topTabIndex");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            // 族群分析
            analysisNames = savedInstanceState.getStringArray("analysisNames");
            analysisCodes = savedInstanceState.getStringArray("analysisCodes");
            // 資金流向
            moneyNames = savedInstanceState.getStringArray("moneyNames");
            moneyCodes = savedInstanceState.getStringArray("moneyCodes");
            // 類股資金流向
            typeNames = savedInstanceState.getStringArray("typeNames");
            typeCodes = savedInstanceState.getStringArray("typeCodes");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutRes.fragment_fund_v2, container, false);
        rootView.setBackgroundColor(SkinUtility.getColor(ThemeColor.pageBackground));

        LinearLayout tabLayout = rootView.findViewById(ViewIds.tab_layout);
        // topTabHeight is already in pixels, so it is assigned to the layout height directly.
        tabLayout.getLayoutParams().height = topTabHeight;

        analysisTabButton = rootView.findViewById(ViewIds.tab_analysis);
        // Replaces the layout id with the tab code. The click guard below relies on this: clicking
        // the already selected tab returns early, with no refresh and no new request.
        analysisTabButton.setId(analysisTabCode);
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        // Each tab label is fitted to one third of the screen width. topTabNames needs at least
        // three entries, or indexes 1 and 2 below fail.
        DisplayUtil.setAutoTextWithColor(analysisTabButton, topTabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 3), topTabTextSize, SkinUtility.getColor(ThemeColor.titleText));
        analysisTabButton.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View objectView) {
                if (objectView.getId() == topTabIndex) {
                    return;
                }

                topTabIndex = analysisTabIndex;

                // Switches through uiHandler message 0 instead of calling refreshTabs directly.
                // The highlight, visibility change and request then happen in refreshTabs.
                uiHandler.sendEmptyMessage(0);
            }
        });

        moneyTabButton = rootView.findViewById(ViewIds.tab_money);
        moneyTabButton.setId(moneyTabCode);
        moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setAutoTextWithColor(moneyTabButton, topTabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 3), topTabTextSize, SkinUtility.getColor(ThemeColor.titleText));
        moneyTabButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View objectView) {
                if (objectView.getId() == topTabIndex) {
                    return;
                }

                topTabIndex = moneyTabIndex;
                uiHandler.sendEmptyMessage(0);
            }
        });

        typeTabButton = rootView.findViewById(ViewIds.tab_type);
        typeTabButton.setId(typeTabCode);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setAutoTextWithColor(typeTabButton, topTabNames[2], (int) (DisplayUtil.getScreenWidth(activity) / 3), topTabTextSize, SkinUtility.getColor(ThemeColor.titleText));
        typeTabButton.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View objectView) {
                if (objectView.getId() == topTabIndex) {
                    return;
                }

                topTabIndex = typeTabIndex;
                uiHandler.sendEmptyMessage(0);
            }
        });

        //  族群分析
        analysisContent = rootView.findViewById(ViewIds.content_analysis);

        analysisListView = rootView.findViewById(ViewIds.analysis_listview);

        // Header rows in all three tabs reuse the tab height in pixels.
        int titleHeight = topTabHeight;
        LinearLayout analysisTopTitleLayout = rootView.findViewById(ViewIds.analysis_top_title_layout);
        analysisTopTitleLayout.getLayoutParams().height = titleHeight;
        analysisTopTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.titleBackground));

        int analysisTabCount = analysisNames.length;
        int marginSpace = 5;
        // innerWidth is the screen width minus a 5dp margin on each side. For example, with a
        // 1080px screen and 5dp equal to 15px, innerWidth = 1050.
        int innerWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dp2px(activity, marginSpace) * 2);

        int textWidth = innerWidth / 4;
        // Continuing the example: textWidth = 1050 / 4 = 262, and progressWidth = (1080 - 786) / 2
        // = 147.
        int progressWidth = (int) ((DisplayUtil.getScreenWidth(activity) - textWidth * 3) / 2.0f);

        // analysisp1 has zero width and is given weight 1 in the loop, so those columns share the
        // leftover space equally. analysisp2 is a fixed textWidth column. Each params object is
        // shared by every view added with it.
        LinearLayout.LayoutParams analysisp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams analysisp2 = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < analysisTabCount; i++) {
            TextView textView = new TextView(activity);

            textView.setText(analysisNames[i]);
            textView.setTag(analysisCodes[i]);
            textView.setGravity(Gravity.CENTER);
            // Only PRODUCT, DAY_AVG and PILLAR get fixed-width columns. Any other code becomes a
            // weighted column whose text is fitted to progressWidth.
            if (analysisCodes[i].equals("PRODUCT") || analysisCodes[i].equals("DAY_AVG") || analysisCodes[i].equals("PILLAR")) {
                DisplayUtil.setAutoTextWithColor(textView, analysisNames[i], textWidth, DisplayUtil.dp2px(activity, defaultItemTextSize), SkinUtility.getColor(ThemeColor.titleText));
                analysisTopTitleLayout.addView(textView, analysisp2);
            } else {
                DisplayUtil.setAutoTextWithColor(textView, analysisNames[i], progressWidth, DisplayUtil.dp2px(activity, defaultItemTextSize), SkinUtility.getColor(ThemeColor.titleText));
                analysisp1.weight = 1;
                analysisTopTitleLayout.addView(textView, analysisp1);
            }
            textView.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick(View view) {
                    if (view.getTag().toString().equals("PILLAR")) {
                        return;
                    }
                }
            });
        }

        // Adapters start with null data, so getCount returns 0 and the list is empty until the
        // first successful reply. In TrendAdapter, nameWidth sizes the weight and difference
        // columns and valueWidth sizes the name, average and progress columns.
        analysisAdapter = new TrendAdapter();
        analysisAdapter.setData(null);
        analysisAdapter.setNameWidth(progressWidth);
        analysisAdapter.setValueWidth(textWidth);
        analysisListView.setAdapter(analysisAdapter);

        // 資金流向
        moneyContent = rootView.findViewById(ViewIds.content_money);

        moneyListView = rootView.findViewById(ViewIds.money_listview);

        LinearLayout moneyTopTitleLayout = rootView.findViewById(ViewIds.money_top_title_layout);
        moneyTopTitleLayout.getLayoutParams().height = titleHeight;

        moneyTopTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.titleBackground));
        int moneyTabCount = moneyNames.length;

        // Every money header column has the same fixed width, textWidth.
        LinearLayout.LayoutParams moneyp2 = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < moneyTabCount; i++) {
            TextView textView = new TextView(activity);
            textView.setText(moneyNames[i]);
            textView.setTag(moneyCodes[i]);
            textView.setGravity(Gravity.CENTER);
            DisplayUtil.setAutoTextWithColor(textView, moneyNames[i], textWidth, DisplayUtil.dp2px(activity, defaultItemTextSize), SkinUtility.getColor(ThemeColor.titleText));
            moneyTopTitleLayout.addView(textView, moneyp2);
            textView.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick(View view) {
                    if (view.getTag().toString().equals("PILLAR")) {
                        return;
                    }
                }
            });
        }

        moneyAdapter = new MoneyAdapter();
        moneyAdapter.setData(null);
        moneyAdapter.setNameWidth(textWidth);
        // MoneyAdapter has no setter for valueWidth, so the field is assigned directly. Both its
        // widths are textWidth.
        moneyAdapter.valueWidth = textWidth;
        moneyListView.setAdapter(moneyAdapter);

        // 類股資金流向
        typeContent = rootView.findViewById(ViewIds.content_type);

        typeListView = rootView.findViewById(ViewIds.type_listview);

        LinearLayout typeTopTitleLayout = rootView.findViewById(ViewIds.type_top_title_layout);
        typeTopTitleLayout.getLayoutParams().height = titleHeight;

        typeTopTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.titleBackground));
        int typeTabCount = typeNames.length;

        // The type layout gives PILLAR one textWidth column and every other code half of what
        // remains. With the example numbers, (1050 - 262) / 2 = 394px.
        int typeProgressWidth = innerWidth - textWidth;
        typeProgressWidth = typeProgressWidth / 2;

        LinearLayout.LayoutParams typep1 = new LinearLayout.LayoutParams(typeProgressWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams typep2 = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < typeTabCount; i++) {
            TextView textView = new TextView(activity);
            textView.setText(typeNames[i]);
            textView.setTag(typeCodes[i]);
            textView.setGravity(Gravity.CENTER);
            // Both branches fit the text to one fifth of the screen width. Only the layout params
            // differ between them.
            if (typeCodes[i].equals("PILLAR")) {
                DisplayUtil.setAutoTextWithColor(textView, typeNames[i], (int) (DisplayUtil.getScreenWidth(activity)) / 5, DisplayUtil.dp2px(activity, defaultItemTextSize), SkinUtility.getColor(ThemeColor.titleText));
                typeTopTitleLayout.addView(textView, typep2);
            } else {
                DisplayUtil.setAutoTextWithColor(textView, typeNames[i], (int) (DisplayUtil.getScreenWidth(activity)) / 5, DisplayUtil.dp2px(activity, defaultItemTextSize), SkinUtility.getColor(ThemeColor.titleText));
                typeTopTitleLayout.addView(textView, typep1);
            }
            textView.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick(View view) {
                    if (view.getTag().toString().equals("PILLAR")) {
                        return;
                    }
                }
            });
        }

        typeAdapter = new TypeAdapter();
        typeAdapter.setData(null);
        // valueWidth sets the type rows' progress bar width and their text widths. nameWidth is
        // stored but TypeAdapter.getView does not read it.
        typeAdapter.setValueWidth(textWidth);
        typeAdapter.setNameWidth(typeProgressWidth);
        typeListView.setAdapter(typeAdapter);

        // Runs after all views exist, because it touches all three buttons and contents. It also
        // issues the first data request.
        refreshTabs();

        // A single detector is attached to the root and to all three lists, so a double tap
        // anywhere on the page reaches DoubleTapListener. Each onTouch returns the detector's
        // result, which decides whether the event counts as consumed.
        if (isComposite) {
            gestureDetector = new GestureDetector(activity, new DoubleTapListener());

            rootView.setOnTouchListener (new View.OnTouchListener () {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });

            analysisListView.setOnTouchListener (new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });

            moneyListView.setOnTouchListener (new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });

            typeListView.setOnTouchListener (new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing pending uiHandler messages keeps a queued refresh, redraw or touch message from
        // touching views after they are torn down. In composite mode, the page is also removed
        // from the two observer types it handles.
        super.onDestroyView();
        functionHost.release();
        uiHandler.removeCallbacksAndMessages(null);

        if (isComposite) {
            SettingsStore.helper.removeObserver(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.helper.removeObserver(this, ObserverType.WINDOW_TOUCH);
        }
    }

    private class TrendAdapter extends BaseAdapter {
        /**
         * The progress maximum is recomputed on every setData. Each row's bar shows its own
         * percent against that maximum.
         */
        private FundData items;
        private int nameWidth;
        private int valueWidth;
        private float max;

        /**
         * Null data, or data with a null list, leaves max at 0. Every percent must parse as a
         * float, or Float.parseFloat throws and the data is never shown.
         */
        public void setData(FundData response) {
            items = response;
            max = 0;

            // The progress maximum is the running sum of all item percentages.
            if (items != null && items.list != null) {
                for (int i = 0, l = items.list.size(); i < l; i++) {
                    // getItem reads items.list, which was assigned just above, so the loop sees
                    // the new data.
                    max += Float.parseFloat (((FundItem)getItem(i)).percent);
                }
            }
        }

        public void setNameWidth(int width) {
            this.nameWidth = width;
        }

        public void setValueWidth(int width) {
            this.valueWidth = width;
        }

        @Override
        public int getCount() {
            // A null FundData or null list means zero rows, so getView is only called when
            // items.list is set.
            if (items == null || items.list == null) {
                return 0;
            }

            return items.list.size();
        }

        @Override
        public Object getItem(int item) {
            return items.list.get(item);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int sequence, View convertView, ViewGroup parent) {

            TrendHolder holder;

            if (convertView == null) {
                holder = new TrendHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_trend_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) DisplayUtil.dp2px(activity, defaultItemHeight);

                holder.name = convertView.findViewById(ViewIds.name);
                holder.name.getLayoutParams().width = valueWidth;

                holder.name.setTextColor(SkinUtility.getColor(ThemeColor.itemText));

                holder.name.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.weight = convertView.findViewById(ViewIds.weight);
                holder.weight.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.weight.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));


                holder.avg = convertView.findViewById(ViewIds.avg);
                holder.avg.getLayoutParams().width = valueWidth;
                holder.avg.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.avg.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.difference = convertView.findViewById(ViewIds.difference);
                holder.difference.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.difference.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.progress = convertView.findViewById(ViewIds.progress);
                holder.progress.getLayoutParams().width = valueWidth;
                // The bar is the row height minus 5dp above and below. At 3px per dp that gives 90
                // - 30 = 60px.
                holder.progress.getLayoutParams().height = (int) (DisplayUtil.dp2px(activity, defaultItemHeight) - (DisplayUtil.dp2px(activity, 5)) * 2);
                holder.progress.setMax((int)max);
                convertView.setTag(holder);

            } else {
                holder = (TrendHolder) convertView.getTag();
            }

            holder.name.setText("");
            holder.weight.setText("");
            holder.avg.setText("");
            holder.difference.setText("");
            holder.progress.setProgress(0);
            // max is reapplied on every bind, because recycled rows still hold the max from the
            // data they were created under.
            holder.progress.setMax((int)max);

            DisplayUtil.setAutoText(holder.name, items.list.get(sequence).name, valueWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            DisplayUtil.setAutoText(holder.weight, items.list.get(sequence).weight, nameWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            DisplayUtil.setAutoText(holder.avg, items.list.get(sequence).value, valueWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            // The difference text gets nameWidth minus one text size. With the example numbers,
            // 147 - 42 = 105px.
            DisplayUtil.setAutoText(holder.difference, items.list.get(sequence).percent, (int) (nameWidth - (DisplayUtil.dp2px(activity, defaultItemTextSize))), DisplayUtil.dp2px(activity, defaultItemTextSize));
            // The percent is truncated to an int for the bar. For example, "12.9" becomes 12,
            // against a max that is also truncated.
            holder.progress.setProgress((int) Float.parseFloat(items.list.get(sequence).percent));

            return convertView;
        }
    }

//    資金流向

    private class MoneyAdapter extends BaseAdapter {
        /**
         * Data, max and recycling follow the same rules as TrendAdapter. For example, percents
         * "20", "30" and "50" give a max of 100, and the middle row's bar shows 30.
         */
        private FundData items;
        private int nameWidth;
        private int valueWidth;
        private float max;

        public void setData(FundData response) {
            items = response;
            max = 0;

            if (items != null && items.list != null) {
                for (int i = 0, l = items.list.size(); i < l; i++) {
                    max += Float.parseFloat (((FundItem)getItem(i)).percent);
                }
            }
        }

        public void setNameWidth(int width) {
            this.nameWidth = width;
        }

        @Override
        public int getCount() {
            if (items == null || items.list == null) {
                return 0;
            }

            return items.list.size();
        }

        @Override
        public Object getItem(int item) {
            return items.list.get(item);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int sequence, View convertView, ViewGroup parent) {
            MoneyHolder holder;

            if (convertView == null) {
                holder = new MoneyHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_money_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) DisplayUtil.dp2px(activity, defaultItemHeight);

                holder.name = convertView.findViewById(ViewIds.name);

                holder.name.setTextColor(SkinUtility.getColor(ThemeColor.itemText));

                holder.name.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.money = convertView.findViewById(ViewIds.money);
                holder.money.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.money.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.weight = convertView.findViewById(ViewIds.weight);
                holder.weight.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.weight.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.progress = convertView.findViewById(ViewIds.progress);
                holder.progress.getLayoutParams().height = (int) (DisplayUtil.dp2px(activity, defaultItemHeight) - (DisplayUtil.dp2px(activity, 5)) * 2);
                holder.progress.setMax((int) max);
                convertView.setTag(holder);
            } else {
                holder = (MoneyHolder) convertView.getTag();
            }

            holder.name.setText("");
            holder.money.setText("");
            holder.weight.setText("");
            holder.progress.setProgress(0);
            holder.progress.setMax((int) max);

            DisplayUtil.setAutoText(holder.name, items.list.get(sequence).name, nameWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            DisplayUtil.setAutoText(holder.money, items.list.get(sequence).value, nameWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            DisplayUtil.setAutoText(holder.weight, items.list.get(sequence).weight, valueWidth, DisplayUtil.dp2px(activity, defaultItemTextSize));
            holder.progress.setProgress((int) Float.parseFloat(items.list.get(sequence).percent));

            return convertView;
        }
    }

//  類股資金流向
    private class TypeAdapter extends BaseAdapter {
        /**
         * Data, max and recycling follow the same rules as the other two adapters. Only the name,
         * the value and a progress bar are shown per row.
         */
        private FundData items;
        private int valueWidth;
        private int nameWidth;
        private float max;

        public void setData(FundData response) {
            items = response;
            max = 0;

            if (items != null && items.list != null) {
                for (int i = 0, l = items.list.size(); i < l; i++) {
                    max += Float.parseFloat (((FundItem)getItem(i)).percent);
                }
            }
        }

        public void setValueWidth(int width) {
            this.valueWidth = width;
        }

        public void setNameWidth(int width) {
            this.nameWidth = width;
        }

        @Override
        public int getCount() {
            if (items == null || items.list == null) {
                return 0;
            }

            return items.list.size();
        }

        @Override
        public Object getItem(int item) {
            return items.list.get(item);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int sequence, View convertView, ViewGroup parent) {
            AnalysisHolder holder;

            if (convertView == null) {
                holder = new AnalysisHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_type_analysis_v2, parent, false);
                convertView.getLayoutParams().height = (int) DisplayUtil.dp2px(activity, defaultItemHeight);

                holder.name = convertView.findViewById(ViewIds.name);
                holder.name.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.name.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.upDn = convertView.findViewById(ViewIds.upDn);
                holder.upDn.setTextColor(SkinUtility.getColor(ThemeColor.itemText));
                holder.upDn.setTextSize(0, DisplayUtil.dp2px(activity, defaultItemTextSize));

                holder.progress = convertView.findViewById(ViewIds.progress);
                holder.progress.getLayoutParams().width = valueWidth;
                holder.progress.getLayoutParams().height = (int) (DisplayUtil.dp2px(activity, defaultItemHeight) - (DisplayUtil.dp2px(activity, 5)) * 2);
                holder.progress.setMax((int) max);
                convertView.setTag(holder);

            } else {
                holder = (AnalysisHolder) convertView.getTag();
            }

            holder.name.setText("");
            holder.upDn.setText("");
            holder.progress.setProgress(0);
            holder.progress.setMax((int) max);

            // Name and value each get half of the screen width minus valueWidth. With the example
            // numbers, (1080 - 262) / 2 = 409px.
            DisplayUtil.setAutoText(holder.name, items.list.get(sequence).name, (int) ((DisplayUtil.getScreenWidth(activity) - valueWidth) / 2), DisplayUtil.dp2px(activity, defaultItemTextSize));
            DisplayUtil.setAutoText(holder.upDn, items.list.get(sequence).value, (int) ((DisplayUtil.getScreenWidth(activity) - valueWidth) / 2), DisplayUtil.dp2px(activity, defaultItemTextSize));
            holder.progress.setProgress((int) Float.parseFloat(items.list.get(sequence).percent));

            return convertView;
        }
    }

    /**
     * Stored as the row's tag and cast back in TrendAdapter.getView, so only rows inflated by that
     * adapter may be passed back to it.
     */
    private class TrendHolder {
        TextView name;
        TextView weight;
        TextView avg;
        TextView difference;
        ProgressBar progress;
    }

    /**
     * Row cache for MoneyAdapter, kept in the row's tag.
     */
    private class MoneyHolder {
        TextView name;
        TextView money;
        TextView weight;
        ProgressBar progress;

    }

    /**
     * Row cache for TypeAdapter, kept in the row's tag.
     */
    private class AnalysisHolder {
        TextView name;
        TextView upDn;
        ProgressBar progress;

    }

    /**
     * onDown returns true, so each onTouch reports ACTION_DOWN as consumed and the view keeps
     * receiving the gesture. The detector needs that to see a second tap.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With layoutMode 3, the parent fragment gets request code 100 plus the Area value
            // when Simple is set, and 101 with 0 otherwise. In other modes, the FRAME value is
            // broadcast as NOTIFICATION_WINDOW_CHANGE. A missing FRAME sends nothing, but the tap
            // is still consumed.
            if (CommonInfo.layoutMode == 3) {
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = configBundle.getString("FRAME");

                if (frame == null) {
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                SettingsStore.helper.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }
}
