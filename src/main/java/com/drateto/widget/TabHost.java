package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's TabHost under the listener names the account pages use: OnTabChangedListener
 * hears tab changes, TabChangeListener makes a tab's content.
 */
public class TabHost extends android.widget.TabHost {

    public interface OnTabChangedListener extends android.widget.TabHost.OnTabChangeListener {
    }

    public interface TabChangeListener extends android.widget.TabHost.TabContentFactory {
    }

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
