package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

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
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("1216"), new STKItem("2412"), new STKItem("2884"))));
            config.putInt("ItemPosition", 0);
            event.putBundle("Config", config);
            app.activity.loadState(event);
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);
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
