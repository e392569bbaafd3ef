/*
 * Shows a fixed description screen of three text paragraphs under an action bar with a back
 * button. onCreate loads the message properties and the content text size. onCreateView then
 * inflates the shared system-info layout, picks the action bar style by stockIndex, wires back to
 * pop the fragment and fills each paragraph from a message key.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;

public class OfflinePushDescriptionFrame extends BaseStockFragment{
    private final String TAG = "OfflinePushDescriptionFrame";
    private final boolean useNativeLayout = false;

    private View rootView = null;
    private View actionBar4 = null;
    private View leftButton;
    private TextView item1View;
    private TextView item2View;
    private TextView item3View;

    /**
     * Read from an integer resource in onCreate, then scaled for the display when each paragraph
     * is laid out.
     */
    private int contentTextSize;

    /**
     * Must run after the activity is available, since the resource lookup goes through it.
     */
    private void loadTextSize(){
        contentTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.offline_push_description_context_text_size);
    }


    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        layoutProperties = AppConfigHelper.getMessages(activity);
        loadTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_system_info_common, container, false);
        // stockIndex 3 uses the v2 bar with a white title; any other value uses the simple bar
        // with a BACK label. Both branches set leftButton, which the shared listener below needs.
        if(CommonInfo.stockIndex == 3){
            actionBar4 = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            leftButton = actionBar4.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            TextView textView = (TextView)actionBar4.findViewById(ViewIds.text);
            textView.setTextColor(Color.WHITE);
            textView.setText(layoutProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        }else {
            actionBar4 = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
            leftButton = actionBar4.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton)leftButton).setText(layoutProperties.getProperty("BACK", ""));
            DratetoTextView textView = (DratetoTextView)actionBar4.findViewById(ViewIds.actionbar_title);
            textView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            textView.setGravity(Gravity.CENTER);
            textView.setText(layoutProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));

        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        LinearLayout content = (LinearLayout)rootView.findViewById(ViewIds.contentView);

        getActionBar().setDisplayOptions(0x00000010);
        getActionBar().setCustomView(actionBar4);

        item1View = (TextView)content.findViewById(ViewIds.system_info_item1);
        // Layout is applied with empty text so width and size are set first, and the text is set
        // right after. Each paragraph starts with two ideographic spaces, and a missing message
        // key leaves only those spaces.
        DisplayUtil.applyTextLayout(item1View,"", (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, contentTextSize));
        item1View.setText("\u3000\u3000" + layoutProperties.getProperty("OFFLINE_PUSH_ITEM1", ""));
        item2View = (TextView)content.findViewById(ViewIds.system_info_item2);
        DisplayUtil.applyTextLayout(item2View,"", (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, contentTextSize));
        item2View.setText("\u3000\u3000" + layoutProperties.getProperty("OFFLINE_PUSH_ITEM2", ""));
        item3View = (TextView)content.findViewById(ViewIds.system_info_item3);
        DisplayUtil.applyTextLayout(item3View,"", (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, contentTextSize));
        item3View.setText("\u3000\u3000" + layoutProperties.getProperty("OFFLINE_PUSH_ITEM3", ""));

        return rootView;
    }
}
