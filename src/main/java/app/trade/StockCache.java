/*
 * Singleton holding one shared PopOptionModel, plus a static reader for a stock item's special
 * tag.
 */
package app.trade;

import android.os.BaseBundle;

import app.ui.PopOptionModel;

import com.drateto.variable.object.STKItem;

public class StockCache {

    private PopOptionModel dTable;

    /**
     * Returns the comma-split "I_0" entry only when its first field is N in either case. "N,12,3"
     * gives three fields, while "Y,12", a missing entry or a missing bundle gives null.
     */
    public static String[] getSpecialTag(STKItem item) {

        BaseBundle specialTag = item.specialTag;

        if (specialTag != null) {

            String str = (String) specialTag.get("I_0");

            if (str != null) {

                String[] ss = str.split(",");
                if (ss[0].equalsIgnoreCase("N")) {
                    return str.split(",");
                }
            }
        }

        return null;
    }

    public PopOptionModel getCache() {
        return dTable;
    }

    private static StockCache singleton;

    public static synchronized StockCache getInstance() {
        if (singleton == null) {
            singleton = new StockCache();
        }
        return singleton;
    }

    public void reset() {
        dTable = null;
        dTable = new PopOptionModel();
    }

    public void setCache(PopOptionModel cache) {
        dTable = cache;
    }

    private StockCache() {

    }
}
