/*
 * Shows one stock's cash-flow summary either as a chart tab, with a trend chart and a per-quarter
 * list from FourSeasonAdapter, or as a table tab, where CashFlowTableAdapter shows three quarter
 * columns the user picks. Data comes back through listCallback (sendCashFlowRequest) or
 * cashFlowCallback (onStockChanged, used when CommonInfo.isAlternateMode() is true). Both
 * callbacks cache the parsed NativeProfitLoss in unitData or totalData, depending on subjectMode,
 * and post a what=0 message to messageHandler, which does the rendering. The tab, dropdown,
 * season, column and chart-toggle choices are stored in preferences and read back in onCreate.
 * onCreateView must run before any click, callback or handler message, because all of them use the
 * views it builds.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.OnIntArrayListener;
import app.financial.adapter.FourSeasonAdapter;
import app.chart.QuarterlyProfitChart;
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

/**
 * 現金流量彙總表
 */
public class NativeCashFlowFragment extends NativeStockPage
{
	private static boolean debugEnabled = false;
	/**
	 * TAG is also the prefix of most preference keys written here, so renaming it would make
	 * earlier saved settings unreachable.
	 */
	private static String TAG = "NativeCashFlowList";

	private ListView listView;
	private TextView dropdownText;
	/**
	 * Unselected header-cell text and background colors; popup click handlers replace them with a
	 * highlight, and the dismiss listeners restore these.
	 */
	private final int colorGrayText = 0xFFA3AEB2;
	private final int colorWhiteText = 0xFFE1E1E1;
	private final int colorDarkBg = 0xFF182125;
	private final int colorDimText = 0xFF777E81;

	/**
	 * Holds the most recently opened detail popup so a dismiss listener can be attached to it.
	 */
	private PopupWindow detailDialog;
	private DratetoButton incomeChartButton;
	private DratetoButton yearTableButton;

	private RelativeLayout iconBackground;
	private ImageView switchIcon;

	private FourSeasonAdapter chartAdapter;
	private CashFlowTableAdapter tableAdapter;

	/**
	 * Value that showLoading restores. subjectMode 0 reads and writes the unitData cache, 1 the
	 * totalData cache and adds a percent sign in the table.
	 */
	private int defaultSubjectMode = 0;
	/**
	 * Kept in the range 0..4 through getPrefIntCapped. Unlike the other keys here, its preference
	 * key carries no TAG prefix.
	 */
	protected int seasonIndex = 0;
	private LinearLayout seasonTitleBar;
	private LinearLayout listContainer;
	private RelativeLayout seasonTitleArea;
	private TextView seasonTitleText;
	private View seasonArrow;
    private String[] seasonOptions;
	private ListPopupWindow seasonPopup;
	private LinearLayout seasonContentLayout;
	private TextView contentTitle1;
	private TextView contentTitle2;
	private TextView contentTitle3;
	private TextView contentTitle4;
    private LinearLayout quarterItemLayout;
    private LinearLayout contentLayout;

	private View rootView;
	private LinearLayout trendLayout;
	private QuarterlyProfitChart trendChart;
	private String stockCode;
	private View arrowIcon;
	private TextView itemSubjectText;
	private TextView itemQ1Text;
	private TextView itemQ2Text;
	private LinearLayout itemQListLayout;
	private TextView itemQListText;
	/**
	 * Parsed responses cached per subjectMode. showItem clears both so the next render refetches,
	 * and a null in both makes the handler show the no-data text.
	 */
	private NativeProfitLoss unitData;
	private NativeProfitLoss totalData;
	private String[] subjectNames;
	private String[] cashFlowItemNames;

	private int subjectMode;
	private int maxSubjectMode = 1;

	private int cellWidth = 0;
	/**
	 * When true, the what=0 and what=1 handler cases hide trendLayout, and the toggle icon shows
	 * the list glyph.
	 */
	private boolean showChart = false;
	private boolean defaultShowChart = false;
	/**
	 * true means the chart tab (incomeChartButton) is active, false the table tab
	 * (yearTableButton). It is persisted under TAG + "upTabIndex".
	 */
	private boolean upTab = true;
	private boolean defaultUpTab = true;
	private String[] functionNames;
	/**
	 * Together with upTab, picks which of the four NativeProfitLoss lists is shown: 0 selects the
	 * *_unit_q lists and 1 the *_total lists; onCreate caps it at maxFunctionIndex.
	 */
	private int functionIndex;
	private ListPopupWindow dropdownPopup;
	private Drawable openDrawable;
	private Drawable closeDrawable;
	private int defaultFunctionIndex = 0;
	private int maxFunctionIndex = 1;
	private int selectedPage = 0;
	/**
	 * -1 means no selection. The same value drives the chart's selected line or bar,
	 * chartAdapter's highlight and the highlighted table row.
	 */
	private int selectedLine = -1;
	/**
	 * Same colors, in the same order, as the four legend labels built in onCreateView; chart-tab
	 * table titles are colored by row position from this array.
	 */
	private int[] segmentColors = {0xFF0080CB, 0xFFE64D3E, 0xFFFFAF00, 0xFF7A50A4};

	/**
	 * Item positions shown in the three table header cells and columns; persisted under TAG keys
	 * and pulled back into range by clampIndexes before use.
	 */
	private int index1 = 0;
	private int index2 = 1;
	private int index3 = 2;

