package app.alert;

import com.drateto.variable.object.STKItem;

/**
 * The colour of a stock's name in the quote headers: white, and yellow for a stock under notice
 * or disposal (classes "1" to "5", as StockAppUtils reads them).
 */
public class StockColors {
    public static final int NORMAL = 0xFFFFFFFF;
    public static final int MARKED = 0xFFFFFF00;

    private StockColors() {
    }

    public static int getItemColor(STKItem item) {
        if (item == null || item.classes == null) {
            return NORMAL;
        }
        String classes = item.classes.trim();
        if (classes.length() == 0 || classes.equals("0")) {
            return NORMAL;
        }
        return MARKED;
    }
}
