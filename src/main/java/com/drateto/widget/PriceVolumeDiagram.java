package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PriceVolumeDiagram extends android.view.View {
    public PriceVolumeDiagram(Context context) {
        super(context);
    }

    public PriceVolumeDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
