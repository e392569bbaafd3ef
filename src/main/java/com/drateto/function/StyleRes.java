package com.drateto.function;

/**
 * Style ids the screens and dialogs apply, read from R.
 */
public final class StyleRes {

	public static final int AppWidgetAnimationDialogTopInOut = R.style.AppWidgetAnimationDialogTopInOut;
	public static final int WelmeTraMsg_Animation_RightIn_LeftOut = R.style.WelmeTraMsg_Animation_RightIn_LeftOut;
	public static final int phone_Animation_Dialog_BottomIn300 = R.style.phone_Animation_Dialog_BottomIn300;
	public static final int theme_chart = R.style.theme_chart;
	public static final int theme_chart_small = R.style.theme_chart_small;

	private StyleRes() {
	}
}
