package com.drateto.finance.chart;

import com.drateto.function.R;

/**
 * Attribute sets of the chart views (res/values/charts_attrs.xml), read from R.
 */
public final class StyleableResIds {

	public static final int[] ChartView = R.styleable.ChartView;
	public static final int ChartView_ChartBackground = R.styleable.ChartView_ChartBackground;
	public static final int ChartView_ValueScaleBackground = R.styleable.ChartView_ValueScaleBackground;
	public static final int ChartView_TimeScaleBackground = R.styleable.ChartView_TimeScaleBackground;
	public static final int ChartView_LineColor = R.styleable.ChartView_LineColor;
	public static final int ChartView_UnitWidth = R.styleable.ChartView_UnitWidth;
	public static final int ChartView_BorderWidth = R.styleable.ChartView_BorderWidth;
	public static final int ChartView_LineWidth = R.styleable.ChartView_LineWidth;
	public static final int ChartView_ScaleLines = R.styleable.ChartView_ScaleLines;
	public static final int ChartView_ValueScaleAlign = R.styleable.ChartView_ValueScaleAlign;
	public static final int ChartView_TimeFormat = R.styleable.ChartView_TimeFormat;
	public static final int ChartView_TimeFormatSelect = R.styleable.ChartView_TimeFormatSelect;
	public static final int ChartView_ValueBarVisibility = R.styleable.ChartView_ValueBarVisibility;
	public static final int ChartView_TimeScaleVisibility = R.styleable.ChartView_TimeScaleVisibility;
	public static final int ChartView_ValueScaleVisibility = R.styleable.ChartView_ValueScaleVisibility;
	public static final int ChartView_TimeLineVisibility = R.styleable.ChartView_TimeLineVisibility;
	public static final int ChartView_TimeUnitVisibility = R.styleable.ChartView_TimeUnitVisibility;
	public static final int ChartView_PaddingChart = R.styleable.ChartView_PaddingChart;
	public static final int ChartView_PaddingChartTop = R.styleable.ChartView_PaddingChartTop;
	public static final int ChartView_PaddingChartBottom = R.styleable.ChartView_PaddingChartBottom;
	public static final int ChartView_PaddingChartLeft = R.styleable.ChartView_PaddingChartLeft;
	public static final int ChartView_PaddingChartRight = R.styleable.ChartView_PaddingChartRight;
	public static final int ChartView_PaddingScaleLeft = R.styleable.ChartView_PaddingScaleLeft;
	public static final int ChartView_PaddingScaleRight = R.styleable.ChartView_PaddingScaleRight;
	public static final int ChartView_PaddingTimeTop = R.styleable.ChartView_PaddingTimeTop;
	public static final int ChartView_PaddingTimeBottom = R.styleable.ChartView_PaddingTimeBottom;

	public static final int[] FuturesNumberChartView = R.styleable.FuturesNumberChartView;
	public static final int FuturesNumberChartView_android_typeface = R.styleable.FuturesNumberChartView_android_typeface;
	public static final int FuturesNumberChartView_android_textStyle = R.styleable.FuturesNumberChartView_android_textStyle;
	public static final int FuturesNumberChartView_android_textSize = R.styleable.FuturesNumberChartView_android_textSize;
	public static final int FuturesNumberChartView_android_textColor = R.styleable.FuturesNumberChartView_android_textColor;
	public static final int FuturesNumberChartView_android_gravity = R.styleable.FuturesNumberChartView_android_gravity;
	public static final int FuturesNumberChartView_android_text = R.styleable.FuturesNumberChartView_android_text;
	public static final int FuturesNumberChartView_numberChart = R.styleable.FuturesNumberChartView_numberChart;
	public static final int FuturesNumberChartView_denominatorChart = R.styleable.FuturesNumberChartView_denominatorChart;
	public static final int FuturesNumberChartView_numeratorChart = R.styleable.FuturesNumberChartView_numeratorChart;

	public static final int[] MutiSizeTextView = R.styleable.MutiSizeTextView;
	public static final int MutiSizeTextView_MutiTextSize = R.styleable.MutiSizeTextView_MutiTextSize;

	public static final int[] SegRadioGroup = R.styleable.SegRadioGroup;
	public static final int SegRadioGroup_segLeftButton = R.styleable.SegRadioGroup_segLeftButton;
	public static final int SegRadioGroup_segMiddleButton = R.styleable.SegRadioGroup_segMiddleButton;
	public static final int SegRadioGroup_segRightButton = R.styleable.SegRadioGroup_segRightButton;
	public static final int SegRadioGroup_segOneButton = R.styleable.SegRadioGroup_segOneButton;
	public static final int SegRadioGroup_segTextColor = R.styleable.SegRadioGroup_segTextColor;
	public static final int SegRadioGroup_segToggleOn = R.styleable.SegRadioGroup_segToggleOn;

	private StyleableResIds() {
	}
}
