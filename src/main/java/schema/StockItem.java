package schema;

/**
 * One column of a widget table: its name, its SQLite type, and whether it is the primary key and
 * counts up by itself. (A different thing from widget2.StockItem, the chart data.)
 */
public class StockItem {
    private final String name;
    private final String type;
    private final boolean primaryKey;
    private final boolean autoIncrement;

    public StockItem(String name, String type, boolean primaryKey, boolean autoIncrement) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
    }

    /** A plain column: not a key. */
    public StockItem(String name, String type) {
        this(name, type, false, false);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
