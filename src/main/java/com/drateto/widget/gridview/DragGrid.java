package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;

public class DragGrid extends android.widget.GridView {
    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
