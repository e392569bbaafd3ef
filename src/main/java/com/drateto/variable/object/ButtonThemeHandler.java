package com.drateto.variable.object;

import android.view.View;

/**
 * An activity that styles a button (e.g. a page's back button) to its current skin.
 */
public interface ButtonThemeHandler {

	void applyTheme(View button);
}
