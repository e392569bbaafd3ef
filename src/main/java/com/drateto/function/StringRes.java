package com.drateto.function;

/**
 * String ids the screens read, from R.
 */
public final class StringRes {

	public static final int BtnPageDown = R.string.BtnPageDown;
	public static final int BtnPageUp = R.string.BtnPageUp;
	public static final int Circle = R.string.Circle;
	public static final int TriangleDown = R.string.TriangleDown;
	public static final int TriangleUp = R.string.TriangleUp;
	public static final int app_name = R.string.app_name;
	public static final int fo_rule_msg_content = R.string.fo_rule_msg_content;
	public static final int fo_rule_msg_title = R.string.fo_rule_msg_title;
	public static final int fo_rule_secname = R.string.fo_rule_secname;
	public static final int menu_header_next = R.string.menu_header_next;
	public static final int menu_header_pre = R.string.menu_header_pre;

	private StringRes() {
	}
}
