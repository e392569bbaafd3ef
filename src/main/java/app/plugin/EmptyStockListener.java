package app.plugin;

/**
 * Base that ignores put; subclasses implement the rest of StockService.
 */
public abstract class EmptyStockListener implements StockService {
    @Override
    public void put(String key, String value) {
    }
}
