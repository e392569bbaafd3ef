/*
 * Configures a list page through the base class's hooks: no arrows, full-width rows, a fixed item
 * layout, a gray item background and one text color. initViews builds a custom action bar whose
 * back button pops the fragment back stack. Its right button is set up only when the
 * SubBrokerageOrderHK config is "Y". When tapped, that button loads the SubBrokerageOrder event if
 * the settings store holds a "qac" entry, and otherwise shows a message dialog.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.dialog.DialogHelper;
import app.prefs2.SettingsStore;
import theme.ThemeColor;
import app.plugin.PluginRegistry;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubBrokerageOrderPage extends BaseTypeQuoteHk {

    private final String pageTag = "TypeQuoteHKV2";
    private final boolean showDivider = false;

    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void styleItemView(View view, int position) {

    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container) {
        View actionbarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton left = actionbarView.findViewById(ViewIds.actionbar_left);
        left.setText(layoutProperties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        titleView = actionbarView.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.dpToPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        // The config value defaults to "N", so the right button is only set up and made visible
        // when the setting is exactly "Y".
        if (AppConfigHelper.getConfig(activity).getProperty("SubBrokerageOrderHK", "N").equals("Y")) {
            DratetoActionBarButton right = actionbarView.findViewById(ViewIds.actionbar_right);
            right.setTextColor(0xFF24adf6);
            right.setBackgroundResource(DrawableRes.frame_24adf6);
            right.setText(PluginRegistry.stockService.getLocalized("Apply_For_Real_Time_Stocks_HK"));
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsStore store = new SettingsStore(activity);
                    // Each tap creates a new store and runs initDefault on it before the contains
                    // check.
                    store.initDefault();
                    if (store.contains("qac")) {
                        // The bundle names the EventManager function and the SubBrokerageOrder
                        // event for functionHost to load.
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        functionHost.loadState(bundle);
                    } else {
                        DialogHelper.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                    }
                }
            });
        }

        // Display options are set before the custom action bar view is attached.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionbarView);
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        return 0xFFcccccc;
    }

    @Override
    protected int getItemTextColor() {
        return -16777216;
    }

}
