/*
 * Fills in the hooks of InvestAddProductFragment for an investment calculator screen: it builds a
 * simple action bar with a back button and a charge-setting button, shows the chosen product's
 * code and name, and colours the form by the buy or sell toggle. The superclass owns every view
 * field used here and calls these overrides; this class only assigns or styles those fields.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import theme.ThemeColor;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;

public class InvestCalcPanel extends InvestAddProductFragment
{
    /**
     * Content background for the buy state; greenColor below is the one for the sell state. Both
     * are parsed by Color.parseColor on every toggle change.
     */
    private final String redColor = "#FF9797";
    private final String greenColor = "#99FF99";

    public InvestCalcPanel()
    {
        super();
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        // Inflated with attachToRoot false, so the bar view is returned unattached and is stored
        // in the superclass field. The title, back and right-hand buttons are then looked up
        // inside it.
        actionBarCustomView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        titleView = actionBarCustomView.findViewById(ViewIds.actionbar_title);
        backButton = actionBarCustomView.findViewById(ViewIds.actionbar_left);
        chargeSettingButton = actionBarCustomView.findViewById(ViewIds.actionbar_right);
        chargeSettingButton.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton) chargeSettingButton).setText(layoutProperties.getProperty("INVESTCALCULATING_CHARGE_SETTING", ""));
        ((DratetoActionBarButton)backButton).setText(layoutProperties.getProperty("BACK", ""));
    }

    @Override
    protected void showSelectedItem(STKItem item)
    {
        // The fields are cleared when the item or either of its code and name is null, so a
        // half-filled product is never shown.
        if (item == null || item.code == null || item.name == null)
        {
            productInput.setText("");
            productNameView.setText("");
        }
        else
        {
            productInput.setText(item.code);
            productNameView.setText(item.name);
        }
    }

    @Override
    protected void updateToggleView(int state)
    {
        // Text colours are reset for both states first. A state other than TOGGLE_BUY or
        // TOGGLE_SELL changes nothing else.
        buyInButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.toggleText));
        sellOutButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.toggleText));

        if (state == TOGGLE_BUY)
        {
            buyInButton.setBackgroundResource(DrawableRes.btn_toggle_blue_toggled);
            sellOutButton.setBackgroundResource(DrawableRes.btn_toggle_black_selector);
            contentLayout.setBackgroundColor(Color.parseColor(redColor));
            confirmButton.setBackgroundResource(DrawableRes.cht_btn_red);
            cleanAllButton.setBackgroundResource(DrawableRes.cht_btn_red);
        }
        else if (state == TOGGLE_SELL)
        {
            buyInButton.setBackgroundResource(DrawableRes.btn_toggle_black_selector);
            sellOutButton.setBackgroundResource(DrawableRes.btn_toggle_blue_toggled);
            contentLayout.setBackgroundColor(Color.parseColor(greenColor));
            confirmButton.setBackgroundResource(DrawableRes.cht_btn_blue);
            cleanAllButton.setBackgroundResource(DrawableRes.cht_btn_blue);
        }
    }

    @Override
    protected void setupViews()
    {
        // the labels stand on the content's light red or green (updateToggleView): dark text
        productTitleView.setTextColor(Color.BLACK);
        buySellTitleView.setTextColor(Color.BLACK);
        priceTitleView.setTextColor(Color.BLACK);
        stockCountTitleView.setTextColor(Color.BLACK);

        // Each toggle gets a quarter of the screen width, truncated to whole pixels; a 1080 px
        // wide screen gives 270 px per button.
        buyInButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(activity)/(float)4.0);
        sellOutButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(activity)/(float)4.0);
        buyInButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.labelText));
        sellOutButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.labelText));

        productSearchIcon.setBackgroundResource(DrawableRes.ic_arrow_right);
        // The search arrow is forced to a 32 dp square, converted to pixels for the current
        // display density.
        productSearchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 32);
        productSearchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
    }

    @Override
    protected void setupTitleViews()
    {
        // The four form labels come from layoutProperties keys with no default value.
        productTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE"));
        buySellTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON"));
        priceTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_PRICE_TITLE"));
        stockCountTitleView.setText(layoutProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE"));
    }
}
