/*
 * Builds a popup panel for chart display settings with four tabs: chart layout, added indicator
 * charts, indicator parameters and quote refresh frequency. The constructor inflates the view,
 * fills in localized labels, creates a TechSettings model in initModel and then draws each tab
 * from that model. Clicks, checks and edits change the model's fields and Param values in place.
 * Nothing is stored until the confirm button calls saveAsync and saveViewParams. The two inner
 * adapters share one preferred list: LayerListAdapter draws ticks from PreferredListAdapter's
 * membership and toggles it, and selectLayerChart loads that list for the chosen chart. show must
 * be called to display the panel, and dismiss takes it down.
 */
package app.chart.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.finance.chart.widget.SwitchButton;
import com.drateto.finance.chart.widget.SwitchButton.OnCheckedChangingListener;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.StyleRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.TouchInterceptor;

import app.chart.setting.TechSettings.TechFormula;
import app.messages.MessageProperties;
import indicator.Param;
import ui.adapter.BaseListAdapter;
import ui.adapter.ItemListener;

import java.util.ArrayList;
import java.util.Properties;

public class TechDiagramSetupDialog implements OnTouchListener, OnClickListener, OnCheckedChangeListener,
		OnCheckedChangingListener, FromDialog {

	/**
	 * Shared localized label lookup, loaded once for the class; every visible caption in this
	 * panel is read from it by key.
	 */
	protected static Properties strings = MessageProperties.getMessages();

	/**
	 * Gates the Log.d calls in selectPeriod; with false nothing is logged.
	 */
	private boolean debugLog = false;
	private String logTag = "TechniqueDiagramSetup";

	/**
	 * Replaced in the constructor by a themed wrapper, so inflated rows and created radio buttons
	 * pick up the chart theme.
	 */
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private View contentView;
	private PopupWindow popupWindow;
	private View fullScreenView = null;
	/**
	 * Bar period index used by the parameter tab: 0 one minute, 1 day, 2 week, 3 month, 4 five
	 * minutes, 5 fifteen, 6 thirty, 7 sixty, as set by the onClick branches.
	 */
	private int period;
	/**
	 * Passed with chartData to model.saveAsync when the user confirms.
	 */
	private int chartIndex;
	private ItemListener chartData;

	/**
	 * Chart chosen on the layer tab: 0 main, otherwise sub. The -1 start value differs from every
	 * real index, so the first selectLayerChart call always runs its reload branch. It indexes
	 * preferredLists directly and formulaGroups with an offset of one.
	 */
	private int layerIndex = -1;
	/**
	 * Chart chosen on the parameter tab; -1 forces the first selectParamChart call to build the
	 * parameter list.
	 */
	private int paramChartIndex = -1;

	/**
	 * Indexed by parameter position j in fillParamRows, so a Param shown here can have at most six
	 * parameters.
	 */
	private int[] lineIcons = { DrawableRes.img_ico_line1, DrawableRes.img_ico_line2, DrawableRes.img_ico_line3,
			DrawableRes.img_ico_line4, DrawableRes.img_ico_line5, DrawableRes.img_ico_line6 };

	private LayerListAdapter layerListAdapter = new LayerListAdapter();
	private PreferredListAdapter preferredAdapter = new PreferredListAdapter();

	/**
	 * One listener shared by every integer and float field; the field's tags tell it which Param
	 * value to write.
	 */
	private ParamEditListener editListener = new ParamEditListener();

	/**
	 * Null until initModel runs; every refresh method reads it, so initModel must run first.
	 */
	private TechSettings model = null;

	/**
	 * Wires every label and button, then builds the model and draws the four tabs in that order;
	 * the tab methods read model fields and would fail on a null model.
	 */
	public TechDiagramSetupDialog(
			Context context,
			Activity activity,
			boolean is_small_ui,
			int freq,
			ItemListener data_chart,
			int index_chart) {
		this.context = context;
		this.activity = activity;
		this.period = freq;
		this.chartData = data_chart;
		this.chartIndex = index_chart;

		LinearLayout pnl_chart_bar_type;

		// The inflater is taken from the themed context, so the small or normal chart theme
		// applies to every view it inflates later, including list rows and parameter sections.
		if (is_small_ui) {
			this.context = new ContextThemeWrapper(this.context, StyleRes.theme_chart_small);
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} else {
			this.context = new ContextThemeWrapper(this.context, StyleRes.theme_chart);
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		contentView = inflater.inflate(LayoutRes.popwindow_tech_diagram_setup, null);

		pnl_chart_bar_type = (LinearLayout) contentView.findViewById(ViewIds.pnl_chart_bar_type);

		// With stockIndex 0 the bar type panel is hidden, and the check at the bar type rows below
		// skips wiring their labels and clicks for the same case.
		if (CommonInfo.stockIndex == 0) {
			pnl_chart_bar_type.setVisibility(View.GONE);
		}

		TextView setting_header_name = (TextView) contentView.findViewById(ViewIds.setting_header_name);

		setting_header_name.setText(strings.getProperty("SETTING"));
		setting_header_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleDimen(this.activity, 16));
		setting_header_name.setTextColor(Color.WHITE);

		Button btn_close = (Button) contentView.findViewById(ViewIds.btn_close);
		btn_close.setText(strings.getProperty("CANCEL"));
		btn_close.setOnClickListener(this);

		Button btn_save = (Button) contentView.findViewById(ViewIds.btn_confirm);
		btn_save.setText(strings.getProperty("SAVE"));
		btn_save.setOnClickListener(this);

		TextView txt_tab1 = (TextView) contentView.findViewById(ViewIds.tab_layout);
		txt_tab1.setText(strings.getProperty("TAB_1"));
		txt_tab1.setSelected(true);
		txt_tab1.setOnClickListener(this);

		TextView txt_tab2 = (TextView) contentView.findViewById(ViewIds.tab_layer);
		txt_tab2.setText(strings.getProperty("TAB_2"));
		txt_tab2.setOnClickListener(this);

		TextView txt_tab3 = (TextView) contentView.findViewById(ViewIds.tab_param);
		txt_tab3.setText(strings.getProperty("TAB_3"));
		txt_tab3.setOnClickListener(this);

		TextView txt_tab4 = (TextView) contentView.findViewById(ViewIds.tab_frequency);
		txt_tab4.setText(strings.getProperty("TAB_4"));
		txt_tab4.setOnClickListener(this);

		TextView one_main_one_sub = (TextView) contentView.findViewById(ViewIds.one_main_one_sub);
		one_main_one_sub.setText(strings.getProperty("ONE_MAIN_ONE_SUB"));

		TextView one_main_two_sub = (TextView) contentView.findViewById(ViewIds.one_main_two_sub);
		one_main_two_sub.setText(strings.getProperty("ONE_MAIN_TWO_SUB"));

		TextView one_main_three_sub = (TextView) contentView.findViewById(ViewIds.one_main_three_sub);
		one_main_three_sub.setText(strings.getProperty("ONE_MAIN_THREE_SUB"));

		TextView main_navigation = (TextView) contentView.findViewById(ViewIds.main_navigation);
		main_navigation.setText(strings.getProperty("MAIN_NAVIGATION"));
		main_navigation.setOnClickListener(this);

		Button btn_default_all = (Button) contentView.findViewById(ViewIds.btn_default_all);
		btn_default_all.setText(strings.getProperty("RECOVERY_ALL_DEFAULT"));

		RadioButton layout_chart_type_button1 = 
				(RadioButton) contentView.findViewById(ViewIds.radio_main_chart);
		layout_chart_type_button1.setText(strings.getProperty("MAIN_CHART"));

		RadioButton layout_chart_type_button2 =
				(RadioButton) contentView.findViewById(ViewIds.radio_sub_chart);
		layout_chart_type_button2.setText(strings.getProperty("SUB_CHART"));

		TextView txt_tab2_a = (TextView) contentView.findViewById(ViewIds.tab_layer_list);
		txt_tab2_a.setText(strings.getProperty("INDEX_LIST"));
		// The index list tab uses 12sp only when portrait orientation is not requested and the
		// screen is at most 480dp wide; otherwise it keeps its layout size.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (DisplayUtil.getScreenWidthDp(this.activity) <= 480) {
				txt_tab2_a.setTextSize(12);
			}
		}
		TextView txt_tab2_b = (TextView) contentView.findViewById(ViewIds.tab_layer_preferred);
		txt_tab2_b.setText(strings.getProperty("TAB_2"));
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (DisplayUtil.getScreenWidthDp(this.activity) <= 480) {
				txt_tab2_b.setTextSize(12);
			}
		}

		RadioButton sub_chart_type_button1 =
				(RadioButton) contentView.findViewById(ViewIds.sub_chart_type_button1);
		sub_chart_type_button1.setText(strings.getProperty("PRICE_VOL"));

		RadioButton sub_chart_type_button2 =
				(RadioButton) contentView.findViewById(ViewIds.sub_chart_type_button2);
		sub_chart_type_button2.setText(strings.getProperty("BARGAINING"));

		RadioButton sub_chart_type_button3 =
				(RadioButton) contentView.findViewById(ViewIds.sub_chart_type_button3);
		sub_chart_type_button3.setText(strings.getProperty("FINANCE"));

		TextView sub_chart_index_title1 = (TextView) contentView.findViewById(ViewIds.sub_chart_index_title1);
		sub_chart_index_title1.setText(strings.getProperty("CHART_INDEX_LIST"));
		TextView sub_chart_index_title2 = (TextView) contentView.findViewById(ViewIds.sub_chart_index_title2);
		sub_chart_index_title2.setText(strings.getProperty("ADD_CHART_INDEX"));
		TextView sub_chart_index_title3 = (TextView) contentView.findViewById(ViewIds.sub_chart_index_title3);
		sub_chart_index_title3.setText(strings.getProperty("CHART_INDEX_REMOVE"));
		TextView sub_chart_index_title4 = (TextView) contentView.findViewById(ViewIds.sub_chart_index_title4);
		sub_chart_index_title4.setText(strings.getProperty("CHART_INDEX_LIST"));
		TextView sub_chart_index_title5 = (TextView) contentView.findViewById(ViewIds.sub_chart_index_title5);
		sub_chart_index_title5.setText(strings.getProperty("ORDER"));

		if (CommonInfo.stockIndex != 0) {
			TextView text_line_kbar = (TextView) contentView.findViewById(ViewIds.text_line_kbar);
			text_line_kbar.setText(strings.getProperty("SETTING_KBAR"));
			text_line_kbar.setOnClickListener(this);

			TextView text_line_usbar = (TextView) contentView.findViewById(ViewIds.text_line_usbar);
			text_line_usbar.setText(strings.getProperty("SETTING_USBAR"));
			text_line_usbar.setOnClickListener(this);

			TextView text_line_closebar = (TextView) contentView.findViewById(ViewIds.text_line_closebar);
			text_line_closebar.setText(strings.getProperty("SETTING_CLOSEBAR"));
			text_line_closebar.setOnClickListener(this);

		}
		RadioButton srg_param_chart_main =
				(RadioButton) contentView.findViewById(ViewIds.srg_param_chart_main);
		srg_param_chart_main.setText(strings.getProperty("MAIN_CHART"));

		RadioButton srg_param_chart_sub =
				(RadioButton) contentView.findViewById(ViewIds.srg_param_chart_sub);
		srg_param_chart_sub.setText(strings.getProperty("SUB_CHART"));

		// Shown at start to match the layout tab, which is marked selected above.
		contentView.findViewById(ViewIds.frame_layout).setVisibility(View.VISIBLE);

		TextView refresh_five = (TextView) contentView.findViewById(ViewIds.refresh_five);

		refresh_five.setText(strings.getProperty("FREQ_FIVE"));

		TextView refresh_ten = (TextView) contentView.findViewById(ViewIds.refresh_ten);

		refresh_ten.setText(strings.getProperty("FREQ_TEN"));

		TextView refresh_twenty = (TextView) contentView.findViewById(ViewIds.refresh_twenty);

		refresh_twenty.setText(strings.getProperty("FREQ_TWENTY"));

		TextView refresh_thirty = (TextView) contentView.findViewById(ViewIds.refresh_thirty);

		refresh_thirty.setText(strings.getProperty("FREQ_THIRTY"));

		TextView refresh_norefresh = (TextView) contentView.findViewById(ViewIds.refresh_norefresh);

		refresh_norefresh.setText(strings.getProperty("FREQ_NO"));

		// Must precede the tab setup below, since each of those reads the model.
		initModel();

		// TabLayout
		refreshLayoutRows();

		// TabLayer
		initLayerTabs();

		// TabParam
		initParamTabs();

		// TabFrequency
		refreshFrequencyRows();

		return;
	}

	/**
	 * Creates a fresh TechSettings and loads its charts and view parameters, replacing any earlier
	 * model, so unsaved edits in the old model are dropped.
	 */
	public void initModel() {
		model = new TechSettings(context);
		model.reloadCharts();
		model.loadViewParams();
	}

	/**
	 * 訊號參數重設預設值
	 */
	private void resetDefaults() {
		// Resets every setting to its default and redraws all four tabs from the reset model.
		View focus_view;

		// Focus is cleared first so the focused field's focus listener writes its text now, into
		// the Param it belongs to, before the model is reset.
		focus_view = contentView.findFocus();
		if (focus_view != null)
			focus_view.clearFocus();

		model.resetToDefaults();
		// Back to -1 so selectLayerChart and selectParamChart in the tab setup take their change
		// branches and reload lists from the reset model.
		layerIndex = -1;
		paramChartIndex = -1;

		// TabLayout
		refreshLayoutRows();

		// TabLayer
		initLayerTabs();

		// TabParam
		initParamTabs();

		// TabFrequency
		refreshFrequencyRows();
	}

	/**
	 * 報價更新頻率選單
	 */
	private void refreshFrequencyRows() {
		// Counts only children whose id is row_refresh, so dividers or headers in the panel don't
		// shift indexes; for children [header, row, divider, row] the rows get indexes 0 and 1.
		// The row whose index equals model.refreshMode is ticked and selected, and each row's tag
		// keeps its index for onClick to write back.
		ViewGroup pnl_refresh;
		int row_index;
		View row;
		ImageView img_frequency_select;

		pnl_refresh = (ViewGroup) contentView.findViewById(ViewIds.pnl_refresh);

		row_index = 0;
		for (int i = 0; i < pnl_refresh.getChildCount(); i++) {
			row = pnl_refresh.getChildAt(i);
			if (row.getId() != ViewIds.row_refresh)
				continue;

			img_frequency_select = (ImageView) row.findViewById(ViewIds.img_frequency_select);
			if (row_index == model.refreshMode) {
				img_frequency_select.setImageResource(DrawableRes.img_ico_tick_black);
				row.setSelected(true);
			} else {
				img_frequency_select.setImageDrawable(null);
				row.setSelected(false);
			}

			row.setTag(Integer.valueOf(row_index));
			row.setOnClickListener(this);
			row_index++;
		}

		return;
	}

	/**
	 * 初始化附加圖表 分頁
	 */
	private void initLayerTabs() {
		// Binds the list adapters and selector listeners, then selects the main chart, the full
		// list tab and the first indicator group.
		View frame_layer;
		ListView lst_layer_list;
		TouchInterceptor lst_layer_preferred;

		frame_layer = contentView.findViewById(ViewIds.frame_layer);

		// 選擇圖表類別
		((SegmentedRadioGroup) contentView.findViewById(ViewIds.srg_layer_chart))
				.setOnCheckedChangeListener(this);

		// 選擇指標類別
		((SegmentedRadioGroup) contentView.findViewById(ViewIds.srg_layer_type))
				.setOnCheckedChangeListener(this);

		// 分頁: 圖表列表 / 自選圖表
		frame_layer.findViewById(ViewIds.tab_layer_list).setOnClickListener(this);
		frame_layer.findViewById(ViewIds.tab_layer_preferred).setOnClickListener(this);

		lst_layer_list = (ListView) contentView.findViewById(ViewIds.lst_layer_list);
		lst_layer_list.setAdapter(layerListAdapter);
		lst_layer_list.setOnItemClickListener(layerListAdapter);

		lst_layer_preferred = (TouchInterceptor) contentView.findViewById(ViewIds.lst_layer_preferred);
		lst_layer_preferred.setAdapter(preferredAdapter);
		lst_layer_preferred.setDropListener(preferredAdapter);
		lst_layer_preferred.setDragListener(preferredAdapter);

		// Runs first so layerIndex is 0 before selectLayerType reads formulaGroups[layerIndex +
		// 1]; with layerIndex still -1 that would read group 0.
		selectLayerChart(0);
		selectLayerTab(0);
		selectLayerType(0);
		return;
	}

	/**
	 * 刷新圖表選單
	 */
	private void refreshLayoutRows() {
		// Marks the row whose running index equals model.layout, using the same child counting as
		// refreshFrequencyRows, then syncs the full screen switch and the bar type ticks.
		View frame_layout;
		ViewGroup pnl_layout;
		int row_index;
		View row;
		ImageView img_layer_select;
		View btn_chart_full_layout;
		SwitchButton btn_chart_full_set;
		ImageView img_line_kbar;
		ImageView img_line_usbar;
		ImageView img_line_closebar;

		frame_layout = contentView.findViewById(ViewIds.frame_layout);
		pnl_layout = (ViewGroup) frame_layout.findViewById(ViewIds.pnl_layout);

		row_index = 0;
		for (int i = 0; i < pnl_layout.getChildCount(); i++) {
			row = pnl_layout.getChildAt(i);
			if (row.getId() != ViewIds.row_layout)
				continue;

			img_layer_select = (ImageView) row.findViewById(ViewIds.img_layer_select);
			if (row_index == model.layout) {
				img_layer_select.setImageResource(DrawableRes.img_ico_tick_black);
				row.setSelected(true);
			} else {
				img_layer_select.setImageDrawable(null);
				row.setSelected(false);
			}

			row.setTag(Integer.valueOf(row_index));
			row.setOnClickListener(this);
			row_index++;
		}

		// 全螢幕顯示
		btn_chart_full_layout = frame_layout.findViewById(ViewIds.pnl_chart_full);
		// The whole row is clickable; onClick flips model.hasFull and updates the switch inside
		// it.
		btn_chart_full_layout.setOnClickListener(this);

		btn_chart_full_set = (SwitchButton) btn_chart_full_layout.findViewById(ViewIds.btn_chart_full);
		btn_chart_full_set.setChecked(model.hasFull);
		btn_chart_full_set.setOnCheckedChangingListener(this);

		frame_layout.findViewById(ViewIds.btn_default_all).setOnClickListener(this);

		img_line_kbar = (ImageView) frame_layout.findViewById(ViewIds.img_line_kbar);
		img_line_usbar = (ImageView) frame_layout.findViewById(ViewIds.img_line_usbar);
		img_line_closebar = (ImageView) frame_layout.findViewById(ViewIds.img_line_closebar);

		// chartMain 1, 2 and 3 tick the kbar, usbar and closebar rows; any other value leaves all
		// three unticked.
		if (model.chartMain == 1) {
			img_line_kbar.setImageResource(DrawableRes.img_ico_tick_black);
		} else {
			img_line_kbar.setImageDrawable(null);
		}
		if (model.chartMain == 2) {
			img_line_usbar.setImageResource(DrawableRes.img_ico_tick_black);
		} else {
			img_line_usbar.setImageDrawable(null);
		}
		if (model.chartMain == 3) {
			img_line_closebar.setImageResource(DrawableRes.img_ico_tick_black);
		} else {
			img_line_closebar.setImageDrawable(null);
		}

		return;
	}

	/**
	 * 初始化技術指標參數
	 */
	private void initParamTabs() {
		// Wires the chart selector and the eight period tabs, then builds the parameter list for
		// the main chart.
		View frame_param;
		SegmentedRadioGroup srg_param_chart;

		frame_param = contentView.findViewById(ViewIds.frame_param);

		// 勾選圖表 OnCheckedChangeListener
		srg_param_chart = (SegmentedRadioGroup) contentView.findViewById(ViewIds.srg_param_chart);
		srg_param_chart.setOnCheckedChangeListener(this);

		// 技術指標課程: 一分 / 日 / 週 / 月
		frame_param.findViewById(ViewIds.tab_param_minute).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_day).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_week).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_month).setOnClickListener(this);

		frame_param.findViewById(ViewIds.tab_param_five_minute).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_fifteen_minute).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_thirty_minute).setOnClickListener(this);
		frame_param.findViewById(ViewIds.tab_param_sixty_minute).setOnClickListener(this);

		// paramChartIndex is -1 here, so this always reaches selectPeriod with the period passed
		// to the constructor.
		selectParamChart(0);
		return;
	}

	/**
	 * Adds one section for a formula: a head with its name, a preferred marker and a default
	 * button, then the rows from fillParamRows. Sections are appended in call order, so
	 * selectPeriod's loops set the order shown.
	 */
	private void addParamSection(
			ViewGroup pnl_parent,
			TechFormula conf,
			Param param,
			boolean is_preferred) {
		// 未開啟新副圖設定時, 只顯示價量類的指標
		if ((AppConfigHelper.getConfig(context).getProperty("TechDiagramIncludeNewSub") == null
				|| !AppConfigHelper.getConfig(context).getProperty("TechDiagramIncludeNewSub").equals("Y"))
				&& !"Y".equals(AppConfigHelper.getConfig(context).getProperty("ForceIncludeNewSub")))
		{
			// Unless TechDiagramIncludeNewSub or ForceIncludeNewSub is "Y", only formulas whose
			// group is null or equals the price and volume label get a section, and a null formula
			// is skipped. With either flag on, conf must be non-null because displayName is called
			// on it.
			if (conf == null)
				return;

			if (conf.group != null &&
					!conf.group.equals(strings.getProperty("PRICE_AND_VOLUME")))
				return;
		}


		View pnl_param_frame;
		ViewGroup pnl_param_head;
		TextView txt_name;
		Button btn_default;
		ViewGroup pnl_param_value;

		pnl_param_frame = (LinearLayout) inflater.inflate(LayoutRes.tech_diagram_setting_frame, null);

		// Head Panel
		pnl_param_head = (ViewGroup) pnl_param_frame.findViewById(ViewIds.pnl_param_head);

		txt_name = (TextView) pnl_param_head.findViewById(ViewIds.txt_name);
		txt_name.setText(conf.displayName());

		pnl_param_head.findViewById(ViewIds.txt_preferred)
				.setVisibility(is_preferred ? View.VISIBLE : View.GONE);

		// 設定預設值
		btn_default = (Button) pnl_param_head.findViewById(ViewIds.btn_default);
		btn_default.setText(strings.getProperty("SET_DEFAULT"));

		// With no Param there is nothing to reset, so the default button is hidden; otherwise its
		// tag holds the Param for the btn_default branch of onClick.
		if (param == null) {
			btn_default.setVisibility(View.GONE);
		} else {
			btn_default.setVisibility(View.VISIBLE);
			btn_default.setOnClickListener(this);
			btn_default.setTag(param);
		}

		// Param Panel
		pnl_param_value = (ViewGroup) pnl_param_frame.findViewById(ViewIds.pnl_param_value);
		fillParamRows(pnl_param_value, param);
		pnl_parent.addView(pnl_param_frame);
		return;
	}

	/**
	 * 加入列 <br />
	 * 填入參數值入輸入欄位.
	 */
	private void fillParamRows(ViewGroup pnl_param_value, Param param) {
		// Clears the panel, then adds one row per parameter with a one pixel divider before every
		// row after the first. Input type 0 gives radio choices, 1 an integer field and 2 a float
		// field. Each input view is tagged with its Param and parameter index, so the shared
		// listeners know which value to write.
		View param_row;
		int param_count;
		TextView txt_param_name;
		ImageView img_line;
		DratetoEditText edt_param_value;
		RadioGroup rgp_param_value;
		RadioButton rdg_param_value;
		String[] choices;
		int selIndex;
		ImageView img_param_select;

		pnl_param_value.removeAllViews();

		// A null Param gets a single row with the no settings label instead of input rows.
		if (param == null) {
			param_row = (LinearLayout) inflater.inflate(LayoutRes.tech_diagram_setting_row_none, null);
			txt_param_name = (TextView) param_row.findViewById(ViewIds.txt_param_name);
			txt_param_name.setText(strings.getProperty("NONE_SEETING"));
			pnl_param_value.addView(param_row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			param_count = param.getParamCount();
			for (int j = 0; j < param_count; j++) {
				// 參數分隔線
				if (j > 0) {
					View vline = new View(this.context);
					vline.setBackgroundResource(DrawableRes.shp_divider_line);
					pnl_param_value.addView(vline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				}

				// 1. 輸入類型選單
				param_row = null;
				switch (param.getInputType(j)) {
					// 1a. 單選類型
					case 0:
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						int margin = 5 ;
						layoutParams.setMargins(margin, margin, margin, margin);
						// 1a-1. 初始化輸入項目顯示
						param_row =
								(LinearLayout) inflater.inflate(LayoutRes.tech_diagram_setting_row_option, null);
						txt_param_name = (TextView) param_row.findViewById(ViewIds.txt_param_name);
						txt_param_name.setText(param.getValueName(j));

						// 1a-2. 設定技術指標線的顏色
						img_line = (ImageView) param_row.findViewById(ViewIds.img_line);
						img_line.setImageResource(lineIcons[j]);

						// 1a-3. 選項按鈕
						rgp_param_value = (RadioGroup) param_row.findViewById(ViewIds.rgp_param_value);
						choices = param.getChoices(j);
						// The stored value text is read as the index of the chosen option: "2"
						// checks the third button. It must parse as an integer.
						selIndex = Integer.parseInt(param.getValueText(j));
						for (int i = 0; i < choices.length; i++) {
							rdg_param_value = new RadioButton(context);
							rdg_param_value.setButtonDrawable(DrawableRes.slt_ico_select_accept);
							rdg_param_value.setLayoutParams(new ViewGroup.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.MATCH_PARENT));
							rdg_param_value.setText(choices[i] + " ");
							rdg_param_value.setTextColor(Color.BLACK);
							rdg_param_value.setTag(Integer.valueOf(i));
							// Ids run 0 to n-1 inside the group; onCheckedChanged maps the checked
							// id back to a child position before writing it.
							rdg_param_value.setId(i);
							rdg_param_value.setSingleLine();
							rdg_param_value.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									context.getResources().getDimensionPixelSize(DimenRes.dmn_txt_textsize));
							rgp_param_value.addView(rdg_param_value);
							// Checked while the panel's own listener is not yet attached, so
							// drawing the stored choice does not write back into the Param.
							if (i == selIndex)
								rdg_param_value.setChecked(true);
						}

						// 1a-4. 資料綁定
						rgp_param_value.setTag(ViewIds.param_data, param);
						rgp_param_value.setTag(ViewIds.param_index, Integer.valueOf(j));
						rgp_param_value.setOnCheckedChangeListener(this);
						pnl_param_value.addView(
								param_row,
								new LayoutParams(
										LayoutParams.MATCH_PARENT,  // w
										LayoutParams.WRAP_CONTENT));

						break;
					// 2a. 整數設定欄位
					case 1:
						// 2a-1. 初始化輸入項目顯示
						param_row =
								(LinearLayout) inflater.inflate(LayoutRes.tech_diagram_setting_row_integer, null);
						txt_param_name = (TextView) param_row.findViewById(ViewIds.txt_param_name);
						txt_param_name.setText(param.getValueName(j));

						// 2a-2. 設定技術指標線的顏色
						img_line = (ImageView) param_row.findViewById(ViewIds.img_line);
						img_line.setImageResource(lineIcons[j]);

						// 2a-3. 允許輸入資料
						edt_param_value = (DratetoEditText) param_row.findViewById(ViewIds.edt_param_value);
						edt_param_value.setText(param.getValueText(j));

						// 2a-4. 資料綁定
						edt_param_value.setTag(ViewIds.param_data, param);
						edt_param_value.setTag(ViewIds.param_index, Integer.valueOf(j));
						// Typed values reach the Param through editListener when the field gains
						// or loses focus.
						edt_param_value.setOnFocusChangeListener(editListener);
						// Only on devices whose Build.MODEL matches this string, ignoring case, a
						// touch on the field also reaches onTouch, which clears the current focus
						// so the previous field's value is saved first.
						if(Build.MODEL.equalsIgnoreCase("GT-P1010"))
						{
							edt_param_value.setOnTouchListener(this);
						}
						pnl_param_value.addView(param_row);
						break;
					// 浮點數設定欄位
					case 2:
						param_row =
								(LinearLayout) inflater.inflate(LayoutRes.tech_diagram_setting_row_float, null);
						txt_param_name = (TextView) param_row.findViewById(ViewIds.txt_param_name);
						txt_param_name.setText(param.getValueName(j));

						// 2a-2. 設定技術指標線的顏色
						img_line = (ImageView) param_row.findViewById(ViewIds.img_line);
						img_line.setImageResource(lineIcons[j]);

						// 2a-3. 允許輸入資料
						edt_param_value = (DratetoEditText) param_row.findViewById(ViewIds.edt_param_value);
						edt_param_value.setText(param.getValueText(j));

						// 2a-4. 資料綁定
						edt_param_value.setTag(ViewIds.param_data, param);
						edt_param_value.setTag(ViewIds.param_index, Integer.valueOf(j));
						edt_param_value.setOnFocusChangeListener(editListener);
						if(Build.MODEL.equalsIgnoreCase("GT-P1010"))
						{
							edt_param_value.setOnTouchListener(this);
						}
						pnl_param_value.addView(param_row);
						break;
				}

				// 3a. 參數設定選單
				img_param_select = (ImageView) param_row.findViewById(ViewIds.img_param_select);
				if (param.isEditable(j)) {
					img_param_select.setVisibility(View.VISIBLE);
					img_param_select.setSelected(param.isValid(j));
					img_param_select.setOnClickListener(this);
					img_param_select.setTag(ViewIds.param_data, param);
					img_param_select.setTag(ViewIds.param_index, Integer.valueOf(j));
				} else {
					img_param_select.setVisibility(View.INVISIBLE);
				}
			}
		}
		return;
	}

	/**
	 * 顯示技術指標圖表 (選擇主圖或副圖)
	 */
	private void selectLayerChart(int index) {
		// The type selector is shown only for a sub chart, index not 0, when new sub charts are
		// enabled. On a real change it resets the type to the first group and loads that chart's
		// preferred list into preferredAdapter.
		View frame_layer;
		SegmentedRadioGroup srg_layer_chart;
		SegmentedRadioGroup srg_layer_type;
		String flag_temp;

		frame_layer = contentView.findViewById(ViewIds.frame_layer);
		srg_layer_chart = (SegmentedRadioGroup) frame_layer.findViewById(ViewIds.srg_layer_chart);
		srg_layer_chart.setSelection(index);

		srg_layer_type = (SegmentedRadioGroup) frame_layer.findViewById(ViewIds.srg_layer_type);
		if (0 == index) {
			srg_layer_type.setVisibility(View.GONE);
		} else {

			flag_temp = AppConfigHelper.getConfig(context).getProperty("TechDiagramIncludeNewSub");
			// ForceIncludeNewSub set to "Y" overrides TechDiagramIncludeNewSub.
			if(AppConfigHelper.getConfig(context).getProperty("ForceIncludeNewSub").equals("Y"))
				flag_temp = "Y";

			if(flag_temp != null && flag_temp.equals("Y"))
			{
				srg_layer_type.setVisibility(View.VISIBLE);
			} else
			{

				srg_layer_type.setVisibility(View.GONE);
			}
		}

		// Reselecting the current chart keeps the chosen type and the preferred list as they are.
		if (layerIndex != index) {
			layerIndex = index;

			srg_layer_type.setSelection(0); // 默認選中第一个按鈕
			selectLayerType(0); // 默認選中第一個按鈕

			preferredAdapter.setItems(model.preferredLists[layerIndex]);
		}

		return;
	}

	/**
	 * 左右切換
	 */
	private void selectLayerTab(int index) {
		// Index 0 shows the full indicator list; any other index shows the preferred list.
		View frame_layer;
		View txt_tab_list, txt_tab_preferred;
		View pnl_layer_list;
		View pnl_layer_preferred;

		frame_layer = contentView.findViewById(ViewIds.frame_layer);

		txt_tab_list = frame_layer.findViewById(ViewIds.tab_layer_list);
		txt_tab_preferred = frame_layer.findViewById(ViewIds.tab_layer_preferred);
		pnl_layer_list = frame_layer.findViewById(ViewIds.pnl_layer_list);
		pnl_layer_preferred = frame_layer.findViewById(ViewIds.pnl_layer_preferred);

		if (index == 0) {
			txt_tab_list.setSelected(true);
			txt_tab_preferred.setSelected(false);
			pnl_layer_list.setVisibility(View.VISIBLE);
			pnl_layer_preferred.setVisibility(View.GONE);
		} else {
			txt_tab_list.setSelected(false);
			txt_tab_preferred.setSelected(true);
			pnl_layer_list.setVisibility(View.GONE);
			pnl_layer_preferred.setVisibility(View.VISIBLE);
		}
		return;
	}

	/**
	 * 顯示指標類別
	 */
	private void selectLayerType(int index) {
		// formulaGroups is offset by one from layerIndex, so chart 0 reads formulaGroups[1]. An
		// index at or past the group count leaves the list as it is: with three groups, index 3
		// changes nothing.
		View frame_layer;
		SegmentedRadioGroup srg_layer_type;

		frame_layer = contentView.findViewById(ViewIds.frame_layer);
		srg_layer_type = (SegmentedRadioGroup) frame_layer.findViewById(ViewIds.srg_layer_type);
		srg_layer_type.setSelection(index);

		if (index < TechSettings.formulaGroups[layerIndex + 1].length) {
			layerListAdapter.setItemArray(TechSettings.formulaGroups[layerIndex + 1][index]);
		}

		return;
	}

	/**
	 * 選中要刷新的技術指標圖表
	 */
	private void selectParamChart(int index) {
		// The selector is always synced, but the list is rebuilt only when the chart changes,
		// using the stored period.
		View frame_param;
		SegmentedRadioGroup srg_param_chart;

		frame_param = contentView.findViewById(ViewIds.frame_param);
		srg_param_chart = (SegmentedRadioGroup) frame_param.findViewById(ViewIds.srg_param_chart);
		srg_param_chart.setSelection(index);

		if (paramChartIndex == index)
			return;

		paramChartIndex = index;
		selectPeriod(this.period);
		return;
	}

	/**
	 * 選擇技術指標課程: 一分 / 日 / 週 / 月
	 */
	private void selectPeriod(int index_period) {
		// Records the period, labels and selects the period tabs, then rebuilds the parameter
		// panel for paramChartIndex: first the preferred formulas, marked as preferred, then the
		// rest of the chart's formulas in group order.
		View frame_param;
		TextView txt_period1;
		TextView txt_period5;
		TextView txt_period15;
		TextView txt_period30;
		TextView txt_period60;
		TextView txt_period2;
		TextView txt_period3;
		TextView txt_period4;
		int w;
		float txt_sz;
		TechFormula[][] list_all;
		ArrayList<TechFormula> list_preferred;
		ViewGroup pnl_params;
		int index_manager;
		TechFormula conf;

		this.period = index_period;
		frame_param = contentView.findViewById(ViewIds.frame_param);
		txt_period1 = (TextView) frame_param.findViewById(ViewIds.tab_param_minute);
		txt_period5 = (TextView) frame_param.findViewById(ViewIds.tab_param_five_minute);
		txt_period15 = (TextView) frame_param.findViewById(ViewIds.tab_param_fifteen_minute);
		txt_period30 = (TextView) frame_param.findViewById(ViewIds.tab_param_thirty_minute);
		txt_period60 = (TextView) frame_param.findViewById(ViewIds.tab_param_sixty_minute);
		txt_period2 = (TextView) frame_param.findViewById(ViewIds.tab_param_day);
		txt_period3 = (TextView) frame_param.findViewById(ViewIds.tab_param_week);
		txt_period4 = (TextView) frame_param.findViewById(ViewIds.tab_param_month);

		// When landscape is requested the short labels are fitted to the width of the first tab.
		// On screens at most 480dp wide, day, week and month get small fixed widths instead. Other
		// orientations use the long labels unchanged.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			w = txt_period1.getWidth();
			txt_sz = txt_period1.getTextSize();

			DisplayUtil.fitTextLabel(
					txt_period1,
					strings.getProperty("PARM_ONE"),
					w,
					txt_sz);

			DisplayUtil.fitTextLabel(
					txt_period5,
					strings.getProperty("PARM_FIVE"),
					w,
					txt_sz);

			DisplayUtil.fitTextLabel(
					txt_period15,
					strings.getProperty("PARM_FIFTEEN"),
					w,
					txt_sz);

			DisplayUtil.fitTextLabel(
					txt_period30,
					strings.getProperty("PARM_THIRTY"),
					w,
					txt_sz);

			DisplayUtil.fitTextLabel(
					txt_period60,
					strings.getProperty("PARM_SIXTY"),
					w,
					txt_sz);

			if (DisplayUtil.getScreenWidthDp(activity) <= 480) {
				DisplayUtil.fitTextLabel(
						txt_period2,
						strings.getProperty("PARM_DAY"),
						(int)DisplayUtil.scaleDimen(activity, 7),
						txt_sz);

				DisplayUtil.fitTextLabel(
						txt_period3,
						strings.getProperty("PARM_WEEK"),
						(int)DisplayUtil.scaleDimen(activity, 7),
						txt_sz);

				DisplayUtil.fitTextLabel(
						txt_period4,
						strings.getProperty("PARM_MONTH"),
						(int)DisplayUtil.scaleDimen(activity, 8),
						txt_sz);
			} else {
				DisplayUtil.fitTextLabel(
						txt_period2,
						strings.getProperty("PARM_DAY"),
						w,
						txt_sz);

				DisplayUtil.fitTextLabel(
						txt_period3,
						strings.getProperty("PARM_WEEK"),
						w,
						txt_sz);

				DisplayUtil.fitTextLabel(
						txt_period4,
						strings.getProperty("PARM_MONTH"),
						w,
						txt_sz);
			}
		}else {
			txt_period1.setText(strings.getProperty("PARM_ONE_MINUTE"));
			txt_period5.setText(strings.getProperty("PARM_FIVE_MINUTE"));
			txt_period15.setText(strings.getProperty("PARM_FIFTEEN_MINUTE"));
			txt_period30.setText(strings.getProperty("PARM_THIRTY_MINUTE"));
			txt_period60.setText(strings.getProperty("PARM_SIXTY_MINUTE"));
			txt_period2.setText(strings.getProperty("PARM_DAY"));
			txt_period3.setText(strings.getProperty("PARM_WEEK"));
			txt_period4.setText(strings.getProperty("PARM_MONTH"));
		}

		// Exactly one tab is selected, following the index mapping listed at the period field; an
		// index outside 0 to 7 leaves all eight unselected.
		if (index_period == 0){
			txt_period1.setSelected(true);
			
		}else{
			txt_period1.setSelected(false);
		}

		if (index_period == 1)
			txt_period2.setSelected(true);
		else
			txt_period2.setSelected(false);

		if (index_period == 2)
			txt_period3.setSelected(true);
		else
			txt_period3.setSelected(false);

		if (index_period == 3)
			txt_period4.setSelected(true);
		else
			txt_period4.setSelected(false);

		if (index_period == 4)
			txt_period5.setSelected(true);
		else
			txt_period5.setSelected(false);

		if (index_period == 5)
			txt_period15.setSelected(true);
		else
			txt_period15.setSelected(false);

		if (index_period == 6)
			txt_period30.setSelected(true);
		else
			txt_period30.setSelected(false);

		if (index_period == 7)
			txt_period60.setSelected(true);
		else
			txt_period60.setSelected(false);

		// Same offset by one as selectLayerType: chart 0 reads formulaGroups[1] and
		// preferredLists[0].
		list_all = TechSettings.formulaGroups[paramChartIndex + 1];
		list_preferred = model.preferredLists[paramChartIndex];

		pnl_params = (ViewGroup) frame_param.findViewById(ViewIds.pnl_params);
		pnl_params.removeAllViews();

		if (debugLog) {
			Log.d(logTag, "list_preferred.size()=" + list_preferred.size());
		}

		// Each formula is matched by code in selectedFormulas, and the match position is the key
		// for model.getChart. A code matching selectedFormulas[4] loads getChart(4, period). No
		// match leaves index_manager equal to the length, and that formula is skipped.
		for (int i = 0; i < list_preferred.size(); i++) {
			conf = list_preferred.get(i);

			index_manager = 0;
			for (index_manager = 0; index_manager < TechSettings.selectedFormulas.length; index_manager++) {
				if (conf.code == TechSettings.selectedFormulas[index_manager].code)
					break;
			}
			
			// 找不到對應的指標
			if (index_manager == TechSettings.selectedFormulas.length)
				continue;
			addParamSection(pnl_params, conf, model.getChart(index_manager, period), true);
		}

		if (debugLog) {
			Log.d(logTag, "list_all.length=" + list_all.length);
		}
		
		for (int j = 0; j < list_all.length; j++) {
			for (int i = 0; i < list_all[j].length; i++) {
				conf = list_all[j][i];

				index_manager = 0;
				for (index_manager = 0; index_manager < TechSettings.selectedFormulas.length; index_manager++) {
					if (conf.code == TechSettings.selectedFormulas[index_manager].code)
						break;
				}

				// 找不到對應的指標
				if (index_manager == TechSettings.selectedFormulas.length)
					continue;

				// 要優先
				if (list_preferred.indexOf(conf) != -1)
					continue;

				// Non-preferred formulas pass false, which hides the preferred marker in their
				// head.
				addParamSection(pnl_params, conf, model.getChart(index_manager, period), false);
			}
		}

		return;
	}

	/**
	 * Dispatches on the group's id. Positions come from indexOfChild on the checked view rather
	 * than from checkedId, so the child order, not the ids, decides the index.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == ViewIds.srg_layer_chart) {
			// 選擇圖表類別
			selectLayerChart(group.indexOfChild(group.findViewById(checkedId)));
		} else if (group.getId() == ViewIds.srg_layer_type) {
			// 選擇指標類別
			selectLayerType(group.indexOfChild(group.findViewById(checkedId)));
		} else if (group.getId() == ViewIds.srg_param_chart) {
			// 選擇圖表類別
			int index = group.indexOfChild(group.findViewById(checkedId));
			SegmentedRadioGroup segmentedRadioGroup = (SegmentedRadioGroup) group;
			segmentedRadioGroup.setSelection(index);
			selectParamChart(index);
		} else if (group.getId() == ViewIds.rgp_param_value) { // 更新參數
			// 1. 取得資料
			Param param = (Param) group.getTag(ViewIds.param_data);
			int index = (Integer) group.getTag(ViewIds.param_index);
			// The option's position is stored as text: the third button writes "2", the same form
			// fillParamRows parses back.
			int cel = group.indexOfChild(group.findViewById(checkedId));
			// 2. 更新參數
			param.setValueFromText(index, String.valueOf(cel));
		}
	}

	/**
	 * Routes every click registered with this panel by view id; rows and buttons carry their index
	 * or Param in tags.
	 */
	@Override
	public void onClick(View v) {
		int index;
		Param param;
		View pnl_param_value;
		boolean enabled;

		if (v.getId() == ViewIds.btn_close) {
			// [取消]
			dismiss();
		} else if (v.getId() == ViewIds.btn_confirm) {
			// [套用]
			View view;

			// Clearing focus makes the focused field's focus listener write its typed value into
			// its Param before the model is saved.
			view = contentView.findFocus();
			if (view != null)
				view.clearFocus();

			// The model is saved for chartData and chartIndex, view params are saved, and only
			// then is the panel dismissed.
			model.saveAsync(this, chartData, chartIndex);
			model.saveViewParams();

			dismiss();
		} else if (v.getId() == ViewIds.tab_layout) {
			// 1. 查看圖表
			contentView.findViewById(ViewIds.tab_layout).setSelected(true);
			contentView.findViewById(ViewIds.tab_layer).setSelected(false);
			contentView.findViewById(ViewIds.tab_param).setSelected(false);
			contentView.findViewById(ViewIds.tab_frequency).setSelected(false);

			contentView.findViewById(ViewIds.frame_layout).setVisibility(View.VISIBLE);
			contentView.findViewById(ViewIds.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_param).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_frequency).setVisibility(View.GONE);
		} else if (v.getId() == ViewIds.tab_layer) {
			// 2. 附加圖表
			contentView.findViewById(ViewIds.tab_layout).setSelected(false);
			contentView.findViewById(ViewIds.tab_layer).setSelected(true);
			contentView.findViewById(ViewIds.tab_param).setSelected(false);
			contentView.findViewById(ViewIds.tab_frequency).setSelected(false);

			contentView.findViewById(ViewIds.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_layer).setVisibility(View.VISIBLE);
			contentView.findViewById(ViewIds.frame_param).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_frequency).setVisibility(View.GONE);
		} else if (v.getId() == ViewIds.tab_param) {
			// 3. 參數設定
			contentView.findViewById(ViewIds.tab_layout).setSelected(false);
			contentView.findViewById(ViewIds.tab_layer).setSelected(false);
			contentView.findViewById(ViewIds.tab_param).setSelected(true);
			contentView.findViewById(ViewIds.tab_frequency).setSelected(false);

			contentView.findViewById(ViewIds.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_param).setVisibility(View.VISIBLE);
			contentView.findViewById(ViewIds.frame_frequency).setVisibility(View.GONE);
		} else if (v.getId() == ViewIds.tab_frequency) {
			// 4. 更新頻率
			contentView.findViewById(ViewIds.tab_layout).setSelected(false);
			contentView.findViewById(ViewIds.tab_layer).setSelected(false);
			contentView.findViewById(ViewIds.tab_param).setSelected(false);
			contentView.findViewById(ViewIds.tab_frequency).setSelected(true);

			contentView.findViewById(ViewIds.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_param).setVisibility(View.GONE);
			contentView.findViewById(ViewIds.frame_frequency).setVisibility(View.VISIBLE);
		} else if (v.getId() == ViewIds.row_layout) { // 更新圖表類別
			// The row's tag is the index given by refreshLayoutRows; it is stored as a byte and
			// the rows are redrawn to move the tick.
			index = (Integer) v.getTag();
			model.layout = (byte) index;
			refreshLayoutRows();
		} else if (v.getId() == ViewIds.text_line_kbar)  // 更新圖表類別-K
		{
			model.chartMain = (byte) 1;
			refreshLayoutRows();
		} else if (v.getId() == ViewIds.text_line_usbar)  // 更新圖表類別-美股
		{
			model.chartMain = (byte) 2;
			refreshLayoutRows();
		} else if (v.getId() == ViewIds.text_line_closebar) { // 更新圖表類別-折線
			model.chartMain = (byte) 3;
			refreshLayoutRows();
		} else if (v.getId() == ViewIds.pnl_chart_full) { // 更新全螢幕顯示
			// Toggled from the row click; the switch is set to match the new value.
			model.hasFull = !model.hasFull;
			((SwitchButton)v.findViewById(ViewIds.btn_chart_full)).setChecked(model.hasFull);
		} else if (v.getId() == ViewIds.btn_default_all) { // 重設所有報價顯示參數
			resetDefaults();
		} else if (v.getId() == ViewIds.tab_layer_list) {
			selectLayerTab(0);
		} else if (v.getId() == ViewIds.tab_layer_preferred) {
			selectLayerTab(1);
		} else if (v.getId() == ViewIds.tab_param_minute) {
			// 技術指標 1分K
			selectPeriod(0);
		} else if (v.getId() == ViewIds.tab_param_day) {
			// 技術指標 日K
			selectPeriod(1);
		} else if (v.getId() == ViewIds.tab_param_week) {
			// 技術指標 週K
			selectPeriod(2);
		} else if (v.getId() == ViewIds.tab_param_month) {
			// 技術指標 月K
			selectPeriod(3);
		} else if (v.getId() == ViewIds.tab_param_five_minute) {
			// 技術指標 5分K
			selectPeriod(4);
		} else if (v.getId() == ViewIds.tab_param_fifteen_minute) {
			// 技術指標 15分K
			selectPeriod(5);
		} else if (v.getId() == ViewIds.tab_param_thirty_minute) {
			// 技術指標 30分K
			selectPeriod(6);
		} else if (v.getId() == ViewIds.tab_param_sixty_minute) {
			// 技術指標 60分K
			selectPeriod(7);
		} else if (v.getId() == ViewIds.btn_default) { // 設定預設值
			// The tag is the Param set in addParamSection. The code climbs two parents from the
			// button and expects that view to contain this section's pnl_param_value, as the
			// section layout places it.
			param = (Param) v.getTag();
			param.resetToDefaults();
			pnl_param_value = (View) v.getParent().getParent();
			pnl_param_value = (ViewGroup) pnl_param_value.findViewById(ViewIds.pnl_param_value);
			fillParamRows((ViewGroup) pnl_param_value, param);
			
			param = (Param) v.getTag();
			param.resetToDefaults();
			pnl_param_value = (View) v.getParent().getParent();
			pnl_param_value = (ViewGroup) pnl_param_value.findViewById(ViewIds.pnl_param_value);
			fillParamRows((ViewGroup) pnl_param_value, param);

		} else if (v.getId() == ViewIds.row_refresh) { // 更新頻率
			// Same pattern as the layout rows: the tag index becomes model.refreshMode and the
			// rows are redrawn.
			index = (Integer) v.getTag();
			model.refreshMode = (byte) index;
			refreshFrequencyRows();
		} else if (v.getId() == ViewIds.img_param_select) {
			// 2a. 更新參數設定
			param = (Param) v.getTag(ViewIds.param_data);
			index = (Integer) v.getTag(ViewIds.param_index);
			enabled = !param.isValid(index);
			param.setEnabledAt(index, enabled);
			v.setSelected(enabled);
		}

		return;
	}

	/**
	 * Clears both references after hiding, so a second call does nothing and show can build a new
	 * popup. The activity's soft input mode is set back from the pan mode that show set.
	 */
	public void dismiss() {
		if (fullScreenView != null) // 恢復正常畫面
		{
			fullScreenView.setVisibility(View.GONE);
			((ViewGroup) fullScreenView.findViewById(ViewIds.pnl_popup_content_full)).removeAllViews();
		} else if (popupWindow != null) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			popupWindow.dismiss();
		}
		popupWindow = null;
		fullScreenView = null;
		return;
	}

	/**
	 * Builds a new PopupWindow on every call, centered on root_view's window and moved 30 pixels
	 * down. The activity window and the popup both use pan mode so the keyboard pans rather than
	 * resizes the view.
	 */
	public void show(View root_view, int w, int h) {
		if (null == contentView)
			throw new IllegalStateException("setContentView was not called with a view to display.");

		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.popupWindow = new PopupWindow(context);
		this.popupWindow.setContentView(contentView);

		this.popupWindow.setWidth(w);
		this.popupWindow.setHeight(h);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setTouchable(true);
		// Outside touches are delivered, and the interceptor sends them to onTouch, which
		// dismisses the panel.
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setTouchInterceptor(this);

		// 調整鍵盤顯示
		this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popupWindow.showAtLocation(root_view, Gravity.CENTER, 0, 30);
		return;
	}

	/**
	 * A touch on a parameter field clears the current focus and returns false, so the field still
	 * takes focus. A touch outside the popup dismisses it and is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 代表選取參數
		if (v.getId() == ViewIds.edt_param_value) {
			View focus_view = contentView.findFocus();
			if (focus_view != null) {
				focus_view.clearFocus();
			}
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// 不留在本畫面
			this.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Holds the ordered preferred formulas of the current layer chart; TouchInterceptor calls
	 * onDrag while a row moves and onDrop when it is released.
	 */
	public class PreferredListAdapter extends
			BaseListAdapter<TechFormula> implements OnClickListener, TouchInterceptor.DropListener,
			TouchInterceptor.DragListener {

		/**
		 * Position of the row drawn invisible; -1 and -100 match no position, so every row is
		 * drawn.
		 */
		private int dragPosition = -1;

		@Override
		public void onDrop(int from, int to) {
			TechFormula conf;

			// Remove, then insert at the target: for [A, B, C] moving 0 to 2 gives [B, C] and then
			// [B, C, A].
			conf = items.remove(from);
			items.add(to, conf);
			// Every row, including the dropped one, is visible again after the drop.
			dragPosition = -1;
			notifyDataSetChanged();
		}

		@Override
		public void onDrag(int from, int to) {
			// Set to a value no row has, so every row stays visible while dragging.
			dragPosition = -100;
			notifyDataSetChanged();

			return;
		}

		public boolean isPreferred(TechFormula conf) {
			// Membership uses indexOf, so it follows TechFormula's equals.
			return items.indexOf(conf) != -1;
		}

		/**
		 * Recycled rows keep their old visibility, so it is set on every bind; the remove icon is
		 * tagged with its formula for onClick.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TechFormula conf;
			TextView txt_name;
			View btn_remove;

			if (convertView == null) {
				view = inflater.inflate(LayoutRes.list_tech_diagram_setup_row_preferred, null);
			} else {
				view = convertView;
			}

			conf = getItem(position);

			if (conf != null) {
				txt_name = (TextView) view.findViewById(ViewIds.txt_name);
				txt_name.setText(conf.title);

				// 刪除按鈕
				btn_remove = view.findViewById(ViewIds.img_remove);
				btn_remove.setTag(conf);
				btn_remove.setOnClickListener(this);
			}

			if (dragPosition == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			TechFormula conf;

			if (v.getId() == ViewIds.img_remove) {
				// 刪除指標
				conf = (TechFormula) v.getTag();
				this.remove(conf);
				// The full list redraws so the removed formula loses its tick.
				layerListAdapter.notifyDataSetChanged();
			}
			return;
		}
	}

	/**
	 * Shows the formulas of the selected group, ticking those in preferredAdapter; a tap adds or
	 * removes the formula from the preferred list.
	 */
	public class LayerListAdapter extends BaseListAdapter<TechFormula> implements OnClickListener,
			OnItemClickListener {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TechFormula conf;
			TextView txt_name;
			ImageView img_tick;

			if (convertView == null) {
				view = inflater.inflate(LayoutRes.list_tech_diagram_setup_row, null);
			} else {
				view = convertView;
			}

			conf = getItem(position);

			if (conf != null) {
				txt_name = (TextView) view.findViewById(ViewIds.txt_name);
				txt_name.setText(conf.title);

				// 控制打勾圖案
				img_tick = (ImageView) view.findViewById(ViewIds.img_tick);
				if (preferredAdapter.isPreferred(conf)) {
					img_tick.setImageResource(DrawableRes.img_ico_tick_black);
				} else {
					img_tick.setImageDrawable(null);
				}

				view.setTag(conf);
				// The formula's name becomes the row's accessibility description.
				view.setContentDescription(conf.getName());
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			TechFormula conf;

			if (v.getId() == ViewIds.pnl_layer) { // 更新技術指標
				// 勾選狀態更新
				conf = (TechFormula) v.getTag();
				if (preferredAdapter.isPreferred(conf)) {
					preferredAdapter.remove(conf);
				} else {
					preferredAdapter.add(conf);
				}
				notifyDataSetChanged();
			}
			return;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TechFormula conf;

			conf = getItem(position);
			if (preferredAdapter.isPreferred(conf)) {
				preferredAdapter.remove(conf);
			} else {
				preferredAdapter.add(conf);
			}
			// Redraws every row so the tapped formula's tick matches its new membership.
			notifyDataSetChanged();
		}
	}

	/**
	 * Writes field text into the Param and index stored in the field's tags by fillParamRows.
	 */
	public class ParamEditListener implements OnEditorActionListener, OnFocusChangeListener {

		public void saveParamValue(View view) {
			// 1. 取得資料
			Param param = (Param) view.getTag(ViewIds.param_data);
			int index = (Integer) view.getTag(ViewIds.param_index);
			TextView txt_param_value = (TextView) view;
			// 2. 更新參數
			param.setValueFromText(index, txt_param_value.getText().toString());
			return;
		}

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (view.getId() == ViewIds.edt_param_value) {
				saveParamValue(view);
			}
			// Returns true for every action, so the editor action is always consumed.
			return true;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Saves on both focus gain and focus loss, since hasFocus is not checked.
			if (view.getId() == ViewIds.edt_param_value) {
				saveParamValue(view);
			}
			return;
		}
	}

	/**
	 * Stores the switch's requested state in model.hasFull and sets the switch to it.
	 */
	@Override
	public boolean onCheckedChanging(SwitchButton view, boolean isChecked) {
		if (view.getId() == ViewIds.btn_chart_full) {
			model.hasFull = isChecked;
			view.setChecked(model.hasFull);
		}
		return false;
	}

}
