package account.command;

import static org.junit.Assert.assertEquals;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.command.CommandParser;

@RunWith(RobolectricTestRunner.class)
public class WebCommandFieldsTest {

    @Test
    public void trailingFieldsAreFilledAndEmptyLastFieldsKept() {
        // $ES: five fixed fields, the rest fill UpperC onwards
        TradeResult es = CommandParser.parse("$ES(a,b,c,d,e,f,g)").getTradeResult();
        assertEquals("a", es.fieldA);
        assertEquals("f", es.fieldUpperC);
        assertEquals("g", es.fieldUpperD);

        // $SS: an order row whose last field is empty still reads its eight fixed fields
        AccountWebCommand ss = CommandParser.parse("$SS(1,2,3,4,5,6,7,)");
        assertEquals("7", ss.getTradeResult().fieldG);
        assertEquals("", ss.getTradeResult().fieldH);
    }
}
