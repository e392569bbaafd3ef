package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The page FragmentNavigator shows when no page (and no plug-in page) answers an event: a plain
 * notice that the function is not offered.
 */
public class DefaultFragment extends BaseStockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView notice = new TextView(this.activity);
        notice.setGravity(Gravity.CENTER);
        notice.setText(getLayoutProperties(this.activity).getProperty("FUNCTION_NOT_SUPPORT", ""));
        return notice;
    }
}
