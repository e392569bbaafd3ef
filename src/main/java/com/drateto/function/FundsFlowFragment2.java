/*
 * Shows the parent class's funds-flow screen with a custom action bar. Its back button pops the
 * fragment stack, and its rotate button asks the host to load the landscape funds-flow view for
 * the same market. onAttach reads the title and clears screenMode before any view is built.
 * onCreateView chooses one of two action-bar layouts by CommonInfo.stockIndex, and onResume asks
 * for fresh data every time the screen returns.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeColor;

public class FundsFlowFragment2 extends FundsFlowFragment {

    /**
     * Typed as View because it holds either the back view from the image-button layout or a
     * DratetoActionBarButton.
     */
    private View leftButtonView;
    /**
     * Holds an ImageButton in the stockIndex 3 layout and a plain ImageView otherwise; ImageButton
     * is a subclass, so one field serves both.
     */
    private ImageView rightButtonView;
    private String functionTitle;

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so data is reloaded on first display and again after coming back
        // from another screen.
        requestData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateView, so the title and screenMode are set
        // before the parent builds its views. The key is spelled "FunctionName", the same key the
        // rotate handler writes into the next screen's config.
        functionTitle = configBundle.getString("FunctionName");
        screenMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the body; this method only adds the action bar and returns that body
        // view.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        TextView textView;
        View actionBarView;

        if(CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_image_button, container, false);

            leftButtonView = actionBarView.findViewById(ViewIds.left);
            textView = (TextView) actionBarView.findViewById(ViewIds.text);

            leftButtonView.setBackgroundResource(DrawableRes.btn_back_2);

            rightButtonView = (ImageButton) actionBarView.findViewById(ViewIds.right);
            rightButtonView.setImageResource(DrawableRes.ic_screen_rotate);
            rightButtonView.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.actionButtonBackground));

            textView.setTextColor(Color.WHITE);
            textView.setText(functionTitle);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_image, container, false);

            DratetoActionBarButton dratetoActionBarButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            dratetoActionBarButton.setText(stringProperties.getProperty("BACK", ""));

            leftButtonView = dratetoActionBarButton;
            rightButtonView = (ImageView) actionBarView.findViewById(ViewIds.actionbar_right);

            rightButtonView.setImageResource(DrawableRes.ic_screen_rotate);
            rightButtonView.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.actionButtonBackground));
            rightButtonView.setContentDescription("旋轉按鈕");
            // For stockIndex 0, this later call replaces the background set just above with a
            // transparent selector.
            if (CommonInfo.stockIndex == 0) {
                rightButtonView.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            }

            DratetoTextView dratetoTextView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            dratetoTextView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            dratetoTextView.setGravity(Gravity.CENTER);
            dratetoTextView.setText(functionTitle);
        }

        // Both layouts end with the two fields assigned, so these handlers are attached the same
        // way whichever branch ran.
        leftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        rightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the request the host uses to open the landscape view: FunctionType
                // "EventManager" with FunctionEvent "IndexFundsFlowLandscape", plus a config
                // carrying the market and title. marketType must be non-null here. "01ZZ" picks
                // the POW_FUNDS_FLOW title, and any other market picks OTC_FUNDS_FLOW.
                Bundle fragment = new Bundle();
                fragment.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();
                config.putString("MarketType", marketType);
                config.putString("FunctionName", (marketType.equals("01ZZ") ? stringProperties.getProperty("POW_FUNDS_FLOW") : stringProperties.getProperty("OTC_FUNDS_FLOW")));

                fragment.putString("FunctionEvent", "IndexFundsFlowLandscape");
                fragment.putBundle("Config", config);

                functionHost.loadState(fragment);
            }
        });

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view set next is shown in the
        // action bar.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        return fragmentView;
    }

}
