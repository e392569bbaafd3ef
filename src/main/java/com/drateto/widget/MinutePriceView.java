package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MinutePriceView extends android.view.View {
    public MinutePriceView(Context context) {
        super(context);
    }

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
