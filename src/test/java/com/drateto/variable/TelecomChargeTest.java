package com.drateto.variable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TelecomChargeTest {

    @Test
    public void theFetTypeGivesFetAndTypeFiveGivesTcc() {
        assertEquals(TelecomCharge.FET, TelecomCharge.fromType(2));
        assertEquals(TelecomCharge.TCC, TelecomCharge.fromType(5));
    }
}
