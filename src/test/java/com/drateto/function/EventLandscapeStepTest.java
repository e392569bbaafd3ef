package com.drateto.function;

import static org.junit.Assert.assertTrue;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock page the StockDetail event opens with bare codes (no quote yet), its 走勢 turned to
 * landscape: 下一檔 steps to the list's next stock and draws its day's chart under its name(code), and again.
 * 下一檔 on to a code the quote server has no quote for (77Q7) shows the server's 無此商品或停止交易 with no
 * full-screen progress left over the page (it took every touch), the page check passes, and 上一檔 brings back the
 * previous stock's chart.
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
            StockDetailFrameTest.openDetail(app, "1216", "2412", "2884", "77Q7");
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailFrame);

            RtDiagramStepNextTest.turnToLandscape(app);
            RtDiagramStepNextTest.assertTitle(app, "1216");
            RtDiagramStepNextTest.tapStep(app, "下一檔");
            RtDiagramStepNextTest.assertTitle(app, "2412");
            RtDiagramStepNextTest.tapStep(app, "下一檔");
            RtDiagramStepNextTest.assertTitle(app, "2884");

            // 下一檔 on to 77Q7, which the server holds no quote for: its message, no progress over it
            RtDiagramStepNextTest.tapStep(app, "下一檔");
            AppLogin.idleUntil(() -> app.page().getView() != null && AppLogin.texts(app.page().getView()).contains("無此商品或停止交易"), 60000);
            app.idle(1000);
            StockDetailFrameTest.layOutAndDraw(app);
            android.view.View progress = app.activity.findViewById(R.id.activity_full_screen_progress_bar);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains("無此商品或停止交易"));
            assertTrue("full-screen progress shown over 77Q7's page", !progress.isShown());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // 上一檔: 2884's chart again
            RtDiagramStepNextTest.tapStep(app, "上一檔");
            RtDiagramStepNextTest.assertTitle(app, "2884");
        }
    }
}
