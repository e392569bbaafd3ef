/*
 * Overrides only the action-bar setup of ActiveBackSettingFragment. The inherited actionBarButton
 * is bound to the left slot and labeled with the localized BACK text, which is empty if that key
 * is missing.
 */
package com.drateto.function;

import com.drateto.widget.DratetoActionBarButton;

public class BackActionBarFragment extends ActiveBackSettingFragment {

	// -- Variables --
	private final String activeBackTag  = "ActiveBackV2";
	private final boolean backEnabled   = false;

	// -- Constructor --
	public BackActionBarFragment() {
		super();

	}
	
	// -- Override --

	@Override
	protected void initActionBar() {
		actionBarButton                        = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		actionBarButton.setText(layoutProperties.getProperty("BACK", ""));
	}
}
