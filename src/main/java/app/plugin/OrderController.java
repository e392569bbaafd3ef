package app.plugin;

import com.drateto.variable.object.trade.MyStockParams;

/**
 * The stock-list ("MyStock", 庫存) query of the trade plug-in that the host creates for a quote
 * list (PluginHost.createOrderController): whether it is available, the account choice and query,
 * the current params and the stock codes of the reply.
 */
public interface OrderController {
    void clearSelection();

    boolean isAvailable();

    void queryBackList(MyStockParams params, boolean isRefresh);

    String getSelectedStock();

    MyStockParams getCurrentParams();

    void getStockAccount2();

    String resolveStockId(String defaultStockID);
}
