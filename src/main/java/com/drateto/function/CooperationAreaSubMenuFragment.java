package com.drateto.function;

/**
 * Sub-menu of one partner entry (COOPERATION_AREA_SUB_MENU). The "Code" of the Config bundle
 * (a CooperationAreaFragment row, or STOCK_DOG from the side menu) names the config lists
 * COOP_<Code>_CODE and COOP_<Code>_NAME, shown and opened as in the partner menu; "Title" is the
 * action bar title.
 */
public class CooperationAreaSubMenuFragment extends CooperationAreaFragment {

	@Override
	protected String getKeyPrefix() {
		return "COOP_" + configBundle.getString("Code", "") + "_";
	}

	@Override
	protected String getMenuTitle() {
		return configBundle.getString("Title", "");
	}
}
