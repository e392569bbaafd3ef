package app.customlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltafen.AppLogin;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * After the logins the groups are kept in the app's file; the group names read with nothing loaded
 * yet (as at a fresh start) come from that file, the same as before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CustomGroupManagerTest {

    @Test
    public void groupNamesAreReadWithNothingLoaded() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            ArrayList<String> names = CustomGroupManager.getGroupNames(app.activity);
            assertFalse(names.isEmpty());
            CustomGroupManager.setCustomStockData(null);
            assertEquals(names, CustomGroupManager.getGroupNames(app.activity));
        }
    }
}
