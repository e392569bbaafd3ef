/*
 * Reads and writes a per-stock sound flag stored as the text "true" or "false" in FinanceDatabase
 * rows scoped by CommonInfo.appVersion and CommonInfo.token. countEnabled and isEnabled treat only
 * the exact string "true" as on, and each method opens its own FinanceDatabase.
 */
package app.navigation;

import android.content.Context;

import app.db.model.StockRecord;
import app.garriro.FinanceDatabase;
import app.model.DualValue;

import com.drateto.variable.object.CommonInfo;

import java.util.ArrayList;

public class FlagStore {
    /**
     * Counts the rows in the group whose flag is "true", casting each row to StockRecord; a null
     * or empty result gives 0.
     */
    public static int countEnabled(Context context, String groupId) {
        FinanceDatabase db = new FinanceDatabase(context);
        ArrayList<DualValue> rows = db.getCustomInfosByGroup(CommonInfo.appVersion, CommonInfo.token, groupId);
        if (rows == null || rows.isEmpty())
            return 0;
        int result = 0;
        for (int i = 0; i < rows.size(); i++) {
            StockRecord item = (StockRecord)rows.get(i);
            String flag = item.getSoundFlag();
            if (flag.equals("true"))
                result++;
        }
        return result;
    }

    /**
     * Only the first row returned for the stock is looked at; no rows, or a null first row, gives
     * false.
     */
    public static boolean isEnabled(Context context, String groupId, String stkCode) {
        FinanceDatabase db = new FinanceDatabase(context);
        ArrayList<DualValue> rows = db.getCustomInfos(CommonInfo.appVersion,
                CommonInfo.token, groupId, stkCode);
        if (rows == null || rows.isEmpty())
            return false;
        StockRecord item = (StockRecord)rows.get(0);
        if (item != null) {
            String flag = item.getSoundFlag();
            return flag.equals("true");
        }
        return false;
    }

    /**
     * value must not be null, because unboxing a null Boolean throws. The flag is stored on the
     * stock's existing row in the group; no row is added when there is none.
     */
    public static void saveFlag(Context context, String targetGroupId, String stkCode, Boolean value) {
        final FinanceDatabase db = new FinanceDatabase(context);
        StockRecord select = new StockRecord();
        select.setProductId(CommonInfo.appVersion);
        select.setUserId(CommonInfo.token);
        select.setGroupId(targetGroupId);
        select.setStkCode(stkCode);
        if (value)
            select.setSoundFlag("true");
        else
            select.setSoundFlag("false");

        db.updateSoundFlag(select);
    }
}
