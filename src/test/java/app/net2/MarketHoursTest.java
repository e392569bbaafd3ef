package app.net2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketHoursTest {

    @Test
    public void nightSessionFromTheLastDayOfAMonthIsOpenAfterMidnight() {
        MarketHours hours = MarketHours.getInstance(RuntimeEnvironment.getApplication());

        // One session from 15:00 on the trade date to 05:00 the next day; trade date 31 January.
        assertTrue(hours.isInTradeTime("1", "11500-20500", "20240131", "02/01 03:00"));
        assertFalse(hours.isInTradeTime("1", "11500-20500", "20240131", "02/01 06:00"));
    }
}
