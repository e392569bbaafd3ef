/*
 * Adapts BaseTypeQuoteFragment2 to the US quote menu by supplying its two action bars and the
 * styling hooks for its list rows. In the sub layer, the back button resets the inherited state to
 * layer 1 with the "US" code and name lists, then signals messageHandler; in the root layer it
 * pops the back stack. When app config sets SubBrokerageOrderUS to "Y", the root bar also shows a
 * right button. That button sends a SubBrokerageOrder event to functionHost when encrypted
 * preferences contain "qac", and shows an alert otherwise.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;

public class UsQuoteTypeFragment extends BaseTypeQuoteFragment2 {
    private final String quoteTypeTag = "TypeQuoteUSV2";
    private final boolean enabled = false;

    @Override
    protected void buildSubLayout(LayoutInflater inflater, ViewGroup parent) {
        View inflate = inflater.inflate(LayoutRes.actionbar_style_simple, parent, false);
        DratetoActionBarButton dratetoActionBarButton = (DratetoActionBarButton) inflate.findViewById(ViewIds.actionbar_left);
        dratetoActionBarButton.setText(this.layoutProperties.getProperty("BACK", ""));
        dratetoActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsQuoteTypeFragment.this.currentLayer = 1;
                UsQuoteTypeFragment.this.currentFunctionId = "US";
                UsQuoteTypeFragment.this.currentFunctionName = UsQuoteTypeFragment.this.layoutProperties.getProperty("TYPE_QUOTE_US_TITLE");
                // Keys come from currentFunctionId, here "US_Code" and "US_Name", split on commas
                // into parallel arrays.
                UsQuoteTypeFragment.this.functionIds = UsQuoteTypeFragment.this.stringProperties.getProperty(UsQuoteTypeFragment.this.currentFunctionId + "_Code").split(",");
                UsQuoteTypeFragment.this.functionNames = UsQuoteTypeFragment.this.stringProperties.getProperty(UsQuoteTypeFragment.this.currentFunctionId + "_Name").split(",");
                // Sent only after the layer, id, title and both arrays have been set.
                UsQuoteTypeFragment.this.messageHandler.sendEmptyMessage(1);
            }
        });
        this.titleView = (DratetoTextView) inflate.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) this.titleView).setTextSize(DisplayUtil.dpToPx(this.activity, 20));
        ((DratetoTextView) this.titleView).setGravity(17);
        ((DratetoTextView) this.titleView).setText(this.currentFunctionName);
        // Gravity 17 centers the title; display option 16 shows only the custom view and clears
        // the other action bar options.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(inflate);
    }

    @Override
    protected void buildRootLayout(LayoutInflater inflater, ViewGroup parent) {
        View inflate = inflater.inflate(LayoutRes.actionbar_style_simple, parent, false);
        DratetoActionBarButton dratetoActionBarButton = (DratetoActionBarButton) inflate.findViewById(ViewIds.actionbar_left);
        dratetoActionBarButton.setText(this.layoutProperties.getProperty("BACK", ""));
        dratetoActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsQuoteTypeFragment.this.getParentFragmentManager().popBackStack();
            }
        });
        this.titleView = (DratetoTextView) inflate.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) this.titleView).setTextSize(DisplayUtil.dpToPx(this.activity, 20));
        ((DratetoTextView) this.titleView).setGravity(17);
        ((DratetoTextView) this.titleView).setText(this.currentFunctionName);
        // The right button stays hidden unless the config value is "Y"; a missing key counts as
        // "N".
        if (AppConfigHelper.getConfig(this.activity).getProperty("SubBrokerageOrderUS", "N").equals("Y")) {
            DratetoActionBarButton dratetoActionBarButton2 = (DratetoActionBarButton) inflate.findViewById(ViewIds.actionbar_right);
            dratetoActionBarButton2.setTextColor(-14373386);
            dratetoActionBarButton2.setBackgroundResource(DrawableRes.frame_24adf6);
            dratetoActionBarButton2.setText(PluginRegistry.stockService.getLocalized("Apply_For_Real_Time_Stocks_US"));
            // 0 makes the button visible.
            dratetoActionBarButton2.setVisibility(0);
            dratetoActionBarButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EncryptedPreferences encryptedPreferences = new EncryptedPreferences(UsQuoteTypeFragment.this.activity);
                    encryptedPreferences.initDefault();
                    // The event is sent only when a "qac" entry exists; otherwise a fixed alert
                    // text is shown.
                    if (encryptedPreferences.contains("qac")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        UsQuoteTypeFragment.this.functionHost.loadState(bundle);
                        return;
                    }
                    DialogHelper.createAlert(UsQuoteTypeFragment.this.activity, "申請連結失效，請聯絡客服。").show();
                }
            });
        }
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(inflate);
    }

    @Override
    protected int getItemArrowVisibility() {
        // 8 (GONE) hides the row arrow and frees its space.
        return 8;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Rows fill the list width and wrap their content in height.
        return new AbsListView.LayoutParams(-1, -2);
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    protected int getItemBackgroundColor(int i) {
        // Returns the same color for every position, so rows are not striped.
        return -3355444;
    }

    @Override
    protected int getItemTextColor() {
        // One text color for every row.
        return -16777216;
    }

    @Override
    protected void onBindItem(View view, int i) {
    }
}
