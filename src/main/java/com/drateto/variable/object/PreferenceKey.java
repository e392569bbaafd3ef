package com.drateto.variable.object;

import app.prefs.PrefKeys;

/**
 * Keys of screen settings in the preferences; where PrefKeys names the same setting they share
 * its key.
 */
public class PreferenceKey {

	public static final String FINANCE_LIST_MODE_COUNT = "FINANCE_LIST_MODE_COUNT";
	public static final String FULL_SCREEN_FLAG = "FULL_SCREEN_FLAG";
	public static final String ODD_LOT_NOTICE_KEY = "ODD_LOT_NOTICE";
	public static final String ODD_LOT_TAB = PrefKeys.ODD_LOT_TAB_FLAG;
	public static final String SHOW_DIAGRAM_GUIDE = "SHOW_DIAGRAM_GUIDE";
}
