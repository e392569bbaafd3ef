package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalRatingBar extends android.view.View {
    public VerticalRatingBar(Context context) {
        super(context);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
