package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.AppLogin;
import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** An overseas futures contract's 走勢 (its own class: each test class starts the app in a JVM of its own). */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OverseasFuturesTrendTest {

    /** The 走勢 of an overseas futures contract (YMZ26.IF, market 10) draws its price line. */
    @Test
    public void anOverseasFuturesTrendDrawsItsLine() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            com.drateto.widget.DiagramNC chart = StockDetailFrameTest.openTrend(app, "YMZ26.IF");
            assertEquals("10", ((com.drateto.variable.object.STKItem) ReflectionHelpers.getField(chart, "stockItem")).marketType);
            assertTrue(StockDetailFrameTest.priceStrokes(chart) > 0);
            OverSeaMenuTest.assertPage(app);
        }
    }
}
