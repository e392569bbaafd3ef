package com.drateto.securities.tpparser;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A TWCACHKCN reply goes to its own parser (code and message), not to the TWCACHK one. */
@RunWith(RobolectricTestRunner.class)
public class TelegramParserFactoryTest {

    @Test
    public void checkCodeMessageReplyGetsItsParser() {
        assertTrue(TelegramParserFactory.parserFor("TWCACHKCN") instanceof CaCodeMsgParser);
        assertTrue(TelegramParserFactory.parserFor("TWCACHK") instanceof CaKeyParser);
    }
}
