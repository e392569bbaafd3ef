/*
 * Shows details for one stock out of a list and lets the user step through the list with header
 * buttons. On first creation the list, the current item and its position come from composite data
 * stored under compositeKey; after a restore they come from the string forms saved in
 * onSaveInstanceState. The detail content is a child StockDetailFragment2 in stockinfo_root. That
 * child receives permission results through onResult and is told to show a new item each time the
 * previous or next button moves the position.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;

import com.drateto.variable.object.ResultHandler;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class StockDetailFrame3 extends BaseStockFragment {
    private View rootView;
    protected ArrayList<STKItem> stockItems;
    private STKItem currentItem;
    /**
     * Position of currentItem in stockItems; the click listeners reload it from the composite data
     * before moving.
     */
    protected int currentIndex;
    /**
     * Whether the previous/next buttons are shown; on first creation it is true when the config
     * key is absent.
     */
    private boolean showStockMenu = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle compositeData;
        if (savedInstanceState == null) {
            // The composite Bundle is shared state: the click listeners later write the new
            // position and item back into this same store.
            compositeData = StockAppUtils.getCompositeData(compositeKey);

            currentItem = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            stockItems = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            isNewStockDetail = configBundle.getBoolean("isNewStockDetail");
            showStockMenu = configBundle.getBoolean("isshowStockmenu", true);
        } else {
            // stkItemString is saved only when currentItem was non-null, so a missing key leaves
            // currentItem null.
            if (savedInstanceState.getString("stkItemString") != null) {
                currentItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            }
            currentIndex = savedInstanceState.getInt("ItemPosition");
            stockItems = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
            isNewStockDetail = savedInstanceState.getBoolean("isNewStockDetail");
            // On restore a missing key reads as false, unlike the true default used on first
            // creation.
            showStockMenu = savedInstanceState.getBoolean("isshowStockmenu");
        }
    }

    @Override
    public boolean onResult(int requestCode, String[] permissions,
                            int[] grantResults) {
        // Forwards a permission result to the child in stockinfo_root when that child implements
        // ResultHandler; false means nothing handled it.
        Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.stockinfo_root);

        if (fragment != null && fragment instanceof ResultHandler) {
            return ((ResultHandler) fragment).onResult(requestCode,
                    permissions, grantResults);
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View headerView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        DratetoButton btnLeft = (DratetoButton) headerView.findViewById(ViewIds.BtnLeft);
        btnLeft.setText(getLayoutProperties(activity).getProperty("BACK"));

        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        TextView headerTextView = (TextView) headerView.findViewById(ViewIds.headerName);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setTextColor(Color.WHITE);
        headerTextView.setText(getLayoutProperties(activity).getProperty("STOCK_INFO_MENU"));

        // Hide the right header button
        View btnAddChart = headerView.findViewById(ViewIds.BtnRight);
        btnAddChart.setVisibility(View.GONE);

        // Gravity.CENTER_VERTICAL has the value 16, which as a display option is
        // ActionBar.DISPLAY_SHOW_CUSTOM, so the custom header set next is shown.
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);

        getActionBar().setCustomView(headerView);

        if (showStockMenu) {
            View pageControlLayout = headerView.findViewWithTag("PageControlBar");
            pageControlLayout.setVisibility(View.VISIBLE);

            // Moves the page controls to the right edge; addRule with 0 removes any
            // CENTER_HORIZONTAL rule from the layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageControlLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            DratetoButton btnUp = (DratetoButton) headerView.findViewWithTag("BtnPageUp");
            btnUp.setOnClickListener(previousClickListener);
            // Button labels are auto-fitted into a 78dp width at 14dp, in white.
            DisplayUtil.setAutoFitButtonText(btnUp, activity.getResources().getString(ResourceIds.menu_header_pre), DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 14), Color.WHITE);

            DratetoButton btnDown = (DratetoButton) headerView.findViewWithTag("BtnPageDown");
            DisplayUtil.setAutoFitButtonText(btnDown, getResources().getString(ResourceIds.menu_header_next), DisplayUtil.dpToPx(activity, 78), DisplayUtil.dpToPx(activity, 14), Color.WHITE);
            btnDown.setOnClickListener(nextClickListener);

            // With one item or none there is nowhere to step, so both buttons become INVISIBLE,
            // which keeps their space in the bar.
            if (stockItems.size() <= 1) {
                btnUp.setVisibility(View.INVISIBLE);
                btnDown.setVisibility(View.INVISIBLE);
            }
        }

        rootView = inflater.inflate(LayoutRes.nativeafterview_v3, container, false);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.stockinfo_root);
        // The child is added only when stockinfo_root is empty; after a restore the child fragment
        // manager already holds it. commitAllowingStateLoss avoids the exception a plain commit
        // throws once state has been saved.
        if (fragment == null) {
            fragment = new StockDetailFragment2();
            fragment.setArguments(configBundle);
            getChildFragmentManager().beginTransaction().add(ViewIds.stockinfo_root, fragment, StockDetailFragment2.class.getName()).commitAllowingStateLoss();
        } else {
            try {
                Fragment.instantiate(activity, fragment.getClass().getName(), configBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same keys that onCreate reads on restore; the item and the list are stored as
     * simple strings through the STKItem helpers.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNewStockDetail", isNewStockDetail);

        if (currentItem != null) {
            outState.putString("stkItemString", currentItem.getSimpleString());
        }

        outState.putInt("ItemPosition", currentIndex);
        outState.putString("ItemSetString", STKItem.getSimpleListString(stockItems));
        outState.putBoolean("isshowStockmenu", showStockMenu);
    }


    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stepping is skipped for lists of one item or fewer, to match the hidden buttons.
            if (stockItems.size() > 1) {
                Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);

                // The position is reread from the composite store rather than from the field, so
                // the store holds the current index.
                currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                // Wraps backward: at index 0 of a 5-item list this gives 5, then 4 after the
                // decrement; at index 3 the result is 2.
                currentIndex = currentIndex == 0 ? stockItems.size() : currentIndex;
                currentIndex -= 1;
                compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex);
                currentItem = stockItems.get(currentIndex);
                // Both the position and the item are written back, so later readers of the
                // composite data see the new stock.
                compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, currentItem);

                // The cast assumes the child in stockinfo_root is a BaseChartFragment; showItem
                // and then onRefresh switch its content to the new stock.
                BaseChartFragment fragment = (BaseChartFragment) getChildFragmentManager().findFragmentById(ViewIds.stockinfo_root);
                if (fragment != null) {
                    fragment.showItem(currentItem);
                    fragment.onRefresh();
                }
            }
        }

    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItems.size() > 1) {
                Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);

                currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                // Wraps forward: in a 5-item list index 4 goes to 0 and index 2 goes to 3.
                currentIndex = currentIndex == stockItems.size() - 1 ? 0 : currentIndex + 1;

                compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex);
                currentItem = stockItems.get(currentIndex);
                compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, currentItem);

                BaseChartFragment fragment = (BaseChartFragment) getChildFragmentManager().findFragmentById(ViewIds.stockinfo_root);


                if (fragment != null) {
                    fragment.showItem(currentItem);
                    fragment.onRefresh();
                }
            }
        }

    };


}
