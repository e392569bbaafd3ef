package com.drateto.function;

import static org.junit.Assert.assertTrue;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 33, issue 155: the stock page the StockDetail event opens with bare codes (no quote yet), its 走勢 turned to
 * landscape: 下一檔 steps to the list's next stock and draws its day's chart under its name(code), and again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLandscapeStepTest {

    @Test
    public void theLandscapeOfAnEventOpenedPageStepsToTheNextStocks() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // the StockDetail event with the codes alone
            StockDetailFrameTest.openDetail(app, "1216", "2412", "2884");
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailFrame);

            RtDiagramStepNextTest.turnToLandscape(app);
            RtDiagramStepNextTest.assertTitle(app, "1216");
            RtDiagramStepNextTest.tapStep(app, "下一檔");
            RtDiagramStepNextTest.assertTitle(app, "2412");
            RtDiagramStepNextTest.tapStep(app, "下一檔");
            RtDiagramStepNextTest.assertTitle(app, "2884");
        }
    }
}
