/*
 * Shows a patent notice screen: onCreate loads the message properties and the patent text size,
 * then onCreateView builds the action bar and one text line per patent entry under the shared root
 * layout. The action bar has one of two layouts, chosen by CommonInfo.stockIndex. In both layouts
 * its left button pops the fragment back stack. The patent texts come from the comma-separated
 * PATENTS property.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PatentFrameFragment extends BaseStockFragment {
    private final String frameTag = "PatentFrame";
    //專利相關字體設定
    private int patentTextSize;
    private View leftButton;
    private View titleView;
    private final boolean isEnabled = false;
    private View rootView = null;
    private View headerView = null;
    private View actionBarView = null;
    private int patentLimit = 39;


    private void loadTextSize() {
        // Unscaled size from an integer resource. It is passed through DisplayUtil.scaleTextSize
        // when each patent line is laid out.
        patentTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.patent_frame_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads PATENT_TITLE and BACK from these properties.
        layoutProperties = AppConfigHelper.getMessages(activity);
        loadTextSize();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_system_info_common, container, false);

        // Value 3 uses the normal action bar layout: a back drawable on the left view and a white
        // title. Every other value uses the simple layout, with a text BACK label and a centered
        // title scaled from 20.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            leftButton = actionBarView.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            titleView = actionBarView.findViewById(ViewIds.text);
            ((TextView) titleView).setTextColor(Color.WHITE);
            ((TextView) titleView).setText(layoutProperties.getProperty("PATENT_TITLE", ""));
        } else {
            actionBarView = inflater
                    .inflate(LayoutRes.actionbar_style_simple, container, false);

            leftButton = (DratetoActionBarButton) actionBarView
                    .findViewById(ViewIds.actionbar_left);

            ((DratetoActionBarButton) leftButton).setText(layoutProperties.getProperty("BACK", ""));

            titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(DisplayUtil.scaleTextSize(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) titleView).setText(layoutProperties.getProperty("PATENT_TITLE", ""));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Returns to whatever fragment was on the stack before this one.
                getFragmentManager().popBackStack();
            }
        });

        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the inflated view
        // stands alone in the bar.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        ((LinearLayout) rootView.findViewById(ViewIds.contentView)).setVisibility(View.GONE);
        final LinearLayout patentView = (LinearLayout) rootView.findViewById(ViewIds.patentView);
        // Unlike the title lookups, this one gives no default. String.split also drops trailing
        // empty entries, so "A,B," yields two patents, not three.
        String[] patents = stringProperties.getProperty("PATENTS").split(",");

        for (int i = 0; i < patents.length; i++) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layout = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Margins are in pixels: 5 on the left and right, none on the top and bottom.
            layout.setMargins(5, 0, 5, 0);
            text.setLayoutParams(layout);

            // Each patent line is fitted to the full screen width, starting from the scaled
            // resource size.
            DisplayUtil.setAutoFitText(
                    text,
                    patents[i],
                    (int) DisplayUtil.getScreenWidth(activity),
                    DisplayUtil.scaleTextSize(activity, patentTextSize));
            patentView.addView(text);
        }

        return rootView;
    }
}
