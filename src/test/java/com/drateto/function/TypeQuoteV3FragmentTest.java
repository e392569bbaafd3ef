package com.drateto.function;

import static org.junit.Assert.assertEquals;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In 顯示模式四 the sector menu (MENU_I2) opens TypeQuoteV3Fragment, its bar and rows shown on its black page, the sectors' names read. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TypeQuoteV3FragmentTest {

    @Test
    public void showModeFourListsTheSectorsReadablyOnItsBlackPage() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            ShowModeStockPageTest.pickShowMode(login, 3);
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I2", "類股", login.activity, null);
            AppLogin.idleUntil(() -> login.page() instanceof TypeQuoteV3Fragment && login.page().getView() != null
                    && login.page().getView().findViewById(R.id.itemName) != null, 120000);
            android.view.View bar = ShowModeStockPageTest.laidOutBar(login);
            // the bar's title and its search button, worded by its face
            assertEquals("類股報價", ((android.widget.TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.left), bar.findViewById(ViewIds.text), bar.findViewById(ViewIds.right));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // the first market's sectors, each row's name drawn on the black page
            android.view.ViewGroup rows = (android.view.ViewGroup) TypeQuoteFrame2Test.shown(login.page().getView().findViewById(R.id.viewpager));
            assertEquals("水泥工業|食品工業", AppLogin.drawn(rows.getChildAt(1).findViewById(R.id.itemName)).get(0).getKey()
                    + "|" + AppLogin.drawn(rows.getChildAt(2).findViewById(R.id.itemName)).get(0).getKey());
        }
    }
}
