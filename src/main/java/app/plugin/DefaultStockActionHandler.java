/*
 * Abstract StockActionHandler base that declines handleStockAction by returning false; subclasses
 * supply the rest.
 */
package app.plugin;

import com.drateto.variable.object.STKItem;

public abstract class DefaultStockActionHandler implements StockActionHandler {
    @Override
    public boolean handleStockAction(String methodName, boolean useNew, boolean async, STKItem stockInfo) {
        return false;
    }
}
