package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;

public class OtherGridView extends android.widget.GridView {
    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
