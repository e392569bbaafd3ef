/*
 * Declares one callback, onViewClick, which receives the clicked View.
 */
package com.drateto.widget;

import android.view.View;

public interface ChartProvider {
    void onViewClick(View v);
}
