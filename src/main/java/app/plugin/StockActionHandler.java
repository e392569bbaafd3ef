/*
 * Order actions on an STKItem: whether it can be traded, the order menu items, building order
 * data, placing orders, showing the order setup and binding quick-order clicks to views.
 * DefaultStockActionHandler answers handleStockAction with false.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

public interface StockActionHandler {
    boolean handleStockAction(String functionName, boolean useNew, boolean async, STKItem stkItem);

    void bindQuickOrderClick(View view, STKItem stkItem, String label, int position);

    boolean isTradable(STKItem stkItem);

    String[] getOrderMenuItems(Context context);

    boolean placeOrder(Context context, STKItem stkItem, int action, String payload);

    String[] buildOrderData(STKItem stkItem, String type, String code, String text);

    void showOrderSetup(Activity activity, View view);

    /**
     * Takes the same arguments as placeOrder plus a confirm flag; both return a boolean result.
     */
    boolean performAction(Context context, STKItem stkItem, int action, String payload, boolean confirm);

    void handleOrderItem(IFunction func, Activity activity, int resultCode);
}
