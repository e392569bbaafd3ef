/*
 * Shows buy/sell ability data for one stock as three trend charts and a dated table, with three
 * top tabs that choose which set of figures is on screen. showLoading sends a query through
 * PublishTelegram, and dataCallback parses the reply twice: into a VolumeSeries shared by the
 * charts and into AbilityData for the list adapter. Every resize, visibility switch and tab
 * restyle then goes through messageHandler. onCreate must load the name arrays and saved indexes
 * before onCreateView builds views from them. Chart and list heights are measured once in a
 * global-layout callback, and the layout message uses them together with needsRebind, which the
 * adapter sets when it binds a row.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.prefs2.SettingsStore;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AbilityData;
import com.drateto.variable.object.AbilityRecord;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.VolumeSeries;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.IndexListener;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.TrendChartView;

/**
 * Implements StockObserver so that onObserved receives window-change and window-touch
 * notifications; onDestroyView unregisters both types, but only when isComposite is true.
 */
public class BuySellAbilityFragment extends BaseStockFragment implements StockObserver {
    private final boolean enabled = false;
    private final String screenName = "BuySellAbility";

    /**
     * Tab positions 0 to 2. Each one is also the id given to its tab button, so a click can
     * compare v.getId() with tabIndex. It also picks the TrendChartView slot and the adapter's
     * diagramType for that tab.
     */
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;

    private final int headerHeightDp = 30;
    private final int textSizeDp = 14;
    private final int smallTextSizeDp = 14;
    private final int iconHeightDp = 30;
    /**
     * A packed ARGB int, the form that setBackgroundColor takes, applied to the divide_line view
     * in onCreateView.
     */
    private final int dividerColor = -15262432;
    /**
     * Starts true. onActivityCreated sets it to false only for a composite screen with stockIndex
     * 3 and the "Medium" flag. In simple mode the layout message shows only the full-height chart,
     * with no list, data row or switch icon.
     */
    private boolean isSimpleMode = true;
    /**
     * The adapter's getView sets this to true whenever it binds a row, and dataCallback sets it to
     * false when new data arrives. In non-simple mode the layout message keeps re-posting itself
     * until it is true again.
     */
    private boolean needsRebind = false;

    private View rootView;
    private String idCode;
    /**
     * These four name arrays come from comma-split layoutProperties entries on a fresh start, or
     * from the saved-state bundle on restore.
     */
    private String[] topTabNames;
    private String[] topTabCodes;
    private String[] spinnerNames;
    private String[] bottomNames;
    /**
     * Tab label text size in pixels, 14 dp converted through DisplayUtil.dimenPx.
     */
    private int topTabTextSize;
    /**
     * Count of bottom titles, which is the number of title cells built in onCreateView; it also
     * divides the screen width to give itemWidth.
     */
    private int bottomTitleNum;
    /**
     * Pixel width of each title, data and list cell: the screen width divided by bottomTitleNum.
     * For example, a 1080 px screen with 5 titles gives 216 px.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * The selected tab (0, 1 or 2), persisted under PrefKeys.BUY_SELL_TAB_INDEX by selectTab.
     */
    private int tabIndex;
    private int spinnerIndex;
    /**
     * In non-simple mode, true means the half-height chart sits above the table and the switch
     * shows icon_list. False means the table is shown alone and the switch shows icon_diagram.
     */
    private boolean isListIcon;
    /**
     * These four heights stay 0 until the one-shot global-layout callback in onCreateView measures
     * the views and fills them in.
     */
    private int titleLayoutHeight;
    private int fullDiagramHeight;
    private int halfDiagramHeight;
    private int listHeight;
    private BuySellAbilityAdapter listAdapter;
    /**
     * The parsed chart series from the last successful reply, given to all three charts; the
     * layout message checks its three record lists before it shows a chart.
     */
    private VolumeSeries buySellData;
    /**
     * The table data from the last successful reply; it is pushed into listAdapter again on every
     * list refresh.
     */
    private AbilityData abilityData;
    /**
     * Stores AFTER_STATUS from the last WINDOW_CHANGE notification.
     */
    private int afterStatus;
    /**
     * One chart per tab, stacked in diagramLayout; updateBottomTitles makes only the current tab's
     * chart VISIBLE.
     */
    private TrendChartView[] diagramViews;
    private DratetoButton tabButtonA;
    private DratetoButton tabButtonB;
    private DratetoButton tabButtonC;
    private RelativeLayout diagramLayout;
    private LinearLayout titleLayout;
    private LinearLayout titleDataLayout;
    private ListView listView;
    private ImageView diagramListSwitch;
    private Spinner spinner;
    private TextView dateView;
    private TextView dataAView;
    private TextView dataBView;
    private TextView dataCView;
    private TextView dataDView;
    private GestureDetector gestureDetector;
    /**
     * showLoading sends a request only while this is true, and a successful reply sets it to true
     * again.
     */
    private boolean shouldLoadData = true;
    private final int constantOne = 1;
    /**
     * Used as the "what" of the layout message that dataCallback sends, the same code that
     * handleMessage treats as case 2.
     */
    private final int constantTwo = 2;
    private final int constantThree = 3;
    private final int constantFour = 4;
    // 1: tab styles, 2: diagram/list layout, 3: list refresh, 4: touch visibility
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that builds the fragment. It returns true when a case
        // has acted, and false when case 2 leaves early because data or the list binding is not
        // ready, or when "what" is unknown.
        @Override
        public boolean handleMessage(Message msg) {
            boolean handleMessageResult = false;
            switch (msg.what) {
                case 1:
                    // Runs first so that the title texts and chart visibility match the new tab
                    // before the buttons are restyled.
                    updateBottomTitles();
                    // The selected tab gets the pressed background and highlight text colour, and
                    // the other two are reset to the plain background and normal text colour.
                    if (tabIndex == indexZero) {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                    } else if (tabIndex == indexOne) {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                    } else {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorText));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonC.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
                    }
                    handleMessageResult = true;
                    break;
                case 2:
                    boolean isListIconIn;

