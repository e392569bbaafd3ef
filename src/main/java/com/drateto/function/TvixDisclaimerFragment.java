/*
 * Shows a disclaimer page before stock detail. The page is a bundled HTML asset in a web view,
 * with a back button and an agree button. The selected stock items and function name arrive in
 * configBundle on first creation, or in the saved state after recreation. Both sources use the
 * same keys. Back pops the parent fragment manager's stack. Agree clears the TVIX_CAUTION
 * preference, then asks functionHost to open StockDetail with the same items.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;

public class TvixDisclaimerFragment extends RuleConfirmFragment {

    /**
     * Stock items carried through unchanged into the StockDetail request when the user agrees.
     */
    ArrayList<STKItem> items;

    String functionName;

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that onCreate reads from configBundle, so either source restores the fields
        // the same way.
        outState.putParcelableArrayList("ItemSet", items);
        outState.putString("FunctionName", functionName);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means first creation, so the values come from the arguments bundle.
        // Otherwise they come from the state saved above.
        if (savedInstanceState == null) {
            items = configBundle.getParcelableArrayList("ItemSet");
            functionName = configBundle.getString("FunctionName");
        } else {
            items = savedInstanceState.getParcelableArrayList("ItemSet");
            functionName = savedInstanceState.getString("FunctionName");
        }
    }

    @Override
    protected void setupViews(View contentView) {

        // Falls back to a fixed title when the property is missing.
        final String title = layoutProperties.getProperty(
                "RULE_CONFIRM_TITLE", "注意事項");

        DratetoWebView dratetoWebView = (DratetoWebView) contentView.findViewById(ViewIds.content);
        dratetoWebView.getSettings().setBuiltInZoomControls(false); // 不顯示放大按鈕
        // With a WebViewClient set, links clicked in the page load inside this web view instead of
        // being handed to another app.
        dratetoWebView.setWebViewClient(new WebViewClient());
        dratetoWebView.clearCache(true); // 清掉快取
        // Loads the disclaimer from the app's assets folder, not from the network.
        dratetoWebView.loadUrl("file:///android_asset/taiwanvix_disclaimer.html");

        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title))
                .setText(title);
        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title))
                .setTextSize(DisplayUtil.scaleTextSize(activity, 20));

        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title))
                .setGravity(Gravity.CENTER);

        final Button backButton = (Button) contentView.findViewById(ViewIds.back);
        backButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.BACK_BUTTON_BACKGROUND));
        backButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BACK_BUTTON_TEXT));

        final String backstr = layoutProperties.getProperty("BACK", "");
        // The label is fitted to half the screen width. The agree button uses the same limit and
        // base size 18.
        DisplayUtil.setAutoFitText(backButton, backstr,
                (int) (DisplayUtil.getScreenWidth(activity) / 2f),
                DisplayUtil.scaleTextSize(activity, 18));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        final Button agreeButton = (Button) contentView.findViewById(ViewIds.agree);
        //TalkBack的Label
        agreeButton.setContentDescription("閱讀並同意");
        agreeButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.AGREE_BUTTON_BACKGROUND));
        agreeButton.setTextColor(Color.WHITE);

        final String agreestr = layoutProperties.getProperty("READANDAGREE", "");

        DisplayUtil.setAutoFitText(agreeButton, agreestr,
                (int) (DisplayUtil.getScreenWidth(activity) / 2f),
                DisplayUtil.scaleTextSize(activity, 18));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the encrypted preferences and initialises them before writing.
                final EncryptedPreferences pref = new EncryptedPreferences(requireContext());
                pref.initDefault();
                // Stores false under TVIX_CAUTION before leaving the screen.
                pref.putBoolean("TVIX_CAUTION", false);

                // Outer bundle asks the EventManager function type to handle the StockDetail
                // event. The nested Config bundle holds its arguments.
                final Bundle newpackage = new Bundle();
                newpackage.putString("FunctionEvent", "StockDetail");
                newpackage.putString("FunctionType", "EventManager");

                final Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", items);
                // Position 0 selects the first entry of ItemSet. Back false is passed in the
                // config to the StockDetail event.
                config.putInt("ItemPosition", 0);
                config.putBoolean("Back", false);

                newpackage.putBundle("Config", config);

                // Hands the request to the host, which loads the next screen state.
                functionHost.loadState(newpackage);
            }
        });

    }

}
