package app.alert;

/**
 * The host of a paged list: it tells its page adapters which page is shown, so that only the
 * visible page flashes its updates.
 */
public interface ColumnCounter {
    int getColumnCount();
}
