package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26: the sector quotes menu (MENU_I2) opens the sector page. */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteFrame2Test {

    @Test
    public void menuOpensTheSectorQuotesPage() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I2", "類股", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof TypeQuoteFrame2);
            assertTrue(page.getView().isShown());
        }
    }
}
