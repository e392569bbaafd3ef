package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DratetoRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public DratetoRecyclerView(Context context) {
        super(context);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
