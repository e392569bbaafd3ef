package com.drateto.variable.object;

import app.prefs.PrefKeys;

/**
 * Keys of app settings in the preferences; where PrefKeys names the same setting they share its
 * key.
 */
public class SettingKeys {

	public static final String DISPLAY_MODE = "DISPLAY_MODE";
	public static final String FINGER_TOUCH_PROMPT = "FINGER_TOUCH_PROMPT";
	public static final String IS_FIRST_GO_TO = PrefKeys.FIRST_GO_TO;
	public static final String IS_FIRST_GO_TO_SKIN_SETTING = PrefKeys.SKIN_SETTING_FIRST;
	public static final String MTF_ENABLE = PrefKeys.MTF_ENABLE;
	public static final String SHARE_ENABLED = PrefKeys.COMMUNITY_SHARE;
}
