package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PriceFormatUtilsTest {

    @Test
    public void aMarket06AmountWithManyDecimalsKeepsItsValue() {
        // One integer digit keeps up to three decimals, and no unit.
        assertEquals("1.234", PriceFormatUtils.formatAmount(RuntimeEnvironment.getApplication(), "06", "1.23456789012"));
    }

    @Test
    public void aVolumeInTheMillionsIsAbbreviatedBeforeTheMessagesAreLoaded() {
        ReflectionHelpers.setStaticField(AppConfigHelper.class, "messageProperties", null);
        assertEquals("1234\u842c", PriceFormatUtils.formatAbbreviated(null, "12345678"));
    }
}
