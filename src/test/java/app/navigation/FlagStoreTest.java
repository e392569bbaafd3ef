package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.db.model.StockRecord;
import app.garriro.FinanceDatabase;
import app.model.DualValue;

import com.drateto.variable.object.CommonInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch-list's voice toggle stores its flag on the stock's row in the group: turned on, the
 * row reads as on, and the row itself stays in the group.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagStoreTest {

    @Test
    public void aSoundFlagTurnedOnIsStoredOnTheStocksRow() {
        Context context = RuntimeEnvironment.getApplication();
        CommonInfo.appVersion = "app";
        CommonInfo.token = "user";
        StockRecord row = new StockRecord();
        row.setProductId("app");
        row.setUserId("user");
        row.setGroupId("1");
        row.setStkCode("2330");
        row.setStkName("TSMC");
        ArrayList<DualValue> rows = new ArrayList<>();
        rows.add(row);
        new FinanceDatabase(context).replaceCustomInfos(rows, "app", "user");
        assertFalse(FlagStore.isEnabled(context, "1", "2330"));

        FlagStore.saveFlag(context, "1", "2330", Boolean.TRUE);

        assertTrue(FlagStore.isEnabled(context, "1", "2330"));
        assertEquals(1, FlagStore.countEnabled(context, "1"));
        assertFalse(new FinanceDatabase(context).getCustomInfosByGroup("app", "user", "1").isEmpty());
    }
}
