/*
 * Restyles the add-product form of InvestAddProductFragment for an investment calculator screen by
 * overriding the parent's hooks. The parent owns the input, button and title views. inflateLayout
 * builds the action bar and binds the back, title and right-side buttons from it. setupViews and
 * setupTitleViews apply skin colours, margins and label text. updateToggleView restyles the form
 * for the buy or sell mode. showSelectedItem writes the chosen product into the product input.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import theme.ThemeColor;

/**
 * Holds no state of its own beyond colour strings; every view it touches is a field of
 * InvestAddProductFragment that must already be bound when these overrides run.
 */
public class InvestCalcPage extends InvestAddProductFragment {
    
    //暗色的Red和Green
    private final String darkRedColor = "#2a0506";
    private final String darkGreenColor = "#051b06";
    
    //亮色的Red和Green
    private final String redColor = "#4c0000";
    private final String greenColor = "#002d00";
    
    @Override
    protected void inflateLayout(LayoutInflater flater, ViewGroup group) {
        // attachToRoot is false, so the inflated bar is not added to group here; whoever uses
        // actionBarCustomView must place it.
        actionBarCustomView = flater.inflate(
                LayoutRes.actionbar_normal_v2_long_button, group, false);
        // The lookups assume the layout contains views with the left, text and right ids; a
        // missing id yields null and the next call on it throws.
        backButton = (Button) actionBarCustomView.findViewById(ViewIds.left);
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        titleView = (TextView) actionBarCustomView.findViewById(ViewIds.text);
        chargeSettingButton = (Button) actionBarCustomView.findViewById(ViewIds.right);
    }
    
    @Override
    protected void showSelectedItem(STKItem item) {
        // Any missing part clears the input rather than showing a partial value; e.g. code "1234"
        // and name "ABC" give "1234 ABC", while a null name gives "".
        if (item == null || item.code == null || item.name == null)
            productInput.setText("");
        else
            productInput.setText(item.code + " " + item.name);
    }

    @Override
    protected void updateToggleView(int type) {
        ((LinearLayout.LayoutParams)productInput.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams)priceInput.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams)stockCountInput.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams)buyInButton.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 10);
        // 買進
        if (type == TOGGLE_BUY) {
            productInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            priceInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            // Hints come from buy-specific message keys, so the same fields prompt differently per
            // mode.
            priceInput.setHint(layoutProperties.getProperty("INVEST_PRICE_BUY_HINT"));
            stockCountInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            stockCountInput.setHint(layoutProperties.getProperty("INVEST_STOCK_COUNT_BUY_HINT"));
            
            buyInButton.setBackgroundResource(DrawableRes.btn_invest_add_red_pressed);
            sellOutButton.setBackgroundResource(DrawableRes.btn_invest_add_red);
            
            // These three backgrounds are the same in both branches and are re-applied on every
            // toggle.
            contentLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
            confirmButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.confirmButtonBackground));
            cleanAllButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.clearButtonBackground));
        }
        // 賣出
        else if (type == TOGGLE_SELL) {
            productInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            priceInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            priceInput.setHint(layoutProperties.getProperty("INVEST_PRICE_SELL_HINT"));
            stockCountInput.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.inputBackground));
            stockCountInput.setHint(layoutProperties.getProperty("INVEST_STOCK_COUNT_SELL_HINT"));
            
            buyInButton.setBackgroundResource(DrawableRes.btn_invest_add_green);
            sellOutButton.setBackgroundResource(DrawableRes.btn_invest_add_green_pressed);
            
            contentLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
            confirmButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.confirmButtonBackground));
            cleanAllButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.clearButtonBackground));
        }
    }
    
    @Override
    protected void setupViews() {
        productTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        buySellTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        priceTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        stockCountTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        
        // The LayoutParams objects are changed in place; params is reused for each view in turn.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buyInButton.getLayoutParams();
        buyInButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        params.gravity = Gravity.CENTER;
        params.height = DisplayUtil.dpToPx(activity, 40);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 5);
        
        // Unlike the buy button, the sell button also gets a 5dp right margin.
        params = (LinearLayout.LayoutParams) sellOutButton.getLayoutParams();
        sellOutButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        params.gravity = Gravity.CENTER;
        params.height = DisplayUtil.dpToPx(activity, 40);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        params.rightMargin = DisplayUtil.dpToPx(activity, 5);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 5);

        params = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        // Confirm and clear both get weight 1 so they split the spare row space equally, with 10dp
        // outer and 5dp inner margins.
        params.weight = 1;
        params.leftMargin = DisplayUtil.dpToPx(activity, 10);
        params.rightMargin = DisplayUtil.dpToPx(activity, 5);
        params.height = DisplayUtil.dpToPx(activity, 40);
        
        params = (LinearLayout.LayoutParams) cleanAllButton.getLayoutParams();
        cleanAllButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        params.weight = 1;
        params.height = DisplayUtil.dpToPx(activity, 40);
        params.leftMargin = DisplayUtil.dpToPx(activity, 5);
        params.rightMargin = DisplayUtil.dpToPx(activity, 10);
        
        
        // The separate name view is hidden because showSelectedItem puts both code and name into
        // productInput.
        productNameView.setVisibility(View.GONE);
        
        productSearchIcon.setBackgroundResource(DrawableRes.tbar_search_n);
        // The search icon is forced to a 40dp square.
        productSearchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 40);
        productSearchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
        
        params = (LinearLayout.LayoutParams) productInput.getLayoutParams();
        productInput.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        productInput.setGravity(Gravity.LEFT);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        // Weight 1 lets the product input take the width left beside the search icon.
        params.weight = 1;

        params = (LinearLayout.LayoutParams) priceInput.getLayoutParams();
        priceInput.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        
        params = (LinearLayout.LayoutParams) stockCountInput.getLayoutParams();
        stockCountInput.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
    }

    @Override
    protected void setupTitleViews() {
        // Only the text before the first colon is used, e.g. "Product:" becomes "Product"; text
        // without a colon is kept whole. Each key must exist, since split is called on what
        // getProperty returns.
        productTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE").split(":")[0]);
        buySellTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON").split(":")[0]);
        priceTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_PRICE_TITLE").split(":")[0]);
        stockCountTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE").split(":")[0]);
    }
}
