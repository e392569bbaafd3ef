package com.drateto.securities.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TickSizeTableTest {

    @Test
    public void parsesPriceBandsOfAForeignStock() {
        TickSizeTable table = new TickSizeTable();
        assertFalse(table.hasTicks());

        table.parseTickRules("0,10,0.01;10,50");

        assertTrue(table.hasTicks());
        assertEquals(2, table.tickInfos.size());
        assertEquals("10", table.tickInfos.get(1).min);
        assertEquals("50", table.tickInfos.get(1).max);
        assertEquals("0.01", table.tickInfos.get(1).tick);
    }

    @Test
    public void emptyRulesKeepTheRuleTextAndLeaveNoTicks() {
        TickSizeTable table = new TickSizeTable();
        String before = table.tickRule;
        table.parseTickRules("1,2,0.5");
        table.parseTickRules("");

        assertFalse(table.hasTicks());
        assertEquals("1,2,0.5", table.tickRule);
        assertFalse(before.equals(table.tickRule));
    }
}
