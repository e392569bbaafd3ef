package app.plugin;

import com.drateto.variable.object.trade.MyStockParams;

/**
 * Order entry state; setParams may also reset.
 */
public interface OrderController {
    void reset();

    boolean isOrderEnabled();

    void setParams(MyStockParams params, boolean reset);

    String getCurrentAccount();

    MyStockParams getParams();

    void submit();

    String formatPrice(String price);
}
