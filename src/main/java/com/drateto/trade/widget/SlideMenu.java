/*
 * A RelativeLayout that inflates the slidemenu layout into itself once inflation finishes, and
 * stores a previous and a next click listener.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.settings.LayoutIds;

public class SlideMenu extends RelativeLayout {

    OnClickListener previousListener = null;
    OnClickListener nextListener = null;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateMenu();
    }

    /**
     * Each call adds another copy of the layout as a child.
     */
    public void inflateMenu() {
        View view = View.inflate(getContext(), LayoutIds.slidemenu, null);
        if (view != null)
            super.addView(view);
    }

    public void setNextListener(OnClickListener listener) {
        nextListener = listener;
    }

    public void setPreviousListener(OnClickListener listener) {
        previousListener = listener;
    }
}