	/**
	 * Shared by the three header-cell popups: once any of them closes, the arrow icon and all
	 * three cells go back to their unselected look.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
			itemQ1Text.setBackgroundColor(colorDarkBg);
			itemQ2Text.setBackgroundColor(colorDarkBg);
			itemQListLayout.setBackgroundColor(colorDarkBg);
			itemQListText.setBackgroundColor(colorDarkBg);
			itemQ1Text.setTextColor(colorGrayText);
			itemQ2Text.setTextColor(colorGrayText);
			itemQListText.setTextColor(colorGrayText);
		}
	};

	/**
	 * Receives the three item indices chosen in the header popup. It saves them, resets header
	 * styling, then redraws from the cache matching subjectMode, or, with no cache, reloads
	 * through the alternate-mode path or sendCashFlowRequest.
	 */
	OnIntArrayListener indexesCallback = new OnIntArrayListener()
	{
		@Override
		public void onArrayReady( int[] indexes )
		{
			// The array is read at positions 0..2 and must have at least three entries.
			index1 = indexes[0];
			index2 = indexes[1];
			index3 = indexes[2];
			setPrefInt(TAG + "item1Index", index1);
			setPrefInt(TAG + "item2Index", index2);
			setPrefInt(TAG + "item3Index", index3);
			arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
			itemQ1Text.setBackgroundColor(colorDarkBg);
			itemQ2Text.setBackgroundColor(colorDarkBg);
			itemQListLayout.setBackgroundColor(colorDarkBg);
			itemQListText.setBackgroundColor(colorDarkBg);
			itemQ1Text.setTextColor(colorGrayText);
			itemQ2Text.setTextColor(colorGrayText);
			itemQListText.setTextColor(colorGrayText);
			Message msg = messageHandler.obtainMessage();
			if (subjectMode == 0 && unitData != null) {
				msg.obj  = unitData;
				msg.what = 0;
				messageHandler.sendMessage(msg);
			} else if (subjectMode == 1 && totalData != null){
				msg.obj  = totalData;
				msg.what = 0;
				messageHandler.sendMessage(msg);
			} else if (CommonInfo.isAlternateMode()) {
                onStockChanged();
			} else {
				sendCashFlowRequest();
			}
		}
	};

	/**
	 * Defaults for index1..index3, used both when reading preferences and when clampIndexes resets
	 * an out-of-range index.
	 */
	private int indexZero = 0;
	private int indexOne = 1;
	private int indexTwo = 2;

	/**
	 * Returns false on an empty list so the caller skips reading header quarters. Otherwise each
	 * index at or past the size is reset to its default, capped at size-1, and saved. Example:
	 * size 2, index1=5, index3=2 gives index1=min(0,1)=0 and index3=min(2,1)=1, and index2=1
	 * stays.
	 */
	private boolean clampIndexes(ArrayList<NativeProfitLossItem> itemData) {
		if (itemData.size() == 0) {
			return false;
		}
		if (itemData.size() <= index1) {
			index1 = Math.min(indexZero, itemData.size() - 1);
			setPrefInt(TAG + "item1Index", index1);
		}
		if (itemData.size() <= index2) {
			index2 = Math.min(indexOne, itemData.size() - 1);
			setPrefInt(TAG + "item2Index", index2);
		}
		if (itemData.size() <= index3) {
			index3 = Math.min(indexTwo, itemData.size() - 1);
			setPrefInt(TAG + "item3Index", index3);
		}
		return true;
	}

	/**
	 * Normal data path: the query string built by concatPair goes out through sendStockQuery, and
	 * the reply arrives in listCallback. The immediate return code is passed to the inherited
	 * handleResultCode.
	 */
	private void sendCashFlowRequest() {
		QueryBuilder queryBuilder = QueryBuilder.getInstance();
		String raw = "SpNewCashFlow";
		String base = queryBuilder.concatPair(raw, stockCode);
		int queryResult = PublishTelegram.getInstance().sendStockQuery("S", base, listCallback);
		handleResultCode(queryResult);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	//saves the stock code to the bundle
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads, so a recreated fragment keeps the current stock.
		outState.putString("stkID", this.stockCode);
	}

	/**
	 * Selects one of four series by tab and function and returns a shallow ArrayList clone: the
	 * adapter gets its own list, but the NativeProfitLossItem objects are still shared with the
	 * cache.
	 */
	public ArrayList<NativeProfitLossItem> getChartItems(NativeProfitLoss data)
	{
		if (upTab && functionIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
		} else if (upTab && functionIndex == 1) {
			return (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
		} else if (!upTab && functionIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
		} else {
			return (ArrayList<NativeProfitLossItem>) data.list_total.clone();
		}
	}

	//Resets view state to default
	@Override
	public void showLoading()
	{
		// Resets subjectMode and re-reads seasonIndex, then performClick on the active tab button.
		// That re-runs its click handler, which restyles, swaps the adapter and renders or
		// fetches, so the buttons from onCreateView must already exist.
		super.showLoading();
		subjectMode = defaultSubjectMode;
		setPrefInt(TAG + "changeSubjectPercent", subjectMode);
		seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
		if (upTab) {
			incomeChartButton.performClick();
		} else {
			yearTableButton.performClick();
		}
	}

	//called when a new stock is set; clears the cached data
	@Override
	public void showItem(STKItem stkItem)
	{
		super.showItem(stkItem);
		if (debugEnabled) { Log.d(TAG, "setSTKItem"); }
		// A null code becomes an empty string so query building always gets a string. Dropping
		// both caches makes the next tab click or showLoading fetch fresh data instead of drawing
		// the previous stock.
		this.stockCode = stkItem.code == null ? "" : stkItem.code;
		this.unitData  = null;
		this.totalData = null;
	}

	//initialization.  Reads the stock id and the saved preferences
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// A saved bundle from onSaveInstanceState takes priority; on first creation the fragment
		// arguments must be present and supply "stkID".
		stockCode = bundle == null ? getArguments().getString("stkID", "") : bundle.getString("stkID");
		showChart       = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
		upTab           = getPrefBoolean(TAG + "upTabIndex", defaultUpTab);
		functionIndex   = getPrefIntCapped(TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
		subjectMode     = getPrefIntCapped(TAG + "changeSubjectPercent", defaultSubjectMode, maxSubjectMode);
		seasonIndex     = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
		// Read without a cap; clampIndexes bounds these against the actual list size when data
		// arrives.
		index1          = getPrefInt(TAG + "item1Index", indexZero);
		index2          = getPrefInt(TAG + "item2Index", indexOne);
		index3          = getPrefInt(TAG + "item3Index", indexTwo);
	}

	//gets called when the view gets created.  Sets up the display
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
	    AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");

		// Both property sets must be loaded before the split calls below and the label lookups
		// further down.
		this.layoutProperties = AppConfigHelper.getMessages(activity);
		this.stringProperties = AppConfigHelper.getConfig(activity);

		// One fifth of the screen width, e.g. 1080 px gives 216.
		this.cellWidth   = ((int) (DisplayUtil.getScreenWidth(activity))) / 5;
		// A missing property splits to a one-element array holding an empty string, so
		// subjectNames[0] is still readable later.
		this.subjectNames      = this.stringProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
		this.cashFlowItemNames = this.stringProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");

		rootView = inflater.inflate(LayoutRes.native_case_flow_list_layout, container, false);
		// 背景色
		rootView.setBackgroundColor(0xFF111416);

		//頂部按鈕
		int tableWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10);
		int buttonWidth = tableWidth / 3;

