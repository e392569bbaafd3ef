package app.db;

import static org.junit.Assert.assertEquals;

import com.drateto.finance.sqlite.DratetoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tables' reset (DatabaseMigration's upgrade) reads each watch PIN row back and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class WatchPinTableTest {

    @Test
    public void aResetKeepsTheStoredWatchPin() {
        DratetoDatabase db = new DratetoDatabase(RuntimeEnvironment.getApplication());
        db.lockWatchPin("broker", "A123456789", "pw1234", "2468");
        db.clearTables(db.getWritableDatabase(), db.getDatabaseVersion());
        assertEquals("2468", db.getWatchPins("broker", "A123456789").get(0)[3]);
    }
}
