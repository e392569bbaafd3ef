package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BandCalculatorTest {

    @Test
    public void aVolumeOfEightDigitsIsShownWithTwoDecimals() {
        // 8 to 9 integer digits are shown whole with two decimals, and need no unit text.
        assertEquals("12345678.00", BandCalculator.formatVolume(null, 12345678f));
    }
}
