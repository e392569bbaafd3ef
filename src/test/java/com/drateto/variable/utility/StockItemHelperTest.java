package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockItemHelperTest {

    @Test
    public void aLargerVolumeOfTheSameDayIsTakenWhenItGainsADigit() {
        STKItem shown = new STKItem();
        shown.code = "2330";
        shown.marketType = "01";
        shown.date = "20240102";
        shown.volume = "999";
        STKItem update = new STKItem();
        update.code = "2330";
        update.marketType = "01";
        update.date = "20240102";
        update.volume = "1000";

        StockItemHelper.updateItem(shown, update);

        assertEquals("1000", shown.volume);
    }
}
