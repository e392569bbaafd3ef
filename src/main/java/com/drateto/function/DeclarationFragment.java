/*
 * Shows a declaration screen whose body is HTML text from the SEC_DECLARATION layout property.
 * onCreate reads the text size integer, and onCreateView inflates the content, installs a custom
 * action bar through setupActionBar and fills the text view. The action bar's back button pops the
 * fragment back stack.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;

public class DeclarationFragment extends BaseStockFragment{
    final private String tag = "DeclarationFrame";
    private View declarationView = null;
    private TextView contentTextView;

    private int textSize;

    private View actionBarView = null;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    /**
     * Builds the custom action bar, choosing the layout by CommonInfo.stockIndex: value 3 uses
     * actionbar_normal_v2 with views found by id, and any other value uses actionbar_normal with
     * views found by tag, where value 0 also gets a transparent back button.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {

        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            leftButton = (Button) actionBarView.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);

            titleView = (TextView) actionBarView.findViewById(ViewIds.text);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);


            leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            leftButton.setText(layoutProperties.getProperty("BACK", ""));
            if (CommonInfo.stockIndex == 0) {
                leftButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            }

            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            // INVISIBLE hides the right button but keeps its space in the layout.
            rightButton.setVisibility(Button.INVISIBLE);

            titleView = (TextView) actionBarView.findViewWithTag("Text");

        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous fragment by popping the parent fragment manager's
                // back stack.
                getParentFragmentManager().popBackStack();
            }
        });

        titleView.setTextColor(Color.WHITE);
        titleView.setText(layoutProperties.getProperty("SEC_DECLARATION_TITLE", ""));

        // The home icon and the bar background are cleared, so only the custom view shows in the
        // action bar.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as a dp value; onCreateView converts it to pixels.
        textSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.offline_push_description_context_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        declarationView = inflater.inflate(LayoutRes.declaration_content, container, false);

        setupActionBar(inflater, container);

        contentTextView = (TextView)declarationView.findViewById(ViewIds.content01);
        // The size is applied first, with empty text, against the full screen width; the HTML
        // declaration then replaces the text, and a missing property gives an empty body.
        DisplayUtil.setTextAndSize(contentTextView, "", (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
        contentTextView.setText(Html.fromHtml(layoutProperties.getProperty("SEC_DECLARATION", "")));
        return declarationView;
    }

}
