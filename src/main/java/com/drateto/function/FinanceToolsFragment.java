/*
 * Shows a one-column grid of finance tools, whose names and codes come from properties as two
 * arrays matched by position. Tapping an item sends an event manager event chosen by its code:
 * "TOOLS1" sends "ExcludeDRCalculator" and also retitles the action bar, "TOOLS2" sends
 * "InvestCalculating", and any other code is only logged. The action bar's left button pops the
 * back stack.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import app.navigation.NetLog;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class FinanceToolsFragment extends BaseStockFragment {

    private String[] menuCodes;
    private String[] menuNames;

    private int selectedIndex;

    private MenuAdapter menuAdapter;

    private DratetoTextView titleText;

    private GridView gridView;

    private View contentView = null;
    private View actionBarView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads layoutProperties from AppConfigHelper after super.onCreate, so the lookups below
        // use these messages.
        layoutProperties = AppConfigHelper.getMessages(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);
        // Both arrays are read again on each onCreateView and must match in length and order,
        // because the adapter indexes names and the click handler indexes codes with the same
        // position.
        menuNames = getStringArray2("MENU_I22_Name");
        menuCodes = getStringArray2("MENU_I22_Code");

        contentView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);

        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        final DratetoActionBarButton leftBtn = actionBarView.findViewById(ViewIds.actionbar_left);
        final DratetoActionBarButton rightBtn = actionBarView.findViewById(ViewIds.actionbar_right);
        // INVISIBLE hides the right button but keeps its layout space.
        rightBtn.setVisibility(View.INVISIBLE);
        leftBtn.setText(layoutProperties.getProperty("BACK", ""));

        titleText = actionBarView.findViewById(ViewIds.actionbar_title);
        titleText.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(layoutProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));

        /*set GetBack*/
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        gridView = contentView.findViewById(ViewIds.content);
        gridView.setContentDescription("GridView");
        menuAdapter = new MenuAdapter();
        gridView.setAdapter(menuAdapter);
        // A zero cache color hint is transparent; one column makes the grid lay out like a list.
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(1);
        gridView.setOnItemClickListener(stockClickListener);

         return contentView;
    }

    private AdapterView.OnItemClickListener stockClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int index, long id) {
            String funcName;
            selectedIndex = index;
            String functId = menuCodes[index];
            NetLog.logWithTag("FinanceInvestment","functionID:"+functId);
            Bundle event = new Bundle();
            event.putString("FunctionType","EventManager");

            if (functId.equals("TOOLS1")){
                // The property falls back to a built-in default title when it is missing.
                funcName = layoutProperties.getProperty("MANAGE_FINANCE_TOOLS", "除權息計算機");
                titleText.setText(funcName);
                Bundle args = new Bundle();
                args.putString("functionID",functId);
                sendEventManagerEvent("ExcludeDRCalculator", args);
            }else if (functId.equals("TOOLS2")){
                Bundle args = new Bundle();
                args.putString("functionID",functId);
                sendEventManagerEvent("InvestCalculating", args);
            }else {
                NetLog.logWithTag("FinanceInvestment","functionID:"+functId+"Error!");
            }
        }
    };

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null names array gives an empty grid.
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DratetoTextView tv;
            View v = convertView;
            // Reuses convertView when given; every bind restyles the text view to 36dp high,
            // centered, with black text on light gray and a font size taken from a resource
            // integer passed through dpToPx.
            if (v == null) {
                v = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            }
            tv = v.findViewById(ViewIds.item);
            ViewGroup.LayoutParams param = tv.getLayoutParams();
            param.height = DisplayUtil.dpToPx(activity, 36);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setText(menuNames[position]);
            tv.invalidate();
            return v;
        }
    }

}