                    // A message without obj is treated as list mode, the same as isListIcon's
                    // initial value.
                    if (msg.obj == null) {
                        isListIconIn = true;
                    } else {
                        isListIconIn = (boolean) msg.obj;
                    }

                    if (isSimpleMode) {
                        // The chart is shown only when all three record lists hold data. Otherwise
                        // the message does nothing and the views keep the INVISIBLE state set in
                        // onCreateView until a later reply posts the message again.
                        if (buySellData == null || buySellData.ratioRecords.size() == 0 || buySellData.sellRecords.size() == 0 || buySellData.buyRecords.size() == 0) {
                            break;
                        }
                        // The charts receive their series only in dataCallback, so a null here
                        // means no reply has reached them yet.
                        if (diagramViews[0].getData() == null) {
                            break;
                        }
                        // Simple mode gives the whole measured area (fullDiagramHeight) to the
                        // chart and collapses the list to height 0 as well as hiding it.
                        diagramLayout.getLayoutParams().height = fullDiagramHeight;
                        diagramLayout.requestLayout();
                        diagramLayout.postInvalidate();
                        listView.getLayoutParams().height = 0;
                        listView.requestLayout();
                        listView.postInvalidate();
                        diagramLayout.setVisibility(View.VISIBLE);
                        titleDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        diagramViews[indexZero].setSinglePanel(false);
                        diagramViews[indexOne].setSinglePanel(false);
                        diagramViews[indexTwo].setSinglePanel(false);
                        // Inside this branch isSimpleMode is true, so the switch icon ends up
                        // hidden.
                        if (isSimpleMode) {
                            diagramListSwitch.setVisibility(View.GONE);
                        } else {
                            diagramListSwitch.setVisibility(View.VISIBLE);
                        }
                        handleMessageResult = true;
                    } else {
                        if (isListIconIn) {
                            diagramListSwitch.setImageResource(DrawableRes.icon_list);
                        } else {
                            diagramListSwitch.setImageResource(DrawableRes.icon_diagram);
                        }
                        // When no row has been bound since the last reply, the data is pushed into
                        // the adapter again and the same message is re-posted 100 ms later. For
                        // example, a reply clears needsRebind, this retry loops, getView then
                        // binds a row and sets the flag, and the next pass applies the layout.
                        if (!needsRebind) {
                            listAdapter.setData2(abilityData);
                            listAdapter.notifyDataSetChanged();
                            Message changeMsg = Message.obtain();
                            changeMsg.obj = isListIconIn;
                            changeMsg.what = 2;
                            messageHandler.sendMessageDelayed(changeMsg, 100);
                            break;
                        }
                        if (isListIconIn) {
                            // Split mode needs chart data, just like simple mode. List-only mode
                            // below has no such check, so it can show a table even when the chart
                            // series is empty.
                            if (buySellData == null || buySellData.ratioRecords.size() == 0 || buySellData.sellRecords.size() == 0 || buySellData.buyRecords.size() == 0) {
                                break;
                            }

                            // The chart takes half of the measured area and the list takes the
                            // rest minus one data row. With rootView 1200 px, a 30 dp header of 90
                            // px and a 100 px title row, full is 1010, half is 505, and the list
                            // gets 1010 - 505 - 90 = 415 px.
                            diagramLayout.getLayoutParams().height = halfDiagramHeight;
                            diagramLayout.requestLayout();
                            diagramLayout.postInvalidate();
                            listView.getLayoutParams().height = listHeight;
                            listView.requestLayout();
                            listView.postInvalidate();
                            diagramLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            titleDataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            diagramViews[indexZero].setSinglePanel(false);
                            diagramViews[indexOne].setSinglePanel(false);
                            diagramViews[indexTwo].setSinglePanel(false);
                        } else {
                            // In list-only mode the chart is removed, the title row keeps its
                            // measured height, and the list wraps its content.
                            diagramLayout.setVisibility(View.GONE);
                            titleLayout.getLayoutParams().height = titleLayoutHeight;
                            titleLayout.requestLayout();
                            titleLayout.postInvalidate();
                            listView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            listView.requestLayout();
                            listView.postInvalidate();
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        handleMessageResult = true;
                    }

                    break;
                case 3:
                    // Setting diagramType makes getView read the avg, total or num columns for the
                    // current tab, and the data is pushed again before the list redraws.
                    listAdapter.setDiagramType(tabIndex);
                    listAdapter.setData2(abilityData);
                    listAdapter.notifyDataSetChanged();
                    handleMessageResult = true;
                    break;
                case 4:
                    // The visibility change applies only when the PAGE value differs from the
                    // frame size. A touch-down value hides the whole fragment view and any other
                    // value shows it again.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        Bundle bundle = msg.getData();
                        if (bundle.getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    handleMessageResult = true;
                    break;
            }
            return handleMessageResult;
        }
    });

    /**
     * Receives the replies to requests made through requestData; the layout work it starts is done
     * by posting to messageHandler rather than by changing views directly.
     */
    private Listener dataCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // A reply counts as successful only when both resultCode and errorCode are 0.
            // Otherwise the server's message is shown as a toast and the current data and views
            // stay as they are.
            if (response.resultCode == 0 && response.errorCode == 0) {
                buySellData = new VolumeSeries(response.rawData);
                // Labels come from the first non-empty configured range key, and stay null when
                // none of the keys is set.
                buySellData.labels = loadDiagramRangeKeys();
                // All three charts share one series object, and each reads it through its own data
                // type index, which matches its tab position.
                for (int i = 0; i < 3; i++) {
                    diagramViews[i].setData(buySellData);
                    diagramViews[i].setDataType(i);
                    diagramViews[i].setDataMode(true);
                    diagramViews[i].refreshLabels();
                }
                // Clearing this makes the next layout message wait until the list has bound rows
                // of the new data.
                needsRebind = false;
                abilityData = ParserTelegram.parseAbilityData(response.rawData);
                listAdapter.setData2(abilityData);
                listAdapter.notifyDataSetInvalidated();
                shouldLoadData = true;
                // The layout message carries the current chart/list mode, so a reply keeps
                // whatever mode the user last picked with the switch.
                Message msg = Message.obtain();
                msg.obj = isListIcon;
                msg.what = constantTwo;
                messageHandler.sendMessage(msg);

            } else {
                ToastUtil.showToast(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // A timeout text from layoutProperties is toasted; no retry is scheduled here.
            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Chooses the title set for the current tab and shows that tab's chart, then writes the titles
     * into the leading cells of titleLayout. The set chosen must have no more entries than the
     * cells built in onCreateView.
     */
    private void updateBottomTitles() {
        if (tabIndex == indexZero) {
            bottomNames = layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
            diagramViews[indexZero].setVisibility(View.VISIBLE);
            diagramViews[indexOne].setVisibility(View.GONE);
            diagramViews[indexTwo].setVisibility(View.GONE);
        } else if (tabIndex == indexOne) {
            bottomNames = layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_TOTAL_TITLE_NAMES").split(",");
            diagramViews[indexOne].setVisibility(View.VISIBLE);
            diagramViews[indexZero].setVisibility(View.GONE);
            diagramViews[indexTwo].setVisibility(View.GONE);
        } else {
            bottomNames = layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_NUM_TTITLE_NAMES").split(",");
            diagramViews[indexTwo].setVisibility(View.VISIBLE);
            diagramViews[indexOne].setVisibility(View.GONE);
            diagramViews[indexZero].setVisibility(View.GONE);
        }
        for (int i = 0, length = bottomNames.length; i < length; i++) {
            ((TextView) titleLayout.getChildAt(i).findViewById(ViewIds.text)).setText(bottomNames[i]);
        }
    }

    /**
     * Each key written here is read back by onCreate under the same string, so renaming a key on
     * only one side loses that value on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("titlteNames", topTabNames);
        outState.putStringArray("titleCodes", topTabCodes);
        outState.putStringArray("spinnerNames", spinnerNames);
        outState.putStringArray("bottomNames", bottomNames);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putInt("bottomTitleNum", bottomTitleNum);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("spinnerIndex", spinnerIndex);
        outState.putString("idCode", idCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Left empty; this fragment's data arrives through dataCallback instead.
     */
    @Override
    protected void onDataReceived(Record response) {

    }

    @Override
    public void showLoading() {
        // The query text is built from "2" by QueryBuilder inside requestData.
        if (shouldLoadData) {
            requestData("2");
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType o, Bundle args, Bundle data) {
        // WINDOW_CHANGE only records AFTER_STATUS. WINDOW_TOUCH passes its data bundle on as
        // message 4 so the visibility change runs on the handler's thread. Other types are
        // ignored.
        if (o == EnumSet.ObserverType.WINDOW_CHANGE) {
            afterStatus = args.getInt("AFTER_STATUS");

        } else if (o == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 4;
            msg.setData(data);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void showItem(STKItem o) {
        // A null code is stored as an empty string, so after any call idCode is never null.
        String code = o.code;
        if (code != null) {
            idCode = code;
        } else {
            idCode = "";
        }
    }

    /**
     * Returns the comma-split value of the first configured key that is not empty, so earlier keys
     * in the array take priority. For example, a value of "x,y" yields two labels. It returns null
     * when every key is missing or empty.
     */
    private String[] loadDiagramRangeKeys() {

        String[] keys = {
                "POW00" + "_" + "RTDiagram_Range",
                "01" + "ZZ" + "_" + "RTDiagram_Range",
                "_" + "ZZ" + "_" + "RTDiagram_Range",
                "01" + "_" + "RTDiagram_Range",
                "RTDiagram_Range",
        };

        for (String key : keys) {
            String val = AppConfigHelper.getConfig(getContext()).getProperty(key, "");
            if (!val.equals("")) {
                return val.split(",");
            }
        }

        return null;
    }

    /**
     * Builds the query text through the QueryBuilder singleton and sends it through the
     * PublishTelegram singleton with dataCallback as the reply listener; the value the send
     * returns is handed to handleResultCode.
     */
    private void requestData(String push) {

        QueryBuilder builder = QueryBuilder.getInstance();

        PublishTelegram transmit = PublishTelegram.getInstance();
        handleResultCode(transmit.sendRdxGetQuery(builder.textOf(push), dataCallback));
    }

    /**
     * Every tab gets the same placeholder row: the count label in the date cell and a dash in each
     * of the four data cells, each fitted to itemWidth at 14 dp.
     */
    private void resetBottomValues() {
        if (tabIndex == indexZero) {
            DisplayUtil.setFittedText(dateView, layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataAView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataBView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataCView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataDView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
        } else if (tabIndex == indexOne) {
            DisplayUtil.setFittedText(dateView, layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataAView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataBView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataCView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataDView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
        } else {
            DisplayUtil.setFittedText(dateView, layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataAView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataBView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataCView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
            DisplayUtil.setFittedText(dataDView, "-", itemWidth, DisplayUtil.dimenPx(activity, 14));
        }
    }

    /**
     * Runs after onCreateView, so the title visibility set there used isSimpleMode's default
     * value. The layout message reads whatever value this method leaves.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a composite screen with stockIndex 3 reports to its parent fragment. "Medium" sends
        // request code 1 and switches to split/list mode. "Simple" sends 111 with the Area value
        // as result code and keeps simple mode.
        if (isComposite) {
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Medium")) {
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, intent);
                    isSimpleMode = false;
                } else if (configBundle.getBoolean("Simple")) {
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(111, configBundle.getInt("Area"), intent);
                    isSimpleMode = true;
                }
            }
        }
    }

    /**
     * Loads both property sets, then takes the tab names, sizes and indexes either from config and
     * preferences on a fresh start or from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        Bundle restore = savedInstances;
        if (restore == null) {
            SettingsStore pref = new SettingsStore(activity);
            // initDefault is called before any preference is read or written, here and at every
            // other SettingsStore use in this class.
            pref.initDefault();
            topTabNames = layoutProperties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_NEMES").split(",");
            topTabCodes = layoutProperties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_CODES").split(",");
            spinnerNames = layoutProperties.getProperty("BUY_SELL_ABILITY_SPINNER_ITEM_NAMES").split(",");
            // The average-title set is loaded at first, whatever tab is restored, and it fixes how
            // many title cells onCreateView builds.
            bottomNames = layoutProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
            topTabTextSize = (int) DisplayUtil.dimenPx(activity, 14);
            tabIndex = pref.getInt(PrefKeys.BUY_SELL_TAB_INDEX, 0);
            isListIcon = true;
            bottomTitleNum = bottomNames.length;
            // For example, a 1080 px screen with 5 bottom titles gives 216 px per cell.
            itemWidth = (int) (DisplayUtil.screenWidth(activity) / bottomTitleNum);
            itemHeight = (int) DisplayUtil.dimenPx(activity, 30);
            spinnerIndex = pref.getInt(PrefKeys.BUY_SELL_SPINNER_INDEX, 0);
            idCode = "";

        } else {
            topTabNames = restore.getStringArray("titlteNames");
            topTabCodes = restore.getStringArray("titleCodes");
            spinnerNames = restore.getStringArray("spinnerNames");
            bottomNames = restore.getStringArray("bottomNames");
            topTabTextSize = restore.getInt("topTabTextSize");
            tabIndex = restore.getInt("tabIndex");
            isListIcon = restore.getBoolean("isListIcon");
            bottomTitleNum = restore.getInt("bottomTitleNum");
            itemWidth = restore.getInt("itemWidth");
            itemHeight = restore.getInt("itemHeight");
            spinnerIndex = restore.getInt("spinnerIndex");
            idCode = restore.getString("idCode");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.fragment_buy_sell_ability, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorBackground));

        // The tab strip is fixed at 30 dp, the same height that the global-layout callback
        // subtracts when it works out fullDiagramHeight.
        rootView.findViewById(ViewIds.tab_layout).getLayoutParams().height = (int)
                DisplayUtil.dimenPx(activity, 30);
        rootView.findViewById(ViewIds.tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorBackground));
        spinner = (Spinner) rootView.findViewById(ViewIds.spinner);
        // The spinner width is 14 dp times the first name's length plus 2. A 4-character name at
        // 42 px per 14 dp gives 42 × 6 = 252 px.
        spinner.getLayoutParams().width = (int) (DisplayUtil.dimenPx(activity, 14) * (spinnerNames[0].length() + 2));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A new choice is kept in spinnerIndex and written to preferences, so onCreate can restore
        // it on the next fresh start.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerIndex = position;
                SettingsStore pref = new SettingsStore(activity);
                pref.initDefault();
                pref.putInt(PrefKeys.BUY_SELL_SPINNER_INDEX, position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner.setSelection(spinnerIndex);

        tabButtonA = (DratetoButton) rootView.findViewById(ViewIds.tab_a);
        // The button's layout id is replaced with its tab index, which lets the click handler
        // compare v.getId() with tabIndex. After this, the button can no longer be found by its
        // tab_a id.
        tabButtonA.setId(indexZero);
        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Each tab label is fitted into a quarter of the screen width.
        DisplayUtil.setFittedColoredText(tabButtonA, topTabNames[0], (int) (DisplayUtil.screenWidth(activity) / 4f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.colorText));
        tabButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so no preference write or
                // refresh happens.
                if (tabIndex != v.getId()) {
                    selectTab((indexZero));
                }
            }
        });
        tabButtonB = (DratetoButton) rootView.findViewById(ViewIds.tab_b);
        tabButtonB.setId(indexOne);
        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setFittedColoredText(tabButtonB, topTabNames[indexOne], (int) (DisplayUtil.screenWidth(activity) / 4f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.colorText));
        tabButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTab(indexOne);
                }
            }
        });
        tabButtonC = (DratetoButton) rootView.findViewById(ViewIds.tab_c);
        tabButtonC.setId(indexTwo);
        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setFittedColoredText(tabButtonC, topTabNames[indexTwo], (int) (DisplayUtil.screenWidth(activity) / 4f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.colorText));
        tabButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTab(indexTwo);
                }
            }
        });

        diagramListSwitch = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        diagramListSwitch.getLayoutParams().width = (int) DisplayUtil.dimenPx(activity, 30);
        diagramListSwitch.getLayoutParams().height = (int) DisplayUtil.dimenPx(activity, 30);
        // Flips the mode, updates the icon, then posts the layout message with the new mode.
        // indexTwo equals 2, so this is the same case 2 that dataCallback triggers.
        diagramListSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isListIcon = !isListIcon;

                // The click already arrives on the UI thread, so runOnUiThread runs this icon
                // change at once, before the message is sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isListIcon) {
                            diagramListSwitch.setImageResource(DrawableRes.icon_list);
                        } else {
                            diagramListSwitch.setImageResource(DrawableRes.icon_diagram);
                        }
                    }
                });
                Message msg = Message.obtain();
                msg.obj = isListIcon;
                msg.what = indexTwo;
                messageHandler.sendMessage(msg);
            }
        });
        diagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.diagram);
        diagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorPanel));
        // The chart area stays INVISIBLE, so it still takes part in layout, until a layout message
        // with data makes it VISIBLE.
        diagramLayout.setVisibility(View.INVISIBLE);
        // The three charts are added in tab order, so diagramViews[i] always matches tab i;
        // updateBottomTitles hides all of them but one.
        diagramViews = new TrendChartView[3];
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        for (int i = 0; i < 3; i++) {
            // The chart's index-selection callback is left empty, so picking a point changes
            // nothing in this fragment.
            diagramViews[i] = new TrendChartView(getContext(), new IndexListener() {
                @Override
                public void onIndexSelected(int index) {

                }
            });
            diagramViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // gestureDetector is created only when isComposite is true, so outside a
                    // composite screen the touch is left to the chart itself.
                    return gestureDetector != null && gestureDetector.onTouchEvent(motionEvent);
                }
            });
            diagramLayout.addView(diagramViews[i], param);
        }
        titleLayout = (LinearLayout) rootView.findViewById(ViewIds.title_layout);
        titleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorBackground));
        titleLayout.setVisibility(View.INVISIBLE);
        TextView icon;
        // A single params object is shared by all title cells: itemWidth wide, centred, with 5 dp
        // top and bottom margins.
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topParam.gravity = Gravity.CENTER;
        int paramMargin = (int) DisplayUtil.dimenPx(activity, 5);
        topParam.setMargins(0, paramMargin, 0, paramMargin);
        bottomTitleNum = bottomNames.length;

        // Cell 0 and any cell past 3 are plain text. Cells 1 to 3 get a coloured marker in series
        // colours A, B and C, which match the colours of data cells A to C. Cells 2 and 3 also pad
        // their right side and narrow their text.
        for (int i = 0; i < bottomTitleNum; i++) {
            TextView text;
            final View holderLayout;
            if (i == 1) {
                holderLayout = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                holderLayout.getLayoutParams().width = itemWidth;
                icon = (TextView) holderLayout.findViewById(ViewIds.icon);
                icon.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesA));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dimenPx(activity,14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(ResourceIds.Circle));
                text = (TextView) holderLayout.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.setFittedColoredText(text, bottomNames[i], itemWidth, DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.colorText));
                titleLayout.addView(holderLayout, topParam);
            } else if (i == 2) {
                holderLayout = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                holderLayout.getLayoutParams().width = itemWidth;
                holderLayout.setPadding(0, 0, paramMargin, 0);
                icon = (TextView) holderLayout.findViewById(ViewIds.icon);
                icon.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesB));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dimenPx(activity,14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(ResourceIds.Square));
                text = (TextView) holderLayout.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                // The text width leaves room for the marker and the padding. For example, 216 px
                // minus 42 px (14 dp) minus 15 px (5 dp) gives 159 px.
                DisplayUtil.setFittedColoredText(text, bottomNames[i], (int) (itemWidth - DisplayUtil.dimenPx(activity, 14) - DisplayUtil.dimenPx(activity, 5)), DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.colorText));
                titleLayout.addView(holderLayout, topParam);
            } else if (i==3){
                holderLayout = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                holderLayout.getLayoutParams().width = itemWidth;
                holderLayout.setPadding(0, 0, paramMargin, 0);
                icon = (TextView) holderLayout.findViewById(ViewIds.icon);
                icon.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesC));
                // The star marker uses 10 dp where the other markers use 14 dp.
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dimenPx(activity,10));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(ResourceIds.Star));
                text = (TextView) holderLayout.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.setFittedColoredText(text, bottomNames[i], (int) (itemWidth - DisplayUtil.dimenPx(activity, 14) - DisplayUtil.dimenPx(activity, 5)), DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.colorText));
                titleLayout.addView(holderLayout, topParam);
            } else {
                holderLayout = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                holderLayout.getLayoutParams().width = itemWidth;
                icon = (TextView) holderLayout.findViewById(ViewIds.icon);
                icon.setVisibility(View.GONE);
                text = (TextView) holderLayout.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.setFittedColoredText(text, bottomNames[i], itemWidth, DisplayUtil.dimenPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.colorText));
                titleLayout.addView(holderLayout, topParam);
            }
        }
        // In simple mode the title row is removed here and case 2 never shows it again. Otherwise
        // it is shown now, and case 2 sizes it later.
        if (isSimpleMode) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }


        // A fixed-height summary row of five itemWidth cells, sized like the list rows: the date
        // is centred and the numbers are right-aligned in their series colours.
        titleDataLayout = (LinearLayout) rootView.findViewById(ViewIds.title_layout_data);
        titleDataLayout.getLayoutParams().height = itemHeight;
        titleDataLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorPanel));
        dateView = (TextView) rootView.findViewById(ViewIds.date);
        dateView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorDate));
        dateView.getLayoutParams().height = itemHeight;
        dateView.getLayoutParams().width = itemWidth;
        dateView.setGravity(Gravity.CENTER);
        dataAView = (TextView) rootView.findViewById(ViewIds.data_a);
        dataAView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesA));
        dataAView.getLayoutParams().height = itemHeight;
        dataAView.getLayoutParams().width = itemWidth;
        dataAView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dataBView = (TextView) rootView.findViewById(ViewIds.data_b);
        dataBView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesB));
        dataBView.getLayoutParams().height = itemHeight;
        dataBView.getLayoutParams().width = itemWidth;
        dataBView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dataCView = (TextView) rootView.findViewById(ViewIds.data_c);
        dataCView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesC));
        dataCView.getLayoutParams().height = itemHeight;
        dataCView.getLayoutParams().width = itemWidth;
        dataCView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dataDView = (TextView) rootView.findViewById(ViewIds.data_d);
        dataDView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
        dataDView.getLayoutParams().height = itemHeight;
        dataDView.getLayoutParams().width = itemWidth;
        dataDView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Fills the summary row with placeholders now that all five views have been found.
        resetBottomValues();

        rootView.findViewById(ViewIds.divide_line).setBackgroundColor(dividerColor);

        // The list starts INVISIBLE with a null data set, so getCount returns 0 until dataCallback
        // supplies AbilityData.
        listView = (ListView) rootView.findViewById(ViewIds.listview_down);
        listView.setVisibility(View.INVISIBLE);
        listAdapter = new BuySellAbilityAdapter();
        listAdapter.setData2(null);
        listAdapter.setItemSize(itemWidth, itemHeight);
        listView.setAdapter(listAdapter);

        // Runs once after the first layout pass, when real view sizes are known, and then posts
        // the layout message that uses them.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so a later relayout does not recompute the
                // heights or post another layout message.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleLayoutHeight = titleLayout.getHeight();
                // fullDiagramHeight is the root height minus the 30 dp tab strip and the measured
                // title row. halfDiagramHeight is half of that, and listHeight takes the rest
                // minus one data row.
                fullDiagramHeight = (int) (rootView.getHeight() - DisplayUtil.dimenPx(activity, 30) -
                        titleLayoutHeight);
                halfDiagramHeight = fullDiagramHeight / 2;
                listHeight = fullDiagramHeight - halfDiagramHeight - itemHeight;
                Message msg = Message.obtain();
                msg.obj = isListIcon;
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }
        });

        // Applies the restored tab: the title and chart visibility, the button styles and the
        // adapter column choice are queued as messages 1 and 3 and run after this method returns.
        selectTab(tabIndex);

        // Double-tap detection is set up only inside composite screens, on both the root view and
        // the list; the charts reach the same detector through their own touch listeners.
        if (isComposite) {
            this.gestureDetector = new GestureDetector(activity, new DoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.release();
        // Drops any queued messages, including the 100 ms layout retry, so none of them runs
        // against views that have been destroyed.
        messageHandler.removeCallbacksAndMessages(null);

        if (isComposite) {
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Stores and persists the tab, then queues message 1 (titles, chart visibility and button
     * styles) before message 3 (adapter columns and list redraw), so the header changes before the
     * rows do.
     */
    private void selectTab(int tab_index) {
        tabIndex = tab_index;
        SettingsStore pref = new SettingsStore(activity);
        pref.initDefault();
        pref.putInt(PrefKeys.BUY_SELL_TAB_INDEX, tab_index);
        messageHandler.sendEmptyMessage(1);
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Caches the five cell views of a list row, so that a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView dateView;
        TextView dataAView;
        TextView dataBView;
        TextView dataCView;
        TextView dataDView;
    }


    /**
     * Holds its own reference to the AbilityData and the cell size. diagramType picks which of the
     * three column groups each row displays.
     */
    private class BuySellAbilityAdapter extends BaseAdapter {
        private final String defaultKeyA = "A0";
        private final String defaultKeyB = "B0";
        private String currentKey = defaultKeyA;
        private AbilityData abilityData;
        /**
         * Set through setItemSize and used only for the cell layout params; text fitting uses the
         * fragment's itemWidth, which holds the same value once onCreateView has run.
         */
        private int itemWidth;
        private int itemHeight;
        private int diagramType;

        public void setData2(AbilityData allData) {
            abilityData = allData;
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        public void setDiagramType(int diagType) {
            diagramType = diagType;
        }

        @Override
        public int getCount() {
            // A null data set or a null record list counts as empty, so the list shows no rows
            // before the first reply.
            if (abilityData != null && abilityData.records != null) {
                return abilityData.records.size();
            } else {
                return 0;
            }
        }

        /**
         * ListView calls this only for positions below getCount, so the data and its records are
         * present whenever it is called.
         */
        @Override
        public Object getItem(int position) {
            return abilityData.records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // A new row inflates the layout and sizes and colours its cells once. A recycled row
            // reuses the holder stored in its tag and only its texts are replaced.
            if (currentView == null) {
                holder = new ViewHolder();
                view = BuySellAbilityFragment.this.activity.getLayoutInflater().inflate(LayoutRes.item_legal_person_left_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.colorPanel));
                holder.dateView = (TextView) view.findViewById(ViewIds.date);
                holder.dateView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
                holder.dateView.getLayoutParams().height = itemHeight;
                holder.dateView.getLayoutParams().width = itemWidth;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.dataAView = (TextView) view.findViewById(ViewIds.data_a);
                holder.dataAView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesA));
                holder.dataAView.getLayoutParams().height = itemHeight;
                holder.dataAView.getLayoutParams().width = itemWidth;
                holder.dataAView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataBView = (TextView) view.findViewById(ViewIds.data_b);
                holder.dataBView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesB));
                holder.dataBView.getLayoutParams().height = itemHeight;
                holder.dataBView.getLayoutParams().width = itemWidth;
                holder.dataBView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataCView = (TextView) view.findViewById(ViewIds.data_c);
                holder.dataCView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorSeriesC));
                holder.dataCView.getLayoutParams().height = itemHeight;
                holder.dataCView.getLayoutParams().width = itemWidth;
                holder.dataCView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.dataDView = (TextView) view.findViewById(ViewIds.data_d);
                holder.dataDView.setTextColor(SkinUtility.getSkinColor(ThemeColor.colorTextHighlight));
                holder.dataDView.getLayoutParams().height = itemHeight;
                holder.dataDView.getLayoutParams().width = itemWidth;
                holder.dataDView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                view = currentView;
                holder = (ViewHolder) currentView.getTag();
            }
            // Each cell is first reset to a placeholder, then overwritten by the fitted text of
            // the current record.
            holder.dateView.setText("++");
            holder.dataAView.setText("++");
            holder.dataBView.setText("++");
            holder.dataCView.setText("++");
            holder.dataDView.setText("++");
            // Tab 0 fills the cells from the average columns, tab 1 from the totals and tab 2 from
            // the counts. Each tab then ranks its own three values into the last cell.
            if (diagramType == indexZero) {
                DisplayUtil.setFittedText(holder.dateView, ((AbilityRecord) getItem(position)).date, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataAView, ((AbilityRecord) getItem(position)).avgCircle, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataBView, ((AbilityRecord) getItem(position)).avgSquare, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataCView, ((AbilityRecord) getItem(position)).avgStar, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));

                String dataD = "";
                // For example, avgCircle 3.2, avgSquare 1.5 and avgStar 2.0 satisfy num1 > num3 >
                // num2, so the last cell shows Circle > Star > Square.
                float num1 = Float.parseFloat(((AbilityRecord) getItem(position)).avgCircle);
                float num2 = Float.parseFloat(((AbilityRecord) getItem(position)).avgSquare);
                float num3 = Float.parseFloat(((AbilityRecord) getItem(position)).avgStar);

                // 依三個數值大小排列符號，數值相同時留空。

                if (num1 > num2 && num2 > num3) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) ;
                } else if (num2 > num1 && num1 > num3) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) ;
                } else if (num1 > num3 && num3 > num2) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square);
                } else if (num3 > num1 && num1 > num2) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square);
                } else if (num2 > num3 && num3 > num1) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle);
                } else if (num3 > num2 && num2 > num1) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle);
                }

                DisplayUtil.setFittedText(holder.dataDView, dataD, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
            } else if (diagramType == indexOne) {
                DisplayUtil.setFittedText(holder.dateView, ((AbilityRecord) getItem(position)).date, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataAView, ((AbilityRecord) getItem(position)).totalCircle, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataBView, ((AbilityRecord) getItem(position)).totalSquare, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataCView, ((AbilityRecord) getItem(position)).totalStar, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));

                String dataD = "";
                // For example, totals of 10, 40 and 25 give num2 > num3 > num1, so the cell reads
                // Square > Star > Circle.
                float num1 = Float.parseFloat(((AbilityRecord) getItem(position)).totalCircle);
                float num2 = Float.parseFloat(((AbilityRecord) getItem(position)).totalSquare);
                float num3 = Float.parseFloat(((AbilityRecord) getItem(position)).totalStar);

                // 依三個數值大小排列符號，數值相同時留空。

                if (num1 > num2 && num2 > num3) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) ;
                } else if (num2 > num1 && num1 > num3) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) ;
                } else if (num1 > num3 && num3 > num2) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square);
                } else if (num3 > num1 && num1 > num2) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square);
                } else if (num2 > num3 && num3 > num1) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle);
                } else if (num3 > num2 && num2 > num1) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle);
                }

                DisplayUtil.setFittedText(holder.dataDView, dataD, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
            } else {
                DisplayUtil.setFittedText(holder.dateView, ((AbilityRecord) getItem(position)).date, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataAView, ((AbilityRecord) getItem(position)).numCircle, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataBView, ((AbilityRecord) getItem(position)).numSquare, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
                DisplayUtil.setFittedText(holder.dataCView, ((AbilityRecord) getItem(position)).numStar, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));

                String dataD = "";
                // For example, counts of 5, 5 and 9 contain a tie, so none of the six strict
                // orderings matches and dataD stays empty.
                float num1 = Float.parseFloat(((AbilityRecord) getItem(position)).numCircle);
                float num2 = Float.parseFloat(((AbilityRecord) getItem(position)).numSquare);
                float num3 = Float.parseFloat(((AbilityRecord) getItem(position)).numStar);

                // 依三個數值大小排列符號，數值相同時留空。

                if (num1 > num2 && num2 > num3) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) ;
                } else if (num2 > num1 && num1 > num3) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) ;
                } else if (num1 > num3 && num3 > num2) {
                    dataD = getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square);
                } else if (num3 > num1 && num1 > num2) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle) + ">" + getString(ResourceIds.Square);
                } else if (num2 > num3 && num3 > num1) {
                    dataD = getString(ResourceIds.Square) + ">" + getString(ResourceIds.Star) + ">" + getString(ResourceIds.Circle);
                } else if (num3 > num2 && num2 > num1) {
                    dataD = getString(ResourceIds.Star) + ">" + getString(ResourceIds.Square) + ">" + getString(ResourceIds.Circle);
                }

                DisplayUtil.setFittedText(holder.dataDView, dataD, BuySellAbilityFragment.this.itemWidth, DisplayUtil.dimenPx(activity, 14));
            }


            // Tells the layout message that at least one row has been bound since the last reply,
            // which ends its 100 ms retry loop.
            needsRebind = true;
            return view;
        }
    }

    /**
     * Handles double taps on the root, the list and the charts in composite screens. It returns
     * true in every case, so the gesture is always consumed.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // On stockIndex 3 the parent fragment is told directly: request 100 with the Area
            // value in simple mode, otherwise 101. Elsewhere the fragment's FRAME value is
            // broadcast as a window-change notification, and nothing is sent when FRAME is
            // missing.
            if (CommonInfo.stockIndex == 3) {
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
                app.events.SettingsStore.notifier.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }
    }
}
