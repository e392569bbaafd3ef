package com.drateto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the content of BottomWarrantDialog: the warrant feature layout (title, warrant name,
 * buy and sell, four options and close), as WarrantFeatureDialog lays it out. Options 3 and 4
 * show only when enableOptions is set. The content view's tag is the warrant code.
 * (Not the order page bases com.drateto.function.BaseTrade3 / com.drateto.trade.order.BaseTrade3.)
 */
public class BaseTrade3 {

    private final Context context;

    private final String warrantCode;

    private final boolean enableOptions;

    private View view;

    public BaseTrade3(Context context, String warrantCode, boolean enableOptions) {
        this.context = context;
        this.warrantCode = warrantCode;
        this.enableOptions = enableOptions;
    }

    public BaseTrade3 build() {
        view = LayoutInflater.from(context).inflate(LayoutId.dialog_warrant_feature, null);
        view.setTag(warrantCode);
        int optionVisibility = enableOptions ? View.VISIBLE : View.GONE;
        view.findViewById(IdRes.button03).setVisibility(optionVisibility);
        view.findViewById(IdRes.button04).setVisibility(optionVisibility);
        return this;
    }

    public View getView() {
        return view;
    }
}