		LinearLayout  tabLayout  = (LinearLayout)rootView.findViewById(ViewIds.tab_layout);
		ViewGroup.LayoutParams  tabParams = tabLayout.getLayoutParams();
		tabParams.height = DisplayUtil.dpToPx(activity, 30);
		dropdownText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
		dropdownText.getLayoutParams().width = buttonWidth;
		dropdownText.setBackgroundColor(0xFF2C3235);
		dropdownText.setTextColor(0xFFE1E1E1);
		dropdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		// Opening the dropdown swaps in the close arrow and the highlight text color; the popup's
		// dismiss listener below puts both back.
		dropdownText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dropdownPopup.show();
				dropdownText.setCompoundDrawables(null, null, closeDrawable, null);
				dropdownText.setTextColor(0xFF0C8BCF);
			}
		});

		// setCompoundDrawables draws a drawable only with explicit bounds, so both arrows get a
		// 15x12 dp size here.
		openDrawable = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		openDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
		closeDrawable = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		closeDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));

		dropdownPopup = new ListPopupWindow(activity);
		dropdownPopup.setWidth(((int) DisplayUtil.getScreenWidth(activity)) / 2);
		dropdownPopup.setModal(true);
		dropdownPopup.setAnchorView(dropdownText);
		dropdownPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        String option = this.stringProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "");
        functionNames = option.split(",");

		// functionIndex is at most 1, so STOCK_PROFIT_LOSS_ITEM needs at least two comma-separated
		// entries or this indexing throws.
		dropdownText.setText(functionNames[functionIndex]);
		dropdownText.setCompoundDrawables(null, null, openDrawable, null);
		// 14 dp times 4.7, e.g. density 3 gives 42*4.7=197.4, truncated to 197 px.
		dropdownText.setHeight((int) (DisplayUtil.dpToPx(activity, 14) * 4.7));
		dropdownPopup.setAdapter(new FunctionPopupAdapter(functionNames, true));
		dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				dropdownText.setCompoundDrawables(null, null, openDrawable, null);
				dropdownText.setTextColor(0xFFE1E1E1);
			}
		});

		quarterItemLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);
		incomeChartButton = (DratetoButton)rootView.findViewById(ViewIds.the_income);
		yearTableButton = (DratetoButton)rootView.findViewById(ViewIds.the_year);

		incomeChartButton.setText("走勢圖");
		incomeChartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		incomeChartButton.getLayoutParams().width = buttonWidth;
		incomeChartButton.setTextColor(colorWhiteText);
		incomeChartButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		// Chart tab: restyles both buttons, shows the toggle icon, resets subjectMode and
		// selection, swaps in chartAdapter and loads the chart row names. It then renders from a
		// matching cache or starts a fetch, the same order as indexesCallback.
		incomeChartButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				incomeChartButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				incomeChartButton.setTextColor(colorWhiteText);
				yearTableButton.setTextColor(colorGrayText);
				yearTableButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				iconBackground.setVisibility(View.VISIBLE);
				subjectMode = 0;
				setPrefInt(TAG + "changeSubjectPercent", subjectMode);
				selectedPage = 0;
				upTab = true;
				listView.setAdapter(chartAdapter);
				setPrefBoolean(TAG + "upTabIndex", upTab);
				selectedLine = -1;
				cashFlowItemNames = stringProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");
				Message msg = messageHandler.obtainMessage();
				if (subjectMode == 0 && unitData != null) {
					msg.obj  = unitData;
					msg.what = 0;
					messageHandler.sendMessage(msg);
				} else if (subjectMode == 1 && totalData != null){
					msg.obj  = totalData;
					msg.what = 0;
					messageHandler.sendMessage(msg);
				} else if (CommonInfo.isAlternateMode()) {
                    onStockChanged();
				} else {
					sendCashFlowRequest();
				}
			}
		});

		yearTableButton.setText("資料表");
		yearTableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		yearTableButton.setTextColor(colorGrayText);
		yearTableButton.getLayoutParams().width = buttonWidth;
		yearTableButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Table tab: the same steps as the chart tab, except the toggle icon is hidden,
		// tableAdapter is used, and row names come from STOCK_CASH_FLOW_LIST.
		yearTableButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				yearTableButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				yearTableButton.setTextColor(colorWhiteText);
				incomeChartButton.setTextColor(colorGrayText);
				incomeChartButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				iconBackground.setVisibility(View.INVISIBLE);
				subjectMode = 0;
				setPrefInt(TAG + "changeSubjectPercent", subjectMode);
				selectedPage = 0;
				upTab = false;
				listView.setAdapter(tableAdapter);
				setPrefBoolean(TAG + "upTabIndex", upTab);
				selectedLine = -1;
				cashFlowItemNames = stringProperties.getProperty("STOCK_CASH_FLOW_LIST", "").split(",");
				Message msg = messageHandler.obtainMessage();
				if (subjectMode == 0 && unitData != null) {
					msg.obj  = unitData;
					msg.what = 0;
					messageHandler.sendMessage(msg);
				} else if (subjectMode == 1 && totalData != null){
					msg.obj  = totalData;
					msg.what = 0;
					messageHandler.sendMessage(msg);
				} else if (CommonInfo.isAlternateMode()) {
                    onStockChanged();
				} else {
					sendCashFlowRequest();
				}
			}
		});

        DratetoButton all = (DratetoButton)rootView.findViewById(ViewIds.the_all);
        all.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        all.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        all.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        all.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        all.setTextColor(colorGrayText);
        // Opens the full report popup for the current stock; the returned window replaces
        // detailDialog.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog = PopupHelper.showFinancialReportSimple(activity, stockCode, "Stockinfo_financial_cashflow_sheet");
            }
        });

		iconBackground = (RelativeLayout)rootView.findViewById(ViewIds.icon_background);
		iconBackground.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
		iconBackground.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
		iconBackground.setBackgroundColor(0xFF2C3235);

		switchIcon = (ImageView)rootView.findViewById(ViewIds.icon_diagram_list_switch);
		switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
		switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
		// Initial icon state from the saved preference, matching the glyphs used by the toggle
		// below.
		if (showChart) {
			switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		}
		iconBackground.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
                // Flips and saves showChart, then swaps the glyph and posts what=1 so the handler
                // hides or shows trendLayout.
                showChart = !showChart;
                setPrefBoolean(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        messageHandler.sendEmptyMessage(1);
                    }
                });
			}
		});

		// Styling only, mirroring the tab click handlers; no data is loaded here, since
		// showLoading triggers the click that does that.
		if (upTab)
		{
			incomeChartButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			incomeChartButton.setTextColor(colorWhiteText);
			yearTableButton.setTextColor(colorGrayText);
			yearTableButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			iconBackground.setVisibility(View.VISIBLE);
		} else {
			yearTableButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			yearTableButton.setTextColor(colorWhiteText);
			incomeChartButton.setTextColor(colorGrayText);
			incomeChartButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			iconBackground.setVisibility(View.INVISIBLE);
		}

		// 資料表標題列
		listContainer = (LinearLayout)rootView.findViewById(ViewIds.list_item);
		arrowIcon = rootView.findViewById(ViewIds.icon_arrow);
		arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
		// 18 dp halved, e.g. 54/2=27 px at density 3.
		arrowIcon.getLayoutParams().height = ( DisplayUtil.dpToPx(activity, 18)/2 );
		arrowIcon.getLayoutParams().width  = ( DisplayUtil.dpToPx(activity, 18)/2 );
		LinearLayout itemLayout = (LinearLayout)rootView.findViewById(ViewIds.list_item);
		(itemLayout).setBackgroundColor(0xFF090A0B);
		itemSubjectText = (TextView)rootView.findViewById(ViewIds.item_subject);
		(itemSubjectText).getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		(itemSubjectText).setTextColor(colorDimText);
		itemQ1Text = (TextView)rootView.findViewById(ViewIds.item_q1);
		(itemQ1Text).getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		itemQ1Text.setText("--");
		itemQ1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		itemQ1Text.setTextColor(colorDimText);
		itemQ2Text = (TextView)rootView.findViewById(ViewIds.item_q2);
		(itemQ2Text).getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		itemQ2Text.setText("--");
		itemQ2Text.setTextColor(colorDimText);
		itemQ2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		itemQListLayout = (LinearLayout)rootView.findViewById(ViewIds.item_q_list_layout);
		itemQListText = (TextView)rootView.findViewById(ViewIds.item_q_list);
		(itemQListText).getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		itemQListText.setText("--");
		itemQListText.setTextColor(colorDimText);
		itemQListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		// Each header cell opens the same item popup and passes its own column position: this cell
		// 2, itemQ1Text 0, itemQ2Text 1. The list offered follows the tab and function, always
		// read from unitData, so nothing opens until unitData is loaded. The highlight is applied
		// only when a popup was actually returned.
		itemQListText.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (unitData == null) {
					return;
				}
				int[] indexes = {index1, index2, index3};
				if (upTab && functionIndex == 0) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_unit_q, indexes, 2, indexesCallback);
				} else if (upTab && functionIndex == 1) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_total,  indexes, 2, indexesCallback);
				} else if (!upTab && functionIndex == 0){
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_unit_q, indexes, 2, indexesCallback);
				} else {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_total,  indexes, 2, indexesCallback);
				}
				if (detailDialog != null) {
					detailDialog.setOnDismissListener(dismissListener);
					itemQListLayout.setBackgroundColor( 0xFF0C8BCF );
					itemQListText.setBackgroundColor( 0xFF0C8BCF );
					itemQListText.setTextColor( colorWhiteText );
					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});

		// Column 0 of the header popup; on success only this cell and the arrow are highlighted.
		itemQ1Text.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (unitData == null) {
					return;
				}
				int[] indexes = {index1, index2, index3};
				if (upTab && functionIndex == 0) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_unit_q, indexes, 0, indexesCallback);
				} else if (upTab && functionIndex == 1) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_total,  indexes, 0, indexesCallback);
				} else if (!upTab && functionIndex == 0){
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_unit_q, indexes, 0, indexesCallback);
				} else {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_total,  indexes, 0, indexesCallback);
				}
				if (detailDialog != null) {
					detailDialog.setOnDismissListener(dismissListener);
					itemQ1Text.setBackgroundColor( 0xFF0C8BCF );
					itemQ1Text.setTextColor( colorWhiteText );
					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});

		// Column 1 of the header popup; styling mirrors the itemQ1Text handler.
		itemQ2Text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (unitData == null) {
					return;
				}
				int[] indexes = {index1, index2, index3};
				if (upTab && functionIndex == 0) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_unit_q, indexes, 1, indexesCallback);
				} else if (upTab && functionIndex == 1) {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.pic_total,  indexes, 1, indexesCallback);
				} else if (!upTab && functionIndex == 0){
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_unit_q, indexes, 1, indexesCallback);
				} else {
					detailDialog = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitData.list_total,  indexes, 1, indexesCallback);
				}
				if (detailDialog != null) {
					detailDialog.setOnDismissListener(dismissListener);
					itemQ2Text.setBackgroundColor( 0xFF0C8BCF );
					itemQ2Text.setTextColor( colorWhiteText );
					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});

		// Starting unselected look, the same colors the dismiss listener restores.
		itemQ1Text.setBackgroundColor(colorDarkBg);
		itemQ2Text.setBackgroundColor(colorDarkBg);
		itemQListLayout.setBackgroundColor(colorDarkBg);
		itemQListText.setBackgroundColor(colorDarkBg);

		trendLayout = (LinearLayout)rootView.findViewById(ViewIds.trend_layout);
		(trendLayout).getLayoutParams().height = ( (int) DisplayUtil.getScreenHeight(activity)/3 - DisplayUtil.dpToPx(activity, 14) * 2 );
		trendChart = new QuarterlyProfitChart(activity);
		// getTouchedIndex returns -1 when no item is hit. On a hit the index is stored and a
		// what=2 message syncs list and chart. The event is still passed to the chart's own
		// onTouchEvent, whose result decides whether the touch is consumed.
		trendChart.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (debugEnabled) { Log.d(TAG, "layout onTouch"); }
				int which =  trendChart.getTouchedIndex(event);
				if (which != -1 ) {
					selectedLine = which;
					Message msg = messageHandler.obtainMessage();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				}
				return trendChart.onTouchEvent(event);
			}
		});

		trendLayout.addView(trendChart);

		//資料表
		listView = (ListView)rootView.findViewById(ViewIds.basedata_listview);
		// Both adapters live for the life of the view; the tab handlers and the what=0 case swap
		// which one the ListView shows.
		tableAdapter = new CashFlowTableAdapter();
		chartAdapter = new FourSeasonAdapter(activity, trendChart);
		// Selecting a season row highlights the matching chart bar and records it as selectedLine
		// so later redraws keep it.
		chartAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener()
		{
			@Override
			public void onSeasonSelected(int index)
			{
				trendChart.setSelectBarItem(index);
				trendChart.invalidate();
				selectedLine = index;
				chartAdapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(tableAdapter);

		contentLayout = (LinearLayout)rootView.findViewById(ViewIds.content_layout);
		// noDataText is an inherited field; the what=0 handler case toggles it against
		// contentLayout.
		noDataText  = (TextView)rootView.findViewById(ViewIds.no_data_text);

		noDataText.setText(this.layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		// 季頻選取
		seasonTitleBar  = (LinearLayout)rootView.findViewById(ViewIds.four_season_title_layout);
		seasonTitleBar.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);

		seasonTitleArea = (RelativeLayout)rootView.findViewById(ViewIds.season_title_layout);
		seasonTitleText = (TextView)rootView.findViewById(ViewIds.season_title);
		seasonArrow = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
		seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
		seasonArrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
		seasonArrow.getLayoutParams().width  = DisplayUtil.dpToPx(activity, 8);

		// Opens the season popup and shows the pressed arrow; the popup's dismiss listener
		// restores it.
		seasonTitleArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				seasonPopup.show();
				seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
			}
		});

		seasonContentLayout = (LinearLayout)rootView.findViewById(ViewIds.season_content_title_layout);

		contentTitle1 = (TextView) rootView.findViewById(ViewIds.season_content_title1);
		// Legend labels for the four series, using the same colors and order as segmentColors.
		DisplayUtil.setColorLabel(contentTitle1, "淨現金流", contentTitle1.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFF0C8BCF);

		contentTitle2 = (TextView) rootView.findViewById(ViewIds.season_content_title2);
		DisplayUtil.setColorLabel(contentTitle2, "營業活動", contentTitle2.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFFE64D3E);

		contentTitle3 = (TextView) rootView.findViewById(ViewIds.season_content_title3);
		DisplayUtil.setColorLabel(contentTitle3, "投資活動", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);

		contentTitle4 = (TextView) rootView.findViewById(ViewIds.season_content_title4);
		DisplayUtil.setColorLabel(contentTitle4, "融資活動", contentTitle4.getWidth(), DisplayUtil.dpToPx(activity, 12), 0xFF7A50A4);

		// Chart-tab layout as the starting state; the handler swaps these two each time it
		// renders.
		seasonTitleBar.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);

        option = this.stringProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "");
        seasonOptions = option.split(",");
		seasonPopup = new ListPopupWindow(activity);
		seasonPopup.setWidth(((int) DisplayUtil.getScreenWidth(activity)) / 4);
		seasonPopup.setModal(true);
		seasonPopup.setAnchorView(seasonTitleText);
		seasonPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
		// Rows come from FOUR_SEASON_TIME_SELECT_CONTENT; the highlighted row follows seasonIndex.
		seasonPopup.setAdapter(new SeasonPopupAdapter(seasonOptions, false));
		seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
			}
		});

		// First subject name as the table's header title, with any compound drawable cleared.
		itemSubjectText.setText(subjectNames[0]);
		itemSubjectText.setCompoundDrawables(null, null, null, null);
		itemSubjectText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops queued render and selection messages so none of them runs after the view hierarchy
		// is gone.
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Alternate-mode data path, used instead of sendCashFlowRequest when
	 * CommonInfo.isAlternateMode() is true: concatTwo builds the query, sendRdxGetQuery sends it
	 * and cashFlowCallback gets the reply.
	 */
	@Override
	protected void onStockChanged()
	{
		QueryBuilder queryBuilder = QueryBuilder.getInstance();
		String raw = "SpNewCashFlow";
		String base = queryBuilder.concatTwo(raw, stockCode);
		int queryResult = PublishTelegram.getInstance().sendRdxGetQuery(base, cashFlowCallback);
		handleResultCode(queryResult);
	}

	/**
	 * Handles replies to onStockChanged. Any reply first dismisses the progress indicator.
	 */
	private Listener cashFlowCallback = new Listener()
	{
		@Override
		public void onMessage( TelegramResponse telegramData )
		{
			functionHost.dismissProgress();
			// Success needs both codes at zero and "000" found in content after its first
			// character; a match at index 0 does not count.
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0)
			{
				if (debugEnabled) { Log.d(TAG, "telegramData.content=" + telegramData.content); }
				Message msg = messageHandler.obtainMessage();
				msg.what = 0;
				// Parsing twice gives the message and the cache separate NativeProfitLoss objects,
				// both stored under the current subjectMode.
				if (subjectMode == 0)
				{
					msg.obj = ParserTelegram.parseProfitLoss(telegramData.content);
					unitData = ParserTelegram.parseProfitLoss(telegramData.content);
				} else {
					msg.obj = ParserTelegram.parseProfitLoss(telegramData.content);
					totalData = ParserTelegram.parseProfitLoss(telegramData.content);
				}
				messageHandler.sendMessage(msg);
			} else {
				// On failure the caches are left as they were, and a what=0 message with a null
				// obj only makes content visible again.
				ToastUtil.showMessage(activity, telegramData.message);
				Message msg = messageHandler.obtainMessage();
				msg.what = 0;
				messageHandler.sendMessage(msg);
			}
		}

		// Timeout or disconnect: toast the timeout text and post the same empty render message.
		@Override
		public void onDisconnect()
		{
			functionHost.dismissProgress();
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = messageHandler.obtainMessage();
			msg.what = 0;
			messageHandler.sendMessage(msg);
		}
	};

	/**
	 * Handles replies to sendCashFlowRequest; success is judged by the return code parsed from the
	 * UTF-8 decoded raw bytes, which must equal "000" exactly.
	 */
	private Listener listCallback = new Listener()
	{
		@Override
		public void onMessage( TelegramResponse telegramData )
		{
			functionHost.dismissProgress();
			String message = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && message.equals("000"))
			{
				if (debugEnabled) { Log.d(TAG, "telegramData.content=" + telegramData.content); }
				Message msg = messageHandler.obtainMessage();
				msg.what = 0;
				if (subjectMode == 0)
				{
					msg.obj = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8( telegramData.rawData ));
					unitData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8( telegramData.rawData ));
				} else {
					msg.obj = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8( telegramData.rawData ));
					totalData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8( telegramData.rawData ));
				}
				messageHandler.sendMessage(msg);
			} else {
				// Unlike cashFlowCallback, a failure here clears the cache for the current
				// subjectMode, so a later render with both caches empty shows the no-data text.
				if (subjectMode == 0) {
					unitData = null;
				} else {
					totalData = null;
				}
				ToastUtil.showMessage(activity, telegramData.message);
				Message msg = messageHandler.obtainMessage();
				msg.what = 0;
				messageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect()
		{
			functionHost.dismissProgress();
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = messageHandler.obtainMessage();
			msg.what = 0;
			messageHandler.sendMessage(msg);
		}
	};

	// 0: show data, 1: toggle the chart, 2: select a line
	private Handler messageHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			switch (msg.what)
			{
				case 0:
					// A null obj comes from failure and timeout paths, and from popup clicks made
					// while the matching cache is empty: content is made visible and nothing is
					// redrawn.
					if (msg.obj == null) {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
						return true;
					} else {
						NativeProfitLoss profitLossData2 = (NativeProfitLoss) msg.obj;

						// The no-data text appears only when both caches are empty, whatever
						// msg.obj holds.
						if (unitData == null && totalData == null)
						{
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
							return true;
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
						}

						ArrayList<NativeProfitLossItem> itemData;
						// functionNames must have an entry for functionIndex, as in onCreateView.
						dropdownText.setText(functionNames[functionIndex]);

						// Chart tab: the chart gets the message's pic_unit_q for function 0 or
						// unitData.pic_total for function 1, in both cases only in subjectMode 0.
						// The stored selection and season filter are then reapplied.
						if (upTab) {
							seasonTitleBar.setVisibility(View.VISIBLE);
							listContainer.setVisibility(View.GONE);
							if (functionIndex == 0) {
								if (subjectMode == 0 && profitLossData2 != null) {
									trendChart.setData4(profitLossData2.pic_unit_q, segmentColors);
								}
								trendChart.postInvalidate();
								trendLayout.setVisibility(View.VISIBLE);
							} else {
								if (subjectMode == 0 && unitData != null) {
									trendChart.setData4(unitData.pic_total, segmentColors);
								}
								trendChart.postInvalidate();
								trendLayout.setVisibility(View.VISIBLE);
							}
							trendChart.setSelectLineIndex(selectedLine);
							chartAdapter.setFilterMode(seasonIndex);
						} else {
							listContainer.setVisibility(View.VISIBLE);
							seasonTitleBar.setVisibility(View.GONE);
							if (functionIndex == 0) {
								trendLayout.setVisibility(View.GONE);
								if (clampIndexes(profitLossData2.list_unit_q)) {
									itemQ1Text.setText(profitLossData2.list_unit_q.get(index1).quarter);
									itemQ2Text.setText(profitLossData2.list_unit_q.get(index2).quarter);
									itemQListText.setText(profitLossData2.list_unit_q.get(index3).quarter);
								}
							} else {
								trendLayout.setVisibility(View.GONE);
								if (clampIndexes(profitLossData2.list_total)){
									itemQ1Text.setText(profitLossData2.list_total.get(index1).quarter);
									itemQ2Text.setText(profitLossData2.list_total.get(index2).quarter);
									itemQListText.setText(profitLossData2.list_total.get(index3).quarter);
								}
							}
						}
						// The list data comes from the cache for subjectMode rather than from
						// msg.obj; subjectMode 1 goes through the percent variant of the chart
						// adapter setter.
						if (upTab) {
							listView.setAdapter( chartAdapter );
							if (subjectMode == 0 && unitData != null) {
								itemData = getChartItems(unitData);
								chartAdapter.setProfitLossItems(itemData);
							} else if (subjectMode == 1 && totalData != null) {
								itemData = getChartItems(totalData);
								chartAdapter.setProfitLossItemsWithPercent(itemData, true);
							}
							chartAdapter.notifyDataSetInvalidated();
						} else {
							if (subjectMode == 0 && unitData != null) {
								tableAdapter.setData(unitData);
							} else if (subjectMode == 1 && totalData != null) {
								tableAdapter.setData(totalData);
							}
							tableAdapter.notifyDataSetInvalidated();
						}

						// Runs last so a true showChart overrides the trendLayout visibility set
						// in the branches above.
						if (showChart) {
							trendLayout.setVisibility(View.GONE);
						}
						return true;
					}
				// Posted by the chart toggle: applies showChart to trendLayout and refreshes only
				// the table adapter.
				case 1:
					if (showChart)
					{
						trendLayout.setVisibility(View.GONE);
					} else {
						trendLayout.setVisibility(View.VISIBLE);
					}
					tableAdapter.notifyDataSetChanged();
					return true;
				// Posted by chart touches: pushes selectedLine to chartAdapter, scrolls the list
				// to it and highlights the same chart bar.
				case 2:
					chartAdapter.setSelectedIndex(selectedLine);
					chartAdapter.notifyDataSetInvalidated();
					listView.setSelection(selectedLine);
					trendChart.setSelectBarItem(selectedLine);
					trendChart.invalidate();
					return true;
				default:
					return false;
			}
		}
	});

	/**
	 * Dropdown rows for the function names. The highlighted row starts at the functionIndex in
	 * effect when the adapter was built, then tracks clicks.
	 */
	private class FunctionPopupAdapter extends BaseAdapter
	{

		String[] names;
		boolean asCheckable;
		String prefix = "";
		int selectedIndex;

		public FunctionPopupAdapter( String[] functionNames, boolean asCheckable )
		{
			names = functionNames;
			this.asCheckable = asCheckable;
			selectedIndex = functionIndex;
		}

		@Override
		public int getCount()
		{
			return names.length;
		}

		@Override
		public Object getItem( int position )
		{
			return names[position];
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			View result;
			if (convertView == null)
			{
				result = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
			} else {
				result = convertView;
			}

			TextView textView = (TextView)result.findViewById(ViewIds.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

			// prefix is empty unless changed, so rows show the bare names.
			textView.setText(prefix + names[position]);
			if (position == selectedIndex)
			{
				textView.setBackgroundColor(0xFF0C8BCE);
			} else {
				textView.setBackgroundColor(0xFF2D3236);
			}

			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Clicking the already-selected row does nothing and leaves the popup open.
					// Any other row saves the new functionIndex, posts a redraw from the current
					// subjectMode cache, clears the selection and closes the popup.
					if (selectedIndex != position)
					{
						selectedIndex = position;
						functionIndex = position;
						setPrefInt(TAG + "selectFunctionItemIndex", functionIndex);

						Message msg = messageHandler.obtainMessage();
						if (subjectMode == 0)
						{
							msg.obj = unitData;
						} else {
							msg.obj = totalData;
						}
						msg.what = 0;
						messageHandler.sendMessage(msg);

						selectedPage = 0;
						selectedLine = -1;
						trendChart.setSelectLineIndex(selectedLine);
						dropdownText.setText(functionNames[selectedIndex]);
						dropdownPopup.dismiss();
					}
				}
			});
			return result;
		}
	}

	/**
	 * Season rows. The highlight reads the fragment's seasonIndex directly, so it stays correct
	 * even when the index changes elsewhere, e.g. in showLoading.
	 */
	private class SeasonPopupAdapter extends BaseAdapter
	{

		private String[] options;

		public SeasonPopupAdapter( String[] options, boolean asCheckable )
		{
			this.options = options;
		}

		@Override
		public int getCount()
		{
			return options.length;
		}

		@Override
		public Object getItem( int position )
		{
			return options[position];
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			View result;
			if (convertView == null)
			{
				result = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
			} else {
				result = convertView;
			}

			TextView textView = (TextView)result.findViewById(ViewIds.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
			textView.setText(options[position]);

			if (position == seasonIndex)
			{
				textView.setBackgroundColor(0xFF0C8BCE);
			} else {
				textView.setBackgroundColor(0xFF2D3236);
			}

			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// A new season is saved under the shared key, clears the selection and
					// triggers a redraw; any click, even on the current row, closes the popup.
					if (seasonIndex != position)
					{
						seasonIndex = position;
						setPrefInt("commonFourSeasonTimeIndex", seasonIndex);
						selectedLine = -1;

						Message msg = messageHandler.obtainMessage();
						if (subjectMode == 0)
						{
							msg.obj = unitData;
						} else {
							msg.obj = totalData;
						}
						msg.what = 0;
						messageHandler.sendMessage(msg);
					}
					seasonPopup.dismiss();
				}
			});
			return result;
		}
	}

	/**
	 *  RowHolder : holds TextViews for one row
	 */
	private class RowHolder
	{
		TextView titleView;
		TextView q1View;
		TextView q2View;
		TextView q3View;
	}

	/**
	 * Table rows are the positions in the value array of item index1, and the three columns show
	 * the same position from items index1, index2 and index3. All three indices must be inside the
	 * list, which the handler ensures by clamping before setData.
	 */
	private class CashFlowTableAdapter extends BaseAdapter {

		private ArrayList<NativeProfitLossItem> data;
		private NativeProfitLoss profitLossData;
		private int itemWidth;
		private int textSizePX;
		private String percentSymbol;
		private final int textColor = 0xFFE1E1E1;
		private final int rowBackgroundColor = 0xFF111416;
		private final int selectedRowBackgroundColor = 0xFF283337;

		public CashFlowTableAdapter() {

		}

		/**
		 * Text size and column width are recomputed on each call. The series follows the current
		 * tab and function, and subjectMode 1 adds a percent sign, e.g. a value 12.5 is shown as
		 * "12.5%".
		 */
		public void setData(NativeProfitLoss data) {
			profitLossData = data;
			textSizePX = DisplayUtil.dpToPx(activity, 14);
			itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);

			if (upTab && functionIndex == 0) {
				this.data = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
			} else if (upTab && functionIndex == 1) {
				this.data = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
			} else if (!upTab && functionIndex == 0){
				this.data = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
			} else {
				this.data = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
			}

			if (subjectMode == 0) {
				percentSymbol = "";
			} else {
				percentSymbol = "%";
			}
		}

		@Override
		public int getCount() {
			// Zero rows when nothing is loaded; otherwise the row count is the length of the first
			// column item's value array.
			if (data == null || data.size() == 0 || data.get(index1) == null) {
				return 0;
			}

			return data.get(index1).data.length;
		}

		@Override
		public Object getItem(int position) {
			return data.get(index1).data[position];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			RowHolder rowHolder;

			// Row height, 48 dp on the table tab and 32 dp on the chart tab, is set only when a
			// row is first inflated; recycled rows keep the height they were created with.
			if (convertView == null) {
				rowHolder = new RowHolder();

				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_cashflowlist_item, parent, false);

				rowHolder.titleView = (TextView)convertView.findViewById(ViewIds.item_subject);
				rowHolder.q1View = (TextView) convertView.findViewById(ViewIds.item_q1);
				rowHolder.q2View = (TextView) convertView.findViewById(ViewIds.item_q2);
				rowHolder.q3View = (TextView) convertView.findViewById(ViewIds.item_q3);

				if (!upTab) {
					convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
				} else {
					convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
				}

				convertView.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder)convertView.getTag();
			}

			// Only the row matching selectedLine gets the selected background; every other row
			// resets, so a recycled view never keeps an old highlight.
			if (NativeCashFlowFragment.this.selectedLine != -1 && position == NativeCashFlowFragment.this.selectedLine)
			{
				convertView.setBackgroundColor(selectedRowBackgroundColor);
			} else {
				convertView.setBackgroundColor(rowBackgroundColor);
			}

			// Table-tab titles are plain names in the shared text color. Chart-tab titles get the
			// circle glyph prefix and the series color for their position.
			if (!upTab) {
				if (position < cashFlowItemNames.length ) {
					rowHolder.titleView.setText(cashFlowItemNames[position]);
				}
				rowHolder.titleView.setTextColor( textColor );
			} else {
				String s = activity.getResources().getString(ResourceIds.Circle)+ " ";
				if( position < cashFlowItemNames.length )
				{
					rowHolder.titleView.setText(s + cashFlowItemNames[position]);
				}
				rowHolder.titleView.setTextColor(NativeCashFlowFragment.this.segmentColors[position]);
			}
			rowHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);

			// Each column prints its item's value at this row plus percentSymbol, or "--" when the
			// item slot is null.
			if (data == null || data.get(index1) == null) {
				rowHolder.q1View.setText("--");
			} else {
				rowHolder.q1View.setText(data.get(index1).data[position] + percentSymbol);
			}
			rowHolder.q1View.setTextColor(textColor);
			rowHolder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);

			if (data == null || data.get(index2) == null) {
				rowHolder.q2View.setText("--");
			} else {
				rowHolder.q2View.setText(data.get(index2).data[position] + percentSymbol);
			}
			rowHolder.q2View.setTextColor(textColor);
			rowHolder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
			if (data == null || data.get(index3) == null) {
				rowHolder.q3View.setText("--");
			} else {
				rowHolder.q3View.setText(data.get(index3).data[position] + percentSymbol);
			}
			rowHolder.q3View.setTextColor(textColor);
			rowHolder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);

			rowHolder.titleView.invalidate();
			rowHolder.q1View.invalidate();
			rowHolder.q2View.invalidate();
			rowHolder.q3View.invalidate();

			// A row click marks the chart line and records selectedLine. The row is colored at
			// once, then notifyDataSetChanged redraws the other rows so their old highlight
			// clears.
			convertView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					RowHolder selectHolder = (RowHolder) v.getTag();
					trendChart.setSelectLineIndex(position);
					trendChart.invalidate();
					selectedLine = position;

					v.setBackgroundColor(selectedRowBackgroundColor);

					tableAdapter.notifyDataSetChanged();
				}
			} );

			return convertView;
		}
	}
}
