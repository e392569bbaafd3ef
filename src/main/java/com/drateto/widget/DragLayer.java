package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DragLayer extends android.widget.FrameLayout {
    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
