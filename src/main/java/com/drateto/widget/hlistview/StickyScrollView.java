package com.drateto.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;

public class StickyScrollView extends android.widget.ScrollView {
    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
