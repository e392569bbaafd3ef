package customstock;

/**
 * One stock of a custom (watch list) group, as kept by {@link database.CustomStockDatabase}.
 */
public class CustomStock {
    private final String stockId;
    private final String name;

    public CustomStock(String stockId, String name) {
        this.stockId = stockId;
        this.name = name;
    }

    public String getStockId() {
        return stockId;
    }

    public String getName() {
        return name;
    }
}
